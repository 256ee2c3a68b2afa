/*
 * Builds a snapshot of one match from a JSON object. The snapshot holds team ids, odds, ladder
 * positions, tipping percentages, streaks, per-period scores and a play-by-play event list. The
 * constructor pairs the home and away period arrays by index into Period objects. It then walks
 * the event array in order, adding an interval Event whenever the period id changes and stamping
 * each PlayingEvent with the running score. The other methods work out phase, elapsed and total
 * time, and scores from the stored periods. They use the brand flag on App to fix the period count
 * and scoring, and the period info from Properties for interval names and default period lengths.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MatchStats implements Serializable {

	String _entityTag;
	private int _matchID;
	private int _roundNumber;
	private Match.Status _status;
	private Date _dateTime;
	private int _homeTeamID;
	private int _awayTeamID;
	/**
	 * Odds and tipping percentages stay at 0.0 when the betting or tipping value is absent from
	 * the JSON.
	 */
	private float _homeTeamOdds;
	private float _awayTeamOdds;
	/**
	 * Ladder positions stay 0 unless the JSON value is an Integer.
	 */
	private int _homeTeamLadderPosition;
	private int _awayTeamLadderPosition;
	private float _homeTeamTipping;
	private float _awayTeamTipping;
	/**
	 * Streak and head-to-head strings are kept in the order the JSON array gives them.
	 */
	private String[] _homeTeamStreak;
	private String[] _awayTeamStreak;
	private String[] _homeTeamHeadToHead;
	private String[] _awayTeamHeadToHead;
	/**
	 * Holds one Period per entry of the home period array, in that order.
	 */
	private List<Period> _periods;
	/**
	 * Holds interval-marker Events and PlayingEvents in the order they are inserted, so index
	 * order is play order.
	 */
	private List<Event> _events;

	/**
	 * Whole minutes come from dividing by 60 and seconds from the remainder, padded to two digits:
	 * 125 gives "2:05". Minutes are not capped, so 3725 gives "62:05".
	 */
	public static String timeString(int seconds) {
		int minutesComponent = (int) (seconds / 60.0);
		int secondsComponent = seconds % 60;
		return String.format("%d:%02d", minutesComponent, secondsComponent);
	}

	/**
	 * Fields are filled in a set order: _homeTeamID must be set before the event loop, because
	 * that loop calls getHomeTeamID to decide which side each event's points go to.
	 */
	public MatchStats(JsonObject jsonObject) {

		_entityTag = jsonObject.getEntityTag();
		_matchID = jsonObject.getInt("id");
		_roundNumber = jsonObject.getObject("round").getInt("number");
		_status = Match.getStatusForString(jsonObject.getString("status"));
		// A date that fails to parse leaves _dateTime null, so callers of getDateTime must handle
		// null.
		try {
			_dateTime = Match.getDateFormatter().parse(
					jsonObject.getString("gameDateTime"));
		} catch (ParseException e) {
			_dateTime = null;
		}

		_homeTeamID = jsonObject.getObject("homeTeam").getInt("id");
		_awayTeamID = jsonObject.getObject("awayTeam").getInt("id");

		JsonObject object = jsonObject.getObject("homeTeam").getObject(
				"betting");
		// Each level is checked before "h2h" is read, so missing betting data leaves the odds at 0
		// rather than failing.
		if (object != null && object.getObject("value") != null
				&& object.getObject("value").get("h2h") != null) {
			_homeTeamOdds = (float) object.getObject("value").getDouble("h2h");
		}

		object = jsonObject.getObject("awayTeam").getObject("betting");
		if (object != null && object.getObject("value") != null
				&& object.getObject("value").get("h2h") != null) {
			_awayTeamOdds = (float) object.getObject("value").getDouble("h2h");
		}

		// The ladder value is read as a raw Object so that a non-integer value can be skipped by
		// the instanceof test.
		Object ladderValue = jsonObject.getObject("homeTeam")
				.getObject("ladderPosition").get("value");
		if (ladderValue instanceof Integer) {
			_homeTeamLadderPosition = (Integer) ladderValue;
		}
		ladderValue = jsonObject.getObject("awayTeam")
				.getObject("ladderPosition").get("value");
		if (ladderValue instanceof Integer) {
			_awayTeamLadderPosition = (Integer) ladderValue;
		}

		object = jsonObject.getObject("homeTeam").getObject("tipping");
		if (object != null && object.getObject("value") != null
				&& object.getObject("value").get("percentage") != null) {
			_homeTeamTipping = (float) jsonObject.getObject("homeTeam")
					.getObject("tipping").getObject("value")
					.getDouble("percentage");
		}

		object = jsonObject.getObject("awayTeam").getObject("tipping");
		if (object != null && object.getObject("value") != null
				&& object.getObject("value").get("percentage") != null) {
			_awayTeamTipping = (float) jsonObject.getObject("awayTeam")
					.getObject("tipping").getObject("value")
					.getDouble("percentage");
		}

		// Each list is copied into a String array sized to the JSON array.
		JsonArray<String> array = jsonObject.getObject("homeTeam")
				.getObject("streak").getObject("win").getArray("value");
		_homeTeamStreak = array.toArray(new String[array.size()]);
		array = jsonObject.getObject("awayTeam").getObject("streak")
				.getObject("win").getArray("value");
		_awayTeamStreak = array.toArray(new String[array.size()]);
		array = jsonObject.getObject("homeTeam").getObject("streak")
				.getObject("h2h").getArray("value");
		_homeTeamHeadToHead = array.toArray(new String[array.size()]);
		array = jsonObject.getObject("awayTeam").getObject("streak")
				.getObject("h2h").getArray("value");
		_awayTeamHeadToHead = array.toArray(new String[array.size()]);

		// The capacity from getTotalPeriods is only a sizing hint; the loop adds one Period per
		// home period entry, however many there are.
		List<Period> newPeriods = new ArrayList<Period>(getTotalPeriods());
		JsonArray<JsonObject> homePeriods = jsonObject.getObject("homeTeam")
				.getArray("period");
		JsonArray<JsonObject> awayPeriods = jsonObject.getObject("awayTeam")
				.getArray("period");
		// Home and away entries are paired by position. Period takes the name, seconds and
		// completion flag from the home side and the scores from both sides.
		for (int i = 0; i < homePeriods.size(); i++) {
			JsonObject combinedJson = new JsonObject();
			combinedJson.put("homeTeamPeriod", homePeriods.get(i));
			combinedJson.put("awayTeamPeriod", awayPeriods.get(i));
			Period period = new Period(combinedJson);
			newPeriods.add(period);
		}
		_periods = newPeriods;


		JsonArray<JsonObject> eventsJson = jsonObject.getArrayOfObjects("event");
		_events = new ArrayList<Event>(eventsJson.size());
		// The running scores and the previous period id live across iterations. A previous id of 0
		// means no event has been seen yet, so no marker goes before the first event.
		int homeTeamScore = 0;
		int awayTeamScore = 0;
		int previousPeriodID = 0;
		int intervalIndex = 0;
        for (JsonObject eventJson : eventsJson) {
			int periodID = eventJson.getObject("period").getInt("id");
			// insert an interval marker between events of different periods
			if (previousPeriodID != 0 && periodID != previousPeriodID) {
				// intervalIndex counts period changes rather than reading the period id. The first
				// change gives the name for interval 1 (for example "Qtr Time" under Aussie rules
				// when Properties has no name), the second change gives interval 2, and so on.
				intervalIndex++;
                JsonObject eventObject = new JsonObject();
                eventObject.put("value", getIntervalNameFollowingPeriod(intervalIndex));
                // The marker is a plain Event whose type is the interval name, so
                // getLastPlayingEvent and the scoring below never treat it as play.
                Event intervalEvent = new Event(eventObject);
				_events.add(intervalEvent);
			}
			previousPeriodID = periodID;
			PlayingEvent event = new PlayingEvent(eventJson);
			// Any team id other than the home id counts as the away team.
			if (event.getTeamID() == getHomeTeamID()) {
				homeTeamScore += event.getPoints();
			} else {
				awayTeamScore += event.getPoints();
			}
			// Each event stores the score after it has been applied. For Aussie rules, GOAL
			// (home), BEHIND (away), GOAL (home) gives 6-0, 6-1, 12-1.
			event.setHomeTeamScore(homeTeamScore);
			event.setAwayTeamScore(awayTeamScore);
			_events.add(event);
		}
	}

	public String getEntityTag() {
		return _entityTag;
	}

	public int getMatchID() {
		return _matchID;
	}

	public int getRoundNumber() {
		return _roundNumber;
	}

	public Match.Status getStatus() {
		return _status;
	}

	public Date getDateTime() {
		return _dateTime;
	}

	public int getHomeTeamID() {
		return _homeTeamID;
	}

	public int getAwayTeamID() {
		return _awayTeamID;
	}

	public float getHomeTeamOdds() {
		return _homeTeamOdds;
	}

	public float getAwayTeamOdds() {
		return _awayTeamOdds;
	}

	public int getHomeTeamLadderPosition() {
		return _homeTeamLadderPosition;
	}

	public int getAwayTeamLadderPosition() {
		return _awayTeamLadderPosition;
	}

	public float getHomeTeamTipping() {
		return _homeTeamTipping;
	}

	public float getAwayTeamTipping() {
		return _awayTeamTipping;
	}

	public String[] getHomeTeamStreak() {
		return _homeTeamStreak;
	}

	public String[] getAwayTeamStreak() {
		return _awayTeamStreak;
	}

	public String[] getHomeTeamHeadToHead() {
		return _homeTeamHeadToHead;
	}

	public String[] getAwayTeamHeadToHead() {
		return _awayTeamHeadToHead;
	}

	/**
	 * Four periods for the Aussie rules brand and two for every other brand; the score totals and
	 * getTotalSeconds loop over this count.
	 */
	public int getTotalPeriods() {
		return App.brand.isAussieRules() ? 4 : 2;
	}

	/**
	 * Returns true when any stored period is not complete. An empty period list gives false.
	 */
	public boolean isWithinPeriod() {
		boolean withinPeriod = false;
		List<Period> periods = getPeriods();
		for (int i = 0; i < periods.size(); i++) {
			Period period = periods.get(i);
			if (!period.isComplete()) {
				withinPeriod = true;
				break;
			}
		}
		return withinPeriod;
	}

	/**
	 * The phase is the short name of the last stored period. If at least one period exists and all
	 * are complete, it becomes the name of the interval after that many periods. For example, two
	 * complete periods under Aussie rules give interval 2, which is "Half Time" when Properties
	 * supplies no name. With no periods it stays "Pre-match".
	 */
	public String getCurrentPhase() {
		String phase = "Pre-match";
		List<Period> periods = getPeriods();
		int periodCount = 0;
		for (int i = 0; i < periods.size(); i++) {
			periodCount++;
			Period period = periods.get(i);
			phase = period.getShortName();
		}
		if (periodCount > 0 && !isWithinPeriod()) {
            phase = getIntervalNameFollowingPeriod(periodCount);
		}
		return phase;
	}

    /**
     * id is 1-based: the completion long name is read from the Properties period info at id - 1
     * when that many entries exist. Otherwise, or if that name is null, brand-based fallbacks
     * cover ids 1 to 4, with ids 3 and 4 the same for every brand. Any other id with no info
     * returns null.
     */
    private String getIntervalNameFollowingPeriod(int id) {
        String phase = null;
        List<Properties.PeriodInfo> periods = Properties.getInstance().getPeriodInfo();
        if (periods.size() >= id) {
            phase = periods.get(id - 1).getCompletionLongName();
        }
        if (phase == null) {
            switch (id) {
                case 1:
                    phase = App.brand.isAussieRules() ? "Qtr Time" : "Half Time";
                    break;
                case 2:
                    phase = App.brand.isAussieRules() ? "Half Time" : "Full Time";
                    break;
                case 3:
                    phase = "3Q Time";
                    break;
                case 4:
                    phase = "Full Time";
                    break;
            }
        }
        return phase;
    }

	/**
	 * Returns the last stored period, whether or not it is complete, or null when there are none.
	 */
	public Period getCurrentPeriod() {
		Period currentPeriod = null;
		List<Period> periods = getPeriods();
		if (periods.size() > 0) {
			currentPeriod = periods.get(periods.size() - 1);
		}
		return currentPeriod;
	}

	/**
	 * Sums the elapsed seconds of the stored periods; a period whose seconds could not be read
	 * adds 0.
	 */
	public int getElapsedSeconds() {
		int elapsedSeconds = 0;
		List<Period> periods = getPeriods();
		for (Period period : periods) {
			elapsedSeconds += period.getElapsedSeconds();
		}
		return elapsedSeconds;
	}

	/**
	 * Under Aussie rules, with two stored periods and the match not POST, index 0 adds its real
	 * seconds and indexes 1 to 3 each add the default seconds of the first PeriodInfo entry.
	 */
	public int getTotalSeconds() {
		int totalSeconds = 0;
		for (int i = 0; i < getTotalPeriods(); i++) {
			// unfinished periods of a match still in progress count at their default length
			if ((i < getPeriods().size() - 1) || getStatus() == Match.Status.POST) {
				totalSeconds += getPeriods().get(i).getElapsedSeconds();
			} else {
				totalSeconds += Properties.getInstance().getPeriodInfo().get(0).getDefaultSeconds();
			}
		}
		return totalSeconds;
	}

	public String getElapsedTime() {
		return timeString(getElapsedSeconds());
	}

	public int getHomeTeamScore() {
		return getHomeTeamScore(ScoreType.TOTAL);
	}

	/**
	 * Sums getScore over every expected period index; indexes past the stored periods add 0, so a
	 * match two periods in totals just those two.
	 */
	public int getHomeTeamScore(ScoreType type) {
		int total = 0;
		for (int i = 0; i < getTotalPeriods(); i++) {
			total += getScore(i, type, true);
		}
		return total;
	}

	public int getAwayTeamScore() {
		return getAwayTeamScore(ScoreType.TOTAL);
	}

	public int getAwayTeamScore(ScoreType type) {
		int total = 0;
		for (int i = 0; i < getTotalPeriods(); i++) {
			total += getScore(i, type, false);
		}
		return total;
	}

	public List<Period> getPeriods() {
		return _periods;
	}

	public int getHomeTeamScore(int period, ScoreType type) {
		return getScore(period, type, true);
	}

	public int getAwayTeamScore(int period, ScoreType type) {
		return getScore(period, type, false);
	}

	/**
	 * period is a zero-based index into the stored list, and an out-of-range index scores 0. type
	 * selects the goals, points or total field of that Period for the chosen side.
	 */
	private int getScore(int period, ScoreType type, boolean forHomeTeam) {
		int score = 0;
		List<Period> periods = getPeriods();
		if (periods.size() > period) {
			Period periodObject = periods.get(period);
			switch (type) {
			case GOAL:
				score += forHomeTeam ? periodObject.getHomeTeamGoals()
						: periodObject.getAwayTeamGoals();
				break;
			case POINT:
				score += forHomeTeam ? periodObject.getHomeTeamPoints()
						: periodObject.getAwayTeamPoints();
				break;
			case TOTAL:
				score += forHomeTeam ? periodObject.getHomeTeamTotal()
						: periodObject.getAwayTeamTotal();
				break;
			default:
				break;
			}
		}
		return score;
	}

	/**
	 * Synchronized on this MatchStats; it hands back the stored list itself, not a copy.
	 */
	synchronized public List<Event> getEvents() {
		return _events;
	}

	/**
	 * Copies and reverses the list to take its final element, which may be an interval marker.
	 * Returns null when there are no events.
	 */
	public Event getLastEvent() {
		Event lastEvent = null;
		List<Event> events = new ArrayList<Event>(getEvents());
		if (events.size() > 0) {
			Collections.reverse(events);
			lastEvent = events.get(0);
		}
		return lastEvent;
	}

	/**
	 * Scans from the newest event backwards, skipping interval markers, and returns the first
	 * PlayingEvent found, or null.
	 */
	public PlayingEvent getLastPlayingEvent() {
		PlayingEvent lastEvent = null;
		List<Event> events = new ArrayList<Event>(getEvents());
		Collections.reverse(events);
		for (Event event : events) {
			if (event instanceof PlayingEvent) {
				lastEvent = (PlayingEvent) event;
				break;
			}
		}
		return lastEvent;
	}

	/**
	 * Inner class that holds one period's name, clock, completion flag and both teams' goal, point
	 * and total figures.
	 */
	public class Period implements Serializable {
		private String _shortName;
		private int _elapsedSeconds;
		private boolean _isComplete;
		private int _homeTeamGoals;
		private int _awayTeamGoals;
		private int _homeTeamPoints;
		private int _awayTeamPoints;
		private int _homeTeamTotal;
		private int _awayTeamTotal;

		public Period(JsonObject jsonObject) {
			_shortName = jsonObject.getObject("homeTeamPeriod")
					.getObject("name").getString("short");
			// If reading seconds throws ClassCastException, _elapsedSeconds stays 0 and the rest
			// of the period is still read.
			try {
				_elapsedSeconds = jsonObject.getObject("homeTeamPeriod")
						.getInt("seconds");
			} catch (ClassCastException e) {
			}
			_isComplete = jsonObject.getObject("homeTeamPeriod").getBoolean(
					"complete");
			_homeTeamGoals = getScoreOfType(jsonObject, ScoreType.GOAL,
					"homeTeamPeriod");
			_awayTeamGoals = getScoreOfType(jsonObject, ScoreType.GOAL,
					"awayTeamPeriod");
			_homeTeamPoints = getScoreOfType(jsonObject, ScoreType.POINT,
					"homeTeamPeriod");
			_awayTeamPoints = getScoreOfType(jsonObject, ScoreType.POINT,
					"awayTeamPeriod");
			_homeTeamTotal = getScoreOfType(jsonObject, ScoreType.TOTAL,
					"homeTeamPeriod");
			_awayTeamTotal = getScoreOfType(jsonObject, ScoreType.TOTAL,
					"awayTeamPeriod");
		}

		public String getShortName() {
			return _shortName;
		}

		public int getElapsedSeconds() {
			return _elapsedSeconds;
		}

		public String getElapsedTime() {
			return timeString(getElapsedSeconds());
		}

		public boolean isComplete() {
			return _isComplete;
		}

		public int getHomeTeamGoals() {
			return _homeTeamGoals;
		}

		public int getAwayTeamGoals() {
			return _awayTeamGoals;
		}

		public int getHomeTeamPoints() {
			return _homeTeamPoints;
		}

		public int getAwayTeamPoints() {
			return _awayTeamPoints;
		}

		public int getHomeTeamTotal() {
			return _homeTeamTotal;
		}

		public int getAwayTeamTotal() {
			return _awayTeamTotal;
		}

		/**
		 * Maps the score type to the short name "goal", "point" or "total". It returns the value
		 * of the first entry in that team's score array whose short name matches, ignoring case,
		 * or 0 when none matches.
		 */
		private int getScoreOfType(JsonObject jsonObject, ScoreType type,
				String teamType) {
			String shortName = null;
			switch (type) {
			case GOAL:
				shortName = "goal";
				break;
			case POINT:
				shortName = "point";
				break;
			case TOTAL:
				shortName = "total";
				break;
			default:
				break;
			}
			JsonArray<JsonObject> scoreArray = jsonObject.getObject(teamType)
					.getArrayOfObjects("score");
			for (JsonObject score : scoreArray) {
				if (score.getObject("name").getString("short")
						.equalsIgnoreCase(shortName)) {
					return score.getInt("value");
				}
			}
			return 0;
		}
	}

	/**
	 * Base event that carries only the "value" string as its type; the MatchStats constructor also
	 * uses it directly for interval markers.
	 */
	public class Event implements Serializable {
		private String _type;

		public Event(JsonObject jsonObject) {
			_type = jsonObject.getString("value");
		}

		public String getType() {
			return _type;
		}
	}

	public class PlayingEvent extends Event {
		private int _teamID;
		private int _elapsedMatchSeconds;
		private String _period;
		private int _elapsedPeriodSeconds;
		private String _longTeamName;
		private String _shortTeamName;
		private String _longPlayerName;
		private String _shortPlayerName;
		/**
		 * The running scores are set by the MatchStats constructor after each event is built, not
		 * read from the JSON.
		 */
		int _awayTeamScore;
		int _homeTeamScore;

		public PlayingEvent(JsonObject jsonObject) {
			super(jsonObject);

			_teamID = jsonObject.getObject("team").getInt("id");
			_elapsedMatchSeconds = jsonObject.getInt("matchSeconds");
			_period = jsonObject.getObject("period").getObject("name")
					.getString("short");
			_elapsedPeriodSeconds = jsonObject.getObject("period").getInt(
					"seconds");
			int periodID=jsonObject.getObject("period").getInt("id");
			// match seconds given relative to the period: add the length of the earlier periods
			if (periodID>1 && _elapsedMatchSeconds<=_elapsedPeriodSeconds){
				// Only match seconds not already ahead of the period clock are shifted. If the
				// first period's default is 1200, an event in period 3 with 300 match and 300
				// period seconds becomes 300 + 1200 * 2 = 2700.
				_elapsedMatchSeconds+=Properties.getInstance().getPeriodInfo().get(0).getDefaultSeconds()*(periodID-1);
			}
			_longTeamName = Utils.getStringCleanedWithNullCheck(jsonObject
					.getObject("team").getObject("name").getString("long"));
			// The short team name is upper-cased after cleaning.
			_shortTeamName = Utils.getStringCleanedWithNullCheck(
					jsonObject.getObject("team").getObject("name")
							.getString("short")).toUpperCase();


			JsonObject playerObject = jsonObject.getObject("player");
			_longPlayerName = null;
			_shortPlayerName = null;
			// Player names are read only from a non-empty player object. When a player name is
			// missing or blank, it falls back to the team name, which getDescription uses to spot
			// team-only events.
			if (playerObject != null && playerObject.size() > 0) {
				_longPlayerName = Utils.getStringCleanedWithNullCheck(playerObject
						.getObject("name").getString("long"));
				_shortPlayerName = Utils.getStringCleanedWithNullCheck(playerObject
						.getObject("name").getString("short"));
			}
			if (_longPlayerName == null) {
				_longPlayerName = getLongTeamName();
			}
			if (_shortPlayerName == null) {
				_shortPlayerName = getShortTeamName();
			}
		}

		public int getElapsedMatchSeconds() {
			return _elapsedMatchSeconds;
		}

		public String getElapsedMatchTime() {
			return timeString(getElapsedMatchSeconds());
		}

		public String getPeriod() {
			return _period;
		}

		public int getElapsedPeriodSeconds() {
			return _elapsedPeriodSeconds;
		}

		public String getElapsedPeriodTime() {
			return timeString(getElapsedPeriodSeconds());
		}

		public String getLongPlayerName() {
			return _longPlayerName;
		}

		public String getShortPlayerName() {
			return _shortPlayerName;
		}

		public int getTeamID() {
			return _teamID;
		}

		public String getLongTeamName() {
			return _longTeamName;
		}

		public String getShortTeamName() {
			return _shortTeamName;
		}

		/**
		 * Points depend on the brand and the event type, matched ignoring case; for example a
		 * rugby union TRY scores 5. Unknown types, and brands not listed, score 0.
		 */
		public int getPoints() {
			String type = getType();

			if (App.brand.isFootball()) {
				if (type.equalsIgnoreCase("GOAL")
						|| type.equalsIgnoreCase("PENALTY GOAL")) {
					return 1;
				}
			} else if (App.brand.isAussieRules()) {
				if (type.equalsIgnoreCase("GOAL")) {
					return 6;
				} else if (type.equalsIgnoreCase("BEHIND")
						|| type.equalsIgnoreCase("RUSHED")) {
					return 1;
				}
			} else if (App.brand.isRugbyLeague()) {
				if (type.equalsIgnoreCase("TRY")) {
					return 4;
				} else if (type.equalsIgnoreCase("CONVERSION")
						|| type.equalsIgnoreCase("PENALTY GOAL")) {
					return 2;
				} else if (type.equalsIgnoreCase("FIELD GOAL")) {
					return 1;
				}
			} else if (App.brand.isRugbyUnion()) {
				if (type.equalsIgnoreCase("TRY")) {
					return 5;
				} else if (type.equalsIgnoreCase("PENALTY GOAL")
						|| type.equalsIgnoreCase("DROP GOAL")) {
					return 3;
				} else if (type.equalsIgnoreCase("CONVERSION")) {
					return 2;
				}
			}
			return 0;
		}

		public int getHomeTeamScore() {
			return _homeTeamScore;
		}

		public void setHomeTeamScore(int homeTeamScore) {
			_homeTeamScore = homeTeamScore;
		}

		public int getAwayTeamScore() {
			return _awayTeamScore;
		}

		public void setAwayTeamScore(int awayTeamScore) {
			_awayTeamScore = awayTeamScore;
		}

		/**
		 * periodTime picks the period clock over the match clock. When the player name equals the
		 * team name ignoring case, the player is left out, giving "GOAL by ABC at 12:05" rather
		 * than "GOAL by P. Name (ABC) at 12:05".
		 */
		public String getDescription(boolean periodTime) {
			String time = periodTime ? getElapsedPeriodTime()
					: getElapsedMatchTime();
			String player = getShortPlayerName();
			String team = getShortTeamName();
			String text;
			if (player.equalsIgnoreCase(team)) {
				text = String.format("%s by %s at %s", getType(), team, time);
			} else {
				text = String.format("%s by %s (%s) at %s", getType(), player,
						team, time);
			}
			return text;
		}
	}
}
