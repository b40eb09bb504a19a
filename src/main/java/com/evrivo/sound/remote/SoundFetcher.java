package com.evrivo.sound.remote;

import android.content.Context;
import android.os.Handler;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.device.DeviceIdentifier;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Класс инициализации загрузки файлов со звуком
 */
public final class SoundFetcher {
	private static SoundFetcher instance;

	/**
	 * Overrides the version reported by BaseLoader for the listed ids. Keys use the same string
	 * form as baseIdToString.
	 */
	private static Map baseVersions;
	/*
	 * Здесь следует перечислить идентификаторы таких баз, в которых версия
	 * используемой DSL и версия SLP - исходной базы не совпадают. Ключ - это id
	 * базы Значение - номер версии DSL-файла
	 */
	static {
		baseVersions = new TreeMap();
		baseVersions.put("5FFC", "0.43");
		baseVersions.put("5FFF", "0.42");
		baseVersions.put("5E24", "0.22");
		baseVersions.put("5E25", "0.22");
	}

	/**
	 * Метод загрузки файлов со звуком.
	 * 
	 * @param context
	 *            Контекст вызвавшего действия
	 * @param baseId
	 *            Идентификатор базы
	 * @param text
	 *            Произносимый текст
	 * @param resultHandler
	 *            Обработчик задачи
	 * 
	 */
	public final void requestSound(Context context, int baseId,
			boolean enableHuffman, String text, Handler resultHandler) {
		String baseVer;

		QueryUrl query = new QueryUrl(context.getString(R.string.shdd_url_sound_server));

		// The byte order is swapped before conversion. This one string is used for the lookup, the
		// override check and both request fields.
		String baseIdToString = AppHelper.intToString(AppHelper
				.swapByteOrder(baseId));
		baseVer = BaseLoader.getInstance(context, enableHuffman).findEntryById(
				baseIdToString).version;
		if (baseVersions.containsKey(baseIdToString)) {
			baseVer = (String) baseVersions.get(baseIdToString);
		}

		String imei = DeviceIdentifier.getDeviceUuid(context);
		// protocol::base_id::base_version::text::imei
		StringBuilder queryString = new StringBuilder();
		// The checksum input joins the same five values, unencoded, in the same order as the
		// parameters, separated by "::". The leading "1" must match the protocol parameter.
		queryString.append("1::").append(baseIdToString).append("::")
				.append(baseVer).append("::").append(text).append("::")
				.append(imei);

		query.addParam("protocol", "1");
		query.addParam("base_id", baseIdToString);
		query.addParam("base_version", baseVer);
		query.addParam("sound_text", text);
		query.addParam("imei", imei);

		// Added last, so the checksum follows the fields it covers.
		query.addParam("checksum", QueryUrl.md5Hex(queryString.toString()));

		// The download runs off the UI thread, and the result comes back through resultHandler.
		new FetchTask(this, resultHandler).execute(new RequestHolder(query));
	}

	/**
	 * Создание экземпляра {@link SoundFetcher} в случае, если он еще не
	 * существует
	 * 
	 * @return {@link SoundFetcher}
	 */
	public static SoundFetcher getInstance() {
		// Lazy creation without locking.
		if (instance == null) {
			instance = new SoundFetcher();
		}
		return instance;
	}

	/**
	 * Метод загрузки файлов со звуком
	 * 
	 * @param request
	 *            запрос
	 * @return {@link SoundResult} или null, если запрос не задан
	 * 
	 */
	static SoundResult fetch(QueryUrl request) {
		// Null is returned only when request is null; otherwise a SoundResult is always returned.
		SoundResult res = null;
		if (request != null) {
			res = new SoundResult();
			InputStream in = null;
			HttpEntity resEntity = null;
			HttpClient httpClient = null;
			try {
				try {
					httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(request.getURL());

					HttpParams params = httpClient.getParams();
					// 5 * 1000 милисекунд.
					HttpConnectionParams.setSoTimeout(params, 5 * 1000);
					HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
					HttpResponse response = httpClient.execute(httpGet);
					resEntity = response.getEntity();
					int code = response.getStatusLine().getStatusCode();
					in = resEntity.getContent();
					// getContentLength is negative when the length is unknown, so only an explicit
					// zero length fails here.
					if ((code == HttpStatus.SC_OK) && resEntity.getContentLength() != 0) {
						res.data = readBytes(in);
					} else {
						res.data = parseError(in);
						res.error = true;
					}
				} catch (Exception e) {
					// If the failure happened before getContent, in is still null and parseError
					// yields 0.
					res.data = parseError(in);
					res.error = true;
				}
			} finally {
				// IOExceptions during cleanup are ignored so they cannot replace the result.
				try {
					if (in != null) {
						in.close();
					}

					if (resEntity != null) {
						resEntity.consumeContent();
					}
				} catch (IOException e) {
				}
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return res;
	}

	/**
	 * Текст первого элемента error из ответа сервера; 0, если ответа нет, и 1,
	 * если текст ошибки не найден.
	 */
	private static Object parseError(InputStream in) {
		// Stays 1 when the body cannot be parsed or holds no usable error text.
		Object result = 1;
		if (in == null) {
			return 0;
		}
		// Any parse or DOM exception leaves the result at 1.
		try {
			DocumentBuilderFactory dbf;
			DocumentBuilder db;
			Document doc;
			Node error;
			dbf = DocumentBuilderFactory.newInstance();
			try {
				// Rejects documents with a DOCTYPE. If the parser lacks this feature, the
				// exception is ignored and parsing proceeds without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			dbf.setIgnoringComments(true);
			dbf.setIgnoringElementContentWhitespace(true);
			db = dbf.newDocumentBuilder();
			doc = db.parse(in);

			NodeList errors = doc.getElementsByTagName("error");
			// The first error element whose first child has a value wins. If that child is an
			// element, getNodeValue is null, and the exception ends the search with 1.
			for (int i = 0; i < errors.getLength(); i++) {
				error = errors.item(i);
				String text = null;
				if (error.hasChildNodes()) {
					Node child = error.getChildNodes().item(0);
					if (child != null) {
						text = child.getNodeValue().trim();
					}
				}
				if (text != null) {
					result = text;
					break;
				}
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Reads to end of stream. Closing b is left to the caller.
	 */
	private static byte[] readBytes(InputStream b) throws IOException {
		BufferedInputStream in = new BufferedInputStream(b);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			out.close();
		}
	}
}
