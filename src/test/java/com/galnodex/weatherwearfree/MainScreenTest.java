package com.galnodex.weatherwearfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The pager's page for this location index. */
    static WWRelativeLayout page(int index) {
        for (int i = 0; i < WeatherModel.viewPager.getChildCount(); i++) {
            WWRelativeLayout page = WeatherModel.viewPager.getChildAt(i).findViewById(R.id.mainlayout);
            if ((int) field(page, "controllerID") == index)
                return page;
        }
        throw new AssertionError("no page " + index);
    }

    static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    static String whiteboard(WWRelativeLayout page) {
        WebView board = field(page, "whiteBoardField");
        return shadowOf(board).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void startShowsEachLocationFilledFromTheService() throws Exception {
        WWFActivity activity = Host.launch().get();

        assertEquals(1, WeatherModel.locations.length);
        assertEquals(1, WeatherModel.viewPager.getAdapter().getCount());
        WWRelativeLayout page = page(0);
        assertEquals("New York", ((TextView) field(page, "locationLabel")).getText().toString());
        assertTrue(whiteboard(page).contains("Currently:"));
        assertEquals(View.INVISIBLE, WeatherModel.updatingLabel[0].getVisibility());
        assertNotNull(((ImageView) field(page, "windowView1")).getDrawable());
        assertNotNull(((ImageView) field(page, "characterView")).getDrawable());
        assertEquals(View.VISIBLE, ((ImageView) field(page, "torsoView")).getVisibility());
    }
}
