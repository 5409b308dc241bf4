/*
 * An activity whose JSON "data" object is read as the downloadable file it concerns.
 */
package stream;

import com.jalsalio.sdk.domain.DownloadableFileInfo;

public class FileActivity extends Activity {

	private DownloadableFileInfo data;

	public DownloadableFileInfo getFile() {
		return data;
	}
}
