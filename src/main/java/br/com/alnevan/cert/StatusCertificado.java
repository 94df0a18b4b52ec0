/*
 * Lists three certificate validity states; each constant carries a code string from getValue and
 * its own fixed message from toString.
 */
package br.com.alnevan.cert;

public enum StatusCertificado {

	VALIDO("0") {
		public String toString() {
			return "O certificado est\u00c3\u00a1 v\u00c3\u00a1lido";
		}
	},
	NAO_VALIDO("1") {
		public String toString() {
			return "O certificado ainda n\u00c3\u00a3o est\u00c3\u00a1 v\u00c3\u00a1lido";
		}
	},
	VENCIDO("3") {
		public String toString() {
			return "O certificado est\u00c3\u00a1 vencido";
		}
	};

	/**
	 * Code given to each constant; toString returns the message, not this code.
	 */
	private String value;

	private StatusCertificado(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
