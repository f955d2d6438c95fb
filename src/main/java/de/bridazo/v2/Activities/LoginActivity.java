/*
 * Logs a user in against the backend, then either returns to MainActivity or, when opened from the
 * order flow, uploads the pending Auftrag. The "Comes_from_main_activity" extra decides both where
 * back leads and what follows a successful login, and it is forwarded to the registration screen.
 * Requests are built with HTTPUtils and queued on AppController, and the JSON "result" integer is
 * matched against Constants codes. The progress dialogs are kept in fields so onBackPressed can
 * refuse to leave while a request runs.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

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

public class LoginActivity extends Activity {

    /**
     * progress covers the login request and progress2 the order upload; both stay null until their
     * request first starts.
     */
    private ProgressDialog progress, progress2;
    /**
     * Defaults to true, so a launch without the extra behaves like one from MainActivity.
     */
    private boolean comesFromMain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Unlike the other screens, a running BackgroundActivity is left as it is, and its image
        // is not changed here.
        if (BackgroundActivity.getIstance() == null) {
            Intent intent = new Intent(LoginActivity.this, BackgroundActivity.class);
            intent.putExtra("Background_image", 0);
            Class enclosingClass = getClass().getEnclosingClass();
            if (enclosingClass != null) {
                intent.putExtra("Run_Activity", enclosingClass.getName());
            } else {
                intent.putExtra("Run_Activity", getClass().getName());
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        comesFromMain = getIntent().getBooleanExtra("Comes_from_main_activity", true);

        ImageView backButton = findViewById(R.id.back_button);
        TextView menueButton = findViewById(R.id.menue_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent slideactivity;
                // When opened from the order flow, back returns to OptionalesActivity instead of
                // the main menu.
                if (comesFromMain)
                    slideactivity = new Intent(LoginActivity.this, MainActivity.class);
                else
                    slideactivity = new Intent(LoginActivity.this, OptionalesActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                        R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity, bndlanimation);
                finish();
            }
        });

        menueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent slideactivity = new Intent(LoginActivity.this, MainActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                        R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity, bndlanimation);
                finish();
            }
        });

        final EditText emailEdit = findViewById(R.id.email_edittext);
        final EditText pwEdit = findViewById(R.id.pw_edittext);
        final Button login = findViewById(R.id.login_button);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All spaces are removed, not only leading and trailing ones. A password typed as
                // "ab c" is sent as "abc" and is then rejected for having only three characters.
                final String email = emailEdit.getText().toString().replace(" ", "");
                String password = pwEdit.getText().toString().replace(" ", "");

                // Passwords need at least four characters after stripping, and the email must
                // match the platform's EMAIL_ADDRESS pattern. Invalid input returns before any
                // dialog or request is created.
                if (!isEmailValid(email) || password.length() <= 3) {
                    Toast.makeText(LoginActivity.this, "Incorrect email format or password to short!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                progress = ProgressDialog.show(LoginActivity.this, null, "Logging in...", true);

                // Disabling the button stops a second request while this one is pending; both
                // listeners turn it back on.
                login.setEnabled(false);
                Map<String, String> params = new HashMap<>();
                // The server picks the operation from the "action" code, and email and password
                // are sent alongside it as POST parameters.
                params.put("action",String.valueOf(Constants.REQUEST_USER_LOGIN));
                params.put("email", email);
                params.put("password", password);

                HTTPUtils jsObjRequest = new HTTPUtils(Request.Method.POST, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int result = response.getInt("result");

                            switch (result) {
                                case Constants.LOGIN_SUCCEEDED:
                                    // User is logged in
                                    UserCompat.logInUser(LoginActivity.this, email);
                                    if (UserCompat.isUserLoggedIn(LoginActivity.this)) {
                                        Crashlytics.setUserEmail(UserCompat.getEmail(
                                                LoginActivity.this));
                                    }
                                    progress.dismiss();

                                    // When opened from MainActivity, the screen closes here.
                                    // Otherwise it stays open while uploadAuftrag runs, so its
                                    // listeners can still show messages and move on.
                                    if (comesFromMain) {
                                        Intent slideactivity = new Intent(LoginActivity.this, MainActivity.class);
                                        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
                                        startActivity(slideactivity, bndlanimation);
                                        finish();
                                    }
                                    else
                                        uploadAuftrag();
                                    break;
                                case Constants.INCORECT_LOGIN:
                                    // Email or pw are incorrect
                                    Toast.makeText(LoginActivity.this, "Email or password are incorrect!", Toast.LENGTH_SHORT).show();
                                    // Wrong credentials clear both fields, while an invalid email
                                    // clears only the email field.
                                    emailEdit.setText("");
                                    pwEdit.setText("");
                                    progress.dismiss();
                                    break;
                                case Constants.INVALID_EMAIL:
                                    // Email validation failed
                                    Toast.makeText(LoginActivity.this, "Incorrect email format!", Toast.LENGTH_SHORT).show();
                                    emailEdit.setText("");
                                    progress.dismiss();
                                    break;
                                default:
                                    // Error
                                    Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                    progress.dismiss();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        // Runs after every branch and after a JSONException, for example when
                        // "result" is missing. The button comes back and the dialog closes either
                        // way, and dismissing an already dismissed dialog has no further effect.
                        login.setEnabled(true);
                        progress.dismiss();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError response) {
                        Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        login.setEnabled(true);
                        progress.dismiss();
                    }
                });
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(jsObjRequest);
            }
        });

        // The origin flag is passed on to registration under the same extra key.
        RelativeLayout keinAccLayout = findViewById(R.id.bottom_layout);
        keinAccLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent slideactivity = new Intent(LoginActivity.this, RegistrierungActivity.class);
                slideactivity.putExtra("Comes_from_main_activity", comesFromMain);
                startActivity(slideactivity);
                overridePendingTransition(R.anim.animation, R.anim.animation2);
                finish();
            }
        });
    }

    private void uploadAuftrag() {
        // Shown while the order is sent; onBackPressed checks it to block leaving during the
        // upload.
        progress2 = ProgressDialog.show(this, null, "Uploading...", true);

        Map<String, String> params = new HashMap<>();
        // Every parameter comes from Auftrag.addParams; this method adds none.
        Auftrag.getInstance(this).addParams(params);

        HTTPUtils objRequest = new HTTPUtils(Request.Method.POST, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int result = response.getInt("result");

                    switch (result) {
                        case Constants.UPLOAD_SUCCEEDED:
                            // The stored order is cleared only after the server confirms the
                            // upload, so on any error it remains for a later attempt.
                            Auftrag.getInstance(LoginActivity.this).clearAuftrag();
                            progress2.dismiss();
                            Intent slideactivity = new Intent(LoginActivity.this, VielenDankActivity.class);
                            startActivity(slideactivity);
                            overridePendingTransition(R.anim.animation,R.anim.animation2);
                            finish();
                            break;
                        // On failure the user stays on this screen with the login button enabled,
                        // and logging in again repeats the upload.
                        case Constants.UPLOAD_ERROR:
                            // Error uploading data
                            Toast.makeText(LoginActivity.this, "Error uploading data", Toast.LENGTH_SHORT).show();
                            break;
                        case Constants.UNKNOWN_ERROR:
                            Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            // Error
                            Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // Closes the upload dialog on every path, including the JSONException one; on
                // success it was already dismissed above.
                progress2.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                progress2.dismiss();
            }
        });
        AppController.getInstance().addToRequestQueue(objRequest);
    }

    /**
     * matches() tests the whole input against Patterns.EMAIL_ADDRESS, so an address with extra
     * characters around it fails.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    @Override
    public void onBackPressed() {
        // Back does nothing while either dialog is showing; a null dialog means its request never
        // started. Otherwise back leads to the same screen as the back button.
        if ((progress == null || !progress.isShowing()) && (progress2 == null || !progress2.isShowing())) {
            // super finishes this activity, and the target screen is then started explicitly with
            // the reverse animation.
            super.onBackPressed();
            Intent slideactivity;
            if (comesFromMain)
                slideactivity = new Intent(LoginActivity.this, MainActivity.class);
            else
                slideactivity = new Intent(LoginActivity.this, OptionalesActivity.class);
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(),
                    R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
            startActivity(slideactivity, bndlanimation);
            finish();
        }
    }
}
