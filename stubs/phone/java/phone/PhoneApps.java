// The phone's own apps, a stand-in (host code, no part of the program): a browser that opens http(s) links
// outside the app, a camera that takes a small plain photo into the output the app gives, and a document
// picker that returns the file the user named with `pick PATH` (none named: it opens outside the app and
// comes back cancelled). As on a phone, the public folders (Pictures, Movies) lie under the external storage.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

final class PhoneApps {
	static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");

	private final Application app;
	private final PrintStream out;
	private File picked;

	PhoneApps(Application app, PrintStream out) {
		this.app = app;
		this.out = out;
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		PackageInfo browser = new PackageInfo();
		browser.packageName = BROWSER.getPackageName();
		packages.installPackage(browser);
		packages.addActivityIfNotPresent(BROWSER);
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addCategory(Intent.CATEGORY_BROWSABLE);
		links.addDataScheme("http");
		links.addDataScheme("https");
		packages.addIntentFilterForActivity(BROWSER, links);
	}

	/** Names the file that the document picker returns next; none named: the picker is cancelled. */
	void pick(String path) {
		picked = path.isEmpty() ? null : new File(path).getAbsoluteFile();
		if (picked != null && !picked.isFile()) {
			picked = null;
			throw new IllegalArgumentException("no file " + path);
		}
	}

	/** Runs the intent in one of the phone's apps and hands its result to the caller; false when none of them takes it. */
	boolean open(Intent target, ComponentName component, Activity caller, Intent intent, int requestCode) throws IOException {
		String action = target.getAction();
		int result = Activity.RESULT_OK;
		Intent data = null;
		if (BROWSER.equals(component)) {
			out.println("(opens outside the app: " + target.getDataString() + ")");
			result = Activity.RESULT_CANCELED;
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			// Unlike the phone's camera, which returns a small bitmap in the "data" extra when no
			// EXTRA_OUTPUT is given, this stub always writes into EXTRA_OUTPUT and returns no
			// data.
			Uri output = target.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D paint = photo.createGraphics();
			paint.setColor(Color.GRAY);
			paint.fillRect(0, 0, 64, 48);
			paint.dispose();
			try (OutputStream to = app.getContentResolver().openOutputStream(output)) {
				ImageIO.write(photo, "jpg", to);
			}
			out.println("(the camera takes a photo into " + output + ")");
		} else if (picked != null && (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_OPEN_DOCUMENT.equals(action) || Intent.ACTION_PICK.equals(action))) {
			data = new Intent().setData(Uri.fromFile(picked));
			out.println("(the user picks " + picked + ")");
			picked = null;
		} else {
			return false;
		}
		if (caller != null && requestCode >= 0) {
			shadowOf(caller).receiveResult(intent, result, data);
		}
		return true;
	}
}
