/*
 * The start: plays the Unity engine's part under Robolectric (Android's host here), and no more.
 * It starts the server stand-in as the HTTP proxy, starts the game's activity as Android would
 * (CustomApplication first, then UnityPlayerActivity, whose CreateEvent reaches the plugins), and
 * runs a script of SuperSDKHelper calls, one a line: "<method> [argument]" (blank lines and # skipped).
 * Run alone (mvn test skips it):
 *   mvn -q test -Dtest=UnityStart -Dsurefire.failIfNoSpecifiedTests=false [-Dscript=path]
 * UnitySendMessage prints each message itself (Unity stand-in); this prints calls, returns and
 * the activities the app asked Android to start, and starts those that the app holds.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fenmetix.supersdk.SuperSDKHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityStart {
    private static StandInServer server;
    private final List<Activity> activities = new ArrayList<>();
    private Set<Thread> baseline;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start().useAsProxy();
        System.out.println("[start] server stand-in on 127.0.0.1:" + server.port() + " (HTTP proxy)");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "stubs/host/example-script.txt");
        baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
        activities.add(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        System.out.println("[start] " + activities.get(0).getClass().getName() + " started; script " + script);
        settle();
        SuperSDKHelper helper = new SuperSDKHelper();
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1].trim() : null;
            System.out.println("\n> " + line);
            try {
                Method m = arg == null ? SuperSDKHelper.class.getMethod(parts[0])
                        : SuperSDKHelper.class.getMethod(parts[0], String.class);
                Object result = m.invoke(helper, arg == null ? new Object[0] : new Object[]{arg});
                if (m.getReturnType() != void.class) System.out.println("< " + parts[0] + " returned " + result);
            } catch (NoSuchMethodException e) {
                System.out.println("! SuperSDKHelper has no " + parts[0] + (arg == null ? "()" : "(String)"));
            } catch (InvocationTargetException e) {
                System.out.println("! " + parts[0] + " threw " + e.getCause() + cause(e.getCause()));
            }
            settle();
        }
    }

    /** Runs the main looper (its clock kept with real time) until it and the SDK's worker threads stay quiet. */
    private void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            boolean busy = !main.isIdle() || !main.getNextScheduledTaskTime().isZero() || workerBusy();
            try {
                main.idleFor(Duration.ofMillis(50));
                busy |= startRequested();
            } catch (RuntimeException e) {
                System.out.println("! main looper task threw " + e + cause(e));
                busy = true;
            }
            Thread.sleep(50);
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** A thread begun since the start that runs, or sleeps (not a daemon such as the JDK's Keep-Alive-Timer). */
    private boolean workerBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (baseline.contains(t)) continue;
            if (t.getState() == Thread.State.RUNNABLE) return true;
            for (StackTraceElement f : e.getValue())
                if (!t.isDaemon() && f.getClassName().equals("java.lang.Thread") && f.getMethodName().startsWith("sleep")) return true;
        }
        return false;
    }

    /** Prints each activity the app asked Android to start, and starts it when the app holds its class. */
    private boolean startRequested() {
        boolean any = false;
        for (Intent i; (i = next()) != null; any = true) {
            StringBuilder s = new StringBuilder("[activity] ");
            s.append(i.getComponent() != null ? i.getComponent().getClassName() : "(implicit)");
            if (i.getAction() != null) s.append(" action=").append(i.getAction());
            if (i.getData() != null) s.append(" data=").append(i.getData());
            Bundle extras = i.getExtras();
            if (extras != null) for (String k : extras.keySet()) s.append(' ').append(k).append('=').append(show(extras.get(k)));
            System.out.println(s);
            try {
                Class<?> c = i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
                if (c != null && Activity.class.isAssignableFrom(c))
                    activities.add(Robolectric.buildActivity(c.asSubclass(Activity.class), i).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("  (not part of the app; not started)");
            } catch (RuntimeException e) {
                System.out.println("  ! starting it threw " + e);
            }
        }
        return any;
    }

    private static String show(Object v) {
        return v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v);
    }

    private static String cause(Throwable e) {
        Throwable c = e;
        while (c.getCause() != null) c = c.getCause();
        return c == e ? "" : "\n  caused by " + c + " at " + (c.getStackTrace().length > 0 ? c.getStackTrace()[0] : "?");
    }

    private Intent next() {
        for (Activity a : activities) {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) return i;
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
