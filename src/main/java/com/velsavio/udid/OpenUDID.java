package com.velsavio.udid;

import android.content.Context;
import android.util.Log;

/** Open UDID class
 * 
 * Provides access to an Open UDID, to uniquely identify a device.
 */
public class OpenUDID {
	
	// Tag used in the log
	private static String OPENUDID_TAG = "OpenUDID";
	
	// Indicates whether or not the code will print debug messages
	public static boolean DEBUG = false;
	
	// Needs to be called at the beginning of the program to ensure the UDID is set.
	public static void initialize( Context context ) {
		// Must run before getOpenUDID, which returns null until the manager reports it is
		// initialized.
		OpenUDID_manager.sync( context );
	}
	
	// Returns the OpenUDID, or null on error.
	public static String getOpenUDID() {
		debugLog( "getOpenUDID" );
		
		String result;
		
		// Calling before initialize logs an error rather than throwing, so callers must handle a
		// null result.
		if( OpenUDID_manager.isInitialized() ) {
			result = OpenUDID_manager.getOpenUDID();
		} else {
			errorLog( "Not initialized" );
			result = null;
		}
		
		return result;
	}
	
	static void debugLog( String message ) {
		// Debug output is suppressed unless DEBUG is set; errorLog always logs.
		if( DEBUG ) {
			Log.d( OPENUDID_TAG, message );
		}
	}

	static void errorLog( String message ) {
		Log.e( OPENUDID_TAG, message );
	}
	
}
