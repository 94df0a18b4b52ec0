/*
 * Checks Sign, built directly from a ParametroAssinatura, on a PFX store. It signs XML from a
 * string, from a DOM and with accents, signs raw bytes, and expects AssinaturaException for a
 * wrong password.
 */
package br.com.alnevan.sign;

import static br.com.alnevan.cert.RepositorioTeste.SENHA;
import static br.com.alnevan.sign.AssinaturaTeste.REF;
import static br.com.alnevan.sign.AssinaturaTeste.XML;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.PublicKey;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.alnevan.cert.RepositorioTeste;

class SignTest {

	@Test
	void assinaXmlEBytesComArquivoPfx(@TempDir Path pasta) throws Exception {
		File pfx = RepositorioTeste.criar(pasta, "PKCS12");
		PublicKey chave = RepositorioTeste.chavePublica(pfx, "PKCS12");
		Sign sign = new Sign(AssinaturaTeste.parametro(LocalChave.ARQUIVO_PFX, pfx.getPath(), SENHA));

		// assinar returns bytes, and this call decodes them with the default charset.
		assertTrue(AssinaturaTeste.xmlValido(new String(sign.assinar(XML, REF)), chave));
		assertTrue(AssinaturaTeste.xmlValido(new String(sign.assinar(AssinaturaTeste.ler(XML), REF)), chave));
		// Decoding as UTF-8 is what lets "Café" appear intact, which shows the signed output is
		// UTF-8 encoded.
		String acentuado = new String(sign.assinar(AssinaturaTeste.XML_ACENTUADO, REF), StandardCharsets.UTF_8);
		assertTrue(AssinaturaTeste.xmlValido(acentuado, chave) && acentuado.contains("Caf\u00e9"));

		byte[] dados = "conteudo a assinar".getBytes();
		assertTrue(AssinaturaTeste.bytesValidos(dados, sign.assinar(dados), chave));

		Sign senhaErrada = new Sign(AssinaturaTeste.parametro(LocalChave.ARQUIVO_PFX, pfx.getPath(), "errada"));
		// With a wrong password, assinar on bytes throws here rather than returning null.
		assertThrows(AssinaturaException.class, () -> senhaErrada.assinar(dados));
	}

}
