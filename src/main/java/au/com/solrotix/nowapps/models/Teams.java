/*
 * Holds the one shared team list, loaded by refresh from HTTPClient and stored wrapped under a
 * "teams" key. Each allTeams call builds fresh Team objects from that stored JSON, and getTeam
 * searches them in order by id.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Teams extends Model implements Serializable {

	private Teams() {
	}

	public static Teams getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void refresh(final CompletionHandler completionHandler) {
		HTTPClient.getInstance().getTeams(new HTTPClient.ResultHandler<JsonArray>() {

			@Override
			public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonArray data,
			        Exception error) {

				// SANITY CHECK: In case of error, substitute with an empty array (so that we don't get an NPException)
				if (data == null) {
					data = new JsonArray();
				}

				// TRICK: Wrap the 'teams' array in a JsonObject
				JsonObject teams = new JsonObject();
				// Model data is a JsonObject, so the array goes under the "teams" key that
				// allTeams reads back.
				teams.put("teams", data);

				setData(teams);

				getData().setEntityTag(data.getEntityTag());

				if (completionHandler != null) {
					// The handler receives null, not this Teams instance.
					completionHandler.onComplete(null);
				}
			}
		});
	}

	/**
	 * Returns null when no team has the id; every call rebuilds the full list first.
	 */
	public Team getTeam(int teamID) {
		for (Team team : allTeams()) {
			if (team.getTeamID() == teamID) {
				return team;
			}
		}
		return null;
	}

	/**
	 * With no data held yet this returns an empty list, and after a failed refresh the stored
	 * array is empty, which also gives an empty list.
	 */
	public synchronized List<Team> allTeams() {
		ArrayList<Team> teams = new ArrayList<Team>();
		if (this.getData() != null) {
			List<JsonObject> data = getData().getArrayOfObjects("teams");
			for (JsonObject team : data) {
				teams.add(new Team(team));
			}
		}
		return teams;
	}

	private static class SingletonHolder {

		public static final Teams INSTANCE = new Teams();
	}
}
