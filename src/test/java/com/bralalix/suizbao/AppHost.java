/*
 * Plays the Android system's part under Robolectric. launch builds an activity from an intent. The
 * pump methods then idle the main looper in short steps while sleeping in real time, so the app's
 * background threads can progress, and after every step any services the app started are created
 * once and handed the start. Services live in a static map tied to the current Application; when a
 * new test brings a new app, the old services are dropped and each push service's broker
 * connection is closed through reflection. listen and screen let tests observe broadcasts and
 * visible text.
 */
package com.bralalix.suizbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalix.mqtt.AsyncCallBackClient;
import com.bralalix.mqtt.android.service.BrokerPushService;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, as Android does it: creates the activities and services that
 * the app starts and runs the main looper while real time passes for its threads.
 */
public final class AppHost {
    /**
     * Started services keyed by class name, one instance each, reused for every start while the
     * same application lives.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * The Application the map belongs to; a different app() means a new test and a reset.
     */
    private static Application servicesOwner;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity launch(Intent intent) {
        // Drops the previous test's services before this activity can start new ones.
        endOldServices();
        try {
            // The intent must name a component, and the class it names must be an Activity, or
            // asSubclass throws ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, post-create, resume and visible, as
            // a real launch would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            startServices(); // those it started as it opened
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the next activity the app started, or returns null when it started none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // An intent with no component is taken off the queue and also gives null.
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /** Runs the main looper for about that many milliseconds of real and looper time. */
    public static void pump(long millis) {
        // The loop runs at least once, even for 0. Each round moves the looper clock 50 ms but
        // sleeps only 20 ms of real time, so looper time runs ahead of the wall clock: pump(100)
        // is about five rounds, or about 250 ms of looper time.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Services started by the callbacks just run are created and started before the next
            // round.
            startServices();
            // The real sleep lets the app's own threads, such as network calls, make progress
            // between rounds.
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds, false after the time runs out. */
    public static boolean pumpUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Checked before any pumping, so a condition that already holds returns true at once;
        // because the time check comes after it, a condition met on the last pump still counts.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            pump(50);
        }
        return true;
    }

    /** Follows the screens the app opens until none opens for quiet milliseconds. */
    public static Activity settle(Activity activity, long quiet) {
        // The quiet window restarts whenever a new screen opens; with quiet 2500, a splash that
        // opens the main screen after about 2 s makes this return the main screen about 2.5 s
        // after that.
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < quiet) {
            pump(100);
            // Each queued screen is launched in turn, so chains of screens are followed one by
            // one.
            Activity next = next();
            if (next != null) {
                activity = next;
                last = System.currentTimeMillis();
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        // Null when no service of that class has started since the current app began.
        return (T) services.get(type.getName());
    }

    /** Android creates a started service once and hands it each start. */
    private static void startServices() {
        endOldServices();
        Intent intent;
        // Drains every pending start, so several starts of one service all reach it, in order.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                // An implicit intent gets the component the package manager resolves, as the
                // system would.
                intent.setComponent(app().getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName());
            }
            String name = intent.getComponent().getClassName();
            // Created once per class, so repeat starts reach the existing instance, as on a
            // device.
            if (!services.containsKey(name)) {
                try {
                    Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                    services.put(name, Robolectric.buildService(type, intent).create().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Every start passes flags 0 and start id 1; the id is never counted up.
            services.get(name).onStartCommand(intent, 0, 1);
        }
    }

    private static void endOldServices() {
        // Robolectric gives each test a new Application, so identity with the stored owner tells
        // whether the map belongs to this test.
        if (servicesOwner != app()) {
            // a new test's app: the old services end, as their process would, without onDestroy (their
            // receivers went with the old app)
            services.values().stream().filter(BrokerPushService.class::isInstance).forEach(AppHost::endConnection);
            services.clear();
            servicesOwner = app();
        }
    }

    /**
     * A push service's broker connection ends with its process too: open, it would send broadcasts into
     * the next test and take over a later service with its client id ("A_" and the time to the second).
     */
    private static void endConnection(Service service) {
        try {
            // Both fields are private and both are named client, one in the service and one in its
            // wrapper; renaming either breaks this with IllegalStateException.
            Field client = BrokerPushService.class.getDeclaredField("client");
            Field mqtt = AsyncCallBackClient.class.getDeclaredField("client");
            client.setAccessible(true);
            mqtt.setAccessible(true);
            MqttAsyncClient connection = (MqttAsyncClient) mqtt.get(client.get(service));
            // Retries every 20 ms for at most 5 s; an MqttException after that is rethrown and
            // ends up wrapped below.
            for (long end = System.currentTimeMillis() + 5000;; sleep(20)) { // an attempt under way ends first
                try {
                    if (connection.isConnected()) {
                        // A zero quiesce and a 100 ms disconnect timeout keep the test from
                        // waiting; close(true) then forces the client shut.
                        connection.disconnectForcibly(0, 100);
                    }
                    connection.close(true);
                    return;
                } catch (MqttException connecting) {
                    if (System.currentTimeMillis() > end) {
                        throw connecting;
                    }
                }
            }
        } catch (ReflectiveOperationException | MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The broadcasts of this action that the app sends from now on, as a receiver of the app gets them. */
    public static List<Intent> listen(String action) {
        endOldServices();
        // Only broadcasts sent after this call land in the list, which fills as the looper
        // delivers them, so call it before triggering the broadcast.
        List<Intent> received = new ArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return received;
    }

    /** The activity's name and the texts a person sees on it. */
    public static String screen(Activity activity) {
        // The class's simple name comes first, then each visible, non-empty text in tree order,
        // each after " | ", e.g. Main_Activity | 随知宝 | 登陆.
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view hides its whole subtree, as on screen, so a visible child of a gone parent
        // is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the wait just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
