package com.jalsalio.mvvm;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment kept across configuration changes; screens park their state objects in it
 * under a key and take them back once they are recreated.
 */
public class PodioRetainFragment extends Fragment {
    private final Map<String, Object> stateObjects = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the map survives the activity being recreated. Entries stay until replaced,
        // since nothing here removes them.
        setRetainInstance(true);
    }

    public Object getStateObject(String key) {
        return stateObjects.get(key);
    }

    public void putStateObject(String key, Object state) {
        stateObjects.put(key, state);
    }
}
