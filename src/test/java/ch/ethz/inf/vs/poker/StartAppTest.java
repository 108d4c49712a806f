package ch.ethz.inf.vs.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ch.ethz.inf.vs.poker.activity.DiscoveryActivity;
import ch.ethz.inf.vs.poker.activity.LobbyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts from its launcher intent as a home screen starts it, and the chooser
 * opens the join screen and the host screen. This is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherStartsChooserWhichOpensJoinAndHost() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ch.ethz.inf.vs.poker");
        assertNotNull("no launcher activity in the manifest", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(launcher, launch).setup().get();

        chooser.findViewById(R.id.clientButton).performClick();
        Intent join = shadowOf(chooser).getNextStartedActivity();
        assertEquals(DiscoveryActivity.class.getName(), join.getComponent().getClassName());
        Robolectric.buildActivity(DiscoveryActivity.class, join).setup();

        chooser.findViewById(R.id.serverButton).performClick();
        Intent host = shadowOf(chooser).getNextStartedActivity();
        assertEquals(LobbyActivity.class.getName(), host.getComponent().getClassName());
        ActivityController<LobbyActivity> lobby = Robolectric.buildActivity(LobbyActivity.class, host).setup();
        // The lobby holds port 6942 until it is destroyed.
        lobby.pause().stop().destroy();
    }
}
