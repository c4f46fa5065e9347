/*
 * Every step is shown through show(), which replaces whatever sits in R.id.fragment_container and
 * commits at once. showFragment can add a back stack entry; fadeInFragment never does. The default
 * tag lets getFragment find a step shown without a tag of its own. getCurrentFragment reads
 * whatever the container holds, or null.
 */
package com.fenvevo.merchant.ui.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvevo.merchant.R;

/**
 * Base of the SDK's screens that show their steps as fragments in R.id.fragment_container of
 * their layout. Subclasses set their layout and state up in onSafeCreate, which onCreate calls.
 */
public abstract class SumUpBaseActivity extends AppCompatActivity {

    private static final String FRAGMENT_TAG = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so subclasses already have the restored fragment
        // manager and getIntent() there.
        onSafeCreate(savedInstanceState);
    }

    protected abstract void onSafeCreate(Bundle savedInstanceState);

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, FRAGMENT_TAG, addToBackStack);
    }

    /** Replaces the fragment shown; with addToBackStack, back returns to the one before. */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        show(getSupportFragmentManager().beginTransaction(), fragment, tag, addToBackStack);
    }

    /** Replaces the fragment shown with a fade, the steps of a flow. */
    public void fadeInFragment(Fragment fragment) {
        show(getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out), fragment, FRAGMENT_TAG, false);
    }

    private void show(FragmentTransaction transaction, Fragment fragment, String tag, boolean addToBackStack) {
        transaction.replace(R.id.fragment_container, fragment, tag);
        if (addToBackStack) {
            // Back then undoes this replace and shows the previous fragment again.
            transaction.addToBackStack(tag);
        }
        // Allows state loss so that steps can be shown from callbacks that arrive after
        // onSaveInstanceState; such a change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public Fragment getFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
}
