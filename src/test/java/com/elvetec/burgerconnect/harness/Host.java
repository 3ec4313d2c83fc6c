package com.elvetec.burgerconnect.harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import com.elvetec.burgerconnect.Cache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Test-side host: plays the phone and Android where the app expects them on Robolectric. It starts
 * the backend stand-in, switches the SDK-sandbox activity flag off so that LocalActivityManager can
 * launch the tabs, gives the device an id (HostTelephony), a signing certificate and the
 * permissions, plays the GPS and the geocoder (HostGeocoder), the camera and the gallery, runs
 * AsyncTasks, and follows started activities and services as Android would.
 */
public final class Host {
    /**
     * What HostTelephony answers for getDeviceId on every TelephonyManager.
     */
    public static final String DEVICE_ID = "353918050000001";

    /** Services started by the app, kept alive like Android keeps them. */
    public static final List<Service> services = new ArrayList<Service>();

    /** The request that an activity started by startForResult answers. */
    private static ShadowActivity.IntentForResult pending;

    private Host() {
    }

    /** Prepares the device; call first in every test (each test has a fresh application). */
    public static void prepare() {
        // The backend comes first, so the proxy and trust-store properties are in place before the
        // app opens any connection.
        Backend.start();
        // The list is static and outlives each test's application, so it is emptied here.
        services.clear();
        // A new process: nothing cached from an earlier test.
        Cache.skin = null;
        // With no locate or geocode call in the test, the geocoder answers an empty list.
        HostGeocoder.address = null;
        // This must run before any activity is launched, because ActivityThread reads the flag
        // while launching.
        disableSdkSandboxActivities();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        PackageInfo packageInfo = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName());
        packageInfo.signatures = new Signature[] { new Signature("0102030405060708") };
        // Background work of an AsyncTask runs at once; its result comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Plays the GPS and the geocoder: the phone's last known location, and the address and
     * locality that the geocoder gives for any point.
     */
    public static Location locate(double latitude, double longitude, String addressLine, String locality) {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The provider must be enabled as well as given a location, or lookups see GPS as off.
        // Only the GPS provider gets a location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        geocode(addressLine, locality);
        return location;
    }

    /** From now on every Geocoder answers this address and locality for any point. */
    public static void geocode(String addressLine, String locality) {
        // Every Geocoder returns this same Address instance. Changes the app makes to it are seen
        // by later lookups.
        HostGeocoder.address = new Address(new Locale("nl", "NL"));
        HostGeocoder.address.setAddressLine(0, addressLine);
        HostGeocoder.address.setLocality(locality);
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
        // Repeats until a pass starts nothing, since a started activity may start the next (the
        // splash leads to the tabs). Each pass takes at most one service and one activity.
        while (started) {
            idle();
            started = false;
            Intent service = shadowOf(application).getNextStartedService();
            if (service != null) {
                // The start id is counted before adding: the first service gets 1, the second 2.
                services.add(Robolectric.buildService(serviceClass(service), service).create()
                        .startCommand(0, services.size() + 1).get());
                started = true;
            }
            Intent activity = shadowOf(application).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are not followed here.
            if (activity != null && activity.getComponent() != null) {
                // The new activity becomes the front. The previous one is left in whatever state
                // it was in.
                front = Robolectric.buildActivity(activityClass(activity), activity).setup().get();
                started = true;
            }
        }
        return front;
    }

    /** Runs what is due on the main looper, animations included. */
    public static void idle() {
        // Moves the clock 2 seconds on and runs everything posted within that time, such as
        // delayed steps and animations. The plain idle then runs what those posted. A delay longer
        // than 2 seconds needs another call.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that shows the current tab of a tab group. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T currentTab(Activity group) {
        // Unchecked cast. A wrong T fails with ClassCastException at the caller. The group must be
        // an ActivityGroup.
        return (T) ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
    }

    /** Draws a window's views into a PNG under target/ and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The root must already be laid out. A width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Animations read the window's drawing time, which only a real frame updates.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        // mAttachInfo is null for a view that is not attached, which would make this line throw.
        // Both field names are private to the platform's View.
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The quality value is ignored for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Plays the camera for a tab of the group: writes a JPEG to the EXTRA_OUTPUT file of the
     * capture request and answers RESULT_OK.
     */
    public static void takePhoto(Activity group, int width, int height) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(group).getNextStartedActivityForResult();
        // output.getPath() names a file only for a file: URI.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), width, height);
        // A camera that writes to EXTRA_OUTPUT answers only the result code, so no data intent is
        // sent.
        answer(group, request.requestCode, Activity.RESULT_OK, null);
    }

    /**
     * Plays the gallery for a tab of the group: answers a content URI whose MediaStore DATA column
     * names a JPEG file.
     */
    public static void pickImage(Activity group, int width, int height) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(group).getNextStartedActivityForResult();
        final File image = writeJpeg(new File(group.getCacheDir(), "gallery.jpg"), width, height);
        ContentProvider media = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The row has one value, so the app's query must project exactly one column (the
                // DATA path). Any other count makes addRow throw.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[] { image.getAbsolutePath() });
                return cursor;
            }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        // Registered for the whole MediaStore authority, so every media query in this test answers
        // this file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // The answered URI is the request's data URI with "/1" appended. For example,
        // ".../images/media" becomes ".../images/media/1".
        answer(group, request.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(request.intent.getData(), "1")));
    }

    /** Starts the activity that a tab of the group asked a result from, as Android would. */
    public static Activity startForResult(Activity group) {
        // Only one request is held. A second startForResult before finishForResult overwrites it.
        pending = shadowOf(group).getNextStartedActivityForResult();
        return Robolectric.buildActivity(activityClass(pending.intent), pending.intent).setup().get();
    }

    /** Hands the result of a finished activity back to the tab that started it. */
    public static void finishForResult(Activity group, Activity finished) throws Exception {
        // Must follow startForResult, because pending is only set there.
        answer(group, pending.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Routes a result through the group to its current tab, as ActivityThread does for a child. */
    private static void answer(Activity group, int requestCode, int resultCode, Intent data) throws Exception {
        // The result goes to whichever tab is current, so the tab that asked must still be
        // showing.
        String tab = ((ActivityGroup) group).getLocalActivityManager().getCurrentId();
        // This parameter list must match dispatchActivityResult in the platform jar in use. A
        // different one throws NoSuchMethodException.
        Method dispatch = ActivityGroup.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class,
                int.class, Intent.class, ComponentCaller.class, String.class);
        dispatch.setAccessible(true);
        dispatch.invoke(group, tab, requestCode, resultCode, data, null, "harness");
        // Idles so that what the tab does with the result has run before the caller checks it.
        idle();
    }

    private static File writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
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
            // Every boolean flag answers false and every other method answers null. A flag method
            // returning another primitive type would fail on unboxing null.
            Object allOff = Proxy.newProxyInstance(featureFlags.getClassLoader(), new Class<?>[] { featureFlags },
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
            Field field = flags.getDeclaredField("FEATURE_FLAGS");
            field.setAccessible(true);
            field.set(null, allOff);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
