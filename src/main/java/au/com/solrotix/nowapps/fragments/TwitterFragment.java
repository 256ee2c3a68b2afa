/*
 * Shows the synced tweet list in a pull-to-refresh container with an ad header. It is wired the
 * same way as the news screen, but with tweet rows, no tap handling and no empty-feed message.
 * onCreate subscribes to the Twitter feed broadcast and onDestroy drops the subscription. Each
 * broadcast, and the end of onCreateView, runs bindItems, which reads TwitterFeed and sets a new
 * adapter when the feed has data. A sync is requested on every resume and on each pull, and the
 * spinner and refresh state end only in bindItems.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.TwitterFeed;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.ListView;
import au.com.solrotix.nowapps.views.NewsTweetListItem;
import au.com.solrotix.nowapps.views.ProgressIndicator;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class TwitterFragment extends RootViewFragment
{
	// ------------------------------------------------------------------------------------------
    private ListView _listView;
    /**
     * Shown when the view is built and on each pull; hidden only by bindItems.
     */
    private ProgressIndicator _progressIndicator;
    private PullToRefreshAttacher _pullToRefreshAttacher;
    /**
     * Tweets last read from TwitterFeed and handed to a new adapter.
     */
    private List<twitter4j.Status> _tweets; 

	// ------------------------------------------------------------------------------------------
	//
	//	Constructor and initialisation...
	//
	// ------------------------------------------------------------------------------------------
	public TwitterFragment()
	{
		setTitle("Twitter");
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public String getDFPAdUnitSuffix()
	{
		return "twitter";
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);

		LinearLayout layout = new LinearLayout(getActivity());
		// Vertical LinearLayout holding only the refresh layout, which fills it.
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#e9e9e9"));

		PullToRefreshLayout pullToRefreshLayout = new PullToRefreshLayout(getActivity());
		LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		pullToRefreshLayout.setLayoutParams(refreshLayoutParams);
		layout.addView(pullToRefreshLayout);

		_listView = new ListView(this.getActivity());
		_listView.setDividerHeight(App.toPixels(8));

		// --- Set the first ad (above the list)...
		AdView adView = new AdView(getActivity(), this, AdView.Position.TOP);
		// Added before the adapter, so the ad sits at list position 0 above the first tweet.
		_listView.addHeaderView(adView);

		// ---	Add a footer view so that the last list item can scroll above the advertisement...
		// ---	We use a simple empty view of 0 by X pixels...
		View footerView = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
		footerView.setLayoutParams(params);
		_listView.addFooterView(footerView);


		pullToRefreshLayout.addView(_listView);
		
		// Assigned, along with the attacher, before bindItems runs at the end of this method,
		// since bindItems uses both.
		_progressIndicator = new ProgressIndicator(this.getActivity());
		_progressIndicator.show();

		// --- Pull to refresh...
		_pullToRefreshAttacher = ((LaunchActivity)getActivity()).getPullToRefreshAttacher();
		// The attacher belongs to the activity, so views left registered by another screen are
		// cleared first.
		_pullToRefreshAttacher.clearRefreshableViews();

		// ---   Remove the margin as it is already included in the pull-to-refresh view...
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.toPixels(48));
		p.bottomMargin = 0;
		// The header content gets a height of 48 through App.toPixels, with no bottom margin.
		_pullToRefreshAttacher.getHeaderView().findViewById(uk.co.senab.actionbarpulltorefresh.library.R.id.ptr_content).setLayoutParams(p);

		pullToRefreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener()
		{
			@Override
			public void onRefreshStarted(View view)
			{
				// Only starts a sync; the pull ends when the feed broadcast reaches bindItems.
				refresh();
			}
		});

		// ---	Display any already synced feed data as it is available...
		bindItems();

		return layout;
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		// --- Request twitter update...
		SyncManager.getInstance().syncTwitterFeed();
	}

	// ------------------------------------------------------------------------------------------
	// -- Subscribe to updates...
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Subscribed before the view exists, so an early broadcast finds a null list and bindItems
		// only stores the tweets.
		BroadcastCenter.getInstance().addObserver(this, "TwitterFeedUpdatedBroadcast", new BroadcastCenter.OnReceiveListener()
		{
			@Override
			public void onReceive(Broadcast broadcast) 
			{
				bindItems();
			}
		});
	}

	@Override
	public void onDestroy()
	{
		// Removed before the base teardown so no later broadcast calls bindItems on this fragment.
		BroadcastCenter.getInstance().removeObserver(this);
		
		super.onDestroy();
	}

	// ------------------------------------------------------------------------------------------
	//
	//	Private...
	//
	// ------------------------------------------------------------------------------------------
	private void bindItems()
	{
		// With no data yet, the spinner keeps running and any pull stays open until a later
		// broadcast.
		if(TwitterFeed.getInstance().hasData())
		{
			_tweets = TwitterFeed.getInstance().getTweets();

			if(_listView != null)
			{
				// An empty tweet list still gets an adapter, leaving only the ad header and the
				// zero-height footer in the list.
				_listView.setAdapter(new TweetListAdapter(_tweets));
				_progressIndicator.hide();
				_pullToRefreshAttacher.setRefreshComplete();
                
                configureFooterAdvertInView(_listView);
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	private void refresh()
	{
		// ---   This will get called when it is pulled down...
		_progressIndicator.show();
		SyncManager.getInstance().syncTwitterFeed();
	}

	// ------------------------------------------------------------------------------------------
	private class TweetListAdapter extends ArrayAdapter<twitter4j.Status> implements StickyListHeadersAdapter
	{
		public TweetListAdapter(List<twitter4j.Status> tweets)
		{
			// Resource id 0 is never used, since getView builds the rows itself.
			super(getActivity(), 0, tweets);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			// A recycled row is reused and given the new tweet; a TWEET-mode item is built only
			// when no view is passed in.
			NewsTweetListItem listItem = (NewsTweetListItem)view;

			if(view == null)
			{
				listItem = new NewsTweetListItem(getActivity(), NewsTweetListItem.Mode.TWEET);
			}

			twitter4j.Status mediaItem = getItem(position);
			listItem.setTweet(mediaItem);

			return listItem;
		}

		@Override
		public View getHeaderView(int position, View view, ViewGroup viewGroup)
		{
			// --- Empty hidden headers, all items share a single header id.
			TextView header = new TextView(getActivity());
			header.setVisibility(View.GONE);
			return header;
		}

		@Override
		public long getHeaderId(int position)
		{
			return 0;
		}
	}
}
