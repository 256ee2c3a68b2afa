/*
 * Shows the synced news feed as a scrolling list of article rows inside a pull-to-refresh
 * container, with an ad header above the rows; tapping a row opens that article's URL in a web
 * view fragment. The fragment subscribes to the news feed broadcast in onCreate and drops the
 * subscription in onDestroy. Each broadcast, and the end of onCreateView, calls bindItems, which
 * reads the shared NewsFeed and either sets a new adapter or shows a no-data message. A sync is
 * requested on every resume and on every pull, and the spinner and refresh state are cleared only
 * once bindItems finds feed data.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.NewsArticle;
import au.com.solrotix.nowapps.models.NewsFeed;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.ListView;
import au.com.solrotix.nowapps.views.NewsTweetListItem;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class NewsFragment extends RootViewFragment
{
	// ------------------------------------------------------------------------------------------
	//
	//	Members...
	//
	// ------------------------------------------------------------------------------------------

	private NoDataView              _noDataView;
	/**
	 * Null until onCreateView runs; bindItems checks it, so a broadcast that arrives before the
	 * view exists only stores the articles.
	 */
	private ListView                _listView;
	private RelativeLayout          _layout;
	ProgressIndicator               _progressIndicator;
	PullToRefreshAttacher           _pullToRefreshAttacher;
	/**
	 * Latest articles read from NewsFeed; the click handler maps list positions onto this list, so
	 * it has to match the adapter most recently set.
	 */
	private List<NewsArticle>       _articles;


	// ------------------------------------------------------------------------------------------
	//
	//	Constructor and initialisation...
	//
	// ------------------------------------------------------------------------------------------
	public NewsFragment()
	{
		setTitle("News");
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public String getDFPAdUnitSuffix()
	{
		return "news";
	}

	// ------------------------------------------------------------------------------------------
	//
	//	Standard fragment overrides...
	//
	// ------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);

		_layout = new RelativeLayout(getActivity());
		_layout.setBackgroundColor(Color.parseColor("#e9e9e9"));

		PullToRefreshLayout refreshLayout = new PullToRefreshLayout(getActivity());
		LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		refreshLayout.setLayoutParams(refreshLayoutParams);
		_layout.addView(refreshLayout);

		_listView = new ListView(getActivity());
		_listView.setDividerHeight(App.toPixels(8));

		// --- Set the first ad (above the list)...
		AdView adView = new AdView(getActivity(), this, AdView.Position.TOP);
		// Added before any adapter is set, so the ad takes list position 0 and shifts each article
		// down by one.
		_listView.addHeaderView(adView);

		// ---	Add a footer view so that the last list item can scroll above the advertisement...
		// ---	We use a simple empty view of 0 by X pixels...
		View footerView = new View(getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
		footerView.setLayoutParams(params);
		_listView.addFooterView(footerView);

		// --- Set the onclick handler...
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// For example, with five articles, positions 1 to 5 open articles 0 to 4. Position 0
			// (the ad) and position 6 (the empty footer) fall outside the range and do nothing.
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position 0 is the top ad header view, so the article index is one less than the
				// list position; the header and the footers open nothing.
				if (i > 0 && i <= _articles.size())
					articleTapped(_articles.get(i - 1));
			}
		});
		refreshLayout.addView(_listView);

		// The indicator and the attacher below must be assigned before bindItems runs at the end
		// of this method, because bindItems hides one and completes the other.
		_progressIndicator = new ProgressIndicator(getActivity());
		_progressIndicator.show();

		// --- Pull to refresh...
		_pullToRefreshAttacher = ((LaunchActivity)getActivity()).getPullToRefreshAttacher();
		// The attacher comes from the activity, which also hands it to other screens, so views
		// registered by a screen shown earlier are cleared before this layout attaches.
		_pullToRefreshAttacher.clearRefreshableViews();

		// ---   Remove the margin as it is already included in the pull-to-refresh view...
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.toPixels(48));
		p.bottomMargin = 0;
		// Gives the attacher's header content a fixed height of 48 converted through App.toPixels,
		// with no bottom margin.
		_pullToRefreshAttacher.getHeaderView().findViewById(uk.co.senab.actionbarpulltorefresh.library.R.id.ptr_content).setLayoutParams(p);

		refreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener()
		{
			@Override
			public void onRefreshStarted(View view)
			{
				// Pulling only requests a sync; the refresh is marked complete later, when the
				// feed broadcast reaches bindItems.
				refresh();
			}
		});

		// ---	Display any already synced feed data as it is available...
		bindItems();

		return _layout;
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		// Requests fresh data each time the fragment comes back on screen; the result arrives
		// through the broadcast registered in onCreate rather than as a return value.
		SyncManager.getInstance().syncNewsFeed();
	}

	// ------------------------------------------------------------------------------------------
	// -- Subscribe to updates...
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Registered in onCreate, before any view exists, so bindItems may run before there is a
		// list; the observer stays registered until onDestroy.
		BroadcastCenter.getInstance().addObserver(this, "NewsFeedUpdatedBroadcast", new BroadcastCenter.OnReceiveListener()
		{
			@Override
			public void onReceive(Broadcast broadcast)
			{
				bindItems();
			}
		});
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public void onDestroy()
	{
		// Unregisters before the base teardown so the broadcast center stops calling bindItems on
		// this destroyed fragment.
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
		// Does nothing until the feed has data, which leaves the progress indicator spinning and
		// any pull-to-refresh still open.
		if(NewsFeed.getInstance().hasData())
		{
			_articles = NewsFeed.getInstance().getArticles();

			if(_listView != null)
			{
				if(_articles.size() > 0)
				{
					// Removes a no-data view left from an earlier empty feed, so the list
					// underneath becomes visible again.
					if(_noDataView != null && _noDataView.getParent() != null)
					{
						((ViewGroup)_noDataView.getParent()).removeView(_noDataView);
						_noDataView = null;
					}
					// A fresh adapter over the new list replaces the old one instead of notifying
					// it.
					_listView.setAdapter(new NewsListAdapter(_articles));

					// --- Update the adverts
					configureFooterAdvertInView(_listView);
				}
				else // --- Show no data view...
				{
					// The no-data view is built at most once, so repeated empty updates don't
					// stack copies over the list.
					if(_noDataView == null)
					{
						_noDataView = new NoDataView(getActivity(), true);
						_noDataView.getAdView().setViewFragment(this);
						_noDataView.setText("There are no news articles available.");
						// Added to the RelativeLayout after the refresh layout, so it is drawn
						// over the list and fills the whole screen.
						_layout.addView(_noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}

				// Runs in both the empty and the non-empty case, ending the spinner and any pull
				// started by refresh.
				_progressIndicator.hide();
				_pullToRefreshAttacher.setRefreshComplete();
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	private void refresh()
	{
		// ---   This will get called when it is pulled down...
		_progressIndicator.show();
		SyncManager.getInstance().syncNewsFeed();
	}

	// ------------------------------------------------------------------------------------------
	private class NewsListAdapter extends ArrayAdapter<NewsArticle> implements StickyListHeadersAdapter
	{
		public NewsListAdapter(List<NewsArticle> articles)
		{
			// Resource id 0 is never inflated, because getView is overridden and builds its own
			// rows.
			super(getActivity(), 0, articles);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			// A recycled row is reused and given the new article; a NEWS-mode item is created only
			// when no view is passed in.
			NewsTweetListItem listItem = (NewsTweetListItem)view;

			if(view == null)
			{
				listItem = new NewsTweetListItem(getActivity(), NewsTweetListItem.Mode.NEWS);
			}

			NewsArticle mediaItem = getItem(position);
			listItem.setArticle(mediaItem);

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

	// ------------------------------------------------------------------------------------------
	private void articleTapped(NewsArticle article)
	{
		// Opens the article's URL in a new web view fragment pushed onto the navigation fragment
		// returned by getNavigationFragment.
		WebViewFragment webView = new WebViewFragment(article.getURL());
		getNavigationFragment().pushFragment(webView);
	}
}
