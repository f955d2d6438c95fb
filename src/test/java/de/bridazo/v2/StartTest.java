package de.bridazo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import de.bridazo.v2.Activities.BackgroundActivity;
import de.bridazo.v2.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsBackdropAndOpensMainMenu() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.bridazo.v2");
        Activity backdrop = Host.launch(launcher).get();
        assertTrue(backdrop instanceof BackgroundActivity);
        assertSame(backdrop, BackgroundActivity.getIstance());

        Activity menu = Host.startNext();
        assertTrue(menu instanceof MainActivity);
        assertEquals(Arrays.asList("Graffiti melden", "Graffitischäden an Gebäuden melden und entfernen lassen",
                "Schaden melden", "Anleitung", "Kontakt", "Über", "Login"), Host.texts(menu.getWindow().getDecorView()));
    }
}
