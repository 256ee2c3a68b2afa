/*
 * Wraps one team's JSON object and reads its id, names, colours and flags from it on every call.
 * Images come from drawable resources named after the lowercased short name, so a team with short
 * name "ABC" uses team_abc and team_abc_jersey.
 */
package au.com.solrotix.nowapps.models;

import android.graphics.drawable.BitmapDrawable;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonObject;

public class Team extends Model {

	Team(JsonObject data) {
		super(data);
	}

	public int getTeamID() {
		return getData().getInt("id");
	}

	public String getName() {
		return getData().getObject("name").getString("long");
	}

	public String getShortName() {
		return getData().getObject("name").getString("short").toUpperCase();
	}

	public String getPrimaryColour() {
		return getData().getObject("colour").getString("primary");
	}

	public String getSecondaryColour() {
		return getData().getObject("colour").getString("secondary");
	}

	public BitmapDrawable getImage() {
		int id =
		        App.context.getResources().getIdentifier("team_" + getShortName().toLowerCase(), "drawable",
		                App.context.getPackageName());
		// getIdentifier returns 0 when no drawable has that name, which becomes a null image.
		return id == 0 ? null : (BitmapDrawable) App.context.getResources().getDrawable(id);
	}

	public BitmapDrawable getJerseyImage() {
		int id =
		        App.context.getResources().getIdentifier("team_" + getShortName().toLowerCase() + "_jersey", "drawable",
		                App.context.getPackageName());

		return id == 0 ? null : (BitmapDrawable) App.context.getResources().getDrawable(id);
	}

	public boolean isSpecial() {
		return getData().getBoolean("special");
	}

	public boolean isActive() {
		return getData().getBoolean("active");
	}

	@Override
	public String toString() {
		// Pads the short name on the left to four characters, so "ABC" becomes " ABC".
		return String.format("%1$4s", getShortName()).toUpperCase();
	}
}
