/*
 * Builds a white video card: a thumbnail, a translucent rounded play button centred over it and a
 * bold title beneath. populate fills in the title and loads the thumbnail from a URL built from
 * the video's key, showing a shared placeholder until it arrives.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.models.Video;

public class VideoListItem extends RelativeLayout {

	Context				_context;
	
	VideoContext		_videoContext;
	
	RelativeLayout		_holder;
	WebImageView		_thumb;
	ImageView			_playButton;
	TextView			_title;
	
	/**
	 * Decoded once when the class loads, so App.context must be set before the first card is
	 * created.
	 */
	private final static Bitmap placeholderImage = BitmapFactory.decodeResource(App.context.getResources(), R.drawable.empty);
	

	public VideoListItem(Context context, VideoContext videoContext) {
		super(context);
		
		_context = context;
		
		_videoContext = videoContext;
		
		int padding = App.toPixels(8);
		
		// List cards get only side padding; match cards are padded on all four sides.
		if (_videoContext == VideoContext.LIST) {
			setPadding(padding,0,padding,0);
		} else {
			setPadding(padding,padding,padding,padding);
		}
		
		_holder = new RelativeLayout(context);
		_holder.setBackgroundColor(Color.WHITE);
		addView(_holder);
		
		_thumb = new WebImageView(context);
		_thumb.setId(225);
		// The height is 59% of the screen width less App.toPixels(16), the two 8-unit side
		// paddings; an inner width of 1000 px gives 590 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (App.screenWidth - App.toPixels(16)) * 59 / 100);
		_holder.addView(_thumb,params);
		
		float cornerRadius = App.toPixels(6);
		// Eight radii, an x and y pair for each of the four corners.
		float[] outer = new float[] { cornerRadius,cornerRadius,cornerRadius,cornerRadius, cornerRadius,cornerRadius,cornerRadius,cornerRadius};
		
		RoundRectShape rect = new RoundRectShape((outer), null, null);
		
		final ShapeDrawable roundRect = new ShapeDrawable(rect);
		
		// The 0x99 alpha leaves the black backdrop partly see-through over the thumbnail.
		roundRect.getPaint().setColor(Color.parseColor("#99000000"));
		
		_playButton = new ImageView(context);
		_playButton.setScaleType(ImageView.ScaleType.CENTER);
		_playButton.setBackgroundDrawable(roundRect);
		_playButton.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_media_play));
		
		params = new RelativeLayout.LayoutParams(App.toPixels(50), App.toPixels(50));
		params.addRule(CENTER_IN_PARENT);
		_holder.addView(_playButton,params);
		
		_title = new TextView(context);
		_title.setId(333);
		_title.setTextSize(16);
		_title.setTypeface(Typeface.DEFAULT_BOLD);
		_title.setTextColor(Color.parseColor("#444444"));
		_title.setPadding(10, 4, 10, 4);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The below rule works only because the thumbnail was given an id.
		params.addRule(RelativeLayout.BELOW, _thumb.getId());
		_holder.addView(_title, params);
		
	}
	
	
	public void populate(Video video) {
		_title.setText(video.getTitle());
		
		final String botrThumbURL = "http://content.jwplatform.com/thumbs/" + video.getKey() + "-720.jpg";
		
		_thumb.setImageBitmap(botrThumbURL, placeholderImage);
	}
	
	public enum VideoContext {
		LIST,
		MATCH
	}
}
