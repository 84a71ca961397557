package com.obrevia.futboleros;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrevia.futboleros.http.FirebaseRemote;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the league server stand-in (stubs/api) on a free loopback port and points the
 * stand-ins' settings at it; a test class that extends it gets a fresh server.
 */
public abstract class StubServer {

    public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private static Process process;
    private static File settings;

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    @AfterClass
    public static void stopServer() {
        stop();
    }

    @Before
    public void config() throws Exception {
        remoteConfig();
        log.clear();
    }

    public static void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        log.clear();
        process = new ProcessBuilder("python3", "stubs/api/server.py", String.valueOf(port))
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    log.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
        String text = new String(Files.readAllBytes(new File("stubs/stand-ins.properties").toPath()), StandardCharsets.UTF_8);
        setting(text.replace("127.0.0.1:8765", "127.0.0.1:" + port));
    }

    public static void stop() {
        if (process != null) process.destroy();
        System.clearProperty("standins.settings");
    }

    /** Writes the stand-ins' settings that the next fetch or Facebook sign-in reads. */
    public static void setting(String text) throws Exception {
        if (settings == null) {
            settings = File.createTempFile("stand-ins", ".properties");
            settings.deleteOnExit();
        }
        Files.write(settings.toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.setProperty("standins.settings", settings.getPath());
    }

    public static String settingsText() throws Exception {
        return new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
    }

    /** What the app does first on a phone: Remote Config defaults, fetch and activation. */
    public static void remoteConfig() {
        FirebaseRemote remote = new FirebaseRemote();
        remote.verificarAsignarValoresPorDefecto();
        remote.actualizarDatosFirebaseRemote();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until no progress dialog is showing, that is, every request answered. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                busy |= dialog instanceof ProgressDialog && dialog.isShowing();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a spinner row, as a tap would, and lets the request it starts finish. */
    public static void select(Activity activity, int spinner, int position) throws InterruptedException {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        settle();
    }

    /** League 1, category 1, then the team at that spinner position (1 to 8, by id). */
    public static void team(Activity activity, int position) throws InterruptedException {
        select(activity, R.id.spin_liga, 1);
        select(activity, R.id.spin_categoria, 1);
        select(activity, R.id.spin_equipo, position);
    }

    public static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    public static void click(Activity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        settle();
    }

    /** The activity the app asked to start last, or null. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static SharedPreferences user() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_futboleros", Context.MODE_PRIVATE);
    }

    /** Stores the profile of the seed's password user, as a log-in leaves it. */
    public static void signedIn() {
        user().edit().putInt("id_user", 1).putString("username", "juan@example.com").putString("password", "clave123")
                .putString("equipo", "Los Halcones").putString("categoria", "Primera Libre").putString("liga", "Liga Norte")
                .putInt("id_equipo", 1).putInt("id_categoria", 1).putInt("id_liga", 1)
                .putInt("activarNotificaciones", 1).putInt("activarSonido", 1).commit();
    }

    /** Waits for the server to log a request line containing the given text, and returns it. */
    public static String request(String text) throws InterruptedException {
        return request(text, 400);
    }

    public static String request(String text, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            synchronized (log) {
                for (String line : log) {
                    if (line.contains(text)) return line;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return null;
    }
}
