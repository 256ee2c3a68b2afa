/*
 * Keeps the latest tweet list fetched by HTTPClient in the shared instance, sorted newest first.
 * hasData reports only whether a list has ever been stored, because the statuses live in a field
 * rather than in the model data.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twitter4j.Status;

public class TwitterFeed extends Model {

	private List<Status> _statuses;

	private TwitterFeed() {
	}

	public static TwitterFeed getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public boolean hasData() {
		return _statuses != null;
	}

	public void refresh(final CompletionHandler completionHandler) {
		HTTPClient.getInstance().getTwitterFeed(new HTTPClient.ResultHandler<List<Status>>() {

			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, List<Status> data,
			        Exception error) {
				// On failure the old statuses stay; the completion handler is called either way.
				if (data != null) {
					Collections.sort(data, new Comparator<Status>() {

						@Override
						public int compare(Status status1, Status status2) {
							// Comparing the second status's date to the first gives descending
							// order, so the newest tweet comes first.
							return status2.getCreatedAt().compareTo(status1.getCreatedAt());
						}
					});
					_statuses = data;
				}
				if (completionHandler != null) {
					// The handler receives null, not this feed.
					completionHandler.onComplete(null);
				}
			}
		});
	}

	public List<Status> getTweets() {
		return _statuses;
	}

	private static class SingletonHolder {

		public static final TwitterFeed INSTANCE = new TwitterFeed();
	}
}
