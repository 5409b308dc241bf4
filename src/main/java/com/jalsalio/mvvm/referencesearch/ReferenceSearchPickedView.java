/*
 * Shows the picked references in a ScrollViewableListView backed by a
 * ReferenceSearchPickedAdapter. setItems has to run first: it builds the adapter around the given
 * list and removal listener. addItem and isEmpty then go through that adapter. clear drops the
 * adapter and detaches it from the list, so setItems is needed again before addItem or isEmpty.
 */
package com.jalsalio.mvvm.referencesearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.contacts.ContactListItem;
import com.jalsalio.R;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.List;

public class ReferenceSearchPickedView extends FrameLayout {
    public interface OnItemRemovedListener {
        void onItemRemoved(ContactListItem item);
    }

    private ReferenceSearchPickedAdapter adapter;
    private ScrollViewableListView listView;

    public ReferenceSearchPickedView(Context context) {
        super(context);

        initView(context, null, 0);
    }

    public ReferenceSearchPickedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0);
    }

    public ReferenceSearchPickedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        View root = View.inflate(getContext(), R.layout.inf_reference_search_picked, this);

        listView = (ScrollViewableListView)root.findViewById(R.id.reference_search_picked);
    }

    /**
     * Needs a prior setItems; after clear the adapter is null.
     */
    public void addItem(ContactListItem item) {
        adapter.addItem(item);
    }

    public void clear() {
        adapter = null;
        listView.setAdapter(null);
    }

    public boolean isEmpty() {
        return adapter.getCount() == 0;
    }

    public void setItems(List<ContactListItem> items, OnItemRemovedListener listener) {
        // Each call replaces the previous adapter and the listener it held.
        adapter = new ReferenceSearchPickedAdapter(getContext(), items, listener);
        listView.setAdapter(adapter);
    }
}
