/*
 * Shows an image fetched by URL, putting up the placeholder at once and then a cached or freshly
 * downloaded bitmap. One memory cache, sized from the heap and keyed by URL, is shared by every
 * instance.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.HTTPClient;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class WebImageView extends ImageView {

	static final BitmapLruCache _cache;
	
	private String _currentImageURL;
	
	static {
		BitmapLruCache.Builder builder = new BitmapLruCache.Builder(App.context);
		builder.setMemoryCacheEnabled(true).setMemoryCacheMaxSizeUsingHeapSize();
		_cache = builder.build();
	}
	
	public WebImageView(Context context) {
		super(context);
	}
	
	public void setImageBitmap(String imageURL, Bitmap placeholder) {
		
		App.log("In WebImageView.setImageBitmap(), imageURL : " + imageURL);
		
		// Recorded before the request so the callback can tell whether the view has since been
		// given another URL.
		_currentImageURL = imageURL;
		
		setImageBitmap(placeholder);
		
		if (imageURL != null) {
		
			// A cache hit is shown straight away and no request is made.
			if (_cache.contains(imageURL)) {
				setImageDrawable(_cache.get(imageURL));
			} else {
				HTTPClient.getInstance().getBitmapImage(imageURL, new HTTPClient.ResultHandler<byte[]>() {

					@Override
					public void onResult(HTTPClient.Request request, HTTPClient.Response response, byte[] result, Exception error) {
						if (request != null && response != null) {
							// Answers for an earlier URL are dropped, so a reused view does not
							// show an image for a URL it no longer holds; the match ignores case.
							if (_currentImageURL.equalsIgnoreCase(request.url)) {
								try {
									Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
									// Bytes that are no image decode to null and leave the placeholder.
									if (bitmap != null) {
										setImageBitmap(bitmap);
										// Only bitmaps that decoded are cached, under the URL that
										// was requested.
										_cache.put(_currentImageURL, bitmap);
									}
								} catch (Exception ex) {
									App.log("Failed to parse data into Bitmap: " + request.url + "\n" + ex.toString());
								}
							}
						} else {
							App.log("request == null ? " + (request == null));
							App.log("response == null ? " + (response == null));
							App.log(error);
						}
					}
				});
			}
		}
	}

}
