/*
 * Unit-tests the weather rules on one Location that is set as WeatherModel's only and active
 * location. Before each test a fresh WeatherHandler, clothes array and weather arrays are
 * installed, with miles per hour, morning, bias 1.0 and character cell (1, 3). Most tests set
 * Location fields directly and check the derived values. The parsing test starts the service
 * replacement through Host.serve and checks a London reply, a shifted device time zone, location
 * search and an unmatched place. Time-dependent tests change the default TimeZone and restore it
 * in finally.
 */
package com.galnodex.weatherwearfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/** Location's weather rules, WeatherHandler's parsing and WeatherModel's choices. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Location place;

    @Before
    public void setUp() {
        place = new Location("Here, There", "Here", "There", "");
        WeatherModel.locations = new Location[]{place};
        WeatherModel.activeLocation = 0;
        WeatherModel.weatherHandler = new WeatherHandler();
        ArrayMaker maker = new ArrayMaker();
        WeatherModel.clothes = maker.initialiseClothesArray();
        WeatherModel.weatherWear = maker.initWeatherArrays();
        WeatherModel.isMPH = true;
        WeatherModel.isMorning = true;
        WeatherModel.biasValue = 1.0f;
        // Column 1, row 3 of the grid, whose clothes paths the clothes test expects to begin with
        // Lass.
        WeatherModel.setSelectedCharacter(new CGPoint(1, 3), true);
    }

    @Test
    public void warmthUsesHighByDayLowByNightTheCurrentTemperatureTodayAndTheBias() {
        // Default fields give category 2. With a high of 30, index 2 gives 0 and bias 1.5 raises
        // it to 2, while index 3 reads the low of 3 and gives 5.
        assertEquals(2, place.getWarmthCategory(2, 1.0f, true));
        place.forecast = Location.SUNSHINE;
        place.highTemps[1] = 30;
        place.lowTemps[1] = 3;
        assertEquals(0, place.getWarmthCategory(2, 1.0f, true));
        assertEquals(2, place.getWarmthCategory(2, 1.5f, true));
        assertEquals(5, place.getWarmthCategory(3, 1.0f, true));
        place.highTemps[0] = 24;
        place.currentTemp = 18;
        // For index 0 the expected 1 follows the current 18 rather than the high of 24. With the
        // last flag false and feelsLike -3 the expectation becomes 4.
        assertEquals(1, place.getWarmthCategory(0, 1.0f, true));
        place.lowTemps[0] = 10;
        place.feelsLike = -3;
        assertEquals(4, place.getWarmthCategory(0, 1.0f, false));
    }

    @Test
    public void chancesAndCloudFollowTheForecast() {
        // Rain raises a chance of 10 to 40 and cloud of 10 to 20. Sunshine halves 50 to 25 and 60
        // to 30, yet leaves 20 at 20. Snow lifts a chance of 5 to 20.
        place.setNewForecast(0, Location.RAIN);
        place.setChanceOfRain(0, 10);
        place.setCloudcover(0, 10);
        assertEquals(40, place.getChanceOfRain(0));
        assertEquals(20, place.getCloudcover(0));
        place.setNewForecast(1, Location.SUNSHINE);
        place.setChanceOfRain(1, 50);
        place.setCloudcover(1, 60);
        assertEquals(25, place.getChanceOfRain(1));
        assertEquals(30, place.getCloudcover(1));
        place.setChanceOfRain(1, 20);
        assertEquals(20, place.getChanceOfRain(1));
        place.setNewForecast(2, Location.SNOW);
        place.setChanceOfSnow(2, 5);
        assertEquals(20, place.getChanceOfSnow(2));
    }

    @Test
    public void feelsLikeIsWindChillWhenColdAndHeatIndexWhenHotAndHumid() {
        // A high of 0 with wind 12 gives -5, and with wind 1 gives 0. A value of 20 is left as it
        // is. 32 at humidity 90 rises above 32, but at humidity 30 stays 32. Index 1 reads the low
        // of 0 with wind 12 and expects 22 when the flag is false.
        place.highTemps[0] = 0;
        place.windSpeeds[0] = 12;
        assertEquals(-5, place.getWindChill(0, true));
        place.windSpeeds[0] = 1;
        assertEquals(0, place.getWindChill(0, true));
        place.highTemps[0] = 20;
        assertEquals(20, place.getWindChill(0, true));
        place.highTemps[0] = 32;
        place.humidities[0] = 90;
        assertTrue(place.getWindChill(0, true) > 32);
        place.humidities[0] = 30;
        assertEquals(32, place.getWindChill(0, true));
        place.lowTemps[0] = 0;
        place.windSpeeds[1] = 12;
        assertEquals(22, place.getWindChill(1, false));
    }

    @Test
    public void weatherCodesMapToForecasts() {
        WeatherHandler handler = WeatherModel.weatherHandler;
        int[][] pairs = {{113, Location.SUNSHINE}, {116, Location.PARTLY_CLOUDY}, {119, Location.CLOUDY},
                {122, Location.CLOUDY}, {143, Location.FOG}, {176, Location.LIGHT_RAIN}, {200, Location.THUNDER},
                {227, Location.SNOW}, {248, Location.FOG}, {296, Location.LIGHT_RAIN}, {302, Location.RAIN},
                {317, Location.SLEET}, {326, Location.SNOW}, {353, Location.LIGHT_RAIN}, {386, Location.THUNDER},
                {395, Location.SNOW}, {100, Location.UNKNOWN}};
        // Each code must map to its paired forecast, and 100, which is outside the table, expects
        // UNKNOWN.
        for (int[] pair : pairs)
            assertEquals("code " + pair[0], pair[1], handler.convertWeatherCodeToForecast(pair[0]));
    }

    @Test
    public void addressesNameCityWithRegionInTheUsaElseWithCountry() {
        WeatherHandler handler = WeatherModel.weatherHandler;
        // In the USA the city is joined with the region, elsewhere with the country. Spaces become
        // '+', and with an empty country only the city is sent.
        assertEquals("New+York,New+York", handler.getLocationAddress(new Location("a", "New York", "USA", "New York")));
        assertEquals("London,United+Kingdom", handler.getLocationAddress(new Location("a", "London", "United Kingdom", "x")));
        assertEquals("Nowhere", handler.getLocationAddress(new Location("a", "Nowhere", "", "")));
    }

    @Test
    public void repliesOfTheServiceAreParsedInto14HalfDays() throws Exception {
        Host.serve();
        WeatherHandler handler = WeatherModel.weatherHandler;
        Location london = new Location("London, United Kingdom", "London", "United Kingdom", "");

        // The first fetch returns 1 and fills half days 0 to 13, while an immediate second fetch
        // is expected to return 0.
        assertEquals(1, handler.makeWeatherDataCurrent(london));
        assertEquals(Location.LIGHT_RAIN, london.getForecast(0));
        assertEquals(Location.RAIN, london.getForecast(1));
        assertEquals(Location.FOG, london.getForecast(4));
        assertEquals(Location.PARTLY_CLOUDY, london.getForecast(8));
        assertEquals(Location.LIGHT_RAIN, london.getForecast(13));
        assertEquals("Light rain", london.getForecastString(0));
        assertEquals(9, london.getHighTemperature(0, true));
        assertEquals(1, london.getLowTemperature(13, true));
        assertEquals(20, london.getWindSpeed(1, true));
        assertEquals("SW", london.getWindDirs16Point(0));
        assertEquals(80, london.getChanceOfRain(0));
        assertEquals("07:58 AM", london.getSunrise(0));
        assertEquals("03:53 PM", london.getSunset(12));
        assertEquals(0, handler.makeWeatherDataCurrent(london));

        // the device on another date than Sydney: 23 hours behind it, or 3 ahead at 11pm there
        java.util.TimeZone deviceZone = java.util.TimeZone.getDefault();
        boolean elevenPm = ZonedDateTime.now(ZoneOffset.ofHours(11)).getHour() == 23;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(elevenPm ? "GMT+14:00" : "GMT-12:00"));
        try {
            Location sydney = new Location("Sydney, Australia", "Sydney", "Australia", "");
            assertEquals(1, handler.getLocalTime(sydney));
            // timeDifference is in seconds, so 23 hours is 82800 and -3 hours is -10800.
            assertEquals((elevenPm ? -3 : 23) * 3600, sydney.timeDifference);
        } finally {
            // Restores the JVM default zone so that later tests see the original zone again.
            java.util.TimeZone.setDefault(deviceZone);
        }

        // A search for "New" gives one result and leaves the next slot null. An unmatched name
        // returns -1 with a message in slot 0, and fetching weather for it also returns -1.
        assertEquals(1, handler.fetchNewLocationFromServer("New"));
        assertEquals("New York, USA, New York", handler.searchResults[0]);
        assertNull(handler.searchResults[1]);
        assertEquals(-1, handler.fetchNewLocationFromServer("Atlantis"));
        assertEquals("No matching location found", handler.searchResults[0]);
        assertEquals(-1, handler.makeWeatherDataCurrent(new Location("Atlantis", "Atlantis", "Ocean", "")));
    }

    @Test
    public void todayBecomesTonightInTheAfternoon() {
        // Morning keeps index 0 and the afternoon turns it into 1. Index -1 takes the location's
        // dayToDisplay of 5, and half day 3 is named "Tomorrow night".
        assertEquals(0, WeatherModel.fixDayIndex(0));
        WeatherModel.isMorning = false;
        assertEquals(1, WeatherModel.fixDayIndex(0));
        place.dayToDisplay = 5;
        assertEquals(5, WeatherModel.fixDayIndex(-1));
        assertEquals("Tomorrow night", WeatherModel.getDayFromToday(3));
    }

    @Test
    public void daylightAndAfternoonTakeTheLocalTimeCarriedAndWrappedPastMidnight() {
        // the device at 22:30-22:59, the place 12h30 ahead at 11:00-11:29 the next morning
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // Gives the offset in minutes that puts the device at 22:30-22:59 now, wrapped into
        // -720..719. E.g. at 10:40 UTC, 720 + 0 + 720 is 1440, floorMod gives 0 and minus 720
        // gives -720, so UTC-12 reads 22:40.
        int offset = Math.floorMod((22 - utc.getHour()) * 60 + (utc.getMinute() < 30 ? 30 : 0) + 720, 1440) - 720;
        java.util.TimeZone deviceZone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        try {
            place.sunrises[0] = "11:00 AM";
            place.sunsets[0] = "05:00 PM";
            // 12h30 ahead expressed in seconds is 45000.
            place.timeDifference = 12 * 3600 + 1800;
            // The place's 11:00-11:29 lies after the 11:00 AM sunrise and before 5 PM, and also
            // before 3 PM.
            assertTrue(WeatherModel.isDaytimeRightNow());
            assertFalse(WeatherModel.isPast3PM());
        } finally {
            java.util.TimeZone.setDefault(deviceZone);
        }
    }

    /** Tomorrow (half day 2) or tomorrow night (3) with this weather; returns what the page draws. */
    String[] dress(int halfDay, int temperature, int forecast, int windMph) {
        // The high and the low of day slot 1 both get the temperature, so half days 2 and 3 share
        // the same warmth input, and cloud is fixed at 10.
        place.forecast = forecast;
        place.dayToDisplay = halfDay;
        place.highTemps[1] = temperature;
        place.lowTemps[1] = temperature;
        place.forecasts[halfDay] = forecast;
        place.windSpeeds[halfDay] = windMph;
        place.cloudcovers[halfDay] = 10;
        return WeatherModel.getViewImages();
    }

    @Test
    public void clothesFollowWarmthForecastTimeAndCharacter() {
        String[] hotDay = dress(2, 30, Location.SUNSHINE, 5);
        // The asserted names show slot 0 as the room, 1 the weather, 2 the character, 3 and 4 the
        // head, 5 the legs, 7 and 11 accessories, 8 the torso and 9 the feet.
        assertEquals("Room BG", hotDay[0]);
        assertEquals("Weather Type Day 1", hotDay[1]);
        assertEquals("LasEG2", hotDay[2]);
        assertEquals("Lass/ClothesLasEG0HeadSunGlasses", hotDay[3]);
        assertEquals("Lass/ClothesLasEG2HeadSunHat", hotDay[4]);
        assertEquals("Lass/ClothesLasEG0LegsShorts", hotDay[5]);
        assertEquals("Lass/ClothesLasEG0AccessoriesSunCream", hotDay[11]);

        String[] hotNight = dress(3, 30, Location.SUNSHINE, 5);
        assertEquals("Room BG Night", hotNight[0]);
        // At night the string "null" fills the sunglasses and sun cream slots, and hair replaces
        // the sun hat.
        assertEquals("null", hotNight[3]);
        assertEquals("Lass/ClothesLasEG2HeadHair", hotNight[4]);
        assertEquals("null", hotNight[11]);

        String[] warm = dress(2, 18, Location.SUNSHINE, 5);
        assertEquals("Lass/ClothesLasEG0LegsKneeLengthSkirt", warm[5]);
        // Cell (0, 2) selects the character whose paths begin with Lad, and the same warm day then
        // gives jeans instead of the skirt.
        WeatherModel.setSelectedCharacter(new CGPoint(0, 2), false);
        warm = dress(2, 18, Location.SUNSHINE, 5);
        assertEquals("Lad/ClothesLadEG0LegsJeans", warm[5]);

        // At 8 with rain, wind 30 brings a raincoat and an umbrella, while wind 5 brings a warm
        // coat.
        String[] coldStorm = dress(2, 8, Location.RAIN, 30);
        assertEquals("Lad/ClothesLadEG0TorsoRainCoat", coldStorm[8]);
        assertEquals("Lad/ClothesLadEG0AccessoriesUmbrella", coldStorm[7]);
        String[] coldRain = dress(2, 8, Location.RAIN, 5);
        assertEquals("Lad/ClothesLadEG0TorsoWarmCoat", coldRain[8]);

        // Snow gives wellies, leaves the legs slot "null" and selects the snowy tree image. A
        // temperature of 0 with fog gives weather image 1, fog image 8 and the frost overlay.
        String[] snow = dress(2, 8, Location.SNOW, 5);
        assertEquals("Lad/ClothesLadEG0FeetWellies", snow[9]);
        assertEquals("null", snow[5]);
        assertEquals("Weather Type Day Tree 4", WeatherModel.getTreeViewImageName());
        String[] frost = dress(2, 0, Location.FOG, 5);
        assertEquals("Weather Type Day 1", frost[1]);
        assertEquals("Weather Type Day 8", WeatherModel.getFogViewImageName());
        assertEquals("Weather Type Day Overlay Frost", WeatherModel.getFrostViewImageName());
    }
}
