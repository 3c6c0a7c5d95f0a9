/*
 * Runs the app's home screen: a list of the processes with the highest recorded CPU use, a grid of
 * device health rows (battery, memory, disk, CPU load, connectivity, CPU temperature) combined
 * into a star rating, and a navigation drawer plus menus that open the other screens. Settings are
 * kept in public static fields that loadSettings fills from the default shared preferences, and
 * onResume resets them to defaults the first time it runs after the version code changes. The
 * activity starts and binds CPULoggerService and sends it integer codes through a Messenger, with
 * clientMessenger as the reply address. sendServiceMessage drops any code while the service is
 * unbound. refreshProcessList reloads the list from ProfilerDatabase and then starts a
 * RefreshTask, which calls back into refresh; refresh builds a CpuHealth snapshot and passes it to
 * updateStatusViews on the UI thread.
 */
package com.torroren.ProcessProfiler;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.torroren.swipe.SwipeTouchListener;
import com.torroren.ProcessProfiler.sysinfo.BatteryReading;
import com.torroren.ProcessProfiler.sysinfo.CpuHealth;
import com.torroren.ProcessProfiler.sysinfo.CpuTempReader;
import com.torroren.ProcessProfiler.sysinfo.DiskInfo;
import com.torroren.ProcessProfiler.sysinfo.MemoryInfo;
import com.torroren.ProcessProfiler.sysinfo.ProcessRecord;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemInfo;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Most fields below are public static, so their values belong to the process rather than to one
 * activity instance and survive a recreated activity. Within this class they are written by
 * onCreate, loadSettings, enableBatterySaverMode and the release-notes block in onResume. The
 * class implements ProcessRefresher, which lets RefreshTask call refresh on it.
 */
@SuppressLint("NewApi")
public class BigBrotherActivity extends LicenseCheckActivity implements ProcessRefresher {

	/**
	 * Gates the ad banner, which options-menu resource is inflated, the free limits in
	 * loadSettings, the donation prompt in onResume, the help action in onMenuItemSelected and
	 * whether disableMediaProcess may run its shell command.
	 */
	public static boolean isFreeVersion = true;
	/**
	 * When true, onCreate, onResume and onRestart call SystemUtils.deleteLogIfLarge. loadSettings
	 * reloads it from the debug_log preference with a default of true, and the release-notes block
	 * forces it on.
	 */
	public static boolean debugLog = false;
	public static boolean busyBoxEnabled = false;
	/**
	 * isCaptureServiceRunning compares this string with the class name of each running service, so
	 * it has to match CPULoggerService's fully qualified name if that class is renamed or moved.
	 */
	private static String cpuLoggerServiceClassName = "com.torroren.ProcessProfiler.CPULoggerService";
	private static String liveServiceClassName = "com.torroren.ProcessProfiler.LiveService";
	/**
	 * The removeads items try this market URI first and fall back to proWebUrl when starting the
	 * market intent throws, for example when no activity can handle that scheme.
	 */
	public static String proMarketUrl = "market://details?id=com.torroren.ProcessProfilerP";
	public static String proWebUrl = "https://market.android.com/details?id=com.torroren.ProcessProfilerP";
	public static String marketUrl = "market://details?id=com.torroren.ProcessProfiler";
	public static String webUrl = "https://market.android.com/details?id=com.torroren.ProcessProfiler";
	public static String notesUrl = "file:///android_asset/notes.html";
	public static String easyMarketUrl = "https://market.android.com/details?id=com.cpumonitor.easy";
	/**
	 * When licensed2 is true, onResume compares SystemUtils.getInstallerStore with this value. A
	 * mismatch stops both services, deletes the CPU time file and shows the unlicensed dialog
	 * instead of the normal resume work.
	 */
	public static String licenseVendor = "GOOGLE";
	public static String appVersion=null;
	public static String helpUrl = "http://app-vendor.example/blog/profiler/";
	public static String databaseUrl = "http://app-vendor.example";
	/**
	 * loadSettings sets this to true while the firsttime int preference is still 0, and to false
	 * otherwise.
	 */
	public static boolean firstTime = false;
	public static String dataFileName = "cpumtp.dat";
	/**
	 * Filled in onCreate from the public DCIM directory. The DeleteThumbnails action appends
	 * /.thumbnails to it, so if that lookup threw it stays null and the deletion is attempted on a
	 * path that starts with null.
	 */
	public static String dcimPath = null;
	/**
	 * loadSettings, which onCreate calls early, may set this from a disk-usage entry whose
	 * filesystem contains sdcard. Later onCreate overwrites it with
	 * SystemInfo.getExternalStoragePath, unless it returned early at the storage dialog.
	 */
	public static String sdcardPath = null;

	/** Main preferences **/
	public static int defaultRefreshMs = 120000;
	public static int sampleTimeoutMs = 180000;
	public static int autoCpuLimit = 50;
	public static int defaultCpuLimit = 50;
	public static float graphScale = 20;
	public static int sampleCountLimit = 11;
	public static int spareDelay = 10;
	public static int autoStartDelay = 10;
	public static int maxGraphPoints = 100;
	/**
	 * Milliseconds. loadSettings sets it to the spinTime preference times 1000 (a value of 20
	 * gives 20000), enableBatterySaverMode forces 6000, and the release-notes block uses
	 * defaultAsCpuTime times 1000.
	 */
	public static int refreshIntervalMs = 35 * 1000;
	/**
	 * loadSettings first sets this from spinTimeRecording seconds times 1000. When battery saver
	 * mode is off, its else branch then sets it to 15000.
	 */
	public static int recordingDurationMs = 8 * 1000;
	public static int cpuFilterPercent = 0;
	public static int graphMinPoints = 50;
	/**
	 * Minutes. The main progress bar's maximum is this value times 60, so the default of 2 gives a
	 * bar of 120 steps. In the free build, loadSettings replaces any value above 4 with
	 * defaultCaptureInterval.
	 */
	public static int captureIntervalMin = 2;
	public static boolean autoStart = false;
	public static int maxSnapshots = 10;
	public static int maxProcShow = 50;
	/**
	 * onCreate fills this from SystemUtils.getScreenSizeCategory and falls back to
	 * Configuration.SCREENLAYOUT_SIZE_NORMAL if that call throws.
	 */
	public static int screenSizeCategory = 0;
	public static boolean notifications = true;
	/**
	 * Holds snapshotOn or snapshotOff. loadSettings chooses it from the checkUseSnapShot boolean
	 * preference, which defaults to false.
	 */
	public static int snapshotMode = 0;
	public static int snapshotOn = 1;
	public static int snapshotOff = 0;
	/**
	 * battCpuLimit, battCpuTime and battTempText are set together. They come from the spinASCPU,
	 * spinASCPUTime and spinBattTemp preferences, or in battery saver mode from defaultAsCpu plus
	 * 10, defaultAsCpuTime plus 5 and the mnuBattTemp110 string.
	 */
	public static int battCpuLimit = 0;
	public static int battCpuTime = 0;
	public static String battTempText = "";
	public static boolean reserved = false;
	public static int defaultDelay = 10;
	public static int defaultAsCpu = 40;
	public static int defaultAsCpuTime = 10;
	public static int defaultCaptureInterval = 2;
	public static int defaultTimeSpin = 20;
	public static int defaultAutoStartDelay = 10;
	public static int defaultRecordingSec = 10;
	public static int defaultMaxSnapshotCount = 10;
	public static int defaultMaxProcShow = 20;
	public static boolean mediaKillEnabled = false;
	public static String logTag = "BB";
	public static int fallbackCaptureMs = 15 * 1000;
	/**
	 * updateStatusViews compares this with tempFahrenheit to choose an F or C suffix. loadSettings
	 * sets it from spinTempFormat, where only the exact string Fahrenheit selects Fahrenheit.
	 */
	public static int tempFormat = 0;
	public static int tempFahrenheit = 0;
	public static int tempCelsius = 1;
	public static boolean batterySaverOn = false;
	/**
	 * Together with batterySaverOn, this decides what updateStatusViews does when the CPU level is
	 * UNKNOWN. With both false it asks the user; when only this one is true it switches battery
	 * saver mode on at once.
	 */
	public static boolean batterySaverAuto = true;

	public String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * While true, onResume runs the installer comparison against licenseVendor; while false, that
	 * check is skipped.
	 */
	public boolean licensed2 = true;
	int captureDelayMs = 8 * 1000;
	final int menuIndex = 1;
	public long lastRunTime = 0;
	public String lastRunKey = null;
	/**
	 * Adapter position of the row whose context menu was opened last. The menu items carry no
	 * position, so onCreateContextMenu stores it here and the default branch of onMenuItemSelected
	 * reads it back.
	 */
	private int selectedPosition = 0;
	public Intent pendingIntent = null;
	final Messenger replyMessenger = new Messenger(new ReplyHandler(this));
	/**
	 * Set as replyTo on each message this activity sends to the service, so the service's answers
	 * reach a ClientHandler that holds this activity.
	 */
	final Messenger clientMessenger = new Messenger(new ClientHandler(this));
	public int captureStatusA = 2;
	public int captureStatusB = 1;
	private BroadcastReceiver screenReceiver= new ScreenStateReceiver(this);
	String pendingAction= null;
	boolean serviceStarted = false;
	/**
	 * When true, onPrepareOptionsMenu hides every item in the options menu.
	 */
	boolean hidePaidItems = false;
	/**
	 * bindCaptureService sets this right after it requests bindService, and unbindCaptureService
	 * clears it. Both methods check it, so repeated binds or unbinds do nothing.
	 */
	boolean serviceBound;
	/**
	 * The target of sendServiceMessage and unbindCaptureService. While it is null, both skip
	 * sending without any notice.
	 */
	Messenger serviceMessenger = null;
	/*** services **/
	private ServiceConnection serviceConnection = new CaptureServiceConnection(this);
	
	
	/* UI controls */
	private ListView listView;
	private TextView cpuText;
	private TextView cpuTempLabelText;
	private TextView cpuTempValueText;
	private ImageView cpuTempStatusImage;
	private TextView wifiStatusText;
	private TextView mobileDataStatusText;
	private TextView temperatureText;
	private ImageView healthImage;
	private TextView battLevelText;
	private TextView batteryText;
	private TextView memoryText;
	private Button startButton;
	private Button stopButton;
	private Button processButton;
	private Button liveButton;
	private TextView diskExtStatusText;
	private TextView diskStatusText;
	/* status images */
	private ImageView wifiStatusImage;
	private ImageView battLevelStatusImage;
	private ImageView internetStatusImage;
	private ImageView battStatusImage;
	private ImageView tempStatusImage;
	private ImageView memStatusImage;
	private ImageView cpuStatusImage;
	private ImageView diskStatusImage;
	private ImageView diskExtStatusImage;
	/* action controls */
	TextProgressBar progressBar;
	private AdView adView;
	private CharSequence titleCache;
	private CharSequence titleText;
	DrawerLayout drawerLayout;
    ListView drawerList;
    ActionBarDrawerToggle drawerToggle;
    private ShareActionProvider shareProvider;
    MenuAdapter drawerAdapter;
    private String[] menuItemNames;
    /**
     * Passed to ProcessListAdapter2 when the adapter is built. loadProcessesFromDb clears it and
     * refills it with one ProcessRecord per database row.
     */
    private ArrayList processList = new ArrayList();
    ProcessListAdapter2 processAdapter;
    // quick start button
    Button quickStartButton;
    private Button liveTasksButton;
    private Button liveRealtimeButton;
	
	/**
	 * Update the analysis on the home view progressbar update label
	 * @param sLastRunTime
	 */
	public final void updateLastAnalysis(String sLastRunTime) {
		// The input must match ProfilerDatabase.dateTimeFormat. If it does not, the catch block
		// shows SystemUtils.getLastRunTime as raw text after the label.
		SimpleDateFormat formatter = new SimpleDateFormat(ProfilerDatabase.dateTimeFormat, Locale.ENGLISH);
		try {

			Date curDate = formatter.parse(sLastRunTime);
			// Elapsed time is counted in whole minutes, hours and days. For example, 90 minutes
			// gives diffMinutes 90 and diffHours 1, so the hours message is shown.
			long diff = Calendar.getInstance().getTime().getTime() - curDate.getTime();
			long diffMinutes = diff / (60 * 1000);
			long diffHours = diff / (60 * 60 * 1000);
			long diffDays = diff / (24 * 60 * 60 * 1000);
			String message = "";
			// For a timestamp in the future the counts are negative. Five minutes ahead shows -5
			// minutes, and two days ahead matches no branch, which leaves the message empty.
			if (diffMinutes == 0) {
				message = getString(R.string.LastAnalysis) + getString(R.string.lessthan1minago);
			} else if (diffHours == 0) {
				message = getString(R.string.LastAnalysis) + " " + diffMinutes + getString(R.string.minutesago);
			} else if (diffDays == 0) {
				message = getString(R.string.LastAnalysis)  + " " + diffHours + getString(R.string.hoursago);
			} else if (diffDays > 0) {
				message = getString(R.string.LastAnalysis)  + " " + diffDays + getString(R.string.daysago);
			}
			progressBar.setStatusText(message);
		} catch (ParseException e) {
			e.printStackTrace();
			String lastTime = SystemUtils.getLastRunTime(getApplicationContext());
			progressBar.setStatusText(getString(R.string.LastAnalysis) + " " + lastTime);
		}
	}
	
	@Override
	@SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This must run before setContentView. It enables the title-bar spinner that
        // selectDrawerItem turns on before it opens the task, live and configuration screens.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);
        listView = getListView();
		listView.setTextFilterEnabled(true);
		listView.setOnCreateContextMenuListener(this);
		registerForContextMenu(listView);
		// The same listener also creates a scroll listener, so touch and scroll events on the list
		// both reach it; ListSwipeCallback receives the swipe callbacks.
		SwipeTouchListener touchListener =
                new SwipeTouchListener(listView, new ListSwipeCallback(this));
		 listView.setOnTouchListener(touchListener);
	     listView.setOnScrollListener(touchListener.createScrollListener());
		
        try {
        	isInstalledFromPlayStore(this);

        } catch (Exception e1) {
        	e1.printStackTrace();
			SystemUtils.logErrorToFile(e1.getMessage(), e1);
		}
        
        // #ADS
        try{
        	
	     		// Free builds load a banner into adView, and paid builds hide that view when the
	     		// layout has it. The inner and outer catch blocks only log, so an ad failure never
	     		// stops onCreate.
	     		if (this.isFreeVersion){
	     			 try {
	     				adView = (AdView) findViewById(R.id.adView);
	     				adView.setBackgroundColor(getResources().getColor(R.color.gray4));
	     				AdRequest request = new AdRequest.Builder().build();
	           		 	adView.loadAd(request);
               	} catch (Exception e) {
               	    SystemUtils.logErrorToFile("ad", e);
	 			}
        		}
        		else {
        			adView=(AdView) findViewById(R.id.adView);
        			if (adView!=null){
        				adView.setVisibility(View.GONE);
        			}
        
	        	}
           
        }
        
        catch(Exception e2){
        	SystemUtils.logErrorToFile(e2.getMessage(), e2);
        }
        
        try {
        	 screenSizeCategory = SystemUtils.getScreenSizeCategory(this);
        } catch(Exception e2){
        	SystemUtils.logErrorToFile(e2.getMessage(), e2);
        	screenSizeCategory = Configuration.SCREENLAYOUT_SIZE_NORMAL;
        }
		
        appVersion = getString(R.string.app_version);
        // Both titles start as the activity title. setTitle later changes only titleText and the
        // action bar.
        titleText = titleCache = getTitle();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.listview_drawer);
        drawerLayout.setDrawerShadow(R.drawable.navigation_drawer_shadow, Gravity.START);
        drawerAdapter = new MenuAdapter(this);
        // The drawer has two sections. Each is a header followed by one NavItem per entry of a
        // name array and its parallel icon array. The icon array must be at least as long as the
        // name array, or itemIcons[i] throws, and getIdentifier yields 0 when no resource with
        // that name exists.
        drawerAdapter.addHeader(R.string.ns_menu_main_header);
        menuItemNames = getResources().getStringArray(R.array.ns_menu_items);
        String[] itemIcons     = getResources().getStringArray(R.array.ns_menu_items_icon);
        int i = 0;
        for (String item : menuItemNames) {
            int resItemName = getResources().getIdentifier(item, "string",  getPackageName());
            int resItemIcon = getResources().getIdentifier(itemIcons[i], "drawable",  getPackageName());
            NavItem navMenuItem = new NavItem(resItemName , resItemIcon);
            // In each section, the entries at index 1 and index 3 get styles 12 and 3. All other
            // entries keep NavItem's default style.
            if (i == 1) {
                navMenuItem.style = 12;
            }
            if (i == 3) {
                navMenuItem.style = 3;
            }            
            drawerAdapter.addItem(navMenuItem);
            i++;
        }
        drawerAdapter.addHeader(R.string.ns_menu_main_header2);
        menuItemNames = getResources().getStringArray(R.array.ns_menu_items_tools);
        itemIcons     = getResources().getStringArray(R.array.ns_menu_items_icon_tools);
         // The counter is reset so that the index-based styling starts again for the tools
         // section.
         i = 0;
        for (String item : menuItemNames) {
            int resItemName = getResources().getIdentifier(item, "string",  getPackageName());
            int resItemIcon = getResources().getIdentifier(itemIcons[i], "drawable",  getPackageName());
            NavItem navMenuItem = new NavItem(resItemName , resItemIcon);
            
            if (i == 1) {
                navMenuItem.style = 12;
            }
            if (i == 3) {
                navMenuItem.style = 3;
            }            
            drawerAdapter.addItem(navMenuItem);
            i++;
        }
        
        if (drawerList != null) {
            drawerList.setAdapter(drawerAdapter);
        }
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        try {
	        // Any failure here, including getActionBar returning null, is only logged, and
	        // onCreate continues without the action bar styling.
	        ActionBar actionBar = getActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setHomeButtonEnabled(true); 
	        actionBar.setDisplayUseLogoEnabled(false);
	        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
	        actionBar.setDisplayShowTitleEnabled(false);
	        // A transparent drawable as the icon keeps the home button enabled above while drawing
	        // nothing in its place.
	        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
	        actionBar.setIcon(colorDrawable);
        } 
        catch(Exception ex) {
        	SystemUtils.logErrorToFile(ex.getMessage(), ex);
        }
        // The toggle becomes the drawer's listener here, and onPostCreate and
        // onConfigurationChanged keep it in step with the drawer state.
        drawerToggle = new DrawerToggleListener(this, this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);
        // This runs only on a fresh start. Position 0 makes selectDrawerItem return immediately,
        // so this call selects nothing.
        if (savedInstanceState == null) {
            selectDrawerItem(0);
        }
        
        
        // Runs before any status view is looked up, which is why loadSettings looks up progressBar
        // itself. A failure here is logged and onCreate continues with the static defaults.
        try { 
    		loadSettings();
    	}
    	catch(Exception e1){
    	   SystemUtils.logErrorToFile("settings", e1);
    	}
           
        
    	// user interface controls
        healthImage = (ImageView) findViewById(R.id.imageHealth); 
        liveButton = (Button) findViewById(R.id.btnLive);
        startButton = (Button) findViewById(R.id.btnStart);
        stopButton = (Button) findViewById(R.id.btnStop);
        processButton = (Button) findViewById(R.id.btnProcess);
        liveTasksButton = (Button) findViewById(R.id.btnLiveTasks);
        liveRealtimeButton = (Button) findViewById(R.id.btnLiveRealtime);
        quickStartButton = (Button) findViewById(R.id.btnQuickStart);
        quickStartButton.setText(getString(R.string.recordactivity));
        cpuTempValueText = (TextView) findViewById(R.id.CPUTempstatusValue);
        cpuTempLabelText = (TextView) findViewById(R.id.CPUTempstatus);
       cpuText = (TextView) findViewById(R.id.CPUTempstatus);
         wifiStatusText = (TextView) findViewById(R.id.statusWifiValue);
         mobileDataStatusText = (TextView) findViewById(R.id.statusMobilDataValue);
         temperatureText = (TextView) findViewById(R.id.statusTemperatureValue);
         battLevelText = (TextView) findViewById(R.id.statusBattLevelValue);
         batteryText = (TextView) findViewById(R.id.statusBatteryValue);
         memoryText = (TextView) findViewById(R.id.statusMemoryValue);
         cpuText = (TextView) findViewById(R.id.statusCPUValue);
         diskStatusText = (TextView) findViewById(R.id.statusDiskValue);
         diskExtStatusText = (TextView) findViewById(R.id.statusDiskExtValue);
        
         wifiStatusImage = (ImageView) findViewById(R.id.imageWifiStatus);
         internetStatusImage = (ImageView) findViewById(R.id.imageInternetStatus);
         battStatusImage = (ImageView) findViewById(R.id.imageBattStatus);
         tempStatusImage = (ImageView) findViewById(R.id.imageTempStatus);
         battLevelStatusImage = (ImageView) findViewById(R.id.imageBatLevelStatus);
         memStatusImage = (ImageView) findViewById(R.id.imageMemStatus);
         cpuStatusImage = (ImageView) findViewById(R.id.imageCPUStatus);
         diskStatusImage = (ImageView) findViewById(R.id.imageDiskStatus);
         diskExtStatusImage = (ImageView) findViewById(R.id.imageDiskStatusExt);
         cpuTempStatusImage = (ImageView) findViewById(R.id.imageCPUTempStatus);
         progressBar = (TextProgressBar) findViewById(R.id.mainProgressBar);

		// The bar counts seconds of one capture interval. For example, captureIntervalMin 2 gives
		// a maximum of 120.
		if (progressBar != null) {
			progressBar.setProgress(0);
			progressBar.setMax(captureIntervalMin * 60);
		}

		startButton.setEnabled(true);
		stopButton.setEnabled(true);
		processButton.setEnabled(true);
		
	  // Initialize process list adapter
		processAdapter = new ProcessListAdapter2(this, processList, ProcessListAdapter2.MODE_SIMPLE);
		processAdapter.setNotifyOnChange(true);
		listView.setAdapter(processAdapter);
		// progressBar must already be assigned here, because updateLastAnalysis writes its status
		// text.
		updateLastAnalysis(SystemUtils.getLastRunTime(getApplicationContext()));

		quickStartButton.setOnClickListener(new QuickStartListener(this));
		liveTasksButton.setOnClickListener(new LiveTasksClickListener(this));
		liveButton.setOnClickListener(new LiveClickListener(this));
		stopButton.setOnClickListener(new StopClickListener(this));
		processButton.setOnClickListener(new ProcessClickListener(this));
		// While btnDontShowAgainStorage is still 0 and no SD card is mounted, the dialog is shown
		// and onCreate returns.
		if (SystemUtils.getIntPref("btnDontShowAgainStorage",
				this, 0) == 0) {
			if (!SystemUtils.isSdCardMounted()) {
				String message = getString(R.string.lMainStorageNotAvailable);
				SystemUtils.logToFile(message);
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(getString(R.string.information));
				b.setMessage(message);
				b.setNegativeButton(
						getString(R.string.btnDontShowAgain),
						new StorageDontShowListener(this)
						);
				b.setNeutralButton(getString(R.string.OK),
						new StorageOkListener(this)
						);
				b.show();
				// Returning here skips everything below for this launch: starting and binding the
				// service, the scheduler flag, the storage paths, the empty-recording check, the
				// time sample and the swipe intro.
				return;
			}

		} 
		// startService keeps CPULoggerService running independently of the binding. Code 1 is sent
		// only on this first-start path, and because binding completes asynchronously it is sent
		// only if serviceMessenger is already set.
		if (!isCaptureServiceRunning()) {
			startService(new Intent(this,
					com.torroren.ProcessProfiler.CPULoggerService.class));
			bindCaptureService();
			sendServiceMessage(1);
		} else {
			bindCaptureService();
		}
		// If a capture is already running, for example after the activity was recreated, the user
		// gets a dialog and the status text says so.
		if (CPULoggerService.isCapturing()) {
			showDialog(
					getString(R.string.txtStatusCaptureinprogress));
			progressBar
					.setStatusText(getString(R.string.txtStatusCaptureinprogress));

		}
		// With the scheduler enabled, this forces the checkAutoStartApp preference to true if it
		// is not already.
		if (SystemUtils.getBooleanPref("scheduler_enabled", this, false)) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean enabled = prefs.getBoolean("checkAutoStartApp", false);
			if (!enabled) {
				prefs.edit().putBoolean("checkAutoStartApp", true).commit();
			}
		}
		
		
		try {
			SystemUtils.getStringPref("sdcard_mount0", this, null);
			
			// The path is stored in the sdcard_mount0 preference and in sdcardPath, replacing any
			// value loadSettings found from the disk-usage scan.
			String tempSdCardString = SystemInfo.getExternalStoragePath();
			
			
			SystemUtils.setStringPref("sdcard_mount0",
					tempSdCardString, this); 
			sdcardPath=tempSdCardString;
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
		if (debugLog) {
			SystemUtils.deleteLogIfLarge();
		}
		// Runs on every launch that gets past the storage dialog.
		SystemUtils.deleteFileOnSdCard("cputime.dat");
		try {
		//next get dcim path
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			dcimPath=path.getAbsolutePath();
		} catch (Exception e) {
				e.printStackTrace();
		}
		try {
			checkEmptyRecordings();
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
		// If saving the time sample fails, the user sees msg001 followed by the exception message.
		// Any failure while building that dialog is ignored.
		try {
			SystemUtils.saveTimeSample(this);
		} catch (Exception e) {
			
			
			try {
				showInfoDialog(
						new StringBuilder().append(
								getString(R.string.msg001))
								.append(" ")
								.append(e.getMessage())
								.toString(),
						false);
			} catch (Exception e1) {
			}
			e.printStackTrace();
		}
		// The swipe help dialog appears on each launch until the btnSwipeIntroMain preference
		// becomes nonzero. The key is passed to SwipeIntroDontShowListener.
		if (SystemUtils.getIntPref("btnSwipeIntroMain",
				this, 0) == 0) {

			String message = getString(R.string.swipeinformation);

			android.app.AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.information));
			b.setMessage(message);
			b.setNegativeButton(
					getString(R.string.btnDontShowAgain),
					new SwipeIntroDontShowListener(this, "btnSwipeIntroMain")
					);
			b.setNeutralButton(getString(R.string.close),
					new SwipeIntroCloseListener(this)
					);
			b.show();

		}
    } 

    /**
     * Passes the clicked row's adapter position straight to selectDrawerItem, so the case numbers
     * there are positions in drawerAdapter.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectDrawerItem(position);
		}

    }

    /**
     * Each shutdown step has its own empty catch so that one failure cannot block the next: send
     * code 32, unbind, stop both services, delete the CPU time file, then finish.
     */
    public final void stopAndExit() {
		try {
			// This has to come before unbinding, because sendServiceMessage drops every code once
			// serviceBound is false.
			sendServiceMessage(32);
		} catch (Exception e){}
		try {
			unbindCaptureService();
		} catch (Exception e){}
		try {
			stopService(new Intent(this,
					com.torroren.ProcessProfiler.CPULoggerService.class));
		} catch (Exception e){}
		try {
			stopService(new Intent(this,
					com.torroren.ProcessProfiler.LiveService.class));
		} catch (Exception e){}
		try {
			SystemUtils.deleteCpuTimeFile();
		} catch (Exception e){}
		super.finish();
    }

    /**
     * Plain taps on rows do nothing; rows are handled through the long-press context menu and the
     * swipe listener.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
       
    }
    
    /**
     * This is the prompt stopRecording ends with. No dismisses it, and Yes is handled by
     * ViewRecordingsListener.
     */
    public final void showViewRecordingsDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(getString(R.string.lMainDialogWouldYouLikeToView));
		ab.setCancelable(false);
		ab.setNegativeButton(android.R.string.no, null);
		ab.setPositiveButton(android.R.string.yes, new ViewRecordingsListener(this)
		);
		ab.create().show();
	}
    @Override
	public void onPause() {
		
    	// Forwards the lifecycle to the ad view. On paid builds adView is null or hidden, so the
    	// null check covers the layout without a banner.
    	if (adView!=null){
    		adView.pause();
    	}
    	super.onPause();
	}
    @Override
   	public void onDestroy() {
    	if (adView!=null){
    		adView.destroy();
    	}
    	// unbindCaptureService checks serviceBound, so this does nothing when stopAndExit has
    	// already unbound.
    	unbindCaptureService();
    	super.onDestroy();
	}
			

    /**
     * Shows a non-cancelable dialog whose only button is OK. Any exception is logged, and the
     * method returns true in every case.
     */
    public final boolean showDialog(String message) {
		try {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(message);
			ab.setCancelable(false);
			ab.setPositiveButton(getString(R.string.OK),
					new OkDismissListener(this)
					);
			ab.show();
		} catch (Exception e) {
			SystemUtils.logErrorToFile("showdialog", e);
		}

		return true;
	}
    /**
     * Request code 4 makes onActivityResult send code 34 or 35, depending on the scheduler_enabled
     * preference.
     */
    private void openScheduler() {
		startActivityForResult(
				new Intent(BigBrotherActivity.this,
						com.torroren.ProcessProfiler.SchedulerActivity.class), 4);
	}
    @Override
	public void onStart() {
		super.onStart();
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// The installer check runs first, so an unlicensed install never reaches the binding,
		// refresh or release-notes work below.
		if (licensed2 && !SystemUtils.getInstallerStore(this).equals(licenseVendor)) {
			try {
				sendServiceMessage(32);
			} catch (Exception e){}
			try {
				unbindCaptureService();
			} catch (Exception e){}
			try {
				stopService(new Intent(this,
						com.torroren.ProcessProfiler.CPULoggerService.class));
			} catch (Exception e){}
			try {
				stopService(new Intent(this,
						com.torroren.ProcessProfiler.LiveService.class));
			} catch (Exception e){}
			try {
				SystemUtils.deleteCpuTimeFile();
			} catch (Exception e){}
			
			String message = getString(R.string.unlicensed_dialog_body);

			android.app.AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.information));
			b.setMessage(message);
			b.setNeutralButton(getString(R.string.close),
					new UnlicensedCloseListener(this)
					);
			b.show();
			// The return means that on this path the ad view is not resumed, the service is not
			// rebound and the list is not refreshed.
			return;
		} 
		updateLastAnalysis(SystemUtils.getLastRunTime(getApplicationContext()));
		// Phones that SystemUtils does not mark as needing portrait follow the sensor. Tablets,
		// and devices that need portrait, stay in portrait.
		if (!SystemUtils.needsPortrait(this)
				&& !SystemUtils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The donation counter goes up by one on each resume of the free build and is stored right
		// away.
		if (isFreeVersion) {
			int donationCount = SystemUtils.getIntPref("donation",
					this, 0);
			// The counter starts at 0. After 501 resumes it holds 501, so the 502nd resume shows
			// prompt 5, resets the counter and stores 1.
			if (donationCount > 500) {
				SystemUtils.setIntPref("donation", 0, this);
				PromptDialog promptDialog = new PromptDialog(BigBrotherActivity.this, 5);
				promptDialog.show();
				donationCount = 0;
			}
			donationCount++;
			SystemUtils.setIntPref("donation", donationCount, this);
		}
		if (adView!=null){
        	adView.resume();
        }
		bindCaptureService();
		// Runs only when the stored release_notes value differs from the current version code, for
		// example on the first resume after an install or update. It ends by storing the new code,
		// so it runs once per version.
		if (SystemUtils.getIntPref("release_notes",
				this, 0) != SystemUtils.getAppVersionCode(this)) {
			int captureInterval = defaultCaptureInterval;
			int cpuLimit = defaultAsCpu;
			int cpuTime = defaultAsCpuTime;
			int timeLimit = defaultAsCpuTime;
			String lowBatteryTime = getString(R.string.mnuBattTemp106);
			battCpuLimit = cpuLimit;
			battCpuTime = cpuTime;
			battTempText = lowBatteryTime;
			batterySaverOn = true;
			// timeLimit takes defaultAsCpuTime, so the interval here is 10 * 1000 = 10000 ms. The
			// spinTime preference written below holds defaultTimeSpin (20), and the next
			// loadSettings turns that into 20000.
			refreshIntervalMs = timeLimit * 1000;
			captureIntervalMin = captureInterval;
			debugLog = true;
			autoStartDelay = defaultAutoStartDelay;
			recordingDurationMs = defaultRecordingSec * 1000;
			snapshotMode = snapshotOff;
			maxProcShow = defaultMaxProcShow;
			maxSnapshots = defaultMaxSnapshotCount;
			// The free build lowers the visible process count to 15. The stored
			// spinMaxProcShowCount preference still gets defaultMaxProcShow.
			if (this.isFreeVersion) {
				maxSnapshots = defaultMaxSnapshotCount;
				maxProcShow = 15;
			}

			String languageId = getResources().getConfiguration().locale
					.getLanguage().toLowerCase();
			String countryId = getResources().getConfiguration().locale
					.getCountry().toLowerCase();

			// Only the en/us locale defaults to Fahrenheit. Every other language and country
			// combination gets Celsius, and the choice is stored in spinTempFormat for
			// loadSettings.
			if (languageId.equals("en") && countryId.equals("us")) {
				SystemUtils.setStringPref("spinTempFormat",
						"Fahrenheit", this);
				tempFormat = tempFahrenheit;
			} else {
				tempFormat = tempCelsius;
				SystemUtils.setStringPref("spinTempFormat",
						"Celsius", this);
			}

			// reset option to detect temp file
			SystemUtils.removePreference("cputemp_notsupported",
					getApplicationContext());

			// The preferences written from here on mirror the static defaults set above, so a
			// later loadSettings reads the same values back.
			SystemUtils.setBooleanPref("debug_log", true, this);

			SystemUtils.setStringPref("spinMaxProcShowCount",
					Integer.valueOf(defaultMaxProcShow).toString(),
					this);

			SystemUtils.setStringPref("delayAutoStart",
					Integer.valueOf(defaultAutoStartDelay).toString(),
					this);

			SystemUtils.setStringPref("spinCaptureInterval",
					Integer.valueOf(defaultCaptureInterval)
							.toString(),
					this);

			SystemUtils.setStringPref("spinTime",
					Integer.valueOf(defaultTimeSpin).toString(),
					this);

			SystemUtils.setStringPref("spinASCPU",
					Integer.valueOf(defaultAsCpu).toString(),
					this);

			SystemUtils.setStringPref("spinASCPUTime",
					Integer.valueOf(defaultAsCpuTime).toString(),
					this);

			SystemUtils.setBooleanPref("checkBatterySaver", false,
					this);

			SystemUtils.setStringPref("spinBattTemp",
					getString(R.string.mnuBattTemp106), this);

			SystemUtils.setStringPref("spinTimeRecording",
					Integer.valueOf(defaultRecordingSec).toString(),
					this);

			SystemUtils.setStringPref("spinMaxSnapshotCount",
					Integer.valueOf(defaultMaxSnapshotCount)
							.toString(),
					this);

			SystemUtils.setIntPref("batterytempreminder", 0, this);
			SystemUtils.setIntPref("cputempreminder", 0, this);
			SystemUtils.setIntPref("reportreminder", 0, this);
			// Storing the version code here is what stops this block from running on the next
			// resume.
			SystemUtils.setIntPref("release_notes",
					SystemUtils.getAppVersionCode(this), this);

			// Removing btnDontShowAgain makes the recording hint in startRecording show again
			// after an update.
			SystemUtils.removePreference("btnDontShowAgain",
					this);

			PromptDialog promptDialog = new PromptDialog(BigBrotherActivity.this, 2);
			promptDialog.show();
		}
		
		// update screen widgets
		if (CPULoggerService.isCapturing()) {
			progressBar
					.setStatusText(getString(R.string.txtStatusCaptureinprogress));
		}

		
		// The list and health rows are reloaded on each non-early resume, after the settings above
		// are in place.
		refreshProcessList();
		if (debugLog) {
			SystemUtils.deleteLogIfLarge();
		}

	}
	@Override
	public void onRestart() {
		// The service is rebound on restart because onDestroy unbinds and stopAndExit may have
		// unbound. bindCaptureService does nothing when serviceBound is already true.
		super.onRestart();
		bindCaptureService();
		listView = getListView();
		// The quick-start label follows the capture state. The list is reloaded only when no
		// capture is running, but the RefreshTask below runs in both cases.
		if (CPULoggerService.isCapturing()) {
			quickStartButton.setText(getString(R.string.recordactivity_stop));
		} else {
			refreshProcessList();
			
			quickStartButton.setText(getString(R.string.recordactivity));
		}
		if (debugLog) {
			SystemUtils.deleteLogIfLarge();
		}
		RefreshTask refreshTask = new RefreshTask(BigBrotherActivity.this, BigBrotherActivity.this);
		refreshTask.execute();
	}
	/**
	 * Loads the rows synchronously on the calling thread, then starts a RefreshTask, passing this
	 * activity as both arguments, to refresh the health rows.
	 */
	public final void refreshProcessList() {
		loadProcessesFromDb();
		RefreshTask refreshTask = new RefreshTask(BigBrotherActivity.this, BigBrotherActivity.this);
		refreshTask.execute();
	}

	/**
	 * Runs on RefreshTask's thread: builds the status rows' CpuHealth from this device (sticky
	 * battery status, memory, free disk, CPU level from the recordings, connectivity, CPU
	 * temperature), then shows it with updateStatusViews on the UI thread.
	 */
	public void refresh() {
		try {
			final CpuHealth health = new CpuHealth();
			// A null receiver makes registerReceiver return the sticky battery intent without
			// registering anything, so nothing needs unregistering. If it returns null, the outer
			// catch logs and no row is updated.
			Intent status = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			String plugged = BatteryLogger.getPluggedText(status.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
			health.battery = new BatteryReading();
			// The level is scaled to a percent. For example, 45 of 100 gives 45 and 180 of 200
			// gives 90, and the default scale of 100 avoids dividing by zero when the extra is
			// missing.
			health.battery.setLevel(status.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
					/ status.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
			// The extra is in tenths of a degree Celsius, and the integer division truncates, so
			// 312 becomes 31.
			health.battery.setTemperature(status.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10);
			health.battery.setVoltage(status.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
			health.battery.setHealth(BatteryLogger.getHealthText(status.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)));
			health.battery.setStatus(BatteryLogger.getStatusText(status.getIntExtra(BatteryManager.EXTRA_STATUS, -1))
					+ "(" + plugged + ")");
			health.battery.setPlugged(plugged);

			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
			health.memory = new MemoryInfo();
			// Used memory is total minus available, converted from bytes to MB. A 2 GiB total with
			// 512 MiB available gives 1536.
			health.memory.usedMb = (int) ((memoryInfo.totalMem - memoryInfo.availMem) / (1024 * 1024));
			health.memory.low = memoryInfo.lowMemory;

			// the app's files directory lies on the internal data partition
			File data = getFilesDir();
			health.disk = new DiskInfo();
			// The long division truncates. For example, 3 GB usable of 16 GB gives 18, and a total
			// of 0 throws and ends in the catch below.
			health.disk.freePercent = data.getUsableSpace() * 100 / data.getTotalSpace();
			// The external row counts as present whenever SystemInfo returns a non-empty storage
			// path.
			health.disk.hasExternal = !SystemInfo.getExternalStoragePath().isEmpty();
			health.disk.extFreePercent = SystemInfo.getStorageFreePercent();

			// getInstance is called before open, the same order used in checkEmptyRecordings and
			// loadProcessesFromDb.
			ProfilerDatabase.getInstance(this);
			ProfilerDatabase.open();
			health.cpuLevel = ProfilerDatabase.getCpuHealth();

			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null on devices without that network type, so the null checks
			// treat a missing network as not connected.
			NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			health.wifiConnected = wifi != null && wifi.isConnected();
			health.mobileConnected = mobile != null && mobile.isConnected();

			// This reading is used only if updateStatusViews' own temperature probe reports
			// support. Otherwise the value is ignored and the temperature views are hidden.
			health.cpuTemp = new CpuTempReader(this).readTemperature();

			// View changes must happen on the UI thread, and refresh runs on RefreshTask's thread,
			// so the final health object is posted through runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					updateStatusViews(health);
				}
			});
		} catch (Exception e) {
			// Any failure while gathering data is only logged, and the status rows keep their
			// previous values.
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
	}
	
	@Override
	public void onBackPressed() {
		// With autoStart on, Back sends the user to the home screen instead of finishing, so this
		// activity and its binding stay alive.
		if (autoStart) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		} else {
			super.finish();
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button toggles the drawer instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
	        if (drawerLayout.isDrawerOpen(drawerList)) {
	            drawerLayout.closeDrawer(drawerList);
	        } else {
	            drawerLayout.openDrawer(drawerList);
	        }
	        return true; // indicate that we handled this
	    }
	    
	    // Settings open with request code 2, which makes onActivityResult call loadSettings. About
	    // opens with code 3, which only triggers the empty-recording check there.
	    switch (item.getItemId()) {
		case R.id.action_settings:
			startActivityForResult(new Intent(
					BigBrotherActivity.this,
					PrefefencesActivity.class), 2);
			return true;
		case R.id.refresh:
			refreshProcessList();
			return true;
	
		case R.id.settings:
			startActivityForResult(new Intent(
					BigBrotherActivity.this,
					PrefefencesActivity.class), 2);
			return true;
		
			
		case R.id.config:
			Intent configIntent = new Intent(BigBrotherActivity.this,
					DeviceConfigurationActivity.class);
			startActivity(configIntent);
			return true;
		
		case R.id.schedule:
			openScheduler();
			return true;
		case R.id.database:
			  Intent databaseIntent = new
			  Intent(Intent.ACTION_VIEW, Uri.parse(databaseUrl));
			  // A failure to start the browser intent is ignored, and the item still counts as
			  // handled.
			  try{ startActivity(databaseIntent); }catch(Exception
			  e){}
			return true;
		case R.id.about:
			startActivityForResult(new Intent(
					BigBrotherActivity.this,
					com.torroren.ProcessProfiler.AboutActivity.class), 3);
			return true;
			
		case R.id.help:
			Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
			BigBrotherActivity.this.startActivity(helpIntent);
			return true;
			
		case R.id.exit:
			stopAndExit();
			return true;
		case R.id.removeads:
			// If the market intent cannot be started, the web address for the same listing is
			// opened instead.
			try {
				Intent i=new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(proMarketUrl));
				startActivity(i);
			}
			catch(Exception e2){
				startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(proWebUrl)));
			}
			return true;
		case R.id.moreapps:
			try {
				Intent easyintent=new Intent(Intent.ACTION_VIEW);
				easyintent.setData(Uri.parse(easyMarketUrl));
				startActivity(easyintent);
			}
			catch(Exception e2){
				// Unlike removeads, this returns false when the market intent fails, so the menu
				// treats the item as unhandled.
				return false;
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	    
	}
	/**
	 * Maps drawer positions to actions. Positions with no case, such as 4, only check the row and
	 * close the drawer.
	 */
	private void selectDrawerItem(int code) {
		if (code == 0) {
			return;
		}
		switch (code) {

		case 1:
			startRecording();
			break;
		case 2:
			// Both early returns below leave the drawer open and the row unchecked, with only the
			// explanatory dialog shown.
			if (!CPULoggerService.isCapturing()) {
				showDialog(getString(R.string.txtStatusCapturedIsNotRunning));
				return;
			}
			// stopRecording shows the view-recordings prompt
			stopRecording();

			break;
		case 3:
			if (CPULoggerService.isCapturing()) {
				showDialog(getString(R.string.txtStatusRecordingalreadyinprogressLong));
				return;
			}
			// A failure in the empty-recording check is printed and does not stop the file list
			// from opening.
			try{checkEmptyRecordings();}catch(Exception e){e.printStackTrace();};
			openFileList();
			break;
		case 5:
			startActivityForResult(new Intent (BigBrotherActivity.this, ReportActivity.class), 3);
			break;
		case 6:
	    	// Cases 6, 7 and 8 turn on the title-bar spinner before starting a screen with request
	    	// code 5, which onActivityResult handles with only the empty-recording check.
	    	setProgressBarIndeterminateVisibility(true);
	    	setProgressBarIndeterminate(true);
	    	 startActivityForResult(new Intent (BigBrotherActivity.this, TaskProcessMgrActivity.class), 5);
			break;
		case 7:
			setProgressBarIndeterminateVisibility(true);
			setProgressBarIndeterminate(true);
			startActivityForResult(new  Intent(BigBrotherActivity.this,
					LiveActivity.class), 5);
			break;
		
		case 8:
			setProgressBarIndeterminateVisibility(true);
			setProgressBarIndeterminate(true);
			startActivityForResult(new Intent (BigBrotherActivity.this, TaskProcessMgrActivity.class), 5);
			break;
		case 9:
			startActivityForResult(new Intent(BigBrotherActivity.this, CPUTempDetailsChartActitivty.class), 3);
			break;
		case 10:
			Intent batteryIntent = new Intent(BigBrotherActivity.this, BatteryDetailsChartActitivty.class);
			startActivity(batteryIntent);
			
			break;
		case 11:
			try {
				setProgressBarIndeterminateVisibility(true);
			} catch(Exception e) {e.printStackTrace();};
			Intent configIntent = new Intent(BigBrotherActivity.this,
					DeviceConfigurationActivity.class);
			startActivity(configIntent);
			break;
			
		case 12:
			Intent memoryLeakIntent = new Intent(BigBrotherActivity.this,
					StorageAnalysisActivity.class);
			startActivity(memoryLeakIntent);
			break;
		case 13:
			openScheduler();
			break;
		case 14:
			startActivityForResult(new Intent (BigBrotherActivity.this, com.torroren.ProcessProfiler.AboutActivity.class), 3);
			break;
		case 15:
			try {
				  Intent i=new Intent(Intent.ACTION_VIEW);
				  i.setData(Uri.parse(marketUrl));
				  startActivity(i);}
				 catch(Exception e2){
					 startActivity(new Intent(Intent.ACTION_VIEW,
					 Uri.parse(webUrl))); }
					break;
		default:
			break;
		}
		// Runs for every case that does not return early, including positions with no action.
		drawerList.setItemChecked(code, true);
		drawerLayout.closeDrawer(drawerList);
		
	}
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState has to run after onCreate restores the drawer state, so the toggle icon
        // matches whether the drawer is open.
        drawerToggle.syncState();
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    drawerToggle.onConfigurationChanged(newConfig);
	}
	@Override
	public void setTitle(CharSequence title) {
		titleText = title;
	    getActionBar().setTitle(titleText);
	}
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Free and paid builds inflate different menu resources. On API levels above 10, both
		// attach the same plain-text share intent to menu_item_share.
		if (this.isFreeVersion) {
			this.getSupportMenuInflater().inflate(R.menu.menus, menu);
			if(Build.VERSION.SDK_INT > 10) { //ICE_CREAM_SANDWICH 
				MenuItem shareItem = menu.findItem(R.id.menu_item_share);
				shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				Intent shareIntent = createShareIntent();
				if (shareIntent != null) {
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} 
		else {
			this.getSupportMenuInflater().inflate(R.menu.menus_paid, menu);
			if(Build.VERSION.SDK_INT > 10) { //ICE_CREAM_SANDWICH 
				MenuItem shareItem = menu.findItem(R.id.menu_item_share);
				shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				Intent shareIntent = createShareIntent();
				if (shareIntent != null) {
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		
		return true;
		
	}
	/**
	 * Builds a text/plain share with the app name as subject and the share text followed by webUrl
	 * as body.
	 */
	private Intent createShareIntent() {
		Intent regularShareIntent = new Intent(Intent.ACTION_SEND);
		regularShareIntent.setType("text/plain");
		regularShareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		regularShareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.Ifoundthisappat) + "\n\n" + webUrl);
		return regularShareIntent;
	}
	/**
	 * Compares the installer package name with the store's package. A missing installer (null) or
	 * any Throwable gives false.
	 */
	private static boolean isInstalledFromPlayStore(Context context) {
	    try {
	        return "com.android.vending".equals(
	                context.getPackageManager().getInstallerPackageName(
	                        context.getPackageName()));
	    } catch (final Throwable tr) {
	        return false;
	    }
	}
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Visibility is applied to every item in the menu, paid or not.
        boolean visible = !hidePaidItems;
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(visible);
        
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// info.position is saved in selectedPosition because the later selection callback gets
		// only the menu item.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		ProcessRecord p = (ProcessRecord)processAdapter.getItem(info.position);
		
		String processName = p.getName();
		String packageName = p.getPackageName();
		
		selectedPosition = info.position;
		
		menu.setHeaderTitle(processName);
	    // All items share group 0, the list view's id and order 0, so onMenuItemSelected can tell
	    // them apart only by title. Changing one of these strings changes what is matched there
	    // too.
	    menu.add(0, v.getId(), 0, getString(R.string.ProcInfo));
	    menu.add(0, v.getId(), 0, getString(R.string.ShowGraphs));
	    menu.add(0, v.getId(), 0, getString(R.string.ClearAppCache));
	    menu.add(0, v.getId(), 0, getString(R.string.ClearDeviceCache));
	    menu.add(0, v.getId(), 0, getString(R.string.DeleteFromHistory));
	    menu.add(0, v.getId(), 0, getString(R.string.DisableMedia));
	    menu.add(0, v.getId(), 0, getString(R.string.DeleteThumbnails));
	    
	    // core system processes and this app's own packages get no stop option
	    if (processName.startsWith("system_server")) {
	    }
	    else if (processName.contains("surfaceflinger")) {
	    }
	    else if (processName.startsWith("android.process.media") || processName.contains("mediaserver")) {
	    	menu.add(0, v.getId(), 0, getString(R.string.StopProgram));
	    }
	    else if (packageName.startsWith("com.cpumonitor.easy")
	    		|| packageName.startsWith("com.cpumonitor.easyp")
	    		|| packageName.startsWith("com.torroren.ProcessProfiler")
	    		|| packageName.startsWith("com.torroren.ProcessProfilerP")) {
	    }
	    else {
	    	if (processName.startsWith("/") || processName.contains("/") || processName.startsWith("kswap")) {
	    		menu.add(0, v.getId(), 0, getString(R.string.StopProgram));
	    	}
	    	else {
	    		menu.add(0, v.getId(), 0, getString(R.string.StopProgram));
	    	}
	    }
	    
	    // Cancel is always added last, after the optional stop entry.
	    menu.add(0, v.getId(), 0, getString(R.string.cancel));
	}
	@Override
	   public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
		
		// Handles options-menu items from the platform menu callback. Its default branch also
		// serves the list's context menu, since those items reach this method as well.
		if (item.getItemId() == android.R.id.home) {
	        if (drawerLayout.isDrawerOpen(drawerList)) {
	            drawerLayout.closeDrawer(drawerList);
	        } else {
	            drawerLayout.openDrawer(drawerList);
	        }
	        return true; // indicate that we handled this
	    } else {
		    // The options cases repeat onOptionsItemSelected, except that help opens the about
		    // screen in the free build.
		    switch (item.getItemId()) {
			case R.id.action_settings:
				startActivityForResult(new Intent(
						this,
						PrefefencesActivity.class), 2);
				return true;
			case R.id.refresh:
				refreshProcessList();
				return true;
		
			case R.id.settings:
				startActivityForResult(new Intent(
						this,
						PrefefencesActivity.class), 2);
				return true;
			
				
			case R.id.config:
				Intent configIntent = new Intent(this,
						DeviceConfigurationActivity.class);
				startActivity(configIntent);
				return true;
			
			case R.id.schedule:
				openScheduler();
				return true;
			
			case R.id.about:
				startActivityForResult(new Intent(
						this,
						com.torroren.ProcessProfiler.AboutActivity.class), 3);
				return true;
				
			case R.id.help:
				// The free build shows the about screen instead of the help page.
				if (!isFreeVersion) {
					Intent helpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
					this.startActivity(helpIntent);
					return true;
				}
				// the free version shows the about screen instead
				startActivityForResult(new Intent(
						this,
						com.torroren.ProcessProfiler.AboutActivity.class), 3);
				return true;
				
			case R.id.exit:
				stopAndExit();
				return true;
			case R.id.removeads:
				try {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse(proMarketUrl));
					startActivity(marketIntent);
				}
				catch(Exception e2){
					startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(proWebUrl)));
				}
				return true;
			case R.id.moreapps:
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(easyMarketUrl));
					startActivity(i);
				}
				catch(Exception e2){
					return false;
				}
				return true;
			default:
				
				// The default branch matches the context-menu title against string resources. Any
				// exception inside is logged and falls through to onContextItemSelected.
				try {
					String title = (String) item.getTitle();
					listView = getListView();
					
					ProcessRecord p = (ProcessRecord)processAdapter.getItem(selectedPosition);
					String processName = p.getName();
					String packageName = p.getPackageName();
					
					// The PID is looked up first by package name, then by process name, through
					// SystemInfo. A result of 0 means not found.
					int taskPid = SystemInfo.getProcessPid(packageName);
					if (taskPid == 0) {
						taskPid = SystemInfo.getProcessPid(processName);
					}
					// As a last resort, the first running app process whose name equals the
					// package name or process name, ignoring case, supplies the PID.
					if (taskPid == 0) {
						ActivityManager am = (ActivityManager) 
								getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
						for( int i = 0; i < procInfos.size(); i++) {
							ActivityManager.RunningAppProcessInfo processInfo = procInfos.get(i);
							if (processInfo.processName.equalsIgnoreCase(packageName)) {
								taskPid = processInfo.pid;
								break;
							}
							
							if (processInfo.processName.equalsIgnoreCase(processName)) {
								taskPid = processInfo.pid;
								break;
							}
							
						}
					}
					// From here on, pid "0" means the process could not be found. Stop and process
					// info check for it, and the other actions do not use pid.
					String pid = Integer.toString(taskPid);
					
					if (title.equals(getString(R.string.StopProgram))) {
						if (pid.equals("0")) {
							Toast.makeText(BigBrotherActivity.this, getString(R.string.processNotRunning), Toast.LENGTH_LONG).show();
						}
						else {
							
							// Until killBtnDontShowAgain is set, a warning dialog comes first and
							// its OK button (the negative slot) hands pid and name to
							// KillProcessListener. Once it is set, the process is killed without
							// asking.
							if (SystemUtils.getIntPref("killBtnDontShowAgain", this, 0) == 0) {
								String message = getString(R.string.killwarning);
								AlertDialog.Builder b = new AlertDialog.Builder(this);
								b.setTitle(getString(R.string.information));
								b.setMessage(message);
								b.setNegativeButton(getString(R.string.OK),
										new KillProcessListener(this, this, pid, processName)
										
								);
								b.setNeutralButton(getString(R.string.cancel),
										new KillCancelListener(this)
								);
								b.show();
							}
							else {
								SystemUtils.killProcessFromUi(pid, processName, this);
							}
						}
					}
					
					else if (title.equals(getString(R.string.DisableMedia))) {
						
						disableMediaProcess();
						
						return true;
						
					}
					else if (title.equals(getString(R.string.DeleteThumbnails))) {
						try {
							SystemUtils.deleteFilesInDirectory(dcimPath + "/.thumbnails");
							showInfoDialog(getString(R.string.Finisheddeletingthumbnails), false);
						}
						catch(Exception e) {
							SystemUtils.logErrorToFile(e.getMessage(), e);
							showInfoDialog(getString(R.string.Errordeletingthumbnails) + " " + e.getMessage(), false);
						}
						return true;
					}
					else if (title.equals(getString(R.string.ClearAppCache))) {

						Intent cacheIntent = new Intent();
						
						int apiLevel = Build.VERSION.SDK_INT;
						// API 9 and above open the app's details screen through the settings
						// action with a package URI. Older levels start InstalledAppDetails
						// directly, using the extra name that API level expects.
						if (apiLevel >= 9) {
				            cacheIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				            cacheIntent.setData(Uri.fromParts("package", packageName, null));
				        }
						else {
							final String pkgNameExtra;
				
				            // API 8 uses the extra name pkg, and lower levels use
				            // com.android.settings.ApplicationPkgName.
				            if (apiLevel == 8) {
				                pkgNameExtra = "pkg";
				            } else
				                pkgNameExtra = "com.android.settings.ApplicationPkgName";
				
				            cacheIntent.setAction("android.intent.action.VIEW");
				            cacheIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				            cacheIntent.putExtra(pkgNameExtra, packageName);
						}
						startActivity(cacheIntent);

						
						return true;
					}
					
					else if (title.equals(getString(R.string.titleRebuildDatabase))) {
						// Asks for confirmation first. No dismisses the dialog, and Yes hands off
						// to RebuildDatabaseListener.
						AlertDialog.Builder b = new AlertDialog.Builder(this);
						b.setMessage(getString(R.string.deleteAllDataConfirm));
						b.setCancelable(false);
						b.setNegativeButton(android.R.string.no, null);
						b.setPositiveButton(android.R.string.yes, new RebuildDatabaseListener(this));
						b.create().show();
	        			return true;
					}
					
					else if (title.equals(getString(R.string.ClearDeviceCache))) {
						// last_run_time_cache is stored as a string of epoch milliseconds. A
						// non-numeric value makes Long.valueOf throw, and the outer catch only
						// logs it.
						boolean clearAllowed = false;
						long lastRunTime = Long.valueOf(SystemUtils.getStringPref("last_run_time_cache", this, "0"));
						long currentTime = System.currentTimeMillis();
						long diff = currentTime - lastRunTime;
						// seconds since the last cache clear
						int runDuration = (int) (diff / 1000);
						// minutes since the last cache clear
						int runDurationMinutes = runDuration / 60;
						// A stored 0 means no earlier run. Otherwise at least five whole minutes
						// must have passed: 4 min 59 s gives runDuration 299 and 4 minutes, so the
						// force warning appears instead.
						if (lastRunTime == 0) {
							clearAllowed = true;
						}
						else {
							if (runDurationMinutes >= 5) {
								clearAllowed = true;
							}
						}
						
						if (clearAllowed) {
							String message = getString(R.string.clearDeviceCacheWarning);
							AlertDialog.Builder b = new AlertDialog.Builder(this);
							b.setTitle(getString(R.string.information));
							b.setMessage(message);
							b.setNegativeButton(getString(R.string.cancel),
									new ClearCacheCancelListener(this)
									);
							b.setNeutralButton(getString(R.string.OK),
									new ClearCacheOkListener(this)
									);
							b.show();
						}
						else {
							String message = getString(R.string.forceDeviceCacheWarning);
							AlertDialog.Builder b = new AlertDialog.Builder(this);
							b.setTitle(getString(R.string.information));
							b.setMessage(message);
							b.setNegativeButton(getString(R.string.cancel),
									new ForceCacheCancelListener(this)
									);
							b.setNeutralButton(getString(R.string.OK),
									new ForceCacheOkListener(this)
									);
							b.show();
						} 
						return true;
					}
					
					else if (title.equals(getString(R.string.UninstallApp))) {
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
						uninstallIntent.setData(Uri.parse("package:" + packageName));
						startActivity(uninstallIntent);
						return true;
					}
					
					else if (title.equals(getString(R.string.DeleteFromHistory))) {

						// History can't be deleted while a capture is running. After confirmation,
						// the package name goes to DeleteHistoryOkListener.
						if (CPULoggerService.isCapturing()) {
							showInfoDialog(getString(R.string.txtStatusRecordingalreadyinprogressLong), false);
							return true;
						}
						
						// delete process in db
						String message = getString(R.string.DeleteFromHistory);
						AlertDialog.Builder b = new AlertDialog.Builder(this);
						b.setTitle(getString(R.string.information));
						b.setMessage(message);
						b.setNegativeButton(getString(R.string.cancel),
								new DeleteHistoryCancelListener(this)
						);
						b.setNeutralButton(getString(R.string.OK),
								new DeleteHistoryOkListener(this, packageName)
						);
						b.show();
						return true;
					}
					
					else if (title.equals(getString(R.string.ShowGraphs))) {
						// The chart opens for the process name with an empty set_name. While a
						// capture runs, only the info dialog appears.
						if (CPULoggerService.isCapturing()) {
							showInfoDialog(getString(R.string.txtStatusRecordingalreadyinprogressLong), false);
						}
						else {
							Intent chartIntent = new Intent(this, ProcessDetailsChart2.class);
							chartIntent.putExtra("process_name", processName);
							chartIntent.putExtra("set_name", "");
							startActivity(chartIntent);
						}
						return true;
					}
					else if (title.equals(getString(R.string.ProcInfo))) {
						
						if (pid.equals("0")) {
							showInfoDialog(getString(R.string.processNotRunning), false);
							return true;
						}
						
						// pid comes from Integer.toString, so parsing it back only fails in
						// unusual cases. On failure, the error is logged and the item counts as
						// handled.
						int processId = 0;
						try {
							processId = Integer.valueOf(pid);
						} catch(Exception e2) {
							SystemUtils.logErrorToFile(e2.getMessage(), e2);
							return true;
						}
						String uid = "";
						String gid = "";
						String threads = "";
						String taskState = "";
						
						// A null result, such as when the process has exited or /proc cannot be
						// read, leaves all four fields as empty strings.
						String [] taskInfo = readProcessStatus(processId);
						
						if (taskInfo != null) {
							taskState = taskInfo[0];
							uid = taskInfo[1];
							gid = taskInfo[2];
							threads = taskInfo[3];
							
						}
						
						ApplicationInfo appInfo = null;
						
						// If the package lookup fails, appInfo stays null and the data directory,
						// SDK, enabled and source lines are left out.
						try {
							appInfo = this.getPackageManager().getApplicationInfo( packageName, 0 );
						} catch (Exception e) {}
						
					
						
						// The details are built as HTML in a small tag with br breaks, which
						// Html.fromHtml turns into styled text for the dialog.
						StringBuffer procDetails = new StringBuffer("<small>");
						procDetails.append(getString(R.string.proc_name)).append(": ").append(processName).append("<br>");
						procDetails.append(getString(R.string.pid)).append(": ").append( pid).append("<br>");
						procDetails.append(getString(R.string.uid)).append(": ").append( uid).append("<br>");
						procDetails.append(getString(R.string.gid)).append(": ").append( gid).append("<br>");
						procDetails.append(getString(R.string.state)).append(": ").append( taskState).append("<br>");
						procDetails.append(getString(R.string.threads)).append(": ").append( threads).append("<br>");
						procDetails.append(getString(R.string.pkg_name)).append(": ").append( packageName);
						
						if (appInfo != null) {
							procDetails.append("<br>Data Dir: ").append(appInfo.dataDir).append("<br>");
							
						
							procDetails.append("Target SDK:: ").append(String.valueOf(appInfo.targetSdkVersion)).append("<br>");
							procDetails.append("Enabled:: ").append(String.valueOf(appInfo.enabled)).append("<br>");
							procDetails.append("Source Dir:: ").append(String.valueOf(appInfo.sourceDir)).append("<br>");
							
						}
						
						procDetails.append("</small>");
						
						
						final android.app.AlertDialog.Builder builder =
										new android.app.AlertDialog.Builder(this)
										.setTitle(processName)
										.setNeutralButton(R.string.close, null)
										.setMessage(Html.fromHtml(procDetails.toString()));
										
					 builder.create().show();
					 
					return true;
				}
					else if (title.equals(getString(R.string.cancel))) {
						return true;
					}
				}
				catch(Exception e) {
					SystemUtils.logErrorToFile(e.getMessage(), e);
				}
				
	        	
		        // Reached for titles that match none of the branches above, and after any
		        // exception in them.
		        return super.onContextItemSelected(item);
		    }
	    }
	}
	/**
	 * Parses /proc/<pid>/status and returns state, uid, gid and thread count, in that order. Lines
	 * that are missing leave an empty string in their slot.
	 */
	private static String[] readProcessStatus(int processId) {
		BufferedReader reader = null;
		
		try  {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/" + processId + "/status")),
					1024);
			
			String line;
			String uid = "";
			String gid = "";
			String threads = "";
			String state = "";
			
			while ((line = reader.readLine()) != null) {

				// A line such as "State:\tS (sleeping)" becomes "S (sleeping)". The length check
				// skips a bare label with nothing after it.
				if (line.startsWith("State:")) {
					if (line.length() > 6) {
						String tmpLine = line.substring(6);
						state = tmpLine.trim();
					}

				}
				else if (line.startsWith("Uid:")) {
					// The Uid line lists the real, effective, saved and filesystem IDs. For
					// "Uid:\t10045\t10045\t10045\t10045", trimming leaves "10045\t..." and cutting
					// at the first tab keeps the real ID, 10045.
					if (line.length() > 4) {
						String tmpLine = line.substring(4);
						uid = tmpLine.trim();
						// When there is no tab, a space is tried as the separator. If neither is
						// found, the whole trimmed remainder is kept.
						int tab = uid.indexOf('\t');
						if (tab != -1) {
							//there are 4 columns
							uid = uid.substring(0, tab);
						}
						else {
							int space = uid.indexOf(' ');
							if (space != -1) {
								//there are 4 columns
								uid = uid.substring(0, space);
							}
						}
					}

				}
				else if (line.startsWith("Gid:")) {
					if (line.length() > 4) {
						String tmpLine = line.substring(4);
						gid = tmpLine.trim();
						int tab = gid.indexOf('\t');
						if (tab != -1) {
							//there are 4 columns
							gid = gid.substring(0, tab);
						}
						else {
							int space = gid.indexOf(' ');
							if (space != -1) {
								//there are 4 columns
								gid = gid.substring(0, space);
							}
						}
					}

				}
				else if (line.startsWith("Threads:")) {
					// For "Threads:\t23", this yields "23".
					if (line.length() > 8) {
						String tmpLine = line.substring(8);
						threads = tmpLine.trim();
					}

				}
			}
			
			// The order of this array is what onMenuItemSelected relies on: index 0 is state, then
			// uid, gid and threads.
			return (new String[]{state, uid, gid, threads});
			
		} catch (Exception e) {
			// Any failure, including a missing /proc entry for a process that has exited, returns
			// null rather than partial data.
			return null;
		}
		finally {
			// The reader is closed on both the success and failure paths, and errors while closing
			// are ignored.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

	}
	private boolean disableMediaProcess() {
		boolean result = true;
		// Only the paid build runs the shell command. Its output is shown as-is, and a failure
		// gives a toast, an info dialog and a false result.
		if (!this.isFreeVersion) {
	
			try { 
				// The command disables the media scanner receiver component through the pm tool,
				// run by SystemUtils.runShellCommandOutput.
				String outputTemp = SystemUtils.runShellCommandOutput("pm disable com.android.providers.media/com.android.providers.media.MediaScannerReceiver\n");
				showInfoDialog(outputTemp, false); 
			} 
			catch(Exception cmdEx) { 
				Toast.makeText(BigBrotherActivity.this, getString(R.string.processDisableFailed), Toast.LENGTH_LONG).show();
				showInfoDialog(getString(R.string.processDisableFailed), false);
				result = false;
			}
		}
		else {
			showAlert(getString(R.string.featureNotice));
			result = false;
		}
		return result;
	}

	public final void openFileList() {

		// Request code 1 has no branch in onActivityResult, so returning from the file list only
		// triggers the empty-recording check there.
		startActivityForResult(new Intent(
				BigBrotherActivity.this,
				ListFilesActivity.class), 1);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 comes from the settings screen and reloads the static settings. Code 4 comes from
		// the scheduler and tells the service the new scheduler state.
		if (requestCode == 2){
			loadSettings();
		}
		else if (requestCode == 4) {
			if (SystemUtils.getBooleanPref("scheduler_enabled", this, false)) {
				sendServiceMessage(34);
				
			}
			else {
				sendServiceMessage(35);
				
			}
		}
		
		// After any returning screen, the empty-recording check runs unless a capture is in
		// progress.
		if (!CPULoggerService.isCapturing()) {
			checkEmptyRecordings();
		}
		
			
	}
	
	public final void checkEmptyRecordings(){
			// getInstance comes before open. When ProfilerDatabase reports no valid sets, a
			// non-cancelable dialog appears whose OK button is handled by NoRecordingsListener,
			// and any exception is only printed.
			ProfilerDatabase.getInstance(this);
			try {
				ProfilerDatabase.open();
				if (ProfilerDatabase.hasNoValidSets()) {
					
					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					ab.setMessage(getString(R.string.lMainDialogNoRecordings));
					ab.setCancelable(false);
					ab.setPositiveButton(getString(R.string.OK),
							new NoRecordingsListener(this)
							);
					ab.show();
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Switches to the battery saver capture settings.
	 */
	public final void enableBatterySaverMode(){
		// With the defaults, the limits become 40 + 10 = 50 and 10 + 5 = 15, and the capture
		// interval returns to defaultCaptureInterval.
		int cpuLimit = defaultAsCpu + 10;
		int cpuTime = defaultAsCpuTime + 5;
		int scheduleIntervalMin = defaultCaptureInterval;
		String msg = getString(R.string.mnuBattTemp110);
		BigBrotherActivity.battCpuLimit = cpuLimit;
		BigBrotherActivity.battCpuTime = cpuTime;
		BigBrotherActivity.battTempText = msg;
		BigBrotherActivity.batterySaverOn = true;
		// Battery saver mode uses a fixed 6000 ms refresh, whatever the spinTime preference holds.
		BigBrotherActivity.refreshIntervalMs = 6000;
		BigBrotherActivity.captureIntervalMin = scheduleIntervalMin;
		
		// Setting checkBatterySaver makes every later loadSettings call enter this mode again,
		// until the preference is cleared.
		SystemUtils.setBooleanPref("checkBatterySaver", true, this);
		SystemUtils.setStringPref("spinCaptureInterval", Integer.valueOf(defaultCaptureInterval).toString(), this);
		
	}
	private void loadSettings() {
		// In the free build, autoCpuLimit is always reset to defaultCpuLimit.
		if (this.isFreeVersion) {
			autoCpuLimit = defaultCpuLimit;
		}

		try {
			ArrayList diskInfoList = null;
			// Only the first disk-usage entry whose filesystem contains sdcard after position 0 is
			// used.
			diskInfoList = SystemInfo
					.getDiskUsage();
			if (diskInfoList != null) {
				for (int i = 0; i < diskInfoList.size(); i++) {
					DiskUsage info = (DiskUsage) diskInfoList.get(i);
					int index = info.getFilesystem().toLowerCase().indexOf(
							"sdcard");
					// The index must be above 0, so "/mnt/sdcard" (index 5) matches while a name
					// that starts with sdcard does not.
					if (index > 0) {
						SystemUtils.setStringPref(
								"sdcard_mount0", info.getFilesystem(), this);
						sdcardPath=info.getFilesystem();
						
								
						break;
					}
				}
			}

		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
			showSettingsError();
		}

		// load default settings if any
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this.getApplicationContext());

		    // The firsttime preference is only read here; it is not written in this method.
		    int firstTimeFlag = SystemUtils.getIntPref("firsttime", this, 0);  
		    if (firstTimeFlag == 0){ 
		    	
			    	
			    	firstTime = true;
		    } 
		    else{
		    	
		    	firstTime=false;
		    }

			// The preferences store numbers as strings. Any non-numeric value makes
			// Integer.valueOf throw, which sends control to the catch at the end: the later
			// assignments are skipped and the settings error dialog is shown.
			Integer MinTime = Integer.valueOf(prefs.getString(
					"spinCaptureInterval", Integer.valueOf(defaultCaptureInterval)
							.toString()));

			Integer maxSnapSetCount = Integer.valueOf(prefs.getString(
					"spinMaxSnapshotCount", Integer.valueOf(defaultMaxSnapshotCount)
							.toString()));

			boolean snapshot = SystemUtils.getBooleanPref(
					"checkUseSnapShot", this, false);
			if (snapshot)
				snapshotMode = snapshotOn;
			else
				snapshotMode = snapshotOff;

			// Only the paid build sends the media-kill state: code 56 when chkAutoKillMediaProcess
			// is set, and code 55 otherwise.
			if (!this.isFreeVersion) {
				boolean autoKillMain = SystemUtils
						.getBooleanPref("chkAutoKillMediaProcess", this,
								false);
				if (autoKillMain) {
					
					sendServiceMessage(56);
				} else {
					mediaKillEnabled = false;
					sendServiceMessage(55);
				}
			}

			// The free build resets a capture interval above 4 or a snapshot count above 10 to the
			// default, saves it and shows an alert. For example, a stored interval of 6 becomes 2.
			if (this.isFreeVersion) {
				if (MinTime > 4) {
					MinTime = defaultCaptureInterval;
					SharedPreferences.Editor ed3 = prefs.edit();
					ed3.putString("spinCaptureInterval",
							Integer.valueOf(defaultCaptureInterval)
									.toString());
					ed3.commit();
					showAlert(getString(R.string.recordinglimit));
				}

				if (maxSnapSetCount > 10) {
					maxSnapSetCount = defaultMaxSnapshotCount;
					SharedPreferences.Editor ed3 = prefs.edit();
					ed3.putString("spinMaxSnapshotCount",
							Integer.valueOf(defaultMaxSnapshotCount)
									.toString());
					ed3.commit();
					showAlert(getString(R.string.snapshotlimit));
				}
			}

			// Converted from seconds, so "10" gives 10000 ms. The non-saver branch below later
			// replaces it with 15000.
			int captureDuration = Integer.valueOf(prefs.getString(
					"spinTimeRecording",
					Integer.valueOf(defaultRecordingSec).toString()));
			recordingDurationMs = captureDuration * 1000;
			autoStartDelay = Integer.valueOf(prefs.getString(
					"delayAutoStart",
					Integer.valueOf(defaultAutoStartDelay).toString()));
			int cpuFilterVal = Integer.valueOf(prefs.getString("spinCPU",
					"0"));
			int maxGraphVal = Integer.valueOf(prefs.getString(
					"spinMaxGraphicPoints", "100"));
			int maxProcShowVal = Integer.valueOf(prefs.getString(
					"spinMaxProcShowCount", "30"));

			String tempFormatValue = prefs.getString("spinTempFormat",
					"Fahrenheit");
			if (tempFormatValue.equals("Fahrenheit"))
				tempFormat = tempFahrenheit;
			else
				tempFormat = tempCelsius;

			Integer updateSeconds = new Integer(prefs.getString(
					"spinTime",
					Integer.valueOf(defaultTimeSpin).toString()));
			refreshIntervalMs = updateSeconds * 1000;
			boolean batterySaverAutoLocal = prefs.getBoolean("checkBatterySaverAuto",
					true);
			if (batterySaverAutoLocal) {
				batterySaverAuto = true;
			} else {
				batterySaverAuto = false;
			}

			// With battery saver on, enableBatterySaverMode sets the limits, interval and refresh
			// rate. Otherwise they come from the user's preferences.
			boolean batterySaverModeLocal = prefs.getBoolean("checkBatterySaver",
					false);
			if (batterySaverModeLocal) {
				enableBatterySaverMode();
			} else {

				batterySaverOn = false;
				// The per-preference defaults match the static defaults, so a missing preference
				// gives the same values as a fresh install.
				int asCpu = Integer.valueOf(prefs.getString("spinASCPU",
						Integer.valueOf(defaultAsCpu).toString()));
				int asCpuTime = Integer.valueOf(prefs.getString(
						"spinASCPUTime",
						Integer.valueOf(defaultAsCpuTime).toString()));
				String battTemp = prefs.getString("spinBattTemp",
						getString(R.string.mnuBattTemp106));

				battCpuLimit = asCpu;
				battCpuTime = asCpuTime;
				battTempText = battTemp;
				refreshIntervalMs = updateSeconds * 1000;
				captureIntervalMin = MinTime;
				// In this branch the recording duration is always 15 seconds.
				recordingDurationMs = 15 * 1000;
			}

			// maxSnapshots takes the snapshot count after the free clamp above, and the free block
			// below sets it to defaultMaxSnapshotCount again.
			maxProcShow = maxProcShowVal;
			maxSnapshots = maxSnapSetCount;

			// These three booleans default to true when their preference is missing, and
			// checkBusyBox defaults to false.
			autoStart = prefs.getBoolean("checkAutoStart", true);
			debugLog = prefs.getBoolean("debug_log", true);
			notifications = prefs.getBoolean("checkNotifications", true);
			cpuFilterPercent = cpuFilterVal;
			maxGraphPoints = maxGraphVal;
			graphMinPoints = 25;
			busyBoxEnabled = prefs.getBoolean("checkBusyBox", false);
			// With notifications on, the service gets code 14. With them off, a running
			// CPULoggerService instance is refreshed directly through its static field.
			if (notifications) {
				sendServiceMessage(14);
			} else {
				if (CPULoggerService.instance != null)
					CPULoggerService.instance.refresh();
			}

			// The free interval cap is applied a second time here because battery saver mode may
			// have set captureIntervalMin after the first check.
			if (this.isFreeVersion == true) {
				if (captureIntervalMin > 4) {
					captureIntervalMin = defaultCaptureInterval;
				}
				maxSnapshots = defaultMaxSnapshotCount;
				
			}
			// loadSettings runs before onCreate looks up progressBar, so the view is found here
			// when the field is still null.
			if (progressBar == null)
    			progressBar = (TextProgressBar) findViewById(R.id.mainProgressBar);
			progressBar.setMax(captureIntervalMin * 60);
			// Code 33 is sent after all settings are in place, and it is dropped while the service
			// is unbound.
			sendServiceMessage(33);
		} catch (Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
			showSettingsError();
		}
	}

	private void showAlert(String message) {

		// Non-cancelable yes/no alert. AlertNoListener and AlertYesListener handle both answers.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(message);
		ab.setCancelable(false);
		ab.setNegativeButton(android.R.string.no, new AlertNoListener(this));
		ab.setPositiveButton(android.R.string.yes, new AlertYesListener(this)
		);

		ab.create().show();

	}
	
	
	
	/**
	 * Refreshes every status row from one health snapshot and accumulates warnings and the
	 * critical flag into a star rating. Once a row sets isCritical, no later row clears it.
	 */
	public final void updateStatusViews(CpuHealth health){
		
		
		MemoryInfo metrics = health.getMemory();
		int cpuLevel = health.getCpuLevel();
		boolean wifiConnected = health.wifiConnected;
		boolean mobileConnected = health.mobileConnected;
		
		
		
		// A missing battery reading is tolerated: the battery status, level and temperature rows
		// keep their last values, and none of them adds a warning.
		BatteryReading batteryMetrics = null;
		try {
			batteryMetrics = health.getBattery();
		}
		catch(Exception e) {
			SystemUtils.logErrorToFile(e.getMessage(), e);
		}
		
		DiskInfo diskMetrics = null;
		try {
			diskMetrics = health.getDisk();
		} catch(Exception e){
			SystemUtils.logErrorToFile(e.getMessage(), e);
			diskMetrics = new DiskInfo();
			diskMetrics.hasExternal=false;
			
		}
		
		// The battery view is looked up again if the field is still null. Its row is skipped only
		// if the lookup also fails.
		if (batteryText == null)
			batteryText = (TextView) findViewById(R.id.statusBatteryValue);
		int warningCount = 0;
		boolean isCritical = false;
		// The battery status row is skipped if the view or the reading is missing, and the level
		// and temperature rows below if the reading is missing.
		if (batteryText != null && batteryMetrics != null) {

			batteryText.setText("" + batteryMetrics.getStatus());

			// Each comparison is an exact match of the whole status string against a string
			// resource.
			if (batteryMetrics.getStatus().equals(getString(R.string.overheat)) ||
					batteryMetrics.getStatus().equals(getString(R.string.dead))  ||
					batteryMetrics.getStatus().equals(getString(R.string.overvoltage))  ||
					batteryMetrics.getStatus().equals(getString(R.string.failure)) 
				) {
				warningCount++;
						battStatusImage.setImageResource(R.drawable.exclamation1);
					batteryText.setText("" + batteryMetrics.getStatus());
					batteryText.setTextColor(Color.YELLOW);
					isCritical = true;
				
				
			} else if (batteryMetrics.getStatus().equals(
					getString(R.string.unknown))) {
				// An unknown status counts as a warning and also sets the critical flag.
				warningCount++;
				
						battStatusImage.setImageResource(R.drawable.questionmark);
					batteryText.setText("" + batteryMetrics.getStatus());
					batteryText.setTextColor(Color.BLUE);
					isCritical = true;
			}

			else if (batteryMetrics.getStatus().equals(
					getString(R.string.good))
					|| batteryMetrics.getStatus().equals(
							getString(R.string.charging))) {
				// Good and charging add no warning. Any status matching none of these branches
				// keeps the previous icon and colour, but its text is still updated.
				battStatusImage.setImageResource(R.drawable.greenchecks_small);
				batteryText.setText("" + batteryMetrics.getStatus());
				
				batteryText.setTextColor(Color.GREEN);

			}
			
		}

		memoryText.setText(metrics.getUsedMb() + " MB");

		

		// The memory row follows ActivityManager's low-memory flag rather than a numeric
		// threshold.
		if (metrics.isLow()) {
			warningCount++;
			memStatusImage.setImageResource(R.drawable.exclamation1);
			
			memoryText.setTextColor(Color.YELLOW);
		}
		else {
			memStatusImage.setImageResource(R.drawable.greenchecks_small);
			
			memoryText.setTextColor(Color.GREEN);
		}
		
		
		if (batteryMetrics != null) {
			battLevelText.setText(batteryMetrics.getLevel() + " %");

		

			// Below 50 percent is a warning, and below 31 also sets the critical flag. For
			// example, 30 triggers both, while 45 is only a warning.
			if (batteryMetrics.getLevel() < 50) {
				warningCount++;
				if (batteryMetrics.getLevel() < 31)
					isCritical = true;
				battLevelStatusImage.setImageResource(R.drawable.exclamation1);
				
				battLevelText.setTextColor(Color.YELLOW);
			
			
			}
			else {
				battLevelStatusImage.setImageResource(R.drawable.greenchecks_small);
			
				battLevelText.setTextColor(Color.GREEN);
			}
			int tempValue = batteryMetrics.getTemperature();
			// The temperature is stored in whole degrees Celsius. In Fahrenheit mode it is
			// converted through SystemUtils.celsiusToFahrenheit just for display.
			if (tempFormat == tempFahrenheit) {
				temperatureText.setText(SystemUtils
						.celsiusToFahrenheit(batteryMetrics
								.getTemperature())
						+ "F");
			} else {
				temperatureText
				.setText(tempValue + "C");
			}
		

			// The thresholds apply to degrees Celsius. For example, 41 gives a yellow warning, and
			// 42 turns red and sets the critical flag.
			if (batteryMetrics.getTemperature() > 40) {
				warningCount++;
				tempStatusImage.setImageResource(R.drawable.exclamation1);
				
				temperatureText.setTextColor(Color.YELLOW);
				if (batteryMetrics.getTemperature() > 41) {
					isCritical = true;
					temperatureText.setTextColor(Color.RED);
				}
			
			
			}
			else {
				tempStatusImage.setImageResource(R.drawable.greenchecks_small);
			
				temperatureText.setTextColor(Color.GREEN);
			}
		}
	 
		
		diskStatusText.setText(diskMetrics.freePercent + " %");
		// Free space of 20 percent or less is a warning. Below 5 percent the text turns red and
		// the critical flag is set.
		if (diskMetrics.freePercent <= 20) {
			warningCount++;
				diskStatusImage.setImageResource(R.drawable.exclamation1);
				
				if (diskMetrics.freePercent <= 20) {
					// A critical flag set by earlier checks stays; the check below also sets it
					// when free space is under 5%.
					diskStatusText.setTextColor(Color.YELLOW);
				}
				if (diskMetrics.freePercent < 5) {
					diskStatusText.setTextColor(Color.RED);
					isCritical = true;
				}
			
			
		}
		else {
			diskStatusImage.setImageResource(R.drawable.greenchecks_small);
			
			diskStatusText.setTextColor(Color.GREEN);
		}
		// The external row counts toward warnings only when external storage is present. Otherwise
		// it shows unknown in grey.
		if (diskMetrics.hasExternal) {
			diskExtStatusText.setText(diskMetrics.extFreePercent + " %");
			if (diskMetrics.extFreePercent <= 20) {
				warningCount++;
					diskExtStatusImage.setImageResource(R.drawable.exclamation1);
					
					diskExtStatusText.setTextColor(Color.YELLOW);
			
			}
			else {
				diskExtStatusImage.setImageResource(R.drawable.greenchecks_small);
				
				diskExtStatusText.setTextColor(Color.GREEN);
			}
		}
		else {
			diskExtStatusText.setText(getString(R.string.unknown));
			diskExtStatusImage.setImageResource(R.drawable.questionmark);
			
			diskExtStatusText.setTextColor(Color.LTGRAY);
		}

		// Only HIGH adds a warning. The UNKNOWN branches below show high but leave warningCount
		// unchanged.
		if (cpuLevel == CpuHealth.HIGH ) {
			warningCount++;
			cpuText.setText(getString(R.string.high));
				cpuStatusImage.setImageResource(R.drawable.exclamation1);
				
				cpuText.setTextColor(Color.YELLOW);
		}
		else if (cpuLevel == CpuHealth.NORMAL ) {
			cpuText.setText(getString(R.string.normal));
				cpuStatusImage.setImageResource(R.drawable.greenchecks_small);
				
				cpuText.setTextColor(Color.GREEN);
		}
		
		else if ( cpuLevel == CpuHealth.UNKNOWN && this.batterySaverOn == false && this.batterySaverAuto==false){
			// With battery saver off and auto mode off, the user is asked. Yes is handled by
			// BatterySaverListener, and No leaves the settings unchanged.
			cpuText.setText(getString(R.string.high));
			cpuStatusImage.setImageResource(R.drawable.exclamation1);
			
			cpuText.setTextColor(Color.YELLOW);
		
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(getString(R.string.battModeMessage));
			ab.setCancelable(false);
			ab.setNegativeButton(android.R.string.no, null);
			ab.setPositiveButton(android.R.string.yes, new BatterySaverListener(this)
			);
			ab.create().show();
			
		}
		
		else if ( cpuLevel == CpuHealth.UNKNOWN && this.batterySaverOn == false && this.batterySaverAuto==true){
			// In auto mode, battery saver is switched on without asking, which also stores
			// checkBatterySaver for the next loadSettings.
			cpuText.setText(getString(R.string.high));
			cpuStatusImage.setImageResource(R.drawable.exclamation1);
			
			cpuText.setTextColor(Color.YELLOW);
		
			
			enableBatterySaverMode();
			
		}
		else if ( cpuLevel == CpuHealth.UNKNOWN && this.batterySaverOn == true){
		
			// Battery saver is already on, so the row only shows high.
			cpuText.setText(getString(R.string.high));
			cpuStatusImage.setImageResource(R.drawable.exclamation1);
			
			cpuText.setTextColor(Color.YELLOW);
			
		}
		else {
			// Reached for any cpuLevel other than HIGH, NORMAL or UNKNOWN.
			cpuText.setText(getString(R.string.unknown));
			cpuStatusImage.setImageResource(R.drawable.questionmark);
			
			cpuText.setTextColor(Color.BLUE);
		}
		
		// The Wi-Fi row changes its icon and colour but does not increase warningCount.
		if (!wifiConnected) {
			wifiStatusText.setText(getString(R.string.no));
				wifiStatusImage.setImageResource(R.drawable.exclamation1);
				
					wifiStatusText.setTextColor(Color.YELLOW);
		}
		else {
			wifiStatusText.setText(getString(R.string.OK));
			wifiStatusImage.setImageResource(R.drawable.greenchecks_small);
			
			wifiStatusText.setTextColor(Color.GREEN);
		}
			
		
		
		// Missing mobile data counts as a warning, so a device on Wi-Fi alone loses one point of
		// the rating.
		if (!mobileConnected) {
			warningCount++;
			mobileDataStatusText.setText(getString(R.string.no));
			internetStatusImage.setImageResource(R.drawable.exclamation1);
			
			mobileDataStatusText.setTextColor(Color.YELLOW);
		}
		else {
			mobileDataStatusText.setText(getString(R.string.OK));
			internetStatusImage.setImageResource(R.drawable.greenchecks_small);
			
			mobileDataStatusText.setTextColor(Color.GREEN);
		}
		
		

		//check for cpuTemp
		
		
		boolean cpuTempAvailable = false;
		
		// The cputemp_notsupported preference holds 0 for supported or not yet known, 1 after one
		// failed read, and 2 after a second failed read.
		CpuTempReader tempReader = new CpuTempReader(this);
		
		 // This first read exists only to clear an old mark. A result above 0 removes it and
		 // resets the mode to 0 before the mode handling below.
		 int readResult = tempReader.read();
		 

		 int cpuTempMode = SystemUtils.getIntPref("cputemp_notsupported", this, 0);
			 
			 // Only a result above 0 clears a stored mark, so a first read of exactly 0 leaves
			 // modes 1 and 2 in place.
			 if (readResult > 0 && cpuTempMode == 2) {
				// a good reading clears an earlier "not supported" mark
				 SystemUtils.removePreference("cputemp_notsupported", getApplicationContext());
	 			
	 			cpuTempMode = 0;
	 		}
			 
			 else if (readResult > 0 && cpuTempMode == 1) {
					// a good reading clears an earlier "not supported" mark
					 SystemUtils.removePreference("cputemp_notsupported", getApplicationContext());
		 			
		 			cpuTempMode = 0;
		 		}
			 
			 
			 
			// In mode 2 no further read happens, so the temperature views stay hidden until the
			// first read above clears the mark.
			if (cpuTempMode == 2) {
				//basic and advanced temperature does not support.
				
			}
			
			else if (cpuTempMode == 0) {
					
				// In mode 0, a read of -1 stores mode 1. Any non-negative read clears the
				// preference and shows the temperature, so one failure hides the views for this
				// call only.
				readResult = new CpuTempReader(this).read();
				
				if (readResult == -1) {
			
					SystemUtils.setIntPref("cputemp_notsupported", 1, this);
					
				}
				 else if (readResult >= 0) {
					 
					  SystemUtils.removePreference("cputemp_notsupported", getApplicationContext());
		 			
					  cpuTempAvailable = true;
				}
				
			} 
			else if (cpuTempMode == 1) {
				// advanced temperature is not supported
				
				 readResult = new CpuTempReader(this).read();
				 
				
				// A second failure in mode 1 stores mode 2. For example, two calls that both read
				// -1 end with the preference at 2.
				if (readResult == -1) {
				
					SystemUtils.setIntPref(
							"cputemp_notsupported", 2, this);
					
				}
				 else if (readResult >= 0) {
						 
						 SystemUtils.removePreference("cputemp_notsupported", getApplicationContext());
			 			
			 			cpuTempAvailable = true;
					}
				 
			}
			 
		 
		
		// The value shown is health.cpuTemp read in refresh, not the result of the probe above.
		// The probe only decides whether the views are visible.
		if (cpuTempAvailable) {
			int currentCpuTemp = health.cpuTemp;
			 int cpuTempFahrenheit = SystemUtils.celsiusToFahrenheit(currentCpuTemp); 
				
				String tempValueCpuString = tempFormat == tempFahrenheit
						? cpuTempFahrenheit + "F"
						: currentCpuTemp + "C";
			cpuTempStatusImage.setImageResource(R.drawable.greenchecks_small);
			
			cpuTempValueText.setText(tempValueCpuString);
			
			cpuTempValueText.setTextColor(Color.GREEN);
			
			cpuTempLabelText.setVisibility(View.VISIBLE);
			cpuTempValueText.setVisibility(View.VISIBLE);
			cpuTempStatusImage.setVisibility(View.VISIBLE);
			
		}
		else {
			cpuTempLabelText.setVisibility(View.INVISIBLE);
			cpuTempValueText.setVisibility(View.INVISIBLE);
			cpuTempStatusImage.setVisibility(View.INVISIBLE);
		}
		
		
		
		
		// Nine checks are counted by default and ten when an external disk is present. Every
		// warningCount++ above feeds into this denominator.
		int total = 9;
		if (diskMetrics.hasExternal) {
			total = 10;
		}
		// The rating is the share of checks without a warning, truncated. With 9 checks and 2
		// warnings it is (7/9) * 100 = 77 (four stars); with 10 checks and 3 warnings it is 70
		// (three stars).
		int healthValue = (int)(((float)(total - warningCount)/(float)total) * 100);
		
		
		
		TextView healthText = (TextView) findViewById(R.id.txtStatus2);
		final ImageView imageStars = (ImageView) findViewById(R.id.imageHealth);  
		
		
		
		
		// The critical flag overrides the percentage, so a single critical row gives one star even
		// when the rating is 88.
		if (healthValue < 60 || isCritical) {
			healthText.setText(getString(R.string.deviceHealthCritical));
			if (imageStars != null) {
				imageStars.setImageResource(R.drawable.onestar);
			}
			
		}
		else if (healthValue >=60 && healthValue < 75 ) {
			healthText.setText(getString(R.string.deviceHealthWarning));
			if (imageStars != null) {
				imageStars.setImageResource(R.drawable.threestar);
			}
			
		}
		else if (healthValue >=75 && healthValue < 95 ) {
			healthText.setText(getString(R.string.deviceHealthGood));
			if (imageStars != null) {
				imageStars.setImageResource(R.drawable.fourstar);
			}
		}
		else if (healthValue >=95) {
			healthText.setText(getString(R.string.deviceHealthExcellent));
			if (imageStars != null) {
				imageStars.setImageResource(R.drawable.fivestar);
			}
		}
		
		
	}
	
	/**
	 * The quick-start label changes to stop before the capture check, so it shows stop even when a
	 * capture was already running.
	 */
	public final void startRecording(){
		
		quickStartButton.setText(getString(R.string.recordactivity_stop));
		
		// If a capture is already running, the user is told and no start code is sent.
		if (CPULoggerService.isCapturing()) {
			showDialog(getString(R.string.txtStatusRecordingalreadyinprogress));
			progressBar.setStatusText(getString(R.string.txtStatusRecordingalreadyinprogress));
			return;
		}
		
		// The start hint appears until btnDontShowAgain is set. It is passed true, so it offers
		// the don't-show-again button.
		if (SystemUtils.getIntPref("btnDontShowAgain", this, 0) == 0) {
			showInfoDialog(getString(R.string.recording_start_dialog), true);
		}
		// Binding comes first so that code 4 can reach the service. If serviceMessenger is still
		// null right after binding, the code is dropped.
		bindCaptureService();
		sendServiceMessage(4);
		progressBar.setStatusText(getString(R.string.txtStatusStartingCapturePleaseWait));
		Toast.makeText(BigBrotherActivity.this,
				getString(R.string.txtStatusStartingCapturePleaseWait),
				Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Sends a bare message code with both arguments 0 and clientMessenger as replyTo.
	 */
	private void sendServiceMessage(int message){
		// When the service is unbound or no messenger is set, the code is dropped without logging.
		if (serviceBound && serviceMessenger != null) {
			Message msg = null;
			try {
				// A RemoteException, for example when the service process has died, is printed and
				// logged through SystemUtils, and the caller continues.
				msg = Message.obtain(null, message, 0, 0);
				msg.replyTo = clientMessenger;
				serviceMessenger.send(msg);
				
			} catch (RemoteException e) {
				
				e.printStackTrace();
				SystemUtils.logExceptionWithMessage(e.getMessage(), e);
				
			}
		}
	}
	/**
	 * Public, void and taking a View, as required for methods named in a layout's android:onClick.
	 */
	public void ShowNotEnoughDataDialog(View v) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.information));
			b.setMessage(getString(R.string.lMainTopHistoricalNoEnoughDataDialog));
			b.setNeutralButton(getString(R.string.close), new NotEnoughDataCloseListener(this));
			b.show();
		} catch (Exception e) {}
	}

	public void ShowTopImpactDialog(View v) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.information));
			b.setMessage(getString(R.string.lMainTopHistoricalTopImpactDialog));
			b.setNeutralButton(getString(R.string.close), new TopImpactCloseListener(this));
			b.show();
		} catch (Exception e) {}
	}
	
	private void showSettingsError() {

		AlertDialog.Builder ab = new AlertDialog.Builder(
				this);
		ab.setTitle(getString(R.string.settingserrorinformation));
		ab.setMessage(getString(R.string.information));
		ab.setNeutralButton(getString(R.string.OK),
				new SettingsErrorOkListener(this)
				);
		ab.show();
	}
	
	/**
	 * The don't-show-again button is offered only when hasDontShow is true, and
	 * InfoDontShowListener handles it. Close is always present.
	 */
	final void showInfoDialog(String message, boolean hasDontShow) {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(getString(R.string.information));
		ad.setMessage(message);
		if (hasDontShow) {
			ad.setNegativeButton(getString(R.string.btnDontShowAgain),
					new InfoDontShowListener(this)
					);
		}
		ad.setNeutralButton(getString(R.string.close),
				new InfoCloseListener(this)
				);
		ad.show();

	}

	void showInfoDialog(String message) {
		showInfoDialog(message, false);
	}

	/**
	 * Shows three buttons: don't show again, which gets prefKey; OK, which gets the action code,
	 * action value and title; and cancel.
	 */
	void showReminderDialog(String message, String prefKey, int actionCode, String title, String actionValue) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(title);
		b.setMessage(message);
		b.setNeutralButton(getString(R.string.btnDontShowAgain),
				new ReminderDontShowListener(this, prefKey));
		b.setPositiveButton(getString(R.string.OK),
				new ReminderOkListener(this, actionCode, actionValue, title));
		b.setNegativeButton(getString(R.string.cancel),
				new ReminderCancelListener(this));
		b.show();
	}

	/**
	 * Asks ActivityManager for every running service, with no count limit, and looks for
	 * CPULoggerService by class name.
	 */
	private boolean isCaptureServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// This compares class names only, so it is true whenever the service is running,
			// whether or not it is capturing.
			if (cpuLoggerServiceClassName.equals(service.service.getClassName())) {
				return true;
			}
		}


		return false;
	}

	/**
	 * Tells whether a capture is in progress.
	 */
	public static boolean isServiceRunning() {
		// Unlike isCaptureServiceRunning, this checks the service's capture state rather than the
		// system's list of running services.
		return CPULoggerService.isCapturing();
	}

	
	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later
	 * through CaptureServiceConnection.
	 */
	private void bindCaptureService() {
		try {
			// serviceBound becomes true as soon as the bind is requested, before the connection is
			// established. A failure while binding is swallowed.
			if (serviceBound == false) {
				bindService(new Intent(this, CPULoggerService.class),
						serviceConnection, Context.BIND_AUTO_CREATE);
				
				serviceBound = true;

			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * Sends code 2 to the service just before unbinding. Sending and unbinding happen only when
	 * serviceBound is true, and the flag is cleared afterwards.
	 */
	private void unbindCaptureService() {
		if (serviceBound) {

			// The send has its own check because the connection may not have delivered a messenger
			// yet. A failed send is ignored and the unbind still happens.
			if (serviceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = clientMessenger;
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
				}
			}
			// unbindService is called only when serviceBound is true, which keeps it from running
			// twice.
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}
	
	/**
	 * Order matters: the last run time is saved first, so the refreshed list and the last-analysis
	 * text can reflect this stop, and the view-recordings prompt comes last.
	 */
	public final void stopRecording(){
		
		// Saved before code 7 is sent, so this timestamp is stored even when the service is
		// unbound and the code is dropped.
		SystemUtils.saveLastRunTime(getApplicationContext());
		sendServiceMessage(7);
		progressBar.setStatusText(getString(R.string.txtStatusCapturedStopped));
		
		refreshProcessList();
		showViewRecordingsDialog();
		
	}
	
	/**
	 * The list is rebuilt from the database's highest-CPU query. Columns 1 to 7 map in order to
	 * max CPU, max memory (KB), process name, package, max network, average CPU and last seen.
	 */
	public final void loadProcessesFromDb() {
		// Any exception, including one from opening the database, is printed and leaves the list
		// in whatever state it had reached.
		try {
			ProfilerDatabase database = ProfilerDatabase.getInstance(this);
			ProfilerDatabase.open();
			Cursor cursor = database.queryHighestCpuProcesses();
			// Both the backing list and the adapter are cleared before refilling, so rows from an
			// earlier load do not remain.
			processList.clear();
			processAdapter.clear();
			
			// loop through cursor
			while (cursor.isAfterLast() == false) {
				// Rows are read from the cursor's current position until isAfterLast. Column 0 is
				// not read.
				ProcessRecord item = new ProcessRecord();
				// The values are kept as the strings the cursor returns, and each setter receives
				// its column unchanged.
				item.setMaxCpu(cursor.getString(1));
				item.setMemory(cursor.getString(2));
				item.setName(cursor.getString(3));
				item.setPackageName(cursor.getString(4));
				item.setMaxNetRx(cursor.getString(5));
				item.setAvgCpu(cursor.getString(6));
				item.setLastSeen(cursor.getString(7));
				processList.add(item);
				
				cursor.moveToNext();
			}
			// The cursor is closed only after a complete pass. The list is redrawn once, after all
			// rows are added.
			cursor.close();
			processAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
