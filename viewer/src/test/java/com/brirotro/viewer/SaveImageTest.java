/*
 * Drives the Image Converter dialog behind File > Save Image and checks what it writes. The first
 * test saves a three-frame image as PNGs at a requested size, then as a DICOM copy that keeps
 * every frame's pixels, reopens that copy in the viewer, and checks that a 12-bit image keeps Bits
 * Stored and its raw 16-bit values. The second test walks the dialog's checks in order: missing
 * output folder, missing name, non-numeric size, and a DICOM copy whose frames cannot all be read.
 * Each step opens a fresh dialog through converter() and reads the result from the message dialog
 * that follows.
 */
package com.brirotro.viewer;

import static com.brirotro.viewer.ExportTest.pixels;
import static com.brirotro.viewer.ExportTest.read;
import static com.brirotro.viewer.ViewerSupport.click;
import static com.brirotro.viewer.ViewerSupport.clickMenu;
import static com.brirotro.viewer.ViewerSupport.close;
import static com.brirotro.viewer.ViewerSupport.find;
import static com.brirotro.viewer.ViewerSupport.findAll;
import static com.brirotro.viewer.ViewerSupport.folder;
import static com.brirotro.viewer.ViewerSupport.home;
import static com.brirotro.viewer.ViewerSupport.message;
import static com.brirotro.viewer.ViewerSupport.onEdt;
import static com.brirotro.viewer.ViewerSupport.settings;
import static com.brirotro.viewer.ViewerSupport.start;
import static com.brirotro.viewer.ViewerSupport.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.TagFromName;

import fr.apteryx.imageio.dicom.DicomReader;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

public class SaveImageTest {

	private DICOMApplication app;

	@After
	public void tearDown() throws Exception {
		close(app);
	}

	/** Opens File > Save Image and fills its name, width and height fields. */
	private Window converter(final String name, final String width, final String height) throws Exception {
		clickMenu(app, "File", "Save Image");
		final Window converter = window("Image Converter");
		onEdt(new Callable<Object>() {
			public Object call() {
				// Text fields are in component order: 0 is the file name, 1 the output folder (set
				// directly further down), 2 the height and 3 the width.
				List<JTextField> fields = findAll(converter, JTextField.class);
				fields.get(0).setText(name);
				fields.get(2).setText(height);
				fields.get(3).setText(width);
				return null;
			}
		});
		return converter;
	}

	@Test
	public void savesEveryFrameAtTheGivenSizeAndADicomCopy() throws Exception {
		File dir = folder("save");
		final File out = folder("save-out");
		TestDicom multi = new TestDicom();
		multi.frames = 3;
		File source = multi.write(new File(dir, "multi.dcm"));
		app = start(1, source.getPath());

		final Window converter = converter("shot", "128", "128");
		// Browse opens a chooser titled "Open", whose approved folder fills the output location
		// used by Convert.
		click(find(converter, JButton.class, "Browse"));
		final Window chooser = window("Open");
		onEdt(new Callable<Object>() {
			public Object call() {
				JFileChooser files = find(chooser, JFileChooser.class, null);
				files.setSelectedFile(out);
				files.approveSelection();
				return null;
			}
		});
		click(find(converter, JButton.class, "Convert"));
		assertEquals("Conversion Successful", message("Success"));
		// One PNG per frame, named name_index from 0, each scaled to 128 by 128.
		for (int i = 0; i < 3; i++) {
			BufferedImage frame = ImageIO.read(new File(out, "shot_" + i + ".png"));
			assertEquals(128, frame.getWidth());
			assertEquals(128, frame.getHeight());
		}
		// The chosen output folder is stored under the key Path in a.properties in the home
		// folder.
		assertEquals(out.getPath(), settings("a.properties").getProperty("Path"));

		// The DCM option writes one multi-frame file named after the name field rather than one
		// file per frame.
		click(find(converter, JRadioButton.class, "DCM"));
		click(find(converter, JButton.class, "Convert"));
		assertEquals("Conversion Successful", message("Success"));
		DicomReader copy = read(new File(out, "shot.dcm"));
		DicomReader original = read(source);
		assertEquals(3, copy.getNumImages(true));
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(pixels(original.read(i)), pixels(copy.read(i)));
		}
		// Restarting on the copy checks that the viewer reads all 3 frames back, shown as "Image
		// 1,3".
		close(app);
		app = start(1, new File(out, "shot.dcm").getPath());
		assertEquals("Image 1,3: ", DICOMApplication.getTreeControlPanel().getRootNode().getFirstLeaf().toString());

		TestDicom twelve = new TestDicom();
		twelve.bits = 16;
		twelve.stored = 12;
		File deep = twelve.write(new File(dir, "twelve.dcm"));
		close(app);
		app = start(1, deep.getPath());
		// This dialog has no Browse step, so the output folder is typed straight into field 1.
		final Window second = converter("deep", "64", "64");
		onEdt(new Callable<Object>() {
			public Object call() {
				findAll(second, JTextField.class).get(1).setText(out.getPath());
				return null;
			}
		});
		click(find(second, JRadioButton.class, "DCM"));
		click(find(second, JButton.class, "Convert"));
		assertEquals("Conversion Successful", message("Success"));
		AttributeList source12 = new AttributeList();
		source12.read(deep.getPath());
		AttributeList copy12 = new AttributeList();
		copy12.read(new File(out, "deep.dcm").getPath());
		// BitsStored defaults to 0 if missing, so a copy that dropped the attribute fails here
		// rather than passing.
		assertEquals(12, Attribute.getSingleIntegerValueOrDefault(copy12, TagFromName.BitsStored, 0));
		// The raw 16-bit words are compared, so any rescaling of the 12-bit values would show up.
		assertArrayEquals(source12.get(TagFromName.PixelData).getShortValues(),
				copy12.get(TagFromName.PixelData).getShortValues());
	}

	@Test
	public void anEmptyNameOrANonNumericSizeIsRefused() throws Exception {
		// With no saved Path the output field starts empty, so the first Convert trips the
		// location check.
		new File(home(), "a.properties").delete();
		File source = new TestDicom().write(new File(folder("save-errors"), "a.dcm"));
		app = start(1, source.getPath());
		Window converter = converter("", "32", "32");
		click(find(converter, JButton.class, "Convert"));
		assertEquals("Please input an output location", message("Error"));
		converter.dispose();

		// The name is empty and the width is not a number, but only the name error is expected
		// first, since the folder is now filled in.
		final Window second = converter("", "wide", "32");
		onEdt(new Callable<Object>() {
			public Object call() {
				findAll(second, JTextField.class).get(1).setText(home().getPath());
				return null;
			}
		});
		click(find(second, JButton.class, "Convert"));
		assertEquals("Please input a file name", message("Error"));
		onEdt(new Callable<Object>() {
			public Object call() {
				findAll(second, JTextField.class).get(0).setText("shot");
				return null;
			}
		});
		click(find(second, JButton.class, "Convert"));
		// With the name set, the non-numeric width "wide" is what remains to be refused.
		assertEquals("Please Supply the valid numerical inputs", message("Error"));

		// a DICOM copy whose frames cannot all be read is reported, not called successful
		TestDicom partial = new TestDicom();
		partial.frames = 3;
		// Pixel data for just one 64 by 64 frame while three frames are declared, so frames 2 and
		// 3 have no data.
		partial.pixelCount = partial.rows * partial.columns;
		File broken = partial.write(new File(home(), "save-errors/partial.dcm"));
		second.dispose();
		close(app);
		app = start(1, broken.getPath());
		// Width and height are left empty for this DICOM copy.
		final Window third = converter("partial", "", "");
		onEdt(new Callable<Object>() {
			public Object call() {
				findAll(third, JTextField.class).get(1).setText(home().getPath());
				return null;
			}
		});
		click(find(third, JRadioButton.class, "DCM"));
		click(find(third, JButton.class, "Convert"));
		assertEquals("Please inpit the valid Image name and path !", message("Error"));
		// Gives a late Success dialog time to appear, so that its absence is checked rather than
		// raced.
		Thread.sleep(500);
		for (Window w : Window.getWindows()) {
			assertFalse(w.isShowing() && w instanceof JDialog && "Success".equals(((JDialog) w).getTitle()));
		}
		third.dispose();
	}
}
