package com.EvvaTia.OSLauncher.system;

import com.splunk.mint.Mint;

/**
 * Static class reporting exceptions
 *
 */
public class ExceptionReporter {
	
	/**
	 * Reports an exception
	 * @param e exception to report
	 */
	static public void reportException(Exception e) {
		// Sends to Mint and prints locally.
		Mint.logException(e);
		e.printStackTrace();
	}
}
