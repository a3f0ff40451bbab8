/*
 * Checks the main window as started by main: menu order, the Window Level tool and the export
 * defaults written to Export.properties when that file is missing. It then restarts with saved
 * window bounds and checks that they come back. Last it checks that moving the window rewrites the
 * same file, filling in defaults for missing keys, and leaves no handle open.
 */
package com.brirotro.viewer;

import static com.brirotro.viewer.ViewerSupport.close;
import static com.brirotro.viewer.ViewerSupport.find;
import static com.brirotro.viewer.ViewerSupport.home;
import static com.brirotro.viewer.ViewerSupport.onEdt;
import static com.brirotro.viewer.ViewerSupport.openHandles;
import static com.brirotro.viewer.ViewerSupport.settings;
import static com.brirotro.viewer.ViewerSupport.start;
import static com.brirotro.viewer.ViewerSupport.tool;
import static com.brirotro.viewer.ViewerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.After;
import org.junit.Test;

public class StartTest {

	private DICOMApplication app;

	@After
	public void tearDown() throws Exception {
		close(app);
	}

	@Test
	public void startWritesDefaultSettingsAndRestoresSavedBounds() throws Exception {
		File settings = new File(home(), "Export.properties");
		// Deleting the file makes the first start write the defaults checked below.
		settings.delete();
		app = start(0);
		JMenuBar bar = find(app, JMenuBar.class, null);
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("View", bar.getMenu(1).getText());
		assertEquals("Help", bar.getMenu(2).getText());
		assertNotNull(tool(app, "Window Level"));
		Properties written = settings("Export.properties");
		assertEquals("LOCALSERVER", written.getProperty("calledTtle"));
		assertEquals("SERVER", written.getProperty("callingTtle"));
		assertEquals("127.0.0.1", written.getProperty("ipAddress"));
		assertEquals("104", written.getProperty("portNo"));
		close(app);

		// Only the bounds keys are saved, so the export keys must be restored from defaults once
		// the window moves.
		Properties saved = new Properties();
		saved.setProperty("WindowX", "30");
		saved.setProperty("WindowY", "40");
		saved.setProperty("WindowWidth", "1000");
		saved.setProperty("WindowHeight", "700");
		try (FileOutputStream out = new FileOutputStream(settings)) {
			saved.store(out, null);
		}
		// main is called directly because start() would reset the bounds to 0, 0, 1200, 800 before
		// they could be checked; the one argument leaves the tree empty.
		DICOMApplication.main(new String[] { "t" });
		app = DICOMApplication.getInstance();
		assertEquals(new Rectangle(30, 40, 1000, 700), app.getBounds());
		assertEquals(JFrame.DISPOSE_ON_CLOSE, app.getDefaultCloseOperation());
		assertEquals(0, DICOMApplication.getTreeControlPanel().getRootNode().getChildCount());

		// moves rewrite the file, with defaults for the keys it lacked, and leave it closed
		for (int i = 1; i <= 5; i++) {
			final int width = 1000 + i;
			onEdt(() -> {
				app.setBounds(30, 40, width, 700);
				return null;
			});
		}
		waitFor(() -> "1005".equals(settings("Export.properties").getProperty("WindowWidth")));
		assertEquals("LOCALSERVER", settings("Export.properties").getProperty("calledTtle"));
		// openHandles reads /proc/self/fd, so this count relies on a Linux-style process file
		// system.
		assertEquals(0, openHandles(settings));
	}
}
