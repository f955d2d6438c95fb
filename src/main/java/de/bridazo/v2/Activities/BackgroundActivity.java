/*
 * Shows a background picture behind the app's other screens and exposes its single live instance
 * through a static field so those screens can change the picture. On creation it shows the image
 * index passed in the intent, then starts the activity named in the intent, or MainActivity when
 * no name is given. setImage alternates between the two images of a ViewSwitcher, loading the
 * hidden one and then bringing it to the front.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import de.bridazo.v2.Constants;
import de.bridazo.v2.R;

public class BackgroundActivity extends Activity {

    /**
     * Indexed by the id passed to setImage; valid ids are 0 to 5.
     */
    private int[] images = new int[]{
            R.drawable.backgroung,
            R.drawable.bg_2,
            R.drawable.bg_3,
            R.drawable.bg_4,
            R.drawable.bg_5,
            R.drawable.bg_6
    };

    private ViewSwitcher backgroundSwitcher;
    private ImageView switchImage1;
    private ImageView switchImage2;

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance exists; callers
     * check for null before use.
     */
    private static BackgroundActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);

        backgroundSwitcher = findViewById(R.id.background_switcher);
        switchImage1 = findViewById(R.id.switch_Image_1);
        switchImage2 = findViewById(R.id.switch_Image_2);

        mInstance = this;
        int image = getIntent().getIntExtra(Constants.BACKGROUDN_IMAGE_KEY,0);

        setImage(image);

        String runActivity = getIntent().getStringExtra(Constants.RUN_ACTIVITY_KEY);

        if(runActivity != null){
            Class<?> result = null;
            try {
                // The name must be a fully qualified class name as produced by Class.getName.
                result = Class.forName(runActivity);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Intent slideactivity = new Intent(BackgroundActivity.this, result);
            startActivity(slideactivity);
        }else{
            Intent slideactivity = new Intent(BackgroundActivity.this, MainActivity.class);
            startActivity(slideactivity);
        }
    }

    public static BackgroundActivity getIstance(){
        return  mInstance;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mInstance = null;
    }
    /**
     * With child 0 showing, the picture goes into the second view and showNext reveals it. The
     * next call then finds child 1, fills the first view and calls showPrevious. An id outside the
     * images array makes the lookup throw.
     */
    public void setImage(int id){

        if(backgroundSwitcher.getDisplayedChild() == 0){
            switchImage2.setImageResource(images[id]);
            backgroundSwitcher.showNext();
        }else{
            switchImage1.setImageResource(images[id]);
            backgroundSwitcher.showPrevious();
        }

    }


}
