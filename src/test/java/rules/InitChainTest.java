/*
 * Checks Belsario's initialization rules: arguments that are refused, a repeated call, and when an
 * init started before any activity actually runs. Each test reads InitDelegateState from
 * getScreenState for the trigger and execution timestamps and app states. It also checks whether
 * screenController holds a core afterwards.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import init.InitDelegateState;
import screen.base.BaseScreenController;
import support.Screen;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.BelsarioOptions;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;
import tv.belsario.utils.appstatemonitor.base.BaseAppStateMonitor.AppState;

@RunWith(RobolectricTestRunner.class)
public class InitChainTest {

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void badArgumentsAreRefusedWithAnErrorLog() {
        // An activity is brought to the foreground first, so a valid call would run at once. The
        // missing core afterwards then comes from the refusals alone.
        Screen.foregroundActivity();
        Belsario belsario = Belsario.getInstance();
        belsario.initialize(Screen.app(), "", new BelsarioAppAdapter());
        belsario.initialize(Screen.app(), "demo-app", null);

        // The empty app id and the null adapter each log one ERROR under this tag.
        assertEquals(2, ShadowLog.getLogsForTag("VZBSDK_ValidatingInitDelegate").stream()
                .filter(item -> item.type == Log.ERROR).count());
        InitDelegateState state = belsario.getScreenState();
        assertFalse(state.isInitialized());
        assertEquals(0, state.getExecutionTimestamp());
        // A zero execution time and a null trigger state show that neither call recorded a
        // trigger.
        assertNull(state.getTriggerAppState());
        assertNull(belsario.screenController.getCore());
    }

    @Test
    public void aRepeatInitIsCountedAndIgnored() {
        BelsarioAppAdapter first = new BelsarioAppAdapter();
        BaseScreenController core = Screen.initialize("demo-app", first);
        long executed = Belsario.getInstance().getScreenState().getExecutionTimestamp();

        Belsario.getInstance().initialize(Screen.app(), "demo-app", new BelsarioAppAdapter());

        InitDelegateState state = Belsario.getInstance().getScreenState();
        // The second call is counted as a duplicate and does not run again. The execution time,
        // app adapter and core all stay those of the first call.
        assertEquals(1, state.getDuplicateCount());
        assertEquals(executed, state.getExecutionTimestamp());
        assertSame(first, Belsario.getInstance().screenController.getAppAdapter());
        assertSame(core, Belsario.getInstance().screenController.getCore());
    }

    @Test
    public void initFromApplicationOnCreateRunsWhenTheFirstActivityResumes() {
        Belsario.getInstance().setApplication(Screen.app());
        Belsario.getInstance().initialize("demo-app", new BelsarioAppAdapter(), new BelsarioOptions.Builder().build());

        InitDelegateState state = Belsario.getInstance().getScreenState();
        // With default options and no activity resumed, the call is recorded as triggered in
        // BACKGROUND but has not run yet.
        assertEquals(AppState.BACKGROUND, state.getTriggerAppState());
        assertEquals(0, state.getExecutionTimestamp());
        assertNull(Belsario.getInstance().screenController.getCore());

        Screen.foregroundActivity();
        // Resuming an activity runs the pending init, after its trigger time, with RESUMED as the
        // execution state.
        assertTrue(state.getExecutionTimestamp() >= state.getTriggerTimestamp());
        assertEquals(AppState.RESUMED, state.getExecutionAppState());
        assertNotNull(Belsario.getInstance().screenController.getCore());
    }

    @Test
    public void initInBackgroundRunsAtOnce() {
        Belsario.getInstance().setApplication(Screen.app());
        // setShouldInitInBackground(true) makes the init run during the call itself, while the app
        // is still in BACKGROUND.
        Belsario.getInstance().initialize("demo-app", new BelsarioAppAdapter(),
                new BelsarioOptions.Builder().setShouldInitInBackground(true).build());

        InitDelegateState state = Belsario.getInstance().getScreenState();
        assertTrue(state.getExecutionTimestamp() > 0);
        assertEquals(AppState.BACKGROUND, state.getExecutionAppState());
        assertNotNull(Belsario.getInstance().screenController.getCore());
    }
}
