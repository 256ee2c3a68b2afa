/*
 * Shows the video feed as a list of video rows inside a pull-to-refresh layout, with a top advert
 * as the list header and a footer advert added once the list has been laid out. Videos come from
 * the VideoFeed singleton. A sync is requested from SyncManager on every resume and on each pull,
 * and the "VideoUpdatedBroadcast" observer registered in onCreate calls bindItems, which rebuilds
 * the adapter and ends the refresh indicator. Tapping a row opens VideoPlayerActivity with that
 * video.
 */
package au.com.solrotix.nowapps.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.activities.VideoPlayerActivity;
import au.com.solrotix.nowapps.models.Video;
import au.com.solrotix.nowapps.models.VideoFeed;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.ListView;
import au.com.solrotix.nowapps.views.VideoListItem;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.R;

public class VideoFragment extends RootViewFragment {
        
    /**
     * Null until onCreateView runs, so bindItems only stores the videos when a broadcast arrives
     * before the view exists.
     */
    private ListView _listView;
    /**
     * Set only when the feed has data; rows can only be tapped after an adapter built from this
     * list is attached.
     */
    private List<Video> _videos;
    
    /**
     * Shared attacher owned by the hosting LaunchActivity rather than created per fragment.
     */
    PullToRefreshAttacher _pullToRefreshAttacher;
    
    public VideoFragment() {
        super();
        setTitle("Video");
    }
    
    @Override
    public String getDFPAdUnitSuffix() {
        return "video";
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Lets this fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
        
        // build the view structure
        
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#e9e9e9"));
        
        PullToRefreshLayout refreshLayout = new PullToRefreshLayout(getActivity());
        LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        refreshLayout.setLayoutParams(refreshLayoutParams);
        layout.addView(refreshLayout);

        // list view init
        
        _listView = new ListView(getActivity());
		_listView.setDividerHeight(App.toPixels(8));
		_listView.addHeaderView(new AdView(getActivity(), this, AdView.Position.TOP));
		// Section headers are turned off; the adapter still has to supply them for the
		// sticky-headers list.
		_listView.setAreHeadersSticky(false);
		
		View footerSpacer = new View(getActivity());
		// Zero-height footer row, so footer positions start after the last video.
		footerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		_listView.addFooterView(footerSpacer);
		
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The ad view added as a list header takes adapter position 0, so tapped rows are
            	// offset by one to index into the videos list; the header and the footers open
            	// nothing.
            	if (position < 1 || position > _videos.size())
            		return;
            	Video video = _videos.get(position - 1); // accounting for header
            	App.log("Tapped video at position : " + position + ", title : " + video.getTitle());
            	launchVideoPlayer(video);
            }
		});
		
		// The list is the refresh layout's content, so a pull on the list triggers the refresh
		// listener.
		refreshLayout.addView(_listView);
		
		// setup pull to refresh in list view
		
		_pullToRefreshAttacher = ((LaunchActivity)getActivity()).getPullToRefreshAttacher();
		// Drops refreshable views registered by earlier screens so only this list's pull starts a
		// refresh.
		_pullToRefreshAttacher.clearRefreshableViews();
		
        LinearLayout.LayoutParams refreshHeaderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.toPixels(48));
        refreshHeaderLayoutParams.bottomMargin = 0;
		View headerContent = _pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content);
		// Sets the library's header content to 48 with no bottom margin.
		headerContent.setLayoutParams(refreshHeaderLayoutParams);
		
        refreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refresh();
            }
        });
        
		// Must run after _listView and _pullToRefreshAttacher are set, since bindItems uses both;
		// if the feed is still empty nothing is bound until the update broadcast.
		bindItems();
        
		return layout;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each return to this screen asks for fresh data; the result arrives through the broadcast
        // observed in onCreate.
        SyncManager.getInstance().syncVideoFeed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered in onCreate, before the view exists, and removed in onDestroy, so updates
        // keep rebinding while the view is recreated.
        BroadcastCenter.getInstance().addObserver(this, "VideoUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                bindItems();
            }
        });
    }
    
    @Override
    public void onDestroy() {
        // Unregisters before teardown so later broadcasts no longer call bindItems on this
        // fragment.
        BroadcastCenter.getInstance().removeObserver(this);
        super.onDestroy();
    }
    
    private void bindItems() {
        
    	if (VideoFeed.getInstance().hasData()) {
            _videos = VideoFeed.getInstance().getVideos();
    		
			if (_listView != null) {
	    		// A new adapter is attached on each update, rebuilding every row from the current
	    		// feed.
	    		_listView.setAdapter(new VideoListAdapter(_videos));
	    		// Stops the pull-to-refresh indicator once new data is shown.
	    		_pullToRefreshAttacher.setRefreshComplete();
	    		// Rechecks after each rebind whether the rows overflow the screen and need a
	    		// footer advert.
	    		configureFooterAdvertInView(_listView);
			}
    		
    	}
    	
    }
    
    private void refresh() {
    	// Same request as onResume; the list is updated by the broadcast, not by this call.
    	SyncManager.getInstance().syncVideoFeed();
    }
    
    private void launchVideoPlayer(Video video) {
        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        // The tapped video is passed to the player under the key "Video".
        intent.putExtra("Video", video);
        startActivity(intent);
    }

    private class VideoListAdapter extends ArrayAdapter<Video> implements StickyListHeadersAdapter {

        public VideoListAdapter(List<Video> videos) {
            // No layout resource is given because getView builds its own rows.
            super(getActivity(), 0, videos);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and only repopulated; the cast relies on this adapter
            // producing only VideoListItem rows.
            VideoListItem view = (VideoListItem)convertView;
            
            if (convertView == null) {
                view = new VideoListItem(getActivity(), VideoListItem.VideoContext.LIST);
            }
            
            view.populate(getItem(position));
            
            return view;
        }
        
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// sticky list headers plugin needs this
			TextView view = new TextView(getActivity());
			view.setVisibility(View.GONE);
			return view;
		}

		@Override
		public long getHeaderId(int position) {
			// Every row shares header id 0, so all videos fall under one header.
			return 0;
		}

    }

}
