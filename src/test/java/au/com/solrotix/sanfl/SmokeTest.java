package au.com.solrotix.sanfl;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.sanfl.activities.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        AppHarness.startServer(AppHarness.DATA);
        final LaunchActivity activity = AppHarness.launch().get();
        AppHarness.waitFor("sections", () -> activity.getSections().size() > 0);
        AppHarness.waitFor("fixture", () -> Fixture.getInstance().hasData() && Teams.getInstance().hasData());
        assertEquals(6, activity.getSections().size());
    }
}
