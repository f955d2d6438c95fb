/*
 * Contact screen with two ways to reach the operator: one button opens the phone dialer with a
 * fixed number, and the other opens an email chooser addressed to a fixed recipient. Back, menu
 * and the system back key all return to MainActivity with the same right-to-left animation, passed
 * as an ActivityOptions bundle, and then finish this screen. Before that, the screen makes sure
 * BackgroundActivity exists, using background image 0.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.bridazo.v2.R;

public class KontaktActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kontakt);

        // If a BackgroundActivity is running, it is reused and set to image 0. Otherwise it is
        // started in a new cleared task with this class name, and this instance finishes.
        if (BackgroundActivity.getIstance() != null) {
            BackgroundActivity.getIstance().setImage(0);
        } else {
            Intent intent = new Intent(KontaktActivity.this, BackgroundActivity.class);
            intent.putExtra("Background_image", 0);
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

        ImageView backButton = findViewById(R.id.kontakt_back_button);
        TextView menueButton = findViewById(R.id.kontakt_menue_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent slideactivity = new Intent(KontaktActivity.this, MainActivity.class);
                // The animation is supplied through ActivityOptions when the activity starts,
                // instead of through overridePendingTransition afterwards.
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity, bndlanimation);
                finish();
            }
        });
        menueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent slideactivity = new Intent(KontaktActivity.this, MainActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity, bndlanimation);
                finish();
            }
        });

        Button anrufen = findViewById(R.id.kontakt_button_two);
        anrufen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uri = "tel:+495550100000";
                // ACTION_DIAL only fills the number into the dialer and the user still places the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        Button email = findViewById(R.id.kontakt_button_one);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mailto URI with an empty address limits the choice to apps that handle email.
                // The real recipient comes from EXTRA_EMAIL, which takes a String array.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","", null));
                String[] adress = {"info@contact.example"};

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, adress);
                // The chooser is shown every time, even when one mail app is set as the default.
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this screen, and MainActivity is then started again with
        // the reverse animation.
        super.onBackPressed();
        Intent slideactivity = new Intent(KontaktActivity.this, MainActivity.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
        startActivity(slideactivity, bndlanimation);
        finish();
    }
}
