/*
 * Converts between text, java.time values and java.util.Date, using three pattern constants and
 * the system default time zone. The parse methods return null for null or blank input instead of
 * throwing. The Date conversions map null to null, while the format methods expect a non-null
 * value.
 */
package br.com.alnevan.date;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateTimeHelper {
	
	/**
	 * These patterns are read on every call, so all format and parse methods, and the JSON
	 * adapters, follow whatever value the fields hold.
	 */
	public static String FMTYYYYMMDD = "yyyy-MM-dd";
	public static String FMTYYYYMMDD2 = "yyyyMMdd";
	public static String FMTYYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";
	
	public static String formatDate(LocalDate local) {
		return local.format(DateTimeFormatter.ofPattern(FMTYYYYMMDD));
	}
	
	public static String formatDate(LocalDate local, String format) {
		return local.format(DateTimeFormatter.ofPattern(format));
	}
	
	public static String formatDateTime(LocalDateTime local) {
		return local.format(DateTimeFormatter.ofPattern(FMTYYYYMMDDHHMMSS));
	}
	
	public static LocalDate parseDate(String date) {
		if(date != null && !date.trim().isEmpty()) {
			// MM and dd require exactly two digits, so a single-digit month or day throws
			// DateTimeParseException.
			return LocalDate.parse(date, DateTimeFormatter.ofPattern(FMTYYYYMMDD));
		}
		return null;
	}

	public static LocalDateTime parseDateTime(String datetime) {
		if(datetime != null && !datetime.trim().isEmpty()) {
			return LocalDateTime.parse(datetime, DateTimeFormatter.ofPattern(FMTYYYYMMDDHHMMSS));
		}
		return null;
	}
	
	public static LocalDate dateToLocalDate(Date data) {
		if(data != null) {
			// The epoch milliseconds are placed in the system default zone before the date is
			// taken, so one Date can yield different LocalDates on machines in different zones.
			return Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
		}
		return null;
	}
	
	public static LocalDateTime dateToLocalDateTime(Date data) {
		if(data != null) {
			return Instant.ofEpochMilli(data.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
		}
		return null;
	}
	
	public static Date localDateTimeToDate(LocalDateTime data) {
		if(data != null) {
		    // For a local time inside a daylight-saving gap, atZone shifts it forward; for an
		    // overlap it uses the earlier offset. In those cases, converting back with
		    // dateToLocalDateTime may not return the original value.
		    ZonedDateTime zonedDateTime = data.atZone(ZoneId.systemDefault());
		    return Date.from(zonedDateTime.toInstant());
		}
	    return null;
	}
}
