// The phone's stand-in (host code, no part of the program): starts the manifest's application and
// launcher activity in Robolectric as a phone does, turns each line of standard input into what a
// user does, runs the services and activities that the app starts, keeps the back stack and prints
// the screen after each command. scripts/start.sh runs it through JUnit in a plain java process.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.SpannedString;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Clock;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Jobs.class, Phone.ListService.class, Phone.Filters.class, PhoneWebView.class})
public class Phone {

	/** The phone's job scheduler keeps the work that apps enqueue, which Robolectric's drops, so the phone can run it. */
	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		static final List<Intent> queued = new CopyOnWriteArrayList<>();

		@Implementation
		@Override
		public int enqueue(JobInfo job, JobWorkItem work) {
			queued.add(new Intent(work.getIntent()).setComponent(job.getService()));
			return super.enqueue(job, work);
		}
	}

	/** A widget list's factory is made and created once, by the launcher's list adapter, as a phone's binding does (Robolectric's binding makes a second one). */
	@Implements(RemoteViewsService.class)
	public static class ListService {
		/**
		 * Gives back no binder, unlike Android's RemoteViewsService, whose onBind returns a binder
		 * wrapping the factory from onGetViewFactory, so binding here never makes a factory.
		 */
		@Implementation
		protected IBinder onBind(Intent intent) {
			return null;
		}
	}

	/** A filter runs on its worker thread and hands its results to the thread that made it, as on a phone (Robolectric's filters run on the caller's thread). */
	@Implements(Filter.class)
	public static class Filters {
	}

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private static final String COMMANDS = "tap, long, type, enter, menu, drawer, back, scroll, slide, pick, link, share, widget, push, contacts, wait, quit";

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final PrintStream out = System.out;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<Activity, Object[]> callers = new HashMap<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final Set<String> notified = new HashSet<>();
	private RemoteViewsService.RemoteViewsFactory widgetRows;
	private AbsListView widgetList;
	private Application app;
	private List<MenuItem> shownMenu;
	private Menu openMenu;
	private View widget;
	private int widgetId = -1;
	private ActivityController<? extends Activity> widgetSetup;
	private SyncManager syncs;
	private PhoneApps apps;
	private int startId;
	private int toasts;
	private int downloads;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PackageInfo downloadsProvider = new PackageInfo();
		downloadsProvider.packageName = "com.android.providers.downloads";
		shadowOf(app.getPackageManager()).installPackage(downloadsProvider);
		Robolectric.setupContentProvider(ContactsStore.class, "com.android.contacts");
		for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			app.getContentResolver().acquireContentProviderClient(provider.authority).close();
		}
		syncs = new SyncManager(app, out);
		apps = new PhoneApps(app, out);
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle();
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			line = line.stripLeading();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			try {
				command(line.split("\\s+", 2)[0], !line.contains(" ") ? "" : line.startsWith("type ") ? line.substring(5).stripLeading() : line.substring(line.indexOf(' ') + 1).trim());
			} catch (Throwable e) {
				crash(e);
			}
			settle();
			print();
		}
		while (!stack.isEmpty()) {
			finish(stack.get(stack.size() - 1), false);
		}
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
	}

	private void command(String verb, String arg) throws Exception {
		switch (verb) {
		case "tap": tap(arg, false); break;
		case "long": tap(arg, true); break;
		case "type": {
			Matcher a = Pattern.compile("((?:\\[\\d+\\]\\s*)?\\S+)(?: (.*))?", Pattern.DOTALL).matcher(arg);
			a.matches();
			TextView field = (TextView) find(a.group(1), true);
			field.requestFocus();
			CharSequence text = a.group(2) != null ? a.group(2) : "";
			CharSequence keyed = field.getKeyListener() instanceof InputFilter ? ((InputFilter) field.getKeyListener()).filter(text, 0, text.length(), new SpannedString(""), 0, 0) : null;
			field.setText("");
			field.append(keyed != null ? keyed : text);
			break;
		}
		case "enter": {
			TextView field = (TextView) find(arg, true);
			int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
			field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_DONE : action);
			break;
		}
		case "menu": menu(arg); break;
		case "drawer": {
			first(DrawerLayout.class).openDrawer(GravityCompat.START, false);
			if (!arg.isEmpty()) {
				shadowOf(Looper.getMainLooper()).idle();
				tap(arg, false);
			}
			break;
		}
		case "back": back(); break;
		case "scroll": {
			String target = arg.equals("up") || arg.endsWith(" up") ? arg.substring(0, arg.length() - 2).trim() : arg;
			scroll(target.isEmpty() ? null : find(target), target.equals(arg) ? 1 : -1);
			break;
		}
		case "slide": slide(arg.substring(0, arg.lastIndexOf(' ')).trim(), Integer.parseInt(arg.substring(arg.lastIndexOf(' ') + 1))); break;
		case "link": start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1); break;
		case "share": {
			String[] a = arg.split("\\s+", 2);
			Intent send = new Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (a[0].equals("file")) {
				File file = new File(a[1]).getAbsoluteFile();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				send.setType(type == null ? "application/octet-stream" : type).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			} else {
				send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, a.length > 1 ? a[1] : "");
			}
			start(send, -1);
			break;
		}
		case "widget": widget(arg); break;
		case "contacts": ContactsStore.list(app.getContentResolver(), out); break;
		case "pick": apps.pick(arg); break;
		case "push": {
			JSONObject message = new JSONObject(arg);
			Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
			for (Iterator<String> keys = message.keys(); keys.hasNext(); ) {
				String key = keys.next();
				push.putExtra(key, String.valueOf(message.get(key)));
			}
			startService(push);
			break;
		}
		case "wait": {
			Matcher m = Pattern.compile("(\\d+)\\s*([smhd]?)").matcher(arg);
			long ms = m.matches() ? Long.parseLong(m.group(1)) * (m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : m.group(2).equals("m") ? 60000L : 1000L) : 1000L;
			for (long step; ms > 0; ms -= step) {
				step = Math.min(ms, 60000L);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
				pump();
			}
			break;
		}
		default: out.println("! commands: " + COMMANDS);
		}
	}

	// --- activities and services, as the phone's system runs them

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private void start(Intent intent, int requestCode) throws Exception {
		Activity caller = top();
		Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		String mime = target.resolveTypeIfNeeded(app.getContentResolver());
		if (mime != null && target.getType() == null) {
			target = new Intent(target).setDataAndType(target.getData(), mime);
		}
		ComponentName component = target.getComponent();
		ResolveInfo resolved = app.getPackageManager().resolveActivity(target, PackageManager.MATCH_DEFAULT_ONLY);
		if (component == null && resolved != null) {
			component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
		}
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(target.getAction()) && caller != null) {
			String[] names = target.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
			shadowOf(app).grantPermissions(names);
			out.println("(the user allows " + String.join(", ", names) + ")");
			// Every requested permission comes back granted at once, because the zeroed int array
			// holds PackageManager.PERMISSION_GRANTED (0) for each name; a phone would ask the
			// user first, and the user could deny.
			shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
			return;
		}
		if (apps.open(target, component, caller, intent, requestCode)) {
			return;
		}
		// An activity of another package is never started, only printed, and a caller waiting on a
		// request code gets RESULT_CANCELED with no data; a phone would open the other app and
		// return whatever result that app sets.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			out.println("(opens outside the app: " + target.toUri(0) + ")");
			if (caller != null && requestCode >= 0) {
				shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
			}
			return;
		}
		// Only FLAG_ACTIVITY_SINGLE_TOP and launchMode singleTop are honoured here: singleTask and
		// singleInstance activities go on the one stack like standard ones, and
		// FLAG_ACTIVITY_NEW_TASK opens no separate task, unlike a phone's activity manager.
		boolean singleTop = (target.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				|| resolved != null && resolved.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		if ((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) {
				finish(stack.get(stack.size() - 1), false);
			}
		} else if ((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			int at = stack.size() - 1;
			while (at >= 0 && !stack.get(at).get().getClass().getName().equals(component.getClassName())) {
				at--;
			}
			while (at >= 0 && stack.size() > at + (singleTop ? 1 : 0)) {
				finish(stack.get(stack.size() - 1), false);
			}
		}
		Activity below = top();
		if (singleTop && below != null && below.getClass().getName().equals(component.getClassName())) {
			if (below.isResumed()) {
				stack.get(stack.size() - 1).pause();
			}
			stack.get(stack.size() - 1).newIntent(target).resume();
			return;
		}
		ActivityController<? extends Activity> previous = stack.isEmpty() || !top().isResumed() ? null : stack.get(stack.size() - 1);
		if (previous != null) {
			previous.pause();
		}
		Class<? extends Activity> type = Class.forName(component.getClassName(), true, app.getClassLoader()).asSubclass(Activity.class);
		ActivityController<? extends Activity> started = Robolectric.buildActivity(type, new Intent(target).setComponent(component));
		shadowOf(started.get()).setIsTaskRoot(stack.isEmpty());
		stack.add(started);
		openMenu = null;
		callers.put(started.get(), new Object[] {caller, intent, requestCode});
		Throwable thrown = null;
		try {
			started.create().start().postCreate(null).resume();
			startRequestedServices();
			started.visible().topActivityResumed(true);
		} catch (Throwable e) {
			thrown = e;
		}
		View decor = started.get().getWindow().peekDecorView();
		if (thrown != null && (decor == null || decor.getParent() == null)) {
			stack.remove(started);
			if (previous != null) {
				previous.resume();
			}
		} else {
			Field attached = View.class.getDeclaredField("mAttachInfo");
			attached.setAccessible(true);
			Object window = attached.get(started.get().getWindow().getDecorView());
			Field visibility = window.getClass().getDeclaredField("mWindowVisibility");
			visibility.setAccessible(true);
			visibility.setInt(window, View.VISIBLE);
			started.windowFocusChanged(true);
			if (previous != null) {
				previous.stop();
			}
		}
		if (thrown != null) {
			crash(thrown);
		}
	}

	private void finish(ActivityController<? extends Activity> finished, boolean deliver) {
		boolean wasTop = finished == stack.get(stack.size() - 1);
		stack.remove(finished);
		Activity activity = finished.get();
		if (wasTop && activity.isResumed()) {
			finished.pause();
		}
		if (wasTop) {
			openMenu = null;
			finished.stop();
		}
		finished.destroy();
		Object[] caller = callers.remove(activity);
		if (finished == widgetSetup && shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
			widgetId = -1;
		}
		if (wasTop && deliver && !stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			top.restart();
			if (caller != null && caller[0] == top.get() && (Integer) caller[2] >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(top.get()).receiveResult((Intent) caller[1], shadow.getResultCode(), shadow.getResultIntent());
			}
			top.resume().windowFocusChanged(true);
		}
	}

	private void startService(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
			if (found.isEmpty()) {
				out.println("(no service for " + intent.toUri(0) + ")");
				return;
			}
			component = new ComponentName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name);
		}
		ServiceController<? extends Service> service = services.get(component.getClassName());
		Intent started = new Intent(intent).setComponent(component);
		if (service == null) {
			Class<? extends Service> type = Class.forName(component.getClassName(), true, app.getClassLoader()).asSubclass(Service.class);
			service = Robolectric.buildService(type, started).create();
			services.put(component.getClassName(), service);
		}
		service.withIntent(started).startCommand(0, ++startId);
	}

	/** Runs a job's work item on a worker thread as the system's job service does for a JobIntentService, then lets it go. */
	private void runJob(Intent work) throws Exception {
		Class<? extends Service> type = Class.forName(work.getComponent().getClassName(), true, app.getClassLoader()).asSubclass(Service.class);
		ServiceController<? extends Service> job = Robolectric.buildService(type, work).create();
		Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
		handle.setAccessible(true);
		Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				// Calls onHandleWork directly on a new thread, unlike Android, where a
				// JobIntentService gets its work through the job engine's dequeue and may be
				// stopped by the system. The service is created but never given onStartCommand or
				// onStartJob.
				handle.invoke(job.get(), work);
			} catch (Exception e) {
				main.post(() -> crash(e));
			} finally {
				main.post(job::destroy);
			}
		}, "job " + type.getSimpleName()).start();
	}

	/** Starts the services the app asked for since the last look. */
	private void startRequestedServices() throws Exception {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			startService(intent);
		}
	}

	/** Runs what the app asked of the system since the last look: due main-thread work, services, activities, finishing. */
	private void pump() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		startRequestedServices();
		for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> service = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
			start(next.intent, next.requestCode);
		}
		shadowOf(app).clearNextStartedActivities();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
				alarms.fireAlarm(alarm);
			}
		}
		while (!Jobs.queued.isEmpty()) {
			runJob(Jobs.queued.remove(0));
		}
		for (ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)); downloads < manager.getRequestCount(); ) {
			download(manager.getRequest(downloads++));
		}
		syncs.run();
		if (widgetId >= 0 && widgetRows == null) {
			host(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId));
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i < stack.size() && stack.get(i).get().isFinishing()) {
				finish(stack.get(i), true);
			}
		}
		if (!stack.isEmpty()) {
			shadowOf(stack.get(0).get()).setIsTaskRoot(true);
		}
		for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
			ServiceController<? extends Service> service = it.next();
			if (shadowOf(service.get()).isStoppedBySelf() && !busy()) {
				it.remove();
				service.destroy();
			}
		}
	}

	/** Fetches a download that the app enqueued into its destination, as the phone's download manager does, and announces it done. */
	private void download(DownloadManager.Request enqueued) throws Exception {
		ShadowDownloadManager.ShadowRequest request = shadowOf(enqueued);
		File to = new File(request.getDestination().getPath());
		to.getParentFile().mkdirs();
		// The whole file is fetched on the calling thread inside pump, with no retries, progress
		// or system notification, unlike the phone's download manager, which works in the
		// background.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		out.println("(downloaded " + request.getUri().getHost() + request.getUri().getPath() + " to " + to.getName() + ": " + to.length() + " bytes)");
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
	}

	/** Lets time pass as on a phone until the main thread is idle and no app thread works or waits on the network. */
	private void settle() {
		Clock clock = Clock.systemUTC();
		long begin = clock.millis();
		long quiet = begin;
		long last = begin;
		while (true) {
			long now = clock.millis();
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
				for (View v : visible()) {
					v.computeScroll();
				}
				pump();
			} catch (Throwable e) {
				crash(e);
			}
			last = now;
			if (!ShadowLooper.shadowMainLooper().isIdle() || busy() || syncs.busy() || shadowOf(app).peekNextStartedService() != null || shadowOf(app).peekNextStartedActivity() != null) {
				quiet = clock.millis();
			}
			if (clock.millis() - quiet >= 500 && clock.millis() - begin >= 1000 || clock.millis() - begin >= 30000) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE) {
				continue;
			}
			if (java.util.Arrays.toString(thread.getValue()).contains("org.eclipse.jetty.")) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("com.jalsalio.") || name.startsWith("com.novoda.") || name.startsWith("java.net.") || name.startsWith("sun.net.")) {
					return true;
				}
			}
		}
		return false;
	}

	private void crash(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			out.println("! " + t);
			int shown = 0;
			for (StackTraceElement frame : t.getStackTrace()) {
				if (frame.getClassName().startsWith("com.jalsalio.") && shown++ < 3) {
					out.println("!   at " + frame);
				}
			}
		}
	}

	// --- what the user does

	private void tap(String target, boolean longPress) throws Exception {
		View view;
		try {
			view = find(target);
		} catch (IllegalArgumentException e) {
			for (Notification note : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
				if (describe(note).contains(target) && note.contentIntent != null) {
					note.contentIntent.send();
					return;
				}
			}
			throw e;
		}
		click(view, longPress);
	}

	private static void click(View view, boolean longPress) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView && !(longPress ? v.isLongClickable() : v.isClickable() || v.hasOnClickListeners())) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				if (!list.isEnabled()) {
					return;
				} else if (!longPress) {
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else if (list instanceof AbsListView) {
					list.showContextMenuForChild(v);
				} else if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
				}
				return;
			}
			if (longPress ? v.isLongClickable() : v.isClickable() || v.hasOnClickListeners()) {
				if (!v.isEnabled()) {
					return;
				} else if (longPress) {
					v.performLongClick();
				} else {
					v.performClick();
				}
				return;
			}
		}
		if (!view.isEnabled()) {
			return;
		} else if (longPress) {
			view.performLongClick();
		} else {
			view.performClick();
		}
	}

	private void menu(String name) throws Exception {
		Activity activity = top();
		Toolbar bar = first(Toolbar.class);
		Menu menu = openMenu;
		if (menu == null && bar != null && bar.getMenu().size() > 0) {
			menu = bar.getMenu();
		} else if (menu == null) {
			menu = new MenuBuilder(activity);
			activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		}
		openMenu = null;
		if (name.isEmpty()) {
			shownMenu = items(menu);
			openMenu = menu;
			return;
		}
		MenuItem chosen = null;
		for (MenuItem item : items(menu)) {
			if (name.equalsIgnoreCase(String.valueOf(item.getTitle())) || name.equals(idName(activity, item.getItemId()))) {
				chosen = item;
				break;
			}
		}
		if (chosen == null && (name.equals("up") || name.equals("home"))) {
			chosen = new MenuBuilder(activity).add(0, android.R.id.home, 0, "up");
		}
		if (chosen == null) {
			throw new IllegalArgumentException("no menu item " + name);
		}
		if (chosen.hasSubMenu()) {
			shownMenu = items(chosen.getSubMenu());
			openMenu = chosen.getSubMenu();
		} else if (menu == (bar == null ? null : bar.getMenu()) && menu instanceof MenuBuilder && chosen.getItemId() != android.R.id.home) {
			((MenuBuilder) menu).performItemAction(chosen, 0);
		} else {
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, chosen);
		}
	}

	private static List<MenuItem> items(Menu menu) {
		List<MenuItem> items = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				items.add(menu.getItem(i));
			}
		}
		return items;
	}

	private void back() {
		if (openMenu != null) {
			openMenu = null;
			return;
		}
		List<View> windows = windows();
		View window = windows.get(windows.size() - 1);
		Activity activity = top();
		if (activity != null && window == activity.getWindow().getDecorView()) {
			activity.onBackPressed();
			return;
		}
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			window.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		}
	}

	private View mainList() {
		View view = null;
		for (View v : visible()) {
			if ((v instanceof AbsListView || v instanceof RecyclerView || v instanceof ScrollView || v instanceof NestedScrollView) && (view == null || !inside(v, view))) {
				view = v;
			}
		}
		return view;
	}

	private void scroll(View view, int direction) throws Exception {
		if (view == null) {
			view = mainList();
		}
		Method touch = ViewRootImpl.class.getDeclaredMethod("ensureTouchMode", boolean.class);
		touch.setAccessible(true);
		if (view != null && view.getViewRootImpl() != null) {
			touch.invoke(view.getViewRootImpl(), true);
		}
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < 15 && list.canScrollList(direction); i++) {
				list.scrollListBy(direction * Math.max(1, list.getHeight() / 20));
			}
		} else if (view instanceof RecyclerView || view instanceof ScrollView || view instanceof NestedScrollView) {
			for (int i = 0; i < 15 && view.canScrollVertically(direction); i++) {
				view.scrollBy(0, direction * Math.max(1, view.getHeight() / 20));
			}
		} else {
			throw new IllegalArgumentException("nothing to scroll");
		}
	}

	/** Drags a seek bar's thumb from where it stands to the value, as a finger does; while the bar lies below, first scrolls the screen's main list down half a screen. */
	private void slide(String target, int value) {
		SeekBar bar = null;
		while (bar == null) {
			try {
				bar = (SeekBar) find(target);
			} catch (IllegalArgumentException e) {
				View list = mainList();
				if (list == null || !list.canScrollVertically(1)) {
					throw e;
				} else if (list instanceof AbsListView) {
					((AbsListView) list).scrollListBy(list.getHeight() / 2);
				} else {
					list.scrollBy(0, list.getHeight() / 2);
				}
			}
		}
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float from = bar.getPaddingLeft() + width * (bar.getProgress() - bar.getMin()) / (bar.getMax() - bar.getMin());
		float to = bar.getPaddingLeft() + width * (value - bar.getMin()) / (bar.getMax() - bar.getMin());
		long down = SystemClock.uptimeMillis();
		for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0], step[1], bar.getHeight() / 2f, 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static boolean inside(View v, View group) {
		for (ViewParent p = v.getParent(); p != null; p = p.getParent()) {
			if (p == group) {
				return true;
			}
		}
		return false;
	}

	/** Adds the tasks widget as a launcher does (its configuration first); then shows it, or taps one of its views. */
	private void widget(String target) throws Exception {
		if (widgetId < 0) {
			Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
			ActivityInfo provider = app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0).activityInfo;
			XmlResourceParser info = app.getResources().getXml(provider.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
			while (info.next() != XmlResourceParser.START_TAG) {
			}
			Class<?> type = Class.forName(provider.name, true, app.getClassLoader());
			shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
			widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(type.asSubclass(android.appwidget.AppWidgetProvider.class), info.getAttributeResourceValue(ANDROID, "initialLayout", 0));
			String configure = info.getAttributeValue(ANDROID, "configure");
			if (configure != null) {
				start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
				widgetSetup = stack.get(stack.size() - 1);
			}
			return;
		}
		widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		if (!target.isEmpty()) {
			View found = find(target, layOut(widget).get(0), false);
			widget = null;
			if (found == null) {
				throw new IllegalArgumentException("no view " + target + " in the widget");
			}
			click(found, false);
		}
	}

	// --- the screen

	/** Lays the home screen's widget out, its lists' rows fetched anew, as the launcher shows it. */
	private List<View> layOut(View widget) throws Exception {
		if (widgetRows != null) {
			widgetRows.onDataSetChanged();
			widgetList.setAdapter(rows(widgetRows));
		}
		// The size is fixed at 1080 by 1200 pixels whatever the widget declares, whereas a
		// launcher sizes the widget by its cells and the provider's minimum sizes.
		widget.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 1080, 1200);
		List<View> views = new ArrayList<>();
		walk(widget, -1, views, null);
		return views;
	}

	/** As the launcher's host, once a widget list is bound to its RemoteViewsService: keeps that one factory and the widget's views, which later updates reapply. */
	private void host(View v) throws Exception {
		Field remote = AbsListView.class.getDeclaredField("mRemoteAdapter");
		remote.setAccessible(true);
		Object adapter = v instanceof AbsListView ? remote.get(v) : null;
		if (adapter != null) {
			Object shadow = Shadow.extract(adapter);
			Field bound = shadow.getClass().getDeclaredField("adapter");
			bound.setAccessible(true);
			Object rows = bound.get(shadow);
			for (Field field : rows == null ? new Field[0] : rows.getClass().getDeclaredFields()) {
				if (RemoteViewsService.RemoteViewsFactory.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					widgetRows = (RemoteViewsService.RemoteViewsFactory) field.get(rows);
					widgetList = (AbsListView) v;
					shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(false);
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			host(((ViewGroup) v).getChildAt(i));
		}
	}

	private static ListAdapter rows(RemoteViewsService.RemoteViewsFactory factory) {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return factory.getCount();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return factory.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RemoteViews row = factory.getViewAt(position);
				row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return row.apply(parent.getContext(), parent);
			}
		};
	}

	private <T extends View> T first(Class<T> type) {
		for (View v : visible()) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}

	/** The top activity's window, then the dialogs and popups open over it, bottom to top. */
	private List<View> windows() {
		List<View> windows = new ArrayList<>();
		Activity top = top();
		if (top != null) {
			windows.add(top.getWindow().getDecorView());
		}
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			Activity owner = owner(root.getContext());
			boolean decor = false;
			for (ActivityController<? extends Activity> c : stack) {
				decor |= c.get().getWindow().peekDecorView() == root;
			}
			if (!decor && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow() && (owner == null || owner == top)) {
				windows.add(root);
			}
		}
		return windows;
	}

	private static Activity owner(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity ? (Activity) context : null;
	}

	private List<View> visible() {
		List<View> views = new ArrayList<>();
		for (View window : windows()) {
			walk(window, -1, views, null);
		}
		return views;
	}

	/** The shown views under a root in layout order, with the list row each lies in. */
	private static void walk(View v, int row, List<View> views, List<Integer> rows) {
		if (v.getVisibility() != View.VISIBLE || v.isLaidOut() && (v.getWidth() == 0 || v.getHeight() == 0)) {
			return;
		}
		views.add(v);
		if (rows != null) {
			rows.add(row);
		}
		if (!(v instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) v;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (group.getWidth() > 0 && (child.getRight() <= group.getScrollX() || child.getLeft() >= group.getScrollX() + group.getWidth())) {
				continue;
			}
			if (group instanceof DrawerLayout && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != 0 && !((DrawerLayout) group).isDrawerVisible(child)) {
				continue;
			}
			int r = group instanceof AdapterView ? ((AdapterView<?>) group).getPositionForView(child)
					: group instanceof RecyclerView ? ((RecyclerView) group).getChildAdapterPosition(child) : row;
			walk(child, r, views, rows);
		}
	}

	/** A view by id name, shown text, description or hint, optionally inside list row [n]; the topmost window first, none below a dialog. */
	private View find(String target) {
		return find(target, false);
	}

	/** While typing, only a view that takes text input and is enabled. */
	private View find(String target, boolean typing) {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View found = find(target, windows.get(i), typing);
			if (found != null) {
				return found;
			} else if (i > 0 && !windows.get(i).getClass().getSimpleName().contains("Popup")) {
				throw new IllegalArgumentException("no " + (typing ? "text field " : "view ") + target + " in the dialog");
			}
		}
		throw new IllegalArgumentException("no " + (typing ? "text field " : "view ") + target);
	}

	private View find(String target, View root, boolean typing) {
		Matcher m = Pattern.compile("\\[(\\d+)\\]\\s*(.*)").matcher(target);
		int row = m.matches() ? Integer.parseInt(m.group(1)) : -1;
		String name = m.matches() ? m.group(2) : target;
		List<View> views = new ArrayList<>();
		List<Integer> rows = new ArrayList<>();
		walk(root, -1, views, rows);
		for (boolean exact : new boolean[] {true, false}) {
			for (int i = 0; i < views.size(); i++) {
				View v = views.get(i);
				if (row >= 0 && rows.get(i) != row || typing && !(v instanceof TextView && v.onCheckIsTextEditor() && v.isEnabled())) {
					continue;
				}
				if (name.isEmpty() && (i == 0 || rows.get(i - 1) != row) || name.equals(idName(v.getContext(), v.getId()))) {
					return v;
				}
				for (CharSequence shown : new CharSequence[] {v instanceof TextView ? ((TextView) v).getText() : null, v.getContentDescription(), v instanceof TextView ? ((TextView) v).getHint() : null}) {
					String s = shown == null ? "" : shown.toString().trim();
					if (!s.isEmpty() && (exact ? s.equalsIgnoreCase(name) : s.toLowerCase().contains(name.toLowerCase()))) {
						return v;
					}
				}
			}
		}
		return null;
	}

	private static String idName(Context context, int id) {
		if (id == View.NO_ID || (id >>> 24) == 0) {
			return null;
		}
		try {
			String name = context.getResources().getResourceEntryName(id);
			return "android".equals(context.getResources().getResourcePackageName(id)) ? "android:" + name : name;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String describe(View v) {
		String id = idName(v.getContext(), v.getId());
		StringBuilder line = new StringBuilder();
		if (v instanceof TextView) {
			TextView view = (TextView) v;
			CharSequence text = view.getText();
			if (view.getTransformationMethod() instanceof PasswordTransformationMethod) {
				text = "•".repeat(text.length());
			}
			if (text.length() > 0 || v instanceof EditText) {
				String s = text.toString().replace("\n", "\\n");
				line.append(" \"").append(s.length() > 100 ? s.substring(0, 100) + "…" : s).append('"');
			}
			if (view.getHint() != null && view.getHint().length() > 0) {
				line.append(" hint \"").append(view.getHint()).append('"');
			}
		}
		if (v.getContentDescription() != null && v.getContentDescription().length() > 0) {
			line.append(" (").append(v.getContentDescription()).append(')');
		}
		if (v instanceof AdapterView) {
			line.append(" {").append(((AdapterView<?>) v).getCount()).append(" rows}");
		}
		if (v instanceof Checkable) {
			line.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
		}
		if (line.length() == 0 && (id == null || !(v.isClickable() || v instanceof AdapterView || v instanceof RecyclerView || v instanceof ProgressBar))) {
			return null;
		}
		if (!v.isEnabled()) {
			line.append(" (disabled)");
		}
		return (id == null ? "" : id) + (id == null ? line.substring(1) : line.toString());
	}

	private static String describe(Notification note) {
		return note.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + note.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	private void print() throws Exception {
		Activity top = top();
		out.println(top == null ? "== home screen" : "== " + top.getClass().getName().replace("com.jalsalio.", "") + " \"" + top.getTitle() + "\"");
		List<View> windows = windows();
		for (int w = 0; w < windows.size(); w++) {
			if (w > 0 || top == null) {
				out.println(windows.get(w).getClass().getSimpleName().contains("Popup") ? "-- popup" : "-- dialog");
			}
			print(windows.get(w));
		}
		if (shownMenu != null) {
			out.println("-- menu");
			for (MenuItem item : shownMenu) {
				String id = idName(app, item.getItemId());
				out.println((id == null ? "" : id + " ") + "\"" + item.getTitle() + "\"" + (item.isCheckable() ? item.isChecked() ? " [x]" : " [ ]" : "") + (item.isEnabled() ? "" : " (disabled)"));
			}
			shownMenu = null;
		}
		if (widget != null) {
			out.println("-- widget");
			print(layOut(widget).get(0));
			widget = null;
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Notification note : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (notified.add(describe(note))) {
				out.println("notification: " + describe(note));
			}
		}
	}

	private void print(View root) {
		List<View> views = new ArrayList<>();
		List<Integer> rows = new ArrayList<>();
		walk(root, -1, views, rows);
		for (int i = 0; i < views.size(); i++) {
			String line = describe(views.get(i));
			if (line != null) {
				out.println((rows.get(i) >= 0 ? "[" + rows.get(i) + "] " : "") + line);
			}
		}
	}
}
