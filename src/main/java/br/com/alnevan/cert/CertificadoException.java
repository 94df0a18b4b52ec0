/*
 * Checked exception that carries only a message; obterDadosCertficado raises it for an unloaded
 * store.
 */
package br.com.alnevan.cert;

public class CertificadoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CertificadoException(String mensagem) {
		super(mensagem);
	}

}
