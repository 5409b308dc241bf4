/*
 * Shows one item, identified by the last segment of the activity's data URI, with its header,
 * field layout, like state, shared-with count, optional grant message and rights-driven action
 * bar. Loader 0 reads the item row and hands it to AppItemValuesParser to build the layout; the
 * first load also calls refresh(), which fetches the item from the server into 'receiver'. When
 * that response has been processed, 'receiver' applies the rights and restarts loader 0, so the
 * screen redraws from the stored row. If the row reports related items, their references are
 * requested through 'relatedItemsReceiver', which restarts loader 1 so RelatedItemLoader can pass
 * those rows to the parser. Task add, share and edit all return through request code 987, and a
 * RESULT_OK there reloads everything.
 */
package com.jalsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.PodioLog;
import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.AppItemLayoutBuilder;
import com.jalsalio.activity.builders.RelatedItemsBuilder;
import com.jalsalio.activity.fragments.dialogs.ConfirmDialogFragment;
import com.jalsalio.activity.fragments.dialogs.DialogFragmentFactory;
import com.jalsalio.activity.fragments.dialogs.SharedWithDialogFragment;
import com.jalsalio.activity.parsers.AppItemValuesParser;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.dto.UserSelection;
import com.jalsalio.pojos.GrantMessage;
import com.jalsalio.pojos.appfields.RSVP;
import com.jalsalio.rest.Podio;
import com.jalsalio.service.API;
import com.jalsalio.service.handler.AppItemHandler;
import com.jalsalio.service.handler.RelatedItemsHandler;
import com.jalsalio.service.receiver.DataReceiver;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.tracking.TrackingActionHelper;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.TimeZoneUtils;
import com.jalsalio.utils.imagefetcher.ImageFetcher;
import com.jalsalio.utils.imagefetcher.ImageWorker;

import java.util.List;

import org.codehaus.jackson.JsonNode;

/*
 * 1. This activity is served by two data receivers: 'receiver' & 'relatedItemsReceiver'.
 * 
 * 2. 'receiver' fetches item data and rights data for the item; the item cursor is then passed to the AppItemValuesParser, which
 * goes on to construct the UI.
 * 
 * 3. 'relatedItemsReceiver' fetches the item references when the item has related items.
 * When this happens, the reference data is loaded from the database and passed on to the AppItemValuesParser.
 */

public class AppItem
		extends ActivityWithComments
		implements LoaderManager.LoaderCallbacks<Cursor>, AppItemLayoutBuilder.ButtonControllerCreator {

	/**
	 * Loader id for the related-items query, served by RelatedItemLoader rather than by this
	 * activity.
	 */
	private static final int PODIO_RELATED_ITEM_CURSOR_LOADER = 1;
	/**
	 * Loader id for the item row, served by this activity's own LoaderCallbacks methods.
	 */
	private static final int PODIO_APP_ITEM_CURSOR_LOADER = 0;
	
	private TextView itemTitle;
	private TextView whenPostedText;
	private int itemId;
	private int appId;
	private FrameLayout itemRefsSpinner;
	private String appName;
	private String appIconId;
	private String appItemName;
	/**
	 * Created in onCreate; it builds the field layout from the item cursor and later receives the
	 * related-items cursor.
	 */
	private AppItemValuesParser helper;
	private boolean hasRelatedItems = false;
	
	private API api;
	private DataReceiver receiver;
	private DataReceiver relatedItemsReceiver;
	
	/**
	 * These four rights flags start false, so their menu actions stay hidden until parseRights has
	 * seen a server response.
	 */
	private boolean isDeletingitemAllowed = false;
	private boolean shareAllowed = false;
	private boolean editAllowed = false;
	private boolean taskAddAllowed = false;
	/**
	 * Set from the cursor's user_ratings in populateHeader and flipped ahead of the server reply
	 * in likeUnlike.
	 */
	private boolean userLikesItem;
	
	private static final String TYPE = "item";
	private static final String ITEM = "item";
	private static final String LIKE = "like";
	private static final String URI_PATH_TASK = "task";
	/**
	 * Compared by equals with the text of the "like" node; the value is a String, so String.equals
	 * can match it.
	 */
	private static final Object USER_LIKES_ITEM = "1";
	/**
	 * Captured from the menu in toggleAllowedMenuOptions and null before the menu is prepared,
	 * which is why every use checks for null.
	 */
	private MenuItem likeAction;
	private static final Object CREATED_BY_TYPE_USER = "user";
	private static final Object CREATED_BY_TYPE_APP = "app";
	private MenuItem sharedWithAction;
	/**
	 * Read from the grant_count column on each header fill; it decides whether the shared-with
	 * action is visible.
	 */
	private int grantCount;
	private SharedWithDialogFragment sharedWithDialog;

	private GrantMessage mGrantMessage;
	private RelativeLayout mGrantMessageLayout;
	private TextView mGrantMessageView;
	private TextView mGrantCreatedBy;
	private ImageView mGrantAvatar;
	private ImageFetcher mImageFetcher;
	/**
	 * False means the message is collapsed to five lines; toggleGrantMessageLayout flips it on
	 * each tap.
	 */
	private boolean grantMessageExpanded;
	private LoaderManager mLoaderManager;
	
	private void addTask(){
		
		// Builds the item's task path, for example item 42 gives CONTENT_URI_ITEM/42/task, which
		// the task-add screen receives as its data.
		Uri uriTask =
				Podio.CONTENT_URI_ITEM.buildUpon()
					.appendEncodedPath(Integer.toString(itemId))
					.appendEncodedPath(URI_PATH_TASK)
					.build();
		
		Intent intentTask = new Intent("com.jalsalio.intent.action.TASK_ADD");
		intentTask.putExtra("com.jalsalio.ref_name", itemTitle.getText());
		intentTask.setData(uriTask);
		intentTask.addCategory(Intent.CATEGORY_DEFAULT);
		// Request code 987 is shared with share and edit, so onActivityResult treats all three
		// alike.
		startActivityForResult(intentTask, 987);
	}

	/**
	 * On a 2xx reply to the delete call, the activity reports RESULT_OK and closes. Any other code
	 * leaves the screen open with no change.
	 */
	private LiveDataReceiver createDeleteItemReceiver() {
		return new LiveDataReceiver(new Handler(), this) {
			
			@Override
			public void onServerResponse(int statusCode, String response) {
				
				if (statusCode >= 200 && statusCode < 300) {
					setResult(RESULT_OK);
					finish();
				}
			}
			
			@Override
			public boolean onFailure(boolean hasCache, JsonNode response) {
				return false;
			}

			@Override
			public void onChildPostExecute(JsonNode response) {
			}
		};
	}
	
	/**
	 * Once the handler has processed the reference response, onChildPostExecute restarts loader 1,
	 * so RelatedItemLoader queries related-items rows for this itemId.
	 */
	private DataReceiver createRelatedItemsReceiver(){
		return new DataReceiver(new Handler(), new RelatedItemsHandler(itemId), this) {
			@Override
			public void onServerResponse(int statusCode, String response) {

			}

			@Override
			public boolean onFailure(boolean hasCache, JsonNode response) {
				return false;
			}

			@Override
			public void onChildPostExecute(JsonNode response) {
				if(mLoaderManager != null && AppItem.this != null){
					// restartLoader, rather than initLoader, forces a fresh query each time new
					// references arrive.
					mLoaderManager.restartLoader(PODIO_RELATED_ITEM_CURSOR_LOADER, null, new RelatedItemLoader());
				}
			}
			
		};	
	}
	
	@Override
	public void createRSVPButtonListener(RadioGroup group, final int btnIdRSVPyes, final int btnIdRSVPno, final int btnIdRSVPmaybe){
		// Maps the checked button to an RSVP value. Any other id, such as -1 when the group is
		// cleared, falls back to TENTATIVE.
		group.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RSVP RSVPbuttonTypeToAdd;
						if(checkedId == btnIdRSVPyes) {
							RSVPbuttonTypeToAdd = RSVP.YES;
						} else if (checkedId == btnIdRSVPno) {
							RSVPbuttonTypeToAdd = RSVP.NO;
						} else if (checkedId == btnIdRSVPmaybe) {
							RSVPbuttonTypeToAdd = RSVP.TENTATIVE;
						} else {
							RSVPbuttonTypeToAdd = RSVP.TENTATIVE;
						}
						
						// Sends the participation change and refreshes the item only on a 2xx
						// reply.
						startService(API.Item.setItemParticipation(RSVPbuttonTypeToAdd, itemId, new LiveDataReceiver(null,AppItem.this) {
							
							@Override
							public boolean onFailure(boolean hasCache, JsonNode response) {
								return false;
							}
							
							@Override
							public void onServerResponse(int statusCode, String response) {
								if (statusCode >= 200 && statusCode < 300) {
									refresh();
								}
								
							}

							@Override
							public void onChildPostExecute(JsonNode response) {
							}
						}));
					}
		});
	}

	/**
	 * Deletes the selected grants one at a time. Each call sends only the first selection, and its
	 * receiver removes that entry and calls back here. With three selections, that gives three
	 * requests in sequence and then one refresh. An empty selection sends nothing.
	 */
	private void deleteGrantsOnObject() {
		final List<UserSelection> selectedToRemove = sharedWithDialog
				.getSelectedGrants();
		if (!selectedToRemove.isEmpty()) {

			final UserSelection grantOnObjectToRemove = selectedToRemove
					.get(0);

			startService(API.Grant.deleteGrantOnObject(ITEM, itemId,
					grantOnObjectToRemove.getUser().getId(),
					getGrantOnObjectDeleteReceiver(grantOnObjectToRemove)));
		}
	}
	
	private LiveDataReceiver getGrantOnObjectDeleteReceiver(
			final UserSelection grantOnObject) {

		return new LiveDataReceiver(new Handler(), this) {

			@Override
			public void onChildPostExecute(JsonNode response) {}

			@Override
			public boolean onFailure(final boolean hasCache,
					final JsonNode response) {
				return false;
			}

			@Override
			public void onServerResponse(final int responseCode,
					final String response) {
				// On success, the deleted grant leaves the dialog's list, and the chain either
				// goes on or refreshes once the list is empty.
				if (responseCode >= 200 && responseCode < 300){
					sharedWithDialog.getSelectedGrants().remove(grantOnObject);
					
					if (sharedWithDialog.getSelectedGrants().isEmpty()) {
						refresh();
					} else {
						deleteGrantsOnObject();
					}
					
				} else {
					// A failed delete stops the chain; the selections left over stay in the list
					// and the screen refreshes.
					refresh();
				}
			}
		};

	}

	@Override
	public View getNotScrollableTopView() {
		return null;
	}
	
	@Override
	public View getScrollableTopView() {
		// Supplies the header layout, which sits inside the scrolling area; there is no fixed top
		// view.
		return View.inflate(this, R.layout.act_app_item_scrollable_top, null);
	}
	
	private void launchShare(){
		Intent intent = new Intent(this, ShareItem.class);
		intent.putExtra("item_id", itemId);
		
		startActivityForResult(intent, 987);
	}
	
	/**
	 * Keeps the dialog in a field because deleteGrantsOnObject and its receiver read the dialog's
	 * selection after the user confirms.
	 */
	private void launchSharedWith() {

		final FragmentManager fm = getSupportFragmentManager();
		sharedWithDialog = DialogFragmentFactory.instantiateSharedWith(
				R.string.shared_with, R.string.remove, R.string.cancel, TYPE,
				itemId, shareAllowed, new ConfirmDialogFragment.OnConfirmDialogListener() {

					@Override
					public void onAcceptConfirmDialog() {
						deleteGrantsOnObject();
					}

					@Override
					public void onDeclineConfirmDialog() {
					}
				});
		sharedWithDialog.show(fm, "sharedWithDialog");
	}
	
	/**
	 * Flips the like state before the request returns and updates the icon at the end, so the tap
	 * shows at once. A status of 400 or more puts the flag back and redraws the icon; every reply
	 * ends in refresh().
	 */
	private void likeUnlike(){
		
		if (userLikesItem) {
			userLikesItem = false;
			startAPIService(api.unlike(TYPE, itemId,
					new LiveDataReceiver(new Handler(), this) {
						@Override
						public void onServerResponse(int statusCode,
								String response) {
							if (statusCode >= 400) {
								userLikesItem = true;
								setLikeButtonState();
							} else {
								Toast.makeText(AppItem.this,
										R.string.unliked, Toast.LENGTH_SHORT).show();
							}
							refresh();
						}

						@Override
						public boolean onFailure(boolean hasCache,
								JsonNode response) {
							return false;
						}

						@Override
						public void onChildPostExecute(JsonNode response) {
						}
					}));
		} else {
			userLikesItem = true;
			startAPIService(api.like(TYPE, itemId,
					new LiveDataReceiver(new Handler(), this) {
						@Override
						public void onServerResponse(int statusCode,
								String response) {
							if (statusCode >= 400) {
								userLikesItem = false;
								setLikeButtonState();
							} else {
								Toast.makeText(AppItem.this,
										R.string.liked, Toast.LENGTH_SHORT).show();
							}
							refresh();
						}

						@Override
						public boolean onFailure(boolean hasCache,
								JsonNode response) {
							return false;
						}

						@Override
						public void onChildPostExecute(JsonNode response) {
						}
					}));
		}
		setLikeButtonState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 987 is handled; it covers task add, share and edit. RESULT_OK is
		// passed on so the caller also learns that something changed.
		if(resultCode == RESULT_OK && requestCode == 987){
			
			refreshEverything();
			setResult(RESULT_OK);
		}
	}
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Comments stay off until parseRights finds the "comment" right in the server response.
		super.setIsCommentsEnabled(false);
		mImageFetcher = PodioApplication.getImageFetcher();
		
		helper = new AppItemValuesParser(this, this);

		mGrantMessage = getIntent().getParcelableExtra("grant_message");
		mGrantMessageLayout = (RelativeLayout) findViewById(R.id.grant_message_layout);
		mGrantAvatar = (ImageView) findViewById(R.id.grant_avatar);
		mGrantMessageView = (TextView) findViewById(R.id.grant_message);
		mGrantCreatedBy = (TextView) findViewById(R.id.grant_created_by);
		
		itemTitle = (TextView) findViewById(R.id.app_title);
		whenPostedText = (TextView) findViewById(R.id.when_app_posted_text);
		itemRefsSpinner = (FrameLayout) findViewById(R.id.item_refs_spinner);
		// The item id is the last path segment of the inherited uri; a non-numeric segment makes
		// parseInt throw.
		itemId = Integer.parseInt(uri.getLastPathSegment());
		setReference(TYPE, itemId);
		
		api = PodioApplication.getAPI();
		
		// Receives the item fetch started by refresh(). dataGone is set on the background thread
		// when the item is gone or not accessible, and onFailure then closes the screen with
		// RESULT_OK. Any other failure reloads the stored row instead.
		receiver = new DataReceiver(new Handler(), new AppItemHandler(itemId), this) {
			
			boolean dataGone = false;
			@Override
			public void onServerResponse(int statusCode, String response) {}

			@Override
			public boolean onFailure(boolean hasCache, JsonNode response) {
				
				if(dataGone){
					setResult(RESULT_OK);
					finish();
				} else {
					if(mLoaderManager != null && AppItem.this != null){
						mLoaderManager.restartLoader(PODIO_APP_ITEM_CURSOR_LOADER, null, AppItem.this);
					}
				}
				
				return false;
			}
			
			@Override
			protected void onDataGoneOrNotAccessRightsBackground() {
				super.onDataGoneOrNotAccessRightsBackground();
				dataGone = true;
			}

			// On success, rights are applied first so the menu and comments match the row that the
			// restarted loader will show.
			@Override
			public void onChildPostExecute(JsonNode response) {
				if(mLoaderManager != null && AppItem.this != null){
					parseRights(response);
					mLoaderManager.restartLoader(PODIO_APP_ITEM_CURSOR_LOADER, null, AppItem.this);
				}
			}
			
			@Override
			public void onEmptyResponse() {
			}

		};
		
		relatedItemsReceiver = createRelatedItemsReceiver();
		
		mLoaderManager = getSupportLoaderManager();
		// initLoader reuses an existing loader, such as one kept across a configuration change,
		// instead of querying again.
		mLoaderManager.initLoader(PODIO_APP_ITEM_CURSOR_LOADER, null, this);
	}

	public void showItemRefSpinner() {
		itemRefsSpinner.setVisibility(View.VISIBLE);
	}

	public void hideItemRefSpinner() {
		itemRefsSpinner.setVisibility(View.GONE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The progress indicator shows only before the first server refresh has been launched.
		if(!mInitialRefreshLaunched){
			showProgressLoader();
		}
		return new CursorLoader(this, getUri(), null, null, null, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actionbar_app_item, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Runs for every reload of loader 0. An empty cursor leaves the content unchanged. Only while
	 * mInitialRefreshLaunched is false does a load start refresh(), whose response restarts this
	 * loader and brings control back here.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

		if (c.moveToFirst()) {

			showMainContent();

			populateHeader(c);

			// The app id, name, icon and item name are kept so the home button can build the
			// item-list intent.
			appId = c.getInt(c.getColumnIndex("app_id"));
			appName = c.getString(c.getColumnIndex("app_name"));
			appIconId = c.getString(c.getColumnIndex("app_icon"));
			appItemName = c.getString(c.getColumnIndex("item_name"));

			helper.generateLayout(c);

			hasRelatedItems = helper.hasRelatedItems(c);

			// References are requested only when the parser reports related items in this row;
			// their rows arrive later through loader 1.
			if (hasRelatedItems) {
				startAPIService(api.getItemReferences(itemId,
						relatedItemsReceiver));
			}

			refreshCommentsFragment();
		}
		
		if(!mInitialRefreshLaunched){
			refresh();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = true;
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			// Any missing app detail, or a negative appId, falls back to the default goUp. appId
			// starts at 0, so it passes this check before any load.
			if(appId < 0 || 
					TextUtils.isEmpty(appName) ||
					TextUtils.isEmpty(appItemName) ||
					TextUtils.isEmpty(appIconId)){
				super.goUp();
			} else {
				exitStrategy = PodioActionBarActivity.ExitStrategy.EXIT_UP;
				// Navigation goes ahead only when the comment fragment's onLeaveActivity returns
				// false.
				if(!mCommentAddFragment.onLeaveActivity()){
					// When the caller set this extra to true, up behaves like back: the activity
					// finishes, and the break leaves the switch with isHandled still true.
					boolean canGoBack = getIntent().getBooleanExtra("is_navigation_up_a_back_behaviour", false);
					
					if(canGoBack){
						finish();
						break;
					}
					final Intent intent = ActivityIntentBuilder.buildFilteredItemsIntent(appId, appIconId, appName, false);
					startActivity(intent);
				}
			}
			break;
		case R.id.actionbar_add_task:
			addTask();
			break;
			
		case R.id.actionbar_share:
			launchShare();
			TrackingActionHelper.trackActionTapShare("share", TYPE);
			break;
		case R.id.actionbar_edit:
			startEdit();
			break;
		case R.id.actionbar_like:
			likeUnlike();
			break;
		case R.id.actionbar_delete_item:
			showConfirmDeleteItemDialog();
			break;
		case R.id.actionbar_shared_with:
			launchSharedWith();
			TrackingActionHelper.trackActionTapShare("shared_with", TYPE);
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
			break;
		}
		return isHandled;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Runs again after parseRights calls supportInvalidateOptionsMenu, which is how the rights
		// flags reach the visible actions.
		toggleAllowedMenuOptions(menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected boolean onUpPressed() {
		return true;
	}
	
	/**
	 * Serialises the rights node to text and checks for substrings, so rights such as
	 * ["view","comment","update"] turn on comments and edit and leave share, task add and delete
	 * off. The response must contain a "rights" field, or get returns null before toString.
	 */
	private void parseRights(final JsonNode jsonitem){
		String rightsArray = jsonitem.get("rights").toString();
		
		super.setIsCommentsEnabled(rightsArray.contains("comment"));
		
		editAllowed = rightsArray.contains("update");
		shareAllowed = rightsArray.contains("grant");
		taskAddAllowed = rightsArray.contains("add_task");
		isDeletingitemAllowed = rightsArray.contains("delete");
		
		supportInvalidateOptionsMenu();
	}
	
	private void populateHeader(final Cursor c) {

		// A bad user_ratings value is only logged. With no "like" key, userLikesItem keeps its
		// earlier value.
		try {
			JsonNode node = AppUtils
					.getJson(c.getString(c.getColumnIndex("user_ratings")));
			if (node.has(LIKE)) {
				if (node.path(LIKE).asText().equals(USER_LIKES_ITEM)) {
					userLikesItem = true;
				} else {
					userLikesItem = false;
				}
			}
			setLikeButtonState();
		} catch (Exception e) {
			PodioLog.printError("AppItem", "Error parsing user ratings json cursor");
		}
		
		grantCount = c.getInt(c.getColumnIndex("grant_count"));
		
		// The menu item may still be null here; toggleAllowedMenuOptions applies the same rule
		// when the menu is prepared.
		if(grantCount > 0) {
		
			updateShareddWithActionMenu();
		
		} else {
			
			if(sharedWithAction != null){
				sharedWithAction.setVisible(false);
			}
		}
		
		String date = TimeZoneUtils
				.getLocalNiceTimeDiffFromUTC(c.getString(c
						.getColumnIndex("created_on")));
		String user = c.getString(c
				.getColumnIndex("created_by_name"));
		String identifier = c.getString(c
				.getColumnIndex("created_by_avatar"));
		String title = c.getString(c.getColumnIndex("title"));
		itemTitle.setText(title);
		
		// A null creator name shows the loading text instead of the date and author.
		if(user == null){
			whenPostedText.setText(getString(R.string.app_header_loading));	
		} else {
			whenPostedText.setText(date+" "+getString(R.string.by)+" "+user);
		}
		
		
		// created_by_type must be non-null, because equals is called on it directly.
		String author = c.getString(c.getColumnIndex("created_by_type"));
		
		// A user with an avatar id gets a fetched image, a user without one gets the default
		// profile picture, and an app gets its icon. Any other type leaves the drawable unchanged.
		if(author.equals(CREATED_BY_TYPE_USER) && !AppUtils.isEmptyText(identifier)){
			
			String url = api.getAvatarImageMediumLink(identifier);
			mImageFetcher.loadImage(url, whenPostedText, ImageWorker.Compound.LEFT);
		} else if (author.equals(CREATED_BY_TYPE_USER) && AppUtils.isEmptyText(identifier)){
			whenPostedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.default_profile, 0, 0, 0);
		} else if (author.equals(CREATED_BY_TYPE_APP)) {
			int rid = AppUtils.findAppIconResourceIdByName(identifier);
			whenPostedText.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
		}
		
		if (author.equals(CREATED_BY_TYPE_USER)) {
			whenPostedText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The creator id is read from the captured cursor when the user clicks, not
					// when the listener is set.
					final String id = c.getString(c.getColumnIndex("created_by_id"));
					startActivity(ActivityIntentBuilder.buildContactIntent(id, true, 2));
				}
			});
		}

		String icon = c.getString(c.getColumnIndex("app_icon"));
		// The app icon goes on the right of the title only when the column is non-null.
		if(icon != null){
			int id = AppUtils.findAppIconResourceIdByName(icon);
			itemTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
		}
		
		// The item title doubles as the default text when the grant message has no body of its
		// own.
		setGrantMessageLayout(title);
	}
	
	
	@Override
	public void refresh() {
		super.refresh();
		// Re-fetches the item into 'receiver'; its success path restarts loader 0, so the UI
		// refreshes from the stored row.
		startAPIService(api.getItem(itemId, receiver));
	}
	
	private void setGrantMessageLayout(final String defaultMessage) {
		
		// The layout shows only when the launching intent carried a "grant_message" parcelable;
		// otherwise it is hidden.
		if(mGrantMessage != null){
			
			mGrantMessageLayout.setVisibility(View.VISIBLE);
			
			// A positive avatar id loads a signed image URL; zero or negative uses the default
			// profile picture.
			if(mGrantMessage.getCreatedByAvatarId() > 0){
				
				String avatarUrl = API.Links.getSignedImageUrl(String.valueOf(mGrantMessage.getCreatedByAvatarId()), 1);
				mImageFetcher.loadImage(avatarUrl, mGrantAvatar);
				
			} else {
				mGrantAvatar.setImageResource(R.drawable.default_profile);
			}
			
			String message = mGrantMessage.getMessage();
			
			if(message == null){
				message = getString(R.string.shared_default_message, defaultMessage);
			}
			
			mGrantMessageView.setText(message);
			// Posting the check defers it until layout, since getLineCount returns 0 before the
			// text has been laid out.
			mGrantMessageView.post(new Runnable() {
				
				@Override
				public void run() {
					
					//Check if the message has at least 5 lines
					if(mGrantMessageView.getLineCount() >= 5){
						
						// Messages of five lines or more get the gradient background and a
						// tap-to-expand listener; shorter ones get the plain background and no
						// listener.
						mGrantMessageLayout.setBackgroundResource(R.drawable.light_yellow_with_gradient_drawable);
						
						mGrantMessageLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								toggleGrantMessageLayout();
							}
						});
						
					} else {
						mGrantMessageLayout.setBackgroundResource(R.color.color_yellow_ffffe0);
					}
				}
			});
			// The creator's name is shown after an em dash.
			mGrantCreatedBy.setText("\u2014 " + mGrantMessage.getCreatedByName());
		
		} else {
			mGrantMessageLayout.setVisibility(View.GONE);
		}
	}
	
	private void setLikeButtonState() {

		// With the menu not yet prepared, likeAction is null and nothing changes; the menu calls
		// this again when it is prepared.
		if (likeAction != null && userLikesItem) {

			likeAction.setIcon(R.drawable.actionbar_like_light);
			likeAction.setTitle(R.string.menu_action_like_true);
		
		} else if (likeAction != null) {

			likeAction.setIcon(R.drawable.actionbar_like);
			likeAction.setTitle(R.string.menu_action_like_false);
		}
	}
	
	private void showConfirmDeleteItemDialog() {

		final FragmentManager fm = getSupportFragmentManager();

		final ConfirmDialogFragment dialogFragment = DialogFragmentFactory
				.instantiateConfirm(R.string.delete_item_title,
						R.string.delete_item_message,
						R.string.delete_confirm, R.string.delete_cancel,
						new ConfirmDialogFragment.OnConfirmDialogListener() {
							@Override
							public void onAcceptConfirmDialog() {
								// The delete request starts only when the user accepts; declining
								// does nothing.
								startService(api.deleteItem(itemId, createDeleteItemReceiver()));
							}

							@Override
							public void onDeclineConfirmDialog() {
							}
						});
		dialogFragment.show(fm, "confirmDeleteItemDialog");
	}
	
	private void startEdit(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// The edit screen is reached through ACTION_VIEW on the app's URI, for example app 7 gives
		// CONTENT_URI_APPS/7, with edit_mode and item_id telling it which item to load.
		Uri uri =
				Podio.CONTENT_URI_APPS.buildUpon()
				.appendEncodedPath(Integer.toString(appId))
				.build();
		
		intent.setData(uri);
		intent.putExtra("item_id", itemId);
		intent.putExtra("edit_mode", true);
		intent.putExtra("app_item_add", getString(R.string.edit));
		startActivityForResult(intent, 987);
	}
	
	private void toggleAllowedMenuOptions(final Menu menu) {
		
		// Expects the menu to be inflated from actionbar_app_item, because the items found here
		// are dereferenced without null checks.
		likeAction = menu.findItem(R.id.actionbar_like);
		sharedWithAction = menu.findItem(R.id.actionbar_shared_with);
		
		MenuItem editAction = menu.findItem(R.id.actionbar_edit);
		MenuItem shareAction = menu.findItem(R.id.actionbar_share);
		MenuItem deleteAction = menu.findItem(R.id.actionbar_delete_item);
		MenuItem taskAddAction = menu.findItem(R.id.actionbar_add_task);
		
		deleteAction.setVisible(isDeletingitemAllowed);
		shareAction.setVisible(shareAllowed);
		editAction.setVisible(editAllowed);
		taskAddAction.setVisible(taskAddAllowed);

		// Even after the item exists, the shared-with action stays hidden while grantCount is 0.
		if (grantCount > 0) {
			updateShareddWithActionMenu();
		} else {
			sharedWithAction.setVisible(false);
		}
		
		setLikeButtonState();
	}
	
	private void toggleGrantMessageLayout(){
		
		if(!grantMessageExpanded){
			
			mGrantMessageLayout.setBackgroundResource(R.color.color_yellow_ffffe0);
			// Expanding removes the line cap; collapsing restores five lines, the same threshold
			// setGrantMessageLayout uses.
			mGrantMessageView.setMaxLines(Integer.MAX_VALUE);
			grantMessageExpanded = true;
			
		} else {
			
			mGrantMessageLayout.setBackgroundResource(R.drawable.light_yellow_with_gradient_drawable);
			mGrantMessageView.setMaxLines(5);
			grantMessageExpanded = false;
		}
	}
	
	private void updateShareddWithActionMenu() {
		if(sharedWithAction != null){
			// The title embeds the count through a format string, for example a count of 3 gives
			// the "shared with" text with 3 filled in.
			sharedWithAction.setTitle(getResources().getString(R.string.shared_with_amount, grantCount));
			sharedWithAction.setVisible(grantCount > 0);
		}
	}
	
	
	/**
	 * Handles loader 1, reading the related-items rows for this itemId and passing them to the
	 * parser.
	 */
	private class RelatedItemLoader implements LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			

			String selection = "item_id=? ";
			String[] selectionArgs = new String[]{
				Integer.toString(itemId)
			};
			
			return new CursorLoader(AppItem.this, Podio.CONTENT_URI_RELATED_ITEMS, null, selection, selectionArgs, null);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
			
			StringBuilder sb = new StringBuilder();
			DatabaseUtils.dumpCursor(c, sb);
			
			try {
				// If building the related-items view fails, the item is fetched again, which leads
				// back to a new reference request when the row still reports related items.
				helper.parseRelatedItems(c);
			} catch (RelatedItemsBuilder.BuildFailedException e) {
				refresh();
			}
		}
	}
}
