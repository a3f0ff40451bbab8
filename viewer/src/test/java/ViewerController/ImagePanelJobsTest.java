/*
 * Drives a running viewer through the ImagePanel's toolbar buttons, popup menus, mouse drags and
 * keys, then checks the panel's fields and the samples of its current display image. Each test
 * first calls open, which writes a TestDicom, starts the application on it and keeps the active
 * panel. tearDown closes the application after every test. Button clicks, menu items and slider
 * changes go through onEdt so that they run on the Swing event thread. The x and y helpers turn
 * image columns and rows into panel coordinates so that measure clicks land on known pixels, and
 * assertPaintingSettles counts repaint requests to catch a panel that keeps repainting itself.
 */
package ViewerController;

import static com.brirotro.viewer.ExportTest.pixels;
import static com.brirotro.viewer.ExportTest.read;
import static com.brirotro.viewer.ViewerSupport.click;
import static com.brirotro.viewer.ViewerSupport.clickMenu;
import static com.brirotro.viewer.ViewerSupport.close;
import static com.brirotro.viewer.ViewerSupport.drag;
import static com.brirotro.viewer.ViewerSupport.clickAt;
import static com.brirotro.viewer.ViewerSupport.find;
import static com.brirotro.viewer.ViewerSupport.findAll;
import static com.brirotro.viewer.ViewerSupport.folder;
import static com.brirotro.viewer.ViewerSupport.home;
import static com.brirotro.viewer.ViewerSupport.key;
import static com.brirotro.viewer.ViewerSupport.message;
import static com.brirotro.viewer.ViewerSupport.mouse;
import static com.brirotro.viewer.ViewerSupport.onEdt;
import static com.brirotro.viewer.ViewerSupport.openHandles;
import static com.brirotro.viewer.ViewerSupport.settings;
import static com.brirotro.viewer.ViewerSupport.start;
import static com.brirotro.viewer.ViewerSupport.tool;
import static com.brirotro.viewer.ViewerSupport.waitFor;
import static com.brirotro.viewer.ViewerSupport.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brirotro.viewer.DICOMApplication;
import com.brirotro.viewer.TestDicom;

import fr.apteryx.imageio.dicom.DicomReader;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.RepaintManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class ImagePanelJobsTest {

	/**
	 * Modifier masks passed to drag and mouse to say which button is held, so the same gesture can
	 * be tried with either button.
	 */
	private static final int LEFT = InputEvent.BUTTON1_DOWN_MASK;
	private static final int RIGHT = InputEvent.BUTTON3_DOWN_MASK;

	/**
	 * Each test is stopped after 60 seconds, so a wait on cine playback that never ends fails
	 * instead of hanging the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	/**
	 * Set by open. The file is kept so the cine test can read the same frames with its own reader
	 * and compare them with the screen.
	 */
	private DICOMApplication app;
	private ImagePanel panel;
	private File file;

	@After
	public void tearDown() throws Exception {
		// Runs after a failed test too, so one test's window does not stay open into the next.
		close(app);
	}

	/**
	 * Every test calls this first, because the helpers below read panel.
	 */
	private void open(TestDicom image) throws Exception {
		file = image.write(new File(folder("panel"), "image.dcm"));
		app = start(1, file.getPath());
		panel = app.getActiveImagePanel();
	}

	/**
	 * Finds the toolbar button by its tooltip. doClick(0) fires the action without holding the
	 * button down for a visible press.
	 */
	private void press(final String toolTip) throws Exception {
		onEdt(() -> {
			tool(app, toolTip).doClick(0);
			return null;
		});
	}

	private BufferedImage shown() throws Exception {
		return onEdt(() -> panel.mCurrentDisplayImage);
	}

	/**
	 * Measure results are kept only as private text fields, so the tests read them by reflection.
	 * The cast fails if the named field is not a String.
	 */
	private String field(String name) throws Exception {
		Field f = ImagePanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(panel);
	}

	/** Fails if the panel keeps asking to be painted again on its own, as a paint loop does. */
	private void assertPaintingSettles() throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Counts dirty regions for this panel alone and still passes every request on, so painting
		// keeps working while it is counted.
		RepaintManager counting = new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (c == panel) {
					requests.incrementAndGet();
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		};
		// The previous manager is kept so that it can be put back after counting.
		RepaintManager old = onEdt(() -> RepaintManager.currentManager(panel));
		onEdt(() -> {
			RepaintManager.setCurrentManager(counting);
			return null;
		});
		// Repaints caused by the last click may come in during the first 200 ms. Only requests in
		// the next 300 ms are counted, and three or more of them means the panel is still asking
		// for paints on its own.
		Thread.sleep(200);
		int settled = requests.get();
		Thread.sleep(300);
		onEdt(() -> {
			RepaintManager.setCurrentManager(old);
			return null;
		});
		assertTrue(requests.get() - settled < 3);
	}

	/** Panel coordinates of a pixel of the DICOM image. */
	private int x(double column) {
		// The column is scaled by ratioImgX * rectWidth / imageWidth and shifted by offsetX. For
		// example, with offsetX 20, ratioImgX 1, rectWidth 512 and imageWidth 256, column 50 maps
		// to 20 + 50 * 2 = 120.
		return (int) Math.round(panel.offsetX + column * panel.ratioImgX * panel.rectWidth / panel.imageWidth);
	}

	/**
	 * Same scaling for rows, using offsetY, ratioImgY, rectHeight and imageHeight.
	 */
	private int y(double row) {
		return (int) Math.round(panel.offsetY + row * panel.ratioImgY * panel.rectHeight / panel.imageHeight);
	}

	@Test
	public void viewToolsChangeTheDisplayAndResetBringsTheOriginalBack() throws Exception {
		open(new TestDicom());
		int cx = panel.getWidth() / 2;
		int cy = panel.getHeight() / 2;
		int[] original = pixels(shown());

		// The window width rises by exactly the 40-pixel horizontal part of the drag. The 30-pixel
		// vertical part is not asserted.
		press("Window Level");
		int width = panel.mWindowWidth;
		drag(panel, cx, cy, cx + 40, cy + 30, LEFT);
		assertEquals(width + 40, panel.mWindowWidth);
		assertFalse(Arrays.equals(original, pixels(shown())));
		// In window-level mode a right press opens the contrast popup, and its Reset item must
		// bring back the original samples exactly.
		mouse(panel, MouseEvent.MOUSE_PRESSED, cx, cy, RIGHT, 1);
		assertTrue(panel.mContrastPopup.isVisible());
		onEdt(() -> {
			panel.mResetMenu.doClick(0);
			return null;
		});
		assertArrayEquals(original, pixels(shown()));

		press("Zoom Image");
		// A 50-pixel upward drag zooms in, and the up-arrow key then zooms in further from that
		// value.
		drag(panel, cx, cy, cx, cy - 50, LEFT);
		double zoom = panel.mZoomFactor;
		assertTrue(zoom > 1);
		key(panel, KeyEvent.VK_UP);
		assertTrue(panel.mZoomFactor > zoom);

		press("Pan Image");
		int shift = panel.mShiftX;
		drag(panel, cx, cy, cx + 30, cy + 20, LEFT);
		assertEquals(shift + 30, panel.mShiftX);
		// With Window Level chosen, a Ctrl plus left drag still pans: 10 more pixels, so the shift
		// is 30 + 10 = 40 past its start.
		press("Window Level");
		drag(panel, cx, cy, cx + 10, cy, LEFT | InputEvent.CTRL_DOWN_MASK);
		assertEquals(shift + 40, panel.mShiftX);

		press("Magnify Image");
		mouse(panel, MouseEvent.MOUSE_PRESSED, cx, cy, RIGHT, 1);
		assertTrue(panel.mMagnifyPopup.isVisible());
		// paintImmediately makes the panel paint now, before mMagnifyImage is checked.
		onEdt(() -> {
			panel.mMagnifyOneHalfX.doClick(0);
			panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight());
			return null;
		});
		assertEquals(1.5, panel.mMagnifyVal, 0);
		assertNotNull(panel.mMagnifyImage);

		press("Original View");
		// At original view the drawn width is the display image width times the zoom factor,
		// within 0.001.
		assertEquals(shown().getWidth() * panel.mZoomFactor, panel.rectWidth, 0.001);
		press("Fit to View");
		assertTrue(panel.mFitToView);
		// Reset Image undoes the window change, the zoom and the pan made above together.
		press("Reset Image");
		assertEquals(1.0, panel.mZoomFactor, 0);
		assertEquals(0, panel.mShiftX);
		assertArrayEquals(original, pixels(shown()));
	}

	/**
	 * Samples stored in 12 of 16 bits must still reach near the top of the display, above 240, so
	 * the mapping follows the stored bit depth.
	 */
	@Test
	public void aTwelveBitImageShowsItsWholeRange() throws Exception {
		TestDicom twelve = new TestDicom();
		twelve.bits = 16;
		twelve.stored = 12;
		open(twelve);
		assertTrue(Arrays.stream(pixels(shown())).max().getAsInt() > 240);
	}

	@Test
	public void geometryButtonsInvertRotateAndMirrorThePixels() throws Exception {
		TestDicom wide = new TestDicom();
		// 128 columns make the image wider than it is tall, so a rotation visibly swaps width and
		// height.
		wide.columns = 128;
		open(wide);
		BufferedImage before = shown();
		int w = before.getWidth();
		int h = before.getHeight();

		press("Invert Image");
		BufferedImage inverted = shown();
		for (int[] p : new int[][] { { 10, 10 }, { w / 2, h / 3 }, { w - 5, h - 5 } }) {
			int red = (before.getRGB(p[0], p[1]) >> 16) & 0xFF;
			// The expected red is 200 minus the original red, floored at 0. For example, 150
			// becomes 50 and 230 becomes 0.
			assertEquals(Math.max(0, 200 - red), (inverted.getRGB(p[0], p[1]) >> 16) & 0xFF);
		}
		press("Rotate Left");
		BufferedImage left = shown();
		assertEquals(h, left.getWidth());
		assertEquals(w, left.getHeight());
		// A left turn moves source pixel (w - 1 - 7, 3) to (3, 7). With w = 128 that is source
		// column 120.
		assertEquals(inverted.getRGB(w - 1 - 7, 3), left.getRGB(3, 7));
		press("Rotate Right");
		// Rotate Right undoes the left turn, giving back the inverted pixels exactly.
		assertArrayEquals(pixels(inverted), pixels(shown()));
		press("Flip Horizontal");
		assertEquals(inverted.getRGB(w - 1 - 7, 3), shown().getRGB(7, 3));
		press("Flip Vertical");
		// The flips add up: after both, (7, 3) shows the inverted pixel mirrored in column and
		// row.
		assertEquals(inverted.getRGB(w - 1 - 7, h - 1 - 3), shown().getRGB(7, 3));
	}

	@Test
	public void imageFilterSharpensCorrectsGammaAndSmooths() throws Exception {
		open(new TestDicom());
		int cx = panel.getWidth() / 2;
		int cy = panel.getHeight() / 2;
		int[] original = pixels(shown());
		press("Image Filter");
		// In Image Filter mode a right press opens the image popup, whose items open the slider
		// windows found below by title.
		mouse(panel, MouseEvent.MOUSE_PRESSED, cx, cy, RIGHT, 1);
		assertTrue(panel.mImagePopup.isVisible());

		onEdt(() -> {
			panel.mSharpen.doClick(0);
			return null;
		});
		final JSlider sharpen = find(window("SharpenSlider"), JSlider.class, null);
		onEdt(() -> {
			sharpen.setValue(500);
			return null;
		});
		// The press comes after setValue, and the samples must differ from the original once it
		// has happened.
		mouse(sharpen, MouseEvent.MOUSE_PRESSED, 5, 5, LEFT, 1);
		int[] sharpened = pixels(shown());
		assertFalse(Arrays.equals(original, sharpened));

		onEdt(() -> {
			panel.mGammaCorrection.doClick(0);
			return null;
		});
		final JSlider gamma = find(window("GammaSlider"), JSlider.class, null);
		onEdt(() -> {
			gamma.setValue(3);
			return null;
		});
		int[] corrected = pixels(shown());
		assertFalse(Arrays.equals(sharpened, corrected));
		// Index 300 is the first sample of pixel 100 when each pixel has three samples. A gamma of
		// 3 lifts mid tones under max * (v / max) ^ (1 / gamma): a fraction of 0.25 becomes about
		// 0.63.
		assertTrue(corrected[3 * 100] > original[3 * 100]);

		onEdt(() -> {
			panel.mSmooth.doClick(0);
			return null;
		});
		assertFalse(Arrays.equals(corrected, pixels(shown())));
	}

	@Test
	public void measuresDrawLengthAngleAndAreaInMillimetres() throws Exception {
		TestDicom image = new TestDicom();
		image.rows = 256;
		image.columns = 256;
		// A spacing of 0.5 mm per pixel: 100 pixels of line give 50 mm, and 40 by 20 pixels give
		// 800 pixels, or 200 mm².
		image.spacing = "0.5\\0.5";
		open(image);

		press("Line ");
		clickAt(panel, x(50), y(100), 1);
		clickAt(panel, x(150), y(100), 1);
		assertEquals(50, Double.parseDouble(field("lineLength")), 0.5);
		assertEquals("mm", field("unit"));
		assertPaintingSettles();

		press("Angle ");
		int bx = x(100);
		int by = y(100);
		// Clicks go to one arm end, then the vertex, then the other arm end: right of the vertex
		// and straight above it, so 90 degrees. The 60 is in panel pixels, and the angle does not
		// depend on the scale.
		clickAt(panel, bx + 60, by, 1);
		clickAt(panel, bx, by, 1);
		clickAt(panel, bx, by - 60, 1);
		assertEquals(90, Double.parseDouble(field("strAngle")), 0.01);
		assertPaintingSettles();

		press("Rectangle ");
		int[] before = pixels(shown());
		clickAt(panel, x(100), y(100), 1);
		clickAt(panel, x(140), y(120), 1);
		assertEquals(200, Double.parseDouble(field("strArea")), 6);
		assertEquals("mm\u00B2", field("unit"));
		// The rectangle is drawn into the display image itself, so its samples change.
		assertFalse(Arrays.equals(before, pixels(shown())));
		assertPaintingSettles();
	}

	@Test
	public void measuresWithoutPixelSpacingAreInPixels() throws Exception {
		open(new TestDicom());
		press("Line ");
		clickAt(panel, x(10), y(20), 1);
		clickAt(panel, x(40), y(20), 1);
		assertEquals(30, Double.parseDouble(field("lineLength")), 0.5);
		assertEquals("pxl", field("unit"));
		press("Rectangle ");
		clickAt(panel, x(10), y(10), 1);
		clickAt(panel, x(20), y(30), 1);
		assertEquals(200, Double.parseDouble(field("strArea")), 5);
		assertEquals("pxl\u00B2", field("unit"));
	}

	@Test
	public void cinePlaysTheFramesAtTheChosenPaceAndSteps() throws Exception {
		TestDicom multi = new TestDicom();
		multi.frames = 6;
		open(multi);
		DicomReader frames = read(file);
		// This is the starting count of open handles on the file, compared again after the players
		// stop.
		int handles = openHandles(file);
		int cx = panel.getWidth() / 2;
		int cy = panel.getHeight() / 2;

		mouse(panel, MouseEvent.MOUSE_PRESSED, cx, cy, RIGHT, 1);
		assertTrue(panel.mCinePopup.isVisible());
		onEdt(() -> {
			panel.mFrames21.doClick(0);
			return null;
		});
		// The 21-frame pace item sets a 33 ms sleep between frames.
		assertEquals(33, panel.mSleepTime);
		press("Cine");
		// Without auto play, Cine runs once and stops on the last of the six frames, index 5, and
		// the current button falls back to mNullButton.
		waitFor(() -> panel.bStop && panel.mCurrentButton == panel.mNullButton);
		assertArrayEquals(pixels(frames.read(5)), pixels(shown()));

		onEdt(() -> {
			panel.mAutoPlay.doClick(0);
			return null;
		});
		press("Cine");
		Thread.sleep(600);
		assertFalse(panel.bStop);
		int[] first = pixels(frames.read(0));
		// With auto play on, playback is still running after 600 ms and wraps around to show frame
		// 0 again.
		waitFor(() -> Arrays.equals(first, pixels(panel.mCurrentDisplayImage)));
		// Play from the menu takes over from the button's player
		onEdt(() -> {
			panel.mPlay.doClick(0);
			return null;
		});
		Thread.sleep(300);
		onEdt(() -> {
			panel.mPause.doClick(0);
			return null;
		});
		// Pause sets bStop at once. The later sleep lets the players end before the open handles
		// are counted again.
		assertTrue(panel.bStop);
		Thread.sleep(300);
		assertEquals(handles, openHandles(file));
		onEdt(() -> {
			panel.mExitMenu.doClick(0);
			return null;
		});
		// Exit from the cine menu leaves a 233 ms sleep.
		assertEquals(233, panel.mSleepTime);

		// Outside cine, a 10-pixel left drag in two 5-pixel steps moves one frame, from 0 to 1,
		// and the right arrow steps forward one more.
		mouse(panel, MouseEvent.MOUSE_PRESSED, cx, cy, LEFT, 1);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, cx + 5, cy, LEFT, 1);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, cx + 10, cy, LEFT, 1);
		mouse(panel, MouseEvent.MOUSE_RELEASED, cx + 10, cy, LEFT, 1);
		assertArrayEquals(pixels(frames.read(1)), pixels(shown()));
		key(panel, KeyEvent.VK_RIGHT);
		assertArrayEquals(pixels(frames.read(2)), pixels(shown()));
		key(panel, KeyEvent.VK_LEFT);
		assertArrayEquals(pixels(frames.read(2)), pixels(shown()));
	}

	@Test
	public void informationButtonTogglesTheOverlay() throws Exception {
		open(new TestDicom());
		assertTrue(panel.bShowText);
		press("Information");
		assertFalse(panel.bShowText);
		press("Information");
		assertTrue(panel.bShowText);
		assertTrue(panel.bShowDicomInfos);
	}

	@Test
	public void defaultMouseActionDragsDoTheSavedActions() throws Exception {
		// The radio buttons are found in the order they were added: the four left ones, then the
		// four right ones. So index 1 is Left Zoom and index 4 is Right Window Level. A visible
		// index 4 means the right group is on screen.
		open(new TestDicom());
		clickMenu(app, "File", "Default Mouse Action");
		final Window settings = window("Default Mouse Action Setting");
		onEdt(() -> {
			List<JRadioButton> choices = findAll(settings,
					JRadioButton.class);
			assertFalse(choices.get(4).getVisibleRect().isEmpty());
			choices.get(1).setSelected(true);
			choices.get(4).setSelected(true);
			return null;
		});
		click(find(settings, JButton.class, "Save Action"));
		assertEquals("Default mouse settings are changed", message("Info"));
		Properties saved = settings("DefaultAction.properties");
		assertEquals("true", saved.getProperty("LeftZoom"));
		assertEquals("true", saved.getProperty("RightWindowLevel"));
		assertEquals("false", saved.getProperty("LeftWindowLevel"));
		onEdt(() -> {
			settings.dispose();
			return null;
		});

		int cx = panel.getWidth() / 2;
		int cy = panel.getHeight() / 2;
		// After saving, a left drag zooms and a right drag changes the window width by its 25
		// horizontal pixels, following the saved choices.
		drag(panel, cx, cy, cx, cy - 40, LEFT);
		assertTrue(panel.mZoomFactor > 1);
		int width = panel.mWindowWidth;
		drag(panel, cx, cy, cx + 25, cy, RIGHT);
		assertEquals(width + 25, panel.mWindowWidth);
		// The saved properties file must not be held open once the settings are written and read.
		assertEquals(0, openHandles(new File(home(), "DefaultAction.properties")));

		// main builds a separate window with the same title.
		com.brirotro.viewer.DefaultMouseAction.main(new String[0]);
		assertNotNull(window("Default Mouse Action Setting"));
	}
}
