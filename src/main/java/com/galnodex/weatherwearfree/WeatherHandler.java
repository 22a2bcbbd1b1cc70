package com.galnodex.weatherwearfree;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Weather handler contains all the tools used to fetch online weather data
public class WeatherHandler
{
	/**
	 * Parse cursor shared by all XML lookups in this class. Each lookup moves it forward, so one
	 * instance must parse only one reply at a time.
	 */
	int endPoint = 0;
	public String[] searchResults;

	// Scheme and host of the weather web service; the system property weatherwear.service points it elsewhere
	static String serviceAddress()
	{ return System.getProperty("weatherwear.service", "https://api.worldweatheronline.com"); }
	
	// Construct Location Address - construct search query from location data when fetching weather
	public String getLocationAddress(Location location) 
	{
		// The blank checks below test the raw fields, while the output uses these '+' versions.
		// For example, city "New York", region "New York", country "USA" give "New+York,New+York".
		String city = location.city.replace(" ", "+");
		String country = location.country.replace(" ", "+");
		String region = location.region.replace(" ", "+");
		
		String address;
		
		// If region is blank
		if (location.region.length() == 0)
		{
			if (location.country.length() == 0)
				// If country is blank
				address = String.format("%s", city);
			else
				address = String.format("%s,%s", city, country);
		} // If region is not blank
		else
		{
			// The country is left out for USA, so only city and region are sent.
			if (location.country.length() == 0 || country.compareToIgnoreCase("USA")==0)	
				// If country is blank OR USA
				address = String.format("%s,%s", city, region);
			else
				address = String.format("%s,%s,%s", city, region, country);
		}
		
		return address;
	} 

	/* BEGIN UPDATE WEATHER DATA FOR THE FIRST TIME (or update after long time)------------------------------------------------- */
	
	// Get forecast data for this city (complete - everything)
	public int makeWeatherDataCurrent(Location location)
	{
		String address = getLocationAddress(location);
			
		// Check if further refresh needed (only attempt refresh every 15mn) - also force refresh when an error was previously detected
		if (!(location.forecast==Location.UNKNOWN) && !isTimeToUpdate(location))
			return 0;
		
		HttpURLConnection con = null;
		String myURL = String.format("%s/premium/v1/weather.ashx?q=%s&format=xml&num_of_days=7&key=YOUR_API_KEY" , serviceAddress(), address);
		String stringReply = "";
		
		try 
	    {
	    	// Java is a pain to URL encode a string, this is the required process to encode a url
	        URL u = new URL(myURL);
	        // The multi-argument URI constructor quotes characters not legal in each component,
	        // such as spaces. The '+' signs from getLocationAddress are legal and pass through
	        // unchanged.
	        URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
	        URL url = uri.toURL();
	        
	        con =  (HttpURLConnection) url.openConnection();
	         
	        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()) );
	         
	        // Null when the body is empty, which is handled after the finally block. Lines are
	        // joined without separators.
	        stringReply = in.readLine();
	        String inputLine;  
	        
	        while ((inputLine = in.readLine())!= null)
	        { stringReply += inputLine; }
	           
	        in.close(); 
	    }
	    catch (MalformedURLException e)	
	    { 
	    	e.printStackTrace();
			return -1; // Unable to connect
	    }
	    catch (URISyntaxException e)
	    {
	    	e.printStackTrace();
			return -1; // Unable to connect
	    }
		catch (IOException e) 
		{
			e.printStackTrace();
	    	return -1; // Unable to connect
	    }
		finally
        {
            if ( con != null )
            {
            	con.disconnect();
            }
        }
		
		if (stringReply == null)
			return -1; // Unable to connect
		
		if (stringReply.contains("<error>"))
			return -1; // Unable to connect
		
		// Check if the service is unavailable
		if (stringReply.contains("503 Service Unavailable"))
			return -1;
		
		endPoint = 0;
		
		if (!stringReply.contains("<current_condition>"))
		{ return -2; } // Unexpected result Error
		
		String obsTime = getStringFromXML(stringReply, "observation_time", endPoint);
		if (obsTime == null) return -2;
		
		// Stamped only after observation_time is found, so a reply that fails this early check
		// does not count as fresh data.
		updateTimeStamp(location); // Timestamp to track validity of data
		
		location.currentObservationTime = obsTime; 			
		String strTemp = getStringFromXML(stringReply, "temp_C", endPoint);
		location.currentTemp = stringToInt(strTemp);
		
		int code;
		strTemp = getStringFromXML(stringReply, "weatherCode", endPoint);
		code = stringToInt(strTemp);
		location.forecast = convertWeatherCodeToForecast(code);
		strTemp = getStringFromXMLwithCDATA(stringReply, "weatherDesc", endPoint);
		location.forecastString = strTemp;
		
		strTemp = getStringFromXML(stringReply, "windspeedMiles", endPoint);
		location.windSpeed = stringToInt(strTemp);		
		strTemp = getStringFromXML(stringReply, "winddirDegree", endPoint);
		location.windDirDegrees = strTemp;	
		strTemp = getStringFromXML(stringReply, "winddir16Point", endPoint);
		location.windDir16Point = strTemp;	
		
		strTemp = getStringFromXML(stringReply, "precipMM", endPoint);
		location.precipitation = stringToFloat(strTemp);
		
		strTemp = getStringFromXML(stringReply, "humidity", endPoint);
		location.humidity = stringToInt(strTemp);
		strTemp = getStringFromXML(stringReply, "visibility", endPoint);
		location.visibility = stringToInt(strTemp);
		strTemp = getStringFromXML(stringReply, "pressure", endPoint);
		location.pressure = stringToInt(strTemp);
		strTemp = getStringFromXML(stringReply, "cloudcover", endPoint);
		location.cloudcover = stringToInt(strTemp);
		strTemp = getStringFromXML(stringReply, "FeelsLikeC", endPoint);
		location.feelsLike = stringToInt(strTemp);
			
		// Each lookup below starts where the previous one stopped. The tags must therefore appear
		// in the reply in this order, and reordering or dropping a call shifts which element later
		// calls read.
		String description;
			
		// Loop through the daily data
		for (int a=0; a<14; a++)
		{
			strTemp = getStringFromXML(stringReply, "sunrise", endPoint);
			if (strTemp!=null) location.setSunrise(a, strTemp);
			strTemp = getStringFromXML(stringReply, "sunset", endPoint);
			if (strTemp!=null) location.setSunset(a, strTemp);
			strTemp = getStringFromXML(stringReply, "maxtempC", endPoint);
			if (strTemp!=null) location.setHighTemperature(a, stringToInt(strTemp));
			strTemp = getStringFromXML(stringReply, "mintempC", endPoint);
			if (strTemp!=null) location.setLowTemperature(a, stringToInt(strTemp));
			
			// Two entries per day
			for (int b=0; b<2; b++)
			{
				strTemp = getStringFromXML(stringReply, "windspeedMiles", endPoint);
				if (strTemp!=null) location.setWindSpeed(a*2 + b, stringToInt(strTemp));
				strTemp = getStringFromXML(stringReply, "winddirDegree", endPoint);
				if (strTemp!=null) location.setWindDirsDegrees(a*2 + b, strTemp);
				strTemp = getStringFromXML(stringReply, "winddir16Point", endPoint);
				if (strTemp!=null) location.setWindDirs16Point(a*2 + b, strTemp);
				strTemp = getStringFromXML(stringReply, "weatherCode", endPoint);
				if (strTemp!=null)
				{
					code = convertWeatherCodeToForecast(stringToInt(strTemp));
					location.setNewForecast(a*2 + b, code);
				}
				description = getStringFromXMLwithCDATA(stringReply, "weatherDesc", endPoint);
				if (description!=null) location.setNewForecastString(a*2 + b, description);
				strTemp = getStringFromXML(stringReply, "precipMM", endPoint);
				if (strTemp!=null) location.setPrecipitation(a*2 + b, stringToFloat(strTemp));
				strTemp = getStringFromXML(stringReply, "humidity", endPoint);
				if (strTemp!=null) location.setHumidity(a*2 + b, stringToInt(strTemp));
				strTemp = getStringFromXML(stringReply, "visibility", endPoint);
				if (strTemp!=null) location.setVisibilty(a*2 + b, stringToInt(strTemp));
				strTemp = getStringFromXML(stringReply, "pressure", endPoint);
				if (strTemp!=null) location.setPressure(a*2 + b, stringToInt(strTemp));
				strTemp = getStringFromXML(stringReply, "cloudcover", endPoint);
				if (strTemp!=null) location.setCloudcover(a*2 + b, stringToInt(strTemp));
				strTemp = getStringFromXML(stringReply, "FeelsLikeC", endPoint);
				if (strTemp!=null) location.setWindChill(a*2 + b, stringToInt(strTemp));
				strTemp = getStringFromXML(stringReply, "chanceofrain", endPoint);
				if (strTemp!=null) location.setChanceOfRain(a*2 + b, stringToInt(strTemp));
				strTemp = getStringFromXML(stringReply, "chanceofsnow", endPoint);
				if (strTemp!=null) location.setChanceOfSnow(a*2 + b, stringToInt(strTemp));
			}
		}
		
		return 1;
	}
	
	/**
	 * Shows a blocking dialog for an error code returned by the fetch methods.
	 */
	public void showError(int error, final Location location)
	{
		String title;
		String message;
		
		if (error==-1)
		{
			title = "Server error";
			message = "No data could be retrieved at this time. Please try again later.";	
		}
		else if (error==-2) // Cannot Find Server
		{
			title = "Cannot find server";
			message = "Unable to connect to server. Please check your Internet connection is valid.";
		}
		else if (error==-3) // Low Memory
		{
			title = "Memory low";
			message = "Weather Wear is running out of available memory";
		}
		else
		{
			title = "No network connection";
			message = "Weather Wear requires an Internet connection to get weather data.";
		}
		
		// Needs WeatherModel.parent as the dialog context. AlertDialog.show must be called on the
		// UI thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(WeatherModel.parent);
		builder.setMessage(message)
		.setTitle(title)
		.setCancelable(false)
		.setPositiveButton("ok", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{ dialog.dismiss(); }
		});
		AlertDialog alert = builder.create();
		alert.show();
		
		// Any error except -3 marks the location as failed, which forces a refetch on the next
		// update.
		if (!(error==-3))
		{
			location.forecast = Location.UNKNOWN;
			location.setNewForecast(0, Location.UNKNOWN);
			location.forecastString = "Cannot retrieve data";
			location.setNewForecastString(0, "Cannot retrieve data");
		}
		
		// Clearing the stamp makes isTimeToUpdate return true for every error code, including -3.
		deleteTimeStamp(location);
	}
	
	// Get time difference in seconds of this city to local city
	// returns 1 if successful, 0 if already set, -1 if unable to connect or other error returned from server, -2 if no time found
	public int getLocalTime(Location location)
	{
		// The offset is fetched only once per location. Clear isTimeDifferenceSet to force a new
		// lookup.
		if (location.isTimeDifferenceSet)
			return 0;
		
		String address = getLocationAddress(location);
		HttpURLConnection con = null;
		String myURL = String.format("%s/premium/v1/tz.ashx?q=%s&format=xml&key=YOUR_API_KEY", serviceAddress(), address);
		String stringReply = "";
		
		try 
	    {
	    	
	    	// Java is a pain to URL encode a string, this is the required process to encode a url
	        URL u = new URL(myURL);
	        URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
	        URL url = uri.toURL();
	        
	        con =  (HttpURLConnection) url.openConnection();
	         
	        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()) );
	         
	        stringReply = in.readLine();
	        String inputLine;  
	        
	        while ((inputLine = in.readLine())!= null)
	        { stringReply += inputLine; }
	           
	        in.close(); 
	    }
	    catch (MalformedURLException e)	
	    { 
	    	e.printStackTrace();
			return -1; // Unable to connect
	    }
	    catch (URISyntaxException e)
	    {
	    	e.printStackTrace();
			return -1; // Unable to connect
	    }
		catch (IOException e) 
		{
			e.printStackTrace();
			return -1; // Unable to connect
	    }
		finally
        {
            if ( con != null )
            {
            	con.disconnect();
            }
        }
		
		if (stringReply == null)
			return -1; // Unable to connect
		
		if (stringReply.contains("<error>"))
			return -1; // Unable to connect
		
		endPoint = 0;
		
		String localTime = getStringFromXML(stringReply, "localtime", endPoint);
		// -2 means the reply had no localtime tag.
		if (localTime==null) { return -2; } // Unrecognised error
		
		// Parse local time string using expected format
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date;
		try
		{
			date = format.parse(localTime);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			// An unparseable localtime also returns -1, the same code used for a failed
			// connection.
			return -1; // Unexpected time format
		}
		
		Calendar newCal = Calendar.getInstance();
		newCal.setTime(date);
		
		Calendar oldCal = Calendar.getInstance();
		
		// The hour and minute fields are compared, and whole days between the dates add 24 hours
		// each. For example, remote 14:50 and local 12:10 give 2 hours with a +40 minute offset,
		// and remote 00:10 on the next day against local 23:10 gives 1 hour, not -23.
		float difference = (newCal.get(Calendar.HOUR_OF_DAY) - oldCal.get(Calendar.HOUR_OF_DAY));
		difference += 24 * Math.round(((newCal.getTimeInMillis() - oldCal.getTimeInMillis()) / 3600000f - difference) / 24);
		int offset = (newCal.get(Calendar.MINUTE) - oldCal.get(Calendar.MINUTE)) % 60;
		
		// Round the minute difference to whole or half hours
		if (offset > 45)
			difference+=1;
		else if (offset < -45)
			difference-=1;
		else if (offset > 20)
			difference+=0.5f;			
		else if (offset < -20)
			difference-=0.5f;	
		
		int differenceInSeconds = (int) (difference*3600);
		
		location.timeDifference = differenceInSeconds;
		location.isTimeDifferenceSet = true;
		
		return 1;
	}
	
	// Attempt to search for a new place on the server - return list of results
	public int fetchNewLocationFromServer(String newLoc)
	{
		// Slots with no result stay null. On failure, slot 0 holds a message for display instead
		// of a place.
		String[] tempResults = new String[50];
		
		// Empty input returns 1 with an all-null result list and makes no request.
		if (newLoc == "" || newLoc.length() <= 0)
		{ searchResults = tempResults; return 1; }
			
		
		String myURL;
		// Replace spaces with "+"
		String newAddy = newLoc.replaceAll(" ", "+");
		
		// Strip the extension of a U.S. ZIP+4 code such as "12345-6789"
		if (newAddy.indexOf(",") == -1)
		{
			int index = newAddy.indexOf("-");
			if (!(index==-1) && index == 5)
			{
				newAddy = newAddy.substring(0, index);
			}
		}
		
		// Add parameters to URL query
		myURL = String.format("%s/premium/v1/search.ashx?q=%s&format=xml&num_of_results=50&key=YOUR_API_KEY", serviceAddress(), newAddy);
	
		HttpURLConnection con = null;
		String stringReply;
		
		try 
	    {
	    	// Java is a pain to URL encode a string, this is the required process to encode a url
	        URL u = new URL(myURL);
	        URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());
	        URL url = uri.toURL();
	        
	        con =  (HttpURLConnection) url.openConnection();
	         
	        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()) );
	         
	        stringReply = in.readLine();
	        String inputLine;  
	        
	        while ((inputLine = in.readLine())!= null)
	        { stringReply += inputLine; }
	           
	        in.close(); 
	    }
	    catch (MalformedURLException e)	
	    { 
	    	e.printStackTrace();
	    	tempResults[0] = "Error connecting to server";
	    	searchResults = tempResults;
			return -1; // Unable to connect
	    }
	    catch (URISyntaxException e)
	    {
	    	e.printStackTrace();
	    	tempResults[0] = "Error connecting to server";
	    	searchResults = tempResults;
			return -1; // Unable to connect
	    }
		catch (IOException e) 
		{
			e.printStackTrace();
			tempResults[0] = "Error connecting to server";
			searchResults = tempResults;
	    	return -1; // Unable to connect
	    }
		finally
        {
            if ( con != null )
            {
            	con.disconnect();
            }
        }
				
		// A null reply means an empty body. An error reply mentioning "matching" is reported as no
		// match, and any other error as a connection failure.
		if (stringReply == null || stringReply.contains("<error>"))
		{ 
			// No matching location found
			if (stringReply != null && stringReply.contains("matching"))
			{
				tempResults[0] = "No matching location found";
				
			}
			else
			{
				// Unable to connect
				tempResults[0] = "Error connecting to server";
			}
			searchResults = tempResults;
			return -1; 
		}
		
		endPoint = 0;
		
		// Check if the service is unavailable
		if (stringReply.contains("503 Service Unavailable"))
		{
			tempResults[0] = "Error connecting to server";
			searchResults = tempResults;
			return -1;
		}
		
		if (!stringReply.contains("<search_api"))
		{ 
			// Unknown error
			tempResults[0] = "Unknown error";
			searchResults = tempResults;
			return -2; 
		}
		
		// At most 50 results are read, matching num_of_results in the request. A missing <country>
		// or </country> stops the loop and leaves the current slot null.
		for (int a=0; a<50; a++)
		{
			endPoint = stringReply.indexOf("<areaName>", endPoint);
			
			if (endPoint==-1)
			{ 
				// No results
				if (a==0)
				{
					tempResults[0] = "No results";
					searchResults = tempResults;
				}
				break; 
			}
			
			// The fixed skips assume the CDATA marker directly follows each opening tag. The value
			// ends at the first ']'.
			endPoint = endPoint + 19; // 19 = length of "<areaName><![CDATA["
			int tempEnd = stringReply.indexOf("]", endPoint);
			String tempResult = stringReply.substring(endPoint, tempEnd);
			
			endPoint = tempEnd;
			endPoint = stringReply.indexOf("<country>", endPoint);
			
			if (endPoint==-1)
			{ break; }
			
			endPoint = endPoint + 18; // 18 = length of "<country><![CDATA["
			tempEnd = stringReply.indexOf("]", endPoint);
			
			// Abbreviate "United States of America" to "USA"
			if (stringReply.regionMatches(true, endPoint, "United States of America", 0, 24))
				tempResult += ", USA";
			else
				tempResult += String.format(", %s", stringReply.substring(endPoint, tempEnd));
			
			endPoint = tempEnd;
			endPoint = stringReply.indexOf("</country>", endPoint);
			
			if (endPoint==-1)
			{ break; }
			
			endPoint = endPoint + 10; // 10 = '</country>'
			tempEnd = endPoint;
			endPoint = stringReply.indexOf("<region>", endPoint);
			
			// Check if province/state exists
			if (endPoint==tempEnd)
			{
				endPoint = endPoint + 17; // 17 = length of "<region><![CDATA["
				tempEnd = stringReply.indexOf("]", endPoint);
				tempResult += String.format(", %s", stringReply.substring(endPoint, tempEnd));
				endPoint = tempEnd;
			}
		
			tempResults[a] = tempResult;
		}
		
		searchResults = tempResults;
		
		return 1; 
	}
	
	/* BASIC HELPER FUNCTIONS TO PROCESS WEATHER DATA------------------------------------------------------------------------------ */
	
	// Keep track of how long ago weather data was collected for a particular site (call when collecting weather data)
	public void updateTimeStamp(Location location) 
	{
		location.dateStamp = new Date();
	}
	
	// Check to see if the time stamp is old for the location weather data (designed to prevent frequent refreshes when no active/current display)
	public boolean isTimeToUpdate(Location location) 
	{
		if (!(location.forecast==Location.UNKNOWN) && !(location.dateStamp == null))
		{
			Date date = location.dateStamp;
	    	Date now = new Date();
	    		
	    	long time = now.getTime();
	    	long oldTime = date.getTime();
	    		
	    	if ((time-oldTime) < 15*60*1000) // 15 minutes
	    	{ return false; }
	    }
		
		return true;
	}
	
	// Keep track of how long ago weather data was collected for a particular site (call when deleting weather data)
	public void deleteTimeStamp(Location location) 
	{
		location.dateStamp=null;
	}
	
	// Extract a string from a piece of XML code
	public String getStringFromXML(String stringToSearch, String tokenString, int rangeStart)
	{ 
		String startRange = "<" + tokenString + ">";		
		String endRange = "</" + tokenString + ">";
		
		int tempRange = stringToSearch.indexOf(startRange, rangeStart);
		if (tempRange==-1) { return null; }
		tempRange += tokenString.length() + 2; // (startString:'<'...'>') 
		
		// If the closing tag is missing this is -1, and substring throws
		// StringIndexOutOfBoundsException.
		int tempRangeEnd = stringToSearch.indexOf(endRange, tempRange);
		String tempString = stringToSearch.substring(tempRange, tempRangeEnd);
		// Leaves the shared cursor at the start of the closing tag, so the next lookup that passes
		// endPoint resumes after this value. Every caller depends on this to walk the reply in
		// document order.
		endPoint = tempRangeEnd;
		
		return tempString;
	}
	
	
	// Extract a string from a piece of XML code, removing CDATA markers
	public String getStringFromXMLwithCDATA(String stringToSearch, String tokenString, int rangeStart)
	{ 
		String startRange = "<" + tokenString + ">";		
		String endRange = "</" + tokenString + ">";
		
		int tempRange = stringToSearch.indexOf(startRange, rangeStart);
		if (tempRange==-1) { return null; }
		tempRange += tokenString.length() + 2; // (startString:'<'...'>') 
		
		int tempRangeEnd = stringToSearch.indexOf(endRange, tempRange);
		String tempString = stringToSearch.substring(tempRange, tempRangeEnd);
		endPoint = tempRangeEnd;
		
		String finalString = tempString.replace("<![CDATA[", "");
		finalString = finalString.replace("]]>", "");
		return finalString;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException on null or non-numeric text, and nothing here
	 * catches it.
	 */
	public int stringToInt(String strInput)
	{ return Integer.parseInt(strInput); };
	
	/**
	 * Float.valueOf throws on null or non-numeric text.
	 */
	public float stringToFloat(String strInput)
	{ return Float.valueOf(strInput); };
	
	/**
	 * Thresholds run in descending order and the first match wins, so a code between two listed
	 * values maps like the lower one. For example, 201 to 226 give THUNDER, the same as 200. Codes
	 * below 113 give UNKNOWN, the value also used as the error marker.
	 */
	public int convertWeatherCodeToForecast(int code)
	{ 
		// Weather codes provided by World Weather Online
		if (code >= 395) return Location.SNOW;
		if (code >= 392) return Location.SNOW;
		if (code >= 389) return Location.THUNDER;
		if (code >= 386) return Location.THUNDER;
		if (code >= 377) return Location.SLEET;
		if (code >= 374) return Location.SLEET;
		if (code >= 371) return Location.SNOW;
		if (code >= 368) return Location.SNOW;
		if (code >= 365) return Location.SLEET;
		if (code >= 362) return Location.SLEET;
		if (code >= 359) return Location.RAIN;
		if (code >= 356) return Location.RAIN;
		if (code >= 353) return Location.LIGHT_RAIN;
		if (code >= 350) return Location.SLEET;
		if (code >= 338) return Location.SNOW;
		if (code >= 335) return Location.SNOW;
		if (code >= 332) return Location.SNOW;
		if (code >= 329) return Location.SNOW;
		if (code >= 326) return Location.SNOW;
		if (code >= 323) return Location.SNOW;
		if (code >= 320) return Location.SLEET;
		if (code >= 317) return Location.SLEET;
		if (code >= 314) return Location.RAIN;
		if (code >= 311) return Location.LIGHT_RAIN;
		if (code >= 308) return Location.RAIN;
		if (code >= 305) return Location.RAIN;
		if (code >= 302) return Location.RAIN;
		if (code >= 299) return Location.RAIN;
		if (code >= 296) return Location.LIGHT_RAIN;
		if (code >= 293) return Location.LIGHT_RAIN;
		if (code >= 284) return Location.RAIN;
		if (code >= 281) return Location.LIGHT_RAIN;
		if (code >= 266) return Location.LIGHT_RAIN;
		if (code >= 263) return Location.LIGHT_RAIN;
		if (code >= 260) return Location.FOG;
		if (code >= 248) return Location.FOG;
		if (code >= 230) return Location.SNOW;
		if (code >= 227) return Location.SNOW;
		if (code >= 200) return Location.THUNDER;
		if (code >= 185) return Location.LIGHT_RAIN;
		if (code >= 182) return Location.SLEET;
		if (code >= 179) return Location.SNOW;
		if (code >= 176) return Location.LIGHT_RAIN;
		if (code >= 143) return Location.FOG; 
		if (code >= 122) return Location.CLOUDY;
		if (code >= 119) return Location.CLOUDY;
		if (code >= 116) return Location.PARTLY_CLOUDY;
		if (code >= 113) return Location.SUNSHINE;
		
		return Location.UNKNOWN;
	}
}
