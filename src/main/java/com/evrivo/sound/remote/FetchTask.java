/*
 * Runs SoundFetcher.fetch on a background thread for the query in a RequestHolder. It then posts
 * one message to the given Handler: what 1 carries the sound data, and what 2 carries the error
 * payload.
 */
package com.evrivo.sound.remote;

import android.os.AsyncTask;
import android.os.Handler;

/**
 * Класс вызова метода загрузки файла
 * 
 */
final class FetchTask extends AsyncTask {

	private SoundFetcher fetcher;
	private Handler mHandler;

	public FetchTask(SoundFetcher fetcher, Handler handler) {
		this.fetcher = fetcher;
		this.mHandler = handler;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		Object holder = params[0];
		SoundResult result = null;
		if (holder != null && holder instanceof RequestHolder) {
			result = SoundFetcher.fetch(((RequestHolder) holder).query);
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// 1 - звук получен, 2 - ошибка
		int type;
		Object data;
		SoundResult soundResult = (SoundResult) result;
		super.onPostExecute(soundResult);
		// A missing result is reported as an error with Integer 2 as its payload. This happens
		// when the parameter was not a RequestHolder or its query was null.
		if (soundResult == null) {
			type = 2;
			data = Integer.valueOf(2);
		} else {
			type = soundResult.error ? 2 : 1;
			data = soundResult.data;
		}

		mHandler.obtainMessage(type, data).sendToTarget();
	}

}
