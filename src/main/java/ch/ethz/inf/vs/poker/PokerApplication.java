package ch.ethz.inf.vs.poker;

import java.util.List;

import roboguice.application.RoboApplication;

/**
 * The application that will be used to link the components of the project
 * by using a {@link com.google.inject.Module}. The injector will be created
 * when the application has been created.
 *
 * @see com.google.inject.Module
 */
public class PokerApplication extends RoboApplication {

    /**
     * The tag that should be used when using the log functionality.
     * */
    public static final String TAG = "Poker";

    /**
     * Runs when the RoboApplication sets up its injector, so bindings added here exist before any
     * injected component is built.
     */
    @Override
    protected void addApplicationModules(List<com.google.inject.Module> modules) {
        // Without this module, no bindings for ports, listeners or providers would exist.
        modules.add(new PokerModule());
    }
}
