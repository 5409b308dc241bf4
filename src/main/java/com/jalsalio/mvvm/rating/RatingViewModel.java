/*
 * Likes or unlikes one item, identified by type and id, through RatingRequest. Each outcome is
 * published as a RatingChange event that carries the action type (LIKE or UNLIKE) and whether it
 * succeeded. Calls do not wait for one another, so events come out in the order the responses
 * arrive.
 */
package com.jalsalio.mvvm.rating;

import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.sdk.domain.ObjectType;

public class RatingViewModel extends LoaderBase<Event> {
    /**
     * Adds nothing to Event; it only carries the type and the success flag.
     */
    public static class RatingChange extends Event {
        public RatingChange(Event.Type type, boolean status) {
            super(type, status);
        }
    }

    private RatingRequest ratingRequest;
    private long itemId;
    private ObjectType itemType;

    public RatingViewModel(ObjectType itemType, long itemId) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.ratingRequest = new RatingRequest();
    }

    public void unlike() {
        ratingRequest.createUnlike(itemType, itemId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // The success flag is whatever RatingRequest reported, so a failed unlike still
                // publishes an UNLIKE event, with false.
                publish(new RatingChange(Event.Type.UNLIKE, result));
            }
        });
    }

    public void like() {
        ratingRequest.createLike(itemType, itemId, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                publish(new RatingChange(Event.Type.LIKE, result));
            }
        });
    }
}
