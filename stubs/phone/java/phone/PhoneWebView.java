// Host code, not part of the program: the phone's web view for the phone's stand-in. As a phone's
// WebView does, it fetches the page it is given (over the JVM's hosts file and trust store) on a
// worker thread, tells the app's WebViewClient of the page it starts, asks it about each redirect
// it would follow (shouldOverrideUrlLoading) and tells it of the page it finishes or fails.
package phone;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile int loads;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		int load = ++loads;
		main.post(() -> {
			if (load == loads) {
				client().onPageStarted((WebView) realView, url, null);
			}
		});
		fetch(url, load);
	}

	@Implementation
	protected void stopLoading() {
		loads++;
	}

	private WebViewClient client() {
		return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
	}

	private void fetch(String url, int load) {
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setInstanceFollowRedirects(false);
				int code = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
					while (in != null && in.read(new byte[8192]) >= 0) {
					}
				}
				String next = code / 100 == 3 && location != null ? new URL(new URL(url), location).toString() : null;
				main.post(() -> {
					if (load != loads) {
						return;
					}
					WebView view = (WebView) realView;
					if (next == null) {
						client().onPageFinished(view, url);
					} else if (!client().shouldOverrideUrlLoading(view, redirect(next))) {
						fetch(next, load);
					}
				});
			} catch (IOException e) {
				main.post(() -> {
					// Every IOException is reported as ERROR_CONNECT, whereas WebView gives other
					// codes such as ERROR_HOST_LOOKUP or ERROR_TIMEOUT depending on the failure.
					if (load == loads) {
						client().onReceivedError((WebView) realView, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
					}
				});
			}
		}, "web view").start();
	}

	private static WebResourceRequest redirect(String url) {
		return new WebResourceRequest() {
			@Override
			public Uri getUrl() {
				return Uri.parse(url);
			}

			@Override
			public boolean isForMainFrame() {
				return true;
			}

			@Override
			public boolean isRedirect() {
				return true;
			}

			@Override
			public boolean hasGesture() {
				return false;
			}

			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public Map<String, String> getRequestHeaders() {
				return Collections.emptyMap();
			}
		};
	}
}
