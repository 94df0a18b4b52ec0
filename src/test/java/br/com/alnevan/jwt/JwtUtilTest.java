/*
 * Checks JwtUtil.parseJwt on a token made of a fixed header segment, an unpadded URL-safe Base64
 * payload and a third segment that is not a real signature. Every claim, including the snake_case
 * ones, must land in JwtData.
 */
package br.com.alnevan.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

class JwtUtilTest {

	@Test
	void leAsInformacoesDoPayload() throws Exception {
		String payload = "{\"sub\":\"usuario\",\"iss\":\"emissor\",\"iat\":1700000000,\"exp\":1700086400,\"template\":42,"
				+ "\"application\":\"app\",\"roles\":[\"ADMIN\",\"CONSULTA\"],\"name\":\"USUARIO TESTE\",\"enviroment\":\"PRODUCAO\","
				+ "\"companies\":[\"11222333000181\"],\"allowed_host\":[\"localhost\"],\"token_id\":\"abc123\"}";
		// The test expects parsing to succeed even though the last segment is not a valid
		// signature.
		String token = "eyJhbGciOiJIUzI1NiJ9." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes("UTF-8")) + ".assinatura";

		JwtData dados = JwtUtil.parseJwt(token);

		assertEquals("usuario", dados.getSub());
		assertEquals("emissor", dados.getIss());
		assertEquals(1700000000L, dados.getIat());
		assertEquals(1700086400L, dados.getExp());
		assertEquals(42, dados.getTemplate());
		assertEquals("app", dados.getApplication());
		assertEquals(List.of("ADMIN", "CONSULTA"), dados.getRoles());
		assertEquals("USUARIO TESTE", dados.getName());
		assertEquals("PRODUCAO", dados.getEnviroment());
		assertEquals(List.of("11222333000181"), dados.getCompanies());
		assertEquals(List.of("localhost"), dados.getAllowedHost());
		assertEquals("abc123", dados.getTokenId());
	}

	@Test
	void tokenVazioDaNulo() throws Exception {
		assertNull(JwtUtil.parseJwt(null));
		// Null and whitespace-only tokens must return null, not throw.
		assertNull(JwtUtil.parseJwt("  "));
	}

}
