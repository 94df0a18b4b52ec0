/*
 * Signs XML with a key held on a PKCS#11 token and checks the result against the public key from
 * the PFX. The token must be set up, and the provider registered, before AssinarXML looks for the
 * key. The provider is removed in finally so it is not left registered for later tests.
 */
package br.com.alnevan.sign;

import static br.com.alnevan.cert.RepositorioTeste.ALIAS;
import static br.com.alnevan.cert.RepositorioTeste.SENHA;
import static br.com.alnevan.sign.AssinaturaTeste.REF;
import static br.com.alnevan.sign.AssinaturaTeste.XML;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.alnevan.cert.RepositorioTeste;

/**
 * O cartao e o SoftHSM2 (pacote Debian softhsm2), um token PKCS#11 em software, alcancado pelo provider SunPKCS11
 * como um cartao real. SOFTHSM2_CONF vem do Surefire; o teste cria o token e importa nele a chave de um PFX.
 */
class SmartCardTest {

	static final String PIN = "1234";

	@Test
	void assinaComChaveDoCartao(@TempDir Path pasta) throws Exception {
		Path tokens = Files.createDirectories(pasta.resolve("tokens"));
		// Rewrites the file named by SOFTHSM2_CONF so that tokens are kept in the temporary
		// folder; softhsm2-util and the library read it afterwards.
		Files.writeString(Paths.get(System.getenv("SOFTHSM2_CONF")), "directories.tokendir = " + tokens + "\n");
		// --free takes the first free slot, and inheritIO shows the tool's output in the test log;
		// exit code 0 means the token was created.
		Process init = new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "cartao", "--pin", PIN, "--so-pin", "4321").inheritIO().start();
		assertEquals(0, init.waitFor());

		// The leading "--" makes configure treat the text as inline configuration rather than a
		// file name, and it returns a new provider instance.
		Provider cartao = Security.getProvider("SunPKCS11").configure("--name=SoftHSM\nlibrary=/usr/lib/softhsm/libsofthsm2.so\nslotListIndex=0\n");
		Security.addProvider(cartao);
		try {
			KeyStore pfx = RepositorioTeste.carregar(RepositorioTeste.criar(pasta, "PKCS12"), "PKCS12");
			KeyStore token = KeyStore.getInstance("PKCS11", cartao);
			// Loading with the PIN logs in to the token, which is needed before a key can be
			// written.
			token.load(null, PIN.toCharArray());
			// The key password is null because access goes through the token login. The full chain
			// is copied so the certificate can be found with the key.
			token.setKeyEntry(ALIAS, (PrivateKey) pfx.getKey(ALIAS, SENHA.toCharArray()), null, pfx.getCertificateChain(ALIAS));

			AssinarXML assinador = new AssinarXML();
			// There is no file path; the signer must reach the key through the registered
			// provider, using the PIN as its password.
			assinador.setParam(AssinaturaTeste.parametro(LocalChave.SMARTCARD, null, PIN));

			assertTrue(AssinaturaTeste.xmlValido(assinador.assinar(XML, REF, true), pfx.getCertificate(ALIAS).getPublicKey()));
		} finally {
			Security.removeProvider(cartao.getName());
		}
	}

}
