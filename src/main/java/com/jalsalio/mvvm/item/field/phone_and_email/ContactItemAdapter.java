/*
 * Base list adapter over contact rows. Subclasses create and bind the row views, while this class
 * owns its own copy of the rows and keeps the field in step when a row is removed. getView reuses
 * a recycled view when one is given, and always rebinds it.
 */
package com.jalsalio.mvvm.item.field.phone_and_email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactItemAdapter extends BaseAdapter {

    private List<ContactItem> items;

    private PhoneEmailField field;
    private final LayoutInflater inflater;
    private Context context;

    public ContactItemAdapter(Context context, PhoneEmailField field, List<ContactItem> items) {
        // Copies the list, so later adds and removes here never touch the caller's list.
        this.items = new ArrayList<ContactItem>(items);
        this.field = field;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * Adds only to this adapter's copy. The item must already be in the field, as createItem does
     * before this is called.
     */
    public void addItem(ContactItem item) {
    	items.add(item);
    	notifyDataSetChanged();
    }
    
    protected abstract void bindView(ContactItem item, View view);

	protected abstract View createView();

    public Context getContext() {
		return context;
	}

	protected LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * Removes by equals, so the first row with an equal value goes. The field drops it too and
	 * becomes dirty.
	 */
	public void removeItem(ContactItem item) {
		items.remove(item);
		field.removeItem(item);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) { return items.get(position); }

	/**
	 * Ids are positions, so they shift when a row is removed.
	 */
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View view, ViewGroup vg) {
		if(view == null) {
			view = createView();
		}
		bindView(items.get(position), view);
		return view;
	}
    
}
