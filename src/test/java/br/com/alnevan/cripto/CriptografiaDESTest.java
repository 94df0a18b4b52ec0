/*
 * Tests CriptografiaDES only through the CriptografiaSimetrica interface. It covers a round trip
 * with a generated DES key, the rejection of an AES key, and the rejection of text that encriptar
 * did not produce.
 */
package br.com.alnevan.cripto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.Key;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.Test;

class CriptografiaDESTest {

	private final CriptografiaSimetrica cripto = new CriptografiaDES();

	@Test
	void encriptaEDecriptaComChaveDES() throws Exception {
		Key chave = KeyGenerator.getInstance("DES").generateKey();
		// The accented characters check that non-ASCII text survives encryption and decryption.
		String texto = "Informa\u00e7\u00e3o sigilosa: a\u00e7\u00e3o n\u00ba 1";

		String cifrado = cripto.encriptar(texto, chave);

		assertNotEquals(texto, cifrado);
		assertEquals(texto, cripto.decriptar(cifrado, chave));
	}

	@Test
	void chaveQueNaoEhDESDaCriptoException() throws Exception {
		Key aes = KeyGenerator.getInstance("AES").generateKey();
		CriptoException erro = assertThrows(CriptoException.class, () -> cripto.encriptar("texto", aes));
		// Only the start of the message is checked, so the rest of the wording can change without
		// breaking the test.
		assertTrue(erro.getMessage().startsWith("Chave Inv"));
	}

	@Test
	void valorQueNaoFoiCifradoDaCriptoException() throws Exception {
		Key chave = KeyGenerator.getInstance("DES").generateKey();
		// The first input is not Base64. The second decodes as Base64 but was not produced by
		// encriptar with this fresh key. Both must raise CriptoException.
		assertThrows(CriptoException.class, () -> cripto.decriptar("n\u00e3o \u00e9 base64", chave));
		assertThrows(CriptoException.class, () -> cripto.decriptar("dGV4dG8gcXVhbHF1ZXI=", chave));
	}

}
