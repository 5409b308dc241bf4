/*
 * Resolves the app identifier, the secret and four authorize URLs. It prefers prefetched or cached
 * strings and otherwise recovers text hidden in bundled PNG assets using a key string. For
 * identifier and secret, a blank result falls back to the base class's Base64 raw assets. Each
 * decode loads a bitmap, passes it through the imported image library, and hands the resulting
 * bitmaps to a background task that recycles them. A failure anywhere in a lookup is logged and
 * gives null.
 */
package com.jalsalio.constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.util.List;

import config.PrefetchedConstants;

public class ConstantsProvider extends AssetConstantsBase {

    public ConstantsProvider(Context context){
        super(context);
    }

    /**
     * Runs on the shared thread pool, so decodeHiddenValue returns without waiting for recycling.
     */
    private void startRecycling(List<Bitmap> bitmaps) {
        BitmapRecycleTask recycleTask = new BitmapRecycleTask(bitmaps);
        recycleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Bitmap loadBitmap(String resource) {
        Bitmap loadedBitmap=null;
        try {
            InputStream inputStream = openAsset(resource);
            loadedBitmap =  BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            logError(e);
        }
        return loadedBitmap;
    }

    /**
     * Loads the asset image, passes it with the key to the library, and returns the string from
     * the library's two decode calls. A null bitmap from loadBitmap is passed on unchanged.
     */
    private String decodeHiddenValue(String hiddenText, String resource) {
        Bitmap loadedBitmap = loadBitmap(resource);
        com.citrix.imagesteganographylibrary.Text.b txt = new com.citrix.imagesteganographylibrary.Text.b(hiddenText, loadedBitmap);
        List<Bitmap> bitmaps = com.citrix.imagesteganographylibrary.Utils.b.g(txt.g());
        String decodedText = com.citrix.imagesteganographylibrary.Text.a_2.a(bitmaps);
        if (!com.citrix.imagesteganographylibrary.Utils.b.e(decodedText)) {
            txt.m(true);
        }

        decodedText = com.citrix.imagesteganographylibrary.Text.b.b(decodedText, txt.i());
        if (!com.citrix.imagesteganographylibrary.Utils.b.e(decodedText)) {
            txt.t(false);
            txt.s(decodedText);
        }

        // Recycling starts only after decodedText is built. Nothing may use these bitmaps after
        // this call.
        startRecycling(bitmaps);
        return decodedText;
    }

    /**
     * Recycles each bitmap and then requests a GC. Exceptions are ignored because no result is
     * used.
     */
    private static class BitmapRecycleTask extends AsyncTask {
        private final List<Bitmap> bitmaps;

        private BitmapRecycleTask(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                for (Bitmap bitmap : bitmaps) {
                    bitmap.recycle();
                }
                System.gc();
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Null and empty count as blank; a whitespace-only string counts as a value.
     */
    private boolean isBlank(String attempt){
        return attempt==null || attempt.length()==0;
    }


    /**
     * Returns cachedAttempt when it is not blank, and the decoded hidden value otherwise. Any
     * Throwable, Errors such as OutOfMemoryError from bitmap decoding included, is logged and
     * gives null.
     */
    private String resolveValue(String cachedAttempt, String hiddenKey, String assetName){
        try {
            if(!isBlank(cachedAttempt)){
                Log.v(LOG_TAG,"returning pre-fetched Val.");
                return cachedAttempt;
            } else{
                Log.v(LOG_TAG,"fetch new val");
                return decodeHiddenValue(hiddenKey,assetName);
            }

        } catch (Throwable e){
            logError(e);
        }
        return null;
    }

    @Override
    public String getIdentifier() {
        // Order: prefetched client id, then the text hidden in the identifier image, then the base
        // class's raw asset.
        String attemptedValue=resolveValue(PrefetchedConstants.getClientId(),"YOUR_ID_DECODE_KEY", "img/psf_ci.png");
        if(!isBlank(attemptedValue)){
            return attemptedValue;
        }
        return super.getIdentifier();
    }

    @Override
    public String getSecret() {
        // Same order as getIdentifier: prefetched secret, then the hidden image text, then the
        // base raw asset.
        String attemptedValue=resolveValue(PrefetchedConstants.getClientSecret(), "YOUR_SECRET_DECODE_KEY", "img/podio_ci.png");
        if(!isBlank(attemptedValue)){
            return attemptedValue;
        }
        return super.getSecret();
    }

    public String getMicrosoftAuthUrl() {
        // The prefix ends with ? and the suffix starts with &, so the resolved value must supply
        // the first query parameters itself.
        return MICROSOFT_AUTHORIZE_URL + resolveValue(cachedDefaultMicrosoftValue,"YOUR_MS_DECODE_KEY", "img/p_defaultmsci.png") + PRODUCTION_MICROSOFT_REDIRECT_SUFFIX;
    }

    public String getStagingMicrosoftAuthUrl() {
        // Staging counterpart with its own image and redirect suffix, on the same authorize
        // prefix.
        return MICROSOFT_AUTHORIZE_URL + resolveValue(cachedStagingMicrosoftValue,"YOUR_MS_STAGING_DECODE_KEY", "img/p_stagingmsci.png") + STAGING_MICROSOFT_REDIRECT_SUFFIX;
    }

    public String getShareFileAuthUrl() {
        // Built the same way as getMicrosoftAuthUrl, from the other provider's prefix, image and
        // production suffix.
        return SHAREFILE_AUTHORIZE_URL + resolveValue(cachedDefaultShareFileValue,"YOUR_SHAREFILE_DECODE_KEY", "img/p_defaultci.png") + PRODUCTION_SHAREFILE_REDIRECT_SUFFIX;
    }

    public String getStagingShareFileAuthUrl() {
        // Uses a separate staging prefix constant whose value equals the production one.
        return STAGING_SHAREFILE_AUTHORIZE_URL + resolveValue(cachedStagingShareFileValue,"YOUR_SHAREFILE_STAGING_DECODE_KEY", "img/p_stagingci.png") + STAGING_SHAREFILE_REDIRECT_SUFFIX;
    }

    /**
     * No custom endpoint ships with the app, so the SDK keeps the region's hosts.
     */
    public String getCustomBaseUrl() {
        return null;
    }

    /**
     * Returns null, like getCustomBaseUrl.
     */
    public String getCustomWebUrl() {
        return null;
    }

}
