/*
 * Builds a list row that shows either a news article or a tweet, with the mode fixed at
 * construction. Inside an inset, rounded-background layout it places an image on the left, a small
 * detail line above a bold title, a timestamp at the top right, and a body view below. The body
 * view is a summary TextView in NEWS mode and a TweetView in any other mode. setArticle and
 * setTweet fill the same shared labels, but each also writes to the body view of its own mode,
 * which is created only in that mode, so setArticle needs NEWS mode and setTweet needs TWEET mode.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.Utils;
import au.com.solrotix.nowapps.models.NewsArticle;

import twitter4j.Status;

public class NewsTweetListItem extends RelativeLayout {
	
	/**
	 * Decoded once, when the class first loads, from App.context resources; every row shares this
	 * bitmap.
	 */
	private static final Bitmap placeholderImage = BitmapFactory.decodeResource(App.context.getResources(), R.drawable.empty);
	
	private Mode _mode;
	
	private NewsArticle _article;
	private Status _tweet;
	
	private WebImageView _imageView;
	private TextView _detailTextLabel;
	private TextView _textLabel;
	private TextView _timestampLabel;
	private TextView _summaryLabel;
	private TweetView _tweetLabel;

	public NewsTweetListItem(Context context, Mode mode) {
		super(context);
		
		_mode = mode;
		
		int padding = App.toPixels(8);
		// The outer layout pads only left and right, while the inner layout pads all sides and
		// carries the rounded background, so each card is inset from the list edges.
		setPadding(padding, 0, padding, 0);
		
		RelativeLayout itemView = new RelativeLayout(context);
		itemView.setPadding(padding, padding, padding, padding);
		itemView.setBackgroundDrawable(new RoundRectBackgroundDrawable());
		addView(itemView);
		
		// image
		
		_imageView = new WebImageView(context);
		// These IDs are what the sibling RIGHT_OF and BELOW rules refer to.
		_imageView.setId(111);
		
		LayoutParams imageViewParams = new LayoutParams(App.toPixels(50), App.toPixels(50));
		imageViewParams.setMargins(0, 0, padding, 0);
		itemView.addView(_imageView, imageViewParams);
		
		// detail text label (usually source)
		
		_detailTextLabel = new TextView(context);
		_detailTextLabel.setId(222);
		_detailTextLabel.setTextSize(11);
		_detailTextLabel.setTypeface(Typeface.DEFAULT);
		_detailTextLabel.setTextColor(Color.parseColor("#aaaaaa"));
		
		LayoutParams detailTextLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		detailTextLabelParams.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
		itemView.addView(_detailTextLabel, detailTextLabelParams);
		
		// text label (usually title)
		
		_textLabel = new TextView(context);
		_textLabel.setId(333);
		_textLabel.setTextSize(16);
		_textLabel.setTypeface(Typeface.DEFAULT_BOLD);
		_textLabel.setTextColor(Color.parseColor("#444444"));
		
		LayoutParams textLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLabelParams.addRule(RelativeLayout.BELOW, _detailTextLabel.getId());
		textLabelParams.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
		itemView.addView(_textLabel, textLabelParams);
		
		// timestamp label
		
		_timestampLabel = new TextView(context);
		_timestampLabel.setId(444);
		_timestampLabel.setTextSize(11);
		_timestampLabel.setTypeface(Typeface.DEFAULT);
		_timestampLabel.setTextColor(Color.parseColor("#aaaaaa"));
		
		LayoutParams timestampParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the right edge and given no vertical rule, so it sits at the top, level with
		// the detail label.
		timestampParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		itemView.addView(_timestampLabel, timestampParams);
		
		// summary text label (news) / tweet text label (tweet)
		
		if (_mode == Mode.NEWS) {
			_summaryLabel = new TextView(context);
			_summaryLabel.setTextSize(15);
			_summaryLabel.setTypeface(Typeface.DEFAULT);
			_summaryLabel.setTextColor(Color.parseColor("#888888"));
			
			LayoutParams summaryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			summaryParams.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
			summaryParams.addRule(RelativeLayout.BELOW, _textLabel.getId());
			itemView.addView(_summaryLabel, summaryParams);
		}
		else {
			_tweetLabel = new TweetView(context);
			_tweetLabel.setTextSize(15);
			_tweetLabel.setTypeface(Typeface.DEFAULT);
			_tweetLabel.setTextColor(Color.parseColor("#444444"));
			// Links in the tweet take the brand colour, and LinkMovementMethod makes them respond
			// to taps.
			_tweetLabel.setLinkColor(App.brand.getColor());
			_tweetLabel.setMovementMethod(LinkMovementMethod.getInstance());
			
			LayoutParams tweetParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tweetParams.addRule(RelativeLayout.RIGHT_OF, _imageView.getId());
			tweetParams.addRule(RelativeLayout.BELOW, _textLabel.getId());
			itemView.addView(_tweetLabel, tweetParams);
		}
	}
	
	public void setArticle(NewsArticle article) {
		// A reference comparison skips rebinding, including the image request, when a recycled row
		// gets the same article object again.
		if (article != _article) {
			_article = article;
			_textLabel.setText(article.getTitle());
			_detailTextLabel.setText(article.getSource());
			_timestampLabel.setText(Utils.elapsedTime(article.getPublishDate()));
			// The shared placeholder bitmap is passed along with the image URL.
			_imageView.setImageBitmap(article.getImageURL(), placeholderImage);
			_summaryLabel.setText(_article.getSummary());
		}
	}
	
	public void setTweet(twitter4j.Status tweet) {
		// As in setArticle, the same tweet object is not bound twice.
		if (tweet != _tweet) {
			_tweet = tweet;
			_textLabel.setText(tweet.getUser().getName());
			// The screen name is shown with an @ prefix above the display name.
			_detailTextLabel.setText(String.format("@%s", tweet.getUser().getScreenName()));
			_timestampLabel.setText(Utils.elapsedTime(tweet.getCreatedAt()));
			_imageView.setImageBitmap(tweet.getUser().getBiggerProfileImageURL(), placeholderImage);
			_tweetLabel.setTweet(tweet);
		}
	}
	
	public enum Mode {
		NEWS,
		TWEET
	}
}
