// Stand-in for the outside DICOM library's checked exception (see README).
package fr.apteryx.imageio.dicom;

public class DicomException extends Exception {

	public DicomException(String message, Throwable cause) {
		super(message, cause);
	}
}
