/*
 * Shows a tappable card for a JSON embed, with a title, a description and an optional thumbnail.
 * initViews inflates the layout, caches the child views and sets this view as the click listener
 * of the card. bindEmbed fills the views, sets visibility and stores the link URL. onClick then
 * opens the link stored by the last successful bind in an external viewer via ACTION_VIEW, so a
 * click before any bind has no URL to open.
 */
package com.jalsalio.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.ImageLoader;

import org.codehaus.jackson.JsonNode;

/**
 * Used to display embeds on e.g. items.
 * 
 * Not used anymore.
 */
@Deprecated
public class EmbedViewer extends FrameLayout implements View.OnClickListener {

	private static final String THUMBNAIL_LINK_KEY = "thumbnail_link";

	private static final String TITLE_KEY = "title";

	private static final String DESCRIPTION_KEY = "description";

	private static final String ORIGINAL_URL_KEY = "original_url";

	/**
	 * Cached once in initViews so bindEmbed can refill them on every bind without looking them up
	 * again.
	 */
	private LinearLayout embedLayout, textContainer;
	private ImageView embedImage;
	private TextView titleView, descriptionView;

	private ApiIntents urlResolver;
	private ImageLoader imageLoader;

	/**
	 * Set by bindEmbed and read by onClick.
	 */
	private String linkUrl;

	public EmbedViewer(Context context) {
		super(context);
		initViews();
	}

	public EmbedViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public EmbedViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		// Supplies authenticated thumbnail URLs and loads the images asynchronously into the image
		// view.
		urlResolver = PodioApplication.getService();
		imageLoader = PodioApplication.getDataStore();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.inf_embed_viewer, this);

		embedLayout = (LinearLayout) findViewById(R.id.embed_layout);
		textContainer = (LinearLayout) findViewById(R.id.embed_text_container);
		embedImage = (ImageView) findViewById(R.id.embed_image);
		titleView = (TextView) findViewById(R.id.embed_title);
		descriptionView = (TextView) findViewById(R.id.embed_description);

		embedLayout.setOnClickListener(this);
	}

	/**
	 * @return the success of the binding.
	 */
	public boolean bindEmbed(JsonNode embed, JsonNode thumbnail, int color) {
		// A missing or JSON-null embed hides the card and the whole view, so nothing empty is left
		// on screen.
		if (embed == null || embed.isNull()) {
			embedLayout.setVisibility(GONE);
			setVisibility(GONE);
			return false;
		}

		/*
		 * Set text background according to the color
		 */
		if (color != 0) {
			// Keeps the hue but forces half-transparent alpha, e.g. 0xFF3366CC becomes argb(128,
			// 0x33, 0x66, 0xCC); a color of 0 leaves whatever background the container already
			// has, including a tint from an earlier bind.
			textContainer.setBackgroundColor(Color.argb(128, Color.red(color), Color.green(color),
					Color.blue(color)));
		}

		/*
		 * Set title and description
		 */
		String title = embed.path(TITLE_KEY).asText();
		// path() gives a missing node for an absent key, so the title becomes empty text rather
		// than failing.
		titleView.setText(title);

		String description = embed.path(DESCRIPTION_KEY).asText();
		// A blank description repeats the title, so the second line is never left empty.
		if (AppUtils.isBlankValue(description)) {
			description = title;
		}
		descriptionView.setText(description);

		/*
		 * Set link
		 */
		linkUrl = embed.get(ORIGINAL_URL_KEY).asText();

		/*
		 * Set thumbnail
		 */
		if (thumbnail != null && !thumbnail.isNull()) {
			// Asks for the medium size by appending "/medium" to the thumbnail link before it is
			// turned into an authenticated URL.
			String thumbnailUrlPath = thumbnail.path(THUMBNAIL_LINK_KEY).asText() + "/medium";

			String thumbnailUrl = urlResolver.getAuthenticatedUrl(thumbnailUrlPath);
			imageLoader.loadImage(thumbnailUrl, embedImage);

			embedImage.setVisibility(VISIBLE);
		} else {
			embedImage.setVisibility(GONE);
		}

		embedLayout.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);

		return true;
	}

	@Override
	public void onClick(View v) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
		getContext().startActivity(viewIntent);
	}

}
