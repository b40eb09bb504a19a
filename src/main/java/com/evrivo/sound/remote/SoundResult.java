package com.evrivo.sound.remote;

/**
 * Класс для передачи результатов запроса
 */
final class SoundResult {
	/**
	 * Sound bytes on success; when error is set, this holds error text or the Integer code from
	 * parseError.
	 */
	Object data = null;
	boolean error = false;
}
