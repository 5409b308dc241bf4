/*
 * Contract for a screen: its layout id, showing messages and progress, its AuthFragment, handling
 * intents and back presses, and creating its options menu.
 */
package view;

import android.content.Intent;
import android.view.Menu;

import com.jalsalio.mvvm.AuthFragment;

public interface ScreenView {

	public int getLayoutId();

	public void showMessage(String message);

	public AuthFragment getAuthFragment();

	public void showProgress();

	public void hideProgress();

	public void handleIntent(Intent intent);

	public void onBackPressed2();

	public void createOptionsMenu(Menu menu);
}
