/*
 * Turns one app's related items into list rows: a header with the app and item count, one row per
 * item with the app's icon, and a show-more row. With more than PREVIEW_COUNT items the section
 * starts collapsed, and getRows returns the header, the first three items and the show-more row.
 * Tapping show-more expands the section and asks the field to republish. For example, 5 items give
 * 5 rows while collapsed and 6 once expanded.
 */
package com.jalsalio.mvvm.item.field.related_items;

import com.jalsalio.mvvm.ActivityHost;
import app.relateditems.SectionHeaderRow;
import app.relateditems.RelatedItemRow;
import app.relateditems.RelatedItemsRow;
import app.relateditems.ShowMoreRow;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.RelatedItemsData;
import com.jalsalio.utils.IconUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RelatedItemsSection {
    private static final int PREVIEW_COUNT = 3;

    private ArrayList<RelatedItemsRow> rows;
    private boolean collapsed = false;
    private RelatedItemsRow headerRow;
    private RelatedItemsRow moreRow;

    public RelatedItemsSection(final RelatedItemsField field, RelatedItemsData data){
        AppInfo appInfo = data.getApplication();
        List<Item2> items = data.getItems();

        // The header counts all items, not only those shown while collapsed.
        headerRow = new SectionHeaderRow(appInfo, items.size());

        moreRow = new ShowMoreRow(new RelatedItemsAdapter.RowClickListener() {
            @Override
            public void onRowClick(ActivityHost host, ActivityHost.ActivityResultListener resultListener) {
                collapsed = false;
                // Collapsed state lives in this object, so refresh republishing the existing
                // sections shows the expanded rows.
                field.refresh();
            }
        });

        buildRows(appInfo.getAppId(),appInfo.getConfiguration().getIconId(), items);
    }


    private void buildRows(long appId, Integer iconNumber, List<Item2> items){
        // The icon is resolved once and shared by every item row of the section.
        int iconId = IconUtils.getIconResIdFromNumber(iconNumber);
        rows = new ArrayList<RelatedItemsRow>();
        for(Item2 item : items){
            rows.add(new RelatedItemRow(appId, item.getId(), iconId,item.getTitle()));
        }

        if(rows.size() > PREVIEW_COUNT){
            collapsed = true;
        }
    }

    public Collection<RelatedItemsRow> getRows(){
        ArrayList<RelatedItemsRow> result = new ArrayList<RelatedItemsRow>();
        result.add(headerRow);

        if(collapsed){
            // subList stays in range because collapsed is only set when rows has more than
            // PREVIEW_COUNT entries; the copy detaches the result from rows.
            result.addAll(new ArrayList<RelatedItemsRow>(rows.subList(0,PREVIEW_COUNT)));
            result.add(moreRow);
        } else {
            result.addAll(rows);
        }

        return result;
    }
}
