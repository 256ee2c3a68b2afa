/*
 * Builds one preview row comparing the home and away teams on a single statistic: betting odds,
 * ladder position, tipping percentage, recent streak or head-to-head record. Left and right
 * columns share the width around a fixed 88dp centre column. bindStats empties all three columns,
 * then runs the builder for the chosen Type. The builders re-attach labels, the centre image and
 * streak views that are created on first use and kept in fields, so a recycled row reuses them.
 * Side labels start in the loss/draw colour, and the builder switches the favoured side to the win
 * colour.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.models.MatchStats;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MatchStatsPreviewItem extends LinearLayout {
	
	/**
	 * Passed to each betting sponsor ad built for the odds type.
	 */
	ViewFragment _viewFragment;
	MatchStats _stats;
	Context _context;
	Type _type;
	
	FrameLayout _leftView, _centreView, _rightView;
	TextView _leftLabel, _centreLabel, _rightLabel;
	ImageView _centreImage;
	StreakView _leftStreakView, _rightStreakView;
	
	public MatchStatsPreviewItem(Context context, ViewFragment viewFragment) {
		super(context);
		_context = context;
		_viewFragment = viewFragment;
		
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(32)));
		
		addView(_leftView = new FrameLayout(context), new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		addView(_centreView = new FrameLayout(context), new android.widget.LinearLayout.LayoutParams(App.toPixels(88), LayoutParams.MATCH_PARENT, 0.0f));
		addView(_rightView = new FrameLayout(context), new android.widget.LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}
	
	public void bindStats(MatchStats stats, Type type) {
		// Null stats leave the row showing whatever it was last bound to.
		if(stats != null) {
			_stats = stats;
			_type = type;
			// Clearing first lets the ensure methods add their cached views again without any view
			// having two parents.
			purgeSubviews();
			
			switch(type) {
				case ODDS: buildOdds(); break;
				case LADDER: buildLadder(); break;
				case TIPS: buildTips(); break;
				case STREAK: buildStreak(); break;
				case HEAD_TO_HEAD: buildH2H(); break;
			}
		}
	}
	
	private void purgeSubviews() {
		FrameLayout[] columns = { _leftView, _centreView, _rightView };
		for(FrameLayout view : columns)
			view.removeAllViews();
	}
	
	/**
	 * Creates the centre image once, and adds it back only when a purge has detached it.
	 */
	private void ensureCentreImage() {
		if(_centreImage == null) {
			_centreImage = new ImageView(getContext());
			_centreImage.setScaleType(ImageView.ScaleType.CENTER);
		}
		if(_centreImage.getParent() == null)
			_centreView.addView(_centreImage);
	}
	
	private void ensureLabel(int gravity) {
		// needsInit starts as the left-label check and is replaced for CENTER or RIGHT, so the
		// gravity chooses which cached label is tested.
		boolean needsInit = _leftLabel == null;
		if(gravity == Gravity.CENTER)
			needsInit = _centreLabel == null;
		if(gravity == Gravity.RIGHT)
			needsInit = _rightLabel == null;
		
		if(needsInit) {
			TextView label = new TextView(getContext());
			label.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			label.setTextColor(Utils.lossDrawTextColour());
			
			if(gravity == Gravity.LEFT) {
				_leftView.addView(_leftLabel = label);
				label.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				label.setTextSize(14.0f);
			}
			if(gravity == Gravity.CENTER) {
				// The centre label keeps its grey colour across reuse, which is why the reuse
				// branch below does not reset it.
				_centreView.addView(_centreLabel = label);
				label.setTextColor(Color.parseColor("#666666"));
				label.setGravity(Gravity.CENTER);
				label.setTextSize(12.0f);
			}
			if(gravity == Gravity.RIGHT) {
				_rightView.addView(_rightLabel = label);
				label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				label.setTypeface(Typeface.DEFAULT_BOLD);
				label.setTextSize(14.0f);
			}
		} else {
			// A reused side label starts in the loss colour again; the build highlights the winner.
			if(gravity == Gravity.LEFT) {
				_leftView.addView(_leftLabel);
				_leftLabel.setTextColor(Utils.lossDrawTextColour());
			}
			if(gravity == Gravity.CENTER)
				_centreView.addView(_centreLabel);
			if(gravity == Gravity.RIGHT) {
				_rightView.addView(_rightLabel);
				_rightLabel.setTextColor(Utils.lossDrawTextColour());
			}
		}
	}
	
	private void ensureStreakViews() {
		// Padding is set only when a streak view is first created, and it then stays on the side
		// columns for every later type.
		if(_leftStreakView == null) {
			_leftView.setPadding(App.toPixels(9), App.toPixels(5), 0, App.toPixels(5));
			_leftStreakView = new StreakView(getContext());
		}
		if(_rightStreakView == null) {
			_rightView.setPadding(0, App.toPixels(5), App.toPixels(9), App.toPixels(5));
			_rightStreakView = new StreakView(getContext());
		}
		
		_leftView.addView(_leftStreakView);
		_rightView.addView(_rightStreakView);
	}
	
	private void buildOdds() {
		ensureLabel(Gravity.LEFT);
		ensureLabel(Gravity.RIGHT);
		
		float homeOdds = _stats.getHomeTeamOdds(), awayOdds = _stats.getAwayTeamOdds();
		_leftLabel.setText(String.format("$%.2f", homeOdds));
		_rightLabel.setText(String.format("$%.2f", awayOdds));
		
		// Lower odds mark the favourite, and equal odds highlight both; home 1.50 against away
		// 2.75 turns only "$1.50" to the win colour.
		if(homeOdds < awayOdds || homeOdds == awayOdds)
			_leftLabel.setTextColor(Utils.winTextColour());
		if(homeOdds > awayOdds || homeOdds == awayOdds)
			_rightLabel.setTextColor(Utils.winTextColour());
		
		// A new ad view is made on every bind and is dropped by the next purge.
		BettingSponsorAdView adView = new BettingSponsorAdView(_context, _viewFragment, AdView.Position.NONE);
		_centreView.addView(adView, new FrameLayout.LayoutParams(App.toPixels(53), App.toPixels(25), Gravity.CENTER));
	}
	
	private void buildLadder() {
		ensureLabel(Gravity.LEFT);
		ensureLabel(Gravity.CENTER);
		ensureLabel(Gravity.RIGHT);
		_centreLabel.setText("Ladder");
		
		int homePosition = _stats.getHomeTeamLadderPosition(), awayPosition = _stats.getAwayTeamLadderPosition();
		
		// A position of 0 counts as no ladder position, so both sides show "-" and keep the loss
		// colour.
		if(homePosition == 0 || awayPosition == 0) {
			_leftLabel.setText("-");
			_rightLabel.setText("-");
		} else {
			// A lower number is higher on the ladder; 3 against 7 highlights the left label, which
			// reads 3 followed by the ordinal suffix from Utils.
			if(homePosition < awayPosition || homePosition == awayPosition)
				_leftLabel.setTextColor(Utils.winTextColour());
			if(homePosition > awayPosition || homePosition == awayPosition)
				_rightLabel.setTextColor(Utils.winTextColour());
			
			
			_leftLabel.setText(String.format("%d%s", homePosition, Utils.getOrdinalStringFromInteger(homePosition)));
			_rightLabel.setText(String.format("%d%s", awayPosition, Utils.getOrdinalStringFromInteger(awayPosition)));
		}
		
	}
	
	private void buildTips() {
		ensureLabel(Gravity.LEFT);
		ensureLabel(Gravity.RIGHT);
		
		float homePercent = _stats.getHomeTeamTipping(), awayPercent = _stats.getAwayTeamTipping();
		
		// The higher tipping percentage wins; 62.5 against 37.5 shows "62.5%" highlighted beside
		// "37.5%".
		if(homePercent > awayPercent || homePercent == awayPercent)
			_leftLabel.setTextColor(Utils.winTextColour());
		if(homePercent < awayPercent || homePercent == awayPercent)
			_rightLabel.setTextColor(Utils.winTextColour());
		
		_leftLabel.setText(String.format("%.1f%%", homePercent));
		_rightLabel.setText(String.format("%.1f%%", awayPercent));
		
		ensureCentreImage();
		_centreImage.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.footy_tips));	
	}
	
	private void buildStreak() {
		ensureLabel(Gravity.CENTER);
		_centreLabel.setText("Streak");
		
		ensureStreakViews();
		
		// Arrays.asList gives a list view over the array, so reversing it and copying it back out
		// hands the streak view the entries in reverse of the order the stats return.
		List<String> homeStreak = Arrays.asList(_stats.getHomeTeamStreak());
		Collections.reverse(homeStreak);
		
		List<String> awayStreak = Arrays.asList(_stats.getAwayTeamStreak());
		Collections.reverse(awayStreak);
		
		_leftStreakView.streak = homeStreak.toArray(new String[homeStreak.size()]);
		_rightStreakView.streak = awayStreak.toArray(new String[awayStreak.size()]);
		
	}
	
	private void buildH2H() {
		ensureLabel(Gravity.CENTER);
		_centreLabel.setText("H2H");
		
		ensureStreakViews();
		
		// Same reversal as the streak type, applied to the head-to-head records.
		List<String> homeStreak = Arrays.asList(_stats.getHomeTeamHeadToHead());
		Collections.reverse(homeStreak);
		
		List<String> awayStreak = Arrays.asList(_stats.getAwayTeamHeadToHead());
		Collections.reverse(awayStreak);
		
		_leftStreakView.streak = homeStreak.toArray(new String[homeStreak.size()]);
		_rightStreakView.streak = awayStreak.toArray(new String[awayStreak.size()]);
		
	}
	
	/**
	 * Draws its streak entries with Utils.renderStreak inside the canvas clip bounds, passing a
	 * 10dp size.
	 */
	private class StreakView extends View {
		
		public String[] streak;
		
		public StreakView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Utils.renderStreak(streak, canvas.getClipBounds(), App.toPixels(10), canvas);
		}
		
	}
	
	/**
	 * Selects which builder bindStats runs.
	 */
	public enum Type {
		ODDS, LADDER, TIPS, STREAK, HEAD_TO_HEAD
	}
	
}
