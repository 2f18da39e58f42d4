/*
 * Hosts the game in one landscape, fullscreen activity: it wires a GL surface to OpenGLRenderer,
 * forwards touches, keys and accelerometer events to the GameController singleton, and saves game
 * state on pause, focus loss and exit. It also runs a banner AdView and, while useChartboost is
 * set, Chartboost interstitials. Once currentPoints reaches POINT_MAX, suppressAds stays set and
 * banners and interstitials are held back. Ad and points work is posted as Runnables to mHandler,
 * which runs them on the thread that created the activity. isRunning keeps the accelerometer
 * listener registered once at most across onPause, onStop and onResume.
 */
package com.calreza.Sneezies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Sneezies extends Activity implements SensorEventListener {
	static final String APP_ID = "YOUR_APP_ID";
	static final String ZONE_ID = "YOUR_ZONE_ID";
	private AdView adView;
	Sneezies baseContext;
	GLSurfaceView viewNative = null;
	private boolean rendererSet = false;
	private boolean useChartboost = true;
	private boolean ingameAds = false;
    protected Dialog mSplashDialog = null;
	long lastTouchTime = 0;
	boolean isRunning = true;
	/**
	 * -1 means the points have not been read yet; mUpdateCoins turns it into 0.
	 */
	public int currentPoints = -1;
	public boolean videoReady = false;
	public Handler mHandler = new Handler();
	private boolean suppressAds = false;
	private int POINT_MAX = 3000;
	boolean firstAd = true;
	boolean pointsPending = false;
	int sentPoints = 0;
	int savedPoints = 0;
	/**
	 * Hides the banner for good at POINT_MAX and copies currentPoints into gameData, both as a
	 * number and as a formatted coins string.
	 */
	final Runnable mUpdateCoins = new Runnable() {
		@Override
		public void run() {
			if (currentPoints >= POINT_MAX) {
				if (adView.getVisibility() == View.VISIBLE) {
					// GONE also frees the banner's layout space, unlike the INVISIBLE used in
					// mHideAd.
					adView.setVisibility(View.GONE);
					event("Running Ad-Free");
				}
				suppressAds = true;
			}
			if (currentPoints == -1) {
				currentPoints = 0;
			}
			if (currentPoints != GameController.getInstance().gameData.stringPoints) {
				GameController.getInstance().gameData.stringPoints = currentPoints;
				GameController.getInstance().gameData.coins = String.format("%d", currentPoints);
			}
		}
	};
	/**
	 * Shows the banner again only below POINT_MAX, and clears suppressAds so interstitials may
	 * load.
	 */
	final Runnable mShowAd = new Runnable() {
		public void run() {
			if (adView.getVisibility() != View.VISIBLE) {
				if (currentPoints < POINT_MAX) {
					adView.setVisibility(View.VISIBLE);
					adView.getParent().requestLayout();
					suppressAds = false;
				}
			}
		}
	};
	/**
	 * While ingameAds is false, hides a visible banner and suppresses interstitials.
	 */
	final Runnable mHideAd = new Runnable() {
		public void run() {
			if (!ingameAds) {
				if (adView.getVisibility() == View.VISIBLE) {
					adView.setVisibility(View.INVISIBLE);
					suppressAds = true;
				}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
		sm.registerListener(this, 
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
				SensorManager.SENSOR_DELAY_NORMAL);
        // The layout must be set before the GL surface and AdView are looked up.
        setContentView(R.layout.main);
        showSplashScreen();
    	View v = findViewById(R.id.glSurface);
    	viewNative = (GLSurfaceView) v;
    	viewNative.setEGLConfigChooser(false);
    	viewNative.setRenderer(new OpenGLRenderer(viewNative.getContext()));
    	// rendererSet lets onResume, onPause and onStop skip the GL view until setRenderer has
    	// run.
    	rendererSet = true;
		// Because currentPoints starts at -1, this copies the stored points unless they are also
		// -1.
		if (currentPoints != GameController.getInstance().gameData.stringPoints) {
			GameController.getInstance().gameData.coins = String.format("%d", GameController.getInstance().gameData.stringPoints);
			currentPoints = GameController.getInstance().gameData.stringPoints;
		}
		
	    this.adView = (AdView)this.findViewById(R.id.ad);
	    if (currentPoints >= POINT_MAX) {
	    	adView.setVisibility(View.INVISIBLE);
	    	suppressAds = true;
	    } else {
	    	adView.setVisibility(View.VISIBLE);
	    }
	    baseContext = this;	    
	    if (useChartboost) {
		    Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
	        Chartboost.setDelegate(new ChartboostDelegate() {
	        	@Override public boolean shouldDisplayInterstitial(String location) {
	        		Log.d("hpf", "interstitial received");
	        		// Interstitials are allowed only while isIdleTimerDisabled is false and ads
	        		// are not suppressed.
	        		return (!GameController.getInstance().gameData.isIdleTimerDisabled && !suppressAds);
	        	}
	        	
	        	@Override public boolean shouldRequestInterstitial(String location) {
	        		Log.d("hpf", "cache request " + location.toString());
	        		return !suppressAds;
	        	}
	        	
	        	@Override public boolean shouldRequestMoreApps(String location) {
	        		return true;
	        	}
	        });
	        Chartboost.onCreate(this);
	        Chartboost.setAutoCacheAds(false);
	        Chartboost.setShouldPrefetchVideoContent(false);
	        Chartboost.setShouldRequestInterstitialsInFirstSession(true);
	    }
	    
		// Deferred to the handler so the ad request and listener are set up after onCreate
		// returns.
		mHandler.post(new Runnable() {
	        public void run() {
				        	
		    	AdRequest adRequest = new AdRequest.Builder().
		    			addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
		    			addTestDevice("YOUR_TEST_DEVICE_ID").
		    			tagForChildDirectedTreatment(true).build();
		        adView.loadAd(adRequest);
		        adView.setAdListener(new AdListener() {
		        	@Override
		        	public void onAdLoaded() {
		        		// Re-anchors the banner to bottom center on the first load while it is
		        		// visible; if it is hidden, firstAd stays true and the next load retries.
		        		if (firstAd) {
		        			if (adView.getVisibility() == View.VISIBLE) {
			        			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)adView.getLayoutParams();
			        			lp.gravity = android.view.Gravity.CENTER_HORIZONTAL | 
			        					android.view.Gravity.BOTTOM;
			        			adView.setLayoutParams(lp);
			        			adView.getParent().requestLayout();
			        			firstAd = false;
		        			}
		        		}
		        	}
		        });

		    	mHandler.post(mUpdateCoins);
		    	Log.d("sneezies", "3rd party initialized");
			}
		});

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

    @Override
    protected void onStart() {
        super.onStart();
	    // Keeps a "Game Over" interstitial cached so that requestAd can show it later.
	    if (useChartboost && !suppressAds) {
			Chartboost.onStart(this);
	        if (!Chartboost.hasInterstitial("Game Over")) {
	        	Chartboost.cacheInterstitial("Game Over");
	        }
	    }
    }

    /**
     * The finally block clears mSplashDialog even when dismiss throws. Resetting lastTouchTime
     * makes MENU and BACK ignored for 500 ms after the splash goes away.
     */
    protected void removeSplashScreen() {
        if (mSplashDialog != null) {
        	try {
        		mSplashDialog.dismiss();
                mSplashDialog = null;
        	} catch (IllegalArgumentException e) {
        		Log.d("sneezies", "startup problem");
        	} catch (Exception e) {
        		Log.d("sneezies", "weird");
        	} finally {
                mSplashDialog = null;
        	}
        }
        Log.d("sneezies", "splash done");
        lastTouchTime = SystemClock.uptimeMillis();
	}
    
    protected void showSplashScreen() {
        mSplashDialog = new Dialog(this, R.style.Theme_Shelves);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
        // The splash is removed 7000 ms after it is shown.
        mHandler.postDelayed(new Runnable() {
			public void run() {
				removeSplashScreen();
			}
        }, 7000);
    }
    
    
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded so key presses within 500 ms of a touch can be ignored.
        lastTouchTime = SystemClock.uptimeMillis();
    	return GameController.getInstance().touchEvent(event);
    }
    
    @Override
    protected void onRestart() {
    	Log.d("sneezies", "restarting");
    	lastTouchTime = SystemClock.uptimeMillis();
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	// Re-registers the sensor only after onPause or onStop has unregistered it; onCreate
    	// already registered it and left isRunning true.
    	if (!isRunning) {
    		isRunning = true;
    		SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
    		sm.registerListener(this, 
    				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
    				SensorManager.SENSOR_DELAY_NORMAL);
    	}
    	super.onResume();
	    if (useChartboost && !suppressAds) {
			Chartboost.onResume(this);
	        if (!Chartboost.hasInterstitial("Game Over")) {
	        	Chartboost.cacheInterstitial("Game Over");
	        }
	    }
    	if (adView != null) {
    		adView.resume();
    	}
    	if (viewNative != null && rendererSet) {
    		viewNative.onResume();
    		Log.d("sneezies", "native view starting");
    	}
    }

    @Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
	    if (useChartboost && !suppressAds) {
			Chartboost.onDestroy(this);
		}
		super.onDestroy();
	}
   
    @Override
    protected void onPause() {
    	if (isRunning) {
    		isRunning = false;
    		SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
    		sm.unregisterListener(this);
    	}
    	if (adView != null) {
    		adView.pause();
    	}
		super.onPause();
	    if (useChartboost && !suppressAds) {
			Chartboost.onPause(this);
	    }
    	if (viewNative != null && rendererSet) {
			viewNative.onPause();
    		Log.d("sneezies", "native view pausing");
		}
    	// State is saved on every pause, before the process can be killed.
    	GameController.getInstance().saveState();
    }

    @Override
    protected void onStop() {
    	if (isRunning) {
    		isRunning = false;
    		SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
    		sm.unregisterListener(this);
    	}
    	super.onStop();
    	if (viewNative != null && rendererSet) {
			viewNative.onPause();
    		Log.d("sneezies", "stop native view pausing");
		}
        if (useChartboost && !suppressAds) {
			Chartboost.onStop(this);
	    }
    }
    
    /**
     * Losing focus pauses the game and saves state; regaining it resumes.
     */
    public void onWindowFocusChanged(boolean focus) {
    	if (focus) {
			GameController.getInstance().resume();
    	} else {
			GameController.getInstance().pause();
			GameController.getInstance().saveState();
    	}
    	super.onWindowFocusChanged(focus);
    }
    
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
    
    public void onSensorChanged(SensorEvent event) {
    	GameController.getInstance().onSensorChanged(event);
    }
    
    public void onBackPressed() {
        // Chartboost may consume BACK to close a showing interstitial.
        if (useChartboost && !suppressAds && Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean keyHandled = true;
        switch(keycode) {
            case KeyEvent.KEYCODE_MENU:
            	long time = SystemClock.uptimeMillis();
            	// A MENU press within 500 ms of the last touch or splash removal is ignored.
            	if (time - lastTouchTime > 500) {
            		if (GameController.getInstance().getMenu()) {
            		}
            	}
                return keyHandled;

            case KeyEvent.KEYCODE_BACK: {
                if (useChartboost && !suppressAds && Chartboost.onBackPressed())
                    return keyHandled;
                time = SystemClock.uptimeMillis();
            	if (time - lastTouchTime > 500) {
            		// When GameController has nothing to go back to, state is saved and an exit
            		// confirmation is shown.
            		if (!GameController.getInstance().goBack()) {
            			GameController.getInstance().saveState();
                    	exitApp();
            		}
            	}
                return keyHandled;
            }
        }
        return super.onKeyDown(keycode, e);
    }
    
    private void exitApp() {
    	AlertDialog.Builder alertDialog;
    	alertDialog = new AlertDialog.Builder(Sneezies.this);
    	alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Confirming exit kills the process outright instead of finishing the activity.
    			android.os.Process.killProcess(android.os.Process.myPid());
    		}
    	});
    	alertDialog.setNegativeButton("No", null);
    	alertDialog.setMessage("Do you want to exit?");
    	alertDialog.setTitle("Sneezies");
    	alertDialog.show();
    }

    public void event(String category) {
    }
    
    public void showAd() {
    	mHandler.post(mShowAd);
    }
    
    public boolean shouldShowOffersButton() {
    	// Offers are shown only below POINT_MAX, and then only if ingameAds is set.
    	return (currentPoints < POINT_MAX) ? ingameAds : false;
    }
    
    /**
     * The first call with nothing cached only starts caching; a later call shows the cached
     * interstitial unless isIdleTimerDisabled is set.
     */
    public void requestAd() {
    	if (currentPoints < POINT_MAX && useChartboost) {
    		mHandler.post(new Runnable() {
    			public void run() {
    		        if (!Chartboost.hasInterstitial("Game Over")) {
    		        	Chartboost.cacheInterstitial("Game Over");
    		        } else {
    		        	if (!GameController.getInstance().gameData.isIdleTimerDisabled) {
    			        	Chartboost.showInterstitial("Game Over");
    		        	}
    		        }
    			}
    		});
    	}
    }
    
    public void hideAd() {
    	mHandler.post(mHideAd);
    }
}
