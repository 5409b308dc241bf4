package com.jalsalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.jalsalio.activity.datahelpers.DrawerDataLoader;
import com.jalsalio.activity.fragments.PodioFragment;
import com.jalsalio.activity.interfacas.PodioActivityListener;
import com.jalsalio.auth.UserAccount;
import com.jalsalio.mvvm.PodioRetainFragment;
import app.provider.PodioContract;

/**
 * Drawer screen base under the names that the older screens, fragments and adapters use
 * ({@link PodioActivityListener}); each call is served by {@link MainDrawerActivity}.
 */
public abstract class PodioActivity extends MainDrawerActivity implements PodioActivityListener {

	private static final int DRAWER_LOADER_ID = -746;

	/**
	 * Deletes one dashboard shortcut row off the main thread, then reloads the drawer. params[0]
	 * is the row _id.
	 */
	public static class DeleteDashIcon extends AsyncTask<Integer, Void, Void> {
		private final PodioActivity activity;
		private final DrawerDataLoader loader;

		public DeleteDashIcon(PodioActivity activity, DrawerDataLoader loader) {
			this.activity = activity;
			this.loader = loader;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			activity.getContentResolver().delete(PodioContract.DASHBOARD_URI, "_id=?",
					new String[] { String.valueOf(params[0]) });
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!activity.isFinishing()) {
				activity.getSupportLoaderManager().restartLoader(DRAWER_LOADER_ID, null, loader);
			}
		}
	}

	/** The data URI of the intent that started this screen; null when it has none. */
	protected Uri uri;

	protected UserAccount account;

	/** Set by the first {@link #refresh()}, so the full-screen loader shows only before it. */
	protected boolean mInitialRefreshLaunched;

	protected abstract void onDrawerClosed();

	protected abstract void onDrawerOpened();

	@Override
	public abstract int getChildLayoutViewId();

	@Override
	public abstract PodioRetainFragment getRetainFragment();

	@Override
	public int getLayoutId() {
		return getChildLayoutViewId();
	}

	@Override
	protected void onDrawerClosedExtra() {
		onDrawerClosed();
	}

	@Override
	protected void onDrawerOpenedExtra() {
		onDrawerOpened();
	}

	@Override
	protected void onKeyboardShown() {
		onRootLayoutCompressed();
	}

	@Override
	protected void onKeyboardHidden() {
		onRootLayoutExpanded();
	}

	protected void onRootLayoutCompressed() {
	}

	protected void onRootLayoutExpanded() {
	}

	/**
	 * Loads the screen's data. Overrides call super first, which marks the first refresh as
	 * launched.
	 */
	protected void refresh() {
		mInitialRefreshLaunched = true;
	}

	public Uri getUri() {
		return uri;
	}

	/**
	 * The action of the starting intent; ACTION_VIEW when it has none.
	 */
	public String getAction() {
		return intentAction != null ? intentAction : Intent.ACTION_VIEW;
	}

	protected void disableNavigationDrawer() {
		setLoading(false);
	}

	@Override
	public void startAPIService(Intent i) {
		handleIntent(i);
	}

	@Override
	public void refreshOptionsMenu(Menu menu) {
		createOptionsMenu(menu);
	}

	/**
	 * Reloads this screen and every fragment it shows.
	 */
	@Override
	public void refreshEverything() {
		onBackPressed2();
	}

	@Override
	public void onBackPressed2() {
		super.onBackPressed2();
		refresh();
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof PodioFragment && fragment.isAdded()) {
				((PodioFragment) fragment).refresh();
			}
		}
	}

	/**
	 * A finished request; the older screens hear of it through {@link #onRefreshComplete()}.
	 */
	@Override
	public void showProgress() {
		onRefreshComplete();
	}

	@Override
	public void onRefreshComplete() {
		super.showProgress();
	}

	@Override
	public void showMessage(String message) {
		if (message != null && getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle(message);
		}
	}

	@Override
	public void hideProgress() {
		startActivity(new Intent(this, Stream.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uri = getIntent().getData();
		account = UserAccount.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mInitialRefreshLaunched) {
			refresh();
		}
	}
}
