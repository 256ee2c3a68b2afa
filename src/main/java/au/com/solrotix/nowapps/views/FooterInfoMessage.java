/*
 * Adds a white footer block to a list: a 6-unit light grey strip on top, then a centred small grey
 * label below it. Callers supply the text through getLabel, since the constructor leaves the label
 * empty.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class FooterInfoMessage extends LinearLayout {

    private TextView _label;

    public FooterInfoMessage(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(0, 0, 0, App.toPixels(6));

        View spacer = new View(context);
        spacer.setBackgroundColor(Color.parseColor("#e9e9e9"));
        // The third argument is the layout weight. A weight of 0 keeps the strip at its fixed
        // height, while the label's weight of 1 lets it take any extra vertical space.
        addView(spacer, new LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(6), 0));

        _label = new TextView(context);
        _label.setGravity(Gravity.CENTER);
        _label.setTextColor(Color.parseColor("#888888"));
        _label.setTextSize(10);
        _label.setTypeface(Typeface.DEFAULT);
        addView(_label, new LayoutParams(LayoutParams.MATCH_PARENT, App.toPixels(23), 1));
    }

    /**
     * Returns the live label itself, so text or style set by the caller shows directly in the
     * footer.
     */
    public TextView getLabel() {
        return _label;
    }
}
