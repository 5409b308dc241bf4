/*
 * Holds the description of one file in public, mutable fields.
 */
package com.jalsalio.pojos;

/**
 * Shares its simple name with java.io.File, so code that uses both must qualify one of them.
 */
public class File {

	public int mFileType;
	public String mMimeType;
	public int mFileId;
	public String mFileName;
	public long mFileSize;
	public String mHostedBy;
	public String mHostedByHumanizedName;
	public String mThumbnailUrl;
	public String mLink;

	public File(int fileType, String mimeType, int fileId, String fileName, long fileSize, String hostedBy,
			String hostedByHumanizedName, String thumbnailUrl, String link) {
		mFileType = fileType;
		mMimeType = mimeType;
		mFileId = fileId;
		mFileName = fileName;
		mFileSize = fileSize;
		mHostedBy = hostedBy;
		mHostedByHumanizedName = hostedByHumanizedName;
		mThumbnailUrl = thumbnailUrl;
		mLink = link;
	}
}
