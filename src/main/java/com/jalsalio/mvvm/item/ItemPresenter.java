/*
 * Loads an application and optionally an item, and reports every outcome by publishing events
 * through LoaderBase rather than returning values. Each load reads ItemCache first and then
 * ItemService, storing fresh results back in the cache. Application lookups, application eviction
 * and item creation are keyed by itemId, while item loading, updating and deleting use
 * savedItemId. savedItemId starts at -1, meaning no saved item, and setSavedItemId switches the
 * loads and saveItem to the existing-item paths. Service failures evict cached entries and publish
 * LoadErrorEvent or, for saves, an attention or failed result event.
 */
package com.jalsalio.mvvm.item;

import com.jalsalio.gson.dto.UserSelection;
import com.jalsalio.mvvm.ErrorListener;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.LoadErrorEvent;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultListener;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.PodioException;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.Item;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.ObjectType;

import java.util.List;

import analytics2.ItemEvents;

public class ItemPresenter extends LoaderBase<Event> implements ItemModel
{
    private ItemCache applicationLoader;
    private ItemService itemRepository;
    private long savedItemId;
    private long itemId;

    public ItemPresenter(long itemId)
    {
        setSavedItemId(-1L);
        this.itemId = itemId;
        applicationLoader = new ItemCache();
        itemRepository = new ItemService();
    }

    private ErrorListener createItemListener(final Event.Type eventType)
    {
        return new ErrorListener()
        {
            @Override
            public void onError(PodioException error)
            {
                // Evicting the cached entries stops a failed load from being answered from stale
                // cache next time; the saved item is evicted only if one is set.
                applicationLoader.removeApplication(itemId);
                if (hasSavedItem())
                {
                    applicationLoader.removeItem(savedItemId);
                }

                publish(new LoadErrorEvent(eventType));
            }
        };
    }

    private ErrorListener createErrorListener()
    {
        return new ErrorListener()
        {
            @Override
            public void onError(PodioException error)
            {
                boolean propagate = false;
                String msg = null;

                // Only an ApiException flagged for propagation shows its description to the user.
                // A null error, another exception type or an unflagged ApiException publishes a
                // failed result with no item.
                if (error != null && error instanceof ApiException)
                {
                    ApiException ae = (ApiException) error;

                    propagate = ae.doPropagate();
                    msg = ae.getErrorDescription();
                }

                if (propagate)
                {
                    publish(new AttentionDialogEvent(msg));
                }
                else
                {
                    publish(new ItemCreateResultEvent(null, false));
                }
            }
        };
    }

    private ResultListener<Item> createSuccessListener()
    {
        return new ResultListener<Item>()
        {
            @Override
            public void onResult(Item result)
            {
                publish(new ItemCreateResultEvent(result, true));
            }
        };
    }

    private void loadApplication()
    {
        itemRepository.loadApplication(itemId, new ResultListener<AppInfo>()
        {
            @Override
            public void onResult(AppInfo result)
            {
                boolean hasItem = hasSavedItem();

                // There are four cases, by whether the application loaded and whether an item is
                // saved. No application and no item gives a failed ApplicationEvent. An
                // application without an item gives a successful, non-editable one. An application
                // with an item goes on to fetch the item. No application with an item publishes
                // nothing.
                if (result == null && !hasItem)
                {
                    publish(new ApplicationEvent(null, false, false));
                }
                else if (result != null && !hasItem)
                {
                    publish(new ApplicationEvent(result, true, false));
                }
                else if (result != null && hasItem)
                {
                    updateItem(result);
                }

                // Caching happens after publishing, and a null result is never stored.
                if (result != null)
                {
                    applicationLoader.storeApplication(result);
                }
            }
        }, createItemListener(Event.Type.APPLICATION));
    }

    private void loadItemAndNotify(final AppInfo app)
    {
        applicationLoader.loadItem(savedItemId, new ResultListener<Item>()
        {
            @Override
            public void onResult(Item result)
            {
                // A cached pair is published only when both are present, with the close-after-save
                // flag set. The service load follows regardless, so a cache miss still ends in
                // fresh data.
                if (app != null && result != null)
                {
                    publish(new ItemEvent(result, app, true, true));
                }

                // Also attempt to refresh the application
                loadApplication();
            }
        });
    }

    private void updateItem(final AppInfo result)
    {
        itemRepository.loadItem(savedItemId, new ResultListener<Item>()
        {
            @Override
            public void onResult(Item item)
            {
                if (item == null)
                {
                    // A missing item is published as a failed event with the application attached;
                    // only a non-null item is cached.
                    publish(new ItemEvent(item, result, false, false));
                }
                else
                {
                    publish(new ItemEvent(item, result, true, false));
                }

                if (item != null)
                {
                    applicationLoader.storeItem(item);
                }
            }
        }, createItemListener(Event.Type.ITEM));
    }

    private boolean hasSavedItem()
    {
        return savedItemId != -1L;
    }

    @Override
    public void loadItemDetails()
    {
        // Tries the cached application first. With no saved item, a hit publishes an editable
        // ApplicationEvent and then refreshes from the service, and a miss goes straight to the
        // service. With a saved item the cached item is tried even after a miss, and a null
        // application then publishes nothing from cache before the service load.
        applicationLoader.loadApplication(itemId, new ResultListener<AppInfo>()
        {
            @Override
            public void onResult(AppInfo result)
            {
                boolean hasItem = hasSavedItem();

                if (result != null && !hasItem)
                {
                    publish(new ApplicationEvent(result, true, true));

                    loadApplication();
                }
                else if (result == null && !hasItem)
                {
                    loadApplication();
                }
                else if (hasItem)
                {
                    loadItemAndNotify(result);
                }
            }
        });
    }

    @Override
    public void refresh()
    {
        loadApplication();
    }

    @Override
    public void saveItem(Item2 body, boolean closeAfterSave)
    {
        // Update versus create follows hasSavedItem. Both report through the same success and
        // error listeners, and the analytics call logs the request, not its outcome.
        if (hasSavedItem())
        {
            itemRepository.updateItem(savedItemId, body, closeAfterSave, createSuccessListener(), createErrorListener());
            ItemEvents.logEditItem();
        }
        else
        {
            itemRepository.createItem(itemId, body, closeAfterSave, createSuccessListener(), createErrorListener());
            ItemEvents.logCreateItem();
        }
    }

    @Override
    public void deleteItem()
    {
        itemRepository.deleteItem(new ResultListener<Boolean>()
        {
            @Override
            public void onResult(Boolean result)
            {
                // The service's result becomes the event's success flag, and the deletion is
                // logged after the result arrives.
                publish(new DeletedEvent(result));
                ItemEvents.logDeleteItem();
            }
        }, savedItemId);
    }

    @Override
    public void updateGrants(ObjectType type, long objectId, List<UserSelection> target)
    {
        itemRepository.removeGrants(new ResultListener<Boolean>()
        {
            @Override
            public void onResult(Boolean result)
            {
                publish(new DeletedGrantsEvent(result));
            }
        }, type, objectId, target);
    }

    @Override
    public void setSavedItemId(long savedItemId)
    {
        // Setting -1 returns loads and saveItem to the no-item paths.
        this.savedItemId = savedItemId;
    }

    public static class DeletedEvent extends Event
    {
        public DeletedEvent(boolean success)
        {
            super(Event.Type.DELETED, success);
        }
    }

    public static class DeletedGrantsEvent extends Event
    {
        public DeletedGrantsEvent(boolean success)
        {
            super(Event.Type.DELETED_GRANTS, success);
        }
    }

    public static class AttentionDialogEvent extends Event
    {
        private String message;

        public AttentionDialogEvent(String message)
        {
            // Always published as unsuccessful.
            super(Event.Type.ATTENTION_DIALOG, false);

            this.message = message;
        }

        public String getMessage()
        {
            return message;
        }
    }

    public static class ItemCreateResultEvent extends Event
    {
        private Item item;

        public ItemCreateResultEvent(Item result, boolean success)
        {
            // A null item with success false marks a save failure that was not propagated as an
            // attention dialog.
            super(Event.Type.ITEM_CREATE_RESULT, success);

            this.item = result;
        }

        public Item getItem()
        {
            return item;
        }
    }

    public static class ApplicationEvent extends Event
    {
        private boolean editable;
        private AppInfo application;

        public ApplicationEvent(AppInfo application, boolean success, boolean editable)
        {
            super(Event.Type.APPLICATION, success);
            this.application = application;
            this.editable = editable;
        }

        public AppInfo getApplication()
        {
            return application;
        }

        public boolean isEditable()
        {
            return editable;
        }
    }

    public static class ItemEvent extends Event
    {
        private Item item;
        private AppInfo application;
        /**
         * True for events from the cache path and false for those from the service.
         */
        private boolean closeAfterSave;

        public ItemEvent(Item item, AppInfo application, boolean success, boolean closeAfterSave)
        {
            super(Event.Type.ITEM, success);

            this.item = item;
            this.application = application;
            this.closeAfterSave = closeAfterSave;
        }

        public AppInfo getApplication()
        {
            return application;
        }

        public Item getItem()
        {
            return item;
        }

        public boolean isCloseAfterSave()
        {
            return closeAfterSave;
        }
    }
}
