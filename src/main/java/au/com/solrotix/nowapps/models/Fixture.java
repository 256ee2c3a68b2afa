package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Fixture extends Model implements Serializable {
	
	private ArrayList<FixtureRound> _rounds;
	
	private static class SingletonHolder {
		public static final Fixture INSTANCE = new Fixture();
	}
	
	private Fixture() {
		// private constructor
	}
	
	public static Fixture getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void refresh(final CompletionHandler completionHandler) {
		HTTPClient.getInstance().getFixture(new HTTPClient.ResultHandler<JsonArray>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonArray data, Exception exception) {
            	
            	// A failed or empty response becomes an empty match list, so getRounds returns no
            	// rounds instead of failing.
            	if (data == null) {
            		data = new JsonArray();
            	}
            	
            	JsonObject matches = new JsonObject();
            	matches.put("matches", data); // to get around the fact that our model getters need a key to be set, so presently cannot be raw data
            	setData(matches); 
            	// Carries the response entity tag onto the wrapper object so later requests can
            	// use it.
            	getData().setEntityTag(data.getEntityTag());
            	
    			// Clearing the cache here makes the next getRounds rebuild from the new data.
    			_rounds = null; // flush the cache
                
    			if (completionHandler != null) { completionHandler.onComplete(null); }
            }
		});
	}
	
	public synchronized List<FixtureRound> getRounds() {
		
		if (_rounds == null) {
			
			JsonArray<JsonObject> data = getData().getArrayOfObjects("matches");
			
			// to enable sorting by round number, allowing us to assemble dates by round, we need to order matches
			// by round
			
			HashMap<Integer, JsonArray<JsonObject>> roundDict = new HashMap<Integer, JsonArray<JsonObject>>();
			JsonArray<JsonObject> roundMatches;
			
			for (JsonObject match : data) {
				
				Integer roundNumber = match.getObject("round").getInt("number");
				roundMatches = roundDict.get(roundNumber);
				
				if (roundMatches == null) {
					roundMatches = new JsonArray<JsonObject>();
					roundDict.put(roundNumber, roundMatches);
				}
				
				roundMatches.add(match);
			}
			
			ArrayList<FixtureRound> rounds = new ArrayList<FixtureRound>(roundDict.size());
			JsonObject roundData;
			
			
			// HashMap key order is undefined; the sort below puts rounds in ascending round
			// number.
			for (Integer roundNumber : roundDict.keySet()) {
				
				roundData = new JsonObject();
				// Each round's metadata is taken from its first match, assuming all matches in a
				// round carry the same round object.
				roundData.put("round", roundDict.get(roundNumber).get(0).getObject("round"));
				roundData.put("matches", roundDict.get(roundNumber));
				
				rounds.add(new FixtureRound(roundData));
				
			}
			
			Collections.sort(rounds, new Comparator<FixtureRound>() {
				@Override
				public int compare(FixtureRound a, FixtureRound b) {
					Integer roundA = a.getNumber();
					Integer roundB = b.getNumber();
					return roundA.compareTo(roundB);
				}
			});
			
			_rounds = rounds;
		
		}
		
		return _rounds;
		
	}
	
	public FixtureRound getRound(int roundNumber) {
		FixtureRound round = null;
		for (FixtureRound r : getRounds()) {
			if (r.getNumber() == roundNumber) {
				round = r;
				break;
			}
		}
		return round;
	}
	
	public FixtureRound getCurrentRound() {
		
		FixtureRound currentRound = null;
		
		if (getRounds().size() > 0) {
			
			// our criteria for deciding which round we are in is:
			//
			// if the difference between our system time and the time of the
			// last match is less than 12 hours, then our current round is the
			// round that match is in
			
			long now = new Date().getTime();
			
			long millisecondsBeforeChangeover = 12 * 60 * 60 * 1000; // 12 hours
			long smallestGap = 0L;
			
			for (FixtureRound round : getRounds()) {
				
				List<Match> matches = round.getMatches();
				
				// Matches without a date sort last, so the last match with one counts.
				int last = matches.size() - 1;
				while (last > 0 && matches.get(last).getDateTime() == null) {
					last--;
				}
				if (matches.size() > 0 && matches.get(last).getDateTime() != null) {
					long lastMatch = matches.get(last).getDateTime().getTime();
					long millisecondsSinceLastMatch = now - lastMatch;
					
					// Among rounds whose last match ended less than 12 hours ago, the one with the
					// largest gap wins. A round whose last match is still in the future has a
					// negative gap and can also qualify.
					if (smallestGap == 0L || millisecondsSinceLastMatch > smallestGap) {
						if (millisecondsSinceLastMatch < millisecondsBeforeChangeover) {
							currentRound = round;
							smallestGap = millisecondsSinceLastMatch;
						}
					}
				}
			}
			
			if (currentRound == null) {
				// Assumes the first round has at least one match with a date. If play has not
				// begun, the first round is used; otherwise the last.
				Date startRoundDateTime = getRounds().get(0).getMatches().get(0).getDateTime();
				
				if (startRoundDateTime.getTime() > now) {
					currentRound = getRounds().get(0);
				}
				else {
					currentRound = getRounds().get(getRounds().size() - 1);
				}
			}

		}
		
		return currentRound;
		
	}
	
}
