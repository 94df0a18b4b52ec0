/*
 * Encrypts and decrypts strings with the DES cipher under a caller-supplied key. Encryption
 * encodes the text as UTF-8, ciphers it and returns Base64; decryption undoes these steps in
 * reverse order. Any failure, including an invalid key, is wrapped in CriptoException.
 */
package br.com.alnevan.cripto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;

public class CriptografiaDES implements CriptografiaSimetrica {

	@Override
	public String encriptar(String valor, Key secretKey) throws CriptoException {
		try {
			// Plain "DES" leaves mode and padding to the provider default, so both methods must
			// resolve the same transformation for a round trip to succeed.
			Cipher encriptador = Cipher.getInstance("DES");
			// colocando o encriptador em modo de encriptação
			encriptador.init(Cipher.ENCRYPT_MODE, secretKey);

			byte[] valorCodificado = valor.getBytes("UTF-8");
			byte[] valorCriptografado = encriptador.doFinal(valorCodificado);
			return Base64.getEncoder().encodeToString(valorCriptografado);
		} catch (InvalidKeyException e) {
			throw new CriptoException("Chave Inv\u00c3\u00a1lida " + e.getMessage());
		} catch (Exception e) {
			throw new CriptoException("Ocorreu um erro na encripta\u00c3\u00a7\u00c3\u00a3o " + e.getMessage());
		}

	}

	@Override
	public String decriptar(String valor, Key secretKey) throws CriptoException {
		try {

			Cipher decriptador = Cipher.getInstance("DES");
			decriptador.init(Cipher.DECRYPT_MODE, secretKey);

			// Base64 decoding happens before the cipher runs, so input that is not valid Base64
			// fails with IllegalArgumentException and lands in the generic handler.
			byte[] valor64Dec = Base64.getDecoder().decode(valor);
			byte[] valorDecriptado = decriptador.doFinal(valor64Dec);
			return new String(valorDecriptado, "UTF-8");

		} catch (InvalidKeyException e) {
			throw new CriptoException("Chave Inv\u00c3\u00a1lida " + e.getMessage());
		} catch (Exception e) {
			throw new CriptoException("Ocorreu um erro na encripta\u00c3\u00a7\u00c3\u00a3o " + e.getMessage());
		}
	}

}
