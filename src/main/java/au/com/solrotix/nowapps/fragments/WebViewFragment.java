/*
 * Loads one URL into a zoomable, JavaScript-enabled WebView that fills a vertical layout. When a
 * page finishes loading, the action bar title becomes the page's title. _isWebViewAvailable is
 * true from onCreateView until onDestroyView, and it gates both getWebView and those title
 * updates. The WebView is paused and resumed with the fragment, then removed from its parent and
 * destroyed in onDestroy.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.App;

public class WebViewFragment extends ViewFragment {
	
	private WebView _webView;
	private String _url;
	private boolean _isWebViewAvailable;
	
	public WebViewFragment(String urlString) {
		super();
		_url = urlString;
		// Placeholder title shown until the first page finishes loading.
		setTitle("Loading\u2026");
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// +++++ build view structure --------------------
    	
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.RED);
        
        _webView = new WebView(getActivity());
        // The client keeps link navigation inside this WebView and updates the title on load.
        _webView.setWebViewClient(new WebViewClient());
        
        _webView.getSettings().setBuiltInZoomControls(true);
        _webView.getSettings().setSupportZoom(true);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        _webView.getSettings().setAllowFileAccess(true);
        _webView.getSettings().setDomStorageEnabled(true);
        // Appends the app version, revision and league code to the WebView's default user agent.
        _webView.getSettings().setUserAgentString(String.format("%s NowApps/%s.%s (%s)", _webView.getSettings().getUserAgentString(), App.version, App.revision, App.brand.getLeagueCode()));
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(_webView, layoutParams);
        
        // +++++ load data ---------------------
        
        _webView.loadUrl(_url);
        _isWebViewAvailable = true;
        
        return layout;
        
    }
    
	@Override
    public void onPause() {
    	
    	super.onPause();
    	_webView.onPause();
    	
    }
    
    @Override
    public void onResume() {
    	
    	// The WebView resumes before the fragment's own resume handling.
    	_webView.onResume();
    	super.onResume();
    	
    }
    
    @Override
    public void onDestroyView() {
    	// Cleared first so a page finishing after this point no longer touches the action bar.
    	_isWebViewAvailable = false;
    	super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {

    	// Nulling the field makes a second onDestroy skip the teardown.
    	if (_webView != null) {
        	((ViewGroup)_webView.getParent()).removeView(_webView);
        	_webView.destroy();
        	_webView = null;
    	}
    	
    	super.onDestroy();
    	
    }
    
    public WebView getWebView() {
    	// Returns null once the view is destroyed, even though the WebView object lives until
    	// onDestroy.
    	return _isWebViewAvailable ? _webView : null;
    }
    
	class WebViewClient extends android.webkit.WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// this can be called after the fragment's view has been destroyed, so only
			// update the title while the web view is still available
			
			if (_isWebViewAvailable) {
				((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(view.getTitle());
			}
		}
		
	}
    
}
