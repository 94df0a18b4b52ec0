/*
 * Reads the first key entry of a KeyStore into a Certificado: issuer, common name, validity dates,
 * alias, certificate chain, and a status from checkValidity against the current time. It then
 * walks the certificate's subject alternative names. For an entry whose identifier equals
 * OID_PJ_CNPJ, it stores the decoded text through setCnpj. Parse and keystore failures are
 * rethrown as CertificadoException.
 */
package br.com.alnevan.cert;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

public class VerificaCertificado {

	public static final DERObjectIdentifier OID_PJ_CNPJ = new DERObjectIdentifier("2.16.76.1.3.3");
	
	/**
	 * Entries that are not key entries are skipped. The method returns null when there is no key
	 * entry at all. Only one Certificado is built, because the loop breaks after handling the
	 * first key entry.
	 */
	public static Certificado obterDadosCertficado(KeyStore keyStore) throws CertificadoException {
		try {
			Certificado dados = null;
			Enumeration<String> aliases = keyStore.aliases();

			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					Certificate certificado = keyStore.getCertificate(alias);
					X509Certificate cert = (X509Certificate) certificado;
					dados = new Certificado();
					dados.setEmissor(cert.getIssuerDN().toString());
					dados.setRequerente(obterCN(certificado));
					dados.setDataInicio(cert.getNotBefore());
					dados.setDataTermino(cert.getNotAfter());
					dados.setAlias(alias);
					try {
						// checkValidity compares the current time with notBefore and notAfter. Its
						// exception type selects VENCIDO or NAO_VALIDO, so a status is set on
						// every path.
						cert.checkValidity();
						dados.setStatus(StatusCertificado.VALIDO);
					} catch (CertificateExpiredException cee) {
						System.out.println("Certificado vencido.");
						dados.setStatus(StatusCertificado.VENCIDO);
					} catch (CertificateNotYetValidException cnyv) {
						dados.setStatus(StatusCertificado.NAO_VALIDO);
					}
					dados.setCadeia(keyStore.getCertificateChain(alias));

					// Each alternative name comes back as a list whose second element is the
					// value. Only values that are a DLSequence are examined further.
					@SuppressWarnings("rawtypes")
					Collection nomes = X509ExtensionUtil.getSubjectAlternativeNames(cert);

					for (Object obj : nomes) { 							
						if(obj instanceof ArrayList) {
							ArrayList<?> entry = (ArrayList<?>) obj;
							Object value =  entry.get(1);
							if(value instanceof DLSequence) {
		                        DLSequence seq = (DLSequence) value;
		                        // Element 0 is read as the name's identifier and element 1 as the
		                        // tagged object wrapping its content.
		                        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq.getObjectAt(0);
		                        DERTaggedObject tagged = (DERTaggedObject) seq.getObjectAt(1);

		                        String info = null;
		                        // Text is taken from three string types. Octet and printable bytes
		                        // go through new String with the platform default charset, and
		                        // UTF8 strings go through getString. Any other type leaves info
		                        // null, so the entry is ignored.
		                        ASN1Primitive derObj = tagged.getObject();
		                        if(derObj instanceof DEROctetString){
		                            DEROctetString octet = (DEROctetString) derObj;
		                            info = new String(octet.getOctets());
		                        }else if(derObj instanceof DERPrintableString){
		                            DERPrintableString printable = (DERPrintableString) derObj;
		                            info = new String(printable.getOctets());
		                        }else if(derObj instanceof DERUTF8String) {
		                             DERUTF8String utf8 = (DERUTF8String) derObj;
		                             info = utf8.getString();
		                        }

		                        // Only non-empty text under OID_PJ_CNPJ is kept. If several
		                        // entries match, each overwrites the previous one and the last
		                        // wins.
		                        if (info != null && !info.isEmpty() && oid.equals(OID_PJ_CNPJ)) {
		                        	dados.setCnpj(info);
		                        }
		                        
							}
						}  
					}
					// somente a primeira entrada de chave é considerada
					break;
				}
			}
			return dados;
		
		} catch (CertificateParsingException ex) {
			throw new CertificadoException("Ocorreu um erro ao extrair os atributos do certificado. " + ex.getMessage());
		} catch (KeyStoreException ex) {
			throw new CertificadoException("Reposit\u00c3\u00b3rio informado nulo. " + ex.getMessage());
		} 
	}
	
	/**
	 * Takes the first "CN=" in the certificate's toString text up to the next comma, prefix
	 * included. For example, text "CN=Teste, OU=X" yields "CN=Teste".
	 */
	private static String obterCN(Certificate certificado) {
		String texto = certificado.toString();
		int idx = texto.indexOf("CN=");
		return texto.substring(idx, texto.indexOf(",", idx));
	}

}
