/*
 * Reads the claims of a JWT without verifying it: parseJwt takes the middle dot-separated segment,
 * base64url-decodes it and maps the JSON onto JwtData with Jackson, and main runs it on a fixed
 * sample token and prints the template claim.
 */
package br.com.alnevan.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Base64;

public class JwtUtil {

	public static JwtData parseJwt(String accessToken) throws IOException {

		// A null, empty or whitespace-only token yields null rather than an exception, so callers
		// must check the result for null.
		if (accessToken == null || accessToken.trim().isEmpty()) {
			return null;
		}

		// Index 1 is the payload between the first and second dots; a token with no dot throws
		// ArrayIndexOutOfBoundsException.
		String token = accessToken.split("\\.")[1];

		// JWT segments are base64url encoded
		String payload = new String(Base64.getUrlDecoder().decode(token));

		ObjectMapper mapper = new ObjectMapper();

		return mapper.readValue(payload, JwtData.class);
	}

	public static void main(String[] args) {

		try {
			String accessToken = "eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJvcGhvcy50ZXN0ZW5mc2UiLCJpc3MiOiJjZW50cmFsLm9waG9zLmNvbS5iciIsImlhdCI6MTY1MzU5MDEyNiwiZXhwIjoxNjUzNjc2NTI2LCJ0ZW1wbGF0ZSI6NjE5LCJhcHBsaWNhdGlvbiI6Im5mc2UiLCJyb2xlcyI6WyJDTElfUFJJTkNJUEFMIiwiQ0xJX0NPTlNVTFRBIiwiQ0xJX0NPTlNVTFRBX1NJVFVBQ0FPIiwiQ0xJX0NBTkNFTEFNRU5UTyIsIkNMSV9JTVBSRVNTQU8iLCJDTElfUkVJTVBSRVNTQU8iLCJDTElfRVhQT1JUQUNBTyIsIkNMSV9FWFBPUlRBQ0FPX0xPVEUiLCJDTElfUkVMQVRPUklPIiwiQ0xJX0VYUE9SVEFSX0NTViIsIkNMSV9DT05GSUdVUkFDQU8iLCJDTElfUFJJTkNJUEFMIiwiQ0xJX0NPTkZJR1VSQUNBTyJdLCJuYW1lIjoiVVNVQVJJTyBERSBURVNURVMiLCJlbnZpcm9tZW50IjoiSE9NT0xPR0FDQU8iLCJjb21wYW5pZXMiOlsiMDk2NDM5MTAwMDAxNjciXSwiYWxsb3dlZF9ob3N0IjpbIjE5Mi4xNjguMC4yMCIsIjE5Mi4xNjguMC4yMiJdLCJ0b2tlbl9pZCI6IjY3ZDhmY2EyZjIzYWYzNzE3MDQ4ZDgyYjhlM2M1ZjkwMDY4MDAxNDMzNTk0NGMyNjIxM2JiYjFmNTA1NzYxOGEifQ.0-YN7vUtXETgm5aU6-iqSKaepzPQ3Rpi6oBZj2uhuMo";
			JwtData payload = parseJwt(accessToken);
			System.out.println(payload.getTemplate());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
