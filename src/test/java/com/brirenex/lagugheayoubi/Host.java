/*
 * Stands in for the Android system in Robolectric tests. The app's startService calls, which the
 * shadow application only queues, become service instances kept one per class name, and Host runs
 * their loopers. startServices drains the queue on the main thread. settle repeats that, idles
 * each IntentService's worker looper and destroys services that stopped themselves; await and
 * awaitWhileWorking poll a condition on top of these. It also keeps the activities and receivers
 * it makes, and close() ends them all, so each test should build its own Host and close it in
 * @After.
 */
package com.brirenex.lagugheayoubi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run in Robolectric: starts the services the app asks for, as Android
 * would, and lets the main thread and the workers run.
 */
final class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by class name, so every start of a class reaches the same live instance until that
     * instance stops itself or close() runs.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    /**
     * One counter for all services gives every start a fresh, rising id; an IntentService stops
     * itself only after handling its latest start id.
     */
    private int startId;

    /** Runs the main looper, the started services and their workers until nothing is left. */
    void settle() throws Exception {
        // Loops because handling an intent can start more services; it ends only after a pass in
        // which nothing new was started.
        boolean busy = true;
        while (busy) {
            startServices();
            for (Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext(); ) {
                ServiceController<? extends Service> controller = i.next();
                if (controller.get() instanceof IntentService) {
                    // The worker looper is a private field of IntentService, read here by its
                    // name; idling it runs onHandleIntent for each queued intent.
                    Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
                    shadowOf(worker).idle();
                }
                // a service that stopped itself is destroyed; the next start makes a new one
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    controller.destroy();
                    i.remove();
                }
            }
            busy = startServices();
        }
    }

    /** Runs the main looper and hands the started services their intents, not waiting for workers. */
    boolean startServices() throws Exception {
        boolean started = false;
        // Idling first lets queued main-thread work make its startService calls before the queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // getNextStartedService takes each intent off the shadow's queue, so each is delivered
        // once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started = true;
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller == null) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                // The first start of a class builds and creates its service; later starts reuse
                // it.
                controller = Robolectric.buildService(type, intent).create();
                services.put(intent.getComponent().getClassName(), controller);
            }
            // onStartCommand runs on the main thread; for an IntentService it only queues the
            // intent on the worker looper, which this method never idles.
            controller.withIntent(intent).startCommand(0, ++startId);
            // Runs whatever this start posted to the main thread before the next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return started;
    }

    /** Settles until the condition holds, for work on threads of the app's own. */
    void await(Callable<Boolean> condition) throws Exception {
        // Gives up with an AssertionError after ten seconds of wall time, settling again every 10
        // ms until the condition holds.
        long end = System.currentTimeMillis() + 10000;
        settle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            settle();
        }
    }

    /** Creates and resumes an activity, as the system does for the intent. */
    Activity start(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // that close() can pause, stop and destroy it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Ends what the run started, so that nothing of it hears later runs. */
    void close() {
        for (BroadcastReceiver receiver : receivers) {
            // Unregistering each receiver made by record() stops the lists it returned from
            // growing.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
        for (ActivityController<? extends Activity> controller : activities) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            // Services that stopped themselves were already destroyed and removed by settle; only
            // the live ones are left here.
            controller.destroy();
        }
    }

    /** Collects the app's local broadcasts of these actions, in order. */
    List<Intent> record(String... actions) {
        final List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // The category is added so that intents carrying CATEGORY_DEFAULT still match, since a
        // filter rejects any intent with a category it lacks.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager.sendBroadcast delivers through the main looper, so an
                // intent shows up here only after that looper is idled.
                heard.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        receivers.add(receiver);
        return heard;
    }

    /** Runs the main thread and the started services until the condition holds, leaving workers be. */
    void awaitWhileWorking(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Unlike await, this only idles the main looper and delivers starts; the worker loopers
        // are never idled.
        startServices();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            startServices();
        }
    }

    <T extends Service> T service(Class<T> type) {
        // The class must have a live started instance in the map at this point.
        return type.cast(services.get(type.getName()).get());
    }
}
