/*
 * Keeps arbitrary objects by key in a fragment retained across configuration changes, so a value
 * put before a rotation can be read back after it. Keys follow HashMap rules.
 */
package com.jalsalio.commons.files;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class RetainedDataFragment extends Fragment {

    private Map<String, Object> values = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    public void removeValue(String key) {
        values.remove(key);
    }

}
