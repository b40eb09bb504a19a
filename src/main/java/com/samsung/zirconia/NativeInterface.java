/*
 * Declares native methods for storing a license key, checking license files and testing a
 * passphrase, all bound to the nativeinterface library. The library loads when the class
 * initializes; a missing library throws UnsatisfiedLinkError.
 */
package com.samsung.zirconia;

class NativeInterface {
	static {
		System.loadLibrary("nativeinterface");
	}

	public static native boolean storeLicenseKey(String publicKeyFileLocation, byte[] licenseKey, String licenseFileDirectory);
	public static native boolean checkLicenseFile(String publicKeyFileLocation, String encDefFileLocation, String nativeKey);
	public static native boolean checkLicenseFile2(String returnblobSummaryLocation, String encDefFileLocation);

	public static native String doPassphraseTest(String passphrase, String fingerPrint);
}
