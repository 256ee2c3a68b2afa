/*
 * Sets up a StickyListHeadersListView with a transparent selector, no vertical fading edge and a
 * 1-unit light grey divider between rows.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import au.com.solrotix.nowapps.App;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListView extends StickyListHeadersListView {

    /**
     * Public and static so other views can reuse the divider colour, which matches the ladder row
     * border.
     */
    public static final int LIST_VIEW_SEPARATOR_COLOR = Color.parseColor("#ececec");

    public ListView(Context context) {
        super(context);

        setSelector(android.R.color.transparent);
        setVerticalFadingEdgeEnabled(false);
        setDivider(new ColorDrawable(LIST_VIEW_SEPARATOR_COLOR));
        setDividerHeight(App.toPixels(1));
    }
}
