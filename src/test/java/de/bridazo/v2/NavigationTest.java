/*
 * Drives the app's screens under Robolectric and checks where their buttons and system back lead,
 * which backdrop image each shows, and what the menu, contact, about and thank-you screens do. The
 * SCREENS table feeds two loop tests: one opens every row's screen several times to check its
 * back, menu and backdrop columns, the other destroys the backdrop first and checks that each
 * screen hands itself to BackgroundActivity. The tests share the backdrop activity and the static
 * MainActivity.comesFromState, which the menu button sets and the menu's report entry reads and
 * resets to 0.
 */
package de.bridazo.v2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import de.bridazo.v2.Activities.AnleitungActivity;
import de.bridazo.v2.Activities.BackgroundActivity;
import de.bridazo.v2.Activities.GebaeudeuebersichtActivity;
import de.bridazo.v2.Activities.KontaktActivity;
import de.bridazo.v2.Activities.LoginActivity;
import de.bridazo.v2.Activities.MainActivity;
import de.bridazo.v2.Activities.OptionalesActivity;
import de.bridazo.v2.Activities.RegistrierungActivity;
import de.bridazo.v2.Activities.SchadensmeldungActivity;
import de.bridazo.v2.Activities.StandortActivity;
import de.bridazo.v2.Activities.UeberActivity;
import de.bridazo.v2.Activities.VielenDankActivity;
import de.bridazo.v2.User.UserCompat;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The main menu, the information screens and the ways between the screens.
 */
public class NavigationTest extends Host {

    /**
     * The index in this array is the image number that setImage takes and backdropShown returns,
     * and column 4 of SCREENS uses the same numbers.
     */
    private static final int[] BACKDROPS = {R.drawable.backgroung, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6};

    /**
     * Each screen: its back button and where it leads (system back leads there too), its menu
     * button, its backdrop (-1: it keeps the current one) and the report step it leaves for the menu.
     */
    private static final Object[][] SCREENS = {
            {AnleitungActivity.class, R.id.anleitung_back_button, MainActivity.class, R.id.anleitung_menue_button, 0, 0},
            {KontaktActivity.class, R.id.kontakt_back_button, MainActivity.class, R.id.kontakt_menue_button, 0, 0},
            {UeberActivity.class, R.id.ueber_back_button, MainActivity.class, R.id.ueber_menue_button, 0, 0},
            {VielenDankActivity.class, 0, MainActivity.class, R.id.menue_button, 5, 0},
            {SchadensmeldungActivity.class, R.id.schadensmeldung_back_button, MainActivity.class, R.id.schadensmeldung_menue_button, 1, 0},
            {GebaeudeuebersichtActivity.class, R.id.back_button, SchadensmeldungActivity.class, R.id.menue_button, 2, 1},
            {StandortActivity.class, R.id.back_button, GebaeudeuebersichtActivity.class, R.id.menue_button, 3, 2},
            {OptionalesActivity.class, R.id.back_button, StandortActivity.class, R.id.menue_button, 4, 3},
            {LoginActivity.class, R.id.back_button, MainActivity.class, R.id.menue_button, -1, 0},
            {RegistrierungActivity.class, R.id.back_button, LoginActivity.class, R.id.menue_button, -1, 0},
    };

    /**
     * Reads the resource the current ViewSwitcher child's drawable was loaded from, through the
     * Robolectric shadow, and maps it back to its BACKDROPS index; an image from none of these
     * resources gives -1.
     */
    private int backdropShown() {
        ViewSwitcher switcher = backdrop.get().findViewById(R.id.background_switcher);
        int resource = shadowOf(((ImageView) switcher.getCurrentView()).getDrawable()).getCreatedFromResId();
        for (int i = 0; i < BACKDROPS.length; i++)
            if (BACKDROPS[i] == resource)
                return i;
        return -1;
    }

    /**
     * The table is Object[][], so the class in column 0 needs an unchecked cast; every row stores
     * an Activity class there.
     */
    private Activity open(Object[] screen) {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
        return open(type);
    }

    @Test
    public void everyScreenLeadsBackAndToTheMenu() {
        for (Object[] screen : SCREENS) {
            String name = ((Class<?>) screen[0]).getSimpleName();
            int image = (Integer) screen[4];
            // The starting image always differs from the expected one, so the check proves the
            // screen switched it: VielenDank expects 5 and starts from 0, all other rows start
            // from 5, and rows with -1 must leave that 5 in place.
            int before = image == 5 ? 0 : 5;
            backdrop.get().setImage(before);
            Activity activity = open(screen);
            assertEquals(name, image == -1 ? before : image, backdropShown());

            // A 0 in column 1 means the screen has no back button (only VielenDank), so only
            // system back is checked for it.
            if ((Integer) screen[1] != 0) {
                click(activity, (Integer) screen[1]);
                assertTrue(name, activity.isFinishing());
                assertStarted((Class<?>) screen[2]);
            }
            // The back click finished the previous instance, so a fresh one is opened for system
            // back.
            activity = open(screen);
            activity.onBackPressed();
            assertTrue(name, activity.isFinishing());
            assertStarted((Class<?>) screen[2]);

            // The menu's report entry resumes the step that the menu button was pressed on.
            click(open(screen), (Integer) screen[3]);
            // Report steps record their own index (Gebaeudeuebersicht 1, Standort 2, Optionales
            // 3); every other screen records 0.
            assertEquals(name, screen[5], MainActivity.comesFromState);
            Activity menu = startNext();
            assertTrue(menu instanceof MainActivity);
            click(menu, R.id.main_melden_button);
            Class<?>[] steps = {SchadensmeldungActivity.class, GebaeudeuebersichtActivity.class,
                    StandortActivity.class, OptionalesActivity.class};
            // comesFromState indexes this array, e.g. the Optionales row records 3 and the report
            // entry must start OptionalesActivity.
            assertStarted(steps[(Integer) screen[5]]);
            assertEquals(0, MainActivity.comesFromState);
        }
    }

    @Test
    public void withoutTheBackdropAScreenStartsItFirst() {
        // With the backdrop gone, every screen in the loop finds none when it opens.
        backdrop.pause().stop().destroy();
        for (Object[] screen : SCREENS) {
            Activity activity = open(screen);
            assertTrue(activity.isFinishing());
            // The screen finishes at once and starts BackgroundActivity, naming itself under
            // RUN_ACTIVITY_KEY.
            Intent intent = lastStarted();
            assertEquals(BackgroundActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(((Class<?>) screen[0]).getName(), intent.getStringExtra(Constants.RUN_ACTIVITY_KEY));

            // The backdrop then starts the screen on top of it.
            ActivityController<Activity> started = launch(intent);
            assertStarted((Class<?>) screen[0]);
            // Destroying the new backdrop makes the next row find none again.
            started.pause().stop().destroy();
        }
    }

    @Test
    public void menuOpensEachEntry() {
        int[] entries = {R.id.main_anleitung_button, R.id.main_kontakt_button, R.id.main_ueber_button, R.id.main_login_button};
        Class<?>[] screens = {AnleitungActivity.class, KontaktActivity.class, UeberActivity.class, LoginActivity.class};
        // Untouched, the backdrop shows its first image.
        assertEquals(0, backdropShown());
        for (int i = 0; i < entries.length; i++) {
            Activity menu = open(MainActivity.class);
            click(menu, entries[i]);
            assertTrue(menu.isFinishing());
            assertStarted(screens[i]);
        }
    }

    @Test
    public void menuLogsOutWhenLoggedIn() {
        UserCompat.logInUser(app, "user@example.de");
        Activity menu = open(MainActivity.class);
        Button login = menu.findViewById(R.id.main_login_button);
        assertEquals("Logout", login.getText().toString());

        click(menu, R.id.main_login_button);
        assertFalse(UserCompat.isUserLoggedIn(app));
        assertEquals("Login", login.getText().toString());
        // Logging out starts no screen, unlike the login entry, which opens LoginActivity while
        // logged out.
        assertNull(lastStarted());

        // System back leaves the app, the backdrop with it.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertTrue(backdrop.get().isFinishing());
    }

    @Test
    public void kontaktDialsAndWritesMail() {
        Activity kontakt = open(KontaktActivity.class);
        click(kontakt, R.id.kontakt_button_two);
        Intent dial = lastStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+495550100000"), dial.getData());

        click(kontakt, R.id.kontakt_button_one);
        Intent chooser = lastStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SENDTO mail intent is wrapped in a chooser, so it is read back from the chooser's
        // EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{"info@contact.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void ueberShowsItsPictureWithRoundedTopCorners() {
        Bitmap picture = ((BitmapDrawable) ((ImageView) open(UeberActivity.class).findViewById(R.id.ueber_image)).getDrawable()).getBitmap();
        // Both top corners are transparent while the bottom-left corner and the centre are opaque,
        // so only the top corners are rounded.
        assertEquals(Color.TRANSPARENT, picture.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, picture.getPixel(picture.getWidth() - 1, 0));
        assertEquals(255, Color.alpha(picture.getPixel(0, picture.getHeight() - 1)));
        assertEquals(255, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
    }

    @Test
    public void vielenDankShowsItsPictureAndLeadsToTheMenu() {
        Activity dank = open(VielenDankActivity.class);
        // The thank-you picture is the background of top_layout rather than an ImageView.
        assertTrue(dank.findViewById(R.id.top_layout).getBackground() instanceof BitmapDrawable);
        click(dank, R.id.zum_menue);
        assertTrue(dank.isFinishing());
        assertStarted(MainActivity.class);
    }
}
