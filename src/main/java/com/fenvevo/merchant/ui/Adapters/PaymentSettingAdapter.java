/*
 * Backs a list of checkout preferences with one row per preference, and marks the row whose id
 * matches a given key as selected. The selected position is found by a linear search over item ids
 * at construction and on each update; it stays -1 when nothing matches, and then no row is
 * highlighted. Each row shows the title, a remote image sized to the overlay view, and a checkmark
 * or settings cog. The cog appears only on a selected preference that includes a configurable
 * reader. Images load through the injected ImageLoader.
 */
package com.fenvevo.merchant.ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutPreference;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.util.BitmapUtils;

import java.util.List;

import javax.inject.Inject;

public class PaymentSettingAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;
    @Inject ImageLoader mImageLoader;

    private List<CheckoutPreference> mPreferences;
    private final int mDefaultTextColor;
    private final int mSelectedTextColor;
    /**
     * Position of the preference whose id equals the current key, or -1 when none matches.
     */
    private int mSelectedIndex;

    public PaymentSettingAdapter(Context context, List<CheckoutPreference> preferences, int currentPreferenceKey) {
        // Runs first so that mImageLoader is set before getView can reach displayImage.
        CoreState.Instance().inject(this);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPreferences = preferences;
        mDefaultTextColor = mContext.getResources().getColor(R.color.sumup_dark_grey);
        mSelectedTextColor = mContext.getResources().getColor(R.color.sumup_highlight);
        // Must follow the mPreferences assignment, since findItemIndexById reads the list through
        // getCount and getItemId.
        mSelectedIndex = findItemIndexById(currentPreferenceKey);
    }

    /**
     * Replaces the list and recomputes the selection, then redraws the rows. For example, key 7
     * matching the id of the third item gives index 2.
     */
    public void update(List<CheckoutPreference> preferences, int currentPreferenceKey) {
        mPreferences = preferences;
        mSelectedIndex = findItemIndexById(currentPreferenceKey);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPreferences.size();
    }

    @Override
    public CheckoutPreference getItem(int position) {
        return mPreferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the preference id, and findItemIndexById compares this same value with the
        // key.
        return mPreferences.get(position).getId();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckoutPreference item = getItem(position);
        // Only preferences including one of these three readers count as configurable and can show
        // the cog.
        boolean isConfigurable = item.includesPinPlusGmx() || item.includesPinPlusAir() || item.includesMiuraAdyenReader();

        final View view;
        // Recycled rows keep the state of their previous position, so every property below is set
        // on each call, not only on inflation.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_payment_preference, parent, false);
        } else {
            view = convertView;
        }

        final TextView textTitle = (TextView) view.findViewById(R.id.payment_type_name);
        textTitle.setText(item.getTitle());
        textTitle.setTextColor(isSelected(position) ? mSelectedTextColor : mDefaultTextColor);

        final ImageView checkImage = (ImageView) view.findViewById(R.id.selected_reader_overlay);
        final ImageView imageView = (ImageView) view.findViewById(R.id.payment_type_image);
        // Layouts without a payment_type_image view skip image loading entirely.
        if (imageView != null) {
            loadReaderImage(item, imageView, checkImage);
        }
        checkImage.setVisibility(isSelected(position) ? View.VISIBLE : View.INVISIBLE);

        // Without a separate configurable view, the overlay image itself switches between cog and
        // checkmark. With one, that view is shown or set GONE instead.
        if (view.findViewById(R.id.selected_reader_configurable) == null) {
            ((ImageView) view.findViewById(R.id.selected_reader_overlay)).setImageResource(
                    isSelected(position) && isConfigurable ? R.drawable.settings_cog : R.drawable.ic_checkmark_blue);
        } else {
            view.findViewById(R.id.selected_reader_configurable).setVisibility(isSelected(position) && isConfigurable ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    private boolean isSelected(int position) {
        return position == mSelectedIndex;
    }

    private void loadReaderImage(CheckoutPreference preference, final ImageView imageView, final ImageView imageOverlay) {
        if (preference.getImages() != null) {
            String imageUrl = BitmapUtils.getImageUrlForScreenConfiguration(mContext, preference.getImages());
            // Only URLs starting with "http" are loaded; a null or other URL leaves the image view
            // unchanged.
            if (imageUrl != null && imageUrl.startsWith("http")) {

                // A height of zero means the overlay has not been measured yet, so the load moves
                // to the first layout pass.
                if (imageOverlay.getHeight() != 0) {
                    displayImage(imageUrl, imageView, imageOverlay);
                } else {
                    // Wait for the overlay to be laid out so its size is known
                    imageOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            displayImage(imageUrl, imageView, imageOverlay);
                            // Removing the listener after its first call makes the image load
                            // once, not on every later layout pass.
                            imageOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
            }
        }
    }

    private void displayImage(String imageUrl, ImageView imageView, ImageView imageOverlay) {
        // The image view takes the overlay's current width and height, so the two cover the same
        // area.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(imageOverlay.getWidth(), imageOverlay.getHeight()));
        mImageLoader.displayImage(imageUrl, imageView);
    }

    /**
     * Linear scan that returns the first match, so with duplicate ids the earliest position wins.
     * The int key is widened to long for the comparison.
     */
    private int findItemIndexById(int preferenceKey) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == preferenceKey)
                return i;
        }

        // No position equals -1, so isSelected is false for every row.
        return -1;
    }
}
