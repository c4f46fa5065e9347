package com.fenvevo.merchant.ui.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.merchant.R;

/**
 * Host of the payment settings screen (PaymentSettingsFragment) in R.id.fragment_container.
 */
public class PaymentSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_transparent);
    }
}
