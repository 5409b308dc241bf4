package com.jalsalio.mvvm.item;

import com.jalsalio.mvvm.item.field.FieldViewModel;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item;

import java.util.List;

/**
 * Builds the field view models that an item fragment shows, from the app and, for an existing
 * item, the item itself (null for a new item).
 */
public interface FieldFactory
{
    /**
     * A null item means a new item; the view form then lists nothing.
     */
    List<FieldViewModel> createFields(AppInfo application, Item item);
}
