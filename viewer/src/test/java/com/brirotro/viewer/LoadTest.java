/*
 * Checks that the viewer builds its patient, study, series and image tree from files given at
 * start and from a folder opened later. One run starts the viewer with duplicates, a non-DICOM
 * file, a file with unreadable pixels, an anonymous patient and a second study. It compares the
 * whole tree with the text from tree(), then checks the first leaf, the image shown and the leaf
 * icons. Finally it opens a folder whose nested file adds a fourth patient. The viewer is static
 * shared state, so tearDown closes it after the test.
 */
package com.brirotro.viewer;

import static com.brirotro.viewer.ViewerSupport.clickMenu;
import static com.brirotro.viewer.ViewerSupport.close;
import static com.brirotro.viewer.ViewerSupport.find;
import static com.brirotro.viewer.ViewerSupport.folder;
import static com.brirotro.viewer.ViewerSupport.onEdt;
import static com.brirotro.viewer.ViewerSupport.start;
import static com.brirotro.viewer.ViewerSupport.tree;
import static com.brirotro.viewer.ViewerSupport.waitForPatients;
import static com.brirotro.viewer.ViewerSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

import treePanel.TreeManager;
import treePanel.TreeNodeInfo;

public class LoadTest {

	private DICOMApplication app;

	@After
	public void tearDown() throws Exception {
		close(app);
	}

	@Test
	public void loadsEachDicomFileOnceAsPatientStudySeriesImage() throws Exception {
		File dir = folder("load");
		// Two levels down, so d.dcm is reached only by the folder opened at the end and does not
		// count toward the three patients expected at start.
		File nested = new File(dir, "folder/inner");
		nested.mkdirs();
		File a = new TestDicom().write(new File(dir, "a.dcm"));
		TestDicom multi = new TestDicom();
		multi.sopUid = "1.2.3.1.1.2";
		multi.instance = 2;
		multi.frames = 3;
		File m = multi.write(new File(dir, "multi.dcm"));
		TestDicom other = TestDicom.patient("Jane Roe", "P2", 2);
		File b = other.write(new File(dir, "b.dcm"));
		TestDicom anonymous = TestDicom.patient(null, "P3", 3);
		File n = anonymous.write(new File(dir, "anonymous.dcm"));
		// A byte copy of a.dcm with the same SOP UID, which, like the second listing of a's path,
		// must not add another leaf.
		File copy = new File(dir, "copy.dcm");
		Files.copy(a.toPath(), copy.toPath());
		File text = new File(dir, "notes.txt");
		Files.write(text.toPath(), "not DICOM".getBytes());
		TestDicom inFolder = TestDicom.patient("Ann Lee", "P4", 4);
		inFolder.write(new File(nested, "d.dcm"));
		// a second study of John Doe, loaded last: the studies are sorted by their UIDs
		TestDicom earlier = new TestDicom();
		earlier.studyUid = "1.2.3.0";
		earlier.seriesUid = "1.2.3.0.1";
		earlier.sopUid = "1.2.3.0.1.1";
		File e = earlier.write(new File(dir, "earlier.dcm"));
		// DICOM whose pixels cannot be read: no leaf, like a file that is not DICOM
		TestDicom broken = TestDicom.patient("Pixel Less", "P5", 5);
		broken.pixelCount = 100;
		File p = broken.write(new File(dir, "broken.dcm"));

		// Nine paths but three patients: P1 gets a, multi and earlier, then P2 and P3; copy, text,
		// the repeated a and broken add nothing.
		app = start(3, a.getPath(), m.getPath(), b.getPath(), n.getPath(), copy.getPath(), text.getPath(),
				a.getPath(), p.getPath(), e.getPath());
		// Patients read name:ID and studies date :description; "Image 2,3" pairs multi's instance
		// number 2 with its 3 frames.
		assertEquals("Anonymous-0:P3\n  20200101 :Study 3.1\n    OT:1:1\n      Image 1: \n"
				+ "Doe, John:P1\n  20200101 :Study 1.2.3.0\n    OT:1:1\n      Image 1: \n"
				+ "  20200101 :Study 1.2.3.1\n    OT:1:1\n      Image 1: \n      Image 2,3: \n"
				+ "Roe, Jane:P2\n  20200101 :Study 2.1\n    OT:1:1\n      Image 1: \n", tree());
		// A file that is not DICOM gives no tree node at all.
		assertNull(TreeManager.getInstance().createTreeNode(Files.write(new File(dir, "more.txt").toPath(),
				"not DICOM either".getBytes()).toFile()));
		final DefaultMutableTreeNode first = DICOMApplication.getTreeControlPanel().getRootNode().getFirstLeaf();
		// The first leaf in the sorted tree is the anonymous patient's image, and the active panel
		// shows that same file.
		assertEquals(n, ((TreeNodeInfo) first.getUserObject()).getDiskPath());
		assertEquals(n, app.getActiveImagePanel().getCurrentDicomReaderUtil().getDiskPath());
		Enumeration<?> nodes = DICOMApplication.getTreeControlPanel().getRootNode().depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// The parent check leaves out the root, which would itself count as a leaf when the
			// tree is empty.
			if (node.isLeaf() && node.getParent() != null) {
				assertEquals(50, ((TreeNodeInfo) node.getUserObject()).getTreeIcon().getIconWidth());
			}
		}

		clickMenu(app, "File", "Open");
		final Window dialog = window("Open");
		final File folder = new File(dir, "folder");
		onEdt(new Callable<Object>() {
			public Object call() {
				JFileChooser chooser = find(dialog, JFileChooser.class, null);
				chooser.setSelectedFiles(new File[] { folder });
				chooser.approveSelection();
				return null;
			}
		});
		// Four patients only once the folder's nested inner/d.dcm has been found and loaded.
		waitForPatients(4);
		// Index 2 places the new patient between P1's and P2's entries in the sorted list.
		assertEquals("Lee, Ann:P4", DICOMApplication.getTreeControlPanel().getRootNode().getChildAt(2).toString());
	}
}
