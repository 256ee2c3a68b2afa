/*
 * Wraps the JSON for one round, a "round" object plus its "matches" array, and derives the number,
 * titles, date-sorted matches and bye teams from it. Each refresh method fetches per-round data by
 * round number through HTTPClient and hands the result to its handler, or null when no data came
 * back, without storing it. Player stats are reshaped first, trimming extra columns and rows
 * without a player name.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FixtureRound extends Model {
	
	public static final String ROUND_UPDATED_BROADCAST = "RoundUpdatedBroadcast";
	/**
	 * Built on the first getMatches call and reused afterwards.
	 */
	private List<Match> _matches;
	
	public FixtureRound(JsonObject data) {
		super(data);
	}
	
	public void refreshMatchStats(final CompletionHandler<JsonArray<JsonObject>> completionHandler) {
		HTTPClient.getInstance().getMatchStatsForRound(getNumber(), new HTTPClient.ResultHandler<JsonArray<JsonObject>>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonArray<JsonObject> data, Exception exception) {
				if (completionHandler != null) {
					if (data != null) {
						completionHandler.onComplete(data);
					}
					else {
						completionHandler.onComplete(null);
					}
				}
			}
		});
	}
	
	public void refreshPlayers(final CompletionHandler<JsonArray<JsonObject>> completionHandler) {
		HTTPClient.getInstance().getPlayersForRound(getNumber(), new HTTPClient.ResultHandler<JsonObject>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject data, Exception exception) {
				if (completionHandler != null) {
					if (data != null) {
						// Only the "list" array of the response is passed on.
						JsonArray<JsonObject> players = data.getArrayOfObjects("list");
						completionHandler.onComplete(players);
					}
					else {
						completionHandler.onComplete(null);
					}
				}
			}
		});
	}

	public void refreshTeamStats(final CompletionHandler<TabularData> completionHandler) {
		HTTPClient.getInstance().getTeamStatsForRound(getNumber(), new HTTPClient.ResultHandler<JsonObject>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject data, Exception exception) {
				if (completionHandler != null) {
					if (data != null) {
						completionHandler.onComplete(new TabularData(data));
					}
					else {
						completionHandler.onComplete(null);
					}
				}
			}
		});
	}
	
	public void refreshPlayerStats(final CompletionHandler<TabularData> completionHandler) {
		HTTPClient.getInstance().getPlayerStatsForRound(getNumber(), new HTTPClient.ResultHandler<JsonObject>() {
			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject data, Exception exception) {
				if (completionHandler != null) {
					if (data != null) {
						TabularData tabularData = new TabularData(data);
						
						// rows that don't match the headers can't be presented
						if (tabularData.getRows().size() > 0 && tabularData.getRows().get(0).size() != tabularData.getHeaders().size()) {
							completionHandler.onComplete(null);
							return;
						}
						
						tabularData.setFirstDataColumnOffset(3); // columns before the stats
						// With the first data column at 3, the last offset is 9.
						tabularData.setLastDataColumnOffset(tabularData.getFirstDataColumnOffset() + 6); // six stat columns
						
						// Trimming happens only when there are more headers than the nine kept
						// columns.
						if (tabularData.getHeaders().size() > tabularData.getLastDataColumnOffset()) {
							
							// we need to strip out unwanted stats
							
							Set<Integer> indexSet = new TreeSet<Integer>();
							// The bound works out to the header count, so with 12 headers the set
							// is {9, 10, 11}.
							for (int i = tabularData.getLastDataColumnOffset(); i < tabularData.getLastDataColumnOffset() + (tabularData.getHeaders().size() - tabularData.getLastDataColumnOffset()); i++) {
								indexSet.add(i);
							}
							
							// remove the excess headers, then the same columns from each row
							
							Utils.removeObjectsAtIndexes(tabularData.getHeaders(), indexSet);
							
							// Bad rows are collected first and removed in one call rather than
							// while the loop indexes through them.
							Set<Integer> rowsToRemove = new TreeSet<Integer>();
							JsonArray player; 
							
							for (int i = 0; i < tabularData.getRows().size(); i++) {
								player = tabularData.getRows().get(i);
								// A row is dropped when it has fewer than two cells or its second
								// cell has no long player name.
								if (player.size() < 2 || (player.getObject(1).getObject("player").getObject("name").getString("long") == null)) {
									rowsToRemove.add(i);
								}
							}
							
							Utils.removeObjectsAtIndexes(tabularData.getRows(), rowsToRemove);
							
							for (JsonArray row : tabularData.getRows()) {
								// this is slightly opportunistic, but since some of the rows might not contain as much data as others, this might occasionally fail
								try {
									// Removes the same column indexes taken from the headers; any
									// exception here is swallowed and the loop moves on to the
									// next row.
									Utils.removeObjectsAtIndexes(row, indexSet);
								}
								catch (Exception e) {
									// nop
								}
							}
							
						}
						
						completionHandler.onComplete(tabularData);
					}
					else {
						completionHandler.onComplete(null);
					}
				}
			}
		});
	}
	
	public int getNumber() {
		// The number comes from the nested "round" object, which is also used for every stats
		// request.
		return getData().getObject("round").getInt("number");
	}
	
	public String getTitle() {
		String title = getStringCleanedWithNullCheck(getData().getObject("round").getObject("name").getString("long"));
		if (title == null) {
			// Falls back to a generated title, such as "Round 5" for round 5.
			title = String.format("Round %d", getNumber());
		}
		return title;
	}
	
	public String getShortTitle() {
		String title = getStringCleanedWithNullCheck(getData().getObject("round").getObject("name").getString("short"));
		if (title == null) {
			// The short form falls back to the bare number, such as "5".
			title = String.format("%d", getNumber());
		}
		return title;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized List<Match> getMatches() {
		
		// Synchronized so concurrent first calls build and sort the list only once.
		if (_matches == null) {
			
			_matches = new ArrayList<Match>();
			JsonArray<JsonObject> data = getData().getArrayOfObjects("matches");
			
			for (JsonObject match : data) {
				_matches.add(new Match(match));
			}
			
			// Dated matches sort in ascending time and undated matches go after them; two undated
			// matches compare equal.
			Collections.sort(_matches, new Comparator<Match>() {
				@Override
				public int compare(Match a, Match b) {
					if (a.getDateTime() != null && b.getDateTime() != null) {
						return a.getDateTime().compareTo(b.getDateTime());
					}
					else if (a.getDateTime() != null && b.getDateTime() == null) {
						return -1;
					}
					else if (a.getDateTime() == null && b.getDateTime() != null) {
						return 1;
					}
					else {
						return 0;
					}
				}
			});
			
		}
		
		return _matches;
		
	}
	
	public List<Team> getByeTeams() {
		
		List<Team> teams = new ArrayList<Team>();
		
		// Only rounds up to the last home-and-away round can have byes; later rounds return an
		// empty list.
		if (getNumber() <= Properties.getInstance().getLastHomeAwayRound()) {
			
			for (Team t : Teams.getInstance().allTeams()) {
				
				// Special and inactive teams are never reported as having a bye.
				if (!t.isSpecial() && t.isActive()) {
					
					boolean inRound = false;
					
					for (Match m : getMatches()) {
						// A team is in the round if it plays home or away in any match.
						if (m.getHomeTeamID() == t.getTeamID() || m.getAwayTeamID() == t.getTeamID()) {
							inRound = true;
							break;
						}
					}
					
					if (!inRound) {
						teams.add(t);
					}
					
				}
				
			}
			
		}
		
		return teams;
	}
	
	public boolean hasByeTeams() {
		return getByeTeams().size() > 0;
	}
	
	@Override
	public String toString() {
		return getTitle();
	}

}
