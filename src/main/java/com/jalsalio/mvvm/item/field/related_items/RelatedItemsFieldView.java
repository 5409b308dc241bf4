/*
 * Displays the related-items block: a progress wheel until the first rows arrive, then a list
 * backed by RelatedItemsAdapter. setup registers this view as the field's data listener and asks
 * the field to refresh. Each published row list either fills the adapter or, when empty, hides the
 * list. refreshViews undoes the binding so the view can be reused for another field.
 */
package com.jalsalio.mvvm.item.field.related_items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jalsalio.R;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.DataListener;
import com.jalsalio.mvvm.item.field.FieldBlockView;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import app.relateditems.RelatedItemsRow;
import com.jalsalio.widget.ProgressLoader;
import com.jalsalio.widget.ScrollViewableListView;

import java.util.Collection;

public class RelatedItemsFieldView extends FieldBlockView implements DataListener<Collection<RelatedItemsRow>>{
    private ActivityHost host;
    private ProgressLoader progressWheel;
    private ScrollViewableListView listView;
    private RelatedItemsField field;
    private RelatedItemsAdapter adapter;


    /**
     * Only this constructor sets host; the attribute-based ones leave it null, and a clicked row
     * then receives that null.
     */
    public RelatedItemsFieldView(Context context, ActivityHost host) {
        super(context);
        this.host = host;
    }

    public RelatedItemsFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelatedItemsFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void initViews() {
        final View view = View.inflate(getContext(), R.layout.app_field_related_items, this);
        listView = (ScrollViewableListView) view.findViewById(R.id.rows);
        progressWheel = (ProgressLoader) view.findViewById(R.id.progress_wheel);
    }

    @Override
    public void refreshViews() {
        // A rebound view is reset to the wheel state and shows loading until the new field
        // publishes.
        listView.setAdapter(null);
        listView.setVisibility(GONE);
        progressWheel.setVisibility(VISIBLE);
        adapter = null;
        // This detaches the view from the old field so that field's later results stop updating
        // it.
        if(field != null)
            field.removeListener();
    }

    @Override
    protected boolean hasLabelIcon() {
        return false;
    }

    @Override
    public void onDataChanged(Collection<RelatedItemsRow> rows) {
        // Empty results hide both the progress wheel and the list, so an item with no related items
        // never shows an empty list.
        if(rows.isEmpty()) {
            if(adapter != null)
                adapter.updateRows(rows);
            listView.setVisibility(GONE);
            progressWheel.setVisibility(GONE);
            return;
        }

        if(adapter == null) {
            // The field is passed twice because it is both the model and the activity-result
            // listener handed to row clicks.
            adapter = new RelatedItemsAdapter(getContext(), host, field, field, rows);
            listView.setAdapter(adapter);
        } else {
            adapter.updateRows(rows);
        }

        listView.setVisibility(VISIBLE);
        progressWheel.setVisibility(GONE);
    }

    @Override
    protected void setup(FieldViewModel field) {
        this.field = (RelatedItemsField) field;
        // The listener is registered before refresh so rows published by that call reach this
        // view.
        this.field.setDataListener(this);
        this.field.refresh();
    }
}
