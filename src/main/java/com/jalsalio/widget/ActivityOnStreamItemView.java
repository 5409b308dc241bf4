/*
 * Shows one or more activity entries, each as a small row with an icon, a text and a time, inside
 * a container inflated from rating_update_view. showRating replaces the container's contents with
 * a single entry. showRatings replaces them with either every entry of a list or only its last
 * entry. removeRatings empties the container and hides the whole view. The inner RatingItem
 * inflates each row and exposes setters for its three fields.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.pojos.ActivityItemNovoda;

import java.util.ArrayList;

public class ActivityOnStreamItemView extends LinearLayout {

	private Context context;
	/**
	 * Read from index 0 of the ActivityOnStreamItemView styleable, defaulting to true. When false,
	 * each entry's background is cleared as the entry is added.
	 */
	private boolean baloonBackground = true;

	/**
	 * Goes up by one for each entry added. It is set to zero only in init, so clearing the
	 * container does not lower it.
	 */
	public int viewCount;
	/**
	 * Holds only the most recently built entry; earlier entries are reachable only through
	 * frameDiv.
	 */
	private RatingItem item;
	private ViewGroup frameDiv;

	public ActivityOnStreamItemView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ActivityOnStreamItemView);
	    baloonBackground = a.getBoolean(0, true);
	    a.recycle();
	    init();
	}

	public ActivityOnStreamItemView(Context context) {
	    super(context);
	    this.context = context;
	    TypedArray a = getContext().obtainStyledAttributes(R.styleable.ActivityOnStreamItemView);
	    baloonBackground = a.getBoolean(0, true);
	    a.recycle();
	    init();
	}

	private void addActivityItem(ArrayList<ActivityItemNovoda> ratings, int dex) {
	  // Skips any index at or beyond the list size, so callers can pass an index without checking
	  // it first.
	  if (ratings.size() > dex) {
	      ActivityItemNovoda rating = ratings.get(dex);
	      showItemInView(rating);
	  }
	}

	private void init() {
  	viewCount = 0;
  	LayoutInflater vi;
  	vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	// Passing this as the parent attaches the inflated layout directly under this LinearLayout.
  	View v = vi.inflate(R.layout.rating_update_view, this);
  	frameDiv = (ViewGroup) v.findViewById(R.id.rating_group);
	}

	public void removeRatings() {
  	// Hides the whole view before the rows are cleared, so the empty container is never shown.
  	setVisibility(GONE);
  	if (item != null) {
      removeView(item.view);   
  	}
  	frameDiv.removeAllViews();
  	invalidate();
	}

	private void showItemInView(ActivityItemNovoda rating) {
	  item = new RatingItem(context);
	  item.setText(rating.text);
	  item.setImage(rating.imageId);
	  item.setTime(rating.time);

	  if (!baloonBackground) {
	      // Setting background resource 0 removes the row's background.
	      item.view.setBackgroundResource(0);
	  }
	
	  viewCount++;
	
	  frameDiv.addView(item.view);
	}

	public void showRating(ActivityItemNovoda rating) {
  	// Clears the container first, so exactly one entry is shown after this call.
  	frameDiv.removeAllViews();
  	setVisibility(VISIBLE);
  	showItemInView(rating);
  	invalidate();
	}

	public void showRatings(ArrayList<ActivityItemNovoda> ratings, boolean groupPartial) {
  	frameDiv.removeAllViews();
  	setVisibility(VISIBLE);
  	// With a null list, the container is still cleared and the view made visible, so an empty
  	// visible view is left.
  	if (ratings == null) {
      return;
  	}
  	if (groupPartial) {
	    for (int i = 0; i < ratings.size(); ++i) {
        addActivityItem(ratings, i);
      }
    } else {
      // Shows only the last entry. For a list of 3 items this passes index 2.
      addActivityItem(ratings, ratings.size() - 1);
    }
	}

	class RatingItem extends LinearLayout {
    private ImageView image;
    private TextView text;
    private TextView time;
    public View view;
    private Context context;

    public RatingItem(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      init();
    }
    
    public RatingItem(Context context) {
      super(context);
      this.context = context;
      init();
    }
    
    private void init() {
      // Inflated with no parent, so the row stays detached until showItemInView adds it to
      // frameDiv.
      view = LayoutInflater.from(context).inflate(R.layout.rating_update_item, null);
      image = (ImageView) view.findViewById(R.id.rating_update_img);
      text = (TextView) view.findViewById(R.id.rating_update_txt);
      time = (TextView) view.findViewById(R.id.rating_update_time_txt);
    }

    public void setImage(int id) {
      this.image.setImageResource(id);
    }

    public void setText(int resId) {
      this.text.setText(resId);
    }
    
    public void setText(String txt) {
      this.text.setText(txt);
    }
	  
    public void setTime(String txt) {
      this.time.setText(txt);
    }
  }
}
