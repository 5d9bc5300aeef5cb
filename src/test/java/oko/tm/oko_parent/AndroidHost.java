/*
 * Plays Android's system side for Robolectric tests of the app. launch builds the launcher
 * MapsActivity, and each step runs due main-looper work and then turns the stop, start-service and
 * start-activity requests the app queued into real lifecycle calls. until repeats step against a
 * wall-clock deadline. stopService and finish end the TCP_client service by waiting for
 * MapsActivity's static Client_Thread_stop and Periodic_Thread_stop flags, which the app's threads
 * set. Each test owns one host and reads its service and activities fields, and finish must run at
 * the end so no service threads or receivers carry over into the next test.
 */
package oko.tm.oko_parent;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does Android's part for the start and the tests: Robolectric only records what the app asks
 * for, so started services are built, created and given onStartCommand, stopped ones destroyed,
 * started activities built and set up, and ActivityManager lists the running service.
 */
class AndroidHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity controller this host built, oldest first, including destroyed ones; mapScreen
     * and finish walk this list.
     */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Null while no service runs; step sets it on the first start request and clears it on a stop
     * request, so at most one TCP_client exists at a time.
     */
    ServiceController<TCP_client> service;
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Its running-services list is kept in step with service, so app code that asks
     * ActivityManager sees TCP_client listed only while it runs.
     */
    private final ShadowActivityManager activityManager =
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    /**
     * Counts across every startCommand of the whole test, so each delivered start gets the next
     * id: 1, 2, 3, and so on.
     */
    private int startId;

    AndroidHost() {
        // a normal permission, granted at install
        shadowApp.grantPermissions(Manifest.permission.INTERNET);
    }

    ActivityController<MapsActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MapsActivity.class.getName());
        // setup() carries the activity through create, start and resume before it is recorded, so
        // the map screen is live when launch returns.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, launcher).setup();
        activities.add(controller);
        return controller;
    }

    MapsActivity mapScreen() {
        // Searches from the newest entry down, so the most recently started map screen that is not
        // destroyed wins; null when there is none.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity instanceof MapsActivity && !activity.isDestroyed()) {
                return (MapsActivity) activity;
            }
        }
        return null;
    }

    /** One turn: runs the main looper's due work and carries out what the app asked for. */
    void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent intent;
        // Stops are drained before starts, so a stop followed by a start in the same turn destroys
        // the old service and builds a fresh one; stop requests while no service runs are dropped.
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            if (service != null) {
                service.destroy();
                service = null;
                activityManager.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
            }
        }
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (service == null) {
                // create() runs only onCreate; every start request, including the first, reaches
                // the service through startCommand below with flags 0.
                service = Robolectric.buildService(TCP_client.class, intent).create();
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, TCP_client.class);
                activityManager.setServices(Collections.singletonList(info));
            }
            service.startCommand(0, ++startId);
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            // An implicit intent, such as a browser view, has no component to build, so it is
            // printed and skipped.
            if (component == null) {
                System.out.println("AndroidHost: " + intent);
                continue;
            }
            // The named class must be an Activity on the test classpath; otherwise forName or
            // asSubclass throws and the whole step fails.
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(type, intent).setup());
        }
        // Idling again runs work posted by anything built this turn, and the real 20 ms sleep
        // gives the app's own threads time, since until counts wall-clock time.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** Steps until the condition holds or the time is up; tells which. */
    boolean until(BooleanSupplier condition, long millis) throws Exception {
        // The condition is checked before each step, so one already true returns true without
        // stepping; the deadline may be overrun by the last step.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Destroys the service and waits for its client and periodic threads to end. */
    boolean stopService() throws Exception {
        if (service == null) {
            return true;
        }
        // Both flags are cleared first so the wait below only sees them set by the threads of this
        // stop.
        MapsActivity.Client_Thread_stop = false;
        MapsActivity.Periodic_Thread_stop = false;
        app.stopService(new Intent(app, TCP_client.class));
        return until(() -> MapsActivity.Client_Thread_stop && MapsActivity.Periodic_Thread_stop, 10_000);
    }

    /** Ends the service and destroys the activities, whose receivers outlive a test otherwise. */
    boolean finish() throws Exception {
        // The service goes first so its threads end before the activities and their receivers;
        // controllers already destroyed are skipped.
        boolean stopped = stopService();
        for (ActivityController<? extends Activity> activity : activities) {
            if (!activity.get().isDestroyed()) {
                activity.destroy();
            }
        }
        return stopped;
    }
}
