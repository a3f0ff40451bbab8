/*
 * Builds the main viewer window: a split pane with a tree control on the left, a grid of image
 * panels on the right, and a toolbar strip on top taken from the shared ToolBarPanel instance. The
 * constructor registers image-reader plugins, builds the panels, clears two temporary folders,
 * restores or creates the window bounds in an Export.properties file in the user's home directory,
 * and passes any file arguments to the tree loader. Static fields hold the one application, its
 * tree, its screen panel and the active image panel, so other classes reach them through
 * getInstance and the static getters. Moving or resizing rewrites the properties file, focus on an
 * image panel makes it active and rebuilds the toolbar, and closing stops threads, saves state and
 * nulls the statics.
 */
package com.brirotro.viewer;

import SyleVia.CacheDataMap;

import ViewerController.ICEpdfRender;
import ViewerController.ImagePanel;

import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;
import fr.apteryx.imageio.dicom.Plugin;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import treePanel.DicomReaderUtil;
import treePanel.TreeControlPanel;
import treePanel.TreeManager;

/**
 * Main class to include all the Application components.
 * 
 */
public class DICOMApplication extends JFrame implements FocusListener,
		WindowListener, WindowStateListener {

	/**
	 * Window title, applied in the constructor.
	 */
	private final String DICOM_NAME = "MediMatrix Eye";

	/**
	 * Position and size of the image panel that last gained focus, recorded in focusGained and
	 * exposed by the panel getters.
	 */
	private int mPanelX, mPanelY, mPanelHeight, mPanelWidth;

	/**
	 * mClickCount cycles through setClickCount, splitDividerLoc caches the divider position, and
	 * the mWindow fields mirror the frame bounds written to the properties file.
	 */
	private int mClickCount, splitDividerLoc, mWindowX, mWindowY,
			mWindowWidth, mWindowHeight;

	/**
	 * Stored by createImagePanels and reapplied to every panel that later becomes active, in
	 * updateScreen and focusGained.
	 */
	private boolean mViewportSelect;

	/**
	 * Grid that holds the image panels; replaced in buildPanel and nulled in windowClosing.
	 */
	private static JPanel sScreenPanel;

	/**
	 * Top strip of the content pane; emptied and refilled with the shared toolbar panel whenever
	 * the active panel changes.
	 */
	private JPanel mImageToolBarPanel;

	private JToolBar mImageToolBar;

	public JSplitPane mSplitPane;

	private static DICOMApplication sDicomApplication;

	public DicomReaderUtil mDicomMetaReader;

	private static TreeControlPanel sTree;

	private TreePath mTreePath;

	/**
	 * Panel that the toolbar and tree currently target: the first panel after each rebuild, then
	 * whichever panel gains focus.
	 */
	private static ImagePanel sActiveScreen;

	/**
	 * Panels from the latest createImagePanel call, in grid order; windowClosing nulls its entries
	 * in place.
	 */
	public ImagePanel[] mImagePanels;

	/**
	 * Image, tree path and reader kept by setCurrntImage so createImagePanels can show the same
	 * image again after rebuilding the layout.
	 */
	private BufferedImage mPanelCurrntimage;

	private CacheDataMap mDicomMap = new CacheDataMap(60);

	/**
	 * Classpath folder for icons; the window icon dicom32.png is loaded from it.
	 */
	private static final String sIconpath = "/resources/newResources/";

	/**
	 * Set true in windowClosing and never reset in this class.
	 */
	public static boolean isWindowclosed;

	/**
	 * At most one PDF frame is kept: an open one is closed before another opens, and on closeTree
	 * and windowClosing.
	 */
	private ICEpdfRender mPdfFileFrame;

	/**
	 * Creates an instance of the Application and sets all the values. A first
	 * argument "t" makes the window dispose on close; other arguments are
	 * loaded as files.
	 */
	public DICOMApplication(String[] path) {
		// Published before buildPanel runs so getInstance already returns this frame while the
		// panels are created; buildPanel sets it again.
		sDicomApplication = this;
		this.setTitle(DICOM_NAME);
		Plugin.setLicenseKey("YOUR_LICENSE_KEY");

		// Rescans the classpath so a reader for the "dicom" format is registered before
		// getPdfMetadata asks ImageIO for one.
		ImageIO.scanForPlugins();
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				DICOMApplication.class.getResource(sIconpath + "dicom32.png")));
		// A first argument "t" disposes only this frame on close, leaving the process running; any
		// other case exits the JVM on close.
		if (path.length != 0) {
			if (path[0].equals("t")) {
			
				this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			}
			else{
				this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		} else {
			this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}

		addWindowStateListener(this);
		addWindowListener(this);
		buildPanel();
		// Runs after the window is built and visible, so leftovers from earlier sessions are
		// removed at each start.
		deleteTemporaryFolders();
		String pathToOtoput = System.getProperty("user.home")
				+ "/Export.properties";
		File file = new File(pathToOtoput);
		// An existing file supplies the saved bounds, which replace the maximized state set in
		// buildPanel; a missing or non-numeric key throws, is printed, and setWindowPosition is
		// skipped.
		if (file.exists()) {
			try {
				Properties prop = new Properties();
				InputStream in = new FileInputStream(file);
				prop.load(in);
				in.close();
				mWindowX = Integer.parseInt(prop.getProperty("WindowX"));
				mWindowY = Integer.parseInt(prop.getProperty("WindowY"));
				mWindowWidth = Integer.parseInt(prop.getProperty("WindowWidth"));
				mWindowHeight = Integer.parseInt(prop
						.getProperty("WindowHeight"));
				setWindowPosition();
			} catch (Exception ex) {
				System.out.println(ex);
			}
		} else {

			// With no file yet, one is created holding the default server values, zero window
			// bounds and the default PDF window bounds.
			try {
				File file1 = new File(System.getProperty("user.home")
						+ "/Export.properties");
				String calledTtle = "LOCALSERVER";
				String callingTtle = "SERVER";
				String ipAddress = "127.0.0.1";
				String portNo = "104";
				int windowX = 0;
				int windowY = 0;
				int windowWidth = 0;
				int windowHeight = 0;
				int PDFX = 212;
				int PDFY = 100;
				int PDFHEIGHT = 600;
				int PDFWIDTH = 714;
				if (!file1.exists()) {
					file1.createNewFile();
				} else {
					try {
						Properties prop = new Properties();
						InputStream in = new FileInputStream(file);
						prop.load(in);
						calledTtle = prop.getProperty("calledTtle");
						callingTtle = prop.getProperty("callingTtle");
						ipAddress = prop.getProperty("ipAddress");
						portNo = prop.getProperty("portNo");
						windowX = Integer.parseInt(prop.getProperty("WindowX"));
						windowY = Integer.parseInt(prop.getProperty("WindowY"));
						windowWidth = Integer.parseInt(prop
								.getProperty("WindowWidth"));
						windowHeight = Integer.parseInt(prop
								.getProperty("WindowHeight"));
					} catch (Exception e1) {

					}
				}
				// Each key is written as a newline-prefixed key=value line, a form Properties.load
				// reads back in the branch above and in setStateFile.
				FileOutputStream stream = new FileOutputStream(file1);
				stream.write(("\ncalledTtle=" + calledTtle).getBytes());
				stream.write(("\ncallingTtle=" + callingTtle).getBytes());
				stream.write(("\nipAddress=" + ipAddress).getBytes());
				stream.write(("\nportNo=" + portNo).getBytes());
				stream.write(("\nWindowX=" + windowX).getBytes());
				stream.write(("\nWindowY=" + windowY).getBytes());
				stream.write(("\nWindowWidth=" + windowWidth).getBytes());
				stream.write(("\nWindowHeight=" + windowHeight).getBytes());
				stream.write(("\nPDFWindowX=" + PDFX).getBytes());
				stream.write(("\nPDFWindowY=" + PDFY).getBytes());
				stream.write(("\nPDFWindowHeight=" + PDFHEIGHT).getBytes());
				stream.write(("\nPDFWindowWidth=" + PDFWIDTH).getBytes());
				stream.write(("\nPDFWindowX=" + PDFX).getBytes());
				stream.write(("\nPDFWindowY=" + PDFY).getBytes());
				stream.flush();
				stream.close();

			} catch (Exception e1) {
			}
		}
		// Every move or resize records the new bounds and rewrites the properties file through
		// findWindowPosition.
		this.addComponentListener(new ComponentAdapter() {
			public void componentMoved(ComponentEvent e) {
				findWindowPosition();
			}
			public void componentResized(ComponentEvent e) {
				findWindowPosition();
			}
		});
		// Files are loaded only when the first argument is not "t"; with "t" first, no argument is
		// loaded at all.
		int length = path.length;
		if (length != 0) {
			if (!path[0].equals("t")) {
				processForCommandLineArgument(path);
			}
		}

	}

	/**
	 * @param path
	 *            file paths; it creates instances of File and calls the main
	 *            logic to read all files and create tree nodes and data set
	 */
	private void processForCommandLineArgument(String[] path) {
		int length = path.length;
		File[] pathFile = new File[length];
		for (int i = 0; i < length; i++) {
			File filePath = new File(path[i]);
			pathFile[i] = filePath;
		}
		// Loading runs on ToolBarPanel's loader thread; if no ToolBarPanel instance exists the
		// arguments are dropped.
		ToolBarPanel toolPanel = ToolBarPanel.getInstance();
		if (toolPanel != null) {
			toolPanel.initiateTreeLoaderThread(pathFile, false);
		}
	}

	/**
	 * Called when the window is moved or resized
	 */
	private void findWindowPosition() {
		Rectangle bounds = this.getBounds();
		mWindowX = (int) bounds.getX();
		mWindowY = (int) bounds.getY();
		mWindowWidth = (int) bounds.getWidth();
		mWindowHeight = (int) bounds.getHeight();
		// The active panel's drawing click count is reset to 0 before the new bounds are saved.
		getActiveImagePanel().setClickCountForDrawing(0);
		setStateFile();

	}

	/**
	 * setting the window 's X Y width and height on startup initialization
	 * process
	 */
	private void setWindowPosition() {
		this.setSize(mWindowWidth, mWindowHeight);
		this.setLocation(mWindowX, mWindowY);
	}

	/**
	 * While window state changed in form of resize or drag we call this method
	 * to save current X y handle etc. point to UI. It needed to re-open on that
	 * case
	 */
	private void setStateFile() {
		// Rewrites the whole file: server keys and PDF window keys come from the existing file, or
		// the defaults above when missing, while the window keys take the current frame bounds;
		// for example an existing portNo=11112 with the frame now at x=40 writes portNo=11112 and
		// WindowX=40.
		try {
			String pathToOtoput = System.getProperty("user.home")
					+ "/Export.properties";
			File file = new File(pathToOtoput);
			String calledTtle = "LOCALSERVER";
			String callingTtle = "SERVER";
			String ipAddress = "127.0.0.1";
			String portNo = "104";
			String PDFX = "212";
			String PDFY = "100";
			String PDFHEIGHT = "600";
			String PDFWIDTH = "714";
			// A missing file is created and filled with the defaults plus the current bounds.
			if (!file.exists()) {
				file.createNewFile();
			} else {
				try {
					Properties prop = new Properties();
					InputStream in = new FileInputStream(file);
					prop.load(in);
					in.close();
					// A key missing from the file keeps its default above.
					calledTtle = prop.getProperty("calledTtle", calledTtle);
					callingTtle = prop.getProperty("callingTtle", callingTtle);
					ipAddress = prop.getProperty("ipAddress", ipAddress);
					portNo = prop.getProperty("portNo", portNo);
					PDFX = prop.getProperty("PDFWindowX", PDFX);
					PDFY = prop.getProperty("PDFWindowY", PDFY);
					PDFHEIGHT = prop.getProperty("PDFWindowHeight", PDFHEIGHT);
					PDFWIDTH = prop.getProperty("PDFWindowWidth", PDFWIDTH);
				} catch (Exception e) {

				}
			}
			// FileOutputStream truncates the file, so only the twelve keys written below survive
			// each save.
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(("\ncalledTtle=" + calledTtle).getBytes());
			stream.write(("\ncallingTtle=" + callingTtle).getBytes());
			stream.write(("\nipAddress=" + ipAddress).getBytes());
			stream.write(("\nportNo=" + portNo).getBytes());
			stream.write(("\nWindowX=" + mWindowX).getBytes());
			stream.write(("\nWindowY=" + mWindowY).getBytes());
			stream.write(("\nWindowWidth=" + mWindowWidth).getBytes());
			stream.write(("\nWindowHeight=" + mWindowHeight).getBytes());
			stream.write(("\nPDFWindowX=" + PDFX).getBytes());
			stream.write(("\nPDFWindowY=" + PDFY).getBytes());
			stream.write(("\nPDFWindowHeight=" + PDFHEIGHT).getBytes());
			stream.write(("\nPDFWindowWidth=" + PDFWIDTH).getBytes());
			stream.flush();
			stream.close();

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.WindowStateListener#windowStateChanged(java.awt.event.
	 * WindowEvent)
	 */
	@Override
	public void windowStateChanged(WindowEvent e) {
		int newState = e.getNewState();
		int oldState = e.getOldState();
		Rectangle bounds = this.getBounds();
		int windowHeight = (int) bounds.getHeight();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int screenHeight = screenSize.height;
		// Returning to normal state with no stored X and a frame shorter than half the screen
		// enlarges it; on a 1920x1080 screen a 300-pixel-high frame becomes 1520 wide and 740
		// high, is saved, then applied at the stored X and Y.
		if (newState == JFrame.NORMAL && mWindowX == 0
				&& windowHeight < screenHeight / 2) {
			mWindowWidth = screenSize.width - 400;
			mWindowHeight = screenHeight / 2 + 200;
			setStateFile();
			setWindowPosition();
		}
		// The active panel redraws after every state change, whether or not the bounds were
		// altered.
		if (sActiveScreen != null) {
			sActiveScreen.doFirstDrawing();
			sActiveScreen.doPaint();
		}
	}

	/**
	 * get the Last Screen Divider location; reads it from the split pane when
	 * the stored value is 10 or less
	 * 
	 * @return SplitDivedre Location
	 */
	public int getSplitPaneDividerLocation() {
		// Values of 10 or less count as unset, so the live divider position is read and cached; a
		// stored 5 is replaced by the current location.
		if (splitDividerLoc <= 10) {
			splitDividerLoc = mSplitPane.getDividerLocation();
		}

		return splitDividerLoc;
	}

	/**
	 * Stores the current Divider location of the split pane
	 */
	public void setSplitPaneDividerLocation() {
		this.splitDividerLoc = mSplitPane.getDividerLocation();
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// The loader thread is stopped and cleared, then each panel's playback is stopped before
		// teardown.
		try {
			if (null != ToolBarPanel.getInstance().loaderThread) {
				if (ToolBarPanel.getInstance().loaderThread.isAlive()) {
					ToolBarPanel.getInstance().loaderThread.stop();
					ToolBarPanel.getInstance().loaderThread = null;
				}
			}
			// The array returned here is mImagePanels itself, so its entries are nulled in place.
			// A panel that never played has no playImage thread to stop. A failure anywhere in
			// this block skips the rest of the block but not the teardown below.
			ImagePanel[] imagePanel = DICOMApplication.getInstance()
					.getImagePanels();
			for (int i = 0; i < imagePanel.length; i++) {
				if (imagePanel[i].playImage != null)
					imagePanel[i].playImage.stop();
				imagePanel[i] = null;
			}
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} catch (Exception ea) {
		}
		// Saving the state runs even when the block above failed part-way.
		this.setStateFile();

		closePDFSingleWindow();
		isWindowclosed = true;
		if (sScreenPanel != null) {
			sScreenPanel.removeAll();
		}
		// Each static is emptied of children and nulled so nothing here keeps the closed window's
		// components reachable.
		sScreenPanel = null;
		if (sTree != null) {
			sTree.resetTreeControlPanel();
			sTree.removeAll();
		}
		sTree = null;
		if (sActiveScreen != null) {
			sActiveScreen.removeAll();
		}
		sActiveScreen = null;
		if (sDicomApplication != null) {
			sDicomApplication.removeAll();
		}
		try {
			sDicomApplication.dispose();
		} catch (Exception ex) {
		}
		// Forgetting the TreeManager and ToolBarPanel singletons lets a later DICOMApplication
		// build its tree and toolbar from new instances.
		TreeManager.forgetObject();
		ToolBarPanel.forgetObject();
		sDicomApplication = null;

	}

	/**
	 * Recursively removes the "tempvwr" folder under the system temp directory and the "webi"
	 * folder in the user's home directory.
	 */
	private void deleteTemporaryFolders() {
		File tdtemp = new File(System.getProperty("java.io.tmpdir"),
				"tempvwr");
		if (tdtemp.exists()) {
			deleteDir(tdtemp);
		}

		final String storePath = System.getProperty("user.home") + File.separator + "webi";
		File td = new File(storePath);
		if (td.exists()) {
			deleteDir(td);
		}

	}

	public void windowOpened(WindowEvent e) {
	}

	/**
	 * Deletes depth-first, children before the directory; a plain file skips the loop and is
	 * deleted directly.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			try {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					File file = new File(dir, children[i]);
					boolean success = false;
					if (file.isDirectory()) {
						success = deleteDir(file);
					} else {
						success = file.delete();
						// A file that refuses deletion is made writable for everyone and retried
						// once; a second failure returns false at once, leaving later children in
						// place.
						if (!success) {
							file.setWritable(true, false);
							success = file.delete();
							if (!success) {
								return false;
							}
						}
					}
				}

			} catch (Exception ex) {
			}
		}
		// Fails when the directory still has content, for example after a subdirectory could not
		// be emptied, since those results are not checked.
		return dir.delete();
	}

	/**
	 * 
	 * Initialise builds components and UI panel and create
	 */
	public void buildPanel() {
		// The TreeManager singleton is cleared before the new tree control is built.
		TreeManager.forgetObject();
		sDicomApplication = this;
		mImageToolBarPanel = new JPanel(new BorderLayout(1, 0));
		sScreenPanel = new JPanel(new GridLayout(1, 1));
		createImagePanel(1, getWidth() - 250, getHeight());
		// The tree needs the active panel, so createImagePanel must run first; its parent panel
		// becomes the tree's target.
		sTree = new TreeControlPanel(sActiveScreen.getParentPanel());
		sTree.setMinimumSize(new Dimension(10, 600));
		sTree.setMaximumSize(new Dimension(250, 600));
		sScreenPanel.setMinimumSize(new Dimension(getWidth() - 250, 600));
		mSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, sTree,
				sScreenPanel);
		getContentPane().add(mSplitPane, BorderLayout.CENTER);
		getContentPane().add(mImageToolBarPanel, BorderLayout.NORTH);
		// Packed, then maximized, then shown; the constructor may later override the bounds from
		// the saved file.
		pack();
		this.setExtendedState(JFrame.MAXIMIZED_BOTH);
		this.setVisible(true);
	}

	public static DICOMApplication getInstance() {
		return sDicomApplication;
	}

	public ImagePanel getActiveImagePanel() {
		return sActiveScreen;
	}

	/**
	 * Stores the image selected for rendering on the UI panel
	 * 
	 * @param image
	 *            selecting image as a bufferimage
	 * @param treePath
	 *            path of image for tree node mapping
	 * @param reader
	 *            nesting class for image and for all DICOM header specially
	 *            pixel block.
	 */
	public void setCurrntImage(BufferedImage image, TreePath treePath,
			DicomReaderUtil reader) {
		mPanelCurrntimage = image;
		mTreePath = treePath;
		mDicomMetaReader = reader;
	}

	/**
	 * Finds the file for the stored tree path in TreeManager's path store, reads its metadata and
	 * attaches it to the active panel only when its SOP class equals the single UID compared here.
	 */
	private void getPdfMetadata() {
		DicomMetadata dmd = null;
		Iterator readers = ImageIO.getImageReadersByFormatName("dicom");
		// Takes the first registered reader for "dicom"; scanForPlugins in the constructor is what
		// registers it.
		DicomReader reader = (DicomReader) readers.next();
		reader.addIIOReadWarningListener(new WarningListener());
		String filePth = ((File) TreeManager.getInstance().getPathStoreMap()
				.get(mTreePath)).getAbsolutePath();
		File file = new File(filePth);
		file.setReadOnly();
		file.setReadable(true);
		FileImageInputStream tempFileObj = null;
		try {
			tempFileObj = new FileImageInputStream(file);
			reader.setInput(tempFileObj);
			dmd = reader.getDicomMetadata();
		} catch (Exception ae) {
			try {
				tempFileObj.close();
			} catch (Exception e) {
			}
			return;
		}
		if (dmd != null && "1.2.840.10008.5.1.4.1.1.104.1".equals(dmd.getSOPClass()))
			sActiveScreen.setPDFMetadata(dmd);
		try {
			tempFileObj.close();
		} catch (IOException e) {
		}
	}

	/**
	 * This method is using for creating multiple image for Image hanging
	 * 
	 * @param panelsNo
	 *            Number of Panel to creates
	 * 
	 * @param value
	 *            true lays the panels out in two columns, otherwise one
	 */
	public void createImagePanelForImageHanging(int panelsNo, boolean value) {
		this.getScreenPanel().removeAll();
		this.getScreenPanel().setLayout(
				new GridLayout(1, value ? 2 : 1));
		// Two panels get the frame width minus 125, any other count minus 250; for a 1920-wide
		// frame that is 1795 or 1670.
		int width = (panelsNo == 2) ? (this.getWidth() - 125)
				: (this.getWidth() - 250);
		createImagePanel(panelsNo, width, getHeight());
		this.getScreenPanel().updateUI();
		this.validate();
	}

	/**
	 * This method is using for creating multiple image for normal image
	 * orientation
	 * 
	 * @param panelsNo
	 *            Number of Panel to creates
	 * 
	 * @param value
	 *            for Making View port selected , if not the image get loaded on
	 *            first panel and able to change accordingly
	 * 
	 * @param fittoview
	 *            whether the current image is fitted to the view
	 * 
	 * @param isShowText
	 *            whether the text is shown on the active panel
	 */
	public void createImagePanels(int panelsNo, boolean value,
			boolean fittoview, boolean isShowText) {
		mViewportSelect = value;
		this.getScreenPanel().removeAll();
		this.getScreenPanel().setLayout(
				new GridLayout(1, value ? 2 : 1));
		int width = (panelsNo == 2) ? (this.getWidth() - 125)
				: (this.getWidth() - 250);
		createImagePanel(panelsNo, width, getHeight());
		// The previous metadata is cleared before getPdfMetadata runs, so a stored image that does
		// not match the compared SOP class is shown without it.
		if (mPanelCurrntimage != null) {
			sActiveScreen.setPDFMetadata(null);
			getPdfMetadata();
			sActiveScreen.setImage(mPanelCurrntimage, mTreePath,
					mDicomMetaReader, fittoview);
		}
		// Viewport selection, text display and focus are applied to the new active panel even when
		// no image is stored.
		sActiveScreen.doSelect(value);
		sActiveScreen.showText(isShowText);
		sActiveScreen.setFocusable(true);
		sActiveScreen.repaint();
		this.getScreenPanel().updateUI();
		this.validate();
	}

	/*
	 * Common panel creator sub-method
	 */
	private void createImagePanel(int panelsNo, int width, int height) {

		// panelsNo must be at least 1, because the first array entry is used below without a
		// check.
		sScreenPanel.removeAll();
		mImagePanels = new ImagePanel[panelsNo];
		for (int i = 0; i < panelsNo; i++) {
			ImagePanel imageArea = new ImagePanel(10, 10);
			mImagePanels[i] = imageArea;
			mImagePanels[i].createToolBar();
			mImagePanels[i].setInfoEnable(true);
			mImagePanels[i].setImageSize(width, height);
			mImagePanels[i].addFocusListener(this);
			mImagePanels[i].setShowDicomInfos(true);
			mImagePanels[i].setFocusable(true);
			// With several panels each starts with a blank 11x11 RGB image and no tree path or
			// reader.
			if (panelsNo > 1) {
				mImagePanels[i].setImage(new BufferedImage(11, 11,
						BufferedImage.TYPE_INT_RGB), null, null);
			}
			sScreenPanel.add(mImagePanels[i]);
		}

		// The first panel is selected and made active, and the tree, toolbar and ToolBarPanel are
		// all pointed at it.
		mImagePanels[0].setPanelSelection(true);
		sActiveScreen = mImagePanels[0];
		try {
			mImageToolBarPanel.removeAll();
		} catch (Exception e) {
		}
		if (sTree != null)
			sTree.setImagePanel(sActiveScreen.getParentPanel());
		mImageToolBar = sActiveScreen.createToolBar();
		populateToolBarPanel();
		ToolBarPanel.getInstance().resetImagePanel();
	}

	public JToolBar getToolBarPanel() {
		return mImageToolBar;
	}

	private void populateToolBarPanel() {
		// The shared toolbar panel is removed before being added, so it ends up once in the CENTER
		// slot.
		mImageToolBarPanel.remove(ToolBarPanel.getInstance().getPanel());
		mImageToolBarPanel.add(ToolBarPanel.getInstance().getPanel(),
				BorderLayout.CENTER);
	}

	/**
	 * This method is use to update panel on some re creation or updates on
	 * fly.
	 * 
	 * @param panel
	 *            array of ImagePanel with specific changed
	 */
	public void updateScreen(ImagePanel[] panel) {
		// Replaces the grid content with the given panels but keeps the current active panel, from
		// which the toolbar is rebuilt.
		sScreenPanel.removeAll();
		for (ImagePanel pane : panel)
			sScreenPanel.add(pane);
		sScreenPanel.updateUI();
		sScreenPanel.validate();
		try {
			mImageToolBarPanel.removeAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mImageToolBar = sActiveScreen.createToolBar();
		sActiveScreen.setViewPortVisibal(mViewportSelect);
		sActiveScreen.setPanelSelection(true);
		populateToolBarPanel();
		mImageToolBarPanel.updateUI();
		mImageToolBarPanel.validate();
		mSplitPane.updateUI();
		mSplitPane.validate();
	}

	/**
	 * Stops image playback and closes the current tree, unless the tree is
	 * busy (wait cursor)
	 */
	public void closeTree() {
		try {
			closePDFSingleWindow();
			// A wait cursor on the tree means work is in progress, so the method returns with only
			// the PDF window closed.
			if (sTree.getCursor().getType() == Cursor.WAIT_CURSOR) {
				return;
			}
			ImagePanel[] imPanel = DICOMApplication.getInstance()
					.getImagePanels();
			// Playback threads are stopped and cleared before the previous tree is closed.
			for (int i = 0; i < imPanel.length; i++) {
				if (null != imPanel[i].playImage) {
					imPanel[i].playImage.stop();
					imPanel[i].playImage = null;
				}
			}
			sTree.closePreviousTree();
			System.gc();
		} catch (Exception ea) {
		}

	}

	public void processWindow() {
		// Going through processWindowEvent runs the windowClosing listener and then the frame's
		// default close operation.
		processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	public void openPDFSingleWindow(File file) {
		if (mPdfFileFrame != null) {
			mPdfFileFrame.closeWindow();
			mPdfFileFrame = null;
		}
		// The frame comes from ICEpdfRender's getInstance, and the file is marked read-only before
		// rendering.
		mPdfFileFrame = ICEpdfRender.getInstance();
		file.setReadOnly();
		file.setReadable(true);
		mPdfFileFrame.renderPDF(file.getAbsolutePath());
	}

	private void closePDFSingleWindow() {
		if (mPdfFileFrame != null) {
			mPdfFileFrame.closeWindow();
			mPdfFileFrame = null;
		}
	}

	// {{{{{{{{{ Listener Method }}}}}}}}}//

	@Override
	public void focusGained(FocusEvent fe) {
		try {
			mImageToolBarPanel.removeAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cast holds because this listener is registered only on the image panels built in
		// createImagePanel.
		sActiveScreen = (ImagePanel) fe.getSource();

		mImageToolBar = sActiveScreen.createToolBar();
		sActiveScreen.setViewPortVisibal(mViewportSelect);
		// The focused panel's position and size are kept for the panel getters.
		this.mPanelX = fe.getComponent().getX();
		this.mPanelY = fe.getComponent().getY();
		this.mPanelWidth = sActiveScreen.getWidth();
		this.mPanelHeight = sActiveScreen.getHeight();
		populateToolBarPanel();
		mImageToolBarPanel.updateUI();
		mImageToolBarPanel.validate();
		sTree.setImagePanel(sActiveScreen.getParentPanel());
	}

	@Override
	public void focusLost(FocusEvent fe) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	// ///////////// Getter and Setter Properties ////////////

	public static TreeControlPanel getTreeControlPanel() {
		return sTree;
	}

	public ImagePanel[] getImagePanels() {
		return mImagePanels;
	}

	public DicomReaderUtil getDicomReader() {
		return mDicomMetaReader;
	}

	public int getXPanelPoint() {
		return mPanelX;
	}

	public int getYPanelPoint() {
		return mPanelY;
	}

	public int getPanelWidth() {
		return mPanelWidth;
	}

	public int getPanelHeight() {
		return mPanelHeight;
	}

	public JPanel getScreenPanel() {
		return sScreenPanel;
	}

	public CacheDataMap getDicomMap() {
		return mDicomMap;
	}

	public void setDicomMap(CacheDataMap dicomMap) {
		this.mDicomMap = dicomMap;
	}

	public int getClickCount() {
		return mClickCount;
	}

	public void setClickCount() {
		// Counts 0, 1, 2, then alternates between 1 and 2; only resetClickCount brings it back to
		// 0.
		if (mClickCount == 2) {
			mClickCount = 1;
		} else {
			mClickCount++;
		}
	}

	// Reset clickCount to zero to start calculation
	public void resetClickCount() {
		mClickCount = 0;
	}

	public static void main(String[] args) {
		// The constructor builds and shows the window itself, and the arguments choose the close
		// behaviour and the files to load.
		sDicomApplication = new DICOMApplication(args);
	}

}
