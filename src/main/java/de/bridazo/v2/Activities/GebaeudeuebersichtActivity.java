/*
 * Handles the building overview step of an order. The user picks a building type in
 * GebaeudeartActivity and takes an overview photo with the camera app. Both values are written
 * into the shared Auftrag singleton, not kept here. The photo flow starts with a click on the
 * image and goes through a storage permission check to a new media store entry. That entry's URI
 * stays in mCapturedImageURI until onActivityResult reads the file path back from it. Moving on to
 * StandortActivity is gated by the AppController checkInput flag, and back and menu navigation
 * start the neighbouring screen and finish this one.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.bridazo.v2.AppController;
import de.bridazo.v2.Constants;
import de.bridazo.v2.Model.Auftrag;
import de.bridazo.v2.R;
import de.bridazo.v2.Utils.BitmapUtils;

public class GebaeudeuebersichtActivity extends Activity {

    /**
     * Shows the compressed overview photo; it is made visible once Auftrag holds one.
     */
    private ImageView uebersichtImage;
    // The media store entry that the camera app writes the overview photo to; static like
    // SchadensmeldungActivity.resultFile, so it outlives this instance.
    private static Uri mCapturedImageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gebaudeuebersicht);

        // If a BackgroundActivity instance exists, only its image is switched to 2. Otherwise
        // BackgroundActivity is launched in a new cleared task with this class name under
        // "Run_Activity", and this instance finishes. The rest of onCreate still runs after
        // finish().
        if (BackgroundActivity.getIstance() != null) {
            BackgroundActivity.getIstance().setImage(2);
        } else {
            Intent intent = new Intent(GebaeudeuebersichtActivity.this, BackgroundActivity.class);
            intent.putExtra("Background_image", 2);
            // For a top-level activity such as this one, getEnclosingClass() returns null, so the
            // class's own name is what gets sent.
            Class enclosingClass = getClass().getEnclosingClass();
            if (enclosingClass != null) {
                intent.putExtra("Run_Activity", enclosingClass.getName());
            } else {
                intent.putExtra("Run_Activity", getClass().getName());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        uebersichtImage = findViewById(R.id.ubersicht_image);

        RelativeLayout artLayout = findViewById(R.id.object_art_touch_layout);
        artLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored type is handed over as "options", and the choice comes back in
                // onActivityResult under ART_REQUEST.
                Intent slideactivity = new Intent(GebaeudeuebersichtActivity.this, GebaeudeartActivity.class);
                slideactivity.putExtra("options", Auftrag.getInstance(GebaeudeuebersichtActivity.this).getObjectArt());
                startActivityForResult(slideactivity, Constants.ART_REQUEST);
            }
        });

        ImageView backButton = findViewById(R.id.back_button);
        TextView menueButton = findViewById(R.id.menue_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent slideactivity = new Intent(GebaeudeuebersichtActivity.this, SchadensmeldungActivity.class);
                startActivity(slideactivity);
                overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
                finish();
            }
        });
        menueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static comesFromState is set before the launch. Only the menu path sets it;
                // the back path does not.
                MainActivity.comesFromState = 1;
                Intent slideactivity = new Intent(GebaeudeuebersichtActivity.this, MainActivity.class);
                startActivity(slideactivity);
                overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
                finish();
            }
        });

        Button weiter = findViewById(R.id.weiter);
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run only when checkInput is on. A type of 0 counts as not chosen and
                // an empty string as no photo. For example, type 3 with no photo gives the photo
                // message, type 0 with a photo gives the generic one, and both missing also gives
                // the generic one.
                if (AppController.getInstance().checkInput) {
                    if (Auftrag.getInstance(GebaeudeuebersichtActivity.this).getObjectArt() == 0 && Auftrag
                            .getInstance(GebaeudeuebersichtActivity.this).getUebersichtImage().equals("")) {
                        Toast.makeText(GebaeudeuebersichtActivity.this, "Du hast nicht alle Parameter angegeben", Toast.LENGTH_SHORT).show();
                    } else if (Auftrag.getInstance(GebaeudeuebersichtActivity.this).getUebersichtImage().equals("")) {
                        Toast.makeText(GebaeudeuebersichtActivity.this, "Du hast kein Übersichtsfoto hinzugefügt", Toast.LENGTH_SHORT).show();
                    } else if (Auftrag.getInstance(GebaeudeuebersichtActivity.this).getObjectArt() == 0) {
                        Toast.makeText(GebaeudeuebersichtActivity.this, "Du hast nicht alle Parameter angegeben", Toast.LENGTH_SHORT).show();
                    } else
                        weiter();
                } else {
                    weiter();
                }
            }
        });

        uebersichtImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing into the media store needs the storage permission. Without it, the
                // request is made with code 44 and the capture starts from
                // onRequestPermissionsResult instead.
                if (ActivityCompat.checkSelfPermission(GebaeudeuebersichtActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GebaeudeuebersichtActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 44);
                } else {
                    // An empty media store entry is inserted first and its URI is passed as
                    // EXTRA_OUTPUT, so the camera app writes the full photo there instead of
                    // returning a thumbnail.
                    ContentValues values = new ContentValues ();
                    values.put(MediaStore.Images.ImageColumns.TITLE, "image1");
                    mCapturedImageURI = getContentResolver ().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(intentPicture, Constants.UEBERSICHT_FOTO_REQUEST);
                }
            }
        });
    }

    /**
     * Advances to the location step; finish() drops this screen from the back stack.
     */
    private void weiter() {
        Intent slideactivity = new Intent(GebaeudeuebersichtActivity.this, StandortActivity.class);
        startActivity(slideactivity);
        overridePendingTransition(R.anim.animation, R.anim.animation2);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so the stored type and photo stay as they were.
        if (RESULT_OK == resultCode) {
            if (requestCode == Constants.ART_REQUEST) {
                // A missing "result" extra falls back to 0, which the forward check treats as no
                // type chosen.
                Auftrag.getInstance(this).setObjektArt(data.getIntExtra("result", 0));
            } else if (requestCode == Constants.UEBERSICHT_FOTO_REQUEST) {
                String[] projection = { MediaStore.Images.Media.DATA };

                // The entry made for this capture holds the photo
                Cursor cursor = managedQuery(mCapturedImageURI, projection, null, null, null);
                // The DATA column gives the file path on disk. compressImage turns that file into
                // the string form that Auftrag stores, and the preview is decoded back from that
                // same string, so it shows exactly what will be kept.
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();

                String imagePath = cursor.getString(column_index_data);
                Auftrag.getInstance(this).setUebersichtImage(BitmapUtils.compressImage(imagePath));
                uebersichtImage.setImageBitmap(BitmapUtils.StringToBitMap(Auftrag.getInstance(this).getUebersichtImage()));
                uebersichtImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and grant result are checked, and the request code is not.
        // When the permission is granted, the capture starts as in the click handler, except that
        // the entry title is "image" plus the code, giving "image44" for the request made there.
        if (permissions.length > 0 && permissions[0].trim().equals("android.permission.WRITE_EXTERNAL_STORAGE")
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ContentValues values = new ContentValues ();
            values.put(MediaStore.Images.ImageColumns.TITLE, "image" + requestCode);
            mCapturedImageURI = getContentResolver ().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            startActivityForResult(intentPicture, Constants.UEBERSICHT_FOTO_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the preview from Auftrag each time the screen comes forward, for example after
        // returning from the type picker or when the screen is rebuilt with a photo already
        // stored.
        if (!Auftrag.getInstance(this).getUebersichtImage().equals("")) {
            uebersichtImage.setImageBitmap(BitmapUtils.StringToBitMap(Auftrag.getInstance(this).getUebersichtImage()));
            uebersichtImage.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onBackPressed() {
        // After the default handling finishes this activity, SchadensmeldungActivity is started
        // explicitly with the reverse slide animation.
        super.onBackPressed();
        Intent slideactivity = new Intent(GebaeudeuebersichtActivity.this, SchadensmeldungActivity.class);
        startActivity(slideactivity);
        overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
        finish();
    }
}
