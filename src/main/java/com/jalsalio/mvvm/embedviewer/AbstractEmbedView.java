/*
 * Base layout for one link embed. Each constructor inflates a layout chosen by the subclass into
 * this view, looks up the shared background, thumbnail, title and description views, and then
 * passes the inflated root to the subclass hook. setup copies an EmbedViewModel into those views.
 * Both abstract methods are called from the superclass constructor, before any subclass field
 * initializer runs, so a subclass field with an initializer would overwrite what onViewInflated
 * stored.
 */
package com.jalsalio.mvvm.embedviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;

public abstract class AbstractEmbedView extends LinearLayout {

    private ImageView thumbnail;
    private TextView titleView;
    private TextView descriptionView;
    private View backgroundView;

    public AbstractEmbedView(Context context) {
        super(context);
        initViews();
    }

    public AbstractEmbedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AbstractEmbedView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with this as the root attaches the layout here and returns this view, so every
     * lookup searches the new children. Each layout must contain all four ids, otherwise a field
     * stays null and setup fails on it.
     */
    protected void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutResource(), this);
        backgroundView = view.findViewById(R.id.background_color);
        thumbnail = (ImageView) view.findViewById(R.id.link_image);
        titleView = (TextView) view.findViewById(R.id.link_title);
        descriptionView = (TextView) view.findViewById(R.id.link_text);

        onViewInflated(view);
    }

    protected abstract void onViewInflated(View view);

    public void setWhiteBackground() {
        backgroundView.setBackgroundColor(getResources().getColor(R.color.color_white));
    }

    protected abstract int getLayoutResource();

    private void setupThumbnail(EmbedViewModel model) {
        String url = model.getThumbnailUrl();

        // A null or empty URL hides the image and drops its drawable, so an image shown for an
        // earlier model does not remain; otherwise the shared image loader fills the view.
        if (url == null || url.isEmpty()) {
            thumbnail.setVisibility(View.GONE);
            thumbnail.setImageDrawable(null);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            PodioApplication.l().loadImage(url, thumbnail);
        }
    }

    private void setupTitle(EmbedViewModel model) {
        String title = model.getTitle();
        // An empty or missing title falls back to the link itself, so a model with no title but
        // original URL U shows U as its title.
        if (title == null || title.isEmpty()) {
            titleView.setText(model.getOriginalUrl());
        } else {
            titleView.setText(title);
        }
    }

    private void setupDescriptionView(EmbedViewModel model) {
        String description = model.getDescription();
        if (description == null || description.isEmpty()) {
            // The text is cleared rather than left alone, so a description from an earlier setup
            // call does not carry over.
            descriptionView.setText(null);
        } else {
            descriptionView.setText(description);
        }
    }

    /**
     * Subclasses override this and call super first, then bind their own views.
     */
    public void setup(EmbedViewModel model) {
        setupTitle(model);
        setupDescriptionView(model);
        setupThumbnail(model);
    }
}
