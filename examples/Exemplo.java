/*
 * Prints the details of a key store's certificate and then signs one element of an XML file with
 * that same store. The store type comes from the file name: any name ending in .jks, in any case,
 * is read as JKS and anything else as PKCS12. The same password opens the store and is given to
 * the signer as senhaCert. The signer gets the path, not the KeyStore loaded here.
 */
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import br.com.alnevan.cert.Certificado;
import br.com.alnevan.cert.VerificaCertificado;
import br.com.alnevan.sign.AssinarXML;
import br.com.alnevan.sign.LocalChave;
import br.com.alnevan.sign.ParametroAssinatura;

/** Uso: java Exemplo.java <arquivo .pfx ou .jks> <senha> <arquivo XML> <Id do elemento a assinar> */
public class Exemplo {

	public static void main(String[] args) throws Exception {
		// With fewer than four arguments, args[0] through args[3] throw
		// ArrayIndexOutOfBoundsException before any work is done.
		boolean jks = args[0].toLowerCase().endsWith(".jks");

		KeyStore ks = KeyStore.getInstance(jks ? "JKS" : "PKCS12");
		try (FileInputStream in = new FileInputStream(args[0])) {
			ks.load(in, args[1].toCharArray());
		}
		Certificado dados = VerificaCertificado.obterDadosCertficado(ks);
		System.out.println("Emissor: " + dados.getEmissor());
		System.out.println("Requerente: " + dados.getRequerente());
		System.out.println("CNPJ: " + dados.getCnpj());
		System.out.println("Alias: " + dados.getAlias());
		System.out.println("Validade: " + dados.getDataInicio() + " a " + dados.getDataTermino());
		System.out.println("Status: " + dados.getStatus().name());

		ParametroAssinatura param = new ParametroAssinatura();
		param.setLocalChave(jks ? LocalChave.ARQUIVO_JKS : LocalChave.ARQUIVO_PFX);
		param.setPathChave(args[0]);
		param.setSenhaCert(args[1]);
		AssinarXML assinador = new AssinarXML();
		assinador.setParam(param);
		// Files.readString decodes the input file as UTF-8.
		System.out.println(assinador.assinar(Files.readString(Paths.get(args[2])), args[3], true));
	}

}
