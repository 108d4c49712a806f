package ch.ethz.inf.vs.poker.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Makes a new ProgressDialog for the context that is being injected, which is the current activity
 * while RoboGuice's context scope is entered.
 */
public class ProgressDialogProvider implements Provider<ProgressDialog> {

    @Inject
    Provider<Context> contextProvider;

    @Override
    public ProgressDialog get() {
        return new ProgressDialog(contextProvider.get());
    }
}
