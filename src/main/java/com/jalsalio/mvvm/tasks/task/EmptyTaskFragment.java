/*
 * A task fragment that ignores every data event and supplies null as its expiry delegate.
 */
package com.jalsalio.mvvm.tasks.task;

import com.jalsalio.mvvm.Event2;
import com.jalsalio.mvvm.utils.Expirable;

public class EmptyTaskFragment extends TaskFragmentBase {

    @Override
    public void onDataChanged(Event2 event) {
        // ignore
    }

    @Override
    public Expirable createDelegate() {
        return null;
    }

}
