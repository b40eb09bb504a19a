/*
 * Sends the finished translation straight back: the HTML and plain text from onResult go to the
 * service's sendTranslation, together with the mode the request asked for.
 */
package com.evrivo.core.remote;

/**
 * Delivers the translation to the client as text
 * */
final class TextResultCallback implements ResultCallback {
	private TranslateRequest owner;
	private String mode;

	TextResultCallback(TranslateRequest owner, String mode)
	{
		this.owner = owner;
		this.mode = mode;
	}

	@Override
	public final void onResult(String html, String text)
    {
		this.owner.service.sendTranslation(this.owner.replyMessage, this.mode, html, text);
    }
}
