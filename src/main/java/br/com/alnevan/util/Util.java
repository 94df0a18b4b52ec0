/*
 * Static helpers that convert between Date and text using a SimpleDateFormat pattern.
 */
package br.com.alnevan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	public static Date parseData(String data, String formato) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formato);
			// Strict parsing rejects a day such as 31/02 instead of rolling it into March, and the
			// catch below turns that rejection into null.
			sdf.setLenient(false);
			return sdf.parse(data);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formataData(Date data, String formato) {
		// A new formatter is built on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared.
		return new SimpleDateFormat(formato).format(data);
	}

}
