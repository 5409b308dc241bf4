/*
 * Loads the user's ranked phone contacts through a ContactSearchLoader and publishes the list to
 * LoaderBase observers. When contacts permission is denied, the published value is null.
 */
package com.jalsalio.mvvm.referencesearch;

import app.contacts.PhoneContact;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.ResultCallback;

import java.util.List;

public class ReferenceSearchViewModel extends LoaderBase<List<PhoneContact>> {
    private ContactSearchLoader contactLoader;

    public ReferenceSearchViewModel(int userId) {
        contactLoader = new ContactSearchLoader(userId);
    }

    /**
     * Every load gets its own callback and publishes when it finishes, so overlapping loads
     * publish in the order they finish.
     */
    private ResultCallback<List<PhoneContact>> createCallback() {
        return new ResultCallback<List<PhoneContact>>() {
            @Override public void onResult(List<PhoneContact> contacts) {
                publish(contacts);
            }
        };
    }

    public void load() {
        contactLoader.loadContacts(createCallback());
    }
}
