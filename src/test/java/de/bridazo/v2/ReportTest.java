package de.bridazo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

    private static View entry(Activity report, int index) {
        return ((ViewGroup) report.findViewById(R.id.graffitis_list)).getChildAt(index);
    }

    private static int entries(Activity report) {
        return ((ViewGroup) report.findViewById(R.id.graffitis_list)).getChildCount();
    }

    /**
     * Opens the picker that the screen asked for, taps the rows and Speichern, and hands the
     * result back as Android does: the screen pauses while the picker shows.
     */
    static Intent pick(ActivityController<? extends Activity> screen, int... rows) {
        Intent request = lastStarted();
        Activity picker = launch(request).get();
        for (int row : rows)
            click(picker, row);
        click(picker, R.id.speichern_button);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        screen.pause();
        shadowOf(screen.get()).receiveResult(request, Activity.RESULT_OK, result);
        screen.resume();
        idle();
        return result;
    }

    static void writePhoto(OutputStream out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * The camera app: writes the photo where the screen asked and returns.
     */
    private void takePhoto(ActivityController<? extends Activity> screen) throws IOException {
        Intent capture = lastStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(app.getContentResolver().openOutputStream(output));
        screen.pause();
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        screen.resume();
        idle();
    }

    @Test
    public void schadensmeldungCollectsEntriesIntoTheOrder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SchadensmeldungActivity> report = launch(new Intent(app, SchadensmeldungActivity.class));
        click(report.get(), R.id.weiteres_graffiti_button);
        assertEquals(2, entries(report.get()));

        // The second entry: Untergrund, Oberflaeche, size and photo.
        entry(report.get(), 1).findViewById(R.id.untergrund_touch_layout).performClick();
        Intent untergrund = pick(report, R.id.beton_touch_layout);
        assertEquals(1, untergrund.getIntExtra("id", -1));
        entry(report.get(), 1).findViewById(R.id.oberflaeche_touch_layout).performClick();
        pick(report, R.id.rau_touch_layout, R.id.gestrichen_touch_layout);
        ((SeekBar) entry(report.get(), 1).findViewById(R.id.breite_graffiti_seekbar)).setProgress(5);
        ((SeekBar) entry(report.get(), 1).findViewById(R.id.hoehe_graffiti_seekbar)).setProgress(2);
        entry(report.get(), 1).findViewById(R.id.camera_image).performClick();
        takePhoto(report);

        assertTrue(((CheckBox) entry(report.get(), 1).findViewById(R.id.check_finished)).isChecked());
        assertFalse(((CheckBox) entry(report.get(), 0).findViewById(R.id.check_finished)).isChecked());
        report.pause();
        JSONObject second = Auftrag.getInstance(app).getGraffitiImages().getJSONObject(1);
        assertEquals(3, second.getInt("Untergrund"));
        assertEquals(12, second.getInt("Oberflaeche"));
        assertEquals(3.0, second.getDouble("Breite"), 0);
        assertEquals(1.5, second.getDouble("Hoehe"), 0);
        assertTrue(new File(second.getString("Image")).isFile());
        assertEquals(0, Auftrag.getInstance(app).getGraffitiImages().getJSONObject(0).getInt("Untergrund"));

        // Leaving and coming back keeps every entry.
        report.stop().destroy();
        Activity again = open(SchadensmeldungActivity.class);
        assertEquals(2, entries(again));
        assertTrue(((CheckBox) entry(again, 1).findViewById(R.id.check_finished)).isChecked());
        assertEquals("3.0 m", ((android.widget.TextView) entry(again, 1).findViewById(R.id.breite_graffiti_num)).getText().toString());
    }

    @Test
    public void schadensmeldungHoldsOneToFourEntries() {
        Activity report = open(SchadensmeldungActivity.class);
        for (int i = 0; i < 4; i++)
            click(report, R.id.weiteres_graffiti_button);
        assertEquals(4, entries(report));
        assertEquals(View.GONE, report.findViewById(R.id.weiteres_graffiti_button_layout).getVisibility());

        click(entry(report, 3), R.id.loeschen);
        assertEquals(3, entries(report));
        assertEquals(View.VISIBLE, report.findViewById(R.id.weiteres_graffiti_button_layout).getVisibility());
        for (int i = 0; i < 3; i++)
            click(entry(report, 0), R.id.loeschen);
        // Deleting the last entry leaves a fresh empty one.
        assertEquals(1, entries(report));
        assertEquals(1, Auftrag.getInstance(app).getGraffitiImages().length());
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    @Test
    public void schadensmeldungGoesOnOnlyWithCompleteEntries() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SchadensmeldungActivity> report = launch(new Intent(app, SchadensmeldungActivity.class));
        click(report.get(), R.id.weiter);
        assertEquals("Du hast nicht alle Parameter Angegeben", toast());

        entry(report.get(), 0).findViewById(R.id.untergrund_touch_layout).performClick();
        pick(report, R.id.ziegel_touch_layout);
        entry(report.get(), 0).findViewById(R.id.oberflaeche_touch_layout).performClick();
        pick(report, R.id.glatt_touch_layout);
        click(report.get(), R.id.weiter);
        assertEquals(null, lastStarted());

        entry(report.get(), 0).findViewById(R.id.camera_image).performClick();
        takePhoto(report);
        click(report.get(), R.id.weiter);
        assertStarted(GebaeudeuebersichtActivity.class);
    }

    /**
     * The device's media store: each new entry is a file in the app's external folder.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            files.add(new File(getContext().getExternalFilesDir(null), values.getAsString(MediaStore.Images.Media.TITLE) + ".png"));
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (int i = 0; i < files.size(); i++)
                if (!uri.getLastPathSegment().matches("\\d+") || ContentUris.parseId(uri) == i + 1)
                    cursor.addRow(new Object[]{files.get(i).getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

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
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<SchadensmeldungActivity> report = launch(new Intent(app, SchadensmeldungActivity.class));
        click(entry(report.get(), 0), R.id.camera_image);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, lastStarted().getAction());

        // The user grants the permission that the screen asked for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        takePhoto(report);

        String image = Auftrag.getInstance(app).getGraffitiImages().getJSONObject(0).getString("Image");
        assertEquals(new File(app.getExternalFilesDir(null), "image1.png").getAbsolutePath(), image);
        assertTrue(new File(image).length() > 0);
    }
}
