/*
 * Builds a two-column injury list for a match, home team on the left and away team on the right,
 * split by a thin vertical line. The constructor picks each team's entry from the injury JSON.
 * Each column then stacks one row per injured player, showing the team jersey, the player's short
 * name, and the injury with its estimated return. A team with no entry, or an entry without a
 * player array, gets an empty column.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

public class MatchStatsInjuriesItem extends LinearLayout {
	
	private InjuryListView _homeInjuriesView;
	private InjuryListView _awayInjuriesView;
	
	public MatchStatsInjuriesItem(Context context, Team homeTeam, Team awayTeam, JsonObject injuryData) {
		super(context);
		
		JsonObject homeInjuries = getInjuries(homeTeam.getTeamID(), injuryData);
		JsonObject awayInjuries = getInjuries(awayTeam.getTeamID(), injuryData);
		
		_homeInjuriesView = new InjuryListView(context, homeInjuries);
		// Both columns use zero width and weight 1, so they split the width equally whatever their
		// content.
		addView(_homeInjuriesView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		
		_awayInjuriesView = new InjuryListView(context, awayInjuries);
		addView(_awayInjuriesView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		
		// Vertical line
		View verticalLine = new View(context);
		verticalLine.setBackgroundColor(ListView.LIST_VIEW_SEPARATOR_COLOR);
		// Inserted at index 1 after both columns exist, so it lands between them. Its fixed 1-unit
		// width takes no weighted space.
		addView(verticalLine, 1, new LinearLayout.LayoutParams(App.toPixels(1), LayoutParams.MATCH_PARENT, 0f));
	}
	
	/**
	 * Linear search of the "list" array that returns the first entry whose team.id equals teamID,
	 * or null when none does. Every entry is read as having a team object.
	 */
	private JsonObject getInjuries(int teamID, JsonObject injuryData) {
		for (JsonObject injuries : injuryData.getArrayOfObjects("list")) {
			if (injuries.getObject("team").getInt("id") == teamID)
				return injuries;
		}
		
		return null;
	}
	
	private class InjuryListView extends LinearLayout {
		
		public InjuryListView(Context context, JsonObject injuries) {
			super(context);
			
			setPadding(0, 0, 0, App.toPixels(9));
			setOrientation(LinearLayout.VERTICAL);
			
			// Checking both the entry and its player array leaves the column empty instead of
			// failing.
			if (injuries != null && injuries.getArrayOfObjects("player") != null) {
				for (JsonObject player : injuries.getArrayOfObjects("player")) {
					// The team ID comes from the same entry getInjuries matched, so it is the
					// column's own team.
					InjuryPlayerView playerView = new InjuryPlayerView(context, player, injuries.getObject("team").getInt("id"));
					addView(playerView);
				}
			}
		}
	}
	
	private class InjuryPlayerView extends RelativeLayout {
		
		private ImageView _jerseyImage;
		private TextView _nameLabel;
		private TextView _injuryLabel;
		
		public InjuryPlayerView(Context context, JsonObject player, int teamID) {
			super(context);
			
			setPadding(0, App.toPixels(9), App.toPixels(9), 0);
			
			_jerseyImage = new ImageView(context);
			// IDs 10 and 20 only need to be unique within this row's RelativeLayout, because the
			// rules refer to siblings; every row reuses them.
			_jerseyImage.setId(10);
			_jerseyImage.setImageDrawable(Teams.getInstance().getTeam(teamID).getJerseyImage());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(App.toPixels(15), App.toPixels(18));
			params.setMargins(App.toPixels(9), 0, App.toPixels(8), 0);
			addView(_jerseyImage, params);
			
			_nameLabel = new TextView(context);
			_nameLabel.setId(20);
			_nameLabel.setTypeface(Typeface.DEFAULT_BOLD);
			_nameLabel.setTextColor(Color.parseColor("#444444"));
			_nameLabel.setTextSize(14f);
			_nameLabel.setText(player.getObject("name").getString("short"));
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.RIGHT_OF, _jerseyImage.getId());
			rParams.setMargins(0, App.toPixels(-2), 0, 0);
			addView(_nameLabel, rParams);
			
			_injuryLabel = new TextView(context);
			_injuryLabel.setTypeface(Typeface.DEFAULT);
			_injuryLabel.setTextColor(Color.parseColor("#888888"));
			_injuryLabel.setTextSize(12f);
			// Two lines: the injury text, then "Return: " followed by the estimated return, both
			// read from the player object.
			_injuryLabel.setText(String.format("%s\nReturn: %s", player.getString("injury"), player.getString("estReturn")));
			rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rParams.addRule(RelativeLayout.RIGHT_OF, _jerseyImage.getId());
			rParams.addRule(RelativeLayout.BELOW, _nameLabel.getId());
			rParams.setMargins(0, App.toPixels(-2), 0, 0);
			addView(_injuryLabel, rParams);
		}
		
	}

}
