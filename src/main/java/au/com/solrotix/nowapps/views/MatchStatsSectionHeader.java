/*
 * Builds a fixed-height grey section row: bold main text centred between a smaller grey left label
 * and a right-aligned grey right label. The side labels have zero width and weight 1, so they
 * split the leftover width equally and keep the main text centred whatever the side text lengths.
 * getViewHeight supplies the height for every child and for the row's own list layout params.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class MatchStatsSectionHeader extends LinearLayout {

    /**
     * Static, so callers can size rows without an instance; each call recomputes App.toPixels(30).
     */
    public static int getViewHeight() {
        return App.toPixels(30);
    }

    public MatchStatsSectionHeader(Context context, String mainText, String leftText, String rightText) {
        super(context);
        setBackgroundColor(Color.parseColor("#e9e9e9"));

        // left label
        TextView leftLabel = new TextView(context);
        leftLabel.setTextSize(12);
        leftLabel.setTextColor(Color.parseColor("#888888"));
        leftLabel.setGravity(Gravity.CENTER_VERTICAL);
        leftLabel.setText(leftText);
        // Zero width with weight 1 gives this label half of the space the main label leaves.
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, getViewHeight(), 1f);
        leftParams.setMargins(App.toPixels(9), 0, 0, 0);
        addView(leftLabel, leftParams);

        // main label
        TextView mainLabel = new TextView(context);
        mainLabel.setTypeface(Typeface.DEFAULT_BOLD);
        mainLabel.setTextSize(12);
        mainLabel.setTextColor(Color.parseColor("#444444"));
        mainLabel.setGravity(Gravity.CENTER);
        mainLabel.setText(mainText);
        // Weight 0 with WRAP_CONTENT makes the main label exactly as wide as its text.
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getViewHeight(), 0f);
        addView(mainLabel, mainParams);

        // right label
        TextView rightLabel = new TextView(context);
        rightLabel.setTextSize(12);
        rightLabel.setTextColor(Color.parseColor("#888888"));
        rightLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rightLabel.setText(rightText);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, getViewHeight(), 1f);
        rightParams.setMargins(0, 0, App.toPixels(9), 0);
        addView(rightLabel, rightParams);

        // AbsListView params give the row full width and the fixed height when it is placed in a
        // list.
        setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getViewHeight()));
    }
}
