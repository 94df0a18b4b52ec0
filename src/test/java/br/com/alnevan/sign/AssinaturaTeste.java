/*
 * Shared fixtures and checks for the signing tests. It holds two small XML documents with an
 * infNFe element carrying an Id, a namespace-aware parser, a verifier for enveloped XML
 * signatures, a verifier for Base64 SHA1withRSA byte signatures, and a builder for
 * ParametroAssinatura.
 */
package br.com.alnevan.sign;

import java.io.StringReader;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Verificacoes das assinaturas feitas nos testes. */
class AssinaturaTeste {

	static final String XML = "<NFe><infNFe Id=\"NFe3524\"><valor>10.00</valor></infNFe><infAdic>obs</infAdic></NFe>";
	static final String REF = "NFe3524";
	/** Indentado e acentuado; os testes rodam com o charset padrao ISO-8859-1 (pom.xml). */
	static final String XML_ACENTUADO = "<NFe>\n\t<infNFe Id=\"NFe3524\"><xProd>Caf\u00e9</xProd></infNFe>\n</NFe>";

	static Document ler(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required, because getElementsByTagNameNS with XMLSignature.XMLNS
		// finds nothing in a document parsed without it.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/** Valida a assinatura envelopada do XML com a chave publica do certificado. */
	static boolean xmlValido(String xml, PublicKey chave) throws Exception {
		Document doc = ler(xml);
		// Takes the first Signature element. If there is none, item(0) is null and the
		// DOMValidateContext constructor throws.
		Element assinatura = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
		DOMValidateContext contexto = new DOMValidateContext(chave, assinatura);
		// Parsing without a DTD does not mark Id as an ID attribute. Registering it here lets the
		// reference #NFe3524 resolve to infNFe.
		contexto.setIdAttributeNS((Element) doc.getElementsByTagName("infNFe").item(0), null, "Id");
		// o Java 17 recusa SHA-1 com a validacao segura ligada
		contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		// validate checks both the signature value and each reference digest, so a change to the
		// signed element makes the result false.
		return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto).validate(contexto);
	}

	static boolean bytesValidos(byte[] dados, String assinatura, PublicKey chave) throws Exception {
		// The algorithm here must match the one the signer uses for byte input, or every
		// verification fails.
		Signature verificador = Signature.getInstance("SHA1withRSA");
		verificador.initVerify(chave);
		verificador.update(dados);
		// The signature is expected as standard Base64, not URL-safe Base64.
		return verificador.verify(Base64.getDecoder().decode(assinatura));
	}

	static ParametroAssinatura parametro(LocalChave local, String path, String senha) {
		ParametroAssinatura param = new ParametroAssinatura();
		param.setLocalChave(local);
		param.setPathChave(path);
		param.setSenhaCert(senha);
		return param;
	}

}
