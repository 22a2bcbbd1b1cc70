/*
 * Keeps the app's shared state in static fields and turns it into what each page shows: locations,
 * unit settings and the chosen character become labels, forecast HTML and asset image names. init
 * needs parent set; it loads locations and settings from preferences, builds the clothing tables
 * and per-page arrays, and loads fonts. Display methods read the page's Location through
 * getCurrentLocation and resolve days with fixDayIndex; past index 0, even indexes are days and
 * odd ones nights. Location edits are saved at once; additions and removals also notify the pager
 * adapter.
 */
package com.galnodex.weatherwearfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class WeatherModel {
	
	public static final String TAG = "Weather Wear";
	public static final int RELEASE	= 0;
	public static final int DEBUG	= 1;
	/**
	 * ADULT, TEEN and CHILD are ageRange values. setSelectedCharacter sets ageRange to the grid
	 * row divided by two, and the methods below treat any value other than ADULT or TEEN as a
	 * child.
	 */
	public static final int ADULT	= 0;
	public static final int TEEN	= 1;
	public static final int CHILD	= 2;
	/**
	 * The six character IDs equal ageRange times two, plus one for female, so they match the
	 * selection-grid row: row 3 gives ageRange 1 (TEEN) and, being odd, female, which is LAS, 3.
	 */
	public static final int DAD		= 0;
	public static final int MUM		= 1;
	public static final int LAD		= 2;
	public static final int LAS 	= 3;
	public static final int BOY		= 4;
	public static final int GRL		= 5;
	/**
	 * The day-index methods here treat any negative index as a request for the current location's
	 * saved dayToDisplay, and -1 is the value they are passed for that.
	 */
	public static final int WW_USE_DEFAULT = -1;

	public static WWFActivity.SectionsPagerAdapter SectionsPagerAdapter;
	public static ViewPager viewPager;
	/**
	 * Must be set before init and before any method that reads preferences or assets or builds
	 * views, since all of these go through it.
	 */
	public static Activity parent=null;
	public static boolean facebookIsConnected=false;
	/**
	 * Screen size and scale factors are read by init to place the updating labels and by the
	 * sample-size methods to pick a decode scale.
	 */
	static float screenWidth;
	static float screenHeight;
	static float statusBarHeight;
	static float widthFactor;
	static float heightFactor;
	static float fontScale;
	public static Typeface androidFont;
	public static Typeface digitalFont;
	public static View helpView;
	public static WeatherHandler weatherHandler; 
	public static int activeLocation = 0; // also the current viewPager item
	/**
	 * Its length is the page count; addLocation stops at MAX_LOCATIONS and deleteLocationAtIndex
	 * shrinks it by one.
	 */
	public static Location[] locations; // array of locations, most recent at end 
	public static TextView[] updatingLabel;
	/**
	 * When false, fixDayIndex turns day 0 into 1, so the afternoon starts on tonight's entry
	 * instead of today's.
	 */
	public static boolean isMorning; // am or pm?
	/**
	 * Set as a side effect of isDaytimeRightNow, from the current location's local hour.
	 */
	public static boolean isAfter4pm; // after 4pm?
	/**
	 * Centigrade and mph are stored by saveSettings as text, the other unit flags as booleans.
	 */
	public static boolean isCentigrade=true;
	public static boolean isMPH;
	public static boolean isInches;
	public static boolean is16Point;
	public static boolean isMB;
	public static boolean is24Hour;
	public static boolean showHelpOverlay=true;
	public static boolean isFirstTimeAppRun=true;
	public static int dayToDisplayCopy; // saved day to display
	public static int numTimesAppRun=0; // number of times app has been run
	
	// config game character
	public static int selCharacterX; // selected character on 'Select Character' screen
	/**
	 * selCharacterX is the race column (race is X plus one) and selCharacterY the row, which sets
	 * age group and sex; loadSettings restores both and replays setSelectedCharacter.
	 */
	public static int selCharacterY;
	public static int ageRange;
	public static int race;
	public static boolean isMale;
	
	// array storing what to wear depending on weather etc
	public static int characterCount=6;
	/**
	 * Indexed by warmth category (shade), then forecast code, then one of nine clothing slots;
	 * each entry is a key that the clothes map turns into an image-name suffix.
	 */
	public static String[][][] weatherWear; // what to wear for different clothing categories
	public static HashMap<String, String> clothes;
	/**
	 * Holds the nine raw slot keys last chosen by getViewImages.
	 */
	public static String [] clothesItems;
	public static float biasValue = 1.0f; // default biasValue
	public static int errorcode = 0;
	
	// array to handle view creation on resume (if needs recreation)
	public static boolean [] needsViewReconstruction;
	/**
	 * These per-page flag arrays are indexed by page and sized MAX_POSSIBLE_LOCATIONS; init
	 * recreates them with every entry false.
	 */
	public static boolean [] dismissOverview;

	// status of auto updating, set when date is changed
	public static boolean [] changedDate;
	public static boolean [] changedUnits;
	
	public static AdView adView;

	public static ArrayMaker arrayMaker;

	/**
	 * Recomputed on each getViewImages call that finds clothing items; true only when slot 8 ends
	 * up as a sun cream image.
	 */
	public static boolean shouldShowSuncream;
	
	/**
	 * MAX_LOCATIONS caps addLocation and moveLocation refuses indexes at or above
	 * MAX_INITIAL_LOCATIONS, while the per-page arrays use MAX_POSSIBLE_LOCATIONS and so cover
	 * more pages than addLocation can create.
	 */
	public static final int MAX_LOCATIONS = 3; 
	public static final int MAX_INITIAL_LOCATIONS = 3; 
	public static final int MAX_POSSIBLE_LOCATIONS = 6; 
	
	public static boolean isInSettingsScreen = false;

	/**
	 * Order matters: locations and settings are loaded before the first-run branch, which
	 * overwrites locations[0] and the unit flags, and saveSettings runs after it so those choices
	 * and the new run count are stored.
	 */
	public static void init() {
		// init helper classes
		if(arrayMaker==null) {
			// The clothing tables are built once per process; later calls keep them because
			// arrayMaker is already set.
			arrayMaker = new ArrayMaker();
			clothes=arrayMaker.initialiseClothesArray();
			weatherWear=arrayMaker.initWeatherArrays();
		}
		if(weatherHandler==null)
			weatherHandler = new WeatherHandler(); 
		
		// Each init returns to the first page and resets the bias to 1.0, though loadSettings then
		// replaces the bias with the stored one.
		activeLocation = 0;
		needsViewReconstruction = new boolean[MAX_POSSIBLE_LOCATIONS]; // create boolean array
		characterCount=6;
		biasValue = 1.0f;
		
		// load default / stored / initial locations
		errorcode=0; //0= no error
		loadLocations();
		loadSettings();

		// create updating labels	
		updatingLabel = new TextView[MAX_POSSIBLE_LOCATIONS];	// create necessary TextViews	
		changedDate = new boolean[MAX_POSSIBLE_LOCATIONS];
		changedUnits = new boolean[MAX_POSSIBLE_LOCATIONS];
		dismissOverview = new boolean[MAX_POSSIBLE_LOCATIONS];
		for(int i=0; i<MAX_POSSIBLE_LOCATIONS; i++) {			
			// Each label is 580 scaled pixels wide and starts 290 left of the screen's centre, so
			// it sits centred horizontally, 60 scaled pixels below the middle.
			updatingLabel[i] = initTextView("", 20, screenWidth/2-290*widthFactor, screenHeight/2+60*heightFactor, 580*widthFactor, 40*heightFactor) ;
			updatingLabel[i].setTextColor(0xffffffff);
			changedDate[i] = false; // init required
			changedUnits[i] = false; // init required
			dismissOverview[i] = false; // init required
		}
		
		// check how many times this app has been run
		numTimesAppRun++;
		// The count loaded by loadSettings has just been raised by one. isFirstTimeAppRun defaults
		// to true when not stored, so this branch runs until a save has written false.
		if(isFirstTimeAppRun) {
			is24Hour=true;
			isFirstTimeAppRun=false;

			// set default location based on region (main lang2 only)
			setDefaultLocationDependingOnRegion();
		}
		// keeps the run count and the first-run choices for the next start
		saveSettings();

		// Fonts are loaded from the app's assets through parent on each init.
		androidFont = Typeface.createFromAsset(parent.getAssets(), "fonts/Agilo.ttf");	
		digitalFont = Typeface.createFromAsset(parent.getAssets(), "fonts/Digital.ttf");
	}
	
	/**
	 * Matches the whole Locale string, language and country, such as en_US; any locale not listed,
	 * including a bare language like en, gets London. Centigrade is forced on and only en_US turns
	 * it off; only en_GB sets mph and inches. Only locations[0] is changed, so at least one
	 * location must be loaded, and the result is saved at once.
	 */
	private static void setDefaultLocationDependingOnRegion() {

		String lang2=Locale.getDefault().toString();
		isCentigrade=true;
		if(lang2.equals("en_US"))
		{
		  locations[0].address = "New York, USA, New York";
		  locations[0].city ="New York";
		  locations[0].country="USA";
		  locations[0].region ="New York";
		  isCentigrade=false;
		}				
		else if(lang2.equals("en_GB"))
		{
		  locations[0].address = "London, United Kingdom";
		  locations[0].city ="London";
		  locations[0].country="United Kingdom";
		  locations[0].region ="";
		  isMPH=true;
		  isInches=true;
		}				
		else if(lang2.equals("fr_FR"))
		{
		  locations[0].address = "Paris, France";
		  locations[0].city ="Paris";
		  locations[0].country="France";
		  locations[0].region ="";
		}				
		else if(lang2.equals("de_DE"))
		{
		  locations[0].address = "Berlin, Deutschland";
		  locations[0].city ="Berlin";
		  locations[0].country="Deutschland";
		  locations[0].region ="";
		}				
		else if(lang2.equals("es_ES"))
		{
		  locations[0].address = "Madrid, Spain";
		  locations[0].city ="Madrid";
		  locations[0].country="Spain";
		  locations[0].region ="";
		}				
		else if(lang2.equals("en_CA"))
		{
		  locations[0].address = "Ottawa, Canada";
		  locations[0].city ="Ottawa";
		  locations[0].country="Canada";
		  locations[0].region ="";
		}				
		else if(lang2.equals("fr_CA"))
		{
		  locations[0].address = "Quebec, Canada";
		  locations[0].city ="Quebec";
		  locations[0].country="Canada";
		  locations[0].region ="";
		}				
		else 
		{
		  locations[0].address = "London, United Kingdom";
		  locations[0].city ="London";
		  locations[0].country="United Kingdom";
		  locations[0].region ="";
		}

		saveLocations();
	}

	/**
	 * Builds the body image name from sex, age group and race number, so an adult woman of race 2
	 * gives MumEG2; headOnly adds the Select prefix used on the character-select screen.
	 */
	public static String getCharacterString(boolean headOnly) {
		String characterID;

		if(ageRange==ADULT) {
			if(isMale)
				characterID = String.format("DadEG%d", race);
			else
				characterID = String.format("MumEG%d", race);
		}
		else // teen
			if(ageRange==TEEN)
			{
				if(isMale)
					characterID = String.format("LadEG%d", race);
				else
					characterID = String.format("LasEG%d", race);
			}
			else // else now a child
			{
				if(isMale)
					characterID = String.format("BoyEG%d", race);
				else
					characterID = String.format("GrlEG%d", race);
			}
		
		if(headOnly) {
			characterID="Select "+ characterID; 
		}

		return characterID;
	}
	
	/**
	 * Returns a folder and file prefix for clothing images; getViewImages appends a race number,
	 * or 0 for the shared set, and then a clothing suffix.
	 */
	public static String getClothesBaseString() {
		String clothesID;
		
		// build clothes characterID format: clothesLadEG1 etc
		if(ageRange==ADULT) {
			if(isMale)
				clothesID = "Dad/ClothesDadEG";
			else
				clothesID = "Mum/ClothesMumEG";
		}
		else // teen
			if(ageRange==TEEN) {
			if(isMale)
					clothesID = "Lad/ClothesLadEG";
				else
					clothesID = "Lass/ClothesLasEG";
			}
			else { // else now a child
				if(isMale)
					clothesID = "Boy/ClothesBoyEG";
				else
					clothesID = "Girl/ClothesGrlEG";
			}
		
		return clothesID;
	}
	

	/**
	 * IDs DAD..BOY map to their own images. Any other value gives the girl image.
	 */
	public static String getCharacterSelectImageName(int characterID) {
		String charSelImageName;
		
		if(characterID==DAD)
			charSelImageName = "Select DadEG";
		else
			if(characterID==MUM)
				charSelImageName = "Select MumEG";
			else
				if(characterID==LAD)
					charSelImageName = "Select LadEG";
				else
					if(characterID==LAS)
						charSelImageName = "Select LasEG";
					else
						if(characterID==BOY)
							charSelImageName = "Select BoyEG";
						else
							charSelImageName = "Select GrlEG";
		
		return charSelImageName;
	}
	
	/**
	 * Gives the same ID as the selection row: adult male is DAD (0) up to child female GRL (5),
	 * and any ageRange other than ADULT or TEEN counts as a child.
	 */
	public static int getSelectedCharacterID() {
		int charSelID;
		
		if(ageRange == ADULT)
			if(isMale)
				charSelID=DAD;
			else
				charSelID=MUM;
		else
			if(ageRange == TEEN)
				if(isMale)
					charSelID=LAD;
				else
					charSelID=LAS;
			else
				if(isMale)
					charSelID=BOY;
				else
					charSelID=GRL;
		
		return charSelID;
	}
	
	/**
	 * Returns true only when the fields were rewritten. Row y gives ageRange y/2 and sex by
	 * parity, column x gives race x+1, so the default point (1,3) gives a teen girl of race 2.
	 * forceUpdate lets loadSettings apply a saved point even though it already equals the stored
	 * one.
	 */
	public static boolean setSelectedCharacter(CGPoint position, boolean forceUpdate) {
		boolean bResultIsDifferentCharacter=false; // return if character is different
		   
		   if(forceUpdate || !isSelectedCharacter(position)) // only if changed character
		   {
			   ageRange = (int)(position.y / 2.0f);
			   race= (int)(position.x + 1.0f);
			   if((int)position.y%2==0)
				   isMale = true;
			   else
				   isMale = false;
	
			   selCharacterX = (int) position.x;
			   selCharacterY = (int) position.y;
			   bResultIsDifferentCharacter=true;
		   }
		   
		   return bResultIsDifferentCharacter;
	   }
	
	   public static int getUniqueCharacterCode() {
		   // Folds the grid point into one int: (1,3) gives 1 + 384 = 385. Distinct points give
		   // distinct codes while x stays between 0 and 127.
		   return selCharacterX + selCharacterY*128;
	   }
	
	public static boolean isSelectedCharacter(CGPoint position) {
		return((position.x==selCharacterX) && (position.y==selCharacterY));
	}

	public static int getDayToDisplay() {
		return getCurrentLocation().dayToDisplay;
	}

	/**
	 * Applies one day index to every location so paging keeps the same day, but setDayOrNight
	 * updates isDaytime only for the current location.
	 */
	public static void setDayToDisplay(int dayToDisplay)
	{
		for(int i=0; i<locations.length; i++) {
			locations[i].dayToDisplay=dayToDisplay;
		}
		
		setDayOrNight(); // set to day or night based on time of the day
		dayToDisplayCopy=dayToDisplay; 
	}
	
	/**
	 * Mornings always show today's day entry; in the afternoon it shows only while the current
	 * location is still between sunrise and sunset.
	 */
	public static boolean shouldDisplayTodayEntry() {
		boolean result = false;
		
		if(isMorning == true) {			
			result = true;
		}
		else { // afternoon
			result = isDaytimeRightNow();
		}
		
		return(result);
	}

	// set isDaytime for the current location
	public static void setDayOrNight() {
		Location loc = getCurrentLocation();
		// Forecast UNKNOWN means no data, and it always shows as daytime. For other codes, index 0
		// follows the real clock, odd indices are nights and even indices are days.
		if(loc.forecast == Location.UNKNOWN)
			loc.isDaytime=true;
		else {	
			int dayToDisplay = loc.dayToDisplay;
			if(dayToDisplay>0) {
				if((dayToDisplay & 1)==1)
					loc.isDaytime=false;
				else
					loc.isDaytime=true;
			}
			else {
				loc.isDaytime = isDaytimeRightNow();	
			}
		}
	}
	
	/**
	 * @return true if day, false for night
	 */
	public static boolean isDaytimeRightNow() {
		// Stays false when the location has no sunrise entry or the first one is one character or
		// shorter, so missing data reads as night.
		boolean result = false;
			
		Location loc = getCurrentLocation();
		Calendar currentTimeNow = Calendar.getInstance();		
		// timeDifference is in seconds; adding it gives the location's own time of day, as the
		// clock does, so 19800 (5h30) moves 22:45 on to 04:15.
		currentTimeNow.add(Calendar.SECOND, loc.timeDifference);
		int currentHour = currentTimeNow.get(Calendar.HOUR_OF_DAY); 
		int currentMinute = currentTimeNow.get(Calendar.MINUTE);
		
		isAfter4pm=false;
		if (currentHour>=16)
			isAfter4pm=true;
		
		// check if night or day
		int sunriseCount = loc.sunrises.length;
		if(sunriseCount>0) {
			String currentSunrise = loc.getSunrise(0);
			if(currentSunrise.length()>1) { // check if sunrise is set
				
				// process local time sunrise for current location
				String sunriseHourStr = currentSunrise.substring(0, 2);
				// Takes two characters for the hour and, skipping the separator at index 2, two
				// for the minutes, so 06:45 gives 6 and 45; the string needs at least five
				// characters.
				String sunriseMinuteStr = ((currentSunrise.substring(3)).substring(0, 2));
				int sunriseHour = weatherHandler.stringToInt(sunriseHourStr);
				int sunriseMinute = weatherHandler.stringToInt(sunriseMinuteStr);
	
				// process local time sunset for current location
				String currentSunset = loc.getSunset(0);
				String sunsetHourStr = currentSunset.substring(0, 2);
				String sunsetMinuteStr = ((currentSunset.substring(3)).substring(0, 2));
				int sunsetHour = weatherHandler.stringToInt(sunsetHourStr);
				// The sunset hour gets 12 added, so a sunset of 07:30 is taken as 19:30.
				sunsetHour=sunsetHour+12; 
				// With sunrise 06:45 and sunset 19:30, the checks below give night at 19:30 or
				// later and before 06:45, and day from 06:45 to 19:29.
				int sunsetMinute = weatherHandler.stringToInt(sunsetMinuteStr);
			
				// current time is between sunrise and sunset then day or night?
				if(currentHour == sunsetHour && currentMinute >= sunsetMinute) {
					result = false; // now night
				}
				else
					if(currentHour > sunsetHour) {
						result = false; // now night
					}
					else
						if(currentHour == sunriseHour && currentMinute < sunriseMinute) {
							result = false; // now night
						}
						else
							if(currentHour >= sunriseHour) {
									result = true; // now day
							}
							else
								result = false; // now still night
			}
		}
		
		return result;
	} 
	
	/**
	 * Uses the same local-time shift as isDaytimeRightNow; true from 15:00 until midnight at the
	 * location.
	 */
	public static boolean isPast3PM() {
		boolean pm=false;
		
		Location loc = getCurrentLocation();
		Calendar currentTimeNow = Calendar.getInstance();		
		currentTimeNow.add(Calendar.SECOND, loc.timeDifference);
		int currentHour = currentTimeNow.get(Calendar.HOUR_OF_DAY); 
		
		if (currentHour>=15)
			pm=true;
		
		return pm;
	}
	
	/**
	 * Chooses the day or night symbol from the corrected index's parity; symbols are numbered from
	 * 1, so forecast code 0 gives Weather Symbol 1. In the afternoon a saved day 0 becomes 1 and
	 * shows the night symbol.
	 */
	public static String getWeatherIconString(int dayToDisplay) {
		// resolve day to display!!
		if(dayToDisplay < 0)
			dayToDisplay = getCurrentLocation().dayToDisplay;
		
		dayToDisplay=fixDayIndex(dayToDisplay);

		String iconStr;
		if((dayToDisplay & 1)==0) // is day
			iconStr = String.format("Weather Symbol %d", getForecast(dayToDisplay)+1);
		else
			iconStr = String.format("Weather Symbol Night %d", getForecast(dayToDisplay)+1);
		
		return(iconStr);
	}

	/**
	 * Unlike getWeatherIconString, day or night follows the index as passed while getForecast
	 * still corrects it, so in the afternoon index 0 gives a day symbol with the index-1 forecast.
	 */
	public static String getWeatherIconStringUncorrected(int dayToDisplay) {
		// resolve day to display!!
		if(dayToDisplay < 0)
			dayToDisplay = getCurrentLocation().dayToDisplay;

		String iconStr;
		if((dayToDisplay & 1)==0) // is day
			iconStr = String.format("Weather Symbol %d", getForecast(dayToDisplay)+1);
		else
			iconStr = String.format("Weather Symbol Night %d", getForecast(dayToDisplay)+1);
		
		return(iconStr);
	}
	
	/**
	 * Uses the live forecast and the isDaytime flag that setDayOrNight last stored, not a day
	 * index.
	 */
	public static String getCurrentWeatherIconString() {
		String iconString;
		
		if(getCurrentLocation().isDaytime)
			iconString = String.format("Weather Symbol %d", getCurrentLocation().forecast+1);
		else
			iconString = String.format("Weather Symbol Night %d", getCurrentLocation().forecast+1);
		
		return iconString; 
    }
	
	/**
	 * Indexes 0 to 3 have fixed labels; from 4 on each pair of indexes is one more day after
	 * today, so on a Monday index 5 gives (2 + 1) % 7, Wednesday, with night added for odd
	 * indexes. Only a negative argument is passed through fixDayIndex.
	 */
	public static String getDayFromToday(int dayToDisplay) {
		// resolve day to display!!
		if(dayToDisplay < 0) {
			dayToDisplay = getCurrentLocation().dayToDisplay;
			dayToDisplay = fixDayIndex(dayToDisplay);
		}
		
		String dayStr;
		if(dayToDisplay==0)
			dayStr="Next few hours";
		else
			if(dayToDisplay==1)
				dayStr="Tonight";
			else
			if(dayToDisplay==2)
				dayStr="Tomorrow";
			else
			 if(dayToDisplay==3)
				dayStr="Tomorrow night";
			else { 
			 Calendar calendar = Calendar.getInstance();
			 // DAY_OF_WEEK counts Sunday as 1, so subtracting one lines it up with the array
			 // below.
			 int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;	
			 String [] daysOfTheWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", 
										"Thursday", "Friday","Saturday"};
			 dayStr =daysOfTheWeek[(dayToDisplay/2+ dayOfWeek)%7];
			 if((dayToDisplay&1)!=0) // is night?
				 dayStr=dayStr + " night";
						}

		
		return dayStr;
	}

	/**
	 * Does nothing for an empty list. Writes locCount and four strings per index; keys of higher
	 * indexes from a longer list stay stored, but loadLocations reads only up to locCount. commit
	 * writes before returning.
	 */
	public static void saveLocations() {
		if(locations.length>0) {
			SharedPreferences sharedPrefs = parent.getPreferences(Context.MODE_PRIVATE);

			SharedPreferences.Editor ed;
		    ed = sharedPrefs.edit();
		    
		    ed.putInt("locCount", locations.length);
		    
		    for(int i=0; i<locations.length; i++) {
		    		Location loc = locations[i];
				    ed.remove("address"+i);
				    ed.putString("address"+i,loc.address);
				    ed.remove("city"+i);
				    ed.putString("city"+i, loc.city);
				    ed.remove("country"+i);
				    ed.putString("country"+i, loc.country);
				    ed.remove("region"+i);
				    ed.putString("region"+i,loc.region);			
		    }
		    ed.commit();
		}
	}

	/**
	 * With nothing saved the count defaults to 1 and each field to the New York entry, which init
	 * replaces by locale on a first run. Locations live in the Activity's own preferences, apart
	 * from the settings kept in the default shared preferences.
	 */
	public static void loadLocations() {		
		SharedPreferences sharedPrefs = parent.getPreferences(Context.MODE_PRIVATE);
			
		int numLocations = sharedPrefs.getInt("locCount", 1);
		locations = new Location[numLocations];
		for(int i=0; i<numLocations; i++) {
			locations[i] = new Location (sharedPrefs.getString("address"+i, "New York, USA, New York"), 
							sharedPrefs.getString("city"+i, "New York"), sharedPrefs.getString("country"+i, "USA"),
							sharedPrefs.getString("region"+i, "New York"));
		}			
	}
	
	/**
	 * Unit choices are stored as text; loadSettings only checks for Centigrade and Miles per hour,
	 * so any other text reads back as Fahrenheit or km/h.
	 */
	public static void saveSettings() {	
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(parent);

		SharedPreferences.Editor ed;
	    ed = sharedPrefs.edit();
	    
	    String degrees;
	    if(isCentigrade) {
			degrees = "Centigrade";
		}
		else 
			degrees = "Farenheit";

	    ed.putString("Degrees", degrees);
	    
		String windSpeed;
		if(isMPH)
			windSpeed = "Miles per hour";
		else
			windSpeed = "Kilometers per hour";

	    ed.putString("WindSpeed", windSpeed);

	    ed.putInt("selCharacterX", selCharacterX);
	    ed.putInt("selCharacterY", selCharacterY);
	    ed.putBoolean("showHelpOverlay", showHelpOverlay);
	    ed.putBoolean("isInches", isInches);
	    ed.putBoolean("is16Point", is16Point);
	    ed.putBoolean("isMB", isMB);
	    ed.putBoolean("isFirstTimeAppRun", isFirstTimeAppRun);
	    ed.putBoolean("is24Hour", is24Hour);
	    // biasValue is stored as whole hundredths, so 1.0 becomes 100 and 1.255 is rounded to
	    // the nearest hundredth.
	    ed.putInt("biasValue", Math.round(100.0f*biasValue));

	    ed.putInt("NumTimesAppRun", numTimesAppRun);
	    		    
	    ed.commit();
	}
	
	/**
	 * Missing keys give Fahrenheit, km/h, isMB true, is24Hour false, help overlay on and the
	 * character at column 1, row 3.
	 */
	public static void loadSettings() {
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(parent);

		String degrees;
		degrees = sharedPrefs.getString("Degrees", "Farenheit");
		// return 0 if strings are equal
		isCentigrade =(degrees.compareTo("Centigrade")==0);
		
		String windSpeed;
		windSpeed = sharedPrefs.getString("WindSpeed", "Kilometers per hour");
		// return 0 if strings are equal
		isMPH = (windSpeed.compareTo("Miles per hour")==0);
	
		selCharacterX = sharedPrefs.getInt("selCharacterX", 1);
		selCharacterY = sharedPrefs.getInt("selCharacterY", 3);		
		showHelpOverlay = sharedPrefs.getBoolean("showHelpOverlay", true);
		isInches = sharedPrefs.getBoolean("isInches",false);
		is16Point = sharedPrefs.getBoolean("is16Point", false);
		isMB = sharedPrefs.getBoolean("isMB", true);
		isFirstTimeAppRun = sharedPrefs.getBoolean("isFirstTimeAppRun", true);
		is24Hour = sharedPrefs.getBoolean("is24Hour", false);
		// A stored 100 reads back as 1.0, and 125 as 1.25.
		biasValue = sharedPrefs.getInt("biasValue", 100)/100.0f;
		numTimesAppRun = sharedPrefs.getInt("NumTimesAppRun",0);

		// Forced so ageRange, race and isMale are rebuilt from the saved point even though it
		// already equals selCharacterX and selCharacterY.
		setSelectedCharacter(new CGPoint(selCharacterX, selCharacterY), true);
	}
	
	/**
	 * Appends only while fewer than MAX_LOCATIONS exist, otherwise does nothing. The new page
	 * index equals the old length, so with two locations the new one lands at index 2 and becomes
	 * active.
	 */
	public static void addLocation(String newLocation, String newCity,
			String newCountry, String newRegion) {
		
		// insert at end of array
		if(locations.length<MAX_LOCATIONS) {
			Location [] locarray = locations;
			locations = new Location[locarray.length+1]; 
			for(int i=0; i<locarray.length; i++) {		
				locations[i]=locarray[i];
				}
			
			// add new item
			Location loc = new Location(newLocation, newCity, newCountry, newRegion); 
			locations[locarray.length]=loc;

			// save locations to pref file
			saveLocations();
			// The adapter is told first because setActiveLocation clamps the index to the
			// adapter's page count.
			SectionsPagerAdapter.notifyDataSetChanged();
			
			// set active location
			WeatherModel.setActiveLocation(locarray.length);
		}
	}

	/**
	 * Removes the entry at indexFrom by shifting later ones left, then opens a gap at indexTo by
	 * shifting right from the end. Tracing [A,B,C]: moving 0 to 2 gives [B,C,A], and moving 2 to 0
	 * gives [C,A,B]. Indexes at or above MAX_INITIAL_LOCATIONS are refused.
	 */
	public static void moveLocation(int indexFrom, int indexTo) {
		if((indexFrom>=MAX_INITIAL_LOCATIONS) || (indexTo>=MAX_INITIAL_LOCATIONS)) {
			return;
		}

		// ignore if fromIndex == toIndex
		if(indexFrom!=indexTo) {
			Location loc=locations[indexFrom];
			for(int i=indexFrom; i<locations.length-1; i++)
				locations[i]=locations[i+1];
			
			for(int i=locations.length-1; i>indexTo; i--)
				locations[i]=locations[i-1];
			locations[indexTo]=loc;
			
			// forces re-population of view
			for(int i=0; i<MAX_LOCATIONS; i++)
				WeatherModel.needsViewReconstruction[i] = true;
			
			// save locations to pref file
			saveLocations();
		}
	}
	
	/**
	 * Rebuilds the array without the given index, pulls activeLocation back to the new last page
	 * if it now points past the end, marks the first MAX_LOCATIONS pages for rebuilding and saves.
	 * An index at or past the end returns with no change.
	 */
	public static void deleteLocationAtIndex(int index) {
		
		if(locations.length==0 || index >= locations.length)
			return;
	
		Location[] locs = locations;
		locations=new Location[locs.length-1];
		int count=0;
		for(int i=0; i<locs.length; i++) {
			if(i!=index)
				locations[count++] = locs[i];
		}
		
		// update viewer to reflect removed location
		SectionsPagerAdapter.notifyDataSetChanged();
		
		// fix for array contracting, if setting activeLocation to greater than now possible
		// locations array does not exist so will get crash
		if(WeatherModel.activeLocation>=locations.length) {
			setActiveLocation(locations.length-1);
		}
		
		// forces re-population of view
		for(int i=0; i<MAX_LOCATIONS; i++)
			WeatherModel.needsViewReconstruction[i] = true;
		
		// save locations to pref file
		saveLocations();
	}
	
	/**
	 * Returns null only for an empty list; an index at or past the end falls back to the first
	 * location.
	 */
	public static Location getLocationForID(int locID) {
		Location loc = null;
		
		if(locations.length==0)
			return loc;
		
		// check robust way only; if locID is out of range then default...
		if(locations.length<=locID)
			loc=locations[0]; 
		else
			loc=locations[locID];
		
		return loc;
	}

	/**
	 * Returns null for an empty list. If activeLocation has fallen past the end, as after a
	 * delete, it is moved to the last page first, which also moves the pager.
	 */
	public static Location getCurrentLocation() {
		Location loc;
		
		if(locations.length==0)
			return null;

		// check location here!
		if(locations.length<=activeLocation) {
			SectionsPagerAdapter.notifyDataSetChanged();	
			setActiveLocation(locations.length-1);
		}
			
		loc = locations[activeLocation];
		return loc;
	}
	
	/**
	 * Gives an empty string for an index past the end, so a removed page shows no name.
	 */
	public static String getCityStringForIndex(int index) {
		 
		 // handle case where deleted new location and cannot find any!
		 // dont fill in weather info for deleted items
		 if(index>=locations.length) { 
			 return("");
		 }
		 else { // non-deleted item in array
			Location loc = locations[index];
			return(loc.address);
		 }
	}

	/**
	 * Needs an exact, case-sensitive address match; returns the first hit, or null.
	 */
	public static Location getLocationForAddress(String address) {
		Location loc;
              
        for (int ii = 0 ; ii < locations.length ; ii++) {
        	loc = locations[ii];
        	if(loc.address.compareTo(address)==0) {
        		return locations[ii];
        	}
        }
        
        return null; // not found (=null)
	}
	
	/**
	 * Clamps locID to the adapter's last page, so asking for page 5 with three pages selects page
	 * 2; the pager is moved before activeLocation is stored.
	 */
	public static void setActiveLocation(int locID) {
		
		// handle deleting last added item to prevent crash
		int count=SectionsPagerAdapter.getCount();
		if(locID>=count) {
			SectionsPagerAdapter.notifyDataSetChanged();
			locID=count-1;
		}
		
		viewPager.setCurrentItem(locID);
		activeLocation = locID;
	}

	public static int getNumberOfPages() {
		return(locations.length);
	}
	
	/**
	 * Builds one HTML block for the current location and day. Day 0, or day 1 in the afternoon
	 * once it is night at the location, gets live and feels-like temperatures, live condition and
	 * wind, then a Later on section with the day's forecast and a high or low. Other days get
	 * their name, high by day or low by night, feels-like, condition, wind, snow or rain chance
	 * and cloud cover.
	 */
	public static String getForecastHTMLString() {
	
		int day = getDayToDisplay();
		
		String forecastStr;	
		
		String resultStr="<html><head></head><body><DIV ALIGN=CENTER><p><B>";
		
		// The -1 makes getForecast use the saved day, corrected by fixDayIndex.
		forecastStr = getForecastStringShort(-1); // use global setting for day
		
		// no forecast data available?
		if(getCurrentLocation().forecast==Location.UNKNOWN) { 
			resultStr=resultStr.concat("<span style=\"font-family: serif; font-size:90%; color: #3333ff; line-height: 1.5;\">No Data Available");
			resultStr=resultStr.concat("<span style=\"font-size:100%;\"></p></DIV></body></html>");
		}
		else {
			if ( (day==0) || ( (day==1) && !isMorning && !isDaytimeRightNow())) { // include day 1 tonight if afternoon & night right now!
				String localForecastStr;
				localForecastStr=getCurrentConditionStringShort();
				
				resultStr=resultStr.concat("<span style=\"font-size:90%; color: #3333ff; line-height: 1.5;\">Currently:");
				if(isCentigrade) {
					// Inside String.format a literal percent is written %%, while strings passed
					// straight to concat use a single %.
					resultStr=resultStr.concat(String.format("<BR><span style=\"font-size:80%%; color: #111133;\">Outside is: %d&degC<BR>Feels like: %d&degC", 
															 	getCurrentTemperature(),
																getCurrentFeelsLikeTemperature()
															 	)); 
				}
				else {
					resultStr=resultStr.concat(String.format("<BR><span style=\"font-size:80%%; color: #111133;\">Outside is: %d&degF<BR>Feels like: %d&degF", 
																getCurrentTemperature(),
																getCurrentFeelsLikeTemperature()
															 	)); 
				}
				resultStr=resultStr.concat("<BR>"+localForecastStr);
				resultStr=resultStr.concat("<BR>"+getWindStrengthName());
		
					resultStr=resultStr.concat("<BR><span style=\"font-size:130%; color: #3333ff;\">Later on:");				
		
					resultStr=resultStr.concat("<BR><span style=\"font-size:80%; color: #111133;\">"+forecastStr);
					resultStr=resultStr.concat("<BR>"+ getWindForecastStrengthName());			
					if(isCentigrade) {
						// High is shown only before 15:00 local time and when the day entry
						// applies, day 0 with shouldDisplayTodayEntry true or day 1 while
						// isDaytime; otherwise the low is shown.
						if((((day==0) && shouldDisplayTodayEntry()) || ((day==1) && getCurrentLocation().isDaytime)) && !isPast3PM()) {
								resultStr=resultStr.concat("<BR>High: "+getHighTemperature(day)+"&degC");
						}
						else 
							resultStr=resultStr.concat("<BR>Low: "+getLowTemperature(day)+"&degC");
					}
					else {
						if((((day==0) && shouldDisplayTodayEntry()) || ((day==1) && getCurrentLocation().isDaytime)) && !isPast3PM())
								resultStr=resultStr.concat("<BR>High: "+getHighTemperature(day)+"&degF");
						else 
							resultStr=resultStr.concat("<BR>Low: "+getLowTemperature(day)+"&degF");
					}
					
	
							
			}
			else {
				resultStr=resultStr.concat(String.format("<span style=\"font-size:90%%; color: #3333ff; line-height: 1.5;\">%s:", getDayFromToday(-1)));
				// Even indexes are days and show the high; odd ones are nights and show the low.
				if((day&1)==0) { // is day
					if(isCentigrade) {
						resultStr=resultStr.concat(String.format("<BR><span style=\"font-size:80%%; color: #111133;\">High: %d&degC<BR>Feels like: %d&degC", getHighTemperature(-1), 
																	getForecastFeelsLikeTemperature(day)));
					}
					else {
						resultStr=resultStr.concat(String.format("<BR><span style=\"font-size:80%%; color: #111133;\">High: %d&degF<BR>Feels like: %d&degF", getHighTemperature(-1),
																	getForecastFeelsLikeTemperature(day)));
					}
				}
				else {
					if(isCentigrade) {
						resultStr=resultStr.concat(String.format("<BR><span style=\"font-size:80%%; color: #111133;\">Low: %d&degC<BR>Feels like: %d&degC", getLowTemperature(-1),
																	getForecastFeelsLikeTemperature(day)));
					}
					else {
						resultStr=resultStr.concat(String.format("<BR><span style=\"font-size:80%%; color: #111133;\">Low: %d&degF<BR>Feels like: %d&degF", getLowTemperature(-1),
																	getForecastFeelsLikeTemperature(day)));
					}
				}

				resultStr=resultStr.concat(String.format("<BR>%s", forecastStr));
				resultStr=resultStr.concat(String.format("<BR>%s", getWindForecastStrengthName()));
				// A SNOW forecast shows the snow probability instead of the rain
				// probability.
				if(getForecast(day)==Location.SNOW) {
					resultStr=resultStr.concat(String.format("<BR>Prob of snow:  %d%%", getCurrentLocation().getChanceOfSnow(day))); 
				}
				else {
					resultStr=resultStr.concat(String.format("<BR>Prob of rain:%d%%", getCurrentLocation().getChanceOfRain(day))); 
				}
				resultStr=resultStr.concat(String.format("<BR>Cloud cover:%d%%", getCurrentLocation().getCloudcover(day)));				
			}						 
			
			resultStr=resultStr.concat("<span style=\"font-size:100%;\"></p></DIV></body></html>");
		}
		return resultStr;
	}

	/**
	 * Corrects the index first, so -1 means the saved day and 0 in the afternoon means tonight.
	 */
	public static int getForecast(  int day) 
	{ 
		day = fixDayIndex(day);	
		return getCurrentLocation().getForecast(day); 
	}
	
	public static String getForecastStringShort(int forecastValue) {
		
		forecastValue = getForecast(forecastValue);	

		return convertForecastToString(forecastValue);
	}
	
	/**
	 * Uses the live forecast code, not a day entry.
	 */
	public static String getCurrentConditionStringShort() {
		
		// get current forecast
		int forecastValue = getCurrentLocation().forecast; 
		return convertForecastToString(forecastValue);
	}

	public static String convertForecastToString(int forecastValue) {
		String forecastStr;
		
		// SUNSHINE to SLEET are weather types. Any other value, including UNKNOWN, reads "No data".
		switch (forecastValue) {
		case Location.SUNSHINE :
			forecastStr="Clear";
			break;
		case Location.PARTLY_CLOUDY :
			forecastStr="Partly cloudy";
			break;
		case Location.CLOUDY :
			forecastStr="Cloudy";
			break;
		case Location.LIGHT_RAIN :
			forecastStr="Light rain";
			break;
		case Location.RAIN :
			forecastStr="Rain";
			break;
		case Location.THUNDER :
			forecastStr = "Thunder";
			break;
		case Location.SUNSHINE_AND_SHOWERS :
			forecastStr = "Changeable";
			break;
		case Location.FOG :
			forecastStr = "Fog";
			break;
		case Location.SNOW :
			forecastStr = "Snow";
			break;
		case Location.SLEET :
			forecastStr = "Sleet";
			break;
		default :
			forecastStr="No data";
		}
		
		return forecastStr;
	}

	// modify forecast string to insert 'day' or 'night'
	public static String getForecastString( int day) {

		// Night entries never read Sunny and day entries never read Clear: Sunny at an odd index
		// becomes Clear, and Clear, with or without a trailing space, at an even index becomes
		// Sunny.
		day = fixDayIndex(day);	
		String resultString = getCurrentLocation().getForecastString(day); 

		// modify forecast string to insert 'day' or 'night' depending on day index
		if(((day&1)==1) && (resultString.compareTo("Sunny")==0))
		{
			resultString="Clear"; // was sunny but night!
		}
		
		if(((day&1)==0) && ((resultString.compareTo("Clear")==0) || resultString.compareTo("Clear ")==0))
		{
			resultString="Sunny"; // was clear but day!
		}
		 
		return resultString;
	}
	
 	public static int getCurrentTemperature() {
		
		return getCurrentLocation().getCurrentTemperature(isCentigrade); 
	}	

	public static int getCurrentFeelsLikeTemperature() {

		return getCurrentLocation().getCurrentFeelsLikeTemperature(isCentigrade); 
	}	

	/**
	 * The forecast feels-like value is the location's wind chill for the corrected day.
	 */
	public static int getForecastFeelsLikeTemperature( int day) {

		day = fixDayIndex(day);	
		return getCurrentLocation().getWindChill(day, isCentigrade); 
	}	
	
	/**
	 * For today or tonight the high is raised to the live temperature when that is warmer, so a
	 * forecast high of 18 with 21 now gives 21.
	 */
	public static int getHighTemperature( int day)
	{
		day = fixDayIndex(day);	

		int result = getCurrentLocation().getHighTemperature(day, isCentigrade); 
		
		// handle case where current temperature higher than forecast high temperature
		// (today or tonight)
		int currentTemperature = getCurrentTemperature();
		if(day<=1) 
			if(currentTemperature>result) 
				result = currentTemperature;
		
		return result; 
	}
	
	/**
	 * The low drops to the live temperature only for day 0, or day 1 in the afternoon; a forecast
	 * low of 5 with 3 now gives 3.
	 */
	public static int getLowTemperature( int day) {

		day = fixDayIndex(day);	
		
		int result = getCurrentLocation().getLowTemperature(day, isCentigrade); 
		
		// handle case where current temperature lower than forecast low temperature
		// (today, or tonight when in the afternoon)
		int currentTemperature = getCurrentTemperature();
		if((day==0) || ((day==1) && !isMorning)) 
			if(currentTemperature<result) 
				result = currentTemperature;
		
		
		
		return result;
	}	

	/**
	 * Positive indexes pass unchanged. A negative index takes the saved day, and a resulting 0
	 * becomes 1 when isMorning is false, so in the afternoon -1 with a saved 0 gives 1, tonight.
	 */
	public static int fixDayIndex(int index) {
		if(index<=0) {
			// set index using saved day
			if(index<0)
				index = getCurrentLocation().dayToDisplay; 
			// use correct day index for morning/afternoon!
			if((index==0) && (isMorning==false)) 
				index=1;
		}
		
		return(index);
	}
	
	/**
	 * Returns null when there is no forecast, so callers skip the tree layer; otherwise the image
	 * number is getTreeBend's 1 to 4, with day or night art from isDaytime.
	 */
	public static String getTreeViewImageName()
	{
		String treeImageName;
		if(getForecast(-1) == Location.UNKNOWN) {
			treeImageName = null;
		}
		else {
			int bend = getTreeBend();
			if(getCurrentLocation().isDaytime)
				treeImageName = String.format("Weather Type Day Tree %d", bend);
			else
				treeImageName = String.format("Weather Type Night Tree %d", bend);
		}
		
		return treeImageName;
	}

	/**
	 * Names the live wind speed: getWindStrengthFactor's 0 to 5 map to the first six names, and 6
	 * gives Hurricane.
	 */
	public static String getWindStrengthName() {
		String windString; 
		int bend = getWindStrengthFactor(getCurrentLocation().getCurrentWindSpeed(isMPH));
	
		if(bend == 0)
			windString = "Light Breeze";
		else
			if(bend == 1)
				windString = "Breezy";
			else
				if(bend == 2)
					windString = "Windy";
				else
					if(bend == 3)
						windString = "Very Windy";
					else
						if(bend == 4)
							windString = "Strong Winds";
						else
							if(bend == 5)
								windString = "Gales";
							else
								windString = "Hurricane";
		
		return windString;
	}

	/**
	 * Same names as getWindStrengthName, but from the forecast wind for the saved, corrected day.
	 */
	public static String getWindForecastStrengthName() {
	
		int day=getCurrentLocation().dayToDisplay;
		day = fixDayIndex(day);
		String windString; 
		int bend = getWindStrengthFactor(getCurrentLocation().getWindSpeed(day, isMPH));
	
		if(bend == 0)
			windString = "Light Breeze";
		else
			if(bend == 1)
				windString = "Breezy";
			else
				if(bend == 2)
					windString = "Windy";
				else
					if(bend == 3)
						windString = "Very Windy";
					else
						if(bend == 4)
							windString = "Strong Winds";
						else
							if(bend == 5)
								windString = "Gales";
							else
								windString = "Hurricane";
		
		return windString;
	}
	
	/**
	 * Thresholds are in mph; with isMPH false the input is taken as km/h and scaled by 5/8, so 40
	 * km/h becomes 25 mph and gives 2. Bands end at 8, 17, 25, 30, 40 and 60, inclusive, and
	 * anything above 60 gives 6.
	 */
	public static int getWindStrengthFactor(int wsi) {
		
		float ws = (float)wsi; // windspeed
		if(!isMPH) 
			ws=(ws/8.0f)*5.0f;
		
		int bend;
		if(ws <= 8.0f)
			bend = 0;
		else
			if(ws <= 17.0f)
				bend = 1;
			else
				if(ws <= 25.0f)
					bend = 2;
				else
					if(ws <= 30.0f)
						bend = 3;
					else
						if(ws <= 40.0f)
							bend = 4;
						else
							if(ws <= 60.0f)
								bend = 5;
							else
								bend = 6;

		return(bend);
	}
	
	/**
	 * Halving the wind strength and adding one gives 1 for 0-1, 2 for 2-3, 3 for 4-5 and 4 for 6,
	 * which is then capped to 3. Fog and a missing forecast give 1, and snow with a bend of 1
	 * gives 4.
	 */
	public static int getTreeBend() {
		
		int bend;
		int forecast = getForecast(-1);
		if(forecast == Location.UNKNOWN)
			bend = 1;
		else
		{

			int day = getCurrentLocation().dayToDisplay;
			day = fixDayIndex(day);	
		    
		    bend = getWindStrengthFactor(getCurrentLocation().getWindSpeed(day, isMPH));		

			bend = (bend / 2)+1;
			
			if(forecast==Location.FOG)
				bend = 1;

			else if(bend==4) // hurricane
				bend = 3;
		
			if(forecast==Location.SNOW && bend <= 1) // if no wind then bend
				bend = 4;
		}
		
		return bend;
	}
	
	/**
	 * Returns an overlay name only for a FOG forecast on the displayed day, else null.
	 */
	public static String getFogViewImageName() {
		String fogImageName;
		if(getForecast(-1) == Location.FOG) {
			if(getCurrentLocation().isDaytime)
				fogImageName = "Weather Type Day 8";
			else
				fogImageName = "Weather Type Night 8";
		}
		else {
			fogImageName = null;
		}
		
		return(fogImageName);
	}

	/**
	 * Temperatures are read in Celsius whatever the display unit, and frost shows below 1, so at 0
	 * or colder. Day 0 uses the live temperature; other days ask the Location for its high on even
	 * days or low on odd days, passing -1 as the day. Returns null when there is no frost or no
	 * forecast.
	 */
	public static String getFrostViewImageName() {
		int temperature = 0;

		Location loc = getCurrentLocation();
		
		if(loc.getForecast(-1) == Location.UNKNOWN) {
			return(null);
		}
		else {
			if(loc.dayToDisplay==0) { // is first day, must be current weather!
				temperature = loc.getCurrentTemperature(true);
			}
			else { // is a tomorrow day or tomorrow night
				if((loc.dayToDisplay&1)==0) // is an even day index?
					temperature = loc.getHighTemperature(-1, true);// high tomorrow day or day after
				else
					temperature = loc.getLowTemperature(-1, true);	// low tomorrow night or day after 
			}
			
			if(temperature<1) {
				if(loc.isDaytime)
					return "Weather Type Day Overlay Frost";
				else
					return "Weather Type Night Overlay Frost";
			}
			else
				return(null);
		}
	}
	
	// check if current location needs to be updated
	public static boolean isCurrentLocationTimeToUpdate() {
		
		return weatherHandler.isTimeToUpdate(getCurrentLocation());
	}

	/**
	 * Returns twelve image names: background, weather scene, character body, then nine clothing
	 * slots. A slot with nothing to draw holds the text null; when the table has no items for this
	 * shade and forecast, only the first two entries are filled and the rest stay Java null.
	 */
	public static String[] getViewImages()
	{
		String [] result;
		String weatherView;
		String backgroundImage, characterImage, clothesID;
		String clothes0, clothes1, clothes2, clothes3, clothes4, clothes5, clothes6, clothes7, clothes8; // character images
		int bend, forecast;
		
		Location location = getCurrentLocation();
		
		shouldShowSuncream = false; // based on when displayed, not current view

        // set to day or night based on time of the day
        WeatherModel.setDayOrNight();
		
		// Day 1 is tonight, so it always uses the night room whatever isDaytime says; other days
		// follow isDaytime as just refreshed by setDayOrNight.
		boolean isDayView;
		if(location.dayToDisplay==1) {
			if(location.isDaytime)
				isDayView = false; // should not display daytime clothing!
			else
				isDayView = location.isDaytime;
		}
		else
			isDayView = location.isDaytime;
		
		result = new String[12]; // array of images to be returned by this method
		
		if(isDayView)
			backgroundImage = "Room BG";
		else
			backgroundImage = "Room BG Night";
					
		forecast = getForecast(-1); // use global setting for day
		// FOG uses the clear-weather room view. The fog layer is supplied separately by
		// getFogViewImageName.
		if(forecast == Location.FOG)
			forecast = Location.SUNSHINE;

		if(isDayView)
			weatherView = String.format("Weather Type Day %d", forecast+1);
		else
			weatherView = String.format("Weather Type Night %d", forecast+1);
				
		characterImage = getCharacterString(false);
		
		// build clothes characterID format: clothesLadEG1 etc
		clothesID=	getClothesBaseString().concat(String.format("%d", race));
		
		int shade;
		int day = location.dayToDisplay;
		day = fixDayIndex(day);	
	    // The warmth category uses the raw saved day, while wind and cloud below use the corrected
	    // day; it picks the weatherWear row and so the outfit.
	    shade = location.getWarmthCategory(location.dayToDisplay, biasValue, isMorning);
		
		String[][] shadeArrayX = weatherWear[shade]; // allocate shade for current character

		bend = getWindStrengthFactor(getCurrentLocation().getWindSpeed(day, isMPH));		
		// A non-empty entry must hold at least nine slot keys, indexes 0 to 8, each turned into an
		// image suffix through the clothes map.
		clothesItems = shadeArrayX[forecast];
		if(clothesItems != null && (clothesItems.length>0)) {
			
			String key = "null";
								
			// Slot 1, the head, uses the race-specific image set; a sun hat becomes plain hair at
			// night, and a missing entry also gives hair.
			clothes1 = clothesItems[1]; 
			clothes1 = clothes.get(clothes1);
			if(clothes1 != null) {
				if(isDayView==false) { // night
					if((clothes1.indexOf("HeadSunHat"))!=-1) {
						clothes1="HeadHair";
					}
				}
				clothes1 = clothesID.concat(clothes1);
			}
			else {
				clothes1=clothesID.concat("HeadHair");
			}
			
			// From here on slots use the shared set numbered 0 instead of the race number.
			clothesID=	getClothesBaseString().concat("0"); // using 0 as W/O is Base case
			
			clothes0 = clothesItems[0]; 
			clothes0 = clothes.get(clothes0);
			if(clothes0 != null && isDayView) { // if night then dont use glasses!
				clothes0 = clothesID.concat(clothes0);
			}
			else
				clothes0 = key;
			
			clothes2 = clothesItems[2]; 
			clothes2 = clothes.get(clothes2);
			// The raw key of slot 6 is checked for wellies before any map lookup; when it matches,
			// slot 2 is left empty.
			if(clothesItems[6].indexOf("wellies") != -1 || clothes2 == null) { // removing dresses if wellies
				clothes2 = key;				
			}
			else
			{
				if(isMale) {
					clothes2=clothes2.replaceAll("KneeLengthSkirt", "Jeans"); // replace skirt with trousers for guys
				}
				clothes2 = clothesID.concat(clothes2);
			}
			
			clothes3 = clothesItems[3]; 
			clothes3 = clothes.get(clothes3);
			if(clothes3 != null) { 
				clothes3 = clothesID.concat(clothes3);
			}
			else
				clothes3 = key;
			
			// Slot 4 falls back to an umbrella on day 0 when the live forecast code lies between
			// LIGHT_RAIN and SUNSHINE_AND_SHOWERS or is SLEET; the range test depends on those
			// constants' numeric order.
			clothes4 =clothesItems[4];
			clothes4=clothes.get(clothes4);
			if(clothes4 != null) {
				clothes4 = clothesID.concat(clothes4);
			}
			else {		
				// add umbrella for first day in rainy weather
				if((location.dayToDisplay==0) && (((location.forecast>=Location.LIGHT_RAIN) && (location.forecast<=Location.SUNSHINE_AND_SHOWERS)) || (location.forecast==Location.SLEET))) {
					clothes4 = clothesID.concat("AccessoriesUmbrella");
				}
				else
					clothes4 = "null";
			}
			
			clothes5 = clothesItems[5];
			clothes5 = clothes.get(clothes5);
			// A wind strength above 2, over 25 mph, with a forecast code from LIGHT_RAIN to
			// THUNDER swaps the slot-5 item for a raincoat.
			if(clothes5 != null) { 
				
				if((bend>2) && ((forecast>=Location.LIGHT_RAIN) && (forecast<=Location.THUNDER)) ) // use raincoat!
					clothes5 = clothesID.concat("TorsoRainCoat");
				else
					clothes5 = clothesID.concat(clothes5);
			}
			else
				clothes5 = key;
			
			clothes6 = clothesItems[6];	
			clothes6 = clothes.get(clothes6);
			if(clothes6 != null) {
				clothes6 = clothesID.concat(clothes6);
			}
			else
				clothes6 = key;
			
			clothes7 = clothesItems[7]; 
			clothes7 = clothes.get(clothes7);
			if(clothes7 != null) {
				clothes7 = clothesID.concat(clothes7);
			}
			else
			{
				clothes7 = key;
			}

			clothes8=clothesItems[8];

			clothes8 = clothes.get(clothes8);
			
			// Sun cream needs a day view, a clear or partly cloudy forecast, cloud cover of 50% or
			// less, and not being after 16:00 on day 0 or 1, with isAfter4pm read as last stored;
			// it is also limited to races below 4, or race 4 in warmth category 0.
			shouldShowSuncream=false;
			boolean nicecloudCover = false;
			int cloudCover = getCurrentLocation().getCloudcover(day);
			if(cloudCover<=50)
				nicecloudCover=true;

			boolean nicetimeofday=true;
			if(!(day<=1 && isAfter4pm==true)) 
				nicetimeofday=true;
			else
				nicetimeofday=false;
			
			if(clothes8 != null) {
				if(isDayView && ((forecast==Location.SUNSHINE) || (forecast==Location.PARTLY_CLOUDY)) && nicecloudCover && nicetimeofday && (race<4 || race==4 && shade==0)) { // if not male Grl race 4
					clothes8 = clothesID.concat(clothes8);
					shouldShowSuncream=true;
				}
				else
					clothes8 = key;				
			}
			else {
				// add sun cream if temperature is high but only if it's sunny
				int temperature=0;
				// With no sun cream in the table it is added only at 20 degrees Celsius or more;
				// for even days that is the saved day's forecast high.
				if((location.dayToDisplay&1)==0) {
					temperature = location.getHighTemperature(location.dayToDisplay, true);
				}
				else {
					if(getCurrentLocation().dayToDisplay == 0) {
						if(!isAfter4pm) //day and sun
							temperature = getCurrentTemperature();
					}
				}

						if(isDayView && ((forecast==Location.SUNSHINE) || (forecast==Location.PARTLY_CLOUDY)) && (temperature>=20) && nicecloudCover && nicetimeofday && (race<4 || race==4 && shade==0)) { // if not male Grl race 4
							clothes8 = clothesID.concat("AccessoriesSunCream");
							shouldShowSuncream=true;
						}
							else
								clothes8 = key;	
			}	
				
				result[0] = backgroundImage;
				result[1] = weatherView;
				result[2] = characterImage;
				result[3] = clothes0;
				result[4] = clothes1;
				result[5] = clothes2;
				result[6] = clothes3;
				result[7] = clothes4;
				result[8] = clothes5;
				result[9] = clothes6;
				result[10] = clothes7;
				result[11] = clothes8;
		}
		else { // (clothesItems = null or empty) 
			result[0] = backgroundImage;
			result[1] = weatherView;
		}
		
		return result;
	}

	/**
	 * Returns the live Celsius temperature when the current-conditions view applies, day 0 or
	 * afternoon night on day 1, and 0 otherwise.
	 */
	public static int getLowestTempForCurrentDay(){
		int temperature=0;
		
		int dayToDisplay = getDayToDisplay();
        Location loc = getCurrentLocation();

        if((dayToDisplay==0) || ((dayToDisplay==1) && (isMorning==false) && (!isDaytimeRightNow())))
		{
			temperature = loc.getCurrentTemperature(true);
			boolean usesDayForecast = ((dayToDisplay==0) && shouldDisplayTodayEntry())
						  || ((dayToDisplay==1) && loc.isDaytime);
			if(usesDayForecast && (!isPast3PM())) {
				loc.getHighTemperature(dayToDisplay, true);
			}
			else {
				loc.getLowTemperature(dayToDisplay, true);
			}
		}
		return temperature;
	}
	
	/**
	 * Builds and shows the rating dialog on the UI thread, so it can be called from any thread; it
	 * can only be closed with one of its buttons.
	 */
	public static void showFeedbackDialog() {
		parent.runOnUiThread(new Runnable () {
			
			@Override
			public void run() {
		    AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		    builder.setTitle("Will you rate Weather Wear?");
		    builder.setMessage("If you like Weather Wear would you mind rating it? Your positive review would really help us.\n\nIf you have any comments or suggestions you can email us.");
		    builder.setCancelable(false);
		    builder.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		        dialog.dismiss();
				// Opens the store listing for this package through the market URI scheme; when no
				// app handles it, the oops alert is shown.
				Uri uri = Uri.parse("market://details?id=" + parent.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {   
					parent.startActivity(goToMarket);
				} 
				catch (ActivityNotFoundException e) {
					showOopsAlert();
				}
			}});
		    builder.setNeutralButton("Email", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {
			        dialog.dismiss();
			        sendEmail();
			      }});
		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int id) {
			        dialog.cancel();
			      }});
		    AlertDialog alert = builder.create();
		    alert.show();
		}});
	}

	/**
	 * Offers a chooser of apps that handle ACTION_SEND, with the feedback address and subject
	 * filled in.
	 */
	static void sendEmail() {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.setType("plain/text");
	    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
	    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "I have a comment or suggestion for Weather Wear on Android");
	    parent.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		
	}
	
		static void showOopsAlert() {

			parent.runOnUiThread(new Runnable () {
			
				@Override
				public void run() {
		    AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		    builder.setMessage("Could not go to the rating page. Perhaps there is a connection issue?")
		           .setTitle("Oops!")
		           .setCancelable(false)
		           .setPositiveButton("ok",
		        		   new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {

			                 dialog.dismiss();
		           }
		    });
		    		AlertDialog alert = builder.create();
		    		alert.show();
				}});
	}

	/**
	 * Decodes an asset scaled by calculateInSampleSizeHi; a sample size of 2 halves both sides, a
	 * quarter of the pixels. On an IOException the view is left unchanged and the error is logged.
	 */
	static  void loadImageFromAssetsHiRes(String name, ImageView imageV) {
		

		InputStream buf;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();			
			options.inSampleSize = calculateInSampleSizeHi();
			options.inJustDecodeBounds = false;			
			buf = parent.getAssets().open(name);
	        
	        Bitmap bitmap = BitmapFactory.decodeStream(buf, null, options);
	        imageV.setImageBitmap(bitmap);
			buf.close();
		} catch (IOException ex) {
			Log.v(WeatherModel.TAG, "index="+ex);
		}
	}

	/**
	 * Same as the high-resolution loader but uses calculateInSampleSize, which shrinks more on
	 * small screens.
	 */
	static  void loadImageFromAssets(String name, ImageView imageV) {
		

		InputStream buf;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();			
			options.inSampleSize = calculateInSampleSize();
			options.inJustDecodeBounds = false;			
			buf = parent.getAssets().open(name);
	        
	        Bitmap bitmap = BitmapFactory.decodeStream(buf, null, options);
	        imageV.setImageBitmap(bitmap);
			buf.close();
		} catch (IOException ex) {
			Log.v(WeatherModel.TAG, "index="+ex);
		}
	}

	/**
	 * Decodes at full size; returns null when the asset cannot be opened.
	 */
	static Bitmap  loadBitmapFromAssets(String name) {
		
		Bitmap bitmap=null;
		InputStream buf;
		try {
			
			buf = parent.getAssets().open(name);
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inSampleSize = 1;
		    options.inJustDecodeBounds = false;			
	        
	        bitmap = BitmapFactory.decodeStream(buf, null, options);

			buf.close();
		} catch (IOException ex) {
			Log.v(WeatherModel.TAG, "index="+ex);
		}
		
		return bitmap;
	}

	static void loadImageFromAssetsAsync(String name, ImageView imageV) {

		BitmapWorkerTask task = new BitmapWorkerTask(imageV);
	    task.execute(name);
	}
	
	/**
	 * Halves images only when screenWidth is below 480.
	 */
	public static int calculateInSampleSizeHi() {
	    int inSampleSize=1;

	    if(screenWidth<480)
	    	inSampleSize=2; 
	    
	    return inSampleSize;
	}
	
	/**
	 * Below 480 gives 4, a quarter per side; exactly 480 gives 2; wider screens decode at full
	 * size.
	 */
	public static int calculateInSampleSize() {
		int inSampleSize;
	    
		if(screenWidth<480)
			inSampleSize=4;
		else
			if ( screenWidth==480)
				inSampleSize = 2;
			else
				inSampleSize = 1;
		
		return inSampleSize;
	}
	
	/**
	 * Places the view by top and left margins, so it lands at (x, y) only inside a RelativeLayout;
	 * sizes are cast to int pixels. The text size goes through getFontSize and is applied in dp.
	 */
	public static TextView initTextView(String str, int pSize, float x, float y, float w, float h) {
		TextView textV;
		RelativeLayout.LayoutParams textViewLayoutParams;
		
		textV = new TextView(parent);	
		textViewLayoutParams=new RelativeLayout.LayoutParams((int)w, (int)h); //width, height
		textViewLayoutParams.topMargin=(int)y;
		textViewLayoutParams.leftMargin=(int)x;
		textV.setLayoutParams(textViewLayoutParams);	
		textV.setGravity(Gravity.CENTER_HORIZONTAL);
	    textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getFontSize(parent, pSize));
	    textV.setTypeface(Typeface.SERIF, Typeface.ITALIC);
		textV.setText(str); 
		
		return textV;
	}
	
	// create textview without any text or positioning details (as positions must be global per screen)
	public static TextView initTextView(int pSize, boolean bold) {
		TextView textV;
	
		// Uses androidFont, so init must have loaded it first.
		textV = new TextView(parent);	
	    textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getFontSize(parent, pSize));
		if(bold)
			textV.setTypeface(androidFont, Typeface.BOLD);
		else
			textV.setTypeface(androidFont, Typeface.NORMAL);
		
		return textV;
	}

	/**
	 * Scales a size to the screen: width in dp over 480, times the size and 1.5, truncated. A
	 * 1080-pixel screen at density 3 is 360 dp, so size 20 gives 360/480 × 30 = 22.5, returned as
	 * 22. context must be an Activity because of the cast.
	 */
	public static int getFontSize(Context context, int iTextSize){     
		final DisplayMetrics dMetrics = new DisplayMetrics();
	    final WindowManager windowManager = ((Activity) context).getWindowManager();
	    windowManager.getDefaultDisplay().getMetrics(dMetrics);

		float WIDE=(context.getResources().getDisplayMetrics().widthPixels);
	    float density  = dMetrics.density;
	    
	    int width = (int)(WIDE/density);
	    
	    // scale relative to a 480dp wide screen
	    int finalsize=(int) (width/480.0f * (iTextSize * 1.5));
	    
	    return finalsize;
	}

}
