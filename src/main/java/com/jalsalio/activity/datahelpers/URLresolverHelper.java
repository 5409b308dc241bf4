/*
 * Checks that a URI uses https on one of two configured hosts, then asks the API service to
 * resolve it, passing a result receiver. The receiver chooses what to open: "share" references go
 * to an app chooser for the original URI. File references are either downloaded or opened with
 * ACTION_VIEW, and any other reference becomes an in-app activity built from its type and id. A
 * 404 failure also falls back to the chooser, and other failures show a toast. Each activity
 * started from the stored context carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.jalsalio.activity.datahelpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.jalsalio.AppBuildConfig;
import com.jalsalio.R;
import com.jalsalio.activity.builders.ActivityIntentBuilder;
import com.jalsalio.activity.builders.BuildAppIntentException;
import com.jalsalio.activity.builders.BuildSpaceIntentException;
import com.jalsalio.application.PodioApplication;
import com.jalsalio.gson.GsonParser;
import com.jalsalio.gson.dto.URLresolverDTO;
import com.jalsalio.service.receiver.LiveDataReceiver;
import com.jalsalio.utils.CustomAppChooserDialogBuilder;
import com.jalsalio.utils.FileDownloadManager;

import org.codehaus.jackson.JsonNode;

public class URLresolverHelper {
	private Uri uriData;
	private Context context;

	public URLresolverHelper(Context context, Uri uriData) {
		this.context = context;
		this.uriData = uriData;
	}
	
	/**
	 * Returns false for a null URI. It returns true only when the host equals either configured
	 * host and the scheme is exactly "https".
	 */
	public static boolean isUriDataValid(Uri uriData){
		boolean isHostCorrect = false;	
		boolean isSchemeLegal = false;
		
		if(uriData!=null){
			String uriDataString = uriData.toString();
			if(uriDataString!=null){
				isSchemeLegal = uriData.getScheme().equals("https");
				
				String defaultHost = AppBuildConfig.getDefaultHost();
				// Uri.getHost carries no slash, so one trailing '/' is dropped from each
				// configured host before comparing.
				if(defaultHost.charAt(defaultHost.length() - 1) == '/')
					defaultHost = defaultHost.substring(0, defaultHost.length() - 1);
				
				String filesHost = AppBuildConfig.getFilesHost();
				if(filesHost.charAt(filesHost.length() - 1) == '/')
					filesHost = filesHost.substring(0, filesHost.length() - 1);
			
				String[] hosts = {defaultHost, filesHost};
				
				for (String string : hosts) {
					if(string.equals(uriData.getHost())){
						// Equivalent to assigning isSchemeLegal, so a matching host with an http
						// scheme still gives false.
						isHostCorrect = isSchemeLegal ? true : false;
						break;
					}
				}			
			}
		}
		
		
		return isHostCorrect;
	}
	
	
	public void attemptToResolveURL() {
		// An invalid URI is dropped silently, with no toast and no browser fallback.
		if(isUriDataValid(uriData)){	
			Intent urlResolveIntent = PodioApplication.getAPI().getResolvedURL(
					uriData.toString(), createURLresolverReceiver());
			
			context.startService(urlResolveIntent);
		}
	}

	protected CharSequence constructURLresolverErrorMessage(int resultCode) {
		String humanReadableErrorMessage;
		// Only 403 gets the access message; any other code, including 0, gets the generic one.
		if (resultCode == 403)
			humanReadableErrorMessage = context.getString(R.string.sorry_you_dont_have_access_to_this_content);
		else
			humanReadableErrorMessage = context.getString(R.string.something_went_wrong);
		
		return humanReadableErrorMessage;
	}

	private ResultReceiver createURLresolverReceiver() {
		ResultReceiver contactReceiver = new LiveDataReceiver(null, context) {
			// onServerResponse stores this for onFailure. If it was never set it stays 0, and the
			// toast shows the generic message.
			int resultCode;

			@Override
			public void onChildPostExecute(JsonNode node) {
				GsonParser parser = new GsonParser();
				URLresolverDTO parseResponse = parser.getResolvedUrl(node
						.toString());

				// Checked in order: share first, then file, then everything else.
				if (isRefTypeAppMarketPackage(parseResponse))
					redirectToBrowser();
				else 
					if(isRefTypeFile(parseResponse)){
						// Files hosted by that fixed value are downloaded using id, title and
						// data.mimetype read from the raw node. Other files are handed to whatever
						// app handles ACTION_VIEW.
						if(parseResponse.getData().getHostedBy().equals("podio")){
							FileDownloadManager fileDownloadManager = new FileDownloadManager();
							fileDownloadManager.download(URLresolverHelper.this.context, uriData, node.get("id").asText(), node.get("title").asText(),
																	  node.get("data").get("mimetype").asText());
					}else
						URLresolverHelper.this.context.startActivity(new Intent(Intent.ACTION_VIEW, uriData).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else
					startAppropriateActivity(parseResponse, node);
			}

			@Override
			public boolean onFailure(final boolean errorPropagate,
					JsonNode response) {
				// A 404 sends the user to open the original URL elsewhere instead of showing an
				// error.
				if (resultCode == 404)
					redirectToBrowser();
				else
					Toast.makeText(URLresolverHelper.this.context,
							constructURLresolverErrorMessage(resultCode),
							Toast.LENGTH_LONG).show();
				return true;
			}

			@Override
			public void onServerResponse(int resultCode, String resultData) {
				this.resultCode = resultCode;
			}
		};

		return contactReceiver;
	}

	protected boolean isRefTypeAppMarketPackage(URLresolverDTO parseResponse) {
		return parseResponse.getRefType().equals("share");
	}
	protected boolean isRefTypeFile(URLresolverDTO parseResponse) {
		return parseResponse.getRefType().equals("file");
	}

	protected void redirectToBrowser() {
		final Uri uri = uriData;
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// The chooser gets this app's package name and an ACTION_VIEW intent for the unresolved
		// URI.
		CustomAppChooserDialogBuilder dialogBuilder = CustomAppChooserDialogBuilder
				.createCustomAppChooser(
						context,
						context.getPackageName(),
						intent,
						context.getResources().getText(
								R.string.complete_action_using));
		dialogBuilder.buildDialog(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	protected void startAppropriateActivity(URLresolverDTO parseResponse,
			JsonNode node) {
		
		// The builder signals app and space references by throwing, because those screens need
		// extra fields that only the raw node has. An ActivityNotFoundException from the first
		// startActivity falls back to the chooser. The startActivity calls in the catch blocks are
		// not covered by it.
		try {
			Intent intent = ActivityIntentBuilder.buildTypeIdActivityIntent(
					parseResponse.getRefType(), parseResponse.getRefId());
			// Needed because the context is used to start activities outside an existing activity
			// task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
		}catch(BuildAppIntentException e){
			// The app screen takes the ref id, data.config.icon_id and the title.
			Intent filteredItemsIntent = ActivityIntentBuilder.buildFilteredItemsIntent(parseResponse.getRefId(), node.get("data").get("config").get(
			"icon_id").asInt(), node.get("title").asText());
			filteredItemsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(filteredItemsIntent);
		
			
		}catch(BuildSpaceIntentException e){
			// The space screen takes the title, the node's id and data.type.
			Intent workspaceIntent = ActivityIntentBuilder.buildSpaceIntent(node.get("title").asText(), node.get("id").asInt(), node.get("data").get("type").asText());
			workspaceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(workspaceIntent);
			
		}catch (ActivityNotFoundException e) { 
			redirectToBrowser();
		}
	}
}
