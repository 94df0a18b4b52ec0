/*
 * Fixes DateTimeHelper's behaviour: its default date and date-time text formats, the compact
 * FMTYYYYMMDD2 pattern, parsing back to java.time values, conversions through java.util.Date, and
 * null results for null or blank input.
 */
package br.com.alnevan.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateTimeHelperTest {

	@Test
	void formataLeEConverteDatas() {
		// A leap day also checks that 29 February both formats and parses.
		LocalDate dia = LocalDate.of(2024, 2, 29);
		LocalDateTime momento = LocalDateTime.of(2024, 2, 29, 13, 45, 10);

		assertEquals("2024-02-29", DateTimeHelper.formatDate(dia));
		assertEquals("20240229", DateTimeHelper.formatDate(dia, DateTimeHelper.FMTYYYYMMDD2));
		assertEquals("2024-02-29 13:45:10", DateTimeHelper.formatDateTime(momento));
		assertEquals(dia, DateTimeHelper.parseDate("2024-02-29"));
		assertEquals(momento, DateTimeHelper.parseDateTime("2024-02-29 13:45:10"));

		// The round trip through Date must keep every second. dateToLocalDate on the same Date
		// must drop the time and give back the bare day.
		Date data = DateTimeHelper.localDateTimeToDate(momento);
		assertEquals(momento, DateTimeHelper.dateToLocalDateTime(data));
		assertEquals(dia, DateTimeHelper.dateToLocalDate(data));
	}

	@Test
	void textoVazioOuDataNulaDaNulo() {
		assertNull(DateTimeHelper.parseDate(null));
		// Blank or empty text is expected to give null, not a parse exception.
		assertNull(DateTimeHelper.parseDate(" "));
		assertNull(DateTimeHelper.parseDateTime(""));
		assertNull(DateTimeHelper.dateToLocalDate(null));
		assertNull(DateTimeHelper.dateToLocalDateTime(null));
		assertNull(DateTimeHelper.localDateTimeToDate(null));
	}

}
