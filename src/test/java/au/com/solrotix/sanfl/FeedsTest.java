/*
 * Drives the News and Twitter sections of LaunchActivity against the test server from AppTestCase,
 * checking the order of the listed items, the empty-feed message, what a tap opens and how a
 * failed Twitter refresh behaves. Each test starts the activity, selects a section by index and
 * polls with waitFor until that section's list has an adapter, then reads items straight from the
 * adapter. A test that needs other data copies the sample data, overwrites one file and restarts
 * the server before it starts the activity.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import au.com.solrotix.nowapps.fragments.WebViewFragment;
import au.com.solrotix.nowapps.models.NewsArticle;
import au.com.solrotix.nowapps.models.TwitterFeed;
import au.com.solrotix.nowapps.views.ListView;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.sanfl.activities.LaunchActivity;

public class FeedsTest extends AppTestCase {
    @Test
    public void newsListsArticlesNewestFirstAndATapOpensTheArticle() throws Exception {
        LaunchActivity activity = started();
        activity.selectSection(1);
        // The list and its adapter appear asynchronously after the section is selected, so reading
        // them before this wait could meet a null view or adapter.
        waitFor("the news", () -> list(activity) != null && list(activity).getAdapter() != null);

        ListView list = list(activity);
        ListAdapter articles = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < articles.getCount(); i++) {
            titles.add(((NewsArticle) articles.getItem(i)).getTitle());
        }
        assertEquals(List.of("Harbour hold off Ridge in a tight opener", "Valley name an unchanged side", "Round 4 fixture confirmed"), titles);

        // Position 0 is the advert above the list, which opens nothing.
        list.getWrappedList().performItemClick(null, 0, 0);
        settle();
        assertFalse(top(activity) instanceof WebViewFragment);
        // The advert takes position 0, so the wrapped list's positions run one ahead of the
        // adapter's items, and position 2 is the second article, the one with the expected URL.
        list.getWrappedList().performItemClick(null, 2, 0);
        settle();
        assertTrue(top(activity) instanceof WebViewFragment);
        WebView webView = ((WebViewFragment) top(activity)).getWebView();
        assertEquals("http://www.example.com/news/valley-team", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anEmptyNewsFeedSaysSo() throws Exception {
        File data = copyOfData();
        // Only the copy gets the empty JSON array, so the other tests keep the sample feed.
        Files.writeString(new File(data, "api/v1/sanfl/news.json").toPath(), "[]");
        startServer(data);
        LaunchActivity activity = started();
        activity.selectSection(1);
        waitFor("the message", () -> find(top(activity).getView(), NoDataView.class).size() > 0);
        assertTrue(texts(top(activity).getView()).contains("There are no news articles available."));
    }

    @Test
    public void twitterListsTheLeagueListNewestFirstWithoutRetweets() throws Exception {
        LaunchActivity activity = started();
        activity.selectSection(2);
        waitFor("the tweets", () -> list(activity) != null && list(activity).getAdapter() != null);

        ListAdapter tweets = list(activity).getAdapter();
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < tweets.getCount(); i++) {
            ids.add(((twitter4j.Status) tweets.getItem(i)).getId());
        }
        // The test name ties the entries left out of this sequence to retweets being dropped from
        // the league list.
        assertEquals(List.of(5001L, 5002L, 5004L), ids);
        assertTrue(server.getRequests().contains("api.twitter.com /oauth2/token"));

        // A refresh that fails still completes and keeps the tweets.
        server.stop();
        AtomicBoolean done = new AtomicBoolean();
        // The callback ignores its result and only records that it ran, so done is set even when
        // the refresh fails.
        TwitterFeed.getInstance().refresh(result -> done.set(true));
        waitFor("the failed refresh", done::get);
        assertEquals(3, TwitterFeed.getInstance().getTweets().size());
    }

    /**
     * Returns the first custom ListView in the top fragment's view, or null while that fragment
     * has no view or holds no such list, so waitFor can poll it without a null check.
     */
    private static ListView list(LaunchActivity activity) {
        List<ListView> lists = top(activity).getView() == null ? List.of() : find(top(activity).getView(), ListView.class);
        return lists.isEmpty() ? null : lists.get(0);
    }
}
