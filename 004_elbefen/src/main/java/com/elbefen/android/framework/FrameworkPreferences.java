/*
 * Wraps the app's default SharedPreferences store in static getter and setter pairs, so callers
 * never handle keys or fallback values themselves. Every accessor takes a Context and fetches the
 * store through getSharedPreferences. Each read supplies a fallback, taken from the constants
 * above or from string and bool resources, which is returned when the key is absent. Setters write
 * through an editor and call commit(), which writes synchronously. Three getters repair entries
 * saved with an unexpected type: the epoch duration and font scale reads drop a non-float entry
 * and read again, and the temperature unit read converts an int entry to its String form.
 */
package com.elbefen.android.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

// contains methods to get and set shared preference values
public class FrameworkPreferences {

   /******************************************************************************************
    ** Constants
    */
   
   // default values for runtime configurable values:
   private static final boolean DEFAULT_AUTO_CONNECT_ON_STARTUP = false;
   /**
    * These fallbacks are returned only while the matching key has never been written, because a
    * saved entry always takes precedence. Changing one therefore alters behavior only for users
    * with no stored value.
    */
   private static final int     DEFAULT_SESSION_DURATION        = 60;
   private static final int     DEFAULT_SESSION_CONFIGURATION_INDEX = 0;
   private static final float   DEFAULT_EPOCH_DURATION          = 30f;
   private static final float   DEFAULT_SESSION_MIN_HR_CHANGE   = 4f;
   private static final float   DEFAULT_SESSION_MIN_SC_CHANGE   = 1f;
   private static final float   DEFAULT_SESSION_MIN_TEMP_CHANGE = 0.5f;
   private static final float   DEFAULT_TARGET_MARGE_HR         = 5.5f; 
   private static final float   DEFAULT_TARGET_MARGE_SC         = 0.5f; 
   private static final float   DEFAULT_TARGET_MARGE_TEMP       = 5.0f; 
   /**
    * Kept as a fraction, not a percentage: 35f/100f evaluates to 0.35f at class load.
    */
   private static final float   DEFAULT_MOTION_DETECT_SENSITIVITY = 35f/100f;
   /**
    * An int holding the enum constant's ordinal position, so reordering TEMPERATURE_UNITS would
    * change which unit this default denotes.
    */
   public  static final int     DEFAULT_SESSION_TEMP_UNIT       =
         SessionConfigurationParameters.TEMPERATURE_UNITS.TPS_TU_CELSIUS.ordinal();
   /**
    * The same default in text form, because the temperature unit entry is normally held as a
    * String and getString needs a String fallback.
    */
   private static final String  DEFAULT_SESSION_TEMP_UNIT_STRING =
         DEFAULT_SESSION_TEMP_UNIT+"";
   private static final int     DEFAULT_MIN_DISK_SPACE          = 10;
   private static final int     DEFAULT_SC_GRAPH_MIN_DELTA      = 10;
   private static final int     DEFAULT_TEMP_GRAPH_MIN_DELTA    = 5;
   private static final float   DEFAULT_FONT_SCALE_FACTOR       = 1.0f;
   private static final float   DEFAULT_GLOBAL_X_ZOOM_FACTOR    = 1.0f;
   private static final float   DEFAULT_BVP_Y_ZOOM_FACTOR       = 1.0f;
   private static final float   DEFAULT_HR_Y_ZOOM_FACTOR        = 1.0f;
   private static final float   DEFAULT_TEMP_Y_ZOOM_FACTOR      = 1.0f;
   private static final float   DEFAULT_SC_Y_ZOOM_FACTOR        = 1.0f;
   /**
    * Graph compare mode and the HR widget setting are ints rather than booleans, so their getters
    * use getInt. An entry of another type under the same key makes getInt throw
    * ClassCastException.
    */
   private static final int     DEFAULT_GRAPH_COMPARE_MODE      = 0;
   private static final int     DEFAULT_SHOW_HR_WIDGET          = 1;
   private static final boolean DEFAULT_BINARY_RECORD_SESSION   = true;
   
   // keys for shared preferences:
   private static final String APP_PREF_SELECTED_DEVICE_NAME =
         "APP_PREF_SELECTED_DEVICE_NAME";
   /**
    * Most keys are string constants equal to their own names. The selected device, distribution
    * SDK and upload sessions settings instead take their keys from R.string resources, so the text
    * of those keys lives outside this class.
    */
   private static final String APP_PREF_GRAPH_COMPARE_MODE   =
         "APP_PREF_GRAPH_COMPARE_MODE"; 
   private static final String APP_PREF_SHOW_HR_WIDGET       =        
         "APP_PREF_SHOW_HR_WIDGET";
   
   private static final String APP_PREF_AUTO_CONNECT_ON_STARTUP =
         "APP_PREF_AUTO_CONNECT_ON_STARTUP";
   private static final String APP_PREF_SHOW_RAW_BVP =
         "APP_PREF_SHOW_RAW_BVP";
   private static final String APP_PREF_RECORD_SESSIONS =
         "APP_PREF_RECORD_SESSIONS";
   private static final String APP_PREF_SKIP_SPLASH =
         "APP_PREF_SKIP_SPLASH";
   private static final String APP_PREF_DEBUG_SHOW_SESSION_CREATION_FAILURE_DIALOG =
         "APP_PREF_DEBUG_SHOW_SESSION_CREATION_FAILURE_DIALOG";
   private static final String APP_PREF_LAST_USER_NAME =
         "APP_PREF_LAST_USER_NAME";
   private static final String APP_PREF_LAST_USED_RECORDED_SESSION_FILENAME =
         "APP_PREF_LAST_USED_RECORDED_SESSION_FILENAME";
   private static final String APP_PREF_DISPLAY_COMPARE_MODE =
         "APP_PREF_DISPLAY_COMPARE_MODE";
   private static final String APP_PREF_SELECTED_CONFIG_INDEX =
         "APP_PREF_SELECTED_CONFIG_INDEX";
   private static final String APP_PREF_GLOBAL_X_ZOOM_FACTOR =
         "APP_PREF_GLOBAL_X_ZOOM_FACTOR";
   private static final String APP_PREF_BVP_Y_ZOOM_FACTOR =
         "APP_PREF_BVP_Y_ZOOM_FACTOR";
   private static final String APP_PREF_HR_Y_ZOOM_FACTOR =
         "APP_PREF_HR_Y_ZOOM_FACTOR";
   private static final String APP_PREF_TEMP_Y_ZOOM_FACTOR =
         "APP_PREF_TEMP_Y_ZOOM_FACTOR";
   private static final String APP_PREF_SC_Y_ZOOM_FACTOR =
         "APP_PREF_SC_Y_ZOOM_FACTOR";
   private static final String APP_PREF_KEEP_SCREEN_ON =
         "APP_PREF_KEEP_SCREEN_ON";
   private static final String APP_PREF_APP_SOUND =
         "APP_PREF_APP_SOUND";
   private static final String APP_PREF_EPOCH_DURATION =
         "APP_PREF_EPOCH_DURATION";
   private static final String APP_PREF_SESSION_DURATION =
         "APP_PREF_SESSION_DURATION";
   // SESSION_TEMP_UNIT parameter is package-visible
   /*package*/ static final String APP_PREF_SESSION_TEMP_UNIT =
      "APP_PREF_SESSION_TEMP_UNIT";
   private static final String APP_PREF_MOTION_DETECT_SENSITIVITY =
         "APP_PREF_MOTION_DETECT_SENSITIVITY";
   private static final String APP_PREF_SESSION_MIN_HR_CHANGE =
         "APP_PREF_SESSION_MIN_HR_CHANGE";
   private static final String APP_PREF_SESSION_MIN_SC_CHANGE =
         "APP_PREF_SESSION_MIN_SC_CHANGE";
   private static final String APP_PREF_SESSION_MIN_TEMP_CHANGE =
         "APP_PREF_SESSION_MIN_TEMP_CHANGE";
   private static final String APP_PREF_TARGET_ZONE_MARGE_HR =
         "APP_PREF_TARGET_ZONE_MARGE_HR";
   private static final String APP_PREF_TARGET_ZONE_MARGE_SC =
         "APP_PREF_TARGET_ZONE_MARGE_SC";
   private static final String APP_PREF_TARGET_ZONE_MARGE_TEMP =
         "APP_PREF_TARGET_ZONE_MARGE_TEMP";
   private static final String APP_PREF_GRAPH_SC_MIN_DELTA =
         "APP_PREF_GRAPH_SC_MIN_DELTA";
   private static final String APP_PREF_GRAPH_TEMP_MIN_DELTA =
         "APP_PREF_GRAPH_TEMP_MIN_DELTA";
   private static final String APP_PREF_MIN_DISK_SPACE =
         "APP_PREF_MIN_DISK_SPACE";
   private static final String APP_PREF_GRAPH_REFRESH_RATE =
         "APP_PREF_GRAPH_REFRESH_RATE";
   private static final String APP_PREF_FONT_SCALE_FACTOR =
         "APP_PREF_FONT_SCALE_FACTOR";
   private static final String APP_PREF_GRAPH_SC_SAMPLE_COUNT =
         "APP_PREF_GRAPH_SC_SAMPLE_COUNT";
   private static final String APP_PREF_GRAPH_TEMP_SAMPLE_COUNT =
         "APP_PREF_GRAPH_TEMP_SAMPLE_COUNT";
   private static final String APP_PREF_TIME_FORMAT =
         "APP_PREF_TIME_FORMAT";
   private static final String APP_PREF_DISPLAY_LIVE_MOTION_DETECT =
         "APP_PREF_DISPLAY_LIVE_MOTION_DETECT";
   private static final String APP_PREF_BINARY_RECORD_SESSION =
         "APP_PREF_BINARY_RECORD_SESSION";
   
   private static final String APP_PREF_DISTRIBUTION_SDK_APP_KEY_ID =
         "APP_PREF_USE_DISTRIBUTION_SDK_APP_KEY_ID";
   private static final int DEFAULT_DISTRIBUTION_SDK_APP_KEY_ID = 0;
   
   /**
    * Every accessor calls this rather than caching the store, so each read and write goes to the
    * default preferences file for the context's package. Being protected, it also gives subclasses
    * the same store.
    */
   protected static SharedPreferences getSharedPreferences(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context);
   }
   
   // gets value for "skip splash" preference
   public static boolean getAPP_PREF_SKIP_SPLASH(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_SKIP_SPLASH, false);
   }
   
   public static boolean getAPP_PREF_DEBUG_SHOW_SESSION_CREATION_FAILURE_DIALOG(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_DEBUG_SHOW_SESSION_CREATION_FAILURE_DIALOG, false);
   }
   
   /**
    * Unlike the two flags above, this flag and the sound flag default to true when the key is
    * absent.
    */
   public static boolean getAPP_PREF_KEEP_SCREEN_ON(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_KEEP_SCREEN_ON, true);
   }

   public static boolean getAPP_PREF_APP_SOUND(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_APP_SOUND, true);
   }
   
   /**
    * Reads a different entry than getAPP_PREF_SELECTED_DEVICE_NAME. Its key comes from the
    * resource R.string.APP_PREF_SELECTED_DEVICE, not from the APP_PREF_SELECTED_DEVICE_NAME
    * constant. So putAPP_PREF_SELECTED_DEVICE_NAME does not change what this returns unless the
    * resource text equals that constant.
    */
   public static String getAPP_PREF_SELECTED_DEVICE(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getString(context.getString(R.string.APP_PREF_SELECTED_DEVICE), "");
   }
   
   /**
    * commit() writes to disk synchronously on the calling thread and returns whether it succeeded.
    * Its result is dropped here and in every other setter, so callers get no signal of success or
    * failure.
    */
   public static void putAPP_PREF_SELECTED_DEVICE_NAME(Context context, String name) {
      SharedPreferences prefs = getSharedPreferences(context);
      SharedPreferences.Editor prefsEditor = prefs.edit();
      prefsEditor.putString(APP_PREF_SELECTED_DEVICE_NAME, name).commit();
   }
   
   /**
    * When no name has been stored, this returns the empty default rather than null.
    */
   public static String getAPP_PREF_SELECTED_DEVICE_NAME(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getString(APP_PREF_SELECTED_DEVICE_NAME, "");
   }
   
   /**
    * The refresh rate is kept as text, with "20" as the fallback, and is parsed on every read. An
    * entry that is not a decimal integer makes Integer.parseInt throw NumberFormatException to the
    * caller. An entry stored as a non-String makes getString throw ClassCastException.
    */
   public static int getAPP_PREF_GRAPH_REFRESH_RATE(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      String refreshRate = prefs.getString(APP_PREF_GRAPH_REFRESH_RATE, "20");
      return Integer.parseInt(refreshRate);
   }
   
   public static int getAPP_PREF_GRAPH_COMPARE_MODE(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getInt(APP_PREF_GRAPH_COMPARE_MODE, DEFAULT_GRAPH_COMPARE_MODE);
   }
   
   /**
    * Replaces any earlier value under the key, so the next getAPP_PREF_GRAPH_COMPARE_MODE call
    * returns newValue.
    */
   public static void putAPP_PREF_GRAPH_COMPARE_MODE(Context context, int newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putInt(APP_PREF_GRAPH_COMPARE_MODE, newValue).commit();
   }
   
   public static boolean getAPP_PREF_AUTO_CONNECT_ON_STARTUP(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_AUTO_CONNECT_ON_STARTUP,
            DEFAULT_AUTO_CONNECT_ON_STARTUP);
   }
   
   // gets value for "record session to storage" preference:
   public static boolean getAPP_PREF_RECORD_SESSIONS(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_RECORD_SESSIONS, true);
   }
   
   // gets value for "display raw bvp during session" preference:
   public static boolean getAPP_PREF_SHOW_RAW_BVP(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_SHOW_RAW_BVP, true);
   }
   
   /**
    * An int with default 60. Nothing here converts or checks the number, so its unit is whatever
    * callers pass to putAPP_PREF_SESSION_DURATION.
    */
   public static int getAPP_PREF_SESSION_DURATION(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getInt(APP_PREF_SESSION_DURATION, DEFAULT_SESSION_DURATION);
   }
   
   public static void putAPP_PREF_SESSION_DURATION(Context context, int newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putInt(APP_PREF_SESSION_DURATION, newValue).commit();
   }
   
   /**
    * Returns 0 when unset. No bounds check is made here, so callers that index a list with it must
    * check the range themselves.
    */
   public static int getAPP_PREF_SELECTED_CONFIG_INDEX(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getInt(APP_PREF_SELECTED_CONFIG_INDEX, DEFAULT_SESSION_CONFIGURATION_INDEX);
   }
   
   public static void putAPP_PREF_SELECTED_CONFIG_INDEX(Context context, int newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putInt(APP_PREF_SELECTED_CONFIG_INDEX, newValue).commit();
   }
   
   /**
    * Reads the epoch duration with a self-repair step. If the stored entry has another type,
    * getFloat throws ClassCastException; the entry is then removed, and one recursive call finds
    * the key absent and returns the default. Example: a String "45" saved under this key is not
    * parsed; it is removed and the method returns 30f.
    */
   public static float getAPP_PREF_EPOCH_DURATION(Context context) {
      // Preset to the default so that, if the remove commit fails, the method returns 30f without
      // retrying.
      float value = DEFAULT_EPOCH_DURATION;
      SharedPreferences prefs = getSharedPreferences(context);
      try {
         value = prefs.getFloat(APP_PREF_EPOCH_DURATION, DEFAULT_EPOCH_DURATION);
      } catch (Exception e) {
         // stored value is not a float; remove it and read again
         if (prefs.edit().remove(APP_PREF_EPOCH_DURATION).commit()) {
            // The recursion goes one level deep: after a successful remove the key is absent, so
            // getFloat returns the default without throwing.
            value = getAPP_PREF_EPOCH_DURATION(context);  // recursive
         }
      }
      return value;
   }
   
   /**
    * Writing a float keeps the entry in the type the getter expects, so values saved through this
    * method never take the repair path.
    */
   public static void putAPP_PREF_EPOCH_DURATION(Context context, float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_EPOCH_DURATION, newValue).commit();
   }
   
   public static float getAPP_PREF_MOTION_DETECT_SENSITIVITY(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      // Falls back to 0.35f. Unlike the epoch and font scale getters this has no catch, so an
      // entry of another type makes getFloat throw ClassCastException to the caller.
      return prefs.getFloat(APP_PREF_MOTION_DETECT_SENSITIVITY,
            DEFAULT_MOTION_DETECT_SENSITIVITY);
   }
   
   public static void putAPP_PREF_MOTION_DETECT_SENSITIVITY(Context context,
                                                            float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_MOTION_DETECT_SENSITIVITY, newValue).
            commit();
   }
   
   /**
    * The HR, SC and TEMP target margins default to 5.5f, 0.5f and 5.0f. Each getter and setter
    * pair shares one key, so a value stored as a float is read back as the same float.
    */
   public static float getAPP_PREF_TARGET_ZONE_MARGE_HR(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_TARGET_ZONE_MARGE_HR, DEFAULT_TARGET_MARGE_HR);
   }
   
   public static void putAPP_PREF_TARGET_ZONE_MARGE_HR(Context context,
                                                       float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_TARGET_ZONE_MARGE_HR, newValue).commit();
   }
   
   public static float getAPP_PREF_TARGET_ZONE_MARGE_SC(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_TARGET_ZONE_MARGE_SC, DEFAULT_TARGET_MARGE_SC);
   }
   
   public static void putAPP_PREF_TARGET_ZONE_MARGE_SC(Context context,
                                                       float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_TARGET_ZONE_MARGE_SC, newValue).commit();
   }
   
   public static float getAPP_PREF_TARGET_ZONE_MARGE_TEMP(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_TARGET_ZONE_MARGE_TEMP, DEFAULT_TARGET_MARGE_TEMP);
   }
   
   public static void putAPP_PREF_TARGET_ZONE_MARGE_TEMP(Context context,
                                                         float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_TARGET_ZONE_MARGE_TEMP, newValue).commit();
   }
   
   /**
    * The HR, SC and TEMP minimum-change thresholds fall back to 4f, 1f and 0.5f when unset. Like
    * the other plain float getters, they do not catch an entry of the wrong type.
    */
   public static float getAPP_PREF_SESSION_MIN_HR_CHANGE(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_SESSION_MIN_HR_CHANGE,
            DEFAULT_SESSION_MIN_HR_CHANGE);
   }
   
   public static void putAPP_PREF_SESSION_MIN_HR_CHANGE(Context context,
                                                        float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_SESSION_MIN_HR_CHANGE, newValue).commit();
   }
   
   public static float getAPP_PREF_SESSION_MIN_SC_CHANGE(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_SESSION_MIN_SC_CHANGE,
            DEFAULT_SESSION_MIN_SC_CHANGE);
   }
   
   public static void putAPP_PREF_SESSION_MIN_SC_CHANGE(Context context,
                                                        float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_SESSION_MIN_SC_CHANGE, newValue).commit();
   }
   
   public static float getAPP_PREF_SESSION_MIN_TEMP_CHANGE(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_SESSION_MIN_TEMP_CHANGE,
            DEFAULT_SESSION_MIN_TEMP_CHANGE);
   }
   
   public static void putAPP_PREF_SESSION_MIN_TEMP_CHANGE(Context context,
                                                          float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_SESSION_MIN_TEMP_CHANGE, newValue).commit();
   }

   /**
    * The unit entry may exist as a String, which is what putAPP_PREF_SESSION_TEMP_UNIT writes, or
    * as an int. This getter accepts both and moves an int entry to the String form. Example: an
    * int 1 under the key makes getString throw ClassCastException, getInt returns 1, the entry is
    * removed and rewritten as "1", and the next call parses "1" on the first try.
    */
   public static int getAPP_PREF_SESSION_TEMP_UNIT(Context context) {
      int value = DEFAULT_SESSION_TEMP_UNIT;
      SharedPreferences prefs = getSharedPreferences(context);
      try {
         // first try to retrieve value as a string
         String unitString = prefs.getString(APP_PREF_SESSION_TEMP_UNIT,
               DEFAULT_SESSION_TEMP_UNIT_STRING);
         // For a non-numeric String, parseInt throws NumberFormatException. The fallback getInt
         // then also throws, because the entry is a String, and the inner catch leaves value at
         // the default.
         value = Integer.parseInt(unitString);
      } catch (Exception e) {
         // value may be stored as an int; try retrieving it as such
         try {
            value = prefs.getInt(APP_PREF_SESSION_TEMP_UNIT,
                  DEFAULT_SESSION_TEMP_UNIT);
            // stored as int: store it again as a String
            prefs.edit().remove(APP_PREF_SESSION_TEMP_UNIT).commit();
            // Rewrites the value through the setter so the entry becomes a decimal String, the
            // form read first on later calls.
            putAPP_PREF_SESSION_TEMP_UNIT(context, value);
         
         } catch (Exception e1) {
            // value cannot be read, so return the value obtained so far
         }
      }
      // Reached on every path: it returns the parsed string, the int read in the fallback, or the
      // default when neither read succeeds.
      return value;
   }
   
   public static void putAPP_PREF_SESSION_TEMP_UNIT(Context context,
                                                    int newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      // Stores the int as decimal text, so 1 becomes "1", matching the String form that
      // getAPP_PREF_SESSION_TEMP_UNIT reads first.
      prefs.edit().putString(APP_PREF_SESSION_TEMP_UNIT,
            Integer.toString(newValue)).commit();
   }
   
   /**
    * An int with default 10. This class has no setter for it.
    */
   public static int getAPP_PREF_MIN_DISK_SPACE(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getInt(APP_PREF_MIN_DISK_SPACE, DEFAULT_MIN_DISK_SPACE);
   }
   
   /**
    * Uses the same self-repair as the epoch duration read: a non-float entry is removed and one
    * recursive call returns 1.0f. If the remove commit fails, 1.0f is returned directly.
    */
   public static float getAPP_PREF_FONT_SCALE_FACTOR(Context context) {
      float value = DEFAULT_FONT_SCALE_FACTOR;
      SharedPreferences prefs = getSharedPreferences(context);
      try {
         value = prefs.getFloat(APP_PREF_FONT_SCALE_FACTOR,
               DEFAULT_FONT_SCALE_FACTOR);
      } catch (Exception e) {
         // stored value is not a float; remove it and read again
         if (prefs.edit().remove(APP_PREF_FONT_SCALE_FACTOR).commit()) {
            // Ends after one level, because the removed key now yields DEFAULT_FONT_SCALE_FACTOR
            // without an exception.
            value = getAPP_PREF_FONT_SCALE_FACTOR(context);  // recursive
         }
      }
      return value;
   }

   /**
    * The X zoom factor and the per-trace Y zoom factors default to 1.0f. Each put writes the same
    * key its get reads, so a stored factor replaces the default on the next read.
    */
   public static float getAPP_PREF_GLOBAL_X_ZOOM_FACTOR(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_GLOBAL_X_ZOOM_FACTOR, DEFAULT_GLOBAL_X_ZOOM_FACTOR);
   }

   public static void putAPP_PREF_GLOBAL_X_ZOOM_FACTOR(Context context,
                                                       float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_GLOBAL_X_ZOOM_FACTOR, newValue).commit();
   }

   public static float getAPP_PREF_BVP_Y_ZOOM_FACTOR(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_BVP_Y_ZOOM_FACTOR, DEFAULT_BVP_Y_ZOOM_FACTOR);
   }

   public static void putAPP_PREF_BVP_Y_ZOOM_FACTOR(Context context,
                                                    float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_BVP_Y_ZOOM_FACTOR, newValue).commit();
   }

   public static float getAPP_PREF_HR_Y_ZOOM_FACTOR(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_HR_Y_ZOOM_FACTOR, DEFAULT_HR_Y_ZOOM_FACTOR);
   }

   public static void putAPP_PREF_HR_Y_ZOOM_FACTOR(Context context,
                                                   float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_HR_Y_ZOOM_FACTOR, newValue).commit();
   }

   public static float getAPP_PREF_TEMP_Y_ZOOM_FACTOR(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_TEMP_Y_ZOOM_FACTOR, DEFAULT_TEMP_Y_ZOOM_FACTOR);
   }

   public static void putAPP_PREF_TEMP_Y_ZOOM_FACTOR(Context context,
                                                     float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_TEMP_Y_ZOOM_FACTOR, newValue).commit();
   }
   
   public static float getAPP_PREF_SC_Y_ZOOM_FACTOR(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getFloat(APP_PREF_SC_Y_ZOOM_FACTOR, DEFAULT_SC_Y_ZOOM_FACTOR);
   }

   public static void putAPP_PREF_SC_Y_ZOOM_FACTOR(Context context,
                                                   float newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putFloat(APP_PREF_SC_Y_ZOOM_FACTOR, newValue).commit();
   }
   
   /**
    * Kept as an int with default 1 and written with putInt. The getter below reads it back with
    * getInt under the same key.
    */
   public static void putAPP_PREF_SHOW_HR_WIDGET(Context context,
                                                 int newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putInt(APP_PREF_SHOW_HR_WIDGET, newValue).commit();
   }
   
   public static int getAPP_PREF_SHOW_HR_WIDGET(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getInt(APP_PREF_SHOW_HR_WIDGET, DEFAULT_SHOW_HR_WIDGET);
   }
   
   /**
    * Returns true when the key is unset. Which format true selects is decided by the callers.
    */
   public static boolean getAPP_PREF_TIME_FORMAT(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_TIME_FORMAT, true);
   }
   
   public static boolean getAPP_PREF_DISPLAY_LIVE_MOTION_DETECT(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_DISPLAY_LIVE_MOTION_DETECT, false);
   }
   
   /**
    * Falls back to DEFAULT_BINARY_RECORD_SESSION, which is true.
    */
   public static boolean getAPP_PREF_BINARY_RECORD_SESSION(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(APP_PREF_BINARY_RECORD_SESSION, DEFAULT_BINARY_RECORD_SESSION);
   }
   
   /**
    * Both the key and its default come from resources: R.string.APP_PREF_USE_DISTRIBUTION_SDK and
    * R.bool.DEFAULT_USE_DISTRIBUTION_SDK. The fallback can therefore differ between resource
    * configurations without any code change.
    */
   public static boolean getAPP_PREF_USE_DISTRIBUTION_SDK(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      Resources res = context.getResources();
      String key = res.getString(R.string.APP_PREF_USE_DISTRIBUTION_SDK);
      boolean value = res.getBoolean(R.bool.DEFAULT_USE_DISTRIBUTION_SDK);
      return prefs.getBoolean(key, value);
   }
   
   /**
    * The id is stored as text under a key defined in resources and is parsed on every call. When
    * nothing is stored, the resource default is parsed instead. A stored or default value that is
    * not a decimal integer makes parseInt throw NumberFormatException to the caller.
    */
   public static int getAPP_PREF_DISTRIBUTION_SDK_APP_KEY_ID(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      Resources res = context.getResources();
      String key  = res.getString(R.string.APP_PREF_DISTRIBUTION_SDK_APP_KEY_ID);
      String defaultValue = res.getString(R.string.DEFAULT_DISTRIBUTION_SDK_APP_KEY_ID);
      String prefValue = prefs.getString(key, defaultValue);
      return Integer.parseInt(prefValue);
   }
   
   /**
    * The key comes from R.string.APP_PREF_UPLOAD_SESSIONS and the value defaults to false. The
    * setter below writes the same resource key, so both methods work on one entry.
    */
   public static boolean getAPP_PREF_UPLAOD_SESSIONS(Context context) {
      SharedPreferences prefs = getSharedPreferences(context);
      return prefs.getBoolean(context.getString(R.string.APP_PREF_UPLOAD_SESSIONS),
            false);
   }
   
   public static void putAPP_PREF_UPLAOD_SESSIONS(Context context, boolean newValue) {
      SharedPreferences prefs = getSharedPreferences(context);
      prefs.edit().putBoolean(context.getString(R.string.APP_PREF_UPLOAD_SESSIONS),
            newValue).commit();
   }
}
