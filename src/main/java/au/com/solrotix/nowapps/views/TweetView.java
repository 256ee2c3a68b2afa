/*
 * Shows a tweet's text with its hashtags, links and mentions turned into tappable links. The
 * entities are merged in order of position into an HTML string and parsed back into styled text.
 * Each resulting link span is then swapped for one drawn in the chosen link colour with no
 * underline.
 */
package au.com.solrotix.nowapps.views;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twitter4j.HashtagEntity;
import twitter4j.Status;
import twitter4j.TweetEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public class TweetView extends TextView {

	/**
	 * Read each time a link is drawn, so a colour set after setTweet still shows on the next
	 * redraw; until then it is 0.
	 */
	int _linkColor;
	
	public TweetView(Context context) {
		super(context);
	}
	
	public void setTweet(Status tweet) {
		// The cast relies on the parsed text also being Spannable.
		Spannable spannable = (Spannable) getHtmlText(tweet);
		
		URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
		
		int start;
		int end;
		
		for (URLSpan span : spans) {
			start = spannable.getSpanStart(span);
			end = spannable.getSpanEnd(span);
			spannable.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			// The replacement span covers the same start and end as the one it replaces.
			spannable.setSpan(span, start, end, 0);
		}
		
		super.setText(spannable);
	}
	
	public void setLinkColor(int linkColor) {
		_linkColor = linkColor;
	}
	
	private Spanned getHtmlText(Status tweet) {
		String text = tweet.getText();
		
		List<TweetEntity> entities = new ArrayList<TweetEntity>();

		entities.addAll(Arrays.asList(tweet.getHashtagEntities()));
		entities.addAll(Arrays.asList(tweet.getURLEntities()));
		entities.addAll(Arrays.asList(tweet.getUserMentionEntities()));
		
		String newText = "";
		int[] range = new int[2];
		int lastEnd = 0;
		
		// Sorting by start offset lets the loop copy the plain text between entities front to
		// back, with lastEnd marking where the previous entity ended.
		Collections.sort(entities, new Comparator<TweetEntity>() {
	        @Override
	        public int compare(TweetEntity one, TweetEntity two) {
	            return Integer.valueOf(one.getStart()).compareTo(two.getStart());
	        }
	    });

		for (TweetEntity entity : entities) {
			range[0] = entity.getStart();
			range[1] = entity.getEnd();
			
			// For "hi @bob see" with a mention from 3 to 7, this adds "hi ", then the mention
			// link, and the substring after the loop adds " see".
			newText += text.substring(lastEnd, range[0]);
			
			if 		(entity instanceof HashtagEntity) {
				newText += "<a href=\"http://twitter.com/search?src=hash&q=%23" + entity.getText() + "\">#" + entity.getText() + "</a>";
			} else if (entity instanceof URLEntity) {
				newText += "<a href=\"" + ((URLEntity) entity).getURL() + "\">" + ((URLEntity) entity).getDisplayURL() + "</a>";
			} else if (entity instanceof UserMentionEntity) {
				newText += "<a href=\"http://twitter.com/" + ((UserMentionEntity) entity).getScreenName() + "\">@" + ((UserMentionEntity) entity).getScreenName() + "</a>";
			} else {
				return Html.fromHtml(entity.getText());
			}
			
			lastEnd = range[1];
		}
		
		newText += text.substring(lastEnd);
		
		return Html.fromHtml(newText);
	}
	
	private class URLSpanNoUnderline extends URLSpan {

		public URLSpanNoUnderline(String url) {
			super(url);
		}

		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(_linkColor);
			ds.setUnderlineText(false);
		}
		
	}

}
