/*
 * Holds the shared video feed: refresh asks HTTPClient for videos using the brand's tags and
 * stores the returned object, and getVideos turns its "videos" array into new Video objects on
 * each call. getVideosMatchingTags keeps only the videos that carry every given tag.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class VideoFeed extends Model {

	private VideoFeed() {
	}

	public static VideoFeed getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void refresh(final CompletionHandler completionHandler) {
		App.log("VideoFeed.refresh - about to make API call");
		HTTPClient.getInstance().getVideos(App.brand.getBotrTags(), new HTTPClient.ResultHandler<JsonObject>() {

			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject data,
			        Exception error) {
				App.log("VideoFeed.refresh - API call returned");
				// SANITY CHECK: In case of error, substitute with an empty object (so that we don't get an NP exception)
				if (data == null) {
					data = new JsonObject();
				}

				// A failed request replaces the stored feed with an empty object, so getVideos
				// then returns an empty list.
				setData(data);
				if (completionHandler != null) {
					completionHandler.onComplete(null);
				}
			}
		});
	}

	public List<Video> getVideos() {
		// A missing "videos" array gives an empty list.
		JsonArray<JsonObject> data = getData().getArrayOfObjects("videos");
		ArrayList<Video> videos = new ArrayList<Video>();
		if (data != null) {
			for (JsonObject videoData : data) {
				videos.add(new Video(videoData));
			}
		}
		return videos;
	}

	/**
	 * An empty tags array matches every video; checking a video stops at its first missing tag.
	 */
	public List<Video> getVideosMatchingTags(String[] tags) {
		ArrayList<Video> matchedVideos = new ArrayList<Video>();
		for (Video video : getVideos()) {
			boolean matchesAllTags = true;
			for (String tag : tags) {
				if (!video.matchesTag(tag)) {
					matchesAllTags = false;
					break;
				}
			}
			if (matchesAllTags) {
				matchedVideos.add(video);
			}
		}
		return matchedVideos;
	}

	private static class SingletonHolder {

		public static final VideoFeed INSTANCE = new VideoFeed();
	}
}
