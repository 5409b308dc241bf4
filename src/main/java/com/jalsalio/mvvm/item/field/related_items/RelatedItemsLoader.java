/*
 * Loads an item's related items in two steps, cache and then network, and publishes to the
 * loader's listener after each step. A non-empty cached result is shown at once. The network
 * result is then saved to the cache when it is non-empty and published in every case. While a
 * fetch is running, the loading flag makes further calls to load return without doing anything.
 */
package com.jalsalio.mvvm.item.field.related_items;

import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.domain.RelatedItemsData;

import java.util.Collection;

public class RelatedItemsLoader extends LoaderBase<Collection<RelatedItemsData>> {
    private boolean loading = false;
    private RelatedItemsCache cache;
    private RelatedItemsRemote remote;

    public RelatedItemsLoader(long itemId) {
        cache = new RelatedItemsCache(itemId);
        remote = new RelatedItemsRemote(itemId);
    }

    public void load(){
        if(loading)
            return;

        loading = true;

        cache.loadRelatedItems(new ResultCallback<Collection<RelatedItemsData>>() {
            @Override
            public void onResult(Collection<RelatedItemsData> data) {
                // An empty cache result is not published, so the view keeps its progress wheel
                // until the network answers.
                if(!data.isEmpty())
                    publish(data);

                remote.fetchRelatedItems(new ResultCallback<Collection<RelatedItemsData>>() {
                    @Override
                    public void onResult(Collection<RelatedItemsData> data) {
                        if(!data.isEmpty()){
                            cache.saveRelatedItems(data);
                        }

                        publish(data);
                        // The flag is cleared only here, after the network step; until then load
                        // returns at once.
                        loading = false;
                    }
                });
            }
        });
    }

}
