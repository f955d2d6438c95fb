package de.bridazo.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.bridazo.v2.Activities.BackgroundActivity;
import de.bridazo.v2.Activities.MainActivity;
import de.bridazo.v2.Activities.SchadensmeldungActivity;
import de.bridazo.v2.Model.Auftrag;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/**
 * Plays the Android host's part under Robolectric: starts what the app asks to start, and gives
 * each test a fresh app with the backdrop running. The backend from stubs/ runs on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    private static ApiServer server;
    private static Path serverData;

    protected Application app;
    protected ActivityController<BackgroundActivity> backdrop;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        // The app's statics outlive a test; a new process would start with these values.
        new Auftrag(app);
        MainActivity.comesFromState = 0;
        SchadensmeldungActivity.expandedId = 0;
        SchadensmeldungActivity.loockCreateAnimation = true;
        SchadensmeldungActivity.resultFile = "";
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        backdrop = Robolectric.buildActivity(BackgroundActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * The backend replacement, started once on a free loopback port; the app is pointed at it.
     */
    protected static Path backend() throws IOException {
        if (server == null) {
            serverData = Files.createTempDirectory("api-data");
            server = new ApiServer(0, serverData);
        }
        System.setProperty("api.url", server.url());
        return serverData;
    }

    /**
     * Registers email with the backend, as another device would, and returns its password.
     */
    protected static String registered(String email) throws IOException {
        backend();
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.url")).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("action=2&email=" + URLEncoder.encode(email, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
        return passwordFromOutbox(email);
    }

    /**
     * The password that the backend mailed to email, read from its outbox as the user would.
     */
    protected static String passwordFromOutbox(String email) throws IOException {
        String outbox = new String(Files.readAllBytes(backend().resolve("outbox.txt")), StandardCharsets.UTF_8);
        int at = outbox.lastIndexOf("To: " + email + "\n");
        int start = outbox.indexOf("Passwort: ", at) + "Passwort: ".length();
        return outbox.substring(start, outbox.indexOf('\n', start));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return this.<T>launch(new Intent(app, screen)).get();
    }

    /**
     * The activity that the app asked to start last; null when it started none.
     */
    protected static Intent lastStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity())
            last = next;
        return last;
    }

    protected static void assertStarted(Class<?> screen) {
        Intent last = lastStarted();
        assertEquals(screen.getName(), last == null ? null : last.getComponent().getClassName());
    }

    /**
     * Starts the activity that the app asked to start last, as Android would.
     */
    protected static Activity startNext() {
        Intent last = lastStarted();
        if (last == null)
            throw new AssertionError("no activity was started");
        return launch(last).get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, as answers from the network arrive.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The texts that a screen shows, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
