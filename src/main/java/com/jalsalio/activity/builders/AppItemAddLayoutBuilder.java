/*
 * Builds and refreshes the editable form for one item. For each field value object it inflates a
 * titled block into the activity's field container and wires listeners that write user input back
 * into that object and set its edited flag. When fields were already parsed, it also fills the
 * views from values the object already holds. The build methods append each block, or insert it at
 * the object's stored viewPosition when addDeletedEditFields is set. The update methods later copy
 * values from a fresh object into the one already bound to views and refresh those views. Link and
 * location entries become button rows filled in asynchronously, links through an embed API call
 * handled by AddLinkButtonReceiver and locations through a Geocoder lookup in LocationAdder.
 */
package com.jalsalio.activity.builders;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.jalsalio.R;
import com.jalsalio.activity.AppItemAdd;
import com.jalsalio.activity.builders.adapters.CurrencySpinnerAdapter;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.jsons.Embed;
import com.jalsalio.pojos.AppFieldCategory;
import com.jalsalio.pojos.appfields.AppFieldButtonData;
import com.jalsalio.pojos.appfields.AppFieldLinkButtonData;
import com.jalsalio.pojos.appfields.AppFieldLocationButtonData;
import com.jalsalio.pojos.appfields.AppReferenceValues;
import com.jalsalio.pojos.appfields.CategoryValues;
import com.jalsalio.pojos.appfields.ContactValues;
import com.jalsalio.pojos.appfields.DateValues;
import com.jalsalio.pojos.appfields.DefaultAppFieldButtonDataValues;
import com.jalsalio.pojos.appfields.DefaultValues;
import com.jalsalio.pojos.appfields.DurationValues;
import com.jalsalio.pojos.appfields.FileValues;
import com.jalsalio.pojos.appfields.LinkValues;
import com.jalsalio.pojos.appfields.LocationValues;
import com.jalsalio.pojos.appfields.MoneyValues;
import com.jalsalio.pojos.appfields.NumberValues;
import com.jalsalio.pojos.appfields.ProgressValues;
import com.jalsalio.pojos.appfields.TextValues;
import com.jalsalio.service.API;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.HtmlTagHandler;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.utils.ViewUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;
import com.jalsalio.widget.FileAdderViewer;
import com.jalsalio.widget.PodioDatePickerDialog;
import com.jalsalio.widget.PodioTimePickerDialog;
import com.jalsalio.widget.ReferenceSearchAssignerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;

public class AppItemAddLayoutBuilder {

	
	/**
	 * Keys read from an embed response node by parseLinkButton. FILES names an array, and only its
	 * first element is read for FILE_ID and THUMBNAIL_LINK.
	 */
	private static final String FILE_ID = "file_id";

	protected static final String MIMETYPE = "mimetype";

	private static final String THUMBNAIL_LINK = "thumbnail_link";

	private static final String EMBED_ID = "embed_id";

	private static final String FILES = "files";

	private static final String DESCRIPTION = "description";

	private static final String TITLE = "title";

	/**
	 * Host activity, used for inflation, resources, display size, starting API calls, registering
	 * result listeners and the file picker.
	 */
	private final AppItemAdd activity;
	
	/**
	 * Shared image loader from the application, used to fill link thumbnails from signed links.
	 */
	private ImageFetcher mImageFetcher;

	/**
	 * Container that receives every block and divider. Its child count sets each new block's
	 * viewPosition, and needsRecreate tests whether it is empty.
	 */
	public ViewGroup main;

	private final API api;

	/**
	 * Every block view created by buildBlock or buildBlockAtViewPos, in creation order rather than
	 * screen order. removeBlocks replaces this list with a new empty one.
	 */
	public LinkedList<View> blocks = new LinkedList<View>();

	/**
	 * When true, each build method inserts its block at the value's stored viewPosition instead of
	 * appending it to main.
	 */
	private boolean addDeletedEditFields;

	/**
	 * Space id passed to the contact assigner; setSpaceId must run before buildContacts for the
	 * right id to reach it.
	 */
	private int spaceId;

	/**
	 * When true, the build methods fill their new views from the values already held in the value
	 * objects, and restore picked references, categories, files, links and locations.
	 */
	private boolean fieldsAllreadyParsed;

	/**
	 * Reads the field container from the activity layout, so the activity's content view must
	 * already be set. The list must not be null; a non-empty list turns on restoring saved values,
	 * and an empty one leaves it off until a setter changes it.
	 */
	public AppItemAddLayoutBuilder(AppItemAdd activity, List<DefaultValues> fields) {
		this.activity = activity;
		mImageFetcher = PodioApplication.getImageFetcher();
		this.main = (ViewGroup) activity.findViewById(R.id.application_fields);
		this.api = PodioApplication.getAPI();
		if (!fields.isEmpty()) {
			fieldsAllreadyParsed = true;
		}
	}

	/**
	 * Chooses the row layout by value type: LinkValues get the link row, and every other type,
	 * locations included, gets the reference row.
	 */
	private void addButtonWithTextData(final DefaultAppFieldButtonDataValues appFieldButtonValues, AppFieldButtonData button) {
		if (appFieldButtonValues instanceof LinkValues) {
			addButtonWithTextData(appFieldButtonValues, button, R.layout.app_field_item_button_link_add);
		} else {
			addButtonWithTextData(appFieldButtonValues, button, R.layout.app_ref_field_item_button_add);
		}
	}

	/**
	 * Inflates one row for a link or location and stores its views on the button data object so
	 * later async results can update them. Each child gets a freshly generated id, so rows
	 * inflated from the same layout do not share view ids inside one container. The value's
	 * fieldContentButtons must already be set, because the row is appended to it at the end.
	 */
	private void addButtonWithTextData(final DefaultAppFieldButtonDataValues appFieldButtonValues, AppFieldButtonData button, int layoutResource) {
		View buttonView = activity.getLayoutInflater().inflate(layoutResource, main, false);

		buttonView.setTag(button);
		button.buttonView = buttonView;

		ImageView image = (ImageView) buttonView.findViewById(R.id.app_reference_image);
		image.setId(ViewUtils.generateViewId());
		button.imageView = image;

		TextView buttonTitle = (TextView) buttonView.findViewById(R.id.app_reference_title);
		buttonTitle.setId(ViewUtils.generateViewId());
		button.titleView = buttonTitle;

		TextView buttonBody = (TextView) buttonView.findViewById(R.id.app_reference_text);
		buttonBody.setId(ViewUtils.generateViewId());
		button.bodyView = buttonBody;

		buttonTitle.setText(button.title);

		// A description holding the literal text "null" is treated as absent and the body view
		// keeps its layout default.
		if (!button.description.equals("null")) {
			buttonBody.setText(button.description);
		}

		ImageView delete = (ImageView) buttonView.findViewById(R.id.delete);
		delete.setId(ViewUtils.generateViewId());
		button.deleteView = delete;

		ViewSwitcher progressSwitcher = (ViewSwitcher) buttonView.findViewById(R.id.progress_switcher);
		progressSwitcher.setId(ViewUtils.generateViewId());
		button.progressSwitcher = progressSwitcher;

		// The row and its data are stored under the tag keys -12 and -13 so the click listener can
		// read them back from the clicked view alone.
		delete.setTag(-12, buttonView);
		delete.setTag(-13, button);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the row from the screen first, then the data from the value's list. Only
				// locations and links keep such a list; any other type only loses the row.
				appFieldButtonValues.fieldContentButtons.removeView((View) v.getTag(-12));
				appFieldButtonValues.fieldContentButtons.invalidate();
				AppFieldButtonData buttonData = (AppFieldButtonData) v.getTag(-13);
				if (appFieldButtonValues instanceof LocationValues) {
					LocationValues locationValues = (LocationValues) appFieldButtonValues;
					locationValues.locations.remove(buttonData);
					// The adder is made invisible while a location row exists, so removing the
					// last location shows it again for a new entry.
					if (locationValues.locations.isEmpty()) {
						locationValues.locationAdderContainer.setVisibility(View.VISIBLE);
					}
				} else if (appFieldButtonValues instanceof LinkValues) {
					((LinkValues) appFieldButtonValues).links.remove(buttonData);
				}
				// Marked edited on every delete, even when the data was not in the list.
				appFieldButtonValues.edited = true;
			}
		});

		appFieldButtonValues.fieldContentButtons.addView(buttonView);
	}

	/**
	 * Appends a full-width horizontal divider after the last child of main.
	 */
	public void addDividerLine() {
		View block = activity.getLayoutInflater().inflate(R.layout.divider_horizontal_default, main, false);
		main.addView(block);
	}

	/**
	 * Inserts a divider at a given child index of main, shifting later children down by one.
	 */
	public void addDividerLineAtViewPos(int viewPos) {
		View block = activity.getLayoutInflater().inflate(R.layout.divider_horizontal_default, main, false);
		main.addView(block, viewPos);
	}

	/**
	 * Adds a link row and fills its thumbnail. A link whose embedId is 0 has not been resolved
	 * yet, so it shows the progress child and sends an embed request. Only that request's receiver
	 * adds the button to linkValues.links. A link with a nonzero embedId is shown as done and not
	 * added here, so the caller's list must already hold it.
	 */
	private void addLinkButtonWithTextData(final LinkValues linkValues, AppFieldLinkButtonData button) {
		addButtonWithTextData(linkValues, button);

		// An empty image string hides the thumbnail; otherwise the image value is turned into a
		// signed link by the API and loaded into the row.
		if (TextUtils.equals(button.image, "")) {
			button.imageView.setVisibility(View.GONE);
		} else {
			button.imageView.setVisibility(View.VISIBLE);
			String url = api.getSignedLink(button.image);
			mImageFetcher.loadImage(url, button.imageView);
		}

		if (button.embedId == 0) {
			button.progressSwitcher.setDisplayedChild(0);
			Embed embed = new Embed();
			embed.addEmbed(button.title);
			// The receiver keeps references to linkValues and this button, so the response fills
			// this same row.
			activity.startAPIService(api.addEmbed(embed.getBody(), new AddLinkButtonReceiver(new Handler(), activity, linkValues, button)));
		} else {
			button.progressSwitcher.setDisplayedChild(1);
		}
	}
	
	/**
	 * Adds a location row with a drawable icon. button.image must hold a resource id written as
	 * decimal digits; any other text makes parseInt throw NumberFormatException. The three
	 * branches decide when the entry joins locations: right away, after a geocoding task, or not
	 * at all because it is already in the list. Returns the row view.
	 */
	private View addLocationButtonFromData(final LocationValues locationValues, AppFieldLocationButtonData button) {
		addButtonWithTextData(locationValues, button);

		button.imageView.setScaleType(ScaleType.CENTER_INSIDE);
		int imagePadding = (int) activity.getResources().getDimension(R.dimen.app_button_image_padding);
		button.imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
		button.imageView.setImageResource(Integer.parseInt(button.image));
		
		// Not yet geocoded and the maps-installed check passes: shows the progress child and
		// starts LocationAdder, which adds the button to locations when it finishes.
		if (!button.googleified && AppUtils.isGoogleMapsInstalled(activity)) {
			button.progressSwitcher.setDisplayedChild(0);
			new LocationAdder(locationValues, button).execute();
		} else if (!AppUtils.isGoogleMapsInstalled(activity)) {
			locationValues.locations.add(button);
			locationValues.edited = true;
			button.progressSwitcher.setDisplayedChild(1);
		} else {
			button.progressSwitcher.setDisplayedChild(1);
		}
		
		// INVISIBLE rather than GONE keeps the adder's space in the layout while a location row is
		// shown.
		locationValues.locationAdderContainer.setVisibility(View.INVISIBLE);
		
		return button.buttonView;
	}
	
	private void appendLocationButton(AppFieldLocationButtonData button, Address address) {
		String title = address.getAddressLine(0);
		if (title.length() > 0) {
			button.title = title;
		}
		String description = "";
		StringBuffer sb = new StringBuffer();
		for (int i=1; i<=address.getMaxAddressLineIndex(); i++) {
			sb.append(address.getAddressLine(i)+", ");
		}
		if (sb.length() >= 2) {
			description = sb.substring(0, sb.length()-2).toString();
		}
		button.description = description;
	}

	/**
	 * Builds an app reference picker in a new block. The assigner is added to the block before
	 * onCreateView and initView run on it. It is given the activity and reports picks to
	 * appRefValues, which must therefore implement the picked-listener interface.
	 */
	public void buildAppReferences(AppReferenceValues appRefValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(appRefValues);
		}
		else
		{
			blockContent = buildBlock(appRefValues);
		}
		View appReferenceAssignerContent = activity.getLayoutInflater().inflate(R.layout.app_field_app_reference_add, blockContent, false);
		ReferenceSearchAssignerView appRefAssignView = (ReferenceSearchAssignerView) appReferenceAssignerContent.findViewById(R.id.app_reference_assigner);
		appRefAssignView.setId(ViewUtils.generateViewId());
		appRefValues.mAppReferenceView = appRefAssignView;
		appRefAssignView.setAppItemAddActivity(activity);
		appRefAssignView.setOnReferenceSearchesPickedListener(appRefValues);

		blockContent.addView(appReferenceAssignerContent);

		appRefAssignView.onCreateView(null);
		appRefAssignView.initView(appRefValues.targetParams, false, false);
		// Saved picks are pushed into the view only after initView, so they land in an initialized
		// picker.
		if (fieldsAllreadyParsed) {
			appRefValues.mAppReferenceView.setPickedReferenceSearches(appRefValues.mPickedAppReferences);
		}
	}

	
	/**
	 * Moves the new picked references into the bound value and view. The list reference is shared
	 * with newValues, not copied. The excluded item ids are cleared and refilled from the new
	 * target params, so ids absent from the new set are dropped, not merged.
	 */
	public void updateAppReferences(AppReferenceValues oldValues, AppReferenceValues newValues)
	{
		oldValues.mPickedAppReferences = newValues.mPickedAppReferences;
		oldValues.mAppReferenceView.setPickedReferenceSearches(oldValues.mPickedAppReferences);
		oldValues.targetParams.clearNotItemIds();
		for (Long notItemId : newValues.targetParams.getNotItemIds())
		{
			oldValues.targetParams.addNotItemIds(notItemId);
		}
	}
	
	/**
	 * Appends a titled block for one field and returns its inner content layout for the caller to
	 * fill. viewPosition is the block's index just after it is added. For example, if main held 4
	 * children, the count becomes 5 and the position is 4. That stored index is what
	 * buildBlockAtViewPos later uses to put the block back in the same place.
	 */
	private LinearLayout buildBlock(final DefaultValues defaultValues) {
		View block = activity.getLayoutInflater().inflate(R.layout.app_field_block, main, false);
		main.addView(block);
		blocks.add(block);
		defaultValues.viewPosition = main.getChildCount()-1;
		
		// Required fields show the require drawable to the right of the title; 0 means no
		// drawable.
		int requiredIcon = defaultValues.required ? R.drawable.require : 0;

		TextView tv = (TextView) block.findViewById(R.id.app_field_block_title);
		tv.setId(ViewUtils.generateViewId());
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, requiredIcon, 0);
		tv.setText(defaultValues.label);

		LinearLayout blockContent = (LinearLayout) block.findViewById(R.id.app_field_block_content);
		blockContent.setId(ViewUtils.generateViewId());
		return blockContent;
	}
	
	/**
	 * Same as buildBlock but inserts the block at defaultValues.viewPosition, which must be
	 * between 0 and main's child count. It does not update viewPosition. It still appends the
	 * block to the end of blocks, whatever its screen position.
	 */
	private LinearLayout buildBlockAtViewPos(final DefaultValues defaultValues) {
		View block = activity.getLayoutInflater().inflate(R.layout.app_field_block, main, false);
		main.addView(block,defaultValues.viewPosition);
		blocks.add(block);
		
		int requiredIcon = defaultValues.required ? R.drawable.require : 0;

		TextView tv = (TextView) block.findViewById(R.id.app_field_block_title);
		tv.setId(ViewUtils.generateViewId());
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, requiredIcon, 0);
		tv.setText(defaultValues.label);

		LinearLayout blockContent = (LinearLayout) block.findViewById(R.id.app_field_block_content);
		blockContent.setId(ViewUtils.generateViewId());
		return blockContent;
	}

	/**
	 * Builds a block of category chips laid out in wrapping horizontal rows. The block is tagged
	 * with its values and stored on them so later updates can append rows to it. Only chips with
	 * status "active" are shown. Each chip is registered on categoryValues under its category id
	 * for later lookups.
	 */
	public void buildCategories(final CategoryValues categoryValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(categoryValues);
		}
		else
		{
			blockContent = buildBlock(categoryValues);
		}
		blockContent.setTag(categoryValues);
		categoryValues.block = blockContent;

		Resources resources = activity.getResources();
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Usable row width is the display width minus the outside margin on both sides. For
		// example, 1080 px with 16 px margins gives 1048 px.
		int maxWidth = display.getWidth() - (int) resources.getDimension(R.dimen.margin_outside) * 2;

		LinearLayout categoryRowLayout = new LinearLayout(activity);
		categoryRowLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		categoryRowLayout.setPadding(0, 0, 0, 0);
		categoryRowLayout.setOrientation(LinearLayout.HORIZONTAL);

		int widthSoFar = 0;
		LayoutInflater inflater = activity.getLayoutInflater();
		for (final AppFieldCategory category : categoryValues.categoriesOrder) {
			if (category.status.equals("active")) {
				View catLayout = inflater.inflate(R.layout.app_field_item_category, blockContent, false);
				TextView catText = (TextView) catLayout.findViewById(R.id.app_category_text);
				catText.setId(ViewUtils.generateViewId());
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) catText.getLayoutParams();

				int colour = category.color;
				this.createCategoryStateQuestionSelector(colour, resources, category.id, category.text, catText);

				// Measures the chip unconstrained to learn its natural width before placing it.
				// The running width adds each chip's margins and measured width. Once it passes
				// maxWidth, the filled row is added to the block and a new row starts with this
				// chip's width, without its margins. For example, with maxWidth 1000 and chip
				// widths 400, 400 and 300, the totals are 400, 800 and 1100, so the third chip
				// opens a second row that starts at 300.
				catText.measure(0, 0);
				widthSoFar += layoutParams.leftMargin + catLayout.getMeasuredWidth() + layoutParams.rightMargin;
				if (widthSoFar > maxWidth) {
					blockContent.addView(categoryRowLayout);
					categoryRowLayout = new LinearLayout(activity);
					categoryRowLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
							android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
					categoryRowLayout.setOrientation(LinearLayout.HORIZONTAL);
					widthSoFar = catLayout.getMeasuredWidth();
				}
				categoryRowLayout.addView(catLayout);

				catText.setOnClickListener(new OnClickListener() {

					
					public void onClick(View v) {
						// The tag holds the category id set by
						// createCategoryStateQuestionSelector, and it is the key into categories.
						// The old picked state is read before unpickAllCategories. So in
						// single-choice mode, tapping the chip that is already picked leaves
						// nothing picked, and tapping another picks only that one.
						int position = (Integer) v.getTag();
						AppFieldCategory category = categoryValues.categories.get(position);
						boolean prevValue = category.picked;
						if (!categoryValues.multiple) {
							categoryValues.unpickAllCategories();
						}
						category.picked = !prevValue;
						v.setSelected(category.picked);
						categoryValues.edited = true;
					}
				});
				categoryValues.addView(category, catText);
			}
		}

		// The last, partly filled row is added after the loop; without this the final chips would
		// never be shown.
		blockContent.addView(categoryRowLayout);
		if (fieldsAllreadyParsed) {
			int size = categoryValues.views.size();
			// For a required field with views, the first registered view is unselected before the
			// loop below sets each active chip from its own picked flag.
			if (size > 0 && categoryValues.required) {
				categoryValues.getFirstView().setSelected(false);
			}
			for (int j = 0; j < categoryValues.categories.size(); j++) {
				// This walks every category by index. Only active ones get their selection
				// restored.
				AppFieldCategory category = categoryValues.categories.valueAt(j);
				if (category.status.equals("active")) {
					TextView view = categoryValues.views.get(category.id);
					view.setSelected(category.picked);
					view.refreshDrawableState();
				}
			}
		}
	}

	/**
	 * Builds a contact picker block. spaceId and the value's allowSpaceContactCreate flag decide
	 * whether the picker may create a space contact. The assigner is added to the block before
	 * onCreateView and initView, and saved contacts are pushed in only afterwards.
	 */
	public void buildContacts(final ContactValues contactValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(contactValues);
		}
		else 
		{
			blockContent = buildBlock(contactValues);
		}
		View contactAssignerContent = activity.getLayoutInflater().inflate(R.layout.app_field_contact_add, blockContent, false);
		ReferenceSearchAssignerView contactAssignView = (ReferenceSearchAssignerView) contactAssignerContent.findViewById(R.id.contact_assigner);
		contactAssignView.setId(ViewUtils.generateViewId());
		contactValues.mContactsView = contactAssignView;
		contactAssignView.setAllowSpaceContactCreate(contactValues.allowSpaceContactCreate, spaceId, activity);
		contactAssignView.setOnReferenceSearchesPickedListener(contactValues);

		blockContent.addView(contactAssignerContent);

		contactAssignView.onCreateView(null);
		contactAssignView.initView(contactValues.targetParams, false, false);
		if (fieldsAllreadyParsed) {
			contactValues.mContactsView.setPickedReferenceSearches(contactValues.mPickedContacts);
		}
	}

	/**
	 * Builds the start and end date and time pickers for a date field. Time and end-date views
	 * appear only when the field's settings enable or require them. Four callbacks are stored on
	 * dateValues, and one click listener shared by the four text views opens the matching dialog.
	 * Unset parts are held as -1 throughout, and every check below compares against that value.
	 */
	public void buildDate(final DateValues dateValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(dateValues);
		} else {
			blockContent = buildBlock(dateValues);
		}

		LinearLayout dateLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_field_date_add, main, false);

		// The hint is the locale date pattern from TimeZoneUtils. It is shown upper-cased as a
		// placeholder and also used unchanged as the format for the chosen dates.
		final String dateHint = TimeZoneUtils.getDateHint(activity);
		String timeHint = "HH:MM";

		TextView startDate = (TextView) dateLayout.findViewById(R.id.start_date);
		startDate.setHint(dateHint.toUpperCase(Locale.getDefault()));
		startDate.setId(ViewUtils.generateViewId());

		boolean timeEnabled = dateValues.timeSettings == DateValues.TIME_SETTINGS.ENABLED || dateValues.timeSettings == DateValues.TIME_SETTINGS.REQUIRED;
		LinearLayout.LayoutParams startDateParams = (LinearLayout.LayoutParams) startDate.getLayoutParams();
		// Weight 1 lets the date share its row with a visible time view; weight 0 leaves it sized
		// by its layout when there is no time.
		startDateParams.weight = timeEnabled ? 1 : 0;

		TextView startTime = (TextView) dateLayout.findViewById(R.id.start_time);
		// A required time puts the require drawable to the left of the start time; the same rule
		// is applied to the end label below.
		int resource = dateValues.timeSettings == DateValues.TIME_SETTINGS.REQUIRED ? R.drawable.require : 0;
		startTime.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
		startTime.setHint(timeHint);
		startTime.setId(ViewUtils.generateViewId());
		startTime.setVisibility(timeEnabled ? View.VISIBLE : View.GONE);

		boolean endEnabled = dateValues.dateEndSettings == DateValues.DATE_END_SETTINGS.ENABLED || dateValues.dateEndSettings == DateValues.DATE_END_SETTINGS.REQUIRED;

		TextView endInfoText = (TextView) dateLayout.findViewById(R.id.end_info_text);
		endInfoText.setVisibility(endEnabled ? View.VISIBLE : View.GONE);
		resource = dateValues.dateEndSettings == DateValues.DATE_END_SETTINGS.REQUIRED ? R.drawable.require : 0;
		endInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);

		TextView endDate = (TextView) dateLayout.findViewById(R.id.end_date);
		endDate.setHint(dateHint.toUpperCase(Locale.getDefault()));
		endDate.setId(ViewUtils.generateViewId());
		endDate.setVisibility(endEnabled ? View.VISIBLE : View.GONE);
		LinearLayout.LayoutParams endLayoutParams = (LinearLayout.LayoutParams) endDate.getLayoutParams();
		endLayoutParams.weight = timeEnabled ? 1 : 0;

		TextView endTime = (TextView) dateLayout.findViewById(R.id.end_time);
		endTime.setHint(timeHint);
		endTime.setId(ViewUtils.generateViewId());
		// The end time shows only when both time and end date are enabled.
		endTime.setVisibility(timeEnabled && endEnabled ? View.VISIBLE : View.GONE);

		dateValues.startDateView = startDate;
		dateValues.startTimeView = startTime;
		dateValues.endDateView = endDate;
		dateValues.endTimeView = endTime;

		PodioDatePickerDialog.OnDateSetChangedListener startDateCallback = new PodioDatePickerDialog.OnDateSetChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// When an end date is set, the start picker is pulled back to the end date as soon
				// as the user scrolls past it. For example, with the end on the 10th, scrolling
				// the start to the 11th resets it to the 10th. Equal dates are allowed.
				if (!(dateValues.endDateMillis == -1)) {
					long newDateInMillis = TimeZoneUtils.getLocalDateInMillisFromLocal(year, monthOfYear, dayOfMonth);
					if (newDateInMillis > dateValues.endDateMillis) {
						view.updateDate(dateValues.endYear, dateValues.endMonth, dateValues.endDay);
					}
				}
			}

			@Override
			public void onDateCleared() {
				dateValues.deleteStartDate();
			}

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Stores the chosen start as a formatted string, as separate parts used to reopen
				// the dialog, and as millis used by the clamping checks. The view text uses the
				// hint pattern.
				dateValues.startDate = TimeZoneUtils.getLocalFormattedDateFromLocal(year, monthOfYear, dayOfMonth);
				dateValues.startYear = year;
				dateValues.startMonth = monthOfYear;
				dateValues.startDay = dayOfMonth;
				dateValues.startDateMillis = TimeZoneUtils.getLocalDateInMillisFromLocal(year, monthOfYear, dayOfMonth);
				dateValues.edited = true;
				dateValues.startDateView.setText(TimeZoneUtils.getLocalCustomFormattedDateFromLocal(dateHint, year, monthOfYear, dayOfMonth));
			}
		};
		dateValues.startDateCallback = startDateCallback;

		PodioDatePickerDialog.OnDateSetChangedListener endDateCallback = new PodioDatePickerDialog.OnDateSetChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// Mirror of the start check: when a start date is set, an end date earlier than it
				// snaps back to the start date.
				if (!(dateValues.startDateMillis == -1)) {
					long newDateInMillis = TimeZoneUtils.getLocalDateInMillisFromLocal(year, monthOfYear, dayOfMonth);
					if (newDateInMillis < dateValues.startDateMillis) {
						view.updateDate(dateValues.startYear, dateValues.startMonth, dateValues.startDay);
					}
				}
			}

			@Override
			public void onDateCleared() {
				dateValues.deleteEndDate();
			}

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				dateValues.endDate = TimeZoneUtils.getLocalFormattedDateFromLocal(year, monthOfYear, dayOfMonth);
				dateValues.endYear = year;
				dateValues.endMonth = monthOfYear;
				dateValues.endDay = dayOfMonth;
				dateValues.endDateMillis = TimeZoneUtils.getLocalDateInMillisFromLocal(year, monthOfYear, dayOfMonth);
				dateValues.edited = true;
				dateValues.endDateView.setText(TimeZoneUtils.getLocalCustomFormattedDateFromLocal(dateHint, year, monthOfYear, dayOfMonth));
			}
		};
		dateValues.endDateCallback = endDateCallback;

		PodioTimePickerDialog.OnTimeSetChangedListener startTimeCallback = new PodioTimePickerDialog.OnTimeSetChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

				// Runs only when an end time exists. Missing dates fall back: the end base uses
				// the end date, else the start date, else 0. The start base uses the start date,
				// else that end base. The picked start must be strictly before the end. For
				// example, with both on the same day and the end at 10:00, picking 10:00 is not
				// earlier, so the picker is set back to 10:00.
				if (!(dateValues.endHour == -1)) {
					long endDateMillis = dateValues.endDateMillis == -1 ? (dateValues.startDateMillis == -1 ? 0 : dateValues.startDateMillis) : dateValues.endDateMillis;

					// If the start date is not set, the end date is used as the base for the start time
					long startDateMillis = dateValues.startDateMillis == -1 ? endDateMillis : dateValues.startDateMillis;

					long pickedTimeMillis = startDateMillis + TimeZoneUtils.getLocalTimeInMillisFromLocal(hourOfDay, minute);
					long currentEndMillis = endDateMillis + dateValues.endTimeMillis;
					// Tag key -18 is set to true before each programmatic hour and minute change
					// on the picker.
					if (!(pickedTimeMillis < currentEndMillis)) {
						view.setTag(-18, true);
						view.setCurrentHour(dateValues.endHour);
						view.setTag(-18, true);
						view.setCurrentMinute(dateValues.endMin);
					}
				}
			}

			@Override
			public void onTimeCleared() {
				dateValues.deleteStartTime();
			}

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				// The stored time is built with TimeZoneUtils. The shown text follows the picker's
				// own 24-hour mode: "HH:mm" shows 14:05 and "hh:mm a" shows 02:05 PM.
				dateValues.startTime = TimeZoneUtils.getLocalFormattedTimeFromLocal(hourOfDay, minute);

				String format = "HH:mm";
				if (!view.is24HourView()) {
					format = "hh:mm a";
				}

				dateValues.startTimeView.setText(TimeZoneUtils.getLocalCustomFormattedTimeFromLocal(format, hourOfDay, minute));

				dateValues.startHour = hourOfDay;
				dateValues.startMin = minute;
				dateValues.startTimeMillis = TimeZoneUtils.getLocalTimeInMillisFromLocal(hourOfDay, minute);
				dateValues.edited = true;
			}
		};
		dateValues.startTimeCallback = startTimeCallback;

		PodioTimePickerDialog.OnTimeSetChangedListener endTimeCallback = new PodioTimePickerDialog.OnTimeSetChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

				// Mirror of the start check: runs only when a start time exists, with 0 standing
				// in for a missing start date and the start date for a missing end date. The
				// picked end must be strictly after the start, or the picker resets to the start
				// hour and minute.
				if (!(dateValues.startHour == -1)) {

					long startDateMillis = dateValues.startDateMillis == -1 ? 0 : dateValues.startDateMillis;

					// If the end date is not set, the start date is used as the base for the end time
					long endDateMillis = dateValues.endDateMillis == -1 ? startDateMillis : dateValues.endDateMillis;

					long currentStartMillis = startDateMillis + dateValues.startTimeMillis;
					long pickedEndTimeMillis = endDateMillis + TimeZoneUtils.getLocalTimeInMillisFromLocal(hourOfDay, minute);

					if (!(pickedEndTimeMillis > currentStartMillis)) {
						view.setTag(-18, true);
						view.setCurrentHour(dateValues.startHour);
						view.setTag(-18, true);
						view.setCurrentMinute(dateValues.startMin);
					}
				}
			}

			@Override
			public void onTimeCleared() {
				dateValues.deleteEndTime();
			}

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				// Stores the end time as text, parts and millis, just as the start time callback
				// does for its own fields.
				dateValues.endTime = TimeZoneUtils.getLocalFormattedTimeFromLocal(hourOfDay, minute);

				String format = "HH:mm";
				if (!view.is24HourView()) {
					format = "hh:mm a";
				}

				dateValues.endTimeView.setText(TimeZoneUtils.getLocalCustomFormattedTimeFromLocal(format, hourOfDay, minute));
				dateValues.endHour = hourOfDay;
				dateValues.endMin = minute;
				dateValues.endTimeMillis = TimeZoneUtils.getLocalTimeInMillisFromLocal(hourOfDay, minute);
				dateValues.edited = true;

			}
		};
		dateValues.endTimeCallback = endTimeCallback;

		// Shared by all four date and time views; it tells them apart by identity and opens a date
		// or time dialog with the matching callback. Defaults come from the current clock and are
		// overridden by stored start values. Any dismissal clears the selected look on all four
		// views, whichever one was tapped.
		OnClickListener dateTimeListener = new OnClickListener() {

			public void onClick(View v) {

				OnDismissListener dismissListener = new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dateValues.startDateView.setSelected(false);
						dateValues.startTimeView.setSelected(false);
						dateValues.endDateView.setSelected(false);
						dateValues.endTimeView.setSelected(false);
					}
				};

				// Find the current time
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				int monthOfYear = c.get(Calendar.MONTH);
				int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

				int hour = c.get(Calendar.HOUR_OF_DAY);
				int minute = c.get(Calendar.MINUTE);

				// Set the temporary times
				if (dateValues.startYear != -1) {
					year = dateValues.startYear;
					monthOfYear = dateValues.startMonth;
					dayOfMonth = dateValues.startDay;
				}

				if (dateValues.startHour != -1) {
					hour = dateValues.startHour;
					minute = dateValues.startMin;
				}

				// The tapped view is shown as selected while its dialog is open, and focus moves
				// to the container.
				v.setSelected(true);
				main.requestFocus();

				AlertDialog dateP = null;
				if (v == dateValues.startDateView) {
					dateP = new PodioDatePickerDialog(activity, dateValues.startDateCallback, year, monthOfYear, dayOfMonth);
					dateP.setOnDismissListener(dismissListener);
					dateP.show();
				} else if (v == dateValues.endDateView) {

					// The end date dialog opens on the stored end date, else the start date, else
					// today.
					if (dateValues.endYear != -1) {
						year = dateValues.endYear;
						monthOfYear = dateValues.endMonth;
						dayOfMonth = dateValues.endDay;
					}
					dateP = new PodioDatePickerDialog(activity, dateValues.endDateCallback, year, monthOfYear, dayOfMonth);
					dateP.setOnDismissListener(dismissListener);
					dateP.show();

				} else if (v == dateValues.startTimeView) {

					// When an end time exists and the default start time is later than it, the
					// dialog opens at the end time instead. For example, now at 15:00 with the end
					// at 12:00 opens the dialog at 12:00.
					if (dateValues.endHour != -1) {
						long currentTime = TimeZoneUtils.getLocalTimeInMillisFromLocal(hour, minute);
						long currentEndTime = TimeZoneUtils.getLocalTimeInMillisFromLocal(dateValues.endHour, dateValues.endMin);
						if (currentTime > currentEndTime) {
							hour = dateValues.endHour;
							minute = dateValues.endMin;
						}
					}

					dateP = new PodioTimePickerDialog(activity, dateValues.startTimeCallback, hour, minute, DateFormat.is24HourFormat(activity));
					dateP.setOnDismissListener(dismissListener);
					dateP.show();
				} else if (v == dateValues.endTimeView) {

					// The end time dialog opens on the stored end time; failing that, it opens one
					// minute after the start minute, keeping the start or current hour. For
					// example, a start at 09:30 opens at 09:31.
					if (dateValues.endHour != -1) {
						hour = dateValues.endHour;
						minute = dateValues.endMin;
					} else if (dateValues.startMin != -1) {
						minute = dateValues.startMin + 1;
					}

					dateP = new PodioTimePickerDialog(activity, dateValues.endTimeCallback, hour, minute, DateFormat.is24HourFormat(activity));
					dateP.setOnDismissListener(dismissListener);
					dateP.show();
				}
			}
		};
		startDate.setOnClickListener(dateTimeListener);
		startTime.setOnClickListener(dateTimeListener);
		endDate.setOnClickListener(dateTimeListener);
		endTime.setOnClickListener(dateTimeListener);

		// Restores saved text for each part that is set, using the device's 24-hour preference
		// rather than a picker's mode, because no picker exists yet.
		if (fieldsAllreadyParsed) {
			String format = "HH:mm";
			if (!DateFormat.is24HourFormat(activity)) {
				format = "hh:mm a";
			}
			if (dateValues.startYear != -1) {
				startDate.setText(TimeZoneUtils.getLocalCustomFormattedDateFromLocal(dateHint, dateValues.startYear, dateValues.startMonth, dateValues.startDay));
			}
			if (dateValues.startHour != -1) {
				startTime.setText(TimeZoneUtils.getLocalCustomFormattedTimeFromLocal(format, dateValues.startHour, dateValues.startMin));
			}
			if (dateValues.endYear != -1) {
				endDate.setText(TimeZoneUtils.getLocalCustomFormattedDateFromLocal(dateHint, dateValues.endYear, dateValues.endMonth, dateValues.endDay));
			}
			if (dateValues.endHour != -1) {
				endTime.setText(TimeZoneUtils.getLocalCustomFormattedTimeFromLocal(format, dateValues.endHour, dateValues.endMin));
			}
		}

		// The date layout is added to the block only after all views and listeners are set up.
		blockContent.addView(dateLayout);
	}

	/**
	 * Builds three text fields for hours, minutes and seconds. One watcher is shared by all three,
	 * and any text change marks the value edited. The fields are stored on the value so its
	 * readers and updateDuration can reach them.
	 */
	public void buildDuration(final DurationValues durationValues) {

		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(durationValues);
		}
		else
		{
			blockContent = buildBlock(durationValues);
		}
		
		LinearLayout durationLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_field_duration_add, main, false);

		EditText editHour = (EditText) durationLayout.findViewById(R.id.app_hours);
		editHour.setId(ViewUtils.generateViewId());
		EditText editMinutes = (EditText) durationLayout.findViewById(R.id.app_minutes);
		editMinutes.setId(ViewUtils.generateViewId());
		EditText editSeconds = (EditText) durationLayout.findViewById(R.id.app_seconds);
		editSeconds.setId(ViewUtils.generateViewId());

		TextWatcher textWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
				durationValues.edited = true;

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		};

		editHour.addTextChangedListener(textWatcher);
		editMinutes.addTextChangedListener(textWatcher);
		editSeconds.addTextChangedListener(textWatcher);

		durationValues.hourView = editHour;
		durationValues.minuteView = editMinutes;
		durationValues.secondView = editSeconds;

		if (fieldsAllreadyParsed) {
			// Splits the stored total seconds into parts. For example, 3725 gives 1 hour, 5
			// seconds left after 3600, then 2 minutes and 5 seconds. Because the watcher is
			// already attached, these setText calls also set edited to true.
			int seconds = durationValues.duration;
			int hour = seconds / 3600;
			seconds = seconds % 3600;
			int min = seconds / 60;
			seconds = seconds % 60;
			editHour.setText("" + hour);
			editMinutes.setText("" + min);
			editSeconds.setText("" + seconds);
		}

		blockContent.addView(durationLayout);
	}

	/**
	 * Builds a file field: a hint, a FileAdderViewer and tap targets that launch the picker. The
	 * result of the picker comes back through the activity. That is why this field id is made
	 * active on each tap, and fileValues is registered as the result listener for its field id at
	 * the end.
	 */
	public void buildFiles(final FileValues fileValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(fileValues);
		}
		else
		{
			blockContent = buildBlock(fileValues);
		}
		
		LinearLayout filesBlock = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_field_file_add, blockContent, false);
		blockContent.addView(filesBlock);
		
		TextView addFileHint = (TextView) filesBlock.findViewById(R.id.add_file_hint);
		addFileHint.setId(ViewUtils.generateViewId());
		fileValues.addFileHint = addFileHint;
		
		// Mode 1 shows the add-image hint and mode 2 the add-video hint; any other mode keeps the
		// layout's default text. The same mode is passed to the picker.
		if (fileValues.mFileMode == 1) {
			addFileHint.setText(activity.getString(R.string.add_image_dot));
		} else if (fileValues.mFileMode == 2) {
			addFileHint.setText(activity.getString(R.string.add_video_dot));
		}

		FileAdderViewer fileAdderView = (FileAdderViewer) filesBlock.findViewById(R.id.file_adder_viewer);
		fileAdderView.setId(ViewUtils.generateViewId());
		fileValues.mFileAdderViewer = fileAdderView;
		fileAdderView.setFileAdderInfoCallback(new FileAdderViewer.OnFileAdderInfoCallback() {
			
			@Override
			public boolean onAlertInfo(String alertInfo) {
				return false;
			}
			
			// The hint is shown only while no files are attached, so it hides at a count of 1 or
			// more and returns at 0.
			@Override
			public void onFileCountChanged(int fileCount) {
				if (fileCount > 0) {
					fileValues.addFileHint.setVisibility(View.GONE);
				} else {
					fileValues.addFileHint.setVisibility(View.VISIBLE);
				}
			}
		});

			// Both the inner add view and its wrapper get this listener, so a tap anywhere in the
			// wrapper opens the picker.
			OnClickListener clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				fileValues.mFileAdderViewer.launchFilePicker(activity, fileValues.mFileMode);
				activity.setActiveResultFieldId(fileValues.fieldId);
			}
		};

		LinearLayout addFile = (LinearLayout) filesBlock.findViewById(R.id.add_file);
		addFile.setId(ViewUtils.generateViewId());
		
		LinearLayout addFileWrapper = (LinearLayout) filesBlock.findViewById(R.id.add_file_field_wrapper);
		addFileWrapper.setId(ViewUtils.generateViewId());
		addFileWrapper.setOnClickListener(clickListener);
		addFile.setOnClickListener(clickListener);
		
		if (fieldsAllreadyParsed) {
			// Restores the temporary path and in-progress uploads into the viewer so attachments
			// survive a rebuild.
			fileValues.mFileAdderViewer.restoreView(fileValues.mTemporaryFilePath, fileValues.mUploadingFilesAndImages);
		}

		activity.addActivityResultListener(fileValues.fieldId, fileValues);
	}

	/**
	 * Builds a link field: a text input, an add control, a clear control and a container of link
	 * rows. Each added link becomes a row with embedId 0, so it is resolved through the embed API
	 * before it joins linkValues.links.
	 */
	public void buildLink(final LinkValues linkValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(linkValues);
		}
		else
		{
			blockContent = buildBlock(linkValues);
		}
		
		LinearLayout linkLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_field_link_add, main, false);

		LinearLayout fieldContentButtons = (LinearLayout) linkLayout.findViewById(R.id.app_field_content_buttons);
		fieldContentButtons.setId(ViewUtils.generateViewId());
		linkValues.fieldContentButtons = fieldContentButtons;

		EditText linkContent = (EditText) linkLayout.findViewById(R.id.app_edit_link);
		linkContent.setId(ViewUtils.generateViewId());

		EditText addLink = (EditText) linkLayout.findViewById(R.id.app_edit_link_add);
		addLink.setId(ViewUtils.generateViewId());
		
		ImageView clearText = (ImageView) linkLayout.findViewById(R.id.clear_text);
		clearText.setId(ViewUtils.generateViewId());
		linkValues.clearText = clearText;

		linkValues.editLink = linkContent;
		linkValues.addLink = addLink;

		linkContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The add and clear controls show only while the input holds text, and are hidden
				// again when it is emptied.
				if (linkValues.editLink.length() > 0) {
					linkValues.addLink.setVisibility(View.VISIBLE);
					linkValues.clearText.setVisibility(View.VISIBLE);
				} else {
					linkValues.addLink.setVisibility(View.GONE);
					linkValues.clearText.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		clearText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linkValues.editLink.setText("");
			}
		});

		linkContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The add control is enabled only while the link input has focus.
				linkValues.addLink.setEnabled(hasFocus);
			}
		});

		addLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = linkValues.editLink.getText().toString().trim();
				linkValues.editLink.setText(input);
				if (input.length() > 0) {
					if (!input.startsWith("http")) {
						input = "http://" + input;
						linkValues.editLink.setText(input);
					}
					// Title set to the URL, empty description and image, and embedId 0.
					// addLinkButtonWithTextData then sends the embed request, and the input is
					// cleared for the next link.
					AppFieldLinkButtonData buttonData = new AppFieldLinkButtonData(input, "", "", 0L, 0L, null);
					addLinkButtonWithTextData(linkValues, buttonData);
					linkValues.editLink.setText("");
				}
			}
		});

		// Saved links are redrawn; any still holding embedId 0 trigger a new embed request.
		if (fieldsAllreadyParsed) {
			for (AppFieldLinkButtonData buttonData : linkValues.links) {
				addLinkButtonWithTextData(linkValues, buttonData);
			}
		}

		blockContent.addView(linkLayout);
	}

	/**
	 * Builds a location field: a single-line text input, an add control and a container of
	 * location rows. Typed text becomes a row that is geocoded when the maps check passes, or kept
	 * as typed otherwise.
	 */
	public void buildLocation(final LocationValues locationValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(locationValues);
		}
		else
		{
			blockContent = buildBlock(locationValues);
		}
		
		LinearLayout locationLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_field_location_add, main, false);
		// The adding-container switcher from the layout is hidden in this form.
		locationLayout.findViewById(R.id.location_adding_container_switcher).setVisibility(View.GONE);
		locationValues.locationAdderContainer = (LinearLayout) locationLayout.findViewById(R.id.location_adding_container);
		
		EditText locationContent = (EditText) locationLayout.findViewById(R.id.app_location_text);
		locationContent.setId(ViewUtils.generateViewId());
		locationValues.editLocation = locationContent;
		locationContent.setSingleLine();
		locationContent.setTextColor(activity.getResources().getColor(R.color.app_text_body));

		EditText addLocation = (EditText) locationLayout.findViewById(R.id.app_attach_location_add);
		addLocation.setId(ViewUtils.generateViewId());
		locationValues.addLocation = addLocation;

		locationContent.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				locationValues.addLocation.setEnabled(hasFocus);
			}
		});
		
		LinearLayout fieldContentButtons = (LinearLayout) locationLayout.findViewById(R.id.app_field_content_buttons);
		fieldContentButtons.setId(ViewUtils.generateViewId());
		locationValues.fieldContentButtons = fieldContentButtons;
		
		addLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input is read and cleared before the empty check, so a blank entry just
				// leaves the field empty.
				String location = locationValues.editLocation.getText().toString();
				locationValues.editLocation.setText("");
				if (location.length() > 0) {
					// The image is a drawable resource id, parsed back in addLocationButtonFromData
					AppFieldLocationButtonData buttonData = new AppFieldLocationButtonData(location, "", "2130838716", location, null);
					addLocationButtonFromData(locationValues, buttonData);
				}
			}
		});
		
		if (fieldsAllreadyParsed) {
			for (AppFieldLocationButtonData buttonData : locationValues.locations) {
				addLocationButtonFromData(locationValues, buttonData);
			}
		}

		blockContent.addView(locationLayout);
	}

	/**
	 * Builds a money field: a currency spinner filled from moneyValues.currencies and an amount
	 * input. Choosing a currency or editing the amount marks the value edited.
	 */
	public void buildMoney(final MoneyValues moneyValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(moneyValues);
		}
		else
		{
			blockContent = buildBlock(moneyValues);
		}
		
		ViewGroup moneyLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.app_field_money_add, main, false);

		Spinner currencySpinner = (Spinner) moneyLayout.findViewById(R.id.app_edit_currency);
		moneyValues.currencySpinner = currencySpinner;
		moneyValues.currencySpinner.setAdapter(new CurrencySpinnerAdapter(activity, moneyValues.currencies));
		currencySpinner.setId(ViewUtils.generateViewId());

		final View parent = (View) currencySpinner.getParent();
		// Posted so it runs after layout, when the spinner's hit rectangle is known. The touch
		// area grows by 8 dp above and below, rounded to pixels. For example, density 2 gives 8 ×
		// 2 + 0.5 = 16.5, cast to 16 px. The delegate is set on the spinner's parent, which then
		// forwards touches in that area.
		parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect bounds = new Rect();
                moneyValues.currencySpinner.getHitRect(bounds); // Get hit rect of inner Spinner
                float density = activity.getResources().getDisplayMetrics().density;
                int boundExtra = (int) (8 * density + 0.5f);
                bounds.top -= boundExtra;
                bounds.bottom += boundExtra;

                TouchDelegate delegate = new TouchDelegate(bounds, moneyValues.currencySpinner);
                ((View) moneyValues.currencySpinner.getParent()).setTouchDelegate(delegate);
            }
        });
		
		currencySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position indexes currencies directly, since the adapter is built
				// from that same list.
				moneyValues.pickedCurrency = moneyValues.currencies.get(position);
				moneyValues.edited = true;
				moneyValues.currencySpinner.setSelected(false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				moneyValues.currencySpinner.setSelected(false);
			}
		});

		EditText textContent = (EditText) moneyLayout.findViewById(R.id.app_edit_money);
		textContent.setId(ViewUtils.generateViewId());

		textContent.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				moneyValues.edited = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		moneyValues.editText = textContent;

		// Selects the first currency equal to the picked one; if none matches, the spinner keeps
		// its default position. The amount is shown through string concatenation, and since the
		// watcher is already attached, this also marks the value edited.
		if (fieldsAllreadyParsed) {
			for (int i = 0; i < moneyValues.currencies.size(); i++) {
				if (moneyValues.currencies.get(i).equals(moneyValues.pickedCurrency)) {
					currencySpinner.setSelection(i);
					break;
				}
			}
			textContent.setText("" + moneyValues.amount);
		}

		blockContent.addView(moneyLayout);
		blockContent.requestLayout();
	}

	/**
	 * Builds a single number input; any text change marks the value edited, and a restored number
	 * is written through string concatenation, which also fires that watcher.
	 */
	public void buildNumber(final NumberValues numberValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(numberValues);
		}
		else
		{
			blockContent = buildBlock(numberValues);
		}

		LinearLayout numberLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.app_field_number_add, main, false);

		EditText numberView = (EditText) numberLayout.findViewById(R.id.app_field_number);
		numberView.setId(ViewUtils.generateViewId());
		numberView.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				numberValues.edited = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		numberValues.editText = numberView;

		if (fieldsAllreadyParsed) {
			numberView.setText("" + numberValues.number);
		}

		blockContent.addView(numberLayout);
	}

	/**
	 * Builds a 0–100 percent field with a seek bar and a label. The layout's display-only bar and
	 * text are hidden, and the seek bar writes each change straight into progressValues.progress
	 * and the label, such as 40 shown as "40%".
	 */
	public void buildProgress(final ProgressValues progressValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(progressValues);
		}
		else
		{
			blockContent = buildBlock(progressValues);
		}

		View progressLayout = activity.getLayoutInflater().inflate(R.layout.app_field_progressbar_add, main, false);
		progressLayout.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		progressLayout.findViewById(R.id.progress_text).setVisibility(View.GONE);

		TextView progressText = (TextView) progressLayout.findViewById(R.id.app_progress_text);
		progressText.setId(ViewUtils.generateViewId());

		SeekBar progressDisplay = (SeekBar) progressLayout.findViewById(R.id.app_progress_bar);
		progressDisplay.setId(ViewUtils.generateViewId());

		progressText.setText("0%");
		progressDisplay.setProgress(0);

		progressValues.progressTextView = progressText;
		progressValues.seekBar = progressDisplay;

		progressDisplay.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				seekBar.invalidate();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				progressValues.progress = progress;
				progressValues.progressTextView.setText(progress + "%");
				seekBar.invalidate();
			}
		});

		// Restored progress is set on the bar and label; the bar's change listener also receives
		// it.
		if (fieldsAllreadyParsed) {
			progressDisplay.setProgress(progressValues.progress);
			progressText.setText(progressValues.progress + "%");
		}

		blockContent.addView(progressLayout);
	}

	/**
	 * Builds a question field. It works like buildCategories, but each active option is added
	 * straight to the block, one per line, with no row wrapping. Options toggle through the same
	 * rule, so single-choice questions allow at most one picked option.
	 */
	public void buildQuestions(final CategoryValues questionValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(questionValues);
		}
		else
		{
			blockContent = buildBlock(questionValues);
		}
		blockContent.setTag(questionValues);
		questionValues.block = blockContent;

		Resources resources = activity.getResources();
		for (final AppFieldCategory category : questionValues.categoriesOrder) {
			if (category.status.equals("active")) {
				View catLayout = activity.getLayoutInflater().inflate(R.layout.app_field_item_question_add, blockContent, false);
				TextView catText = (TextView) catLayout.findViewById(R.id.app_category_text);
				catText.setId(ViewUtils.generateViewId());
				int colour = category.color;

				this.createCategoryStateQuestionSelector(colour, resources, category.id, category.text, catText);
				
				blockContent.addView(catLayout);

				catText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tag is the category id; picked state is read before unpicking so
						// tapping the picked option in single-choice mode clears it.
						int position = (Integer) v.getTag();
						AppFieldCategory category = questionValues.categories.get(position);
						boolean prevValue = category.picked;
						if (!questionValues.multiple) {
							questionValues.unpickAllCategories();
						}
						category.picked = !prevValue;
						v.setSelected(category.picked);
						questionValues.edited = true;
					}
				});
				questionValues.addView(category, catText);
			}
		}

		if (fieldsAllreadyParsed) {
			int size = questionValues.views.size();
			if (size > 0 && questionValues.required) {
				questionValues.getFirstView().setSelected(false);
			}
			for (int i = 0; i < questionValues.categories.size(); i++) {
				AppFieldCategory category = questionValues.categories.valueAt(i);
				if (category.status.equals("active")) {
					TextView view = questionValues.views.get(category.id);
					view.setSelected(category.picked);
					view.refreshDrawableState();
				}
			}
		}
	}

	/**
	 * Builds a text field with a clear control. Size "small" allows one minimum line, and any
	 * other size two. The block is tagged with textValues, and TextFieldWatcher keeps the clear
	 * control and edited flag in step with the text.
	 */
	public void buildTextAdd(final TextValues textValues) {
		LinearLayout blockContent;
		if (addDeletedEditFields)
		{
			blockContent = buildBlockAtViewPos(textValues);
		}
		else
		{
			blockContent = buildBlock(textValues);
		}
		blockContent.setTag(textValues);
		
		View textContentLayout = activity.getLayoutInflater().inflate(R.layout.app_field_text_add, main, false);

		EditText textContent = (EditText) textContentLayout.findViewById(R.id.app_field_text_add);
		textContent.setId(ViewUtils.generateViewId());
		if (textValues.size.equals("small")) {
			textContent.setMinLines(1);
		} else {
			textContent.setMinLines(2);
		}

		textValues.editText = textContent;

		ImageView clear = (ImageView) textContentLayout.findViewById(R.id.clear);
		clear.setId(ViewUtils.generateViewId());
		textValues.clear = clear;
		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textValues.editText.setText("");
			}
		});

		textValues.editText.addTextChangedListener(new TextFieldWatcher(textValues));

		// Small fields hold plain text; larger ones are treated as HTML, prepared by
		// HtmlTagHandler and then rendered with it as the tag handler.
		if (fieldsAllreadyParsed) {
			if (textValues.size.equals("small")) {
				textValues.editText.setText(textValues.text);
			} else {
				String text = HtmlTagHandler.prepareHtmlText(textValues.text);
				textValues.editText.setText(Html.fromHtml(text, null, new HtmlTagHandler()));
			}
		}
		
		blockContent.addView(textContentLayout);
	}
	
	/**
	 * Sets a category or question label, its selection look and its tag. Selected shows a rounded
	 * rectangle in the category colour with the default radius; unselected shows a transparent
	 * background. The id stored as the tag is what every click listener reads to find the
	 * category.
	 */
	private void createCategoryStateQuestionSelector(int colour, Resources resources, final int catQuestId, final String category, TextView catText) {
		
		catText.setText(category);

		StateListDrawable states = new StateListDrawable();
		GradientDrawable selectedDrawable = new GradientDrawable();
		selectedDrawable.setColor(colour);
		selectedDrawable.setCornerRadius(resources.getDimension(R.dimen.default_radius));
		states.addState(new int[] { android.R.attr.state_selected }, selectedDrawable);
		states.addState(new int[] { -android.R.attr.state_selected }, new ColorDrawable(resources.getColor(android.R.color.transparent)));

		catText.setBackgroundDrawable(states);

		catText.setTag(catQuestId);
	}

	/**
	 * True when the container holds no children, for example after removeBlocks, meaning the form
	 * must be built again.
	 */
	public boolean needsRecreate() {
		return main.getChildCount() == 0;
	}

	/**
	 * Reads one embed response into new button data: embed id, title and description from the
	 * node. The first entry of its files array, if any, gives the file id and thumbnail link;
	 * otherwise they stay 0 and "". The files key must be present, since getElements is called on
	 * it directly.
	 */
	private AppFieldLinkButtonData parseLinkButton(LinkValues editLinkValues, JsonNode node) {
		long embedId = node.path(EMBED_ID).asLong();

		String title = node.path(TITLE).asText();

		String description = node.path(DESCRIPTION).asText();

		JsonNode files = node.get(FILES);

		long fileId = 0;
		String thumbnailLink = "";

		Iterator<JsonNode> fileArray = files.getElements();

		if (fileArray.hasNext()) {
			JsonNode file = fileArray.next();
			fileId = file.path(FILE_ID).asLong();
			thumbnailLink = file.path(THUMBNAIL_LINK).asText();
		}

		AppFieldLinkButtonData buttonData = new AppFieldLinkButtonData(title, description, thumbnailLink, embedId, fileId, null);
		return buttonData;
	}

	/**
	 * Clears every view from the container and starts a fresh block list; value objects still
	 * point at the removed views until they are rebuilt.
	 */
	public void removeBlocks() {
		main.removeAllViews();
		this.blocks = new LinkedList<View>();
	}

	/**
	 * Sets both flags read by the build methods, so it must run before the build calls it should
	 * affect.
	 */
	public void setAddDeletedEditFields(boolean addDeletedEditFields, boolean fieldsAllreadyParsed)
	{
		this.addDeletedEditFields = addDeletedEditFields;
		this.fieldsAllreadyParsed = fieldsAllreadyParsed;
	}
	
	public void setFieldsAllreadyParsed(boolean allreadyParsed)
	{
		this.fieldsAllreadyParsed = allreadyParsed;
	}
	
	/**
	 * Moves focus to the container.
	 */
	public void setfocusOnFirstView() {
		main.requestFocus();
	}

	public void setSpaceId(int spaceId) {
		this.spaceId = spaceId;
	}
	
	/**
	 * Applies a new category state to an already built block. Entries are paired by index in
	 * categoriesOrder, so the new list must be at least as long as the old one. Entries whose
	 * status changed get a new chip and picked state, while unchanged active ones with a
	 * registered view only update their selection. Chips from the changed entries are then laid
	 * out in wrapping rows appended to the block.
	 */
	public void updateCategories(final CategoryValues oldValues, CategoryValues newValues) {
		// Unselect the first active category; the picked values are updated below
		if (oldValues.views.size() > 0) 
		{
			for (AppFieldCategory category : oldValues.categoriesOrder) 
			{
				if (category.status.equals("active")) 
				{
					category.picked = false;
					TextView catView = oldValues.views.get(category.id);
					catView.setSelected(false);
					catView.refreshDrawableState();
					break;
				}
			}
		}

		Resources resources = activity.getResources();
		List<View> notAddedCategories = new ArrayList<View>();

		// Copies picked and status onto each old entry before views are touched, so the old
		// objects match the new state.
		for (int i = 0; i < oldValues.categoriesOrder.size(); i++) {
			AppFieldCategory oldCategory = oldValues.categoriesOrder.get(i);
			AppFieldCategory newCategory = newValues.categoriesOrder.get(i);
			String category = oldCategory.text;
			oldCategory.picked = newCategory.picked;
			if (!oldCategory.status.equals(newCategory.status)) 
			{
				oldCategory.status = newCategory.status;
				View catLayout = activity.getLayoutInflater().inflate(R.layout.app_field_item_category, main, false);
				TextView catText = (TextView) catLayout.findViewById(R.id.app_category_text);

				int colour = newCategory.color;
				this.createCategoryStateQuestionSelector(colour, resources, newCategory.id, category, catText);

				oldValues.addView(newCategory, catText);
				catText.setSelected(newCategory.picked);
				catText.refreshDrawableState();
				notAddedCategories.add(catLayout);
			} 
			else if (oldCategory.status.equals("active") && oldValues.views.indexOfKey(newCategory.id)>=0) 
			{
				TextView view = oldValues.views.get(newCategory.id);
				view.setSelected(newCategory.picked);
				view.refreshDrawableState();
			}
			else
			{
				TextView catText = (TextView) activity.getLayoutInflater().inflate(R.layout.app_field_item_category, main, false).findViewById(R.id.app_category_text);
				catText.setId(ViewUtils.generateViewId());

				int colour = newCategory.color;
				this.createCategoryStateQuestionSelector(colour, resources, newCategory.id, category, catText);

				oldValues.addView(newCategory, catText);
				catText.setSelected(newCategory.picked);
				catText.refreshDrawableState();
			}
		}
		
		// The lookup map and order are replaced by the new ones, so the click listeners below read
		// picked state from the new map.
		oldValues.categories = newValues.categories;
		oldValues.categoriesOrder = newValues.categoriesOrder;

		// Lay out the categories whose status changed
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Same wrapping as buildCategories: margins plus measured width are added up, and a row is
		// closed once the total passes the usable display width.
		int maxWidth = display.getWidth() - (int) resources.getDimension(R.dimen.margin_outside) * 2;

		LinearLayout categoryRowLayout = new LinearLayout(activity);
		categoryRowLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
		categoryRowLayout.setOrientation(LinearLayout.HORIZONTAL);

		int widthSoFar = 0;
		for (View catLayout : notAddedCategories) {
			TextView catText = (TextView) catLayout.findViewById(R.id.app_category_text);
			catText.setId(ViewUtils.generateViewId());
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) catText.getLayoutParams();

			catText.measure(0, 0);
			widthSoFar += layoutParams.leftMargin + catLayout.getMeasuredWidth() + layoutParams.rightMargin;

			if (widthSoFar > maxWidth) {

				oldValues.block.addView(categoryRowLayout);
				categoryRowLayout = new LinearLayout(activity);
				categoryRowLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
				categoryRowLayout.setOrientation(LinearLayout.HORIZONTAL);
				widthSoFar = catLayout.getMeasuredWidth();
			}

			categoryRowLayout.addView(catLayout);

			catText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					AppFieldCategory category = oldValues.categories.get(position);
					boolean prevValue = category.picked;
					if (!oldValues.multiple) {
						oldValues.unpickAllCategories();
					}
					category.picked = !prevValue;
					v.setSelected(category.picked);
					oldValues.edited = true;
				}
			});
		}

		// The last row is added after the loop, and it is added even when no status changed, in
		// which case it is empty.
		oldValues.block.addView(categoryRowLayout);
	}
	
	/**
	 * Replaces the picked contact list with the new one, the same list object, and pushes it into
	 * the bound picker.
	 */
	public void updateContacts(ContactValues oldValues, ContactValues newValues)
	{
		oldValues.mPickedContacts = newValues.mPickedContacts;
		oldValues.mContactsView.setPickedReferenceSearches(oldValues.mPickedContacts);
	}
	
	/**
	 * Copies every start and end part from newValues, then rewrites only the views whose part is
	 * set; parts equal to -1 leave their view text as it was. Unlike buildDate, the date pattern
	 * here is built from the device's date order.
	 */
	public void updateDate(final DateValues oldValues, DateValues newValues) {

		char[] dateFormatOrder = DateFormat.getDateFormatOrder(activity);
		StringBuilder dateSB = new StringBuilder();
		// Each order letter is doubled, year letters doubled again, and a slash is added after
		// each one. For the order d, M, y this gives "dd/MM/yyyy/", and the trailing slash is cut
		// off below.
		for (int i = 0; i < dateFormatOrder.length; i++) {
			dateSB.append(dateFormatOrder[i]).append(dateFormatOrder[i]);
			if ("Y".equalsIgnoreCase(dateFormatOrder[i] + "")) {
				dateSB.append(dateFormatOrder[i]).append(dateFormatOrder[i]);
			}
			dateSB.append("/");
		}
		String dateHint = dateSB.substring(0, dateSB.length() - 1);

		oldValues.startDate = newValues.startDate;
		oldValues.startDateMillis = newValues.startDateMillis;
		oldValues.startDay = newValues.startDay;
		oldValues.startHour = newValues.startHour;
		oldValues.startMin = newValues.startMin;
		oldValues.startMonth = newValues.startMonth;
		oldValues.startTime = newValues.startTime;
		oldValues.startTimeMillis = newValues.startTimeMillis;
		oldValues.startYear = newValues.startYear;

		oldValues.endDate = newValues.endDate;
		oldValues.endDateMillis = newValues.endDateMillis;
		oldValues.endDay = newValues.endDay;
		oldValues.endHour = newValues.endHour;
		oldValues.endMin = newValues.endMin;
		oldValues.endMonth = newValues.endMonth;
		oldValues.endTime = newValues.endTime;
		oldValues.endTimeMillis = newValues.endTimeMillis;
		oldValues.endYear = newValues.endYear;

		String format = "HH:mm";
		if (!DateFormat.is24HourFormat(activity)) {
			format = "hh:mm a";
		}

		if (oldValues.startYear != -1) {
			oldValues.startDateView.setText(TimeZoneUtils.getLocalCustomFormattedDateFromLocal(dateHint, oldValues.startYear, oldValues.startMonth, oldValues.startDay));
		}
		if (oldValues.startHour != -1) {
			oldValues.startTimeView.setText(TimeZoneUtils.getLocalCustomFormattedTimeFromLocal(format, oldValues.startHour, oldValues.startMin));
		}
		if (oldValues.endYear != -1) {
			oldValues.endDateView.setText(TimeZoneUtils.getLocalCustomFormattedDateFromLocal(dateHint, oldValues.endYear, oldValues.endMonth, oldValues.endDay));
		}
		if (oldValues.endHour != -1) {
			oldValues.endTimeView.setText(TimeZoneUtils.getLocalCustomFormattedTimeFromLocal(format, oldValues.endHour, oldValues.endMin));
		}
	}
	
	/**
	 * Copies the total seconds and splits it into hours, minutes and seconds for the three bound
	 * fields.
	 */
	public void updateDuration(final DurationValues oldValues, DurationValues newValues) {

		oldValues.duration = newValues.duration;
		int seconds = newValues.duration;
		int hour = seconds / 3600;
		seconds = seconds % 3600;
		int min = seconds / 60;
		seconds = seconds % 60;
		// Every part is written, zeros included. For example, 120 seconds writes 0, 2 and 0.
		oldValues.hourView.setText("" + hour);
		oldValues.minuteView.setText("" + min);
		oldValues.secondView.setText("" + seconds);
	}

	/**
	 * Writes the new text into the bound field, using plain text for "small" and rendered HTML for
	 * other sizes. The watcher sets edited to true during setText, so the flag is reset to false
	 * afterwards to keep a refresh from looking like a user edit.
	 */
	public void updateEditText(final TextValues oldValues, TextValues textValues) {

		oldValues.text = textValues.text;
		if (textValues.size.equals("small")) {
			oldValues.editText.setText(textValues.text);
		} else {
			String text = HtmlTagHandler.prepareHtmlText(textValues.text);
			oldValues.editText.setText(Html.fromHtml(text, null, new HtmlTagHandler()));
		}
		oldValues.edited = false;
	}
	
	/**
	 * Takes the new temporary path and upload list, the same objects and not copies, and restores
	 * the viewer from them.
	 */
	public void updateFiles(final FileValues oldValues, FileValues newValues) {
		
		oldValues.mTemporaryFilePath = newValues.mTemporaryFilePath;
		oldValues.mUploadingFilesAndImages = newValues.mUploadingFilesAndImages;
		oldValues.mFileAdderViewer.restoreView(oldValues.mTemporaryFilePath, oldValues.mUploadingFilesAndImages);
	}

	/**
	 * Replaces the bound link list and its rows with the new links.
	 */
	public void updateLink(final LinkValues oldValues, LinkValues newValues) {

		// Links and their buttons are cleared and re-added one by one. Each gets a new button, and
		// links with embedId 0 trigger a new embed request.
		oldValues.links.clear();
		oldValues.fieldContentButtons.removeAllViews();
		for (AppFieldLinkButtonData buttonData : newValues.links) {
			oldValues.links.add(buttonData);
			addLinkButtonWithTextData(oldValues, buttonData);
		}
	}
	
	/**
	 * Replaces the bound location rows with the new locations.
	 */
	public void updateLocation(final LocationValues oldValues, LocationValues newValues) {

		// The list and its buttons are cleared. addLocationButtonFromData puts back only the
		// entries whose branch adds them there.
		oldValues.locations.clear();
		oldValues.fieldContentButtons.removeAllViews();
		for (AppFieldLocationButtonData buttonData : newValues.locations) {
			addLocationButtonFromData(oldValues, buttonData);
		}
	}
	
	/**
	 * Selects the first currency equal to the new picked one; if none matches, the selection does
	 * not change. The amount text is set before the stored amount and currency are copied.
	 */
	public void updateMoney(final MoneyValues oldValues, MoneyValues newValues) {

		for (int i = 0; i < oldValues.currencies.size(); i++) {
			if (oldValues.currencies.get(i).equals(newValues.pickedCurrency)) {
				oldValues.currencySpinner.setSelection(i);
				break;
			}
		}

		oldValues.editText.setText("" + newValues.amount);
		oldValues.amount = newValues.amount;
		oldValues.pickedCurrency = newValues.pickedCurrency;
	}
	
	/**
	 * Writes the new number into the field and the value; the field's watcher marks it edited.
	 */
	public void updateNumber(final NumberValues oldValues, NumberValues newValues) {
		
		oldValues.editText.setText("" + newValues.number);
		oldValues.number = newValues.number;
	}
	
	/**
	 * Copies the progress and sets the bar and the label, such as "75%".
	 */
	public void updateProgress(final ProgressValues oldValues, ProgressValues newValues) {
		
		oldValues.progress = newValues.progress;
		oldValues.seekBar.setProgress(oldValues.progress);
		oldValues.progressTextView.setText(oldValues.progress + "%");
	}
	
	/**
	 * Applies a new question state to a built block, pairing entries by index like
	 * updateCategories. Entries whose status changed get a new option view; unchanged active ones
	 * only update their selection, with a view expected under their id. New option text views are
	 * added straight to the block, with no row wrapping.
	 */
	public void updateQuestions(final CategoryValues oldValues, CategoryValues newValues) {

		// Unselect the first active category; the picked values are updated below
		if (oldValues.views.size() > 0) 
		{
			for (AppFieldCategory category : oldValues.categoriesOrder) 
			{
				if (category.status.equals("active")) 
				{
					category.picked = false;
					TextView catView = oldValues.views.get(category.id);
					catView.setSelected(false);
					catView.refreshDrawableState();
					break;
				}
			}
		}

		Resources resources = activity.getResources();
		List<View> notAddedCategories = new ArrayList<View>();

		for (int i = 0; i < oldValues.categoriesOrder.size(); i++) {
			AppFieldCategory oldCategory = oldValues.categoriesOrder.get(i);
			AppFieldCategory newCategory = newValues.categoriesOrder.get(i);
			String category = oldCategory.text;
			// Picked state is copied for every entry before any view is changed.
			oldCategory.picked = newCategory.picked;
			if (!oldCategory.status.equals(newCategory.status)) 
			{
				oldCategory.status = newCategory.status;
				View catLayout = activity.getLayoutInflater().inflate(R.layout.app_field_item_question_add, main, false);
				TextView catText = (TextView) catLayout.findViewById(R.id.app_category_text);
				catText.setId(ViewUtils.generateViewId());

				int colour = newCategory.color;
				this.createCategoryStateQuestionSelector(colour, resources, newCategory.id, category, catText);

				oldValues.addView(newCategory, catText);
				catText.setSelected(newCategory.picked);
				catText.refreshDrawableState();
				notAddedCategories.add(catLayout);
			} 
			else if (oldCategory.status.equals("active")) 
			{
				TextView view = oldValues.views.get(newCategory.id);
				view.setSelected(newCategory.picked);
				view.refreshDrawableState();
			}
		}
		
		// Lookups in the click listeners below go through the new categories map.
		oldValues.categories = newValues.categories;
		oldValues.categoriesOrder = newValues.categoriesOrder;

		for (View notAddedView : notAddedCategories) {
			TextView catText = (TextView) notAddedView.findViewById(R.id.app_category_text);
			catText.setId(ViewUtils.generateViewId());
			oldValues.block.addView(catText);

			catText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					AppFieldCategory category = oldValues.categories.get(position);
					boolean prevValue = category.picked;
					if (!oldValues.multiple) {
						oldValues.unpickAllCategories();
					}
					category.picked = !prevValue;
					v.setSelected(category.picked);
					oldValues.edited = true;
				}
			});
		}
	}

	/**
	 * Receives the embed response for one link row and fills that row. Only a success adds the
	 * button to the link list.
	 */
	private class AddLinkButtonReceiver extends LiveDataReceiver {

		AppFieldLinkButtonData button;
		LinkValues linkValues;

		public AddLinkButtonReceiver(Handler handler, Context context, final LinkValues linkValues, final AppFieldLinkButtonData button) {
			super(handler, context);
			this.linkValues = linkValues;
			this.button = button;
		}

		@Override
		public boolean onFailure(boolean errorPropagate, JsonNode response) {
			this.linkValues.fieldContentButtons.removeView(button.buttonView);
			return false;
		}

		@Override
		public void onChildPostExecute(JsonNode node) {
			AppFieldLinkButtonData parsedButtonData = parseLinkButton(this.linkValues, node);
			this.button.title = parsedButtonData.title;
			this.button.description = parsedButtonData.description;
			this.button.embedId = parsedButtonData.embedId;
			this.button.image = parsedButtonData.image;
			this.button.fileId = parsedButtonData.fileId;

			button.titleView.setText(button.title);
			// As when the row was built, a description of literally "null" leaves the body text
			// unchanged.
			if (!button.description.equals("null")) {
				button.bodyView.setText(button.description);
			}

			if (TextUtils.equals(button.image, "")) {
				button.imageView.setVisibility(View.GONE);
			} else {
				button.imageView.setVisibility(View.VISIBLE);
				String url = api.getSignedLink(button.image);
				mImageFetcher.loadImage(url, button.imageView);
			}
			this.linkValues.links.add(button);
			this.linkValues.edited = true;
			
			button.progressSwitcher.setDisplayedChild(1);
		}

		@Override
		public void onServerResponse(int resultCode, String resultData) {
		}
	}

	/**
	 * Keeps a text field's clear control and edited flag in step with its content.
	 */
	private class TextFieldWatcher implements TextWatcher {

		private TextValues textValues;

		public TextFieldWatcher(TextValues textValues) {
			this.textValues = textValues;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear control while there is text. INVISIBLE rather than GONE keeps its
			// space when the text is empty.
			if (s.length() > 0) {
				this.textValues.clear.setVisibility(View.VISIBLE);
			} else {
				this.textValues.clear.setVisibility(View.INVISIBLE);
			}
			this.textValues.edited = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	
	/**
	 * Geocodes one typed location off the main thread, then fills its row and adds it to the
	 * field's locations. A failed or empty lookup still adds the entry as typed.
	 */
	private class LocationAdder extends AsyncTask<Void, Void, List<Address>> {

		private LocationValues locationValues;
		private AppFieldLocationButtonData button;

		
		public LocationAdder(LocationValues locationValues, AppFieldLocationButtonData button) {
			this.locationValues = locationValues;
			this.button = button;
		}

		/**
		 * Runs on a worker thread and asks Geocoder for at most one match to the typed query. An
		 * IOException, such as a lookup with no network, is turned into an empty list so
		 * onPostExecute takes the not-found branch.
		 */
		@Override
		protected List<Address> doInBackground(Void... params) {
			Geocoder geoCoder = new Geocoder(activity);
			List<Address> addresses;
			try {
				addresses = geoCoder.getFromLocationName(button.locationQuery, 1);
			} catch (IOException e) {
				addresses = new ArrayList<Address>();
				
			}
			
			return addresses;
		}

		@Override
		protected void onPostExecute(List<Address> addresses) {
			if (!addresses.isEmpty()) {
				appendLocationButton(button, addresses.get(0));
				button.titleView.setText(button.title);
				button.bodyView.setText(button.description);
				this.locationValues.locations.add(button);
				this.locationValues.edited = true;
				button.googleified = true;
				button.progressSwitcher.setDisplayedChild(1);
			} else {
			    this.locationValues.locations.add(button);
			    this.locationValues.edited = true;
			    button.googleified = true;
			    button.progressSwitcher.setDisplayedChild(1);
			}
		}
	}
}
