/*
 * Wraps a banner from the Google ads SDK in a frame that shows a placeholder until the banner
 * covers it. configure sets the background and adds the placeholder. If the static switch is on
 * and an ad unit suffix is known, it then adds a full-size banner on top and starts a load. The
 * suffix comes from a ViewFragment, either through the three-argument constructor or later through
 * setViewFragment; the one-argument constructor builds nothing until that call. Subclasses change
 * the placeholder, the banner size and the network extras by overriding the three protected hooks
 * that configure calls.
 */
package au.com.solrotix.nowapps.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.models.Properties;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.admob.AdMobAdapterExtras;

public class AdView extends FrameLayout {
    /**
     * Static, so the switch covers every instance; when false, only the background and placeholder
     * appear.
     */
    private static boolean                  GOOGLE_DFP_ENABLED          = true;

    private com.google.ads.AdView           _banner;
    private String                          _adUnitSuffix;
    private Position                        _position;
    private Context _context;
    
    public static enum Position {
        NONE, TOP, BOTTOM
    };

    public AdView(Context context, ViewFragment viewFragment, Position position) {
        super(context);
        
        _adUnitSuffix = viewFragment.getDFPAdUnitSuffix();
        _position = position;
        _context = context;
        // configure runs inside this constructor, so a subclass's overrides of the protected hooks
        // execute before that subclass's own fields are set and must not rely on them.
        configure(context);
    }
    
    public AdView(Context context) {
        super(context);
        
        _position = Position.NONE;
        _context = context;
     }
    
    public void setViewFragment(ViewFragment viewFragment) {
        _adUnitSuffix = viewFragment.getDFPAdUnitSuffix();
        // configure only adds children and removes none added by an earlier call.
        configure(_context);
    }
    
    private void configure(Context context) {
        setBackgroundColor(Color.parseColor("#dadada"));
        
        // Add a placeholder View first
        addView(getPlaceholderView(context));
        
        // Now add the actual ad
        if (GOOGLE_DFP_ENABLED && _adUnitSuffix != null) {
            // The unit ID joins the configured prefix and the fragment's suffix with a dot, e.g.
            // prefix P and suffix home give P.home.
            String adUnitID = Properties.getInstance().getGoogleDFPPrefix() + "." + _adUnitSuffix;
            
            // The SDK constructor takes an Activity, so the context given to this view must be one
            // or the cast throws ClassCastException.
            _banner = new com.google.ads.AdView((Activity) context, getAdSize(), adUnitID);
            
            LayoutParams bannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            _banner.setLayoutParams(bannerLayoutParams);
            // Added after the placeholder, so the frame draws the banner over it.
            addView(_banner);
            
            _banner.setAdListener(new AdListener() {
                @Override
                public void onReceiveAd(Ad ad) {}
                @Override
                public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {}
                @Override
                public void onPresentScreen(Ad ad) {}
                @Override
                public void onDismissScreen(Ad ad) {}
                @Override
                public void onLeaveApplication(Ad ad) {}
            });
            
            AdRequest request = new AdRequest();
            // Extras are attached only when getExtras returns non-null, which here means TOP or
            // BOTTOM; the hook is called again to pass them, building a new object.
            if (getExtras() != null)
                request.setNetworkExtras(getExtras());
            _banner.loadAd(request);
        }
    }
    
    public static int getViewHeight() {
        return App.toPixels(50);
    }

    protected View getPlaceholderView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ad_placeholder));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }
    
    protected AdSize getAdSize() {
        return AdSize.BANNER;
    }
    
    /**
     * Sets key "pos" to "top" or "bottom"; NONE falls through the switch to null, so the request
     * carries no extras.
     */
    protected AdMobAdapterExtras getExtras() {
        AdMobAdapterExtras extra =  new AdMobAdapterExtras();
        switch(this._position) {
        case TOP:
            extra.addExtra("pos", "top");
            return extra;
        case BOTTOM:
            extra.addExtra("pos", "bottom");
            return extra;
        }
        
        return null;
    }
}
