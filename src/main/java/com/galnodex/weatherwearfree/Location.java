package com.galnodex.weatherwearfree;

import java.util.Date;

/**
 * Holds current conditions and the forecast for one place. Forecast data is indexed by half-day
 * slot: slot 2n is the first half and 2n+1 the second half of day n. Per-slot arrays therefore
 * have 14 entries and per-day arrays have 7. Every getter taking an hour treats a negative value
 * as dayToDisplay.
 */
public class Location {
	// possible weather conditions
	public final static int SUNSHINE = 0;
	public final static int PARTLY_CLOUDY = 1;
	public final static int CLOUDY = 2;
	/**
	 * setChanceOfRain treats every code from LIGHT_RAIN to SUNSHINE_AND_SHOWERS as rain, so these
	 * four codes must stay consecutive.
	 */
	public final static int LIGHT_RAIN = 3;
	public final static int RAIN = 4;
	public final static int THUNDER = 5;
	public final static int SUNSHINE_AND_SHOWERS = 6;
	public final static int FOG = 7;
	public final static int SNOW = 8;
	public final static int SLEET = 9;
	public final static int UNKNOWN = 10;
	
	public int timeDifference;
	public boolean isTimeDifferenceSet;
	public String address;
	public String city;
	public String region;
	public String country;	
	public int currentTemp;
	public int feelsLike;
	public String forecastString;
	public String currentObservationTime;
	public int windSpeed;
	public int forecast;
	public int humidity;
	public int visibility;
	public float precipitation;
	public int pressure;
	public int cloudcover;
	public String windDir16Point;
	public String windDirDegrees;
	public boolean isDaytime;
	public Date dateStamp;
	public int dayToDisplay;
	
	/**
	 * Slots 0..13 start as "?" so getters return a placeholder, not null, before data arrives.
	 */
	public String[] forecastStrings = {"?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?"};
	public String[] windDirs16Point = {"?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?"};
	public String[] windDirsDegrees = {"?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?", "?"};
	
	/**
	 * Indexed by day 0..6. Getters reach them with hour / 2, so slot 9 reads day 4.
	 */
	public int[] highTemps = new int[7];
	public int[] lowTemps = new int[7];
	public int[] windSpeeds = new int[14];
	/**
	 * A new array is all 0, which equals SUNSHINE, so an unset slot reads as sunshine.
	 */
	public int[] forecasts = new int[14];
	public int[] humidities = new int[14];
	public int[] visibilities = new int[14];
	/**
	 * Millimetres per slot.
	 */
	public float[] precipitations = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public int[] pressures = new int[14];
	public int[] cloudcovers = new int[14];
	public int[] chanceOfSnows = new int[14];
	public int[] chanceOfRains = new int[14];
	public int[] chanceOfThunders = new int[14];
	public int[] windChills = new int[14];

	public String[] sunsets = {"?", "?", "?", "?", "?", "?", "?"};
	public String[] sunrises = {"?", "?", "?", "?", "?", "?", "?"};
	
	/**
	 * cnt must not be null, because compareTo is called on it. The region is kept only when the
	 * country is exactly "USA"; otherwise it is stored as "".
	 */
	public Location(String addr, String cty, String cnt, String reg) {
		// Sets the current wind directions to "?" before the rest of the state.
		createArrays();
		address = addr;
		city = cty;
		country = cnt;
		if (cnt.compareTo("USA") == 0)
			region = reg;
		else 
			region = "";
		dayToDisplay = 0;
		isDaytime = true;
		isTimeDifferenceSet = false;
		// With UNKNOWN, getWarmthCategory returns its middle value 2 until a forecast is set.
		forecast = Location.UNKNOWN;
	}
	
	// warmth ranges from 0 (hot) to 5 (cold), supplying our own arbitrary scale
	// the base threshold temperatures are 28/22/15/10/5, each multiplied by bias to shift the scale for individual preference
	public int getWarmthCategory(int hour, float bias, boolean isMorning) {
		// Returned unchanged when the forecast is UNKNOWN.
		int warmth = 2;
		if (forecast != Location.UNKNOWN) {
			if (hour < 0)
				hour = dayToDisplay;
			boolean firstHalfOfDay = false;
			if (hour == 0) { // for the current day the caller tells us whether it is still morning
				firstHalfOfDay = isMorning;
			} else { // if hour != 0 we assume firstHalfOfDay if hour is even
				if ((hour & 1) == 0)
					firstHalfOfDay = true;
			}
			int temperature;
			// The first half of the day is judged by the high and the second half by the low. Both
			// are in Centigrade because the thresholds are.
			if (firstHalfOfDay)
				temperature = getHighTemperature(hour, true);
			else
				temperature = getLowTemperature(hour, true);
			if (hour == 0) { // if we're not predicting to the future we can use the current temperature(s) in our calculation too
				int currenttemp = getCurrentTemperature(true);
				int currentfeelslike = getCurrentFeelsLikeTemperature(true);
				// Integer division truncates: a high of 24 and a current 18 give (48 + 18) / 3 =
				// 22.
				if (firstHalfOfDay) {
					if (temperature > 18) // over 65 degrees? probably hotter now than it will be later today
						temperature = ((temperature * 2) + currenttemp) / 3;
					else
						temperature = (temperature + currenttemp + currentfeelslike) / 3;
				} else {
					temperature = (temperature + currenttemp + currentfeelslike) / 3;
				}
			}
			// Thresholds scale with bias. With bias 0.8 they become 22.4/17.6/12/8/4, so 20
			// degrees gives 1 instead of 2.
			if (temperature >= (28 * bias))
				warmth = 0;
			else if (temperature >= (22 * bias))
				warmth = 1;
			else if (temperature >= (15 * bias))
				warmth = 2;
			else if (temperature >= (10 * bias))
				warmth = 3;
			else if (temperature >= (5 * bias))
				warmth = 4;
			else
				warmth = 5;
		}
		return warmth;
	}

	/**
	 * day must be 0..6; a larger value throws ArrayIndexOutOfBoundsException.
	 */
	public void setHighTemperature(int day, int newTemp) {
		highTemps[day] = newTemp; // newTemp is in Centigrade
	}
	public void setLowTemperature(int day, int newTemp) {
		lowTemps[day] = newTemp; // newTemp is in Centigrade
	}
	
	public void setSunrise(int day, String sunrise) {
		sunrises[day] = sunrise;
	}
	public void setSunset(int day, String sunset) {
		sunsets[day] = sunset;
	}

	/**
	 * Here day is a half-day slot 0..13, like the other per-slot setters.
	 */
	public void setWindSpeed(int day, int newSpeed) {
		windSpeeds[day] = newSpeed; // newSpeed is in mph
	}
	
	public void setNewForecast(int day, int newForecast) {
		forecasts[day] = newForecast;
	}

	public void setNewForecastString(int day, String newForecastString) {
		forecastStrings[day] = newForecastString;
	}
	
	/**
	 * Call setNewForecast for the same slot first, otherwise the clamp reads the previous or
	 * default forecast. Under SNOW a reported 5 becomes 20.
	 */
	public void setChanceOfSnow(int day, int chanceOfSnow) {
		int snowChance = chanceOfSnow;
		int lforecast = getForecast(day); // if the weather is forecast to be snow, we'll set the snow chance to 20% minimum
		if ((lforecast == Location.SNOW) && (snowChance < 20))
			snowChance = 20;
		chanceOfSnows[day] = snowChance;
	}
	
	/**
	 * Same ordering rule as setChanceOfSnow. Rain codes (THUNDER included) and SLEET raise values
	 * below 40 to 40. Otherwise values above 20 are halved: 50 becomes 25, 21 becomes 10, and 20
	 * stays.
	 */
	public void setChanceOfRain(int day, int chanceOfRain) {
		int lforecast = getForecast(day);
		int rainChance = chanceOfRain;
		if (((lforecast >= Location.LIGHT_RAIN) && (lforecast <= Location.SUNSHINE_AND_SHOWERS)) || (lforecast == Location.SLEET)) {
			if (rainChance < 40) // if it is forecast to rain, we give the rain a 40% chance minimum
				rainChance = 40;
		} else {
			if (rainChance > 20) { // not forecast to rain, so we halve a rain chance above 20%
				rainChance = (chanceOfRain / 2);
			}
		}
		chanceOfRains[day] = rainChance;
	}
	
	public void setChanceOfThunder(int day, int chanceOfThunder) {
		chanceOfThunders[day] = chanceOfThunder;
	}
	
	public void setWindChill(int day, int windChill) {
		windChills[day] = windChill;
	}
	
	public void setWindDirs16Point(int day, String newDirection) {
		windDirs16Point[day] = newDirection;
	}

	public void setWindDirsDegrees(int day, String newDirection) {
		windDirsDegrees[day] = newDirection;
	}

	public void setHumidity(int day, int newhumidity) {
		humidities[day] = newhumidity;
	}

	public void setVisibilty(int day, int newvisibility) {
		visibilities[day] = newvisibility;
	}

	public void setPressure(int day, int newpressure) {
		pressures[day] = newpressure; // newpressure is in millibars
	}
	
	public void setPrecipitation(int day, float rain) {
		precipitations[day] = rain; // rain is in millimeters
	}

	/**
	 * Needs the slot's forecast set first. Under SUNSHINE, 60 becomes 30 and 20 stays; under any
	 * other code, 10 becomes 20.
	 */
	public void setCloudcover(int day, int cover) {
		int cloudcover = cover;
		int lforecast = getForecast(day);
		if (lforecast == Location.SUNSHINE) { // sunshine forecast, so we halve a cloudcover above 20%
			if (cloudcover > 20) {
				cloudcover = (cloudcover / 2);
			}
		} else {
			if (cloudcover < 20) { // if we say it's going to be non-sunshine, we give it a 20% cloudcover minimum
				cloudcover = 20;
			}
		}
		cloudcovers[day] = cloudcover;
	}
	
	// return the current temperature at this location
	public int getCurrentTemperature(boolean isCentigrade) { // if isCentigrade is true, return the value in Centigrade
		// The int cast truncates toward zero: 21 C is 69.8 F and returns 69.
		float currTemp;
		currTemp = currentTemp;
		if (isCentigrade == false) // return temperatures in Fahrenheit?
			currTemp = (currentTemp * (float)1.8) + 32;
		return (int)currTemp;
	}
	
	// return the current-day forecasted 'Feels Like' temperature
	public int getCurrentFeelsLikeTemperature(boolean isCentigrade) { // if isCentigrade is true, return the value in Centigrade
		float currFeelsLike;
		currFeelsLike = feelsLike;
		if (isCentigrade == false) // return temperatures in Fahrenheit?
			currFeelsLike = (feelsLike * (float)1.8) + 32;
		return (int)currFeelsLike;
	}
	
	// return the current wind speed
	public int getCurrentWindSpeed(boolean isMPH) { // if isMPH is true, return the speed in MPH
		// windSpeed is stored in mph; 10 mph gives 16 kph after truncation.
		float speed;
		speed = windSpeed;
		if (isMPH)
			return (int)speed;
		else
			return (int)(speed * (float)1.609344); 
	}
	
	// return the high temperature for a forecast hour
	public int getHighTemperature(int hour, boolean isCentigrade) { // if isCentigrade is true, return the value in Centigrade
		float temp;
		if (hour < 0)
			hour = dayToDisplay;
		// Slot to day: slots 4 and 5 both read day 2.
		hour = hour / 2;
		temp = highTemps[hour];
		if (isCentigrade == false) // return temperatures in Fahrenheit?
			temp = (temp * (float)1.8) + 32;
		return (int)temp;
	}
	
	// return the low temperature for (the day this forecast hour is in)
	public int getLowTemperature(int hour, boolean isCentigrade) { // if isCentigrade is true, return the value in Centigrade
		float temp;
		if (hour < 0)
			hour = dayToDisplay;
		hour = hour / 2;
		temp = lowTemps[hour];
		if (isCentigrade == false) // return temperatures in Fahrenheit?
			temp = (temp * (float)1.8) + 32;
		return (int)temp;
	}

	public String getSunrise(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		hour = hour / 2;
		return sunrises[hour];
	}
	
	public String getSunset(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		hour = hour / 2;
		return sunsets[hour];
	}
	
	// return the wind speed for a forecast hour
	public int getWindSpeed(int hour, boolean isMPH) { // if isMPH is true, return the speed in MPH
		float speed;
		if (hour < 0)
			hour = dayToDisplay;
		// Per-slot array, so there is no halving here, unlike the temperature getters.
		speed = windSpeeds[hour];
		if (isMPH)
			return (int)speed;
		else
			return (int)(speed * (float)1.609344); 
	}

	// return the forecast for a forecast hour
	public int getForecast(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return forecasts[hour];
	}

	// return the forecast string for a forecast hour
	public String getForecastString(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return forecastStrings[hour];
	}

	// return the chance of snow (0-100) for a forecast hour
	public int getChanceOfSnow(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return chanceOfSnows[hour];
	}
	
	// return the chance of rain (0-100) for a forecast hour
	public int getChanceOfRain(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return chanceOfRains[hour];
	}
	
	// return the chance of thunder (0-100) for a forecast hour
	public int getChanceOfThunder(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return chanceOfThunders[hour];
	}
	
	// return the windchill (or heat index) for a forecast hour
	public int getWindChill(int hour, boolean isCentigrade) { // if isCentigrade is true, return the value in Centigrade
		float windchill;
		if (hour < 0)
			hour = dayToDisplay;
		hour = hour ^ 1;
		windchill = windChills[hour];
		hour = hour ^ 1;
		if ((hour & 1) == 0) {
			// Even slot: the calculation uses the day's high.
			int highTemperature = getHighTemperature(hour, true);
			if (highTemperature <= 15) { // wind chill is only used up to 15 (59)
				windchill = highTemperature;
				// The wind chill formula works in km/h, hence kph whatever unit the caller wants.
				float windSpeed = getWindSpeed(hour, false); // windSpeed must be over 2.0 (kph) for this calculation
				if (windSpeed > 2.0) {
					windSpeed=(float) Math.pow(windSpeed, 0.16);
					// Wind chill index in Celsius and km/h: 0 degrees at 20 km/h gives about -5.2,
					// returned as -5.
					windchill = (float) 13.12 + ((float) (0.6215) * highTemperature) - ((float) 11.37 * windSpeed) + ((float) (0.3965) * (highTemperature * windSpeed));
				}
			} else { // if high temp > 15, i.e. > 59, temperature will be measured against Heat Index
				if (highTemperature <= 25) // heat index is only used above 25
					windchill = highTemperature;
				else {
					// rh is two thirds of the stored humidity. A humidity of 60 gives 40, the
					// lowest value that reaches the formula.
					float rh = (float)getHumidity(hour) / (float)3 * (float)2;
					if (rh < 40) // heat index is only used from 40% relative humidity
						windchill = highTemperature;
					else {
						highTemperature = getHighTemperature(hour, false); // heat index calculations require Fahrenheit
						// Regression in Fahrenheit and percent humidity; the result is Fahrenheit.
						windchill = (float) ((float) -42.379
								      + (float) 2.04901523 * highTemperature
								      + (float) 10.14333127 * rh
								      - (float) 0.22475541 * highTemperature * rh
								      - (float) 0.00683783 * (highTemperature * highTemperature)
								      - (float) 0.05481717 * (rh * rh)
								      + (float) 0.00122874 * (highTemperature * highTemperature) * rh
								      + (float) 0.00085282 * highTemperature * (rh * rh)
								      - (float) 0.00000199 * Math.pow(highTemperature * rh, 2));
						if (windchill > 135) // cap the heat index at 135
							windchill = 135;
						// The 135 F cap comes back as about 57.2 C.
						windchill = ((windchill - 32) / 9) * 5; // convert the heat index back to centigrade
					}
				}
			}
		} else {
			// Odd slot: the same calculation on the day's low.
			int lowTemperature = getLowTemperature(hour, true);
			if (lowTemperature <= 15) { // wind chill is only used up to 15 (59)
				windchill = lowTemperature;
				float windSpeed = getWindSpeed(hour, false); // we want windspeed to be over 2.0 (kph) for this calculation
				if (windSpeed > 2.0) {
					windSpeed=(float) Math.pow(windSpeed, 0.16);
					windchill = (float) 13.12 + ((float) (0.6215) * lowTemperature) - ((float) 11.37 * windSpeed) + ((float) (0.3965) * (lowTemperature * windSpeed));
				}
			} else { // if low temp > 15, i.e. > 59, temperature will be measured against Heat Index
				if (lowTemperature <= 25) // heat index is only used above 25
					windchill = lowTemperature;
				else {
					float rh = ((float)getHumidity(hour) / (float)3) * (float)2;
					if (rh < 40) // heat index is only used from 40% relative humidity
						windchill = lowTemperature;
					else {
						lowTemperature = getLowTemperature(hour, false); // heat index calculations need Fahrenheit
						windchill = (float) ((float) -42.379 
								      + (float) 2.04901523 * lowTemperature
								      + (float) 10.14333127 * rh
								      - (float) 0.22475541 * lowTemperature * rh
								      - (float) 0.00683783 * (lowTemperature * lowTemperature)
								      - (float) 0.05481717 * (rh * rh)
								      + (float) 0.00122874 * (lowTemperature * lowTemperature) * rh
								      + (float) 0.00085282 * lowTemperature * (rh * rh)
								      - (float) 0.00000199 * Math.pow(lowTemperature * rh, 2));
						if (windchill > 135) // cap the heat index at 135
							windchill = 135;
						windchill = ((windchill - 32) / 9) * 5; // convert the heat index back to centigrade						
					}
				}
			}
		}
		// Converted once here so every branch above can work in Centigrade.
		if (isCentigrade == false) // return temperatures in Fahrenheit?
			windchill = (windchill * (float)1.8) + 32;
		return (int)windchill;
	}
	
	public String getWindDirs16Point(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return windDirs16Point[hour];
	}

	public String getWindDirsDegrees(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return windDirsDegrees[hour];
	}
	
	public int getHumidity(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return humidities[hour];
	}
	
	public int getVisibility(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return visibilities[hour];
	}
	
	public float getPressure(int hour, boolean isMB) { // if isMB is true, return the pressure in millibars
		float press;
		if (hour < 0)
			hour = dayToDisplay;
		press = pressures[hour];
		if (isMB)
			return (press);
		else
			return (press / (float)33.8639); // 1 mb = 0.0295299830714 inHg
	}

	public float getPrecipitation(int hour, boolean isInches) { // if isInches is true, return the rainfall in Inches
		float depth;
		if (hour < 0)
			hour = dayToDisplay;
		depth = precipitations[hour];
		if (isInches)
			return (depth / (float)25.4);
		else
			return (depth);
	}

	public int getCloudcover(int hour) {
		if (hour < 0)
			hour = dayToDisplay;
		return cloudcovers[hour];
	}
	
	/**
	 * Only resets the current wind directions; the per-slot arrays get their placeholders from the
	 * field initializers.
	 */
	public void createArrays() {
		windDir16Point = "?";
		windDirDegrees = "?";
	}
}
