/*
 * Main activity: records screen size and scale factors in WeatherModel, initialises the model, and
 * shows one pager page per saved location, at least one, each built by a PlaceholderFragment
 * around a WWRelativeLayout. The pager, its adapter, the help overlay view and the ad banner are
 * stored in WeatherModel's static fields, so other code can reach them; the page listener keeps
 * WeatherModel.activeLocation on the visible page. A splash dialog covers start-up for three
 * seconds, the action bar menu opens SettingsActivity, and lifecycle calls are passed on to the
 * banner.
 */
package com.galnodex.weatherwearfree;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class WWFActivity extends Activity {

    /**
     * Creates pages on demand from WeatherModel.locations; fragments are not kept between adapter
     * refreshes.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            //Create a new fragment and return it.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Never returns 0, so the pager still has one page when no location is saved.
            return (WeatherModel.locations.length > 0) ? WeatherModel.locations.length : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // The first three positions have their own titles; any later position shares
            // title_other.
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
            }
            return getString(R.string.title_other).toUpperCase(l);
        }

        //always recreate pages so removed or moved locations are refreshed
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        View mainLayoutView;
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments bundle so the fragment can read it in
            // onCreateView after Android re-creates it.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            mainLayoutView = inflater.inflate(R.layout.main_view, container, false);
            WWRelativeLayout lay = (WWRelativeLayout) mainLayoutView.findViewById(R.id.mainlayout);
            // Sets the zero-based location index before initialise(), so the layout knows which
            // location to show when it builds.
            lay.setID(getArguments().getInt(ARG_SECTION_NUMBER) - 1);
            lay.initialise();
            return mainLayoutView;
         }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Only a fragment whose view was created holds a layout to free; the layout is fetched
            // before the reference is dropped, then deallocated and emptied.
            if (mainLayoutView != null) {
                WWRelativeLayout lay = (WWRelativeLayout) mainLayoutView.findViewById(R.id.mainlayout);
                mainLayoutView = null;
                lay.deallocateAll();
                lay.removeAllViews();
            }
        }
    }

    private String MY_ADD_UNIT_ID="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    protected Dialog mSplashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_wwf);
        showSplashScreen();
        Display display = this.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        WeatherModel.screenWidth = screenSize.x;
        WeatherModel.screenHeight = screenSize.y;
        // Scale factors relative to a 480 x 800 layout: a 720 x 1280 screen gives 1.5 and 1.6.
        // These and parent are set before WeatherModel.init() and before any page is built.
        WeatherModel.widthFactor = WeatherModel.screenWidth / 480.0f;
        WeatherModel.heightFactor = WeatherModel.screenHeight / 800.0f;
        WeatherModel.parent = this;

        WeatherModel.init();

        WeatherModel.SectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        WeatherModel.viewPager = (ViewPager) findViewById(R.id.pager);
        // With at most three locations, every page stays created while the user swipes.
        WeatherModel.viewPager.setOffscreenPageLimit(3); //default 1
        WeatherModel.viewPager.setAdapter(WeatherModel.SectionsPagerAdapter);

        WeatherModel.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The pager index equals the location index, so the model's active location
                // follows the visible page.
                WeatherModel.activeLocation = i;
            }


            @Override
            public void onPageScrollStateChanged(int i) {

            }


            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }
        });

        WeatherModel.helpView = findViewById(R.id.helpimage);
        WeatherModel.helpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding, disabling and clearing showHelpOverlay, then saving, keeps the overlay
                // from coming back on the next start.
                WeatherModel.helpView.setVisibility(View.INVISIBLE);
                WeatherModel.helpView.setClickable(false);
                WeatherModel.helpView.setEnabled(false);
                WeatherModel.showHelpOverlay = false;
                WeatherModel.saveSettings();
            }
        });

        // The overlay starts visible in the layout and is hidden here when settings say it was
        // already dismissed.
        if (!WeatherModel.showHelpOverlay) {
            WeatherModel.helpView.setVisibility(View.INVISIBLE);
            WeatherModel.helpView.setClickable(false);
            WeatherModel.helpView.setEnabled(false);
        }

        WeatherModel.fontScale = getResources().getConfiguration().fontScale;

        //AD START
        WeatherModel.adView = new AdView(this);
        WeatherModel.adView.setAdSize(AdSize.SMART_BANNER);
        WeatherModel.adView.setAdUnitId(MY_ADD_UNIT_ID);

            // The banner sits in its own RelativeLayout added on top of the content frame, aligned
            // to the bottom, so it overlays the pager rather than shifting it.
            RelativeLayout dummyView = new RelativeLayout(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            dummyView.setLayoutParams(lp);

            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            AdRequest adRequest = new AdRequest.Builder().build();
            WeatherModel.adView.loadAd(adRequest);


            FrameLayout rootLayout = (FrameLayout) findViewById(android.R.id.content);
            rootLayout.addView(dummyView);

            dummyView.addView(WeatherModel.adView, adParams);

            //AD FINISH
    }

    protected void showSplashScreen() {
        mSplashDialog = new Dialog(this, R.style.splashscreen);
        mSplashDialog.setContentView(R.layout.splashscreen);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();

        // Remove the splash screen after a delay
        final Handler handler = new Handler();
        // Runs on the main thread after 3000 ms; the null check skips dismissal when onDestroy has
        // already closed the dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null) {
                    mSplashDialog.dismiss();
                    mSplashDialog = null;
                }
            }
        }, 3000);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ww, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // WeatherModel.parent was set to this activity in onCreate.
            Intent settingsActivity = new Intent(WeatherModel.parent, SettingsActivity.class);
            WeatherModel.parent.startActivity(settingsActivity);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (WeatherModel.adView != null) {
            WeatherModel.adView.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, nested
        // inside the activity's own state changes.
        if (WeatherModel.adView != null) {
            WeatherModel.adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Closes a still-open splash so the dialog is not left attached to a finished activity,
        // and nulls it so the delayed runnable skips it.
        if (mSplashDialog != null) {
            mSplashDialog.dismiss();
            mSplashDialog = null;
        }
        if (WeatherModel.adView != null) {
            WeatherModel.adView.destroy();
        }
        super.onDestroy();
    }
}
