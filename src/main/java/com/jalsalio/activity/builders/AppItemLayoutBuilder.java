/*
 * Builds the item screen one labelled block at a time inside the activity's application_fields
 * container, one public build method per field kind. Every build method calls buildBlock first.
 * That inflates a titled block, appends it to main, records it in blocks and returns the content
 * area where the field's views go. Button-style fields share createButtonWithTextData, and images
 * are either loaded through the shared ImageFetcher or set from local resources. removeBlocks
 * takes off every block added since construction or since the previous removal. The RSVP selector
 * is handed to the caller's ButtonControllerCreator, which wires its listener.
 */
package com.jalsalio.activity.builders;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.ItemReferenceDTO;
import com.jalsalio.pojos.appfields.AppFieldButtonData;
import com.jalsalio.pojos.appfields.RSVP;
import com.jalsalio.service.API;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.HtmlTagHandler;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;
import com.jalsalio.widget.FileViewer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonNode;

public class AppItemLayoutBuilder {

	/**
	 * Callback supplied by the owning screen so it can attach its own behaviour to the RSVP radio
	 * group built here.
	 */
	public interface ButtonControllerCreator {
		/**
		 * Receives the group together with the ids of its yes, no and maybe buttons, after any
		 * preselected button has already been checked.
		 */
		void createRSVPButtonListener(RadioGroup group,int yesId,int noId,int maybeId);
	} 
	
	private final Activity activity;	
	private ButtonControllerCreator controllerCreator;

	private ImageFetcher mImageFetcher;
	/**
	 * Container that receives every block; it is looked up in the activity, so the activity's
	 * content view must already hold application_fields when the constructor runs.
	 */
	public ViewGroup main;
	private final API api;
	/**
	 * Blocks added to main in order, so removeBlocks can remove exactly these views and leave the
	 * rest of main alone.
	 */
	public LinkedList<View> blocks = new LinkedList<View>();
	private RelatedItemsBuilder relatedItemsBuilder;

	public AppItemLayoutBuilder(Activity activity,
			ButtonControllerCreator controllerCreator) {
		this.controllerCreator = controllerCreator;

		this.activity = activity;
		mImageFetcher = PodioApplication.getImageFetcher();

		main = (ViewGroup) activity.findViewById(R.id.application_fields);
		api = PodioApplication.getAPI();

		relatedItemsBuilder = new RelatedItemsBuilder();
	}

	public void buildAppReferenceButtons(String title,
			ArrayList<AppFieldButtonData> items) {

		LinearLayout blockContent = buildBlock(title);

		for (AppFieldButtonData item : items) {
			blockContent.addView(createAppReferenceButtonFromData(item));
		}
	}

	/**
	 * Returns the inner content layout, not the block itself; the block is already attached to
	 * main by inflateBlock.
	 */
	private LinearLayout buildBlock(String title) {
		View block = inflateBlock();
		TextView tv = (TextView) block.findViewById(R.id.app_field_block_title);
		tv.setText(title);

		LinearLayout blockContent = (LinearLayout) block
				.findViewById(R.id.app_field_block_content);
		return blockContent;
	}
 
	public void buildButtons(String title, ArrayList<AppFieldButtonData> buttons) {
		LinearLayout blockContent = buildBlock(title);

		for (AppFieldButtonData button : buttons) {
			blockContent.addView(createButtonFromData(button));
		}
	}

	/**
	 * Wraps colored category chips into horizontal rows that fit the screen width minus the
	 * outside margin on both sides. For example, with 300px available and chips of 120px each, the
	 * running length is 120 and then 240, so the first two chips share a row. The third brings it
	 * to 360, which is not below 300, so it starts a new row.
	 */
	public void buildCategories(String title, List<String> labels,
			List<String> colors) {
	
		LinearLayout blockContent = buildBlock(title);

		Resources resources = activity.getResources();

		Display display = activity.getWindowManager().getDefaultDisplay();

		int width = display.getWidth()
				- ((int) resources.getDimension(R.dimen.margin_outside) * 2);

		LinearLayout row = new LinearLayout(activity);
		row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		row.setOrientation(LinearLayout.HORIZONTAL);

		int rowLength = 0;

		int i = 0;

		for (String category : labels) {

			// Colors are paired with labels by index and given without the leading hash, which is
			// added here before parsing.
			int catColor = Color.parseColor("#" + (String) colors.get(i));

			View catLayout = activity.getLayoutInflater().inflate(
					R.layout.app_field_item_category, blockContent, false);
			TextView catText = (TextView) catLayout
					.findViewById(R.id.app_category_text);
			catText.setText(category);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) catText
					.getLayoutParams();

			// The very first chip has no left margin, so it lines up with the block's left edge.
			if (i == 0) {
				lp.setMargins(0, (int) resources
						.getDimension(R.dimen.margin_small), (int) resources
						.getDimension(R.dimen.margin_small), (int) resources
						.getDimension(R.dimen.margin_small));

				catText.requestLayout();

			}

			StateListDrawable d = new StateListDrawable();

			GradientDrawable c0 = new GradientDrawable();
			c0.setColor(catColor);

			// Negative state attributes mean the color applies only while the chip is neither
			// pressed nor focused.
			d.addState(new int[] { -android.R.attr.state_pressed,
					-android.R.attr.state_focused }, c0);

			catText.setBackgroundDrawable(d);

			// The tag holds the chip's position in labels, so a handler can map a chip back to its
			// label and color.
			catText.setTag(i);

			// Measuring with zero specs asks for the chip's natural size, because it has not been
			// laid out yet.
			catText.measure(0, 0);
			rowLength += catLayout.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;

			// The chip is counted into the row before this check, so it stays on the current row
			// only if the total including it is still below the width.
			if (rowLength < width) {
				row.addView(catLayout);
			} else {

				// The full row is committed before a new one is started; the chip that did not fit
				// becomes the first of the new row.
				blockContent.addView(row);
				row = new LinearLayout(activity);
				row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				// Like the very first chip, the first chip of every new row gets no left margin.
				lp.setMargins(0, (int) resources
						.getDimension(R.dimen.margin_small), (int) resources
						.getDimension(R.dimen.margin_small), (int) resources
						.getDimension(R.dimen.margin_small));

				catText.requestLayout();
				catText.measure(0, 0);
				// The row length is reset to just this chip's width plus its margins, because it
				// opens the new row.
				rowLength = 0 + catLayout.getMeasuredWidth() + lp.leftMargin
						+ lp.rightMargin;

				row.addView(catLayout);
			}

			i++;
		}

		// The last row is still pending after the loop, so it is added here; with no labels this
		// adds an empty row.
		blockContent.addView(row);
	}

	/**
	 * Splits contacts into attending, not attending and maybe blocks, using the status at the same
	 * index as each contact.
	 */
	private void buildContactAttendanceBlock(
			ArrayList<AppFieldButtonData> items,
			ArrayList<RSVP> attendanceStatuses) {

		ArrayList<AppFieldButtonData> attendingItems = new ArrayList<AppFieldButtonData>();
		ArrayList<AppFieldButtonData> notAttendingItems = new ArrayList<AppFieldButtonData>();
		ArrayList<AppFieldButtonData> maybeItems = new ArrayList<AppFieldButtonData>();

		// If the two lists differ in length, the mismatch is logged and no contact block is built
		// at all.
		if (items.size() != attendanceStatuses.size()) {
			PodioLog.printError("AppItemLayoutBuilder",
					"I was not able to create the three RSVP contact blocks because we didn't have an RSVP status for each contact!");
		} else {

			for (int i = 0; i < items.size(); i++) {

				RSVP attendanceStatus = attendanceStatuses.get(i);

				switch (attendanceStatus) {
				case YES:
					attendingItems.add(items.get(i));
					break;
				case NO:
					notAttendingItems.add(items.get(i));
					break;
				case TENTATIVE:
					maybeItems.add(items.get(i));
					break;
				}
			}

			// Blocks appear in the order yes, no, maybe, and the int-title overload skips any
			// group that is empty.
			buildContactBlock(R.string.attending, attendingItems);
			buildContactBlock(R.string.not_attending, notAttendingItems);
			buildContactBlock(R.string.maybe_attending, maybeItems);

		}

	}

	private void buildContactBlock(int title,
			ArrayList<AppFieldButtonData> items) {
		if (!items.isEmpty()) {
			buildContactBlock(PodioApplication.getContext().getString(title), items);
		}
	}

	private void buildContactBlock(String title,
			ArrayList<AppFieldButtonData> items) {

		LinearLayout blockContent = buildBlock(title);

		for (AppFieldButtonData item : items) {
			View view = createContactButtonFromData(item);
			blockContent.addView(view);
			view.invalidate();
			view.requestLayout();
		}

		blockContent.invalidate();
		blockContent.requestLayout();
	}

	/**
	 * Null or empty statuses give one plain block under the given title; otherwise the contacts
	 * are split by attendance and the title is not used.
	 */
	public void buildContactButtons(String title,
			ArrayList<AppFieldButtonData> items,
			ArrayList<RSVP> attendanceStatuses) {

		if (attendanceStatuses != null && !attendanceStatuses.isEmpty()) {
			buildContactAttendanceBlock(items, attendanceStatuses);
		} else {
			buildContactBlock(title, items);
		}
	}

	/**
	 * Joins localized start and end date and time into one line, with the time pattern following
	 * the device's 12/24-hour setting.
	 */
	public void buildDate(String title, String startDate, String startTime,
			String endDate, String endTime) {

		String startDateLocal = "";
		String startTimeLocal = "";
		String endDateLocal = "";
		String endTimeLocal = "";

		String timeFormat = "HH:mm";

		if (!DateFormat.is24HourFormat(activity)) {
			timeFormat = "hh:mm a";
		}

		String df = TimeZoneUtils.getDateHint(activity);

		if (!AppUtils.isEmptyText(startDate)) {
			startDateLocal = TimeZoneUtils.getLocalCustomFormattedDateFromLocalDate(df, startDate);
		}
		if (!AppUtils.isEmptyText(startTime)) {
			startTimeLocal = TimeZoneUtils.getLocalCustomFormattedTimeFromLocalTime(timeFormat, startTime);
		}

		if (!AppUtils.isEmptyText(endDate)) {
			endDateLocal = TimeZoneUtils.getLocalCustomFormattedDateFromLocalDate(df, endDate);
		}
		if (!AppUtils.isEmptyText(endTime)) {
			endTimeLocal = TimeZoneUtils.getLocalCustomFormattedTimeFromLocalTime(timeFormat, endTime);
		}

		StringBuilder dateText = new StringBuilder();

		dateText.append(startDateLocal);

		if (!AppUtils.isEmptyText(startTimeLocal)) {
			dateText.append(" " + startTimeLocal);
		}

		// When both dates are equal only the end time is added, e.g. "d 09:00 - 17:00"; otherwise
		// the result is "d1 09:00 - d2 17:00". Two empty dates count as equal.
		if (startDateLocal.equals(endDateLocal)) {
			if (!AppUtils.isEmptyText(endTimeLocal)) {
				dateText.append(" - " + endTimeLocal);
			}
		} else {

			if (!AppUtils.isEmptyText(endDateLocal)) {
				dateText.append(" - " + endDateLocal);

				if (!AppUtils.isEmptyText(endTimeLocal)) {
					dateText.append(" " + endTimeLocal);
				}
			}
		}

		LinearLayout blockContent = buildBlock(title);

		View view = activity.getLayoutInflater().inflate(
				R.layout.app_field_date, blockContent, false);
		TextView textView = (TextView) view.findViewById(R.id.date);
		textView.setText(dateText.toString());
		blockContent.addView(view);
	}

	public void buildDuration(String title, int totalSeconds) {

		String duration = formatDurationString(totalSeconds);

		buildText(title, duration, false);
	}

	/**
	 * The layout root must be a FileViewer; the two zero arguments are passed through to its
	 * createFilesLayout as they are.
	 */
	public void buildFiles(String title, JsonNode flieNodes,
			boolean isVideoOrImageField) {

		LinearLayout blockContent = buildBlock(title);

		FileViewer view = (FileViewer) activity.getLayoutInflater().inflate(
				R.layout.app_field_file, blockContent, false);

		view.createFilesLayout(flieNodes, isVideoOrImageField, 0, 0);
		blockContent.addView(view);

	}

	public void buildIconButtons(String title,
			ArrayList<AppFieldButtonData> items) {

		LinearLayout blockContent = buildBlock(title);

		for (AppFieldButtonData item : items) {
			blockContent.addView(createIconButtonFromData(item));
		}

	}

	public void buildLinkButtons(String title,
			ArrayList<AppFieldButtonData> items) {

		LinearLayout blockContent = buildBlock(title);

		for (AppFieldButtonData item : items) {
			blockContent.addView(createLinkButtonFromData(item));
		}

	}

	/**
	 * The currency string is joined to an amount that always has two decimals, so 5 becomes
	 * "5.00".
	 */
	public void buildMoney(String title, String currency,
			double currencyValue) {

		String currencyString = currency + " "
				+ formatCurrency(currencyValue);

		buildText(title, currencyString, false);
	}

	/**
	 * The number is rounded to at most nbrOfDecimal digits, and a non-null tag is added after a
	 * space; for example 12.5 with 2 and "kg" gives "12.5 kg".
	 */
	public void buildNumber(String title, double number, int nbrOfDecimal,
			String tag) {

		String tagAppend = "";

		if (tag != null) {
			tagAppend = " " + tag;
		}

		buildText(title, formatDecimal(number, nbrOfDecimal) + tagAppend, false);

	}

	/**
	 * The SeekBar only displays the value; its listener puts back the value recorded when a touch
	 * starts.
	 */
	public void buildProgressDisplay(String title, int progress) {

		LinearLayout blockContent = buildBlock(title);

		View view = activity.getLayoutInflater().inflate(
				R.layout.app_field_progressbar, blockContent, false);

		TextView progressDisplayText = (TextView) view
				.findViewById(R.id.app_progress_text);
		SeekBar progressDisplay = (SeekBar) view
				.findViewById(R.id.app_progress_bar);

		progressDisplayText.setText(progress + "%");
		progressDisplay.setProgress(progress);

		// The listener is attached only after the initial progress is set, so that first update is
		// not reset to the listener's default of 0.
		progressDisplay
				.setOnSeekBarChangeListener(new IgnoreSeekChangeListener());

		blockContent.addView(view);

	}

	/**
	 * Unlike buildCategories, each answer is added straight to the block with no row wrapping, and
	 * its background has rounded corners and a border.
	 */
	public void buildQuestion(String title, List<String> labels,
			List<String> colors) {
		LinearLayout blockContent = buildBlock(title);

		Resources resources = activity.getResources();

		int i = 0;
		for (String category : labels) {

			int catColor = Color.parseColor("#" + (String) colors.get(i));

			View catLayout = activity.getLayoutInflater().inflate(
					R.layout.app_field_item_question, blockContent, false);
			TextView catText = (TextView) catLayout
					.findViewById(R.id.app_category_text);
			catText.setText(category);

			StateListDrawable d = new StateListDrawable();

			GradientDrawable c0 = new GradientDrawable();
			c0.setColor(catColor);
			c0.setCornerRadius(resources.getDimension(R.dimen.default_radius));

			c0.setStroke((int) resources.getDimension(R.dimen.default_border),
					resources.getColor(R.color.border_line_standard));

			d.addState(new int[] { -android.R.attr.state_pressed,
					-android.R.attr.state_focused }, c0);

			catText.setBackgroundDrawable(d);

			catText.setTag(i);

			catText.measure(0, 0);

			blockContent.addView(catLayout);

			i++;
		}

	}

	/**
	 * Delegates to the shared RelatedItemsBuilder, which must already hold a placeholder from
	 * buildRelatedItemsPlaceholder for the items to have a block to go into.
	 */
	public void buildRelatedItems(List<ItemReferenceDTO> items )  throws RelatedItemsBuilder.BuildFailedException  {
		relatedItemsBuilder.build(items);
	}

	/**
	 * A placeholder block is created only when the reference count is positive, so zero or
	 * negative counts add nothing.
	 */
	public void buildRelatedItemsPlaceholder(int sumOfItemsRefs){

		if(sumOfItemsRefs > 0){
			relatedItemsBuilder.initPlaceholder(activity,sumOfItemsRefs,
					buildBlock(activity.getString(R.string.related_items)),  activity.getLayoutInflater());
		}
	}

	public void buildRSVPButtons(RSVP preselectedRSVPstate) {

		LinearLayout blockContent = buildBlock(activity.getString(R.string.are_you_attending));

		View view = activity.getLayoutInflater().inflate(R.layout.app_field_item_rsvp_buttons, blockContent, false);
		// The root of the inflated layout must be the RadioGroup itself, or this cast fails.
		RadioGroup rsvpRadioGroup = (RadioGroup)view;
	
		blockContent.addView(view);
		blockContent.invalidate();
		blockContent.requestLayout();

		/* Check the correct value when preselecting */
		setInitCheckedState(RSVP.YES, R.id.btn_yes, blockContent, preselectedRSVPstate);
		// Only the button whose type matches preselectedRSVPstate is checked, so at most one ends
		// up checked and a null preselection checks none.
		setInitCheckedState(RSVP.NO, R.id.btn_no, blockContent, preselectedRSVPstate);
		setInitCheckedState(RSVP.TENTATIVE, R.id.btn_maybe, blockContent, preselectedRSVPstate);

		// The buttons are checked before this call, so any change listener the creator attaches
		// here does not get the preselection.
		controllerCreator.createRSVPButtonListener(rsvpRadioGroup,R.id.btn_yes,R.id.btn_no,R.id.btn_maybe);
	}

	public void buildText(String title, String text, boolean linkify) {

		LinearLayout blockContent = buildBlock(title);

		TextView view = (TextView) activity.getLayoutInflater().inflate(
				R.layout.app_field_text, blockContent, false);
		// The text is prepared and parsed as HTML with the custom tag handler. Linkify then runs
		// on the rendered text, adding web, email, phone and map links.
		view.setText(Html.fromHtml (HtmlTagHandler.prepareHtmlText(text), null,new HtmlTagHandler()));
		if (linkify) {
			Linkify.addLinks(view, Linkify.ALL);
		}
		blockContent.addView(view);

	}

	private View createAppReferenceButtonFromData(AppFieldButtonData item) {

		View btnView = createButtonWithTextData(item, R.layout.app_ref_field_item_button);

		ImageView image = (ImageView) btnView.findViewById(R.id.app_reference_image);

		int resourceID = AppUtils.findAppIconResourceIdByName(item.image);

		image.setImageResource(resourceID);

		return btnView;
	}

	private View createButtonFromData(AppFieldButtonData item) {
		View btnView = createButtonWithTextData(item);

		ImageView image = (ImageView) btnView.findViewById(R.id.app_reference_image);
		// An empty image string hides the image view; any other value is turned into a signed URL
		// and loaded asynchronously.
		if (TextUtils.equals(item.image, "")) {
			image.setVisibility(View.GONE);
		} else {
			String url = api.getSignedLink(item.image);
			mImageFetcher.loadImage(url, image);
		}

		return btnView;
	}

	private View createButtonWithTextData(AppFieldButtonData item) {
		return createButtonWithTextData(item,R.layout.app_field_item_button);
	}
	
	/**
	 * Inflates with main as parent only to get its layout params; the view is not attached here,
	 * and callers add it to a block. A description equal to the string "null" leaves the text view
	 * with its layout default.
	 */
	private View createButtonWithTextData(AppFieldButtonData item,int layoutID) {
		View btnView = activity.getLayoutInflater().inflate(layoutID, main, false);
		btnView.setOnClickListener(item.listener);

		TextView titleView = (TextView) btnView.findViewById(R.id.app_reference_title);
		TextView textView = (TextView) btnView.findViewById(R.id.app_reference_text);

		titleView.setText(item.title);

		if (!item.description.equals("null")) {
			textView.setText(item.description);
		}

		return btnView;
	}
	

	private View createContactButtonFromData(AppFieldButtonData item) {

		View btnView = createButtonWithTextData(item);

		ImageView image = (ImageView) btnView
				.findViewById(R.id.app_reference_image);
		// Contacts without an image get the default profile picture, and never a hidden image view
		// as plain buttons do.
		if (TextUtils.equals(item.image, "")) {
			image.setImageResource(R.drawable.default_profile);
		} else {
			String url = api.getAvatarImageMediumLink(item.image);
			mImageFetcher.loadImage(url, image);
		}

		return btnView;

	}

	private View createIconButtonFromData(AppFieldButtonData item) {

		View btnView = createButtonWithTextData(item);

		ImageView image = (ImageView) btnView
				.findViewById(R.id.app_reference_image);
		image.setScaleType(ScaleType.CENTER_INSIDE);

		int padding = (int) activity.getResources().getDimension(
				R.dimen.app_button_image_padding);
		image.setPadding(padding, padding, padding, padding);

		// Here the image field holds a numeric drawable resource id, not a URL, so it must parse
		// as an integer.
		image.setImageResource(Integer.parseInt(item.image));

		return btnView;

	}


	/**
	 * Same steps as createButtonWithTextData but with the link button layout.
	 */
	private View createLinkButtonWithTextData(AppFieldButtonData item) {

		View btnView = activity.getLayoutInflater().inflate(R.layout.app_field_item_button_link, main, false);
		
		btnView.setOnClickListener(item.listener);
		
		TextView titleView = (TextView) btnView.findViewById(R.id.app_reference_title);
		TextView textView = (TextView) btnView.findViewById(R.id.app_reference_text);
		
		titleView.setText(item.title);
		if (!item.description.equals("null")) {
			textView.setText(item.description);
		}
		
		return btnView;
	}

	private View createLinkButtonFromData(AppFieldButtonData item) {
		View btnView = createLinkButtonWithTextData(item);
		
		ImageView image = (ImageView) btnView.findViewById(R.id.app_reference_image);
		if (TextUtils.equals(item.image, "")) {
			image.setVisibility(View.GONE);
		} else {
			String url = api.getSignedLink(item.image);
			mImageFetcher.loadImage(url, image);
		}

		return btnView;
		
	}

	
	private String formatCurrency(double number) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(number);
	}

	/**
	 * Builds a pattern with one optional digit per requested decimal. With 2 the pattern is
	 * "0.##", so 3.10 prints "3.1"; with 0 it is "0", so the value is rounded to a whole number.
	 */
	private String formatDecimal(double number, int decimal) {

		StringBuilder decimalAppender = new StringBuilder();

		if (decimal > 0) {
			decimalAppender.append(".");
		}

		for (int i = 0; i < decimal; i++) {
			decimalAppender.append("#");
		}

		DecimalFormat df = new DecimalFormat("0" + decimalAppender.toString());
		return df.format(number);
	}

	/**
	 * Splits seconds into parts and skips any part that is zero. For example 3725 gives 1 hour, 2
	 * minutes and 5 seconds, 60 gives only minutes, and 0 gives an empty string.
	 */
	private String formatDurationString(int totalSeconds) {
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;

		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours + " " + activity.getString(R.string.app_hours) + " ");
		}
		if (minutes > 0) {
			sb.append(minutes + " " + activity.getString(R.string.app_minutes) + " ");
		}
		if (seconds > 0) {
			sb.append(seconds + " " + activity.getString(R.string.app_seconds));
		}
		return sb.toString();
	}
	
	/**
	 * Every new block is appended to the end of main, so blocks show in the order the build
	 * methods are called.
	 */
	private View inflateBlock() {
		View block = activity.getLayoutInflater().inflate(R.layout.app_field_block, main,false);

		main.addView(block);

		blocks.add(block);
		
		return block;
	}

	public void removeBlocks(){
		for(View v : blocks){
			main.removeView(v);
		}
		
		// A new list replaces the old one, so later blocks are tracked from an empty list.
		blocks = new LinkedList<View>();
	}
	
	private void setInitCheckedState(RSVP rsvpButtonTypeToAdd, int buttonResourceId, View buttonsLayout,
			RSVP preselectedRSVPstate) {

		if (rsvpButtonTypeToAdd == preselectedRSVPstate) {
			RadioButton btn = (RadioButton) buttonsLayout.findViewById(buttonResourceId);
			btn.setChecked(true);
		}
	}

	/**
	 * Keeps the bar's value fixed while the user drags it: the value when the touch starts is
	 * saved and put back on every change.
	 */
	private class IgnoreSeekChangeListener implements
			OnSeekBarChangeListener {

		int startProgress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			seekBar.setProgress(startProgress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			startProgress = seekBar.getProgress();
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}
}
