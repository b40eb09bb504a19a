/*
 * Turns an underscore-separated id into a stream over a WordSearcher blob: "a_b_12_100_50" reads
 * blob 12 and, if it has an XML header, passes 100 and 50 to renderToPng.
 */
package com.evrivo.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Provides dictionary resources as streams
 *
 */
public final class ResourceLoader {

	private WordSearcher searcher;
	
	ResourceLoader(WordSearcher searcher) {
		this.searcher = searcher;
	}
	
	public final InputStream getResourceAsStream(String id) {
		InputStream stream = null;
		try {
			String[] parts = id.split("_");
			byte[] body = searcher.getBlob(Integer.parseInt(parts[2]));
			if (AppHelper.isXmlHeader(body) && parts.length > 2) {
				// В случае если скомпилированный файл xml декомпилируем его.
				body = searcher.renderToPng(body, Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
			}
			if (body != null) {
				stream = new ByteArrayInputStream(body);
			}
		} catch (NumberFormatException e) {
			// Non-numeric parts, like a null body, yield a null stream.
			e.printStackTrace();
		}
		return stream;
	}
}
