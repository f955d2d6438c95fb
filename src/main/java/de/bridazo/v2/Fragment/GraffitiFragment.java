/*
 * Shows one graffiti damage entry in the SchadensmeldungActivity list as a collapsible panel with
 * a camera photo, width and height seekbars, two option pickers opened as activities, a finished
 * checkbox and a delete button. The host activity holds the shared state: static expandedId,
 * loockCreateAnimation and resultFile, plus getMyPosition for this fragment's place in the list.
 * Position minus one is compared with expandedId and sent as the "id" extra. The unshifted
 * position is the request code for the camera and the permission request. Fields keep the photo,
 * options and sizes so a newly created view shows them, and public setters update them from
 * outside.
 */
package de.bridazo.v2.Fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import de.bridazo.v2.Activities.OberflaecheActivity;
import de.bridazo.v2.Activities.SchadensmeldungActivity;
import de.bridazo.v2.Activities.UntergrundActivity;
import de.bridazo.v2.Constants;
import de.bridazo.v2.R;
import de.bridazo.v2.Utils.BitmapUtils;
import de.bridazo.v2.Utils.ViewAnimationUtils;

import java.io.File;
import java.util.Calendar;

public class GraffitiFragment extends Fragment {


    /**
     * Mirrors whether collapsableLayout is collapsed; every expand and collapse path in this class
     * updates it so the toggles stay in step with the view.
     */
    private boolean collapsed = false;
    private RelativeLayout collapsableLayout;

    /**
     * Choices returned by OberflaecheActivity (O) and UntergrundActivity (U); 0 means nothing
     * chosen yet, and checkIfFinished needs both to be nonzero.
     */
    private int optionsO = 0;
    private int optionsU = 0;
    /**
     * Sizes in metres; the default 5.0 puts the seekbar at progress 9.
     */
    private double hoehe = 5d;
    private double breite = 5d;
    private ImageView image;
    /**
     * Cached so the photo survives the view being created again; bitmapSetet is true only for a
     * real photo, not for the placeholder.
     */
    private Bitmap imageBitmap;
    private boolean bitmapSetet = false;

    public boolean setChecked = false;
    private CheckBox checkFinished;
    private SeekBar seekBarBreite;
    private SeekBar seekBarHoehe;
    private TextView seekBarBreiteValue;
    private TextView seekBarHoeheValue;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.graffiti_list_element, container, false);

        Log.d("Log", " Fragment Created ");

        collapsableLayout = (RelativeLayout) rootView.findViewById(R.id.colapsableView);

        // The entry whose shifted position equals expandedId opens expanded. The first such
        // creation animates and then sets loockCreateAnimation, so later creations expand without
        // animation.
        if(((SchadensmeldungActivity) getActivity()).getMyPosition(this)-1 == SchadensmeldungActivity.expandedId) {
            if(SchadensmeldungActivity.loockCreateAnimation) {
                ViewAnimationUtils.expand(collapsableLayout);
            }else {
                ViewAnimationUtils.expandAnimation(collapsableLayout);
                SchadensmeldungActivity.loockCreateAnimation = true;
            }
            collapsed = false;

        }else{
            ViewAnimationUtils.collapse(collapsableLayout);
            collapsed = true;
        }

        checkFinished = (CheckBox) rootView.findViewById(R.id.check_finished);
        // Must run after checkFinished is assigned; it can only tick the box, never clear it.
        checkIfFinished();

        RelativeLayout cameraLayout = (RelativeLayout) rootView.findViewById(R.id.camera_and_text_layout);
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding first calls prepareForExpand on the host, then stores this entry's
                // shifted position in expandedId so a recreated view opens expanded; collapsing
                // resets it to -1.
                if(collapsed){

                    ((SchadensmeldungActivity) getActivity()).prepareForExpand(true, true);

                    ViewAnimationUtils.expandAnimation(collapsableLayout);
                    SchadensmeldungActivity.expandedId = ((SchadensmeldungActivity) getActivity()).getMyPosition(GraffitiFragment.this)-1;
                    collapsed = false;
                }else{
                    ViewAnimationUtils.collapseAnimation(collapsableLayout);
                    SchadensmeldungActivity.expandedId = -1;
                    collapsed = true;
                }
            }
        });

        image = (ImageView) rootView.findViewById(R.id.camera_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission this tap only requests it, using the position as the
                // request code; the camera is not opened until a later tap.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            ((SchadensmeldungActivity) getActivity()).getMyPosition(GraffitiFragment.this));
                }else {
                    try {
                        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        Calendar c = Calendar.getInstance();
                        // Calendar fields are concatenated without zero padding, and MONTH is
                        // zero-based as Calendar returns it.
                        String timeStamp = "" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH)
                                + "_" + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND);

                        File imagesFolder = new File(Environment.getExternalStorageDirectory(), "Bridazo");
                        // The camera is launched only if the folder exists or can be created;
                        // otherwise the tap does nothing and shows no toast.
                        if (imagesFolder.exists() || imagesFolder.mkdirs()) {
                            File image = new File(imagesFolder, "GS_" + timeStamp + ".png");

                            Uri uriSavedImage;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uriSavedImage = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", image);
                            } else {
                                uriSavedImage = Uri.fromFile(image);
                            }
                            // The target path is stored before launch because the camera writes to
                            // EXTRA_OUTPUT and returns no image data to read it from.
                            SchadensmeldungActivity.resultFile = image.getAbsolutePath();
                            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
                            // Started on the activity with the unshifted position as request code,
                            // so the result can be matched to this entry by position.
                            getActivity().startActivityForResult(imageIntent, ((SchadensmeldungActivity) getActivity()).getMyPosition(GraffitiFragment.this));

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Die Kamera konnte nicht geöffnet werden", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Restores a bitmap set before this view existed or kept from an earlier view.
        if(imageBitmap != null){
            image.setImageBitmap(imageBitmap);
        }

        Button loeschen = (Button) rootView.findViewById(R.id.loeschen);
        loeschen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SchadensmeldungActivity) getActivity()).removeItem(((SchadensmeldungActivity) getActivity()).getMyPosition(GraffitiFragment.this));
                // Resets the shared expanded entry after removal.
                SchadensmeldungActivity.expandedId = -1;
            }
        });

        // Seekbar progress 0..49 maps to 0.5..25 m in steps of 0.5 m
        seekBarBreite = (SeekBar) rootView.findViewById(R.id.breite_graffiti_seekbar);
        // Progress p maps to p/2 + 0.5 metres: 0 gives 0.5 m and the max of 49 gives 25.0 m.
        seekBarBreite.incrementProgressBy(1);
        seekBarBreite.setMax(49);
        seekBarBreiteValue = (TextView) rootView.findViewById(R.id.breite_graffiti_num);
        String progStringB = String.valueOf(breite) + " m";
        seekBarBreiteValue.setText(progStringB);
        // Inverse mapping: 5.0 m gives (5.0 - 0.5) * 2 = 9; the int cast truncates values between
        // steps, so 5.2 gives 9.4, which becomes 9.
        seekBarBreite.setProgress((int)((breite - 0.5) * 2));
        seekBarBreite.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double prog = progress;

                // Progress 9 gives 9/2 + 0.5 = 5.0; prog is a double so the division keeps the
                // half step.
                breite = (prog / 2) + 0.5;
                String progString = String.valueOf(breite) + " m";
                seekBarBreiteValue.setText(progString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarHoehe = (SeekBar) rootView.findViewById(R.id.hoehe_graffiti_seekbar);
        seekBarHoehe.incrementProgressBy(1);
        seekBarHoehe.setMax(49);
        seekBarHoeheValue = (TextView) rootView.findViewById(R.id.hoehe_graffiti_num);
        String progStringH = String.valueOf(hoehe) + " m";
        seekBarHoeheValue.setText(progStringH);
        // Same mapping as the width: 5.0 m becomes progress 9.
        seekBarHoehe.setProgress((int)((hoehe - 0.5) * 2));
        seekBarHoehe.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double prog = progress;

                // Same inverse mapping as the width, e.g. progress 0 gives 0.5 m.
                hoehe = (prog / 2) + 0.5;
                String progString = String.valueOf(hoehe) + " m";
                seekBarHoeheValue.setText(progString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        RelativeLayout untergrundArt = (RelativeLayout) rootView.findViewById(R.id.untergrund_touch_layout);
        untergrundArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current optionsU so the picker can show it, and the shifted position
                // as "id"; the result arrives on the activity under UNTERGRUND_REQUEST.
                Intent resultActivity = new Intent(getActivity(), UntergrundActivity.class);
                resultActivity.putExtra("options", optionsU);
                resultActivity.putExtra("id", ((SchadensmeldungActivity) getActivity()).getMyPosition(GraffitiFragment.this)-1);
                getActivity().startActivityForResult(resultActivity, Constants.UNTERGRUND_REQUEST);
            }
        });

        RelativeLayout oberflaeche = (RelativeLayout) rootView.findViewById(R.id.oberflaeche_touch_layout);
        oberflaeche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the Untergrund picker, but with optionsO and OBERFLAECHE_REQUEST.
                Intent resultActivity = new Intent(getActivity(), OberflaecheActivity.class);
                resultActivity.putExtra("options", optionsO);
                resultActivity.putExtra("id", ((SchadensmeldungActivity) getActivity()).getMyPosition(GraffitiFragment.this)-1);
                getActivity().startActivityForResult(resultActivity, Constants.OBERFLAECHE_REQUEST);
            }
        });

        return rootView;
    }

    /**
     * The bitmap is cached in imageBitmap for a later onCreateView and shown if the view exists.
     * A null bitmap shows the placeholder and clears bitmapSetet. The expand step runs only when
     * collapsed is true, which cannot happen before onCreateView, so collapsableLayout is set by
     * then.
     */
    public void setImageBitmap(Bitmap bmp){
        if(bmp != null) {
            imageBitmap = bmp;
            if (image != null) {
                image.setImageBitmap(bmp);
            }
            bitmapSetet = true;
        }else{
            // The placeholder becomes the cached bitmap, so a later onCreateView shows it while
            // bitmapSetet stays false.
            imageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.camera_placeholder_with_borders);
            if (image != null) {
                image.setImageBitmap(imageBitmap);
            }
            bitmapSetet = false;
        }
        // Calls prepareForExpand before animating, as the header tap does, but leaves expandedId
        // unchanged.
        if(collapsed) {
            ((SchadensmeldungActivity) getActivity()).prepareForExpand(true, true);

            ViewAnimationUtils.expandAnimation(collapsableLayout);
            collapsed = false;
        }
    }

    public Bitmap getBitmap(){

        // Converts the ImageView's current drawable rather than returning imageBitmap; when
        // bitmapSetet is true the view must already exist, since image is used directly.
        return bitmapSetet?BitmapUtils.drawableToBitmap(image.getDrawable()):null;
    }

    public boolean isBitmapSetet(){
        return bitmapSetet;
    }

    public void checkIfFinished(){
        // Finished means a real photo plus both options chosen (nonzero).
        if(bitmapSetet && optionsO != 0 && optionsU != 0){
            checkFinished.setChecked(true);
        }
    }

    /**
     * Does nothing if already collapsed; animation picks an animated or an instant collapse.
     */
    public void collapsLayout(boolean animation){
        if(!collapsed){
            if(animation) {
                ViewAnimationUtils.collapseAnimation(collapsableLayout);
            }else{
                ViewAnimationUtils.collapse(collapsableLayout);
            }
            collapsed = true;
        }
    }

    /**
     * Does nothing if already expanded; animation picks an animated or an instant expand.
     */
    public void expandLayout(boolean animation){
        if(collapsed){
            if(animation) {
                ViewAnimationUtils.expandAnimation(collapsableLayout);
            }else{
                ViewAnimationUtils.expand(collapsableLayout);
            }
            collapsed = false;
        }
    }

    public int getOptionsO() {
        return optionsO;
    }

    public int getOptionsU() {
        return optionsU;
    }

    public double getHoehe() {
        return hoehe;
    }

    public double getBreite() {
        return breite;
    }

    /**
     * Does not update the checkbox; checkIfFinished has to be called to reflect a new value.
     */
    public void setOptionsO(int optionsO) {
        this.optionsO = optionsO;
    }

    public void setOptionsU(int optionsU) {
        this.optionsU = optionsU;
    }

    /**
     * Before onCreateView only the field is stored, and onCreateView then applies it; afterwards
     * the label and the progress are updated with the same truncating mapping.
     */
    public void setHoehe(double hoehe) {
        this.hoehe = hoehe;
        String progString = String.valueOf(hoehe) + " m";
        if( seekBarHoehe != null) {
            seekBarHoeheValue.setText(progString);

            seekBarHoehe.setProgress((int)((hoehe - 0.5) * 2));
        }
    }

    /**
     * Same as setHoehe for the width; seekBarBreite and its label are assigned together in
     * onCreateView, so checking the seekbar covers both.
     */
    public void setBreite(double breite) {
        this.breite = breite;
        String progString = String.valueOf(breite) + " m";
        if(seekBarBreite != null) {
            seekBarBreiteValue.setText(progString);
            seekBarBreite.setProgress((int) ((breite - 0.5) * 2));
        }
    }
}
