/*
 * Turns a URI into an intent to open and publishes it as a ResolvedUrlEvent. start first rejects
 * any URI that is not https on the configured web or files host. It then tries to map the last
 * path segment to a known app page without a network call. Anything else goes to the API's URL
 * resolver, whose reference is routed by type to the browser, a file download or an entity screen.
 */
package com.jalsalio.mvvm.urlResolver;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.jalsalio.activity.SignUpMoreInfo;
import com.jalsalio.activity.builders.ActivityIntents;
import com.jalsalio.activity.builders.FilteredItemsExtrasException;
import com.jalsalio.activity.builders.ItemAppIdException;
import com.jalsalio.activity.builders.SpaceExtrasException;
import app.config.AppConfig;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.mvvm.Event;
import com.jalsalio.mvvm.LoaderBase;
import com.jalsalio.mvvm.notifications.group.NotificationGroupPresenter.NotificationGroupLoadedEvent;
import com.jalsalio.sdk.ApiException;
import com.jalsalio.sdk.ApiRequest.ErrorListener;
import com.jalsalio.sdk.ApiRequest.ResultListener;
import com.jalsalio.sdk.PodioApi;
import com.jalsalio.sdk.domain.AppInfo;
import com.jalsalio.sdk.domain.DownloadableFileInfo;
import com.jalsalio.sdk.domain.Item2;
import com.jalsalio.sdk.domain.ObjectType;
import com.jalsalio.sdk.domain.Reference;
import com.jalsalio.sdk.domain.Space2;
import com.jalsalio.utils.DownloadHelper;

public class UrlResolverModel extends LoaderBase<Event> {

    private enum TargetPage {
        inbox, stream, new_task, tasks, contacts, setup, conversations, unknown;

        /**
         * Matching is exact and case sensitive: valueOf throws on a null segment or an unknown
         * name, and both cases map to unknown, so a last segment of tasks gives tasks but Tasks
         * gives unknown.
         */
        public static TargetPage fromPath(String pathVar) {
            TargetPage page = null;
            try {
                page = TargetPage.valueOf(pathVar);
            } catch (NullPointerException e) {
                page = unknown;
            } catch (IllegalArgumentException e) {
                page = unknown;
            }
            return page;
        }
    }

    public static class ResolvedUrlEvent extends Event {
        private Intent intent;
        private boolean finishAfter;

        /**
         * A null intent means nothing is left to open; finishAfter asks the screen to show a
         * chooser and close instead of starting the intent itself.
         */
        public ResolvedUrlEvent(@Nullable Intent intent, boolean finishAfter) {
            super(EventType.RESOLVED_URL, true);
            this.intent = intent;
            this.finishAfter = finishAfter;
        }

        public Intent getIntent() {
            return intent;
        }

        public boolean isFinishAfter() {
            return finishAfter;
        }
    }
    
    private Uri uri;

    private final String tag = "UrlResolverModel";

    public UrlResolverModel(Uri uri) {
        this.uri = uri;
    }
    
    /**
     * @return true if the error has been handled
     */
    private boolean handleError(Throwable throwable) {
        // Only a 404 from the API counts as handled, and it opens the URI in the browser; any
        // other failure publishes an empty result and returns false to the error listener.
        if (throwable instanceof ApiException) {
            ApiException error = (ApiException) throwable;
            if (error.getStatusCode() == 404) {
                openInBrowser();
                return true;
            }
        }
        publish(new ResolvedUrlEvent(null, false));
        return false;
    }

    private void handleResolved(Reference reference) {
        // Share and form references open in the browser, files go to the download path, and every
        // other type is mapped to an entity screen.
        switch (reference.getType()) {
        case share:
        case form:
            openInBrowser();
            break;
		case file:
			handleFile(reference);
			break;
        default:
            handleEntity(reference);
        }
    }

    private void handleFile(Reference reference) {
        DownloadableFileInfo data = (DownloadableFileInfo) reference.getData();
        // We only handle files that live inside the Podio domain.
        if (data.getHostName().equals("podio")){
            // The download starts here, so the empty result that follows only lets the screen
            // close.
            new DownloadHelper().downloadFile(PodioApplication.getAppContext(), uri, Long.toString(reference.getId()), reference.getTitle(), data.getMimeType());
            publish(new ResolvedUrlEvent(null, false));
        } else {
            // Other hosts get a plain view intent, which the screen starts directly or offers
            // through a chooser.
            publish(new ResolvedUrlEvent(new Intent(Intent.ACTION_VIEW, uri), false));
        }
    }

    private void handleEntity(Reference reference) {
        long referenceId = reference.getId();
        ObjectType referenceType = reference.getType();
        Intent intent = null;

        try {
            // referenceIntent uses these exceptions to signal that a type needs extra data; each
            // catch casts the reference data to the matching type and builds the intent from it.
            intent = ActivityIntents.referenceIntent(referenceType, referenceId);
        } catch (FilteredItemsExtrasException e) {
            AppInfo app = (AppInfo) reference.getData();
            int iconId = app.getConfiguration().getIconId();
            intent = ActivityIntents.appIntentLong(referenceId, iconId, reference.getTitle(), false);
            
        } catch (SpaceExtrasException e) {
            Space2 space = (Space2) reference.getData();
            final String spaceType = space.getType().name();
            // The space intent's flag is true only when the space type name is regular.
            intent = ActivityIntents.spaceLongIdIntent(reference.getTitle(), referenceId, spaceType.equals("regular"));
        } catch (ItemAppIdException e) {
            Item2 item = (Item2) reference.getData();
            int appId = item.getApplication().getAppId();
            intent = ActivityIntents.viewItemIntent(appId, referenceId);
        }
        
        publish(new ResolvedUrlEvent(intent, false));
    }

    
    private boolean isPodioUrl(Uri uri){
        if (uri == null ){
            return false;
        }
        
        if (uri.toString()==null){
            return false;
        }
        
        // A URI is accepted only with the https scheme and a host matching the web or files host.
        boolean httpsScheme = "https".equals(uri.getScheme());
        
        String webHost = AppConfig.getWebHost();
        // A trailing slash is trimmed before Uri.parse extracts a host. The URI host is then
        // compared case-insensitively with both the raw value and the parsed host, so a setting
        // given as a bare host or as a full URL both match.
        if (webHost.charAt(webHost.length()-1)=='/'){
            webHost = webHost.substring(0,webHost.length()-1);
        }

        String filesHost = AppConfig.getFilesHost();
        if (filesHost.charAt(filesHost.length()-1)=='/'){
            filesHost = filesHost.substring(0,filesHost.length()-1);
        }
        
        String uriHost = uri.getHost();
        boolean knownHost = false;
        for (String host : new String[]{webHost, filesHost}){
            if (uriHost != null && (uriHost.equalsIgnoreCase(host) || uriHost.equalsIgnoreCase(Uri.parse(host).getHost()))){
                knownHost = true;
                break;
            }
        }
        
        return httpsScheme && knownHost;
    }
    
    private void openInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // finishAfter is true, so the screen shows a chooser and closes instead of starting the
        // intent itself.
        publish(new ResolvedUrlEvent(intent, true));
    }

    private void resolveRemote(Uri uri) {
        PodioApi.reference.resolveURL(uri.toString()).withResultListener(new ResultListener<Reference>() {

            @Override
            public boolean onRequestPerformed(Reference referenceObject) {
                handleResolved(referenceObject);
                return true;
            }
        }).withErrorListener(new ErrorListener() {

            @Override
            public boolean onErrorOccurred(Throwable throwable) {
                // The handled flag from handleError is passed back as this listener's return
                // value.
                return handleError(throwable);
            }
        });
    }

    private boolean tryOpenDirect() {
        Intent intent = null;
        boolean requireLogin = true;

        // Login state is read up front; the setup page is the only one that may open without it.
        boolean isLoggedIn = PodioApplication.getSessionManager().isLoggedIn();

        switch (TargetPage.fromPath(uri.getLastPathSegment())) {
        case contacts:
            intent = ActivityIntents.listIntent(true);
            break;
        case conversations:
            try {
                // The fragment is read as a numeric view id; a missing or non-numeric fragment
                // makes parseLong throw NumberFormatException, which falls back to the dashboard.
                long viewId = Long.parseLong(uri.getFragment());
                intent = ActivityIntents.dashboardItemIntent(viewId, false);
            } catch (NumberFormatException e) {
                intent = ActivityIntents.dashboardIntent();
            }
            break;
        case stream:
            intent = ActivityIntents.streamIntent();
            break;
        case tasks:
            intent = ActivityIntents.tasksIntent(PodioApplication.getAppContext());
            break;
        case inbox:
            intent = ActivityIntents.notificationInboxIntent();
            break;
        case new_task:
            intent = ActivityIntents.taskAddIntent();
            break;
        case setup:
            intent = new Intent(PodioApplication.getAppContext(), SignUpMoreInfo.class);
            intent.setData(uri);
            requireLogin = false;
            break;
        default:
            // Returning false lets start hand the URI to the remote resolver.
            return false;
        }

        // Without a session, a page that needs login publishes the sign-in intent instead of its
        // own.
        if (requireLogin && !isLoggedIn) {
            publish(new ResolvedUrlEvent(ActivityIntents.signInIntent(), false));
        } else {
            publish(new ResolvedUrlEvent(intent, false));
        }

        return true;
    }

    public void start() {
        // A URI outside the accepted scheme and hosts stops here, with no local or remote lookup.
        if (!isPodioUrl(uri)){
            publish(new NotificationGroupLoadedEvent(null, false));
            return;
        }
        
        if (tryOpenDirect()) {
            return;
        }
        resolveRemote(uri);
    }

}
