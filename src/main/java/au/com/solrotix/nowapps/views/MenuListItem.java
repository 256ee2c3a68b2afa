/*
 * Builds a menu row with a 50dp square, centred icon and a bold white label placed to its right at
 * the same 50dp height; setText and setImageResource pass their values straight to those two
 * children.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;

public class MenuListItem extends RelativeLayout {
	
	private ImageView _imageView;
	private TextView _textLabel;

	public MenuListItem(Context context) {
		super(context);
		
		_imageView = new ImageView(context);
		// An ID is needed so that the label's RIGHT_OF rule can refer to the icon.
		_imageView.setId(124);
		_imageView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams imageViewParams = new LayoutParams(App.toPixels(50), App.toPixels(50));
		addView(_imageView, imageViewParams);
		
		_textLabel = new TextView(context);
		_textLabel.setTypeface(Typeface.DEFAULT_BOLD);
		// The size unit is the TextView default of scaled pixels.
		_textLabel.setTextSize(20);
		_textLabel.setTextColor(Color.WHITE);
		_textLabel.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, App.toPixels(50));
		labelParams.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
		addView(_textLabel, labelParams);
	}
	
	public void setText(String text) {
		_textLabel.setText(text);
	}
	
	public void setImageResource(int resourceID) {
		_imageView.setImageResource(resourceID);
	}
}
