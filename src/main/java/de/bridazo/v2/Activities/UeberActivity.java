/*
 * Shows a static screen with a decoded image and three ways back to MainActivity. On creation it
 * either tells the running BackgroundActivity instance to switch to image 0 or, when there is
 * none, starts a fresh BackgroundActivity task that carries image 0 and this class's name as
 * extras. The back button, the menu text and the system back key each start MainActivity with the
 * same right-to-left slide animation pair and then finish this screen.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.bridazo.v2.R;
import de.bridazo.v2.Utils.BitmapUtils;

public class UeberActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ueber);

        if(BackgroundActivity.getIstance() != null){
            BackgroundActivity.getIstance().setImage(0);
        }
        else{
            Intent intent = new Intent(this, BackgroundActivity.class);
            intent.putExtra("Background_image", 0);

            // UeberActivity is a top-level class, so getEnclosingClass() returns null here and the
            // else branch puts this class's own name under "Run_Activity".
            Class<?> enclosingClass = getClass().getEnclosingClass();
            if(enclosingClass != null){
                intent.putExtra("Run_Activity", enclosingClass.getName());
            }
            else{
                intent.putExtra("Run_Activity", getClass().getName());
            }

            // NEW_TASK together with CLEAR_TASK replaces the whole current task with
            // BackgroundActivity; onCreate keeps running after finish(), so the views below are
            // still set up on this instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        //Bild setzen
        ImageView mImage = (ImageView) findViewById(R.id.ueber_image);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.graffiti);
        // The decoded bitmap is passed with its own width and height, together with 20 and four
        // flags, to BitmapUtils, and the bitmap that comes back is what the ImageView shows.
        mImage.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(this, bm, 20, bm.getWidth(), bm.getHeight(), false, false, true, true));

        ImageView backButton = (ImageView) findViewById(R.id.ueber_back_button);
        TextView menueButton = (TextView) findViewById(R.id.ueber_menue_button);

        //Listener hinzufügen
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent slideactivity = new Intent(UeberActivity.this, MainActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity, bndlanimation);
                finish();
            }
        });

        menueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent slideactivity = new Intent(UeberActivity.this, MainActivity.class);
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
                startActivity(slideactivity, bndlanimation);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first; the explicit start below still
        // opens MainActivity with the slide animation.
        super.onBackPressed();

        Intent slideactivity = new Intent(UeberActivity.this, MainActivity.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
        startActivity(slideactivity, bndlanimation);
        finish();
    }
}
