/*
 * Handles the location step: the user either types street, postcode and town, or fetches a GPS
 * fix, which is accepted only with an accuracy of 50 metres or better. Both kinds of input live in
 * the Auftrag singleton. onPause saves the text fields, onResume refills them and enables the
 * checkbox only once coordinates have been saved, and the checkbox toggles whether the saved
 * coordinates are used. getLocation checks permission and GPS state and shows a cancellable
 * progress dialog, and locationResult either stores the fix and moves on to OptionalesActivity or
 * offers a retry. A granted location permission loops back into getLocation.
 */
package de.bridazo.v2.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.bridazo.v2.AppController;
import de.bridazo.v2.Constants;
import de.bridazo.v2.Model.Auftrag;
import de.bridazo.v2.MyLocation;
import de.bridazo.v2.R;

public class StandortActivity extends Activity {

    private ProgressDialog progress;
    /**
     * Not final, because cancelling the progress dialog replaces it with a fresh instance.
     */
    MyLocation myLocation = new MyLocation();

    private Button weiterButton;
    private CheckBox checkedAdress;
    private EditText straßeEdit;
    private EditText plzEdit;
    private EditText ortEdit;

    /**
     * Values of the last fix; only locationResult writes them.
     */
    private float accur;
    private double lat;
    private double lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_standort);

        // Same background handling as the other steps, here with image 3. The setup below still
        // runs if this instance finishes.
        if (BackgroundActivity.getIstance() != null)
            BackgroundActivity.getIstance().setImage(3);
        else {
            Intent intent = new Intent(this, BackgroundActivity.class);
            intent.putExtra("Background_image", 3);
            Class<?> enclosingClass = getClass().getEnclosingClass();
            if (enclosingClass != null) {
                intent.putExtra("Run_Activity", enclosingClass.getName());
            } else {
                intent.putExtra("Run_Activity", getClass().getName());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        checkedAdress = (CheckBox) findViewById(R.id.check_box);
        // The click flips Auftrag's flag instead of reading the box's checked state. The two stay
        // in step because onResume sets the box from Auftrag.
        checkedAdress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean useCords = Auftrag.getInstance(StandortActivity.this).isUseCoordinates();
                Auftrag.getInstance(StandortActivity.this).setUseCoordinates(!useCords);
            }
        });

        straßeEdit = (EditText) findViewById(R.id.stadtort_straße_edittext);
        plzEdit = (EditText) findViewById(R.id.stadtort_plz_edittext);
        ortEdit = (EditText) findViewById(R.id.stadtort_ort_edittext);

        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        TextView menueButton = (TextView) findViewById(R.id.menue_button);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent slideactivity = new Intent(StandortActivity.this, GebaeudeuebersichtActivity.class);
                startActivity(slideactivity);
                overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
                finish();
            }
        });
        menueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.comesFromState = 2;
                Intent slideactivity = new Intent(StandortActivity.this, MainActivity.class);
                startActivity(slideactivity);
                overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
                finish();
            }
        });

        weiterButton = (Button) findViewById(R.id.weiter);
        weiterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With checkInput off, the user always moves on. With it on, saved and enabled
                // coordinates are enough; otherwise all three fields must be non-empty, and text
                // of only spaces still counts as filled.
                if (AppController.getInstance().checkInput) {
                    if (Auftrag.getInstance(StandortActivity.this).isSavedCoordinates() && Auftrag.getInstance(StandortActivity.this).isUseCoordinates())
                        weiter();
                    else {
                        if (straßeEdit.getText().toString().length() > 0 && plzEdit.getText().toString().length() > 0 && ortEdit.getText().toString().length() > 0)
                            weiter();
                        else
                            Toast.makeText(StandortActivity.this, "Du hast keinen Standort angegeben", Toast.LENGTH_SHORT).show();
                    }
                } else
                    weiter();
            }
        });

        RelativeLayout gps_Layout = (RelativeLayout) findViewById(R.id.top_layout);
        gps_Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getLocation();
            }
        });

    }

    private void weiter() {
        Intent slideactivity = new Intent(StandortActivity.this, OptionalesActivity.class);
        startActivity(slideactivity);
        overridePendingTransition(R.anim.animation, R.anim.animation2);
        finish();
    }

    /**
     * Permission is requested only when both fine and coarse access are missing, and the result
     * comes back through onRequestPermissionsResult. Only the GPS provider is checked; when it is
     * off, a toast is shown and no request starts.
     */
    private void getLocation() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.FINE_LOCATION_REQUEST);
        } else if (isGPSEnabled(this)) {

            progress = new ProgressDialog(this);
            progress.setMessage("Getting location...");
            // Back and the Cancel button cancel the dialog, outside taps do not. Cancelling stops
            // the running request and swaps in a new MyLocation, so the next request starts from
            // a fresh instance.
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    myLocation.stop();
                    myLocation = new MyLocation();
                }
            });
            progress.show();

            // The dialog is shown before the request starts, and locationResult dismisses it
            // whatever the outcome.
            myLocation.getLocation(this, locationResult);
        } else
            Toast.makeText(this, "Please enable GPS", Toast.LENGTH_SHORT).show();
    }
    /**
     * True only when the GPS provider is enabled in system settings.
     */
    private boolean isGPSEnabled(Context mContext) {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Accuracy is in metres and 50 is accepted. For example, a fix of 35 m is stored and the flow
     * moves on, while 80 m opens the retry dialog. Dialogs are posted through runOnUiThread.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            // Dismissed first, so the spinner closes on success, on poor accuracy and on a missing
            // fix.
            progress.dismiss();
            if (location != null) {
                lon = location.getLongitude();
                lat = location.getLatitude();

                accur = location.getAccuracy();
                if (accur <= 50f) {
                    Auftrag.getInstance(StandortActivity.this).setCoordinates(lat, lon, accur);

                    // Enabling and checking the box and setting the flag lets the check of the
                    // continue button pass through coordinates later.
                    checkedAdress.setChecked(true);
                    checkedAdress.setEnabled(true);
                    Auftrag.getInstance(StandortActivity.this).setUseCoordinates(true);

                    Intent slideactivity = new Intent(StandortActivity.this, OptionalesActivity.class);
                    startActivity(slideactivity);
                    overridePendingTransition(R.anim.animation, R.anim.animation2);
                    finish();
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            new AlertDialog.Builder(StandortActivity.this)
                                .setTitle("GPS-Location")
                                    .setMessage("Cannot get location or to hight accuracy, try again.")
                                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The retry goes through getLocation again, with its
                                        // permission, GPS and cancel handling.
                                        getLocation();
                                    }

                                }).setNegativeButton("Type address", new DialogInterface.OnClickListener() {
                                    // "Type address" only closes the dialog so the user can fill
                                    // in the fields.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    });

                }
            } else {
                // On a null location, the retry does its own permission check and then shows a
                // progress dialog that this show() overload makes non-cancelable, with no Cancel
                // button. It reuses the current myLocation.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new AlertDialog.Builder(StandortActivity.this)
                                .setTitle("GPS-Location")
                                .setMessage("Cannot get location or to hight accuracy, try again.")
                                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (ActivityCompat.checkSelfPermission(StandortActivity.this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(StandortActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(StandortActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.FINE_LOCATION_REQUEST);
                                        } else {
                                            progress = ProgressDialog.show(StandortActivity.this, null, "Getting location...", true);
                                            myLocation.getLocation(StandortActivity.this, locationResult);
                                        }
                                    }

                                }).setNegativeButton("Type address", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }
                });
            }
        }
    };

    /**
     * All three fields are saved, empty ones included, so onResume restores exactly what was
     * typed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Auftrag.getInstance(this).setAdress(straßeEdit.getText().toString(), plzEdit.getText().toString(), ortEdit.getText().toString());
    }

    /**
     * The checkbox stays disabled until coordinates have been saved.
     */
    @Override
    protected void onResume() {
        super.onResume();

        straßeEdit.setText(Auftrag.getInstance(this).getStreet());
        plzEdit.setText(Auftrag.getInstance(this).getPlz());
        ortEdit.setText(Auftrag.getInstance(this).getOrt());

        if (Auftrag.getInstance(this).isSavedCoordinates()) {
            checkedAdress.setEnabled(true);
            checkedAdress.setChecked(Auftrag.getInstance(this).isUseCoordinates());
        }
        else
            checkedAdress.setEnabled(false);
    }

    /**
     * Only FINE_LOCATION_REQUEST is handled, and only the first grant, for fine location, is
     * checked. If it was denied, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case Constants.FINE_LOCATION_REQUEST:

                //check if the request code is same as what is passed
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                }
                break;
        }
    }

    /**
     * super.onBackPressed already finishes; GebaeudeuebersichtActivity is then started, the same
     * as with the back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent slideactivity = new Intent(StandortActivity.this, GebaeudeuebersichtActivity.class);
        startActivity(slideactivity);
        overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
        finish();
    }

}
