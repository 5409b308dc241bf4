/*
 * Supplies the rows of the related-items block as a view model with no field data of its own.
 * Construction starts a load at once. Each result from the loader rebuilds one section per related
 * app and publishes the flattened rows to the listening view. refresh republishes the sections
 * already built, for example after one is expanded, or starts a load if none has arrived yet. Any
 * activity result triggers a full reload.
 */
package com.jalsalio.mvvm.item.field.related_items;

import android.content.Intent;

import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.item.field.FieldViewModel;
import app.relateditems.RelatedItemsRow;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.RelatedItemsData;
import com.jalsalio.sdk.domain.field.Field2;

import java.util.ArrayList;
import java.util.Collection;

public class RelatedItemsField extends FieldViewModel<Collection<RelatedItemsRow>> implements Callback<Collection<RelatedItemsData>>, ActivityHost.ActivityResultListener {
    private Collection<RelatedItemsSection> groups;
    private RelatedItemsLoader loader;

    public RelatedItemsField(Item item) {
        // No field data backs this model; the label comes from a string resource,
        // getFieldConfiguration returns null and isChanged returns false.
        super(null);
        this.loader = new RelatedItemsLoader(item.getId());
        this.loader.setCallback(this);
        this.loader.load();
    }

    private Collection<RelatedItemsRow> collectRows(){
        ArrayList<RelatedItemsRow> rows = new ArrayList<RelatedItemsRow>();
        // Sections are joined in result order, each adding its header, item rows and possibly a
        // show-more row.
        for(RelatedItemsSection group : this.groups)
            rows.addAll(group.getRows());

        return rows;
    }

    @Override
    public String getLabel() {
        return PodioApplication.getAppContext().getString(R.string.related_items);
    }

    @Override
    public boolean hasField() {
        return true;
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    protected Field2.FieldSettings getFieldConfiguration() {
        return null;
    }

    public void refresh(){
        if(this.groups != null){
            publish(collectRows());
        } else {
            this.loader.load();
        }
    }

    @Override
    public void onResult(Collection<RelatedItemsData> result) {
        // The loader can deliver twice per load, first from cache and then from the network; each
        // delivery replaces all sections, so expanded sections start collapsed again.
        groups = new ArrayList<RelatedItemsSection>();
        for(RelatedItemsData data : result){
            groups.add(new RelatedItemsSection(this,data));
        }
        publish(collectRows());
    }

    public void reloadItems() {
        this.loader.load();
    }

    @Override
    public int getLayoutId() {
        return FieldTypeIds.TYPE_RELATED_ITEMS;
    }

    @Override
    public void onActivityResult(ActivityHost host, int resultCode, int requestCode, Intent intent) {
        // The reload runs whatever the result or request code.
        this.reloadItems();
    }
}
