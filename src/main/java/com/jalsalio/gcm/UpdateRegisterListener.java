/*
 * Success listener for the unregister step of a token update: after the base handling clears the
 * server flag, it stores the new token and dispatches its registration on the same task.
 */
package com.jalsalio.gcm;

import android.util.Log;

class UpdateRegisterListener extends FcmManager.RegistrationTask.RegisterListener {

    UpdateRegisterListener(FcmManager.RegistrationTask task, boolean isRegistering,
                           String newRegId) {

        task.super(isRegistering);
        this.task = task;
        this.newToken = newRegId;

    }

    final String newToken;
    final FcmManager.RegistrationTask task;

    @Override
    public boolean onRequestPerformed(Void result) {

        super.onRequestPerformed(result);

        Log.d("FcmManager", "UpdateRegistration - Old token ungregistered - " +
                "registering new token...");
        // Stored first so loadRegistrationId inside handleRegistration returns the new token
        // instead of fetching one.
        FcmManager.storeRegistrationId(newToken);

        FcmManager.RegistrationTask.dispatch(task, true,
                task.new RegisterListener(true),
                task.new RegisterErrorListener(true));
        return true;
    }
}
