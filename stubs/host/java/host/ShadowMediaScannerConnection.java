package host;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host code, not part of the app: Robolectric's stand-in for the phone's media scanner, whose own
 * stand-in never answers. As on a phone, each scanned path is reported to the callback once its scan
 * ends; a file outside the media store's volumes gets no media URI (null).
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

	@Implementation
	protected static void scanFile(android.content.Context context, final String[] paths, String[] mimeTypes,
			final MediaScannerConnection.OnScanCompletedListener callback) {
		if (paths == null || callback == null) {
			return;
		}
		// Every path gets null, while Android gives scanned media files a URI.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (String path : paths) {
					callback.onScanCompleted(path, null);
				}
			}
		});
	}
}
