/*
 * When launched with tag img, embeds the url extra in generated HTML whose viewport initial-scale
 * comes from getImageScale, which reads three numeric ids from the url path and fits the cached
 * image size to the display. Back does nothing on key down and finishes the activity on key up.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import com.oxford.oald.common.gp.R;
import com.torvibex.engine.Engine;
import com.evrivo.core.DictionaryManager;
import com.evrivo.core.ImageFormat;
import com.evrivo.core.ImageInfo;

/**
 * Shows an image in a zoomable web view, scaled down to fit the screen.
 */
public class WebImage extends Activity {
	private WebView webView;
	private Engine loader = EngineHolder.getEngine();

	/**
	 * Returns a factor of at most 1 that fits the image on the display; an empty path, a bad or
	 * negative id, unusable image info or any exception leaves it at 1.
	 */
	private float getImageScale(String url) {
		DictionaryManager manager = ((LaunchApplication) getApplicationContext())
				.getAppHolder();
		float scale = 1;
		try {
			String value = Uri.parse(url).getPath();
			if (TextUtils.isEmpty(value)) {
				return scale;
			}
			// A path like /3_10_25.png becomes 3_10_25: the leading slash and the last extension
			// are dropped before splitting on underscores.
			if (value.startsWith("/")) {
				value = value.substring(1);
			}
			if (value.lastIndexOf('.') > 0) {
				value = value.substring(0, value.lastIndexOf('.'));
			}
			String[] parts = value.split("_");
			// Fewer than three parts or a non-numeric part throws, and the catch then keeps scale
			// at 1.
			int dicId = Integer.parseInt(parts[0]);
			int parId = Integer.parseInt(parts[1]);
			int resId = Integer.parseInt(parts[2]);

			if (dicId < 0 || parId < 0 || resId < 0) {
				return scale;
			}
			ImageInfo imgInfo = manager.getImageCache().getImageHandler(dicId).getImageInfo(resId);

			if (imgInfo == null
					|| imgInfo.imageFormat == ImageFormat.UNKNOWN
					|| imgInfo.width <= 0 || imgInfo.height <= 0) {
				return scale;
			}

			float curWidth = imgInfo.width;
			float curHeight = imgInfo.height;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Example: a 2000 by 1000 image on a 1080 by 1920 display gives min(0.54, 1.92) =
			// 0.54; a 500 by 400 image gives ratios above 1, clamped to 1, so it is never
			// enlarged.
			float newScale = Math.min(metrics.widthPixels / curWidth,
					metrics.heightPixels / curHeight);
			scale = newScale < 1 ? newScale : 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return scale;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_image);

		webView = (WebView) findViewById(R.id.webImage);
		webView.getSettings().setBuiltInZoomControls(true);

		// Enables the viewport meta tag, so the generated initial-scale takes effect.
		webView.getSettings().setUseWideViewPort(true);

		Intent intent = getIntent();
		if (intent != null) {
			// The intent must carry a tag extra; only img loads anything, and any other tag leaves
			// the view empty.
			String tag = intent.getStringExtra("tag");
			StringBuilder curUrl = new StringBuilder();
			curUrl.append(intent.getStringExtra("url"));

			if (tag.equals("img")) {
				float scale = getImageScale(curUrl.toString());
				// Relative image urls resolve against this base URL, and the body's -webkit-box
				// styles center the image both ways.
				webView.loadDataWithBaseURL(
						"app://dict.translation/",
						new StringBuilder()
								.append("<html>")
								.append("<head>")
								.append("<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, initial-scale="
										+ (double) scale + "\">")
								.append("</head>")
								.append("<body style='margin:0; padding:0; outline:0; width:100%; height:100%; display:-webkit-box;-webkit-box-orient:horizontal;-webkit-box-pack:center;-webkit-box-align:center;'>")
								.append("<img style='width: auto; height:auto;' src=\"")
								.append(curUrl.toString()).append("\">")
								.append("</body>").append("</html>").toString(),
						"text/html", "UTF-8", null);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			return true;
		}
		}
		return super.onKeyUp(keyCode, event);
	}
}
