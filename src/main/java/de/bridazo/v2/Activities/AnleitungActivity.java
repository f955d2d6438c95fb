/*
 * Shows an instructions screen that sits above a shared background screen and leads back to the
 * main screen. On creation it either switches the live BackgroundActivity to its first image or,
 * if none exists, starts that activity in a fresh task with this screen named as the one to open,
 * and then finishes. Both on-screen buttons and the back key start MainActivity with a
 * right-to-left slide and finish this screen.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.bridazo.v2.Constants;
import de.bridazo.v2.R;

public class AnleitungActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anleitung);

        // A live BackgroundActivity means this screen is already stacked on it, so only its
        // picture needs changing. Index 0 selects the first entry of its image array.
        if(BackgroundActivity.getIstance() != null){
            BackgroundActivity.getIstance().setImage(0);
        }else{

            Intent slideactivity = new Intent(this, BackgroundActivity.class);
            slideactivity.putExtra(Constants.BACKGROUDN_IMAGE_KEY,0);
            // This class is top-level, so getEnclosingClass returns null and its own name is
            // passed. BackgroundActivity loads that name with Class.forName and reopens this
            // screen on top of itself.
            Class<?> enclosingClass = getClass().getEnclosingClass();
            if(enclosingClass != null){
                slideactivity.putExtra(Constants.RUN_ACTIVITY_KEY,enclosingClass.getName());
            }else{
                slideactivity.putExtra(Constants.RUN_ACTIVITY_KEY, this.getClass().getName());
            }
            // CLEAR_TASK together with NEW_TASK removes every activity of the task, so the
            // background screen becomes the task's root.
            slideactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                                   Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(slideactivity);
            finish();
        }


        ImageView backButton = (ImageView)findViewById(R.id.anleitung_back_button);
        TextView menueButton = (TextView) findViewById(R.id.anleitung_menue_button);

        // Both buttons run the same sequence: open MainActivity with the slide animation, then
        // finish so this screen is not left on the back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent slideactivity = new Intent(AnleitungActivity.this, MainActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity,bndlanimation);
                AnleitungActivity.this.finish();
            }
        });

        menueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent slideactivity = new Intent(AnleitungActivity.this, MainActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity,bndlanimation);
                AnleitungActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // The superclass call already finishes the activity. MainActivity is then started
        // explicitly so going back always lands on the main screen with the same slide.
        super.onBackPressed();

        Intent slideactivity = new Intent(AnleitungActivity.this, MainActivity.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left,R.anim.animation2_from_right_to_left).toBundle();
        startActivity(slideactivity,bndlanimation);
        finish();
    }

}
