package com.evrivo.sound.remote;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Класс инкапсулирующий УРЛ-ы (заголоаок+множество параметров)
 */
public final class QueryUrl {
	private String baseUrl;
	/**
	 * LinkedHashMap keeps insertion order, so parameters appear in the URL in the order they were
	 * added.
	 */
	private LinkedHashMap params = new LinkedHashMap();

	public QueryUrl() {
	}

	public QueryUrl(String url) {
		baseUrl = url;
	}

	/**
	 * Вычисление масив байтов байтов из параметра str используя MD5-алгоритм и
	 * затем преобразование результата к 16-ричной форме {@link String}-а
	 * 
	 * @param str
	 * @return 16-ричный вид результата хэш-функции параметра str
	 */
	public static String md5Hex(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The digest covers the string's bytes in the platform default charset. A null str
			// throws NullPointerException.
			byte[] tmp = md.digest(str.getBytes());
			char[] hexChar = {'0', '1', '2', '3', '4', '5',
					'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
			String ret = "";
			for (int i = 0; i < tmp.length; i++) {
				// Each byte becomes two characters, high nibble first: 0xAB gives d1 = 10 and d2 =
				// 11. A 16-byte MD5 digest yields 32 characters.
				int d1 = (tmp[i] & 0xFF) / 16;
				int d2 = (tmp[i] & 0xFF) % 16;
				ret += hexChar[d1];
				ret += hexChar[d2];
			}
			return ret;
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so a missing provider is treated as fatal.
			throw (new Error("Missing MD5 Algorithm", e));
		}
	}

	/**
	 * Сбор параметров в кодировке UTF-8 в строку запроса, разделённую
	 * амперсандами.
	 * 
	 * @return строка параметров
	 */
	private String buildQuery() {
		boolean first = true;
		Iterator i;
		StringBuilder sb = new StringBuilder();
		for (i = params.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			try {
				// The separator goes before every entry except the first, so there is no trailing
				// ampersand.
				if (first)
					first = false;
				else
					sb.append("&");

				// Keys and values are cast to String and URL-encoded separately, so '=' and '&'
				// inside them cannot split a pair.
				sb.append(URLEncoder.encode((String) e.getKey(), "UTF-8"))
						.append("=").append(
								URLEncoder.encode((String) e.getValue(),
										"UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				throw (new Error("Unsupported Encoding Exception", e1));
			}
		}
		return sb.toString();
	}

	/**
	 * Вычисление УРЛ адреса
	 * 
	 * @return УРЛ
	 */
	public final String getURL() {
		// The '?' is appended even when no parameters were added.
		return baseUrl + "?" + buildQuery();
	}

	/**
	 * Добавление параметра
	 * 
	 * @param key
	 *            имя параметра
	 * @param value
	 *            значение параметра
	 */
	public final void addParam(String key, String value) {
		// Re-adding an existing key replaces its value but keeps its original position.
		params.put(key, value);
	}

	@Override
	public final String toString() {
		return getURL();
	}
}
