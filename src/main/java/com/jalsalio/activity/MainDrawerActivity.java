package com.jalsalio.activity;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalsalio.R;
import badges.BadgeCounter;
import com.jalsalio.activity.builders.DrawerBinder;
import com.jalsalio.activity.datahelpers.DashboardDrawerLoader;
import com.jalsalio.activity.fragments.BaseFragment;
import com.jalsalio.activity.fragments.PopUpFragment;
import com.jalsalio.activity.utils.WindowInsetsHelper;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.auth.AccountSession;
import com.jalsalio.jsons.RealtimeEvent;
import com.jalsalio.mvvm.AuthFragment;
import com.jalsalio.mvvm.files.FileAttachment;
import com.jalsalio.mvvm.files.FilesListener;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.PushData;
import com.jalsalio.sdk.domain.UserProfile;
import com.jalsalio.sdk.domain.UserStatus;
import com.jalsalio.service.faye.ChannelAuthentication;
import com.jalsalio.service.faye.FayeResultReceiver;
import com.jalsalio.service.faye.FayeService;
import com.jalsalio.service.faye.Subscription;
import com.jalsalio.service.presence.PresenceService;
import com.jalsalio.utils.AppUtils;
import com.jalsalio.utils.SoundPoolHelper;
import com.jalsalio.widget.PodioDrawerLayout;
import com.jalsalio.utils.ImageLoader;
import app.provider.PodioContract;
import analytics2.AnalyticsLogger;
import crash.CrashReporter;
import view.LoadingListener;
import view.ScreenView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.codehaus.jackson.JsonNode;

/**
 * <p>
 * Base class for the Podio app main screen. Manages the drawer panel and the progress switcher as well as basic
 * handling of background requests.
 * </p>
 * <p>
 * It expects a {@link ViewSwitcher} that has two children. One with the active screen content and one with a
 * progress loader. The loader can be shown using the {@link #showProgressLoader()} method.
 * </p>
 * 
 */
public abstract class MainDrawerActivity extends AppCompatActivity
		implements ScreenView, ViewTreeObserver.OnGlobalLayoutListener, DrawerLayout.DrawerListener, LoadingListener,
		FilesListener, CrashReporter.ServiceContext {


	private final class ConnectivityReceiver extends BroadcastReceiver {

		/**
		 * Seeded from the current state when the receiver is created, so registering while online
		 * does not trigger a refresh.
		 */
		private boolean wasOnline = AppUtils.isNetworkAvailable();

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes only on the offline to online transition; repeated connectivity broadcasts
			// while already online do nothing.
			if (AppUtils.isNetworkAvailable() && !wasOnline) {
				onBackPressed2();
			}
			// Re-read after the check so the next broadcast is compared against the state seen
			// now.
			wasOnline = AppUtils.isNetworkAvailable();
		}

	}

    /**
     * Deletes one dashboard row off the main thread and then reloads the drawer. params[0] must be
     * the row _id; it holds a strong reference to the activity until the task finishes.
     */
    public static class DeleteItemsTask extends AsyncTask<Integer, Void, Void> {
        private MainDrawerActivity activity;
        private ProgressDialog progressDialog;
        private DashboardDrawerLoader loaderCallbacks;

        public DeleteItemsTask(MainDrawerActivity activity, DashboardDrawerLoader loaderCallbacks) {
            this.activity = activity;
            this.loaderCallbacks = loaderCallbacks;
        }

        private ProgressDialog createProgressDialog(CharSequence message) {
           ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
           WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Dim amount 0 with FLAG_DIM_BEHIND keeps the window flagged as dimmed without
            // darkening what is behind it.
            layoutParams.dimAmount = 0.0f;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Not cancelable, so the user cannot dismiss it before the delete completes and the
            // loader restarts.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            Uri uri = PodioContract.DASHBOARD_URI;
            String selection = "_id=?";
            String[] selectionArgs = { String.valueOf(params[0]) };
            activity.getContentResolver().delete(uri, selection, selectionArgs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The loader is restarted before the dialog is dismissed, so the list is already
            // reloading when the dialog goes away.
            activity.getSupportLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks);

            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = createProgressDialog(activity.getString(R.string.deleting));
            progressDialog.show();
        }
    }

	/**
	 * Maps DownloadManager ids to the files they fetch. Kept in the retained AuthFragment so
	 * pending entries survive configuration changes.
	 */
	private static class DownloadCallbacks {

		private Map<Long, FileAttachment> pendingDownloads = new HashMap<Long, FileAttachment>();

		public DownloadCallbacks() {
		}

		public void putDownload(long downloadId, FileAttachment file) {
			pendingDownloads.put(downloadId, file);
		}

		/**
		 * Removes the entry while reading it, so each completed download is handled at most once;
		 * an unknown id gives null.
		 */
		public FileAttachment takeDownload(long downloadId) {
			return pendingDownloads.remove(downloadId);
		}

	}

	/**
	 * Broadcast receiver for the "kill all signed in activities" intent. Finishes the activity.
	 * 
	 */
	private final class FinishAllReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			finish();
		}
	}

	/**
	 * Broadcast receiver for the download complete intent thrown from the DownloadManager.
	 * 
	 */
	private static class DownloadCompleteReceiver extends BroadcastReceiver {
		private DownloadManager downloadManager;
		private DownloadCallbacks downloads;

		public DownloadCompleteReceiver(DownloadManager downloadManager,
                                        DownloadCallbacks downloads) {
			this.downloadManager = downloadManager;
			this.downloads = downloads;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// A missing extra reads as 0, which never matches a queued id, so such broadcasts
				// are ignored.
				long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				FileAttachment file = downloads.takeDownload(downloadId);
				if (file == null) {
					return;
				}

				// Only a file that really exists under the public Downloads directory is
				// registered as a completed download, with the path built as Downloads/<name>.
				if (AppUtils.downloadExists(file.getName())) {
					DownloadableFileInfo remoteFile = file.getRemoteFile();
					downloadManager.addCompletedDownload(file.getName(),
							remoteFile.getHumanizedHostName(), true, remoteFile.getMimeType(),
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DOWNLOADS)
									.getAbsoluteFile()
									+ "/"
									+ file.getName(),
							remoteFile.getSize(), true);
				}
			}

		}

	}

    private static final String EVENT_CONVERSATION = "conversation_event";
	private static final String EXTRA_COUNT = "count";
    private static final String EVENT_NOTIFICATION_UNREAD = "notification_unread";


	private static final String KEY_CREATED_BY = "created_by";
	private static final String KEY_ID = "id";
	private static final String KEY_ACTION = "action";
	private static final String VALUE_MESSAGE = "message";

    /**
     * Shared by the delete task, the refresh receiver and onResume, so all of them restart the
     * same drawer loader.
     */
    private static final int LOADER_ID = -745;

	private static final String LOG_TAG_SHORT = "LS";
	private static final String LOG_TAG = "PodioActivity";

	private static final String KEY_PROFILE_ID = "profile_id";
	private static final String KEY_PROFILE = "profile";

    protected static final String KEY_USER_ID = "user_id";
    protected static final String KEY_PUSH = "push";
    protected static final String KEY_CHANNEL = "channel";
    protected static final String KEY_TIMESTAMP = "timestamp";
    protected static final String KEY_SIGNATURE = "signature";
    protected static final String KEY_PRESENCE = "presence";
    protected static final String KEY_REF_TYPE = "ref_type";
    protected static final String KEY_REF_ID = "ref_id";
    private static final String KEY_CONVERSATION_ID = "conversation_id";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_NAME = "name";
	private static final String KEY_TEXT = "text";
    protected static final String KEY_DATA = "data";
    protected static final String KEY_EVENT = "event";

	private static final String VALUE_CONVERSATION = "conversation";
	private static final String EVENT_STARRED_COUNT = "conversation_starred_count";
	private static final String EVENT_UNREAD_COUNT = "conversation_unread_count";
	private static final String EVENT_MESSAGE_UNREAD_COUNT = "message_unread_count";
    private static final String EVENT_INBOX_NEW = "inbox_new";

	protected Uri intentData;
	protected String intentAction = Intent.ACTION_VIEW;

    private BadgeCounter badgeCounter;

	private LoaderManager.LoaderCallbacks<Cursor> conversationLoaderCallbacks;

	private ActionBarDrawerToggle drawerToggle;
	private List<WeakReference<BaseFragment>> fragmentRefs = new ArrayList<WeakReference<BaseFragment>>();
	private int activeRequests = 0;

	private AuthFragment retainedState;

	private DownloadCallbacks downloadCallbacks;
	private DownloadManager downloadManager;
	private DownloadCompleteReceiver downloadReceiver;
	protected LocalBroadcastManager localBroadcastManager;

	private ConnectivityReceiver connectivityReceiver;
	private FinishAllReceiver finishReceiver;
	/** Set once onCreate has initialized the activity */
	protected boolean initialized;

	protected ImageLoader appConfig;

	/**
	 * Toggles between the main content layout and the progress loading layout. Both of these layouts are child views for
	 * this view switcher
	 */
	private ViewSwitcher progressSwitcher;

	/** A reference to the Sliding/Drawer Navigation panel */
	private PodioDrawerLayout drawerLayout;

    private Toolbar toolbar;

    /** The application instance. */
    protected PodioApplication app;

    /** The app user account session. */
    protected AccountSession authSession;

	/** Indicates if the current session should be used or not */
	protected boolean sessionStarted = false;

	/**
	 * Maximum time since the last activity after which the current session is considered expired.
	 */
	protected long sessionTimeoutMillis = 1000 * 60 * 20; // Set it up to 20 minutes (1200000 ms)

	private long lastActivityTime = System.currentTimeMillis();
    private LinearLayout contentLayout;

	/** The a backup of the last screen height. */
	private int lastScreenHeight = 0;

	private View drawerLayoutView;

	/** A threshold height for the software keyboard */
	private int keyboardHeightThreshold;

	private Subscription fayeSubscription;
	private FayeResultReceiver fayeListener;

	/** Indicates if a back press has been confirmed or not. */
	private final AtomicBoolean backPressedPending = new AtomicBoolean(false);

	private BroadcastReceiver loaderRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getSupportLoaderManager().restartLoader(LOADER_ID, null, conversationLoaderCallbacks);

		}
	};

    private PopUpFragment popUpFragment;
    private View mainContainer;
    private View leftDrawerView;
    private View mainFragmentView;
    private ArrayList<MenuItem> menuItems = new ArrayList<>();


    private void hideKeyboardDelayed() {
		// Delayed 200 ms so the input method is hidden after the drawer close has finished.
		drawerLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getDrawerLayout(MainDrawerActivity.this).getWindowToken(), 0);
			}
		}, 200);

	}


	private void initApplication() {
		app = (PodioApplication) getApplication();
		authSession = PodioApplication.getSession();
	}

	/**
	 * Reuses the existing subscription object when there is one, so references already handed out
	 * see the new channel and signature.
	 */
	private void updateFayeSubscription(PushData push) {
		// Build or update the subscription object
		if (fayeSubscription == null) {
			fayeSubscription = new Subscription(push.getChannel(), new ChannelAuthentication(push.getTimestamp(), push.getSignature()),
					fayeListener);

		} else {
			fayeSubscription.channel = push.getChannel();
			fayeSubscription.authentication = new ChannelAuthentication(push.getTimestamp(), push.getSignature());
			fayeSubscription.resultReceiver = fayeListener;
		}
	}

	/**
	 * Reads the intent data and action.
	 */
	private void readIntentData() {
		// First get the default values
		intentAction = Intent.ACTION_VIEW;

		// Try to read the data. It might be null or wrong
		Intent intent = getIntent();
		if (intent != null) {
			intentData = intent.getData();
			intentAction = intent.getAction();
		}
	}

	/**
	 * Looks up the headless fragment by its class-name tag first, so a recreated activity reuses
	 * the existing instance instead of adding a second one.
	 */
	private void ensureRetainedFragment(FragmentManager fm) {
		String tag = AuthFragment.class.getName();
		retainedState = (AuthFragment) fm.findFragmentByTag(tag);
		if (retainedState == null) {
			retainedState = new AuthFragment();
			fm.beginTransaction().add(retainedState, tag).commit();
		}
	}

	/**
	 * Never expired before markActivity() has set sessionStarted.
	 */
	private boolean isSessionExpired() {
		return sessionStarted && ((System.currentTimeMillis() - lastActivityTime) > sessionTimeoutMillis);
	}

	private void incrementBusy() {
		activeRequests++;
	}

	private void registerDownloadReceiver() {
		downloadReceiver = new DownloadCompleteReceiver(downloadManager, downloadCallbacks);
		// From API 33 a runtime receiver must declare its export state; it is EXPORTED because the
		// completion broadcast is sent from the download provider's process.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), RECEIVER_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}

    private void inflateContentLayout(int layoutId) {
        // A zero or negative id means the subclass has no extra layout and nothing is inflated.
        if (layoutId > 0) {
            //create the layout as a view and add it to the content root
            LayoutInflater inflater = (LayoutInflater) contentLayout.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(layoutId, contentLayout, true);
        }
    }

	private void configureDrawerShadow() {
		drawerLayout.setScrimColor(getResources().getColor(R.color.color_black_50));
		drawerLayout.setDrawerShadow(getResources().getDrawable(R.drawable.navigation_drawer_shadow_right), Gravity.LEFT);
	}

	/**
	 * Returns true only when the drawer actually changed state; callers such as onBackPressed use
	 * this to consume the event.
	 */
	private boolean toggleDrawer(boolean show) {
		boolean isDrawerShown = drawerLayout.isDrawerOpen(Gravity.START);
		if (!isDrawerShown && show) {
			drawerLayout.openDrawer(Gravity.START);
			return true;
		} else if (isDrawerShown && !show) {
			drawerLayout.closeDrawer(Gravity.START);
			return true;
		}
		return false;
	}

	private void setupDrawer() {
		// Find the drawer navigation.
		drawerLayout = (PodioDrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(this);
		configureDrawerShadow();
		ViewGroup leftDrawer = (ViewGroup) drawerLayout.findViewById(R.id.left_drawer);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.string.open_drawer, R.string.close_drawer);
		drawerToggle.setDrawerIndicatorEnabled(false);

		DrawerBinder drawerBinder = new DrawerBinder(leftDrawer);
		badgeCounter = drawerBinder;

		// PodioApplication.getSession().getUserId() is read here, so setupDrawer must run after
		// the session exists.
		conversationLoaderCallbacks = new DashboardDrawerLoader(MainDrawerActivity.this, drawerBinder, PodioApplication.getSession().getUserId());

	}

	/**
	 * Must run after ensureRetainedFragment, because getAuthFragment() returns the fragment that
	 * method sets.
	 */
	private void ensureDownloadCallbacks() {
		downloadCallbacks = (DownloadCallbacks) getAuthFragment().get(DownloadCallbacks.class.getName());
		if (downloadCallbacks == null) {
			downloadCallbacks = new DownloadCallbacks();
			getAuthFragment().put(DownloadCallbacks.class.getName(), downloadCallbacks);
		}
	}

	private void unregisterDownloadReceiver() {
		unregisterReceiver(downloadReceiver);
	}

    static AtomicBoolean getBackPressedFlag(MainDrawerActivity activity) {
        return activity.backPressedPending;
    }

    static LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacks(MainDrawerActivity activity) {
        return activity.conversationLoaderCallbacks;
    }

    static PodioDrawerLayout getDrawerLayout(MainDrawerActivity activity) {
        return activity.drawerLayout;
    }

    static Subscription getFayeSubscription(MainDrawerActivity mainDrawerActivity) {
        return mainDrawerActivity.fayeSubscription;
    }

    static void updatePushData(MainDrawerActivity mainDrawerActivity, PushData push) {
        mainDrawerActivity.updateFayeSubscription(push);
    }

    /**
     * Fails fast when the layout lacks the switcher or it has fewer than two children; index 0 is
     * content and index 1 is the loader.
     */
    private void checkProgressSwitcher(){
		if(progressSwitcher == null){
			throw new NullPointerException("You need to have a ViewSwitcher with the id @+id/main_progress_switcher in your layout.");
		}
		
		if(progressSwitcher.getChildCount() < 2){
			throw new IllegalStateException("The progress ViewSwitcher has to have two children. One with the main content and one progress loader.");
		}
	}

	private void fetchUserStatus() {
		PodioSdk.user.getUserStatus().withResultListener(new ApiRequest.ResultListener<UserStatus>() {
			@Override
			public boolean onRequestPerformed(UserStatus userStatus) {

				// update the platform level account session with the most recent user data
				AccountSession session = PodioApplication.getSession();
				UserProfile profile = userStatus.getProfile();
				
				session.setUserData(KEY_USER_ID, Long.toString(profile.getUserId()));
				session.setUserData(KEY_PROFILE_ID, Long.toString(profile.getId()));
				session.setUserData("real_name", profile.getName());
				session.setUserData("avatar_url", profile.getImageUrl());

				session.enablePushNotifications();
				
				setNotificationCount(userStatus.getUnreadNotificationsCount());
				setUnreadMessagesCount(userStatus.getUnreadMessagesCount());

				updatePushData(MainDrawerActivity.this,userStatus.getPush());

				// Relies on updatePushData just above having created fayeSubscription, otherwise
				// this dereference would fail.
				localBroadcastManager.sendBroadcast(FayeService.createSubscribeIntent(fayeSubscription.channel,
						fayeSubscription.authentication.getTimestamp(), fayeSubscription.authentication.getSignature(),
						fayeSubscription.resultReceiver));

                onPingSent(new RealtimeEvent("user:ping", userStatus.getPresence().getUserId(), userStatus.getPresence().getSignature()));


				AnalyticsLogger.setUserId(String.valueOf(profile.getUserId()));
				return true;
			}
		}).withErrorListener(new ApiRequest.ErrorListener() {
			@Override
			public boolean onErrorOccurred(Throwable e) {
				return true;
			}
		});
	}

	private void handleBackPress() {
		// The first press only arms the flag and shows a toast; the default back action runs only
		// on a second press before the 2000 ms reset.
		if (backPressedPending.get()) {
			// Second back press, proceed with the default behavior

			super.onBackPressed();

		} else {
			// First back press
			backPressedPending.set(true);

			// Display a message
			Toast.makeText(this, R.string.strPressBackAgain, Toast.LENGTH_SHORT).show();

			// Schedule a timer to reset the flag after a certain time
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedPending.set(false);

				}
			}, 2000);
		}
	}


	protected void showMainContent() {
		checkProgressSwitcher();
		progressSwitcher.setDisplayedChild(0);
	}

	/** Implementations should return the layout resource for this Activity */
	@Override
	public abstract int getLayoutId();


	/**
	 * Enables or disables the drawer panel. When disabled the drawer is locked closed and doesn't intercept touches.
	 * 
	 * @param enabled
	 *            Indicates if the drawer should be usable
	 */
	@Override
	public void setLoading(boolean enabled) {
		// Disabling locks the drawer closed, drops this activity as drawer listener and stops
		// touch interception.
		drawerLayout.setDrawerLockMode(!enabled ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
		drawerLayout.setDrawerListener(enabled ? this : null);
		drawerLayout.setDrawerInterceptTouchEnabled(enabled);

	}

	/**
	 * clic the home button / upanel toggle button
	 * 
	 * @param item
	 *            the item
	 * @return if the toggle was pressed
	 */
	protected boolean onDrawerToggleSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item);
	}

	protected abstract void onDrawerClosedExtra();

	@Override
	public AuthFragment getAuthFragment() {
		return retainedState;
	}

	protected abstract void onDrawerOpenedExtra();

	protected void setNotificationCount(int notificationCount) {
		badgeCounter.setNotificationCount(notificationCount);
	}


	protected void setUnreadMessagesCount(int unreadMessages) {
		badgeCounter.setChatCount(unreadMessages);

	}

	protected void onPingSent(RealtimeEvent event) {
		startService(new Intent(this, PresenceService.class).setAction(PresenceService.ACTION_VIEW_START_PING).putExtra(PresenceService.PRESENCE_OBJECT_EXTRA, (Parcelable) event));
	}

	// REALITIME
	/**
	 * Lets subclasses handle a conversation event themselves.
	 * 
	 * @return true if the event was handled and no popup should be shown
	 */
	protected boolean onFayeEventHandled(String event, JsonNode data) {
		return false;
	}

	protected void onKeyboardShown() {
	}

	protected void onKeyboardHidden() {
	}


	/**
	 * The drawer panel is shown on the first time the activity is displayed. Note that this is done once per
	 * installation of the application. To reset this action the application should be uninstalled or it's data cleared.
	 */
	protected void showDrawerOnFirstRun() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean firstTime = sharedPref.getBoolean("com.jalsalio.IS_FIRST_TIME_DRAWER_IS_SEEN", true);

		// The flag is cleared before the drawer opens, so the drawer is shown at most once even if
		// opening is interrupted.
		if (firstTime) {
			sharedPref.edit().putBoolean("com.jalsalio.IS_FIRST_TIME_DRAWER_IS_SEEN", false).commit();
		}

		if (firstTime) {
			toggleDrawer(true);
		}
	}

	/**
	 * Marks the current date as the last user activity within the app.
	 * 
	 */
	protected void markActivity() {
		this.lastActivityTime = System.currentTimeMillis();
		this.sessionStarted = true;
	}

	/**
	 * Marks all the fragments references as outdated and drops the references to fragments that are gone.
	 * 
	 */
	public void refreshFragments() {
		// Dead references are gathered first and removed after the loop, because removing while
		// iterating would throw ConcurrentModificationException.
		ArrayList<WeakReference<BaseFragment>> invalidRefs = new ArrayList<WeakReference<BaseFragment>>();
		for (WeakReference<BaseFragment> fragmentRef : fragmentRefs) {
			BaseFragment fragment = fragmentRef.get();
			if (fragment != null) {
				fragment.markRefreshed();
			} else {
				invalidRefs.add(fragmentRef);
			}
		}

		fragmentRefs.removeAll(invalidRefs);
	}

	@Override
	public void showProgress() {
		// Decrements the busy count and clamps it at zero, so extra calls never make
		// hasBusyRequests() see a negative value.
		activeRequests--;
		if (activeRequests <= 0) {
			activeRequests = 0;
		}
	}

	protected void enableDrawerIndicator() {
		drawerToggle.setDrawerIndicatorEnabled(true);
	}

	@Override
	public void handleIntent(Intent intent) {
		// Counted as busy before the start; on failure the count is released again through
		// showProgress().
		incrementBusy();
		CrashReporter.startServiceSafely(this, intent, new CrashReporter.StartCallback() {

			@Override
			public void onFailure() {
				showProgress();

			}
		});
	}

	/**
	 * Changes the content view to the progress loader. Call {@link #showMainContent()} to reverse the process.
	 */
	protected void showProgressLoader() {
		checkProgressSwitcher();
		progressSwitcher.setDisplayedChild(1);
	}

	protected void showPopUpMessage(int conversationId,String userName, String message, String avatarUrl) {
		if (popUpFragment != null) {
			popUpFragment.show(conversationId, userName, message, avatarUrl);
		}
	}

	/**
	 * Shows a message popup.
	 * 
	 * @param event
	 *            A message event JSON node that should end up creating a popup based on the elements in it
	 */
	protected void showConversationPopUp(JsonNode event) {
		if (event == null) {
			return;
		}

		int id = event.get(KEY_CONVERSATION_ID).asInt();
		JsonNode createdBy = event.get(KEY_CREATED_BY);


		String avatarUrl = null;
		String userName = createdBy.get(KEY_NAME).asText();
		String text = event.get(KEY_TEXT).asText();
		
		JsonNode avatarNode = createdBy.get(KEY_AVATAR);
		// A non-integer avatar node falls back to 0, and that id is still turned into a URL.
		int avatarId = 0;
		
		if (avatarNode.isInt()) {
			avatarId = avatarNode.asInt();
		}

		avatarUrl = PodioApplication.getService().getMediumImageUrl(Integer.toString(avatarId));

		showPopUpMessage(id, userName, text, avatarUrl);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof BaseFragment) {
			fragmentRefs.add(new WeakReference<>((BaseFragment) fragment));
		}

	}

	@Override
	public void onBackPressed() {
		// An open drawer absorbs the back press and is just closed.
		boolean drawerToggled = toggleDrawer(false);
		if (drawerToggled) {
			return;
		}

		// If this is top-level activity, we should lead user to confirm they want to leave
		if (isTaskRoot()) {
			handleBackPress();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		drawerToggle.onConfigurationChanged(config);
	}

    @Override
    public void createOptionsMenu(Menu menu) {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered for the whole activity lifetime and unregistered in onDestroy, not in
		// onPause.
		finishReceiver = new FinishAllReceiver();
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(finishReceiver, new IntentFilter("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES"),
					RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver, new IntentFilter("com.jalsalio.intent.action.KILL_ALL_SIGNED_IN_ACTIVITIES"));
		}
		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_GLOBAL);

		ensureRetainedFragment(getSupportFragmentManager());
		ensureDownloadCallbacks();
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        setContentView(R.layout.act_main);
        mainContainer = findViewById(R.id.activity_main_container);
        leftDrawerView = findViewById(R.id.left_drawer);
        mainFragmentView = findViewById(R.id.main_fragment);

        toolbar = findViewById(R.id.podioToolbar);
        setSupportActionBar(toolbar);

        WindowInsetsHelper.applySystemBarPadding(mainContainer);
        WindowInsetsHelper.applySystemBarPadding(leftDrawerView);
        WindowInsetsHelper.applySystemBarPadding(mainFragmentView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        
        // Instantiate the implementation from the platform level
        appConfig = PodioApplication.getDataStore();

        contentLayout = (LinearLayout) findViewById(R.id.activity_main_content);

        initApplication();

        // Can call finish(), but the rest of onCreate still runs afterwards, so the code below
        // must not depend on a valid account.
        verifyAccount();

        initialized = true;
		inflateContentLayout(getLayoutId());
		progressSwitcher = (ViewSwitcher) findViewById(R.id.main_progress_switcher);

        readIntentData();

        final SoundPoolHelper notificationPlayer = new SoundPoolHelper(this);
        notificationPlayer.loadSound(R.raw.conversation_push);

        fayeListener = new FayeResultReceiver(new Handler()) {
            @Override
            public void onJsonResult(JsonNode event) {
                // update specific event data
                JsonNode eventData = event.get(KEY_DATA).get(KEY_DATA);

                String eventName = eventData.get(KEY_EVENT).asText();
                // Starred-count and unread-count events share the conversation prefix, so they are
                // excluded here and the unread count is handled below.
                if (eventName.startsWith(VALUE_CONVERSATION) && !eventName.equals(EVENT_STARRED_COUNT)
                        && !eventName.equals(EVENT_UNREAD_COUNT)) {
                    // If the event is conversation, check the message action
                    if (eventName.equals(EVENT_CONVERSATION)) {
                        JsonNode conversationData = eventData.get(KEY_DATA);

                        boolean playSound = ((PodioApplication)getApplication()).isSoundEnabled();

                        int createdById = conversationData.get(KEY_CREATED_BY).get(KEY_ID).asInt();
                        boolean isMessage = conversationData.has(KEY_ACTION)
                                && conversationData.get(KEY_ACTION).asText()
                                .equals(VALUE_MESSAGE);

                        // Parses the session user id as an int; an id that is not numeric throws
                        // here.
                        int myId = Integer.parseInt(AccountSession.getInstance()
                                .getUserId());

                        // Only messages from other users are announced
                        boolean showPopUp = createdById != myId;
                        if (playSound && showPopUp && isMessage) {
                            notificationPlayer.playSound(R.raw.conversation_push);
                        }
                        // subclasses should implement this to customize the behavior
                        boolean handledByChildren = onFayeEventHandled(eventName, conversationData);

                        if (!handledByChildren) {
                            if (showPopUp && isMessage) {
                                showConversationPopUp(conversationData);
                            }
                        }
                    }

                } else if (eventName.equals(EVENT_UNREAD_COUNT)) {
                    JsonNode countData = eventData.get(KEY_DATA);
                    int unreadMessageCount = countData.get(EXTRA_COUNT).asInt();
                    setUnreadMessagesCount(unreadMessageCount);

                } else if (eventName.equals(EVENT_NOTIFICATION_UNREAD)) {
                    JsonNode countData = eventData.get(KEY_DATA);
                    int count = countData.get(EXTRA_COUNT).asInt();
                    setNotificationCount(count);

                }


            }

		};
		popUpFragment = (PopUpFragment) getSupportFragmentManager().findFragmentById(R.id.popup_fragment);

		drawerLayoutView = findViewById(R.id.drawer_layout);
		/** Register a listener for any change to the view tree so that we manage any UI changes accordingly */
		drawerLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		keyboardHeightThreshold = getResources().getInteger(R.integer.software_keyboard_threashold_height_diff);

		// Runs last because it needs drawer_layout inflated; drawerToggle and the loader callbacks
		// stay null until then.
		setupDrawer();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
		// Removes the layout listener added in onCreate so the view tree no longer holds a
		// reference to this activity.
		drawerLayoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		drawerToggle.onDrawerClosed(drawerView);
		hideKeyboardDelayed();
		onDrawerClosedExtra();

	}

	@Override
	public void onDrawerOpened(View drawerView) {
		drawerToggle.onDrawerOpened(drawerView);
		onDrawerOpenedExtra();

	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		drawerToggle.onDrawerSlide(drawerView, slideOffset);

	}

	@Override
	public void onDrawerStateChanged(int newState) {
		drawerToggle.onDrawerStateChanged(newState);
	}

	@Override
	public void onGlobalLayout() {
		if (drawerLayoutView == null) {
			return;
		}

		// From the current content view we can get the height of the application window
		int screenHeight = drawerLayoutView.getHeight();

		// If there is a backup taken before, get the difference of the two
		// values and if it's more than a predetermined threashold consider it as visible
		if (lastScreenHeight > 0) {
			// A positive diff means the window shrank (keyboard appeared), a negative one that it
			// grew back. With a threshold of 150 px, going from 1800 to 1000 gives 800 and counts
			// as shown; a 100 px change counts as neither.
			int diff = lastScreenHeight - screenHeight;
			if (diff > keyboardHeightThreshold) {
				onKeyboardShown();
			} else if (diff < -keyboardHeightThreshold) {
				onKeyboardHidden();
			}
		}

		// The height is stored on every pass, so each comparison is against the previous layout
		// and not the first one.
		lastScreenHeight = screenHeight;

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

			// pass the event the the drawer toggle to see if it was pressed
			if (drawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
				
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with registerDownloadReceiver in onResume, so completions that arrive while
		// paused are not received and stay in the retained map.
		unregisterDownloadReceiver();

		if (fayeSubscription != null) {
			Intent unsubscribeIntent = new Intent("com.jalsalio.service.faye.intent.action.UNSUBSCRIBE_BROADCAST").setPackage(getPackageName());
			unsubscribeIntent.putExtra("com.jalsalio.service.faye.CHANNEL", fayeSubscription.channel);
			localBroadcastManager.sendBroadcast(unsubscribeIntent);

		}

		// Nulled after unregistering so onResume registers a fresh receiver, which takes a new
		// online baseline.
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(loaderRefreshReceiver);

	}


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the drawer toggle with the current state of the drawer.
        drawerToggle.syncState();
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		registerDownloadReceiver();

		if (authSession.hasValidAccount()) {
			// Goes through the startService override, which routes through
			// CrashReporter.startServiceSafely.
			startService(new Intent(this, FayeService.class).setPackage(getContext().getPackageName()));

			fetchUserStatus();
		}

		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver();
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
						RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
		}

		// Check if the current session is still valid or if it needs to be restarted
		if (isSessionExpired()) {
			markActivity();
		}


		LocalBroadcastManager.getInstance(this).registerReceiver(loaderRefreshReceiver,
				new IntentFilter("storing_the_shortcut_changes_have_completed"));
		// restart the drawer loader with the newest information.
		getSupportLoaderManager().restartLoader(LOADER_ID, null, conversationLoaderCallbacks);

	}

	@Override
	protected void onStart() {
		super.onStart();
		int foregroundCount = PodioApplication.getForegroundCount();
		// PodioApplication.getForegroundCount() is read after super.onStart(); a count of 1 means
		// this is the only started screen, so the launch event is logged once per return to
		// foreground and not on every activity change.
		if (foregroundCount == 1) {
			PodioApplication.logMessage("1ux.app_launch", "1ux");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Verifies the current account and if it isn't valid, it restarts to the login screen.
	 * 
	 */
	protected void verifyAccount() {
		if (!authSession.hasValidAccount()) {
			PodioApplication.restartToLogin(this);
			finish();
		}
	}

	@Override
	public void onBackPressed2() {
		markActivity();
		refreshFragments();
	}


	public String getIntentAction() {
		return getIntent().getAction();
	}

	@Override
	public ComponentName startService(Intent service) {
		// All startService calls pass through CrashReporter; startService2 is the direct path to
		// the platform method.
		return CrashReporter.startServiceSafely(this, service, null);
	}

	@Override
	public void queueDownload(long downloadId, FileAttachment file) {
		downloadCallbacks.putDownload(downloadId, file);
	}

	public List<WeakReference<BaseFragment>> getFragmentRefs() {
		// Returns a copy, so callers can iterate it while refreshFragments prunes the real list.
		ArrayList<WeakReference<BaseFragment>> refs = new ArrayList<>();
		refs.addAll(fragmentRefs);
		return refs;
	}

	public Uri getIntentData() {
		return getIntent().getData();
	}

	@Override
	public ComponentName startService2(Intent intentParams) {
		return super.startService(intentParams);
	}

	/**
	 * Sets the content of a text control, adding some line breaks between the items. If the text control is not empty,
	 * the text will be appended to the already existing text.
	 * 
	 * @param items
	 *            The items of text to add
	 * @param textView
	 *            The text control to put the items in
	 */
	protected void appendLines(ArrayList<String> items, TextView textView) {
		if (items == null || items.size() <= 0 || textView == null) {
			return;
		}

		// Merge the items with a new line between them
		StringBuilder str = new StringBuilder();
		for (String item : items) {
			// Each item gets a leading newline; trim() below removes the first one when the field
			// is empty. For items "a" and "b", "\na\nb" becomes "a\nb".
			str.append("\n");
			str.append(item);
		}

		// Set the final result
		String result = str.toString();
		CharSequence current = textView.getText();
		if (current == null || current.length() == 0) {
			// In case the action is empty, output a pretty version of the
			// merged text with new lines removed around it
			result = result.trim();
			textView.setText(result);
		} else {
			// There is text in the field so append the new text
			textView.append(result);
		}
	}

	/**
	 * Checks if there is any text sent from an external application and puts it in text field.
	 * 
	 * @param intent
	 *            The intent that triggered the activity
	 * @param textView
	 *            The text field control
	 */
	protected void setTextFromShare(Intent intent, TextView textView) {
		if (AppUtils.hasTextExtra(intent) && textView != null) {
			textView.setText(intent.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	protected boolean hasBusyRequests() {
		// Stays above zero while any handleIntent start has not been matched by showProgress().
		return this.activeRequests > 0;
	}
}
