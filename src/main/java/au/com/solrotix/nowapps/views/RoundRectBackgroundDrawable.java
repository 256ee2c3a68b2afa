/*
 * White rounded-rectangle drawable with all four corners rounded by the same radius of 4 units.
 * The radius is computed once, when the class is first loaded, via App.toPixels.
 */
package au.com.solrotix.nowapps.views;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import au.com.solrotix.nowapps.App;

public class RoundRectBackgroundDrawable extends ShapeDrawable {
    private static final int CORNER_RADIUS = App.toPixels(4);


    public RoundRectBackgroundDrawable() {
        super(new RoundRectShape(new float[]{CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS,
                CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS}, null, null));

        getPaint().setColor(Color.WHITE);
    }
}
