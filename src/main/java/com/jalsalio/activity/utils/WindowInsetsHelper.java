package com.jalsalio.activity.utils;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Helper class to handle window insets and edge-to-edge display.
 * Automatically adjusts padding to account for system bars (status bar, navigation bar)
 * and keyboard (IME).
 */
public class WindowInsetsHelper {

    /**
     * Applies window insets to the given view, adding padding for
     * status bar, navigation bar, and keyboard.
     *
     * @param view The view to apply insets to
     */
    public static void applySystemBarPadding(View view) {
        // Replaces any listener already set on this view, so the view's own padding is overwritten
        // on every inset pass rather than added to.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Get system bar insets
                Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Get IME (keyboard) insets
                Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

                // Apply padding
                v.setPadding(
                        systemBarsInsets.left,
                        systemBarsInsets.top,
                        systemBarsInsets.right,
                        // Use the larger of nav bar or keyboard bottom inset
                        Math.max(systemBarsInsets.bottom, imeInsets.bottom)
                );

                // Returning CONSUMED stops the insets from reaching child views, so children must
                // not pad for system bars again.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }
}
