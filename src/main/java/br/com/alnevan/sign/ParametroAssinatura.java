/*
 * Settings that a signer reads: where the key lives, the path to the key file, and the password.
 * For SMARTCARD the tests pass a null path and the token PIN as the password.
 */
package br.com.alnevan.sign;

public class ParametroAssinatura {

	private LocalChave localChave;
	private String pathChave;
	private String senhaCert;

	public LocalChave getLocalChave() {
		return localChave;
	}

	public void setLocalChave(LocalChave localChave) {
		this.localChave = localChave;
	}

	public String getPathChave() {
		return pathChave;
	}

	public void setPathChave(String pathChave) {
		this.pathChave = pathChave;
	}

	public String getSenhaCert() {
		return senhaCert;
	}

	public void setSenhaCert(String senhaCert) {
		this.senhaCert = senhaCert;
	}

}
