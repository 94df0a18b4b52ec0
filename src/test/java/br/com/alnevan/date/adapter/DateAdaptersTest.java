/*
 * Checks the four Jackson adapters on a Date bean. The date pair writes and reads yyyy-MM-dd and
 * the date-time pair yyyy-MM-dd HH:mm:ss. Text that is empty or in the wrong format is read as
 * null.
 */
package br.com.alnevan.date.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

class DateAdaptersTest {

	static class Nota {
		@JsonSerialize(using = DateAdapterSerializer.class)
		@JsonDeserialize(using = DateAdapterDeserializer.class)
		public Date emissao;

		@JsonSerialize(using = DateTimeAdapterSerializer.class)
		@JsonDeserialize(using = DateTimeAdapterDeserializer.class)
		public Date autorizacao;
	}

	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	void escreveELeDatasNosFormatosDoDateTimeHelper() throws Exception {
		Nota nota = new Nota();
		// The instants are built from system-zone local times, so the expected strings match on
		// any machine zone.
		nota.emissao = Date.from(LocalDateTime.of(2024, 2, 29, 0, 0).atZone(ZoneId.systemDefault()).toInstant());
		nota.autorizacao = Date.from(LocalDateTime.of(2024, 2, 29, 13, 45, 10).atZone(ZoneId.systemDefault()).toInstant());

		String json = mapper.writeValueAsString(nota);
		assertEquals("{\"emissao\":\"2024-02-29\",\"autorizacao\":\"2024-02-29 13:45:10\"}", json);

		// The round trip is exact only because neither value has milliseconds, which the written
		// formats would drop.
		Nota lida = mapper.readValue(json, Nota.class);
		assertEquals(nota.emissao, lida.emissao);
		assertEquals(nota.autorizacao, lida.autorizacao);
	}

	@Test
	void textoVazioOuForaDoFormatoDaNulo() throws Exception {
		// A blank date and a date-only string given to the date-time field must both read as null,
		// not throw.
		Nota lida = mapper.readValue("{\"emissao\":\" \",\"autorizacao\":\"2024-02-29\"}", Nota.class);
		assertNull(lida.emissao);
		assertNull(lida.autorizacao);
	}

}
