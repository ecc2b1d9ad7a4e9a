package com.elbefen.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * A class to manage what 'buildConfig'-like options should be allowed.
 */
public class PackageManagerUtils {
    
    // Change the following options to use the proper option allow/block options in the app
    private static final boolean mAppOptPrint = true;
    /**
     * Compile-time switches; changing them changes behaviour for every caller of this class.
     */
    private static final boolean mAppOptExperimentalFeatures = true;
    private static final boolean mAppOptdebugBuild = false;
    private static final boolean mAppOptionPurposeTestButtons = true;

    /**
     * Returns whether or not the application is debuggable.
     * 
     */
    public static boolean isDebugMode(Context context) {
        // Falls back to true when the package lookup fails, so an unresolved package is treated as
        // debuggable.
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }    
    
    /**
     * Always returns false; the context is not consulted.
     */
    public static boolean isStrictModeAvailable(Context context) 
    { 
    	return false;
    } 

    /**
     * Returns whether or not to use Printing (only available for Kitkat and above)
     *  
     */
    public static boolean isPrintOptionEnabled() {
        
        // Printing needs both the compile-time option and a runtime of KitKat or newer.
        if (mAppOptPrint && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return true;
        }

        return false;
    }    

    /**
     * Returns whether or not to use experimental features.
     * 
     */
    public static boolean isExperimentalOptionEnabled() {
        return(mAppOptExperimentalFeatures);
    }

    /**
     * Returns whether or not to show the general-purpose test buttons.
     * 
     */
    public static boolean useGeneralPurposeTestButtons(Context context) {
        boolean isAddTestButtons = false;
        
        // Test buttons appear only when the option is on and the installed app is debuggable, so a
        // release build hides them even with the option set.
        if (mAppOptionPurposeTestButtons && isDebugMode(context))
        {
            isAddTestButtons = true;
        }

        return(isAddTestButtons);
    }

}
