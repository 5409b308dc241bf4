package com.jalsalio.mvvm;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment of a screen, kept across configuration changes, that holds its presenters,
 * listeners and other retained objects by key.
 */
public class AuthFragment extends Fragment {
    private final Map<String, Object> store = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the map, and all it holds, lives on when the activity is recreated.
        setRetainInstance(true);
    }

    public Object get(String key) {
        return store.get(key);
    }

    /**
     * A second put under the same key replaces the first value.
     */
    public void put(String key, Object value) {
        store.put(key, value);
    }

    public Object remove(String key) {
        return store.remove(key);
    }
}
