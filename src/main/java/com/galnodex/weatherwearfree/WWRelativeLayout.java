/*
 * Builds and runs one location's page: a room background, four stacked window layers for the
 * weather, a character dressed from separate clothing layers, a clock, an HTML forecast whiteboard
 * and three pop-up panels. init builds the fixed views and starts a one-second clock loop, and
 * initialise starts the first data fetch and installs the touch handlers. fillInAllViews starts
 * one of two AsyncTasks. Their onPostExecute points the shared WeatherModel.activeLocation at this
 * page's controllerID, so that WeatherModel's getters answer for this location, and then redraws
 * through updateImagesAndViews. The last* fields record what each layer last loaded, so a redraw
 * reloads an image only when its key has changed.
 */
package com.galnodex.weatherwearfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A RelativeLayout whose children are placed by pixel margins from the top-left corner. Each
 * instance serves the location whose index setID stores in controllerID, and it reads and writes
 * that index in WeatherModel's per-location arrays.
 */
public class WWRelativeLayout extends RelativeLayout {
	
	/**
	 * Full-size room image, created lazily; it is added before most other layers, so it stays
	 * underneath them.
	 */
	private BackgroundImageView backgroundView;
    /**
     * The four window layers share one rectangle and stack in creation order: forecast scene,
     * tree, fog and frost.
     */
    private ImageView windowView1;
    private ImageView windowView2;
    private ImageView windowView3;
    private ImageView windowView4;

    /**
     * One layer per clothing item, all drawn over the character; each is created the first time
     * updateImagesAndViews reaches it and repositioned when the character changes.
     */
    private ImageView characterView;
    private ImageView glassesView;
    private ImageView hairView;
    private ImageView legwearView;
    private ImageView glovesView;
    private ImageView neckView;
    private ImageView umbrellaView;
    private ImageView torsoView;
    private ImageView shoesView;
    private ImageView suncreamView;
    
    /**
     * Both markers share one spot by the clock; the 12-hour display shows one of them and the
     * 24-hour display hides both.
     */
    private ImageView AMview;
    private ImageView PMview;
        
    private TextView locationLabel;
    public TextView timeLabel;
    private WebView whiteBoardField;
    /**
     * Index into WeatherModel's per-location arrays such as updatingLabel, locations, changedUnits
     * and needsViewReconstruction.
     */
    private int controllerID;
    
    private DetailedView detailView;
    private ClothesView clothesListView;
    private WeeklyView weekView;
    private ScrollView scrollWeek;
    private TextView darkOverlay;
    
    Button settingsButton;
    Button refreshButton;
    
    /**
     * Day or night state that the background and window were last drawn for; it starts false
     * because init loads the night background.
     */
    public boolean bViewIsDay;
    /**
     * Forces the forecast window image to reload on the first updateImagesAndViews pass even when
     * nothing else has changed.
     */
    public boolean bFirstWindowPass;
    public boolean bFogViewIsDay;
    public boolean bFrostViewIsDay;
	/**
	 * Cleared by both fetch tasks once their refresh is done.
	 */
	public boolean needsUpdate;
	
	/**
	 * Comparison keys from the last pass. The int fields for glasses, scarf, gloves, umbrella and
	 * suncream hold the characterCode used at their last load, and the String fields hold the last
	 * file name loaded.
	 */
	private int lastForecast;
	private int lastTree;
	/**
	 * Starts at -1 so the first pass compares unequal to any character code and positions and
	 * loads the character.
	 */
	private int lastCharacter = -1;
	private int lastGlasses;
	private int lastScarf;
	private int lastGloves;	
	private int lastUmbrella;
	private int lastSuncream;
	private String lastTorsoImage = "";
	private String lastLegsImage = "";
	private String lastShoesImage = "";
	private String lastHairImage = "";
	/**
	 * Clock ticks left before the updating label is hidden; a refresh sets it to 3 or 5.
	 */
	private int updateTimer;
	/**
	 * Counts clock ticks while WeatherModel.numTimesAppRun equals 10; it triggers the feedback
	 * dialog once it passes 10.
	 */
	private float rateMeTimer = 0;
	
	/**
	 * Set only by deallocateAll; updateClock does nothing while it is true and the clock loop
	 * stops reposting itself.
	 */
	private boolean stopTheClock = false;	

	/**
	 * Both inflation constructors run init, so the fixed views and the clock loop exist before
	 * setID or initialise is called.
	 */
	public WWRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
 
    public WWRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Assigns this page its location index and moves that location's shared updating label onto
     * this layout.
     */
    public void setID(int num)
    {
    	controllerID = num;
		
		// A View may have only one parent, and addView throws if the label is still attached
		// elsewhere, so it is detached first.
		if (WeatherModel.updatingLabel[controllerID].getParent() != null)
		{
			ViewGroup vparent = (ViewGroup)WeatherModel.updatingLabel[controllerID].getParent();
			vparent.removeView(WeatherModel.updatingLabel[controllerID]);
		}
		
		addView(WeatherModel.updatingLabel[controllerID]);
    }
    
    /**
     * Creates the fixed views. Every position comes from a base layout scaled by
     * WeatherModel.widthFactor and heightFactor, and initImageView takes x, y, width and height in
     * that order. For example, with widthFactor 1.5 the AM marker sits at x = 454 * 1.5 = 681 with
     * width 19 * 1.5 = 28.5, truncated to 28 pixels.
     */
    public void init() {

    	AMview = initImageView((int)(454 * WeatherModel.widthFactor), (int)(403 * WeatherModel.heightFactor), (int)(19 * WeatherModel.widthFactor), (int)(14 * WeatherModel.heightFactor));
    	PMview = initImageView((int)(454 * WeatherModel.widthFactor), (int)(403 * WeatherModel.heightFactor), (int)(19 * WeatherModel.widthFactor), (int)(13 * WeatherModel.heightFactor));
    	
    	WeatherModel.loadImageFromAssetsHiRes("ClockAM.png", AMview);
        WeatherModel.loadImageFromAssetsHiRes("ClockPM.png", PMview);
    	
    	// Spans the screen width minus 60 base units on each side, with the centred bold location
    	// name.
    	locationLabel = initTextView(" ", 24, true, false, 60.0f * WeatherModel.widthFactor, 10.0f * WeatherModel.heightFactor, WeatherModel.screenWidth - 120.0f * WeatherModel.widthFactor, 60.0f * WeatherModel.heightFactor);
    	
    	// Clock readout in the digital font; updateClock rewrites it each second.
    	timeLabel = initTextView("--:--", 15, false, true, 388.0f * WeatherModel.widthFactor, (396.0f * WeatherModel.heightFactor), 68.0f * WeatherModel.widthFactor, 22.0f * WeatherModel.heightFactor);
    	timeLabel.setTextColor(Color.GREEN);
    	
    	// A transparent background lets the room art behind the forecast HTML show through.
    	whiteBoardField = initWebView(16, 300.0f * WeatherModel.widthFactor, 82.0f * WeatherModel.heightFactor, 180.0f * WeatherModel.widthFactor, 285.0f * WeatherModel.heightFactor);    	
    	whiteBoardField.setBackgroundColor(0x00000000);
    	whiteBoardField.setPivotX(0.5f);
    	whiteBoardField.setPivotY(0.5f);
    	
    	// Shown for 5 clock ticks; updateClock counts updateTimer down and hides the label at
    	// zero.
    	WeatherModel.updatingLabel[controllerID].setText("Updating weather data ...");
		WeatherModel.updatingLabel[controllerID].setVisibility(View.VISIBLE);
		updateTimer = 5;
		
		// Translucent black layer (alpha 0x66) that fills the layout and dims the page while any
		// panel is open; the touch handlers show and hide it together with the panels.
		darkOverlay = new TextView(WeatherModel.parent);
		darkOverlay.setBackgroundColor(0x66000000);
		darkOverlay.setVisibility(View.INVISIBLE);
		FrameLayout.LayoutParams tvp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		darkOverlay.setLayoutParams(tvp1);			
		addView(darkOverlay);
		
		// Detail panel: 400 by 700 base units at (40, 60), hidden until a tap in the left strip
		// opens it.
		detailView = new DetailedView(WeatherModel.parent);
		RelativeLayout.LayoutParams textViewLayoutParams = 
    		new RelativeLayout.LayoutParams((int)(400 * WeatherModel.widthFactor), (int)(700 * WeatherModel.heightFactor));
        textViewLayoutParams.topMargin = (int)(60 * WeatherModel.heightFactor);
        textViewLayoutParams.leftMargin = (int)(40 * WeatherModel.widthFactor);
        detailView.setLayoutParams(textViewLayoutParams);
        detailView.setVisibility(View.INVISIBLE);
		addView(detailView);
		detailView.bringToFront();
		
		// Clothes list panel: 260 by 460 base units at (110, 230), opened by a tap on the
		// character area.
		clothesListView = new ClothesView(WeatherModel.parent);
		RelativeLayout.LayoutParams textViewLayoutParams1 = 
			    		new RelativeLayout.LayoutParams((int)(260 * WeatherModel.widthFactor), (int)(460 * WeatherModel.heightFactor));
		textViewLayoutParams1.topMargin = (int)(230 * WeatherModel.heightFactor);
		textViewLayoutParams1.leftMargin = (int)(110 * WeatherModel.widthFactor);        
		clothesListView.setLayoutParams(textViewLayoutParams1);
		clothesListView.setVisibility(View.INVISIBLE);
		addView(clothesListView);
		clothesListView.bringToFront();

		// The weekly view sits inside a LinearLayout inside the ScrollView because a ScrollView
		// holds a single direct child; the scroller uses the same rectangle as the detail panel.
		scrollWeek = new ScrollView(WeatherModel.parent);
		LinearLayout weekLayout = new LinearLayout(WeatherModel.parent);
		weekView = new WeeklyView(WeatherModel.parent);
		RelativeLayout.LayoutParams weekViewLayoutParams = 
	    		new RelativeLayout.LayoutParams((int)(400 * WeatherModel.widthFactor), (int)(700 * WeatherModel.heightFactor));
		weekViewLayoutParams.topMargin = (int)(60 * WeatherModel.heightFactor);
		weekViewLayoutParams.leftMargin = (int)(40 * WeatherModel.widthFactor);
		scrollWeek.setLayoutParams(weekViewLayoutParams);
		scrollWeek.setVisibility(View.INVISIBLE);
		weekLayout.addView(weekView);
		scrollWeek.addView(weekLayout);
		addView(scrollWeek);
		scrollWeek.bringToFront();
		
		// The negative top margin lifts the button slightly above the top edge, and the left
		// margin of 408 base units puts it at the right.
		RelativeLayout.LayoutParams prefLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prefLayoutParams.topMargin = (int)(-6 * WeatherModel.heightFactor);
        prefLayoutParams.leftMargin = (int)(408 * WeatherModel.widthFactor);

		settingsButton = new Button(WeatherModel.parent);
		settingsButton.setBackgroundColor(Color.TRANSPARENT);
		settingsButton.setPivotX(0.5f);
    	settingsButton.setPivotY(0.5f);
		settingsButton.setLayoutParams(prefLayoutParams);
		settingsButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(WeatherModel.loadBitmapFromAssets("Settings Icon V4a.png")), null, null, null);
		// Both axes use widthFactor so the icon keeps its aspect ratio; the pivot is set before
		// scaling.
		settingsButton.setScaleX(WeatherModel.widthFactor);
		settingsButton.setScaleY(WeatherModel.widthFactor);
		addView(settingsButton);
		settingsButton.setOnClickListener( 
				new View.OnClickListener() {
					public void onClick(View v) { 
						// Opens the settings screen as a separate activity started from
						// WeatherModel.parent.
						Intent settingsActivity = new Intent(WeatherModel.parent, SettingsActivity.class);
						WeatherModel.parent.startActivity(settingsActivity);
					}
				});
		
		// Mirror of the settings button at the left edge, with a small negative left margin.
		RelativeLayout.LayoutParams refLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        refLayoutParams.topMargin = (int)(-6 * WeatherModel.heightFactor);
        refLayoutParams.leftMargin = (int)(-10 * WeatherModel.widthFactor);

		refreshButton = new Button(WeatherModel.parent);
		refreshButton.setBackgroundColor(Color.TRANSPARENT);
		refreshButton.setPivotX(0.5f);
    	refreshButton.setPivotY(0.5f);
		refreshButton.setLayoutParams(refLayoutParams);
		refreshButton.setScaleX(WeatherModel.widthFactor);
		refreshButton.setScaleY(WeatherModel.widthFactor);
		refreshButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(WeatherModel.loadBitmapFromAssets("Refresh Icon.png")), null, null, null);
		addView(refreshButton);
		refreshButton.setOnClickListener( 
				new View.OnClickListener() {
					// Shows the checking message for 3 ticks and reruns fillInAllViews, which
					// downloads only when the data is due for an update and otherwise fetches just
					// the local time.
					public void onClick(View v) { 
						WeatherModel.updatingLabel[controllerID].setText("Checking data is up to date ...");
						WeatherModel.updatingLabel[controllerID].setVisibility(View.VISIBLE);
						WeatherModel.updatingLabel[controllerID].bringToFront();
						updateTimer = 3;
						fillInAllViews();
						setZOrder();
					}
				});
				    	           
    	// Created here only if no earlier call made it; it starts on the night image to match
    	// bViewIsDay = false.
    	if (backgroundView == null)
    		backgroundView = initBackgroundImageView();
    	
        WeatherModel.loadImageFromAssets("Room BG Night.png", backgroundView);
        bViewIsDay = false;
        
        // Shared window rectangle: x = 13wf, y = H/16 + 32hf, width = 3W/4 - 92wf, height = H/2 -
        // 37hf. For W = 480, H = 800 and factors of 1 that gives x 13, y 82, width 268 and height
        // 363.
        if (windowView1 == null)
        	windowView1 = initImageView(0.0f + 13.0f * WeatherModel.widthFactor, WeatherModel.screenHeight / 16.0f + 32.0f * WeatherModel.heightFactor, (WeatherModel.screenWidth / 2.0f) + (WeatherModel.screenWidth / 4.0f) - 92.0f * WeatherModel.widthFactor, WeatherModel.screenHeight / 2.0f - 37.0f * WeatherModel.heightFactor);
        
        WeatherModel.loadImageFromAssets("Weather Types/Weather Type Night 11.png", windowView1);
        bFirstWindowPass = true;
        
        // Self-reposting tick on the view's message queue, so it runs on the UI thread.
        // updateClock runs before the stop check, but it checks stopTheClock itself and does
        // nothing once the flag is set.
        Runnable clockTimer = new Runnable() {
            @Override
            public void run() {
            	updateClock();

            	if (stopTheClock == true)
            		return;
            	
            	postDelayed(this, 1000);
            }
          };
          postDelayed(clockTimer, 1000);        
    }
    
    /**
     * Call after setID: fillInAllViews indexes WeatherModel's arrays with controllerID, and the
     * handlers installed here open and close the panels.
     */
    public void initialise()
    {    	
    	fillInAllViews();    	
    	setZOrder();
    	
    	// Page tap handler: a tap opens the detail or clothes panel by screen region, and any
    	// other tap closes all panels.
    	setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			boolean bReturn = false;
    			boolean panelShown = false;
    			
    			// Returning true for ACTION_DOWN claims the gesture; without that, Android does
    			// not deliver the matching ACTION_UP to this listener.
    			if(event.getAction() == MotionEvent.ACTION_DOWN) {
    				bReturn = true;
    			}
    			
    			if(event.getAction() == MotionEvent.ACTION_UP) {
    				// Raw screen coordinates are used, so the regions are measured from the
    				// screen's top-left corner rather than from this view.
    				final float x =  event.getRawX();
    				final float y =  event.getRawY();

    				final float xMax = 188.0f * WeatherModel.widthFactor;
    				final float yMin = 84.0f * WeatherModel.heightFactor;
    				final float yMax = 444.0f * WeatherModel.heightFactor;

    				// Left strip, 0 to 188 by 84 to 444 in base units. With both factors at 1.5
    				// that is x below 282 and y between 126 and 666. The panel opens only when no
    				// panel is already showing, and the advert is hidden while it is up.
    				if(x > 0 && x < xMax && y > yMin && y < yMax)
    				{
    					if (detailView.getVisibility() == View.INVISIBLE && scrollWeek.getVisibility() == View.INVISIBLE && clothesListView.getVisibility() == View.INVISIBLE)
    					{
    						detailView.setVisibility(View.VISIBLE);
    						darkOverlay.setVisibility(View.VISIBLE);
    						WeatherModel.adView.setVisibility(View.INVISIBLE);
    						panelShown = true;
    					}
    				}
    				else
    				{
        				// Checked only outside the left strip, so a tap inside both rectangles,
        				// such as (150, 300) at factor 1, opens the detail panel and never the
        				// clothes list.
        				if (x > 90 * WeatherModel.widthFactor && x < 390 * WeatherModel.widthFactor && y > 200 * WeatherModel.heightFactor && y < 600 * WeatherModel.heightFactor)
        				{
        					if (clothesListView.getVisibility() == View.INVISIBLE && detailView.getVisibility() == View.INVISIBLE && scrollWeek.getVisibility() == View.INVISIBLE)
        					{
        						clothesListView.setVisibility(View.VISIBLE);
        						darkOverlay.setVisibility(View.VISIBLE);
        						panelShown = true;
        					}
        				}       				
    				}				
    				
    				// Reached by any tap that opened nothing, including a tap on an opening region
    				// while a panel is already up, so such a tap closes every panel and brings the
    				// advert back.
    				if (panelShown == false)
    				{
    					detailView.setVisibility(View.INVISIBLE);
    					clothesListView.setVisibility(View.INVISIBLE);
    					darkOverlay.setVisibility(View.INVISIBLE);
    					scrollWeek.setVisibility(View.INVISIBLE);
    					WeatherModel.adView.setVisibility(View.VISIBLE);
    				}
    			}
    			
    			return bReturn;
    		}    		
    	});    	
    	
    	// A whiteboard tap opens the weekly overview when no panel is showing, and otherwise hides
    	// the detail and clothes panels and the overlay. Returning false leaves the WebView's own
    	// touch handling, such as scrolling, in place.
    	whiteBoardField.setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			
    			if(event.getAction() == MotionEvent.ACTION_UP) {
        			if (scrollWeek.getVisibility() == View.INVISIBLE && detailView.getVisibility() == View.INVISIBLE && clothesListView.getVisibility() == View.INVISIBLE)
    				{
        				weekView.resetBackgroundCoulours();
    					scrollWeek.setVisibility(View.VISIBLE);
    					darkOverlay.setVisibility(View.VISIBLE);
    					WeatherModel.adView.setVisibility(View.INVISIBLE);
    				}
    				else
    				{
    					detailView.setVisibility(View.INVISIBLE);
    					clothesListView.setVisibility(View.INVISIBLE);
    					darkOverlay.setVisibility(View.INVISIBLE);
    					WeatherModel.adView.setVisibility(View.VISIBLE);
    				}
    			}				
    			return false;
    		}
    		});
    	
    }
    
    /**
     * Starts at most one background fetch for this location. The time-only task needs current data
     * with a known forecast, and the full download needs data that is due for an update; the two
     * conditions exclude each other. With no current location, neither task runs.
     */
    void fillInAllViews()
    {
    	WeatherModel.needsViewReconstruction[controllerID] = false;

    	// getCurrentLocation reads WeatherModel.activeLocation, so this page's index is swapped in
    	// and the old value restored at the end. The tasks finish later and do their own swap.
    	int saveTheActiveLoc = WeatherModel.activeLocation;    	
    	WeatherModel.activeLocation = controllerID;

		Location location = WeatherModel.getCurrentLocation();
		// The bounds check keeps the task's locations[controllerID] lookup inside the array.
		if (location != null && location.forecast != Location.UNKNOWN && !WeatherModel.weatherHandler.isTimeToUpdate(location) && controllerID < WeatherModel.locations.length)
		{
			GetLocalTimeFromServerTask timeTask = new GetLocalTimeFromServerTask();
			timeTask.execute();
		}

		if (location != null && WeatherModel.weatherHandler.isTimeToUpdate(location))
		{
			// Same message and 5-tick countdown as init, shown while the full download runs.
			WeatherModel.updatingLabel[controllerID].setText("Updating weather data ...");
			WeatherModel.updatingLabel[controllerID].setVisibility(View.VISIBLE);
			updateTimer = 5;	
			DownloadWebPageTask task = new DownloadWebPageTask();
			task.execute();		
		}
		
    	WeatherModel.activeLocation = saveTheActiveLoc;
    }
    
    /**
     * Brings every image layer in line with WeatherModel's current view data. It returns false
     * with no image list or no current location, and true otherwise. As used below, viewImages
     * holds the background, forecast window, character, glasses, hair, legs, gloves, umbrella,
     * torso, shoes, neck and suncream names at indices 0 to 11. Each clothing layer is created
     * when first needed, repositioned when characterCode changes, and reloaded only when its key
     * differs.
     */
    boolean updateImagesAndViews() {
       	// Lifts every character layer 17 base units.
       	float advertOffset = -17.0f * WeatherModel.heightFactor;
    	    	
    	// Screen fractions used to build the layer rectangles. For an 800-pixel height, y2 = 400,
    	// y4 = 200, y8 = 100 and y16 = 50.
    	float x = WeatherModel.screenWidth;
    	float x2 = WeatherModel.screenWidth / 2.0f;
    	float x4 = WeatherModel.screenWidth / 4.0f;
    	float x8 = WeatherModel.screenWidth / 8.0f;
    	float x16 = WeatherModel.screenWidth / 16.0f;
    	
    	float y = WeatherModel.screenHeight;
       	float y2 = WeatherModel.screenHeight / 2.0f;
    	float y4 = WeatherModel.screenHeight / 4.0f;
    	float y8 = WeatherModel.screenHeight / 8.0f;
    	float y16 = WeatherModel.screenHeight / 16.0f;


    	// Only IDs DAD to GRL have positions; each layer's rectangle depends on the character shape
    	// chosen.
    	int ID = WeatherModel.getSelectedCharacterID();
    	    	
    	//Create array of strings and get all the paths to view files
    	final String[] viewImages = WeatherModel.getViewImages();
    	
    	if (viewImages == null)
    		return false;

    	if (viewImages != null && viewImages.length > 0)
    	{
    		final Location location = WeatherModel.getCurrentLocation();
    		int characterCode = WeatherModel.getUniqueCharacterCode();

    		String string = "";

			float widthFactor = WeatherModel.widthFactor;
			float heightFactor = WeatherModel.heightFactor;
				
			// The background reloads when it is missing, when there is no location, or when day or
			// night has changed. This runs before the location check below, so the background is
			// set even on a pass that returns false.
			if (location == null || backgroundView == null || bViewIsDay != location.isDaytime)
			{
				if (backgroundView == null)
					backgroundView = initBackgroundImageView();
	    		WeatherModel.loadImageFromAssets(viewImages[0] + ".png", backgroundView);
			}
	    	
			if (location == null)
				return false;
	    	
			if (location != null)
			{
				// The forecast scene reloads on a new forecast for the displayed day, on a day or
				// night change, or on the first pass.
				if (windowView1 == null || lastForecast != WeatherModel.getForecast(location.dayToDisplay) || bViewIsDay != location.isDaytime || bFirstWindowPass)
				{
					bFirstWindowPass = false;
					if (windowView1 == null)
						windowView1 = initImageView(0.0f + 13.0f * widthFactor, WeatherModel.screenHeight / 16.0f + 32.0f * heightFactor, (WeatherModel.screenWidth / 2.0f) + (WeatherModel.screenWidth / 4.0f) - 92.0f * widthFactor, WeatherModel.screenHeight / 2.0f - 37.0f * heightFactor);
		    		WeatherModel.loadImageFromAssets("Weather Types/" + viewImages[1] + ".png", windowView1);
				}
			
				if (windowView2 == null)
					windowView2 = initImageView(0.0f + 13.0f * widthFactor, WeatherModel.screenHeight / 16.0f + 32.0f * heightFactor, (WeatherModel.screenWidth / 2.0f) + (WeatherModel.screenWidth / 4.0f) - 92.0f * widthFactor, WeatherModel.screenHeight / 2.0f - 37.0f * heightFactor);					
				
				// A null tree name hides the layer. Otherwise the tree reloads when its bend or
				// the daylight changes, and bViewIsDay is updated here as well as at the end of
				// the pass.
				string = WeatherModel.getTreeViewImageName();
				if (string == null)
				{
					windowView2.setVisibility(View.INVISIBLE);
				}
				else
				{
					windowView2.setVisibility(View.VISIBLE);
					
				if (lastTree != WeatherModel.getTreeBend() || bViewIsDay != location.isDaytime) {
					WeatherModel.loadImageFromAssets("Weather Types/" + string + ".png", windowView2);
						bViewIsDay = location.isDaytime;
				}
				}
				
				if (windowView3 == null)
					windowView3 = initImageView(0.0f + 13.0f * widthFactor, WeatherModel.screenHeight / 16.0f + 32.0f * heightFactor, (WeatherModel.screenWidth / 2.0f) + (WeatherModel.screenWidth / 4.0f) - 92.0f * widthFactor, WeatherModel.screenHeight / 2.0f - 37.0f * heightFactor);
				// Fog and frost have no cache key: each pass reloads them whenever a name is
				// given, and a null name hides them.
				string = WeatherModel.getFogViewImageName();
				if (string == null)
					windowView3.setVisibility(View.INVISIBLE);
				else {
					WeatherModel.loadImageFromAssets("Weather Types/" + string + ".png", windowView3);
					bFogViewIsDay = location.isDaytime;
					windowView3.setVisibility(View.VISIBLE);
				}
				
				if (windowView4 == null)
					windowView4 = initImageView(0.0f + 13.0f * widthFactor, WeatherModel.screenHeight / 16.0f + 32.0f * heightFactor, (WeatherModel.screenWidth / 2.0f) + (WeatherModel.screenWidth / 4.0f) - 92.0f * widthFactor, WeatherModel.screenHeight / 2.0f - 37.0f * heightFactor);
				string = WeatherModel.getFrostViewImageName();
				if (string == null)
					windowView4.setVisibility(View.INVISIBLE);
				else
				{
					WeatherModel.loadImageFromAssets("Weather Types/" + string + ".png", windowView4);
					bFrostViewIsDay = location.isDaytime;
					windowView4.setVisibility(View.VISIBLE);
				}
				
	    		// Calculate Position factors					
				if (lastCharacter != characterCode)
				{
					if (characterView == null)
					{
						if (ID == WeatherModel.DAD)
							characterView = initImageView(0.0f + 47.0f * widthFactor, y8 + y16 + advertOffset + 28 * heightFactor, x - 96 * widthFactor, y2 + y4 - 28 * heightFactor);
						if (ID == WeatherModel.MUM)
							characterView = initImageView(0.0f + 28 * widthFactor + x8, y8 + y16 + advertOffset + 31 * heightFactor, x2 + x4 - 56 * widthFactor, y2 + y4 - 31 * heightFactor);
				   		if (ID == WeatherModel.LAD)
				   			characterView = initImageView(0.0f + 1 * widthFactor + x8, y8 + y16 + advertOffset + 38 * heightFactor, x2 + x4 - 2 * widthFactor, y2 + y4 - 38 * heightFactor);
				   		if (ID == WeatherModel.LAS)
				   			characterView = initImageView(0.0f + 33 * widthFactor + x8, y8 + y16 + advertOffset + 43 * heightFactor, x2 + x4 - 63 * widthFactor, y2 + y4 - 44 * heightFactor);
				   		if (ID == WeatherModel.BOY)
				   			characterView = initImageView(0.0f + 53 * widthFactor + x8, y4 + y8 + advertOffset + 44 * heightFactor, x2 + x4 - 103 * widthFactor, y2 + y8 - 94 * heightFactor);
				   		if (ID == WeatherModel.GRL)
				   			characterView = initImageView(0.0f + 71 * widthFactor + x8, y4 + y8 + advertOffset + 49 * heightFactor, x2 + x4 - 143 * widthFactor, y2 + y8 - 94 * heightFactor);
					}
					else
					{		
							if (ID == WeatherModel.DAD)
								positionImageView(characterView, 0.0f + 47.0f * widthFactor, y8 + y16 + advertOffset + 28 * heightFactor, x - 96 * widthFactor, y2 + y4 - 28 * heightFactor);
							if (ID == WeatherModel.MUM)
								positionImageView(characterView, 0.0f + 28 * widthFactor + x8, y8 + y16 + advertOffset + 31 * heightFactor, x2 + x4 - 56 * widthFactor, y2 + y4 - 31 * heightFactor);
							if (ID == WeatherModel.LAD)
								positionImageView(characterView, 0.0f + 1 * widthFactor + x8, y8 + y16 + advertOffset + 38 * heightFactor, x2 + x4 - 2 * widthFactor, y2 + y4 - 38 * heightFactor);
							if (ID == WeatherModel.LAS)
								positionImageView(characterView, 0.0f + 33 * widthFactor + x8, y8 + y16 + advertOffset + 43 * heightFactor, x2 + x4 - 63 * widthFactor, y2 + y4 - 44 * heightFactor);
							if (ID == WeatherModel.BOY)
								positionImageView(characterView, 0.0f + 53 * widthFactor + x8, y4 + y8 + advertOffset + 44 * heightFactor, x2 + x4 - 103 * widthFactor, y2 + y8 - 94 * heightFactor);
							if (ID == WeatherModel.GRL)
								positionImageView(characterView, 0.0f + 71 * widthFactor + x8, y4 + y8 + advertOffset + 49 * heightFactor, x2 + x4 - 143 * widthFactor, y2 + y8 - 94 * heightFactor);
					}
	    			
		    		WeatherModel.loadImageFromAssetsHiRes("Characters/" + viewImages[2] + ".png", characterView);
				}
		    			    			    	
		    	if (glassesView == null)
    			{
            	   	// -1 ensures the first visible glasses load, because it differs from any
            	   	// character code.
            	   	lastGlasses = -1;
		    		
            	   	if (ID == WeatherModel.DAD)
            	   		glassesView = initImageView(x4, y8 + advertOffset, x2, y4);
            	   	if (ID == WeatherModel.MUM)
            	   		glassesView = initImageView(x4, y8 + advertOffset, x2, y4);
            	   	if (ID == WeatherModel.LAD)
            	   		glassesView = initImageView(x4, y8 + advertOffset, x2, y4);
            	   	if (ID == WeatherModel.LAS)
            	   		glassesView = initImageView(x4, y8 + y16 + advertOffset, x2, y4);
            	   	if (ID == WeatherModel.BOY)
            	   		glassesView = initImageView(x4 + x8, y4 + y8 + y16 + advertOffset, x4, y8);
            	   	if (ID == WeatherModel.GRL)
            	   		glassesView = initImageView(x4 + x8, y4 + y8 + y16 + advertOffset, x4, y8);
            	}
            	else if (lastCharacter != characterCode)
            	{
            	   	if (ID == WeatherModel.DAD)
            	   		positionImageView(glassesView, x4, y8 + advertOffset, x2, y4);
            	   	if (ID == WeatherModel.MUM)
            	   		positionImageView(glassesView, x4, y8 + advertOffset, x2, y4);
            	   	if (ID == WeatherModel.LAD)
            	   		positionImageView(glassesView, x4, y8 + advertOffset, x2, y4);
            	   	if (ID == WeatherModel.LAS)
            	   		positionImageView(glassesView, x4, y8 + y16 + advertOffset, x2, y4);
            	   	if (ID == WeatherModel.BOY)
            	   		positionImageView(glassesView, x4 + x8, y4 + y8 + y16 + advertOffset, x4, y8);
            	   	if (ID == WeatherModel.GRL)
            	   		positionImageView(glassesView, x4 + x8, y4 + y8 + y16 + advertOffset, x4, y8);
            	}

				// A null name or a name exactly four characters long hides the layer; the same
				// test is used for legs, gloves, umbrella, neck and suncream.
				string = viewImages[3];		
				if (string == null || string.length() == 4)
				{
					glassesView.setVisibility(View.INVISIBLE);
				}
				else
				{
					// Glasses are keyed by characterCode rather than by file name, so they reload
					// only when that code differs from the one recorded at their last load.
					if (lastGlasses != characterCode || glassesView == null)
					{
						WeatherModel.loadImageFromAssets("Clothes/" + string + ".png", glassesView);
						lastGlasses = characterCode;
					}
					glassesView.setVisibility(View.VISIBLE);
				}
				
				// Hair is keyed by file name and has no hiding branch, so it stays visible and is
				// reloaded only when the name changes or the view is first made.
				string = viewImages[4];
				if ((string != null && string.compareTo(lastHairImage) != 0) || hairView == null)
				{			    			    		
		    		if (hairView == null)
		    		{
	        	   		if (ID == WeatherModel.DAD)
	        	   			hairView = initImageView(x4, y8 + advertOffset, x2, y4);
		    			if (ID == WeatherModel.MUM)
	        	   			hairView = initImageView(x4, y8 + y16 + advertOffset, x2, y4);
	        	   		if (ID == WeatherModel.LAD)
	        	   			hairView = initImageView(x4, y8 + y16 +advertOffset, x2, y4);
	        	   		if (ID == WeatherModel.LAS)
	        	   			hairView = initImageView(x4, y8 + y16 + advertOffset, x2, y4);
	        	   		if (ID == WeatherModel.BOY)
	        	   			hairView = initImageView(x4, y4 + y8 + advertOffset, x2, y4);
	        	   		if (ID == WeatherModel.GRL)
	        	   			hairView = initImageView(x4, y4 + y8 + advertOffset, x2, y4);
		    		}
		    		else if (lastCharacter != characterCode)
		    		{
		        	   	if (ID == WeatherModel.DAD)
		        	   		positionImageView(hairView, x4, y8 + advertOffset, x2, y4);
			    		if (ID == WeatherModel.MUM)
			    			positionImageView(hairView, x4, y8 + y16 + advertOffset, x2, y4);
			    		if (ID == WeatherModel.LAD)
			    			positionImageView(hairView, x4, y8 + y16 + advertOffset, x2, y4);
			    		if (ID == WeatherModel.LAS)
			    			positionImageView(hairView, x4, y8 + y16 + advertOffset, x2, y4);
			    		if (ID == WeatherModel.BOY)
			    			positionImageView(hairView, x4, y4 + y8 + advertOffset, x2, y4);
			    		if (ID == WeatherModel.GRL)
			    			positionImageView(hairView, x4, y4 + y8 + advertOffset, x2, y4);
		    		}
		    		
					WeatherModel.loadImageFromAssetsHiRes("Clothes/" + string + ".png", hairView);
		    		lastHairImage = string;
				}		
	    							
				// Shoes follow the hair pattern: keyed by file name and never hidden here.
				string = viewImages[9];
				if ((string != null && string.compareTo(lastShoesImage) != 0) || shoesView == null)
				{
			    	if (shoesView == null)
			    	{
        	   			if (ID == WeatherModel.DAD)
        	   				shoesView = initImageView(x4, y2 + advertOffset, x2, y2);
		    			if (ID == WeatherModel.MUM)
		    				shoesView = initImageView(x4, y2 + advertOffset, x2, y2);
		    			if (ID == WeatherModel.LAD)
        	   				shoesView = initImageView(x4, y2 + advertOffset, x2, y2);
        	   			if (ID == WeatherModel.LAS)
        	   				shoesView = initImageView(x4, y2 + advertOffset, x2, y2);
        	   			if (ID == WeatherModel.BOY)
        	   				shoesView = initImageView(x4, y2 + y8 + advertOffset, x2, y4 + y8);
        	   			if (ID == WeatherModel.GRL)
        	   				shoesView = initImageView(x4, y2 + y8 + advertOffset, x2, y4 + y8);
			    	}
			    	else if (lastCharacter != characterCode)
			    	{
		        	   	if (ID == WeatherModel.DAD)
		        	   		positionImageView(shoesView, x4, y2 + advertOffset, x2, y2);
	        	   		if (ID == WeatherModel.MUM)
	        	   			positionImageView(shoesView, x4, y2 + advertOffset, x2, y2);
	        	   		if (ID == WeatherModel.LAD)
	        	   			positionImageView(shoesView, x4, y2 + advertOffset, x2, y2);
	        	   		if (ID == WeatherModel.LAS)
	        	   			positionImageView(shoesView, x4, y2 + advertOffset, x2, y2);
	        	   		if (ID == WeatherModel.BOY)
	        	   			positionImageView(shoesView, x4, y2 + y8 + advertOffset, x2, y4 + y8);
	        	   		if (ID == WeatherModel.GRL)
	        	   			positionImageView(shoesView, x4, y2 + y8 + advertOffset, x2, y4 + y8);
			    	}
				
					WeatherModel.loadImageFromAssets("Clothes/" + string + ".png", shoesView);
			    	lastShoesImage = string;
				}								
				
	    		// Legs
	    		string = viewImages[5];
	    		// On hiding, the hiding name is stored as lastLegsImage, so the next real name
	    		// compares unequal and both reloads and re-shows the layer.
	    		if (string == null || string.length() == 4)
	    		{
					if (legwearView != null)
						legwearView.setVisibility(View.INVISIBLE);
	    			lastLegsImage = string;
	    		}
	    		else 
	    		{ 
	    			if ((string != null && string.compareTo(lastLegsImage) != 0) || legwearView == null)
	    			{	    			
	    				if (legwearView == null)
	    				{
		    				if (ID == WeatherModel.DAD)
	            	   			legwearView = initImageView(x4, y2 + advertOffset, x2, y2);
		    				if (ID == WeatherModel.MUM)
	            	   			legwearView = initImageView(x4, y2 + advertOffset, x2, y2);
		    				if (ID == WeatherModel.LAD)
		    					legwearView = initImageView(x4, y2 + advertOffset, x2, y2);
		    				if (ID == WeatherModel.LAS)
		    					legwearView = initImageView(x4, y2 + advertOffset, x2, y2);
		    				if (ID == WeatherModel.BOY)
		    					legwearView = initImageView(x4, y2 + y8 + advertOffset, x2, y4 + y8);
		    				if (ID == WeatherModel.GRL)
		    					legwearView = initImageView(x4, y2 + y8 + advertOffset, x2, y4 + y8);
	    				}
	    				else if (lastCharacter != characterCode)
	    				{
		            	   	if (ID == WeatherModel.DAD)
		            	   		positionImageView(legwearView, x4, y2 + advertOffset, x2, y2);
		    				if (ID == WeatherModel.MUM)
		    					positionImageView(legwearView, x4, y2 + advertOffset, x2, y2);
		    				if (ID == WeatherModel.LAD)
		    					positionImageView(legwearView, x4, y2 + advertOffset, x2, y2);
		    				if (ID == WeatherModel.LAS)
		    					positionImageView(legwearView, x4, y2 + advertOffset, x2, y2);
		    				if (ID == WeatherModel.BOY)
		    					positionImageView(legwearView, x4, y2 + y8 + advertOffset, x2, y4 + y8);
		    				if (ID == WeatherModel.GRL)
		    					positionImageView(legwearView, x4, y2 + y8 + advertOffset, x2, y4 + y8);
	    				}
	    						    					    					    				
	    				WeatherModel.loadImageFromAssets("Clothes/" + string + ".png", legwearView);	    			
	    				legwearView.setVisibility(View.VISIBLE);
	        			lastLegsImage = string;
		    		}
	    		}
		    			
		   		if (glovesView == null)
	    		{
	        	   	// Same -1 key reset as for glasses. DAD, MUM, LAD and LAS use a full-width
	        	   	// band for the gloves, and BOY and GRL use narrower ones.
	        	   	lastGloves = -1;
	        	   		        	   	
				   	if (ID == WeatherModel.DAD)				   		
        	   			glovesView = initImageView(0.0f, y2 + advertOffset, x, y4);
        	   		if (ID == WeatherModel.MUM)
        	   			glovesView = initImageView(0.0f, y2 + advertOffset, x, y4);
					if (ID == WeatherModel.LAD)
						glovesView = initImageView(0.0f, y2 + advertOffset, x, y4);
					if (ID == WeatherModel.LAS)
						glovesView = initImageView(0.0f, y2 + advertOffset, x, y4);
					if (ID == WeatherModel.BOY)
						glovesView = initImageView(x8, y2 + y8 + advertOffset, x2 + x4, y8);
					if (ID == WeatherModel.GRL)
						glovesView = initImageView(x4, y2 + y8 + advertOffset, x2, y8);
	            }
	            else if (lastCharacter != characterCode)
	            {
	        	   	if (ID == WeatherModel.DAD)
	        	   		positionImageView(glovesView, 0.0f, y2 + advertOffset, x, y4);
					if (ID == WeatherModel.MUM)
						positionImageView(glovesView, 0.0f, y2 + advertOffset, x, y4);
					if (ID == WeatherModel.LAD)
						positionImageView(glovesView, 0.0f, y2 + advertOffset, x, y4);
					if (ID == WeatherModel.LAS)
						positionImageView(glovesView, 0.0f, y2 + advertOffset, x, y4);
					if (ID == WeatherModel.BOY)
						positionImageView(glovesView, x8, y2 + y8 + advertOffset, x2 + x4, y8);
					if (ID == WeatherModel.GRL)
						positionImageView(glovesView, x4, y2 + y8 + advertOffset, x2, y8);
	            }

				string = viewImages[6];		    			
				if (string == null || string.length() == 4)
				{
					glovesView.setVisibility(View.INVISIBLE);
				}
				else
				{
					if (lastGloves != characterCode || glovesView == null)
					{
						WeatherModel.loadImageFromAssets("Clothes/" + string + ".png", glovesView);
						lastGloves = characterCode;
					}		    				
					glovesView.setVisibility(View.VISIBLE);
				}
				
	    		// Torso
	    		string = viewImages[8];
	    		// Torso is keyed by file name and never hidden, like hair and shoes.
	    		if ((string != null && string.compareTo(lastTorsoImage) != 0) || torsoView == null)
	    		{    		    		
		    		if (torsoView == null)
		    		{	        
		    			if (ID == WeatherModel.DAD)
		    				torsoView = initImageView(0.0f, y4 + advertOffset, x, y2);
		    			if (ID == WeatherModel.MUM)
		    				torsoView = initImageView(0.0f, y4 + advertOffset, x, y2);
			    		if (ID == WeatherModel.LAD)
			    			torsoView = initImageView(0.0f, y4 + advertOffset, x, y2);
			    		if (ID == WeatherModel.LAS)
			    			torsoView = initImageView(0.0f, y4 + advertOffset, x, y2);
			    		if (ID == WeatherModel.BOY)
			    			torsoView = initImageView(x4, y2 + advertOffset, x2, y4 + y8);
			    		if (ID == WeatherModel.GRL)
			    			torsoView = initImageView(x4, y2 + advertOffset, x2, y4 + y8);
		    		}
		    		else if (lastCharacter != characterCode)
		    		{
		    			if (ID == WeatherModel.DAD)
		    				positionImageView(torsoView, 0.0f, y4 + advertOffset, x, y2);
			    		if (ID == WeatherModel.MUM)
			    			positionImageView(torsoView, 0.0f, y4 + advertOffset, x, y2);
			    		if (ID == WeatherModel.LAD)
			    			positionImageView(torsoView, 0.0f, y4 + advertOffset, x, y2);
			    		if (ID == WeatherModel.LAS)
			    			positionImageView(torsoView, 0.0f, y4 + advertOffset, x, y2);
			    		if (ID == WeatherModel.BOY)
			    			positionImageView(torsoView, x4, y2 + advertOffset, x2, y4 + y8);
			    		if (ID == WeatherModel.GRL)
			    			positionImageView(torsoView, x4, y2 + advertOffset, x2, y4 + y8);
		    		}
		    		
					WeatherModel.loadImageFromAssets("Clothes/" + string + ".png", torsoView);
		    		    		
		    		lastTorsoImage = string;
	    		}    			
			
		    	if (umbrellaView == null)
	    		{
        	   		// Reset key so the first visible umbrella loads; later reloads happen only
        	   		// when characterCode changes.
        	   		lastUmbrella = -1;        	   		
        	   		        	   	
        	   		if (ID == WeatherModel.DAD)
        	   			umbrellaView = initImageView(x2 + x4, y2 + advertOffset, x4, y2);
					if (ID == WeatherModel.MUM)
						umbrellaView = initImageView(x2 + x8, y2 + advertOffset, x4 + x8, y2);
					if (ID == WeatherModel.LAD)
						umbrellaView = initImageView(x2 + x4, y2 + advertOffset, x4 + x8, y2);
					if (ID == WeatherModel.LAS)
						umbrellaView = initImageView(x2 + x8, y2 + advertOffset, x4 + x8, y2);
					if (ID == WeatherModel.BOY)
						umbrellaView = initImageView(x2 + x8, y2 + advertOffset, x4 + x8, y2);
					if (ID == WeatherModel.GRL)
						umbrellaView = initImageView(x2 + x8, y2 + advertOffset, x4 + x8, y2);
	            }
	            else if (lastCharacter != characterCode)
                {
	        	   	if (ID == WeatherModel.DAD)
	        	   		positionImageView(umbrellaView, x2 + x4, y2 + advertOffset, x4, y2);
					if (ID == WeatherModel.MUM)
						positionImageView(umbrellaView, x2 + x8, y2 + advertOffset, x4 + x8, y2);
					if (ID == WeatherModel.LAD)
						positionImageView(umbrellaView, x2 + x4, y2 + advertOffset, x4 + x8, y2);
					if (ID == WeatherModel.LAS)
						positionImageView(umbrellaView, x2 + x8, y2 + advertOffset, x4 + x8, y2);
					if (ID == WeatherModel.BOY)
						positionImageView(umbrellaView, x2 + x8, y2 + advertOffset, x4 + x8, y2);
					if (ID == WeatherModel.GRL)
						positionImageView(umbrellaView, x2 + x8, y2 + advertOffset, x4 + x8, y2);
	            }
	
				string = viewImages[7];		    			
				if (string == null || string.length() == 4)
				{
					umbrellaView.setVisibility(View.INVISIBLE);
				}
				else
				{
					if (lastUmbrella != characterCode)
					{
						WeatherModel.loadImageFromAssets("Clothes/" + string + ".png", umbrellaView);
						lastUmbrella = characterCode;
					}	    				
					umbrellaView.setVisibility(View.VISIBLE);
				}
				
				if (neckView == null)
	    		{
        	   		// Neck layer key reset; it reloads only when characterCode changes, like
        	   		// glasses.
        	   		lastScarf = -1;
		    		
        	   		if (ID == WeatherModel.DAD)
        	   			neckView = initImageView(x4 + x8, y4 + y16 + advertOffset, x4, y4);
					if (ID == WeatherModel.MUM)
						neckView = initImageView(x4 + x8, y4 + y16 + advertOffset, x4, y4);
					if (ID == WeatherModel.LAD)
						neckView = initImageView(x4 + x8, y4 + y16 + advertOffset, x4, y4);
					if (ID == WeatherModel.LAS)
						neckView = initImageView(x4 + x8, y4 + y8 + advertOffset, x4, y4);
					if (ID == WeatherModel.BOY)
						neckView = initImageView(x4 + x8, y2 + advertOffset, x4, y4);
					if (ID == WeatherModel.GRL)
						neckView = initImageView(x4 + x8, y2 + advertOffset, x4, y4);
	            }
	            else if (lastCharacter != characterCode)
	            {
	        	   	if (ID == WeatherModel.DAD)
	        	   		positionImageView(neckView, x4 + x8, y4 + y16 + advertOffset, x4, y4);
					if (ID == WeatherModel.MUM)
						positionImageView(neckView, x4 + x8, y4 + y16 + advertOffset, x4, y4);
					if (ID == WeatherModel.LAD)
						positionImageView(neckView, x4 + x8, y4 + y16 + advertOffset, x4, y4);
					if (ID == WeatherModel.LAS)
						positionImageView(neckView, x4 + x8, y4 + y8 + advertOffset, x4, y4);
					if (ID == WeatherModel.BOY)
						positionImageView(neckView, x4 + x8, y2 + advertOffset, x4, y4);
					if (ID == WeatherModel.GRL)
						positionImageView(neckView, x4 + x8, y2 + advertOffset, x4, y4);
	            }

				string = viewImages[10];
				if (string == null || string.length() == 4)
				{
					neckView.setVisibility(View.INVISIBLE);
				}
				else
				{
					if (lastScarf != characterCode)
		    		{
						WeatherModel.loadImageFromAssets("Clothes/" + string + ".png", neckView);
						lastScarf = characterCode;
		    		}
					neckView.setVisibility(View.VISIBLE);
				}
				
				if (suncreamView == null)
	    		{
        	   		// Suncream key reset. DAD gets a quarter-width rectangle and the other
        	   		// characters get three-eighths width.
        	   		lastSuncream = -1;
        	   		
        	   		if (ID == WeatherModel.DAD)
        	   			suncreamView = initImageView(0.0f, y2 + advertOffset, x4, y4);
					if (ID == WeatherModel.MUM)
						suncreamView = initImageView(0.0f, y2 + advertOffset, x4 + x8, y4);
					if (ID == WeatherModel.LAD)
						suncreamView = initImageView(0.0f, y2 + advertOffset, x4 + x8, y4);
					if (ID == WeatherModel.LAS)
						suncreamView = initImageView(0.0f, y2 + advertOffset, x4 + x8, y4);
					if (ID == WeatherModel.BOY)
						suncreamView = initImageView(0.0f, y2 + advertOffset, x4 + x8, y4);
					if (ID == WeatherModel.GRL)
						suncreamView = initImageView(0.0f, y2 + advertOffset, x4 + x8, y4);
	            }
	            else if (lastCharacter != characterCode)
	            {
	        	   	if (ID == WeatherModel.DAD)
	        	   		positionImageView(suncreamView, 0.0f, y2 + advertOffset, x4, y4);
					if (ID == WeatherModel.MUM)
						positionImageView(suncreamView, 0.0f, y2 + advertOffset, x4 + x8, y4);
					if (ID == WeatherModel.LAD)
						positionImageView(suncreamView, 0.0f, y2 + advertOffset, x4 + x8, y4);
					if (ID == WeatherModel.LAS)
						positionImageView(suncreamView, 0.0f, y2 + advertOffset, x4 + x8, y4);
					if (ID == WeatherModel.BOY)
						positionImageView(suncreamView, 0.0f, y2 + advertOffset, x4 + x8, y4);
					if (ID == WeatherModel.GRL)
						positionImageView(suncreamView, 0.0f, y2 + advertOffset, x4 + x8, y4);
	            }

				string = viewImages[11];
				if (string == null || string.length() == 4)
				{
					suncreamView.setVisibility(View.INVISIBLE);
				}				
				else
				{
					if (lastSuncream != characterCode)
					{
						WeatherModel.loadImageFromAssets("Clothes/" + string + ".png", suncreamView);
						lastSuncream = characterCode;
					}
					suncreamView.setVisibility(View.VISIBLE);
				}

				// These keys must be written after every layer block, because each block above
				// compares against the previous pass's lastCharacter and the window checks use
				// lastForecast and lastTree.
				bViewIsDay = location.isDaytime;
				lastForecast = WeatherModel.getForecast(location.dayToDisplay);
				lastTree = WeatherModel.getTreeBend();
				lastCharacter = characterCode;
			}
		}
    	
		// Newly added layers land on top of the child list, so the fixed labels, buttons and
		// panels are pushed back above them.
		setZOrder();
    	    	    	
    	return true;
    }
    
    /**
     * Once-a-second work, done only while this page is the active location. updateClock rebuilds
     * the page when the data is due, the units or date changed, or reconstruction was requested,
     * and then refreshes the clock text, the AM/PM markers, WeatherModel.isMorning and the label
     * countdown. The fetch tasks also call it while they point activeLocation at this page, so the
     * guard passes there.
     */
    void updateClock()
    {
    	if (stopTheClock == false && WeatherModel.activeLocation == controllerID)
    	{
    		Location location = WeatherModel.getLocationForID(controllerID);
    		if (WeatherModel.isInSettingsScreen == false) {
		    	// Any of these conditions closes the weekly overview and clears the per-location
		    	// flags before refetching, so the same change does not trigger again on the next
		    	// tick.
		    	if (WeatherModel.weatherHandler.isTimeToUpdate(location) || WeatherModel.changedUnits[controllerID] || WeatherModel.changedDate[controllerID] || WeatherModel.needsViewReconstruction[controllerID])
		    	{
		    		Log.v("Weather Wear", "**** Updating view number = " + controllerID);
		    		scrollWeek.setVisibility(View.INVISIBLE);
		    		darkOverlay.setVisibility(View.INVISIBLE);
					WeatherModel.adView.setVisibility(View.VISIBLE);
					
		    		WeatherModel.changedDate[controllerID] = false;
		    		WeatherModel.changedUnits[controllerID] = false;
		    		WeatherModel.dismissOverview[controllerID] = false;
		    		
		    		fillInAllViews();
		    		setZOrder();
		    	}
		    	else if (WeatherModel.dismissOverview[controllerID])
		    	{
					scrollWeek.setVisibility(View.INVISIBLE);
					darkOverlay.setVisibility(View.INVISIBLE);
					WeatherModel.adView.setVisibility(View.VISIBLE);

		    		WeatherModel.changedDate[controllerID] = false;
		    		WeatherModel.changedUnits[controllerID] = false;
		    		WeatherModel.dismissOverview[controllerID] = false;
		    	}
		    	// The help overlay is enabled once; after that isEnabled is true and the block is
		    	// skipped.
		    	if (WeatherModel.showHelpOverlay && WeatherModel.helpView.isEnabled() == false)
		    	{
		    		WeatherModel.helpView.setClickable(true);
		    		WeatherModel.helpView.setEnabled(true);
		    		WeatherModel.helpView.setVisibility(View.VISIBLE);
		    	}
    		}
    		
		    if (location != null && location.forecast != Location.UNKNOWN)
		    {
		    	String string;
		    	
		    	Date date = new Date();
		    	// Local time at the location is the device's current time plus timeDifference
		    	// seconds; a timeDifference of 3600 shows the time one hour ahead.
		    	Date date1 = new Date(date.getTime() + location.timeDifference * 1000);
		    	if (WeatherModel.is24Hour)
		    	{
		    		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		    		string = sdf.format(date1);
		    	}	
		    	else 
		    	{
		    		string = DateFormat.format("hh:mm a",date1).toString();
		    	}
		    	
		    	if (WeatherModel.is24Hour)
		    	{
		    		// The hour is read from the first two characters of "HH:mm", and only hours
		    		// above 12 count as afternoon. "13:05" sets isMorning false, while "12:30"
		    		// leaves it true.
		    		String hourstring = string.substring(0, 2);
			    	if (WeatherModel.weatherHandler.stringToInt(hourstring) > 12)
	    				WeatherModel.isMorning = false;
		    		else
		    			WeatherModel.isMorning = true;

    				AMview.setVisibility(View.INVISIBLE);
    				PMview.setVisibility(View.INVISIBLE);
		    		// The leading space pads the 24-hour text.
		    		string = " " + string;    		    		
		    	}
		    	else
		    	{
			    	// "hh:mm a" gives text such as "03:07 PM". The marker from index 6 on is
			    	// compared without case to "PM", and any other marker shows AM.
			    	if (string.substring(6).compareToIgnoreCase("PM") == 0)
					{
	    				WeatherModel.isMorning = false;
	    				AMview.setVisibility(View.INVISIBLE);
	    				PMview.setVisibility(View.VISIBLE);
					}
			    	else
			    	{
			    		WeatherModel.isMorning = true;
			    		AMview.setVisibility(View.VISIBLE);
			    		PMview.setVisibility(View.INVISIBLE);
			    	}
			    	
	    	    	// A leading zero hour is removed and padded with two spaces: "03:07 PM"
	    	    	// becomes "3:07" and then "  3:07". "11:20 AM" keeps its first five
	    	    	// characters, "11:20".
	    	    	if (string.startsWith("0") == true)
			    	{
			    		string = string.substring(1, 5);
			    		string = "  " + string;			    		
			    	}
			    	else {
			    		string = string.substring(0, 5);
			    	}
		    	}		    	
		    	timeLabel.setText(string);		   			        
		    	
		    	// The countdown only ticks while this page is active and its forecast is known, so
		    	// the label can stay up longer than its nominal seconds.
		    	if (updateTimer > 0)
		    	{
		    		updateTimer--;
		    		if (updateTimer == 0)
		    			WeatherModel.updatingLabel[controllerID].setVisibility(View.INVISIBLE);
		    	}
		    	
		    	// While the run count is exactly 10, the eleventh tick takes rateMeTimer to 11,
		    	// which shows the dialog. Incrementing numTimesAppRun then makes this test fail,
		    	// so the dialog appears once.
		    	if (WeatherModel.numTimesAppRun == 10)
		    	{
		    		rateMeTimer += 1.0f;
		    		if (rateMeTimer > 10.0f)
		    		{
		    			WeatherModel.showFeedbackDialog();
		    			WeatherModel.numTimesAppRun++;
		    		}
		    	}
			}
			else
			{	
				// Placeholder when there is no location or the forecast is unknown.
				timeLabel.setText("--:--");
			}
    	}
    }

	/**
	 * Full-size image stretched with FIT_XY and added as a new child on each call.
	 */
	private BackgroundImageView initBackgroundImageView() {
		BackgroundImageView imageV = new BackgroundImageView(WeatherModel.parent);
		imageV.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams imageViewLayoutParams = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageV.setLayoutParams(imageViewLayoutParams);
		addView(imageV);  
		return imageV;
	}
	
	/**
	 * Full-parent image view stretched to fill the layout and added as a new child.
	 */
	private ImageView initImageView() {
		ImageView imageV = new ImageView(WeatherModel.parent);
		imageV.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams imageViewLayoutParams = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageV.setLayoutParams(imageViewLayoutParams);
		addView(imageV);  
		return imageV;
	}
	
	/**
	 * Floats are truncated to whole pixels; x and y become left and top margins. Each call adds
	 * another child, so callers keep the result and later use positionImageView instead of calling
	 * this again.
	 */
	private ImageView initImageView(float x, float y, float width, float height) {
		ImageView imageV = new ImageView(WeatherModel.parent);
		imageV.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams imageViewLayoutParams = 
				new RelativeLayout.LayoutParams((int)(width), (int)(height));
        imageViewLayoutParams.topMargin = (int)(y);
        imageViewLayoutParams.leftMargin = (int)(x);
        imageV.setLayoutParams(imageViewLayoutParams);
        imageViewLayoutParams.alignWithParent = true;
		addView(imageV);  
		return imageV;
	}
	
	/**
	 * Moves an existing view by giving it new layout params without adding it again; the same x,
	 * y, width and height rules as initImageView apply.
	 */
	private void positionImageView(ImageView imageV, float x, float y, float width, float height) {
		RelativeLayout.LayoutParams imageViewLayoutParams = 
				new RelativeLayout.LayoutParams((int)(width), (int)(height));
        imageViewLayoutParams.topMargin = (int)(y);
        imageViewLayoutParams.leftMargin = (int)(x);
        imageV.setLayoutParams(imageViewLayoutParams);
        imageViewLayoutParams.alignWithParent = true;
	}
	
	/**
	 * Font selection: bold uses androidFont in bold and wins over digital, digital uses
	 * digitalFont, and otherwise androidFont is used plain. Text size is passed in dip after
	 * WeatherModel.getFontSize adjusts it.
	 */
	private TextView initTextView(String str, int textSize, boolean bold, boolean digital, float x, float y, float width, float height) {
		TextView textV = new TextView(WeatherModel.parent);
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams((int)(width), (int)(height));
        textViewLayoutParams.topMargin = (int)(y);
        textViewLayoutParams.leftMargin = (int)(x);
        textV.setLayoutParams(textViewLayoutParams);
        textV.setGravity(Gravity.CENTER_HORIZONTAL);
        textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, WeatherModel.getFontSize(WeatherModel.parent, textSize));
        if (bold)
        	textV.setTypeface(WeatherModel.androidFont, Typeface.BOLD);
        else if (digital == false)
        	textV.setTypeface(WeatherModel.androidFont, Typeface.NORMAL);
        else
        	textV.setTypeface(WeatherModel.digitalFont, Typeface.NORMAL);
        textV.setText(str);
		addView(textV);
		return textV;
	}
	
	/**
	 * WebView sized and placed like the other views, with its default font size taken from
	 * WeatherModel.getFontSize.
	 */
	private WebView initWebView(int textSize, float x, float y, float width, float height) {
		WebView textV = new WebView(WeatherModel.parent);
		WebSettings webSettings = textV.getSettings();	
		webSettings.setDefaultFontSize(WeatherModel.getFontSize(WeatherModel.parent, textSize));
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams((int)(width), (int)(height));
        textViewLayoutParams.topMargin = (int)(y);
        textViewLayoutParams.leftMargin = (int)(x);
        textV.setLayoutParams(textViewLayoutParams);
		addView(textV);
		return textV;
	}
	
	/**
	 * Each bringToFront moves that child to the top, so the call order is the stacking order from
	 * bottom to top: torso above legwear, then the labels and buttons, then the overlay, and the
	 * panels topmost. Clothing layers not named here keep their creation order beneath.
	 */
	private void setZOrder() {		
		if (legwearView != null)
			legwearView.bringToFront();
    	if (torsoView != null)
			torsoView.bringToFront();
    	locationLabel.bringToFront();
		whiteBoardField.bringToFront();
    	AMview.bringToFront();
    	PMview.bringToFront();
    	timeLabel.bringToFront();
		settingsButton.bringToFront();
		refreshButton.bringToFront();
		WeatherModel.updatingLabel[controllerID].bringToFront();
		darkOverlay.bringToFront();
		if (detailView != null)
			detailView.bringToFront();
		if (scrollWeek != null)
			scrollWeek.bringToFront();
		if (clothesListView != null)
    		clothesListView.bringToFront();						
	}
	
	/**
	 * Stops the clock and drops this page's view references. updateClock tests stopTheClock first,
	 * so a tick already queued touches none of the nulled fields. The panels are asked to free
	 * their own content and are emptied.
	 */
	public void deallocateAll()
	{
		stopTheClock = true;
		backgroundView = null;
	    windowView1 = null;
	    windowView2 = null;
	    windowView3 = null;
	    windowView4 = null;
	    
	    characterView = null;
	    glassesView = null;
	    hairView = null;
	    legwearView = null;
	    glovesView = null;
	    neckView = null;
	    umbrellaView = null;
	    torsoView = null;
	    shoesView = null;
	    suncreamView = null;
	    
	    AMview = null;
	    PMview = null;
	        
	    locationLabel = null;
	    whiteBoardField = null;
	    timeLabel = null;
	    
	    settingsButton = null;
	    refreshButton = null;
	    
		darkOverlay = null;

		detailView.deallocateAll();
		detailView.removeAllViews();
		
		weekView.deallocateAll();
		weekView.removeAllViews();
		
		scrollWeek.removeAllViews();
		
		clothesListView.deallocateAll();
		clothesListView.removeAllViews();
				
	    lastTorsoImage = null;
	    lastLegsImage = null;
	    lastShoesImage = null;
	    lastHairImage = null;
	}
    
	/**
	 * Fetches weather data off the UI thread and then the local time, but only when the data step
	 * returns 0 or 1. Results outside 0 to 1 are reported through showError, and the whiteboard
	 * then shows that no data is available.
	 */
	private class DownloadWebPageTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * Runs off the UI thread: it brings the weather data up to date and, only if that step
		 * returns 0 or 1, fetches the local time. The code travels back as a string.
		 */
		@Override
		protected String doInBackground(Void... voids) {
			int result = WeatherModel.weatherHandler.makeWeatherDataCurrent(WeatherModel.locations[controllerID]);	
			if (result == 1 || result == 0)
				result = WeatherModel.weatherHandler.getLocalTime(WeatherModel.locations[controllerID]);
			
			return "" + result;
		}
		
		/**
		 * Runs on the UI thread with this page set as the active location, so getCurrentLocation
		 * and getForecastHTMLString answer for it, and the previous location is restored at the
		 * end.
		 */
		protected void onPostExecute(String result) {
			int saveTheActiveLoc = WeatherModel.activeLocation;
			WeatherModel.activeLocation = controllerID;
			
			int iResult = 0;
			if (result.length() > 0)
			{
				iResult = Integer.parseInt(result);
			}
			if (iResult > 1 || iResult < 0)
			{
				WeatherModel.weatherHandler.showError(iResult, WeatherModel.locations[controllerID]);	
				WeatherModel.updatingLabel[controllerID].setVisibility(View.INVISIBLE);
				// On failure the whiteboard still loads the forecast HTML; the class comment
				// describes it as showing that no data is available.
				whiteBoardField.loadDataWithBaseURL(null, WeatherModel.getForecastHTMLString(), "text/html", "utf-8", null);
			}
			else
			{
	    		// Clock before images: updateClock sets WeatherModel.isMorning, which the view
	    		// data read afterwards may use.
	    		updateClock();
	    		updateImagesAndViews();
	    		String html = WeatherModel.getForecastHTMLString();
	    	    whiteBoardField.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	    	
	    	    Location location = WeatherModel.getCurrentLocation();
	    		locationLabel.setText(location.city);
	    		
	    		needsUpdate = false;
	    		WeatherModel.updatingLabel[controllerID].setVisibility(View.INVISIBLE);
	    		weekView.refresh();
	    		clothesListView.refresh();
	    		// The scroll waits until after the next layout so that getTop returns a real
	    		// offset. Each day uses child index day * 2 of the weekly view; day 3 scrolls to
	    		// child 6.
	    		scrollWeek.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				int daytodisplay = WeatherModel.getDayToDisplay();
	    				scrollWeek.scrollTo(0, weekView.getChildAt(daytodisplay*2).getTop());
	    			}
	    			});
	    		detailView.refresh();
	    		setZOrder();
			}
			WeatherModel.activeLocation = saveTheActiveLoc;
		}
    }
	
	private class GetLocalTimeFromServerTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... voids) {
			// Only the local time is fetched here; the forecast data was current when
			// fillInAllViews chose this task.
			int result = WeatherModel.weatherHandler.getLocalTime(WeatherModel.locations[controllerID]);
			
			return "" + result;
		}
		
		/**
		 * Unlike the download task, an error here is shown but the refresh still goes ahead. The
		 * city is read directly from locations[controllerID] instead of through
		 * getCurrentLocation.
		 */
		protected void onPostExecute(String result) {
			int savedLocationNum = WeatherModel.activeLocation;
			WeatherModel.activeLocation = controllerID;
			
			int iResult = Integer.parseInt(result);
			if (iResult > 1 || iResult < 0)
			{
				WeatherModel.weatherHandler.showError(iResult, WeatherModel.locations[controllerID]);
			}

			
			updateClock();	    		
			updateImagesAndViews();
	    	String html = WeatherModel.getForecastHTMLString();
	    	whiteBoardField.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	    		
	    	locationLabel.setText(WeatherModel.locations[controllerID].city);
	    		
	    	needsUpdate = false;
	    	weekView.refresh();
	    	clothesListView.refresh();
	    	// Same deferred scroll as the download task: it waits for layout, then scrolls to
	    	// child index day * 2.
	    	scrollWeek.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			int daytodisplay = WeatherModel.getDayToDisplay();
	    	    	scrollWeek.scrollTo(0, weekView.getChildAt(daytodisplay*2).getTop());
	    		}
	    	});
	    	detailView.refresh();

			WeatherModel.activeLocation = savedLocationNum;
		}
    }
}
