/*
 * Tests the DICOM export menus against a peer process that listens on a free local port and stores
 * what it receives into a folder. Each test starts the viewer, clicks a menu or a setup button,
 * and checks the message dialog text, the saved Export.properties or the files the peer received.
 * tearDown closes the application and then stops the peer if one was started. read and pixels are
 * public static helpers that ImagePanelJobsTest also imports: read opens a DICOM reader on a file,
 * and pixels flattens an image into samples that can be compared.
 */
package com.brirotro.viewer;

import static com.brirotro.viewer.ViewerSupport.click;
import static com.brirotro.viewer.ViewerSupport.clickMenu;
import static com.brirotro.viewer.ViewerSupport.close;
import static com.brirotro.viewer.ViewerSupport.exportTo;
import static com.brirotro.viewer.ViewerSupport.find;
import static com.brirotro.viewer.ViewerSupport.findAll;
import static com.brirotro.viewer.ViewerSupport.folder;
import static com.brirotro.viewer.ViewerSupport.freePort;
import static com.brirotro.viewer.ViewerSupport.message;
import static com.brirotro.viewer.ViewerSupport.onEdt;
import static com.brirotro.viewer.ViewerSupport.peer;
import static com.brirotro.viewer.ViewerSupport.settings;
import static com.brirotro.viewer.ViewerSupport.start;
import static com.brirotro.viewer.ViewerSupport.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.apteryx.imageio.dicom.DicomReader;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

public class ExportTest {

	private DICOMApplication app;
	/**
	 * Null until a test starts a peer, which is why tearDown checks it.
	 */
	private Process peer;

	@After
	public void tearDown() throws Exception {
		close(app);
		if (peer != null) {
			peer.destroy();
			// Waiting for the process to end means the port and folder are released before the
			// next test.
			peer.waitFor();
		}
	}

	public static DicomReader read(File file) throws Exception {
		// Takes the first ImageIO reader registered for the "dicom" format and points it at the
		// file. Callers then read frames by index or read the metadata.
		DicomReader reader = (DicomReader) ImageIO.getImageReadersByFormatName("dicom").next();
		reader.setInput(new FileImageInputStream(file));
		return reader;
	}

	public static int[] pixels(BufferedImage image) {
		// Returns every band of every pixel, row by row. For example, a 2 by 2 image with three
		// bands gives 12 ints, so two images can be compared sample by sample with
		// assertArrayEquals.
		return image.getRaster().getPixels(0, 0, image.getWidth(), image.getHeight(), (int[]) null);
	}

	@Test
	public void exportSetupSavesTheSettingsAndVerifiesThePeer() throws Exception {
		int port = freePort();
		File received = folder("setup/received");
		peer = peer(port, received);
		app = start(0);
		clickMenu(app, "File", "DICOM Export Setup");
		final Window setup = window("DICOM Export Setup");
		// The values are set into the setup window's text areas in the order they are found:
		// called title, calling title, IP address and port.
		final String[] values = { "LOCALSERVER", "VIEWER", "127.0.0.1", String.valueOf(port) };
		onEdt(new Callable<Object>() {
			public Object call() {
				List<JTextArea> fields = findAll(setup, JTextArea.class);
				for (int i = 0; i < values.length; i++) {
					fields.get(i).setText(values[i]);
				}
				find(setup, JButton.class, "Save Changes").doClick();
				return null;
			}
		});
		Properties saved = settings("Export.properties");
		// The keys are checked as they are spelled in the saved file. The window width of 1200 is
		// also stored although no field is set for it.
		assertEquals("LOCALSERVER", saved.getProperty("calledTtle"));
		assertEquals("VIEWER", saved.getProperty("callingTtle"));
		assertEquals("127.0.0.1", saved.getProperty("ipAddress"));
		assertEquals(String.valueOf(port), saved.getProperty("portNo"));
		assertEquals("1200", saved.getProperty("WindowWidth"));

		click(find(setup, JButton.class, "Verify DICOM Connection"));
		// Verify succeeds while the peer runs and is refused once the peer has been destroyed.
		assertTrue(message("Success").startsWith("Connection succeed"));
		peer.destroy();
		peer.waitFor();
		click(find(setup, JButton.class, "Verify DICOM Connection"));
		assertTrue(message("Error").startsWith("Connection refused"));
	}

	@Test
	public void exportImageStoresTheSelectedImageOrSaysWhyNot() throws Exception {
		File dir = folder("export");
		File image = new TestDicom().write(new File(dir, "a.dcm"));
		int port = freePort();
		File received = new File(dir, "received");
		received.mkdir();
		peer = peer(port, received);
		exportTo(port);
		app = start(1, image.getPath());

		clickMenu(app, "File", "Export Image");
		assertEquals("IMAGE TRANSFERED", message("DONE"));
		File[] stored = received.listFiles();
		assertEquals(1, stored.length);
		DicomReader sent = read(image);
		DicomReader got = read(stored[0]);
		// The stored copy keeps the SOP Instance UID, tag 0008,0018, and the same pixel samples as
		// the file that was sent.
		assertEquals("1.2.3.1.1.1", got.getDicomMetadata().getDataSet().getString(0x00080018));
		assertArrayEquals(pixels(sent.read(0)), pixels(got.read(0)));

		// With the received folder gone, the peer cannot store the image, and the viewer reports a
		// processing error.
		stored[0].delete();
		received.delete();
		clickMenu(app, "File", "Export Image");
		assertEquals("The application can't complete the operation due to a DICOM processing error",
				message("Processing Image Error"));

		peer.destroy();
		peer.waitFor();
		clickMenu(app, "File", "Export Image");
		assertTrue(message("SCP Error").startsWith("Please Check if SCP is not running"));
	}

	@Test
	public void exportAllStoresEveryImageOfTheTree() throws Exception {
		File dir = folder("exportall");
		// Two images of one patient, one image of a second patient and a PDF report in its own
		// series make four files to send, so four must arrive.
		new TestDicom().write(new File(dir, "a.dcm"));
		TestDicom second = new TestDicom();
		second.sopUid = "1.2.3.1.1.2";
		second.instance = 2;
		second.write(new File(dir, "b.dcm"));
		TestDicom other = TestDicom.patient("Jane Roe", "P2", 2);
		other.write(new File(dir, "c.dcm"));
		TestDicom report = new TestDicom();
		report.seriesUid = "1.2.3.1.2";
		report.sopUid = "1.2.3.1.2.1";
		report.pdf = "%PDF-1.4 report".getBytes();
		File pdf = report.write(new File(dir, "report.dcm"));
		int port = freePort();
		File received = folder("exportall-received");
		peer = peer(port, received);
		exportTo(port);
		app = start(2, dir.getPath());

		clickMenu(app, "File", "Export All");
		assertEquals("ALL IMAGES ARE TRANSFERED", message("DONE"));
		assertEquals(4, received.listFiles().length);
		// The file is decoded as ISO-8859-1 so that each byte maps to one character and the PDF
		// text can be searched.
		assertTrue(new String(Files.readAllBytes(received.listFiles(
				(d, name) -> name.contains("1.2.3.1.2.1"))[0].toPath()), "ISO-8859-1").contains("%PDF-1.4 report"));

		// a PDF that cannot be sent and a file gone from disk are reported, not called transferred
		peer.destroy();
		peer.waitFor();
		close(app);
		app = start(1, pdf.getPath());
		clickMenu(app, "File", "Export All");
		assertTrue(message("SCP Error").startsWith("Please Check if SCP is not running"));
		clickMenu(app, "File", "Export Image");
		assertEquals("Connection Error", message("Error"));
		close(app);
		// The viewer is started on b.dcm, and the file is deleted only afterwards, so Export All
		// meets a file that is no longer on disk.
		File gone = new File(dir, "b.dcm");
		app = start(1, gone.getPath());
		gone.delete();
		clickMenu(app, "File", "Export All");
		assertEquals("Connection Error", message("Error"));
	}
}
