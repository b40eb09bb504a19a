package com.evrivo.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Provides dictionary resources as streams
 *
 */
public final class ResourceLoader {

	private WordSearcher dictionary;
	
	private ResourceLoader(WordSearcher dictionary) {
		this.dictionary = dictionary;
	}

	ResourceLoader(WordSearcher dictionary, byte unused) {
		this(dictionary);
	}
	
	public final InputStream getResourceAsStream(String id) {
		InputStream stream = null;
		try {
			String[] parts = id.split("_");
			byte[] body = dictionary.getBlob(Integer.parseInt(parts[2]));
			if (AppHelper.isXmlHeader(body) && parts.length > 2) {
				// В случае если скомпилированный файл xml декомпилируем его.
				body = dictionary.renderToPng(body, Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
			}
			if (body != null) {
				stream = new ByteArrayInputStream(body);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return stream;
	}
}
