/*
 * Shows a match's player stats as one list under a sticky header. Stats only arrive through the
 * round-player-stats broadcast, whose observer is added in onCreate and removed in onDestroy. Each
 * arrival resets the shared table, narrows it to the selected teams, sorts it on the chosen column
 * and binds a new adapter, or shows a no-data view when no rows are left. Appearing on screen and
 * pull-to-refresh both only ask SyncManager for a sync. The header reports team and column choices
 * back through the Delegate methods, which reapply the selection on the same table and notify the
 * adapter.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SortOrder;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.ListView;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.PlayerStatsListItem;
import au.com.solrotix.nowapps.views.PlayerStatsListSectionHeader;
import au.com.solrotix.nowapps.views.ProgressIndicator;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Player stats tab of a fixture detail: the round's player stats narrowed to this match's teams,
 * under a sticky header that filters by team and sorts by a stat column (highest first).
 */
public class FixtureDetailPlayersFragment extends FixtureDetailChildFragment implements PlayerStatsListSectionHeader.Delegate {

    private PullToRefreshLayout _refreshLayout;
    private ProgressIndicator _progressIndicator;
    private PullToRefreshAttacher _pullToRefreshAttacher;
    private ListView _listView;
    private NoDataView _noDataView;

    /**
     * Null until the first broadcast with a non-null payload; viewDidAppear uses that null to
     * decide whether to show the spinner. The adapter reads this same object, so filtering and
     * sorting it in place changes what the list shows.
     */
    private TabularData _playerStats;
    /**
     * Passed to filterByTeams on every selection; it starts as both sides of the match and is
     * replaced by the list the header reports.
     */
    private Team[] _selectedTeams;
    /**
     * Zero counts as no column chosen, so on each new payload a zero index is replaced by the
     * table's first data column offset.
     */
    private int _sortColumnIndex;

    public FixtureDetailPlayersFragment(Match match, Team homeTeam, Team awayTeam) {
        super(match, homeTeam, awayTeam);
        _selectedTeams = new Team[] { homeTeam, awayTeam };
    }

    @Override
    public String getDFPAdUnitSuffix() {
        return "formguide/players";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        _refreshLayout = new PullToRefreshLayout(getActivity());
        _refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(_refreshLayout);

        _listView = new ListView(getActivity());
        _listView.setDividerHeight(0);
        // As a list header the ad scrolls with the rows and is not one of the adapter's positions.
        _listView.addHeaderView(new AdView(getActivity(), this, AdView.Position.TOP));
        // Hidden until a broadcast brings rows; playerStatsUpdated makes it visible.
        _listView.setVisibility(View.GONE);
        _refreshLayout.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Created here so that onPause and refresh can call it before any stats have arrived.
        _progressIndicator = new ProgressIndicator(getActivity());

        // The host activity must be a LaunchActivity, or this cast throws ClassCastException.
        _pullToRefreshAttacher = ((LaunchActivity) getActivity()).getPullToRefreshAttacher();
        // The attacher's shared header content gets a fixed height of 48 dp with no bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
        params.bottomMargin = 0;
        _pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content).setLayoutParams(params);

        return layout;
    }

    @Override
    public void onPause() {
        _progressIndicator.hide();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment itself is the observer key, which is what lets onDestroy remove this
        // listener with a single call.
        BroadcastCenter.getInstance().addObserver(this, SyncManager.ROUND_PLAYER_STATS_UPDATED_BROADCAST, new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                playerStatsUpdated(broadcast);
            }
        });
    }

    @Override
    public void onDestroy() {
        BroadcastCenter.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();

        // The screen name is built from the round, the short names and the status text, in the
        // form "Round 3 / HAR v XYZ / Players (status)".
        AnalyticsManager.getInstance().trackScreen(String.format("Round %d / %s v %s / Players (%s)", getMatch().getRoundNumber(), getHomeTeam().getShortName(), getAwayTeam().getShortName(), Match.getStringForStatus(getMatch().getStatus())));

        // The spinner shows only while no stats have been received; later visits refresh without
        // it.
        refresh(_playerStats == null);
        setPullToRefresh();
    }

    /**
     * The attacher comes from the activity, so views attached by other fragments are cleared
     * first; a pull then calls refresh(false), which leaves the spinner off.
     */
    void setPullToRefresh() {
        if (_pullToRefreshAttacher != null) {
            _pullToRefreshAttacher.clearRefreshableViews();
            _refreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
                @Override
                public void onRefreshStarted(View view) {
                    refresh(false);
                }
            });
        }
    }

    @Override
    public void refresh(boolean showProgress) {
        if (showProgress) _progressIndicator.show();
        // The round is looked up by this match's round number. The result does not come back from
        // this call but arrives later through the broadcast handled in playerStatsUpdated.
        SyncManager.getInstance().syncPlayerStats(Fixture.getInstance().getRound(getMatch().getRoundNumber()));
    }

    private void playerStatsUpdated(Broadcast broadcast) {
        TabularData newStats = (TabularData) broadcast.getObject();
        // A null payload keeps whatever stats were shown before, and the code below still decides
        // between the list and the no-data view.
        if (newStats != null) {
            _playerStats = newStats;
            if (_sortColumnIndex == 0) {
                _sortColumnIndex = _playerStats.getFirstDataColumnOffset();
            }
            applySelection();
        }

        // The list is shown only when at least one row is left after the team filter.
        if (_playerStats != null && _playerStats.getRows().size() > 0) {
            if (_noDataView != null && _noDataView.getParent() != null) {
                ((ViewGroup) _noDataView.getParent()).removeView(_noDataView);
                _noDataView = null;
            }
            // A new adapter is made each time, and it reads _playerStats directly.
            _listView.setAdapter(new PlayerStatsAdapter());
            _listView.setVisibility(View.VISIBLE);
            configureFooterAdvertInView(_listView);
        } else if (_noDataView == null && getView() != null) {
            _listView.setVisibility(View.GONE);
            _noDataView = new NoDataView(getActivity(), true);
            _noDataView.getAdView().setViewFragment(this);
            _noDataView.setText("Player stats are currently unavailable.");
            _refreshLayout.addView(_noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The spinner and the pull-to-refresh state are ended whether or not any data came.
        _progressIndicator.hide();
        _pullToRefreshAttacher.setRefreshComplete();
    }

    /**
     * Rebuilds the visible rows from all of the round's rows: the selected teams of this match
     * (both at first), then the sort column.
     */
    private void applySelection() {
        // filterByTeams narrows the rows currently shown, so reverting first lets a wider team
        // selection bring back rows that an earlier filter removed. Sorting last orders whatever
        // rows the filter kept.
        _playerStats.revert();
        _playerStats.filterByTeams(_selectedTeams);
        _playerStats.sortUsingColumn(_sortColumnIndex, SortOrder.DESCENDING);
    }

    @Override
    public void teamSelectionChanged(List<Team> teams) {
        _selectedTeams = teams.toArray(new Team[teams.size()]);
        applySelection();
        reloadRows();
    }

    @Override
    public void columnSelected(int field) {
        _sortColumnIndex = field;
        applySelection();
        reloadRows();
    }

    /**
     * Both callers are header callbacks, and the header is only created by the adapter, so an
     * adapter is always set when this runs.
     */
    private void reloadRows() {
        ((BaseAdapter) _listView.getAdapter()).notifyDataSetChanged();
    }

    private class PlayerStatsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        @Override
        public int getCount() {
            return _playerStats.getRows().size();
        }

        @Override
        public Object getItem(int position) {
            return _playerStats.getRows().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the same id points at a different player after each re-sort.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only if it is a PlayerStatsListItem. The sort column is
            // passed along with the row so that the item binds against the current column.
            PlayerStatsListItem item = convertView instanceof PlayerStatsListItem ? (PlayerStatsListItem) convertView : new PlayerStatsListItem(getActivity());
            item.bindData(_playerStats, position, _sortColumnIndex);
            // Every row is set to a fixed 30 dp height on each bind.
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(30)));
            item.invalidate();
            return item;
        }

        @Override
        public long getHeaderId(int position) {
            // Every position shares header id 0, so the whole list has a single sticky header.
            return 0;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // The header is created once with this fragment as its delegate; on later calls only
            // its match and table data are set again.
            PlayerStatsListSectionHeader header = (PlayerStatsListSectionHeader) convertView;
            if (header == null) {
                header = new PlayerStatsListSectionHeader(getActivity(), getMatch(), FixtureDetailPlayersFragment.this);
                header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PlayerStatsListSectionHeader.getViewHeight()));
            }
            header.getScoreView().setMatch(getMatch());
            header.setData(_playerStats);
            return header;
        }
    }
}
