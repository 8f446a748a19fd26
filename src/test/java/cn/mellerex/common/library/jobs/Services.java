package cn.mellerex.common.library.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the services the app starts as Android would: one instance a class while it runs, each start
 * an onStartCommand, onDestroy once it has stopped itself for its last start. IntentServices work
 * on their own thread; everything they post comes back on the main looper, idled here.
 */
final class Services {

	/**
	 * One controller per service class, so a second start of a running service reuses its
	 * instance. The linked map keeps the classes in start order.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> running = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
	private final Map<Class<?>, Integer> lastStart = new LinkedHashMap<Class<?>, Integer>();
	/**
	 * Start ids are shared by all classes and count up from 1, so no two starts ever get the same
	 * id.
	 */
	private int startId;

	/** Runs started services until one of class held is started (returned, not run); null when none came. */
	Intent runUntil(Class<?> held, long timeoutMs) throws Exception {
		this.held = held;
		try {
			run(timeoutMs);
			return heldIntent;
		} finally {
			this.held = null;
			heldIntent = null;
		}
	}

	private Class<?> held;
	private Intent heldIntent;

	/** Runs started services until none is left running and nothing more is started (or timeoutMs passes). */
	boolean run(long timeoutMs) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null) {
				// Only the first matching start is held. Clearing held lets any later start of
				// that class run.
				if (held != null && next.getComponent().getClassName().equals(held.getName())) {
					heldIntent = next;
					held = null;
				} else {
					start(next);
				}
				// Drain every pending start before looking at stops, since each start may queue
				// more.
				continue;
			}
			// Iterate over a copy because destroyed services are removed inside the loop.
			for (Class<?> c : running.keySet().toArray(new Class<?>[0])) {
				ServiceController<? extends Service> sc = running.get(c);
				ShadowService s = shadowOf(sc.get());
				// Stopping with the id of its last start, or with no id (0), ends a service.
				// Stopping with an earlier id leaves it running.
				if (s.isStoppedBySelf() && (s.getStopSelfId() == lastStart.get(c) || s.getStopSelfId() == 0)) {
					running.remove(c);
					sc.destroy();
				}
			}
			// Idle and peek once more: work posted while stopping may start another service, so
			// the run is over only if the queue is still empty.
			if (running.isEmpty() || heldIntent != null) {
				shadowOf(Looper.getMainLooper()).idle();
				if (shadowOf(app).peekNextStartedService() == null) {
					return true;
				}
			}
			// Gives IntentService threads time to finish.
			Thread.sleep(20);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		ServiceController<? extends Service> sc = running.get(c);
		if (sc == null) {
			// Created only on the first start. Later starts go to the same instance.
			sc = Robolectric.buildService(c, intent).create();
			running.put(c, sc);
		}
		startId++;
		lastStart.put(c, startId);
		sc.withIntent(intent).startCommand(0, startId);
	}
}
