package com.jalsalio.sdk.provider;

import com.jalsalio.sdk.ApiRequest;
import com.jalsalio.sdk.Filter;
import com.jalsalio.sdk.domain.DownloadableFileInfo;

import java.io.File;

public class FileProvider extends Provider {

	/**
	 * Sends the file as multipart/form-data with the parts "source" and "filename".
	 */
	public ApiRequest<DownloadableFileInfo> uploadFile(File file) {
		// The File itself is the body, not JSON.
		return post(new Filter("file").endWithSlash(), file, DownloadableFileInfo.class);
	}

}
