/*
 * Registers a new user by email and, on success, logs the user in locally and uploads the pending
 * order. The typed email has its spaces removed and must match Android's email pattern before any
 * request is sent. The request posts REQUEST_REGISTER_USER with the email. The integer "result" in
 * the reply decides between logging in and uploading, or showing a toast and clearing the field.
 * The upload sends Auftrag's parameters and, on success, clears the order and moves to
 * VielenDankActivity. comesFromMain is taken from the starting intent and passed back to
 * LoginActivity on every way back.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.bridazo.v2.AppController;
import de.bridazo.v2.Constants;
import de.bridazo.v2.Model.Auftrag;
import de.bridazo.v2.R;
import de.bridazo.v2.User.UserCompat;
import de.bridazo.v2.Utils.HTTPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrierungActivity extends Activity
{

    /**
     * progress covers the registration request and progress2 the order upload; onBackPressed
     * checks both.
     */
    private ProgressDialog progress;
    private ProgressDialog progress2;

    /**
     * Defaults to true and is replaced in onCreate by the intent extra. It is only forwarded to
     * LoginActivity, never read here otherwise.
     */
    private boolean comesFromMain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrierung);


        // Starts the background activity only when none exists, using image 0 and this class's
        // name so that activity can bring this screen back up.
        if(BackgroundActivity.getIstance() == null)
        {
            Intent intent = new Intent(this, BackgroundActivity.class);
            intent.putExtra("Background_image", 0);

            Class clazz = getClass().getEnclosingClass();
            if(clazz != null)
            {
                intent.putExtra("Run_Activity", clazz.getName());
            }
            else
            {
                intent.putExtra("Run_Activity", getClass().getName());
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }


        // Falls back to true when the starting intent carries no such extra.
        comesFromMain = getIntent().getBooleanExtra("Comes_from_main_activity", true);

        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        TextView menueButton = (TextView) findViewById(R.id.menue_button);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent slideactivity = new Intent(RegistrierungActivity.this, LoginActivity.class);
                slideactivity.putExtra("Comes_from_main_activity", comesFromMain);

                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity,bndlanimation);
                finish();
            }
        });

        menueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent slideactivity = new Intent(RegistrierungActivity.this, MainActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity,bndlanimation);
                finish();
            }
        });

        final EditText emailEdit = (EditText) findViewById(R.id.email_edittext);
        final Button registrieren = (Button) findViewById(R.id.registrieren_button);
        registrieren.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String email = emailEdit.getText().toString().replace(" ", "");
                if(isEmailValid(email))
                {
                    // Locks the button and shows a dialog until a response or error arrives.
                    registrieren.setEnabled(false);
                    progress = ProgressDialog.show(RegistrierungActivity.this, null, "Registration...", true);

                    Map<String, String> params = new HashMap<String, String>();
                    // The action code is sent as its decimal string form beside the email.
                    params.put("action", String.valueOf(Constants.REQUEST_REGISTER_USER));
                    params.put("email", email);

                    HTTPUtils jsObjRequest = new HTTPUtils(
                            Request.Method.POST,
                            params,
                            new Response.Listener<JSONObject>()
                            {
                                @Override
                                public void onResponse(JSONObject response)
                                {
                                    try
                                    {
                                        int result = response.getInt("result");

                                        switch(result)
                                        {
                                            case Constants.REGISTRATION_SUCCEEDED:
                                                // Marks the user as logged in with this email before
                                                // the upload, then starts uploadAuftrag, which opens
                                                // its own dialog.
                                                UserCompat.logInUser(RegistrierungActivity.this, email);
                                                progress.dismiss();
                                                Toast.makeText(RegistrierungActivity.this, "Password has been sent to your email!", Toast.LENGTH_SHORT).show();
                                                uploadAuftrag();
                                                break;
                                            case Constants.EMAIL_EXIST:
                                                Toast.makeText(RegistrierungActivity.this, "Email already in use!", Toast.LENGTH_SHORT).show();
                                                // Clears the field so the user types a different
                                                // address; the button is re-enabled below.
                                                emailEdit.setText("");
                                                progress.dismiss();
                                                break;
                                            case Constants.INVALID_EMAIL:
                                                Toast.makeText(RegistrierungActivity.this, "Incorrect email format!", Toast.LENGTH_SHORT).show();
                                                emailEdit.setText("");
                                                progress.dismiss();
                                                break;
                                            default:
                                                Toast.makeText(RegistrierungActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                                progress.dismiss();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        Toast.makeText(RegistrierungActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }

                                    // Runs after every branch and after a JSON error, so the
                                    // button is usable again.
                                    registrieren.setEnabled(true);
                                    progress.dismiss();
                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError response)
                                {
                                    Toast.makeText(RegistrierungActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    registrieren.setEnabled(true);
                                    progress.dismiss();
                                }
                            }
                    );

                    AppController.getInstance().addToRequestQueue(jsObjRequest);
                } else
                    {
                    Toast.makeText(RegistrierungActivity.this, "Incorrect email format!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the order the same way as the optional-details screen, except that addParams runs here
     * on the UI thread and no retry policy is set.
     */
    private void uploadAuftrag()
    {
        progress2 = ProgressDialog.show(RegistrierungActivity.this, null, "Uploading...", true);

        Map<String, String> params = new HashMap<String, String>();
        // The parameters come from Auftrag, so anything entered on earlier screens goes into this
        // upload.
        Auftrag.getInstance(RegistrierungActivity.this).addParams(params);

        HTTPUtils objRequest = new HTTPUtils(
                Request.Method.POST,
                params,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        try
                        {
                            int result = response.getInt("result");

                            switch(result)
                            {
                                case Constants.UPLOAD_ERROR:
                                    Toast.makeText(RegistrierungActivity.this, "Error uploading data", Toast.LENGTH_SHORT).show();
                                    break;
                                case Constants.UPLOAD_SUCCEEDED:

                                    // The order is cleared before leaving so a later order starts
                                    // from an empty Auftrag.
                                    Auftrag.getInstance(RegistrierungActivity.this).clearAuftrag();

                                    progress2.dismiss();

                                    Intent slideactivity = new Intent(RegistrierungActivity.this, VielenDankActivity.class);
                                    startActivity(slideactivity);
                                    overridePendingTransition(R.anim.animation, R.anim.animation2);
                                    finish();

                                    break;
                                case Constants.UNKNOWN_ERROR:
                                    Toast.makeText(RegistrierungActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(RegistrierungActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            Toast.makeText(RegistrierungActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        // Closes the upload dialog after any handled reply, including the JSON
                        // error case.
                        progress2.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError response)
                    {
                        Toast.makeText(RegistrierungActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        progress2.dismiss();
                    }
                }
        );

        AppController.getInstance().addToRequestQueue(objRequest);
    }

    /**
     * matches() requires the whole text to fit the pattern, so an empty string or any trailing
     * junk fails.
     */
    boolean isEmailValid(CharSequence email)
    {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onBackPressed()
    {
        // The dialogs only exist once registration or upload has started
        if((progress == null || !progress.isShowing()) && (progress2 == null || !progress2.isShowing()))
        {
            // Back presses are ignored while either dialog is showing. Otherwise the user returns
            // to LoginActivity with comesFromMain passed along and the same right-to-left slide as
            // the back button.
            super.onBackPressed();
            Intent slideactivity = new Intent(RegistrierungActivity.this, LoginActivity.class);
            slideactivity.putExtra("Comes_from_main_activity", comesFromMain);
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
            startActivity(slideactivity, bndlanimation);
            finish();
        }
    }
}
