/*
 * Shows the help screen: a WebView filled with fixed HTML instructions, and a switch that reads
 * and writes WeatherModel.showHelpOverlay. The switch is set from the flag before its listener is
 * attached, so that first setChecked triggers no callback. After that, each toggle updates the
 * static flag directly.
 */
package com.galnodex.weatherwearfree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Switch;

public class HelpActivity extends Activity {
    Switch mHelpSwitch;
    WebView mHelpText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpscreen);

        // helptext and helpswitch are looked up in the helpscreen layout, so setContentView has to
        // run first or these lookups return null.
        mHelpText = (WebView)findViewById(R.id.helptext);
        WebSettings webSettings = mHelpText.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mHelpSwitch = (Switch)findViewById(R.id.helpswitch);

        if (WeatherModel.showHelpOverlay)
            mHelpSwitch.setChecked(true);
        else
            mHelpSwitch.setChecked(false);
        mHelpSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton iV, boolean isChecked)
            {
                // Each toggle stores the new state straight into the static flag; this screen
                // saves nothing beyond that field.
                if (isChecked)
                    WeatherModel.showHelpOverlay = true;
                else
                    WeatherModel.showHelpOverlay = false;
            }
        });



        // The page is built by plain string concatenation. Paragraphs are separated by pairs of BR
        // tags, and double quotes inside the text are escaped for Java.
        String resultStr = "<html><head></head><body>";

        resultStr += "<p><B>";

        resultStr += "<span style=\"font-size:100%; color: #0;\">If you have more than one location swipe the main screen left or right to move between locations.";
        resultStr += "<BR><BR>Tap the whiteboard on the main screen to bring up a scrolling 12 hourly view of the week's weather.";
        resultStr += "<BR><BR>Tap on any of the 12 hour forecasts to go to that time period.";
        resultStr += "<BR><BR>Tap on the centre of your character to get a list of clothes to wear.";
        resultStr += "<BR><BR>Tap on the window to bring up a detailed forecast for the current location and selected time period.";
        resultStr += "<BR><BR>The window view shows the weather forecast for the selected time period.";
        resultStr += "<BR><BR>The whiteboard shows a summary of the weather for your chosen period.";
        resultStr += "<BR><BR>If you select the \"Next few hours\" time period the whiteboard also shows a summary of the current weather conditions.";
        resultStr += "<BR><BR>If you selected \"Next few hours\" the window view will reflect whether it is actually day or night at the current location using the sunrise and sunset." ;
        resultStr += "<BR><BR>The clock gives the actual time at the currently displayed location." ;
        resultStr += "<BR><BR>Your character will carry sun block if they have exposed, especially light coloured skin as a reminder to protect yourself from harmful Ultra Violet radiation from the sun. This is not a definitive guide as to when you should protect yourself from UV radiation. For a definitive guide please seek advice from Public Health Organisations.";

        // Holds the page's only anchors, a mail link and a website link.
        resultStr += "<BR><BR>For further help or to offer suggestions for improvements please email us at <A HREF=\"mailto:support@weatherapp.example\">email us</A> or visit <A HREF=\"http:\\\\www.weatherapp.example\">our website</A><BR>" ;

        resultStr += "<BR>If you like Weather Wear please don't forget to rate and review it.<BR>" ;

        // Ends the markup as one UTF-8 string, which is handed to the WebView below.
        resultStr += "<span style=\"font-size:100%;\"></p></DIV></body></html>";

      // The page is supplied inline as UTF-8 HTML rather than loaded from a URL, so it has no base
      // address. Unlike loadData, this takes the '#' and '%' signs literally.
      mHelpText.loadDataWithBaseURL(null, resultStr, "text/html", "utf-8", null);

    }
}
