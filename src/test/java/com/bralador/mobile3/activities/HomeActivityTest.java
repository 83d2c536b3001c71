package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile3.R;
import com.bralador.standin.server.BackEndServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void launcherIntentShowsTheFourTabs() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.getAppActionBar().getTabLayout();
        assertEquals(4, tabs.getTabCount());
        int[] names = {R.string.tab_dashboard, R.string.tab_quotes, R.string.tab_research, R.string.tab_accounts};
        for (int i = 0; i < names.length; i++) {
            assertEquals(context.getString(names[i]), tabs.getTabAt(i).getText().toString());
        }
        ViewPager2 pager = activity.findViewById(R.id.activity_home_viewpager);
        assertEquals(4, pager.getAdapter().getItemCount());
    }
}
