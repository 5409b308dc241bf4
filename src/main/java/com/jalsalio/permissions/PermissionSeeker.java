package com.jalsalio.permissions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalsalio.activity.BlankPermissionHandlerActivity;
import com.jalsalio.application.PodioApplication;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Makes sure a set of permissions is granted, asking the user through
 * {@link BlankPermissionHandlerActivity} when needed, then gives the granted or the denied
 * supplier's result.
 * <p>
 * The activity is started with {@link #EXTRA_PERMISSIONS} and {@link #EXTRA_REQUEST_CODE} and
 * calls {@link #onPermissionsResult(int)} once the user has answered or left. The user is only
 * asked from a worker thread; on the main thread missing permissions count as denied.
 */
public class PermissionSeeker {

	public static final String EXTRA_PERMISSIONS = "com.jalsalio.permissions.EXTRA_PERMISSIONS";
	public static final String EXTRA_REQUEST_CODE = "com.jalsalio.permissions.EXTRA_REQUEST_CODE";

	/**
	 * How long seek() waits for the activity's answer before the permissions still missing count
	 * as denied.
	 */
	private static final long ANSWER_TIMEOUT_MINUTES = 5;

	/**
	 * Latches of requests waiting for an answer, keyed by request code. Two seekers using the same
	 * code replace each other's latch here.
	 */
	private static final Map<Integer, CountDownLatch> PENDING = new ConcurrentHashMap<Integer, CountDownLatch>();

	public interface GrantedSupplier<T> extends com.jalsalio.permissions.seeker.GrantedSupplier<T> {
	}

	public interface DeniedSupplier<T> extends com.jalsalio.permissions.seeker.DeniedSupplier<T> {
	}

	public static class PermissionSeekerBuilder extends com.jalsalio.permissions.seeker.PermissionSeekerBuilder {
	}

	public static class Builder extends com.jalsalio.permissions.seeker.PermissionSeekerBuilder {
	}

	private final int requestCode;
	private final String[] permissions;
	private final com.jalsalio.permissions.seeker.GrantedSupplier<?> grantedSupplier;
	private final com.jalsalio.permissions.seeker.DeniedSupplier<?> deniedSupplier;

	public PermissionSeeker(int requestCode, String[] permissions,
			com.jalsalio.permissions.seeker.GrantedSupplier<?> grantedSupplier,
			com.jalsalio.permissions.seeker.DeniedSupplier<?> deniedSupplier) {
		this.requestCode = requestCode;
		this.permissions = permissions;
		this.grantedSupplier = grantedSupplier;
		this.deniedSupplier = deniedSupplier;
	}

	/**
	 * Called by the permission activity when the user has answered request requestCode.
	 */
	public static void onPermissionsResult(int requestCode) {
		// An unknown or finished code is ignored, so a late or repeated answer does nothing.
		CountDownLatch latch = PENDING.get(requestCode);
		if (latch != null) {
			latch.countDown();
		}
	}

	/**
	 * Blocks until the user has answered, then returns the supplier's result on this thread.
	 */
	public Object getResult() {
		return supply(seek());
	}

	/**
	 * Asks on a worker thread and runs the supplier on the main thread.
	 */
	public void runAsync() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> denied = seek();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						supply(denied);
					}
				});
			}
		}, "PermissionSeeker").start();
	}

	/**
	 * An empty list means every permission is granted; a missing supplier gives null.
	 */
	private Object supply(ArrayList<String> denied) {
		if (denied.isEmpty()) {
			return grantedSupplier == null ? null : grantedSupplier.get();
		}
		return deniedSupplier == null ? null : deniedSupplier.resolve(denied);
	}

	private ArrayList<String> seek() {
		Context context = PodioApplication.getAppContext();
		ArrayList<String> denied = PermissionHandler.findDenied(context, permissions);
		// The main thread must not block on the latch, so it gets the current state without asking
		// the user.
		if (denied.isEmpty() || Looper.myLooper() == Looper.getMainLooper()) {
			return denied;
		}
		CountDownLatch latch = new CountDownLatch(1);
		// Registered before the activity starts, so an answer that comes at once still finds the
		// latch.
		PENDING.put(requestCode, latch);
		try {
			Intent intent = new Intent(context, BlankPermissionHandlerActivity.class);
			intent.putExtra(EXTRA_PERMISSIONS, denied.toArray(new String[denied.size()]));
			intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
			// Needed because the application context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if (!latch.await(ANSWER_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
				// On timeout the list from before asking is returned, without checking again.
				return denied;
			}
		} catch (ActivityNotFoundException e) {
			return denied;
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set for the caller.
			Thread.currentThread().interrupt();
			return denied;
		} finally {
			// Removes only this seeker's latch, leaving one that a later request with the same
			// code has put there.
			PENDING.remove(requestCode, latch);
		}
		// Checked again, since the user may have granted only some of them.
		return PermissionHandler.findDenied(context, permissions);
	}
}
