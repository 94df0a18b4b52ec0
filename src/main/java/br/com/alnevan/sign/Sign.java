/*
 * Signs XML with an enveloped RSA-SHA1 signature, or raw bytes with SHA1withRSA, using the key and
 * certificate from the PKCS12 file named in the ParametroAssinatura given to the constructor. Each
 * public assinar call reloads the key through obterCertificadoDigital. The XML overloads then call
 * gerarAssinatura, which marks the root's first child element as the Id target, signs the document
 * in place, stores its DigestValue and returns the serialized XML as UTF-8 bytes. The key,
 * certificate and digest are shared instance fields, so the signing methods are synchronized on
 * the instance.
 */
package br.com.alnevan.sign;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Sign {

	private ParametroAssinatura param = null;
	private PrivateKey chavePrivada = null;
	private X509Certificate cert = null;
	private String digestValue = null;

	public Sign(ParametroAssinatura param) {
		this.param = param;
	}

	/**
	 * Signs the caller's Document in place: a Signature element is appended to its root, and its
	 * first child element gets Id registered as an ID attribute.
	 */
	public synchronized byte[] assinar(Document doc, String ref) throws AssinaturaException {
		try {

			obterCertificadoDigital();

			return gerarAssinatura(doc, ref, null);

		} catch (Exception e) {
			throw new AssinaturaException("Ocorreu um erro ao assinar o XML." + e.getMessage());
		}
	}

	/**
	 * Parses the text as namespace-aware XML with DOCTYPE declarations rejected, then signs the
	 * parsed copy.
	 */
	public synchronized byte[] assinar(String text, String ref) throws AssinaturaException {
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			 
			InputSource inputSource = new InputSource(new StringReader(text));
			 
			Document doc = factory.newDocumentBuilder().parse(inputSource);

			obterCertificadoDigital();

			return gerarAssinatura(doc, ref, null);

		} catch (Exception e) {
			throw new AssinaturaException("Ocorreu um erro ao assinar o XML." + e.getMessage());
		}
	}

	/**
	 * Returns the Base64 SHA1withRSA signature of the bytes; unlike the XML overloads, the result
	 * is only the signature value, not a signed document.
	 */
	public synchronized String assinar(byte[] text) throws AssinaturaException {
		try {

			obterCertificadoDigital();

			Signature signature = Signature.getInstance("SHA1WithRSA");

			signature.initSign(chavePrivada);
			signature.update(text);

			return Base64.getEncoder().encodeToString(signature.sign());

		} catch (Exception e) {
			throw new AssinaturaException("Ocorreu um erro ao assinar o XML." + e.getMessage());
		}

	}

	/**
	 * Always reads a PKCS12 file, and the same password opens both the store and each key. The
	 * last alias holding a private key is the one kept. If no alias holds one, the fields keep the
	 * values from an earlier call.
	 */
	public synchronized void obterCertificadoDigital() throws Exception {

		try {

			String pass = param.getSenhaCert();
			KeyStore ks = KeyStore.getInstance("PKCS12");
	    	  try (FileInputStream in = new FileInputStream(param.getPathChave())) {
	    		  ks.load(in, pass.toCharArray());
	    	  }

			Enumeration<String> aliases = ks.aliases();

			while (aliases.hasMoreElements()) {

				String alias = aliases.nextElement();
				Key key = ks.getKey(alias, pass.toCharArray());

				if (key instanceof PrivateKey) {
					chavePrivada = (PrivateKey) key;
					cert = (X509Certificate) ks.getCertificate(alias);
				}
			}

		} catch (KeyStoreException kse) {
			throw new Exception("Erro ao carregar o certificado." + kse.getMessage());
		} catch (FileNotFoundException fne) {
			throw new Exception("Arquivo n\u00c3\u00a3o encontrado." + fne.getMessage());
		} catch (IOException ioe) {
			throw new Exception("Erro." + ioe.getMessage());
		}
	}

	private synchronized byte[] gerarAssinatura(Document doc, String referencia, String referenciaAssinatura) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, MarshalException, XMLSignatureException, TransformerException, NoSuchProviderException {

		// Uses the platform's default DOM XMLSignatureFactory, with no provider lookup by system
		// property as in AssinarXML.
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

		ArrayList<Transform> transformList = new ArrayList<>();

		Transform tr1 = fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null);
		Transform tr2 = fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null);

		transformList.add(tr1);
		transformList.add(tr2);

		// The URI is always '#' plus referencia, so referencia must equal the Id attribute value
		// of the marked child element for the reference to resolve.
		Reference ref = fac.newReference(
				"#" + referencia,
				fac.newDigestMethod(DigestMethod.SHA1, null),
				transformList,
				null, null);

		SignedInfo si = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));

		KeyInfoFactory kif = fac.getKeyInfoFactory();
		X509Data x509 = kif.newX509Data(Collections.singletonList(cert));
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(x509));

		// At most one leading non-element node is skipped, so the target element must be the first
		// or second child of the root.
		Node element = doc.getDocumentElement().getFirstChild();

		if (element.getNodeType() != Node.ELEMENT_NODE) {
			element = element.getNextSibling();
		}

		Element el = (Element) element;
		// Registering Id as an ID attribute lets the '#' URI find this element, since no schema or
		// DTD declares it.
		el.setIdAttribute("Id", true);

		DOMSignContext dsc = new DOMSignContext(chavePrivada, doc.getDocumentElement());

		// The Signature element is created without an Id attribute.
		XMLSignature signature = fac.newXMLSignature(si, ki, null, null, null);

		signature.sign(dsc);

		// Takes the first DigestValue element by tag name under the root, which is the new one
		// when the input contained none.
		digestValue = doc.getDocumentElement().getElementsByTagName("DigestValue").item(0).getTextContent();

		StringWriter writer = new StringWriter();
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer trans = tf.newTransformer();
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
		trans.setOutputProperty(OutputKeys.INDENT, "no");
		trans.transform(new DOMSource(doc), new StreamResult(writer));

		String xmlAssinado = writer.toString();

		// Every newline, carriage return and tab is removed, including inside text content, before
		// the result is encoded as UTF-8.
		return xmlAssinado.replaceAll("\n|\r|\t", "").getBytes(StandardCharsets.UTF_8);
	}

	public String getDigestValue() {
		return digestValue;
	}

	public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	}

}
