/*
 * Lets the user pick one of six tiles and returns the pick to the caller as an activity result.
 * The caller's "options" extra preselects a tile on start. Each tap records the tile number from 1
 * to 6, clears every highlight and marks only the tapped tile. The save button hands the current
 * number back under Constants.RESULT_KEY with RESULT_OK and closes the screen. That number is the
 * one piece of state shared by the tap listeners, the initial highlight and the result.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.bridazo.v2.Constants;
import de.bridazo.v2.R;

public class GebaeudeartActivity extends Activity {

    /**
     * Each tile has two views: a back view whose background switches between the plain and the
     * selected drawable, and a marker that is visible only while the tile is selected.
     */
    private ImageView selector1;
    private ImageView selectorBack1;
    private ImageView selector2;
    private ImageView selectorBack2;
    private ImageView selector3;
    private ImageView selectorBack3;
    private ImageView selector4;
    private ImageView selectorBack4;
    private ImageView selector5;
    private ImageView selectorBack5;
    private ImageView selector6;
    private ImageView selectorBack6;

    /**
     * The initial -1 is always replaced in onCreate by the "options" extra, which defaults to 0.
     * Any value outside 1 to 6 means no tile is highlighted.
     */
    private int selected =-1;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art);

        // Read before any view is looked up. The matching highlight is drawn only at the end of
        // onCreate, once all twelve views are assigned.
        selected = getIntent().getIntExtra("options",0);

        selectorBack1 = (ImageView)findViewById(R.id.untergrund_selector_1_back);
        selector1 = (ImageView)findViewById(R.id.untergrund_selector_1);

        RelativeLayout firstItemLayout = (RelativeLayout)findViewById(R.id.ziegel_touch_layout);
        firstItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the first tile stores 1. unselectAll must run before the marking,
                // otherwise it would clear the tile just marked.
                selected = 1;
                unselectAll();
                selectorBack1.setBackgroundResource(R.drawable.selected_background);
                selector1.setVisibility(View.VISIBLE);
            }
        });


        selectorBack2 = (ImageView)findViewById(R.id.untergrund_selector_2_back);
        selector2 = (ImageView)findViewById(R.id.untergrund_selector_2);

        RelativeLayout secondItemLayout = (RelativeLayout)findViewById(R.id.naturstein_touch_layout);
        secondItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the first tile with number 2. The remaining tiles use 3 to 6 in
                // the same order.
                selected = 2;
                unselectAll();
                selectorBack2.setBackgroundResource(R.drawable.selected_background);
                selector2.setVisibility(View.VISIBLE);
            }
        });

        selectorBack3 = (ImageView)findViewById(R.id.untergrund_selector_3_back);
        selector3 = (ImageView)findViewById(R.id.untergrund_selector_3);

        RelativeLayout thirdItemLayout = (RelativeLayout)findViewById(R.id.beton_touch_layout);
        thirdItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 3;
                unselectAll();
                selectorBack3.setBackgroundResource(R.drawable.selected_background);
                selector3.setVisibility(View.VISIBLE);
            }
        });

        selectorBack4 = (ImageView)findViewById(R.id.untergrund_selector_4_back);
        selector4 = (ImageView)findViewById(R.id.untergrund_selector_4);

        RelativeLayout fourdItemLayout = (RelativeLayout)findViewById(R.id.putz_touch_layout);
        fourdItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 4;
                unselectAll();
                selectorBack4.setBackgroundResource(R.drawable.selected_background);
                selector4.setVisibility(View.VISIBLE);
            }
        });

        selectorBack5 = (ImageView)findViewById(R.id.untergrund_selector_5_back);
        selector5 = (ImageView)findViewById(R.id.untergrund_selector_5);

        RelativeLayout fivteItemLayout = (RelativeLayout)findViewById(R.id.metall_touch_layout);
        fivteItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 5;
                unselectAll();
                selectorBack5.setBackgroundResource(R.drawable.selected_background);
                selector5.setVisibility(View.VISIBLE);
            }
        });

        selectorBack6 = (ImageView)findViewById(R.id.untergrund_selector_6_back);
        selector6 = (ImageView)findViewById(R.id.untergrund_selector_6);

        RelativeLayout sixedItemLayout = (RelativeLayout)findViewById(R.id.auto_touch_layout);
        sixedItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 6;
                unselectAll();
                selectorBack6.setBackgroundResource(R.drawable.selected_background);
                selector6.setVisibility(View.VISIBLE);
            }
        });

        Button speichern = (Button)findViewById(R.id.speichern_button);

        speichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries whatever number is current. Saving without any tap returns
                // the preselected value, for example 0 when the caller passed no "options" extra.
                Intent returnIntent = new Intent();
                returnIntent.putExtra(Constants.RESULT_KEY,selected);
                // Leaving by the back key instead skips this, so the caller gets RESULT_CANCELED
                // and no number.
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });


        // Restores the highlight for a preselected value. For 0, or any value outside 1 to 6, no
        // case matches and every tile keeps the look given by the layout.
        switch (selected){
            case 1:
                selectorBack1.setBackgroundResource(R.drawable.selected_background);
                selector1.setVisibility(View.VISIBLE);
                break;
            case 2:
                selectorBack2.setBackgroundResource(R.drawable.selected_background);
                selector2.setVisibility(View.VISIBLE);
                break;
            case 3:
                selectorBack3.setBackgroundResource(R.drawable.selected_background);
                selector3.setVisibility(View.VISIBLE);
                break;
            case 4:
                selectorBack4.setBackgroundResource(R.drawable.selected_background);
                selector4.setVisibility(View.VISIBLE);
                break;
            case 5:
                selectorBack5.setBackgroundResource(R.drawable.selected_background);
                selector5.setVisibility(View.VISIBLE);
                break;
            case 6:
                selectorBack6.setBackgroundResource(R.drawable.selected_background);
                selector6.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Resets all six tiles to the plain background and hides their markers. Every tap calls it
     * before marking its own tile, so at most one tile stays marked.
     */
    private void unselectAll(){
        selectorBack1.setBackgroundResource(R.drawable.select_background);
        selector1.setVisibility(View.INVISIBLE);
        selectorBack2.setBackgroundResource(R.drawable.select_background);
        selector2.setVisibility(View.INVISIBLE);
        selectorBack3.setBackgroundResource(R.drawable.select_background);
        selector3.setVisibility(View.INVISIBLE);
        selectorBack4.setBackgroundResource(R.drawable.select_background);
        selector4.setVisibility(View.INVISIBLE);
        selectorBack5.setBackgroundResource(R.drawable.select_background);
        selector5.setVisibility(View.INVISIBLE);
        selectorBack6.setBackgroundResource(R.drawable.select_background);
        selector6.setVisibility(View.INVISIBLE);
    }
}
