/*
 * Stores the profiler's data in SQLite: per-process samples, session headers, battery, network and
 * CPU-temperature readings, all keyed by a set name. A single helper instance creates the schema
 * on first open. When the version rises, it probes each later column with a query and adds the
 * column only when the probe throws. Callers must run getInstance and then open before any static
 * query or write, because those methods use the shared static database handle. A session goes
 * through startSession (header row, not yet valid), then saveSession or saveSample (data rows),
 * then endSession, which marks the header valid or deletes the set when it holds no samples.
 */
package com.torroren.ProcessProfiler.sysinfo;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torroren.ProcessProfiler.BigBrotherActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper, so Android calls onCreate when the file has no schema and onUpgrade
 * when the stored schema version is below dbVersion.
 */
public final class ProfilerDatabase extends SQLiteOpenHelper {

  /**
   * Singleton helper, assigned by both the constructor and getInstance; open() reads it to obtain
   * the writable handle.
   */
  private static ProfilerDatabase instance = null;
  /**
   * Bare file name, resolved in getInstance to an absolute path under the app's private database
   * directory.
   */
  private static String dbFileName = "torroren";
  /**
   * Schema version passed to SQLiteOpenHelper; raising it makes the next open run onUpgrade
   * against the existing file.
   */
  public static int dbVersion = 15;
  /**
   * Shared writable handle, null until open() succeeds; nearly every static method below
   * dereferences it directly.
   */
  private static SQLiteDatabase database;
  private static Context appContext = null;
  /**
   * Pattern used by onUpgrade to parse stored date_time text into epoch millis and by saveSession
   * to format header end times. Text that does not match makes that upgrade step throw, and the
   * step logs the exception.
   */
  public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
  public static String hourFormat = "MM-dd HH";

  /**
   * Lower bound on a process's average CPU in the HAVING clauses of queryProcessSummary and
   * queryHighestCpuProcesses.
   */
  public int cpuThreshold = 0;
  /**
   * Minimum rows a process needs in queryHighestCpuProcesses; at 1, any process with a single
   * sample qualifies.
   */
  public int minSamples = 1;

  /**
   * The drop statements are used only by recreateTables; SQLite ignores the leading newline.
   */
  private static String dropAnalysisSql = ("\n DROP TABLE torroren_analysis ");
  /**
   * One row per process per capture. date_time holds formatted text and date_time_number holds
   * epoch millis for the same moment; rx and tx hold network byte counts.
   */
  private static String createAnalysisSql = ("CREATE TABLE torroren_analysis (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "set_name TEXT, date_time TEXT, process_name TEXT, " +
      "pct_cpu NUMERIC, memoryKB NUMERIC, user_name TEXT, package_name TEXT," +
      "date_time_number NUMERIC, rx NUMERIC, tx NUMERIC);");

  private static String dropHeaderSql = ("\n DROP TABLE torroren_header");
  /**
   * One row per set. set_locked is 0 or 1 and protects a set from pruning in startSession.
   * set_valid stays 0 from startSession until endSession or saveSession sets it to 1.
   */
  private static String createHeaderSql = ("CREATE TABLE torroren_header (" +
      "_id INTEGER PRIMARY KEY AUTOINCREMENT, set_name TEXT, " +
      "start_time TEXT, end_time TEXT, set_type TEXT, set_locked NUMERIC, "
      + "start_time_number NUMERIC, end_time_number NUMERIC, "
      + "set_valid NUMERIC, expected_duration NUMERIC);");

  private static String dropBatterySql = ("\n DROP TABLE torroren_battery");
  /**
   * Battery readings per set; the AUTO set is trimmed to maxGraphPoints rows by saveSample.
   */
  private static String createBatterySql = ("CREATE TABLE torroren_battery (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "set_name TEXT, date_time TEXT, " +
      "voltage NUMERIC, temperature NUMERIC, level TEXT,date_time_number NUMERIC, "
      + "health TEXT, charging TEXT, technology TEXT, current_avg NUMERIC, pluggedType TEXT );");

  private static String dropNetworkSql = ("\n DROP TABLE torroren_network");
  /**
   * Unlike the other tables, date_time here is declared NUMERIC.
   */
  private static String createNetworkSql = ("CREATE TABLE torroren_network (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "set_name TEXT, date_time NUMERIC, rx NUMERIC, tx NUMERIC);");

  private static String dropCpuTempSql = ("\n DROP TABLE torroren_cputemp");
  /**
   * CPU readings per set; cpu_freq and cpu_usage are filled only by saveSample.
   */
  private static String createCpuTempSql = ("CREATE TABLE torroren_cputemp (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
      "set_name TEXT, date_time TEXT, " +
      "cpu_temp NUMERIC, date_time_number NUMERIC, cpu_freq NUMERIC, cpu_usage NUMERIC);");

  /**
   * Plain CREATE INDEX without IF NOT EXISTS, so running these on a database that already has the
   * index throws; onUpgrade and recreateTables catch that.
   */
  private static String analysisSetNameIndexSql = "CREATE INDEX \"idx_ba_setname\" on torroren_analysis (set_name ASC)";
  private static String batteryTempIndexSql = "CREATE INDEX \"idx_bb_temp\" on torroren_battery (temperature ASC)";
  private static String headerSetNameIndexSql = "CREATE INDEX \"idx_ch_setname\" on torroren_header (set_name ASC)";
  private static String cpuTempSetNameIndexSql = "CREATE INDEX \"idx_bc_setname\" on torroren_cputemp (set_name ASC)";
  private static String analysisProcessIndexSql = "CREATE INDEX \"idx_ba_procname\" on torroren_analysis (process_name ASC)";
  private static String analysisDateTimeIndexSql = "CREATE INDEX \"idx_ba_datetm\" on torroren_analysis (date_time ASC)";
  /**
   * Composite index matching the group-by-process queries that aggregate pct_cpu and memoryKB.
   */
  private static String analysisProcessCpuMemIndexSql = "CREATE INDEX \"idx_ba_procmemcpu\" on torroren_analysis (process_name ASC, pct_cpu ASC, memoryKB ASC)";
  private static String cpuTempSetTempFreqIndexSql = "CREATE INDEX \"idx_bc_settempfreq\" on torroren_cputemp (set_name ASC, cpu_temp ASC, cpu_freq ASC)";

  /**
   * Passing an absolute path as the name makes SQLiteOpenHelper open that exact file; a null
   * factory gives default cursors.
   */
  private ProfilerDatabase(Context context, String dbFilePath)
  {
    super(context, dbFilePath, null, dbVersion);
    appContext = context;
    instance = this;
  }

  /**
   * Builds the path on every call but creates the helper only when none exists yet; later calls
   * return the same object. The database itself is not opened on the first-call path, so open()
   * must follow before any query.
   */
  public static ProfilerDatabase getInstance(Context context)
  {
    ProfilerDatabase tempdb;
    String dbFilePath = context.getDatabasePath(dbFileName).getAbsolutePath();
    if (instance == null)
    {
      // The application context is used so that the static helper does not keep the caller's
      // Activity alive.
      tempdb = new ProfilerDatabase(context.getApplicationContext(), dbFilePath);
      instance = tempdb;
    }
    else if (instance == null)
    {
      instance = new ProfilerDatabase(context, dbFilePath);
      open();
      tempdb = instance;
    }
    else
    {
      tempdb = instance;
    }

    return tempdb;
  }

  /**
   * Creates all five tables at their current layout, then the eight indexes. The first failing
   * statement skips the rest and is only logged, not rethrown, so the open completes and the
   * helper records dbVersion even with a partial schema.
   */
  @Override
  public final void onCreate(SQLiteDatabase db)
  {
    try
    {
      db.execSQL(createAnalysisSql);
      db.execSQL(createHeaderSql);
      db.execSQL(createBatterySql);
      db.execSQL(createNetworkSql);
      db.execSQL(createCpuTempSql);

      db.execSQL(analysisSetNameIndexSql);
      db.execSQL(batteryTempIndexSql);
      db.execSQL(headerSetNameIndexSql);
      db.execSQL(cpuTempSetNameIndexSql);
      db.execSQL(analysisProcessIndexSql);
      db.execSQL(analysisDateTimeIndexSql);
      db.execSQL(analysisProcessCpuMemIndexSql);
      db.execSQL(cpuTempSetTempFreqIndexSql);
    }
    catch(Exception ex)
    {
      SystemUtils.logToFile("Error creating database");
    }
  }

  /**
   * Ignores oldVersion and newVersion. Each step instead probes for its column or table, so the
   * whole sequence can run from any older layout, and again on later upgrades, without harm. A
   * query naming a missing column throws, and that catch adds the column and backfills it.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    //add  set_type to torroren_header table
    String[] setTypeCols = {"set_type"};
    try
    {
      // The probe succeeds when set_type exists, and older NULL types are then set to MANUAL on
      // every upgrade.
      db.query("torroren_header", setTypeCols, null, null, null, null, null, null	);
      db.execSQL("update torroren_header set set_type='MANUAL' where set_type is NULL");
    }
    catch(Exception ex)
    {
      try
      {
        // Reached only when the probe failed; a second failure here is swallowed silently.
        db.execSQL("alter table torroren_header ADD COLUMN  set_type TEXT");
        db.execSQL("update torroren_header set set_type='MANUAL' where set_type is NULL");
      }
      catch(Exception ex2)
      {
        //do nothing here
      }
    }

    //add  package_name to torroren_analysis table
    String[] packageNameCols = {"package_name"};
    try
    {
      // Probes package_name; the catch below adds it.
      db.query("torroren_analysis", packageNameCols, null, null, null, null, null, null	);
    }
    catch(Exception ex)
    {
      try
      {
        db.execSQL("alter table torroren_analysis ADD COLUMN  package_name TEXT");
        // Copies process_name into the new column so package-level grouping and filtering still
        // see older rows.
        db.execSQL("update torroren_analysis set package_name=process_name where package_name is NULL");
      }
      catch(Exception ex2)
      {
      }
    }

    // One outer try covers the network table, rx and tx, the numeric time columns and the lock and
    // valid flags; each inner step still logs and continues on its own failure.
    try
    {
      //add  network table and network columns to torroren_analysis table
      try
      {
        // CREATE TABLE without IF NOT EXISTS throws when the table already exists; that is logged
        // and the upgrade goes on.
        db.execSQL(createNetworkSql);
      }
      catch(Exception ex)
      {
        SystemUtils.logErrorToFile("Error upgrading database", ex);
        ex.printStackTrace();
      }

      String[] rxCols = {"rx"};
      try
      {
        db.query("torroren_analysis", rxCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          db.execSQL("alter table torroren_analysis ADD COLUMN  rx NUMERIC");
          // Zero instead of NULL matters because rx+tx is NULL whenever either side is NULL, and
          // queryHighestCpuProcesses and queryReports sum that expression.
          db.execSQL("update torroren_analysis set rx=0 where rx is NULL");
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database", ex2);
          ex2.printStackTrace();
        }
      }

      String[] txCols = {"tx"};
      try
      {
        db.query("torroren_analysis", txCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          db.execSQL("alter table torroren_analysis ADD COLUMN  tx NUMERIC");
          db.execSQL("update torroren_analysis set tx=0 where tx is NULL");
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database", ex2);
          ex2.printStackTrace();
        }
      }

      //add  date_time_number field to torroren_analysis table,
      //convert to number
      String[] analysisDateTimeNumberCols = {"date_time_number"};
      try
      {
        db.query("torroren_analysis", analysisDateTimeNumberCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          // After adding the column, every existing row gets its date_time text converted to epoch
          // millis.
          db.execSQL("alter table torroren_analysis ADD COLUMN  date_time_number NUMERIC");

          Cursor c = db.rawQuery("select _id, date_time from torroren_analysis", null);
          if (c != null)
          {
            c.moveToFirst();
          }

          // Parses in the device's default locale and time zone, matching how the text was written
          // with the same pattern.
          SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
          // A NULL or unparsable date_time throws, which stops conversion for the remaining rows
          // and lands in the logging catch below.
          while (!c.isAfterLast())
          {
            long _id = c.getLong(0);
            Date d = sdf.parse(c.getString(1));

            // Both concatenated values are longs, so the statement needs no quoting.
            db.execSQL("update torroren_analysis set date_time_number=" + d.getTime() + " where _id=" + _id);
            c.moveToNext();
          }
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database", ex2);
          ex2.printStackTrace();
        }
      }

      //add  date_time_number field to torroren_battery table,
      //convert to number
      String[] batteryDateTimeNumberCols = {"date_time_number"};
      try
      {
        db.query("torroren_battery", batteryDateTimeNumberCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          // Same conversion as above, applied to the battery table.
          db.execSQL("alter table torroren_battery ADD COLUMN  date_time_number NUMERIC");

          Cursor c = db.rawQuery("select _id, date_time from torroren_battery", null);
          if (c != null)
          {
            c.moveToFirst();
          }

          SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
          while (!c.isAfterLast())
          {
            long _id = c.getLong(0);
            Date d = sdf.parse(c.getString(1));

            db.execSQL("update torroren_battery set date_time_number=" + d.getTime() + " where _id=" + _id);
            c.moveToNext();
          }
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database", ex2);
          ex2.printStackTrace();
        }
      }

      //add  start_time_number, end_time_number fields to torroren_header table,
      //convert to number
      String[] startTimeNumberCols = {"start_time_number"};
      try
      {
        db.query("torroren_header", startTimeNumberCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          // Added without values; the end_time_number step below writes both numeric columns for
          // each header.
          db.execSQL("alter table torroren_header ADD COLUMN  start_time_number NUMERIC");
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database", ex2);
          ex2.printStackTrace();
        }
      }

      String[] endTimeNumberCols = {"end_time_number"};
      try
      {
        db.query("torroren_header", endTimeNumberCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          db.execSQL("alter table torroren_header ADD COLUMN  end_time_number NUMERIC");

          // Both text times are parsed before the update, so a header whose end_time is NULL, such
          // as a session never ended, throws and stops conversion for the headers after it.
          Cursor c = db.rawQuery("select _id, start_time, end_time from torroren_header", null);
          if (c != null)
          {
            c.moveToFirst();
          }

          SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
          while (!c.isAfterLast())
          {
            long _id = c.getLong(0);
            Date endDate = sdf.parse(c.getString(2));
            long endTimeNum = endDate.getTime();
            Date startDate = sdf.parse(c.getString(1));
            long startTimeNum = startDate.getTime();
            db.execSQL("update torroren_header set start_time_number=" + startTimeNum + ",end_time_number=" + endTimeNum + " where _id=" + _id);
            c.moveToNext();
          }
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database", ex2);
          ex2.printStackTrace();
        }
      }

      //add set_locked and set_valid flags to torroren_header table
      String[] setLockedCols = {"set_locked"};
      try
      {
        db.query("torroren_header", setLockedCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          db.execSQL("alter table torroren_header ADD COLUMN  set_locked NUMERIC");
          // Existing sets start unlocked, so startSession may prune them.
          db.execSQL("update torroren_header set set_locked=0");
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database", ex2);
          ex2.printStackTrace();
        }
      }

      String[] setValidCols = {"set_valid"};
      try
      {
        db.query("torroren_header", setValidCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          db.execSQL("alter table torroren_header ADD COLUMN  set_valid NUMERIC");
          // Existing sets count as valid, so queryReports, which filters on set_valid=1, still
          // lists them.
          db.execSQL("update torroren_header set set_valid=1");
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database", ex2);
          ex2.printStackTrace();
        }
      }
    }
    catch(Exception ex)
    {
      SystemUtils.logErrorToFile("Error upgrading database", ex);
      ex.printStackTrace();
    }

    //convert all AUTO sets to CPU
    try
    {
      try
      {
        // Runs on every upgrade. The inner catch rethrows only so that the outer catch logs it.
        db.execSQL("UPDATE torroren_header SET set_type='CPU' where set_type='AUTO'");
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
        throw ex;
      }
    }
    catch(Exception ex2)
    {
      SystemUtils.logErrorToFile("Error upgrading database", ex2);
      ex2.printStackTrace();
    }

    //add  expected_duration to torroren_header table
    try
    {
      String[] expectedDurationCols = {"expected_duration"};
      try
      {
        db.query("torroren_header", expectedDurationCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          // Added without a default; the unconditional update below gives older headers 3.
          db.execSQL("alter table torroren_header ADD COLUMN  expected_duration NUMERIC");
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database expected_duration", ex2);
          ex2.printStackTrace();
        }
      }

      try
      {
        // Runs on every upgrade and sets expected_duration to 3 only for headers that have none.
        db.execSQL("update torroren_header set expected_duration=3 where expected_duration is NULL");
      }
      catch(Exception ex2)
      {
        SystemUtils.logErrorToFile("Error upgrading database expected_duration", ex2);
        ex2.printStackTrace();
      }
    }
    catch(Exception ex)
    {
      SystemUtils.logErrorToFile("Error upgrading database", ex);
      ex.printStackTrace();
    }

    //add new battery columns
    try
    {
      String[] healthCols = {"health"};
      try
      {
        db.query("torroren_battery", healthCols, null, null, null, null, null, null	);
      }
      catch(Exception ex)
      {
        try
        {
          // The probe checks only health, so all five columns are assumed to arrive together; if
          // one ALTER fails, the later ones in this block are skipped.
          db.execSQL("alter table torroren_battery ADD COLUMN  health TEXT");
          db.execSQL("alter table torroren_battery ADD COLUMN charging TEXT");
          db.execSQL("alter table torroren_battery ADD COLUMN  technology TEXT");
          db.execSQL("alter table torroren_battery ADD COLUMN  current_avg NUMERIC");
          db.execSQL("alter table torroren_battery ADD COLUMN   pluggedType TEXT");
        }
        catch(Exception ex2)
        {
          SystemUtils.logErrorToFile("Error upgrading database expected_duration", ex2);
          ex2.printStackTrace();
        }
      }

      try
      {
        // Runs on every upgrade and fills these battery columns only on rows written without
        // them, so stored readings keep their values.
        db.execSQL("update torroren_battery set "
                + "health='N/A', "
                + " charging='N/A', "
                + " technology='N/A', "
                + " current_avg=0, "
                + "  pluggedType='N/A' "
                + " where health is NULL");
      }
      catch(Exception ex2)
      {
        SystemUtils.logErrorToFile("Error upgrading database expected_duration", ex2);
        ex2.printStackTrace();
      }
    }
    catch(Exception ex)
    {
      SystemUtils.logErrorToFile("Error upgrading database", ex);
      ex.printStackTrace();
    }

    // add new cputemp table if not exists
    try
    {
      // Throws when the table already exists, and that is logged.
      db.execSQL(createCpuTempSql);
    }
    catch(Exception ex)
    {
      try
      {
        SystemUtils.logErrorToFile("Error upgrading database", ex);
        ex.printStackTrace();
      }
      catch(Exception ex2)
      {
        SystemUtils.logErrorToFile("Error upgrading database", ex2);
        ex2.printStackTrace();
      }
    }

    //index creation
    try
    {
      // Any failing CREATE INDEX ends this block and is logged.
      db.execSQL(analysisSetNameIndexSql);
      db.execSQL(batteryTempIndexSql);
      db.execSQL(headerSetNameIndexSql);
      db.execSQL(cpuTempSetNameIndexSql);
      db.execSQL(analysisProcessIndexSql);
      db.execSQL(analysisDateTimeIndexSql);
      db.execSQL(analysisProcessCpuMemIndexSql);
      db.execSQL(cpuTempSetTempFreqIndexSql);
    }
    catch(Exception ex2)
    {
      try
      {
        SystemUtils.logErrorToFile("Error upgrading database", ex2);
        ex2.printStackTrace();
      }
      catch(Exception ex3)
      {
        SystemUtils.logErrorToFile("Error upgrading database index", ex3);
        ex3.printStackTrace();
      }
    }
  }

  /**
   * Gets the writable handle once and reuses it. instance must already be set by getInstance. A
   * failure is logged and leaves database null, which every later static query then dereferences.
   */
  public static void open()
  {
    if(database == null)
    {
      try
      {
        database = instance.getWritableDatabase();
      }
      catch(Exception ex)
      {
        SystemUtils.logErrorToFile(ex.getMessage(), ex);
      }
    }
  }

  // quotes a value as an SQL string literal
  private static String sqlString(String value)
  {
    // Wraps the value in single quotes and doubles any embedded quote, so it's becomes 'it''s'.
    // String.valueOf turns a null argument into the text null, which is then quoted like any other
    // name.
    return DatabaseUtils.sqlEscapeString(String.valueOf(value));
  }

  /**
   * Runs caller-built SQL and positions the cursor on the first row; an empty result leaves it
   * after the last row. The caller owns the cursor and must close it.
   */
  public static Cursor rawQuery(String queryStr)
  {
    Cursor c = database.rawQuery(queryStr, null);

      if(c != null)
      {
        c.moveToFirst();
      }

      return c;
  }

  /**
   * Prints and rethrows, so callers such as saveSample's trimming steps see the failure in their
   * own catch.
   */
  public static void execSql(String queryStr)
  {
    try
    {
      database.execSQL(queryStr);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * Returns one row per process in the set, excluding 'top' and this app. Only processes averaging
   * above cpuThreshold are kept, highest peak CPU first, capped at maxProcShow.
   */
  public final Cursor queryProcessSummary(String setName)
  {
    // Aggregates per process within one set. sum(rx) and sum(tx) are totals over all of a
    // process's rows despite their max_ aliases, and _id is taken from one row of each group. The
    // set name is quoted through sqlString.
    String query =
    "select _id, max(pct_cpu) max_cpu,avg(pct_cpu) avg_cpu, "
    + "max(memoryKB) max_mem, avg(memoryKB) avg_mem, process_name, package_name, count(*) samples, "
    + "sum(rx) max_netrx, sum(tx) max_nettx from torroren_analysis "
    + " where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler') and set_name=" + sqlString(setName);
    query = query + " group by process_name ";
    // Strict comparison: with cpuThreshold 0, processes that averaged exactly 0 are dropped.
    query = query + " having avg(pct_cpu)>" + cpuThreshold;
    query = query +" order by  max(pct_cpu)  desc, avg(memoryKB) desc";
    // The row cap comes from BigBrotherActivity.maxProcShow.
    query = query + " LIMIT " + BigBrotherActivity.maxProcShow;

    Cursor c = database.rawQuery(query, null);
      if(c != null)
      {
        c.moveToFirst();
      }

      return c;
  }

  /**
   * Adds each process's peak CPU within the set. For example, peaks of 30 and 12 give 42. The
   * total can exceed 100 because the peaks happen at different times, and getInt truncates
   * fractional peaks.
   */
  public static int sumMaxCpu(String setName)
  {
    int total = 0;

    String query = "select distinct process_name, max(pct_cpu) from torroren_analysis"
    + " where set_name=" + sqlString(setName);
    query = query + "\tgroup by process_name ";
    query = query + "\torder by 2 desc";

    Cursor c = database.rawQuery(query, null);
      if(c != null)
      {
        c.moveToFirst();
        while (!c.isAfterLast())
        {
          total += c.getInt(1);
          c.moveToNext();
        }
        c.close();
      }

    return total;
  }

  public final Cursor queryHighestCpuProcesses()
  {
    // Spans every set. The samples alias actually holds the latest date_time text, which sorts
    // correctly because the pattern puts year first with zero padding. The exclusion here matches
    // package_name, unlike queryProcessSummary, which matches process_name.
    String query =
     "select _id, max(pct_cpu) max_cpu, max(memoryKB) max_mem, process_name,"
     + "package_name,sum(rx+tx) max_net, avg(pct_cpu) avg_cpu, max(date_time) samples from torroren_analysis a"
     + " where (process_name <> 'top' and package_name <> 'com.torroren.ProcessProfiler') "
     + " group by process_name ";

    // On the first run, >= keeps processes averaging exactly cpuThreshold, such as idle ones at 0;
    // after that, only those strictly above it are kept.
    if(BigBrotherActivity.firstTime)
    {
      query = query + " having avg(pct_cpu) >= " + cpuThreshold + " and "
       + " count(*) >= " + minSamples;
    }
    else
    {
      query = query + " having avg(pct_cpu) > " + cpuThreshold + " and "
      + " count(*) >= " + minSamples;
    }

    query = query + " order by avg(pct_cpu) desc, "
      + " count(*) desc ";

      // A fixed cap of 50, independent of maxProcShow.
      query = query + " LIMIT 50";

      Cursor c = database.rawQuery(query, null);
      if(c != null)
      {
        c.moveToFirst();
      }

      return c;
  }

  /**
   * Takes the five packages with the highest average CPU over the last 24 hours and counts those
   * above 50. getInt truncates, so an average of 50.9 reads as 50 and does not count. Any
   * exception, including one from a NULL package name, yields CpuHealth.ERROR.
   */
  public static int getCpuHealth()
  {
    //determine CPU health
    boolean profilerFound = false;

    int highCpuCount = 0;
    int cpuHealth = CpuHealth.GOOD;

    try
    {
      // strftime('%s') gives seconds. Now is shifted to local time to match the locally formatted
      // date_time text, and the integer division by 3600 turns the gap into whole hours. A gap of
      // 86399 seconds becomes 23, so that row is kept.
      String query = " select _id, avg(pct_cpu) avg_cpu, package_name from torroren_analysis "
       + " where (process_name <> 'top' and process_name <> 'com.torroren.ProcessProfiler')  "
       + " and  (strftime('%s',datetime(DateTime('now'),'localtime')) - strftime('%s',DateTime(date_time)))/3600 < 24";
      query = query + " group by package_name ";
      query = query + " order by 2 desc ";
      query = query + " limit 5 ";

      Cursor c = database.rawQuery(query, null);
      if(c != null)
      {
        c.moveToFirst();
        while (!c.isAfterLast())
        {
          if(c.getInt(1) > 50)
          {
            highCpuCount++;
            // Marks whether the profiler's own package is among the high-CPU packages; the result
            // depends only on that flag and on highCpuCount being above zero.
            if(c.getString(2).equals("com.torroren.ProcessProfiler"))
            {
              profilerFound = true;
            }

          }
            c.moveToNext();
        }
        c.close();
       }

      // highCpuCount counts packages over the limit. Only whether it is above zero matters here.
      if(highCpuCount > 0)
      {
        if(profilerFound)
        {
          cpuHealth = CpuHealth.HIGH_CPU_PROFILER;
        }
        else
        {
          cpuHealth = CpuHealth.HIGH_CPU;
        }
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      SystemUtils.logErrorToFile("Error determining CPU health", ex);
      cpuHealth = CpuHealth.ERROR;
    }

    return cpuHealth;

  } //end getcpuhealth

  /**
   * Rows come back without an ORDER BY, so their order is whatever SQLite scans.
   */
  public static Cursor queryBatteryHistory(String setName)
  {
    String query = "select _id, date_time, temperature ,level,date_time_number from torroren_battery where set_name=" + sqlString(setName);

    Cursor c = database.rawQuery(query, null);
      if(c != null)
      {
        c.moveToFirst();
      }

      return c;
  }

  /**
   * At 80 or fewer requested points, it returns every AUTO reading in time order. Above 80, it
   * returns one row per clock hour holding the maximum of each measure; for example, three
   * readings inside one hour collapse into one row. In that case date_time becomes the bucket key
   * text and date_time_number comes from one row of the bucket.
   */
  public static Cursor queryBatteryTrend(int maxRows)
  {
    String sql = "";
    if(maxRows<=80)
    {
      sql = "select _id, date_time, temperature ,level,voltage, date_time_number,current_avg from torroren_battery where set_name='AUTO' order by date_time_number asc ";
    }
    else if(maxRows>80)
    {
      sql = "select max(_id), strftime('%m-%d-%Y-%H',date_time) as date_time, max(temperature) as temperature ,max(level) as level,max(voltage) as voltage, date_time_number,max(current_avg) as current_avg from torroren_battery where set_name='AUTO' ";
      sql = sql + " group by strftime('%m-%d-%Y-%H',date_time) ";
      sql = sql + " order by date_time_number asc ";
    }

    Cursor c = database.rawQuery(sql, null);
      if(c != null)
      {
        c.moveToFirst();
      }

      return c;

  }

  /**
   * Same split as queryBatteryTrend, applied to CPU readings. The hourly branch returns the
   * literal text set_name as its second column, so the column positions match the per-row branch.
   */
  public static Cursor queryCpuTempTrend(int maxRows)
  {
    String sql = "";
    if(maxRows<=80)
    {
      // Per-row branch: every AUTO CPU reading in time order.
      sql = "select _id, set_name, date_time ,cpu_temp, date_time_number,cpu_freq,cpu_usage from torroren_cputemp where set_name='AUTO' order by date_time_number asc; ";
    }
    else if(maxRows>80)
    {
      sql = "select max(_id), 'set_name', strftime('%m-%d-%Y-%H',date_time) as date_time, max(cpu_temp) as cpu_temp,date_time_number,max(cpu_freq) as cpu_freq, max(cpu_usage) as cpu_usage from torroren_cputemp where set_name='AUTO' ";
      sql = sql + " group by strftime('%m-%d-%Y-%H',date_time) ";
      sql = sql + " order by date_time_number asc; ";
      sql = sql + " limit 80";
    }
    else if(maxRows>80)
    {
      sql = "select max(_id), 'set_name', strftime('%m-%d-%Y-%H',date_time) as date_time, max(cpu_temp) as cpu_temp,date_time_number,max(cpu_freq) as cpu_freq, max(cpu_usage) as cpu_usage from torroren_cputemp where set_name='AUTO' ";
      sql = sql + " group by strftime('%m-%d-%Y-%H',date_time) ";
      sql = sql + " order by date_time_number asc; ";
      sql = sql + " limit 80";
    }


    Cursor c = database.rawQuery(sql, null);
    if(c != null)
    {
        c.moveToFirst();
    }

      return c;

  }

  /**
   * Removes every single and double quote so the text can be spliced between quotes in SQL. A
   * stored name that contains a quote, like it's, becomes its and no longer matches. Null input
   * throws.
   */
  private static String stripQuotes(String text)
  {
   String cleanText = "";
  cleanText = text.replace("'", "");
   cleanText = cleanText.replace("\"", "");

     return cleanText;
  }

  /**
   * Builds the query from the arguments when they are usable. With a set and a process, it scopes
   * to that set; with a process only, it spans every set. With neither and a blank package name,
   * the query becomes empty; otherwise the caller's sql runs unchanged. Readings above 100 percent
   * CPU are filtered out.
   */
  public static Cursor queryProcessSamples(String processName, String setName, String packageName, String sql)
  {
   processName= stripQuotes(processName);
   setName = stripQuotes(setName);

  // Checked after quote stripping, so a name made only of quotes counts as blank.
  if((setName.trim().length() > 0) && (processName.trim().length() > 0))
  {
      sql = "select _id, pct_cpu,date_time,memoryKB,date_time_number,rx net_rx, tx net_tx from torroren_analysis where set_name='" + setName + "' and process_name = '" + processName + "' and pct_cpu <=100";
      sql = sql + " order by date_time asc";
  }
  else if(processName.trim().length() > 0)
   {
      sql = "select _id, pct_cpu,date_time,memoryKB,date_time_number, rx net_rx, tx net_tx from torroren_analysis where process_name = '" + processName + "' and pct_cpu <=100";
      sql = sql + " order by date_time asc";
  }
  else if(packageName.trim().length() <= 0)
  {
      sql = "";
  }
  //otherwise the passed query is run as given

    Cursor c = database.rawQuery(sql, null);
    if(c != null)
    {
        c.moveToFirst();
    }

      return c;
  }

public static Cursor queryReports(int mode)
{
  // The max_cpu subquery sums per-process peaks the same way sumMaxCpu does, but counts only rows
  // with pct_cpu above 0.
  String sql = " SELECT _id, set_name, end_time, start_time, set_type, set_locked, "
      + " (select sum(sum_cpu) from (select distinct process_name, max(pct_cpu) as sum_cpu from torroren_analysis where pct_cpu>0 and set_name=h.set_name group by process_name) )as max_cpu, ";
  sql = sql + " (select max(temperature) from torroren_battery where set_name=h.set_name) as max_temp, ";
  // memoryKB/1024 gives megabytes and drops the remainder when the stored values are integers; for
  // example, 150000 becomes 146.
  sql = sql + " (select max(memoryKB)/1024 from torroren_analysis where set_name=h.set_name) as max_mem, ";
  sql = sql + " (select sum(rx+tx) from torroren_analysis where set_name=h.set_name) as max_net,  ";
  sql = sql + " (select count(*) from torroren_analysis where set_name=h.set_name) as samples, expected_duration  ";
  // The duration is computed in seconds from the JulianDay difference. A header with NULL end_time
  // yields NULL and is excluded, as are sets that were never marked valid or have no CPU above 0.
  sql = sql + " from torroren_header h where round((JulianDay(end_time) - JulianDay(start_time))*86400) >0 and set_valid=1 and  max_cpu>0";

  // Column 7 is max_cpu, so mode 2 ranks sets by summed peak CPU. Modes 0 and 1 sort by set name,
  // and any other value leaves the order unspecified.
  if(2 == mode)
  {
    sql = sql + " order by 7 desc";
  }
  else if(1 == mode)
  {
    sql = sql + " order by set_name desc";
  }
  else if(mode == 0)
  {
      sql = sql + " order by set_name desc";
  }


  // The number of listed sets is capped at maxSnapshots.
  sql = sql + " LIMIT " + BigBrotherActivity.maxSnapshots;

  Cursor c = database.rawQuery(sql, null);
  if(c != null)
    {
      c.moveToFirst();
    }

  return c;

}

    /**
     * Writes in two transactions. CPU temperatures commit first on their own. Analysis rows, the
     * header update and battery rows then share a second transaction that commits only at the end.
     * samples must not be empty, since its first element supplies the set name. Any insert failure
     * rolls back the open transaction and is rethrown.
     */
    public static void saveSession(ArrayList<AnalysisSample> samples, ArrayList<NetworkSample> networkSamples,
                                   ArrayList<BatteryReading> battReadings, ArrayList<CpuSample2> cpuTemps)
    {
        long dateMillis = System.currentTimeMillis();
        // Used for the CPU rows. The analysis loop reassigns setName per sample, so the header
        // update and battery rows use the last sample's set name.
        String setName = samples.get(0).setName;

        try
        {
            // Only four columns are bound, so cpu_freq and cpu_usage stay NULL for rows written
            // here.
            SQLiteStatement stmt = database.compileStatement("INSERT INTO torroren_cputemp (set_name,date_time,cpu_temp,date_time_number) values(?,?,?,?)");
            database.beginTransaction();

            for (int i = 0; i < cpuTemps.size(); i++)
            {
              CpuSample2 cpuTemp = cpuTemps.get(i);

              stmt.bindString(1, setName);
              stmt.bindLong(2, System.currentTimeMillis());
              stmt.bindLong(3, cpuTemp.temperature);
              stmt.bindLong(4, System.currentTimeMillis());
              stmt.execute();
            }

            stmt.close();
        }
        catch (Exception ex2)
        {
            ex2.printStackTrace();
            SystemUtils.logErrorToFile(ex2.getMessage(), ex2);
            // Ending without setTransactionSuccessful rolls back the temperature rows inserted so
            // far.
            database.endTransaction();
            throw ex2;
        }

        //commit the cpu temperatures
        try
        {
            // Commits the CPU temperatures before the analysis transaction begins.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        String insertQuery = "INSERT INTO torroren_analysis "
                + "(package_name, set_name, date_time";
        insertQuery = insertQuery + ",process_name";
        insertQuery = insertQuery + ",pct_cpu";
        insertQuery = insertQuery + ",memoryKB";
        insertQuery = insertQuery + ",user_name,date_time_number,rx,tx)";
        insertQuery = insertQuery + "VALUES (?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement stmt = database.compileStatement(insertQuery);

        //commit the samples
        database.beginTransaction();
        // The transaction opened just above stays open through the header update and battery
        // inserts.
        for (int i = 0; i < samples.size(); i++)
        {
            AnalysisSample sample = samples.get(i);

            String packageName = sample.packageName;
            setName = sample.setName;
            String dateTime = sample.dateTime;
            String processName = sample.processName;
            String userName = sample.userName;
            int cpu = sample.cpuPercent;
            int mem = sample.memoryKb;

            try
            {
                stmt.bindString(1, packageName);
                stmt.bindString(2, setName);
                stmt.bindString(3, dateTime);
                stmt.bindString(4, processName);
                stmt.bindLong(5, cpu);
                stmt.bindLong(6, mem);
                // bindString rejects null, so a missing user name is stored as Unknown instead.
                stmt.bindString(7, userName == null ? "Unknown" : userName);
                // Every row in this call shares the save time taken at entry, while date_time
                // keeps each sample's own text.
                stmt.bindLong(8, dateMillis);

                // When networkSamples is not empty, it is read at the same index as samples. A
                // shorter list throws, which rolls back the transaction through the catch below.
                if (networkSamples.size() > 0)
                {
                    if (networkSamples.get(i) != null)
                    {
                        NetworkSample netSample = networkSamples.get(i);
                        stmt.bindLong(9, netSample.getRxBytes());
                        stmt.bindLong(10, netSample.getTxBytes());
                    }
                    else
                    {
                        stmt.bindLong(9, 0);
                        stmt.bindLong(10, 0);
                    }
                }
                else
                {
                    stmt.bindLong(9, 0);
                    stmt.bindLong(10, 0);
                }

                stmt.execute();
            }
            catch (Exception ex2)
            {
                ex2.printStackTrace();
                SystemUtils.logErrorToFile(ex2.getMessage(), ex2);
                // Ends the transaction without marking it successful, which discards every
                // analysis row from this call.
                database.endTransaction();
                throw ex2;
            }

        }//end for
        stmt.close();

        //update the header record
        try
        {
            // Sets the end time to now, unlocks the set and marks it valid, the same update
            // endSession performs.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
            String newEndTime = dateFormat.format(calendar.getTime());

            SQLiteStatement stmt2 = database.compileStatement("UPDATE torroren_header SET end_time= ?, end_time_number=?, set_locked=?, set_valid=1 where set_name=?");
            stmt2.bindString(1, newEndTime);
            stmt2.bindLong(2, System.currentTimeMillis());
            stmt2.bindString(3, "0");
            stmt2.bindString(4, setName);

            stmt2.execute();

            stmt2.close();
        }
        catch (Exception ex3)
        {
            ex3.printStackTrace();
            SystemUtils.logErrorToFile(ex3.getMessage(), ex3);
            database.endTransaction();
            throw ex3;
        }

        //finally save the battery stats
        if (battReadings != null)
        {
            // Battery rows are optional; a null list skips straight to the commit.
            String battInsertQuery = "INSERT INTO torroren_battery "
                    + "(set_name, date_time";
            battInsertQuery = battInsertQuery + ",voltage";
            battInsertQuery = battInsertQuery + ",temperature";
            battInsertQuery = battInsertQuery + ",level,date_time_number) ";
            battInsertQuery = battInsertQuery + "VALUES (?,?,?,?,?,?)";
            SQLiteStatement battStmt = database.compileStatement(battInsertQuery);

            for (int i = 0; i < battReadings.size(); i++)
            {
                BatteryReading batteryReading = battReadings.get(i);

                try
                {
                    battStmt.bindString(1, setName);
                    battStmt.bindString(2, batteryReading.getDateTime());
                    battStmt.bindLong(3, batteryReading.getVoltage());
                    battStmt.bindLong(4, batteryReading.getTemperature());
                    battStmt.bindLong(5, batteryReading.getLevel());
                    // Uses the same save time as the analysis rows.
                    battStmt.bindLong(6, dateMillis);

                    battStmt.execute();
                }
                catch (Exception ex4)
                {
                    ex4.printStackTrace();
                    SystemUtils.logErrorToFile(ex4.getMessage(), ex4);
                    database.endTransaction();
                    throw ex4;
                }

            } //end for each battery reading
            battStmt.close();
        } //end if battery readings

        // One commit covers the analysis rows, the header update and any battery rows.
        try
        {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    /**
     * Stores one CPU reading and one battery reading, then trims the AUTO rows of both tables to
     * maxGraphPoints. A failed CPU insert is only logged, and the battery insert still runs.
     */
    public static void saveSample(BatteryReading battReading, CpuSample2 cpuTemp)
  {
      // One timestamp is shared by the CPU row and the battery row.
      long dateMillis = System.currentTimeMillis();
      SQLiteStatement insertStmt = null;

      try
      {
        // Set name and date text come from the battery reading, so both rows carry the same
        // values.
        insertStmt = database.compileStatement("INSERT INTO torroren_cputemp (set_name,date_time,cpu_temp,date_time_number,cpu_freq,cpu_usage) values(?,?,?,?,?,?)");

        insertStmt.bindString(1, battReading.getSetName());
        insertStmt.bindString(2, battReading.getDateTime());
        insertStmt.bindLong(3, cpuTemp.temperature);
        insertStmt.bindLong(4, dateMillis);
        insertStmt.bindLong(5, cpuTemp.frequency);
        insertStmt.bindLong(6, cpuTemp.usage);

        insertStmt.execute();

        insertStmt.close();
      }
      catch(Exception ex)
      {
        SystemUtils.logErrorToFile("Error in cputemp commit", ex);
        if (insertStmt != null)
          insertStmt.close();
      }


      String insertQuery = "INSERT INTO torroren_battery "
          + "(set_name, date_time";
        insertQuery = insertQuery + ",voltage";
        insertQuery = insertQuery + ",temperature";
            insertQuery = insertQuery + ",level,date_time_number,health ,"
            + " charging , technology , current_avg , pluggedType  ) ";
        insertQuery = insertQuery + "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        // Compiled outside the try, so a compile failure propagates without being logged here.
        insertStmt = database.compileStatement(insertQuery);

      try
      {
        insertStmt.bindString(1, battReading.getSetName());
        insertStmt.bindString(2, battReading.getDateTime());
        insertStmt.bindLong(3, battReading.getVoltage());
        insertStmt.bindLong(4, battReading.getTemperature());
        insertStmt.bindLong(5, battReading.getLevel());
        insertStmt.bindLong(6, dateMillis);

        insertStmt.bindString(7, battReading.getHealth());
        insertStmt.bindString(8, battReading.getCharging());
        insertStmt.bindString(9, battReading.getTechnology());
        insertStmt.bindLong(10, battReading.getCurrentAvg());
        insertStmt.bindString(11, battReading.getPluggedType());

        insertStmt.execute();

        insertStmt.close();
      }
      catch(Exception ex)
      {
          SystemUtils.logErrorToFile("Error in batt commit", ex);
          ex.printStackTrace();
          // Closes and rethrows, so the trimming below does not run after a battery insert
          // failure.
          insertStmt.close();
          throw ex;
      }

    //clean up if needed
    try
    {
       int dbrows;

       // Trimming runs only when the AUTO count exceeds the cap, which avoids a delete on most
       // calls.
       dbrows = countRows("select count(*) from torroren_battery where set_name='AUTO'");

       if(dbrows > BigBrotherActivity.maxGraphPoints)
     {
        // ROWID DESC with OFFSET skips the newest maxGraphPoints rows, and LIMIT -1 removes every
        // older one. For example, with maxGraphPoints 100 and 130 rows, the 30 oldest are deleted.
        execSql("DELETE FROM torroren_battery WHERE ROWID IN (SELECT ROWID FROM torroren_battery where set_name='AUTO' ORDER BY ROWID DESC LIMIT -1 OFFSET " + BigBrotherActivity.maxGraphPoints + ") ");
      }
   }
   catch(Exception ex)
   {
       ex.printStackTrace();
        SystemUtils.logErrorToFile(ex.getMessage(), ex);
   }

    try
    {
        int dbrows = countRows("select count(*) from torroren_cputemp where set_name='AUTO'");

        if(dbrows > BigBrotherActivity.maxGraphPoints)
        {
            // Same newest-first trim as the battery table, applied to CPU rows.
            execSql("DELETE FROM torroren_cputemp WHERE ROWID IN (SELECT ROWID FROM torroren_cputemp where set_name='AUTO' ORDER BY ROWID DESC LIMIT -1 OFFSET  " + BigBrotherActivity.maxGraphPoints + ") ");
        }
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
        SystemUtils.logErrorToFile(ex.getMessage(), ex);
    }

  }

    /**
     * Before inserting the new header, deletes the oldest sessions so the total stays below
     * maxSnapshots. The new set starts unlocked and invalid until endSession or saveSession marks
     * it valid.
     */
    public static void startSession(String setName, String startTime, String setType, long startTimeNum)
    {
        //remove if exceeding max sessions

        //get count of locked sessions
        int lockedCount2 = countRows("select count(*) from torroren_header where set_locked=1 order by end_time_number asc");

        //if free version and locked count is at max, then
        //all sessions, locked or not, are considered
        boolean onlyUnlocked = false;
        // For the free version, once locked sets alone reach maxSnapshots, locked sets also become
        // eligible for deletion and every header counts. For example, with a cap of 10, 10 locked
        // and 2 unlocked, the count is 12 and the 3 oldest are deleted. Otherwise, with 4 locked
        // and 6 unlocked, the total of 10 deletes the oldest unlocked set.
        if (BigBrotherActivity.isFreeVersion == true && lockedCount2 >= BigBrotherActivity.maxSnapshots)
        {
            onlyUnlocked = true;
        }

        String sql = "";
        if (onlyUnlocked)
        {
            // Zeroed so the all-headers count below is not added to the locked count a second
            // time.
            lockedCount2 = 0;
            sql = "select count(*) from torroren_header";
        }
        else
        {
            //only check for unlocked sample sets
            sql = "select count(*) from torroren_header where set_locked=0";
        }

        int unlockedCount = countRows(sql);

        if (unlockedCount + lockedCount2 >= BigBrotherActivity.maxSnapshots)
        {
            //delete if too many sessions
            if (onlyUnlocked)
            {
                // Ordering by start_time text gives oldest first because the pattern begins with
                // the year.
                sql = "select set_name from torroren_header order by start_time asc";
            }
            else
            {
                sql = "select set_name from torroren_header where set_locked=0 order by start_time asc";
            }

            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null)
            {
                cursor.moveToFirst();

                // The one extra deletion leaves room for the header inserted below. The loop stops
                // early when the cursor runs out, for example when fewer unlocked sets exist than
                // the count.
                int count = (unlockedCount + lockedCount2) - BigBrotherActivity.maxSnapshots + 1;
                for (int i = 0; i < count; i++)
                {
                    //delete the oldest set
                    if (!cursor.isAfterLast())
                    {
                        String setToDelete = cursor.getString(0);

                        // Each set is deleted in its own transaction, so the sets removed before a
                        // failure stay deleted.
                        deleteSet(setToDelete);

                        cursor.moveToNext();
                    }
                }//end for

                cursor.close();
            }

        }

        //create record for new session
        String insertQuery = "INSERT INTO torroren_header (set_name, start_time, set_type, set_locked,start_time_number,set_valid,expected_duration)";
        insertQuery += " VALUES ";
        // set_locked and set_valid are fixed at 0; expected_duration takes the current capture
        // interval.
        insertQuery += "(?,?,?,0,?,0,?)";
        SQLiteStatement stmt = database.compileStatement(insertQuery);

        stmt.bindString(1, setName);
        stmt.bindString(2, startTime);
        stmt.bindString(3, setType);
        stmt.bindLong(4, startTimeNum);
        stmt.bindLong(5, BigBrotherActivity.captureIntervalMin);

        try
        {
            stmt.execute();
            stmt.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
    }

/**
 * Returns the first column of the first row. It is meant for count(*) queries, which always return
 * exactly one row; an empty result would throw on getInt. A null cursor yields -1.
 */
public static int countRows(String sql)
{
  Cursor cursor = database.rawQuery(sql, null);

  if(cursor != null)
  {
    cursor.moveToFirst();
    int count = cursor.getInt(0);
    cursor.close();
    return count;
  }

  return -1;

}

  /**
   * Returns the first column of the first row, or null when that value is NULL or the cursor is
   * null.
   */
  public static String queryString(String sql)
  {
    String s = null;
  Cursor cursor = database.rawQuery(sql, null);

  if(cursor != null)
  {
    cursor.moveToFirst();
    s = cursor.getString(0);
    cursor.close();
    return s;
  }

    return s;

  }

  /**
   * True when no header is marked valid, or when the query gives no cursor.
   */
  public static boolean hasNoValidSets()
  {
      boolean result = false;

      String query = "select count(*) from torroren_header where set_valid=1";
      Cursor cursor = database.rawQuery(query, null);

      if (cursor != null)
      {
          cursor.moveToFirst();
          int count = cursor.getInt(0);
          cursor.close();
          if (count <= 0)
          {
              result = true;
          }
      }
      else
      {
          result = true;
      }

      return result;
  }

/**
 * A set with no analysis rows is deleted entirely, header included. Otherwise the header gets its
 * end time, is marked valid and is unlocked. The text 0 bound to set_locked is stored as the
 * integer 0 because of the column's NUMERIC affinity.
 */
public static void endSession(String setName, String endTime, long endTimeNum)
{
  SystemUtils.logToFile("update set " + setName);

  //if no data gathered, then just delete the session
  //check if process samples are 0 for this set
  int sampleCount = countRows("select count(*) from torroren_analysis where set_name=" + sqlString(setName));
  if(sampleCount == 0)
  {
    deleteSet(setName);
  }
  else
  {
    SQLiteStatement stmt = database.compileStatement("UPDATE torroren_header SET end_time= ?, end_time_number=?, set_locked=?, set_valid=1 where set_name=?");

    stmt.bindString(1, endTime);
    stmt.bindLong(2, endTimeNum);
    stmt.bindString(3, "0");
    stmt.bindString(4, setName);

    try
    {
      stmt.execute();

      stmt.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw ex;
    }
  }

}

/**
 * A locked set is skipped by startSession's pruning unless the free-version limit on locked sets
 * is reached.
 */
public static void lockSet(String setName)
{
    SQLiteStatement stmt = database.compileStatement("UPDATE torroren_header SET set_locked=1 where set_name=?");
    stmt.bindString(1, setName);

    try
    {
      stmt.execute();

      stmt.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw ex;
    }
  }

/**
 * Returns the set to the pool that startSession prunes oldest-first.
 */
public static void unlockSet(String setName)
{

  SQLiteStatement stmt = database.compileStatement("UPDATE torroren_header SET set_locked=0 where set_name=?");
  stmt.bindString(1, setName);

  try
  {
    stmt.execute();

    stmt.close();
  }
  catch(Exception ex)
  {
    ex.printStackTrace();
    throw ex;
  }
}

  /**
   * Drops and recreates all five tables, so all stored data is lost. Each statement has its own
   * catch, so a missing table does not stop the rebuild. The indexes are then rebuilt and VACUUM
   * shrinks the file.
   */
  public static void recreateTables()
  {
      //delete tables, then recreate
      try
      {
          database.execSQL(dropAnalysisSql);
      }
  catch(Exception ex)
  {
    ex.printStackTrace();
  }

      try
      {
          database.execSQL(createAnalysisSql);
      }
  catch(Exception ex)
  {
    ex.printStackTrace();
  }

      //delete tables, then recreate
      try
      {
          database.execSQL(dropHeaderSql);
      }
  catch(Exception ex)
  {
    ex.printStackTrace();
  }

      try
      {
          database.execSQL(createHeaderSql);
      }
  catch(Exception ex)
  {
    ex.printStackTrace();
  }

      //delete tables, then recreate
      try
      {
          database.execSQL(dropBatterySql);
      }
  catch(Exception ex)
  {
    ex.printStackTrace();
  }

      try
      {
          database.execSQL(createBatterySql);
      }
  catch(Exception ex)
  {
    ex.printStackTrace();
  }

      //delete tables, then recreate
      try
      {
          database.execSQL(dropNetworkSql);
      }
  catch(Exception ex)
  {
    ex.printStackTrace();
  }

      try
      {
          database.execSQL(createNetworkSql);
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }

      //delete tables, then recreate
      try
      {
          database.execSQL(dropCpuTempSql);
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }

      try
      {
          database.execSQL(createCpuTempSql);
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }

      try
      {
         database.execSQL(analysisSetNameIndexSql);
         database.execSQL(batteryTempIndexSql);
         database.execSQL(headerSetNameIndexSql);
         database.execSQL(cpuTempSetNameIndexSql);
         database.execSQL(analysisProcessIndexSql);
         database.execSQL(analysisDateTimeIndexSql);
         database.execSQL(analysisProcessCpuMemIndexSql);
         database.execSQL(cpuTempSetTempFreqIndexSql);
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }

      //VACUUM
      try
      {
          // VACUUM rewrites the file to release the space freed by the drops.
          database.execSQL("VACUUM");
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }
  }

/**
 * Removes only header rows for sets never marked valid; sample rows with those set names stay in
 * their tables.
 */
public static void deleteInvalidSets()
{
  database.beginTransaction();
  database.execSQL("delete from torroren_header where set_valid=0");
  database.setTransactionSuccessful();
  database.endTransaction();
}

/**
 * All five deletes commit together or not at all.
 */
public static void deleteSet(String setName)
{
  database.beginTransaction();
  // The first four deletes splice the name through sqlString and the last binds it as an argument;
  // both match the same exact set name.
  database.execSQL("delete from torroren_analysis where set_name=" + sqlString(setName));
  database.execSQL("delete from torroren_header where set_name=" + sqlString(setName));
  database.execSQL("delete from torroren_battery where set_name=" + sqlString(setName));
  database.execSQL("delete from torroren_network where set_name=" + sqlString(setName));
  database.execSQL("delete from torroren_cputemp where set_name=?", new Object[] { setName });
  database.setTransactionSuccessful();
  database.endTransaction();
}

}
