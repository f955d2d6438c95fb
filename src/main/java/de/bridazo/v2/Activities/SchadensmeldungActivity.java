/*
 * Collects up to four damage photos, each shown by its own GraffitiFragment in a vertical list,
 * and keeps their settings in the Auftrag singleton. The list fragmentList and the counter
 * IMAGE_STATE must stay in step. Adding, removing and rebuilding each change both, and the item
 * numbers used with fragments are list positions plus one. onPause writes each fragment's options
 * and sizes into Auftrag, and onResume removes every fragment and rebuilds the list from Auftrag's
 * JSON, so Auftrag is what outlasts the screen. A photo capture starts from the storage permission
 * result, and the static resultFile carries the target path to onActivityResult.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.bridazo.v2.AppController;
import de.bridazo.v2.Constants;
import de.bridazo.v2.Fragment.GraffitiFragment;
import de.bridazo.v2.Model.Auftrag;
import de.bridazo.v2.R;
import de.bridazo.v2.Utils.BitmapUtils;
import de.bridazo.v2.Utils.ViewAnimationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchadensmeldungActivity extends Activity {

    /**
     * Path of the photo being captured: set in onRequestPermissionsResult before the camera starts
     * and read in onActivityResult. Being static, it keeps its value across instances of this
     * activity within the process.
     */
    public static String resultFile = "";
    /**
     * Zero-based index of the fragment to show expanded. It is set to the new fragment's index
     * when one is added and to the photo's index after a capture.
     */
    public static int expandedId = 0;
    /**
     * Static flag that addGraffitiImageElement sets to false just before it adds a fragment;
     * nothing in this class sets it back to true.
     */
    public static boolean loockCreateAnimation = true;

    /**
     * Number of fragments currently shown, between 0 and MAX_IMAGES. It starts at 1 because init
     * adds the first fragment.
     */
    private int IMAGE_STATE = 1;
    private final int MAX_IMAGES = 4;
    private List<GraffitiFragment> fragmentList = new ArrayList<>();
    private LinearLayout graffitiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schadenlsmendung);

        init();
    }


    /**
     * If BackgroundActivity has no instance, the task is restarted with BackgroundActivity as its
     * root, passing image 1 and this class's name as "Run_Activity", and this instance finishes.
     * The view setup below still runs on the finishing instance, because finish() does not return
     * early.
     */
    private void init() {
        if (BackgroundActivity.getIstance() != null)
            BackgroundActivity.getIstance().setImage(1);
        else {
            Intent intent = new Intent(this, BackgroundActivity.class);
            intent.putExtra("Background_image", 1);
            // For a top-level class like this one getEnclosingClass() is null, so this class's own
            // name is passed; a nested class would pass its outer class instead.
            Class<?> enclosingClass = getClass().getEnclosingClass();
            if (enclosingClass != null) {
                intent.putExtra("Run_Activity", enclosingClass.getName());
            } else {
                intent.putExtra("Run_Activity", getClass().getName());
            }
            // NEW_TASK together with CLEAR_TASK discards the existing task, so BackgroundActivity
            // becomes its only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        ImageView backButton = (ImageView) findViewById(R.id.schadensmeldung_back_button);
        TextView menueButton = (TextView) findViewById(R.id.schadensmeldung_menue_button);

        // Back and menu both return to MainActivity with a right-to-left slide and finish this
        // screen.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent slideactivity = new Intent(SchadensmeldungActivity.this, MainActivity.class);

                // Apply the required animation
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity, bndlanimation);
                finish();
            }
        });
        menueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent slideactivity = new Intent(SchadensmeldungActivity.this, MainActivity.class);

                // Apply the required animation
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity, bndlanimation);
                finish();
            }
        });


        Button weitereButton = (Button) findViewById(R.id.weiteres_graffiti_button);
        weitereButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addGraffitiImageElement();
            }
        });

        Button weiterButton = (Button) findViewById(R.id.weiter);
        weiterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With checkInput off, the user moves on without any checks. With it on, there
                // must be at least one fragment, and each fragment needs a bitmap and non-zero
                // Untergrund and Oberfläche options, because 0 means nothing was chosen.
                if (AppController.getInstance().checkInput) {
                    if (fragmentList.size() > 0) {
                        boolean canProceed = true;
                        for (GraffitiFragment fragment : fragmentList)
                            if (!fragment.isBitmapSetet() || fragment.getOptionsO() == 0 || fragment.getOptionsU() == 0)
                                canProceed = false;

                        if (canProceed) {
                            Intent slideactivity = new Intent(SchadensmeldungActivity.this, GebaeudeuebersichtActivity.class);
                            startActivity(slideactivity);
                            overridePendingTransition(R.anim.animation, R.anim.animation2);
                            finish();
                        } else
                            Toast.makeText(SchadensmeldungActivity.this, "Du hast nicht alle Parameter Angegeben", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(SchadensmeldungActivity.this, "Du hast kein Graffiti hinzugefügt", Toast.LENGTH_SHORT).show();
                } else {
                    Intent slideactivity = new Intent(SchadensmeldungActivity.this, GebaeudeuebersichtActivity.class);
                    startActivity(slideactivity);
                    overridePendingTransition(R.anim.animation, R.anim.animation2);
                    finish();
                }
            }
        });

        graffitiList = (LinearLayout) findViewById(R.id.graffitis_list);
        //Erstes Graffiti Fragment Dynamisch hinzufügen.
        Fragment fragment = GraffitiFragment.instantiate(this, GraffitiFragment.class.getName());
        // This first fragment matches the starting IMAGE_STATE of 1. Every fragment shares the tag
        // "FragmentTag" so that onResume can find and remove them one by one.
        fragmentList.add((GraffitiFragment) fragment);
        getFragmentManager().beginTransaction().add(graffitiList.getId(), fragment, "FragmentTag").commit();
    }

    /**
     * Example: with 2 fragments shown, IMAGE_STATE becomes 3, all existing fragments collapse,
     * expandedId becomes 2 (the new fragment's index), the fragment is added and Auftrag gets a
     * new image slot. At 4 fragments nothing happens.
     */
    private void addGraffitiImageElement() {
        if (IMAGE_STATE < MAX_IMAGES) {
            IMAGE_STATE++;
            // Collapses every existing fragment, the last one included, with animation, so that
            // only the new one is open.
            prepareForExpand(true, true);
            expandedId = IMAGE_STATE - 1;
            Fragment fragment = GraffitiFragment.instantiate(this, GraffitiFragment.class.getName());
            loockCreateAnimation = false;
            fragmentList.add((GraffitiFragment) fragment);
            getFragmentManager().beginTransaction().add(graffitiList.getId(), fragment, "FragmentTag").commit();
            // Hides the add button as soon as the count reaches MAX_IMAGES.
            CheckCollapseWeiteresGraffitiyButton();
            Auftrag.getInstance(this).addImage();
        }
    }

    private void CheckCollapseWeiteresGraffitiyButton() {
        if (IMAGE_STATE == MAX_IMAGES)
            ViewAnimationUtils.collapse((RelativeLayout) findViewById(R.id.weiteres_graffiti_button_layout));
    }

    private void CheckExpandWeiteresGraffitiyButton() {
        if (IMAGE_STATE < MAX_IMAGES)
            ViewAnimationUtils.expand((RelativeLayout) findViewById(R.id.weiteres_graffiti_button_layout));
    }

    /**
     * itemId is one-based, as returned by getMyPosition, so item 1 is list index 0. The fragment
     * manager, fragmentList and Auftrag all drop the same index, which keeps them aligned.
     * Removing the only fragment brings IMAGE_STATE to 0, so an empty fragment is added at once
     * and the list never stays empty. Below the maximum, the add button is shown again.
     */
    public void removeItem(int itemId) {
        getFragmentManager().beginTransaction().remove(fragmentList.get(itemId - 1)).commit();
        fragmentList.remove(itemId - 1);
        IMAGE_STATE--;
        if (IMAGE_STATE == 0)
            addGraffitiImageElement();
        CheckExpandWeiteresGraffitiyButton();

        Auftrag.getInstance(this).removeImage(itemId - 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored. A result without a usable "result" extra is a photo; any
        // other result is an Untergrund or Oberfläche choice. Example: a photo with requestCode 3
        // stores resultFile for image index 2 and marks that image as expanded.
        if (RESULT_OK == resultCode) {
            JSONArray images = Auftrag.getInstance(this).getGraffitiImages();
            // The default of -99 separates a missing "result" extra from a real choice.
            if (data == null || !data.hasExtra("result") || data.getIntExtra("result", -99) == -99) {
                // Bildergebnis: requestCode ist die Bildposition + 1
                Auftrag.getInstance(this).setGraffitiImageBitmap(requestCode - 1, resultFile);
                expandedId = requestCode - 1;
            } else {
                // Auswahl von Untergrund (2) oder Oberfläche (3) für das Bild mit der übergebenen id
                int id = data.getIntExtra("id", 0);
                // If no image exists at id, the JSONException is only printed and the choice is
                // lost.
                if (requestCode == Constants.UNTERGRUND_REQUEST) {
                    try {
                        images.getJSONObject(id).put("Untergrund", data.getIntExtra("result", 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == Constants.OBERFLAECHE_REQUEST) {
                    try {
                        images.getJSONObject(id).put("Oberflaeche", data.getIntExtra("result", 0));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns a one-based position. A fragment that is not in the list gives indexOf -1, so this
     * returns 0.
     */
    public int getMyPosition(GraffitiFragment frament) {
        int position = fragmentList.indexOf(frament);
        return position + 1;
    }

    /**
     * If includeLast is true, every fragment collapses; if false, the last one stays as it is.
     * Position is found with indexOf for each element.
     */
    public void prepareForExpand(@NonNull boolean includeLast, @NonNull boolean animation) {
        for (GraffitiFragment fragment : fragmentList) {
            if (includeLast)
                fragment.collapsLayout(animation);
            else if (fragmentList.indexOf(fragment) != fragmentList.size() - 1) {
                fragment.collapsLayout(animation);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // indexOf follows list order, so Auftrag image i receives the options and sizes of
        // fragment i.
        for (GraffitiFragment fragment : fragmentList)
            Auftrag.getInstance(this).setGraffitiImage(fragmentList.indexOf(fragment), fragment.getOptionsU(), fragment.getOptionsO()
                    , fragment.getBreite(), fragment.getHoehe());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // If Auftrag holds no images, the loop does not run and the fragments from init stay as
        // they are.
        JSONArray images = Auftrag.getInstance(this).getGraffitiImages();
        for (int i = 0; i < images.length(); i++) {

            // The first pass clears views, fragments and the count before re-adding everything
            // from Auftrag. Every fragment goes, also those restored after a recreation.
            if (i == 0) {
                Fragment old;
                // executePendingTransactions applies each removal at once. Without it,
                // findFragmentByTag would keep returning the same fragment.
                while ((old = getFragmentManager().findFragmentByTag("FragmentTag")) != null) {
                    getFragmentManager().beginTransaction().remove(old).commit();
                    getFragmentManager().executePendingTransactions();
                }
                graffitiList.removeAllViews();
                fragmentList = new ArrayList<>();
                IMAGE_STATE = 0;
            }

            try {
                // Entries past MAX_IMAGES are skipped; for example, 5 stored images give 4
                // fragments.
                if (IMAGE_STATE < MAX_IMAGES) {
                    IMAGE_STATE++;
                    Fragment fragment = GraffitiFragment.instantiate(this, GraffitiFragment.class.getName());
                    JSONObject object = images.getJSONObject(i);
                    // A null "Image" means no photo yet, and the fragment is left without a
                    // bitmap.
                    if (!object.isNull("Image"))
                        ((GraffitiFragment)fragment).setImageBitmap(BitmapUtils.pathToBitmap(this, object.getString("Image")));
                    ((GraffitiFragment)fragment).setBreite(object.getDouble("Breite"));
                    ((GraffitiFragment)fragment).setHoehe(object.getDouble("Hoehe"));
                    ((GraffitiFragment)fragment).setOptionsO(object.getInt("Oberflaeche"));
                    ((GraffitiFragment)fragment).setOptionsU(object.getInt("Untergrund"));
                    fragmentList.add((GraffitiFragment) fragment);
                    // The values are set on the fragment before the commit, so it has them when it
                    // is attached.
                    getFragmentManager().beginTransaction().add(graffitiList.getId(), fragment, "FragmentTag").commit();
                    CheckCollapseWeiteresGraffitiyButton();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Reacts only when the first permission is external storage write access and it was
        // granted. requestCode is reused as the camera request code, so image position plus one
        // reaches onActivityResult.
        if (permissions.length > 0 && permissions[0].trim().equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "image" + requestCode);
                // Inserting an empty MediaStore entry titled "image" plus the requestCode gives a
                // content URI for the camera to write to. Its file path is kept in resultFile.
                Uri mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                resultFile = getRealPathFromURI(mCapturedImageURI);
                Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                startActivityForResult(intentPicture, requestCode);
            }
        }
    }

    /**
     * Reads the DATA column for the URI. Any exception, such as an empty cursor making getString
     * throw, falls back to the URI's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path;

        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            path = contentUri.getPath();
        }

        return path;
    }

    /**
     * super.onBackPressed already finishes the activity; MainActivity is then started with the
     * same slide used by the back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent slideactivity = new Intent(this, MainActivity.class);

        // Apply the required animation
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
        startActivity(slideactivity, bndlanimation);
        finish();
    }

}
