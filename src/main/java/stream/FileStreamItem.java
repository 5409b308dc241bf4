/*
 * A stream entry that exposes one downloadable file, in addition to the StreamItem getters.
 */
package stream;

import com.jalsalio.sdk.domain.DownloadableFileInfo;

public interface FileStreamItem extends StreamItem {

	DownloadableFileInfo getFile();
}
