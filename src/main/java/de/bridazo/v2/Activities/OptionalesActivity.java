/*
 * Lets the user optionally add details about an injured party and a contact person to the current
 * order, then submits the order to the server. Each section has a switch. The switch writes its
 * flag into the Auftrag object and animates the section's panel open or shut. Field text is copied
 * into Auftrag on pause and before upload, and read back on resume, so Auftrag holds this screen's
 * state between visits. Submitting first checks login. A logged-in user's order parameters are
 * gathered on a background thread and posted through the app's request queue; anyone else is sent
 * to the login screen.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.bridazo.v2.AppController;
import de.bridazo.v2.Constants;
import de.bridazo.v2.Model.Auftrag;
import de.bridazo.v2.R;
import de.bridazo.v2.User.UserCompat;
import de.bridazo.v2.Utils.HTTPUtils;
import de.bridazo.v2.Utils.ViewAnimationUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionalesActivity extends Activity {

    /**
     * Panels holding each section's fields; they are shown or hidden to match the flags stored in
     * Auftrag.
     */
    private RelativeLayout ansprechpartnerCollapse;
    private RelativeLayout geschaedigterCollapse;

    private EditText geschName;
    private EditText geschTel;
    private EditText geschNotiz;
    private EditText anspName;
    private EditText anspTel;
    private EditText anspNotiz;

    private Button absenden;

    private Switch geschSwitch;
    private Switch anspSwitch;

    /**
     * Created in uploadAuftrag and dismissed by both response handlers of uploadToServer.
     */
    private ProgressDialog progress;

    /**
     * Stores the new state in Auftrag first and then animates the panel. onResume detaches this
     * listener while it sets the switch in code, so restoring state runs neither step.
     */
    private CompoundButton.OnCheckedChangeListener anspStateChangedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b)
        {
            Auftrag.getInstance(OptionalesActivity.this).setAnsprechpartner(b);

            if(b)
            {
                ViewAnimationUtils.expandAnimation(ansprechpartnerCollapse);
            }
            else
            {
                ViewAnimationUtils.collapseAnimation(ansprechpartnerCollapse);
            }
        }
    };

    /**
     * Same pattern as the contact-person listener, but for the injured-party flag and panel.
     */
    private CompoundButton.OnCheckedChangeListener geschStateChangedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b)
        {
            Auftrag.getInstance(OptionalesActivity.this).setGeschaedigter(b);

            if(b)
            {
                ViewAnimationUtils.expandAnimation(geschaedigterCollapse);
            }
            else
            {
                ViewAnimationUtils.collapseAnimation(geschaedigterCollapse);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optionales);

        // An existing background activity only has its image switched to 4. Otherwise it is
        // started with image 4 and this activity's class name under "Run_Activity", and this
        // instance finishes.
        if(BackgroundActivity.getIstance() != null)
        {
            BackgroundActivity.getIstance().setImage(4);
        }
        else
        {
            Intent intent = new Intent(this, BackgroundActivity.class);
            intent.putExtra("Background_image", 4);

            // For a top-level class such as this one getEnclosingClass returns null, so the else
            // branch supplies this class's own name.
            Class clazz = getClass().getEnclosingClass();
            if(clazz != null)
            {
                intent.putExtra("Run_Activity", clazz.getName());
            }
            else
            {
                intent.putExtra("Run_Activity", getClass().getName());
            }

            // NEW_TASK with CLEAR_TASK clears the existing task, so the background activity begins
            // a fresh one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }


        geschaedigterCollapse = (RelativeLayout) findViewById(R.id.geschaedigter_collapse);
        // Both panels start collapsed; onResume then expands whichever ones Auftrag marks as
        // active.
        ViewAnimationUtils.collapse(geschaedigterCollapse);
        geschSwitch = (Switch) findViewById(R.id.geschaedigter_switch);
        geschSwitch.setOnCheckedChangeListener(geschStateChangedListener);

        ansprechpartnerCollapse = (RelativeLayout) findViewById(R.id.ansprechpartner_collapse);
        ViewAnimationUtils.collapse(ansprechpartnerCollapse);
        anspSwitch = (Switch) findViewById(R.id.ansprechpartner_switch);
        anspSwitch.setOnCheckedChangeListener(anspStateChangedListener);

        geschName = (EditText) findViewById(R.id.gesch_name_edittext);
        geschTel = (EditText) findViewById(R.id.gesch_tele_edittext);
        geschNotiz = (EditText) findViewById(R.id.gesch_notice_edittext);
        anspName = (EditText) findViewById(R.id.ansp_name_edittext);
        anspTel = (EditText) findViewById(R.id.ansp_tele_edittext);
        anspNotiz = (EditText) findViewById(R.id.ansp_notice_edittext);

        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        TextView menueButton = (TextView) findViewById(R.id.menue_button);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Back steps to StandortActivity with the right-to-left slide and finishes this
                // screen.
                Intent slideactivity = new Intent(OptionalesActivity.this, StandortActivity.class);
                startActivity(slideactivity);
                overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
                finish();
            }
        });

        menueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stores 3 in MainActivity's static comesFromState before starting MainActivity.
                MainActivity.comesFromState = 3;
                Intent slideactivity = new Intent(OptionalesActivity.this, MainActivity.class);
                startActivity(slideactivity);
                overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
                finish();
            }
        });

        absenden = (Button) findViewById(R.id.absenden);
        absenden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadAuftrag();
            }
        });
    }



    /**
     * A logged-in user gets the upload; anyone else is sent to LoginActivity and this screen
     * finishes.
     */
    private void uploadAuftrag()
    {
        if(UserCompat.isUserLoggedIn(this)) {

            // Disabling the button blocks a second submit while a request is pending. Every
            // response path in uploadToServer re-enables it.
            absenden.setEnabled(false);
            progress = ProgressDialog.show(this, null, "Uploading...", true);
            // Copies the current field text into Auftrag so addParams sees what the user just
            // typed.
            saveState();

            // The map is filled by addParams in doInBackground. onPostExecute runs on the UI
            // thread only after doInBackground returns, so uploadToServer gets the complete map.
            final Map<String, String> params = new HashMap<String, String>();
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    Auftrag.getInstance(OptionalesActivity.this).addParams(params);
                    return null;
                }

                @Override
                protected void onPostExecute(Void param)
                {
                    uploadToServer(params);
                }
            }.execute();

        } else
            {
            // Passes false for "Comes_from_main_activity", which RegistrierungActivity later hands
            // back to LoginActivity.
            Intent slideactivity = new Intent(this, LoginActivity.class);
            slideactivity.putExtra("Comes_from_main_activity", false);

            Bundle bndlanimation2 =
                    ActivityOptions.makeCustomAnimation(this, R.anim.animation,R.anim.animation2).toBundle();
            startActivity(slideactivity,bndlanimation2);
            finish();
        }
    }

    /**
     * Posts the parameters and branches on the integer "result" in the JSON reply. Only
     * UPLOAD_SUCCEEDED leaves the screen; every other code, a missing field or a network error
     * shows a toast and stays.
     */
    private void uploadToServer(final Map<String, String> params)
    {
        HTTPUtils objRequest = new HTTPUtils(
                Request.Method.POST,
                params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try {
                            // getInt throws JSONException when "result" is missing or not numeric;
                            // the catch below handles that like an unknown code.
                            int result = response.getInt("result");

                            switch(result)
                            {
                                case Constants.UPLOAD_ERROR:
                                    Toast.makeText(OptionalesActivity.this, "Error uploading data", Toast.LENGTH_SHORT).show();
                                    break;
                                case Constants.UPLOAD_SUCCEEDED:
                                    // Resets SchadensmeldungActivity's static expandedId to 0 once
                                    // the order has gone through.
                                    SchadensmeldungActivity.expandedId = 0;
                                    progress.dismiss();

                                    Auftrag.getInstance(OptionalesActivity.this).clearAuftrag();

                                    // finish() leads to onPause, and onPause calls saveState to
                                    // copy the field text back into Auftrag. The fields are first
                                    // refilled from the cleared order so the old entries are not
                                    // written back.
                                    geschName.setText(Auftrag.getInstance(OptionalesActivity.this).getGeschaedigterName());
                                    geschTel.setText(Auftrag.getInstance(OptionalesActivity.this).getGeschaedigterTel());
                                    geschNotiz.setText(Auftrag.getInstance(OptionalesActivity.this).getGeschaedigterNotiz());
                                    anspName.setText(Auftrag.getInstance(OptionalesActivity.this).getKontaktName());
                                    anspTel.setText(Auftrag.getInstance(OptionalesActivity.this).getKontaktTel());
                                    anspNotiz.setText(Auftrag.getInstance(OptionalesActivity.this).getKontaktNotiz());

                                    Intent slideactivity = new Intent(OptionalesActivity.this, VielenDankActivity.class);
                                    startActivity(slideactivity);
                                    overridePendingTransition(R.anim.animation, R.anim.animation2);
                                    finish();
                                    break;
                                case Constants.UNKNOWN_ERROR:
                                    Toast.makeText(OptionalesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(OptionalesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            Toast.makeText(OptionalesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        // Reached after every branch, including the JSON error, so the button
                        // always becomes usable again.
                        absenden.setEnabled(true);
                        progress.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError response)
                    {
                        Toast.makeText(OptionalesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        absenden.setEnabled(true);
                        progress.dismiss();
                    }
                }
        );

        // Sets a 60000 ms initial timeout, one retry and a backoff multiplier of 1. Volley adds
        // timeout times multiplier for each retry, so the retry waits 120000 ms.
        objRequest.setRetryPolicy(new DefaultRetryPolicy(60000,1,1));
        AppController.getInstance().addToRequestQueue(objRequest);
    }


    /**
     * Copies all six text fields into Auftrag. It runs on every pause and before each upload, so
     * Auftrag always holds the latest input.
     */
    private void saveState()
    {
        Auftrag.getInstance(OptionalesActivity.this).setGeschaedigterName(geschName.getText().toString());
        Auftrag.getInstance(OptionalesActivity.this).setGeschaedigterTel(geschTel.getText().toString());
        Auftrag.getInstance(OptionalesActivity.this).setGeschaedigterNotiz(geschNotiz.getText().toString());
        Auftrag.getInstance(OptionalesActivity.this).setKontaktName(anspName.getText().toString());
        Auftrag.getInstance(OptionalesActivity.this).setKontaktTel(anspTel.getText().toString());
        Auftrag.getInstance(OptionalesActivity.this).setKontaktNotiz(anspNotiz.getText().toString());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        saveState();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Uses the non-animated expand and collapse so the panels simply appear in their stored
        // state on return.
        if(Auftrag.getInstance(this).isGeschaedigter())
        {
            ViewAnimationUtils.expand(geschaedigterCollapse);
        }
        else
        {
            ViewAnimationUtils.collapse(geschaedigterCollapse);
        }

        if(Auftrag.getInstance(this).isAnsprechpartner())
        {
            ViewAnimationUtils.expand(ansprechpartnerCollapse);
        }
        else
        {
            ViewAnimationUtils.collapse(ansprechpartnerCollapse);
        }

        // Without detaching, setChecked would fire the listener, which would write the flag again
        // and play the animation over a panel already sized above.
        geschSwitch.setOnCheckedChangeListener(null);
        geschSwitch.setChecked(Auftrag.getInstance(this).isGeschaedigter());
        geschSwitch.setOnCheckedChangeListener(geschStateChangedListener);

        anspSwitch.setOnCheckedChangeListener(null);
        anspSwitch.setChecked(Auftrag.getInstance(this).isAnsprechpartner());
        anspSwitch.setOnCheckedChangeListener(anspStateChangedListener);

        // Refills the fields from Auftrag, the counterpart of saveState in onPause.
        geschName.setText(Auftrag.getInstance(this).getGeschaedigterName());
        geschTel.setText(Auftrag.getInstance(this).getGeschaedigterTel());
        geschNotiz.setText(Auftrag.getInstance(this).getGeschaedigterNotiz());
        anspName.setText(Auftrag.getInstance(this).getKontaktName());
        anspTel.setText(Auftrag.getInstance(this).getKontaktTel());
        anspNotiz.setText(Auftrag.getInstance(this).getKontaktNotiz());
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Does the same as the back button: returns to StandortActivity with the reverse slide.
        Intent slideactivity = new Intent(OptionalesActivity.this, StandortActivity.class);
        startActivity(slideactivity);
        overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
        finish();
    }

}
