/*
 * A keypad screen that reads its three fields when Enter is pressed and passes them to the
 * registered listener as a BigDecimal amount, an int count and the free text. Cancel only notifies
 * the listener. While no listener is set, both buttons do nothing.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.BigDecimalUtils;

import java.math.BigDecimal;

/**
 * The keypad of an amount: the amount, how many of it and a text; Enter hands them to the
 * listener, Cancel tells it the entry was dropped.
 */
public class TerminalFragment extends SumUpBaseFragment {

    public interface OnEnterListener {
        void onCancel();

        void onEnter(BigDecimal amount, int count, String text);
    }

    /**
     * Set from outside and not stored in the arguments, so a recreated fragment has no listener
     * until it is set again.
     */
    private OnEnterListener mOnEnterListener;

    public void setOnEnterListener(OnEnterListener listener) {
        mOnEnterListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal, container, false);
        final EditText amount = view.findViewById(R.id.terminal_amount);
        final EditText count = view.findViewById(R.id.terminal_count);
        final EditText text = view.findViewById(R.id.terminal_text);
        view.findViewById(R.id.terminal_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEnterListener != null) {
                    // An amount that BigDecimalUtils returns as null is sent as zero.
                    BigDecimal value = BigDecimalUtils.getBigDecimal(amount.getText().toString());
                    String times = count.getText().toString().trim();
                    // A blank count means 1; for example, "3" gives 3 and "" gives 1. A
                    // non-numeric count makes Integer.parseInt throw NumberFormatException. The
                    // text is passed untrimmed.
                    mOnEnterListener.onEnter(value == null ? BigDecimal.ZERO : value,
                            times.isEmpty() ? 1 : Integer.parseInt(times), text.getText().toString());
                }
            }
        });
        view.findViewById(R.id.terminal_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEnterListener != null) {
                    mOnEnterListener.onCancel();
                }
            }
        });
        return view;
    }
}
