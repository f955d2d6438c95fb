/*
 * Serves as the menu hub, where each button starts one screen with a custom slide and finishes the
 * menu, so screens come back by starting a new menu. The report button reads the static
 * comesFromState to pick which report step to resume, then resets it. The login button toggles: a
 * logged-in user is logged out in place, otherwise the login screen opens. onResume relabels the
 * button so its text matches the stored login state after any return.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.bridazo.v2.Constants;
import de.bridazo.v2.R;
import de.bridazo.v2.User.UserCompat;

/**
 * Main menu. Opens the report, the information screens and the login, or logs out.
 */
public class MainActivity extends Activity {

    /**
     * Report step the user left for the menu: 0 Schadensmeldung, 1 Gebaeudeuebersicht,
     * 2 Standort, 3 Optionales. The report entry resumes it and sets it back to 0.
     */
    public static int comesFromState = 0;

    /**
     * Indexed by comesFromState, so its order must match the step codes above; a value outside 0
     * to 3 would throw ArrayIndexOutOfBoundsException when the report button is pressed.
     */
    private static final Class<?>[] reportSteps = new Class<?>[]{
            SchadensmeldungActivity.class,
            GebaeudeuebersichtActivity.class,
            StandortActivity.class,
            OptionalesActivity.class
    };

    /**
     * Kept as a field because both the click handler and onResume change its label.
     */
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Same background hand-off as the other screens, with image 0.
        if (BackgroundActivity.getIstance() != null) {
            // A running backdrop only swaps its image; otherwise the backdrop is launched with
            // this class's name, and the menu closes itself.
            BackgroundActivity.getIstance().setImage(0);
        } else {
            Intent intent = new Intent(this, BackgroundActivity.class);
            intent.putExtra(Constants.BACKGROUDN_IMAGE_KEY, 0);
            intent.putExtra(Constants.RUN_ACTIVITY_KEY, getClass().getName());
            // NEW_TASK together with CLEAR_TASK clears the task before the backdrop starts, so the
            // menu finishing on the next line is not left beneath it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        findViewById(R.id.main_melden_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is read before the reset: with comesFromState 2, StandortActivity
                // opens, and the next press starts at SchadensmeldungActivity unless a step sets
                // the value again.
                Class<?> step = reportSteps[comesFromState];
                comesFromState = 0;
                open(step);
            }
        });
        findViewById(R.id.main_anleitung_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(AnleitungActivity.class);
            }
        });
        findViewById(R.id.main_kontakt_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(KontaktActivity.class);
            }
        });
        findViewById(R.id.main_ueber_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(UeberActivity.class);
            }
        });

        loginButton = findViewById(R.id.main_login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out stays on the menu, so the label is switched here; onResume covers
                // the return from the login screen.
                if (UserCompat.isUserLoggedIn(MainActivity.this)) {
                    UserCompat.logOutUser(MainActivity.this);
                    loginButton.setText("Login");
                } else
                    open(LoginActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because logging in happens on another screen.
        loginButton.setText(UserCompat.isUserLoggedIn(this) ? "Logout" : "Login");
    }

    /**
     * Opens a screen with the forward slide; each screen returns by starting a new menu.
     */
    private void open(Class<?> screen) {
        // makeCustomAnimation takes the entering animation first, then the exiting one.
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation, R.anim.animation2).toBundle();
        startActivity(new Intent(this, screen), bndlanimation);
        // Finishing keeps a single menu, since every screen opened here returns by starting a new
        // one.
        finish();
    }

    /**
     * Back leaves the app, so the backdrop closes with the menu.
     */
    @Override
    public void onBackPressed() {
        // The null check covers a backdrop that is not running.
        if (BackgroundActivity.getIstance() != null)
            BackgroundActivity.getIstance().finish();
        super.onBackPressed();
    }
}
