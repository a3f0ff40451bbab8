// Stand-in for the outside DICOM library's Plugin class (see README): it keeps the key it is
// given and has no licensing of its own.
package fr.apteryx.imageio.dicom;

public class Plugin {

	private static String sLicenseKey;

	public static void setLicenseKey(String key) {
		sLicenseKey = key;
	}
}
