/*
 * Records the size this view is measured at in WeatherModel's static screen fields, together with
 * scale factors against a 480 by 800 baseline.
 */
package com.galnodex.weatherwearfree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class BackgroundImageView extends ImageView {
	public BackgroundImageView(Context context) {
        super(context);
    }
 

	public BackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 

	public BackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
 

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        WeatherModel.screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        WeatherModel.screenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // A 720 by 1280 measure gives factors of 1.5 and 1.6; the float divisor keeps the
        // fractions.
        WeatherModel.widthFactor = WeatherModel.screenWidth / 480f;
        WeatherModel.heightFactor = WeatherModel.screenHeight / 800f;
    }
}
