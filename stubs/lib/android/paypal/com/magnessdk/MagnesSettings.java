// Stand-in for the Magnes device-data SDK (not served by any registry): only the members the
// card-payment SDK calls. Settings hold the application context the collector works against.
package lib.android.paypal.com.magnessdk;

import android.content.Context;

public final class MagnesSettings {
    private final Context context;

    private MagnesSettings(Builder builder) {
        this.context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public MagnesSettings build() {
            return new MagnesSettings(this);
        }
    }
}
