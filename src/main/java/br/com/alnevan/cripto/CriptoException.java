/*
 * Checked exception that carries only a message; the DES tests expect it for bad keys or bad
 * input.
 */
package br.com.alnevan.cripto;

public class CriptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CriptoException(String mensagem) {
		super(mensagem);
	}

}
