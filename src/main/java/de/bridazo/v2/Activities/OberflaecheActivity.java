/*
 * Lets the user toggle any mix of five surface options and returns them as one bit sum. The
 * incoming "options" extra seeds the sum, and each touch area flips its own bit and redraws its
 * marker. The save button returns the sum together with the unchanged "id" extra under RESULT_OK.
 * Leaving without saving returns no data.
 */
package de.bridazo.v2.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.bridazo.v2.R;

/**
 * Oberflaeche Activity
 * Activity für den Oberflächen Dialog; mehrere Oberflächen können gewählt werden. Das Ergebnis
 * ist die Summe der Flags aus Decoder: glatt 2, rau 4, gestrichen 8, geschützt 16, unbehandelt 32.
 */
public class OberflaecheActivity extends Activity {

    /**
     * The four arrays run in parallel: index i pairs a flag with its touch area, background and
     * check mark, so all four must keep the same length and order.
     */
    private static final int[] flags = new int[]{2, 4, 8, 16, 32};
    private static final int[] touchLayouts = new int[]{R.id.glatt_touch_layout, R.id.rau_touch_layout,
            R.id.gestrichen_touch_layout, R.id.geschuetzt_touch_layout, R.id.unbehandelt_touch_layout};
    private static final int[] selectorBacks = new int[]{R.id.oberflaeche_selector_1_back, R.id.oberflaeche_selector_2_back,
            R.id.oberflaeche_selector_3_back, R.id.oberflaeche_selector_4_back, R.id.oberflaeche_selector_5_back};
    private static final int[] selectors = new int[]{R.id.oberflaeche_selector_1, R.id.oberflaeche_selector_2,
            R.id.oberflaeche_selector_3, R.id.oberflaeche_selector_4, R.id.oberflaeche_selector_5};

    //Summe der ausgewaehlten Flags
    private int selected = 0;

    //Spot ID, nur fuer die Rueckgabe
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oberflaeche);

        //Uebergebene Oberflaechen auslesen
        selected = getIntent().getIntExtra("options", 0);
        id = getIntent().getIntExtra("id", 0);

        for (int i = 0; i < flags.length; i++) {
            // Copied into final locals so each listener captures its own flag and views rather
            // than the loop index.
            final int flag = flags[i];
            final ImageView selectorBack = findViewById(selectorBacks[i]);
            final ImageView selector = findViewById(selectors[i]);
            // Ein Tippen schaltet nur dieses Flag um.
            findViewById(touchLayouts[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // XOR flips only this bit: with selected at 10 (glatt 2 plus gestrichen 8),
                    // tapping rau gives 14, and tapping glatt gives 8.
                    selected ^= flag;
                    mark(selectorBack, selector, (selected & flag) != 0);
                }
            });
            // Draws the state passed in before any tap.
            mark(selectorBack, selector, (selected & flag) != 0);
        }

        //Speichern Button
        Button speichern = findViewById(R.id.speichern_button);
        speichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("id", id);
                returnIntent.putExtra("result", selected);
                setResult(RESULT_OK, returnIntent);

                finish();
            }
        });
    }

    /**
     * Chosen shows the selected background and the check mark; INVISIBLE rather than GONE keeps
     * the row's layout from shifting.
     */
    private void mark(ImageView selectorBack, ImageView selector, boolean chosen) {
        selectorBack.setBackgroundResource(chosen ? R.drawable.selected_background : R.drawable.select_background);
        selector.setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
    }
}
