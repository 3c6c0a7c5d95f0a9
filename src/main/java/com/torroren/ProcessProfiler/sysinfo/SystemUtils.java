/*
 * Static helpers for the profiler app, covering screen sizing, files on external storage, root
 * shell commands, shared preferences and a device report. Screen methods sort the configuration's
 * size bucket and treat normal screens under a pixel threshold as small; getTextSize,
 * getScreenConfig, isTablet and needsPortrait all build on that test. The file helpers share two
 * files in the external storage root: cpuhistorian.log, which every log method appends to, and
 * cpumonitor.dat, written by saveProcessRecords and read back by loadProcessRecords in the same
 * comma layout. The time and run helpers store their values as strings in the default shared
 * preferences, so a save must come before the matching read to return real data. Most logging
 * writes only when BigBrotherActivity.debugLog is set.
 */
package com.torroren.ProcessProfiler.sysinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.torroren.ProcessProfiler.BigBrotherActivity;
import com.torroren.ProcessProfiler.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class SystemUtils {
	
	/**
	 * Text sizes picked by getTextSize, one per screen bucket; LARGE and normal-width NORMAL
	 * screens share 17, and narrow NORMAL screens get the SMALL value of 16.
	 */
	static float	fontSizeXLarge                  = 20.0f;
	static float	fontSizeLarge                      = 17.0f;
	static float	fontSizeMedium                    = 17.0f;
	static float	fontSizeSmall                   = 16.0f;
	
	
	// log size at which deleteLogIfLarge removes the log file
	private static int maxLogBytes = 200 * 1024;
	
/**
 * Maps a level index to one of 13 parsed colors, so only indices 0 to 12 are valid and any other
 * index throws ArrayIndexOutOfBoundsException.
 */
public static int getLevelColor(int i) {
   		String[] color_hex = { "#f90000", "#FF0000", "#E81709", "#D12E13", 
   				"#B9461C", "#ECA220", "#F1B925", "#FAE82E", "#4AA200", 
   				"#38B900", "#25D100", "#13E800", "#00FF00" };
   		return Color.parseColor(color_hex[i]);
}
	


/**
 * Resets stored statistics: rebuilds the database tables, deletes the data file named by
 * BigBrotherActivity.dataFileName from the external storage root, and drops the
 * stat_table_timestamp preference.
 */
public static void rebuildDatabase(Context ctx) {
	// getInstance is handed the context before the static open and recreateTables calls, which
	// take none, so this call has to come first.
	ProfilerDatabase.getInstance(ctx);
	ProfilerDatabase.open();
	ProfilerDatabase.recreateTables();
	Toast.makeText(ctx, "Finished rebuilding database", Toast.LENGTH_SHORT).show();

	//remove old data file
	String datafilename = BigBrotherActivity.dataFileName;
	// Goes through deleteFileOnSdCard, so the file is removed only when the storage root is
	// writable, and any failure is printed rather than thrown.
	deleteFileOnSdCard(datafilename);

	// Clearing the timestamp means any reader of stat_table_timestamp now sees its default, as if
	// no stats table had ever been stamped.
	SystemUtils.removePreference("stat_table_timestamp", ctx);
}


/**
 * Determines and returns the "font size" (really just text size)
 * dependent on the device's screen size
 * @param ctx
 * @return the font size
 */
public static float getTextSize(Context ctx) {
	
   	// A layout whose size bucket is undefined matches none of the branches below and keeps this
   	// default of 16.
   	float textSize = 16; //default
	// The configuration is masked down to its size bits each time; a NORMAL screen is split
	// further by the pixel test in isSmallScreen.
	if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_XLARGE){
		 textSize = fontSizeXLarge;
	} else
	  if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_LARGE) {
		  textSize = fontSizeLarge;
	} else if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_NORMAL) {
		  //add special logic to detect "narrow" screens and compensate for small screens
		  if (isSmallScreen(ctx)) {
			  textSize = fontSizeSmall;
		  } else {
			  textSize = fontSizeMedium;
		  }
	} else if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_SMALL) {
		  textSize = fontSizeSmall;
	}
	 
	return textSize;
}

/**
 * Returns the Configuration size constants themselves (1 to 4), and an undefined bucket falls
 * through to NORMAL, so callers such as isTablet can compare the numbers by order.
 */
public static int getScreenSizeCategory(Context ctx) {
	//detects if screen is of "normal" "small" "large" or "xlarge" size category
	//* and compensates for narrow screens, assigning them the smaller size
	
	//Small = 1
	//Normal = 2
	//Large = 3
	//Xlarge = 4
    if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_XLARGE){
    	//extra large screen
		 return Configuration.SCREENLAYOUT_SIZE_XLARGE;
	} else
	  if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_LARGE) {
			 return Configuration.SCREENLAYOUT_SIZE_LARGE;
	} else if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_NORMAL) {
		  //add special logic to detect "narrow" screens and compensate for small screens
		  if (isSmallScreen(ctx)) {
			  return Configuration.SCREENLAYOUT_SIZE_SMALL; //narrow normal screen counts as small
		  } else {
			  return Configuration.SCREENLAYOUT_SIZE_NORMAL; //normal
		  }
	} else if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_SMALL) {
		  return Configuration.SCREENLAYOUT_SIZE_SMALL;
	} else {
		  //return the other option (normal)
		  return Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

}	

/**
 * Test for a "small" screen taking into account
 * that some narrow normal screens need "small" treatment
 * @param ctx
 * @return boolean True if small
 */
public static boolean isSmallScreen(Context ctx) {
	// Uses raw pixels, not density-independent units, so the same physical screen size can give
	// different answers at different densities.
	DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
	int displayWidth = dm.widthPixels;
	int displayHeight = dm.heightPixels;
	
	// Both orientations are checked so rotation does not change the result: 480x800 is small by
	// the first test, 800x480 by the second, and 720x1280 fails both and is not small.
	if ((displayWidth < 500) && (displayHeight < 900)) {
		return true;
	} else if ((displayHeight < 500) && (displayWidth < 900)) {
		return true;
	}
	
	return false;
	
}

/**
 * 
 * @param ctx
 * @return boolean True if normal sized
 */
public static boolean isNormalScreen(Context ctx) {
	
	// True only when the bucket is NORMAL and the pixel test does not mark it small, so it never
	// agrees with getScreenSizeCategory returning SMALL for a narrow normal screen.
	boolean normalScreen = false;
		
	//no other choice if not "small" then it's "normal"
	if (((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_NORMAL) && (isSmallScreen(ctx) != true)) {
		  normalScreen = true;
	}
	
	return normalScreen;
	
}

/**
 * A large or xlarge screen counts as a tablet
 * @param ctx
 * @return boolean True if tablet
 */
public static boolean isTablet(Context ctx) {
	// Works because LARGE (3) and XLARGE (4) are the two highest size constants; an undefined
	// bucket maps to NORMAL first and so never counts as a tablet.
	return getScreenSizeCategory(ctx) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
}

/**
 * Small screens, narrow normal ones included, are kept in portrait
 * @param ctx
 * @return boolean True if the screen should stay in portrait
 */
public static boolean needsPortrait(Context ctx) {
	// Narrow NORMAL screens are reported as SMALL by getScreenSizeCategory, so they are held in
	// portrait as well.
	return getScreenSizeCategory(ctx) == Configuration.SCREENLAYOUT_SIZE_SMALL;
}

/**
 * Picks a legend text size and a legend width for each screen bucket, with narrow normal
 * screens treated like small. LARGE and narrow NORMAL keep the default legend width of 150.
 */
public static LegendSizing getScreenConfig(Context ctx) {
	
	// Defaults are overwritten by every branch except LARGE and narrow NORMAL, which keep the
	// legend width of 150.
	float textSize = 25f;
	float legendWidth = 150f;
	
    if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_XLARGE){
    	//extra large screen
		 textSize = 25f;
		 legendWidth = 300f;
	 	

	} else
	  if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_LARGE) {
			 textSize = 15f;
		 	

	} else if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_NORMAL) {
		  //add special logic to detect "narrow" screens and compensate for small screens
		  if (isSmallScreen(ctx)) {
			  	textSize = 11f;
			 	

		  } else {
		  		textSize = 30f;
		 		legendWidth = 330f;
			 	
		  }
	} else if ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
			 Configuration.SCREENLAYOUT_SIZE_SMALL) {
		  textSize = 11f;
		  legendWidth = 140f;
		 	

	} else {
		 // An undefined size bucket lands here with its own mid-range pair of 20 and 230.
		 textSize = 20f;
		 legendWidth = 230f;
	}
	
	
	LegendSizing ls = new LegendSizing(textSize,legendWidth);
	
	return ls;
}

public static String formatOneDecimal(double score) {
	// String.format uses the default locale, so 3.14159 gives 3.1 in most locales but 3,1 where a
	// comma is the decimal mark.
	String formattedString = String.format("%.1f", score);
	return formattedString;
}


/**
 * Replaces the named file in the external storage root with the buffer's text; the IOException is
 * rethrown unchanged.
 */
public static void writeBufferToSdCard(String filename, StringBuffer stringBufferOfData) throws IOException {
	try {
	    File root = Environment.getExternalStorageDirectory();
	    // When the root is not writable nothing is written and no error is raised, so callers
	    // cannot tell a skipped write from a successful one.
	    if (root.canWrite()){
	        File file = new File(root, filename);
	        // The false flag truncates any existing file instead of appending to it.
	        FileWriter fileWriter = new FileWriter(file,false);
	        
	        BufferedWriter out = new BufferedWriter(fileWriter);
	        
	        out.append(stringBufferOfData.toString());
	        
	        out.close();
	    }
	} catch (IOException e) {
	    throw e;
	}
}

 /**
  * Returns the whole file as one string, or an empty string when the path does not exist or
  * reading fails.
  */
 public static String readFileContents(String filePath) {
	 
	 String contents = "";
	 
	 File file = new File(filePath);
     //Read text from file
     if (file.exists()) {
	     try {
               BufferedReader br = null;
               
               try {
            	   
            		br = new BufferedReader(new FileReader(file));
          
                	String line;
          
                	while ((line = br.readLine()) != null) {
                		// readLine strips line endings and nothing is put back, so a file holding
                		// lines a and b comes back as ab.
                		contents = contents + line;
                	}
               }catch (Exception e) {
            	   //only a failure to open the file is logged
            	   if (br == null) SystemUtils.logErrorToFile("tmp2", e);
          
               } finally {
            	   try {
                       if (br != null) br.close();
            	   }catch (Exception e) {
            	   
            	   }
               }
               
	     }catch (Exception e) {
	     }
     }
     
     return contents;
 }

 /**
  * Stores the current local date and time, formatted with the database's date-time pattern, under
  * last_run_time_sample; getLastRunTime reads it back.
  */
 public static synchronized void saveLastRunTime(Context ctx) {
		Calendar currentDateTime = Calendar.getInstance();
	    // Locale.getDefault is passed, so month and day names, if the pattern has any, come out in
	    // the device language.
	    SimpleDateFormat sdfDateTimeFormat = new SimpleDateFormat(ProfilerDatabase.dateTimeFormat, Locale.getDefault());
	    
		String lastRunTime_time = sdfDateTimeFormat.format(currentDateTime.getTime());
	    
		try {
			SystemUtils.savePrefString("last_run_time_sample", lastRunTime_time, ctx);
		} catch (Exception e) {
			//Log error to file
			SystemUtils.logErrorToFile("Unable to last_run_time_sample:"+e.getMessage(),e);
		    e.printStackTrace();
		    
		}
	}

/**
 * Returns the stored run time string as-is; an absent or empty value becomes N/A.
 */
public static synchronized String getLastRunTime(Context ctx) {
	String LastRunTime = "";

	try {
			LastRunTime = SystemUtils.readStringPref("last_run_time_sample", ctx, "");
			// readStringPref already returns an empty string when the key is missing, so this one
			// test covers both the missing and the empty case.
			if (LastRunTime.equals("")) {
				LastRunTime = "N/A";
			}
	} catch (Exception e) {
		//Log error to file
		SystemUtils.logErrorToFile(e.getMessage(),e);
	    e.printStackTrace();
	}
	
	
	
	return LastRunTime;
}


/**
 * Gets the numeric part of a string like "123kb" and turns it into a float,
 * excluding the last character, throws an exception if it is not formatted
 * correctly
 */
public static float parseSizeWithUnit(String str) {
	 // Drops exactly one trailing character and parses the rest, so 512K gives 512.0 and 1.5M
	 // gives 1.5; an empty string throws StringIndexOutOfBoundsException, and any other
	 // non-numeric rest throws NumberFormatException.
	 String result = str.substring(0, str.length() - 1);
	 
	 Float number = new Float(result);
	 
	 return number;
}

/**
 * converts to megabytes in 1024 scale
 */
public static float parseMegabytes(String str) {
	 
	 Float number = new Float(str);
	 
	 // Divides a byte count by 1048576, so 5242880 gives 5.0 and 1572864 gives 1.5.
	 number = number / (1024 * 1024);
	 
	 return number;
}


/**
 * Run Shell Command (without return output from command)
 * Requires root privileges
 * 
 */
public static void runAsRoot(String command) throws IOException, InterruptedException {

	DataOutputStream os = null;
	Process process = null;
	try {
		Runtime runtime = Runtime.getRuntime();
			process = runtime.exec("su");
			os = new DataOutputStream(process.getOutputStream());
			// The command is written exactly as given with exit appended right after, so it must
			// end in a newline, or the shell reads it and exit as one line.
			os.writeBytes(command);
			os.writeBytes("exit\n");
			os.flush();
			// Closing the stream sends end of input to su, which is needed before waitFor, or the
			// shell could keep waiting for more commands.
			os.close();
	} catch (IOException e) {
			e.printStackTrace();
		    throw e;
	} finally {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	//if process not done and running keep waiting
	if (process != null ) {
		try {
			// Blocks the calling thread until the su shell ends; an interrupt is printed and
			// rethrown.
			process.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	process.exitValue();
}

/**
 * Sends a kill for the pid through an su shell and waits for that shell to end, using the same
 * write, close and wait steps as runAsRoot.
 */
public static void killProcessAsRoot(int pid) throws IOException, InterruptedException
{

	Process process = null;
	DataOutputStream os = null;

	// The trailing newline ends the kill line so the exit written next is read as its own command.
	String command = "/system/bin/kill " + pid + "\n";
	try {
		Runtime runtime = Runtime.getRuntime();
			process = runtime.exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command);
			os.writeBytes("exit\n");
			os.flush();
			os.close();
		
	} catch (IOException e) {
			e.printStackTrace();
		    throw e;
	} finally {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	//if process not done and running keep waiting
	if (process != null ) {
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	process.exitValue();
}




/**
 * Returns the package's versionCode, or 0 when the package info cannot be read.
 */
public static int getAppVersionCode(Context ctx) {
	int versionCode = 0;
    try {
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        versionCode = info.versionCode;
    } catch (Exception e) {
    }
	
	return versionCode;
}

/**
 * Splits seconds into parts: 3725 gives hours 1, remainder 125, minutes 2, seconds 5, so 1:02:05;
 * 65 gives 01:05, with no hour field at all when hours is 0.
 */
public static String formatDuration(int secondsInput) {
	
	int hours = secondsInput / 3600,
	    remainder = secondsInput % 3600,
	    minutes = remainder / 60,
	    seconds = remainder % 60;

	String formattedDuration;
	
	if (hours == 0) {
		formattedDuration = (minutes < 10 ? "0" : "")
            + minutes + ":" + (seconds< 10 ? "0" : "") + seconds ;
	} else {
		formattedDuration = hours + ":" +  (minutes < 10 ? "0" : "")
	            + minutes + ":" + (seconds< 10 ? "0" : "") + seconds ;
	}
	
	return formattedDuration;
}


/**
 * returns -1 for invalid number
 */
public static int celsiusToFahrenheit(double celsiusTemp) {
	// 100 gives 212.0 and 37.5 gives 99.5; the conversion below truncates toward zero, so 99.5 is
	// returned as 99.
	double fahrenheit = ((9.0 * celsiusTemp) / 5.0) + 32.0;
	int result = -1;
	
	try {
		result = new Double(fahrenheit).intValue();
		
	}catch (Exception e) {
		SystemUtils.logToFile(e.getMessage());
		result = -1;
	}
	
	
	return result;
	
}

/**
 * Appends a timestamped message line and then the full stack trace to cpuhistorian.log, only when
 * debugLog is set; its own failures are printed, never thrown.
 */
public static synchronized void logErrorToFile(String message, Exception e) {
	if (BigBrotherActivity.debugLog) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// Printing the trace into a StringWriter turns it into text that can be appended to
			// the log file.
			e.printStackTrace(pw);
			String stackTrace = sw.toString(); // stack trace as a string
	
			//represents the current date and time value
			
			Calendar currentDateTime = Calendar.getInstance();
		    SimpleDateFormat sdfDateTimeFormat = new SimpleDateFormat(ProfilerDatabase.dateTimeFormat, Locale.getDefault());
		    
			String dateTimeText = sdfDateTimeFormat.format(currentDateTime.getTime());
	
			try {
			    File root = Environment.getExternalStorageDirectory();
			    if (root.canWrite()){
			        File logFile = new File(root, "cpuhistorian.log");
			        FileWriter logWriter = new FileWriter(logFile,true);
			        BufferedWriter out = new BufferedWriter(logWriter);
			        // The message and trace get separate lines with the same timestamp, each ended
			        // by CRLF.
			        out.append(dateTimeText+"\t"+message+"\r\n");
		
			        out.append(dateTimeText+"\t"+stackTrace+"\r\n");
			        out.close();
			    }
			} catch (IOException e2) {
					e2.printStackTrace();
			}
	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}

/**
 * This retrieves the last time sample
 */
public static synchronized long getLastTimeSample(Context ctx) {
	
	// Reads back the elapsedRealtime value that saveTimeSample stored under last_time_sample.
	long last_diff_time = 0;
	
	try {
			String last_time_sample_str = "";
			last_time_sample_str = SystemUtils.readStringPref("last_time_sample", ctx, "");
			// A missing key yields an empty string, which Long.valueOf rejects with
			// NumberFormatException, so the first run goes through the catch block.
			last_diff_time = Long.valueOf(last_time_sample_str);
	} catch (Exception e) {
		//Log error to file
		SystemUtils.logErrorToFile(e.getMessage(),e);
	    e.printStackTrace();
	    // Falling back to the current clock means a caller subtracting this from the present gets
	    // about zero instead of the whole time since boot.
	    last_diff_time = SystemClock.elapsedRealtime(); //avoids null last_time_sample
	}
	
	
	
	return last_diff_time;
}


/**
 * Reads cpumonitor.dat one line per record in the order cmd, pid, userId, utime, nice, stime and
 * an optional cpuId, and returns an empty list when the file does not exist.
 */
public  static  ArrayList  loadProcessRecords(boolean use_filtered) {
	
	ArrayList newProcesses = new ArrayList();
	
	try {
		
		File root = Environment.getExternalStorageDirectory();
	    File cpuFile = new File(root, "cpumonitor.dat"); 
    
	    synchronized (cpuFile) {
	    	
		    if (cpuFile.exists()) {
				    FileInputStream fis = new FileInputStream(cpuFile);
				    
				    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				    String line = null;
				    ProcessRecord pr = new ProcessRecord();
				    while ((line = reader.readLine()) != null) {
				    	// A fresh record for every line is needed, since each one is stored in the
				    	// list; reusing one object would leave every entry pointing at the last
				    	// line.
				    	pr = new ProcessRecord();
			    	
				    	// Fields are split on plain commas, so a command containing a comma moves
				    	// every later field; a line with fewer than six fields throws, and the
				    	// outer catch returns whatever was read up to then.
				    	String[] cpuValues = line.split(",");
				    	
				    	// In filtered mode a record is kept only if its user id is not 0 and its
				    	// command does not start with a slash; the unfiltered branch keeps every
				    	// line.
				    	if (use_filtered) {
				    		//skip entries of root (user id 0) and those whose command starts with /
				    		if ((!cpuValues[2].equals("0")) 
						    	&& !cpuValues[0].startsWith("/")) {
						    	pr.setUtime(cpuValues[3]);
						    	pr.setCmd(cpuValues[0]);
						    	pr.setPid(cpuValues[1]);
						    	pr.setUserId(cpuValues[2]);
						    	pr.setNice(cpuValues[4]);
						    	pr.setStime(cpuValues[5]);
						    	// A seventh field is optional, so lines written without a cpu id
						    	// still load.
						    	if (cpuValues.length == 7) pr.setCpuId(cpuValues[6]);
						    	
						    	newProcesses.add(pr);
						    }
				    		
				    	} else {
					    	pr.setUtime(cpuValues[3]);
					    	pr.setCmd(cpuValues[0]);
					    	pr.setPid(cpuValues[1]);
					    	pr.setUserId(cpuValues[2]);
					    	pr.setNice(cpuValues[4]);
					    	pr.setStime(cpuValues[5]);
					    	if (cpuValues.length == 7) pr.setCpuId(cpuValues[6]);
					    	
					    	newProcesses.add(pr);
				    	}
				    }
				    
				    reader.close();
					fis.close();
		    }
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	return newProcesses;
}


/**
 * Rewrites cpumonitor.dat from the list, whose elements must be AnalysisSample, in the same field
 * order loadProcessRecords reads; failures are printed and rethrown.
 */
public static void saveProcessRecords(ArrayList newProcesses) throws Exception {
	
	try {
		
		// An empty list leaves the existing file untouched rather than truncating it.
		if (newProcesses.size() > 0) { //only bother writing if there are some values
			File root = Environment.getExternalStorageDirectory();
			synchronized (root) {
				if (root.canWrite()) {
					//save all in data
					File cpuFile = new File(root, "cpumonitor.dat");
					FileWriter cpuFileWriter = new FileWriter(cpuFile,false);
					BufferedWriter out = new BufferedWriter(cpuFileWriter);
					
					for (int i = 0; i < newProcesses.size(); i++) {
						 // The list is raw, so a wrong element type is caught only here at run
						 // time as a ClassCastException.
						 AnalysisSample as = (AnalysisSample)newProcesses.get(i);
						 
						 String cmd = as.cmd;
						 String pid = as.pid;
						 String user_id = as.userId;
						 String utime = as.utime;
						 String nice = as.nice;
						 String stime = as.stime;
						 String cpuid = as.cpuId;
						 
						 // Seven comma-joined fields per line, ended by CRLF; readLine on the load
						 // side accepts that ending.
						 String valueToWrite = cmd+","+pid+","+user_id+","+
							 	utime+","+nice+","+stime+","+cpuid;
						 
						 
						 out.append(valueToWrite+"\r\n");
					 }
					 
					 out.close();
				} else {
					throw new Exception("Unable to write to sdcard");
				}
			}
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	    throw e;
	}
}



/**
 * Records the current milliseconds since boot under last_time_sample as a decimal string for
 * getLastTimeSample to read.
 */
public static synchronized void saveTimeSample(Context ctx) {
	long last_time_sample = SystemClock.elapsedRealtime();
	try {
		SystemUtils.savePrefString("last_time_sample", Long.valueOf(last_time_sample).toString(), ctx);
	} catch (Exception e) {
		//Log error to file
		SystemUtils.logErrorToFile("Unable to save time:"+e.getMessage(),e);
	    e.printStackTrace();
	    // Unlike the other preference savers, this one rethrows after logging, so the caller sees
	    // the failure.
	    throw e;
	}
}

/**
 * Deletes cpumonitor.dat, the file loadProcessRecords reads, so the next load returns an empty
 * list.
 */
public static void deleteMonitorData() 
{
	try {
		File root = Environment.getExternalStorageDirectory();
		if (root.canWrite()){
		    File cpuFile = new File(root, "cpumonitor.dat");
	
		    if (cpuFile.exists()) {
			    cpuFile.delete();
			}
		}
	} catch (Exception e) {
	    e.printStackTrace();
	    
	}

}

/**
 * Deletes the named file from the external storage root when the root is writable and the file
 * exists; errors are printed, not thrown.
 */
public static void deleteFileOnSdCard(String fileName) 
{
	try {
		File root = Environment.getExternalStorageDirectory();
		if (root.canWrite()){
		    
		    File cpuFile = new File(root, fileName);
	
		    if (cpuFile.exists()) {
			    cpuFile.delete();
			}
		}
	} catch (Exception e) {
	    e.printStackTrace();
	    
	}
}

/**
 * Delete sdcard log if it grows above allotted limit
 */
public static void deleteLogIfLarge() 
{
	// Size checking only happens in debug mode, the only mode in which logErrorToFile and
	// logToFile write.
	if (BigBrotherActivity.debugLog) {
		try {
			File root = Environment.getExternalStorageDirectory();
			if (root.canWrite()){
			    File logFile = new File(root, "cpuhistorian.log");
			    
			    //if log file is above max log bytes, delete
			    long filesize = logFile.length();
			    // The limit is 200 * 1024 = 204800 bytes; File.length returns 0 for a file that
			    // does not exist, so a missing log never reaches the delete.
			    if (filesize >= maxLogBytes) { 
				    if (logFile.exists()) {
					    logFile.delete();
					}
			    }
			}
		} catch (Exception e) {
		    e.printStackTrace();
		    
		}
	}
}


public static boolean isSdCardMounted() {
	boolean mExternalStorageAvailable = false;

	// Only MEDIA_MOUNTED counts as available; read-only and every other state give false.
	String state = Environment.getExternalStorageState();

	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    // We can read and write the media
	    mExternalStorageAvailable = true;
	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    // read-only media does not count as available
		mExternalStorageAvailable = false;
	} else {
	    mExternalStorageAvailable = false;
	}
	
	return mExternalStorageAvailable;
}



/**
 * Removes cputime.dat from the system data directory rather than external storage, and only in
 * debug mode.
 */
public static void deleteCpuTimeFile() {
	if (BigBrotherActivity.debugLog) {
		try {
			File root = Environment.getDataDirectory();
			
			if (root.canWrite()) {
		    	File cpuFile = new File(root, "cputime.dat");
		    
		    	if (cpuFile.exists()) {
		    		cpuFile.delete();
		    	}
	        }
			
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	}
}

public static synchronized void logToFile(String message) {
	// Appends one timestamped line to cpuhistorian.log when debugLog is set; appendLog does the
	// same without the flag check.
	if (BigBrotherActivity.debugLog) {
		try {
			//represents the current date and time value
			
			Calendar currentDateTime = Calendar.getInstance();
		    SimpleDateFormat sdfDateTimeFormat = new SimpleDateFormat(ProfilerDatabase.dateTimeFormat, Locale.getDefault());
		    
			String dateTimeText = sdfDateTimeFormat.format(currentDateTime.getTime());
	
			try {
			    File root = Environment.getExternalStorageDirectory();
			    if (root.canWrite()){
			        File logFile = new File(root, "cpuhistorian.log");
			        FileWriter logWriter = new FileWriter(logFile,true);
			        BufferedWriter out = new BufferedWriter(logWriter);
			        out.append(dateTimeText+"\t"+message+"\r\n");
			        out.flush();
			        out.close();
			    }
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}

public static void overwriteFileOnSdCard(String filename, String data) {
	// Like writeBufferToSdCard it truncates the target file, but it runs only when debugLog is set
	// and never throws.
	if (BigBrotherActivity.debugLog) {
		try {
					try {
					    File root = Environment.getExternalStorageDirectory();
					    if (root.canWrite()){
					        File file = new File(root, filename);
					        FileWriter fileWriter = new FileWriter(file,false);
					        
					        BufferedWriter out = new BufferedWriter(fileWriter);
					        
					        out.append(data);
					        out.close();
					    }
					} catch (IOException e) {
						e.printStackTrace();
					}
		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}

/**
 * Writes to the shared log regardless of debugLog, so callers of this method log in release mode
 * too.
 */
public static synchronized void appendLog(String message) {

	try {
		//represents the current date and time value
		
		Calendar currentDateTime = Calendar.getInstance();
	    SimpleDateFormat sdfDateTimeFormat = new SimpleDateFormat(ProfilerDatabase.dateTimeFormat, Locale.getDefault());
	    
		String dateTimeText = sdfDateTimeFormat.format(currentDateTime.getTime());

		try {
		    File root = Environment.getExternalStorageDirectory();
		    if (root.canWrite()){
		        File logFile = new File(root, "cpuhistorian.log");
		        FileWriter logWriter = new FileWriter(logFile,true);
		        
		        BufferedWriter out = new BufferedWriter(logWriter);
		        
		        out.append(dateTimeText+"\t"+message+"\r\n");
		        out.close();
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}

	} catch (Exception e1) {
		e1.printStackTrace();
	}
}

public static synchronized void logExceptionWithMessage(String message, Exception e) {
	try {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String stackTrace = sw.toString(); // stack trace as a string
		// The trace is appended to the message here, so both are written as one entry under a
		// single timestamp, unlike logErrorToFile, which uses two lines.
		message = message + "\r\n" + stackTrace;
		//represents the current date and time value
		
		Calendar currentDateTime = Calendar.getInstance();
	    SimpleDateFormat sdfDateTimeFormat = new SimpleDateFormat(ProfilerDatabase.dateTimeFormat, Locale.getDefault());
	    
		String dateTimeText = sdfDateTimeFormat.format(currentDateTime.getTime());

		try {
		    File root = Environment.getExternalStorageDirectory();
		    if (root.canWrite()){
		        File logFile = new File(root, "cpuhistorian.log");
		        FileWriter logWriter = new FileWriter(logFile,true);
		        
		        BufferedWriter out = new BufferedWriter(logWriter);
		        
		        out.append(dateTimeText+"\t"+message+"\r\n");
		        out.close();
		    }
		} catch (IOException e2) {
			e2.printStackTrace();
		}

	} catch (Exception e1) {
		e1.printStackTrace();
	}
}




/**
 * Removes the key from the default shared preferences; commit writes to storage before returning.
 */
public static void removePreference(String pref_key, Context ctx)
	{
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx );

	    SharedPreferences.Editor prefEdit = preferences.edit();
	    prefEdit.remove(pref_key);
	    prefEdit.commit();
	}

/**
* Stores a string value in the default shared preferences
* @param key
* @param value
* @param ctx
*/
private static void savePrefString(String key, String value, Context ctx)
	{
	
	// Same effect as the public setStringPref; the time and run savers in this class go through
	// this private copy.
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx );

	    SharedPreferences.Editor prefEdit = preferences.edit();
	    prefEdit.putString(key, value);
	    prefEdit.commit();
	}

/**
 * The typed setters all commit on the calling thread, so the value is on disk when they return.
 */
public static void setStringPref(String key, String value, Context ctx)
{
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx );
	SharedPreferences.Editor prefEdit = preferences.edit();
	prefEdit.putString(key, value);
	prefEdit.commit();
}

public static void setIntPref(String pref_key, int value, Context ctx)
{
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx );
	SharedPreferences.Editor prefEdit = preferences.edit();
	prefEdit.putInt(pref_key, value);
	prefEdit.commit();
}

public static void setLongPref(String pref_key, long value, Context ctx)
{
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx );
	SharedPreferences.Editor prefEdit = preferences.edit();
	prefEdit.putLong(pref_key, value);
	prefEdit.commit();
}

public static void setBooleanPref(String pref_key, boolean value, Context ctx)
{
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx );
	SharedPreferences.Editor prefEdit = preferences.edit();
	prefEdit.putBoolean(pref_key, value);
	prefEdit.commit();
}


/**
* Reads a string value from the default shared preferences
* @param key
* @param ctx
* @param defaultValue
* @return the stored value or defaultValue
*/
private static String readStringPref(String key, Context ctx, String defaultValue)
	{
	
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx );
	// Does the same read as the public getStringPref; the private name is the one used inside this
	// class.
	return preferences.getString(key, defaultValue);
	}

/**
 * OTHER alternative reading methods
 * String value = SystemUtils.getStringPref("latest_app_version", ctx, "");
 */
public static String getStringPref(String pref_key, Context ctx,String default_string) {
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	return preferences.getString(pref_key, default_string);
}

public static Boolean getBooleanPref(String pref_key, Context ctx,boolean default_boolean) {
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	return preferences.getBoolean(pref_key, default_boolean);
}

public static int getIntPref(String pref_key, Context ctx,int default_value) {
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	return preferences.getInt(pref_key, default_value);
}

/**
 * There is no default parameter here: a missing key returns 0.
 */
public static long getLongPref(String pref_key, Context ctx) {
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	return preferences.getLong(pref_key, 0);
}


/**
 * Reports GOOGLE or AMAZON for those two store packages, the installer package name for any other,
 * and OTHER when the lookup fails.
 */
public static String getInstallerStore(Context ctx) {
	String storeName = "OTHER";
	
	try {
		//find out if market was android market
		
		storeName = "OTHER"; //default value
		
		// The installer name is null when no store recorded the install, so equals throws and the
		// catch keeps OTHER.
		if (ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName()).equals("com.android.vending")) {
			storeName="GOOGLE";
		} else if (ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName()).equals("com.amazon.venezia")) {
			storeName="AMAZON";
		} else {
			// For any other installer the raw package name is returned; it is looked up three
			// times in all, once per branch that runs.
			storeName = ctx.getPackageManager().getInstallerPackageName(ctx.getPackageName());
		}
	} catch (Exception e) {
	}
	
	return storeName;
	
	
}



/**
 * Builds a list of label and value pairs for display; items with an empty value act as section
 * headings, and blank pairs act as spacers between sections.
 */
public static ArrayList  collectDeviceInfo(Context ctx, String ip_ext) {
	
	ArrayList  results = new ArrayList();
	
	results.add(new InfoItem("GENERAL INFORMATION","")); //spacer
	results.add(new InfoItem("APP VERSION:",Integer.valueOf(SystemUtils.getAppVersionCode(ctx)).toString()));
	results.add(new InfoItem("BRAND",Build.BRAND));
	results.add(new InfoItem("DEVICE",Build.DEVICE));
	results.add(new InfoItem("DISPLAY",Build.DISPLAY));
	results.add(new InfoItem("SIZE",String.valueOf(SystemUtils.isSmallScreen(ctx))));
	results.add(new InfoItem("SIZE_NORMAL",String.valueOf(SystemUtils.isNormalScreen(ctx))));
	results.add(new InfoItem("SIZE_DETECTED",String.valueOf(SystemUtils.getScreenSizeCategory(ctx))));
	results.add(new InfoItem("APPSTORE",SystemUtils.getInstallerStore(ctx)));
	results.add(new InfoItem("BOARD",Build.BOARD));
	results.add(new InfoItem("SCREEN RESOLUTION",SystemInfo.getScreenResolution(ctx)));
	results.add(new InfoItem("HOST",Build.HOST));
	results.add(new InfoItem("ID",Build.ID));
	
	results.add(new InfoItem("MANUFACTURER",Build.MANUFACTURER));
	results.add(new InfoItem("MODEL",Build.MODEL));
	results.add(new InfoItem("PRODUCT",Build.PRODUCT));
	results.add(new InfoItem("TAGS",Build.TAGS));
	results.add(new InfoItem("TYPE",  Build.TYPE));
	
	String kernelStr = "";
	try {
		// A missing os.version property returns null instead of throwing, so the KERNEL entry can
		// still be added with a null value.
		kernelStr = System.getProperty("os.version");
		results.add(new InfoItem("KERNEL",kernelStr));
	} catch (Exception ignored) {
		
	}
	
	results.add(new InfoItem("SDK",Build.VERSION.SDK.toString()));
	results.add(new InfoItem("SDK_INT",Build.VERSION.SDK.toString()));
	results.add(new InfoItem("CODENAME",Build.VERSION.CODENAME));
	results.add(new InfoItem("INCREMENTAL",Build.VERSION.INCREMENTAL));
	results.add(new InfoItem("RELEASE",Build.VERSION.RELEASE));
	results.add(new InfoItem("HARDWARE",Build.HARDWARE));
	results.add(new InfoItem("RADIO",Build.RADIO));
	results.add(new InfoItem("BOOTLOADER",Build.BOOTLOADER));
	results.add(new InfoItem("FINGERPRINT",Build.FINGERPRINT));
	results.add(new InfoItem("CPU_ABI",Build.CPU_ABI));
	
	String value = "";
	
	//Max CPU Frequency
	try {
	// If the frequency lookup throws, the MAX CPU FREQUENCY entry is left out and the report goes
	// on.
	value = SystemInfo.getMaxCpuFreqMhz() + " MHz";
		results.add(new InfoItem("MAX CPU FREQUENCY",value));
	} catch (Exception e) {}
	
	//CPU Type
	value = SystemInfo.getCpuInfo();
	results.add(new InfoItem("CPU INFO",value));

	results.add(new InfoItem("IP ADDRESS INFO",""));
	
	try {
		WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    int ip = wifiInfo.getIpAddress();
	    // getIpAddress gives the address with its first octet in the lowest byte, so shifting up
	    // by 8 bits at a time yields the octets in order: 0x0100A8C0 becomes 192.168.0.1.
	    String int_ip = String.format("%d.%d.%d.%d",
	            (ip & 0xff),
	            (ip >> 8 & 0xff),
	            (ip >> 16 & 0xff),
	            (ip >> 24 & 0xff));
	    
	    value = int_ip;
	    results.add(new InfoItem("IP ADDRESS INTERNAL ",value));
	    
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	
	try {
		// The external address comes from the caller; null leaves the entry out.
		if (ip_ext != null) {
	    	results.add(new InfoItem("IP ADDRESS EXTERNAL ",ip_ext));
			
		}
	} catch (Exception e) {
		  e.printStackTrace();
	}
	
	results.add(new InfoItem("",""));
	results.add(new InfoItem("MEMORY (RAM)",""));
	int totalMemory = SystemInfo.getTotalMemMb(ctx);
	
	value = Integer.valueOf(totalMemory).toString() + " MB";
	results.add(new InfoItem("TOTAL",value));
	
	int availableMemory = SystemInfo.getAvailMemMb(ctx);
	value = Integer.valueOf(availableMemory).toString() + " MB";
	results.add(new InfoItem("AVAILABLE",value));
	
	
	
	//Storage,
	results.add(new InfoItem("",""));
	results.add(new InfoItem("STORAGE",""));
	
	File data = Environment.getDataDirectory();

    StatFs statFs = new StatFs(data.getPath());
    long blockSize = statFs.getBlockSize();
    // Size in bytes is block count times block size, shown below in whole megabytes after dividing
    // by 1048576.
    long total = statFs.getBlockCount()*blockSize;
	
    File dataDirectory = Environment.getDataDirectory();

	StatFs availStatFs = new StatFs(dataDirectory.getPath());
    blockSize = availStatFs.getBlockSize();
    long available = availStatFs.getAvailableBlocks()*blockSize;
	
	results.add(new InfoItem("TOTAL INTERNAL MEMORY",Long.valueOf(total / (1024 * 1024)).toString() + " MB"));
	results.add(new InfoItem("AVAILABLE INTERNAL MEMORY",Long.valueOf(available / (1024 * 1024)).toString() + " MB"));
	
	//display properties
	results.add(new InfoItem("",""));
	results.add(new InfoItem("SYSTEM SETTINGS",""));
	
	// Display width and height here come from the display itself, next to the DisplayMetrics
	// values filled in by getMetrics.
	Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	DisplayMetrics metrics = new DisplayMetrics();
	display.getMetrics(metrics);
	results.add(new InfoItem("width",Integer.valueOf(display.getWidth()).toString()));
	results.add(new InfoItem("height",Integer.valueOf(display.getHeight()).toString()));
	results.add(new InfoItem("pixelFormat",Integer.valueOf(display.getPixelFormat()).toString()));
	results.add(new InfoItem("refreshRate",Float.valueOf(display.getRefreshRate()).toString()));
	results.add(new InfoItem("metrics.density=x",Float.valueOf(metrics.density).toString()));
	results.add(new InfoItem("metrics.scaledDensity=x",Float.valueOf(metrics.scaledDensity).toString()));
	results.add(new InfoItem("metrics.widthPixels",Integer.valueOf(metrics.widthPixels).toString()));
	results.add(new InfoItem("metrics.xdpi",Float.valueOf(metrics.xdpi).toString()));
	results.add(new InfoItem("metrics.ydpi",Float.valueOf(metrics.ydpi).toString()));
	
	results.add(new InfoItem("",""));
	results.add(new InfoItem("SENSOR LIST",""));
	 
	SensorManager mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
	List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
	 
	// Each sensor is listed by name with the value true, one entry per sensor in the order the
	// manager returns them.
	for (int i = 0; i<deviceSensors.size() ; i++) {
		results.add(new InfoItem(deviceSensors.get(i).getName(),"true"));
	}
	
	results.add(new InfoItem("",""));
	results.add(new InfoItem("SYSTEM SETTINGS",""));

	 // Each public String field of Settings.System that is not marked Deprecated is treated as a
	 // setting key; field.get(null) reads its static constant, and settings with no stored value
	 // are left out.
	 for (Field field : Settings.System.class.getFields()) {
		 if (!field.isAnnotationPresent(Deprecated.class)) {
		      if (field.getType() == String.class) {
			      
			      try {
			    	  String value_to_find;
			    	  value_to_find = Settings.System.getString(ctx.getContentResolver(),(String)field.get(null));
			    	  if (value_to_find != null) {
			    		  results.add(new InfoItem(field.getName(),value_to_find.toString()));
			    	  }   
						
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}

		      }
		}
	    }
	    
	    results.add(new InfoItem("",""));
	    results.add(new InfoItem("SECURITY SETTINGS",""));
	    
	    // Same scan over Settings.Secure, except that fields whose names start with WIFI_AP are
	    // not read.
	    for (Field field : android.provider.Settings.Secure.class.getFields()) {
	        if (!field.isAnnotationPresent(Deprecated.class)) {

	          if (field.getType() == String.class) {
	            boolean accessible = true;
	            accessible = (field != null && !field.getName().startsWith("WIFI_AP"));
	            if (accessible) {
	              try {
	                  String value_to_find;
	                  value_to_find = Settings.Secure.getString(ctx.getContentResolver(),(String)field.get(null));
		    	      if (value_to_find != null) {
		    		      results.add(new InfoItem(field.getName(),value_to_find.toString()));
		    	      } 
	              } catch (IllegalArgumentException e) {
	              } catch (IllegalAccessException e) {
	              }
	            }

	          }
	        }
	      }
	 
	 results.add(new InfoItem("",""));
	    results.add(new InfoItem("DEVICE FEATURES",""));
	    
	    try {
		    PackageManager packageManager = ctx.getPackageManager();
		    // Features are fetched through reflection; any Throwable from here on silently ends
		    // the DEVICE FEATURES section, keeping the entries already added.
		    Object[] features = (Object[]) PackageManager.class.getMethod("getSystemAvailableFeatures").invoke(packageManager);
	
		    for (Object feature : features) {
		
		      String name = null;
		
		      name = (String) feature.getClass().getField("name").get(feature);
		
		      if (name != null) {
		    	  results.add(new InfoItem(name,"true"));
		      }
		      else {
		          // A feature with a null name is the OpenGL ES entry, so its version string is
		          // reported in place of a name.
		          String glEsVersion = (String) feature.getClass().getMethod("getGlEsVersion").invoke(feature);
		          results.add(new InfoItem("GlEsVersion",glEsVersion));
		      }
		    }
    	} catch (Throwable ignored) {}
		
	  return results;
}

/**
 * Deletes only the plain files directly inside the directory; subdirectories and their contents
 * stay, and a missing path does nothing.
 */
public static void deleteFilesInDirectory(String directory_path) {
	File file_dir = new File(directory_path);

	try {
	    if (file_dir.exists()) {
	        // listFiles returns null when the path is not a directory or cannot be read, hence the
	        // null check before the loop.
	        File flist[] = file_dir.listFiles();
	        
	        if (flist != null) {
	        	for (int i = 0; i < flist.length; i++) {
	        		if (!flist[i].isDirectory()) {
		        		flist[i].delete();
		        	}
	        	}
	        }
		    
		}
	} catch (Exception e) {
	    throw e;
	} 
}

/**
 * Looks up a method named freeStorage on the runtime PackageManager class by reflection and asks
 * it for Long.MAX_VALUE bytes of free space; if no such method exists nothing happens.
 */
public static void triggerCacheClear(Context ctx) {
	
	PackageManager pm = ctx.getPackageManager();
    Method[] methods = pm.getClass().getDeclaredMethods();
    for (Method m : methods) {
        if (m.getName().equals("freeStorage")) {

            long desiredFreeStorage = Long.MAX_VALUE;

            try {
                // The second argument is null; the cache time is stored only when invoke returns
                // without throwing.
                m.invoke(pm, desiredFreeStorage , null);
                saveLastRunTimeCache(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //only the first freeStorage method is tried
            break;
        }
    }
	
	
}

/**
 * Stores wall-clock milliseconds since the epoch under last_run_time_cache, unlike saveTimeSample,
 * which stores time since boot.
 */
private static synchronized void saveLastRunTimeCache(Context ctx) {
	long last_cache_time_sample = System.currentTimeMillis();
	try {
		SystemUtils.savePrefString("last_run_time_cache", Long.valueOf(last_cache_time_sample).toString(), ctx);
	} catch (Exception e) {
		//Log error to file
		SystemUtils.logErrorToFile("Unable to save last_run_time_cache:"+e.getMessage(),e);
	    e.printStackTrace();
	}
}

/**
 * Runs the command through su as runAsRoot does and returns text captured from the shell's error
 * stream instead of its standard output.
 */
public static String runShellCommandOutput(String command) throws IOException, InterruptedException {

	Runtime runtime;
	StringBuilder output = new StringBuilder();
	 
	DataOutputStream os = null;
	Process process = null;
	try {
		runtime = Runtime.getRuntime();
			process = runtime.exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command);
			
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			
			// Only the first line of the shell's error stream is captured. It is read after
			// "exit" is sent, so the shell runs the command and closes that stream when it ends.
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			output.append(reader.readLine());
	} catch (IOException e) {
			e.printStackTrace();
		    throw e;
	} finally {
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	//if process not done and running keep waiting
	if (process != null ) {
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	process.exitValue();
	
	
	// StringBuilder.append writes the text null for a null argument, so an empty error stream
	// returns the string null, not an empty string.
	return output.toString();
}

/**
 * Kills the given process unless it is this app or the system server,
 * and tells the user about it
 */
public static void killProcessFromUi(String pid_text, String cmd, Context ctx) {
	// Stays 0 if the pid text cannot be parsed, and that 0 is what the toast below shows.
	int pid = 0;
	
	// These two command names are refused with a message instead of being killed.
	if (cmd.equals("CPU Monitor") || cmd.equals("system_server")) {
		Toast.makeText(ctx, ctx.getString(R.string.plaProcOptionsC1), Toast.LENGTH_SHORT).show();
	} else {
		try {
		
			// On a rooted device the kill goes through su; otherwise the platform kill call is
			// used, which the existing note limits to the app's own processes.
			pid = Integer.valueOf(pid_text);
			if (SystemInfo.isRooted()) {
				killProcessAsRoot(pid);
			} else {
				android.os.Process.killProcess(pid); //should work for own processes
			}
		} catch (NumberFormatException e) {
			// Pid text that does not parse gives no pid, so nothing is killed.
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure, such as su failing, falls back to a plain kill of the parsed pid.
			android.os.Process.killProcess(pid);
			e.printStackTrace();
		}
		
		try {
			// Shown whether or not the kill worked, since every failure path above only prints its
			// exception.
			Toast.makeText(ctx, ctx.getString(R.string.plaProcOptionsA1)+":"+cmd+" pid:"+pid+" "+ctx.getString(R.string.plaProcOptionsA2), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			
		}
	}
}


}
