/*
 * Shows a thank-you screen with a composited sun image as the header background and two controls
 * that lead to MainActivity. Like the other screens it either switches the existing
 * BackgroundActivity to image 5 or starts a new BackgroundActivity task carrying image 5 and this
 * class's name. The header background is built inside a global layout listener so that the
 * layout's measured height is available when the rounded bitmap is made.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.bridazo.v2.R;
import de.bridazo.v2.Utils.BitmapUtils;

public class VielenDankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vielen_dank);

        if(BackgroundActivity.getIstance() != null){
            BackgroundActivity.getIstance().setImage(5);
        }
        else{
            Intent intent = new Intent(this, BackgroundActivity.class);
            intent.putExtra("Background_image", 5);

            // This is a top-level class, so the enclosing class is null and "Run_Activity"
            // receives this class's own name.
            Class<?> enclosingClass = getClass().getEnclosingClass();
            if(enclosingClass != null){
                intent.putExtra("Run_Activity", enclosingClass.getName());
            }
            else{
                intent.putExtra("Run_Activity", getClass().getName());
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        final RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // The listener is never removed, so the background is rebuilt, with a new decode and new
        // bitmaps, on every global layout pass of the view tree.
        topLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Bitmap sunBmp = BitmapFactory.decodeResource(getResources(), R.drawable.sun);
                        // A blank bitmap of the sun's size and config is filled with colorWhite235
                        // and the sun is drawn over it at the origin, so transparent parts of the
                        // sun show that color instead of the views behind.
                        Bitmap backgroundBmp = Bitmap.createBitmap(sunBmp.getWidth(), sunBmp.getHeight(), sunBmp.getConfig());
                        Canvas canvas = new Canvas(backgroundBmp);
                        canvas.drawColor(ContextCompat.getColor(VielenDankActivity.this, R.color.colorWhite235));
                        canvas.drawBitmap(sunBmp, 0, 0, null);

                        // The sun's pixels have already been copied into backgroundBmp, so the
                        // source bitmap is released here and must not be drawn afterwards.
                        sunBmp.recycle();

                        // The height comes from topLayout once it has been measured; while it is
                        // still 0 the bitmap's own height is used, so a 0-high layout with a
                        // 300-pixel sun bitmap passes 300.
                        topLayout.setBackground(new BitmapDrawable(getResources(), BitmapUtils.getRoundedCornerBitmap(
                                VielenDankActivity.this,
                                backgroundBmp,
                                10,
                                backgroundBmp.getWidth(),
                                topLayout.getHeight() > 0 ? topLayout.getHeight() : backgroundBmp.getHeight(),
                                false,
                                false,
                                false,
                                false)));
                    }
                });

        TextView menue = (TextView) findViewById(R.id.menue_button);
        menue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent slideactivity = new Intent(VielenDankActivity.this, MainActivity.class);
                startActivity(slideactivity);
                // overridePendingTransition right after startActivity applies the same slide pair
                // that onBackPressed passes through ActivityOptions.
                overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
                finish();
            }
        });

        Button menue2 = (Button) findViewById(R.id.zum_menue);
        menue2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent slideactivity = new Intent(VielenDankActivity.this, MainActivity.class);
                startActivity(slideactivity);
                overridePendingTransition(R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first; MainActivity is then still
        // started with the slide animation.
        super.onBackPressed();

        Intent slideactivity = new Intent(VielenDankActivity.this, MainActivity.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.animation_from_right_to_left, R.anim.animation2_from_right_to_left).toBundle();
        startActivity(slideactivity, bndlanimation);
        finish();
    }
}
