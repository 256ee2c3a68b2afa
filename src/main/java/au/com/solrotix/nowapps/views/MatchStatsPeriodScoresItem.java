/*
 * Builds one list row showing a team's score for each period of a match, with the team's image
 * drawn over the row's top-left corner. The constructor creates one label per slot and fills each
 * from the match stats, marking periods still in progress as live. It then calls layoutViews to
 * size the labels by their text: spacer labels holding a single space pad the row, and score
 * labels get a fixed width. Without stats, only the image is added.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.ScoreType;
import au.com.solrotix.nowapps.models.Team;

import java.util.ArrayList;
import java.util.List;

public class MatchStatsPeriodScoresItem extends FrameLayout {
	
	private int _totalPeriods;
	/**
	 * Set only for two-period matches, where a trailing spacer follows the scores.
	 */
	private boolean _hasLastSpacer;
	/**
	 * When true, labels show the cumulative counters instead of each period's own values; as a
	 * boolean field it starts false.
	 */
	private boolean _cumulativeScores;
	private List<TextView> _periodLabels;
	
	public MatchStatsPeriodScoresItem(Context context, Team team, Match match) {
		super(context);
		
		// Fixed 34dp height so the view works as a list row.
		this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(34)));
		
		if(match.getStats() != null) {
			LinearLayout container = new LinearLayout(context);
			addView(container, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			_totalPeriods = match.getStats().getTotalPeriods();
			// Slot count example: 4 periods give 5 labels (spacer, then periods 0 to 3); 2 periods
			// give 4 labels (spacer, periods 0 and 1, spacer).
			int periodLabelsToInitialise = _totalPeriods;
			if(periodLabelsToInitialise == 2) {
				periodLabelsToInitialise += 2;	// Prefix and suffix labels are used only when there are 2 total periods
				_hasLastSpacer = true;
			} else {
				periodLabelsToInitialise += 1;	// A single prefix label is used otherwise
			}
			_periodLabels = new ArrayList<TextView>(periodLabelsToInitialise);
			
			List<MatchStats.Period> periods = match.getStats().getPeriods();
			// A team that is not the home team reads the away scores.
			boolean isHomeTeam = match.getHomeTeamID() == team.getTeamID();
			int cumulativeGoals = 0;
			int cumulativePoints = 0;
			int cumulativeTotal = 0;
			for(int i=0; i<periodLabelsToInitialise; i++) {
				TextView label = new TextView(context);
				label.setGravity(Gravity.CENTER);
				label.setTextSize(16.0f);
				label.setTextColor(Color.parseColor("#444444"));
				
				// Slot 0 is a spacer, and so is the last slot in two-period matches; layoutViews
				// later finds spacers by this exact " " text.
				if(i == 0 || (i == periodLabelsToInitialise-1 && _hasLastSpacer)) {
					label.setText(" ");
				} else {
					// Slot i shows period i-1, and periods not yet present in the stats show "-".
					if(periods.size() > i-1) {
						int goals;
						if(isHomeTeam) {
							goals = match.getStats().getHomeTeamScore(i-1, ScoreType.GOAL);
						} else {
							goals = match.getStats().getAwayTeamScore(i-1, ScoreType.GOAL);
						}
						
						int points;
						if(isHomeTeam) {
							points = match.getStats().getHomeTeamScore(i-1, ScoreType.POINT);
						} else {
							points = match.getStats().getAwayTeamScore(i-1, ScoreType.POINT);
						}
						
						int total;
						if(isHomeTeam) {
							total = match.getStats().getHomeTeamScore(i-1, ScoreType.TOTAL);
						} else {
							total = match.getStats().getAwayTeamScore(i-1, ScoreType.TOTAL);
						}
						
						cumulativeGoals += goals;
						cumulativePoints += 0;
						cumulativeTotal += 0;
						
						// Aussie rules shows goals.points, so 3 goals and 2 points gives "3.2";
						// other codes show the total only.
						if(App.brand.isAussieRules())
							label.setText(String.format("%d.%d", _cumulativeScores ? cumulativeGoals : goals, _cumulativeScores ? cumulativePoints : points));
						else
							label.setText(String.format("%d", _cumulativeScores ? cumulativeTotal : total));
						
						// A period that is not complete is drawn bold in the live colour.
						if(!periods.get(i-1).isComplete()) {
							label.setTypeface(Typeface.DEFAULT_BOLD);
							label.setTextColor(Utils.liveTextColor());
						}
					} else {
						label.setText("-");
					}
				}
				
				container.addView(label);
				_periodLabels.add(label);
			}
			
			// Runs only after every label exists, because it sizes each one by its text.
			layoutViews();
		}

		// Added after the score container, so the FrameLayout draws the image on top of it, inset
		// 9dp from the top-left.
		ImageView image = new ImageView(context);
		image.setImageDrawable(team.getImage());
		LayoutParams params = new LayoutParams(App.toPixels(19), App.toPixels(14), Gravity.NO_GRAVITY);
		params.setMargins(App.toPixels(9), App.toPixels(9), 0, 0);
		addView(image, params);
	}
	
	/**
	 * Gives each " " spacer weight 1 so the spacers split the leftover width, and gives each score
	 * label a fixed 80dp; in a two-period row the two spacers therefore centre the two scores.
	 */
	private void layoutViews() {
		// Spacer labels share the remaining width; score labels get a fixed width
		for(int i=0; i<_periodLabels.size(); i++) {
			TextView label = _periodLabels.get(i);
			if(label.getText().equals(" ")) {
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
				params.weight = 1.0f;
				label.setLayoutParams(params);
			} else {
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(App.toPixels(80), LayoutParams.MATCH_PARENT);
				params.weight = 0.0f;
				label.setLayoutParams(params);
			}
		}
	}
	
}
