/*
 * Single round button for RoundPicker: a label with a background image behind it, both centered
 * horizontally. setState switches between the two looks, showing the image with brand-colored text
 * when on, and hiding it with the light brand color when off.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;

public class RoundPickerButton extends RelativeLayout {

    private ImageView _bg;
    private TextView _label;

    public RoundPickerButton(Context context) {
        super(context);

        _bg = new ImageView(context);
        _bg.setImageDrawable(context.getResources().getDrawable(R.drawable.roundpicker_bg));
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _bg.setLayoutParams(bgParams);
        // Buttons start in the off look, matching the light label color set below.
        _bg.setVisibility(GONE);
        this.addView(_bg);

        _label = new TextView(context);
        _label.setTextColor(App.brand.getLightColor());
        _label.setGravity(Gravity.CENTER_HORIZONTAL);
        _label.setTypeface(Typeface.DEFAULT);
        _label.setTextSize(14);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Label position does not depend on the image, so hiding the image with GONE does not move
        // the text.
        labelParams.topMargin = App.toPixels(3);
        _label.setLayoutParams(labelParams);
        this.addView(_label);
    }

    public void setLabelText(String text) {
        _label.setText(text);
    }

    public void setState(boolean on) {
        if (on) {
            _bg.setVisibility(VISIBLE);
            _label.setTextColor(App.brand.getColor());
        } else {
            _bg.setVisibility(GONE);
            _label.setTextColor(App.brand.getLightColor());
        }
    }
}
