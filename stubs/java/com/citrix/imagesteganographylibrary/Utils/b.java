// Stand-in for the image-steganography library's helpers: it splits no image and decodes nothing.
package com.citrix.imagesteganographylibrary.Utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class b {

    public static List<Bitmap> g(Bitmap image) {
        return new ArrayList<Bitmap>();
    }

    public static boolean e(String text) {
        return text == null || text.isEmpty();
    }
}
