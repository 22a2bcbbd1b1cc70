/*
 * Builds the whole settings screen in code inside a scroll view: a top row with an add button and
 * a title, a drag-and-drop list of the saved locations, placeholder rows for free slots, a
 * hot/cold row, a bias slider, and rows that open character select, preferences and help. All
 * state lives in WeatherModel's static fields; this view reads them to build itself and writes
 * back on delete, reorder and slider moves. Each time the window regains focus, for example after
 * a search dialog or another activity closes, it rebuilds the list source and then the entire view
 * tree, so changes made elsewhere appear. The context must be an Activity, and a FragmentActivity
 * for the add button, because it is cast to both.
 */
package com.galnodex.weatherwearfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsLayout extends RelativeLayout implements  SeekBar.OnSeekBarChangeListener, com.galnodex.weatherwearfree.DragNDropListView.OnItemDragNDropListener
{
    /**
     * Upper bound on saved locations; it caps the add button and sets how many placeholder rows
     * are shown.
     */
    private static final int MAX_LOCATIONS = 3;

	private DragNDropListView locationList;
	/**
	 * X of the last touch on the list, stored by the list's touch listener before the item click
	 * fires, so the click handler can tell a left-edge tap.
	 */
	private int touchPositionX;
    /**
     * Row index of the last clicked item, kept so the removal dialog's yes callback knows which
     * location to delete.
     */
    private int tableRow;
    private TextView titleText;
	private SeekBar mSeekBar;
    /**
     * First child of the row picked for removal; it is greyed while the dialog is open and reset
     * to white if the user declines.
     */
    private View mClickedView;
    private View mCharView;
    private View mPrefsView;
    private View mHelpView;
	 
    /**
     * One single-key map per location, refilled from WeatherModel by initList and shared with the
     * adapter, which reads the "location" key.
     */
    List<Map<String,String>> locationSource = new ArrayList<Map<String,String>>();			
	DragNDropSimpleAdapter simpleAdpt;
    private Context mContext;
    private Button addButton;

	public SettingsLayout(Context context)
	{
		super(context); 
		mContext=context;
		init();
	}
 	    
	public SettingsLayout(Context context,  AttributeSet attrs) 
	{
		super(context, attrs);
		mContext=context;
		init();
	}
	
	public SettingsLayout(Context context, AttributeSet attrs,  int defStyle) 
	{
        super(context, attrs, defStyle);
		mContext=context;
        init();
    }

	/**
	 * Rebuilds every child view from scratch, so calling it again, as onWindowFocusChanged does,
	 * replaces the earlier tree instead of adding to it. Sizes scale with
	 * WeatherModel.widthFactor; with a factor of 1.5, paddingEnds is 12 px and the add button is
	 * 150 px wide.
	 */
	public void init()
	{
		this.removeAllViews();
		int paddingEnds=(int)(8*WeatherModel.widthFactor);

        ScrollView scroller=new ScrollView(this.mContext);
        scroller.setBackgroundColor(Color.TRANSPARENT);
        this.addView(scroller);
	    LinearLayout masterlayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams masterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		masterlayout.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(masterlayout,masterParams);

        //top row holding the add button and the caption
        RelativeLayout toprowlayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams masterParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        masterParams1.setMargins(0, 0, 0, paddingEnds);
        masterlayout.addView(toprowlayout,masterParams1);

        //plus button
        addButton=new Button(mContext);
        addButton.setClickable(true);
        addButton.setText("+");
        addButton.setBackgroundColor(0xFF66FFAA);
        addButton.setTextAppearance(WeatherModel.parent, R.style.ButtonFontStyle);
        addButton.setWidth((int)(100*WeatherModel.widthFactor));
        // DOWN darkens the button and UP restores its colour and acts. Returning false lets the
        // button go on handling the events itself.
        addButton.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                    addButton.setBackgroundColor(0xFF008822);
                if(event.getAction()==MotionEvent.ACTION_UP)
                {
                    addButton.setBackgroundColor(0xFF66FFAA);
                    // At the limit an alert is shown; otherwise a LocationSearch dialog opens
                    // through the support fragment manager, which is why the context must be a
                    // FragmentActivity.
                    if(WeatherModel.locations.length==MAX_LOCATIONS)
                    {
                        new AlertDialog.Builder(mContext)
                                .setTitle("Max locations reached")
                                .setMessage("There are no free location slots. Remove a location to free up a slot.")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                                {

                                    public void onClick(DialogInterface dialog, int which)
                                   {
                                   }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    }
                    else
                    {
                        DialogFragment dialog=new LocationSearch();
                        dialog.show(((FragmentActivity)mContext).getSupportFragmentManager(), "LocationSearch");
                    }
                }
                return false;
            }
        });
        RelativeLayout.LayoutParams masterParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toprowlayout.addView(addButton,masterParams2);


        titleText = new TextView(mContext);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setBackgroundColor(Color.TRANSPARENT);
        titleText.setTextSize(WeatherModel.getFontSize(WeatherModel.parent,20));
        titleText.setText("Settings");
        RelativeLayout.LayoutParams masterParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toprowlayout.addView(titleText,masterParams4);

        initList();
        locationList = new DragNDropListView(mContext);
		LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tableLayoutParams.setMargins(0,paddingEnds, 0, 0);
		locationList.setLayoutParams(tableLayoutParams);
		// Returns false so the list still receives the touch and can go on to report an item click
		// using the stored X.
		locationList.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				touchPositionX=(int)event.getX();
				return false;
			}
		});
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                tableRow=position;

                //delete if touch on left side of screen
							if(touchPositionX<=60 && WeatherModel.locations.length>position)
							{
								mClickedView=((ViewGroup)view).getChildAt( 0 );
								(mClickedView).setBackgroundColor(Color.GRAY);
								new AlertDialog.Builder(mContext)
								    .setTitle("Remove location")
								    .setMessage("Remove " + WeatherModel.locations[position].city + "?")
								    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
								    {

								        public void onClick(DialogInterface dialog, int which)
								        {
                                            // Uses tableRow, captured at click time, because
                                            // position belongs to the click handler and the dialog
                                            // answers later.
                                            WeatherModel.deleteLocationAtIndex(tableRow);
								        }
								     })
								     .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
								     {

								        public void onClick(DialogInterface dialog, int which)
								        {
								        	mClickedView.setBackgroundColor(Color.WHITE);
								        }
								     })
								     .setIcon(android.R.drawable.ic_dialog_alert)
								     .show();
                                    }
			}
		});  
				
        // Map the "location" key of each entry to the row's text view
        simpleAdpt = new DragNDropSimpleAdapter(mContext,locationSource,R.layout.row, new String[] {"location"}, new int[] {R.id.textCol}, R.id.handler);
		// The adapter must be attached before the height pass below, which returns early when the
		// list has no adapter.
		locationList.setDragNDropAdapter(simpleAdpt);

		setListViewHeightBasedOnChildren(locationList ,this.mContext);
		masterlayout.addView(locationList);
		locationList.setOnItemDragNDropListener(this);// set dragndrop listener


        //add future location rows if not all slots used
        int dummyRowSize=MAX_LOCATIONS-WeatherModel.locations.length; //max is 3
        if(dummyRowSize>0 && dummyRowSize<=MAX_LOCATIONS)
        {
            for(int k=0;k<dummyRowSize;k++)
            {
                View layout = ((Activity)mContext).getLayoutInflater().inflate(R.layout.dummyrow, null);
                masterlayout.addView(layout);
            }
        }

		//hot cold row
		View layout = ((Activity)mContext).getLayoutInflater().inflate(R.layout.hotcoldrow, null);
		masterlayout.addView(layout);

		//bias slider
	    LinearLayout.LayoutParams masterParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        masterParams3.setMargins(0, paddingEnds, 0, 0);
        mSeekBar=new SeekBar(mContext);
        mSeekBar.setMax(100);
        // Inverse of the slider mapping: a bias of 1.0 gives progress round(0.5 * 100) = 50, and
        // the 0.5 to 1.5 bias range covers the whole 0 to 100 bar.
        mSeekBar.setProgress(Math.round((WeatherModel.biasValue-0.5f)*100.0f));
        mSeekBar.setOnSeekBarChangeListener(this);
		masterlayout.addView(mSeekBar,masterParams3);

        //character select

        View charLayout = ((Activity)mContext).getLayoutInflater().inflate(R.layout.charselect, null);
        mCharView=charLayout.findViewById(R.id.charrow);
        // The row is greyed as touch feedback before CharacterSelectActivity starts; when focus
        // returns, init rebuilds the row and the image shows the new choice.
        charLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCharView.setBackgroundColor(Color.GRAY);
                Intent charActivity = new Intent(mContext, CharacterSelectActivity.class);
                mContext.startActivity(charActivity);
            }
        });
        ImageView charImage=(ImageView)charLayout.findViewById(R.id.imageCol);
        // The picture follows the current WeatherModel age, sex and race values through
        // getCharacterImageResourceID.
        charImage.setImageResource(getCharacterImageResourceID());
        charImage.setScaleType(ImageView.ScaleType.FIT_XY);
        masterlayout.addView(charLayout);


        //Preferences select

        View prefsLayout = ((Activity)mContext).getLayoutInflater().inflate(R.layout.preferencerow, null);
        mPrefsView=prefsLayout.findViewById(R.id.prefsrow);
        prefsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPrefsView.setBackgroundColor(Color.GRAY);
                Intent preferences = new Intent(mContext, Preferences.class);
                mContext.startActivity(preferences);
            }
        });

        masterlayout.addView(prefsLayout);



        //help

        View helpLayout = ((Activity)mContext).getLayoutInflater().inflate(R.layout.preferencerow, null);
        mHelpView=helpLayout.findViewById(R.id.prefsrow);
        helpLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mHelpView.setBackgroundColor(Color.GRAY);
                Intent helpActivity = new Intent(mContext, HelpActivity.class);
                mContext.startActivity(helpActivity);
            }
        });
        TextView helpText=(TextView)helpLayout.findViewById(R.id.ptextCol);
        helpText.setText("Help");
        masterlayout.addView(helpLayout);



	}


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Only on gaining focus: the source list is refilled from WeatherModel, and then init
        // builds a new view tree and a new adapter over that same list.
        if(hasWindowFocus)
        {
            initList();
            simpleAdpt.notifyDataSetChanged();
            init();
        }
    }

    @Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Maps progress 0 to 100 onto bias 0.5 to 1.5; for example, 25 gives 0.75. Every page's
		// changedUnits flag is then set.
		WeatherModel.biasValue=(progress/100.0f)+0.5f;
        for(int i=0;i<WeatherModel.MAX_POSSIBLE_LOCATIONS;i++)
			WeatherModel.changedUnits[i]=true;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{}

	/**
	 * Repeats the mapping from onProgressChanged with the final thumb position, so the model ends
	 * on the value where the user let go.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		int progress = seekBar.getProgress();
		WeatherModel.biasValue=(progress/100.0f)+0.5f;
        for(int i=0;i<WeatherModel.MAX_POSSIBLE_LOCATIONS;i++)
			WeatherModel.changedUnits[i]=true;
	}

    /**
     * Clears before refilling so repeated calls mirror WeatherModel exactly, with no duplicates,
     * in the model's order.
     */
    private void initList()
    {
        locationSource.clear();
        for(int i=0;i<WeatherModel.locations.length;i++)
        {
            String s = WeatherModel.getCityStringForIndex(i);
            locationSource.add(createLocationEntry("location", s));
        }
    }


    /**
     * The key passed in must match the "location" key the adapter maps to the row's text view, or
     * rows show no text.
     */
    private HashMap<String,String> createLocationEntry(String key,String name)
    {
        HashMap<String,String> locationEntry = new HashMap<String,String>();
        locationEntry.put(key, name);
        return locationEntry;
    }
        
    /**
     * Gives the list a fixed height that fits all its rows, so the outer scroll view scrolls the
     * whole page instead of the list scrolling inside it. Each row is measured through the adapter
     * with an unspecified height and padded by heightFactor: 15 px on small or normal screens, 30
     * px otherwise. Dividers come only between rows; two rows of 80 px on a normal screen with 1
     * px dividers give (80 + 15) * 2 + 1 = 191 px.
     */
    public static void setListViewHeightBasedOnChildren(DragNDropListView listView,Context mContext) 
    {
        DragNDropSimpleAdapter listAdapter = (DragNDropSimpleAdapter)listView.getAdapter(); 
        if (listAdapter == null)
            return;
    
        int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null; 
        int heightFactor=30;
        int screenSize=mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || screenSize==Configuration.SCREENLAYOUT_SIZE_NORMAL)
			heightFactor=15;
        for (int i = 0; i < listAdapter.getCount() ; i++) 
        {
            // Passes the previous row view back as the recycle candidate, so the adapter may reuse
            // one view for every measurement.
            view = listAdapter.getView(i,view,listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);   
            totalHeight += (view.getMeasuredHeight()+heightFactor);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider count at zero for an empty list; the total is then 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)); 
        listView.setLayoutParams(params); 
        listView.requestLayout();
    }
	
	@Override
	public void onItemDrag(DragNDropListView parent, View view,
			int position, long id) {
		
	}

	@Override
    public void onItemDrop(DragNDropListView parent, View view,
    						int startPosition, int endPosition, long id) {
		
        // A drop on its own slot changes nothing; otherwise the model moves the location and makes
        // its new slot the active one.
        if (startPosition != endPosition)
        {
            WeatherModel.moveLocation(startPosition,endPosition);
            WeatherModel.setActiveLocation(endPosition); 
        }
    }

    /**
     * Picks the drawable from ageRange (ADULT, TEEN, or anything else), isMale and race. Race 1 to 3
     * selects variants 1 to 3; any other race value gets variant 4.
     */
    public int getCharacterImageResourceID()
    {
        if(WeatherModel.ageRange==WeatherModel.ADULT)//dad/mum
        {
            if(WeatherModel.isMale)
            {
                switch(WeatherModel.race)
                {
                    case 1:
                        return R.drawable.dad1;
                    case 2:
                        return R.drawable.dad2;
                    case 3:
                        return R.drawable.dad3;
                    default:
                        return R.drawable.dad4;
                }
            }
            else
            {
                switch(WeatherModel.race)
                {
                    case 1:
                        return R.drawable.mum1;
                    case 2:
                        return R.drawable.mum2;
                    case 3:
                        return R.drawable.mum3;
                    default:
                        return R.drawable.mum4;
                }
            }
        }
        // Age values other than ADULT and TEEN fall through to the child images below.
        if(WeatherModel.ageRange==WeatherModel.TEEN)//lad
        {
            if(WeatherModel.isMale)
            {
                switch(WeatherModel.race)
                {
                    case 1:
                        return R.drawable.lad1;
                    case 2:
                        return R.drawable.lad2;
                    case 3:
                        return R.drawable.lad3;
                    default:
                        return R.drawable.lad4;
                }
            }
            else
            {
                switch(WeatherModel.race)
                {
                    case 1:
                        return R.drawable.las1;
                    case 2:
                        return R.drawable.las2;
                    case 3:
                        return R.drawable.las3;
                    default:
                        return R.drawable.las4;
                }
            }
        }

        // Any ageRange other than ADULT or TEEN ends up here.
        if(WeatherModel.isMale)//boy
        {
            switch(WeatherModel.race)
            {
                case 1:
                    return R.drawable.boy1;
                case 2:
                    return R.drawable.boy2;
                case 3:
                    return R.drawable.boy3;
                default:
                    return R.drawable.boy4;
            }
        }
        else
        {
            switch(WeatherModel.race)
            {
                case 1:
                    return R.drawable.girl1;
                case 2:
                    return R.drawable.girl2;
                case 3:
                    return R.drawable.girl3;
                default:
                    return R.drawable.girl4;
            }
        }

    }
    
       

}
