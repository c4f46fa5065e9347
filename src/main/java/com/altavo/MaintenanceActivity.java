/*
 * Builds a full-screen message view in code, with no layout file, and closes the activity when the
 * message is tapped.
 */
package com.altavo;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shown instead of the login when the dispatch server reports maintenance; a tap closes it. */
public class MaintenanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tv.setTextColor(Color.BLACK);
        tv.setBackgroundColor(Color.WHITE);
        // Padding is in raw pixels, not dp.
        tv.setPadding(40, 40, 40, 40);
        // The text comes from Constants.retrieveLangLBl, given the resource string and a label
        // key.
        tv.setText(Constants.retrieveLangLBl(getString(R.string.servermaintenance), "LBL_MAINTENANCE_MSG"));
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes only this activity, so the screen beneath it on the back stack shows
                // again.
                finish();
            }
        });
        setContentView(tv);
    }
}
