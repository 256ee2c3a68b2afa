/*
 * Builds one settings row: a title in 20-point black text padded by 15 units on every side, and a
 * 1-pixel divider along the bottom. The divider fills the width but starts after the same left
 * padding as the text, so it lines up with the title rather than the screen edge.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class SettingsListItem extends RelativeLayout {


    public SettingsListItem(Context context, String title) {
        super(context);

        final int padding = App.toPixels(15);

        TextView textLabel = new TextView(context);
        textLabel.setId(333);
        textLabel.setTextSize(20);
        textLabel.setTypeface(Typeface.DEFAULT);
        textLabel.setTextColor(Color.parseColor("#000000"));
        textLabel.setText(title);
        textLabel.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(textLabel, lp);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#ececec"));
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineParams.leftMargin = padding;
        addView(line, lineParams);
    }
}
