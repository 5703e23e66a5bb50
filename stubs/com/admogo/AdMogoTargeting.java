// Stand-in for the AdMogo ad mediation library's targeting settings (not in the project, not
// served by any registry): it only keeps the test-mode flag.
package com.admogo;

public class AdMogoTargeting {

	private static boolean testMode;

	/**
	 * The flag is stored but never read here.
	 */
	public static void setTestMode(boolean testMode) {
		AdMogoTargeting.testMode = testMode;
	}
}
