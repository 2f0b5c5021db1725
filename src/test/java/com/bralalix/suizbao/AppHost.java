package com.bralalix.suizbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, as Android does it: creates the activities and services that
 * the app starts and runs the main looper while real time passes for its threads.
 */
public final class AppHost {
    private static final Map<String, Service> services = new HashMap<>();
    private static Application servicesOwner;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the next activity the app started, or returns null when it started none. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : launch(intent);
    }

    /** Runs the main looper for about that many milliseconds of real and looper time. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            startServices();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds, false after the time runs out. */
    public static boolean pumpUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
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
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < quiet) {
            pump(100);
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
        return (T) services.get(type.getName());
    }

    /** Android creates a started service once and hands it each start. */
    private static void startServices() {
        if (servicesOwner != app()) {
            // a new test's app: the old services went with the old process
            services.clear();
            servicesOwner = app();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                intent.setComponent(app().getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName());
            }
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                try {
                    Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                    services.put(name, Robolectric.buildService(type, intent).create().get());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            services.get(name).onStartCommand(intent, 0, 1);
        }
    }

    /** The activity's name and the texts a person sees on it. */
    public static String screen(Activity activity) {
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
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
            Thread.currentThread().interrupt();
        }
    }
}
