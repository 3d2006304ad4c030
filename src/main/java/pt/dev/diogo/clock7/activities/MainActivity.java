/*
 * Hosts the four tabs (alarm, world clock, stopwatch, timer) in a pager, opens the tab named by
 * the launching Intent's action or otherwise the last saved tab, and saves the current tab on
 * pause. It also relays local broadcasts to the alarm and timer fragments, looking each one up in
 * the fragment manager. Fragments call back through ActionModeStateListener to lock tab changes
 * while their action mode is open. The receivers are registered in onCreate and unregistered in
 * onDestroy, so they only act while this activity exists.
 */
package pt.dev.diogo.clock7.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import pt.dev.diogo.clock7.R;
import pt.dev.diogo.clock7.data.DataSource;
import pt.dev.diogo.clock7.data.MyDatabaseHelper;
import pt.dev.diogo.clock7.fragments.AlarmFragment;
import pt.dev.diogo.clock7.fragments.StopwatchFragment;
import pt.dev.diogo.clock7.fragments.TimerFragment;
import pt.dev.diogo.clock7.fragments.WorldClockFragment;
import pt.dev.diogo.clock7.helpers.SharedPreferencesHelper;
import pt.dev.diogo.clock7.interfaces.ActionModeStateListener;

/**
 * Ecrã principal: as quatro tabs (alarme, relógio mundial, cronómetro e timer)
 */
public class MainActivity extends AppCompatActivity implements ActionModeStateListener {

    private static final String TAG = "MainActivity";

    /**
     * Tab indices follow the order of TAB_TITLES and of TabsAdapter.getItem, so TAB_TIMER is 3
     * because the timer is the fourth title.
     */
    public static final int TAB_ALARM = 0;
    public static final int TAB_TIMER = 3;

    /**
     * The length of this array sets the page count, the offscreen limit and the valid positions
     * for getPageTitle.
     */
    private static final int[] TAB_TITLES = {R.string.tab_title_alarm, R.string.tab_title_world_clock,
            R.string.tab_title_stopwatch, R.string.tab_title_timer};

    private TabsViewPager viewPager;
    private TabLayout tabLayout;
    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.main_toolbar));

        sharedPreferencesHelper = new SharedPreferencesHelper(this);

        viewPager = findViewById(R.id.main_view_pager);
        // todas as tabs ficam criadas, para receberem os broadcasts e o menu do timer
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(R.id.main_tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // An Intent action takes priority; getTabFromIntent returns -1 when there is none, and
        // only then is the saved tab used.
        int tab = getTabFromIntent(getIntent());
        if (tab < 0) {
            tab = sharedPreferencesHelper.getLastOpenTab();
        }
        // A negative tab leaves the pager on its default page; setCurrentItem with false jumps
        // without the scroll animation.
        if (tab >= 0) {
            viewPager.setCurrentItem(tab, false);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The action strings must match whatever sends these local broadcasts; both receivers are
        // removed again in onDestroy.
        localBroadcastManager.registerReceiver(alarmReceiver, new IntentFilter("localBroadcastAlarm"));
        localBroadcastManager.registerReceiver(timerReceiver, new IntentFilter("localBroadcastTimer"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is already open, a new Intent only switches tabs if its action is one
        // getTabFromIntent knows; otherwise the current tab stays.
        int tab = getTabFromIntent(intent);
        if (tab >= 0) {
            viewPager.setCurrentItem(tab, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tab is saved on every pause, so the next onCreate without an Intent action reopens
        // it.
        sharedPreferencesHelper.insereLastTabPref(viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(alarmReceiver);
        localBroadcastManager.unregisterReceiver(timerReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.timer_sound_menu_item) {
            // The menu item belongs to the timer, but it is handled here and passed to the
            // fragment only if that fragment has a view.
            TimerFragment timerFragment = getFragment(TimerFragment.class);
            if (timerFragment != null) {
                timerFragment.setTimerSound();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Durante o ActionMode não se muda de tab, nem por toque nem por swipe
     */
    @Override
    public void onActionModeStateChanged(boolean tabsEnabled) {
        viewPager.swipeEnabled = tabsEnabled;
        // The first child of the TabLayout is taken to be the strip of tab views; disabling each
        // one blocks taps, while swipeEnabled blocks swipes.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setEnabled(tabsEnabled);
        }
    }

    /**
     * Only the two known actions map to a tab; any other action, or none, gives -1.
     */
    private int getTabFromIntent(Intent intent) {
        String action = intent.getAction();
        if ("goToAlarmFragment".equals(action)) {
            return TAB_ALARM;
        } else if ("goToTimerFragment".equals(action)) {
            return TAB_TIMER;
        }
        return -1;
    }

    /**
     * Returns the first fragment of the class whose view has been created, or null, so callers can
     * skip fragments that are not shown yet.
     */
    private <T extends Fragment> T getFragment(Class<T> fragmentClass) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment) && fragment.getView() != null) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }

    // os receivers enviam estes broadcasts quando um alarme ou o timer mudam fora da app
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "localBroadcastAlarm");
            AlarmFragment alarmFragment = getFragment(AlarmFragment.class);
            if (alarmFragment != null) {
                alarmFragment.populateListView();
            }
        }
    };

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "localBroadcastTimer");
            TimerFragment timerFragment = getFragment(TimerFragment.class);
            if (timerFragment != null) {
                Context appContext = getApplicationContext();
                // The timer state is read again from the database before resumeUi, so the fragment
                // shows what the outside change wrote.
                timerFragment.myTimer = new DataSource(MyDatabaseHelper.getsInstance(appContext)
                        .getReadableDatabase(), appContext).getMyTimer();
                timerFragment.resumeUi();
            }
        }
    };

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0, 1 and 2 gives the timer, which is position 3 for the
            // four titles.
            switch (position) {
                case TAB_ALARM:
                    return new AlarmFragment();
                case 1:
                    return new WorldClockFragment();
                case 2:
                    return new StopwatchFragment();
                default:
                    return new TimerFragment();
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }

    /**
     * ViewPager cujo swipe entre tabs se pode desligar
     */
    public static class TabsViewPager extends ViewPager {

        /**
         * Written by onActionModeStateChanged; when false, both touch methods return false, so the
         * pager neither intercepts nor handles a swipe.
         */
        boolean swipeEnabled = true;

        public TabsViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return swipeEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return swipeEnabled && super.onTouchEvent(ev);
        }
    }
}
