/*
 * Shows clothing advice as a table: a heading row and eleven item rows, each followed by a
 * one-pixel divider. refresh first rebuilds the list from WeatherModel.clothesItems and the
 * current Location, which also sets count, and then recreates every row, because addDetailRow
 * reads both. Some outfit slots expand into two lines, and temperature, daylight and forecast add
 * or drop lines.
 */
package com.galnodex.weatherwearfree;

import android.content.Context;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class ClothesView extends TableLayout {
	/**
	 * Counts the detail rows including the heading, and sets the capacity of the list array.
	 */
	private final int CLOTHES_LIST_SIZE = 12;

	private Context context;
	private String clothes[];
	private int count;

	public ClothesView(Context context) {
		super(context);
		this.context = context;	
	}
	
	public void refresh() {
		clothes = getClothesDescriptionArray();
		removeAllViews();
		for(int detailRow = 0; detailRow < CLOTHES_LIST_SIZE; detailRow++) {
			// Item rows go at even child indices and dividers at odd ones, giving 24 children for
			// 12 rows.
			addView(addDetailRow(context, detailRow), detailRow*2);
			addView(addDividerRow(), (detailRow*2)+1);
		}
	}

    TableRow addDividerRow() {
  	   TableRow row = new TableRow(context);
  	   // Create the layout parameters to use in the divider line
	   TableRow.LayoutParams params = new TableRow.LayoutParams();

  	   // Set the layout params for the divider line
  	   params.leftMargin = 0;
  	   params.rightMargin = 0;
  	   params.topMargin = 0;
  	   params.bottomMargin = 0;
  	   // An empty label one pixel high turns the row into a thin line coloured by the row
  	   // background.
  	   params.height = 1;
  	   TextView label1 = new TextView(context);
  	   row.setBackgroundColor(0x66666600);
  	   row.addView(label1, params);

  	   return row;
     }
    
    TableRow addDetailRow(Context context, int rowNum) {
    	TableRow row = new TableRow(context);
			TextView label1 = WeatherModel.initTextView(14, false);
			TableRow.LayoutParams params = new TableRow.LayoutParams();
	  	   // Scaled by the width factor set in BackgroundImageView.onMeasure: on a 720-pixel-wide
	  	   // screen, 12 × 1.5 gives 18 pixels.
	  	   params.leftMargin = (int)(12f * WeatherModel.widthFactor);
			params.rightMargin = 0;
			params.topMargin = 0;
			params.bottomMargin = 0;
	
			// first row is the heading
			if(rowNum == 0) {
				row.setBackgroundColor(0xDD000044);
				label1.setTextColor(0xFFFFFF33);
				label1.setText("Clothes List");
				params.gravity = Gravity.CENTER_HORIZONTAL;
				row.addView(label1, params);
			} else {
				row.setBackgroundColor(0xDDFFFF33);
				label1.setTextColor(0xFF333366);
				// Row n shows list entry n-1, so with count 9, rows 1 to 9 show items and rows 10
				// and 11 stay blank. Only eleven of the twelve list slots can ever appear.
				if(rowNum <= count)
					label1.setText(clothes[rowNum-1]);
				else label1.setText("");
				row.addView(label1, params);
			}
    	return row;
    }
    
	private String[] getClothesDescriptionArray() {
		int i = 0, j=0;
		// order in which the clothes items are listed
		final int[] order = {1, 0, 7, 3, 5, 2, 6, 4, 8};		
		String str;
		Location location = WeatherModel.getCurrentLocation();
		String clotheslist[] = new String[CLOTHES_LIST_SIZE];
		
		count = 0;
		// order lists slots as head, sun glasses, scarf, gloves, upper body, legs, feet, umbrella,
		// suncream. clothesItems may hold at most nine entries, or order[i] goes out of range.
		for (i=0; i<WeatherModel.clothesItems.length; i++) {
			j = order[i]; 
			str = WeatherModel.clothesItems[j];
			// Empty and "hair" slots print nothing, but the else branch below can still add an
			// umbrella line for slot 4.
			if(str.compareTo("nil") != 0 && str.compareTo("hair") != 0) {
				if(str.compareTo("sun glasses") == 0 && location.isDaytime == false)
					continue;
				if(str.compareTo("suncream") == 0) {
					continue;
				} else if(str.compareTo("skirt") == 0) {
					if(WeatherModel.isMale)
						str = "jeans or light trousers";
					else str = "skirt or light trousers";
				} else if(str.compareTo("jacket-j") == 0) {
					str = "warm shirt or top";
					clotheslist[count++] = str;
					str = "jacket";
				} else if(str.compareTo("jacket-t") == 0) {
					str = "t-shirt";
					clotheslist[count++] = str;
					str = "light jacket";
				} else if(str.compareTo("warm coat") == 0) {
					str = "jumper or warm top";
					clotheslist[count++] = str;
					str = "warm coat";
				} else if(str.compareTo("wellies") == 0) {
					if(WeatherModel.getLowestTempForCurrentDay() <= 0) {
						str = "warm thick socks";
						clotheslist[count++] = str;
						str = "warm thick shoes or boots";
					} else
					str = "wellies or boots";
				} else if(str.compareTo("jeans") == 0) {
					// Example: coldSunAndRain in daytime with a lowest temperature of -5 yields
					// sun glasses, scarf, jumper or warm top, warm coat, thermal underclothes,
					// jeans or long trousers, warm thick socks, warm thick shoes or boots, and
					// umbrella or rainwear, so count is 9.
					if(WeatherModel.getLowestTempForCurrentDay() <= -3) {
						str = "thermal underclothes";
						clotheslist[count++] = str;
					}
					str = "jeans or long trousers";
				} else if(str.compareTo("sun hat") == 0) {
					if(location.isDaytime == false)
						continue;
				} else if(str.compareTo("trainers") == 0) {
					str = "trainers or shoes";
				} else if(str.compareTo("winter shoes") == 0) {
					if(WeatherModel.getLowestTempForCurrentDay() <= 0) {
						str = "warm thick socks";
						clotheslist[count++] = str;
					}
					str = "warm thick shoes or boots";
				} else if(str.compareTo("umbrella") == 0) {
					str = "umbrella or rainwear";
				}
				clotheslist[count++] = str;
			} else if(j == 4 && location.dayToDisplay == 0 && ((location.forecast >= Location.LIGHT_RAIN 
					&& location.forecast <= Location.SUNSHINE_AND_SHOWERS) || location.forecast == Location.SLEET)) {
				str = "umbrella or rainwear";
				clotheslist[count++] = str;
			}
		}
		// A "suncream" slot is skipped in the loop, so this reminder comes only from the
		// WeatherModel flag, and only in daytime.
		if(WeatherModel.shouldShowSuncream == true && location.isDaytime == true) {
			str = "don't forget the sun block";
			clotheslist[count++] = str;
		}
		return clotheslist;
	}
	
	/**
	 * Drops the view's references to the context and the last built list.
	 */
	public void deallocateAll() {
		context = null;
		clothes = null;
	}
}
