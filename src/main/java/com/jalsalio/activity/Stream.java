/*
 * Home screen that, once the session's SDK setup succeeds, runs several one-time housekeeping
 * steps guarded by stored flags and then places a stream list fragment. On each resume it fetches
 * a home promotion and the user's notification settings. A promotion with a supported display type
 * shows a headline banner; clicking or dismissing the banner hides it, logs the event and reports
 * it to the server. The promotion and promotionUrl fields are set by the fetch callback and read
 * by the click handlers, so those handlers depend on an earlier successful load.
 */
package com.jalsalio.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics2.PromotionEvents;
import provider.DashboardCursor;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gcm.FcmManager;
import com.jalsalio.gson.ReferenceJsonParser;
import com.jalsalio.gson.dto.Promotion;
import com.jalsalio.gson.dto.PromotionData;
import com.jalsalio.mvvm.stream.list.StreamListFilter;
import com.jalsalio.mvvm.stream.list.StreamListFragment;
import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.PodioSdk;
import com.jalsalio.sdk.domain.NotificationSettings;
import com.jalsalio.service.ApiIntents;
import com.jalsalio.service.receiver.MessageHandlerReceiver;
import com.jalsalio.tracking.CrashReporter;

import org.codehaus.jackson.JsonNode;

/**
 * Presents a home screen for a user
 */
public class Stream extends ToolbarActivity implements View.OnClickListener {

  /**
   * Preference flag that limits the forced contact sync to one run across launches.
   */
  public static final String CONTACT_SYNC_FORCED_KEY = "contact_sync_forced";
  /**
   * Preference flag recording that signed-out accounts have already been removed.
   */
  private static final String SIGNED_OUT_ACCOUNTS_CLEANED_UP_KEY = "com.jalsalio.SIGNED_OUT_ACCOUNTS_CLEANED_UP_KEY";

  public static final int REQUEST_LIMIT = 10;

  private SharedPreferences preferences;
  private Promotion promotion;
  private String promotionUrl;
  private RelativeLayout promotionHeadlineButton;

  @Override
  public int getLayoutId() {
    return R.layout.act_stream;
  }

  @Override
  protected boolean isCustomUpHandled() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If setup fails, onCreate returns early and promotionHeadlineButton stays null; onResume
    // checks for that null to skip its work.
    if (!PodioApplication.getSession().setupSdk()) {
      return;
    }

    promotionHeadlineButton = (RelativeLayout) findViewById(R.id.promotion_headline_button);

    preferences = PreferenceManager.getDefaultSharedPreferences(this);

    // The steps below read the preferences field assigned just above, so they must come after it.
    killSignedOutActivities();
    requestContactSync();
    cleanOldDashboardData();
    runAccountCleanup();

    setTitleById(R.string.dashboard_btn_activity_stream);

    CrashReporter.init(this);

    // Add stream fragment
    String streamFragmentTag = StreamListFragment.class.getName();
    // After the activity is recreated, the fragment manager may already hold the fragment under
    // this tag. Reusing it, together with replace, keeps a single stream fragment in the
    // container.
    Fragment streamFragment = getSupportFragmentManager().findFragmentByTag(streamFragmentTag);
    if (streamFragment == null) {
      streamFragment = StreamListFragment.newInstance(new StreamListFilter(
          StreamListFilter.FilterType.STREAM_GLOBAL, 0, null));
    }
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.stream_fragment_container, streamFragment, streamFragmentTag)
        .commit();
  }

  private void killSignedOutActivities() {
    // setPackage limits the broadcast to receivers inside the app's own package.
    Intent intent = new Intent();
    intent.setAction("com.jalsalio.intent.action.KILL_ALL_SIGNED_OUT_ACTIVITIES");
    intent.setPackage("com.jalsalio");
    sendBroadcast(intent);
  }

  private void requestContactSync() {
    // The sync runs only while the flag is false. The flag is written with commit right after the
    // request, so later launches skip this block.
    if (!preferences.getBoolean(CONTACT_SYNC_FORCED_KEY, false)) {
      Bundle bundle = new Bundle();
      // The manual and expedited extras ask the sync framework to run this sync right away instead
      // of waiting for its normal schedule.
      bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
      ContentResolver.requestSync(
          PodioApplication.getSession().getAccount(),
          ContactsContract.AUTHORITY, bundle);

      preferences.edit().putBoolean(CONTACT_SYNC_FORCED_KEY, true).commit();
    }
  }

  private void runAccountCleanup() {
    removeSignedOutAccounts();
  }

  @Override
  public void onResume() {
    super.onResume();

    // This is null only when onCreate returned early because setup failed.
    if (promotionHeadlineButton == null) {
      return;
    }

    loadPromotion();
    registerPushSettings();
  }

  private void registerPushSettings() {
    // On success the settings are saved and push is registered or unregistered to match the flag.
    // On failure the error is only logged and the push registration is left as it was. Both
    // listeners return true to mark the result as handled.
    PodioSdk.user.getMobileUserSettings()
        .withResultListener(new ApiRequest.ResultListener<NotificationSettings>() {
          @Override
          public boolean onRequestPerformed(NotificationSettings notificationSettings) {
            PodioSettings.saveNotificationPreferences(notificationSettings);

            Log.v("FCM", "got a new user setting object. isPushNotificationEnabled? " + notificationSettings.isPushNotificationEnabled());
            if (notificationSettings.isPushNotificationEnabled()) {
              FcmManager.register();
            } else {
              FcmManager.unregister();
            }
            return true;  // handled
          }
        })
        .withErrorListener(new ApiRequest.ErrorListener() {
          @Override
          public boolean onErrorOccurred(Throwable e) {
            Log.e("FCM", "Push will not get enabled because user setting fetch failed: " + Log.getStackTraceString(e));
            return true;  // handled
          }
        });
  }

  /**
   * Removes the old dashboard entries of several types. Runs only once.
   */
  private void cleanOldDashboardData() {
    // Uses a separate preferences file named after the package, not the default preferences used
    // elsewhere in this class.
    SharedPreferences dashPrefs = getSharedPreferences(getPackageName(), 0);
    if (!dashPrefs.getBoolean("cleaned_old_dash", false)) {

      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          // Six placeholders are paired with six type values. Type 2 is not among them, so rows of
          // that type are kept.
          String sel = "type=? OR type=? OR type=? OR type=? OR type=? OR type=?";
          String[] args = {
              String.valueOf(0),
              String.valueOf(1),
              String.valueOf(3),
              String.valueOf(4),
              String.valueOf(5),
              String.valueOf(6)
          };
          // The delete runs on the background thread of the AsyncTask.
          getContentResolver().delete(DashboardCursor.CONTENT_URI, sel, args);

          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          // send broadcast
          Intent finishedIntent = new Intent("storing_the_shortcut_changes_have_completed");
          LocalBroadcastManager.getInstance(Stream.this).sendBroadcast(finishedIntent);
        }
      }.execute();

      // The flag is written as soon as the task is started, before the delete has finished.
      dashPrefs.edit().putBoolean("cleaned_old_dash", true).commit();
    }
  }

  /**
   * Removes signed out accounts (those without a password) from the Account Manager.
   * Runs only once.
   */
  private void removeSignedOutAccounts() {
    // Runs only while the flag is unset; the flag is committed after the loop.
    if (!preferences.getBoolean(SIGNED_OUT_ACCOUNTS_CLEANED_UP_KEY, false)) {
      final AccountManager accountManager = PodioApplication.getSession().getAccountManager();
      for (Account account : accountManager.getAccountsByType("com.jalsalio")) {
        // Accounts of this type with a null password count as signed out and are removed.
        if (accountManager.getPassword(account) == null) {
          // The null callback and handler mean the outcome of the removal is not observed.
          accountManager.removeAccount(account, null, null);
        }
      }

      preferences.edit().putBoolean(SIGNED_OUT_ACCOUNTS_CLEANED_UP_KEY, true).commit();
    }
  }

  private void loadPromotion() {

    // The fade-in transition is installed on the parent before the visibility changes, so showing
    // the banner animates.
    animateHeadlineIn();
    handleIntent(ApiIntents.PromotionIntents.getHomePromotion(new MessageHandlerReceiver(new Handler(), this){

      @Override
      public boolean handleError(boolean isCacheContent, JsonNode error) {
        return false;
      }

      @Override
      public void onResult(int result, String jsonResponse) {
        // Only a 2xx status is parsed; any other status clears the promotion.
        if (result >= 200 && result < 300) {
          ReferenceJsonParser parser = new ReferenceJsonParser();
          promotion = parser.getPromotion(jsonResponse);
        }else{
          promotion = null;
        }

        // The banner appears only for these two display types. A null promotion or any other type
        // hides it. promotionUrl stores the whole raw JSON response, which is later passed to
        // PromotionActivity.
        if (promotion != null && (promotion.getDisplayType().equals("ios_net_promoter_score") || promotion.getDisplayType().equals("ios_banner"))){
          promotionUrl = jsonResponse;
          PromotionData data = promotion.getDisplayData();
          TextView miniHeadLine = ((TextView)promotionHeadlineButton.findViewById(R.id.promotion_headline));
          miniHeadLine.setText(data.getHeadline());
          promotionHeadlineButton.setVisibility(View.VISIBLE);
          promotionHeadlineButton.setOnClickListener(Stream.this);
          // Both the banner and its dismiss view send their clicks to this activity's onClick.
          findViewById(R.id.promotion_dissmiss).setOnClickListener(Stream.this);
          PromotionEvents.logDisplayed(promotion.getPromotionId());
        }else{
          promotionHeadlineButton.setVisibility(View.GONE);
        }
      }

      @Override
      public void onSuccess(JsonNode json) {
      }
    }));
  }


  @SuppressLint("NewApi")
  private void animateHeadlineIn() {
    // Each call replaces the parent's layout transition with a 70 ms alpha fade from 0 to 1 when a
    // child appears.
    LayoutTransition transition = new LayoutTransition();
    transition.setAnimator(LayoutTransition.APPEARING,
            ObjectAnimator.ofFloat(promotionHeadlineButton, "alpha", 0.0f, 1.0f));
    transition.setDuration(70);
    transition.setStartDelay(LayoutTransition.APPEARING, 0);
    ((ViewGroup) promotionHeadlineButton.getParent()).setLayoutTransition(transition);
  }

  @SuppressLint("NewApi")
  private void animateHeadlineOut(long startDelay) {
    LayoutTransition transition = new LayoutTransition();
    transition.setAnimator(LayoutTransition.DISAPPEARING,
            ObjectAnimator.ofFloat(promotionHeadlineButton, "alpha", 1.0f, 0.0f));
    transition.setDuration(70);
    transition.setStartDelay(LayoutTransition.DISAPPEARING, startDelay);
    ((ViewGroup) promotionHeadlineButton.getParent()).setLayoutTransition(transition);
  }

  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.promotion_headline_button:
        // The fade-out must be installed before the visibility is set to GONE, which triggers it.
        animateHeadlineOut(300);
        Intent intent = new Intent(Stream.this, PromotionActivity.class).setPackage(getPackageName());
        intent.putExtra("com.jalsalio.promotion", promotionUrl);
        startActivity(intent);
        // The new activity slides in from the bottom, and 0 means this activity has no exit
        // animation.
        overridePendingTransition(R.anim.act_slide_bottom_in, 0);
        promotionHeadlineButton.setVisibility(View.GONE);
        acceptPromotion();
        break;
      case R.id.promotion_dissmiss:
        animateHeadlineOut(0);
        promotionHeadlineButton.setVisibility(View.GONE);
        dismissPromotion();
        break;

    }
  }

  /**
   * Logs the end event, then sends the end request to the server. The callbacks ignore the
   * response.
   */
  private void dismissPromotion() {
    PromotionEvents.logEnded(promotion.getPromotionId());
    handleIntent(ApiIntents.PromotionIntents.endPromotion(promotion.getPromotionId(), new MessageHandlerReceiver(new Handler(), this){

      @Override
      public boolean handleError(boolean isCacheContent, JsonNode error) {
        return false;
      }

      @Override
      public void onResult(int result, String jsonResponse) {

      }

      @Override
      public void onSuccess(JsonNode json) {
      }
    }));
  }

  /**
   * Logs the click event, then sends the click request to the server. As with dismiss, the
   * response is not used.
   */
  private void acceptPromotion() {
    PromotionEvents.logClicked(promotion.getPromotionId());
    handleIntent(ApiIntents.PromotionIntents.clickPromotion(promotion.getPromotionId(), new MessageHandlerReceiver(new Handler(), this){

      @Override
      public boolean handleError(boolean isCacheContent, JsonNode error) {
        return false;
      }

      @Override
      public void onResult(int result, String jsonResponse) {

      }

      @Override
      public void onSuccess(JsonNode json) {
      }
    }));
  }
}
