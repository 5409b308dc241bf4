/*
 * Reads the phone contacts ranked by ContactSync for the given user id. loadContacts does the read
 * on an AsyncTask behind a contacts permission check and delivers the list to the callback on the
 * main thread. When permission is denied the callback gets null. searchContacts queries ranked
 * contacts on the caller's thread with no permission check.
 */
package com.jalsalio.mvvm.referencesearch;

import android.content.Context;
import android.os.AsyncTask;

import app.contacts.PhoneContact;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.contactsync.ContactSync;
import com.jalsalio.mvvm.ResultCallback;
import com.jalsalio.permissions.PermissionRequestCodes;
import com.jalsalio.permissions.seeker.DeniedSupplier;
import com.jalsalio.permissions.seeker.GrantedSupplier;
import com.jalsalio.permissions.seeker.PermissionSeekerBuilder;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchLoader {
    private int userId;

    public ContactSearchLoader(int userId) {
        this.userId = userId;
    }

    public void loadContacts(ResultCallback<List<PhoneContact>> callback) {
        new AsyncTask<Void, Void, List<PhoneContact>>() {
            @Override protected List<PhoneContact> doInBackground(Void... params) {
                // The raw List cast bridges the seeker's result type to List<PhoneContact>.
                return (List) new PermissionSeekerBuilder()
                        .setRequestCode(100)
                        .setPermissions(PermissionRequestCodes.CONTACTS_PERMISSIONS)
                        .setGrantedSupplier(new GrantedSupplier<List<PhoneContact>>() {
                            @Override public List<PhoneContact> get() {
                                Context appContext = PodioApplication.getAppContext();

                                // The application context is used, so the background work holds no
                                // Activity.
                                return ContactSync.getRankedContacts(appContext.getContentResolver(), userId);
                            }
                        })
                        .setDeniedSupplier(new DeniedSupplier<List<PhoneContact>>() {
                            // Denial gives null rather than an empty list, so callbacks must
                            // handle null.
                            @Override public List<PhoneContact> resolve(ArrayList deniedPermissions) {
                                return null;
                            }
                        })
                        .build()
                        .getResult();
            }

            // AsyncTask runs onPostExecute on the main thread, so the callback can touch views.
            @Override protected void onPostExecute(List<PhoneContact> contacts) {
                callback.onResult(contacts);
            }
        }.execute();
    }

    /**
     * Runs on the calling thread, so a call from the main thread waits for the content resolver
     * query.
     */
    public List<PhoneContact> searchContacts(String query) {
        Context appContext = PodioApplication.getAppContext();

        return ContactSync.searchRankedContacts(appContext.getContentResolver(), userId, query);
    }
}
