package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Api.reset();
    }

    @Test
    public void startShowsTheThreeTabsOnHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Api.settle();
        assertEquals("首页", ((TextView) activity.findViewById(R.id.tab_home)).getText().toString());
        assertEquals("视频", ((TextView) activity.findViewById(R.id.tab_video)).getText().toString());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tab_mine)).getText().toString());
        View home = activity.findViewById(R.id.tab_home);
        assertTrue(home.isSelected());
    }
}
