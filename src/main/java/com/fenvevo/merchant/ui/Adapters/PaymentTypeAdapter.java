/*
 * Lists server-driven payment buttons, with one row for each button showing its name and an image.
 * Images come from a map keyed by each button's ref. A button whose entry yields an http URL for
 * the current screen configuration is loaded through the injected ImageLoader; every other button
 * gets a placeholder. Disabled buttons are reported as not enabled, so the list does not treat
 * them as clickable, and their layout is drawn disabled.
 */
package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.util.BitmapUtils;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PaymentTypeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ButtonData> mButtons;
    /**
     * Maps a button ref to a per-configuration URL map. When this is null, every row gets the
     * placeholder.
     */
    private final Map<String, Object> mImages;
    @Inject ImageLoader mImageLoader;

    public PaymentTypeAdapter(Context context, List<ButtonData> buttons, Map<String, Object> images) {
        CoreState.Instance().inject(this);
        mContext = context;
        mButtons = buttons;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mButtons.size();
    }

    @Override
    public Object getItem(int position) {
        return mButtons.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return !((ButtonData) getItem(position)).isDisabled();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position or item.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ButtonData button = (ButtonData) getItem(position);

        final View view;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_payment_type, parent, false);
        } else {
            view = convertView;
        }

        final ViewGroup layout = (ViewGroup) view.findViewById(R.id.payment_type_layout);
        final ImageView imageView = (ImageView) view.findViewById(R.id.payment_type_image);
        final TextView textTitle = (TextView) view.findViewById(R.id.payment_type_name);

        setImage(imageView, button);
        textTitle.setText(button.getName());
        // Set on every bind because a recycled row keeps the enabled state of the row it last
        // showed.
        layout.setEnabled(isEnabled(position));

        return view;
    }

    private void setImage(ImageView imageView, ButtonData button) {
        if (mImages != null) {
            // Unchecked cast: a value that is not a Map throws ClassCastException here.
            Map<String, String> imageData = (Map<String, String>) mImages.get(button.getRef());

            if (imageData != null) {
                String imageUrl = BitmapUtils.getImageUrlForScreenConfiguration(mContext, imageData);
                if (imageUrl != null && imageUrl.startsWith("http")) {
                    mImageLoader.displayImage(imageUrl, imageView);
                    return;
                }
            }
        }

        // Reached when the image map, the entry for this ref or a usable URL is missing. It also
        // replaces whatever image a recycled row still showed.
        imageView.setImageResource(R.drawable.placeholder_payment);
    }
}
