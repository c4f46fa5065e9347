package com.fenvevo.merchant.ui.Fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the SDK's fragments, shown by a SumUpBaseActivity.
 */
public abstract class SumUpBaseFragment extends Fragment {
}
