/*
 * Produces an enveloped XML signature using RSA-SHA1 with a SHA-1 digest, taking the key and
 * certificate from the store described by the ParametroAssinatura passed to setParam. Each public
 * assinar overload records the declaration flag, reloads the key with obterCertificadoDigital and
 * passes an XML string to gerarAssinatura. gerarAssinatura parses that string, signs it, stores
 * the DigestValue and returns the serialized result. The key, certificate, flag and digest are
 * instance fields shared across calls, so the signing methods are synchronized on the instance.
 * assinarByteArray signs raw bytes with the same key and returns Base64.
 */
package br.com.alnevan.sign;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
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
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class AssinarXML {

	  private Logger logger = Logger.getLogger(getClass().getName());
	  /**
	   * Must be set before any signing call, because obterCertificadoDigital reads the key
	   * location, path and password from it.
	   */
	  private ParametroAssinatura param = null;
	  private PrivateKey chavePrivada = null;
	  private X509Certificate cert = null;
	  /**
	   * Affects only the final serialization in gerarAssinatura; the intermediate serialization in
	   * the Document overloads always omits the declaration.
	   */
	  private boolean omitirDeclaracao = true;
	  /**
	   * Overwritten by each gerarAssinatura call, so it reflects only the most recent signing.
	   */
	  private String digestValue = null;

	  /**
	   * The DOM is serialized to text because gerarAssinatura re-parses it into a new Document, so
	   * the caller's doc itself is never modified.
	   */
	  public synchronized String assinar(Document doc, String ref, boolean omitirDeclaracao) throws AssinaturaException {
	    try {

	      setOmitirDeclaracao(omitirDeclaracao);

	      logger.fine("Obtendo Chaves");
	      obterCertificadoDigital();

	      logger.fine("Gerando assinatura");

	      StringWriter writer = new StringWriter();
	      TransformerFactory tf = TransformerFactory.newInstance();
	      Transformer trans = tf.newTransformer();
	      trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	      trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
	      trans.transform(new DOMSource(doc), new StreamResult(writer));

	      logger.fine("Documento a assinar = "+writer.toString());

	      return gerarAssinatura(writer.toString(), ref, null);

	    } catch (Exception e) {
	      // Any failure, including key loading, is rewrapped with only its message appended, so
	      // the original exception is not chained as the cause.
	      throw new AssinaturaException("Ocorreu um erro ao assinar o XML." + e.getMessage());
	    }
	  }

	  /**
	   * The text reaches the parser unchanged, so its own declaration and whitespace are kept
	   * until the final serialization.
	   */
	  public synchronized String assinar(String doc, String ref, boolean omitirDeclaracao) throws AssinaturaException {
	    try {
        setOmitirDeclaracao(omitirDeclaracao);
	      logger.fine("Obtendo Chaves");
	      obterCertificadoDigital();

	      logger.fine("Gerando assinatura");
	      return gerarAssinatura(doc, ref, null);

	    } catch (Exception e) {
	      throw new AssinaturaException("Ocorreu um erro ao assinar o XML." + e.getMessage());
	    }
	  }


	  /**
	   * Same as the two-argument Document overload, except that refSign becomes the Id of the
	   * generated Signature element.
	   */
	  public synchronized String assinar(Document doc, String ref, String refSign, boolean omitirDeclaracao) throws AssinaturaException {
	    try {

	      setOmitirDeclaracao(omitirDeclaracao);

	      logger.fine("Obtendo Chaves");
	      obterCertificadoDigital();

	      logger.fine("Gerando assinatura");

	      StringWriter writer = new StringWriter();
	      TransformerFactory tf = TransformerFactory.newInstance();
	      Transformer trans = tf.newTransformer();
	      trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	      trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
	      trans.transform(new DOMSource(doc), new StreamResult(writer));

	      logger.fine("Documento a assinar = "+writer.toString());

	      return gerarAssinatura(writer.toString(), ref, refSign);

	    } catch (Exception e) {
	      throw new AssinaturaException("Ocorreu um erro ao assinar o XML." + e.getMessage());
	    }
	  }

	  /**
	   * Reloads the keystore from its configured location on every call. The same password opens
	   * both the store and each key. When several aliases hold private keys, the key and
	   * certificate of the last one enumerated are kept.
	   */
	  public synchronized void obterCertificadoDigital() throws Exception {

	    try {

	      KeyStore ks = null;

	      String pass = getParam().getSenhaCert();

	      switch (getParam().getLocalChave()) {
	      case ARQUIVO_JKS:
	    	logger.fine("Chave Local");
            ks = KeyStore.getInstance("JKS"); 
	        try (FileInputStream in=new FileInputStream(getParam().getPathChave())) {
	          ks.load(in,pass.toCharArray());
	        }
	        break;
	      case HSM_TRUE_ACCESS:
	        logger.fine("Chave True Acess");
	        break;
	      case SMARTCARD:
	        logger.fine("Chave SmartCard");
	        ks = KeyStore.getInstance("PKCS11");
	        // A PKCS11 store is loaded with a null stream, so the keys come from the installed
	        // PKCS11 provider and only the password is used.
	        ks.load(null, pass.toCharArray());
	        break;
	      case ARQUIVO_PFX:
	    	  logger.fine("Chave Local");
	    	  ks = KeyStore.getInstance("PKCS12");
	    	  try (FileInputStream input = new FileInputStream(getParam().getPathChave())) {
	    		  ks.load(input, pass.toCharArray());
	    	  }
	        break;
	      default:
	        break;
	      }

	      // If no alias holds a private key, chavePrivada and cert keep whatever values an earlier
	      // call left.
	      for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements();) {
	        String alias = aliases.nextElement();
	        logger.fine("Alias = " + alias);
	        Key key = ks.getKey(alias, pass.toCharArray());

	        if (key instanceof PrivateKey) {
	          chavePrivada = (PrivateKey) key;
	          cert = (X509Certificate) ks.getCertificate(alias);
	        }
	      }

	    } catch (KeyStoreException kse) {
	      // FileNotFoundException must be caught before IOException because it is a subclass of
	      // it; each case is rewrapped as a plain Exception carrying only the message.
	      throw new Exception("Erro ao carregar o certificado." + kse.getMessage());
	    } catch (FileNotFoundException fne) {
	      throw new Exception("Arquivo n\u00C3\u00A3o encontrado." + fne.getMessage());
	    } catch (IOException ioe) {
	      throw new Exception("Erro." + ioe.getMessage());
	    }
	  }


	  private synchronized String gerarAssinatura(String xml, String referencia, String referenciaAssinatura) throws Exception {
		try {

			// The XMLDSig provider class can be overridden with the jsr105Provider system
			// property, and it is instantiated by reflection on every call.
			String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");
			XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
			logger.fine("Refer\u00c3\u00aancia = " + referencia);

			ArrayList<Transform> transformList = new ArrayList<>();
			// The enveloped transform removes the Signature element itself from the digested
			// content, and inclusive canonicalization then normalizes the rest, so inserting the
			// signature does not change the digest.
			Transform tr1 = fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null);
			Transform tr2 = fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null);

			transformList.add(tr1);
			transformList.add(tr2);

			Reference ref = null;
			// With a reference, the URI is '#' plus the Id, so only that element is digested; with
			// null, the empty URI digests the whole document.
			if (referencia != null) {
				ref = fac.newReference(
						"#" + referencia,
						fac.newDigestMethod(DigestMethod.SHA1, null),
						transformList,
						null, null);
			} else {
				ref = fac.newReference(
						"",
						fac.newDigestMethod(DigestMethod.SHA1, null),
						transformList,
						null, null);
			}

			SignedInfo si = fac.newSignedInfo(
					fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));

			KeyInfoFactory kif = fac.getKeyInfoFactory();
			X509Data x509 = kif.newX509Data(Collections.singletonList(cert));
			KeyInfo ki = kif.newKeyInfo(Collections.singletonList(x509));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setNamespaceAware(true);
	        // Input that contains a DOCTYPE declaration fails to parse.
	        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

	        InputSource inputSource = new InputSource(new StringReader(xml));

			Document doc = dbf.newDocumentBuilder().parse(inputSource);

			// The first child element of the root carries the Id referenced by the signature
			if ((referencia != null) && (!referencia.isEmpty())) {
				Node element = doc.getDocumentElement().getFirstChild();

				// At most one non-element node, such as indentation text, is skipped, so the
				// target element must be the first or second child of the root.
				if (element.getNodeType() != Node.ELEMENT_NODE) {
					element = element.getNextSibling();
				}

				Element el = (Element) element;

				// Registering Id as an ID attribute lets the '#' URI resolve to this element;
				// without it the lookup fails, because no schema or DTD declares the attribute.
				el.setIdAttribute("Id", true);
			}

			// Using the root as the parent appends the Signature element as the root's last child.
			DOMSignContext dsc = new DOMSignContext(chavePrivada, doc.getDocumentElement());

			logger.fine("Assinando...");

			XMLSignature signature = fac.newXMLSignature(si, ki, null, referenciaAssinatura, null);

			signature.sign(dsc);

			// Reads the first DigestValue element by tag name under the root, which is the one in
			// the new signature when the input contained none.
			setDigestValue(doc.getDocumentElement().getElementsByTagName("DigestValue").item(0).getTextContent());

			StringWriter writer = new StringWriter();
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer trans = tf.newTransformer();
			if (this.isOmitirDeclaracao()) {
				trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			} else {
				trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "false");
			}
			trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "no");
			trans.transform(new DOMSource(doc), new StreamResult(writer));

			String xmlAssinado = writer.toString();


			// Removes every newline, carriage return and tab anywhere in the output, including
			// inside text content.
			return xmlAssinado.replaceAll("\n|\r|\t", "");

		}catch(Exception e) {
			System.out.println("Erro = " + e.getMessage());
			System.out.println("Causa = " + e.getCause());
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

	  }

	  /**
	   * Signs the bytes with SHA1withRSA using the freshly reloaded key. Returns null on any
	   * failure, including a missing parameter or key.
	   */
	  public String assinarByteArray(byte[] obj) {

		    try {

		        obterCertificadoDigital();

		        Signature signer = Signature.getInstance("SHA1withRSA");

		        signer.initSign(chavePrivada);
		        signer.update(obj);

		        return Base64.getEncoder().encodeToString(signer.sign()).replaceAll("\n|\r|\t", "");

		    }catch(Exception ex) {
		        return null;
		    }

		  }

	  public boolean isOmitirDeclaracao() {
		return omitirDeclaracao;
	  }

	  public void setOmitirDeclaracao(boolean omitirDeclaracao) {
		this.omitirDeclaracao = omitirDeclaracao;
	  }

	  public ParametroAssinatura getParam() {
	    return param;
	  }

	  public void setParam(ParametroAssinatura param) {
	    this.param = param;
	  }

	  public String getDigestValue() {
		return digestValue;
	  }

	  public void setDigestValue(String digestValue) {
		this.digestValue = digestValue;
	  }


}
