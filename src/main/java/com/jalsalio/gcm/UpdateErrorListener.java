/*
 * Error listener for the unregister step of a token update, adding an update-specific log line
 * after the base flag handling.
 */
package com.jalsalio.gcm;

import android.util.Log;

class UpdateErrorListener extends FcmManager.RegistrationTask.RegisterErrorListener {
    final FcmManager.RegistrationTask task;

    UpdateErrorListener(FcmManager.RegistrationTask task, boolean isRegistering) {
        // The qualified super call is required because the parent is an inner class of
        // RegistrationTask.
        task.super(isRegistering);
        this.task = task;
    }

    @Override
    public boolean onErrorOccurred(Throwable exception) {
        super.onErrorOccurred(exception);
        Log.e("FcmManager", "UpdateRegistration - Failed to unregister for Token Update");
        return true;
    }
}
