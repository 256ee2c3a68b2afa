/*
 * Draws one tab of a match-detail mode selector: a bold, centred, uppercase label filling the tab.
 * When selected, the label turns white and a 4-unit bar in the brand colour is drawn along the
 * bottom. onSizeChanged caches the size that onDraw uses for the bar.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class MatchDetailModeSelectorTab extends LinearLayout {

    private Paint _paint;
    TextView _labelView;
    private int _viewHeight;
    private int _viewWidth;

    public MatchDetailModeSelectorTab(Context context, String label) {
        super(context);

        // LinearLayout skips onDraw by default, so without this the selection bar would never be
        // painted.
        setWillNotDraw(false);
        setOrientation(VERTICAL);

        _paint = new Paint();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(App.brand.getColor());

        _labelView = new TextView(context);
        _labelView.setGravity(Gravity.CENTER);
        _labelView.setTypeface(Typeface.DEFAULT_BOLD);
        _labelView.setTextColor(Color.GRAY);
        _labelView.setTextSize(14);
        _labelView.setText(label.toUpperCase());

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(_labelView, params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached so onDraw can place the bar without asking for measurements. Both stay 0 until
        // the first layout.
        _viewWidth = w;
        _viewHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        _labelView.setTextColor(selected ? Color.WHITE : Color.GRAY);
        // Forces a redraw so the bar appears or disappears as soon as the selection changes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Underline the selected tab
        if (isSelected()) {
            final int kHeight = App.toPixels(4);
            // Fills the bottom strip across the full width. For example, if the tab were 48 pixels
            // high and kHeight were 8, the bar would cover pixels 40 to 48.
            canvas.drawRect(0, _viewHeight - kHeight, _viewWidth, _viewHeight, _paint);
        }
    }
}
