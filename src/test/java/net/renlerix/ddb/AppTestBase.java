package net.renlerix.ddb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.StepAppServer;

import net.renlerix.ddb.activity.BaseActivity;
import net.renlerix.ddb.activity.MainActivity;
import net.renlerix.ddb.utils.MmkvTools;
import net.renlerix.ddb.utils.Var;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app under Robolectric against the backend stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StepAppServer server;

    @Before
    public void startServer() throws Exception {
        // a fresh process: no listeners left by the activities of earlier tests in this JVM
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(Var.getInstance(), "listeners")).clear();
        // Dropping EventBus's default instance makes the next getDefault() build a new one, so
        // subscribers from earlier tests receive nothing.
        org.robolectric.util.ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        server = new StepAppServer(configFile());
        // Every request the app makes goes to this server's address.
        BaseActivity.baseUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String configFile() {
        return "stubs/backend/config.json";
    }

    /** Restarts the backend stand-in on an edited copy of its config, written to target/{@code name}. */
    protected void serverWith(java.util.function.UnaryOperator<String> edit, String name) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(configFile())), StandardCharsets.UTF_8);
        String edited = edit.apply(json);
        // Fails fast when a replaced string no longer matches the config text, instead of quietly
        // testing the unedited config.
        if (edited.equals(json)) {
            throw new AssertionError("the config was not edited");
        }
        // The target directory must already exist, because Files.write does not create it.
        Path f = Paths.get("target", name);
        Files.write(f, edited.getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new StepAppServer(f.toString());
        BaseActivity.baseUrl = server.url();
    }

    /** Runs posted work, waiting (up to 10 s) until the app's requests to the backend have all been answered. */
    public static void idle() {
        okhttp3.Dispatcher dispatcher;
        try {
            // The private static OkHttp client is read by reflection so its in-flight calls can be
            // watched.
            java.lang.reflect.Field f = BaseActivity.class.getDeclaredField("client");
            f.setAccessible(true);
            dispatcher = ((okhttp3.OkHttpClient) f.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Short sleeps let OkHttp's threads finish calls whose answers are then posted to
                // the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while ((dispatcher.runningCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end);
        // Runs callbacks posted after the last check. Reaching the 10 s limit does not fail the
        // test; it continues with whatever state exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // When nothing was started, callers get null.
        if (next == null) {
            return null;
        }
        try {
            Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
            T a = Robolectric.buildActivity(c, next).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The launcher intent through SplashActivity until MainActivity shows. */
    public static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.renlerix.ddb");
        Activity a;
        try {
            a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        idle();
        while (!(a instanceof MainActivity)) {
            // Advancing the clock by 2 s lets delayed navigation, such as a splash timer, fire.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            a = follow(a);
        }
        return (MainActivity) a;
    }

    /** Signs in through UserInfoActivity (WeChat stand-in, backend login) and returns the uid. */
    public static int signIn() {
        Activity login = Robolectric.buildActivity(net.renlerix.ddb.wxapi.UserInfoActivity.class).setup().get();
        login.findViewById(R.id.btn_wx_login).performClick();
        idle();
        // Gives 0 when login stored no uid.
        return MmkvTools.getInstance().getInt("uid", 0);
    }

    /** A later launch (not the first) by a signed-in user: MainActivity on the Walk tab. */
    public static MainActivity signedInMain() {
        // firstRedBag=1 is what marks this launch as not the first.
        MmkvTools.getInstance().putInt("firstRedBag", 1);
        signIn();
        return launch();
    }

    /** Taps a bottom tab and returns the fragment it shows. */
    public static androidx.fragment.app.Fragment openTab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the visible view showing {@code text} (or the clickable row holding it). */
    public static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Climbs to the nearest ancestor that has a click listener.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        // Only VISIBLE views are searched; INVISIBLE and GONE subtrees are skipped. Text must
        // match exactly, the search is depth first, and the first hit wins.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts shown in a view tree. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out; the order is depth first.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
