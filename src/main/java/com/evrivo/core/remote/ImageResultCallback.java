/*
 * Renders a translation page to an image. onResult builds an offscreen WebView sized to the
 * requested width and height and loads the HTML into it. It then locks the service's
 * RequestHandler so no further pending request is dispatched, and hands the view to a
 * PictureCapturer as its picture listener. The owner TranslateRequest supplies the service, its
 * context and the request handler.
 */
package com.evrivo.core.remote;

import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A result trigger implementation which initializes a webview pane, loads a result text to it as HTML
 * and captures its picture once the webview is ready
 * */
final class ImageResultCallback implements ResultCallback {
	final TranslateRequest owner;
	private int width;
	private int height;
	final String mode;

	ImageResultCallback(TranslateRequest owner, int width, int height, String mode)
	{
		this.owner = owner;
		this.width = width;
		this.height = height;
		this.mode = mode;
	}

	@Override
	public final void onResult(String html, String text)
	{
    	// Adjusting WebView for the current result
		WebView webView = new WebView(this.owner.service);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setVerticalFadingEdgeEnabled(true);
		// The fade length is 20 dp converted to pixels for the current screen density; at density
		// 2.0 this gives 40 px.
		webView.setFadingEdgeLength((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.owner.service.context.getResources().getDisplayMetrics()));
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setVerticalScrollbarOverlay(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
    	
		// Sizing the view to the requested dimensions
		webView.measure(View.MeasureSpec.makeMeasureSpec(this.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
		
		webView.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);

        // Locking happens before the listener is installed, so processNext called from any reply
        // in the meantime takes nothing from the pending list.
        this.owner.service.requestHandler.lock();

		// The picture is captured when the view has rendered it
		webView.setPictureListener(new PictureCapturer(this, webView));
    }
}
