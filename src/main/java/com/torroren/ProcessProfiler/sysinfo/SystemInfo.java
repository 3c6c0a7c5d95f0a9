/*
 * Collects Android device and resource data by running shell commands (df, ps, cat, busybox),
 * reading files under /proc and /sys, and querying system services. It turns that data into
 * values, lists and text reports. Most methods are static and stand alone; getDebugInfo and
 * getBuildSummary build text from Build fields and from other methods here, and getProcessList
 * walks the /proc entries and hands each process's stat, status and cmdline text to ProcessParser
 * with one shared uid map and one average CPU frequency. CPU load is measured by reading
 * /proc/stat twice with a short sleep between and comparing busy and idle tick counts. Many
 * failures become defaults such as 0, -1, "", "N/A" or null, while the CPU load methods throw
 * Exception.
 */
package com.torroren.ProcessProfiler.sysinfo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.torroren.ProcessProfiler.BigBrotherActivity;
import com.torroren.ProcessProfiler.DfColumns;
import com.torroren.ProcessProfiler.DiskUsage;
import com.torroren.ProcessProfiler.PsEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gathers information about system and resource utilization,
 * processes and CPU usage.
 */
public final class SystemInfo {

    // regular exp. for digits
    static final Pattern digitsPattern = Pattern.compile("([\\d]*)");

    // Filter to only list filenames containing nothing but numeric
    // digits
    private static final FilenameFilter procFilter = new ProcDirFilter();

    /**
     * Captures the run of digits, dots and letters after the first '@' and its whitespace that
     * follows "model name"; the negated class also crosses line breaks. For "model name : Foo CPU
     * @ 2.40GHz" the group is "2.40GHz".
     */
    private static final Pattern modelNamePattern = Pattern.compile(
            "model name[^@]*@\\s+([0-9.A-Za-z]*)", Pattern.MULTILINE);

    /**
     * Whitespace must follow "cpu" directly, so only the aggregate line matches and "cpu0" and the
     * like do not; the group is the rest of that line, since "." stops at a line break.
     */
    private static final Pattern cpuLinePattern = Pattern.compile("cpu\\s+(.*)",
            Pattern.MULTILINE);
    static int counter = 0;

    /**
     * Each getCpuUsage call appends its samples here and returns this same list; nothing in the
     * class clears it, so repeated calls on one instance return earlier samples followed by new
     * ones.
     */
    ArrayList cpuUsages = new ArrayList();
    /**
     * Clock ticks per second assumed by ticksToMillis; at 100, one tick is 10 ms.
     */
    private int clockTicks = 100;

    /**
     * Runs df and turns each data row into a DiskUsage, using the header row to learn which column
     * holds the filesystem, size, used, free and, before Android N, block size. Before N, values
     * go through SystemUtils.parseSizeWithUnit and the unit letter of the size column becomes the
     * multiplier; from N on, values go through parseMegabytes with a fixed 4096 block size and
     * multiplier "G". Any failure returns the rows collected so far, possibly none.
     */
    public static ArrayList getDiskUsage(){
        ArrayList diskUsages = new ArrayList();
        try {
            Process p = Runtime.getRuntime().exec("df");

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            DiskUsage du = null;

            boolean bSize = false;
            boolean bFilesystem = false;
            boolean bUsed = false;
            boolean bFree = false;
            boolean bBlocksize = false;

            int totalColumns = 0;

            DfColumns dfColumns = new DfColumns();

            String textLine = null;

            int sdk = Build.VERSION.SDK_INT;
            while ((textLine = in.readLine()) != null) {

                if (textLine.length() == 0)
                    continue;

                String lineParts[] = null;

                // The two tests together mean "contains Filesystem anywhere"; such a line is taken
                // as the header and its column positions are recorded.
                if ((textLine.indexOf("Filesystem") > 0) || (textLine.indexOf("Filesystem") == 0)) {
                    lineParts = textLine.split("\\s+").clone();
                    for (int i = 0; i < lineParts.length; i++) {
                        if (lineParts[i] == null)
                            break;

                        if (lineParts[i].startsWith("Filesystem")) {
                            dfColumns.filesystemColumn = i;
                            bFilesystem = true;
                            totalColumns++;
                        }

                        // Header names differ between df builds, so "Size" and both spellings of
                        // "1K-blocks" map to the size column, and "Free" or "Available" below map
                        // to the free column.
                        if (lineParts[i].startsWith("Size") ||lineParts[i].startsWith("1K-blocks")|| lineParts[i].startsWith("1k-blocks")) {
                            dfColumns.sizeColumn = i;
                            bSize = true;
                            totalColumns++;
                        } else if (lineParts[i].startsWith("Used")) {
                            dfColumns.usedColumn = i;
                            bUsed = true;
                            totalColumns++;
                        } else if (lineParts[i].startsWith("Free") ||lineParts[i].startsWith("Available") ) {
                            dfColumns.freeColumn = i;
                            bFree = true;
                            totalColumns++;
                        } else if (lineParts[i].startsWith("Blksize") && sdk < Build.VERSION_CODES.N){
                            dfColumns.blockSizeColumn = i;
                            bBlocksize = true;
                            totalColumns++;
                        }else if(sdk >= Build.VERSION_CODES.N){ // newer df output has no block size column
                            bBlocksize = true;
                        }

                        // Only the five named columns are counted, so the break comes once all
                        // of them have been seen.
                        if (totalColumns == 5)
                            break;
                    }

                    // The header carries no data, so it is skipped once its columns are recorded.
                    continue;
                }

                // All five flags must be set, which holds only after a usable header; lines before
                // it, or every line after a header that lacked a column, go to the log instead of
                // being parsed.
                if (bBlocksize && bFree && bUsed && bSize && bFilesystem){
                    //ok
                }else{
                    // Logs the skipped line with a "DS " prefix, then one short code for each
                    // column flag still unset.
                    SystemUtils.logToFile("DS "+textLine);


                    if(!bFilesystem){SystemUtils.logToFile("BFS");}
                    if(!bSize){SystemUtils.logToFile("BS");}
                    if(!bUsed){SystemUtils.logToFile("BU");}
                    if(!bFree){SystemUtils.logToFile("BF");}
                    if(!bBlocksize){SystemUtils.logToFile("BB");}
                    continue;
                }
                try {

                    if ((textLine.indexOf("Filesystem") > 0) || (textLine.indexOf("Filesystem") == 0))
                        continue;

                    // A data row with fewer tokens than a recorded column index throws
                    // ArrayIndexOutOfBoundsException, which the catch below swallows, so only that
                    // row is dropped.
                    lineParts = textLine.split("\\s+");

                    if (sdk < Build.VERSION_CODES.N){
                        // The unit letter is the last character of the size field, upper-cased:
                        // "1.5g" gives "G", while a field without a unit such as "1024" gives "4".
                        String multiplier = lineParts[dfColumns.sizeColumn].substring(lineParts[dfColumns.sizeColumn].length() - 1).toUpperCase();

                        du = new DiskUsage();
                        du.setBlockSize(SystemUtils.parseSizeWithUnit(lineParts[dfColumns.blockSizeColumn]));
                        du.setFilesystem(lineParts[dfColumns.filesystemColumn]);
                        du.setFree(SystemUtils.parseSizeWithUnit(lineParts[dfColumns.freeColumn]));
                        du.setSize(SystemUtils.parseSizeWithUnit(lineParts[dfColumns.sizeColumn]));
                        du.setUsed(SystemUtils.parseSizeWithUnit(lineParts[dfColumns.usedColumn]));
                        du.setMultiplier(multiplier);

                        diskUsages.add(du);
                    }else{
                        du = new DiskUsage();
                        // df from N on has no block size column, so a fixed 4096 is stored.
                        du.setBlockSize(4096.0);
                        du.setFilesystem(lineParts[dfColumns.filesystemColumn]);
                        du.setFree(SystemUtils.parseMegabytes(lineParts[dfColumns.freeColumn]));
                        du.setSize(SystemUtils.parseMegabytes(lineParts[dfColumns.sizeColumn]));
                        du.setUsed(SystemUtils.parseMegabytes(lineParts[dfColumns.usedColumn]));
                        du.setMultiplier("G");

                        diskUsages.add(du);
                    }

                }catch(Exception de){
                    System.console();
                }
            }
            in.close();
            p.destroy();

        }catch(Exception se){
            // Failing to start df or to read its output ends parsing; rows added before the
            // failure are still returned.
            se.printStackTrace();
        }

        return diskUsages;
    }

    /**
     * Returns true when a file named "su" exists in any of the listed directories, checked in
     * order and stopping at the first hit; only existence is tested, not whether the file runs.
     */
    public static boolean isRooted() {

        boolean rooted = false;

        String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/" };

        for (String path : paths) {
            if (new File(path + "su").exists()) {
                rooted = true;
                break;
            }
        }
        return rooted;
    }

    /**
     * Reads cpu0's minimum frequency in kHz and converts it to MHz by integer division, so 300000
     * gives 300; an unreadable file gives 0. Other cores are not read.
     */
    public static int getMinCpuFreqMhz() {


        String cpuMinFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";

        return readIntFromFile(cpuMinFreqPath) / 1000;
    }

    /**
     * Same as the minimum: cpu0's maximum in kHz divided by 1000, so 1958400 becomes 1958, and 0
     * on failure.
     */
    public static int getMaxCpuFreqMhz() {


        String cpuMaxFreqPath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

        return readIntFromFile(cpuMaxFreqPath) / 1000;
    }
    /**
     * Finds the first removable volume under /storage and returns its available space as a whole
     * percentage of its total; 2.5 GB free of 10 GB gives 0.25 and then 25. Returns 0 when
     * /storage or a removable volume is missing. A zero total gives 0.0/0.0, which is NaN, and
     * casting NaN to long yields 0.
     */
    @SuppressLint("NewApi")
    public static long getStorageFreePercent(){
        String storage_path = "";
        File f_storage  =   new File("/storage");
        if (f_storage.exists()) {
            File[] flist = f_storage.listFiles();
            // listFiles can return null even when "/storage" exists, for example when it isn't
            // readable; that is read as an empty listing.
            if (flist == null) flist = new File[0];
            for (File f : flist) {
                if (f.exists()) {
                    try {
                        // Environment.isExternalStorageRemovable(File) throws
                        // IllegalArgumentException for a path that is not a storage volume; such
                        // entries are logged and the search moves on. The method's annotation
                        // turns off lint's API level check for this call and the StatFs long
                        // getters.
                        if(Environment.isExternalStorageRemovable(f)) {
                            storage_path = f.getAbsolutePath();
                            break;
                        }
                    } catch(Exception e) {
                        Log.e("TAG", e.toString());
                    }
                }
            }
        }

        if (!storage_path.isEmpty()) {


            long totalSize =0;
            long bytesAvailable = 0;
            long blocks = 0;
            long blockSize = 0;
            File f_file = new File(storage_path);
            if (f_file.exists()) {
                StatFs stat = new StatFs(f_file.getPath());
                // Sizes in bytes are block size times block count; the available figure uses
                // getAvailableBlocksLong, the free blocks usable by apps.
                blockSize = stat.getBlockSizeLong();
                blocks = stat.getBlockCountLong();
                totalSize = blockSize * stat.getBlockCountLong();
                bytesAvailable = blockSize * stat.getAvailableBlocksLong();
                blocks = stat.getFreeBlocksLong();


                float percentage = (float) ((double) bytesAvailable / (double) totalSize);

                // The cast truncates, so a ratio of 0.259 returns 25.
                return (long)(percentage * 100.0);

            }



        }

        return 0;
    }
    /**
     * Runs the same /storage search as getStorageFreePercent and returns the first removable
     * volume's absolute path, or "" when /storage is absent, cannot be listed or holds no
     * removable volume.
     */
    @SuppressLint("NewApi")
    public static String getExternalStoragePath(){
        String storage_path = "";
        File f_storage  =   new File("/storage");
        if (f_storage.exists()) {
        File[] flist = f_storage.listFiles();
        if (flist == null) flist = new File[0];
            for (File f : flist) {
                if (f.exists()) {
                    try {
                        if(Environment.isExternalStorageRemovable(f)) {
                            storage_path = f.getAbsolutePath();
                            break;
                        }
                    } catch(Exception e) {
                        Log.e("TAG", e.toString());
                    }
                }
            }
        }

        if (!storage_path.isEmpty()) {
            return storage_path;
        }

        return "";
    }


    /**
     * Averages the current frequency in MHz over cores 0 to availableProcessors()-1, counting only
     * cores that read above zero, so cores whose file can't be read do not pull the mean down.
     * Readings 1200, 0, 1800, 0 give (1200+1800)/2 = 1500. Returns 0 when no core reads above
     * zero; integer division truncates the mean.
     */
    public static int getAverageCpuFreq() {

        int numCores = Runtime.getRuntime().availableProcessors();

        // %CPUCORE% is replaced by each core index, giving cpu0, cpu1 and so on in the path.
        String cpuCurFreqPath = "/sys/devices/system/cpu/cpu%CPUCORE%/cpufreq/scaling_cur_freq";

        //loop through cpu0... cpu? and average the non-zero current frequencies

        int[] percores = new int[numCores];
        int avg = 0;
        int division = 0;

        for (int i = 0; i <= numCores - 1; i++) {

            try {
                percores[i] = readIntFromFile(cpuCurFreqPath.replace("%CPUCORE%", i + "")) / 1000;

                if (percores[i] > 0){
                    avg += percores[i];
                    division++;
                }


            } catch (Exception e) {
                //ignore failures for single cores
            }
        }



            if(division!=0){
                avg = avg/division;
            }


        return avg;
    }

    /**
     * Runs /system/bin/cat on the path, joins the output lines and parses the result as an int.
     * Any failure, from starting cat to empty or non-numeric output, gives 0. Lines are joined
     * with no separator, so output lines "12" and "34" would parse as 1234.
     */
    private static int readIntFromFile(String path) {
        int value = 0;
        try {
            ProcessBuilder builder = new ProcessBuilder(new String[] {
                    "/system/bin/cat", path });
            Process process = builder.start();
            InputStream inputStream = process.getInputStream();
            String text = readStream(inputStream);
            // The whole output has been read by this point, so destroying the cat process loses
            // nothing.
            process.destroy();
            value = Integer.parseInt(text);
        } catch (Exception ex) {
            //unreadable or non-numeric content yields zero
        }

        return value;

    }

    /**
     * Reads to the end of the stream, appending each line with its terminator removed and nothing
     * between lines.
     */
    private static String readStream(InputStream stream) {
        StringBuilder bd = new StringBuilder();
        Scanner sc = new Scanner(stream);
        while (sc.hasNextLine()) {
            bd.append(sc.nextLine());
        }
        return bd.toString();
    }

    /**
     * Returns true when the busybox command can be started; its exit status and output are never
     * read, so starting it is the only test.
     */
    public static boolean isBusyboxAvailable(){
        boolean isBusyboxAvailable = false;


        try{
            Process p = Runtime.getRuntime().exec("busybox");
            isBusyboxAvailable = true;
        }catch(Exception e){

        }

        return isBusyboxAvailable;
    }


    /**
     * Returns the PID from the first line of "ps" after its header that contains the name, or 0
     * if there is none or it fails to parse, and -1 if starting the command fails. A path argument
     * is reduced to its last segment first.
     */
    public static int getProcessPid(String procName){


        // A failure to start or read "ps", or a null name, lands in the catch and gives -1. The
        // first non-empty line is the header and is never filtered; after it reads is 1, so only
        // the first line containing the name is parsed. The match is a substring test, so "foo"
        // also matches "foobar". If that first match fails to parse, reads moves past 1 and no
        // later line is tried, leaving 0.
        int tempPid = 0;

        try {

            // "/system/bin/foo" becomes "foo".
            if (procName.startsWith("/")) {
                String parts[] = procName.split("/");
                procName = parts[parts.length-1];
            }

            // No shell runs, so ps is started alone and its lines are filtered for the name
            // below, as grep would.
            Process p = Runtime.getRuntime().exec(new String[] { "ps" });

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String textLine = null;
            int reads = 0;
            PsEntry entry = null;

            while ((textLine = in.readLine()) != null) {
                if (textLine.length() == 0)
                    continue;

                if (reads > 0 && !textLine.contains(procName))
                    continue;

                if (reads == 1) {

                    try {
                        // The line reaches PsEntry prefixed with "1 ", the current value of reads.
                        entry = new PsEntry(reads + " " + textLine);

                        tempPid = new Integer(entry.getPid());

                        break;

                    } catch (Exception ex) {

                    }
                }

                reads++;
            }
            in.close();
            p.destroy();

        } catch (Exception em) {
            tempPid = -1;
        }

        return tempPid;
    }

    /**
     * Builds a plain-text report in sections for app, device, build, firmware, CPU and network,
     * each value on a "KEY:value" line and each section framed by dashed lines. Only the network
     * section checks for a null context; the earlier calls receive c as given.
     */
    public static String getDebugInfo(Context c) {
        StringBuffer sbInfo = new StringBuffer();
        sbInfo.append("\n-----------------------\n");
        sbInfo.append("App Information");
        sbInfo.append("\n-----------------------\n");
        sbInfo.append("APP VERSION:" + SystemUtils.getAppVersionCode(c) + "\r\n");

        // DETECTION reads BUSYBOX only if busybox can be started and the
        // BigBrotherActivity.busyBoxEnabled flag is set; isBusyboxAvailable starts a new process
        // on every report.
        if(isBusyboxAvailable() && BigBrotherActivity.busyBoxEnabled){
            sbInfo.append("DETECTION:BUSYBOX" + "\n");
        }else{
            sbInfo.append("DETECTION:NATIVE" + "\n");
        }
        sbInfo.append("\n-----------------------\n");
        sbInfo.append("Device Information");
        sbInfo.append("\n-----------------------\n");
        sbInfo.append("BRAND:" + Build.BRAND + "\r\n");
        sbInfo.append("DEVICE:" + Build.DEVICE + "\r\n");

        sbInfo.append("DISPLAY:" + Build.DISPLAY + "\r\n");
        sbInfo.append("BOARD:" + Build.BOARD.toString() + "\r\n");

        sbInfo.append("\n-----------------------\n");
        sbInfo.append("Additional Device Information 0");
        sbInfo.append("\n-----------------------\n");
        sbInfo.append("APPSTORE:" + SystemUtils.getInstallerStore(c) + "\r\n");

        sbInfo.append("SMALL:" + String.valueOf(SystemUtils.isSmallScreen(c)) + "\r\n");

        sbInfo.append("NORMAL:" + String.valueOf(SystemUtils.isNormalScreen(c)) + "\r\n");

        sbInfo.append("SCREENSIZE:" + SystemUtils.getScreenSizeCategory(c) + "\r\n");

        sbInfo.append("\n-----------------------\n");
        sbInfo.append("Additional Device Information 1");
        sbInfo.append("\n-----------------------\n");

        sbInfo.append("SCREEN RESOLUTION:" + getScreenResolution(c) + "\r\n");

        sbInfo.append("HOST:" + Build.HOST + "\r\n");

        sbInfo.append("ID:" + Build.ID + "\r\n");

        sbInfo.append("MANUFACTURER:" + Build.MANUFACTURER + "\r\n");

        sbInfo.append("MODEL:" + Build.MODEL + "\r\n");

        sbInfo.append("PRODUCT:" + Build.PRODUCT + "\r\n");

        sbInfo.append("TAGS:" + Build.TAGS + "\r\n");

        sbInfo.append("TYPE:" + Build.TYPE + "\r\n");

        sbInfo.append("\n-----------------------\n");
        sbInfo.append("Firmware/Software");
        sbInfo.append("\n-----------------------\n");

        try {
            sbInfo.append("KERNEL:" + System.getProperty("os.version") + "\r\n");
        }catch(Exception ex){
            //ignore exceptions
        }

        sbInfo.append("SDK:" + android.os.Build.VERSION.SDK.toString() + "\r\n");
        sbInfo.append("SDK_INT:" + Build.VERSION.SDK_INT +	"\r\n");
        sbInfo.append("CODENAME:" + android.os.Build.VERSION.CODENAME +	"\r\n");
        sbInfo.append("INCREMENTAL:" + android.os.Build.VERSION.INCREMENTAL +	"\r\n");
        sbInfo.append("RELEASE:" + android.os.Build.VERSION.RELEASE + "\r\n");
        sbInfo.append("Build.HARDWARE:" + Build.HARDWARE + "\r\n");
        sbInfo.append("Build.RADIO:" + Build.RADIO + "\r\n");
        sbInfo.append("Build.BOOTLOADER:" + Build.BOOTLOADER + "\r\n");
        sbInfo.append("Build.FINGERPRINT:" + Build.FINGERPRINT + "\r\n");
        sbInfo.append("Build.CPU_ABI:" + Build.CPU_ABI + "\r\n");

        sbInfo.append("\n-----------------------\n");
        sbInfo.append("CPU Information");
        sbInfo.append("\n-----------------------\n");

        // Adds the ABI line followed by the whole text of /proc/cpuinfo.
        sbInfo.append("CPU INFO:" + SystemInfo.getCpuInfo() + "\r\n");


        sbInfo.append("\n-----------------------\n");
        sbInfo.append("Network Information");
        sbInfo.append("\n-----------------------\n");
        sbInfo.append("\n-----------------------\n");
        sbInfo.append("Additional Network Information");
        sbInfo.append("\n-----------------------\n");
        if (c != null) {
            sbInfo.append("NETWORK EXTRA INFO:" + SystemInfo.getNetworkInfo(c) );
        }

        return sbInfo.toString();
    }

    /**
     * Asks the public IP-check web service at the URL below and returns the first response line,
     * or null for an empty body. This is blocking network I/O, so it must run off Android's main
     * thread, where NetworkOnMainThreadException is raised; connection and read errors propagate
     * as IOException.
     */
    public static String getPublicIp()  throws IOException {

        URL whatIsMyIp = new URL("http://checkip.amazonaws.com");

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    whatIsMyIp.openStream()));

            String ip = in.readLine();

            return ip;
        }finally{
            // The reader is closed whether or not reading succeeded; a close failure is only
            // printed, so it cannot replace the returned value or an exception already thrown.
            if (in != null) {
                try {
                    in.close();
                }catch(IOException ie){
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts with the ABI line and appends /proc/cpuinfo line by line; a read error keeps the text
     * read so far.
     */
    public static String getCpuInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(
                        "/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n");
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Samples /proc/stat twice about 100 ms apart for the aggregate line, then does the same for
     * each core in turn, appending one CpuSample per step to cpuUsages. Core 0 is the overall load
     * and core i holds the kernel's cpu(i-1) line. Usage is the change in busy ticks over the
     * change in busy plus idle ticks, times 100, truncated. With one sleep per step, 8 cores take
     * roughly 900 ms. A first line not starting with "cpu" throws Exception, and IOExceptions are
     * rethrown as Exception with their message.
     */
    public final ArrayList getCpuUsage()
            throws Exception {

        int numCores = Runtime.getRuntime().availableProcessors();

        RandomAccessFile reader;
        int firstCore;

        long usertime;
        long nicetime;
        long systemtime;
        long idletime;
        long ioWait;
        long irq;
        long softIrq;

        try {
            reader = new RandomAccessFile("/proc/stat", "r");

            String load = reader.readLine();
            // Splitting on a single space keeps empty tokens, so the two spaces after "cpu"
            // produce an empty toks[1].
            String toks[] = load.split(" ");

            if (!toks[0].startsWith("cpu")) {
                reader.close();
                SystemUtils.logToFile("INCMPARCH:" + load);
                throw new Exception("Incompatible architecture");
            }

            //Collect overall CPU usage first, identified as core zero.
            //The aggregate line starts with "cpu" and two spaces, so fields start at index 2.
            idletime = Long.parseLong(toks[5]);
            usertime = Long.parseLong(toks[2]);
            nicetime = Long.parseLong(toks[3]);
            systemtime = Long.parseLong(toks[4]);
            ioWait = Long.parseLong(toks[6]);
            irq = Long.parseLong(toks[7]);
            softIrq = Long.parseLong(toks[8]);

            // Busy time is user, nice, system, iowait, irq and softirq; idle is kept apart, and
            // later fields such as steal are left out of both totals.
            long totalCPUTime = usertime + nicetime + systemtime + ioWait + irq + softIrq;

            float overallCpuUsage;

            //Wait briefly, then sample again

            try {
                Thread.sleep(100);
            }catch(Exception ex){
                //ignore interrupts
            }

            // Seeking back to the start rereads the first line, now with counters advanced by the
            // sleep.
            reader.seek(0);
            load = reader.readLine();

            if (!toks[0].startsWith("cpu")) {
                reader.close();
                SystemUtils.logToFile("INCMPARCH2:" + load);
                throw new Exception("Incompatible architecture");
            }

            toks = load.split(" ");

            long idletime2 = Long.parseLong(toks[5]);
            usertime = Long.parseLong(toks[2]);
            nicetime = Long.parseLong(toks[3]);
            systemtime = Long.parseLong(toks[4]);
            ioWait = Long.parseLong(toks[6]);
            irq = Long.parseLong(toks[7]);
            softIrq = Long.parseLong(toks[8]);

            long totalCPUTime2 = usertime + nicetime + systemtime + ioWait + irq + softIrq;

            // Example: busy 1000 and idle 4000 first, then busy 1030 and idle 4070, gives 30/100 =
            // 30%. If no tick passed, the result is 0/0, which is NaN; it passes the negative
            // check and becomes 0 when cast to int.
            overallCpuUsage = ((float) (totalCPUTime2 - totalCPUTime) / (float) ((totalCPUTime2 + idletime2) - (idletime + totalCPUTime))) * 100f;

            // A negative result, which needs the counters to drop between reads, is logged and
            // clamped to 0.
            if (overallCpuUsage < 0) {
                SystemUtils.logToFile("Wrote nnnCPU:" + overallCpuUsage);
                overallCpuUsage = 0;
            }


            CpuSample overallCores = new CpuSample();
            // The cast truncates, so 29.9 is stored as 29.
            overallCores.usage = (int) overallCpuUsage;
            overallCores.core = 0;



            cpuUsages.add(overallCores);

            // Per-core lines follow the aggregate line, which the reader has just consumed, so
            // core numbering and the skip count below both start at 1.
            firstCore = 1;
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new Exception("Unable to detect CPU:" + ex.getMessage());
        }

        //Iterate over all CPU cores, continuing after the aggregate line
        for (int i = firstCore; i <= numCores; i++) {
            float coreUsage;

            try {
                // Each pass reads the next line, cpu(i-1): the reader sits just after the
                // aggregate line on the first pass and just after the previous core's reread line
                // on later ones. Per-core lines have one space after the name, so fields start at
                // index 1 and idle is index 4. A null line at end of file throws
                // NullPointerException, which the IOException catch does not handle.
                String coreCpu[] = reader.readLine().split(" ");
                //go through each processor and then sleep to sample second time.
                //same method as the first section, only used for each processor individually

                if (!coreCpu[0].startsWith("cpu")) {
                    // When fewer "cpu" lines exist than availableProcessors reports, the first
                    // other line ends the scan: a zero sample with core 0 is appended and the list
                    // returned.
                    reader.close();

                    CpuSample cpuSample = new CpuSample();
                    cpuSample.usage = 0;
                    cpuSample.core = 0;
                    cpuUsages.add(cpuSample);

                    return cpuUsages;
                }

                idletime = Long.parseLong(coreCpu[4]);
                usertime = Long.parseLong(coreCpu[1]);
                nicetime = Long.parseLong(coreCpu[2]);
                systemtime = Long.parseLong(coreCpu[3]);
                ioWait = Long.parseLong(coreCpu[5]);
                irq = Long.parseLong(coreCpu[6]);
                softIrq = Long.parseLong(coreCpu[7]);

                long totalCPUTimePerCore = usertime + nicetime + systemtime + ioWait + irq + softIrq;

                try {
                    Thread.sleep(100);
                }catch(Exception ex){
                    //ignore
                }
                // To reread this core, the reader rewinds and the loop below skips i lines, the
                // aggregate line plus cores 0 to i-2, so the next readLine is cpu(i-1) again; for
                // i = 2 it skips the aggregate and cpu0 lines and rereads cpu1.
                reader.seek(0);

                for (int j=firstCore;j<=i;j++) {

                    reader.readLine();
                }

                String toksLoop[] = reader.readLine().split(" ");

                if (!toksLoop[0].startsWith("cpu")) {
                    reader.close();

                    // Here the zero sample carries core i rather than 0.
                    CpuSample cpuSample = new CpuSample();
                    cpuSample.usage = 0;
                    cpuSample.core = i;
                    cpuUsages.add(cpuSample);
                    return cpuUsages;
                }

                long idletimePerCore2 = Long.parseLong(toksLoop[4]);
                usertime = Long.parseLong(toksLoop[1]);
                nicetime = Long.parseLong(toksLoop[2]);
                systemtime = Long.parseLong(toksLoop[3]);
                ioWait = Long.parseLong(toksLoop[5]);
                irq = Long.parseLong(toksLoop[6]);
                softIrq = Long.parseLong(toksLoop[7]);

                long totalCPUTimePerCore2 = usertime + nicetime + systemtime + ioWait + irq + softIrq;

                // Same busy over busy-plus-idle formula as the overall figure, applied to this
                // core's two reads; NaN from an unchanged line again becomes 0 at the int cast.
                coreUsage = ((float) (totalCPUTimePerCore2 - totalCPUTimePerCore) / (float) ((totalCPUTimePerCore2 + idletimePerCore2) - (idletime + totalCPUTimePerCore))) * 100f;
                if (coreUsage < 0){
                    SystemUtils.logToFile("Wrote nnnCPU:" + coreUsage);
                    coreUsage = 0;
                }

                CpuSample cpuSample = new CpuSample();
                cpuSample.usage = (int) coreUsage;
                cpuSample.core = i;
                cpuUsages.add(cpuSample);

            } catch (IOException exc) {
                exc.printStackTrace();

                reader.close();

                throw new Exception("Unable to detect CPU:" + exc.getMessage());
            }

        }


        reader.close();
        return cpuUsages;
    }

    /**
     * Joins every NetworkInfo's toString() with CRLF, then splits the whole text at commas and
     * puts each piece on its own CRLF line, so "type: WIFI, state: CONNECTED" becomes "type: WIFI"
     * and " state: CONNECTED" on separate lines. Any exception, including one from a null context,
     * gives "N/A".
     */
    private static String getNetworkInfo(Context c){
        String extraInfo = "N/A";
        try {
            StringBuffer sbNetInfo = new StringBuffer();
            final ConnectivityManager connectivityManager = (ConnectivityManager) c
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo ni[] = connectivityManager.getAllNetworkInfo();

            for (int i = 0; i < ni.length; i++) {
                sbNetInfo.append(ni[i].toString()+"\r\n");
            }

            extraInfo = "";
            String parts[] = sbNetInfo.toString().split(",");

            for (int i=0;i<parts.length;i++){
                extraInfo =  extraInfo + parts[i] + "\r\n";
            }



        } catch (Exception ex) {
            extraInfo = "N/A";
        }

        return extraInfo;
    }

    /**
     * Reports the default display as "height x width" in pixels, so a portrait screen 1080 wide
     * and 1920 high gives "1920 x 1080"; any failure, including a null context, leaves "N/A".
     */
    public static String getScreenResolution(Context c){
        String szResolution = "N/A";

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) c
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            szResolution = height + " x " + width;
        } catch (Exception e) {

        }

        return szResolution;
    }


    /**
     * Packs the app version and build fields that getDebugInfo also reports into one line of
     * "KEY:value" pairs separated by commas, with no comma after the last pair. The context passed
     * to SystemUtils.getAppVersionCode here is null.
     */
    public static String getBuildSummary() {
        StringBuffer sbInfo = new StringBuffer();

        sbInfo.append("APP VERSION:" + SystemUtils.getAppVersionCode(null) + ",");

        try {
            sbInfo.append("KERNEL:" + System.getProperty("os.version") + ",");
        }catch(Exception ex){
            //ignore exceptions
        }
        sbInfo.append("Board:" + Build.BOARD.toString() + ",");
        sbInfo.append("Brand:" + Build.BRAND + ",");
        sbInfo.append("DEVICE:" + Build.DEVICE + ",");
        sbInfo.append("DISPLAY:" + Build.DISPLAY + ",");
        sbInfo.append("HOST:" + Build.HOST + ",");
        sbInfo.append("ID:" + Build.ID + ",");
        sbInfo.append("MANUFACTURER:" + Build.MANUFACTURER + ",");
        sbInfo.append("MODEL:" + Build.MODEL + ",");
        sbInfo.append("PRODUCT:" + Build.PRODUCT + ",");
        sbInfo.append("TAGS:" + Build.TAGS + ",");
        sbInfo.append("TYPE:" + Build.TYPE + ",");
        sbInfo.append("SDK:" + android.os.Build.VERSION.SDK.toString() + ",");
        sbInfo.append("SDK_INT:" + Build.VERSION.SDK_INT +	",");
        sbInfo.append("CODENAME:" + android.os.Build.VERSION.CODENAME +	",");
        sbInfo.append("INCREMENTAL:" + android.os.Build.VERSION.INCREMENTAL +	",");
        sbInfo.append("RELEASE:" + android.os.Build.VERSION.RELEASE + ",");
        sbInfo.append("Build.HARDWARE:" + Build.HARDWARE + ",");
        sbInfo.append("Build.RADIO:" + Build.RADIO + ",");
        sbInfo.append("Build.BOOTLOADER:" + Build.BOOTLOADER + ",");
        sbInfo.append("Build.FINGERPRINT:" + Build.FINGERPRINT + ",");
        sbInfo.append("Build.CPU_ABI:" + Build.CPU_ABI);


        return sbInfo.toString();

    }

    /**
     * Converts ActivityManager's available memory from bytes to MiB by integer division by
     * 1048576, so 1610612736 bytes give 1536.
     */
    public static int getAvailMemMb(final Context context) {
        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return (int) (mi.availMem / 1048576L);
    }

    /**
     * MemoryInfo.totalMem exists only from Jelly Bean on, so older releases read the total from
     * /proc/meminfo; the annotation turns off lint's API level check for the newer branch.
     */
    @SuppressLint("NewApi")
    public static int getTotalMemMb(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            return (int) (mi.totalMem / 1048576L);
        }
        else {
            return getMemTotalFromProc();
        }
    }

    /**
     * Reads only the first line of /proc/meminfo and takes its second whitespace-separated token
     * as kB; 376288 kB becomes 376288 / 1024 = 367 MiB. Any failure, such as a non-numeric token,
     * closes the reader if open and falls back to getRuntimeMemMb.
     */
    private static int getMemTotalFromProc() {
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            final String load = reader.readLine();
            final String[] toks = load.split("\\s+");
            reader.close();
            return Integer.valueOf(toks[1]) / 1024;
                /* example: /proc/meminfo:
                 * MemTotal:         376288 kB
                 */
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeEx) {
                }
            }
                /* unreadable meminfo: fall back to the runtime's memory */
            return getRuntimeMemMb();
        }
    }

    /**
     * Runtime.totalMemory() is the current heap size of this process's VM rather than device RAM,
     * converted to MiB; a failure gives 0.
     */
    private static int getRuntimeMemMb() {
        long totalMemory = 0L;
        try {
            totalMemory = Runtime.getRuntime().totalMemory();
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
        return (int) (totalMemory / 1048576L);
    }

    public static int getCpuLoadPercent() throws Exception
    {

        float cpuUsage = 0f;

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

            String toks[] = reader.readLine().split(" ");

            long idle = Long.parseLong(toks[5]);
            long user = Long.parseLong(toks[2]);
            long nice = Long.parseLong(toks[3]);
            long system = Long.parseLong(toks[4]);
            long ioWait = Long.parseLong(toks[6]);
            long irq = Long.parseLong(toks[7]);
            long softIrq = Long.parseLong(toks[8]);

            long totalCPUTime = user + nice + system + ioWait + irq + softIrq;


            try {
                Thread.sleep(360);
            } catch (Exception ex) {
                //ignore
            }
            reader.seek(0);
            String load = reader.readLine();
            // The file is closed before the second line is parsed, so later parse errors cannot
            // leave it open.
            reader.close();

            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            user = Long.parseLong(toks[2]);
            nice = Long.parseLong(toks[3]);
            system = Long.parseLong(toks[4]);
            ioWait = Long.parseLong(toks[6]);
            irq = Long.parseLong(toks[7]);
            softIrq = Long.parseLong(toks[8]);

            long totalCPUTime2 = user + nice + system + ioWait + irq + softIrq;

            cpuUsage = ((float) (totalCPUTime2 - totalCPUTime) / (float) ((totalCPUTime2 + idle2) - (totalCPUTime + idle))) * 100f;

            if (cpuUsage < 0) {
                SystemUtils.logToFile("Wrote nnnCPU:" + cpuUsage);
                cpuUsage = 0;
            }

        } catch (final IOException ex) {
            ex.printStackTrace();
            throw new Exception("Unable to detect CPU:" + ex.getMessage());
        }

        return (int)cpuUsage;

    }

    /**
     * Divides first, so the factor per tick is 1000 / clockTicks in integer math: 100 gives 10 ms
     * per tick and 250 ticks become 2500 ms, while a rate of 300 would give 3 instead of 3.33 and
     * any rate above 1000 gives 0.
     */
    private long ticksToMillis(long ticks) {
        // integer divide, limits resolution
        return 1000 / clockTicks * ticks;
    }

    /**
     * Reads the aggregate cpu line, whose fields are user, nice, system, idle and then any further
     * counters, and adds every counter after idle to system time. For "cpu  100 20 50 800 10 0 5",
     * user is 120, system is 50+10+0+5 = 65 and idle is 800, returned as 1200, 650 and 8000 ms.
     */
    public final CpuTimes getCpuTimes() {
        // The pattern's whitespace run swallows both spaces after "cpu", so toks[0] is the user
        // count. If /proc/stat can't be read, matchFirstGroup returns null and split throws
        // NullPointerException.
        String[] toks = matchFirstGroup(cpuLinePattern, "/proc/stat").split("\\s+");
        long user = Long.parseLong(toks[0]);
        user += Long.parseLong(toks[1]); // "nice" time is counted as user time
        long idle = Long.parseLong(toks[3]);
        long system = Long.parseLong(toks[2]);

        if (toks.length > 4) {
            for (int i = 4; i < toks.length; i++) {
                system += Long.parseLong(toks[i]);
            }
        }

        return new CpuTimes(ticksToMillis(user), ticksToMillis(system), ticksToMillis(idle));
    }

    /**
     * Returns group 1 of the first match in the file's text, or null for an empty group or an
     * IOException. When nothing matches, matcher.group throws IllegalStateException, which is not
     * caught here.
     */
    private static String matchFirstGroup(Pattern pattern, String filename) {
        try {
            String text = readFileText(filename);
            Matcher matcher = pattern.matcher(text);
            matcher.find();
            String result = matcher.group(1);
            if (result != null && result.length() > 0) {
                return result;
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String readFileText(String filename) throws IOException {
        return readAll(new FileInputStream(filename));
    }

    /**
     * Decodes as UTF-8 and returns the text with a '\n' after every line, the last included; the
     * stream is closed whether or not reading fails, and a null stream gives null.
     */
    private static String readAll(final InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        StringWriter result = new StringWriter();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                result.write(line);
                result.write('\n');
            }
        } finally {
            inputStream.close();
        }
        return result.toString();
    }

    /**
     * @return Array of ProcessInfo representing processes currently
     * listed in the /proc directory, or null on failure
     */
    public static ProcessInfo[] getProcessList() {

        //Init variables
        ArrayList theProcs = new ArrayList();
        // The same map instance goes to every ProcessParser created in this call.
        HashMap uidsmap = new HashMap();
        ProcessInfo[] result = null;

        try {
            // Computed once per listing and passed to every parser; it starts one cat process per
            // core.
            int cpufreq = getAverageCpuFreq();

            //Get folder listing of /proc
            File procFI = new File("/proc");
            // If /proc can't be listed, list returns null and the length check throws, which the
            // outer catch turns into a null result.
            String[] procFiles = procFI.list(procFilter);
            //For each PID in the /proc folder
            for (int x = 0; x < procFiles.length; x++) {
                try {

                    // Read the pid's stat, cmdline and status files
                    String statText = readFileText("/proc/" + procFiles[x] + "/stat");
                    String cmdlineText = readFileText("/proc/" + procFiles[x] + "/cmdline");
                    String statusText = readFileText("/proc/" + procFiles[x] + "/status");

                    // Runtime exceptions from reading or parsing are not caught by the inner
                    // handlers; they reach the outer catch, which discards every process gathered
                    // so far and returns null.
                    ProcessParser parser = new ProcessParser(statText, statusText, cmdlineText, uidsmap, cpufreq);

                    theProcs.add(parser.parse());
                }

                // Ignore any exceptions - we often run into processes that close
                // before they can read
                catch (ParseException pe) {
                }

                catch (IOException ie) {
                }

            }// end for

            result = (ProcessInfo[]) theProcs.toArray(new ProcessInfo[theProcs
                    .size()]);

        }

        // Ignore any other exceptions. The caller receives a null
        // array
        catch (Exception e) {
        }
        // Null only when the outer catch ran; an empty /proc listing gives an empty array.
        return result;

    }


}
