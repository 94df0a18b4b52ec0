/*
 * Jackson serializer that writes a Date as a JSON string formatted by Util.formataData with the
 * FMTYYYYMMDD pattern.
 */
package br.com.alnevan.date.adapter;

import br.com.alnevan.date.DateTimeHelper;
import br.com.alnevan.util.Util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Date;

public class DateAdapterSerializer extends JsonSerializer<Date>{

	@Override
	public void serialize(Date value, JsonGenerator generator, SerializerProvider provider) throws IOException {
		// DateAdapterDeserializer reads the same pattern, so a value written here can be read
		// back.
		generator.writeString(Util.formataData(value, DateTimeHelper.FMTYYYYMMDD));
	}

}
