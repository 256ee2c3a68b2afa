/*
 * Draws one fixture row: a white rounded card with the match status rotated up its left side, a
 * home and an away line each with flag, name and, once the match has started, score, and a bottom
 * line showing live play or the venue. Status and scores are read from the Match on every draw,
 * while the live line comes from a MatchStats object that a broadcast observer swaps for a newer
 * one before invalidating. The paints are static and shared by every row, so onDraw and
 * setTeamTextPaint set colour and typeface before each use.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Broadcast;
import au.com.solrotix.nowapps.BroadcastCenter;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.MatchStats;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

public class FixtureListItem extends FrameLayout {
    private static final Paint              BACKGROUND_PAINT    = new Paint();
    private static final TextPaint          STATUS_PAINT;
    private static final TextPaint          VENUE_ACTION_PAINT;
    private static final TextPaint          TEAM_NAME_PAINT;
    private static final TextPaint          TEAM_SCORE_PAINT;

    static {
        BACKGROUND_PAINT.setColor(Color.WHITE);
        
        STATUS_PAINT = new TextPaint();
        STATUS_PAINT.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        STATUS_PAINT.setTextSize(App.toPixels(15));
        STATUS_PAINT.setTextAlign(Paint.Align.CENTER);
        STATUS_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
        
        TEAM_NAME_PAINT = new TextPaint();
        TEAM_NAME_PAINT.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TEAM_NAME_PAINT.setTextSize(App.toPixels(15));
        
        // Copies the name paint's flags and size once here; typeface and colour are copied again
        // before every use by setTeamTextPaint.
        TEAM_SCORE_PAINT = new TextPaint(TEAM_NAME_PAINT);
        TEAM_SCORE_PAINT.setTextAlign(Paint.Align.RIGHT);
        
        VENUE_ACTION_PAINT = new TextPaint();
        VENUE_ACTION_PAINT.setFlags(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        VENUE_ACTION_PAINT.setTextSize(App.toPixels(11));
    }

    private Match          _match;
    /**
     * Starts as the match's own stats and may be null; the live line is drawn only when it is set.
     */
    private MatchStats     _stats;
    private Team           _homeTeam;
    private Team           _awayTeam;
    
    private int                                 _viewWidth;
    private int                                 _viewHeight;

    @SuppressWarnings("deprecation")
    public FixtureListItem(Context context, Match match) {
        super(context);

        _match = match;
        _stats = match.getStats();
        
        // The teams are looked up once here, so later draws keep using these two objects.
        _homeTeam = Teams.getInstance().getTeam(_match.getHomeTeamID());
        _awayTeam = Teams.getInstance().getTeam(_match.getAwayTeamID());
        
        setWillNotDraw(false);
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(88)));
        setBackgroundColor(Color.parseColor("#e8e8e8"));

        // Every row observes every stats broadcast; matchStatsUpdated keeps only those for this
        // row's match.
        BroadcastCenter.getInstance().addObserver(this, "MatchStatsUpdatedBroadcast", new BroadcastCenter.OnReceiveListener() {
            @Override
            public void onReceive(Broadcast broadcast) {
                matchStatsUpdated(broadcast);
            }
        });
    }

    private void matchStatsUpdated(Broadcast broadcast) {
        MatchStats stats = (MatchStats) broadcast.getObject();
        if (stats != null && stats.getMatchID() == _match.getMatchID()) {
            // A matching entity tag, compared ignoring case, counts as the same data and causes no
            // redraw; the first stats object, when none is held, always gets through.
            if (_stats == null || !stats.getEntityTag().equalsIgnoreCase(_stats.getEntityTag())) {
                this._stats = stats;
                
                bindData();
            }
        }
    }

    /**
     * Only invalidates; onDraw reads _match and _stats again each time.
     */
    private void bindData() {
        invalidate();
    }

    public Match getMatch() {
        return _match;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        _viewWidth = w;
        _viewHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scores come from the Match, not from _stats, so a stats broadcast alone does not change
        // them.
        int homeTeamScore = _match.getHomeTeamScore();
        int awayTeamScore = _match.getAwayTeamScore();
        Match.Status matchStatus = _match.getStatus();

        String status = null;
        int hOffset = App.toPixels(8);
        int boxingHeight = _viewHeight - hOffset;

        // Sets both the label and the shared paint's colour; PRE shows the match time in upper
        // case.
        switch (matchStatus) {
        case PRE:
            status = Utils.time(_match.getDateTime()).toUpperCase();
            STATUS_PAINT.setColor(Color.parseColor("#666666"));
            break;
        case LIVE:
            status = "LIVE";
            STATUS_PAINT.setColor(Color.parseColor("#cc6000"));
            break;
        case POST:
            status = "FINAL";
            STATUS_PAINT.setColor(Color.parseColor("#0a9b07"));
            break;
        default:
            break;
        }

        Rect r = new Rect();

        canvas.drawRoundRect(new RectF(App.toPixels(8), 0, _viewWidth - App.toPixels(8), boxingHeight), App.toPixels(4), App.toPixels(4), BACKGROUND_PAINT);

        canvas.save();

        // Same turn as the bye rows: x = boxingHeight / 2 centres the label along the card's
        // height, and y puts its baseline the text height plus 17 units in from the view's left
        // edge.
        canvas.translate(_viewWidth, boxingHeight);
        canvas.rotate(-90);
        STATUS_PAINT.getTextBounds(status, 0, status.length(), r);
        canvas.drawText(status, boxingHeight / 2, 0 - _viewWidth + r.height() + App.toPixels(17), STATUS_PAINT);

        canvas.restore();
        
        // Flag box at x 37 and y 10, sized 26 by 19, in units passed through App.toPixels.
        int flagHOffset = App.toPixels(37);
        int flagVOffset = App.toPixels(10);
        int flagWidth = App.toPixels(26);
        int flagHeight = App.toPixels(19);
        
        int teamNameHeight = App.toPixels(16);
        
        // Must run before the home name and score are drawn, since the shared paints still hold
        // the last team's style.
        setTeamTextPaint(homeTeamScore, awayTeamScore, matchStatus, true);

        Rect homeFlagRect = new Rect(flagHOffset, flagVOffset, flagHOffset + flagWidth, flagVOffset + flagHeight);
        canvas.drawBitmap(_homeTeam.getImage().getBitmap(), null, homeFlagRect, null);
        // The name starts 8 units right of the flag, at 37 + 26 + 8 = 71, with its baseline 16
        // below the flag top.
        canvas.drawText(_homeTeam.getName(), flagHOffset + flagWidth + App.toPixels(8),  teamNameHeight + flagVOffset, TEAM_NAME_PAINT);

        // No score before the match; from LIVE on, the right-aligned score ends 18 units from the
        // right edge.
        if (matchStatus != Match.Status.PRE) {
            canvas.drawText(Integer.valueOf(homeTeamScore).toString(), _viewWidth - App.toPixels(18), App.toPixels(15) + flagVOffset, TEAM_SCORE_PAINT);
        }
        
        // Move down by the flag height and the stroke padding

        flagVOffset += flagHeight + App.toPixels(6);
        
        // Restyles for the away team, whose colour differs from the home team's after the match
        // when one side won.
        setTeamTextPaint(homeTeamScore, awayTeamScore, matchStatus, false);
        
        // flagVOffset is now 10 + 19 + 6 = 35, so the away line starts there; the step after it
        // reaches 35 + 19 + 15 = 69, the bottom line's baseline.
        Rect awayFlagRect = new Rect(flagHOffset, flagVOffset, flagHOffset + flagWidth, flagVOffset + flagHeight);
        canvas.drawBitmap(_awayTeam.getImage().getBitmap(), null, awayFlagRect, null);
        canvas.drawText(_awayTeam.getName(),  flagHOffset + flagWidth + App.toPixels(8), teamNameHeight + flagVOffset, TEAM_NAME_PAINT);

        if (matchStatus != Match.Status.PRE) {
            canvas.drawText(Integer.valueOf(awayTeamScore).toString(), _viewWidth - App.toPixels(18), App.toPixels(15) + flagVOffset, TEAM_SCORE_PAINT);
        }
        
        // Move down by the flag height and the line spacing to the bottom line

        flagVOffset += flagHeight + App.toPixels(15);
        

        // The live line needs both LIVE status and stats; a live match without stats shows the
        // venue.
        if (matchStatus == Match.Status.LIVE && _stats != null) {
            boolean isWithinPeriod = _stats.isWithinPeriod();
            
            String actionString;
            
            // The string always starts with the elapsed time or the phase name
            if (isWithinPeriod) {
                // Football shows only the elapsed time; otherwise the phase name, a space, then
                // the current period's elapsed time.
                if (App.brand.isFootball()) {
                    // Soccer only shows the elapsed time
                    actionString = _stats.getElapsedTime();
                } else {
                    // Show a phase name and elapsed time
                    actionString = String.format("%s %s", _stats.getCurrentPhase(), _stats.getCurrentPeriod().getElapsedTime());
                }
            } else {
                // Show a phase name
                actionString = _stats.getCurrentPhase();
            }
            
            // Only show last playing event if we're in a period
            if (isWithinPeriod) {
                // The latest event is appended after " - " only within a period, so between
                // periods only the phase name shows.
                MatchStats.PlayingEvent event = _stats.getLastPlayingEvent();
                if (event != null) {
                    actionString += String.format(" - %s", event.getDescription(!App.brand.isFootball()));
                }
            }

            VENUE_ACTION_PAINT.setColor(Utils.liveTextColor());
            canvas.drawText(actionString, flagHOffset, flagVOffset, VENUE_ACTION_PAINT);
        } else {
            // Venue name for PRE, POST, or LIVE without stats.
            VENUE_ACTION_PAINT.setColor(Color.parseColor("#aaaaaa"));
            canvas.drawText(_match.getStadium().getName(), flagHOffset, flagVOffset, VENUE_ACTION_PAINT);
        }
    }
    
    /**
     * Styles the shared name paint for one side, then copies its typeface and colour onto the
     * score paint so name and score match.
     */
    private void setTeamTextPaint(int homeTeamScore, int awayTeamScore, Match.Status matchStatus, boolean forHomeTeam) {
        switch(matchStatus) {
        case PRE:
            TEAM_NAME_PAINT.setTypeface(Typeface.DEFAULT);
            TEAM_NAME_PAINT.setColor(Color.parseColor("#444444"));
            break;
        case LIVE:
            TEAM_NAME_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
            TEAM_NAME_PAINT.setColor(Color.parseColor("#cc6000"));
            break;
        case POST:
            TEAM_NAME_PAINT.setTypeface(Typeface.DEFAULT_BOLD);
            TEAM_NAME_PAINT.setColor(Color.parseColor("#666666"));
            // After the match only the side with the higher score gets the highlight colour; e.g.
            // 80 to 75 highlights home and greys away, and a draw greys both.
            if (forHomeTeam) {
                if (homeTeamScore > awayTeamScore)
                    TEAM_NAME_PAINT.setColor(Color.parseColor("#034b92"));
                else
                    TEAM_NAME_PAINT.setColor(Color.parseColor("#666666"));
            } else {
                if (awayTeamScore > homeTeamScore)
                    TEAM_NAME_PAINT.setColor(Color.parseColor("#034b92"));
                else
                    TEAM_NAME_PAINT.setColor(Color.parseColor("#666666"));
            }
            break;
        default:
            break;
        }
        
        TEAM_SCORE_PAINT.setTypeface(TEAM_NAME_PAINT.getTypeface());
        TEAM_SCORE_PAINT.setColor(TEAM_NAME_PAINT.getColor());
    }
}
