/*
 * Contract for reversible text encryption with a caller-supplied key; CriptografiaDES is tested
 * through it.
 */
package br.com.alnevan.cripto;

import java.security.Key;

public interface CriptografiaSimetrica {

	String encriptar(String valor, Key secretKey) throws CriptoException;

	String decriptar(String valor, Key secretKey) throws CriptoException;

}
