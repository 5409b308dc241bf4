/*
 * Base for reading app constants from bundled assets. Subclasses get an identifier and a secret
 * from Base64 text in raw assets, plus fixed authorize URLs and redirect suffixes for two sign-in
 * providers in production and staging. Failures are logged, reported to Crashlytics and turned
 * into null instead of exceptions. The static cached* fields start null, and ConstantsProvider
 * tries them before decoding anything.
 */
package com.jalsalio.constants;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
abstract class AssetConstantsBase {
    protected static String cachedDefaultShareFileValue;
    protected final static String SHAREFILE_AUTHORIZE_URL="https://secure.sharefile.com/oauth/authorize?";
    protected static final String PRODUCTION_SHAREFILE_REDIRECT_SUFFIX="&redirect_uri=https%3A%2F%2Fjalsalio.com%2Fsso%2Fcomplete_oauth%3Fprovider%3Dsharefile_limited&response_type=code&state=signin";
    protected static String cachedStagingShareFileValue;
    protected static final String STAGING_SHAREFILE_AUTHORIZE_URL="https://secure.sharefile.com/oauth/authorize?";
    protected static final String STAGING_SHAREFILE_REDIRECT_SUFFIX="&redirect_uri=https%3A%2F%2Fstaging.example%2Fsso%2Fcomplete_oauth%3Fprovider%3Dsharefile_limited&response_type=code&state=signin";
    protected static String cachedDefaultMicrosoftValue;
    protected static final String MICROSOFT_AUTHORIZE_URL="https://login.microsoftonline.com/common/oauth2/v2.0/authorize?";
    protected static final String PRODUCTION_MICROSOFT_REDIRECT_SUFFIX="&redirect_uri=https://jalsalio.com/sso/complete_oauth&response_mode=query&response_type=code&provider=live&prompt=select_account&scope=user.read+Contacts.Read+offline_access+openid+Files.Read+Calendars.ReadWrite+Calendars.ReadWrite+Files.ReadWrite+Contacts.ReadWrite&state=signin";
    protected static String cachedStagingMicrosoftValue;
    protected static final String STAGING_MICROSOFT_REDIRECT_SUFFIX="&redirect_uri=https://staging.example/sso/complete_oauth&response_mode=query&response_type=code&provider=live&prompt=select_account&scope=user.read+Contacts.Read+offline_access+openid+Files.Read+Calendars.ReadWrite+Calendars.ReadWrite+Files.ReadWrite+Contacts.ReadWrite&state=signin";

    protected static final String LOG_TAG="AppConstants";

    protected final Context context;

    protected AssetConstantsBase(Context context){
        this.context=context;
    }

    /**
     * Builds the String with the platform default charset.
     */
    private String decodeBase64(byte[] data) {
        byte[] base64decodedBytes = Base64.decode(data, Base64.DEFAULT);
        return new String(base64decodedBytes);
    }

    /**
     * Reads the asset in one read into a buffer sized by available(), then Base64-decodes it. Any
     * failure is logged and gives null.
     */
    private String readAssetValue(String resource) {
        try {
            InputStream inputStream = openAsset(resource);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            return decodeBase64(buffer);
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    /**
     * Base fallback read from raw/c.raw. ConstantsProvider reaches it only after its own lookup
     * comes back blank.
     */
    protected String getIdentifier() {
        Log.d(LOG_TAG, "id derived failed");
        return readAssetValue("raw/c.raw");
    }

    /**
     * Base fallback read from raw/s.raw, used in the same way as getIdentifier.
     */
    protected String getSecret() {
        Log.d(LOG_TAG, "sec derived failed");
        return readAssetValue("raw/s.raw");
    }

    /**
     * Logs locally and records the exception in Crashlytics. The asset readers here and the
     * lookups in ConstantsProvider use it.
     */
    protected void logError(Throwable e){
        Log.e(LOG_TAG, e.getLocalizedMessage(), e);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Both the Base64 reader and ConstantsProvider's image loader open assets through this method.
     */
    protected InputStream openAsset(String resource) throws IOException {
        return this.context.getAssets().open(resource);
    }
}
