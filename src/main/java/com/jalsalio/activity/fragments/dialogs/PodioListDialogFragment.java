/*
 * Extends the confirm dialog by setting a list layout as the dialog's content, keeping the title
 * and buttons from the arguments. Subclasses fill the list with an adapter and must handle row
 * clicks in onItemClick. An empty layout is attached so the list view shows it whenever the list
 * has no items. A ViewSwitcher flips between its first and second child through hideProgressLoader
 * and showProgressLoader. Unlike its parent, the dialog can be cancelled.
 */
package com.jalsalio.activity.fragments.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.jalsalio.R;

public abstract class PodioListDialogFragment extends ConfirmDialogFragment implements AdapterView.OnItemClickListener {

	protected ListView mListView;
	protected Button mPositiveButton;
	protected ViewSwitcher mProgressSwitcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {

		// Arguments are required: without them the parent returns null, and the setView call below
		// would throw.
		final AlertDialog dialog = super.onCreateDialog(savedInstanceState);
		final View v = View.inflate(getActivity(), R.layout.fra_dialog_list, null);

		dialog.setView(v);

		mListView = (ListView) v.findViewById(android.R.id.list);
		mProgressSwitcher = (ViewSwitcher) v.findViewById(R.id.list_progress_switcher);

		// Sends every row tap to the subclass's onItemClick.
		mListView.setOnItemClickListener(this);

		// Empty layout
		View emptyLayout = v.findViewById(R.id.list_empty_layout);

		// Empty title
		CharSequence emptyTitle;
		TextView emptyTitleView = (TextView) emptyLayout.findViewById(R.id.empty_title);
		// Both empty-text getters return null, so the texts already in the layout are kept.
		if ((emptyTitle = getEmptyTitle()) != null) {
			emptyTitleView.setText(emptyTitle);
		}

		// Empty description
		CharSequence emptyDescription;
		TextView emptyDescriptionView = (TextView) emptyLayout.findViewById(R.id.empty_description);
		if ((emptyDescription = getEmptyDescription()) != null) {
			emptyDescriptionView.setText(emptyDescription);
		}
		// The list view swaps in this layout whenever its adapter is missing or has no items.
		mListView.setEmptyView(emptyLayout);

		// Starts on the first child, the same one hideProgressLoader selects.
		mProgressSwitcher.setDisplayedChild(0);

		// Called after super.onCreateDialog, so it overrides the parent's setCancelable(false).
		setCancelable(true);

		return dialog;
	}

	private CharSequence getEmptyDescription() {
		return null;
	}

	private CharSequence getEmptyTitle() {
		return null;
	}

	/**
	 * Only valid after onCreateDialog, which assigns mProgressSwitcher.
	 */
	public void hideProgressLoader() {
		mProgressSwitcher.setDisplayedChild(0);
	}

	@Override
	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

	/**
	 * Selects the switcher's second child. Like hideProgressLoader, it can only be used after the
	 * dialog has been created.
	 */
	public void showProgressLoader() {
		mProgressSwitcher.setDisplayedChild(1);
	}
}
