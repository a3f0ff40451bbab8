/*
 * Removes from a DICOM data set each element whose canBeWritten is false; the three overloads
 * share one helper and differ only in what they log.
 */
package com.brirotro.dicom;

import com.brirotro.logging.Logger;

import fr.apteryx.imageio.dicom.DataElement;
import fr.apteryx.imageio.dicom.DataSet;

import java.util.ArrayList;
import java.util.Collection;

public class DicomHelper {
	
	/**
	 * Removes each failing element from ds by its tag, changing the caller's set, and returns
	 * those elements; the list is empty when none fail.
	 */
	private static ArrayList<DataElement> removeUnwritable(DataSet ds) {
		ArrayList<DataElement> al = new ArrayList<DataElement>(0);
		Collection<DataElement> dataElements = ds.getDataElements();
		for (DataElement de : dataElements) {
			if (!de.canBeWritten()) {
				al.add(de);
				int tag = de.getTag();
				ds.remove(tag);
			}
		}		
		return al;
	}
	
	public static void removeUnwritableElements2(DataSet ds, Logger logger, Class clazz) {
		ArrayList<DataElement> delements = removeUnwritable(ds);
		// This line is logged even when nothing was removed.
		logger.info("Call from class: " + clazz.getName());
		for (DataElement da : delements) {
			logger.info("Data element removed from data set. " + da.tag);
		}
	}
	
	public static void removeUnwritableElements2(DataSet ds, Logger logger) {
		ArrayList<DataElement> delements = removeUnwritable(ds);
		for (DataElement da : delements) {
			logger.info("Data element removed from data set. " + da.tag);
		}
	}
	
	/**
	 * Removes silently and discards the list of removed elements.
	 */
	public static void removeUnwritableElements2(DataSet ds) {
		removeUnwritable(ds);
	}
	
}
