package com.galnodex.weatherwearfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog that sends typed text to the server and lists the matches from
 * WeatherModel.weatherHandler.searchResults. Tapping a match adds it as a location.
 */
public class LocationSearch extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must
    * implement this interface in order to receive event callbacks.
    * Each method passes the DialogFragment in case the host needs to query it. 
    */
    public interface LocationSearchListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

   	ListView mListView;
    LocationSearchListener mListener;
    EditText mText;
    List<Map<String, String>> locationSource = new ArrayList<Map<String, String>>();
    SimpleAdapter simpleAdpt; // make this a class property so we don't have to search for it every time after a network transaction

    @Override
	// Override the Fragment.onAttach() method to instantiate the LocationSearchListener
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the LocationSearchListener so we can send events to the host
            mListener = (LocationSearchListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement LocationSearchListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout lLayout = (LinearLayout) inflater.inflate(R.layout.locationsearch, null);
        // Pass null as the parent view because its going in the dialog layout
        // build the array used to hold the search results shown in the list box
        WeatherModel.weatherHandler.searchResults = new String[50]; // NOTE: this wipes out the list box every time the user displays the location search dialog
        mListView = (ListView)lLayout.findViewById(R.id.locListView);
        initList();
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		String citySTR;
        		String countrySTR;
        		String regionSTR;
        		int j;
        		int k;
        		int i;
        		
        		// Entries are read as "city, country" or "city, country, region", separated by a
        		// comma and one space. An entry without a comma is ignored and left unselected.
        		String originalSTR = WeatherModel.weatherHandler.searchResults[position];
        		int comma = originalSTR.indexOf(",");
        		if (comma != -1)
	        		citySTR = originalSTR.substring(0, comma);
        		else
        			return;
        		int slash = citySTR.indexOf("/");
        		if (slash != -1)
        			citySTR = citySTR.substring(slash + 1, citySTR.length());
        		mListView.setItemChecked(position, true);
        		view.setBackgroundColor(Color.BLUE);
        		countrySTR = "";
        		regionSTR = "";
        		// Skips the comma and the space after it. "Paris, France" gives country "France"
        		// and region "".
        		k = comma + 2;
       			i = originalSTR.length() - k;
       			j = originalSTR.indexOf(",", k);
       			if (j != -1) { // the entry reads city, country, region
       				countrySTR = originalSTR.substring(k, j);
       				k = j + 2;
       				// A trailing ", " leaves the region empty instead of throwing.
       				if (k < originalSTR.length())
       					regionSTR = originalSTR.substring(k);
       			} else {
       				if (k < originalSTR.length())
       					countrySTR = originalSTR.substring(k);
       			}
	    		// Location keeps the region only when the country is "USA".
	    		WeatherModel.addLocation(originalSTR, citySTR, countrySTR, regionSTR);
    			WeatherModel.setDayToDisplay(0); // start at the first day again for the new location
    			dismiss();
        	}
        });
        // The "location" key must match the one initList passes to createLocationEntry, or the
        // rows show blank.
        simpleAdpt = new SimpleAdapter(getActivity(), locationSource, R.layout.simplerow, new String[]{"location"}, new int[]{R.id.simpleTextCol});
        mListView.setAdapter(simpleAdpt);
        mText = (EditText)lLayout.findViewById(R.id.locSearch);
        mText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false, so the system handles them.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
    				String locText = v.getText().toString();
    				// A new task is made for each search because an AsyncTask runs only once; the
    				// fetch stays off the UI thread.
    				DownloadWebPageTask task = new DownloadWebPageTask();
    				task.execute(new String[] { locText });
          			handled = true;
                }
                return handled;
            }
        });
		builder.setView(lLayout)
		// Add action button
	           .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int id) {
	                    }
	                });
		// Create the AlertDialog object and return it
		return builder.create();
    }

    private class DownloadWebPageTask extends AsyncTask<String, Void, Integer> {
         @Override
         protected Integer doInBackground(String... params) {
        	 String locText = params[0];
	         return WeatherModel.weatherHandler.fetchNewLocationFromServer(locText);
         }

         // onPostExecute displays the results of the AsyncTask.
         @Override
         protected void onPostExecute(Integer connectResult) {
        	 initList();
        	 // The adapter holds locationSource itself, so it must be told after initList refills
        	 // that list in place.
        	 simpleAdpt.notifyDataSetChanged();
         }
    }
    
	/**
	 * Builds one row per searchResults entry up to the first null. When searchResults is null,
	 * shows a single "..." row.
	 */
	private void initList() {
		int i;
		int e = 1;
		
		// Cleared first so repeated searches replace the rows instead of appending.
		locationSource.clear();
		if (WeatherModel.weatherHandler.searchResults != null) {
			e = WeatherModel.weatherHandler.searchResults.length;
		}
		for(i = 0; i < e; i++)
		{
			if (WeatherModel.weatherHandler.searchResults != null) {
				if (WeatherModel.weatherHandler.searchResults[i] == null)
					break;
				locationSource.add(createLocationEntry("location", WeatherModel.weatherHandler.searchResults[i]));
			} else
				locationSource.add(createLocationEntry("location", "..."));
		}
	}
	   
	private HashMap<String, String> createLocationEntry(String key, String name) {
	    HashMap<String, String> loc = new HashMap<String, String>();
	    loc.put(key, name);
	    return loc;
	}


}
