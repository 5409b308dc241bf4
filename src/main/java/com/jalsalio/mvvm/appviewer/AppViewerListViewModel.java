package com.jalsalio.mvvm.appviewer;

import android.content.res.Resources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalsalio.R;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.BasePresenter;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.appviewer.ItemsPresenter.ItemsState;
import com.jalsalio.mvvm.appviewer.ItemsPresenter.ItemsState.ItemsStateType;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.field.AppField;
import com.jalsalio.sdk.domain.field.CategoryField;
import com.jalsalio.sdk.domain.field.ContactField;
import com.jalsalio.sdk.domain.field.Field2;
import com.jalsalio.utils.MultiValueMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns loaded item pages into list entries, inserting category headers when grouping, keeps the
 * entries per page index, and republishes all loaded entries in page order.
 */
public class AppViewerListViewModel extends BasePresenter<AppViewerListViewModel.ViewModelUpdate>
        implements Callback<ItemsState>, ItemSelectionCallback {

    public static class ViewModelUpdate {
        public enum UpdateType {
            ITEMS,
            CURRENT_VIEW_ID,
            CURRENT_GROUP_BY,
            CACHE_INITIALIZED
        }

        private List<ListEntry> items;
        private int offset;
        private UpdateType type;

        public ViewModelUpdate(int offset, List<ListEntry> entries) {
            this.offset = offset;
            this.items = entries;
            this.type = UpdateType.ITEMS;
        }

        public ViewModelUpdate(UpdateType type) {
            this.type = type;
        }

        public List<ListEntry> getItems() {
            return items;
        }

        public int getOffset() {
            return offset;
        }

        public UpdateType getType() {
            return type;
        }
    }

    private int filteredCount;

    private int totalCount;

    private long appId;

    private long spaceId;

    private String title;

    private String appName;

    private long currentViewId;

    private long currentGroupById;

    private ItemsPresenter itemsStore;

    private Resources resources;

    /** The last category value used for adding category items */
    private String lastCategoryValue;

    private int maxPageIndex;

    private MultiValueMap<Integer, ListEntry> pageCache;

    private boolean groupByHasOther;

    private boolean hasMorePages;

    public AppViewerListViewModel(long appId, long spaceId, String appName, ItemsPresenter itemsStore) {
        super();
        this.appId = appId;
        this.spaceId = spaceId;
        this.appName = appName;
        currentViewId = -1;
        currentGroupById = -1;
        groupByHasOther = false;
        this.title = PodioApplication.getAppContext().getString(R.string.all_items_of_app, this.appName);
        this.itemsStore = itemsStore;
        itemsStore.addListener(this);
        resources = PodioApplication.getAppContext().getResources();
        lastCategoryValue = null;
        maxPageIndex = 0;
        pageCache = new MultiValueMap<Integer, ListEntry>();
        hasMorePages = true;
    }

    /**
     * Returns null for unsupported field types or fields with no values.
     */
    private String getFieldValueText(Field2 field) {
        if (GroupByPresenter.isSupportedFieldType(field.getType()) && field.valuesCount() > 0) {
            switch (field.getType()) {
                case category:
                    return ((CategoryField)field).getValue(0).getText();
                case app:
                    return ((AppField)field).getValue(0).getItem().getTitle();
                case contact:
                    return ((ContactField)field).getValue(0).getProfile().getName();
            }
        }
        return null;
    }

    private List<ListEntry> buildPage(int index) {
        // Pages hold 20 items each
        Item2.ItemPage page = itemsStore.getItem(index * 20);
        List<ListEntry> entries = new ArrayList<ListEntry>();
        if (page != null) {
            if (index == 0) {
                lastCategoryValue = null;
            }
            for (Item2 item : page.getItems()) {
                // If item is NULL, the service could not parse the item,
                // we want to know why, and continue
                if (item == null) {
                    reportParseError(index);
                    continue;
                }

                // Run through all the fields and see if the field is a category field
                // and has a group by value if we have group by set
                boolean showItem = false;
                CategoryField field = null;

                for (Field2 f : item.getFields()) {
                    // Only remembers the first category field for the row badge, and only when
                    // grouping has no "Other" bucket. Without grouping, the loop stops at that
                    // field.
                    boolean gettingPossibleGroupByValue = !groupByHasOther && f.getType() == Field2.FieldType.category;
                    if (gettingPossibleGroupByValue) {
                        field = (CategoryField)f;
                        if (currentGroupById < 0) {
                            break;
                        }
                    }

                    // We have grouping and this is the group by field, add
                    // a header whenever its value changes
                    if (currentGroupById >= 0 && f.getFieldId() == currentGroupById) {

                        // If this is the first header, then just add it
                        if (lastCategoryValue == null) {
                            String fieldValueText = getFieldValueText(f);
                            entries.add(f.getType() == Field2.FieldType.category ? new CategoryItem(fieldValueText, (CategoryField)f, resources) : new CategoryItem(fieldValueText));
                            lastCategoryValue = fieldValueText;
                        }
                        else {
                            String category = getFieldValueText(f);
                            // getFieldValueText can return null for a field with no value, so no
                            // header is added for it.
                            if (category != null && !category.equals(lastCategoryValue)) {
                                entries.add(f.getType() == Field2.FieldType.category ? new CategoryItem(category, (CategoryField)f, resources) : new CategoryItem(category));
                                lastCategoryValue = category;
                            }
                        }
                        showItem = true;

                        // With hasOther set, the loop stops at the group-by field.
                        if (groupByHasOther) {
                            break;
                        }
                    }
                }

                // If the current item didn't have a group by value, but we are grouping by columns
                // then we will have items that have group by "Other" and group them together
                if (!showItem && currentGroupById >= 0) {
                    String other = resources.getString(R.string.other);
                    if (lastCategoryValue == null || !other.equals(lastCategoryValue)) {
                        entries.add(new CategoryItem(other));
                        lastCategoryValue = other;
                    }
                }

                // Add the item
                entries.add(field == null ? new AppViewerItemViewModel(itemsStore, appId, item) : new AppViewerItemViewModel(itemsStore, appId, item, resources, field));
            }
            // A full page of 20 or more means another page may exist, while a shorter page ends
            // paging.
            if (page.getItems().size() - 20 >= 0) {
                hasMorePages = true;
            }
            else {
                hasMorePages = false;
            }
        }
        return entries;
    }

    private void reportParseError(int index) {
        try {
            Exception e = new Exception("Parsing error in AppViewerListViewModel, " + "AppId : "
                    + getAppId() + ", on Page Index : " + index + ", Filtered count : " + getFilteredCount2()
                    + ", Total item count : " + getTotalCount2());
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Changes the current group by field id.
     *
     * @param groupBy The id of the field to be used for group by.
     * @return <code>true</code> if the group by field has been set and
     * a reload is needed.
     */
    private boolean setGroupBy(long groupBy, boolean hasOther) {
        // Returns true only when grouping changed and the cache is ready, so the caller
        // republishes. The page cache is cleared in either case.
        boolean changed = currentGroupById != groupBy;
        if (changed) {
            currentGroupById = groupBy;
            groupByHasOther = hasOther;
            lastCategoryValue = null;
            pageCache.clear();
            if (isCacheReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes the current view.
     *
     * @param viewId   The id for the new view.
     * @param viewName The name of the new view.
     * @return <code>true</code> if the view id has been set and
     * a reload is needed.
     */
    private boolean setCurrentView(long viewId, String viewName) {
        boolean changed = currentViewId != viewId;
        if (changed) {
            currentViewId = viewId;
            this.title = (viewName == null) ? PodioApplication.getAppContext().getString(R.string.all_items_of_app, this.appName) : viewName;
            lastCategoryValue = null;
            pageCache.clear();
            if (isCacheReady()) {
                return true;
            }
        }

        return false;
    }

    private List<ListEntry> collectLoadedItems() {
        List<ListEntry> entries = new ArrayList<ListEntry>();
        MultiValueMap<Integer, ListEntry> copy = pageCache.snapshot();
        // Expects every index from 0 to maxPageIndex to be present. A gap gives a missing page to
        // addAll.
        for (int i = 0; i <= maxPageIndex; i += 1) {
            List<ListEntry> cachedPage;
            cachedPage = copy.get(i);
            entries.addAll(cachedPage);
        }
        return entries;
    }

    public String getAppName() {
        return appName;
    }

    public void reload() {
        publish(new ViewModelUpdate(0, collectLoadedItems()));
    }

    public int getFilteredCount2() {
        return filteredCount;
    }

    public int getTotalCount2() {
        return totalCount;
    }

    public String getTitle2() {
        return title;
    }

    public boolean hasCachedPages() {
        return !pageCache.isEmpty();
    }

    public boolean isCacheReady() {
        return itemsStore.isItemsLoaded();
    }

    @Override
    public void onResult(ItemsState update) {
        if (update.getType() == ItemsStateType.CURRENT_VIEW) {
            if (setCurrentView(update.getViewId(), update.getViewName())) {
                publish(new ViewModelUpdate(ViewModelUpdate.UpdateType.CURRENT_VIEW_ID));
            }
        } else if (update.getType() == ItemsStateType.CURRENT_GROUP_BY) {
            if (setGroupBy(update.getGroupById(), update.isCategory())) {
                publish(new ViewModelUpdate(ViewModelUpdate.UpdateType.CURRENT_GROUP_BY));
            }
        } else if (update.getType() == ItemsStateType.CACHE_INITIALIZED) {
            publish(new ViewModelUpdate(ViewModelUpdate.UpdateType.CACHE_INITIALIZED));
        } else if (update.getType() == ItemsStateType.ITEMS) {
            // Appended updates republish what is already cached, and do not rebuild a page.
            if (update.isAppended()) {
                publish(new ViewModelUpdate(update.getPosition(), collectLoadedItems()));
            } else {

                // Copy down filtered and total counts, so these are available
                // ahead of all pages for this selection having been retrieved.
                filteredCount = update.getItem().getFilteredCount();
                totalCount = update.getItem().getTotalCount();

                // Build list for this page
                List<ListEntry> entries = buildPage(update.getPosition());

                // If the position is 0 it means that it's the first page, thus we need
                // to make sure that the page cache is cleared, before adding the first
                // page
                if (update.getPosition() == 0) {
                    // Page 0 starts a new selection, so pages from an earlier one must not remain.
                    pageCache.clear();
                    maxPageIndex = 0;
                }

                // Add items to page cache
                pageCache.put(update.getPosition(), entries);

                // Update max index
                if (update.getPosition() > maxPageIndex) {
                    maxPageIndex = update.getPosition();
                }

                publish(new ViewModelUpdate(update.getPosition(), collectLoadedItems()));
            }
        }
    }

    @Override
    public void onPositionSelected(int position) {
        itemsStore.loadItem(position);
    }

    @Override
    public boolean isReady() {
        // Reflects only the most recently built page.
        return hasMorePages;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public long getAppId() {
        return appId;
    }
}
