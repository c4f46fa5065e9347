/*
 * Shows a server-driven screen where the user picks one entry from a list of buttons or cancels.
 * The screen data arrives as an argument and is also saved and restored with the fragment state.
 * onCreateView builds the action bar title, the list and the info texts from that data. Tapping a
 * row posts a selection event with that button's directive on the app bus, and cancel posts a
 * cancel event. Either way the activity's back handling runs next.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.EmvUserActionEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Adapters.ApplicationAdapter;

import icepick.Icepick;
import icepick.State;

public class ApplicationSelectionFragment extends CheckoutFragment {

    /**
     * Kept across recreation by Icepick. Each view-building method dereferences it, so it must be
     * non-null by onCreateView.
     */
    @State Screen mScreenData;
    private ListView mApplicationList;
    private Button mCancel;
    private TextView mEmptyListNotice;

    public static ApplicationSelectionFragment newInstance(Screen screenData) {
        return ApplicationSelectionFragmentBuilder.newApplicationSelectionFragment(screenData);
    }

    @Override
    public String getTitle() {
        // Null before onCreate has run; the base class then leaves the activity title alone.
        if (mScreenData != null)
            return mScreenData.getTitle();

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls run in onCreate, so mScreenData is in place before onCreateView reads it.
        Icepick.restoreInstanceState(this, savedInstanceState);
        ApplicationSelectionFragmentBuilder.injectArguments(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aplication_selection, container, false);
        mCancel = (Button) rootView.findViewById(R.id.button_cancel);
        mApplicationList = (ListView) rootView.findViewById(R.id.applications_list);
        mEmptyListNotice = (TextView) rootView.findViewById(R.id.empty_list_notice);

        // The three views above must be found first, because fillListWithData attaches listeners
        // to mCancel and the list, and the info fill sets the cancel label.
        fillFragmentTitle();
        fillListWithData();
        fillSupplementaryInfo(rootView);

        return rootView;
    }

    private void fillFragmentTitle() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mScreenData.getTitle());
    }

    private void fillListWithData() {
        ApplicationAdapter applicationAdapter = new ApplicationAdapter(getActivity(), mScreenData.getButtons());
        mApplicationList.setAdapter(applicationAdapter);

        // The notice is never made visible here; it keeps the layout's visibility unless the
        // adapter has at least one row.
        if (!applicationAdapter.isEmpty())
            mEmptyListNotice.setVisibility(View.GONE);

        setListeners();
    }

    private void setListeners() {
        mApplicationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list was built from the screen's buttons, so each item is a ButtonData.
                ButtonData selectedButton = (ButtonData) mApplicationList.getItemAtPosition(position);
                CoreState.getBus().post(new EmvUserActionEvent(EmvUserActionEvent.UserAction.SELECTION).setDirective(selectedButton.getDirective()));
                // Runs only after the event is posted, so listeners see the choice before the back
                // handling.
                getActivity().onBackPressed();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreState.getBus().post(new EmvUserActionEvent(EmvUserActionEvent.UserAction.CANCEL));
                getActivity().onBackPressed();
            }
        });
    }

    private void fillSupplementaryInfo(View rootView) {
        ((TextView) rootView.findViewById(R.id.info_panel_text)).setText(mScreenData.getSuppInfo("info_text", String.class));
        mCancel.setText(mScreenData.getSuppInfo("cancel_button_text", String.class));
    }
}
