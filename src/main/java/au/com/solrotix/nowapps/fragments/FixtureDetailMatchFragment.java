/*
 * Shows one match's detail tab as a single list with sticky section headers, and the rows in that
 * list depend on whether the match is upcoming, live or finished. refresh asks SyncManager to sync
 * the match's round, and the results come back as three broadcasts: match stats, round players and
 * round injuries. Each broadcast handler stores its data only when the entity tag has changed,
 * then calls reloadListView, which rebuilds the section headers and preview types and installs a
 * fresh adapter. The adapter flattens the stored state into AdapterItem rows, and each section's
 * ordinal serves as both its view type and its header id. Observers are added in onCreate and
 * removed in onDestroy, and pull-to-refresh is attached again on resume and whenever the tab
 * appears.
 */
package au.com.solrotix.nowapps.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.AnalyticsManager;
import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SyncManager;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.activities.VideoPlayerActivity;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.FixtureRound;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.models.Video;
import au.com.solrotix.nowapps.models.VideoFeed;
import au.com.solrotix.nowapps.views.AdView;
import au.com.solrotix.nowapps.views.FooterInfoMessage;
import au.com.solrotix.nowapps.views.ListView;
import au.com.solrotix.nowapps.views.MatchScoreView;
import au.com.solrotix.nowapps.views.MatchStatsEventView;
import au.com.solrotix.nowapps.views.MatchStatsInjuriesItem;
import au.com.solrotix.nowapps.views.MatchStatsPeriodScoresHeaderItem;
import au.com.solrotix.nowapps.views.MatchStatsPeriodScoresItem;
import au.com.solrotix.nowapps.views.MatchStatsPlayerMatchupItem;
import au.com.solrotix.nowapps.views.MatchStatsPreviewItem;
import au.com.solrotix.nowapps.views.MatchStatsScoresHeader;
import au.com.solrotix.nowapps.views.MatchStatsSectionHeader;
import au.com.solrotix.nowapps.views.MatchStatsWormView;
import au.com.solrotix.nowapps.views.NoDataView;
import au.com.solrotix.nowapps.views.ProgressIndicator;
import au.com.solrotix.nowapps.views.VideoListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.R;

public class FixtureDetailMatchFragment extends FixtureDetailChildFragment {
    /**
     * Number of play-by-play rows shown before "More Plays" is tapped; with 12 events, 8 rows
     * appear followed by one button row.
     */
    static private final int MAX_INITIAL_EVENTS = 8;

    /**
     * The declaration order matters, because ordinal() is used as the list view type and the
     * sticky header id, and getViewTypeCount returns values().length, which is 6.
     */
    private enum AdapterSection { SCORES_WORM, PREVIEW, PLAYERS, INJURIES, PLAY_BY_PLAY, VIDEO }

    /**
     * Each entry holds {home short name, title, away short name}, and getHeaderView passes the
     * title first. SCORES_WORM has no entry because it gets its own score header view.
     */
    private HashMap<AdapterSection, String[]> _sectionHeaders;
    private FooterInfoMessage _footerMessage;

    private ProgressIndicator _progressIndicator;

    private MatchStatsScoresHeader _headerView;
    private MatchScoreView _scoreView;

    /**
     * Rebuilt in reloadListView in the fixed order ODDS, LADDER, TIPS, STREAK, HEAD_TO_HEAD,
     * keeping only the types for which both teams have a value.
     */
    private ArrayList<MatchStatsPreviewItem.Type> _previewTypes;
    /**
     * Holds the odds row view for reuse; matchStatsUpdated clears it when stats with a new entity
     * tag arrive.
     */
    private MatchStatsPreviewItem _oddsPreviewItem;

    private MatchStats _matchStats;
    /**
     * Last round-players payload that was accepted; it is kept only so the entity tag of the next
     * broadcast can be compared with it.
     */
    private JsonArray<JsonObject> _roundPlayers;
    /**
     * Both squad arrays stay the same instances for the fragment's whole life; playersUpdated
     * clears and refills them with starters first.
     */
    private JsonArray _homeTeamPlayers = new JsonArray<JsonObject>();
    private JsonArray _awayTeamPlayers = new JsonArray<JsonObject>();
    /**
     * Stays null until the first injuries broadcast arrives, and until then the INJURIES row shows
     * the "unavailable" text.
     */
    private JsonObject _roundInjuries;

    /**
     * Set only by showMoreEvents and never reset, so once "More Plays" is tapped every later
     * reload shows all events.
     */
    private boolean _showingAllEvents;

    /**
     * Assigned only in onCreateView, and only for finished (POST) matches; for other statuses it
     * stays null, so no VIDEO row is built.
     */
    private Video _matchVideo;
    
    PullToRefreshLayout _refreshLayout;
    PullToRefreshAttacher _pullToRefreshAttacher;
    private ListView _listView;

    @Override
    public String getDFPAdUnitSuffix() {
        return "formguide/match";
    }

    /**
     * One list row. What object holds depends on section: a 0–2 row index or null for SCORES_WORM,
     * an event index or null (the "More Plays" button) for PLAY_BY_PLAY, a preview type, a squad
     * row index or null for PLAYERS, the injuries object or null, and always null for VIDEO.
     */
    private class AdapterItem {
        public AdapterSection section;
        public Object object;

        public AdapterItem(AdapterSection section, Object object) {
            this.section = section;
            this.object = object;
        }
    }

    /**
     * Reads the fragment's fields only once, in its constructor, so any change to the data needs a
     * new adapter from reloadListView.
     */
    private class MatchStatsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private ArrayList<AdapterItem> _items = new ArrayList<AdapterItem>();

        public MatchStatsAdapter() {
            buildItems();
        }

        /**
         * Without stats, no rows are added, so the list shows only the advert header and the
         * footer. In every status, rows of one section are added next to each other, so each
         * section gets a single sticky header.
         */
        private void buildItems() {
            if (_matchStats != null) {
                switch (getMatch().getStatus()) {
                    case PRE:
                        // This null placeholder turns into a hidden view in getView, but it still
                        // produces the score header through getHeaderView.
                        _items.add(new AdapterItem(AdapterSection.SCORES_WORM, null));

                        for (MatchStatsPreviewItem.Type previewType : _previewTypes)
                            _items.add(new AdapterItem(AdapterSection.PREVIEW, previewType));

                        // When both squads are empty, one placeholder row is added. Otherwise
                        // there is one row per index up to the longer squad: with 22 home and 23
                        // away players there are 23 rows, and the last one has no home player.
                        if (_homeTeamPlayers.size() == 0 && _awayTeamPlayers.size() == 0) {
                            _items.add(new AdapterItem(AdapterSection.PLAYERS, null));
                        } else {
                            for (int i = 0; i < Math.max(_homeTeamPlayers.size(), _awayTeamPlayers.size()); i++)
                                _items.add(new AdapterItem(AdapterSection.PLAYERS, i));
                        }

                        // This row is added even when _roundInjuries is null, and in that case
                        // getView shows the "unavailable" text.
                        if (App.brand.hasInjury()) {
                            _items.add(new AdapterItem(AdapterSection.INJURIES, _roundInjuries));
                        }
                        break;
                    case LIVE:
                    case POST:
                        // Row 0 is the period header or worm chart, row 1 is the home team's
                        // period scores and row 2 is the away team's.
                        _items.add(new AdapterItem(AdapterSection.SCORES_WORM, 0));
                        _items.add(new AdapterItem(AdapterSection.SCORES_WORM, 1));
                        _items.add(new AdapterItem(AdapterSection.SCORES_WORM, 2));

                        if (_matchVideo != null)
                            _items.add(new AdapterItem(AdapterSection.VIDEO, null));

                        List<MatchStats.Event> events = _matchStats.getEvents();
                        int eventCount = events.size();

                        if(eventCount > 0) {
                            // Payloads are event indices counted back from the end, so the latest
                            // event comes first. For example, 12 events with the list collapsed
                            // give indices 11 down to 4.
                            int eventsToShow = eventCount;
                            if (!_showingAllEvents && eventsToShow > MAX_INITIAL_EVENTS) {
                                eventsToShow = MAX_INITIAL_EVENTS;
                            }

                            // most recent events first
                            for (int i = 0; i < eventsToShow; i++)
                                _items.add(new AdapterItem(AdapterSection.PLAY_BY_PLAY, eventCount - (i+1)));

                            // The button row appears only when some events are still hidden.
                            if (!_showingAllEvents && eventCount > MAX_INITIAL_EVENTS)
                                _items.add(new AdapterItem(AdapterSection.PLAY_BY_PLAY, null));
                        }

                        for (MatchStatsPreviewItem.Type previewType : _previewTypes)
                            _items.add(new AdapterItem(AdapterSection.PREVIEW, previewType));

                        int rowCount = numberOfPlayerRows();
                        if(rowCount == 0) {
                            _items.add(new AdapterItem(AdapterSection.PLAYERS, null));
                        } else {
                            for (int i = 0; i < rowCount; i++)
                                _items.add(new AdapterItem(AdapterSection.PLAYERS, i));
                        }

                        break;
                }
            }
        }

        /**
         * Returns the size of the longer squad, or 0 when both squads are empty.
         */
        private int numberOfPlayerRows() {
            return _homeTeamPlayers.isEmpty() && _awayTeamPlayers.isEmpty() ? 0 : Math.max(_homeTeamPlayers.size(), _awayTeamPlayers.size());
        }

        @Override
        public int getCount() {
            return _items.size();
        }

        /**
         * Because view types are split by section, convertView always comes from a row of the same
         * section.
         */
        @Override
        public int getItemViewType(int i) {
            return _items.get(i).section.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return AdapterSection.values().length;
        }

        @Override
        public boolean isEmpty() {
            return _items.isEmpty();
        }

        @Override
        public Object getItem(int i) {
            return _items.get(i);
        }

        /**
         * Ids are just positions and are not stable, because each reload can shift the rows.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds a new view for most rows. Only event rows and squad rows reuse convertView, and
         * only after an instanceof check, because a PLAY_BY_PLAY slot can hold a NoDataView when
         * the event is not a playing event.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterItem item = _items.get(position);
            View view = null;

            switch (item.section) {
                case SCORES_WORM:
                    // The upcoming-match placeholder; it takes up no space, so only its sticky
                    // header shows.
                    if (item.object == null) {
                        view = new View(getActivity());
                        view.setVisibility(View.GONE);
                    } else {
                            int row = (int)item.object;
                            if (row == 0) {
                                // Football brands and brands without stats get the period scores
                                // header; all other brands get the worm chart drawn from
                                // _matchStats.
                                if (App.brand.isFootball() || !App.brand.hasStats()) {
                                    view = getPeriodScoresHeaderView();
                                } else {
                                    view = getWormView();
                                }
                            } else if(row == 1) {
                                view = getPeriodScoresView(getHomeTeam());
                            } else if(row == 2) {
                                view = getPeriodScoresView(getAwayTeam());
                            }
                    }
                    break;
                case VIDEO:
                    view = getVideoView(_matchVideo);
                    break;
                case PLAY_BY_PLAY:
                    if(item.object != null) {
                        // A recycled view is passed on only if it is already an event view;
                        // otherwise getEventView creates a new one.
                        view = getEventView((int)item.object, (convertView instanceof MatchStatsEventView ? convertView : null));
                    } else {
                        view = getShowAllEventsView();
                    }
                    break;
                case PREVIEW:
                    view = getPreviewView((MatchStatsPreviewItem.Type)item.object);
                    break;
                case PLAYERS:
                    if(item.object == null) {
                        view = getNoDataView("Team lineup currently unavailable.");
                    } else {
                        view = getPlayerMatchupView((int)item.object, (convertView instanceof MatchStatsPlayerMatchupItem ? convertView : null));
                    }
                    break;
                case INJURIES:
                    if(item.object == null) {
                        view = getNoDataView("Injury information currently unavailable.");
                    } else {
                        view = getInjuriesView();
                    }
                    break;
            }

            return view;
        }

        private View getPeriodScoresHeaderView() {
            return new MatchStatsPeriodScoresHeaderItem(getActivity(), getMatch());
        }

        private View getPeriodScoresView(Team team) {
            return new MatchStatsPeriodScoresItem(getActivity(), team, getMatch());
        }

        private View getWormView() {
            return new MatchStatsWormView(getActivity(), _matchStats);
        }

        /**
         * Tapping the row opens VideoPlayerActivity and passes the video under the extra key
         * "Video".
         */
        private View getVideoView(final Video matchVideo) {

            VideoListItem videoListItem = new VideoListItem(getActivity(), VideoListItem.VideoContext.MATCH);
            videoListItem.populate(matchVideo);
            videoListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra("Video", matchVideo);
                    startActivity(intent);
                }
            });
            return videoListItem;
        }

        /**
         * row is an index into the stats event list. Playing events are bound into a
         * MatchStatsEventView; any other event is shown as a 24dp text row containing its type
         * string.
         */
        private View getEventView(int row, View convertView) {
            MatchStats.Event event = _matchStats.getEvents().get(row);

            View view;

            if(event instanceof MatchStats.PlayingEvent) {
                view = convertView;
                if (view == null)
                    view = new MatchStatsEventView(getActivity(), getMatch());
                ((MatchStatsEventView)view).bindEvent((MatchStats.PlayingEvent)event);
            } else {
                view = getNoDataView(event.getType());
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(24)));
            }

            return view;
        }

        /**
         * Tapping the button sets _showingAllEvents and rebuilds the whole adapter through
         * showMoreEvents.
         */
        private View getShowAllEventsView() {
            return getShowMoreRowsView("More Plays", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreEvents();
                }
            });
        }

        private View getPreviewView(MatchStatsPreviewItem.Type type) {
            MatchStatsPreviewItem view;

            // The ODDS item is built once per stats and reused on later rows; all other preview
            // types are rebuilt each time getView runs.
            if (type == MatchStatsPreviewItem.Type.ODDS && _oddsPreviewItem != null) {
                view = _oddsPreviewItem;
            } else {
                view = new MatchStatsPreviewItem(getActivity(), FixtureDetailMatchFragment.this);
                view.bindStats(_matchStats, type);
                // This cached odds view is what later ODDS rows return until new stats clear it.
                if (type == MatchStatsPreviewItem.Type.ODDS)
                    _oddsPreviewItem = view;
            }

            return view;
        }

        /**
         * For a row index past the end of the shorter squad, that side is bound as null, so the
         * row shows only one player.
         */
        private View getPlayerMatchupView(int row, View convertView) {
            MatchStatsPlayerMatchupItem view = (MatchStatsPlayerMatchupItem)convertView;
            if(view == null) {
                view = new MatchStatsPlayerMatchupItem(getActivity());
            }
            JsonObject homeTeamPlayer = null;
            if(_homeTeamPlayers.size() > row) {
                homeTeamPlayer = _homeTeamPlayers.getObject(row);
            }
            JsonObject awayTeamPlayer = null;
            if(_awayTeamPlayers.size() > row) {
                awayTeamPlayer = _awayTeamPlayers.getObject(row);
            }

            view.bind(homeTeamPlayer, awayTeamPlayer);

            return view;
        }

        private View getInjuriesView() {
            return new MatchStatsInjuriesItem(getActivity(), getHomeTeam(), getAwayTeam(), _roundInjuries);
        }

        /**
         * Returns a 51dp-high frame with 9dp/8dp padding around a full-size bold grey button that
         * has a light grey rounded background.
         */
        private View getShowMoreRowsView(String title, View.OnClickListener onClickListener) {
            FrameLayout view = new FrameLayout(getActivity());
            view.setPadding(App.toPixels(9), App.toPixels(8), App.toPixels(9), App.toPixels(8));
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(51)));

            Button button = new Button(getActivity());
            button.setText(title);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            button.setTextSize(14.0f);
            button.setTextColor(Color.parseColor("#888888"));

            int cornerRadius = App.toPixels(5);
            // The eight values are x and y radius pairs for the four corners; with no inset and no
            // inner radii the shape is filled solid.
            RoundRectShape bgShape = new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null);
            ShapeDrawable bgDrawable = new ShapeDrawable(bgShape);
            bgDrawable.getPaint().setColor(Color.parseColor("#e9e9e9"));
            button.setBackgroundDrawable(bgDrawable);

            button.setOnClickListener(onClickListener);
            view.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            return view;
        }

        /**
         * Returns a 40dp text row used for "unavailable" messages and for non-playing events.
         */
        private View getNoDataView(String text) {
            NoDataView nodata = new NoDataView(getActivity(), false);
            nodata.setText(text);
            nodata.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(40)));
            return nodata;
        }

        /**
         * Each call for SCORES_WORM builds a new score header and stores it together with its
         * score view, so matchStatsUpdated can update the time label on the header currently
         * shown. Other sections depend on reloadListView having added a string entry for every
         * section that buildItems adds for the current status.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view;

            AdapterItem item = _items.get(position);

            switch (item.section) {
                case SCORES_WORM:
                    _headerView = new MatchStatsScoresHeader(getActivity());
                    _scoreView = _headerView.getScoreView();
                    _headerView.setMatch(getMatch());
                    view = _headerView;
                    break;
                default:
                    String[] strings = _sectionHeaders.get(item.section);
                    view = new MatchStatsSectionHeader(getActivity(), strings[1], strings[0], strings[2]);
                    break;
            }

            return view;
        }

        /**
         * Rows of one section are next to each other and share an id, so the list draws exactly
         * one sticky header per section.
         */
        @Override
        public long getHeaderId(int position) {
            return _items.get(position).section.ordinal();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row is disabled, so list taps do nothing; the video row and the button still
         * respond through their own click listeners.
         */
        @Override
        public boolean isEnabled(int i) {
            return false;
        }
    }

    public FixtureDetailMatchFragment(Match match, Team homeTeam, Team awayTeam) {
        super(match, homeTeam, awayTeam);
    }

    /**
     * Steps run in this order: the footer is bound, the progress indicator exists before refresh
     * might show it, cached stats are read from the match, then the sync starts and the list is
     * built at once from the data already held.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        _refreshLayout = new PullToRefreshLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _refreshLayout.setLayoutParams(layoutParams);
        linearLayout.addView(_refreshLayout);
        
        _listView = new ListView(getActivity());
        _listView.setSelector(android.R.color.transparent);
        // The advert header is added before reloadListView sets the adapter.
        _listView.addHeaderView(new AdView(getActivity(), this, AdView.Position.TOP));
        _refreshLayout.addView(_listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        _footerMessage = new FooterInfoMessage(getActivity());
        _listView.addFooterView(_footerMessage);

        bindFooterMessage();

        _progressIndicator = new ProgressIndicator(getActivity());

        // Assumes the host activity is LaunchActivity and uses its shared attacher; it also sets
        // the library's ptr_content view to 48dp high.
        _pullToRefreshAttacher = ((LaunchActivity) getActivity()).getPullToRefreshAttacher();
        LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, App.toPixels(48));
        refreshLayoutParams.bottomMargin = 0;
        _pullToRefreshAttacher.getHeaderView().findViewById(R.id.ptr_content).setLayoutParams(refreshLayoutParams);

        // A video is looked up only for finished matches on brands that have video, using the two
        // team names as tags; the first matching video is kept.
        if (getMatch().getStatus() == Match.Status.POST) {
            if (App.brand.hasVideo()) {
                Team homeTeam = Teams.getInstance().getTeam(getMatch().getHomeTeamID());
                Team awayTeam = Teams.getInstance().getTeam(getMatch().getAwayTeamID());
                String[] videoTags = new String[]{ homeTeam.getName(), awayTeam.getName() };
                List<Video> matchVideos = VideoFeed.getInstance().getVideosMatchingTags(videoTags);
                _matchVideo = matchVideos.size() > 0 ? matchVideos.get(0) : null;
            } else {
                _matchVideo = null;
            }
        }

        App.log("Match video : " + (_matchVideo != null ? _matchVideo.getTitle() : "[ none ]"));

        _matchStats = getMatch().getStats();

        // The spinner is shown only when no stats are cached, but the sync runs in both cases.
        refresh(_matchStats == null);

        reloadListView();

        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The attacher is shared through the activity, so this list is re-registered each time the
        // fragment resumes.
        setPullToRefresh();
    }

    @Override
    public void onPause() {
        // Hides the spinner so it does not stay visible once the fragment is paused.
        _progressIndicator.hide();

        super.onPause();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Each observer is registered against this fragment, and onDestroy removes them all
        // together with removeObserver(this).
        BroadcastCenter.getInstance().addObserver(this, "MatchStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                matchStatsUpdated(broadcast);
            }
        });

        BroadcastCenter.getInstance().addObserver(this, "RoundPlayersUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                playersUpdated(broadcast);
            }
        });

        BroadcastCenter.getInstance().addObserver(this, "RoundPlayerInjuriesUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                playerInjuriesUpdated(broadcast);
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

        AnalyticsManager.getInstance().trackScreen(String.format("Round %d / %s v %s / Match (%s)", getMatch().getRoundNumber(), getHomeTeam().getShortName(), getAwayTeam().getShortName(), Match.getStringForStatus(getMatch().getStatus())));

        setPullToRefresh();
    }

    /**
     * Clears the attacher's other refreshable views first so that only this list responds to a
     * pull. A pull calls refresh(false) because the library draws its own progress bar. Does
     * nothing until onCreateView has fetched the attacher.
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
    public void refresh(boolean showActivityIndicator) {
        if (showActivityIndicator && _progressIndicator != null)
            _progressIndicator.show();

        FixtureRound round = Fixture.getInstance().getRound(getMatch().getRoundNumber());
        SyncManager.getInstance().syncMatchStats(round);
        SyncManager.getInstance().syncPlayers(round);
        SyncManager.getInstance().syncPlayerInjuries(round);
    }

    /**
     * Both indicators are stopped by any stats broadcast, even one for another match. For this
     * match, stats with a different entity tag replace the old ones and rebuild the list; the same
     * tag only refreshes the header's time label.
     */
    private void matchStatsUpdated(Broadcast broadcast) {
        _progressIndicator.hide();
        _pullToRefreshAttacher.setRefreshComplete();

        MatchStats stats = (MatchStats)broadcast.getObject();
        if(stats != null && stats.getMatchID() == getMatch().getMatchID()) {
            if(_matchStats == null || !stats.getEntityTag().equals(_matchStats.getEntityTag())) {
                _matchStats = stats;
                // The odds row is built again from the new stats.
                _oddsPreviewItem = null;
                reloadListView();
            } else if(_headerView != null) {
                _headerView.updateTimeLabel(getMatch());
            }
        }
    }

    private void playersUpdated(Broadcast broadcast) {
        // Ignores a null payload and a payload whose entity tag equals the last accepted one.
        JsonArray<JsonObject> roundPlayers = (JsonArray<JsonObject>)broadcast.getObject();
        if(roundPlayers == null || _roundPlayers != null && roundPlayers.getEntityTag().equals(_roundPlayers.getEntityTag())) {
            return;
        }

        _roundPlayers = roundPlayers;

        JsonArray homeTeamPlayers = null;
        JsonArray awayTeamPlayers = null;

        // Puts starters before substitutes, then orders by the "number" value through Comparable;
        // for example, starter 12 sorts before substitute 3.
        Comparator<JsonObject> sortPlayersCompare = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // sort starting players to the top
                if (isSubstitute(a) && !isSubstitute(b))
                    return 1;
                if (!isSubstitute(a) && isSubstitute(b))
                    return -1;
                return ((Comparable) a.get("number")).compareTo(b.get("number"));
            }
        };

        // Finds the entries for the home and away team ids, sorts the result of clone() for each,
        // and stops scanning once both are found.
        for(JsonObject roundPlayer : _roundPlayers) {
            if(roundPlayer.getObject("team").getInt("id") == getHomeTeam().getTeamID()) {
                homeTeamPlayers = (JsonArray)roundPlayer.getArray("player").clone();
                Collections.sort(homeTeamPlayers, sortPlayersCompare);
            }
            if(roundPlayer.getObject("team").getInt("id") == getAwayTeam().getTeamID()) {
                awayTeamPlayers = (JsonArray)roundPlayer.getArray("player").clone();
                Collections.sort(awayTeamPlayers, sortPlayersCompare);
            }
            if(homeTeamPlayers != null && awayTeamPlayers != null) {
                break;
            }
        }

        // If either team is missing, the current squads are kept and no reload happens, even
        // though _roundPlayers already holds the new payload, so a later broadcast with the same
        // tag is skipped.
        if(homeTeamPlayers == null || awayTeamPlayers == null) {
            return;
        }

        // The arrays are refilled in place, so the adapter rebuilt just after this reads the new
        // squads.
        _homeTeamPlayers.clear();
        _homeTeamPlayers.addAll(homeTeamPlayers);
        _awayTeamPlayers.clear();
        _awayTeamPlayers.addAll(awayTeamPlayers);
        reloadListView();
    }

    /**
     * Aussie rules brands count INTERCHANGE and EMERGENCY positions as substitutes; other brands
     * count only SUBSTITUTE. The comparison ignores case.
     */
    private boolean isSubstitute(JsonObject object) {
        String position = object.getString("position");
        return App.brand.isAussieRules() ?
                position.equalsIgnoreCase("INTERCHANGE") || position.equalsIgnoreCase("EMERGENCY") :
                position.equalsIgnoreCase("SUBSTITUTE");
    }
    
    private void playerInjuriesUpdated(Broadcast broadcast) {
        JsonObject roundInjuries = (JsonObject)broadcast.getObject();
        // A null payload or an unchanged entity tag leaves the current injuries in place and skips
        // the reload.
        if(roundInjuries == null || _roundInjuries != null && roundInjuries.getEntityTag().equals(_roundInjuries.getEntityTag())) {
            return;
        }

        _roundInjuries = roundInjuries;
        reloadListView();
    }

    /**
     * Runs only from onCreateView. For example, 1 gives "1 person watching this match now" and 3
     * gives "3 people …".
     */
    private void bindFooterMessage() {
        int usersWatching = SyncManager.getInstance().getCurrentUsersOnline(getMatch().getMatchID());
        _footerMessage.getLabel().setText(String.format("%d %s watching this match now", usersWatching, usersWatching == 1 ? "person" : "people"));
    }

    /**
     * Headers and preview types must be ready before the adapter is created, because its
     * constructor builds every row from them at once.
     */
    private void reloadListView() {
        App.log("FixtureDetailMatchFragment.reloadListView");

        _sectionHeaders = new HashMap<>();

        switch (getMatch().getStatus()) {
            case PRE:
                _sectionHeaders.put(AdapterSection.PREVIEW, new String[] { getHomeTeam().getShortName(), "Preview", getAwayTeam().getShortName() });
                _sectionHeaders.put(AdapterSection.PLAYERS, new String[] { getHomeTeam().getShortName(), "Squads", getAwayTeam().getShortName() });
                _sectionHeaders.put(AdapterSection.INJURIES, new String[] { getHomeTeam().getShortName(), "Injuries", getAwayTeam().getShortName() });
                break;
            case LIVE:
            case POST:
                // The VIDEO header is added under the same conditions as the VIDEO row, since
                // _matchVideo is set only for finished matches.
                if (getMatch().getStatus() == Match.Status.POST && _matchVideo != null)
                    _sectionHeaders.put(AdapterSection.VIDEO, new String[] { "", "Video", "" });
                _sectionHeaders.put(AdapterSection.PLAY_BY_PLAY, new String[] { "", "Play-by-Play", "" });
                _sectionHeaders.put(AdapterSection.PREVIEW, new String[] { getHomeTeam().getShortName(), "Preview", getAwayTeam().getShortName() });
                _sectionHeaders.put(AdapterSection.PLAYERS, new String[] { getHomeTeam().getShortName(), "Squads", getAwayTeam().getShortName() });
                break;
        }

        _previewTypes = new ArrayList<>();

        // A value of zero or null counts as missing, and both teams must have a value: home odds
        // of 1.5 with away odds of 0 produce no ODDS row.
        if (_matchStats != null) {
            if ((_matchStats.getHomeTeamOdds() != 0 && _matchStats.getAwayTeamOdds() != 0))
                _previewTypes.add(MatchStatsPreviewItem.Type.ODDS);
            if ((_matchStats.getHomeTeamLadderPosition() != 0 && _matchStats.getAwayTeamLadderPosition() != 0))
                _previewTypes.add(MatchStatsPreviewItem.Type.LADDER);
            if ((_matchStats.getHomeTeamTipping() != 0 && _matchStats.getAwayTeamTipping() != 0))
                _previewTypes.add(MatchStatsPreviewItem.Type.TIPS);
            if ((_matchStats.getHomeTeamStreak() != null && _matchStats.getAwayTeamStreak() != null))
                _previewTypes.add(MatchStatsPreviewItem.Type.STREAK);
            if ((_matchStats.getHomeTeamHeadToHead() != null && _matchStats.getAwayTeamHeadToHead() != null))
                _previewTypes.add(MatchStatsPreviewItem.Type.HEAD_TO_HEAD);
        }

        // A new adapter is installed on every reload, then the footer advert is configured for the
        // list.
        _listView.setAdapter(new MatchStatsAdapter());
        configureFooterAdvertInView(_listView);
    }

    /**
     * The flag stays set for every later reload, so the list remains expanded even after new stats
     * arrive.
     */
    private void showMoreEvents() {
        _showingAllEvents = true;
        reloadListView();
    }
}
