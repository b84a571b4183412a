/*
 * Shows bundled HTML help in a WebView and, after the page loads, jumps to the section named by
 * the optional "anchor" extra by setting location.hash through JavaScript. The raw resource is
 * read whole into a string and loaded with a null base URL.
 */
package cw.cex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cwits.cex.module.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 帮助：显示帮助页 res/raw/cex_help.html，extra "anchor"（如 "#mainActivity"）为要定位的段落
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		((TextView) findViewById(R.id.TextTitle)).setText(getString(R.string.cex_help));
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final String anchor = getIntent().getStringExtra("anchor");
		WebView webView = (WebView) findViewById(R.id.helpWebView);
		// JavaScript must be on, or the javascript: URL that sets the hash would not run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!TextUtils.isEmpty(anchor)) {
					// Runs after loading because the hash can only scroll once the document
					// exists; the anchor is pasted into the script as-is, so it must contain no
					// single quote.
					view.loadUrl("javascript:location.hash='" + anchor + "'");
				}
			}
		});
		InputStream in = getResources().openRawResource(R.raw.cex_help);
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty file makes hasNext false and gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String html = scanner.hasNext() ? scanner.next() : "";
		// Closing the Scanner also closes the underlying resource stream.
		scanner.close();
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
}
