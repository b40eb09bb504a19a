package com.evrivo.sound.remote;

/**
 * Класс обертка для передачи запросов в задачу загрузки
 */
public final class RequestHolder {
	/**
	 * Package-private so FetchTask can read it directly.
	 */
	QueryUrl query;

	/**
	 * Конструктор с параметром. Используется при передаче обертки.
	 * 
	 * @param query
	 *            экземпляр {@link QueryUrl}, обернутый в {@link RequestHolder}
	 */
	public RequestHolder(QueryUrl query) {
		this.query = query;
	}
}
