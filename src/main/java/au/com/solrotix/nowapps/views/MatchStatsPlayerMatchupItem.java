/*
 * Shows a home player and an away player side by side in one list row, divided by a 1px separator
 * line. The constructor builds both halves once, and bind pushes a pair of player JSON objects
 * into them, so a recycled row can be rebound. Each half places a fixed-width number column beside
 * a name stacked over a position.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonObject;

public class MatchStatsPlayerMatchupItem extends LinearLayout {
	
	PlayerView _homePlayerView;
	PlayerView _awayPlayerView;

	public MatchStatsPlayerMatchupItem(Context context) {
		super(context);
		
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Both halves have zero width and weight 1, so they split the width equally around the
		// fixed separator.
		addView(_homePlayerView = new PlayerView(context), new android.widget.LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		
		View vertical = new View(context);
		vertical.setBackgroundColor(ListView.LIST_VIEW_SEPARATOR_COLOR);
		addView(vertical, new android.widget.LinearLayout.LayoutParams(App.toPixels(1), LayoutParams.MATCH_PARENT, 0.0f));
		
		addView(_awayPlayerView = new PlayerView(context), new android.widget.LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
	}
	
	public void bind(JsonObject homeTeamPlayer, JsonObject awayTeamPlayer) {
		_homePlayerView.setPlayer(homeTeamPlayer);
		_awayPlayerView.setPlayer(awayTeamPlayer);
	}
	
	private class PlayerView extends LinearLayout {
		
		TextView _numberLabel, _nameLabel, _positionLabel;
		
		/**
		 * Horizontal by LinearLayout default: the 32dp number column comes first, then a
		 * name/position stack takes the remaining width.
		 */
		public PlayerView(Context context) {
			super(context);
			setPadding(App.toPixels(1), App.toPixels(5), App.toPixels(9), App.toPixels(6));
			
			_numberLabel = new TextView(context);
			_numberLabel.setTypeface(Typeface.DEFAULT_BOLD);
			_numberLabel.setTextSize(13.0f);
			_numberLabel.setTextColor(Color.parseColor("#444444"));
			_numberLabel.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(_numberLabel, new android.widget.LinearLayout.LayoutParams(App.toPixels(32), LayoutParams.WRAP_CONTENT, 0.0f));
			
			LinearLayout namePosition = new LinearLayout(context);
			namePosition.setOrientation(LinearLayout.VERTICAL);
			addView(namePosition, new android.widget.LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			
			_nameLabel = new TextView(context);
			_nameLabel.setTypeface(Typeface.DEFAULT_BOLD);
			_nameLabel.setTextSize(13.0f);
			_nameLabel.setTextColor(Color.parseColor("#444444"));
			namePosition.addView(_nameLabel);
			
			_positionLabel = new TextView(context);
			_positionLabel.setTextSize(11.0f);
			_positionLabel.setTextColor(Color.parseColor("#888888"));
			namePosition.addView(_positionLabel);
		}
		
		/**
		 * A null player clears all three labels, so a reused half shows nothing from its previous
		 * binding.
		 */
		public void setPlayer(JsonObject player) {
			if(player != null) {
				_numberLabel.setText(player.getString("number"));
				
				// The name is either a nested object, whose "short" entry is shown, or a plain
				// value shown through toString.
				Object name = player.get("name");
				if(name instanceof JsonObject) {
					name = ((JsonObject)name).getString("short");
				}
				
				_nameLabel.setText(name.toString());
				_positionLabel.setText(player.getString("position"));
				
				// A position of "UNKNOWN", in any letter case, is shown as blank.
				if(_positionLabel.getText().toString().equalsIgnoreCase("UNKNOWN"))
					_positionLabel.setText("");
			} else {
				_numberLabel.setText(null);
				_nameLabel.setText(null);
				_positionLabel.setText(null);
			}
		}
		
	}
	
}
