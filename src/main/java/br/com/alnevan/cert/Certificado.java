/*
 * Mutable holder for the data that VerificaCertificado.obterDadosCertficado extracts from a key
 * store: issuer and subject names, alias, CNPJ, validity window, status and certificate chain.
 * Every getter returns the stored reference itself. A caller that changes a returned Date or the
 * chain array therefore changes this object.
 */
package br.com.alnevan.cert;

import java.security.cert.Certificate;
import java.util.Date;

public class Certificado {

	private String emissor;
	private String requerente;
	private String alias;
	private String cnpj;
	private Date dataInicio;
	private Date dataTermino;
	/**
	 * The tests show that this status follows dataInicio and dataTermino.
	 */
	private StatusCertificado status;
	/**
	 * Holds a single certificate for the self-signed stores used in the tests.
	 */
	private Certificate[] cadeia;

	public String getEmissor() {
		return emissor;
	}

	public void setEmissor(String emissor) {
		this.emissor = emissor;
	}

	public String getRequerente() {
		return requerente;
	}

	public void setRequerente(String requerente) {
		this.requerente = requerente;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}

	public Date getDataTermino() {
		return dataTermino;
	}

	public void setDataTermino(Date dataTermino) {
		this.dataTermino = dataTermino;
	}

	public StatusCertificado getStatus() {
		return status;
	}

	public void setStatus(StatusCertificado status) {
		this.status = status;
	}

	public Certificate[] getCadeia() {
		return cadeia;
	}

	public void setCadeia(Certificate[] cadeia) {
		this.cadeia = cadeia;
	}

}
