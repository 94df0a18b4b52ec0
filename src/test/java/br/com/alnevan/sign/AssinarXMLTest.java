/*
 * Drives AssinarXML with PFX and JKS stores and checks each result through AssinaturaTeste. It
 * covers enveloped XML signatures over string and DOM input, a caller-chosen Signature Id, raw
 * byte signatures, and the failures caused by a wrong password or a missing file.
 */
package br.com.alnevan.sign;

import static br.com.alnevan.cert.RepositorioTeste.SENHA;
import static br.com.alnevan.cert.RepositorioTeste.chavePublica;
import static br.com.alnevan.sign.AssinaturaTeste.REF;
import static br.com.alnevan.sign.AssinaturaTeste.XML;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.security.PublicKey;

import javax.xml.crypto.dsig.XMLSignature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import br.com.alnevan.cert.RepositorioTeste;

class AssinarXMLTest {

	@TempDir
	static Path pasta;
	static File pfx;
	static File jks;

	@BeforeAll
	static void criarCertificados() throws Exception {
		pfx = RepositorioTeste.criar(pasta, "PKCS12");
		jks = RepositorioTeste.criar(pasta, "JKS");
	}

	/**
	 * Builds a fresh signer for each call, so tests share no signer state.
	 */
	static AssinarXML assinador(LocalChave local, File arquivo, String senha) {
		AssinarXML assinador = new AssinarXML();
		assinador.setParam(AssinaturaTeste.parametro(local, arquivo.getPath(), senha));
		return assinador;
	}

	@Test
	void assinaXmlComArquivoPfx() throws Exception {
		AssinarXML assinador = assinador(LocalChave.ARQUIVO_PFX, pfx, SENHA);
		PublicKey chave = chavePublica(pfx, "PKCS12");

		String assinado = assinador.assinar(XML, REF, true);

		assertTrue(AssinaturaTeste.xmlValido(assinado, chave));
		Document doc = AssinaturaTeste.ler(assinado);
		// The Reference URI is '#' followed by the element Id, here #NFe3524.
		assertEquals("#" + REF, ((Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Reference").item(0)).getAttribute("URI"));
		// After assinar, getDigestValue must equal the DigestValue written into the signed
		// document.
		assertEquals(doc.getElementsByTagNameNS(XMLSignature.XMLNS, "DigestValue").item(0).getTextContent(), assinador.getDigestValue());
		// One signer is reused here for indented, accented XML.
		assertTrue(AssinaturaTeste.xmlValido(assinador.assinar(AssinaturaTeste.XML_ACENTUADO, REF, true), chave));
	}

	@Test
	void assinaDocumentoComArquivoJks() throws Exception {
		AssinarXML assinador = assinador(LocalChave.ARQUIVO_JKS, jks, SENHA);
		PublicKey chave = chavePublica(jks, "JKS");

		// DOM input with the flag set to false still has to yield a valid signature.
		assertTrue(AssinaturaTeste.xmlValido(assinador.assinar(AssinaturaTeste.ler(XML), REF, false), chave));

		// This overload takes the Id to put on the Signature element.
		String comId = assinador.assinar(AssinaturaTeste.ler(XML), REF, "Assinatura1", true);
		assertTrue(AssinaturaTeste.xmlValido(comId, chave));
		assertEquals("Assinatura1", ((Element) AssinaturaTeste.ler(comId).getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0)).getAttribute("Id"));
	}

	@Test
	void assinaBytes() throws Exception {
		byte[] dados = "conteudo a assinar".getBytes();

		String assinatura = assinador(LocalChave.ARQUIVO_PFX, pfx, SENHA).assinarByteArray(dados);

		// bytesValidos verifies SHA1withRSA over standard Base64, so assinarByteArray has to
		// return exactly that form.
		assertTrue(AssinaturaTeste.bytesValidos(dados, assinatura, chavePublica(pfx, "PKCS12")));
	}

	@Test
	void senhaErradaOuArquivoAusenteDaAssinaturaException() {
		// Through assinar, a wrong password and a missing store file both raise
		// AssinaturaException.
		assertThrows(AssinaturaException.class, () -> assinador(LocalChave.ARQUIVO_PFX, pfx, "errada").assinar(XML, REF, true));
		assertThrows(AssinaturaException.class, () -> assinador(LocalChave.ARQUIVO_JKS, new File(pasta.toFile(), "nao.jks"), SENHA).assinar(XML, REF, true));
		// Through assinarByteArray, a wrong password returns null instead of throwing.
		assertNull(assinador(LocalChave.ARQUIVO_JKS, jks, "errada").assinarByteArray("x".getBytes()));
	}

}
