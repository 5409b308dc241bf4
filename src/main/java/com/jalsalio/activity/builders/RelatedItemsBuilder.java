/*
 * Renders related items, grouped by app, into a LinearLayout supplied by the caller.
 * initPlaceholder must run first: it stores the context, container and inflater and adds a
 * placeholder view. build() then clears the container and, for each item reference, creates or
 * reuses a group view keyed by app id. It fills up to three rows and shows a show-more control
 * when the group has more items. Clicking show-more rebuilds that group with all its items, and
 * clicking an item title starts an activity for that item.
 */
package com.jalsalio.activity.builders;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.gson.dto.ItemReferenceDTO;
import com.jalsalio.gson.dto.SpaceDTO;
import com.jalsalio.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class RelatedItemsBuilder {
	/**
	 * Rows shown per group before show-more is needed: a group of 5 items shows 3 rows and a
	 * visible show-more.
	 */
	private final static int GROUP_LIMIT = 3;
	/**
	 * Maps app id to its group container. The map is reset on each build, so two references with
	 * the same app id share one container, and the later reference replaces its rows and title.
	 */
	private HashMap<Integer, ViewGroup> relatedItemsViewGroups;
	private LinearLayout appBlockBody;
	private LayoutInflater layoutInflater;
	private Context context;

	/**
	 * Throws when initPlaceholder has not supplied a container or the list is null. An empty list
	 * leaves the container empty, because removeAllViews also drops the placeholder.
	 */
	public void build(List<ItemReferenceDTO> itemReferences) throws BuildFailedException {
		if (appBlockBody == null || itemReferences == null)
			throw new BuildFailedException();
		
		relatedItemsViewGroups = new HashMap<Integer, ViewGroup>();
		appBlockBody.removeAllViews();

		for (ItemReferenceDTO itemReference : itemReferences) {
			buildRelatedItemsGroup(itemReference, GROUP_LIMIT);
		}

		updateBlock();
	}

	private ViewGroup buildAppGroupContainer(ItemReferenceDTO itemReference,
			int appId) {
		// Inflated without attaching so the parent's layout params apply; the view is then added
		// explicitly and registered in the map.
		ViewGroup appGroupContainer = (ViewGroup) layoutInflater.inflate(
				R.layout.app_field_item_related_item_app_group, appBlockBody,
				false);
		appBlockBody.addView(appGroupContainer);
		relatedItemsViewGroups.put(appId, appGroupContainer);

		setAppGroupTitle(appGroupContainer, itemReference);
		return appGroupContainer;
	}

	private void buildRelatedItemsGroup(final ItemReferenceDTO itemReference,
			int rowsToBuild) {
		final int appId = itemReference.getRelatedApp().getAppId();
		PodioLog.printInfo("RELATEDAPP", "appID:" + appId + " appName:"+itemReference.getRelatedApp().getAppName() + " size:"+itemReference.getRelatedItems().size());
		ViewGroup appGroupContainer;
		if (!relatedItemsViewGroups.containsKey(appId)) {
			appGroupContainer = buildAppGroupContainer(itemReference, appId);
		} else {
			appGroupContainer = relatedItemsViewGroups.get(appId);
			setAppGroupTitle(appGroupContainer, itemReference);
		}
		final ViewGroup appGroupBody = (ViewGroup) appGroupContainer
				.findViewById(R.id.app_group_body);

		// Clearing the body first lets show-more call this method again on the same group without
		// duplicating rows.
		appGroupBody.removeAllViews();

		final int groupSize = itemReference.getRelatedItems().size();
		
		// Caps the rows at the group size: with limit 3 and 2 items, 2 rows are built and
		// show-more stays hidden, since 2 < 2 is false.
		if (groupSize < rowsToBuild) rowsToBuild = groupSize;

		for (int i = 0; i < rowsToBuild; i++) {
			buildRow(itemReference, groupSize, appGroupContainer, appGroupBody,
					i);
		}

		buildShowMoreButton(itemReference, groupSize, appGroupContainer,
				rowsToBuild < groupSize);

	}

	private void buildRow(ItemReferenceDTO itemReference, final int groupSize,
			ViewGroup appGroupContainer, final ViewGroup appGroupBody, int itemIndex) {
		
		final ItemReferenceDTO.ItemDTO item = itemReference.getRelatedItems().get(itemIndex);

		final ViewGroup row = (ViewGroup) layoutInflater.inflate(
				R.layout.app_field_item_related_item_app_group_row,
				appGroupContainer, false);
		appGroupBody.addView(row);

		ImageView itemIcon = ((ImageView) row.findViewById(R.id.item_icon));
		itemIcon.setImageDrawable(AppUtils
				.findAppIconResourceDrawableByName(itemReference.getRelatedApp()
						.getIconName()));

		TextView itemTitle = ((TextView) row.findViewById(R.id.item_title));
		itemTitle.setText(item.getItemTitle());
		itemTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is final and captured, so each title opens the item it was built for.
				context.startActivity(ActivityIntentBuilder
						.buildAppItemIntent(item.getItemId()));
			}
		});
	}

	private void buildShowMoreButton(final ItemReferenceDTO itemReference,
			final int groupSize, ViewGroup appGroupContainer,
			boolean isEnabled) {
		View showMoreLayout = appGroupContainer.findViewById(R.id.show_more);
		
		if (isEnabled) showMoreLayout.setVisibility(View.VISIBLE);
		else showMoreLayout.setVisibility(View.GONE);
				
		// The listener passes groupSize as the row limit, so a click rebuilds the group with every
		// item; the show-more check then comes out false and the control is hidden.
		showMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildRelatedItemsGroup(itemReference, groupSize);
			}
		});
	}

	public void initPlaceholder(Context context, int sumOfItemsRefs,
			LinearLayout appBlockBody, LayoutInflater layoutInflater) {
		this.context = context;
		this.appBlockBody = appBlockBody;
		this.layoutInflater = layoutInflater;
		appBlockBody.addView(layoutInflater.inflate(
				R.layout.app_field_item_related_items_container, appBlockBody,
				false));
		updateBlock();
	}

	private void setAppGroupTitle(View appGroupContainer,
			ItemReferenceDTO itemReference) {
		// The title is the app name plus its item count, so 7 related items give "Name (7)",
		// coloured grey as one span. A space name, when present, is appended in a second, lighter
		// span.
		SpannableString appTitle = new SpannableString(itemReference.getRelatedApp().getAppName() +" ("+ itemReference.getRelatedItems().size()+")");
		appTitle.setSpan(new ForegroundColorSpan(context
				.getResources()
				.getColor(R.color.color_light_grey_666666)), 0, appTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		TextView appGroupTitle = ((TextView) appGroupContainer
				.findViewById(R.id.app_group_title));
		
		SpaceDTO spaceDto = itemReference.getRelatedApp().getSpace();
		if (spaceDto!=null && spaceDto.getName() != null){
			SpannableString spaceTitle = new SpannableString(" - " + spaceDto.getName());
			spaceTitle.setSpan(new ForegroundColorSpan(context
					.getResources()
					.getColor(R.color.color_aaa)), 0, spaceTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			appGroupTitle.setText(TextUtils.concat(appTitle,spaceTitle));
		}else{
			appGroupTitle.setText(appTitle);
		}
	}

	private void updateBlock() {
		// Forces a redraw and a fresh layout pass after the container's children change.
		appBlockBody.invalidate();
		appBlockBody.requestLayout();

	}

	public class BuildFailedException extends Exception {
		private static final long serialVersionUID = 5203504124605771334L;

	}

}
