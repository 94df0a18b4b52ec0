/*
 * Checked exception that carries only a message; signing raises it on a wrong password or missing
 * file.
 */
package br.com.alnevan.sign;

public class AssinaturaException extends Exception {

	private static final long serialVersionUID = 1L;

	public AssinaturaException(String mensagem) {
		super(mensagem);
	}

}
