/*
 * Shows the competition ladder as a table in a sticky-header list, with an ad header row,
 * pull-to-refresh and a progress indicator. bindItems runs when the view is created and again on
 * each LadderUpdatedBroadcast. Once both Ladder and Teams have data, it reads Ladder's table and
 * either sets a LadderListAdapter over its rows or shows a no-data view. refresh shows the
 * progress indicator and asks SyncManager to sync teams and then the ladder. A later bind that
 * finds data hides the indicator and ends pull-to-refresh.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Ladder;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.LadderListItem;
import au.com.solrotix.nowapps.views.LadderListSectionHeader;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.R;

public class LadderFragment extends RootViewFragment implements PullToRefreshAttacher.OnRefreshListener {
    private StickyListHeadersListView _listView;
    private PullToRefreshAttacher _pullToRefreshAttacher;
    private ProgressIndicator _progressIndicator;
    private NoDataView _noDataView;
    private TabularData _data;

    /**
     * Count read from Ladder on each bind with rows; the row at index _finalists - 1 is built with
     * a flag set and given extra height.
     */
    private int _finalists;

    /**
     * Root view; the no-data view is added on top of the list inside it.
     */
    private RelativeLayout _layout;

    public LadderFragment() {
        super();

        setTitle("Ladder");
    }

    public String getDFPAdUnitSuffix() {
        return "standings";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        _layout = new RelativeLayout(getActivity());

        // create ptr layout
        final PullToRefreshLayout pullToRefreshLayout = new PullToRefreshLayout(getActivity());
        RelativeLayout.LayoutParams pullToRefreshLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pullToRefreshLayout.setLayoutParams(pullToRefreshLayoutParams);
        _layout.addView(pullToRefreshLayout);

        // create listview
        _listView = new StickyListHeadersListView(getActivity());
        _listView.setDividerHeight(0);
        _listView.addHeaderView(new AdView(getActivity(), this, AdView.Position.TOP));
        pullToRefreshLayout.addView(_listView);

        // create progress indicator
        _progressIndicator = new ProgressIndicator(getActivity());
        _progressIndicator.show();

        // create ptr
        _pullToRefreshAttacher = ((LaunchActivity) getActivity()).getPullToRefreshAttacher();
        // Clears views other fragments registered on the shared attacher before this fragment's
        // layout attaches to it.
        _pullToRefreshAttacher.clearRefreshableViews();

        LinearLayout.LayoutParams pullRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
        // The header content is 48 dp with no bottom margin.
        pullRelativeLayoutParams.bottomMargin = 0;
        View headerView = _pullToRefreshAttacher.getHeaderView();
        View contentView = headerView.findViewById(R.id.ptr_content);
        contentView.setLayoutParams(pullRelativeLayoutParams);

        pullToRefreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refresh();
            }
        });

        // Binds at once if data is already loaded. Otherwise the progress indicator stays visible
        // until a later bindItems finds data.
        bindItems();

        return _layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added in onCreate, before onCreateView runs. If a broadcast arrives before the view
        // exists, bindItems only stores _data, because _listView is still null.
        BroadcastCenter.getInstance().addObserver(this, "LadderUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                bindItems();
            }
        });
    }

    @Override
    public void onDestroy() {
        BroadcastCenter.getInstance().removeObserver(this);

        super.onDestroy();
    }

    private void bindItems() {
        App.log("LadderFragment.bindItems - ladder has data : " + Ladder.getInstance().hasData());

        if (Ladder.getInstance().hasData() && Teams.getInstance().hasData()) {

            _data = Ladder.getInstance().getTableData();

            if (_listView != null) {
                if (_data.getRows().size() > 0) {
                    _finalists = Ladder.getInstance().getFinalists();

                    // Removes the placeholder once rows exist, so it no longer covers the list.
                    if (_noDataView != null && _noDataView.getParent() != null) {
                        ((ViewGroup) _noDataView.getParent()).removeView(_noDataView);
                        _noDataView = null;
                    }

                    _listView.setAdapter(new LadderListAdapter(_data.getRows()));

                    configureFooterAdvertInView(_listView);
                } else {
                    // The placeholder is created only once; another empty result leaves the
                    // existing one in place.
                    if (_noDataView == null) {
                        _noDataView = new NoDataView(getActivity(), true);
                        _noDataView.getAdView().setViewFragment(this);
                        _noDataView.setText("Standings data is currently unavailable.");
                        _layout.addView(_noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }

                // Reached in both the rows case and the empty case, but only when Ladder and Teams
                // both have data and the view exists.
                _pullToRefreshAttacher.setRefreshComplete();
                _progressIndicator.hide();
            }
        }
    }

    private void refresh() {
        // Hidden again only by bindItems, once both models have data and the view exists.
        _progressIndicator.show();
        SyncManager.getInstance().syncTeams();
        SyncManager.getInstance().syncLadder();
    }

    @Override
    public void onRefreshStarted(View view) {
        refresh();
    }

    private class LadderListAdapter extends ArrayAdapter<JsonArray> implements StickyListHeadersAdapter {
        public LadderListAdapter(List rows) {
            super(getActivity(), 0, rows);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // The position counts adapter rows only, not the ad header. For example, with
            // _finalists at 8, the row at index 7 is flagged and is 29 dp tall instead of 24; with
            // _finalists at 0, no row matches.
            LadderListItem ladderListItem = new LadderListItem(getActivity(), getItem(position), position == _finalists - 1);

            Integer ladderListItemHeightPx = App.toPixels(position == _finalists - 1 ? 29 : 24);
            ladderListItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ladderListItemHeightPx));

            return ladderListItem;
        }

        @Override
        public long getHeaderId(int position) {
            return 0; // always return 0, as we only have one header
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // A new header is built from the table's column headers on every call; because every
            // row has the same header id, this one header sits above all rows.
            LadderListSectionHeader sectionHeader = new LadderListSectionHeader(getActivity(), _data.getHeaders());

            Integer sectionHeaderHeightPx = App.toPixels(30);
            sectionHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, sectionHeaderHeightPx));

            return sectionHeader;
        }
    }
}
