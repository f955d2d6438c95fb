/*
 * Drives the login and registration screens against a local backend and checks user state, toasts,
 * started screens and the orders the backend stores. Each test gets a fresh address from a shared
 * counter, so accounts made by earlier tests on the same backend data do not collide. Passwords
 * are read from the backend's outbox, as a mailed password would be. Upload tests fill Auftrag
 * through fillOrder first, then check the stored JSON fields, and that Auftrag is emptied on
 * success and kept on failure.
 */
package de.bridazo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import de.bridazo.v2.Activities.LoginActivity;
import de.bridazo.v2.Activities.MainActivity;
import de.bridazo.v2.Activities.OptionalesActivity;
import de.bridazo.v2.Activities.RegistrierungActivity;
import de.bridazo.v2.Activities.VielenDankActivity;
import de.bridazo.v2.Model.Auftrag;
import de.bridazo.v2.User.UserCompat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Login, registration and the order upload that follows them, against the backend from stubs/.
 */
public class AccountTest extends Host {

    /**
     * Static, so the count keeps rising across test instances; JUnit creates a new instance for
     * each test.
     */
    private static final AtomicInteger accounts = new AtomicInteger();

    private Path data;
    private String email;

    @Before
    public void startBackend() throws IOException {
        // Returns the backend's data folder, where stored orders are read later.
        data = backend();
        email = "user" + accounts.incrementAndGet() + "@example.de";
    }

    private Activity login(boolean fromMain, String mail, String password) {
        // The extra tells LoginActivity where it came from: the tests expect true to end in the
        // menu and false to go on to upload the order.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("Comes_from_main_activity", fromMain);
        Activity login = launch(intent).get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText(mail);
        ((EditText) login.findViewById(R.id.pw_edittext)).setText(password);
        // click also idles the main looper, so results that need no network answer are already
        // visible when it returns.
        click(login, R.id.login_button);
        return login;
    }

    /**
     * An order as the report screens leave it in Auftrag, with one photo on disk.
     */
    static void fillOrder(Auftrag auftrag, File folder) throws IOException {
        File photo = new File(folder, "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The third value, 10, is the sum 2 + 8 that comes back as "gestrichen, glatt, ", and 3.5
        // and 2.0 come back as the width and height.
        auftrag.setGraffitiImage(0, 2, 10, 3.5, 2.0);
        auftrag.setGraffitiImageBitmap(0, photo.getAbsolutePath());
        auftrag.setObjektArt(5);
        auftrag.setAdress("Hauptstraße 1", "10115", "Berlin");
        auftrag.setGeschaedigterName("");
        auftrag.setGeschaedigterTel("");
        auftrag.setGeschaedigterNotiz("");
        auftrag.setKontaktName("Erika Muster");
        auftrag.setKontaktTel("0301234");
        auftrag.setKontaktNotiz("");
    }

    /**
     * The newest stored order, or null.
     */
    static JSONObject storedOrder(Path data, String email) throws Exception {
        // Only .json files count; the image files stored beside them are skipped.
        File[] orders = data.resolve("orders").toFile().listFiles((dir, name) -> name.endsWith(".json"));
        JSONObject found = null;
        for (File order : orders) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(order.toPath()), StandardCharsets.UTF_8));
            // Matching on the address keeps orders from other tests' accounts out.
            if (json.getString("email").equals(email))
                found = json;
        }
        return found;
    }

    @Test
    public void loginFromMenuWithTheMailedPassword() throws Exception {
        String password = registered(email);
        Activity login = login(true, email, password);
        // The network answer arrives off the main thread, so the test waits until the screen
        // finishes, which shows the login call was handled.
        await(() -> login.isFinishing());

        assertTrue(UserCompat.isUserLoggedIn(app));
        assertEquals(email, UserCompat.getEmail(app));
        assertStarted(MainActivity.class);
    }

    @Test
    public void loginErrorsKeepTheUserOnTheScreen() throws Exception {
        registered(email);
        Activity login = login(true, email, "falsch123");
        // A wrong password shows this message, clears only the password field and re-enables the
        // button for another try.
        await(() -> "Email or password are incorrect!".equals(toast()));
        assertEquals("", ((EditText) login.findViewById(R.id.pw_edittext)).getText().toString());
        assertTrue(login.findViewById(R.id.login_button).isEnabled());

        // The backend is stricter than the app's check, and answers 1000.
        login = login(true, "user@host.x", "geheim");
        await(() -> "Incorrect email format!".equals(toast()));
        assertEquals("", ((EditText) login.findViewById(R.id.email_edittext)).getText().toString());

        // Rejected by the app, without asking the backend.
        login(true, "kein-at-zeichen", "geheim");
        // No await here: the app's own check fails before any request, so the toast is already
        // there once click returns. Both the missing at sign and the three-letter password trigger
        // it.
        assertEquals("Incorrect email format or password to short!", toast());
        login(true, email, "abc");
        assertEquals("Incorrect email format or password to short!", toast());

        // Pointing the app at this address makes the request fail, so the generic error path runs;
        // backend() in the next test's setup sets api.url back.
        System.setProperty("api.url", "http://127.0.0.1:9/api.php");
        login = login(true, email, "geheim");
        // The lambda needs a variable that is never reassigned, and login changes.
        Activity screen = login;
        await(() -> screen.findViewById(R.id.login_button).isEnabled());
        assertEquals("Something went wrong", toast());
        assertFalse(UserCompat.isUserLoggedIn(app));
    }

    @Test
    public void loginFromTheReportUploadsTheOrder() throws Exception {
        // The order is filled before logging in so that the upload after a report login has data;
        // the photo is written to the cache folder.
        fillOrder(Auftrag.getInstance(app), app.getCacheDir());
        String password = registered(email);
        Activity login = login(false, email, password);
        await(() -> login.isFinishing());

        assertStarted(VielenDankActivity.class);
        JSONObject order = storedOrder(data, email);
        assertEquals("Zug", order.getString("building"));
        assertEquals("Naturstein", order.getString("g1_surface"));
        // 10 is gestrichen 8 plus glatt 2, named highest flag first, as DecoderTest shows.
        assertEquals("gestrichen, glatt, ", order.getString("g1_habit"));
        assertEquals("3.5", order.getString("g1_width"));
        assertEquals("2.0", order.getString("g1_height"));
        assertEquals("Hauptstraße 1", order.getString("graffiti_street"));
        assertEquals("Erika Muster", order.getString("contact_name"));
        byte[] image = Files.readAllBytes(data.resolve("orders").resolve(order.getString("image_1")));
        // 0xFF 0xD8 starts a JPEG, so the PNG photo was re-encoded before the upload.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        // The order is cleared once it is stored.
        assertEquals(0, Auftrag.getInstance(app).getGraffitiImages().length());
    }

    @Test
    public void absendenWhenLoggedInUploadsTheOrder() throws Exception {
        fillOrder(Auftrag.getInstance(app), app.getCacheDir());
        registered(email);
        // logInUser sets the local login state directly, so OptionalesActivity sends without
        // opening the login screen.
        UserCompat.logInUser(app, email);
        Activity optionales = open(OptionalesActivity.class);
        ((EditText) optionales.findViewById(R.id.ansp_name_edittext)).setText("Max Meier");
        // The contact name typed here replaces the one fillOrder set.
        click(optionales, R.id.absenden);
        await(() -> optionales.isFinishing());

        assertStarted(VielenDankActivity.class);
        assertEquals("Max Meier", storedOrder(data, email).getString("contact_name"));
        assertEquals(0, Auftrag.getInstance(app).getGraffitiImages().length());
    }

    @Test
    public void absendenForAnAccountThatTheBackendLacksKeepsTheOrder() throws Exception {
        fillOrder(Auftrag.getInstance(app), app.getCacheDir());
        // Logged in locally but never registered with the backend, so the backend rejects the
        // upload.
        UserCompat.logInUser(app, email);
        Activity optionales = open(OptionalesActivity.class);
        click(optionales, R.id.absenden);
        // The send button being enabled again marks that the failed answer has been handled.
        await(() -> optionales.findViewById(R.id.absenden).isEnabled());

        assertEquals("Error uploading data", toast());
        assertFalse(optionales.isFinishing());
        // The single image is kept, so the report can be sent again.
        assertEquals(1, Auftrag.getInstance(app).getGraffitiImages().length());
        assertEquals(null, storedOrder(data, email));
    }

    private Activity register(boolean fromMain, String mail) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("Comes_from_main_activity", fromMain);
        // bottom_layout on the login screen leads to registration; the started intent is checked
        // and then launched by hand, since Robolectric only records it.
        click(launch(intent).get(), R.id.bottom_layout);
        Intent next = lastStarted();
        assertEquals(RegistrierungActivity.class.getName(), next.getComponent().getClassName());
        Activity registration = launch(next).get();
        ((EditText) registration.findViewById(R.id.email_edittext)).setText(mail);
        click(registration, R.id.registrieren_button);
        return registration;
    }

    @Test
    public void registrationFromTheReportLogsInAndUploadsTheOrder() throws Exception {
        fillOrder(Auftrag.getInstance(app), app.getCacheDir());
        Activity registration = register(false, email);
        await(() -> registration.isFinishing());

        assertTrue(UserCompat.isUserLoggedIn(app));
        // The app sends no password; the backend mails one, eight characters long.
        assertEquals(8, passwordFromOutbox(email).length());
        assertStarted(VielenDankActivity.class);
        assertEquals("Zug", storedOrder(data, email).getString("building"));
    }

    @Test
    public void registrationFromTheMenuLogsIn() throws Exception {
        register(true, email);
        await(() -> UserCompat.isUserLoggedIn(app));

        assertEquals(email, UserCompat.getEmail(app));
        assertEquals(8, passwordFromOutbox(email).length());
    }

    @Test
    public void registrationErrorsClearTheAddress() throws Exception {
        registered(email);
        Activity registration = register(true, email);
        // A second registration of the same address gives this message and clears the field.
        await(() -> "Email already in use!".equals(toast()));
        assertEquals("", ((EditText) registration.findViewById(R.id.email_edittext)).getText().toString());

        // This address passes the app's check, but the backend refuses it.
        registration = register(true, "user@host.x");
        await(() -> "Incorrect email format!".equals(toast()));
        assertTrue(registration.findViewById(R.id.registrieren_button).isEnabled());
        assertFalse(UserCompat.isUserLoggedIn(app));
    }
}
