/*
 * Shows one fixture round as a list of matches grouped under day headers, with an ad header row, a
 * footer showing how many people are online, and pull-to-refresh. Pulling down or resuming calls
 * refresh, which asks SyncManager to sync this round's match stats. The
 * RoundMatchStatsUpdatedBroadcast observer registered in onCreate ends the refresh indicator, and
 * when the stats are new for this round it rebuilds the rows through bindItems. bindItems turns
 * the round's matches into day sections in _matchSections, flattens them with header and bye rows
 * into _sectionOrMatchViews, and hands that list to a new MatchListAdapter. Tapping a match row
 * pushes a detail fragment onto the grandparent NavigationFragment.
 */
package au.com.solrotix.nowapps.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.EntityTaggableList;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.FixtureByesListItem;
import au.com.solrotix.nowapps.views.FixtureListItem;
import au.com.solrotix.nowapps.views.FixtureListSectionHeader;
import au.com.solrotix.nowapps.views.FooterInfoMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class FixtureRoundFragment extends ViewFragment {

    private int _roundIndex;
    private FixtureRound _round;
    /**
     * Last accepted stats list; its entity tag is compared with each incoming list's tag, so a
     * list with the same tag does not trigger a rebuild.
     */
    private EntityTaggableList<MatchStats> _roundStats;
    /**
     * Day sections keyed by midnight of each match's day. They are ordered by date, or with
     * today's sections first once bindItems re-keys the map mid round. The items held here are the
     * rows whose broadcast observers are removed before each rebuild and on destroy.
     */
    private TreeMap<Date, List<FixtureListItem>> _matchSections;
    /**
     * Flat row list backing the adapter: each section header followed by its match rows, then an
     * optional byes header and byes row.
     */
    private List<SectionOrMatchView> _sectionOrMatchViews;
    private ListView _listView;

    /**
     * Attacher owned by LaunchActivity and shared with other fragments; used here to end the
     * refresh indicator when stats arrive.
     */
    PullToRefreshAttacher _pullToRefreshAttacher;

    /**
     * The collections are created here rather than in onCreateView, so bindItems and
     * removeMatchListItemObservers can iterate them whenever they run.
     */
    public FixtureRoundFragment(FixtureRound round, int roundIndex) {
        _round = round;
        _roundIndex = roundIndex;
        _matchSections = new TreeMap<Date, List<FixtureListItem>>();
        _sectionOrMatchViews = new ArrayList<SectionOrMatchView>();
    }

    public String getDFPAdUnitSuffix() {
        return "scores";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#e8e8e8"));

        final PullToRefreshLayout pullToRefreshLayout = new PullToRefreshLayout(getActivity());
        LinearLayout.LayoutParams pullToRefreshLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pullToRefreshLayout.setLayoutParams(pullToRefreshLayoutParams);
        layout.addView(pullToRefreshLayout);

        // create the listview
        _listView = new ListView(getActivity());
        _listView.setDivider(null);
        // The ad takes list position 0, so adapter rows start at position 1.
        _listView.addHeaderView(new AdView(getActivity(), this, AdView.Position.TOP)); // add ad as header

        _listView.setVerticalFadingEdgeEnabled(false);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                // Position 0 is the ad header; only match rows open a detail, so section headers,
                // the byes row and the footer do nothing when tapped.
                if (position > 0 && view instanceof FixtureListItem) {
                    showDetail(((FixtureListItem) view).getMatch());
                }
            }
        });
        pullToRefreshLayout.addView(_listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final FooterInfoMessage footerMessage = new FooterInfoMessage(getActivity());
        footerMessage.setBackgroundColor(Color.parseColor("#e8e8e8"));
        final int usersOnline = SyncManager.getInstance().getCurrentUsersOnline();
        // The noun depends on the count: 1 gives "1 person online now", while 0 or 5 give "0
        // people" and "5 people". The count is read once, when the view is created.
        footerMessage.getLabel().setText(String.format("%d %s online now", usersOnline, usersOnline == 1 ? "person" : "people"));
        LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(23));
        // A negative top margin of 6 dp pulls the 23 dp label upward.
        labelLayoutParams.setMargins(0, App.toPixels(-6), 0, 0);
        footerMessage.getLabel().setLayoutParams(labelLayoutParams);
        _listView.addFooterView(footerMessage);

        // create ptr
        _pullToRefreshAttacher = ((LaunchActivity) getActivity()).getPullToRefreshAttacher();

        LinearLayout.LayoutParams pullRelativeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, App.toPixels(48));
        // Resizes the content of the shared attacher's header to 48 dp, with a bottom margin of
        // FixtureFragment.roundPickerHeight dp. This changes the view owned by the activity's
        // attacher, so other users of that attacher see the change too.
        pullRelativeLayoutParams.bottomMargin = App.toPixels(FixtureFragment.roundPickerHeight);
        View headerView = _pullToRefreshAttacher.getHeaderView();
        View contentView = headerView.findViewById(R.id.ptr_content);
        contentView.setLayoutParams(pullRelativeLayoutParams);

        pullToRefreshLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
            @Override
            public void onRefreshStarted(View view) {
                refresh();
            }
        });

        // Binds whatever fixture data is already loaded. If Fixture or Teams has no data yet, no
        // adapter is set.
        bindItems();
        configureFooterAdvertInView(_listView, true);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume requests a stats sync; the list is rebuilt only when a later
        // RoundMatchStatsUpdatedBroadcast passes the checks in matchStatsUpdated.
        refresh();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observer is keyed by this fragment, so removeObserver(this) in onDestroy drops it.
        BroadcastCenter.getInstance().addObserver(this, "RoundMatchStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                matchStatsUpdated(broadcast);
            }
        });
    }

    @Override
    public void onDestroy() {
        BroadcastCenter.getInstance().removeObserver(this);
        // The rows go with the fragment, so they stop observing too.
        removeMatchListItemObservers();

        super.onDestroy();
    }

    /**
     * Only starts the sync; the refresh indicator is stopped in matchStatsUpdated, not here.
     */
    public void refresh() {
        SyncManager.getInstance().syncMatchStats(_round);
    }

    private void matchStatsUpdated(Broadcast broadcast) {
        // The indicator ends on every broadcast, including broadcasts that are rejected below.
        _pullToRefreshAttacher.setRefreshComplete();

        EntityTaggableList<MatchStats> newRoundStats = (EntityTaggableList<MatchStats>) broadcast.getObject();

        if (newRoundStats != null) {
            // The list is accepted when nothing has been accepted yet. It is also accepted when it
            // is empty or its first entry belongs to this round, and its entity tag differs from
            // the held one. For example, while stats are held, this round-5 fragment ignores a
            // round-6 list, and it also ignores a round-5 list with an unchanged tag.
            if (_roundStats == null ||
                    ((newRoundStats.size() <= 0 || _round.getNumber() == newRoundStats.get(0).getRoundNumber()) &&
                    !(newRoundStats.getEntityTag().equals(_roundStats.getEntityTag())))) {

                _roundStats = newRoundStats;

                bindItems();
            }
        }
    }

    // remove all current match list items from broadcast center
    private void removeMatchListItemObservers() {
        for (Map.Entry<Date, List<FixtureListItem>> section : _matchSections.entrySet()) {
            for (FixtureListItem item : section.getValue()) {
                BroadcastCenter.getInstance().removeObserver(item);
            }
        }
    }

    /**
     * Rebuilds every row from _round. Old row observers are removed and the sections cleared
     * before new items are made. When the round has no matches, the sections are left empty and
     * the adapter is not replaced.
     */
    private void bindItems() {

        if (Fixture.getInstance().hasData() && Teams.getInstance().hasData()) {

            removeMatchListItemObservers();
            _matchSections.clear();

            if (_round.getMatches().size() > 0) {
                boolean midRound = false;
                // A copy, so sorting does not reorder the round's own match list.
                final List<Match> matches = new ArrayList<Match>(_round.getMatches());
                // First and last are taken before sorting, in the round's own order, and they
                // bound the mid-round window.
                final Match firstMatch = matches.get(0);
                final Match lastMatch = matches.get(matches.size() - 1);
                final Date now = new Date();

                // if we are within the date bounds of the current round, sort the matches specially - matches for today ordered with live first
                // then ordered by match time
                if (firstMatch.getDateTime().getTime() <= now.getTime() && lastMatch.getDateTime().getTime() + 21600000 >= now.getTime()) {
                    midRound = true;
                    Collections.sort(matches, new Comparator<Match>() {
                        // Today's matches come first, live ones first and then by start time; other
                        // matches compare as equal, so the stable sort leaves them in their incoming
                        // order.
                        public int compare(Match match1, Match match2) {
                            if (Utils.isSameDay(match1.getDateTime(), now) && Utils.isSameDay(match2.getDateTime(), now)) {
                                if (match1.getStatus() == Match.Status.LIVE && match2.getStatus() != Match.Status.LIVE) {
                                    return -1;
                                } else if (match1.getStatus() != Match.Status.LIVE && match2.getStatus() == Match.Status.LIVE) {
                                    return 1;
                                } else {
                                    return match1.getDateTime().compareTo(match2.getDateTime());
                                }
                            } else if (Utils.isSameDay(match1.getDateTime(), now) || Utils.isSameDay(match2.getDateTime(), now)) {
                                // Exactly one of the two matches is today, and that one sorts
                                // first.
                                return Utils.isSameDay(match1.getDateTime(), now) ? -1 : 1;
                            }

                            return 0;
                        }
                    });
                }

                List<FixtureListItem> matchSection = null;
                Date matchSectionTimestamp = null;
                FixtureListItem fixtureListItem;
                for (int i = 0; i < matches.size(); i++) {
                    Match match = matches.get(i);

                    // A new section key is computed whenever a match falls on a different day from
                    // the previous match.
                    if (!Utils.isSameDay(match.getDateTime(), matchSectionTimestamp)) {
                        Date matchDate = match.getDateTime();
                        // The Date(year, month, date) constructor gives local midnight, so a 14:00
                        // match and a 19:30 match on the same day both map to the same key.
                        matchSectionTimestamp = new Date(matchDate.getYear(), matchDate.getMonth(), matchDate.getDate());
                        // A day seen before, with another day's match in between, keeps its section.
                        matchSection = _matchSections.get(matchSectionTimestamp);
                        if (matchSection == null) {
                            matchSection = new ArrayList<FixtureListItem>();
                            _matchSections.put(matchSectionTimestamp, matchSection);
                        }
                    } else {
                        // A match on the same day as the one before joins its section.
                        matchSection = _matchSections.get(matchSectionTimestamp);
                    }

                    fixtureListItem = new FixtureListItem(getActivity(), match);
                    matchSection.add(fixtureListItem);
                }

                if (midRound) {
                    // if mid round, ensure that sections for today are first with the rest after
                    TreeMap<Date, List<FixtureListItem>> tempSections = _matchSections;

                    // A TreeMap's order is fixed when it is built, so a new map with the
                    // today-first comparator is created and filled from the date-ordered one. For
                    // example, sections for Sat, Sun and Mon, with today being Sunday, come out as
                    // Sun, Sat, Mon.
                    _matchSections = new TreeMap<Date, List<FixtureListItem>>(new Comparator<Date>() {
                        @Override
                        public int compare(Date lhs, Date rhs) {
                            if (Utils.isSameDay(lhs, now) && !Utils.isSameDay(rhs, now)) {
                                return -1;
                            } else if (!Utils.isSameDay(lhs, now) && Utils.isSameDay(rhs, now)) {
                                return 1;
                            }

                            return lhs.compareTo(rhs);
                        }
                    });
                    _matchSections.putAll(tempSections);
                }

                FixtureListSectionHeader sectionHeader;
                // Cleared and refilled in place; each new MatchListAdapter is built over this same
                // list.
                _sectionOrMatchViews.clear();
                int sectionCount = 0;

                for (Map.Entry<Date, List<FixtureListItem>> section : _matchSections.entrySet()) {
                    Date sectionHeaderDate = section.getKey();

                    if (sectionHeaderDate == null) {
                        sectionHeaderDate = new Date();
                    }

                    sectionHeader = new FixtureListSectionHeader(getActivity(), sectionHeaderDate);
                    _sectionOrMatchViews.add(new SectionOrMatchView(sectionHeader));

                    for (FixtureListItem item : section.getValue()) {
                        _sectionOrMatchViews.add(new SectionOrMatchView(item));
                    }

                    sectionCount++;
                }

                // check if any teams are having a bye in the round
                if (_round.hasByeTeams()) {
                    // The byes section uses the header constructor without a date. It and a single
                    // row listing all bye teams come after every day section.
                    FixtureListSectionHeader byesSectionHeader = new FixtureListSectionHeader(getActivity());
                    _sectionOrMatchViews.add(new SectionOrMatchView(byesSectionHeader));

                    FixtureByesListItem byesListItem = new FixtureByesListItem(getActivity(), _round.getByeTeams());
                    _sectionOrMatchViews.add(new SectionOrMatchView(byesListItem));
                }

                // A new adapter is set on each rebuild, so the list shows exactly the rows now in
                // _sectionOrMatchViews.
                _listView.setAdapter(new MatchListAdapter());
            }
        }
    }

    /**
     * Precondition: this fragment's parent is itself nested in a NavigationFragment. The detail
     * fragment is pushed onto that fragment's stack.
     */
    private void showDetail(Match match) {
        FixtureDetailFragment fragment = new FixtureDetailFragment(match);

        Fragment parent = getParentFragment();
        parent = parent.getParentFragment();

        ((NavigationFragment) parent).pushFragment(fragment);
    }

    /**
     * getView ignores convertView and returns the view already stored for the row, so each row
     * keeps its own view instance and no views are recycled.
     */
    private class MatchListAdapter extends ArrayAdapter<SectionOrMatchView> {
        public MatchListAdapter() {
            super(getActivity(), 0, _sectionOrMatchViews);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            return _sectionOrMatchViews.get(position).getView();
        }
    }

    /**
     * Wraps one row. Each constructor sets a single field, and getView returns whichever field is
     * non-null, checking the header, then the byes item, then the match item.
     */
    private class SectionOrMatchView {
        private FixtureListSectionHeader _sectionHeader;
        private FixtureListItem _matchItem;
        private FixtureByesListItem _byesItem;

        protected SectionOrMatchView(FixtureListSectionHeader sectionHeader) {
            _sectionHeader = sectionHeader;
        }

        protected SectionOrMatchView(FixtureListItem matchItem) {
            _matchItem = matchItem;
        }

        protected SectionOrMatchView(FixtureByesListItem byesItem) {
            _byesItem = byesItem;
        }

        protected View getView() {
            return _sectionHeader != null ? _sectionHeader : _byesItem != null ? _byesItem : _matchItem;
        }
    }
}
