/*
 * Reads the serialized Video from the intent, titles the activity with it and loads the hosted
 * player page into a full-screen web view with scripts and DOM storage on. The activity's pause,
 * resume and destroy are passed on to the web view.
 */
package au.com.solrotix.nowapps.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Video;
import au.com.solrotix.nowapps.views.VideoWebView;

/**
 * Plays the video passed in the "Video" extra full screen, in the video host's player page for
 * the video's key and the brand's player.
 */
public class VideoPlayerActivity extends Activity {
	public static final String EXTRA_VIDEO = "Video";

	private VideoWebView _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Video video = (Video) getIntent().getSerializableExtra(EXTRA_VIDEO);
		setTitle(video.getTitle());

		_webView = new VideoWebView(this);
		_webView.setBackgroundColor(Color.BLACK);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setDomStorageEnabled(true);
		_webView.setWebChromeClient(new WebChromeClient());
		setContentView(_webView);

		_webView.loadUrl(getPlayerURL(video));
	}

	/**
	 * Joins the video's key and the brand's player code with a hyphen into the player page
	 * address: key "abc" with code "xyz" gives a page named abc-xyz.html.
	 */
	public static String getPlayerURL(Video video) {
		return String.format("http://content.jwplatform.com/players/%s-%s.html", video.getKey(), App.brand.getBotrPlayerCode());
	}

	@Override
	protected void onPause() {
		_webView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_webView.onResume();
	}

	@Override
	protected void onDestroy() {
		_webView.destroy();
		super.onDestroy();
	}
}
