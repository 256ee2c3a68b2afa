/*
 * Variant of AdView for a small sponsor slot that keeps the parent's load flow but shows an "Odds"
 * text placeholder, requests a custom 53 by 25 ad size and never sends network extras, so the
 * position argument has no effect on the request. The transparent background set after super
 * replaces the colour that configure applied.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.solrotix.nowapps.fragments.ViewFragment;

import com.google.ads.AdSize;
import com.google.ads.mediation.admob.AdMobAdapterExtras;

public class BettingSponsorAdView extends AdView {

    public BettingSponsorAdView(Context context, ViewFragment viewFragment, Position position) {
        super(context, viewFragment, position);
        
        this.setBackgroundColor(Color.TRANSPARENT);
    }
    
    public BettingSponsorAdView(Context context) {
        // As with the parent, nothing is added until setViewFragment is called.
        super(context);
        
        this.setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    protected View getPlaceholderView(Context context) {
        TextView textView = new TextView(context);
        textView.setText("Odds");
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }
    
    @Override
    protected AdSize getAdSize() {
        return new AdSize(53, 25);
    }

    @Override
    protected AdMobAdapterExtras getExtras() {
        return null;
    }
}
