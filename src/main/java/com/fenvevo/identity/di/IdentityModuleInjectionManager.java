/*
 * Builds the dependency scope for the identity feature and exposes it process-wide. The
 * constructor registers itself as the static instance, keeps the application context, opens
 * IdentityScope with the modules from getGraphModules, then injects its own fields; inject and get
 * then resolve objects from that scope.
 */
package com.fenvevo.identity.di;

import android.content.Context;

import com.fenvevo.android.logging.Log;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

public class IdentityModuleInjectionManager {

    private static IdentityModuleInjectionManager sInstance;
    private final Context mContext;
    private final Scope mScope;

    public IdentityModuleInjectionManager(Context context) {
        Log.v("IdentityModuleInjectionManager() called with: context = [" + context + "]");

        // Set first so that getInstance returns this object when inject(this) runs below; each
        // later construction replaces it.
        sInstance = this;

        // Must be assigned before createGraph, because getGraphModules passes mContext to
        // ToothpickIdentityModule.
        mContext = context.getApplicationContext();
        mScope = createGraph();

        getInstance().inject(this);

    }

    public static IdentityModuleInjectionManager getInstance() {
        Log.v("getInstance() called");
        return sInstance;
    }

    protected Scope createGraph() {
        Log.v("createGraph() called");
        // we open the identity scope
        final Scope scope = Toothpick.openScope(IdentityScope.class);
        // and we install modules to configure the scope
        scope.installModules(getGraphModules());

        return scope;
    }

    protected Module[] getGraphModules() {
        return new Module[]{
            // include your modules here
            new ToothpickIdentityModule(mContext),
        };
    }

    public void inject(Object object) {
        Toothpick.inject(object, mScope);
    }

    public <T> T get(Class<T> type) {
        return mScope.getInstance(type);
    }

}
