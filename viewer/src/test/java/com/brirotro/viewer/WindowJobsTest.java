/*
 * End-to-end tests that start the Swing viewer on freshly written test DICOM files and drive it as
 * a user would, with synthetic mouse events, toolbar buttons and menus, all routed through the
 * EDT. The tests then assert on the file behind the active panel, the panel count, the open
 * windows and dialogs, and the values saved in Export.properties. Each test stores its running
 * instance in the shared app field, and tearDown closes it afterwards. A test that starts a second
 * instance closes the first one itself.
 */
package com.brirotro.viewer;

import static com.brirotro.viewer.ViewerSupport.clickAt;
import static com.brirotro.viewer.ViewerSupport.clickMenu;
import static com.brirotro.viewer.ViewerSupport.close;
import static com.brirotro.viewer.ViewerSupport.find;
import static com.brirotro.viewer.ViewerSupport.folder;
import static com.brirotro.viewer.ViewerSupport.home;
import static com.brirotro.viewer.ViewerSupport.message;
import static com.brirotro.viewer.ViewerSupport.mouse;
import static com.brirotro.viewer.ViewerSupport.onEdt;
import static com.brirotro.viewer.ViewerSupport.settings;
import static com.brirotro.viewer.ViewerSupport.start;
import static com.brirotro.viewer.ViewerSupport.tool;
import static com.brirotro.viewer.ViewerSupport.waitFor;
import static com.brirotro.viewer.ViewerSupport.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ViewerController.ImagePanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import treePanel.TreeControlPanel;

public class WindowJobsTest {

	/**
	 * Fails any test that runs past 60 seconds, so a wait that never ends or the busy loop in the
	 * help test cannot stall the suite.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * The instance the current test started, closed again by tearDown.
	 */
	private DICOMApplication app;

	@After
	public void tearDown() throws Exception {
		close(app);
	}

	/**
	 * Sets only the fields that tell patients, series and images apart; every other TestDicom
	 * field keeps its default.
	 */
	private static TestDicom image(String patient, String id, String series, String seriesNumber, String sop,
			int instance) {
		TestDicom image = new TestDicom();
		image.patientName = patient;
		image.patientId = id;
		image.seriesUid = series;
		image.seriesNumber = seriesNumber;
		image.sopUid = sop;
		image.instance = instance;
		return image;
	}

	/**
	 * Throws a NullPointerException when the active panel has no reader, so the blank case is
	 * checked with getCurrentDicomReaderUtil() directly.
	 */
	private File shown() {
		return app.getActiveImagePanel().getCurrentDicomReaderUtil().getDiskPath();
	}

	/**
	 * dispatchEvent delivers the event synchronously on the EDT, so the wheel listeners have run
	 * by the time onEdt returns. The sign of rotation picks the direction of the step.
	 */
	private void wheel(final Component c, final int rotation) throws Exception {
		onEdt(() -> {
			c.dispatchEvent(new MouseWheelEvent(c, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 5, 5, 0,
					false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
			return null;
		});
	}

	/** Presses on the tree row of the node, with the given buttons and click count. */
	private void row(DefaultMutableTreeNode node, int modifiers, int clicks) throws Exception {
		// getPathBounds returns null for a row hidden under a collapsed parent, so the parent must
		// be expanded first or the arithmetic below throws.
		JTree tree = TreeControlPanel.getsTreeObject();
		Rectangle r = onEdt(() -> tree.getPathBounds(new TreePath(node.getPath())));
		mouse(tree, MouseEvent.MOUSE_PRESSED, r.x + r.width / 2, r.y + r.height / 2, modifiers, clicks);
		// The release carries no button-down mask, because no button is held once it is let go.
		mouse(tree, MouseEvent.MOUSE_RELEASED, r.x + r.width / 2, r.y + r.height / 2, 0, clicks);
	}

	@Test
	public void browsingShowsTheChosenImageStepsThroughTheStudyAndClosesPatients() throws Exception {
		// a1 and a2 share series 1, b1 is alone in series 2, and c belongs to a second patient.
		File dir = folder("browse");
		File a1 = image("John Doe", "P1", "1.2.3.1.1", "1", "1.2.3.1.1.1", 1).write(new File(dir, "a1.dcm"));
		File a2 = image("John Doe", "P1", "1.2.3.1.1", "1", "1.2.3.1.1.2", 2).write(new File(dir, "a2.dcm"));
		File b1 = image("John Doe", "P1", "1.2.3.1.2", "2", "1.2.3.1.2.1", 1).write(new File(dir, "b1.dcm"));
		File c = TestDicom.patient("Jane Roe", "P2", 2).write(new File(dir, "c.dcm"));
		app = start(2, a1.getPath(), a2.getPath(), b1.getPath(), c.getPath());
		DefaultMutableTreeNode root = DICOMApplication.getTreeControlPanel().getRootNode();
		DefaultMutableTreeNode john = (DefaultMutableTreeNode) root.getChildAt(0);
		// Right after start, the first file given is the one shown.
		assertEquals(a1, shown());

		row((DefaultMutableTreeNode) john.getFirstLeaf().getNextLeaf(), InputEvent.BUTTON1_DOWN_MASK, 2);
		assertEquals(a2, shown());
		ImagePanel panel = app.getActiveImagePanel();
		// Trace: a +1 step on the panel goes from a2 to b1, a +1 step on the tree wraps from b1 to
		// a1, and a -1 step on the panel returns to b1.
		wheel(panel, 1);
		assertEquals(b1, shown());
		wheel(TreeControlPanel.getsTreeObject(), 1);
		assertEquals(a1, shown());
		wheel(panel, -1);
		assertEquals(b1, shown());

		// a study row collapsed by a double-click blanks its own patient's panels only
		row(john, InputEvent.BUTTON1_DOWN_MASK, 2);
		// The second double-click expands John again, so his leaf has bounds for the next press.
		row(john, InputEvent.BUTTON1_DOWN_MASK, 2);
		row(john.getFirstLeaf(), InputEvent.BUTTON1_DOWN_MASK, 2);
		DefaultMutableTreeNode jane = (DefaultMutableTreeNode) root.getChildAt(1);
		row(jane, InputEvent.BUTTON1_DOWN_MASK, 2);
		row((DefaultMutableTreeNode) jane.getChildAt(0), InputEvent.BUTTON1_DOWN_MASK, 2);
		// Opening Jane's rows leaves John's image a1 in the active panel.
		assertEquals(a1, shown());

		onEdt(() -> {
			tool(app, "Viewport").doClick(0);
			return null;
		});
		assertEquals(2, app.getImagePanels().length);
		// With two panels shown, collapsing John leaves the active panel with no reader.
		row(john, InputEvent.BUTTON1_DOWN_MASK, 2);
		assertNull(app.getActiveImagePanel().getCurrentDicomReaderUtil());
		// Each pass selects the first remaining patient and closes it from the right-click menu,
		// so the child count goes 2, 1, 0.
		for (int i = 0; i < 2; i++) {
			DefaultMutableTreeNode patient = (DefaultMutableTreeNode) root.getChildAt(0);
			row(patient, InputEvent.BUTTON1_DOWN_MASK, 1);
			row(patient, InputEvent.BUTTON3_DOWN_MASK, 1);
			onEdt(() -> {
				find(app.getLayeredPane(), JMenuItem.class, "Close").doClick(0);
				return null;
			});
			assertEquals(1 - i, root.getChildCount());
		}
		// Once no patients remain, the layout falls back to a single panel.
		assertEquals(1, app.getImagePanels().length);
	}

	@Test
	public void viewportAndDoubleClickChangeTheLayout() throws Exception {
		File image = new TestDicom().write(new File(folder("layout"), "a.dcm"));
		app = start(1, image.getPath());
		onEdt(() -> {
			tool(app, "Viewport").doClick(0);
			return null;
		});
		assertEquals(2, app.getImagePanels().length);
		onEdt(() -> {
			tool(app, "Viewport").doClick(0);
			return null;
		});
		assertEquals(1, app.getImagePanels().length);

		ImagePanel panel = app.getActiveImagePanel();
		// The first double-click detaches the tree panel (its parent becomes null), and the second
		// puts it back.
		clickAt(panel, panel.getWidth() / 2, panel.getHeight() / 2, 2);
		assertNull(DICOMApplication.getTreeControlPanel().getParent());
		clickAt(panel, panel.getWidth() / 2, panel.getHeight() / 2, 2);
		assertNotNull(DICOMApplication.getTreeControlPanel().getParent());
	}

	@Test
	public void encapsulatedPdfShowsTheSplashAndOpensInThePdfViewer() throws Exception {
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 120] >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			// Each object's offset is the buffer length before the object is appended, written as
			// 10 zero-padded digits, as a PDF xref entry requires.
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		// The offset of the xref table, which startxref points to.
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		// The content is padded to an even length, because DICOM values must have an even byte
		// count.
		if (pdf.length() % 2 == 1) {
			pdf.append('\n');
		}
		TestDicom report = new TestDicom();
		// ISO-8859-1 maps each char to one byte, so the offsets counted in chars equal the byte
		// offsets.
		report.pdf = pdf.toString().getBytes("ISO-8859-1");
		File file = report.write(new File(folder("pdf"), "report.dcm"));
		app = start(1, file.getPath());
		ImagePanel panel = app.getActiveImagePanel();
		// The panel shows a splash instead of a rendered page; it is black at (450, 450).
		assertEquals(0, panel.getCurrentDicomReaderUtil().getOriginalImage().getRGB(450, 450) & 0xFFFFFF);

		// The folder is emptied first because the export below is expected under webi/1.
		folder("webi").delete();
		clickAt(panel, panel.getWidth() / 2, panel.getHeight() / 2, 2);
		Window viewer = window("Acme PDF Viewer");
		// The exported file must be byte-for-byte the embedded document.
		assertArrayEquals(report.pdf, Files.readAllBytes(new File(home(), "webi/1/DICOM_Report.pdf").toPath()));
		// settings without the connection keys get their defaults, not "null"
		Properties bounds = new Properties();
		bounds.setProperty("WindowWidth", "1200");
		// The settings file holds only WindowWidth, so any other keys must be filled with
		// defaults.
		try (FileOutputStream out = new FileOutputStream(new File(home(), "Export.properties"))) {
			bounds.store(out, null);
		}
		// Moving the viewer must save its bounds under the PDFWindow keys; waitFor polls because
		// the save happens later.
		onEdt(() -> {
			viewer.setBounds(40, 50, 640, 480);
			return null;
		});
		waitFor(() -> {
			Properties saved = settings("Export.properties");
			return "640".equals(saved.getProperty("PDFWindowWidth")) && "40".equals(saved.getProperty("PDFWindowX"));
		});
		assertEquals("LOCALSERVER", settings("Export.properties").getProperty("calledTtle"));

		// the next report replaces the viewer
		clickAt(panel, panel.getWidth() / 2, panel.getHeight() / 2, 2);
		// The second export is numbered 2, and exactly one displayable frame with the viewer's
		// title remains.
		waitFor(() -> new File(home(), "webi/2/DICOM_Report.pdf").exists());
		window("Acme PDF Viewer");
		assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w.isDisplayable()
				&& w instanceof JFrame && "Acme PDF Viewer".equals(((JFrame) w).getTitle())).count());

		// a report file replaced on disk by an image is refused with a message
		file.setWritable(true);
		new TestDicom().write(file);
		// invokeLater keeps the modal error dialog from blocking the test thread, which then reads
		// the dialog through message.
		SwingUtilities.invokeLater(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 10, 10, 2, false, MouseEvent.BUTTON1)));
		assertEquals("The SOP Class of this DICOM file is not Encapsulated PDF Storage", message("Error"));
	}

	@Test
	public void metaDataListsTheTagsOfTheActiveImage() throws Exception {
		app = start(0);
		clickMenu(app, "View", "Meta Data");
		// With no image loaded, the menu shows a warning instead of the table.
		assertEquals("Please Select An Image", message("IMAGE WARNING "));
		close(app);

		File image = new TestDicom().write(new File(folder("meta"), "a.dcm"));
		app = start(1, image.getPath());
		clickMenu(app, "View", "Meta Data");
		JTable table = find(window("MediMatrix Eye DICOM META DATA INFORMATION"), JTable.class, null);
		// Row 1 holds the patient name tag, and row 6 the tag 0020-0010. Every cell is prefixed
		// with two spaces.
		assertEquals("  0010 - 0010", table.getValueAt(1, 0));
		assertEquals("  PatientName", table.getValueAt(1, 1));
		assertEquals("  John Doe", table.getValueAt(1, 2));
		assertEquals("  1.2.840.10008.1.2.1", table.getValueAt(0, 2));
		assertEquals("  0020 - 0010", table.getValueAt(6, 0));
	}

	@Test
	public void helpShowsEachToolsTextTheLicenceAndTheVersion() throws Exception {
		app = start(0);
		clickMenu(app, "Help", "Contents");
		Window help = window("MediMatrix Eye_HELP");
		JTabbedPane tabs = find(help, JTabbedPane.class, null);
		int save = tabs.indexOfTab("  SAVE IMAGES                  *");
		Rectangle tab = onEdt(() -> tabs.getBoundsAt(save));
		// Pressing inside the tab's bounds selects the SAVE IMAGES tab.
		mouse(tabs, MouseEvent.MOUSE_PRESSED, tab.x + 5, tab.y + 5, InputEvent.BUTTON1_DOWN_MASK, 1);
		JScrollPane text = find(help, JScrollPane.class, null);
		// Polls until a text area exists, then climbs two parents from the text area to its scroll
		// pane.
		while (find(text, JTextArea.class, null) == null) {
			text = find(help, JTextArea.class, null) == null ? null : (JScrollPane) find(help, JTextArea.class, null)
					.getParent().getParent();
		}
		assertTrue(find(text, JTextArea.class, null).getText().contains("Used to save the selected Image"));
		// The tab's title sits on the outermost border of two nested CompoundBorders.
		TitledBorder title = (TitledBorder) ((CompoundBorder) ((CompoundBorder) text.getBorder()).getOutsideBorder())
				.getOutsideBorder();
		assertEquals("  SAVE IMAGES                  *", title.getTitle());

		clickMenu(app, "Help", "Legal Disclaimer");
		assertTrue(find(window("MediMatrix Eye_Viewer_Licence"), JTextArea.class, null).getText()
				.contains("LICENSE GRANT"));
		clickMenu(app, "Help", "About");
		assertTrue(message("MediMatrix Eye").contains("Release MediMatrix Eye 5.7.0"));
	}

	@Test
	public void closeSavesTheWindowBoundsAndEndsTheWindow() throws Exception {
		// Starts the real entry point, so closing the window runs the application's own shutdown
		// path.
		DICOMApplication.main(new String[] { "t" });
		app = DICOMApplication.getInstance();
		onEdt(() -> {
			app.setBounds(15, 25, 900, 650);
			return null;
		});
		clickMenu(app, "File", "Close");
		// Disposal happens after the menu action returns, hence the wait.
		waitFor(() -> !app.isDisplayable());
		Properties saved = settings("Export.properties");
		assertEquals("15", saved.getProperty("WindowX"));
		assertEquals("25", saved.getProperty("WindowY"));
		assertEquals("900", saved.getProperty("WindowWidth"));
		assertEquals("650", saved.getProperty("WindowHeight"));
		assertNull(DICOMApplication.getInstance());
		assertFalse(app.isDisplayable());
	}
}
