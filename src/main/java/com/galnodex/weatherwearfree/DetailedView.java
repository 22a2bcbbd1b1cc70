/*
 * Builds a table of forecast details for the current location's selected period from the static
 * state held in WeatherModel. refresh rebuilds the whole table: it asks addDetailRow for each of
 * thirteen content rows and places a one-pixel divider from addDividerRow after each one. The day
 * shown, the units and the number formats all come from WeatherModel values read at build time, so
 * refresh has to run again after any of them change. refresh should not run after deallocateAll,
 * since every row is created from the stored Context.
 */
package com.galnodex.weatherwearfree;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class DetailedView extends TableLayout {
    /**
     * Kept so that refresh and addDividerRow can create views; it is set in the constructor and
     * cleared by deallocateAll.
     */
    private Context context;
    public DetailedView(Context ctx)
    {
        super(ctx);
        context = ctx;
    }
    public void refresh()
    {
        // Clear up any old data
        this.removeAllViews();

        // Thirteen content rows, 0 to 12, match the cases in addDetailRow. Row i goes to child
        // index 2*i and its divider to 2*i+1, so row 3 sits at index 6 and its divider at 7,
        // giving 26 children in all. Because the table was just emptied, each index is the current
        // end of the child list.
        for (int i = 0; i < 13; i++)
        {
            this.addView(addDetailRow(context, i), i*2);
            this.addView(addDividerRow(),i*2 + 1);
        }
    }

    /**
     * Adds a one pixel high dividing line between two detail rows
     */

    TableRow addDividerRow()
    {
        TableRow trow = new TableRow(context);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.leftMargin = 0;// For LEFT margin
        params.rightMargin = 0;// For RIGHT margin
        params.topMargin = 0;// For TOP margin
        params.bottomMargin = 0;// For BOTTOM margin
        // Height 1 makes the row a one-pixel line. The empty TextView exists only to carry these
        // params, and the line colour comes from the row's background.
        params.height = 1;
        TextView tv0 = new TextView(context);
        trow.setBackgroundColor(0xFFFFFF33);
        trow.addView(tv0, params);
        return trow;

    }

    /**
     * Adds a row to the detail view with a title and the given value
     */


    TableRow addDetailRow(Context context, int rowNum)
    {
        // rowNum picks the content. 0 is the heading, 1 is the icon with high or low, 2 is the
        // forecast text. 3 to 12 are label and value pairs, added after the switch.
        TableRow trow;
        trow = new TableRow(context);
        TextView tv0 = WeatherModel.initTextView(16, false);
        TextView tv1 = WeatherModel.initTextView(16, false);
        TextView tvmiddle = WeatherModel.initTextView(16, true);
        // One params object is shared by every view this row adds, so the margins set here and the
        // gravity and span set in the switch apply to all of them. Margins scale with the screen
        // factors and are truncated: a widthFactor of 1.5 gives a left margin of (int)22.5 = 22.
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.leftMargin = (int)(15 * WeatherModel.widthFactor);// For LEFT margin
        params.rightMargin = 0;// For RIGHT margin
        params.topMargin = (int)(3 * WeatherModel.heightFactor);// For TOP margin
        params.bottomMargin = (int)(2 * WeatherModel.heightFactor);// For BOTTOM margin

        // Even row numbers get the first shade and odd ones the second, so consecutive detail rows
        // alternate.
        if ((rowNum & 1) == 0)
            trow.setBackgroundColor(0xDD222244);  // set alternative row colour
        else
            trow.setBackgroundColor(0xDD444488);  // set alternative row colour
        tv0.setTextColor(0xFFFFFF33);
        tv1.setTextColor(0xFFFFFF33);
        tvmiddle.setTextColor(0xFFFFFF33);
        Location location = WeatherModel.getCurrentLocation();
        int originalday = location.dayToDisplay;           // We need at this check to see if its actually today later
        // Most rows use this fixed index, while originalday keeps the raw value so that row 3 can
        // tell whether slot 0, the current weather, was selected.
        int day = WeatherModel.fixDayIndex(location.dayToDisplay);

        switch (rowNum) {
            case 0:
                // The heading and icon rows work out the day afresh instead of using the fixed
                // index: slot 0 becomes 1 when today's entry is not to be shown or it is past 3
                // PM.
                day = WeatherModel.getDayToDisplay();
                if (day == 0) {
                    if  (!WeatherModel.shouldDisplayTodayEntry() || WeatherModel.isPast3PM()) // Move on to tomorrow if it's past 3pm
                        day = 1;
                }

                // The heading reads Next few hours when day is 0, or when day is 1 at night. Day 1
                // in daytime, or day 2, gives the Forecast for heading.
                if (day != 0 && (day != 1 || WeatherModel.isDaytimeRightNow()))
                    tvmiddle.setText(String.format("Forecast for %s", WeatherModel.getDayFromToday(-1)));
                else
                    tvmiddle.setText("Next few hours");
                params.gravity = Gravity.CENTER_HORIZONTAL;
                // Span 3 lets this single view cover the label, spacer and value columns used by
                // rows 3 and up.
                params.span = 3;
                trow.addView(tvmiddle, params);
                break;

            case 1:
                day = WeatherModel.getDayToDisplay();
                if (day == 0) {
                    if  (!WeatherModel.shouldDisplayTodayEntry() || WeatherModel.isPast3PM()) // Move on to tomorrow if it's past 3pm
                        day = 1;
                }
                LinearLayout iconAndTemperature = new LinearLayout(context);
                params.gravity = Gravity.CENTER;
                params.span = 3;
                ImageView imageV = new ImageView(context);
                TableLayout.LayoutParams imageViewLayoutParams  = new TableLayout.LayoutParams();
                imageViewLayoutParams.topMargin = 0;
                imageViewLayoutParams.leftMargin = 0;
                // Width and height both scale by widthFactor, so the icon stays square: 80 at a
                // factor of 1.0 and 120 at 1.5.
                imageViewLayoutParams.width = (int)(80 * WeatherModel.widthFactor);
                imageViewLayoutParams.height = (int)(80 * WeatherModel.widthFactor);
                imageV.setLayoutParams(imageViewLayoutParams);
                WeatherModel.loadImageFromAssets("Weather Symbols/" + WeatherModel.getWeatherIconStringUncorrected(day)+".png", imageV);
                iconAndTemperature.addView(imageV);

                // Even day indexes show the high and odd ones the low, using the day adjusted
                // above. For example, slot 0 after 3 PM becomes day 1 and shows a low.
                if ((day & 1) == 0)
                {
                    if (WeatherModel.isCentigrade)
                        tvmiddle.setText(String.format("   High %d\u00B0C", WeatherModel.getHighTemperature(-1)));
                    else
                        tvmiddle.setText(String.format("   High %d\u00B0F", WeatherModel.getHighTemperature(-1)));
                }
                else
                {
                    if (WeatherModel.isCentigrade)
                        tvmiddle.setText(String.format("   Low %d\u00B0C", WeatherModel.getLowTemperature(-1)));
                    else
                        tvmiddle.setText(String.format("   Low %d\u00B0F", WeatherModel.getLowTemperature(-1)));
                }
                iconAndTemperature.addView(tvmiddle, params);
                    trow.addView(iconAndTemperature, params);
                    break;

            case 2:

                // Unlike rows 0 and 1, this row uses the day from fixDayIndex, without the 3 PM
                // adjustment.
                tvmiddle.setText("- " + WeatherModel.getForecastString(day) + " -");
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.span = 3;
                trow.addView(tvmiddle, params);
                break;

            case 3:
                tv0.setText("Feels like:");
                // The live feels-like reading is mixed with a forecast only for the
                // current-weather slot; every other slot shows the forecast value as it is.
                if (originalday == 0) { // Check for current weather
                    int current = WeatherModel.getCurrentFeelsLikeTemperature();
                    int tmpday = day;
                    // Special case, its day and 3pm hasn't passed yet, so we can compare with today
                    if (tmpday == 1 && WeatherModel.isDaytimeRightNow() && !WeatherModel.isPast3PM())
                        tmpday = 0;
                    int forecastday = WeatherModel.getForecastFeelsLikeTemperature(tmpday);

                    // For day 0 the larger of the current and forecast values is shown, and for
                    // day 1 the smaller. Current 12 with a forecast of 15 shows 15 when tmpday is
                    // 0, and a forecast of 8 shows 8 when tmpday is 1. Any other tmpday keeps the
                    // current reading.
                    if (tmpday == 0 && forecastday > current) // Check todays forecast against current weather
                        current = forecastday;
                    else if (tmpday == 1 && forecastday < current)
                        current = forecastday;
                    if (WeatherModel.isCentigrade)
                        tv1.setText(current + "\u00B0C");
                    else
                        tv1.setText(current + "\u00B0F");
                } else
                {
                    if (WeatherModel.isCentigrade)
                        tv1.setText(WeatherModel.getForecastFeelsLikeTemperature(day) + "\u00B0C");
                    else
                        tv1.setText(WeatherModel.getForecastFeelsLikeTemperature(day) + "\u00B0F");
                }
                break;

            case 4:
                tv0.setText("Wind Speed:");
                if (WeatherModel.isMPH)
                    tv1.setText(location.getWindSpeed(day, true) + " mph");
                else
                    tv1.setText(location.getWindSpeed(day, false) + " kph");
                break;
            case 5:
                tv0.setText("Wind Direction:");
                if (WeatherModel.is16Point)
                    tv1.setText("" + location.getWindDirs16Point(day));
                else
                    tv1.setText(location.getWindDirsDegrees(day) + "\u00B0");
                break;
            case 6:
                tv0.setText("Cloud Cover:");
                // %% prints a literal percent sign, so 40 becomes "40 %".
                tv1.setText(String.format("%d %%", location.getCloudcover(day)));
                break;

            case 7:

                // The label and figure switch to snow only when the day's forecast equals
                // Location.SNOW; every other forecast shows the chance of rain.
                if (WeatherModel.getForecast(day) == Location.SNOW) { // Snow, so display "chance of snow"
                    tv0.setText("Chance of snow:");
                    tv1.setText(String.format("%d %%", location.getChanceOfSnow(day)));
                } else { // Otherwise just rain
                    tv0.setText("Chance of rain:");
                    tv1.setText(String.format("%d %%", location.getChanceOfRain(day)));
                }
                break;

            case 8:
                tv0.setText("Precipitation:");
                // Inches get two decimals and millimetres one, giving for example 0.25 inches
                // against 6.4 mm.
                if (WeatherModel.isInches)
                    tv1.setText(String.format("%.2f inches", location.getPrecipitation(day, true)));
                else
                    tv1.setText(String.format("%.1f mm", location.getPrecipitation(day, false)));
                break;

            case 9:
                tv0.setText("Humidity:");
                tv1.setText(String.format("%d %%", location.getHumidity(day)));
                break;

            case 10:
                tv0.setText("Pressure:");
                // hPa is rounded to a whole number, while inHg keeps one decimal.
                if (WeatherModel.isMB)
                    tv1.setText(String.format("%.0f hPa", location.getPressure(day, true)));
                else
                    tv1.setText(String.format("%.1f inHg", location.getPressure(day, false)));
                break;

            case 11:
                tv0.setText("Sunrise:");
                tv1.setText(String.format("%s", location.getSunrise(day)));
                break;

            case 12:
                tv0.setText("Sunset:");
                tv1.setText(String.format("%s", location.getSunset(day)));
                break;

        }
        // Rows 3 to 12 fill three columns in order: the label, a run of spaces as a fixed gap, and
        // the value. Rows 0 to 2 already added their single spanning view in the switch.
        if (rowNum > 2) {
            tvmiddle.setText("         ");
            trow.addView(tv0, params);
            trow.addView(tvmiddle, params);
            trow.addView(tv1, params);
        }
        return trow;
    }

    public void deallocateAll()
    {
        // Every row that refresh builds is created from this Context, so refresh should not run
        // after it is cleared.
        context = null;
    }
}
