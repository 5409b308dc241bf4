package com.jalsalio.mvvm.item.field.related_items;

import com.jalsalio.mvvm.ActivityHost;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemRows.HeaderRow;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemRows.ItemRow;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemRows.RelatedItemRow;
import com.jalsalio.mvvm.item.field.related_items.RelatedItemRows.ShowMoreRow;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.RelatedItemsData;
import com.jalsalio.utils.IconUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One app's block of related items: a header, then the items, or only the first three followed by
 * a "show more" row.
 */
public class RelatedItemsSection {
    private static final int PREVIEW_COUNT = 3;

    private ArrayList<RelatedItemRow> rows;
    private boolean collapsed = false;
    private RelatedItemRow headerRow;
    private RelatedItemRow moreRow;

    public RelatedItemsSection(final RelatedItemsField field, RelatedItemsData data){
        AppInfo appInfo = data.getApplication();
        List<Item2> items = data.getItems();

        headerRow = new HeaderRow(appInfo, items.size());

        moreRow = new ShowMoreRow(new RelatedItemsAdapter.RowClickListener() {
            @Override
            public void onRowClick(ActivityHost host, ActivityHost.ActivityResultListener resultListener) {
                // Expanding is one-way; nothing in this class collapses the section again.
                collapsed = false;
                field.refresh();
            }
        });

        buildRows(appInfo.getAppId(),appInfo.getConfiguration().getIconId(), items);
    }


    private void buildRows(long appId, Integer iconNumber, List<Item2> items){
        int iconId = IconUtils.getIconResIdFromNumber(iconNumber);
        rows = new ArrayList<RelatedItemRow>();
        for(Item2 item : items){
            rows.add(new ItemRow(appId, item.getId(), iconId,item.getTitle()));
        }

        // A section with exactly three items shows them all and has no "show more" row.
        if(rows.size() > PREVIEW_COUNT){
            collapsed = true;
        }
    }

    public Collection<RelatedItemRow> getRows(){
        ArrayList<RelatedItemRow> result = new ArrayList<RelatedItemRow>();
        result.add(headerRow);

        if(collapsed){
            // The preview is copied into a new list, so the result does not depend on the backing
            // list.
            result.addAll(new ArrayList<RelatedItemRow>(rows.subList(0,PREVIEW_COUNT)));
            result.add(moreRow);
        } else {
            result.addAll(rows);
        }

        return result;
    }
}
