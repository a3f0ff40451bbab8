/*
 * Checks DicomHelper.removeUnwritableElements2 in its three forms on the data set of a written
 * TestDicom: with a logger and caller class, with a logger alone, and with neither. A handler on
 * the java.util.logging logger named "helper" collects messages, and the test expects the Logger
 * wrapper of the same name to write there.
 */
package com.brirotro.viewer;

import static com.brirotro.viewer.ExportTest.read;
import static com.brirotro.viewer.ViewerSupport.folder;
import static org.junit.Assert.assertEquals;

import com.brirotro.dicom.DicomHelper;
import com.brirotro.logging.Logger;

import fr.apteryx.imageio.dicom.DataSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

public class DicomHelperTest {

	/**
	 * Every element that pixelmed reads fits the writer's encoding, so the clean-up keeps them all;
	 * the class-logging form still names its caller.
	 */
	@Test
	public void keepsWritableElementsAndLogsTheCaller() throws Exception {
		File file = new TestDicom().write(new File(folder("helper"), "a.dcm"));
		final List<String> logged = new ArrayList<String>();
		java.util.logging.Logger.getLogger("helper").addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		Logger logger = new Logger("helper");
		// The count comes from a separate read, so it is not taken from the data set being
		// cleaned.
		int count = read(file).getDicomMetadata().getDataSet().getDataElements().size();

		DataSet ds = read(file).getDicomMetadata().getDataSet();
		DicomHelper.removeUnwritableElements2(ds, logger, DicomHelperTest.class);
		assertEquals(count, ds.getDataElements().size());
		assertEquals(Arrays.asList("Call from class: com.brirotro.viewer.DicomHelperTest"), logged);

		// The two shorter forms, run on the set already cleaned once, must log nothing and keep
		// every element.
		logged.clear();
		DicomHelper.removeUnwritableElements2(ds, logger);
		DicomHelper.removeUnwritableElements2(ds);
		assertEquals(count, ds.getDataElements().size());
		assertEquals(new ArrayList<String>(), logged);
	}
}
