// Stand-in for the image-steganography library: it keeps the cover image and decodes nothing.
package com.citrix.imagesteganographylibrary.Text;

import android.graphics.Bitmap;

public class b {

    private final Bitmap image;

    public b(String message, Bitmap image) {
        this.image = image;
    }

    public static String b(String text, String key) {
        return null;
    }

    public Bitmap g() {
        return image;
    }

    public String i() {
        return null;
    }

    public void m(boolean value) {
    }

    public void t(boolean value) {
    }

    public void s(String value) {
    }
}
