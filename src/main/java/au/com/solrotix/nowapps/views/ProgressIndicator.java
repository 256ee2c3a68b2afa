/*
 * Shows a modal spinner as a full-screen overlay with a rounded, translucent box centered on it.
 * The overlay swallows every touch, so views beneath it do not respond while it is shown. show
 * attaches the overlay to the activity's content and hide detaches it from whatever parent holds
 * it; both check the current parent first, so repeated calls have no effect.
 */
package au.com.solrotix.nowapps.views;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class ProgressIndicator extends RelativeLayout {

    private Activity _activity;
    private TextView _refreshingLabel;

    public ProgressIndicator(Activity activity) {
        super(activity);

        _activity = activity;

        // consume all touches so nothing underneath can be touched while shown
        this.setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                return true;
            }
        });

        // create box
        LinearLayout box = new LinearLayout(_activity);
        box.setOrientation(LinearLayout.VERTICAL);
        float radius = App.toPixels(8);
        // RoundRectShape takes an x and y radius for each of the four corners, so all eight
        // entries share one radius to round every corner equally.
        RoundRectShape boxShape = new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius, radius, radius }, null, null);
        ShapeDrawable boxDrawable = new ShapeDrawable(boxShape);
        boxDrawable.getPaint().setColor(0xCC000000);
        box.setBackgroundDrawable(boxDrawable);
        box.setPadding(App.toPixels(10), App.toPixels(10), App.toPixels(10), App.toPixels(10));
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(box, boxParams);

        // spinner view
        RelativeLayout relativeSpinner = new RelativeLayout(_activity);
        // The holder fills the box so the spinner can be centered inside it by RelativeLayout
        // rules.
        LinearLayout.LayoutParams spinnerHolderParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        spinnerHolderParams.setMargins(0, 0, 0, 0);
        box.addView(relativeSpinner, spinnerHolderParams);

        ProgressBar spinner = new ProgressBar(_activity);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(App.toPixels(35), App.toPixels(35));
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeSpinner.addView(spinner, spinnerParams);
    }

    /**
     * Skipped when already attached, because a view that already has a parent cannot be added
     * again.
     */
    public void show() {
        if (getParent() == null) {
            _activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }
}
