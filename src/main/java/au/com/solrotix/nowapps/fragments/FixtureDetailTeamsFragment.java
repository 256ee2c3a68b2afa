/*
 * Shows the team statistics tab of a match detail screen as a list of stat rows under a sticky
 * match score header. When the tab appears or the user pulls down, refresh asks SyncManager to
 * sync team and match stats for the match's round. Results come back through the
 * "RoundTeamStatsUpdatedBroadcast" observer, which is registered in onCreate and removed in
 * onDestroy. teamStatsUpdated keeps the newest TabularData, rebuilds the adapter and reveals the
 * list, or lays a no-data message over it when nothing has loaded. The pull-to-refresh attacher
 * belongs to the hosting LaunchActivity and is pointed at this fragment's layout each time it
 * resumes or appears.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.TabularData;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.FooterInfoMessage;
import au.com.solrotix.nowapps.views.ListView;
import au.com.solrotix.nowapps.views.MatchScoreView;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;
import au.com.solrotix.nowapps.views.TeamStatsListItem;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class FixtureDetailTeamsFragment extends FixtureDetailChildFragment
{
    /**
     * Offset from a list position to the stats header index that row shows; the adapter also
     * subtracts it from the header count, so with 10 headers there are 8 rows showing headers 2 to
     * 9.
     */
    public static int SKIP_HEADERS = 2;

    // UI
    private PullToRefreshLayout _refreshLayout;
    private ProgressIndicator _progressIndicator;
    private PullToRefreshAttacher _pullToRefreshAttacher;
    private ListView _listView;
    /**
     * Holds the last sticky header view handed out by the adapter's getHeaderView.
     */
    private MatchScoreView _scoreView;
    private NoDataView _noDataView;

    // Data
    private TabularData _teamStats;

    public FixtureDetailTeamsFragment(Match match, Team homeTeam, Team awayTeam)
    {
        // The match and both teams are kept by the parent class and read back through getMatch,
        // getHomeTeam and getAwayTeam.
        super(match, homeTeam, awayTeam);
    }

    @Override
    public String getDFPAdUnitSuffix() { return "formguide/teams"; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        // Setup refresher
        _refreshLayout = new PullToRefreshLayout(getActivity());
        LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _refreshLayout.setLayoutParams(refreshLayoutParams);
        layout.addView(_refreshLayout);

        // Setup listview
        _listView = new ListView(getActivity());
        _listView.setDividerHeight(0);
        _listView.addHeaderView(new AdView(getActivity(), this, AdView.Position.TOP));
        // Stays hidden until teamStatsUpdated binds the first stats, so an empty list with only
        // its ad and footer is not shown.
        _listView.setVisibility(View.GONE);
        _refreshLayout.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Add footer
        FooterInfoMessage footerMessage = new FooterInfoMessage(getActivity());
        footerMessage.getLabel().setText(String.format("%s stats are updated live.", Config.getInstance().getName()));
        footerMessage.setPadding(0, App.toPixels(15), 0, 0);
        _listView.addFooterView(footerMessage);

        // Setup progress indicator
        _progressIndicator = new ProgressIndicator(getActivity());

        // Setup pull to refresh
        _pullToRefreshAttacher = ((LaunchActivity)getActivity()).getPullToRefreshAttacher();
        // Sets the shared pull-to-refresh header content to a height of App.toPixels(48), with no
        // bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
        params.bottomMargin = 0;
        _pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content).setLayoutParams(params);

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The attacher is shared through the activity, and setPullToRefresh clears every other
        // registered view, so this layout is registered again on each resume.
        setPullToRefresh();
    }

    @Override
    public void onPause()
    {
        // Hides the indicator before pausing, so it does not stay up while the fragment is not in
        // front.
        _progressIndicator.hide();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so stats broadcasts are received until
        // onDestroy removes the observer, including while no view exists.
        BroadcastCenter.getInstance().addObserver(this, "RoundTeamStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener()
        {
            @Override
            public void onReceive(Broadcast broadcast)
            {
                teamStatsUpdated(broadcast);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        BroadcastCenter.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void viewDidAppear()
    {
        super.viewDidAppear();

        // Tracking
        AnalyticsManager.getInstance().trackScreen(String.format("Round %d / %s v %s / Teams (%s)", getMatch().getRoundNumber(), getHomeTeam().getShortName(), getAwayTeam().getShortName(), Match.getStringForStatus(getMatch().getStatus())));

        // Shows the progress indicator only while no stats are held yet; once stats are held,
        // later appearances refresh without it.
        refresh(_teamStats == null);
        setPullToRefresh();

    }

    void setPullToRefresh()
    {
        if (_pullToRefreshAttacher != null)
        {
            // Previously registered views are cleared before this layout is attached, so only this
            // tab answers the pull; a pull refreshes without the full-screen progress indicator.
            _pullToRefreshAttacher.clearRefreshableViews();
            _refreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener()
            {
                @Override
                public void onRefreshStarted(View view)
                {
                    refresh(false);
                }
            });
        }
    }

    @Override
    public void refresh(boolean showProgress)
    {
        if (showProgress) _progressIndicator.show();
        // Looks up the round by the match's round number and syncs both team and match stats for
        // it; the data comes back through the broadcast observer, not as a return value.
        FixtureRound round = Fixture.getInstance().getRound(getMatch().getRoundNumber());
        SyncManager.getInstance().syncTeamStats(round);
        SyncManager.getInstance().syncMatchStats(round);
    }

    private void teamStatsUpdated(Broadcast broadcast)
    {
        TabularData newStats = (TabularData)broadcast.getObject();
        // Accepts new stats only when they are non-null and either nothing is held yet or the
        // entity tag differs, so a repeated broadcast of unchanged data does not rebuild the
        // adapter.
        if (newStats != null &&
           (_teamStats == null || !newStats.getEntityTag().equals(_teamStats.getEntityTag())))
        {
            // A placeholder shown by an earlier empty load is detached and dropped once real data
            // arrives.
            if (_noDataView != null && _noDataView.getParent() != null)
            {
                ((ViewGroup)_noDataView.getParent()).removeView(_noDataView);
                _noDataView = null;
            }
            _teamStats = newStats;
            bindItems();
            _listView.setVisibility(View.VISIBLE);
        }
        else if (_teamStats == null && _noDataView == null && getView() != null)
        {
            // Reached when the broadcast carries no usable stats and none are held; the checks on
            // the placeholder and on getView stop a second placeholder from being added and skip
            // the case where no view is built.
            _noDataView = new NoDataView(getActivity(), true);
            _noDataView.getAdView().setViewFragment(this);
            _noDataView.setText("Team stats are currently unavailable.");
            // Laid over the hidden list inside the refresh layout, which fills the tab.
            _refreshLayout.addView(_noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Runs on every outcome once the view has been built, so both the progress indicator and
        // the pull-to-refresh spinner always stop.
        if (_progressIndicator != null) _progressIndicator.hide();
        if (_pullToRefreshAttacher != null) _pullToRefreshAttacher.setRefreshComplete();
    }

    private void bindItems()
    {
        if (getActivity() != null && _listView != null)
        {
            // A new adapter is created on every accepted update; the step is skipped when the
            // fragment has no activity or its list has not been created.
            _listView.setAdapter(new TeamStatsAdapter(_teamStats));
            configureFooterAdvertInView(_listView);
        }
    }

    private class TeamStatsAdapter extends ArrayAdapter<TabularData.Header> implements StickyListHeadersAdapter
    {
        private TabularData _teamStats;

        public TeamStatsAdapter(TabularData teamStats)
        {
            // The sublist only sets the row count to the header count minus SKIP_HEADERS, because
            // getView does not read these items and indexes from SKIP_HEADERS instead; with fewer
            // than SKIP_HEADERS headers the list is empty.
            super(getActivity(), 0, teamStats.getHeaders().size() >= SKIP_HEADERS ? teamStats.getHeaders().subList(0, teamStats.getHeaders().size() - SKIP_HEADERS) : new ArrayList<TabularData.Header>());
            _teamStats = teamStats;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is built on every call and convertView is not reused. For example,
            // position 0 draws header 2 at a height of App.toPixels(26), and position 1 draws
            // header 3 at App.toPixels(22).
            TeamStatsListItem item = new TeamStatsListItem(getActivity(), _teamStats, getHomeTeam().getTeamID(), getAwayTeam().getTeamID(), SKIP_HEADERS + position);
            int marginPixels = 0;
            if (position == 0) marginPixels += 4;
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(22 + marginPixels)));
            return item;
        }

        @Override
        public long getHeaderId(int position)
        {
            // Every row shares header id 0, so one sticky header stays pinned over the whole list.
            return 0;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent)
        {
            // Reuses the recycled score view when one is given and creates and sizes it only when
            // none exists; setMatch runs on every call so the header always shows the current
            // match.
            MatchScoreView view = (MatchScoreView)convertView;
            if (view == null)
            {
                view = new MatchScoreView(getActivity(), false);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MatchScoreView.getViewHeight()));
            }
            view.setMatch(getMatch());
            _scoreView = view;
            return view;
        }
    }
}
