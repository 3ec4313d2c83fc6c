package com.elvetec.burgerconnect.harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.elvetec.burgerconnect.Cache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test-side host: plays the phone and Android where the app expects them on Robolectric. It starts
 * the backend stand-in, switches the SDK-sandbox activity flag off so that LocalActivityManager can
 * launch the tabs, gives the device an id, a signing certificate and the permissions, runs
 * AsyncTasks, and follows started activities and services as Android would.
 */
public final class Host {
    public static final String DEVICE_ID = "353918050000001";

    /** Services started by the app, kept alive like Android keeps them. */
    public static final List<Service> services = new ArrayList<Service>();

    private Host() {
    }

    /** Prepares the device; call first in every test (each test has a fresh application). */
    public static void prepare() {
        Backend.start();
        services.clear();
        // A new process: nothing cached from an earlier test.
        Cache.skin = null;
        disableSdkSandboxActivities();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(application.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        PackageInfo packageInfo = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName());
        packageInfo.signatures = new Signature[] { new Signature("0102030405060708") };
        // Background work of an AsyncTask runs at once; its result comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts an activity the way the launcher does and follows what it starts. */
    public static Activity launch(Class<? extends Activity> activityClass) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass).setup();
        return follow(controller.get());
    }

    /**
     * Runs the main looper and then starts every activity and service that the app asked for, as
     * Android would; returns the activity in front.
     */
    public static Activity follow(Activity front) {
        Application application = RuntimeEnvironment.getApplication();
        boolean started = true;
        while (started) {
            idle();
            started = false;
            Intent service = shadowOf(application).getNextStartedService();
            if (service != null) {
                services.add(Robolectric.buildService(serviceClass(service), service).create()
                        .startCommand(0, services.size() + 1).get());
                started = true;
            }
            Intent activity = shadowOf(application).getNextStartedActivity();
            if (activity != null && activity.getComponent() != null) {
                front = Robolectric.buildActivity(activityClass(activity), activity).setup().get();
                started = true;
            }
        }
        return front;
    }

    /** Runs what is due on the main looper, animations included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that shows the current tab of a tab group. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T currentTab(Activity group) {
        return (T) ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
    }

    /** Draws a window's views into a PNG under target/ and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) load(intent.getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) load(intent.getComponent().getClassName());
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * With the SDK-sandbox activity flag on, ActivityThread asks the package manager for the
     * sandbox package, which Robolectric's package manager refuses; the flags answer false here.
     */
    private static void disableSdkSandboxActivities() {
        try {
            Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
            Class<?> featureFlags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
            Object allOff = Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
            Field field = flags.getDeclaredField("FEATURE_FLAGS");
            field.setAccessible(true);
            field.set(null, allOff);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives every activity created from now on the device id: each activity has its own
     * TelephonyManager, and Robolectric keeps the device id per instance.
     */
    public static void giveActivitiesTheDeviceId() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override public void onActivityStarted(Activity activity) {
            }

            @Override public void onActivityResumed(Activity activity) {
            }

            @Override public void onActivityPaused(Activity activity) {
            }

            @Override public void onActivityStopped(Activity activity) {
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
