/*
 * Builds a white, vertical match header with a MatchScoreView on top and a row beneath it. That
 * row holds the home team's flag, name and score on the left, a mirrored away block on the right,
 * and a centred period or time label. The constructor builds the whole view tree once and keeps
 * the changeable views in fields. setMatch fills the score view, flags and short names, then calls
 * updateTimeLabel. updateTimeLabel can also be called on its own to refresh scores, colours and
 * the centre text. Because updateTimeLabel resets visibility and padding before it branches on
 * status, the same header can move from pre-match to live to final.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Team;
import au.com.solrotix.nowapps.models.Teams;

public class MatchStatsScoresHeader extends LinearLayout {

    private MatchScoreView _scoreView;
    private ImageView _homeTeamFlag;
    private TextView _homeTeamName;
    private TextView _homeTeamScore;
    private ImageView _awayTeamFlag;
    private TextView _awayTeamName;
    private TextView _awayTeamScore;
    private TextView _periodTimeLabel;

    public MatchStatsScoresHeader(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);

        // The score view goes first in this vertical layout, so it sits above the team row and
        // spans the full width.
        _scoreView = new MatchScoreView(context, true);
        addView(_scoreView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout scoresHolder = new RelativeLayout(context);
        addView(scoresHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Home team

        RelativeLayout homeScoresHolder = new RelativeLayout(context);
        homeScoresHolder.setId(2);
        // Padding of App.toPixels(9) on the left, top and right, with none at the bottom, so the
        // blocks sit directly on the header's lower edge.
        homeScoresHolder.setPadding(App.toPixels(9), App.toPixels(9), App.toPixels(9), 0);
        RelativeLayout.LayoutParams homeHolderParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        scoresHolder.addView(homeScoresHolder, homeHolderParams);
        {
            _homeTeamFlag = new ImageView(context);
            // Ids 3 and 4 exist so the name and score can be placed with RIGHT_OF and BELOW rules
            // that refer to these siblings.
            _homeTeamFlag.setId(3);
            // Flag size is 52 by 39 via App.toPixels; with no rules it sits at the top-left of the
            // home holder.
            RelativeLayout.LayoutParams homeFlagParams = new RelativeLayout.LayoutParams(
                    new LinearLayout.LayoutParams(
                            App.toPixels(52),
                            App.toPixels(39)
                    )
            );
            homeScoresHolder.addView(_homeTeamFlag, homeFlagParams);

            _homeTeamName = new TextView(context);
            _homeTeamName.setId(4);
            _homeTeamName.setTypeface(Typeface.DEFAULT_BOLD);
            _homeTeamName.setTextSize(14);
            _homeTeamName.setTextColor(Color.parseColor("#888888"));
            _homeTeamName.setPadding(App.toPixels(8), 0, 0, 0);
            RelativeLayout.LayoutParams homeNameParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            homeNameParams.addRule(RelativeLayout.RIGHT_OF, _homeTeamFlag.getId());
            // The negative top margins (-4 here and -9 on the score) pull the text upward, so the
            // large score sits tight under the name beside the flag.
            homeNameParams.setMargins(0, App.toPixels(-4), 0, 0);
            homeScoresHolder.addView(_homeTeamName, homeNameParams);

            _homeTeamScore = new TextView(context);
            _homeTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
            _homeTeamScore.setTextSize(30);
            _homeTeamScore.setTextColor(Color.parseColor("#888888"));
            _homeTeamScore.setPadding(App.toPixels(8), 0, 0, 0);
            RelativeLayout.LayoutParams homeScoreParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            homeScoreParams.addRule(RelativeLayout.RIGHT_OF, _homeTeamFlag.getId());
            // The name's id has to be set before this rule reads getId, or the score cannot be
            // anchored below it.
            homeScoreParams.addRule(RelativeLayout.BELOW, _homeTeamName.getId());
            homeScoreParams.setMargins(0, App.toPixels(-9), 0, 0);
            homeScoresHolder.addView(_homeTeamScore, homeScoreParams);
        }

        // Away team

        RelativeLayout awayScoresHolder = new RelativeLayout(context);
        awayScoresHolder.setId(10);
        awayScoresHolder.setPadding(App.toPixels(9), App.toPixels(9), App.toPixels(9), 0);
        RelativeLayout.LayoutParams awayHolderParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The home holder has no alignment rule, so it stays at the left; this rule pins the away
        // holder to the right edge.
        awayHolderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scoresHolder.addView(awayScoresHolder, awayHolderParams);
        {
            _awayTeamFlag = new ImageView(context);
            _awayTeamFlag.setId(11);
            RelativeLayout.LayoutParams awayFlagParams = new RelativeLayout.LayoutParams(
                    new LinearLayout.LayoutParams(
                            App.toPixels(52),
                            App.toPixels(39)
                    )
            );
            // Mirror of the home block: the flag is at the holder's right, the name and score sit
            // LEFT_OF it, and right gravity keeps the text against the flag.
            awayFlagParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            awayScoresHolder.addView(_awayTeamFlag, awayFlagParams);

            _awayTeamName = new TextView(context);
            _awayTeamName.setId(12);
            _awayTeamName.setTypeface(Typeface.DEFAULT_BOLD);
            _awayTeamName.setTextSize(14);
            _awayTeamName.setTextColor(Color.parseColor("#888888"));
            _awayTeamName.setGravity(Gravity.RIGHT);
            _awayTeamName.setPadding(0, 0, App.toPixels(8), 0);
            RelativeLayout.LayoutParams awayNameParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            awayNameParams.addRule(RelativeLayout.LEFT_OF, _awayTeamFlag.getId());
            awayNameParams.setMargins(0, App.toPixels(-4), 0, 0);
            awayScoresHolder.addView(_awayTeamName, awayNameParams);

            _awayTeamScore = new TextView(context);
            _awayTeamScore.setTypeface(Typeface.DEFAULT_BOLD);
            _awayTeamScore.setTextSize(30);
            _awayTeamScore.setTextColor(Color.parseColor("#888888"));
            _awayTeamScore.setGravity(Gravity.RIGHT);
            _awayTeamScore.setPadding(0, 0, App.toPixels(8), 0);
            RelativeLayout.LayoutParams awayScoreParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            awayScoreParams.addRule(RelativeLayout.LEFT_OF, _awayTeamFlag.getId());
            awayScoreParams.addRule(RelativeLayout.BELOW, _awayTeamName.getId());
            awayScoreParams.setMargins(0, App.toPixels(-9), 0, 0);
            awayScoresHolder.addView(_awayTeamScore, awayScoreParams);
        }

        // Period text

        _periodTimeLabel = new TextView(context);
        _periodTimeLabel.setTypeface(Typeface.DEFAULT_BOLD);
        _periodTimeLabel.setTextSize(17);
        _periodTimeLabel.setTextColor(Color.parseColor("#444444"));
        _periodTimeLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams periodTimeParams = new RelativeLayout.LayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        );
        // CENTER_IN_PARENT places the label midway across scoresHolder, between the two team
        // blocks, and CENTER gravity centres each line of multi-line text.
        periodTimeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scoresHolder.addView(_periodTimeLabel, periodTimeParams);
    }

    /**
     * Exposes the top score view so callers can update it directly, outside setMatch.
     */
    public MatchScoreView getScoreView() {
        return _scoreView;
    }

    /**
     * Both team IDs must resolve in Teams; a null Team would throw at getImage before any names
     * are set.
     */
    public void setMatch(Match match) {
        _scoreView.setMatch(match);

        // Teams

        Team homeTeam = Teams.getInstance().getTeam(match.getHomeTeamID());
        Team awayTeam = Teams.getInstance().getTeam(match.getAwayTeamID());

        _homeTeamFlag.setImageDrawable(homeTeam.getImage());
        _awayTeamFlag.setImageDrawable(awayTeam.getImage());
        _homeTeamName.setText(homeTeam.getShortName());
        _awayTeamName.setText(awayTeam.getShortName());

        updateTimeLabel(match);
    }

    /**
     * Builds the centre text piece by piece in builder, with each piece styled by spans over its
     * full length, and assigns it in a single setText at the end.
     */
    public void updateTimeLabel(Match match) {
        SpannableString periodTime;

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Scores show and the names sit at the top unless the match is still to start, also when
        // this header showed it before the start.
        _homeTeamScore.setVisibility(View.VISIBLE);
        _awayTeamScore.setVisibility(View.VISIBLE);
        _homeTeamName.setPadding(App.toPixels(8), 0, 0, 0);
        _awayTeamName.setPadding(0, 0, App.toPixels(8), 0);

        // Before the start, the scores are hidden and the names gain 13 top padding, so they drop
        // into the space the score would use beside the flag.
        if (match.getStatus() == Match.Status.PRE) {
            _homeTeamScore.setVisibility(View.GONE);
            _awayTeamScore.setVisibility(View.GONE);
            _homeTeamName.setPadding(App.toPixels(8), App.toPixels(13), 0, 0);
            _awayTeamName.setPadding(0, App.toPixels(13), App.toPixels(8), 0);

            String upcomingTime = Utils.upcomingTime(match.getDateTime());

            // With a time from Utils.upcomingTime, the label shows that time in the label's bold
            // 17 #444444 style, then a smaller grey second line such as "until kick-off", or
            // "until bounce" when App.brand.isAussieRules().
            if (upcomingTime != null) {
                periodTime = new SpannableString(upcomingTime);
                builder.append(periodTime);

                periodTime = new SpannableString(String.format("\nuntil %s", App.brand.isAussieRules() ? "bounce" : "kick-off"));
                periodTime.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                periodTime.setSpan(new AbsoluteSizeSpan(App.toPixels(12)), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // StyleSpan NORMAL overrides the label's bold typeface for this secondary line
                // only.
                periodTime.setSpan(new StyleSpan(Typeface.NORMAL), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(periodTime);
            } else {
                // Without an upcoming time, both lines are grey and small, e.g. "Awaiting" over
                // "kick-off".
                periodTime = new SpannableString(String.format("Awaiting\n%s", App.brand.isAussieRules() ? "bounce" : "kick-off"));
                periodTime.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                periodTime.setSpan(new AbsoluteSizeSpan(App.toPixels(12)), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                periodTime.setSpan(new StyleSpan(Typeface.NORMAL), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(periodTime);
            }
        } else if (match.getStatus() == Match.Status.LIVE) {
            // Score colour is set only in the live and final branches; the pre-match branch hides
            // the scores, so their colour does not matter there.
            _homeTeamScore.setTextColor(Utils.liveTextColor());
            _awayTeamScore.setTextColor(Utils.liveTextColor());

            // Live scores come from match.getStats(), while the final branch reads the totals on
            // match itself.
            _homeTeamScore.setText(String.format("%d", match.getStats().getHomeTeamScore()));
            _awayTeamScore.setText(String.format("%d", match.getStats().getAwayTeamScore()));

            // For football, the label has one line: elapsed time while within a period, otherwise
            // the current phase name.
            if (App.brand.isFootball()) {
                if (match.getStats().isWithinPeriod()) {
                    periodTime = new SpannableString(match.getStats().getElapsedTime());
                } else {
                    periodTime = new SpannableString(match.getStats().getCurrentPhase());
                }
                periodTime.setSpan(new ForegroundColorSpan(Utils.liveTextColor()), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(periodTime);
            } else {
                // For other brands, the phase is on the first line; within a period, the current
                // period's elapsed time is added as a smaller, normal-weight second line.
                periodTime = new SpannableString(match.getStats().getCurrentPhase());
                periodTime.setSpan(new ForegroundColorSpan(Utils.liveTextColor()), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(periodTime);

                if (match.getStats().isWithinPeriod()) {
                    builder.append("\n");

                    periodTime = new SpannableString(match.getStats().getCurrentPeriod().getElapsedTime());
                    periodTime.setSpan(new ForegroundColorSpan(Utils.liveTextColor()), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    periodTime.setSpan(new AbsoluteSizeSpan(App.toPixels(12)), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    periodTime.setSpan(new StyleSpan(Typeface.NORMAL), 0, periodTime.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(periodTime);
                }
            }
        } else {
            _homeTeamScore.setTextColor(Utils.lossDrawTextColour());
            _awayTeamScore.setTextColor(Utils.lossDrawTextColour());

            // Both scores start in the loss/draw colour, and each side meeting or beating the
            // other switches to the win colour. At 80-72 only home changes; at 70-70 both
            // comparisons hold, so both show the win colour.
            if (match.getHomeTeamScore() >= match.getAwayTeamScore()) {
                _homeTeamScore.setTextColor(Utils.winTextColour());
            }
            if (match.getHomeTeamScore() <= match.getAwayTeamScore()) {
                _awayTeamScore.setTextColor(Utils.winTextColour());
            }

            _homeTeamScore.setText(String.format("%d", match.getHomeTeamScore()));
            _awayTeamScore.setText(String.format("%d", match.getAwayTeamScore()));

            periodTime = new SpannableString("FINAL");
            builder.append(periodTime);
        }

        // The whole label text is replaced on each call, so nothing from an earlier status
        // remains.
        _periodTimeLabel.setText(builder);
    }
}
