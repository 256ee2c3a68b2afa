/*
 * Draws a score "worm" chart for one match: the home-minus-away margin plotted against elapsed
 * time as a step line around a central zero line, with home leads above it and away leads below
 * it. onSizeChanged stores the plotting rectangle, keeping a 30dp column on each side for team and
 * score labels, and onDraw needs those sizes to be set first. onDraw turns the playing events into
 * MatchStatsWormViewPoint values and scales them against a rounded maximum margin. It splits the
 * line into separate paths wherever the lead changes side, then fills and strokes each path in the
 * leading team's colour. Period shading, grid lines, score labels and rotated team names are drawn
 * around the chart.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.widget.AbsListView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Properties;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

import java.util.ArrayList;

public class MatchStatsWormView extends View {
	
	/**
	 * Set once in the constructor and read again on every draw, so the chart shows whatever this
	 * object holds at draw time.
	 */
	private MatchStats _matchStats;
	
	/**
	 * Rebuilt on each onDraw from the teams' primary colours; each fill paint uses the same colour
	 * passed through Utils.colorWithAlpha with 30.
	 */
	private Paint wormHomeLinePaint, wormHomeFillPaint;
	private Paint wormAwayLinePaint, wormAwayFillPaint;
	
	/**
	 * Written by onSizeChanged and read both by onDraw and by the inner point class; all are 0
	 * until the first size change.
	 */
	private int _wormRegionHeight, _wormRegionWidth;
	private int _wormXstart, _fullWidth;
	
	private static final Typeface labelTypeface = Typeface.DEFAULT_BOLD;
	/**
	 * These static paints are built once, when the class is first loaded, and all instances share
	 * them.
	 */
	private static final TextPaint periodLabelPaint;
	private static final Paint periodBackgroundPaint = new Paint();
	private static final Paint hardLinePaint;
	private static final Paint softLinePaint;
	private static final TextPaint scoreLabelPaint;
	private static final TextPaint teamLabelPaint;
	static {
		periodBackgroundPaint.setColor(Color.parseColor("#f7f7f7"));
		
		periodLabelPaint = new TextPaint();
		periodLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		periodLabelPaint.setTextSize(App.toPixels(16));
		periodLabelPaint.setTextAlign(Paint.Align.CENTER);
		periodLabelPaint.setTypeface(labelTypeface);
		periodLabelPaint.setColor(Color.parseColor("#dddddd"));
		
		hardLinePaint = new Paint();
		hardLinePaint.setColor(Color.parseColor("#cccccc"));
		hardLinePaint.setStrokeWidth(2.0f);
		
		softLinePaint = new Paint();
		softLinePaint.setColor(Color.parseColor("#33cccccc"));
		softLinePaint.setStrokeWidth(2.0f);
		
		// The TextPaint copy takes the flags, centre alignment and bold typeface of
		// periodLabelPaint, so it must come after that paint is set up; only size and colour are
		// changed here.
		scoreLabelPaint = new TextPaint(periodLabelPaint);
		scoreLabelPaint.setTextSize(App.toPixels(10));
		scoreLabelPaint.setColor(Color.parseColor("#aaaaaa"));
		
		teamLabelPaint = new TextPaint(periodLabelPaint);
		teamLabelPaint.setTextSize(App.toPixels(14));
		teamLabelPaint.setColor(Color.parseColor("#aaaaaa"));
	}

	public MatchStatsWormView(Context context, MatchStats matchStats) {
		super(context);
		_matchStats = matchStats;
		// AbsListView layout params let the view sit in a list; the fixed 101dp height is what the
		// hard-coded y positions in onDraw assume (period labels at 90dp, team label pivots at
		// 26dp and 76dp).
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, App.toPixels(101)));
		setBackgroundColor(Color.WHITE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		_fullWidth = w;
		// 30dp is taken from each side, the left for team names and the right for score labels.
		_wormRegionWidth = w-App.toPixels(60);
		_wormRegionHeight = h;
		_wormXstart = App.toPixels(30);
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Both teams are used without a null check, so both IDs must resolve to a Team.
		Team homeTeam = Teams.getInstance().getTeam(_matchStats.getHomeTeamID());
		Team awayTeam = Teams.getInstance().getTeam(_matchStats.getAwayTeamID());
		
		wormHomeLinePaint = new Paint();
		wormHomeLinePaint.setStrokeWidth(App.toPixels(2));
		wormHomeLinePaint.setStyle(Paint.Style.STROKE);
		wormHomeLinePaint.setColor(Color.parseColor(homeTeam.getPrimaryColour()));
		wormHomeFillPaint = new Paint();
		wormHomeFillPaint.setStyle(Paint.Style.FILL);
		wormHomeFillPaint.setColor(Utils.colorWithAlpha(Color.parseColor(homeTeam.getPrimaryColour()), 30));
		
		wormAwayLinePaint = new Paint();
		wormAwayLinePaint.setStrokeWidth(App.toPixels(2));
		wormAwayLinePaint.setStyle(Paint.Style.STROKE);
		wormAwayLinePaint.setColor(Color.parseColor(awayTeam.getPrimaryColour()));
		wormAwayFillPaint = new Paint();
		wormAwayFillPaint.setStyle(Paint.Style.FILL);
		wormAwayFillPaint.setColor(Utils.colorWithAlpha(Color.parseColor(awayTeam.getPrimaryColour()), 30));
		
		int totalSecs = _matchStats.getTotalSeconds();
		int maxScore = 0;
		
		ArrayList<MatchStatsWormViewPoint> points = new ArrayList<MatchStatsWormViewPoint>();
		for (MatchStats.Event event : _matchStats.getEvents()) {
			if (event instanceof MatchStats.PlayingEvent) {
				MatchStats.PlayingEvent playingEvent = (MatchStats.PlayingEvent) event;
				// Float division turns elapsed time into a fraction of the match; for example,
				// 1200 of 4800 seconds gives 0.25, a quarter of the way across.
				float time = (float) playingEvent.getElapsedMatchSeconds()/(float) totalSecs;
				// Positive when the home team leads, negative when the away team leads.
				int score = playingEvent.getHomeTeamScore() - playingEvent.getAwayTeamScore();
				points.add(new MatchStatsWormViewPoint(time, score));
				
				// The +1 in the rounding below keeps the scale strictly above this maximum: 0 or
				// 14 becomes 15, and 15 becomes 30, so maxScore is never zero and is always
				// divisible by 3.
				maxScore = Math.max(maxScore, Math.abs(playingEvent.getHomeTeamScore() - playingEvent.getAwayTeamScore()));
			}
		}
		
		// round the score scale up to the next multiple of 15
		maxScore = (int) (15*Math.ceil((double) (maxScore+1)/15d));
		
		// Integer division, so any leftover pixels stay unshaded at the right end;
		// getTotalPeriods() must be above zero.
		int periodWidth = _wormRegionWidth/_matchStats.getTotalPeriods();
		
		for (int p = 0;p < _matchStats.getTotalPeriods();p++) {
			
			// draw background
			
			int thisLeft = _wormXstart + (p*periodWidth);
			
			// Shades every other period, starting with the first.
			if (p % 2 == 0) {
				canvas.drawRect(new Rect(thisLeft, 0, thisLeft+periodWidth, _wormRegionHeight), periodBackgroundPaint);
			}
			
			// draw period label
			
			Properties.PeriodInfo period = Properties.getInstance().getPeriodInfo().get(p);
			
			// The label is centred in its period near the bottom; period info is looked up by
			// index, so the list needs at least getTotalPeriods() entries.
			canvas.drawText(period.getShortName(), thisLeft+(periodWidth/2), App.toPixels(90), periodLabelPaint);
		}
		
		// draw top border
		canvas.drawLine(0, 0, _fullWidth, 0, hardLinePaint);
		
		// draw left border (team label column)
		canvas.drawLine(_wormXstart, 0, _wormXstart, _wormRegionHeight, hardLinePaint);
		
		// draw right border (label column)
		canvas.drawLine(_wormXstart+_wormRegionWidth, 0, _wormXstart+_wormRegionWidth, _wormRegionHeight, hardLinePaint);
		
		// draw central score line
		canvas.drawLine(_wormXstart, _wormRegionHeight/2.0f, _wormXstart+_wormRegionWidth, _wormRegionHeight/2.0f, hardLinePaint);
		
		// draw worm
		
		if (points.size() > 0) {
			
			MatchStatsWormViewPoint prevPoint = points.get(0);
			// Consecutive paths always sit on opposite sides, so the parity of a path's index
			// picks its colour; 0 means the even-indexed paths belong to the home team.
			int nowOnHomePaint = prevPoint.isEvenOrHomeTeamWinning() ? 0 : 1;
			boolean homeSegment = prevPoint.isEvenOrHomeTeamWinning();
			
			ArrayList<Path> wormSegmentPaths = new ArrayList<Path>();
			
			Path currentSegmentPath = new Path();
			
			// Each worm starts on the zero line at the left border.
			float[] prevCoordsForZero = new float[] { _wormXstart, _wormRegionHeight/2.0f };
			currentSegmentPath.moveTo(prevCoordsForZero[0], prevCoordsForZero[1]);
			
			float farthestRight = 0.0f;
			
			for (int i = 0;i < points.size();i++) {
				
				MatchStatsWormViewPoint point = points.get(i);
				
				float[] coordsForZero = point.getCoordsForMaxScore(maxScore);
				
				// add segment along zero line
				
				currentSegmentPath.lineTo(coordsForZero[0], prevCoordsForZero[1]);
				
				// break if new segment
				
				if (homeSegment == point.isEvenOrHomeTeamWinning()) {
					// The lineTo above runs flat at the previous point's level to this point's x,
					// which makes a step chart; on the same side the line then moves straight up
					// or down to the new level.
					currentSegmentPath.lineTo(coordsForZero[0], coordsForZero[1]);
				}
				else {
					// finish existing segment
					currentSegmentPath.lineTo(coordsForZero[0], _wormRegionHeight/2.0f);
					// On a change of side, the old path ends on the zero line at this x. For
					// example, +3 followed by -2 gives one path that runs across at +3 and drops
					// to zero, then a new one from zero down to -2.
					wormSegmentPaths.add(currentSegmentPath);
					
					// start new segment
					currentSegmentPath = new Path();
					// The new path starts on the zero line at the same x, so the two paths meet
					// there.
					currentSegmentPath.moveTo(coordsForZero[0], _wormRegionHeight/2.0f);
					currentSegmentPath.lineTo(coordsForZero[0], coordsForZero[1]);
					
					// alternate line colour
					homeSegment = point.isEvenOrHomeTeamWinning();
				}
				
				farthestRight = coordsForZero[0];
				prevCoordsForZero = coordsForZero;
			}
			
			// extend last worm segment to the end once the match is over
			
			if (_matchStats.getStatus() == Match.Status.POST) {
				// After the match, the final level is carried flat to the right border; before
				// that the worm stops at the last event.
				currentSegmentPath.lineTo(_wormXstart+_wormRegionWidth, prevCoordsForZero[1]);
				farthestRight = _wormXstart+_wormRegionWidth;
			}
			// The open path is stored whether or not any change of side happened, so the list has
			// at least one path.
			wormSegmentPaths.add(currentSegmentPath);
			
			// draw worm fill
			if (farthestRight > 0) {
				for (int p = 0;p < wormSegmentPaths.size();p++) {
					
					// construct fill path
					Path segmentPath = wormSegmentPaths.get(p);
					// Filling works on a copy so that close() does not change the outline path
					// drawn later.
					Path fillPath = new Path(segmentPath);
					// Only the last path can end away from the zero line, so it first drops to the
					// zero line at farthestRight; close() then returns to its start, enclosing the
					// area between the worm and the zero line.
					if (p == wormSegmentPaths.size()-1) {
						fillPath.lineTo(farthestRight, _wormRegionHeight/2.0f);
					}
					fillPath.close();
					
					// render
					canvas.drawPath(fillPath, p % 2 == nowOnHomePaint ? wormHomeFillPaint : wormAwayFillPaint);
				}
			}
			
			// draw worm outline
			for (int p = 0;p < wormSegmentPaths.size();p++) {
				Path segmentPath = wormSegmentPaths.get(p);
				// Outlines are drawn after every fill so the strokes sit on top.
				canvas.drawPath(segmentPath, p % 2 == nowOnHomePaint ? wormHomeLinePaint : wormAwayLinePaint);
			}
		}
		
		// draw score grid lines
		float segHeight = _wormRegionHeight/6.0f;
		// The height is split into sixths: 3/6 is the zero line, 1/6 and 2/6 are home margins of
		// 2/3 and 1/3 of maxScore, and 4/6 and 5/6 are the matching away margins.
		canvas.drawLine(_wormXstart, segHeight, _wormXstart+_wormRegionWidth, segHeight, softLinePaint);
		canvas.drawLine(_wormXstart, segHeight*2, _wormXstart+_wormRegionWidth, segHeight*2, softLinePaint);
		// Inside the plot the zero line is already the hard line, so this soft line only crosses
		// the left label column.
		canvas.drawLine(0, segHeight*3, _wormXstart, segHeight*3, softLinePaint);
		canvas.drawLine(_wormXstart, segHeight*4, _wormXstart+_wormRegionWidth, segHeight*4, softLinePaint);
		
		// draw period stubs
		int stubWidth = periodWidth-(App.toPixels(30));
		// Each period gets two soft pieces at 5/6 height, one from each edge. For example, with
		// periodWidth 200px and 30dp equal to 60px, each piece is 70px long, leaving a 60px gap
		// above the period label.
		int stubSide = stubWidth/2;
		// The loop runs twice per entry of getPeriods(): an even s draws the left piece of period
		// s/2 and an odd s draws the right piece.
		for (int s = 0;s < _matchStats.getPeriods().size()*2;s++) {
			int period = s/2;
			if (s % 2 == 0) {
				canvas.drawLine(_wormXstart+(period*periodWidth), segHeight*5, _wormXstart+(period*periodWidth)+stubSide, segHeight*5, softLinePaint);
			}
			else {
				canvas.drawLine(_wormXstart+((period+1)*periodWidth)-stubSide, segHeight*5, _wormXstart+((period+1)*periodWidth), segHeight*5, softLinePaint);
			}
		}
		
		// draw label stubs
		float edgeStart = _wormXstart+_wormRegionWidth+1;
		// Ticks of 8dp at both ends of the right column mark the zero line and leave its middle
		// free for the "0" label.
		int edgeLength = App.toPixels(8);
		// left
		canvas.drawLine(edgeStart, segHeight*3, edgeStart+edgeLength, segHeight*3, softLinePaint);
		// right
		canvas.drawLine(_fullWidth-edgeLength, segHeight*3, _fullWidth, segHeight*3, softLinePaint);
		
		// draw score labels
		int scoreStep = maxScore/3;
		// scoreStep is exact because maxScore is a multiple of 15; for maxScore 30 the labels read
		// 20, 10, 0, 10, 20 from top to bottom, matching the lines at s*segHeight, and away
		// margins are shown without a sign.
		for (int s = 1;s <= 5;s++) {
			canvas.drawText(Integer.toString(Math.abs(s-3)*scoreStep), _wormXstart + _wormRegionWidth + App.toPixels(15), (s*segHeight) + App.toPixels(4), scoreLabelPaint);
		}
		
		// draw team labels
		
		canvas.save();
		{
			// Translate, rotate, translate turns the canvas -90 degrees around (15dp, 26dp), so
			// the centred name reads bottom to top in the upper, home half; save and restore keep
			// the rotation from affecting later drawing.
			canvas.translate(App.toPixels(15), App.toPixels(26));
			canvas.rotate(-90);
			canvas.translate(App.toPixels(-15), App.toPixels(-26));
			canvas.drawText(homeTeam.getShortName(), App.toPixels(15), App.toPixels(31), teamLabelPaint);
		}
		canvas.restore();
		
		canvas.save();
		{
			// The same rotation around a pivot at 76dp places the away name in the lower half.
			canvas.translate(App.toPixels(15), App.toPixels(76));
			canvas.rotate(-90);
			canvas.translate(App.toPixels(-15), App.toPixels(-76));
			canvas.drawText(awayTeam.getShortName(), App.toPixels(15), App.toPixels(81), teamLabelPaint);
		}
		canvas.restore();
	}
	
	/**
	 * An inner, non-static class so it can read the outer view's plot sizes; each instance holds
	 * one event's time fraction and margin.
	 */
	class MatchStatsWormViewPoint {
		
		private float _time;
		private int _score;
		
		public MatchStatsWormViewPoint(float time, int score) {
			_time = time;
			_score = score;
		}
		
		public boolean isEvenOrHomeTeamWinning() {
			// A tie counts as the home side, so going from a home lead to a tie keeps the same
			// path.
			return _score >= 0;
		}
		
		public float[] getCoordsForMaxScore(int maxScore) {
			float x = (_wormRegionWidth*_time)+_wormXstart;
			// The margin scales from the zero line by half the height; for example, with height
			// 100 and maxScore 15, +5 gives 50 - (5/15)*50 ≈ 33.3, above the line, and -15 gives
			// 100, the bottom edge.
			float y = ((0-(float)_score/maxScore)*(_wormRegionHeight/2.0f))+_wormRegionHeight/2.0f;
			return new float[] { x, y };
		}
	}
}
