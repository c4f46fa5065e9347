/*
 * Collects the cardholder's finger signature and sends it as JSON strokes. The amount and the card
 * number from SignatureData fill the hint, and Done sends only once something has been drawn. If
 * OrderModel already holds a transaction id, the signature goes to the gateway as a
 * SendSignatureEvent; otherwise it goes as params of a new checkout whose answer completes or
 * fails the transaction.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendSignatureEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.SignatureData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cardholder signs for the amount on the screen. The signature (its strokes) goes with the
 * checkout of a card read before (chip and signature), or to the gateway when the transaction
 * already runs there.
 */
public class SignatureFragment extends CheckoutFragment {

    private static final String ARG_SIGNATURE_DATA = "signature_screen";

    private SignatureData mSignatureData;
    private SignatureView mSignatureView;

    public static SignatureFragment newInstance(SignatureData signatureData) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SIGNATURE_DATA, signatureData);
        SignatureFragment fragment = new SignatureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSignatureData = (SignatureData) getArguments().getSerializable(ARG_SIGNATURE_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout_step, container, false);
        // A missing card number becomes an empty string, so the hint's format still gets both
        // arguments.
        String card = mSignatureData.getCardNumber() == null ? "" : mSignatureData.getCardNumber();
        ((TextView) view.findViewById(R.id.step_message)).setText(
                getString(R.string.sumup_signature_hint, mSignatureData.getAmount(), card));
        mSignatureView = new SignatureView(getActivity());
        ((FrameLayout) view.findViewById(R.id.step_content)).addView(mSignatureView);
        Button done = new Button(getActivity());
        done.setText(R.string.sumup_signature_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done does nothing while nothing has been drawn, and no message is shown.
                if (!mSignatureView.isEmpty()) {
                    sendSignature();
                }
            }
        });
        ((ViewGroup) view.findViewById(R.id.step_buttons)).addView(done);
        return view;
    }

    private void sendSignature() {
        Params params = new Params().put(Params.Key.SIGNATURE, mSignatureView.toJson());
        String transactionId = OrderModel.Instance().getTransactionId();
        // With a stored transaction id, the signature is sent to that transaction. The
        // PaymentController is fetched first, as in ReadCardFragment, and ManualEntryFragment's
        // handler takes the reply.
        if (transactionId != null) {
            CoreState.Instance().getPaymentController();
            CoreState.getBus().post(new SendSignatureEvent(new ManualEntryFragment.PaymentResponseHandler(), transactionId, params));
            return;
        }
        // Without an id, the signature goes as params of a checkout with no directive, and that
        // checkout's reply completes or fails the transaction directly.
        CoreState.getBus().post(new SendCheckoutRequestEvent(null,
                new RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout>(
                        ProgressDialogHelper.getProcessingDialog(getActivity())) {
                    @Override
                    public void onSuccess(rpcEventCheckout event) {
                        TransactionHelper.completeTransaction(event);
                    }

                    @Override
                    public void onError(rpcEvent event) {
                        TransactionHelper.failTransaction(event);
                    }
                }, params));
    }

    @Override
    public String getTitle() {
        return getString(R.string.sumup_signature_title);
    }

    /** Draws what the finger writes and keeps its strokes. */
    static class SignatureView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        /**
         * Holds one list of points per stroke, and each ACTION_DOWN opens a new one; mPath holds
         * the same strokes for drawing.
         */
        private final List<List<float[]>> mStrokes = new ArrayList<>();

        SignatureView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            // 4 dp converted to pixels; for example, 12 px on a screen of density 3.
            mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Only DOWN and MOVE record points. A stroke's list exists only after its DOWN, and
            // MOVE adds to the last list.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(x, y);
                mStrokes.add(new ArrayList<float[]>());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mPath.lineTo(x, y);
            } else {
                // UP, CANCEL and other actions are consumed with no change. Returning true keeps
                // the rest of the gesture coming to this view.
                return true;
            }
            // Every recorded event adds one point. For example, DOWN at (10,20) and then MOVE to
            // (15,25) give one stroke of [[10,20],[15,25]].
            mStrokes.get(mStrokes.size() - 1).add(new float[] {x, y});
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The Path keeps every stroke as a separate moveTo segment, so a single draw shows the
            // whole signature.
            canvas.drawPath(mPath, mPaint);
        }

        boolean isEmpty() {
            // Empty until the first touch-down, which is the only check Done makes.
            return mStrokes.isEmpty();
        }

        /** The strokes, each a list of points [x, y], in the view's size. */
        JSONObject toJson() {
            try {
                JSONArray strokes = new JSONArray();
                for (List<float[]> stroke : mStrokes) {
                    JSONArray points = new JSONArray();
                    for (float[] point : stroke) {
                        points.put(new JSONArray().put(point[0]).put(point[1]));
                    }
                    strokes.put(points);
                }
                // The points are in view pixels, and the width and height let the receiver scale
                // them; for example, {"width":600,"height":300,"strokes":[[[10,20],[15,25]]]}.
                return new JSONObject().put("width", getWidth()).put("height", getHeight()).put("strokes", strokes);
            } catch (JSONException e) {
                // Rethrown unchecked so that callers need no JSONException handling.
                throw new IllegalStateException(e);
            }
        }
    }
}
