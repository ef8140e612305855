/*
 * Starts MainActivity under Robolectric and checks three things: the three bottom tab labels and
 * which tab is selected, that startup requests reach the Api helper without response bodies
 * appearing in the log, and that RetrofitClient's shared builder ends up with exactly two
 * interceptors.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.eltarex.youle.net.api.RetrofitClient;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Resets the Api helper so that an answer set with Api.answer in one test does not carry
        // into the next.
        Api.reset();
    }

    @Test
    public void startShowsTheThreeTabsOnHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the startup requests run, so the tab state is read after their answers.
        Api.settle();
        assertEquals("首页", ((TextView) activity.findViewById(R.id.tab_home)).getText().toString());
        assertEquals("视频", ((TextView) activity.findViewById(R.id.tab_video)).getText().toString());
        assertEquals("我的", ((TextView) activity.findViewById(R.id.tab_mine)).getText().toString());
        View home = activity.findViewById(R.id.tab_home);
        // Home (首页) is the tab shown first, so its view is the selected one.
        assertTrue(home.isSelected());
    }

    @Test
    public void theStartsRequestsLeaveNoBodiesInTheLogAndPassOneSetOfInterceptors() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Api.settle();
        assertTrue(Api.sent("activateApp").size() > 0);
        // A log message containing a quoted status key would be a JSON response body, and no such
        // body may be logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("\"status\""));
        }
        // clientBuilder is a private static field, so it is read by reflection with a null
        // receiver; exactly two entries shows the interceptor set was added once, even after
        // several startup requests.
        Field field = RetrofitClient.class.getDeclaredField("clientBuilder");
        field.setAccessible(true);
        assertEquals(2, ((OkHttpClient.Builder) field.get(null)).interceptors().size());
    }
}
