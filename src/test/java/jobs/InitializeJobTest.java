package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.cast.tv.CastReceiverContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import screen.base.BaseScreenController;
import support.Screen;
import tv.belsario.screen.api.adapter.BelsarioAppAdapter;

@RunWith(RobolectricTestRunner.class)
public class InitializeJobTest {

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    @Test
    public void activeConfigStartsTheScreen() {
        BaseScreenController controller = Screen.initialize("demo-app", new BelsarioAppAdapter());
        assertTrue(controller.isInitialized());
        assertTrue(CastReceiverContext.getInstance().isStarted());
    }

    @Test
    public void inactiveConfigLeavesTheScreenDisabled() {
        BaseScreenController controller = Screen.initialize("inactive-app", new BelsarioAppAdapter());
        assertFalse(controller.isInitialized());
        assertEquals(null, CastReceiverContext.getInstance());
    }
}
