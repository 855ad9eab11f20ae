/*
 * Runs the home screen. At creation it lists every launcher-capable activity, loads the saved app
 * pages (on first run it builds and saves them and sets a wallpaper), then wires a ViewPager of
 * page fragments, a page indicator, a drag listener and a sliding bottom panel. The pages list is
 * shared state: a background thread rebuilds it on resume and on an unhandled back press,
 * refreshTask posted to the pager resizes the adapter and redraws the cell grid, and onStop saves
 * it.
 * The application object holds this activity from onCreate until onDestroy clears it.
 */
package com.EvvaTia.OSLauncher.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.RockSolidOS.Launcher.R;
import com.EvvaTia.OSLauncher.system.ExceptionReporter;
import com.EvvaTia.OSLauncher.system.PrefsActivity;
import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends FragmentActivity 
{
LinearLayout stripBar;
	CirclePageIndicator pageIndicator;
	/**
	 * Static so other classes can read them without a reference to this activity; the back-press
	 * handling below clears folderOpen.
	 */
	public static boolean editMode,folderOpen,isDragging;
	public PageAdapter pagerAdapter;
	PackageManager packageManager;
	Context context;
	SharedPreferences prefs;
	StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Both are read from integer resources in onCreate, so they follow the resource values for the
	 * current configuration.
	 */
	public static int cellsPerScreen,gridColumns;
	SlidingUpPanelLayout slidingLayout;
	ViewPager viewPager;
	public DragController dragController;
	public CellGrid cellGrid;
	public List<ResolveInfo> launchableApps;
	/**
	 * Holds one inner list per pager page. Its size sets both the adapter's page count and
	 * dragController.pageCount, so the two must be updated together, as refreshTask does.
	 */
	public ArrayList<ArrayList<FolderInfo>> pages;
	final String mobileCoreKey = "YOUR_MOBILECORE_DEV_HASH";
	final String startAppId = "YOUR_STARTAPP_DEV_ID";
	final String startAppKey = "YOUR_STARTAPP_APP_ID";
	int orientation;
	/**
	 * Stays null until the pager's first global layout sets it to the pager's measured size.
	 */
	static Point screenSize;
	PanelController bottomDrawer;
	private boolean hasFlash;
	//transparent
	FrameLayout cameraContainer;
	ImageView cameraAlphaView;
	FlashPreviewView cameraPreview;
	float cameraAlpha;
	
	/**
	 * isLandscape is fixed in onCreate and read by FlashPreviewView to choose its preview
	 * rotation. hasCamera gates updateTransparency in onRestart.
	 */
	static boolean isLandscape,hasCamera;
	
	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context=this;
		// The ad and analytics SDKs are initialised before any view exists, because the
		// interstitial shown at the end of onCreate depends on them.
		StartAppSDK.init(this,startAppId,startAppKey,false);
		MobileCore.init(this, mobileCoreKey, MobileCore.LOG_TYPE.PRODUCTION,MobileCore.AD_UNITS.INTERSTITIAL);
		FlurryAgent.init(this,"YOUR_FLURRY_API_KEY");
		MyApplication application = (MyApplication)this.getApplication();
        // Lets code that holds only the Application reach this activity. onDestroy sets it back to
        // null.
        application.setActivity(this);
        
		packageManager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchableApps = packageManager.queryIntentActivities(mainIntent, 0);
		cellsPerScreen = getResources().getInteger(R.integer.cell_per_screen);
		prefs= PreferenceManager.getDefaultSharedPreferences(this);
		
		// Must run after launchableApps is filled, because a first run builds the pages from it.
		// It must also run before the pager is set up, which reads pages.size().
		loadPages();
		
		cellGrid = new CellGrid(this);
		// The cell size comes from preferences, and 0 is passed for either dimension that has not
		// been stored yet.
		dragController = new DragController(this,prefs.getInt(getString(R.string.cell_width),0),prefs.getInt(getString(R.string.cell_height),0));
		
		isLandscape = LauncherUtils.isOrientationMismatched(this);
		orientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		gridColumns = getResources().getInteger(R.integer.grid_columns);
		setRequestedOrientation(orientation);
		
		// Devices without telephony get a different layout, so the views looked up below must
		// exist in both layouts.
		if(LauncherUtils.hasTelephony(this))
		{
			setContentView(R.layout.main_layout);
		}
		else
		{
			setContentView(R.layout.main_layout_no_call);
		}
		
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		stripBar = (LinearLayout)findViewById(R.id.strip_bar);
		
		// The pager's width and height are 0 until it is laid out, so the size is captured in a
		// one-shot layout listener.
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() 
			{
				screenSize = new Point(viewPager.getWidth(),viewPager.getHeight());
				// The drag edges sit at 5% and 95% of the width. On a 1080-pixel-wide pager that
				// gives 54 and 1026.
				dragController.leftEdge=(float) (screenSize.x*.05);
				dragController.rightEdge=(float) (screenSize.x*.95);
				
				ViewTreeObserver obs = viewPager.getViewTreeObserver();
				// The listener removes itself so later layouts do not recompute the size and
				// edges.
				obs.removeGlobalOnLayoutListener(this);
			}
	    });
		slidingLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
		
		int size =pages.size();
		dragController.pageCount=size;
		pagerAdapter = new PageAdapter(getSupportFragmentManager(),size);
		viewPager.setAdapter(pagerAdapter);
		//prevents the fragments from being killed off
		viewPager.setOffscreenPageLimit(10);

		pageIndicator = (CirclePageIndicator)findViewById(R.id.circles);
		pageIndicator.setViewPager(viewPager);
		
		viewPager.setOnDragListener(dragListener);

		// Both camera flags are handed to PanelController below.
		hasCamera = LauncherUtils.hasCamera(packageManager);
		hasFlash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		// Without a flash, the lantern view is removed from the panel before PanelController is
		// built with hasFlash false.
		if(!hasFlash)
		{
			View light = slidingLayout.findViewById(R.id.lantern);
			slidingLayout.removeView(light);
		}
		
		bottomDrawer = new PanelController(this,prefs,packageManager, slidingLayout,hasFlash,hasCamera);
		FlurryAgent.onStartSession(this);

		// When the interstitial callback confirms, a second ad is shown and the next one is
		// loaded.
		MobileCore.showInterstitial(this, new CallbackResponse() {
        	  @Override
        	  public void onConfirmation(CallbackResponse.TYPE type) {
        	    startAppAd.showAd();
        	    startAppAd.loadAd();
        	  }
        	});
	}
	
	
	@Override
	protected void onRestart() { 
	    super.onRestart();
	    // Transparency is only updated on a restart, so the camera backdrop is set up after the
	    // activity comes back from being stopped, not on first creation.
	    if(hasCamera)
	    {
	    	updateTransparency();
	    }
	}
	
	/*
	 * Resets the page and status then refreshes the apps list
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		viewPager.setCurrentItem(0);
		if(slidingLayout!=null)
		{
			if(slidingLayout.getPanelState().equals(PanelState.EXPANDED))
			{
				slidingLayout.setPanelState(PanelState.COLLAPSED);
			}
		}
		// The rebuild runs on a new thread, so the main thread is not held while the pages are
		// rebuilt.
		new Thread(loadAppsTask).start();
		startAppAd.onResume();
		
	}
	/*
	 * Saves the pages and resets the status;
	 * closes flurry session
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if(slidingLayout.getPanelState().equals(PanelState.EXPANDED))
		{
			slidingLayout.setPanelState(PanelState.COLLAPSED);
		}
		
		// Saving on every stop persists any page changes made while the launcher was visible.
		synchronized(pages)
		{
			LauncherUtils.saveAppPages(getApplication(),pages);
		}
		FlurryAgent.onEndSession(this);
	}
	/**
	 * Calls for start app ad pause
	 */
	@Override
    public void onPause() 
	{
        super.onPause();
        startAppAd.onPause();
    }
	
	/**
	 * clears the activity held by the application 
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		MyApplication application = (MyApplication)this.getApplication();
        // Clearing the reference keeps the application from holding a destroyed activity.
        application.setActivity(null);
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// Back is handled in priority order. An expanded panel is collapsed first. Next, the
		// folder view is closed if it is open, or reopened if not. After that, an open drawer is
		// hidden. Only then are the apps reloaded.
		if(slidingLayout.getPanelState().equals(PanelState.EXPANDED))
		{
			slidingLayout.setPanelState(PanelState.COLLAPSED);
		}
		else if(dragController.folderView!=null)
		{
			if(LauncherActivity.folderOpen)
			{
				// The folder adapter is notified before closing so its list reflects the current
				// contents.
				FolderAdapter folderAdapter = (FolderAdapter)dragController.folderView.folderGrid.getAdapter();
				folderAdapter.notifyDataSetChanged();
				dragController.folderView.collapse(this);	
				cellGrid.hideAllCells();
				folderOpen=false;
			}
			else
			{
				dragController.folderView.open(this);
			}
		}
		else if(folderOpen)
		{
			// This branch is reached when folderOpen is set but dragController has no folder view,
			// so only the cell grid's cells are hidden.
			folderOpen =false;
			cellGrid.hideAllCells();
		}
		else
		{
			new Thread(loadAppsTask).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/*
	 * Handles user menu selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{

        case R.id.action_prefernces:
            Intent preferences = new Intent(this, PrefsActivity.class);
            startActivity(preferences);
            break;
        case R.id.action_Settings:
            Intent settings = new Intent(Settings.ACTION_SETTINGS);
            startActivity(settings);
            break;
        case R.id.action_wallpaper:
            Intent wallpapers = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),"Select Wallpaper");
            startActivity(wallpapers);
            break;
        case R.id.app_rate:
			// The store app is tried first, then the web store page, and a toast is shown if
			// neither can be opened.
			Intent intent= LauncherUtils.createViewIntent("market://details?id="+getPackageName());
			try
			{
				startActivity(intent);
			} catch (android.content.ActivityNotFoundException anfe) 
			{
				try 
				{
					ExceptionReporter.reportException(anfe);
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ getPackageName())));
				} catch (ActivityNotFoundException e) 
				{
					ExceptionReporter.reportException(e);
					Toast.makeText(this, "Unable to open google play application",Toast.LENGTH_SHORT).show();
				}
			}
        default:
            break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Loads all the pages or builds the pages if they have not been stored
	 */
	private void loadPages()
	{
		pages = LauncherUtils.loadAppPages(this.getApplication());
		// A null result means nothing has been stored yet. The default pages are then built from
		// launchableApps, saved immediately, and a default wallpaper is set.
		if(pages==null)
		{
			pages=new ArrayList<ArrayList<FolderInfo>>();
			LauncherUtils.buildAppPages(this,launchableApps,pages);
			LauncherUtils.saveAppPages(this.getApplication(), pages);
			LauncherUtils.setWallpaperResource(this, R.drawable.clouds);
		}
	}
	
	/**
	 * If transparent setting on then process otherwise set icons to 0
	 */
	void updateTransparency()
	{
		// visibility is passed to the bottom panel. It is VISIBLE only when the transparent
		// setting is on and the battery is at least 15. Otherwise it is GONE.
		int visibility=0;
		if(prefs.getBoolean("transparent", false))
		{
			// Index 0 of the returned array is compared against 15. For example, a level of 14
			// hides the preview and a level of 15 shows it.
			int battery = LauncherUtils.getBatteryLevelAndStatus(context)[0];
			if(battery<15)
			{
				// The preview views exist only once cameraContainer has been created below, hence
				// this null check.
				if(cameraContainer!=null)
				{
					cameraPreview.setVisibility(View.GONE);
					cameraAlphaView.setVisibility(View.GONE);
				}
				visibility=View.GONE;
				// transparencyNotified is never reset, so the low-battery notice is posted at most
				// once per activity instance.
				if(!transparencyNotified)
				{
					transparencyNotified=true;
					Notification notification  = new NotificationCompat.Builder(this)
					.setContentTitle("Transparent")
					.setContentText("Low battery, please charge to enable transparency")
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0))
					.build();				
					                       
					// Get the notification manager service.
					NotificationManager manager = (NotificationManager)getSystemService(
						Context.NOTIFICATION_SERVICE);
					int notificationId=0;
					manager.notify(notificationId, notification);
				}
			}
			else
			{
				// The camera preview is created lazily the first time transparency is shown and is
				// then reused. Bringing the alpha view to the front keeps the overlay above the
				// preview surface.
				if(cameraContainer==null)
				{
					cameraContainer = (FrameLayout)findViewById(R.id.camera_preview);
					cameraAlphaView = (ImageView)cameraContainer.findViewById(R.id.camera_preview_alpha);
					cameraPreview = new FlashPreviewView(context,false);
					cameraContainer.addView(cameraPreview);
					cameraContainer.bringChildToFront(cameraAlphaView);
				}
				visibility=View.VISIBLE;
				cameraPreview.setVisibility(View.VISIBLE);
				cameraAlphaView.setVisibility(View.VISIBLE);
				
				cameraAlphaView.setAlpha(cameraAlpha);
			}

		}
		else
		{	
			if(cameraContainer!=null)
			{
				cameraPreview.setVisibility(View.GONE);
				cameraAlphaView.setVisibility(View.GONE);
			}
			// The overlay is looked up directly because cameraAlphaView is still null if the
			// preview was never created.
			findViewById(R.id.camera_preview_alpha).setAlpha(0);
			visibility=View.GONE;
		}	
		bottomDrawer.setPanelVisibility(visibility);
		// The pin position is reloaded after every visibility change to the panel.
		bottomDrawer.loadPinPosition();
	}
	
	Runnable loadAppsTask = new Runnable()
	{
		@Override
		public void run()
		{
				// context was set to this activity in onCreate, which makes the cast hold. One
				// rebuild at a time holds the pages, and saving and redrawing wait for it.
				synchronized(pages)
				{
					LauncherUtils.rebuildAppPages((LauncherActivity)context,packageManager,pages);
				}
		}
	};
	
	/*
	 *Posts the refresh task to the pager
	 */
	public void refreshPages()
	{
		// Posting to the pager runs refreshTask on the main thread, so refreshPages can be called
		// from a background thread.
		viewPager.post(refreshTask);
	}
	
	/**
	 * The drag is over: the cells are redrawn from the pages, and back then leaves edit mode.
	 */
	public void onDragEnded()
	{
		cellGrid.refreshAll();
		folderOpen=true;
	}

	/**
	 * Hands the panel the camera overlay, and takes its saved alpha for the overlay.
	 */
	void onPanelControlsReady()
	{
		bottomDrawer.alphaImage = (ImageView)findViewById(R.id.camera_preview_alpha);
		cameraAlpha = bottomDrawer.alpha;
	}

	/*
	 * Task to refresh the pager and the grid
	 */
	Runnable refreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			// The page count and adapter size are brought in line with pages before the cell grid
			// is redrawn.
			synchronized(pages)
			{
				dragController.pageCount=pages.size();
				pagerAdapter.setPageCount(pages.size());
				cellGrid.refreshAll();
			}
		}
	};
	
	/**
	 * calls the bottom drawer click handler in the panel controller
	 */
	public void bottomDrawerClick(View view)
	{
		bottomDrawer.bottomDrawerClick(view);
	}
	
	/**
	 * Starts activity for the app the user clicked on
	 */
	public void stripClicked(View view)
	{
		LauncherUtils.launchShortcut(this, view);
	}
	/*
	 * Opens or closes the sliding panel
	 */
	public void openPanel(View view)
	{
		if(slidingLayout.getPanelState().equals(PanelState.EXPANDED))
        {
        	slidingLayout.setPanelState(PanelState.COLLAPSED);
        }
        else
        {
        	slidingLayout.setPanelState(PanelState.EXPANDED);
        }
	}
	/*
	 * Calls edit on the folder view
	 */
	public void editFolder(View view)
	{
		dragController.folderView.startRename();
	}
	
	/*
	 * passes drag location events to the drag controller while it is not scrolling
	 */
	View.OnDragListener dragListener= new View.OnDragListener()
	{
		@Override
		public boolean onDrag(View v, DragEvent event) 
		{
			// Only location updates are forwarded, and only while dragController is not scrolling.
			// Returning true for every action keeps the pager receiving the rest of the drag's
			// events.
			if(event.getAction()==DragEvent.ACTION_DRAG_LOCATION&&!dragController.scrolling)
			{
				dragController.handleDragEvent(event);
			}
			return true;
		} 
	};

	/**
	 * Stays false until the first low-battery notice in updateTransparency.
	 */
	private boolean transparencyNotified=false;	
}
