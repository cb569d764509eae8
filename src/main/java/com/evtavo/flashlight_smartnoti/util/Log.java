package com.evtavo.flashlight_smartnoti.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {
	public static final String LOGTAG = "SmartNotiFlash";
	/**
	 * LOGIF gates both i() overloads, and DEBUG gates d(). v() and wtf() always log.
	 */
	public static final boolean LOGIF = false;
	public static final boolean DEBUG = true;
	
	final static boolean LOGV = false;

    /*
     * Log a verbose message with the default tag.
     */
    public static void v(String logMe){
        android.util.Log.v(LOGTAG, logMe);
    }
    
    /*
     * Get tag for logging.
     */
    public static String LOG_TAG(Context context) {
        // Gives the bracketed simple class name, e.g. "[MainActivity]".
        String clazz = context.getClass().getSimpleName();
        return "[" + clazz + "]";
    }
    
    /*
     * Log an info message with tag.  Only does anything if LOGIF is true.
     */
    public static void i(String tag, String logMe){
        if(LOGIF)android.util.Log.i(tag, logMe);
    }
    
    /*
     * Log an info message NO tag.  Only does anything if LOGIF is true.
     */
    public static void i(String logMe){
        if(LOGIF)android.util.Log.i(LOGTAG, logMe);
    }
    
    /*
     * Error logging is disabled.
     */
    public static void e(String tag, String logMe){
    }
    
    public static void d(String tag, String logMe){
		if(DEBUG)
		android.util.Log.d(tag, logMe);
    }
    
    /*
     * Error logging is disabled.
     */
    public static void e(String logMe){
    }
    
    /*
     * Error logging is disabled.
     */
    public static void e(String logMe, Exception e){
    }
    
    /*
     * Log an error with What a Terrible Failure tag.  Ignores DEBUG global true/false status.
     */
    public static void wtf(String logMe){
    	android.util.Log.wtf(LOGTAG, logMe);
    }
    
    public static String formatTime(long time) {
        // Creates a new formatter on each call. It uses the default locale and time zone, e.g.
        // "14:05:09.123 PM".
        SimpleDateFormat mediumDF = new SimpleDateFormat("HH:mm:ss.SSS aaa");
        Date date = new Date(time);
        String now = mediumDF.format(date);                
        return now;
    }

}
