package com.jalsalio.mvvm.item;

import com.jalsalio.gson.dto.UserSelection;
import com.jalsalio.mvvm.Callback;
import com.jalsalio.mvvm.Event;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.ObjectType;

import java.util.List;

/**
 * Loads, saves and deletes one item (or the app of a new item) and posts the results as events to
 * its listeners.
 */
public interface ItemModel
{
    /**
     * Results of the calls below arrive only as events to these listeners; a listener that is not
     * removed keeps receiving them.
     */
    void addListener(Callback<Event> listener);

    void removeListener(Callback<Event> listener);

    void loadItemDetails();

    void refresh();

    void saveItem(Item2 body, boolean closeAfterSave);

    void deleteItem();

    void updateGrants(ObjectType type, long objectId, List<UserSelection> target);

    void setSavedItemId(long savedItemId);
}
