/*
 * Selects where the signing key is read from; the tests use three of its constants.
 */
package br.com.alnevan.sign;

public enum LocalChave {

	ARQUIVO_JKS,
	HSM_TRUE_ACCESS,
	SMARTCARD,
	ARQUIVO_PFX;

}
