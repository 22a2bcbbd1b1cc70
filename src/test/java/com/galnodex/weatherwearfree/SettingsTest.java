/*
 * Robolectric tests that drive the settings screen the way a user would: opening it from the main
 * screen, adding, removing and reordering locations, moving the bias slider, picking a character,
 * changing units, using help, pressing back with no locations, and restarting. Almost every test
 * begins with openSettings, which launches the main screen, taps its settings icon and follows the
 * started intent into a live SettingsActivity. Views are then reached through the field helper and
 * the settings layout's children. Results are checked in the static WeatherModel fields, in the
 * "WWFActivity" shared preferences and on the main screen's pages after a tick.
 */
package com.galnodex.weatherwearfree;

import static com.galnodex.weatherwearfree.MainScreenTest.field;
import static com.galnodex.weatherwearfree.MainScreenTest.page;
import static com.galnodex.weatherwearfree.MainScreenTest.rows;
import static com.galnodex.weatherwearfree.MainScreenTest.saveLocations;
import static com.galnodex.weatherwearfree.MainScreenTest.settings;
import static com.galnodex.weatherwearfree.MainScreenTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Follows the intent the last tap started into a running activity. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Robolectric removes this intent from the queue of started activities as it returns it;
        // if the tap started nothing, the result is null and the next line fails with a
        // NullPointerException instead of an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent so that it gets the same extras; setup
        // takes it through create, start and resume.
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        Host.settle();
        return activity;
    }

    /** Opens settings from the main screen's settings icon. */
    static SettingsActivity openSettings() throws Exception {
        WWFActivity main = Host.launch().get();
        ((View) field(page(0), "settingsButton")).performClick();
        return follow(main, SettingsActivity.class).get();
    }

    static SettingsLayout layout(Activity settings) {
        // Relies on the settings activity's content root holding a SettingsLayout as its first
        // child; any other view fails the cast.
        return (SettingsLayout) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant, and meta state is 0, so each call is a
        // single event with no history.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    static void tap(View view, float x, float y) {
        // A down and an up at the same point, with no move between them, reach the view as a tap
        // rather than a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        tick(1);
    }

    static String latestDialogTitle() {
        // Throws a NullPointerException if no alert dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** Taps "+", types the text and presses done; returns the search dialog. */
    static DialogFragment search(SettingsActivity settings, String text) {
        tap((View) field(layout(settings), "addButton"), 5, 5);
        // The add button has to show the search as a support fragment tagged "LocationSearch"; if
        // it shows something else, dialog is null here.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("LocationSearch");
        EditText field = dialog.getDialog().findViewById(R.id.locSearch);
        field.setText(text);
        // Runs the field's editor-action handling as the keyboard's done key would, which starts
        // the search.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.settle();
        return dialog;
    }

    @Test
    public void menuAndIconOpenSettings() throws Exception {
        WWFActivity main = Host.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = follow(main, SettingsActivity.class).get();
        // Opening through the options menu must set the same flag as the icon.
        assertTrue(WeatherModel.isInSettingsScreen);
        // On a first launch the list holds exactly one row, the single default location.
        assertEquals(1, ((ListView) field(layout(settings), "locationList")).getAdapter().getCount());
    }

    @Test
    public void addALocationFromTheSearch() throws Exception {
        SettingsActivity settings = openSettings();

        DialogFragment dialog = search(settings, "Lon");
        ListView matches = dialog.getDialog().findViewById(R.id.locListView);
        // Each match row is a map whose "location" entry joins city, country and region with
        // commas.
        assertEquals("London, United Kingdom, City of London", ((java.util.Map<?, ?>) matches.getAdapter().getItem(0)).get("location"));
        shadowOf(matches).performItemClick(0);
        Host.settle();

        // Choosing a match adds it in three places: the model's array (2 entries), the main pager
        // (2 pages) and the saved count locCount (2).
        assertEquals(2, WeatherModel.locations.length);
        assertEquals("London", WeatherModel.locations[1].city);
        assertEquals(2, WeatherModel.viewPager.getAdapter().getCount());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("WWFActivity", Context.MODE_PRIVATE).getInt("locCount", 0));
        // The tick comes before reading the label of the new page.
        tick(1);
        assertEquals("London", ((TextView) field(page(1), "locationLabel")).getText().toString());

        dialog = search(settings, "Atlantis");
        matches = dialog.getDialog().findViewById(R.id.locListView);
        // With no matches, the list shows one placeholder row instead of being empty.
        assertEquals("No matching location found", ((java.util.Map<?, ?>) matches.getAdapter().getItem(0)).get("location"));
        // Dismissed so that the next search opens a fresh dialog.
        dialog.dismiss();

        // a slash in the region leaves the city as it is
        dialog = search(settings, "Bolz");
        matches = dialog.getDialog().findViewById(R.id.locListView);
        shadowOf(matches).performItemClick(0);
        Host.settle();
        assertEquals("Bolzano", WeatherModel.locations[2].city);
        // With three locations saved, the add button opens a "Max locations reached" alert instead
        // of the search, so three is the cap.
        tap((View) field(layout(settings), "addButton"), 5, 5);
        assertEquals("Max locations reached", latestDialogTitle());
    }

    /** Top of the row at this position in the settings' location list. */
    static int rowY(ListView list, int position) {
        // Returns the vertical middle of the row, not its top; for example, top 120 and height 80
        // give 160. getChildAt counts visible children, so this matches an adapter position only
        // while the list is scrolled to the top.
        return list.getChildAt(position).getTop() + list.getChildAt(position).getHeight() / 2;
    }

    @Test
    public void tappingARowsLeftEdgeRemovesTheLocationOnYes() throws Exception {
        saveLocations("New York|USA|New York", "London|United Kingdom|");
        SettingsActivity settings = openSettings();
        ListView list = field(layout(settings), "locationList");

        // x = 10 lands on the row's left edge, which asks to remove the location rather than
        // opening it.
        tap(list, 10, rowY(list, 1));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove location", latestDialogTitle());
        // The negative button keeps both locations.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals(2, WeatherModel.locations.length);

        tap(list, 10, rowY(list, 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(1, WeatherModel.locations.length);
        assertEquals("New York", WeatherModel.locations[0].city);
        // After London is removed, New York is saved again in the first slot, city0.
        assertEquals("New York",
                RuntimeEnvironment.getApplication().getSharedPreferences("WWFActivity", Context.MODE_PRIVATE).getString("city0", ""));
    }

    @Test
    public void draggingARowByItsHandleMovesTheLocation() throws Exception {
        saveLocations("New York|USA|New York", "London|United Kingdom|", "Paris|France|");
        SettingsActivity settings = openSettings();
        ListView list = field(layout(settings), "locationList");
        // The drag handle sits at the right edge, so touches start 10 px inside the list's width.
        float handleX = list.getWidth() - 10;

        // Down, move and up with nothing between them give one drag from row 0 to row 2, without
        // the tap on release that tap() would add.
        touch(list, MotionEvent.ACTION_DOWN, handleX, rowY(list, 0));
        touch(list, MotionEvent.ACTION_MOVE, handleX, rowY(list, 2));
        touch(list, MotionEvent.ACTION_UP, handleX, rowY(list, 2));
        Host.settle();

        // New York moves to the end, and the other two shift up one place each.
        assertEquals("London", WeatherModel.locations[0].city);
        assertEquals("Paris", WeatherModel.locations[1].city);
        assertEquals("New York", WeatherModel.locations[2].city);
        // The list's row text is "city, country"; the region is left out.
        assertEquals("New York, USA", ((java.util.Map<?, ?>) list.getAdapter().getItem(2)).get("location"));
        assertEquals("London",
                RuntimeEnvironment.getApplication().getSharedPreferences("WWFActivity", Context.MODE_PRIVATE).getString("city0", ""));
        // activeLocation is expected to be 2, the index New York moved to.
        assertEquals(2, WeatherModel.activeLocation);
    }

    @Test
    public void biasSliderChangesTheCharactersClothes() throws Exception {
        saveLocations("Dubai|United Arab Emirates|");
        SettingsActivity settings = openSettings();
        SeekBar slider = field(layout(settings), "mSeekBar");
        // Cleared before the ticks that check the main screen's clothes.
        WeatherModel.isInSettingsScreen = false;

        slider.setProgress(0);
        // Progress maps linearly onto the bias: 0.5 + progress / 100, so 0 gives 0.5, 100 gives
        // 1.5 and 80 gives 1.3.
        assertEquals(0.5f, WeatherModel.biasValue, 0.001f);
        tick(1);
        // With the lowest bias, Dubai's weather puts a t-shirt in clothing slot 5; at the highest
        // bias that slot changes.
        assertEquals("t-shirt", WeatherModel.clothesItems[5]);

        slider.setProgress(100);
        assertEquals(1.5f, WeatherModel.biasValue, 0.001f);
        tick(1);
        assertFalse("t-shirt".equals(WeatherModel.clothesItems[5]));
    }

    @Test
    public void everySliderPositionComesBackAfterSavingLoadingAndReopeningSettings() throws Exception {
        SettingsActivity settings = openSettings();
        // All 101 positions are checked, so any progress value that does not survive the
        // conversion to a saved bias and back fails here.
        for (int position = 0; position <= 100; position++) {
            ((SeekBar) field(layout(settings), "mSeekBar")).setProgress(position);
            WeatherModel.saveSettings();
            WeatherModel.loadSettings();
            // A new activity, built with no intent, has to read the slider position from the
            // reloaded settings.
            settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(position, ((SeekBar) field(layout(settings), "mSeekBar")).getProgress());
        }
    }

    @Test
    public void pickingACharacterChangesMainScreenAndSettingsRow() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.charrow).performClick();
        CharacterSelectActivity select = follow(settings, CharacterSelectActivity.class).get();

        ViewGroup table = (ViewGroup) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        // First table row, first group; the group's third child is the Dad character.
        ViewGroup dadRow = (ViewGroup) ((ViewGroup) table.getChildAt(0)).getChildAt(0);
        dadRow.getChildAt(2).performClick();
        // Picking a character finishes the selection screen.
        assertTrue(select.isFinishing());

        assertEquals(WeatherModel.DAD, WeatherModel.getSelectedCharacterID());
        assertEquals(3, WeatherModel.race);
        // The saved grid position (x 2, y 0) matches the cell tapped: child 2 of row 0.
        assertEquals(2, settings().getInt("selCharacterX", -1));
        assertEquals(0, settings().getInt("selCharacterY", -1));
        // Called directly so that the settings layout refreshes its character row, as it would
        // when the window regains focus after the picker closes.
        layout(settings).onWindowFocusChanged(true);
        ImageView row = settings.findViewById(R.id.imageCol);
        // The row's image is the drawable for race 3, the race the pick set.
        assertEquals(R.drawable.dad3, shadowOf(row.getDrawable()).getCreatedFromResId());
        WeatherModel.isInSettingsScreen = false;
        tick(1);
        assertTrue(((String) field(page(0), "lastHairImage")).startsWith("Dad/ClothesDadEG3Head"));
    }

    @Test
    public void preferencesChangeTheUnitsEverywhere() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.prefsrow).performClick();
        ActivityController<Preferences> controller = follow(settings, Preferences.class);
        Preferences preferences = controller.get();

        // Each pair is a preference key and the entry chosen for it.
        String[][] choices = {{"Degrees", "Centigrade"}, {"WindSpeed", "Miles per hour"}, {"WindDirection", "Compass points"},
                {"Rainfall", "Inches"}, {"Pressure", "inHg"}, {"TimeFormat", "12 hour"}};
        for (String[] choice : choices) {
            ListPreference list = (ListPreference) preferences.findPreference(choice[0]);
            list.setValue(choice[1]);
            Host.settle();
            // Each list's summary must show the entry just chosen.
            assertEquals(choice[1], list.getSummary().toString());
        }
        // "Compass points" sets is16Point, "inHg" clears isMB and "12 hour" clears is24Hour.
        assertTrue(WeatherModel.isCentigrade && WeatherModel.isMPH && WeatherModel.is16Point && WeatherModel.isInches);
        assertFalse(WeatherModel.isMB || WeatherModel.is24Hour);
        // The saved values are read only after the preferences screen has been torn down.
        controller.pause().stop().destroy();
        assertEquals("Centigrade", settings().getString("Degrees", ""));
        assertFalse(settings().getBoolean("isMB", true));

        WeatherModel.isInSettingsScreen = false;
        tick(1);
        WWRelativeLayout page = page(0);
        String detail = rows((ViewGroup) field(page, "detailView"));
        // The detail rows must give wind in mph, rain in inches with two decimals and pressure in
        // inHg with one decimal.
        assertTrue(detail, detail.matches("(?s).*\\d+ mph\\|.*\\d+\\.\\d\\d inches\\|.*\\d+\\.\\d inHg\\|.*"));
        // The cell after the "Wind Direction:" label must be compass letters only, such as NNE.
        assertTrue(detail, detail.matches("(?s).*Wind Direction:\\|[^|]*\\|[NESW]+\\|.*"));
        assertTrue(MainScreenTest.whiteboard(page).contains("&degC"));
        assertTrue(rows((ViewGroup) ((ViewGroup) field(page, "weekView")).getChildAt(2)).contains("°C"));
        // In 12-hour time, at least one of the AM and PM markers is shown.
        assertTrue(((View) field(page, "AMview")).getVisibility() == View.VISIBLE
                || ((View) field(page, "PMview")).getVisibility() == View.VISIBLE);
    }

    @Test
    public void helpShowsInstructionsAndItsSwitchTurnsTheOverlayOnAndOff() throws Exception {
        SettingsActivity settings = openSettings();
        ViewGroup rowsLayout = (ViewGroup) settings.findViewById(R.id.charrow).getParent();
        // The help row is the last child of the parent that holds the character row.
        rowsLayout.getChildAt(rowsLayout.getChildCount() - 1).performClick();
        HelpActivity help = follow(settings, HelpActivity.class).get();

        WebView text = help.findViewById(R.id.helptext);
        // loaded so that the '#' and '%' signs in its style are read as they are, not as URL syntax
        String page = shadowOf(text).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("swipe the main screen") && page.contains("rate and review it"));
        Switch overlay = help.findViewById(R.id.helpswitch);
        // The overlay switch starts on.
        assertTrue(overlay.isChecked());
        overlay.setChecked(false);
        assertFalse(WeatherModel.showHelpOverlay);

        // The overlay is clicked before the switch is turned back on; the tick after that must
        // still leave it visible.
        WeatherModel.helpView.performClick();
        overlay.setChecked(true);
        assertTrue(WeatherModel.showHelpOverlay);
        WeatherModel.isInSettingsScreen = false;
        tick(1);
        assertEquals(View.VISIBLE, WeatherModel.helpView.getVisibility());
    }

    @Test
    public void backWithNoLocationShowsADialogAndStays() throws Exception {
        SettingsActivity settings = openSettings();
        // Removes the only location, leaving none.
        WeatherModel.deleteLocationAtIndex(0);

        // Both key down and key up are sent, because an activity acts on the back key when it is
        // released.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertEquals("No locations defined", latestDialogTitle());
        // With no locations, back must show the alert and keep settings open.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void locationsAndSettingsAreRestoredAtTheNextStart() throws Exception {
        WWFActivity main = Host.launch().get();
        ((View) field(page(0), "settingsButton")).performClick();
        ActivityController<SettingsActivity> controller = follow(main, SettingsActivity.class);
        SettingsActivity settings = controller.get();
        // Every change below is made while settings is open and must persist once the controller
        // is destroyed.
        WeatherModel.addLocation("Paris, France", "Paris", "France", "");
        ((SeekBar) field(layout(settings), "mSeekBar")).setProgress(80);
        WeatherModel.isMPH = true;
        controller.pause().stop().destroy();

        // A second launch has to restore what the first one saved.
        Host.launch();

        assertEquals(2, WeatherModel.locations.length);
        assertEquals("Paris", WeatherModel.locations[1].city);
        // Slider progress 80 comes back as a bias of 0.5 + 80 / 100 = 1.3.
        assertEquals(1.3f, WeatherModel.biasValue, 0.001f);
        assertTrue(WeatherModel.isMPH);
        // The run count is 2, one for each launch in this test.
        assertEquals(2, WeatherModel.numTimesAppRun);
    }
}
