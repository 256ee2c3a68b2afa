/*
 * Parses one fixture JSON object into a match record with teams, round, date, stadium and scores.
 * A static cache of match stats keyed by match ID is shared by every instance, and the status and
 * score getters prefer cached stats over the values parsed at construction. refreshMatchStats only
 * fetches and hands stats to its callback; they reach the cache only through cacheStats, which
 * keeps the newer of two entries. Dates are parsed with one shared formatter set to the default
 * time zone.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class Match {

    public enum Status {
        PRE,
        LIVE,
        POST,
    }

    private static final HashMap<Integer, MatchStats> _matchStatsCache = new HashMap<>();
    private static final SimpleDateFormat _dateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);

    public static SimpleDateFormat getDateFormatter() {
        return _dateFormatter;
    }

    /**
     * Matching is case-insensitive, and any text other than "pre" or "live" maps to POST; a null
     * argument throws when toLowerCase is called.
     */
    public static Status getStatusForString(String statusString) {
        Status retval;
        statusString = statusString.toLowerCase();
        if(statusString.equals("pre")) retval = Status.PRE;
        else if(statusString.equals("live")) retval = Status.LIVE;
        else retval = Status.POST;
        return retval;
    }

    public static String getStringForStatus(Status status) {
        String retval;
        switch (status) {
            case LIVE:
                retval = "live";
                break;
            case POST:
                retval = "post";
                break;
            case PRE:
                retval = "pre";
                break;
            default:
                retval = "none";
                break;
        }
        return retval;
    }

    /**
     * HashMap.values() is a view, so later cacheStats calls show through the returned collection.
     */
    public static Collection<MatchStats> getAllCachedMatchStats() {
        return _matchStatsCache.values();
    }

    public static MatchStats getCachedStats(int matchID) {
        return _matchStatsCache.get(matchID);
    }

    /**
     * A first entry for an ID is always stored; after that, new stats are rejected only when
     * neither status nor elapsed seconds move forward. Example: cached LIVE at 1200s; LIVE at
     * 1200s is rejected, LIVE at 1250s is stored, and PRE at 1300s is also stored because its
     * seconds are higher. Returns true when stored.
     */
    public static boolean cacheStats(MatchStats stats, int matchID) {
        boolean put = false;

        MatchStats existingStats = _matchStatsCache.get(matchID);
        if(existingStats != null && (stats.getStatus().ordinal() <= existingStats.getStatus().ordinal())
                && (stats.getElapsedSeconds() <= existingStats.getElapsedSeconds())
                ) {
            App.log("Match.cacheStats - didn't put, lower ordinal or seconds match ID " + matchID);

        }
        else {
            App.log("*** Match.cacheStats - match ID " + matchID + ", actually put in cache ***");

            _matchStatsCache.put(matchID, stats);
            put = true;
        }
        return put;
    }

    /**
     * The callback receives null when the response is missing, is an array whose size is not one,
     * or is neither an array nor an object. The result is not cached here.
     */
    public static void refreshMatchStats(int matchID, final CompletionHandler<MatchStats> completionHandler) {

        App.log("Match.refreshMatchStats - for match : " + matchID);
        HTTPClient.getInstance().getMatchStatsForMatch(matchID, new HTTPClient.ResultHandler() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, Object data, Exception error) {

                App.log("Match.refreshMatchStats - callback for match : " + matchID);

                MatchStats stats = null;
                if(data != null && ((data instanceof JsonArray && ((JsonArray)data).size() == 1) || data instanceof JsonObject)) {
                    JsonObject statsJson;
                    if(data instanceof JsonArray) {
                        statsJson = ((JsonArray)data).getObject(0);
                        // The entity tag is copied from the array wrapper onto its single element
                        // so MatchStats carries the response's tag.
                        statsJson.setEntityTag(((JsonArray)data).getEntityTag());
                    }
                    else {
                        statsJson = ((JsonObject)data);
                        statsJson.setEntityTag(((JsonObject)data).getEntityTag());
                    }
                    stats = new MatchStats(statsJson);
                }
                if(completionHandler != null) {
                    completionHandler.onComplete(stats);
                }
            }
        });
    }


    private String _entityTag;
    private int _matchID;
    private int _roundNumber;
    private int _homeTeamID;
    private int _awayTeamID;
    private Date _dateTime;
    private String _statusString;
    private Stadium _stadium;

    private int _homeTeamScore;
    private int _awayTeamScore;
    private int _homeTeamGoals;
    private int _awayTeamGoals;
    private int _homeTeamPoints;
    private int _awayTeamPoints;

    private String _matchString;

    static {
        // Runs after the static field initialisers above, so the shared formatter exists when its
        // calendar is set.
        _dateFormatter.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
    }

    /**
     * Expects "round", "homeTeam" and "awayTeam" objects plus each team's name.long. An
     * unparseable date is logged and leaves _dateTime null.
     */
    public Match(JsonObject data) {
        _entityTag = data.getEntityTag();
        _matchID = data.getInt("id");
        _roundNumber = data.getObject("round").getInt("number");
        _homeTeamID = data.getObject("homeTeam").getInt("id");
        _awayTeamID = data.getObject("awayTeam").getInt("id");
        try {
            _dateTime = _dateFormatter.parse(data.getString("gameDateTime"));
        } catch (ParseException e) {
            App.log(e);
        }
        _statusString = data.getString("status");
        JsonObject stadium = data.getObject("stadium");
        if(stadium != null) _stadium = new Stadium(stadium);

        /*
        Populate score data from the stats, if present, otherwise populate from the raw data.
         */
        if( (getStatus() == Status.LIVE || getStatus() == Status.POST) && getStats() != null) {
            _homeTeamScore = getStats().getHomeTeamScore();
            _awayTeamScore = getStats().getAwayTeamScore();
            _homeTeamGoals = getStats().getHomeTeamScore(ScoreType.GOAL);
            _awayTeamGoals = getStats().getAwayTeamScore(ScoreType.GOAL);
            _homeTeamPoints = getStats().getHomeTeamScore(ScoreType.POINT);
            _awayTeamPoints = getStats().getAwayTeamScore(ScoreType.POINT);
        }
        else {
            System.out.println("homeScore: " + _matchID + "_" + calculateScore(data.getObject("homeTeam"), ScoreType.TOTAL));
            _homeTeamScore = calculateScore(data.getObject("homeTeam"), ScoreType.TOTAL);
            _awayTeamScore = calculateScore(data.getObject("awayTeam"), ScoreType.TOTAL);
            _homeTeamGoals = calculateScore(data.getObject("homeTeam"), ScoreType.GOAL);
            _awayTeamGoals = calculateScore(data.getObject("awayTeam"), ScoreType.GOAL);
            _homeTeamPoints = calculateScore(data.getObject("homeTeam"), ScoreType.POINT);
            _awayTeamPoints = calculateScore(data.getObject("awayTeam"), ScoreType.POINT);

        }

        // The date is formatted with Date.toString at construction, so this text does not follow
        // later stats updates.
        _matchString = String.format("%s %s vs %s", getDateTime(), data.getObject("homeTeam").getObject("name").getString("long"), data.getObject("awayTeam").getObject("name").getString("long"));
    }
    public String getEntityTag() {
        return _entityTag;
    }

    public int getMatchID() {
        return _matchID;
    }

    public int getRoundNumber() { return _roundNumber; }

    public int getHomeTeamID() {
        return _homeTeamID;
    }

    public int getAwayTeamID() {
        return _awayTeamID;
    }

    public Date getDateTime() {
        return _dateTime;
    }

    public Stadium getStadium() {
        return _stadium;
    }

    /**
     * Cached stats take priority, so a match stored as "pre" reports LIVE once live stats are
     * cached for its ID.
     */
    public Status getStatus() {
        Status retval;
        MatchStats stats = getStats();
        if(stats != null) {
            retval = stats.getStatus();
        }
        else {
            retval = getStatusForString(_statusString);
        }
        return retval;
    }

    public MatchStats getStats() {
        return _matchStatsCache.get(getMatchID());
    }

    /**
     * These getters read the cache on each call, so stats cached after construction replace the
     * parsed values without rebuilding the Match.
     */
    public int getHomeTeamScore() {
        return getStats() != null ? getStats().getHomeTeamScore() : _homeTeamScore;
    }

    public int getAwayTeamScore() {
        return getStats() != null ? getStats().getAwayTeamScore() : _awayTeamScore;
    }

    public int getHomeTeamGoals() {
        return getStats() != null ? getStats().getHomeTeamScore(ScoreType.GOAL) : _homeTeamGoals;
    }

    public int getAwayTeamGoals() {
        return getStats() != null ? getStats().getAwayTeamScore(ScoreType.GOAL) : _awayTeamGoals;
    }

    public int getHomeTeamPoints() {
        return getStats() != null ? getStats().getHomeTeamScore(ScoreType.POINT) : _homeTeamPoints;
    }

    public int getAwayTeamPoints() {
        return getStats() != null ? getStats().getAwayTeamScore(ScoreType.POINT) : _awayTeamPoints;
    }

    /**
     * Returns the value of the first "result" entry whose name.short equals the type's key, or 0
     * when none matches. Example: entries goal=3 and total=21 give 3 for GOAL and 0 for POINT.
     */
    private int calculateScore(JsonObject team, ScoreType type) {
        String scoreType;
        switch (type) {
            case GOAL:
                scoreType = "goal";
                break;
            case POINT:
                scoreType = "point";
                break;
            case TOTAL:
                scoreType = "total";
                break;
            default:
                scoreType = "total";
                break;
        }

        int score = 0;

        for (JsonObject object : team.getArrayOfObjects("result")) {
            if (object.getObject("name").getString("short").equals(scoreType)) {
                score=object.getInt("value");
                break;
            }
        }
        return score;
    }

    @Override
    public String toString() {
        return _matchString;
    }

}
