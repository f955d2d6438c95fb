/*
 * Lets the user pick one of five surface items for a spot and hands the choice back to the caller
 * as an activity result. The caller passes the current choice as "options" and the spot as "id";
 * that choice is highlighted on start. Each of the five touch layouts overwrites selected, clears
 * every highlight through unselectAll and then highlights its own pair of views. Pressing Save
 * returns the id unchanged and the current selected value with RESULT_OK. The views live in fields
 * because the click listeners and unselectAll reach them after onCreate has returned.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.bridazo.v2.R;

/**
 * Untergrund Activity
 * Activity für den Untergrund Dialog
 */
public class UntergrundActivity extends Activity {

    //Views
    private ImageView selectorBack1; //Hintergrund des Ersten Selectors
    private ImageView selector1; //Erster Selector
    private ImageView selectorBack2; //Hintergrund des Zweiten Selectors
    private ImageView selector2; //Zweiter Selector
    private ImageView selectorBack3; //Hintergrund des Dritten Selectors
    private ImageView selector3; //Dritter Selector
    private ImageView selectorBack4; //Hintergrund des Vierten Selectors
    private ImageView selector4; //Vierter Selector
    private ImageView selectorBack5; //Hintergrund des Fuenften Selectors
    private ImageView selector5; //Fuenfter Selector

    //Ausgewaehlter Untergrund
    private int selected = -1;

    //Spot ID
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_untergrund);

        //Uebergebenen Untergrund auslesen
        selected = getIntent().getIntExtra("options", 0);
        // The -1 initializer of selected never survives onCreate, since the line above replaces it
        // with the "options" extra or 0 when absent; id also defaults to 0 and is only echoed back
        // in the result, so the caller can tell which spot the answer belongs to.
        id = getIntent().getIntExtra("id", 0);

        //View bekommen
        selectorBack1 = findViewById(R.id.untergrund_selector_1_back);
        selector1 = findViewById(R.id.untergrund_selector_1);
        RelativeLayout firstItemLayout = findViewById(R.id.ziegel_touch_layout);
        //Listener hinzufuegen
        firstItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 1;
                // unselectAll must run before the highlight; in the other order it would reset
                // this item's own background and hide its selector again. The four listeners below
                // keep the same order.
                unselectAll();
                selectorBack1.setBackgroundResource(R.drawable.selected_background);
                selector1.setVisibility(View.VISIBLE);
            }
        });

        //Zweites Item
        selectorBack2 = findViewById(R.id.untergrund_selector_2_back);
        selector2 = findViewById(R.id.untergrund_selector_2);
        RelativeLayout secondItemLayout = findViewById(R.id.naturstein_touch_layout);
        secondItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 2;
                unselectAll();
                selectorBack2.setBackgroundResource(R.drawable.selected_background);
                selector2.setVisibility(View.VISIBLE);
            }
        });

        //Drittes Item
        selectorBack3 = findViewById(R.id.untergrund_selector_3_back);
        selector3 = findViewById(R.id.untergrund_selector_3);
        RelativeLayout thirdItemLayout = findViewById(R.id.beton_touch_layout);
        thirdItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 3;
                unselectAll();
                selectorBack3.setBackgroundResource(R.drawable.selected_background);
                selector3.setVisibility(View.VISIBLE);
            }
        });

        //Viertes Item
        selectorBack4 = findViewById(R.id.untergrund_selector_4_back);
        selector4 = findViewById(R.id.untergrund_selector_4);
        RelativeLayout fourdItemLayout = findViewById(R.id.putz_touch_layout);
        fourdItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 4;
                unselectAll();
                selectorBack4.setBackgroundResource(R.drawable.selected_background);
                selector4.setVisibility(View.VISIBLE);
            }
        });

        //Fuenftes Item
        selectorBack5 = findViewById(R.id.untergrund_selector_5_back);
        selector5 = findViewById(R.id.untergrund_selector_5);
        RelativeLayout fivteItemLayout = findViewById(R.id.metall_touch_layout);
        fivteItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 5;
                unselectAll();
                selectorBack5.setBackgroundResource(R.drawable.selected_background);
                selector5.setVisibility(View.VISIBLE);
            }
        });

        //Speichern Button
        Button speichern = findViewById(R.id.speichern_button);
        speichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ergebnis in Intent packen
                Intent returnIntent = new Intent();
                returnIntent.putExtra("id", id);
                // selected is saved as it stands: with no tap after start it is still the passed
                // "options" value, for example 0 when the caller sent none, which the switch below
                // leaves with no item highlighted.
                returnIntent.putExtra("result", selected);
                // Only this button sets a result; leaving through the back key finishes without
                // one, so the caller receives RESULT_CANCELED and no data.
                setResult(RESULT_OK,returnIntent);

                finish();
            }
        });

        //Ausgewaehtes Item auswaehlen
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
        }
    }

    /**
     * Entwaehltl alle Items
     */
    private void unselectAll(){
        // Resets all five items whichever one was highlighted, so a tap needs no record of the
        // previous choice; INVISIBLE rather than GONE keeps each selector's space in the layout.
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
    }
}
