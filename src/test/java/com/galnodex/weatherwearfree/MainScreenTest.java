/*
 * Drives WWFActivity in Robolectric against the served weather service replacement and reads page
 * state by reflection. Each page is found by its controllerID, and the whiteboard text is taken
 * from its WebView's last loaded data. Taps are given in the 480x800 design space and scaled by
 * WeatherModel's factors. tick advances the main looper and then settles Host's paused background
 * tasks, and saveLocations seeds WWFActivity's preferences before a launch. The tests cover the
 * first start, swiping, the weekly panel, the clothes and detail overlays, refresh throttling, the
 * clock, the help overlay, the rating and feedback dialogs, and service errors.
 */
package com.galnodex.weatherwearfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TableRow;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * WeatherModel's static fields are read straight after each launch, so every test sees the state
 * the latest launch left.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The pager's page for this location index. */
    static WWRelativeLayout page(int index) {
        // Matches each child on its controllerID instead of its position among the pager's
        // children, and fails with an AssertionError when no child carries the index.
        for (int i = 0; i < WeatherModel.viewPager.getChildCount(); i++) {
            WWRelativeLayout page = WeatherModel.viewPager.getChildAt(i).findViewById(R.id.mainlayout);
            if ((int) field(page, "controllerID") == index)
                return page;
        }
        throw new AssertionError("no page " + index);
    }

    static <T> T field(Object owner, String name) {
        // The result is cast to whatever type the caller assigns it to, so a wrong type fails with
        // a ClassCastException at the caller.
        return ReflectionHelpers.getField(owner, name);
    }

    static String whiteboard(WWRelativeLayout page) {
        WebView board = field(page, "whiteBoardField");
        // Only the latest loadDataWithBaseURL call recorded by the WebView shadow is read, so
        // earlier loads are not visible here.
        return shadowOf(board).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void startShowsEachLocationFilledFromTheService() throws Exception {
        WWFActivity activity = Host.launch().get();

        // The first dialog shown in the run must already be dismissed, and mSplashDialog cleared,
        // by the time launch returns.
        assertTrue(shadowOf(ShadowDialog.getShownDialogs().get(0)).hasBeenDismissed());
        assertNull(activity.mSplashDialog);
        // With no saved preferences, the asserts below expect one New York location shown in
        // Fahrenheit.
        assertFalse(WeatherModel.isCentigrade);
        assertEquals(1, WeatherModel.locations.length);
        assertEquals(1, WeatherModel.viewPager.getAdapter().getCount());
        WWRelativeLayout page = page(0);
        assertEquals("New York", ((TextView) field(page, "locationLabel")).getText().toString());
        assertTrue(whiteboard(page).contains("Currently:"));
        // The updating label must be hidden once the fetch and its posted result have run.
        assertEquals(View.INVISIBLE, WeatherModel.updatingLabel[0].getVisibility());
        assertNotNull(((ImageView) field(page, "windowView1")).getDrawable());
        assertNotNull(((ImageView) field(page, "characterView")).getDrawable());
        assertEquals(View.VISIBLE, ((ImageView) field(page, "torsoView")).getVisibility());
    }

    /** A tap at a point of the 480x800 layout the app scales from. */
    static void tap(View view, float x, float y) {
        // Scales from design space to the screen, e.g. with widthFactor 2.0 a tap at x 240 lands
        // at 480.
        x *= WeatherModel.widthFactor;
        y *= WeatherModel.heightFactor;
        // A down followed by an up at one point, with no move between them, forms the tap.
        SettingsTest.touch(view, MotionEvent.ACTION_DOWN, x, y);
        SettingsTest.touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void tick(int seconds) {
        // Advancing the clock makes delayed posts come due, and settle then runs the background
        // tasks those posts start, along with what they post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Host.settle();
    }

    /** Saves locations as the app does, in WWFActivity's own preferences, before a later run. */
    static void saveLocations(String... cityCountryRegion) {
        // The first-run flag goes into the default preferences, while the locations go into the
        // separate WWFActivity file.
        settings().edit().putBoolean("isFirstTimeAppRun", false).commit();
        android.content.SharedPreferences.Editor ed = RuntimeEnvironment.getApplication()
                .getSharedPreferences("WWFActivity", Context.MODE_PRIVATE).edit().putInt("locCount", cityCountryRegion.length);
        for (int i = 0; i < cityCountryRegion.length; i++) {
            // A limit of -1 keeps trailing empty fields: "London|United Kingdom|" gives three
            // parts with region "", where the default limit would drop that part and f[2] would
            // throw.
            String[] f = cityCountryRegion[i].split("\\|", -1);
            // The address is built as city, comma, country, e.g. "London, United Kingdom".
            ed.putString("address" + i, f[0] + ", " + f[1]).putString("city" + i, f[0])
                    .putString("country" + i, f[1]).putString("region" + i, f[2]);
        }
        // commit writes synchronously, so the values are stored before the activity is built.
        ed.commit();
    }

    static android.content.SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void swipeMakesTheVisiblePageTheActiveLocation() throws Exception {
        saveLocations("New York|USA|New York", "London|United Kingdom|");
        Host.launch();
        // Two saved locations give the pager two pages.
        assertEquals(2, WeatherModel.viewPager.getAdapter().getCount());

        WeatherModel.viewPager.beginFakeDrag();
        // A negative offset drags toward the next page, and tick lets the settling and the
        // page-change handling run.
        WeatherModel.viewPager.fakeDragBy(-400);
        WeatherModel.viewPager.endFakeDrag();
        tick(1);

        assertEquals(1, WeatherModel.viewPager.getCurrentItem());
        // The shown page must also become WeatherModel.activeLocation.
        assertEquals(1, WeatherModel.activeLocation);
        assertEquals("London", ((TextView) field(page(1), "locationLabel")).getText().toString());
    }

    @Test
    public void weeklyPanelChoosesThePeriodShownOnEveryPage() throws Exception {
        Host.launch();
        WWRelativeLayout page = page(0);
        View week = field(page, "scrollWeek");
        WeeklyView weekView = field(page, "weekView");

        // A tap near the whiteboard's top left opens the weekly panel and hides the ad.
        tap(field(page, "whiteBoardField"), 10, 10);
        assertEquals(View.VISIBLE, week.getVisibility());
        assertEquals(View.INVISIBLE, WeatherModel.adView.getVisibility());
        // The week view holds two children per half day plus two more, so 30 children give 14 half
        // days and 28 give 13.
        int halfDays = weekView.getChildCount() / 2 - 1;
        assertTrue(halfDays == 14 || halfDays == 13);

        // Child 2*5 is taken as a TableRow, and an ACTION_UP inside it chooses that row.
        TableRow row = (TableRow) weekView.getChildAt(2 * 5);
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The expected day is the row's id, shifted up by one when only 13 half days are listed.
        int chosen = row.getId() + (halfDays == 13 ? 1 : 0);
        assertEquals(chosen, WeatherModel.getDayToDisplay());
        tick(1);
        assertEquals(View.INVISIBLE, week.getVisibility());
        // After a second the panel is hidden and the whiteboard heads its text with that day's
        // name and a colon.
        assertTrue(whiteboard(page).contains(WeatherModel.getDayFromToday(chosen) + ":"));

        tap(field(page, "whiteBoardField"), 10, 10);
        row = (TableRow) weekView.getChildAt(2 * 5);
        // Choosing the same row again keeps the day, closes the panel and brings the ad back.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        tick(1);
        assertEquals(chosen, WeatherModel.getDayToDisplay());
        assertEquals(View.INVISIBLE, week.getVisibility());
        assertEquals(View.VISIBLE, WeatherModel.adView.getVisibility());

        // at 4pm there today's entry is skipped, so the first day row is tonight, half day 1
        WeatherModel.getCurrentLocation().timeDifference = (16 - java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)) * 3600;
        // The rows are rebuilt for the shifted local time before the panel is opened again.
        weekView.refresh();
        tap(field(page, "whiteBoardField"), 10, 10);
        weekView.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1, WeatherModel.getDayToDisplay());
    }

    /**
     * Joins the text of every TextView in each row, each followed by '|', so "Clothes List" and
     * "warm coat" read "Clothes List|warm coat|". Every child of the table is cast to ViewGroup.
     */
    static String rows(ViewGroup table) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j) instanceof TextView)
                    text.append(((TextView) row.getChildAt(j)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void tappingTheCharacterListsTheClothes() throws Exception {
        Host.launch();
        WWRelativeLayout page = page(0);
        ClothesView clothes = field(page, "clothesListView");

        // The design point 240,500 is taken as a tap on the character.
        tap(page, 240, 500);

        assertEquals(View.VISIBLE, clothes.getVisibility());
        String list = rows(clothes);
        assertTrue(list, list.startsWith("Clothes List|"));
        assertTrue(list, list.contains("|warm coat|"));
    }

    @Test
    public void tappingTheWindowShowsTheDetailedForecastInTheChosenUnits() throws Exception {
        Host.launch();
        WWRelativeLayout page = page(0);
        DetailedView detail = field(page, "detailView");

        // The design point 100,200 is taken as a tap on the window.
        tap(page, 100, 200);

        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(View.INVISIBLE, WeatherModel.adView.getVisibility());
        String rows = rows(detail);
        for (String label : new String[]{"Feels like:", "Wind Speed:", "Wind Direction:", "Cloud Cover:", "Precipitation:",
                "Humidity:", "Pressure:", "Sunrise:", "Sunset:"})
            assertTrue(label, rows.contains(label));
        // Each value is expected two cells after its label, wind in kph and feels-like in
        // Fahrenheit, e.g. "Wind Speed:|x|14 kph|".
        assertTrue(rows, rows.matches(".*Wind Speed:\\|[^|]*\\|\\d+ kph\\|.*"));
        assertTrue(rows, rows.matches(".*Feels like:\\|[^|]*\\|-?\\d+\u00B0F\\|.*"));
        assertTrue(rows, rows.contains("|07:14 AM|"));

        // A tap near the bottom right corner must close the detail view and bring the ad back.
        tap(page, 460, 780);
        assertEquals(View.INVISIBLE, detail.getVisibility());
        assertEquals(View.VISIBLE, WeatherModel.adView.getVisibility());
    }

    @Test
    public void refreshFetchesAgainOnlyAfterFifteenMinutes() throws Exception {
        Host.launch();
        WWRelativeLayout page = page(0);
        Location location = WeatherModel.locations[0];
        // The Date object is kept so a later identity check can tell whether a fetch replaced it.
        Date fetched = location.dateStamp;

        ((View) field(page, "refreshButton")).performClick();
        assertEquals("Checking data is up to date ...", WeatherModel.updatingLabel[0].getText().toString());
        assertEquals(View.VISIBLE, WeatherModel.updatingLabel[0].getVisibility());
        Host.settle();
        // The same Date object means no fetch happened within fifteen minutes of the last one.
        assertTrue(fetched == location.dateStamp);

        // Backdating the stamp by 16*60*1000 ms, that is 960000 ms or sixteen minutes, makes the
        // next refresh fetch again.
        location.dateStamp = new Date(fetched.getTime() - 16 * 60 * 1000);
        ((View) field(page, "refreshButton")).performClick();
        Host.settle();
        assertTrue(location.dateStamp.getTime() >= fetched.getTime());
        // Five seconds later the updating label must be hidden.
        tick(5);
        assertEquals(View.INVISIBLE, WeatherModel.updatingLabel[0].getVisibility());
    }

    static String newYorkTime(String pattern) {
        // Formats the current time at a fixed UTC-5 offset in the US locale, the value the clock
        // is expected to show.
        return ZonedDateTime.now(ZoneOffset.ofHours(-5)).format(DateTimeFormatter.ofPattern(pattern, java.util.Locale.US));
    }

    @Test
    public void clockShowsTheLocalTimeIn24Or12HourForm() throws Exception {
        Host.launch();
        WWRelativeLayout page = page(0);
        TextView clock = page.timeLabel;

        tick(1);
        // In 24-hour form the clock text is preceded by one space.
        assertEquals(" " + newYorkTime("HH:mm"), clock.getText().toString());

        WeatherModel.is24Hour = false;
        tick(1);
        String twelve = newYorkTime("hh:mm");
        // In 12-hour form a leading zero is dropped and two spaces are put in front: "07:05" is
        // expected as "  7:05", while "11:05" stays as it is.
        assertEquals(twelve.startsWith("0") ? "  " + twelve.substring(1) : twelve, clock.getText().toString());
        boolean pm = newYorkTime("a").equals("PM");
        // Exactly one of the PM and AM marks is visible.
        assertEquals(pm ? View.VISIBLE : View.INVISIBLE, ((View) field(page, "PMview")).getVisibility());
        assertEquals(pm ? View.INVISIBLE : View.VISIBLE, ((View) field(page, "AMview")).getVisibility());
    }

    @Test
    public void helpOverlayHidesWhenTappedAndStaysHidden() throws Exception {
        Host.launch();
        // On a fresh run the help overlay is shown.
        assertEquals(View.VISIBLE, WeatherModel.helpView.getVisibility());

        WeatherModel.helpView.performClick();

        assertEquals(View.INVISIBLE, WeatherModel.helpView.getVisibility());
        // Hiding is stored as showHelpOverlay false, and a second launch in the same sandbox keeps
        // the overlay hidden.
        assertEquals(false, settings().getBoolean("showHelpOverlay", true));
        Host.launch();
        assertEquals(View.INVISIBLE, WeatherModel.helpView.getVisibility());
    }

    @Test
    public void rateMeDialogOnTheTenthRun() throws Exception {
        // Starting from a stored run count of 9, the rating dialog is expected once 11 seconds
        // have passed.
        settings().edit().putInt("NumTimesAppRun", 9).commit();
        WWFActivity activity = Host.launch().get();
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // positive button is expected to end in the "Oops!" dialog.
        shadowOf(activity.getApplication()).checkActivities(true);

        tick(11);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Will you rate Weather Wear?", shadowOf(rate).getTitle().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Oops!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With checking off, the feedback dialog's neutral button must start a chooser that wraps
        // an ACTION_SEND intent.
        shadowOf(activity.getApplication()).checkActivities(false);
        WeatherModel.showFeedbackDialog();
        Host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tick(11);
        // After another 11 seconds the run count is expected to be 11.
        assertEquals(11, WeatherModel.numTimesAppRun);
    }

    @Test
    public void serviceErrorsShowADialogAndNoData() throws Exception {
        // A place the service replacement cannot match makes the launch show a server error and
        // "No Data Available".
        saveLocations("Atlantis|Ocean|");
        Host.launch();
        assertEquals("Server error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(whiteboard(page(0)).contains("No Data Available"));

        ShadowAlertDialog.reset();
        saveLocations("London|United Kingdom|");
        // serve resets the executor and the settings flag, and the property is then overridden
        // with loopback port 1 so that connecting fails.
        Host.serve();
        System.setProperty("weatherwear.service", "http://127.0.0.1:1");
        Robolectric.buildActivity(WWFActivity.class).setup();
        Host.settle();
        assertEquals("Server error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // With no reply, the forecast stays Location.UNKNOWN.
        assertEquals(Location.UNKNOWN, WeatherModel.locations[0].forecast);
    }
}
