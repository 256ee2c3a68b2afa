/*
 * Keeps one process-wide news feed whose data is a JSON object with a single "articles" array.
 * refresh asks HTTPClient for the news list, and in the result callback it stores the array (an
 * empty one when none arrives) with its entity tag, then calls the completion handler with null.
 * getArticles wraps each stored object in a NewsArticle and returns them sorted newest first.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NewsFeed extends Model {
	
	/**
	 * The holder class creates the instance when getInstance first touches it.
	 */
	private static class SingletonHolder {
		public static final NewsFeed INSTANCE = new NewsFeed();
	}

	private NewsFeed() {}
	
	public static NewsFeed getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public void refresh(final CompletionHandler completionHandler) {
		
		HTTPClient.getInstance().getNews(new HTTPClient.ResultHandler<JsonArray>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonArray data, Exception error) {
				// A null result is replaced by an empty array so the feed still has data set after
				// every refresh.
				if(data == null) {
					data = new JsonArray<JsonObject>();
				}
				JsonObject object = new JsonObject();
				object.put("articles", data);
				NewsFeed.this.setData(object);
				// The array's entity tag is copied onto the wrapper object so that
				// Model.getEntityTag reports it.
				NewsFeed.this.getData().setEntityTag(data.getEntityTag());
				if (completionHandler != null) {
					completionHandler.onComplete(null);
				}
			}
		});
		
		
	}

	public List<NewsArticle> getArticles() {
		final List<JsonObject> data = getData().getArrayOfObjects("articles");
		ArrayList<NewsArticle> articles = new ArrayList<NewsArticle>();
		for(JsonObject article : data) {
			articles.add(new NewsArticle(article));
		}
		// newest first; articles without a readable date go last
		Collections.sort(articles, new Comparator<NewsArticle>() {
			@Override
			public int compare(NewsArticle lhs, NewsArticle rhs) {
				Date lhsDate = lhs.getPublishDate();
				Date rhsDate = rhs.getPublishDate();
				if (lhsDate == null || rhsDate == null) {
					// Two null dates compare equal; when only the left date is null, 1 sorts it
					// after the right.
					return lhsDate == rhsDate ? 0 : (lhsDate == null ? 1 : -1);
				}
				return rhsDate.compareTo(lhsDate);
			}
		});	
		return articles;
	}

}
