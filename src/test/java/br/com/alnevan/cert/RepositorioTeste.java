/*
 * Builds key stores for the tests. Each store holds a 2048-bit RSA pair and a self-signed
 * certificate whose issuer and subject are the same name, with the CNPJ both in the CN and in an
 * otherName entry. The entry is stored under ALIAS, with SENHA as both the store password and the
 * key password. carregar and chavePublica reopen the written file so the verifying side uses the
 * key the signer used.
 */
package br.com.alnevan.cert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/** Cria, para os testes, um arquivo JKS ou PKCS12 com uma chave RSA e um certificado ICP-Brasil autoassinado. */
public class RepositorioTeste {

	public static final String SENHA = "senha123";
	public static final String ALIAS = "empresa";
	public static final String CNPJ = "12345678000199";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. Because the constant is long, products such as 36500 *
	 * DIA (about 3.15e12) are computed in long arithmetic and do not overflow int.
	 */
	public static final long DIA = 24L * 60 * 60 * 1000;

	/** Um certificado valido por cem anos. */
	public static File criar(Path pasta, String tipo) throws Exception {
		// Starting one day back makes the certificate already valid when the test runs, and 36500
		// days is about one hundred years.
		return criar(pasta, tipo, new Date(System.currentTimeMillis() - DIA), new Date(System.currentTimeMillis() + 36500 * DIA));
	}

	public static File criar(Path pasta, String tipo, Date inicio, Date termino) throws Exception {
		KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
		gerador.initialize(2048);
		KeyPair par = gerador.generateKeyPair();

		X500Principal nome = new X500Principal("CN=EMPRESA TESTE LTDA:" + CNPJ + ", OU=AR Teste, O=ICP-Brasil, C=BR");
		X509V3CertificateGenerator certificado = new X509V3CertificateGenerator();
		// The nanoTime serial gives the PKCS12 and JKS stores that one run creates different
		// serial numbers.
		certificado.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		certificado.setIssuerDN(nome);
		certificado.setSubjectDN(nome);
		certificado.setNotBefore(inicio);
		certificado.setNotAfter(termino);
		certificado.setPublicKey(par.getPublic());
		certificado.setSignatureAlgorithm("SHA256withRSA");
		// Adds a non-critical subjectAlternativeName with two otherName entries: a UTF-8 name and
		// the CNPJ as ASCII bytes in an octet string.
		certificado.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				outroNome("2.16.76.1.3.2", new DERUTF8String("RESPONSAVEL TESTE")),
				outroNome("2.16.76.1.3.3", new DEROctetString(CNPJ.getBytes())) }));

		KeyStore ks = KeyStore.getInstance(tipo);
		// Loading with null initializes an empty store; setKeyEntry on a store that was never
		// loaded throws KeyStoreException.
		ks.load(null, null);
		ks.setKeyEntry(ALIAS, par.getPrivate(), SENHA.toCharArray(), new Certificate[] { certificado.generate(par.getPrivate()) });
		// The file is named teste.pkcs12 or teste.jks, so a second call with the same type in the
		// same folder overwrites the first file.
		File arquivo = pasta.resolve("teste." + tipo.toLowerCase()).toFile();
		try (FileOutputStream out = new FileOutputStream(arquivo)) {
			ks.store(out, SENHA.toCharArray());
		}
		return arquivo;
	}

	public static KeyStore carregar(File arquivo, String tipo) throws Exception {
		KeyStore ks = KeyStore.getInstance(tipo);
		try (FileInputStream in = new FileInputStream(arquivo)) {
			ks.load(in, SENHA.toCharArray());
		}
		return ks;
	}

	public static PublicKey chavePublica(File arquivo, String tipo) throws Exception {
		return carregar(arquivo, tipo).getCertificate(ALIAS).getPublicKey();
	}

	private static GeneralName outroNome(String oid, ASN1Encodable valor) {
		// Encodes otherName as a SEQUENCE of the OID and the value under an explicit [0] tag; the
		// true argument makes the tag explicit.
		return new GeneralName(GeneralName.otherName, new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier(oid), new DERTaggedObject(true, 0, valor) }));
	}

}
