package host;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host code, not part of the app: Robolectric's stand-in for the phone's ResultReceiver.send. As on
 * a phone, a receiver made with a Handler gets its result posted to that Handler's thread; one made
 * without gets it on the sender's thread.
 */
@Implements(ResultReceiver.class)
public class ShadowResultReceiver {

	@RealObject
	private ResultReceiver realReceiver;

	/**
	 * This always calls onReceiveResult in-process, while Android sends a parceled receiver's
	 * result over Binder.
	 */
	@Implementation
	protected void send(final int resultCode, final Bundle resultData) {
		Runnable deliver = new Runnable() {
			@Override
			public void run() {
				ReflectionHelpers.callInstanceMethod(realReceiver, "onReceiveResult",
						ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
			}
		};
		Handler handler = ReflectionHelpers.getField(realReceiver, "mHandler");
		if (handler != null) {
			handler.post(deliver);
		} else {
			deliver.run();
		}
	}
}
