/*
 * Turns the presenter's group-by results into list states for the dialog and sends the user's
 * choice back. It registers itself as the presenter's callback. A current-group-by result records
 * the selected field id. A later application result becomes items, with the matching one checked.
 * Choosing an item toggles the selection and passes the chosen field, or null, to the presenter.
 */
package com.jalsalio.mvvm.appviewer.groupbydialog;

import android.content.Context;
import android.content.res.Resources;

import com.jalsalio.R;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.appviewer.GroupByPresenter;
import com.jalsalio.mvvm.appviewer.GroupByPresenter.GroupByState;
import com.jalsalio.mvvm.appviewer.GroupByPresenter.GroupByState.GroupByStateType;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.sdk.domain.field.Field2.OptionStatus;

import java.util.ArrayList;
import java.util.List;

public class GroupByViewModel extends BasePresenter<GroupByViewModel.ViewState> implements Callback<GroupByState> {

    /**
     * Published to the dialog. The no-argument form signals that the cache is ready and carries no
     * items; the list form carries the items to show.
     */
    public static class ViewState {
        public enum StateType {
            APPLICATION,
            CACHE_INITIALIZED
        }
        
        private StateType type;
        private List<GroupByItem> items;
        
        public ViewState() {
            this.type = StateType.CACHE_INITIALIZED;
        }

        public ViewState(List<GroupByItem> items) {
            this.items = items;
            this.type = StateType.APPLICATION;
        }

        public List<GroupByItem> getItems() {
            return items;
        }
        
        public StateType getType() {
            return type;
        }
    }

    private String groupName;
    /**
     * -1 means no field is selected; it is compared with each field id when items are built.
     */
    private long selectedFieldId;
    private boolean selectedIsCategory;
    private GroupByPresenter appModel;
    private GroupByItem selected;
    private Resources resources;
    private boolean cacheReady;

    public GroupByViewModel(String groupName, GroupByPresenter groupByModel, Context context) {
        this.groupName = groupName;
        this.selectedFieldId = -1;
        this.selectedIsCategory = false;
        this.cacheReady = false;
        this.appModel = groupByModel;
        this.appModel.addListener(this);
        this.resources = context.getResources();
    }

    public boolean isDataReady() {
        return appModel.isLoaded();
    }
    
    public boolean getCacheReady() {
        return cacheReady;
    }

    @Override
    public void onResult(GroupByState data) {
        // An errored current-group-by result is ignored, keeping the previous id. This result must
        // arrive before the application result for the right item to come back checked.
        if (data.getType() == GroupByStateType.CURRENT_GROUP_BY && !data.hasError()) {
            selectedFieldId = data.getGroupById();
            selectedIsCategory = data.isCategory();
        } else if (data.getType() == GroupByState.GroupByStateType.CACHE_INITIALIZED) {
            publish(new ViewState());
        } else if (data.getType() == GroupByState.GroupByStateType.APPLICATION) {
            // An error or a null app still publishes a state, with an empty list, so the dialog
            // leaves its progress view.
            final List<GroupByItem> result = new ArrayList<GroupByItem>();
            if (!data.hasError()) {
                final AppInfo app = data.getApplication();
                if (app != null) {
                    for (final Field2 field : app.getTemplate()) {
                        // Only active fields of a type GroupByPresenter supports become items,
                        // kept in template order.
                        if (field.getStatus() == OptionStatus.active && GroupByPresenter.isSupportedFieldType(field.getType())) {
                            final GroupByItem item = new GroupByItem(field);
                            result.add(item);
                            if (item.getFieldId() == selectedFieldId) {
                                item.setChecked(true);
                                this.selected = item;
                            }
                        }
                    }
                }
            }
            publish(new ViewState(result));
        }
    }

    public void setCacheReady(boolean cacheReady) {
        this.cacheReady = cacheReady;
    }

    /**
     * Handles three cases, and item must not be null. With nothing selected, the tapped item is
     * checked. A different field moves the check to it. The same field clears the selection. For
     * example, with field 7 selected, tapping 7 leaves nothing selected, sets selectedFieldId to
     * -1 and sends null to the presenter; tapping 9 checks 9, unchecks 7 and sends field 9.
     */
    public void selectGroupBy(GroupByItem item) {
        if (selected == null) {
            item.setChecked(true);
            selected = item;
        } else if (selected.getFieldId() != item.getFieldId()) {
            item.setChecked(true);
            selected.setChecked(false);
            selected = item;
        } else if (selected.getFieldId() == item.getFieldId()) {
            selected.setChecked(false);
            selected = null;
        }

        if (selected == null) {
            selectedFieldId = -1;
            selectedIsCategory = false;
        } else {
            selectedFieldId = selected.getFieldId();
            selectedIsCategory = selected.isCategory();
        }

        Field2 selectedField = null;
        if (selected != null) {
            selectedField = selected.getField();
        }
        
        appModel.setGroupBy(selectedField);
    }
    
    public void reloadApplication() {
        appModel.loadApplication();
    }
    
    public String getTitle() {
        return resources.getString(R.string.group_app_name_by_dot, groupName);
    }
    
    public GroupByItem getSelected() {
        return selected;
    }
}
