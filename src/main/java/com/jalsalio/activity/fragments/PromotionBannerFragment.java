/*
 * Shows a promotion banner with a title, text and an image that is loaded again on every resume.
 * It also offers an action button that opens the action URL through an ACTION_VIEW intent. In
 * onActivityCreated the button is shown only when both the action title and the action URL are
 * present. onReady does nothing here.
 */
package com.jalsalio.activity.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.utils.ImageLoader;

public class PromotionBannerFragment extends PromotionFragment {

	public static PromotionBannerFragment newInstance() {
		PromotionBannerFragment fragment = new PromotionBannerFragment();
		return (fragment);
	}

	private String actionUrl;
	private ImageLoader imageLoader;
	private ImageView promotionImage;
	private TextView promotionText;

	@Override
	public void onReady() {
		// Do nothing
	}

	@Override
	public void onSubmit() {
		// Reached only through the submit button, which is visible only when actionUrl is
		// non-empty.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(promotion.getDisplayData().getTitle());
		promotionText.setText(promotion.getDisplayData().getText());

		String actionTitle = promotion.getDisplayData().getActionTitle();
		// Kept in a field so onSubmit can use it later.
		actionUrl = promotion.getDisplayData().getActionUrl();
		// Both the title and the URL must be non-empty, or the button is hidden; a null value
		// counts as empty.
		if (actionTitle != null && !actionTitle.isEmpty() && actionUrl != null && !actionUrl.isEmpty()) {
			setSubmitVisibility(View.VISIBLE);
			setSubmitEnabled(true);
			setSubmitText(actionTitle);
		} else {
			setSubmitVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched in onCreate so it is ready before onResume needs it.
		imageLoader = PodioApplication.getDataStore();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fra_promotion_banner, container,
				false);
		bindViews(view);
		// Bound here and filled later in onResume.
		promotionImage = (ImageView) view.findViewById(R.id.promotion_image);
		promotionText = (TextView) view.findViewById(R.id.promotion_text);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onActivityCreated, so promotion is already set. Because it runs on
		// every resume, the image is loaded again each time the screen returns.
		imageLoader.loadImage(promotion.getDisplayData().getImageUrl(),
				promotionImage);
	}

}
