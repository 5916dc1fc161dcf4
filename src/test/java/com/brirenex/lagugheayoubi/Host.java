package com.brirenex.lagugheayoubi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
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
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int startId;

    /** Runs the main looper, the started services and their workers until nothing is left. */
    void settle() throws Exception {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
                if (controller == null) {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Service.class);
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(intent.getComponent().getClassName(), controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            }
            for (ServiceController<? extends Service> controller : services.values()) {
                if (controller.get() instanceof IntentService) {
                    Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
                    shadowOf(worker).idle();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the condition holds, for work on threads of the app's own. */
    void await(Callable<Boolean> condition) throws Exception {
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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Ends what the run started, so that nothing of it hears later runs. */
    void close() {
        for (ActivityController<? extends Activity> controller : activities) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
    }

    <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()).get());
    }
}
