/*
 * Builds a scrolling table of daily forecasts from WeatherModel's static data. It starts with a
 * header row, then one row per day, and each row is followed by a one-pixel divider, so day rows
 * sit at even child positions and dividers at odd ones. refresh rebuilds every row, while
 * resetBackgroundCoulours recolours the existing rows in place and depends on the count and layout
 * refresh left behind. Each day row shows a weather icon, an optional wind icon, the day name, the
 * forecast text and a temperature. Tapping a row writes the chosen day and per-location flags back
 * into WeatherModel.
 */
package com.galnodex.weatherwearfree;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class WeeklyView extends TableLayout {
    private Context context;
    /**
     * Counts the header plus the day rows. It is set only by refresh and read by
     * resetBackgroundCoulours, so refresh must run first.
     */
    private int numRowsToDisplay;

    public WeeklyView(Context context) {
        super(context);
        this.context = context;

        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    public void refresh() {
        // Clears the old rows so that calling refresh again does not stack a second table under
        // the first.
        removeAllViews();

        // header row plus 14 day entries
        numRowsToDisplay = 15;

        // drop today's entry when it is not to be shown
        if (!WeatherModel.shouldDisplayTodayEntry() || WeatherModel.isPast3PM()) {
            // With 14 rows the table holds the header plus 13 days, whose forecast indices run
            // from 1 to 13. With 15 rows the 14 days use indices 0 to 13.
            numRowsToDisplay = 14;
        }

        for (int i = 0; i < numRowsToDisplay; i++) {
            // Row i goes to child i*2 and its divider to i*2+1. For example, i=3 puts a day row at
            // child 6 and a divider at 7.
            addView(addDetailRow(context, i), i*2);
            addView(addDividerRow(), i*2 + 1);
        }
    }

    public void resetBackgroundCoulours() {
        // Starts at 1 to leave the header at child 0 alone. Day row i is read back from child i*2,
        // the position refresh gave it.
        for (int i = 1; i < numRowsToDisplay; i ++) {
            int index = i-1;
            if (!WeatherModel.shouldDisplayTodayEntry() || WeatherModel.isPast3PM()) {
                index ++; // today's entry is skipped
            }
            TableRow row = (TableRow) getChildAt(i*2);
            // The colour follows the parity of the forecast index, not the row position, as in
            // addDetailRow. With today skipped, row 1 has index 1 and gets 0xdd222244.
            if ((index & 1) == 1) {
                row.setBackgroundColor(0xdd222244);
            }
            else {
                row.setBackgroundColor(0xdd444488);
            }
        }
    }

    //for separating rows
    TableRow addDividerRow() {
        TableRow tr = new TableRow(context);

        TableRow.LayoutParams trParams = new TableRow.LayoutParams();
        trParams.leftMargin = 0;
        trParams.rightMargin = 0;
        trParams.topMargin = 0;
        trParams.bottomMargin = 0;
        // A height of 1 makes the row a thin coloured line. The empty TextView only gives the row
        // a child to size.
        trParams.height = 1;

        TextView leftlabel = new TextView(context);
        tr.setBackgroundColor(0xffffff33);
        tr.addView(leftlabel, trParams);
        return tr;
    }

    /**
     * A dayIndex of 0 builds the header; any other value builds a day row. The context parameter
     * shadows the field.
     */
    TableRow addDetailRow(Context context, int dayIndex) {
        int index;
        TableRow tr = new TableRow(context);
        final TableRow.LayoutParams trParams = new TableRow.LayoutParams();
        if (dayIndex == 0) { // header row
            tr.setBackgroundColor(0xdd222244);
            trParams.leftMargin = (int) (20 * WeatherModel.widthFactor);
            trParams.rightMargin = 0;
            trParams.topMargin = (int) (3 * WeatherModel.heightFactor);
            trParams.bottomMargin = (int) (2* WeatherModel.heightFactor);

            TextView leftlabel = WeatherModel.initTextView(16, true);
            leftlabel.setTextColor(0xffffff33);
            leftlabel.setText("Weekly View");
            trParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The header label spans three columns so it can be centred across the table.
            trParams.span = 3;
            tr.addView(leftlabel, trParams);
        }

        else { // dayIndex ranges from 1 to 14
            index = dayIndex-1; //0 to 13
            if (!WeatherModel.shouldDisplayTodayEntry() || WeatherModel.isPast3PM())
                index ++; // today's entry is skipped

            if ((index & 1) == 1)
                tr.setBackgroundColor(0xdd222244);
            else
                tr.setBackgroundColor(0xdd444488);

            trParams.leftMargin = (int) (0 * WeatherModel.widthFactor); //first (leftmost) cell
            trParams.rightMargin = 0;
            trParams.topMargin = (int) (3 * WeatherModel.heightFactor);
            trParams.bottomMargin = (int) (2 * WeatherModel.heightFactor);

            RelativeLayout allLayout = new RelativeLayout(context);
            LayoutParams lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            allLayout.setLayoutParams(lp0);

            TextView toplabel = WeatherModel.initTextView(16,false);
            TextView midlabel1 = WeatherModel.initTextView(16,true);
            TextView midlabel2 = WeatherModel.initTextView(16,true);
            toplabel.setTextColor(0xffffff33);
            midlabel1.setTextColor(0xffffff33);
            midlabel2.setTextColor(0xffffff33);
            midlabel1.setId(1);
            midlabel2.setId(2);

            // row id is read back by the touch listener
            tr.setId(dayIndex - 1);

            // Image views are sized by scaling rather than by the size arguments given here.
            ImageView imageV = initImageView(context, 0f, 0f, (int) (80 * WeatherModel.widthFactor), (int) (80 * WeatherModel.widthFactor));
            String path = "Weather Symbols/" + WeatherModel.getWeatherIconStringUncorrected(index) + ".png";
            WeatherModel.loadImageFromAssetsHiRes(path, imageV);
            // Integer division halves the wind factor. A factor of 3 gives strength 2 and
            // wind2.png, 4 gives 3 and wind.png, and 0 or 1 gives 1 and no wind image.
            int strength = 1 + WeatherModel.getWindStrengthFactor(WeatherModel.getCurrentLocation().getWindSpeed(index, WeatherModel.isMPH)) / 2;

            ImageView imageWind = initImageView(context, 0f, 0f, (int) (31 * WeatherModel.widthFactor), (int) (14 * WeatherModel.widthFactor));
            if (strength > 2) {
                String windpath = "Weather Symbols/wind.png";
                WeatherModel.loadImageFromAssetsHiRes(windpath, imageWind);
            }
            else if (strength == 2) {
                String windpath = "Weather Symbols/wind2.png";
                WeatherModel.loadImageFromAssetsHiRes(windpath, imageWind);
            }

            // The first day row always takes its name from offset 0, even when today is skipped
            // and its index is 1. Later rows use their forecast index.
            if (dayIndex == 1)
                midlabel1.setText(" " + WeatherModel.getDayFromToday(0));
            else
                midlabel1.setText(" " + WeatherModel.getDayFromToday((index)));
            midlabel2.setText(" " + WeatherModel.getForecastString(index));
            if (WeatherModel.isCentigrade) {
                // An even forecast index shows the day's high and an odd one its low. For example,
                // index 2 reads "High" and index 3 reads "Low".
                if ((index & 1) == 0) { // centigrade
                    toplabel.setText(String.format("High %d°C",
                            WeatherModel.getHighTemperature(index)));
                }
                else {
                    toplabel.setText(String.format("Low %d°C",
                            WeatherModel.getLowTemperature(index)));
                }
            }
            else {
                if ((index & 1) == 0) // fahrenheit
                    toplabel.setText(String.format("High %d°F",
                            WeatherModel.getHighTemperature(index)));
                else
                    toplabel.setText(String.format("Low %d°F",
                            WeatherModel.getLowTemperature(index)));
            }


            //each "cell" has been individually placed to the right

            RelativeLayout.LayoutParams lpImage1 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Each cell is placed by a fixed scaled margin. The icon sits at 7, the wind image at
            // 45 across and 66 down, the day name and forecast at 85 (stacked 40 apart), and the
            // temperature at 280.
            lpImage1.leftMargin = (int)(7*WeatherModel.widthFactor);
            lpImage1.topMargin = (int)(7*WeatherModel.heightFactor);
            allLayout.addView(imageV, lpImage1);

            // The wind image is added only for strengths that loaded a picture above. A strength
            // of 1 leaves it out.
            if (strength > 1) {
                RelativeLayout.LayoutParams lpImage2 = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lpImage2.leftMargin = (int) (45 * WeatherModel.widthFactor);
                lpImage2.topMargin = (int) (66 * WeatherModel.heightFactor);
                allLayout.addView(imageWind, lpImage2);
            }

            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp1.leftMargin = (int) (85 * WeatherModel.widthFactor);
            allLayout.addView(midlabel1, lp1);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp2.leftMargin = (int) (280 * WeatherModel.widthFactor);
            allLayout.addView(toplabel, lp2);

            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp3.leftMargin = (int) (85 * WeatherModel.widthFactor);
            lp3.topMargin = (int) (40 * WeatherModel.heightFactor);
            allLayout.addView(midlabel2, lp3);

            tr.addView(allLayout, trParams);

            tr.setOnTouchListener(new OnTouchListener() {
                // the whole row is the touch target

                public boolean onTouch(View v, MotionEvent event) {
                    // Other actions return true, which keeps the gesture stream coming so that the
                    // up event arrives. The up event itself is handled and then returns false.
                    if(event.getAction() == MotionEvent.ACTION_UP){

                        // The id was set to dayIndex - 1 when the row was built, so the first day
                        // row has id 0.
                        int index = v.getId();
                        // The skip is re-applied here, as addDetailRow does, so with today
                        // skipped, row id 0 maps back to forecast index 1 and row id 3 to 4.
                        if (index >= 0) {
                            if (!WeatherModel.shouldDisplayTodayEntry() || WeatherModel.isPast3PM())
                                index++;
                        }
                        // Comparing against the day already shown decides which set of
                        // per-location flags to raise.
                        int currentDay = WeatherModel.getDayToDisplay();

                        // Tapping a different day flags every page's changedDate entry. Tapping the
                        // day already shown flags dismissOverview instead.
                        if (currentDay != index) {
                            WeatherModel.setDayToDisplay(index);
                            for (int i = 0; i < WeatherModel.MAX_POSSIBLE_LOCATIONS; i++)
                                WeatherModel.changedDate[i] = true;
                        } else {
                            for (int i = 0; i < WeatherModel.MAX_POSSIBLE_LOCATIONS; i++)
                                WeatherModel.dismissOverview[i] = true;
                        }
                        // The highlight stays until refresh rebuilds the row or
                        // resetBackgroundCoulours paints it back.
                        v.setBackgroundColor(0xdd8888ff);
                        return false;
                    }
                    return true;
                }
            });

        }
        return tr;
    }

    private ImageView initImageView (Context context, float x, float y, float w, float h) {
        ImageView imageV = new ImageView(context);
        // Both axes scale by widthFactor, which keeps the aspect ratio. A pivot of 0.5 pixels puts
        // the scaling origin at the top-left corner.
        imageV.setScaleX(WeatherModel.widthFactor);
        imageV.setScaleY(WeatherModel.widthFactor);
        imageV.setPivotX(0.5f);
        imageV.setPivotY(0.5f);
        return imageV;
    }

    public void deallocateAll () {
        // refresh and addDividerRow read this field to create views, so they should not run after
        // this call.
        context = null;
    }
}
