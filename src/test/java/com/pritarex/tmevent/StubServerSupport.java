package com.pritarex.tmevent;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritarex.tmevent.application.RxBus;
import com.pritarex.tmevent.core.FavoriteEventManager;
import com.pritarex.tmevent.core.UserStore;
import com.pritarex.tmevent.network.ToMoreAPI;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse;
import com.pritarex.tmevent.network.response.authentication.AuthenticationResponse.AuthenticationType;
import com.pritarex.tmevent.push.installation.TMInstallation;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of tests that run the app against the stub server (stubs/server): one server per test class
 * on a free port, named to the app through tmevent.server and tmevent.wechat.server before
 * Robolectric creates ToMoreApplication. Answers come on OkHttp threads and reach the bus through
 * the main looper, which waitFor runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerSupport {

    protected static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        System.setProperty("tmevent.server", sServer.url());
        System.setProperty("tmevent.wechat.server", sServer.url());
        // The sign-in sheets start Facebook's real SDK, which fetches its app settings from
        // Facebook's hosts: a dead proxy on this host takes those calls (127.* is never proxied).
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        System.clearProperty("tmevent.server");
        System.clearProperty("tmevent.wechat.server");
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    /** Stops the server, as if it were unreachable; returns its port for restartServer. */
    public static int serverDown() {
        int port = URI.create(sServer.url()).getPort();
        sServer.stop();
        return port;
    }

    /** The same seed on the same port: the app's base URL stays right, its users are gone. */
    public static void restartServer(int port) throws Exception {
        sServer = StubServer.start(port, Paths.get("stubs/server/seed.json"));
    }

    /** Signs up as the sign-up sheet does and stores the user as LandingFragment does. */
    public static void signUp(List<Object> bus, String name) {
        ToMoreAPI api = ToMoreAPI.sInstance;
        api.mAPI.doSignup(api.createMap("username", name, "password", "secret", "userInstallationDto",
                TMInstallation.sInstance.asDictionary())).enqueue(api.new SignUpCallback());
        AuthenticationResponse response = take(bus, AuthenticationResponse.class);
        assertEquals(AuthenticationType.SIGNUP, response.mAuthenticationType);
        assertTrue(response.mIsSuccess);
        UserStore.sInstance.updateUserObject(response.mAuthenticatedUser);
    }

    /**
     * Robolectric keeps static fields from test to test, while a real process starts them once:
     * drop the singletons that would carry a user, an old bus or a shown snackbar into the next test.
     */
    @After
    public void forgetProcessSingletons() throws Exception {
        UserStore.sInstance = null;
        Field manager = FavoriteEventManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        // a snackbar an earlier test left up would hold the support library's queue
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager")
                .getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /**
     * How long a wait goes on in real time before it fails. A cold first run on a busy machine
     * loads and instruments classes for many seconds, so this only stops a wait that never ends.
     */
    public static final long WAIT_MILLIS = 30000;

    /** Runs the main looper until the condition holds; fails after WAIT_MILLIS. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper, its clock included (snackbars animate and time out), until the message
     * shows and every snackbar has gone again. A message that comes while another still shows waits
     * in the support library's queue, which holds it only weakly, so a garbage collection there
     * would lose it.
     */
    public static void waitForSnack(Activity activity, int message) {
        String expected = activity.getString(message);
        View decor = activity.getWindow().getDecorView();
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!snackbars(decor, new ArrayList<>()).contains(expected)) {
            assertTrue("no snackbar " + expected, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        while (!snackbars(decor, new ArrayList<>()).isEmpty()) {
            assertTrue("snackbar stays " + expected, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static List<String> snackbars(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                snackbars(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    /** Every event posted on the bus from now on, in order. */
    public static List<Object> recordBus() {
        List<Object> posted = Collections.synchronizedList(new ArrayList<>());
        RxBus.sInstance.toObserverable().subscribe(posted::add);
        return posted;
    }

    /**
     * Waits for the next event of the type posted after the ones already taken, removes it and
     * everything before it, and returns it.
     */
    public static <T> T take(List<Object> posted, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> {
            synchronized (posted) {
                for (int i = 0; i < posted.size(); i++) {
                    if (type.isInstance(posted.get(i))) {
                        found[0] = posted.get(i);
                        posted.subList(0, i + 1).clear();
                        return true;
                    }
                }
                return false;
            }
        });
        return type.cast(found[0]);
    }
}
