/*
 * Checks VerificaCertificado.obterDadosCertficado against stores from RepositorioTeste. It covers
 * each extracted field, the status derived from the validity window, and the CertificadoException
 * raised for a store that was never loaded.
 */
package br.com.alnevan.cert;

import static br.com.alnevan.cert.RepositorioTeste.DIA;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerificaCertificadoTest {

	@TempDir
	Path pasta;

	@Test
	void obtemDadosDoCertificadoComCnpj() throws Exception {
		// Drops the milliseconds because X.509 validity times keep only whole seconds. For
		// example, 1700000000123 becomes 1700000000000, which lets the dates read back compare
		// equal.
		long agora = System.currentTimeMillis() / 1000 * 1000;
		Date inicio = new Date(agora - DIA);
		Date termino = new Date(agora + 36500 * DIA);
		File arquivo = RepositorioTeste.criar(pasta, "PKCS12", inicio, termino);

		Certificado dados = VerificaCertificado.obterDadosCertficado(RepositorioTeste.carregar(arquivo, "PKCS12"));

		assertEquals("12345678000199", dados.getCnpj());
		// The subject is expected to be only the CN part, while the issuer only has to start with
		// it.
		assertEquals("CN=EMPRESA TESTE LTDA:12345678000199", dados.getRequerente());
		assertTrue(dados.getEmissor().startsWith("CN=EMPRESA TESTE LTDA:12345678000199"));
		assertEquals(RepositorioTeste.ALIAS, dados.getAlias());
		assertEquals(inicio, dados.getDataInicio());
		assertEquals(termino, dados.getDataTermino());
		assertEquals(StatusCertificado.VALIDO, dados.getStatus());
		// The certificate is self-signed and stored alone, so the chain has one entry.
		assertEquals(1, dados.getCadeia().length);
	}

	@Test
	void statusSegueAsDatasDoCertificado() throws Exception {
		long agora = System.currentTimeMillis();
		// Both dates lie in the past, which gives VENCIDO; in the next case both lie in the
		// future, which gives NAO_VALIDO.
		File vencido = RepositorioTeste.criar(pasta, "JKS", new Date(agora - 20 * DIA), new Date(agora - 10 * DIA));
		assertEquals(StatusCertificado.VENCIDO, VerificaCertificado.obterDadosCertficado(RepositorioTeste.carregar(vencido, "JKS")).getStatus());

		// This overwrites teste.jks, which is safe here because the expired store was already
		// loaded and checked.
		File futuro = RepositorioTeste.criar(pasta, "JKS", new Date(agora + 10 * DIA), new Date(agora + 20 * DIA));
		assertEquals(StatusCertificado.NAO_VALIDO, VerificaCertificado.obterDadosCertficado(RepositorioTeste.carregar(futuro, "JKS")).getStatus());
	}

	@Test
	void repositorioNaoCarregadoDaCertificadoException() throws Exception {
		// getInstance without load leaves the store uninitialized, and the test expects that state
		// to surface as CertificadoException.
		KeyStore naoCarregado = KeyStore.getInstance("PKCS12");
		assertThrows(CertificadoException.class, () -> VerificaCertificado.obterDadosCertficado(naoCarregado));
	}

}
