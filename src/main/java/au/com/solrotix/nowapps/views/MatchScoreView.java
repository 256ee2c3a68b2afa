/*
 * Renders one horizontal strip for a match. Before the match it shows a date and time label and a
 * venue label; otherwise it shows both teams' logos, short names and scores around a centre
 * progress label. setMatch stores the match, its stats and both teams, then calls bind, which
 * builds child views lazily and refreshes the parts that change. While attached to a window, the
 * view listens for stats broadcasts and rebinds when different stats for its match arrive.
 * forcePreStatus makes bind always take the pre-match layout, whatever the match status.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MatchScoreView extends LinearLayout {
	
	/**
	 * When true, bind shows the date and venue layout even for live or finished matches. It is set
	 * only by the constructor.
	 */
	private boolean _forcePreStatus = false;
	
	public static int getViewHeight() {
		return App.toPixels(25);
	}
	
	public MatchScoreView(Context context, boolean forcePreStatus) {
		super(context);
		setBackgroundColor(Color.parseColor("#e9e9e9"));
		_forcePreStatus = forcePreStatus;
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The listener is registered on each attach and removed on each detach with
		// removeObserver(this), so it only exists while the view is in a window.
		BroadcastCenter.getInstance().addObserver(this, "MatchStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
			@Override
			public void onReceive(Broadcast broadcast) {
				matchStatsUpdated(broadcast);
			}
		});
	}
	
	protected void onDetachedFromWindow() {
		BroadcastCenter.getInstance().removeObserver(this);
		super.onDetachedFromWindow();
	}
	
	private Match _match;
	private Team _homeTeam;
	private Team _awayTeam;
	
	/**
	 * bind returns early while _match is null, so nothing is drawn until this runs. Team names and
	 * logos are read only when their views are first created, so calling this again on the same
	 * instance updates scores, colours and progress but not those.
	 */
	public void setMatch(Match match) {
		_match = match;
		// Seeds the stats from the match so the progress label has data before the first
		// broadcast.
		_matchStats = match.getStats();
		_homeTeam = Teams.getInstance().getTeam(_match.getHomeTeamID());
		_awayTeam = Teams.getInstance().getTeam(_match.getAwayTeamID());
		bind();
	}
	
	private MatchStats _matchStats;
	
	/**
	 * Accepts a broadcast only when it carries stats, belongs to this match (or no match is set
	 * yet) and has a different entity tag from the stats already held. An equal tag skips the
	 * rebind. Stats accepted before setMatch are not shown, because bind returns early, and
	 * setMatch then replaces them with the match's own stats.
	 */
	void matchStatsUpdated(Broadcast broadcast) {
		MatchStats newStats = (MatchStats)broadcast.getObject();
		if (newStats != null)
			if (_match == null || newStats.getMatchID() == _match.getMatchID())
				if (_matchStats == null || !newStats.getEntityTag().equals(_matchStats.getEntityTag())) {
					_matchStats = newStats;
					bind();
				}
	}
	
	private ImageView _homeTeamImage;
	private TextView _homeTeamName;
	private TextView _homeTeamScore;
	private TextView _progress;
	private TextView _awayTeamScore;
	private TextView _awayTeamName;
	private ImageView _awayTeamImage;
	
	private TextView _dateLabel;
	private TextView _venueLabel;
	
	/**
	 * Static, so one formatter is created on first use in bind and shared by every instance.
	 */
	private static SimpleDateFormat _dateFormatter;
	
	/**
	 * Each child is created once and kept in its field, and later calls only rewrite texts and
	 * colours. Children are added left to right, and that order is their display order in the
	 * LinearLayout.
	 */
	private void bind() {
		if (_match == null)
			return;
		
		if (_match.getStatus() != Match.Status.PRE && !_forcePreStatus) {
			if (_dateLabel != null) {
				((ViewGroup)_dateLabel.getParent()).removeView(_dateLabel);
				_dateLabel = null;
			}
			
			if (_venueLabel != null) {
				((ViewGroup)_venueLabel.getParent()).removeView(_venueLabel);
				_venueLabel = null;
			}
			
			if (_homeTeamImage == null) {
				_homeTeamImage = new ImageView(getContext());
				_homeTeamImage.setImageDrawable(_homeTeam.getImage());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.toPixels(18), App.toPixels(14), 0f);
				params.setMargins(App.toPixels(9), App.toPixels(6), App.toPixels(5), 0);
				addView(_homeTeamImage, params);
			}
			
			if (_homeTeamName == null) {
				_homeTeamName = new TextView(getContext());
				_homeTeamName.setTextColor(Color.parseColor("#888888"));
				_homeTeamName.setTextSize(12f);
				_homeTeamName.setGravity(Gravity.CENTER_VERTICAL);
				_homeTeamName.setText(_homeTeam.getShortName());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MatchScoreView.getViewHeight(), 0f);
				addView(_homeTeamName, params);
			}
			
			if (_homeTeamScore == null) {
				_homeTeamScore = new TextView(getContext());
				_homeTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
				_homeTeamScore.setTextSize(12f);
				_homeTeamScore.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MatchScoreView.getViewHeight(), 0f);
				params.setMargins(App.toPixels(5), 0, 0, 0);
				addView(_homeTeamScore, params);
			}
			
			if (_progress == null) {
				_progress = new TextView(getContext());
				_progress.setTextSize(12f);
				_progress.setGravity(Gravity.CENTER);
				// Weight 1 lets the progress label take all spare width. This keeps each score
				// beside its team name and the progress text centred between them.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MatchScoreView.getViewHeight(), 1f);
				addView(_progress, params);
			}
			
			if (_awayTeamScore == null) {
				_awayTeamScore = new TextView(getContext());
				_awayTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
				_awayTeamScore.setTextSize(12f);
				_awayTeamScore.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MatchScoreView.getViewHeight(), 0f);
				params.setMargins(0, 0, App.toPixels(5), 0);
				addView(_awayTeamScore, params);
			}
			
			if (_awayTeamName == null) {
				_awayTeamName = new TextView(getContext());
				_awayTeamName.setTextColor(Color.parseColor("#888888"));
				_awayTeamName.setTextSize(12f);
				_awayTeamName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				_awayTeamName.setText(_awayTeam.getShortName());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MatchScoreView.getViewHeight(), 0f);
				addView(_awayTeamName, params);
			}
			
			if (_awayTeamImage == null) {
				_awayTeamImage = new ImageView(getContext());
				_awayTeamImage.setImageDrawable(_awayTeam.getImage());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(App.toPixels(18), App.toPixels(14), 0f);
				params.setMargins(App.toPixels(5), App.toPixels(6), App.toPixels(9), 0);
				addView(_awayTeamImage, params);
			}
			
			// Aussie rules shows goals.points.total: 12 goals and 8 points for a total of 80 reads
			// 12.8.80. Other brands show the total only.
			if (App.brand.isAussieRules()) {
				_homeTeamScore.setText(String.format("%d.%d.%d", _match.getHomeTeamGoals(), _match.getHomeTeamPoints(), _match.getHomeTeamScore()));
				_awayTeamScore.setText(String.format("%d.%d.%d", _match.getAwayTeamGoals(), _match.getAwayTeamPoints(), _match.getAwayTeamScore()));
			}
			else {
				_homeTeamScore.setText(String.format("%d", _match.getHomeTeamScore()));
				_awayTeamScore.setText(String.format("%d", _match.getAwayTeamScore()));
			}
			
			// Live scores share the live colour. Otherwise the higher total gets the win colour
			// and the lower the loss/draw colour, so 80 to 70 colours home as a win and away as a
			// loss. A tie gives both the win colour.
			if (_match.getStatus() == Match.Status.LIVE) {
				_homeTeamScore.setTextColor(Utils.liveTextColor());
				_awayTeamScore.setTextColor(Utils.liveTextColor());
			}
			else {
				if (_match.getHomeTeamScore() > _match.getAwayTeamScore()) {
					_homeTeamScore.setTextColor(Utils.winTextColour());
					_awayTeamScore.setTextColor(Utils.lossDrawTextColour());
				}
				else if (_match.getHomeTeamScore() < _match.getAwayTeamScore()) {
					_homeTeamScore.setTextColor(Utils.lossDrawTextColour());
					_awayTeamScore.setTextColor(Utils.winTextColour());
				}
				else {
					_homeTeamScore.setTextColor(Utils.winTextColour());
					_awayTeamScore.setTextColor(Utils.winTextColour());
				}
			}
			
			// Reset to normal on each bind because the label is reused and some branches below
			// switch it to bold.
			_progress.setTypeface(Typeface.DEFAULT);
			if (_match.getStatus() == Match.Status.LIVE) {
				_progress.setTextColor(Utils.liveTextColor());
				
				// Inside a period, football shows only the elapsed time. Other brands show "phase
				// - period time" with the phase bold: a 2-character phase bolds characters 0 to 2.
				if (_matchStats != null) {
					if (_matchStats.isWithinPeriod()) {
						SpannableString progressText;
						if (App.brand.isFootball()) {
							progressText = new SpannableString(_matchStats.getElapsedTime());
						}
						else {
							String phase = _matchStats.getCurrentPhase();
							progressText = new SpannableString(String.format("%s - %s", phase, _matchStats.getCurrentPeriod().getElapsedTime()));
							progressText.setSpan(new StyleSpan(Typeface.BOLD), 0, phase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						_progress.setText(progressText);
					}
					else {
						_progress.setTypeface(Typeface.DEFAULT_BOLD);
						_progress.setText(_matchStats.getCurrentPhase());
					}
				}
				else {
					// A live match with no stats yet still reads PRE.
					_progress.setTypeface(Typeface.DEFAULT_BOLD);
					_progress.setText("PRE");
				}
			}
			else {
				// Any status other than PRE or LIVE that reaches this branch is shown as FINAL.
				_progress.setTextColor(Color.parseColor("#666666"));
				_progress.setTypeface(Typeface.DEFAULT_BOLD);
				_progress.setText("FINAL");
			}
		}
		else {
			// Both labels get their text only here, when built. Later binds in this branch leave
			// them as they are, so a changed date or venue is not shown.
			if (_dateLabel == null) {
				if (_dateFormatter == null) {
					_dateFormatter = new SimpleDateFormat("EEE d MMM, yyyy");
					_dateFormatter.setCalendar(Calendar.getInstance(TimeZone.getDefault()));
				}
				
				_dateLabel = new TextView(getContext());
				_dateLabel.setTextColor(Color.parseColor("#888888"));
				_dateLabel.setTextSize(12f);
				_dateLabel.setGravity(Gravity.CENTER_VERTICAL);
				_dateLabel.setLines(1);
				_dateLabel.setEllipsize(TextUtils.TruncateAt.END);
				// The lower-cased time from Utils.time, then the date in the pattern above, both
				// taken from the same match date and time.
				_dateLabel.setText(String.format("%s, %s", Utils.time(_match.getDateTime()).toLowerCase(), _dateFormatter.format(_match.getDateTime())));
				// Date and venue both use weight 1 with single-line end ellipsizing, so they split
				// the width equally and long text is cut off.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MatchScoreView.getViewHeight(), 1f);
				params.setMargins(App.toPixels(9), 0, 0, 0);
				addView(_dateLabel, params);
			}
			
			if (_venueLabel == null) {
				_venueLabel = new TextView(getContext());
				_venueLabel.setTextColor(Color.parseColor("#888888"));
				_venueLabel.setTextSize(12f);
				_venueLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				_venueLabel.setLines(1);
				_venueLabel.setEllipsize(TextUtils.TruncateAt.END);
				_venueLabel.setText(_match.getStadium().getName());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MatchScoreView.getViewHeight(), 1f);
				params.setMargins(0, 0, App.toPixels(9), 0);
				addView(_venueLabel, params);
			}
		}
	}

}
