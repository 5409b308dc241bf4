/*
 * Base for list screens: it uses the act_list layout, sends item clicks from android.R.id.list to
 * the subclass, and sets list_empty_layout as the empty view. The empty view's title and
 * description come from two subclass hooks, and a null from either keeps the layout's own text.
 * setListAdapter swaps adapters either plainly or while keeping the scroll position.
 */
package com.jalsalio.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.R;

public abstract class PodioListActivity extends PodioActionBarActivity
		implements AdapterView.OnItemClickListener {

	protected ListView mListView;

	@Override
	public int getChildLayoutViewId() {
		return R.layout.act_list;
	}

	protected ListAdapter getListAdapter() {
		return mListView.getAdapter();
	}
	
	protected ListView getListView() {
		return mListView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		
		// empty list set up
		View empty = findViewById(R.id.list_empty_layout);

		TextView emptyTitle = (TextView) empty.findViewById(R.id.empty_title);
		CharSequence title = getEmptyTitle();
		if (title != null) {
			emptyTitle.setText(title);
		}

		TextView emptyDescription = (TextView) empty
				.findViewById(R.id.empty_description);
		CharSequence description = getEmptyDescription();
		if (description != null) {
			emptyDescription.setText(description);
		}

		mListView.setEmptyView(empty);

	}

	/**
	 * Return null to keep the description text from the layout.
	 */
	protected abstract CharSequence getEmptyDescription();

	protected abstract CharSequence getEmptyTitle();

	/**
	 * When instant is true it records the first visible position and the pixel top of the first
	 * child, then restores both after the swap. For example, index 5 with top -12 puts row 5 back
	 * 12 px above the list top. An empty list gives top 0.
	 */
	public void setListAdapter(ListAdapter listAdapter, boolean instant) {

		int top = 0;

		if (instant) {

			int index = mListView.getFirstVisiblePosition();
			View v = mListView.getChildAt(0);
			top = (v == null) ? 0 : v.getTop();
			mListView.setAdapter(listAdapter);
			mListView.setSelectionFromTop(index, top); // restore

		} else {

			mListView.setAdapter(listAdapter);
		}
	}

	protected void setNoListDivider() {
		mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		
	}
}
