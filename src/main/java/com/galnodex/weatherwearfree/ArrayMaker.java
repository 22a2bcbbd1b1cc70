/*
 * Builds fixed lookup tables for clothing advice: a map from clothing item keys to paired names,
 * and a three-level outfit table. initWeatherArrays returns six temperature bands, each with
 * eleven condition columns, and each column is a nine-slot outfit in which every slot is a fixed
 * body position and "nil" marks an empty slot. Both methods build new objects on each call and
 * share no state.
 */
package com.galnodex.weatherwearfree;

import java.util.HashMap;

public class ArrayMaker {
	/**
	 * Pairs keys and values by position. a2 must be at least as long as a1, or the loop throws
	 * ArrayIndexOutOfBoundsException; extra values are ignored. A repeated key keeps only its last
	 * value, and an empty a1 gives an empty map.
	 */
	private HashMap<String, String> createMap(String[] a1, String[] a2) {
		int i;
		
		HashMap<String, String> map = new HashMap<String, String>();		
		for(i=0; i<a1.length; i++) {
			map.put(a1[i], a2[i]);
		}
		return map;
	}

	/*********************** INITIALISE CLOTHES ARRAYS AND MAPS  ******************************/

	public HashMap<String, String> initialiseClothesArray() { 
		HashMap<String, String> mymap;
		
		// The two arrays are parallel, with 21 entries each: the key at position i maps to the
		// value at position i, so a new item must go into both arrays at the same index. "hair"
		// and "rain hat" share the same value.
		String[] femaleKeys = {"hair", "sun hat", "rain hat", "warm hat", "sun glasses", "scarf", "t-shirt", 
				"jacket-j", "jacket-t", "rain coat", "warm coat", "gloves", "shorts", "skirt", "jeans", "sandals", 
				"trainers", "winter shoes", "wellies", "umbrella", "suncream"};
		String[] femaleValues = {"HeadHair", "HeadSunHat", "HeadHair", "HeadWarmHat", "HeadSunGlasses", 
				"NeckScarf", "TorsoT-Shirt", "TorsoJumper", "TorsoJacket", "TorsoRainCoat", "TorsoWarmCoat", 
				"HandsGloves", "LegsShorts", "LegsKneeLengthSkirt", "LegsJeans", "FeetSandals", "FeetTrainers",
				"FeetWinterShoes", "FeetWellies", "AccessoriesUmbrella", "AccessoriesSunCream"};
		mymap = createMap(femaleKeys, femaleValues);
		
		return mymap;
	}

	/**
	 * Returns a table indexed as [temperature band][condition column][slot]: six bands in the
	 * order listed below, eleven columns per band and nine slots per outfit.
	 */
	public String[][][] initWeatherArrays() {
		/*************** DEFINE THE WEATHER CONDITION ARRAYS  ******************************/

		/** Define the temperature arrays
		 * 0: VeryHot; 
		 * 1: Hot
		 * 2: Warm
		 * 3: Cool
		 * 4: Cold
		 * 5: VeryCold
		 */
		
		
		final String[] veryHotNoRain = new String[9];
		// Every outfit uses the same slot positions: 0 sun glasses, 1 head, 2 legs, 3 gloves, 4
		// umbrella, 5 upper body, 6 feet, 7 scarf, 8 suncream. "nil" fills any slot with nothing
		// to wear.
		veryHotNoRain[0] = "sun glasses";
		veryHotNoRain[1] = "sun hat";
		veryHotNoRain[2] = "shorts";
		veryHotNoRain[3] = "nil";
		veryHotNoRain[4] = "nil";
		veryHotNoRain[5] = "t-shirt";
		veryHotNoRain[6] = "sandals";
		veryHotNoRain[7] = "nil";
		veryHotNoRain[8] = "suncream";
		final String[] veryHotCloudy = new String[9];
		veryHotCloudy[0] = "sun glasses";
		veryHotCloudy[1] = "sun hat";
		veryHotCloudy[2] = "shorts";
		veryHotCloudy[3] = "nil";
		veryHotCloudy[4] = "nil";
		veryHotCloudy[5] = "t-shirt";
		veryHotCloudy[6] = "sandals";
		veryHotCloudy[7] = "nil";
		veryHotCloudy[8] = "suncream";
		final String[] veryHotRain = new String[9];
		veryHotRain[0] = "sun glasses";
		veryHotRain[1] = "sun hat";
		veryHotRain[2] = "shorts";
		veryHotRain[3] = "nil";
		veryHotRain[4] = "umbrella";
		veryHotRain[5] = "t-shirt";
		veryHotRain[6] = "sandals";
		veryHotRain[7] = "nil";
		veryHotRain[8] = "nil";
		// Columns reuse the same array objects, so VeryHot[0] and VeryHot[1] are one array, and
		// writing into a returned outfit changes every column that shares it.
		final String[][] VeryHot = {veryHotNoRain, veryHotNoRain, veryHotCloudy, veryHotRain, veryHotRain,
			veryHotRain, veryHotRain, veryHotCloudy, veryHotCloudy, veryHotRain, veryHotCloudy};

		final String[] hotNoRain = new String[9];
		hotNoRain[0] = "sun glasses";
		hotNoRain[1] = "sun hat";
		hotNoRain[2] = "shorts";
		hotNoRain[3] = "nil";
		hotNoRain[4] = "nil";
		hotNoRain[5] = "t-shirt";
		hotNoRain[6] = "sandals";
		hotNoRain[7] = "nil";
		hotNoRain[8] = "suncream";
		final String[] hotRain = new String[9];
		hotRain[0] = "sun glasses";
		hotRain[1] = "sun hat";
		hotRain[2] = "shorts";
		hotRain[3] = "nil";
		hotRain[4] = "umbrella";
		hotRain[5] = "t-shirt";
		hotRain[6] = "sandals";
		hotRain[7] = "nil";
		hotRain[8] = "nil";
		// Hot has no cloudy variant, so rain columns 3 to 6 and 9 get hotRain, and every other
		// column gets hotNoRain.
		final String[][] Hot = {hotNoRain, hotNoRain, hotNoRain, hotRain, hotRain, hotRain,
			hotRain, hotNoRain, hotNoRain, hotRain, hotNoRain};

			
		final String[] warmRain = new String[9];
		warmRain[0] = "nil";
		warmRain[1] = "hair";
		warmRain[2] = "skirt";
		warmRain[3] = "nil";
		warmRain[4] = "umbrella";
		warmRain[5] = "jacket-t";
		warmRain[6] = "trainers";
		warmRain[7] = "nil";
		warmRain[8] = "nil";
		final String[] warmNoRain = new String[9];
		warmNoRain[0] = "sun glasses";
		warmNoRain[1] = "hair";
		warmNoRain[2] = "skirt";
		warmNoRain[3] = "nil";
		warmNoRain[4] = "nil";
		warmNoRain[5] = "jacket-t";
		warmNoRain[6] = "trainers";
		warmNoRain[7] = "nil";
		warmNoRain[8] = "nil";
		// Column 8 here is warmRain, while Cool, Cold and veryCold put a snow outfit in column 8.
		final String[][] Warm = {warmNoRain, warmNoRain, warmNoRain,warmRain, warmRain, warmRain, 
			warmRain, warmNoRain, warmRain, warmRain, warmNoRain};

			
			
		// Rows written as literals must still hold exactly nine entries in slot order, because
		// nothing checks their length.
		final String[] coolRain =  {"nil", "hair", "jeans", "nil", "umbrella", "jacket-j", "trainers", "nil", "nil"};
		final String[] sunAndRain = new String[9];
		sunAndRain[0] = "sun glasses";
		sunAndRain[1] = "hair";
		sunAndRain[2] = "jeans";
		sunAndRain[3] = "nil";
		sunAndRain[4] = "umbrella";
		sunAndRain[5] = "jacket-j";
		sunAndRain[6] = "trainers";
		sunAndRain[7] = "nil";
		sunAndRain[8] = "nil";
		final String[] coolSnow = {"nil", "warm hat", "jeans", "nil", "nil", "jacket-j", "trainers", "scarf", "nil"};
		final String[] coolSunny = {"sun glasses", "hair", "jeans", "nil", "nil", "jacket-j", "trainers", "nil", "nil"};
		final String[] coolNoRain = {"nil", "hair", "jeans", "nil", "nil", "jacket-j", "trainers", "nil", "nil"};
		final String[][] Cool = {coolSunny, coolSunny, coolNoRain,coolRain,coolRain,coolRain, 
			sunAndRain, coolNoRain, coolSnow, coolSnow, coolNoRain};

			
		final String[] coldRain = {"nil", "hair", "jeans", "nil", "umbrella", "warm coat", "winter shoes", "scarf", "nil"};
		final String[] coldSnow = {"nil", "hair", "jeans", "nil", "nil", "warm coat", "wellies", "scarf", "nil"};
		final String[] coldSunAndRain = {"sun glasses", "hair", "jeans", "nil", "umbrella", "warm coat", "wellies", "scarf", "nil"};
		final String[] coldSunny = {"sun glasses", "hair", "jeans", "nil", "nil", "warm coat", "winter shoes", "scarf", "nil"};
		final String[] coldNoRain = {"nil", "hair", "jeans", "nil", "nil", "warm coat", "winter shoes", "scarf", "nil"};
		// Example: finalArray[4][6] is coldSunAndRain, which gives sun glasses, hair, jeans,
		// umbrella, warm coat, wellies and scarf, with the gloves and suncream slots empty.
		final String[][] Cold = {coldSunny, coldSunny, coldNoRain,coldRain, coldRain, coldRain, 
			coldSunAndRain, coldNoRain, coldSnow, coldRain, coldNoRain};

		
		final String[] vcoldSunny = new String[9];
		vcoldSunny[0] = "sun glasses";
		vcoldSunny[1] = "warm hat";
		vcoldSunny[2] = "jeans";
		vcoldSunny[3] = "gloves";
		vcoldSunny[4] = "nil";
		vcoldSunny[5] = "warm coat";
		vcoldSunny[6] = "winter shoes";
		vcoldSunny[7] = "scarf";
		vcoldSunny[8] = "nil";
		final String[] vcoldRain = new String[9];
		vcoldRain[0] = "nil";
		vcoldRain[1] = "warm hat";
		vcoldRain[2] = "jeans";
		vcoldRain[3] = "gloves";
		vcoldRain[4] = "umbrella";
		vcoldRain[5] = "warm coat";
		vcoldRain[6] = "wellies";
		vcoldRain[7] = "scarf";
		vcoldRain[8] = "nil";
		final String[] vcoldSnow = new String[9];
		vcoldSnow[0] = "nil";
		vcoldSnow[1] = "warm hat";
		vcoldSnow[2] = "jeans";
		vcoldSnow[3] = "gloves";
		vcoldSnow[4] = "nil";
		vcoldSnow[5] = "warm coat";
		vcoldSnow[6] = "wellies";
		vcoldSnow[7] = "scarf";
		vcoldSnow[8] = "nil";
		final String[] vcoldLightRain = new String[9];
		vcoldLightRain[0] = "nil";
		vcoldLightRain[1] = "warm hat";
		vcoldLightRain[2] = "jeans";
		vcoldLightRain[3] = "gloves";
		vcoldLightRain[4] = "umbrella";
		vcoldLightRain[5] = "warm coat";
		vcoldLightRain[6] = "winter shoes";
		vcoldLightRain[7] = "scarf";
		vcoldLightRain[8] = "nil";
		final String[] vcoldSunAndRain = new String[9];
		vcoldSunAndRain[0] = "sun glasses";
		vcoldSunAndRain[1] = "warm hat";
		vcoldSunAndRain[2] = "jeans";
		vcoldSunAndRain[3] = "gloves";
		vcoldSunAndRain[4] = "umbrella";
		vcoldSunAndRain[5] = "warm coat";
		vcoldSunAndRain[6] = "winter shoes";
		vcoldSunAndRain[7] = "scarf";
		vcoldSunAndRain[8] = "nil";
		final String[] vcoldNoRain = new String[9];
		vcoldNoRain[0] = "nil";
		vcoldNoRain[1] = "warm hat";
		vcoldNoRain[2] = "jeans";
		vcoldNoRain[3] = "gloves";
		vcoldNoRain[4] = "nil";
		vcoldNoRain[5] = "warm coat";
		vcoldNoRain[6] = "winter shoes";
		vcoldNoRain[7] = "scarf";
		vcoldNoRain[8] = "nil";
		// This band is filled index by index, so all positions 0 to 10 must be set; any column
		// left out stays null.
		String[][] veryCold = new String[11][]; 
		veryCold[0] = vcoldSunny;
		veryCold[1] = vcoldSunny;
		veryCold[2] = vcoldNoRain;
		veryCold[3] = vcoldLightRain;
		veryCold[4] = vcoldRain;
		veryCold[5] = vcoldRain;
		veryCold[6] = vcoldSunAndRain; 
		veryCold[7] = vcoldNoRain;
		veryCold[8] = vcoldSnow;
		veryCold[9] = vcoldRain;
		veryCold[10] = vcoldNoRain;
		
		// This order fixes the outer index: 0 is VeryHot and 5 is veryCold, matching the list at
		// the top of the method.
		final String[][][] finalArray = {VeryHot, Hot, Warm, Cool, Cold, veryCold};
		return finalArray;
	}
}
