/*
 * One list row describing a single match event: the team jersey on the left, the player's long
 * name above the event type and its timing, and the running score on the right. The constructor
 * builds the view tree once and bindEvent only fills it, so a row can be rebound to another event.
 * The match is kept only to tell which side a scoring event belongs to.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Teams;

public class MatchStatsEventView extends LinearLayout {
	
	private Match _match;
	private ImageView _imageView;
	private TextView _textLabel;
	private TextView _detailTextLabel;
	private TextView _periodInfo;
	private TextView _score;
	
	public MatchStatsEventView(Context context, Match match) {
		super(context);
		
		// AbsListView params give the row full width and a fixed 49-unit height inside a list.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, App.toPixels(49)));
		setPadding(App.toPixels(9), 0, App.toPixels(9), 0);
		_match = match;
		
		_imageView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.toPixels(22), App.toPixels(26), 0f);
		params.setMargins(0, App.toPixels(11), App.toPixels(9), 0);
		addView(_imageView, params);
		
		RelativeLayout labelHolder = new RelativeLayout(context);
		// Zero width with weight 1 makes the label block take all width the jersey and score leave
		// free.
		addView(labelHolder, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		
		_textLabel = new TextView(context);
		// IDs 10 and 20 exist so the RelativeLayout rules below can position siblings against
		// these labels.
		_textLabel.setId(10);
		_textLabel.setTypeface(Typeface.DEFAULT_BOLD);
		_textLabel.setTextSize(16f);
		_textLabel.setTextColor(Color.parseColor("#444444"));
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The negative bottom margin pulls the second line up closer to the name.
		rParams.setMargins(0, App.toPixels(4), 0, App.toPixels(-3));
		labelHolder.addView(_textLabel, rParams);
		
		_detailTextLabel = new TextView(context);
		_detailTextLabel.setId(20);
		_detailTextLabel.setTextSize(16f);
		rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.BELOW, _textLabel.getId());
		labelHolder.addView(_detailTextLabel, rParams);
		
		_periodInfo = new TextView(context);
		_periodInfo.setTextSize(12f);
		_periodInfo.setTextColor(Color.parseColor("#888888"));
		rParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rParams.addRule(RelativeLayout.BELOW, _textLabel.getId());
		// Period info sits on the second line directly after the event type, so the two read as
		// one line.
		rParams.addRule(RelativeLayout.RIGHT_OF, _detailTextLabel.getId());
		rParams.setMargins(0, App.toPixels(2), 0, 0);
		labelHolder.addView(_periodInfo, rParams);
		
		_score = new TextView(context);
		_score.setTextSize(16f);
		_score.setTextColor(Color.parseColor("#888888"));
		_score.setGravity(Gravity.CENTER_VERTICAL);
		addView(_score, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0f));
	}
	
	/**
	 * Type matching is case-insensitive. Goal and Penalty Goal gain an exclamation mark and count
	 * as scores, and Red Card is flagged. The second check sees the already rewritten "Goal!",
	 * which cannot match, so a plain goal stays a goal.
	 */
	public void bindEvent(MatchStats.PlayingEvent event) {
		String type = event.getType();
		
		boolean isScore = false;
		if (type.equalsIgnoreCase("Goal")) {
			type = "Goal!";
			isScore = true;
		}
		if (type.equalsIgnoreCase("Penalty Goal")) {
			type = "Penalty Goal!";
			isScore = true;
		}
		
		boolean isRedCard = false;
		if (type.equalsIgnoreCase("Red Card"))
			isRedCard = true;
		
		// The team lookup result is dereferenced, so the event's team ID must be known to Teams.
		_imageView.setImageDrawable(Teams.getInstance().getTeam(event.getTeamID()).getJerseyImage());
		_textLabel.setText(event.getLongPlayerName());
		_detailTextLabel.setTypeface(isScore || isRedCard ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// Scores use the brand colour, red cards a fixed red, and every other type grey. Only
		// scores and red cards are bold.
		_detailTextLabel.setTextColor(isScore ? App.brand.getColor() : isRedCard ? Color.parseColor("#d80a0a") : Color.parseColor("#888888"));
		_detailTextLabel.setText(type);
		
		// Football shows elapsed match time; other brands show the period and the time within it.
		if (App.brand.isFootball())
			_periodInfo.setText(String.format(" - %s", event.getElapsedMatchTime()));
		else
			_periodInfo.setText(String.format(" - %s - %s", event.getPeriod(), event.getElapsedPeriodTime()));
		
		String homeScoreString = String.format("%d", event.getHomeTeamScore());
		String awayScoreString = String.format("%d", event.getAwayTeamScore());
		// The separator " - " is three characters, so the away score starts at
		// homeScoreString.length() + 3. For "2 - 10", characters 0 to 1 highlight home and 4 to 6
		// highlight away.
		SpannableString score = new SpannableString(String.format("%s - %s", homeScoreString, awayScoreString));
		if (isScore) {
			// Any scoring team ID other than the home ID highlights the away score.
			if (event.getTeamID() == _match.getHomeTeamID()) {
				score.setSpan(new ForegroundColorSpan(App.brand.getColor()), 0, homeScoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				score.setSpan(new StyleSpan(Typeface.BOLD), 0, homeScoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else {
				score.setSpan(new ForegroundColorSpan(App.brand.getColor()), homeScoreString.length() + 3, homeScoreString.length() + 3 + awayScoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				score.setSpan(new StyleSpan(Typeface.BOLD), homeScoreString.length() + 3, homeScoreString.length() + 3 + awayScoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		_score.setText(score);
	}

}
