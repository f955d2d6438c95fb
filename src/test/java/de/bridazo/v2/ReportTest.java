/*
 * Walks the damage report's steps as a user would (graffiti entries, the Untergrund and
 * Oberflaeche pickers, Gebaeudeuebersicht, Standort and Optionales) and checks what each step
 * writes into the Auftrag singleton. Helpers act as the other apps a step calls: pick launches the
 * picker intent the screen just started and feeds its result back through answer, takePhoto writes
 * a PNG to the EXTRA_OUTPUT uri of the camera intent, MediaStoreProvider maps media store rows to
 * files, and the shadow LocationManager supplies GPS fixes. Order matters: a screen must have just
 * started its request, because both helpers read it with lastStarted. answer pauses the screen
 * before delivering the result, since a screen reacts to returns on resume.
 */
package de.bridazo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import de.bridazo.v2.Activities.LoginActivity;
import de.bridazo.v2.Activities.OptionalesActivity;
import de.bridazo.v2.Activities.StandortActivity;
import de.bridazo.v2.Utils.BitmapUtils;
import org.robolectric.shadows.ShadowAlertDialog;
import java.time.Duration;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import de.bridazo.v2.Activities.GebaeudeuebersichtActivity;
import de.bridazo.v2.Activities.OberflaecheActivity;
import de.bridazo.v2.Activities.SchadensmeldungActivity;
import de.bridazo.v2.Activities.UntergrundActivity;
import de.bridazo.v2.Model.Auftrag;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The report's steps as a user goes through them; the tests play the camera, the media store and
 * the location provider.
 */
public class ReportTest extends Host {

    /**
     * Each child of graffitis_list is one graffiti entry, in order; ViewGroup.getChildAt gives
     * null past the end.
     */
    private static View entry(Activity report, int index) {
        return ((ViewGroup) report.findViewById(R.id.graffitis_list)).getChildAt(index);
    }

    private static int entries(Activity report) {
        return ((ViewGroup) report.findViewById(R.id.graffitis_list)).getChildCount();
    }

    /**
     * Opens the picker that the screen asked for, taps the rows and Speichern, and hands the
     * result back.
     */
    static Intent pick(ActivityController<? extends Activity> screen, int... rows) {
        // The request carries the screen's extras, such as the entry id, so the picker sees the
        // same state it would after a real tap.
        Intent request = lastStarted();
        Activity picker = launch(request).get();
        for (int row : rows)
            click(picker, row);
        // Speichern sets the result and finishes the picker, which the next line checks.
        click(picker, R.id.speichern_button);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The result goes back with RESULT_OK under the original request, so the screen can match
        // it to its request code.
        answer(screen, request, result);
        return result;
    }

    /**
     * Hands a result back as Android does: the screen was paused while the other app showed.
     */
    static void answer(ActivityController<? extends Activity> screen, Intent request, Intent result) {
        // Android pauses a screen while another app shows and delivers the result before onResume,
        // so the screen's return handling runs in that order here too.
        screen.pause();
        shadowOf(screen.get()).receiveResult(request, Activity.RESULT_OK, result);
        screen.resume();
        idle();
    }

    static void writePhoto(OutputStream out, int color) throws IOException {
        // A 64×48 PNG of one colour; the colour tells which picture a screen kept, e.g. blue from
        // the camera against red from another app.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing the stream completes the file before the screen reads it.
        out.close();
    }

    /**
     * The camera app: writes the photo where the screen asked and returns.
     */
    private void takePhoto(ActivityController<? extends Activity> screen) throws IOException {
        Intent capture = lastStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A real camera answers with no data intent and leaves the photo at EXTRA_OUTPUT, hence
        // the null result.
        writePhoto(app.getContentResolver().openOutputStream(output), Color.BLUE);
        answer(screen, capture, null);
    }

    @Test
    public void schadensmeldungCollectsEntriesIntoTheOrder() throws Exception {
        // Granting storage up front makes the camera tap start the camera directly instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SchadensmeldungActivity> report = launch(new Intent(app, SchadensmeldungActivity.class));
        click(report.get(), R.id.weiteres_graffiti_button);
        // The screen opens with one entry, and the button adds a second.
        assertEquals(2, entries(report.get()));

        // The second entry: Untergrund, Oberflaeche, size and photo.
        click(entry(report.get(), 1), R.id.untergrund_touch_layout);
        Intent untergrund = pick(report, R.id.beton_touch_layout);
        // The picker echoes the entry index as "id", which routes its result to entry 1.
        assertEquals(1, untergrund.getIntExtra("id", -1));
        click(entry(report.get(), 1), R.id.oberflaeche_touch_layout);
        // Oberflaeche allows several choices, so both rows are tapped before saving.
        pick(report, R.id.rau_touch_layout, R.id.gestrichen_touch_layout);
        ((SeekBar) entry(report.get(), 1).findViewById(R.id.breite_graffiti_seekbar)).setProgress(5);
        ((SeekBar) entry(report.get(), 1).findViewById(R.id.hoehe_graffiti_seekbar)).setProgress(2);
        click(entry(report.get(), 1), R.id.camera_image);
        takePhoto(report);

        // All four parts set (Untergrund, Oberflaeche, size, photo) tick the finished box; the
        // untouched first entry stays unticked.
        assertTrue(((CheckBox) entry(report.get(), 1).findViewById(R.id.check_finished)).isChecked());
        assertFalse(((CheckBox) entry(report.get(), 0).findViewById(R.id.check_finished)).isChecked());
        // Each return rebuilds the entries; only those on screen stay, also after a recreation.
        report.recreate();
        assertEquals(2, report.get().getFragmentManager().getFragments().size());
        // Auftrag is read after pause, the point at which the screen has handed its entries over.
        report.pause();
        JSONObject second = Auftrag.getInstance(app).getGraffitiImages().getJSONObject(1);
        // Beton is stored as 3. Rau and gestrichen give 12 = 4 + 8, with gestrichen 8 as shown by
        // the Oberflaeche test below, so rau is 4.
        assertEquals(3, second.getInt("Untergrund"));
        assertEquals(12, second.getInt("Oberflaeche"));
        // Progress 5 and 2 come out as 3.0 and 1.5, both fitting 0.5 m plus 0.5 m per step.
        assertEquals(3.0, second.getDouble("Breite"), 0);
        assertEquals(1.5, second.getDouble("Hoehe"), 0);
        assertTrue(new File(second.getString("Image")).isFile());
        // An entry with no Untergrund chosen stores 0.
        assertEquals(0, Auftrag.getInstance(app).getGraffitiImages().getJSONObject(0).getInt("Untergrund"));

        // Leaving and coming back keeps every entry.
        report.stop().destroy();
        // The new instance rebuilds both entries from what Auftrag kept.
        Activity again = open(SchadensmeldungActivity.class);
        assertEquals(2, entries(again));
        assertTrue(((CheckBox) entry(again, 1).findViewById(R.id.check_finished)).isChecked());
        // The width label shows one decimal followed by " m".
        assertEquals("3.0 m", ((android.widget.TextView) entry(again, 1).findViewById(R.id.breite_graffiti_num)).getText().toString());
    }

    @Test
    public void schadensmeldungHoldsOneToFourEntries() {
        Activity report = open(SchadensmeldungActivity.class);
        // Four taps from the one initial entry give four entries, not five, so the count is capped
        // at four and the add button hides.
        for (int i = 0; i < 4; i++)
            click(report, R.id.weiteres_graffiti_button);
        assertEquals(4, entries(report));
        assertEquals(View.GONE, report.findViewById(R.id.weiteres_graffiti_button_layout).getVisibility());

        // Removing one entry below the cap shows the add button again.
        click(entry(report, 3), R.id.loeschen);
        assertEquals(3, entries(report));
        assertEquals(View.VISIBLE, report.findViewById(R.id.weiteres_graffiti_button_layout).getVisibility());
        // Entry 0 is deleted three times, which removes every entry left.
        for (int i = 0; i < 3; i++)
            click(entry(report, 0), R.id.loeschen);
        // Deleting the last entry leaves a fresh empty one.
        assertEquals(1, entries(report));
        assertEquals(1, Auftrag.getInstance(app).getGraffitiImages().length());
    }

    /**
     * Entry views repeat the same ids, so the search starts at the given view and finds that
     * entry's button rather than the first match in the activity.
     */
    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    @Test
    public void schadensmeldungGoesOnOnlyWithCompleteEntries() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SchadensmeldungActivity> report = launch(new Intent(app, SchadensmeldungActivity.class));
        click(report.get(), R.id.weiter);
        // An empty entry is refused with this toast and no next step.
        assertEquals("Du hast nicht alle Parameter Angegeben", toast());

        click(entry(report.get(), 0), R.id.untergrund_touch_layout);
        pick(report, R.id.ziegel_touch_layout);
        click(entry(report.get(), 0), R.id.oberflaeche_touch_layout);
        pick(report, R.id.glatt_touch_layout);
        click(report.get(), R.id.weiter);
        // Untergrund and Oberflaeche without a photo still start nothing.
        assertEquals(null, lastStarted());

        click(entry(report.get(), 0), R.id.camera_image);
        takePhoto(report);
        click(report.get(), R.id.weiter);
        assertStarted(GebaeudeuebersichtActivity.class);
    }

    /**
     * The device's media store: each new entry is a file in the app's external folder.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Row ids are list position plus one, so the first insert gets id 1.
         */
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the path is recorded, named from the TITLE value; the file itself appears when
            // the uri is opened for writing.
            files.add(new File(getContext().getExternalFilesDir(null), values.getAsString(MediaStore.Images.Media.TITLE) + ".png"));
            // The returned uri is the table uri plus the new id, e.g. the second insert ends in
            // /2.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // A uri ending in a number selects that one row; any other uri, such as the table uri,
            // lists every file in insert order.
            for (int i = 0; i < files.size(); i++)
                if (!uri.getLastPathSegment().matches("\\d+") || ContentUris.parseId(uri) == i + 1)
                    cursor.addRow(new Object[]{files.get(i).getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Id 1 maps to files.get(0); the mode string, e.g. "w", becomes ParcelFileDescriptor
            // flags.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void firstPhotoAfterThePermissionGoesThroughTheMediaStore() throws Exception {
        // Registering under the media store authority routes the content resolver's MediaStore
        // calls to this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<SchadensmeldungActivity> report = launch(new Intent(app, SchadensmeldungActivity.class));
        click(entry(report.get(), 0), R.id.camera_image);
        // Without the storage permission the camera tap asks for it instead of starting the
        // camera.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, lastStarted().getAction());

        // The user grants the permission that the screen asked for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant as the system would; the screen then starts the camera itself, which
        // takePhoto checks and answers.
        report.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        takePhoto(report);

        String image = Auftrag.getInstance(app).getGraffitiImages().getJSONObject(0).getString("Image");
        // The provider names files TITLE + ".png", so the screen inserted its first photo with the
        // title image1.
        assertEquals(new File(app.getExternalFilesDir(null), "image1.png").getAbsolutePath(), image);
        assertTrue(new File(image).length() > 0);
    }

    /**
     * A selector view that is visible marks the option as chosen.
     */
    private static boolean marked(Activity picker, int selector) {
        return picker.findViewById(selector).getVisibility() == View.VISIBLE;
    }

    @Test
    public void untergrundPicksOneOfFive() {
        // "options" 3 preselects the third choice, and "id" 2 must come back unchanged.
        Activity picker = launch(new Intent(app, UntergrundActivity.class).putExtra("options", 3).putExtra("id", 2)).get();
        assertTrue(marked(picker, R.id.untergrund_selector_3));

        // Single choice: tapping putz moves the mark from the third selector to the fourth.
        click(picker, R.id.putz_touch_layout);
        assertFalse(marked(picker, R.id.untergrund_selector_3));
        assertTrue(marked(picker, R.id.untergrund_selector_4));
        click(picker, R.id.speichern_button);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, result.getIntExtra("id", -1));
        assertEquals(4, result.getIntExtra("result", -1));
    }

    @Test
    public void oberflaecheReturnsTheSumOfTheChosenFlags() {
        // "options" is a sum of flags: 2 marks selector 1 and 8 marks selector 3.
        Activity picker = launch(new Intent(app, OberflaecheActivity.class).putExtra("options", 2 + 8).putExtra("id", 1)).get();
        assertTrue(marked(picker, R.id.oberflaeche_selector_1));
        assertFalse(marked(picker, R.id.oberflaeche_selector_2));
        assertTrue(marked(picker, R.id.oberflaeche_selector_3));

        // Taps toggle flags: glatt clears 2 and unbehandelt sets 32, leaving 8 + 32 = 40.
        click(picker, R.id.glatt_touch_layout);
        click(picker, R.id.unbehandelt_touch_layout);
        assertFalse(marked(picker, R.id.oberflaeche_selector_1));
        assertTrue(marked(picker, R.id.oberflaeche_selector_5));
        click(picker, R.id.speichern_button);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, result.getIntExtra("id", -1));
        assertEquals(8 + 32, result.getIntExtra("result", -1));
        // 40 decodes to unbehandelt (32) and gestrichen (8), highest flag first, each followed by
        // ", ".
        assertEquals("unbehandelt, gestrichen, ", Decoder.decodeIdToString(Constants.OBERFLAECHE_DECODE, 40));
    }

    @Test
    public void gebaeudeuebersichtNeedsObjectTypeAndPhoto() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<GebaeudeuebersichtActivity> step = launch(new Intent(app, GebaeudeuebersichtActivity.class));
        click(step.get(), R.id.weiter);
        // This step's missing-input toast uses a lowercase "angegeben", unlike the report
        // screen's.
        assertEquals("Du hast nicht alle Parameter angegeben", toast());

        click(step.get(), R.id.object_art_touch_layout);
        pick(step, R.id.auto_touch_layout);
        // Auto is stored as object type 6, which the reopened picker later marks as selector 6.
        assertEquals(6, Auftrag.getInstance(app).getObjectArt());
        click(step.get(), R.id.weiter);
        assertEquals("Du hast kein Übersichtsfoto hinzugefügt", toast());

        click(step.get(), R.id.ubersicht_image);
        // Another picture lands in the media store while the camera runs, such as its own copy.
        Uri other = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writePhoto(app.getContentResolver().openOutputStream(other), Color.RED);
        takePhoto(step);
        // The overview photo is kept in Auftrag as a string and decoded back to a bitmap here.
        Bitmap overview = BitmapUtils.StringToBitMap(Auftrag.getInstance(app).getUebersichtImage());
        // Thresholds rather than exact values let the colour check tolerate any loss from
        // re-encoding.
        assertTrue(Color.blue(overview.getPixel(8, 8)) > 200 && Color.red(overview.getPixel(8, 8)) < 50);
        click(step.get(), R.id.weiter);
        assertStarted(StandortActivity.class);

        // Reopened, the picker shows the chosen type.
        click(step.get(), R.id.object_art_touch_layout);
        assertTrue(marked(launch(lastStarted()).get(), R.id.untergrund_selector_6));
    }

    /**
     * Enables GPS only and taps top_layout to ask for the location; an accuracy of 0 or less sends
     * no fix.
     */
    private ActivityController<StandortActivity> locate(float accuracy) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<StandortActivity> step = launch(new Intent(app, StandortActivity.class));
        click(step.get(), R.id.top_layout);
        if (accuracy > 0)
            simulateFix(accuracy);
        return step;
    }

    /**
     * The fix is stamped with the current time so the screen sees a fresh reading.
     */
    private void simulateFix(float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    @Test
    public void standortTakesAGpsFixOf50MetresOrBetter() {
        // 50 m is taken while 50.1 m is refused in the next test, so the limit includes 50 m.
        ActivityController<StandortActivity> step = locate(50f);
        Auftrag auftrag = Auftrag.getInstance(app);
        assertTrue(auftrag.isSavedCoordinates() && auftrag.isUseCoordinates());
        assertEquals(52.52, auftrag.getLat(), 0);
        assertEquals(13.405, auftrag.getLon(), 0);
        assertTrue(((CheckBox) step.get().findViewById(R.id.check_box)).isChecked());
        // A good fix moves on to Optionales without a further tap.
        assertStarted(OptionalesActivity.class);
    }

    @Test
    public void standortOffersARetryForAWorseFixOrNone() throws Exception {
        locate(50.1f);
        assertFalse(Auftrag.getInstance(app).isSavedCoordinates());
        assertEquals(null, lastStarted());
        // A fix worse than 50 m saves nothing and shows this retry dialog instead.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cannot get location or to hight accuracy, try again.", shadowOf(retry).getMessage().toString());
        retry.dismiss();

        // With no fix at all, MyLocation gives up after 10 seconds.
        locate(0);
        // Waits until a dialog other than the earlier retry is latest and is not the progress
        // dialog that shows while waiting.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != retry && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(retry.getClass(), ShadowAlertDialog.getLatestAlertDialog().getClass());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // That ends the request: a fix that comes later is not taken.
        simulateFix(10f);
        // The late 10 m fix saves nothing and starts nothing.
        assertFalse(Auftrag.getInstance(app).isSavedCoordinates());
        assertEquals(null, lastStarted());
    }

    @Test
    public void standortTakesATypedAddress() {
        ActivityController<StandortActivity> step = launch(new Intent(app, StandortActivity.class));
        click(step.get(), R.id.weiter);
        assertEquals("Du hast keinen Standort angegeben", toast());
        // The coordinates box stays disabled while no fix was taken.
        assertFalse(((CheckBox) step.get().findViewById(R.id.check_box)).isEnabled());

        ((EditText) step.get().findViewById(R.id.stadtort_straße_edittext)).setText("Hauptstraße 1");
        ((EditText) step.get().findViewById(R.id.stadtort_plz_edittext)).setText("10115");
        ((EditText) step.get().findViewById(R.id.stadtort_ort_edittext)).setText("Berlin");
        // Street, postcode and town are enough to go on without GPS.
        click(step.get(), R.id.weiter);
        assertStarted(OptionalesActivity.class);
        step.pause().stop().destroy();

        // Reopening the screen refills the fields from Auftrag.
        Activity again = open(StandortActivity.class);
        assertEquals("Berlin", ((EditText) again.findViewById(R.id.stadtort_ort_edittext)).getText().toString());
        assertEquals("Hauptstraße 1", Auftrag.getInstance(app).getStreet());
    }

    @Test
    public void optionalesKeepsPanelsAndFields() {
        ActivityController<OptionalesActivity> step = launch(new Intent(app, OptionalesActivity.class));
        View panel = step.get().findViewById(R.id.ansprechpartner_collapse);
        assertEquals(View.GONE, panel.getVisibility());
        ((Switch) step.get().findViewById(R.id.ansprechpartner_switch)).setChecked(true);
        // Advancing the main looper by one second lets the panel's expand run before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((Switch) step.get().findViewById(R.id.geschaedigter_switch)).setChecked(true);
        ((Switch) step.get().findViewById(R.id.geschaedigter_switch)).setChecked(false);
        // Switching on and off again leaves the panel collapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, step.get().findViewById(R.id.geschaedigter_collapse).getVisibility());

        int[] fields = {R.id.gesch_name_edittext, R.id.gesch_tele_edittext, R.id.gesch_notice_edittext,
                R.id.ansp_name_edittext, R.id.ansp_tele_edittext, R.id.ansp_notice_edittext};
        // Each field gets text built from its own id, so a mix-up between fields fails the later
        // check.
        for (int field : fields)
            ((EditText) step.get().findViewById(field)).setText("Text " + field);
        step.pause().stop().destroy();

        Activity again = open(OptionalesActivity.class);
        for (int field : fields)
            assertEquals("Text " + field, ((EditText) again.findViewById(field)).getText().toString());
        assertTrue(((Switch) again.findViewById(R.id.ansprechpartner_switch)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ansprechpartner_collapse).getVisibility());
        // The switch last set to off is stored as false in Auftrag.
        assertFalse(Auftrag.getInstance(app).isGeschaedigter());

        // Logged out, Absenden asks for the login first.
        click(again, R.id.absenden);
        Intent login = lastStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default true makes the check fail if the extra is missing; false tells the login it
        // was opened from the report rather than from the menu.
        assertFalse(login.getBooleanExtra("Comes_from_main_activity", true));
    }
}
