/*
 * Jackson deserializer that turns a JSON string in the FMTYYYYMMDDHHMMSS pattern into a Date via
 * Util.parseData. It returns null for null or blank text.
 */
package br.com.alnevan.date.adapter;

import br.com.alnevan.date.DateTimeHelper;
import br.com.alnevan.util.Util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

public class DateTimeAdapterDeserializer extends JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException, JsonProcessingException {
		// The blank check runs before parsing, so whitespace-only strings never reach
		// Util.parseData and yield null instead.
		if(parser.getValueAsString() != null && !parser.getValueAsString().isBlank()) {
			return Util.parseData(parser.getValueAsString(), DateTimeHelper.FMTYYYYMMDDHHMMSS);
		}
		return null;
	}

}
