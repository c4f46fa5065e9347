package com.fenvevo.merchant.ui.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvevo.merchant.R;

/**
 * Host of the payment settings screen in R.id.fragment_container. PaymentSettingsFragment, which
 * fills it, needs more of the SDK than this build holds (see README): until then the host is empty.
 */
public class PaymentSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_transparent);
    }
}
