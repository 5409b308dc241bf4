// Stand-in for the image-steganography library: it reads no text out of images.
package com.citrix.imagesteganographylibrary.Text;

import android.graphics.Bitmap;

import java.util.List;

public class a_2 {

    public static String a(List<Bitmap> images) {
        return null;
    }
}
