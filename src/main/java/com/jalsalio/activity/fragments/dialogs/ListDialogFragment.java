/*
 * Takes AlertDialogFragment's dialog and sets an inflated list layout as its view: a ListView with
 * an empty-state view, inside a ViewSwitcher whose child 0 shows content and child 1 a loading
 * state. Subclasses supply onItemClick and call showLoading and showContent to switch between the
 * two. Unlike its parent, this dialog can be cancelled.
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

public abstract class ListDialogFragment extends AlertDialogFragment implements AdapterView.OnItemClickListener {

	protected Button actionButton;
	protected ListView listView;
	protected ViewSwitcher switcher;

	/**
	 * Always returns null, so the empty view keeps the texts from the layout.
	 */
	private CharSequence getEmptyDescription() {
		return null;
	}

	private CharSequence getEmptyTitle() {
		return null;
	}

	@Override
	public AlertDialog onCreateDialog(Bundle savedInstanceState) {
		// The parent applies the title and buttons from the arguments first; setView then adds the
		// list layout to that same dialog.
		final AlertDialog dialog = super.onCreateDialog(savedInstanceState);

		// initialize view
		View view = View.inflate(getActivity(), R.layout.fra_dialog_list, null);
		dialog.setView(view);

		listView = (ListView) view.findViewById(android.R.id.list);

		switcher = (ViewSwitcher) view.findViewById(R.id.list_progress_switcher);

		listView.setOnItemClickListener(this);

		View emptyView = view.findViewById(R.id.list_empty_layout);
		TextView emptyTitle = (TextView) emptyView.findViewById(R.id.empty_title);
		CharSequence charSequence = getEmptyTitle();
		if (charSequence != null) {
			emptyTitle.setText(charSequence);
		}
		TextView emptyDescription = (TextView) emptyView.findViewById(R.id.empty_description);
		charSequence = getEmptyDescription();
		if (charSequence != null) {
			emptyDescription.setText(charSequence);
		}
		listView.setEmptyView(emptyView);

		switcher.setDisplayedChild(0);

		// Placed after super.onCreateDialog, which set cancelable to false, so this value wins.
		setCancelable(true);
		return dialog;
	}

	@Override
	public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

	public void showContent() {
		switcher.setDisplayedChild(0);
	}

	public void showLoading() {
		switcher.setDisplayedChild(1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
