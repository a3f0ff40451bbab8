package com.brirotro.viewer;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadWarningListener;

/**
 * Receives the warnings of a DICOM reader and prints them, as the viewer prints its other
 * problems.
 */
public class WarningListener implements IIOReadWarningListener {

	public void warningOccurred(ImageReader source, String warning) {
		System.out.println("DICOM read warning: " + warning);
	}
}
