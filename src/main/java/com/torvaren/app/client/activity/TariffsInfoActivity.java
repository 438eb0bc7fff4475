/*
 * Builds a read-only screen from the tariff list held by the application, which
 * SetTariffActivity's info request loads before opening this activity. Rows are added in list
 * order, and the home button only closes the screen.
 */
package com.torvaren.app.client.activity;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.torvaren.app.client.application.RutaxiOnlineApplication;
import com.torvaren.app.client.model.Attachment;
import com.torvaren.jto.R;

import java.util.ArrayList;

/**
 * Lists every loaded tariff as a title row and a description row, built in code inside panel_main.
 */
public class TariffsInfoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RutaxiOnlineApplication.getInstance().applyLocale(this);
        setContentView(R.layout.activity_tariffs_info);

        ActionBar ab = getActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.title_activity_tariffs_info);
        }

        // With no tariffs loaded, the screen shows only the empty layout.
        ArrayList<Attachment> tariffs = RutaxiOnlineApplication.getInstance().getTariffsInfo();
        if(tariffs != null && tariffs.size() > 0){
            LinearLayout panel = (LinearLayout) findViewById(R.id.panel_main);
            // Screen density, used to turn dp paddings into pixels.
            float scale = getResources().getDisplayMetrics().density;

            for(int i = 0; i < tariffs.size(); i++){

                Attachment tariff = tariffs.get(i);
                // Null entries add no rows, but alternation still follows the list index i, so
                // colours can repeat after a skipped entry.
                if(tariff != null){

                    String title = tariff.getName();
                    String text = tariff.getContent();

                    // Title row
                    TextView titleView = new TextView(this);
                    // Title and content are set as given; null content leaves the description row
                    // empty.
                    titleView.setText(title);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    titleView.setLayoutParams(titleParams);
                    // Adding 0.5 before truncating rounds to the nearest pixel. Example: at
                    // density 2.0, 4 dp gives (int) 8.5 = 8 px and 6 dp gives (int) 12.5 = 12 px.
                    int verticalPadding = (int) (4 * scale + 0.5f);
                    int horizontalPadding = (int) (6 * scale + 0.5f);
                    if (i%2 == 0) {
                        titleView.setBackgroundColor(Color.parseColor("#d2d2d2"));
                    } else {
                        titleView.setBackgroundColor(Color.parseColor("#d2d2d2"));
                    }

                    // Only titles are centred; descriptions keep the default gravity.
                    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                    titleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    panel.addView(titleView);

                    // Description row, alternating background
                    TextView descriptionView = new TextView(this);
                    descriptionView.setText(text);
                    descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    descriptionView.setLayoutParams(descriptionParams);
                    // Descriptions get 12 dp vertical padding and reuse the title's horizontal
                    // padding; at density 2.0 that is 24 px and 12 px.
                    verticalPadding = (int) (12 * scale + 0.5f);
                    if (i%2 == 0) {
                        descriptionView.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    } else {
                        descriptionView.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    }
                    descriptionView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    panel.addView(descriptionView);
                }
            }
        }

        // The analytics event is logged on first creation only.
        if(savedInstanceState == null){
            FlurryAgent.logEvent("Open_TariffsInfoActivity");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is the only item handled here; it closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
