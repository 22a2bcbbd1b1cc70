/*
 * Builds a scrollable grid of character images with WeatherModel.characterCount rows and four
 * columns, each cell sized from WeatherModel.widthFactor and loaded from assets, with the current
 * choice backed in blue. A tap passes that cell's CGPoint to WeatherModel.setSelectedCharacter.
 * Only when that call returns true are all changedUnits flags set and the settings saved; the
 * activity finishes either way.
 */
package com.galnodex.weatherwearfree;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Character choice: 6 rows in DAD..GRL order by 4 columns (race 1..4), the current choice marked.
 * A tap selects that character, flags every page to redraw, saves and returns to settings.
 */
public class CharacterSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TableLayout table = new TableLayout(this);
		for (int row = 0; row < WeatherModel.characterCount; row++) {
			TableRow tableRow = new TableRow(this);
			for (int column = 0; column < 4; column++) {
				// Declared final so the click listener can capture it; the column becomes x and
				// the row becomes y.
				final CGPoint position = new CGPoint(column, row);
				ImageView imageV = new ImageView(this);
				// A 100-unit cell in the 480-wide design scaled to the screen, e.g. widthFactor
				// 1.5 gives 150 pixels.
				int size = (int)(100 * WeatherModel.widthFactor);
				imageV.setLayoutParams(new TableRow.LayoutParams(size, size));
				imageV.setPadding(8, 8, 8, 8);
				if (WeatherModel.isSelectedCharacter(position))
					imageV.setBackgroundColor(Color.BLUE);
				// The asset name joins the row's base name with the column plus one, so column 0
				// loads suffix 1 and column 3 loads suffix 4.
				WeatherModel.loadImageFromAssets("Characters/" + WeatherModel.getCharacterSelectImageName(row) + (column + 1) + ".png", imageV);
				imageV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (WeatherModel.setSelectedCharacter(position, false)) {
							for (int i = 0; i < WeatherModel.MAX_POSSIBLE_LOCATIONS; i++)
								WeatherModel.changedUnits[i] = true;
							WeatherModel.saveSettings();
						}
						finish();
					}
				});
				tableRow.addView(imageV);
			}
			table.addView(tableRow);
		}
		ScrollView scroller = new ScrollView(this);
		scroller.addView(table);
		setContentView(scroller);
	}
}
