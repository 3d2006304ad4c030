/*
 * Checks MainActivity's tabs: it opens with four tabs in a fixed order, reopens the tab last
 * shown, and opens the timer tab when it is started with the "goToTimerFragment" action.
 */
package pt.dev.diogo.clock7;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pt.dev.diogo.clock7.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void opensWithFourTabsAndReopensTheLastOne() {
        // setup() runs create, start and resume, so the tabs exist before they are read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.main_tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Alarm", tabs.getTabAt(0).getText());
        assertEquals("World clock", tabs.getTabAt(1).getText());
        assertEquals("Stopwatch", tabs.getTabAt(2).getText());
        assertEquals("Timer", tabs.getTabAt(3).getText());

        ViewPager pager = activity.findViewById(R.id.main_view_pager);
        pager.setCurrentItem(2);
        // The first screen is destroyed, so the new one must get tab 2 from what was saved and not
        // from the old instance.
        controller.pause().stop().destroy();

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void notificationActionOpensItsTab() {
        // The same action a notification sends; it overrides the remembered tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction("goToTimerFragment");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(MainActivity.TAB_TIMER, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
    }
}
