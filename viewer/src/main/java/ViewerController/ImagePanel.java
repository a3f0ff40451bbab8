/*
 * Shows one DICOM image in a Swing panel and handles the interaction on it: pan, zoom, window
 * width and level, a magnifier, stepping through the frames of a multi-frame file, and line, angle
 * and rectangle measurements. The mouse, wheel, focus and key handlers only update shared fields
 * (pointer positions, click state, zoom, shift, window values) and call repaint. paintComponent
 * then recomputes the drawn geometry through setCurrentImagepanelParams, draws the image, the text
 * overlay and the current measurement, and burns finished measurements into mCurrentDisplayImage
 * itself. setImage has to run before most handlers do anything, because several of them return
 * early while the image or reader is null. A double-click either switches between the single-panel
 * and all-panel layouts through the DICOMApplication singleton, or writes an encapsulated PDF to
 * the user's home folder and opens it.
 */
package ViewerController;

import com.brirotro.viewer.DICOMApplication;
import com.brirotro.viewer.WarningListener;

import fr.apteryx.imageio.dicom.DataSet;
import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;
import fr.apteryx.imageio.dicom.Tag;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import selriVex.IconHandler;

import treePanel.DicomReaderUtil;
import treePanel.TreeControlPanel;

/**
 * The panel is its own mouse, motion, wheel and focus listener. These are registered only in
 * createResultImageArea, so a panel built with the no-argument constructor has no listeners, no
 * border and no key handling.
 */
public class ImagePanel extends ToolBar implements MouseListener, MouseMotionListener, MouseWheelListener, FocusListener {
	/**
	 * Drag anchor. Zoom and pan reset it after each event, so every step uses the movement since
	 * the previous event rather than since the press.
	 */
	private int mStartpointY;
	private int mStartpointX;
	/**
	 * Pointer position stored by mouseMoved. Measurement previews follow it, and zoomImage keeps
	 * this point fixed. The default-action and key zoom paths first move it to the panel centre.
	 */
	private int mMouseY;
	private int mMouseX;
	/**
	 * Position of the most recent click. The measurement state machines copy it into the
	 * previous-click or vertex fields at the matching state.
	 */
	private int mMouseClickX;
	private int mMouseClickY;
	/**
	 * First endpoint or corner of the shape being drawn, taken from the click while the click
	 * state is 1.
	 */
	private int mPrevMClickX;
	private int mPrevMClickY;
	/**
	 * Angle vertex, that is, the second click, taken while the angle state is 2.
	 */
	private int mNextclickX;
	private int mNextclickY;
	/**
	 * Numbers the folder a PDF is written to. It grows after each extraction, so repeated
	 * extractions from one panel go to folders 1, 2, 3 and so on under the same parent.
	 */
	private int count = 1;
	private double mXOnZoom;
	private double mYOnZoom;
	/**
	 * Zoom offsets after the last accepted zoom step. They are restored when the zoom factor hits
	 * its floor of 0.01, so a clamped step does not shift the image.
	 */
	private double newZoomX;
	private double newZooomY;
	/**
	 * Rectangle corners in DICOM pixel units, that is, after dividing by ratioImgX and ratioImgY.
	 * The area is computed from these.
	 */
	private double rectX1;
	private double rectX2;
	private double rectY1;
	private double rectY2;
	private double mOldZoomFactor;
	/**
	 * Line endpoints in DICOM pixel units, computed the same way as the rectangle corners.
	 */
	private double x1;
	private double x2;
	private double y1;
	private double y2;
	/**
	 * Millimetres per pixel, filled by drawOriginalPixel. A value of 0.0 on either axis makes
	 * length and area fall back to pixel units.
	 */
	private double pixelSizeX = 0.0;
	private double pixelSizeY = 0.0;
	/**
	 * Magnifier centre in displayed-image pixels. setCurrentImagepanelParams recomputes it from
	 * the drag position on every paint.
	 */
	private double mXinOriginal = 0.0;
	private double mYinOriginal = 0.0;
	private double lengthLine = 0.0;
	/**
	 * Set by isPatientNameExist. While true, paint skips the text overlay and the syncing of the
	 * default-action button. setImageInformation clears it again.
	 */
	private boolean bNullImage;
	private boolean bArc;
	/**
	 * True only for the panel that last gained focus. It draws the red frame and gates drag
	 * handling, and focusGained clears it on every other panel.
	 */
	private boolean panelSelection;
	private String mPatientID;
	private String mPatientName;
	private String mDOB;
	private String mStudyID;
	private String mStudyDesc;
	private String mStudyDate;
	private String mSeriesDesc;
	private String mTreePatientName;
	private String lineLength;
	/**
	 * Unit suffix shared by the line and rectangle tools. It is set while the preview is drawn
	 * (state 2) and read again at state 3, when the label is burned into the image.
	 */
	private String unit = " ";
	private JDialog mParentDialog;
	private DicomMetadata mDicomTableMetaData = null;
	private TreeControlPanel mTreePanel;
	private Cursor CURSOR_DEFAULT = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	/**
	 * When set by createBigArea, setImage forwards every new image to this second panel.
	 */
	private ImagePanel mPanelBigArea;
	/**
	 * A non-null value switches double-click to PDF extraction and makes setImageInformation show
	 * these metadata in the overlay.
	 */
	private DicomMetadata mPDFImageMetaData;
	/**
	 * Formatted results with at most two decimals. They are computed during the preview and the
	 * final step, and drawn by later steps.
	 */
	private String strArea = "";
	private String strAngle = "";
	/**
	 * Label position for the line length. paint draws the label at the value stored by the
	 * previous paint and then updates it, so the label trails the pointer by one repaint.
	 */
	private int mLineXPosition;
	private int mLineYPosition;
	/**
	 * Label position for the rectangle area. It is updated just after drawRectArea uses it, in the
	 * same trailing way as the line label.
	 */
	private int rectAreaX;
	private int rectAreaY;
	
	/**
	 * Builds a working panel of the given size, with border, listeners and key handling.
	 */
	public ImagePanel(int width, int height) {
		createResultImageArea(width, height);
	}

	public ImagePanel() {
	}

	public ImagePanel getParentPanel() {
		return this;
	}

	public DicomMetadata getMDicomTableMetaData() {
		return mDicomTableMetaData;
	}

	public void setViewPortVisibal(boolean mViewportSelect) {
		mButtonViewport.setSelected(mViewportSelect);
	}

	public void setDefaultMouseActionButton(boolean value) {
		bDefaultButtonAction = value;
	}

	public boolean getDefaultMouseActionButtonState() {
		return bDefaultButtonAction;
	}

	/**
	 * Scales the requested size to fit the screen height minus 50 pixels while keeping the aspect
	 * ratio. Example: a 1080-pixel screen and a 2000×1000 request give a factor of 1030/2000 =
	 * 0.515, so the size becomes 515×1030.
	 */
	protected void createResultImageArea(int width, int height) {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK, 1), BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1)));

		Dimension scrnsize = Toolkit.getDefaultToolkit().getScreenSize();

		if (height > scrnsize.height - 50) {
			double factor = (double) (scrnsize.height - 50) / height;
			height = (int) (height * factor);
			width = (int) (width * factor);
		}
		// The extra 10 pixels match the 10-pixel inset that setCurrentImagepanelParams subtracts
		// and adds back as an offset.
		setPreferredSize(new Dimension(width + 10, height + 10));
		setBackground(Color.BLACK);
		setCursor(CURSOR_DEFAULT);
		addFocusListener(this);
		addMouseListener(this);

		// Key events arrive only while the panel has focus. mouseClicked and mouseDragged request
		// focus for that reason.
		ViewerKeyAdapter keyAdapter = new ViewerKeyAdapter();
		addKeyListener(keyAdapter);

		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}

	/**
	 * Called from paintComponent on every repaint while the line tool is current. State 1 records
	 * the start point and x1/y1 and moves to 2. State 2 draws a band to the pointer together with
	 * its length. State 3, set by the second click, draws the finished line into the image.
	 */
	private void drawLine(Graphics g) {
		// With the pointer outside the drawn image, the state steps back by one. A pending state 3
		// becomes a preview again, and the burn-in waits until the pointer is back inside.
		if (!checkLineBoundray(mMouseX, mMouseY)) {
			if (mClickCountForDrawing > 0) {
				mClickCountForDrawing--;
			}
			return;
		}

		Graphics2D g2D = (Graphics2D) g;
		if (mClickCountForDrawing == 1) {
			lineLength = "0";
			mPrevMClickX = mMouseClickX;
			mPrevMClickY = mMouseClickY;
			g2D.setColor(Color.RED);
			BasicStroke stroke = new BasicStroke(2f);
			g2D.setStroke(stroke);
			g2D.drawLine(mPrevMClickX, mPrevMClickY, mMouseX, mMouseY);
			// Maps the pointer from panel pixels to DICOM pixels. Example: a 512-wide image drawn
			// 1024 wide gives a factor of 2, so a pointer at 210 with offset 10 becomes 100, and a
			// ratioImgX of 1 keeps it at 100.
			double factorXX = rectWidth / imageWidth;
			double factorYY = rectHeight / imageHeight;
			double mXPixel = (int) ((mMouseX - offsetX) / factorXX);
			double mYPixel = (int) ((mMouseY - offsetY) / factorYY);
			x1 = mXPixel / ratioImgX;
			y1 = mYPixel / ratioImgY;
			mClickCountForDrawing++;
		} else if (mClickCountForDrawing == 2) {
			unit = "mm";
			double factorXX = rectWidth / imageWidth;
			double factorYY = rectHeight / imageHeight;
			double mXPixel = (int) ((mMouseX - offsetX) / factorXX);
			double mYPixel = (int) ((mMouseY - offsetY) / factorYY);
			x2 = mXPixel / ratioImgX;
			y2 = mYPixel / ratioImgY;
			// Example: differences of 30 and 40 pixels with a spacing of 0.5 mm become 15 and 20
			// mm, which gives a length of 25 mm.
			double xdiff = Math.abs(x1 - x2);
			double ydiff = Math.abs(y1 - y2);
			if (pixelSizeX != 0.0 && pixelSizeY != 0.0) {
				xdiff = (xdiff * pixelSizeX);
				ydiff = (ydiff * pixelSizeY);
			} else {
				unit = "pxl";
			}

			lengthLine = Math.sqrt(xdiff * xdiff + ydiff * ydiff);
			lineLength = String.valueOf(lengthLine);
			// Cuts the text two digits after the point, without rounding: "12.3456" becomes
			// "12.34". With fewer digits, such as "25.0", substring throws and the text is left
			// unchanged.
			int indexOfDecimal = lineLength.indexOf('.');
			indexOfDecimal = indexOfDecimal + 3;
			try {
				lineLength = lineLength.substring(0, indexOfDecimal);
			} catch (Exception e) {
			}

			g2D.setColor(Color.RED);
			BasicStroke stroke = new BasicStroke(1.5f);
			g2D.setStroke(stroke);
			g2D.drawString(lineLength + " " + unit, mLineXPosition, mLineYPosition);
			mLineXPosition = mMouseX;
			mLineYPosition = mMouseY;
			g2D.drawLine(mPrevMClickX, mPrevMClickY, mMouseX, mMouseY);
		} else if (mClickCountForDrawing == 3) {
			g2D.setColor(Color.RED);
			// Draws into the pixels of mCurrentDisplayImage, using image coordinates from
			// getXinOriginalImg and getYinOriginalImg. The line therefore follows later pan and
			// zoom and stays until setImage replaces the image.
			Graphics2D imageGraphics = mCurrentDisplayImage.createGraphics();
			BasicStroke stroke = new BasicStroke(1.5f);
			imageGraphics.setStroke(stroke);
			imageGraphics.setColor(Color.RED);
			Line2D line2D2 = new Line2D.Double(getXinOriginalImg(mPrevMClickX, offsetX), getYinOriginalImg(mPrevMClickY, offsetY), getXinOriginalImg(mMouseClickX, offsetX), getYinOriginalImg(mMouseClickY, offsetY));
			imageGraphics.draw(line2D2);
			Font font = new Font("Arial", Font.BOLD, 15);
			imageGraphics.setFont(font);
			imageGraphics.setColor(Color.YELLOW);
			// The label starts left of the end point by one twentieth of its own x. At x = 400 it
			// starts at 380.
			imageGraphics.drawString(lineLength + " " + unit, (int) (getXinOriginalImg(mMouseClickX, offsetX) - ((getXinOriginalImg(mMouseClickX, offsetX)) / 20.0)), (int) (getYinOriginalImg(mMouseClickY, offsetY)));
			imageGraphics.dispose();
			imageGraphics = null;

			// Drawn into the image once: state 4 paints nothing, and the next click starts anew.
			mClickCountForDrawing++;
			repaint();

		}
	}

	/**
	 * Lets callers reset or set the measurement state. 0 means no shape is in progress.
	 */
	public void setClickCountForDrawing(int count) {
		mClickCountForDrawing = count;
	}

	/**
	 * DICOM Pixel Spacing lists the row spacing first, so index 0 is the vertical size and index 1
	 * the horizontal size. Any exception, including an absent value that leaves a null array,
	 * falls back to Imager Pixel Spacing. If that fails too, the fields keep what they held, which
	 * setImageInformation has just set to 0.0.
	 */
	public void drawOriginalPixel(DicomMetadata dmd) {
		DataSet dataSet = dmd.getDataSet();
		Object object;
		Double[] pixelsize;
		try {
			object = dataSet.getObject(Tag.PixelSpacing);
			pixelsize = (Double[]) object;
			pixelSizeY = pixelsize[0];
			pixelSizeX = pixelsize[1];
		} catch (Exception e) {
			try {
				object = dataSet.getObject(Tag.ImagerPixelSpacing);
				pixelsize = (Double[]) object;
				pixelSizeY = pixelsize[0];
				pixelSizeX = pixelsize[1];
			} catch (Exception e1) {
			}
		}

	}

	/**
	 * The angle state machine. State 1 draws the first arm from the first click to the pointer.
	 * State 2 fixes that arm and draws the second arm from the vertex. State 3 burns both arms and
	 * the interior angle into the image.
	 */
	private void drawAngle(Graphics g) {
		Graphics2D g2D = (Graphics2D) g;
		// Unlike drawLine, leaving the drawn image drops the whole angle back to state 0.
		if (!checkLineBoundray(mMouseX, mMouseY)) {
			mClickCountForDrawing = 0;
			return;
		}
		if (mClickCountForDrawing == 1) {
			mPrevMClickX = mMouseClickX;
			mPrevMClickY = mMouseClickY;
			g2D.setColor(Color.RED);
			g2D.drawLine(mPrevMClickX, mPrevMClickY, mMouseX, mMouseY);
			// The label shows the direction of this arm measured from the x axis, not the interior
			// angle.
			calcAngle(g2D, mPrevMClickX, mPrevMClickY, mMouseX, mMouseY);

		} else if (mClickCountForDrawing == 2) {
			mNextclickX = mMouseClickX;
			mNextclickY = mMouseClickY;
			g2D.setColor(Color.RED);
			Line2D lineAngleFirst = new Line2D.Double(mPrevMClickX, mPrevMClickY, mMouseClickX, mMouseClickY);
			g2D.draw(lineAngleFirst);
			Line2D lineAngleSecond = new Line2D.Double(mNextclickX, mNextclickY, mMouseX, mMouseY);
			g2D.draw(lineAngleSecond);
			calcAngle(g2D, mNextclickX, mNextclickY, mMouseX, mMouseY);
		} else if (mClickCountForDrawing == 3) {
			Graphics2D newg2D = mCurrentDisplayImage.createGraphics();
			BasicStroke stroke = new BasicStroke(1.5f);
			newg2D.setStroke(stroke);
			newg2D.setColor(Color.RED);

			Line2D angleFirstLine = new Line2D.Double(getXinOriginalImg(mPrevMClickX, offsetX), getYinOriginalImg(mPrevMClickY, offsetY), getXinOriginalImg(mNextclickX, offsetX), getYinOriginalImg(mNextclickY, offsetY));
			newg2D.draw(angleFirstLine);
			Line2D angleSecondLine = new Line2D.Double(getXinOriginalImg(mNextclickX, offsetX), getYinOriginalImg(mNextclickY, offsetY), getXinOriginalImg(mMouseClickX, offsetX), getYinOriginalImg(mMouseClickY, offsetY));
			newg2D.draw(angleSecondLine);

			// The interior angle comes from the three click positions in panel coordinates. The
			// Graphics argument is not used for drawing there.
			computeAngleValue(g2D, mPrevMClickX, mPrevMClickY, mNextclickX, mNextclickY, mMouseClickX, mMouseClickY);
			Font font = new Font("Arial", Font.BOLD, 20);
			newg2D.setFont(font);
			newg2D.setColor(Color.YELLOW);

			// The label is placed at the vertex, shifted left by one twentieth of the vertex x,
			// and is followed by a degree sign.
			newg2D.drawString(strAngle + " " + "\u00B0", (int) (getXinOriginalImg(mNextclickX, offsetX) - ((getXinOriginalImg(mNextclickX, offsetX)) / 20.0)), (int) (getYinOriginalImg(mNextclickY, offsetY)));
			mClickCountForDrawing++;
			repaint();
		}
	}

	/**
	 * Computes the interior angle at vertex B between BA and BC, from 0 to 180 degrees, and stores
	 * it in strAngle. Example: A=(10,0), B=(0,0), C=(0,10) gives cross 100 and dot 0, so atan2
	 * returns pi/2, which is 90 degrees.
	 */
	private void computeAngleValue(Graphics2D g, int a_x, int a_y, int b_x, int b_y, int c_x, int c_y) {

		// Get the vectors' coordinates.
		int ba_x = a_x - b_x;
		int ba_y = a_y - b_y;
		int bc_x = c_x - b_x;
		int bc_y = c_y - b_y;

		// Calculate the angle.
		double radians = Math.atan2(ba_x * bc_y - bc_x * ba_y, ba_x * bc_x + ba_y * bc_y) % (2 * Math.PI);

		double degrees = radians * 180.0 / Math.PI;
		// Folds the result into 0 to 180. Example: −90 becomes 270 and then 360 − 270 = 90.
		if (degrees < 0.0) {
			degrees += 360.0;
		}
		if (degrees > 180.0) {
			degrees = 360.0 - degrees;
			bArc = true;
		}
		strAngle = String.valueOf(degrees);

		// The same two-decimal truncation as the line length: the string is cut without rounding,
		// and is left as it is when it has fewer than two decimals.
		int indexOfDecimal = strAngle.indexOf('.');
		indexOfDecimal = indexOfDecimal + 3;
		try {
			strAngle = strAngle.substring(0, indexOfDecimal);
		} catch (Exception e) {
		}

		if (bArc) {
			bArc = false;
		}
	}

	/**
	 * The label is the direction of the vector from (x1, y1) to (x2, y2) in screen coordinates,
	 * where y grows downward, so a pointer straight below the start gives 90. The parameters hide
	 * the x1 and y1 fields, which stay untouched.
	 */
	private void calcAngle(Graphics g, int x1, int y1, int x2, int y2) {
		double diffX = x2 - x1;
		double diffY = y2 - y1;
		double angle = getAngleValue(diffX, diffY);
		angle = angle * 180 / Math.PI;
		String strAngle1 = String.valueOf(angle);
		int indexOfDecimal = strAngle1.indexOf('.');
		indexOfDecimal = indexOfDecimal + 3;
		try {
			strAngle1 = strAngle1.substring(0, indexOfDecimal);
		} catch (Exception e) {
		}
		// The label sits 15 pixels right of and 5 pixels above the pointer.
		g.drawString(strAngle1 + " " + "\u00B0", x2 + 15, y2 - 5);
	}

	/**
	 * Returns the direction in radians from 0 up to 2π, handling the axes and quadrants case by
	 * case. A zero vector gives 0. Example: (−1, 1) gives atan(−1) + π = 3π/4, and (1, −1) gives
	 * −π/4 + 2π = 7π/4.
	 */
	private double getAngleValue(double diffX, double diffY) {
		double angle = 0.0;
		if (diffX == 0) {
			if (diffY == 0) {
				angle = 0.0;
			} else if (diffY > 0) {
				angle = Math.PI / 2.0;
			} else {
				angle = 3.0 * Math.PI / 2.0;
			}
		} else if (diffY == 0) {
			if (diffX > 0) {
				angle = 0.0;
			} else {
				angle = Math.PI;
			}
		} else {
			if (diffX < 0) {
				angle = Math.atan(diffY / diffX) + Math.PI;
			} else if (diffY < 0) {
				angle = Math.atan(diffY / diffX) + 2.0 * Math.PI;
			} else {
				angle = Math.atan(diffY / diffX);
			}
		}
		return angle;

	}

	/**
	 * Works like drawLine: state 1 records the first corner and moves to 2, state 2 previews the
	 * box and its area, and state 3 burns the box into the image. Leaving the drawn image resets
	 * the state to 0.
	 */
	private void drawRectangle(Graphics g) {
		if (!checkLineBoundray(mMouseX, mMouseY)) {
			mClickCountForDrawing = 0;
			return;
		}
		g.setColor(Color.RED);
		if (mClickCountForDrawing == 1) {
			mPrevMClickX = mMouseClickX;
			mPrevMClickY = mMouseClickY;
			g.setColor(Color.RED);
			double factorXXx = rectWidth / imageWidth;
			double factorYYx = rectHeight / imageHeight;
			double mXPixel = (int) ((mMouseX - offsetX) / factorXXx);
			double mYPixel = (int) ((mMouseY - offsetY) / factorYYx);
			rectX1 = mXPixel / ratioImgX;
			rectY1 = mYPixel / ratioImgY;
			// The four sides are drawn as separate lines, so the box is correct whichever way the
			// pointer moves from the first corner.
			g.drawLine(mPrevMClickX, mPrevMClickY, mMouseX, mPrevMClickY);
			g.drawLine(mPrevMClickX, mPrevMClickY, mPrevMClickX, mMouseY);
			g.drawLine(mMouseX, mPrevMClickY, mMouseX, mMouseY);
			g.drawLine(mPrevMClickX, mMouseY, mMouseX, mMouseY);

			mClickCountForDrawing++;
		} else if (mClickCountForDrawing == 2) {
			double factorXXx = rectWidth / imageWidth;
			double factorYYx = rectHeight / imageHeight;
			double mXPixel = (int) ((mMouseX - offsetX) / factorXXx);
			double mYPixel = (int) ((mMouseY - offsetY) / factorYYx);
			rectX2 = mXPixel / ratioImgX;
			rectY2 = mYPixel / ratioImgY;
			g.drawLine(mPrevMClickX, mPrevMClickY, mMouseX, mPrevMClickY);
			g.drawLine(mPrevMClickX, mPrevMClickY, mPrevMClickX, mMouseY);
			g.drawLine(mMouseX, mPrevMClickY, mMouseX, mMouseY);
			g.drawLine(mPrevMClickX, mMouseY, mMouseX, mMouseY);
			drawRectArea(g, rectX1, rectY1, rectX2, rectY2);
			rectAreaX = mMouseX;
			rectAreaY = mMouseY;

		} else if (mClickCountForDrawing == 3) {
			Graphics2D imageGraphics = mCurrentDisplayImage.createGraphics();
			BasicStroke stroke = new BasicStroke(1.5f);
			imageGraphics.setStroke(stroke);
			imageGraphics.setColor(Color.RED);

			// Each side is drawn in image coordinates between the first corner and the final
			// click, so the box stays in place under later pan and zoom.
			imageGraphics.drawLine((int) getXinOriginalImg(mPrevMClickX, offsetX), (int) getYinOriginalImg(mPrevMClickY, offsetY), (int) getXinOriginalImg(mPrevMClickX, offsetX), (int) getYinOriginalImg(mMouseClickY, offsetY));
			imageGraphics.drawLine((int) getXinOriginalImg(mPrevMClickX, offsetX), (int) getYinOriginalImg(mPrevMClickY, offsetY), (int) getXinOriginalImg(mMouseClickX, offsetX), (int) getYinOriginalImg(mPrevMClickY, offsetY));
			imageGraphics.drawLine((int) getXinOriginalImg(mMouseClickX, offsetX), (int) getYinOriginalImg(mMouseClickY, offsetY), (int) getXinOriginalImg(mPrevMClickX, offsetX), (int) getYinOriginalImg(mMouseClickY, offsetY));
			imageGraphics.drawLine((int) getXinOriginalImg(mMouseClickX, offsetX), (int) getYinOriginalImg(mMouseClickY, offsetY), (int) getXinOriginalImg(mMouseClickX, offsetX), (int) getYinOriginalImg(mPrevMClickY, offsetY));

			Font font = new Font("Arial", Font.BOLD, 15);
			imageGraphics.setFont(font);
			imageGraphics.setColor(Color.YELLOW);
			// The label is moved left by one tenth of its x and up by one eightieth of its y,
			// measured in image coordinates.
			imageGraphics.drawString(strArea + unit, (int) (getXinOriginalImg(mMouseClickX, offsetX) - ((getXinOriginalImg(mMouseClickX, offsetX)) / 10.0)), (int) (getYinOriginalImg(mMouseClickY, offsetY) - ((getYinOriginalImg(mMouseClickY, offsetY)) / 80.0)));

			mClickCountForDrawing++;
			repaint();

		}
	}

	/**
	 * Area is |dx| × spacingX × |dy| × spacingY. Example: 100 × 50 pixels at 0.2 mm gives 20 × 10
	 * = 200 mm². The parameters hide the x1, y1, x2 and y2 fields, and the rectangle corners are
	 * passed in. The unit set here is the one state 3 uses later.
	 */
	private void drawRectArea(Graphics g, double x1, double y1, double x2, double y2) {
		double area = 0.0;
		if (pixelSizeX != 0.0 && pixelSizeY != 0.0) {
			unit = "mm\u00B2";
			double length = Math.abs(x1 - x2) * pixelSizeX;
			double width = Math.abs(y1 - y2) * pixelSizeY;
			area = length * width;
		} else {
			unit = "pxl\u00B2";
			double length = Math.abs(x1 - x2);
			double width = Math.abs(y1 - y2);
			area = length * width;
		}
		strArea = String.valueOf(area);
		int indexOfDecimal = strArea.indexOf('.');
		indexOfDecimal = indexOfDecimal + 3;
		try {
			strArea = strArea.substring(0, indexOfDecimal);
		} catch (Exception e) {
		}
		g.setColor(Color.RED);

		g.setFont(new Font(strArea, Font.BOLD, 15));
		g.drawString(strArea + unit, rectAreaX, rectAreaY);

	}

	/**
	 * Click state for line and rectangle: the first click gives 1, paint moves it to 2, and the
	 * second click gives 3, which paint moves to 4 once the shape is drawn into the image. A click
	 * after that starts a new shape. A click while still at 1 does nothing.
	 */
	private void setClickcountForLine() {
		// A finished shape (state 3 or 4) starts over, so this click becomes the first click of a
		// new shape.
		if (mClickCountForDrawing > 2) {
			mClickCountForDrawing = 0;
		}
		if (mClickCountForDrawing == 0) {
			mClickCountForDrawing++;
		} else if (mClickCountForDrawing == 2) {
			mClickCountForDrawing++;
		}
	}

	/**
	 * Angle takes three clicks (0 to 1 to 2 to 3), and paint advances it only from 3 to 4, once the
	 * angle is drawn into the image. State 2 draws the first arm fixed and the second following
	 * the pointer.
	 */
	private void setClickcountForAngle() {
		// After a finished angle, the click that follows starts a new one at state 1.
		if (mClickCountForDrawing > 2) {
			mClickCountForDrawing = 0;
		}
		if (mClickCountForDrawing == 0) {
			mClickCountForDrawing++;
		} else if (mClickCountForDrawing == 1) {
			mClickCountForDrawing++;
		} else if (mClickCountForDrawing == 2) {
			mClickCountForDrawing++;
		}
	}

	/**
	 * Same transitions as the line tool, because drawRectangle itself moves state 1 to 2 during
	 * paint.
	 */
	private void setClickcountForRectangle() {
		if (mClickCountForDrawing > 2) {
			mClickCountForDrawing = 0;
		}
		if (mClickCountForDrawing == 0) {
			mClickCountForDrawing++;
		} else if (mClickCountForDrawing == 2) {
			mClickCountForDrawing++;
		}
	}

	/**
	 * A tool click advances the state of the current measurement tool. A left double-click is
	 * handled only when none of the three measurement tools is current.
	 */
	public void mouseClicked(MouseEvent e) {
		if (mCurrentDisplayImage == null)
			return;
		// Focus is needed for key events and to mark this panel as selected through focusGained.
		requestFocusInWindow();

		mMouseClickX = e.getX();
		mMouseClickY = e.getY();

		if (mCurrentButton.equals(mButtonLine)) {
			setClickcountForLine();
		} else if (mCurrentButton.equals(mButtonAngle)) {
			setClickcountForAngle();
		} else if (mCurrentButton.equals(mButtonRectangle)) {
			setClickcountForRectangle();
		} else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
			handleDoubleClick();
		}
		repaint();
	}

	/**
	 * With PDF metadata set, the table metadata decide whether the PDF is extracted. Otherwise the
	 * application's click count switches layouts: count 1 hides the other panels and shows this
	 * one alone, and count 2 shows all panels again.
	 */
	public void handleDoubleClick() {

		if (mPDFImageMetaData != null) {
			// The SOP class UID that the error message in extractPDF names as Encapsulated PDF
			// Storage.
			if ("1.2.840.10008.5.1.4.1.1.104.1".equals(mDicomTableMetaData.getSOPClass())) {
				extractPDF(mDicomTableMetaData);
				return;
			}
		} else {
			DICOMApplication dicomObject = DICOMApplication.getInstance();
			ImagePanel[] panels = dicomObject.getImagePanels();
			try {
				dicomObject.setClickCount();
				if (dicomObject.getClickCount() == 1) {
					int length = panels.length;
					for (int j = 0; j < length; j++) {
						// The hidden panels lose the application focus listener, so they cannot
						// take over the selection while this panel is shown alone.
						if (!panels[j].equals(this)) {
							panels[j].removeFocusListener(dicomObject);
							panels[j].setVisible(false);
							panels[j].setPanelSelection(false);
						}
					}
					setVisible(true);
					// Doubles the width over the old bounds, and mImageAspect is recomputed so
					// fit-to-view keeps the image shape.
					setBounds(0, 0, this.getWidth() * 2, this.getHeight());
					updateUI();
					mImageAspect = (0D + mCurrentDisplayImage.getHeight()) / (mCurrentDisplayImage.getWidth());
					ImagePanel[] panes = { this };
					// When the divider sits beyond 10 pixels, the tree panel is taken out of the
					// split pane so the image gets the whole width.
					if (DICOMApplication.getInstance().getSplitPaneDividerLocation() > 10) {
						DICOMApplication.getInstance().setSplitPaneDividerLocation();
						DICOMApplication.getInstance().mSplitPane.remove(DICOMApplication.getTreeControlPanel());
					}
					dicomObject.updateScreen(panes);
					// bFirstDrawing makes the next paint centre the image again for the new size.
					bFirstDrawing = true;
				} else if (dicomObject.getClickCount() == 2) {
					int length = panels.length;
					for (int j = 0; j < length; j++) {
						panels[j].addFocusListener(dicomObject);
						panels[j].setVisible(true);
						panels[j].setPanelSelection(false);
					}
					setBounds(dicomObject.getXPanelPoint(), dicomObject.getYPanelPoint(), dicomObject.getPanelWidth(), dicomObject.getPanelHeight());
					mImageAspect = (0D + mCurrentDisplayImage.getHeight()) / (mCurrentDisplayImage.getWidth());
					DICOMApplication.getInstance().getActiveImagePanel().setPanelSelection(true);
					DICOMApplication.getInstance().mSplitPane.invalidate();
					if (DICOMApplication.getInstance().getSplitPaneDividerLocation() > 10) {
						// The tree panel is put back at the saved divider position. The
						// application click count is reset in this branch, so the next
						// double-click maximizes again.
						DICOMApplication.getInstance().mSplitPane.setDividerLocation(DICOMApplication.getInstance().getSplitPaneDividerLocation());
						DICOMApplication.getInstance().mSplitPane.add(DICOMApplication.getTreeControlPanel(), 0);
						DICOMApplication.getInstance().resetClickCount();
					}
					dicomObject.updateScreen(panels);
					bFirstDrawing = true;
				}
			} catch (Exception ae) {
				ae.printStackTrace();
			}
		}

	}

	/**
	 * Deselects the current tool and falls back to the placeholder button, so later equals checks
	 * against tool buttons fail.
	 */
	public void setCurrentButtonFalse() {
		mCurrentButton.setSelected(false);
		mCurrentButton = mUnselectedButton;
	}

	/**
	 * Stores the pointer and repaints to drive the measurement previews. It does this only with a
	 * selected tool and an image at least 20 pixels tall, and it swallows any exception.
	 */
	public void mouseMoved(MouseEvent e) {
		if (mCurrentDisplayImage == null || mReaderUtil == null)
			return;
		try {
			if (!mCurrentButton.isSelected())
				return;
			if (mCurrentDisplayImage.getHeight() < 20)
				return;
			mMouseX = e.getX();
			mMouseY = e.getY();
			// No repaint for pointer moves while the cine tool is current, nor when mFrameNo
			// equals the frame count.
			if (!mCurrentButton.equals(mButtonCine) && mFrameNo != mReaderUtil.getTotalImageCount()) {
				repaint();
			}
		} catch (Exception e1) {

		}
	}

	/**
	 * The wheel does not zoom. Its notch count, negative when rolled away from the user, goes to
	 * the tree panel, which scrolls through the study.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (mCurrentDisplayImage == null || mReaderUtil == null)
			return;
		DICOMApplication.getTreeControlPanel().setScrollOnStudy(e.getWheelRotation());
	}

	/**
	 * Sets both drag anchors. mStartpoint is used for zoom, pan and frame stepping, and m_nLastPt
	 * for window level. The tree node of the shown image is then highlighted.
	 */
	public void mousePressed(MouseEvent e) {
		mStartpointY = e.getY();
		mStartpointX = e.getX();
		m_nLastPtX = e.getX();
		m_nLastPtY = e.getY();
		if (mTreePath == null)
			return;
		if (mTreePanel == null)
			mTreePanel = DICOMApplication.getTreeControlPanel();
		mTreePanel.setHighlightPath(mTreePath);
		// Popup triggers fire on press on some platforms and on release on others, so
		// mouseReleased checks as well.
		if (e.isPopupTrigger()) {
			showPopup(e);
		}
	}

	/**
	 * The default mouse action runs first, even on an unselected panel. The tool branches below
	 * run only on the selected panel with a tree path set and the left button held.
	 */
	public void mouseDragged(MouseEvent e) {
		requestFocusInWindow();
		mDraggedMouseX = e.getX();
		mDraggedMouseY = e.getY();
		if (mButtonDefaultMouseAction.isSelected()) {
			applyDefaultMouseAction(e);
		}
		if (!panelSelection) {
			return;
		}
		try {
			if (mCurrentButton.equals(mButtonCine) && !(mFrameNo == mReaderUtil.getTotalImageCount())) {
				return;
			}
			if (!mButtonCine.isEnabled() && !mCurrentButton.isSelected()) {
				return;
			}
			if (mTreePath == null)
				return;
			if (SwingUtilities.isLeftMouseButton(e)) {
				// Ctrl or the pan tool moves the image. Any other tool runs its own drag action.
				if (!e.isControlDown() && !mCurrentButton.equals(mButtonPan)) {

					if (mCurrentButton.equals(mButtonZoom)) {
						// startY − y is positive when dragging upward, which zooms in by one fixed
						// step per event. Only the sign matters.
						zoomImage(1.0, mStartpointY - e.getY(), e.isShiftDown());
						mStartpointY = e.getY();
						Toolkit toolkit = Toolkit.getDefaultToolkit();
						URL imgURL = IconHandler.class.getResource("/resources/newResources/image_zoomCursor.png");
						Image image = toolkit.getImage(imgURL);
						Point hotSpot = new Point(0, 0);
						Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Zoom");
						this.setMouseCursor(cursor);
					} else if (mCurrentButton.equals(mButtonMagnify)) {
						Toolkit toolkit = Toolkit.getDefaultToolkit();
						URL imgURL = IconHandler.class.getResource("/resources/newResources/image_magnifyCursor.png");
						Image image = toolkit.getImage(imgURL);
						Point hotSpot = new Point(0, 0);
						Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Zoom");
						this.setMouseCursor(cursor);
					} else if (mCurrentButton.equals(mButtonContrast)) {
						// Window level itself follows m_nLastPt in contrastDragValue. This anchor
						// is updated only to keep it current.
						mStartpointY = e.getY();
						Toolkit toolkit = Toolkit.getDefaultToolkit();
						URL imgURL = IconHandler.class.getResource("/resources/newResources/image_contrastCursor.png");
						Image image = toolkit.getImage(imgURL);
						Point hotSpot = new Point(0, 0);
						Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Contrast");
						this.setMouseCursor(cursor);
						contrastDragValue(e);
						repaint();
					} else if (mCurrentButton.equals(mNullButton) || mCurrentButton.equals(mButtonCine)) {
						Toolkit toolkit = Toolkit.getDefaultToolkit();
						URL imgURL = IconHandler.class.getResource("/resources/newResources/image_cineCursor.png");
						Image image = toolkit.getImage(imgURL);
						Point hotSpot = new Point(0, 0);
						Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Cine");
						this.setMouseCursor(cursor);
						// The cine branch does not move mStartpointX, so each drag event steps one
						// frame in the direction of the pointer relative to the press point.
						startPlayCineForDrag(e);
					}
				} else {
					// Passes the upward and rightward movement since the last event, then moves
					// the anchor to the current point.
					moveImage(mStartpointY - e.getY(), e.getX() - mStartpointX);
					mStartpointY = e.getY();
					mStartpointX = e.getX();
					Toolkit toolkit = Toolkit.getDefaultToolkit();
					URL imgURL = IconHandler.class.getResource("/resources/newResources/PanToolBarCursor.png");
					Image image = toolkit.getImage(imgURL);
					Point hotSpot = new Point(0, 0);
					Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Pan");
					this.setMouseCursor(cursor);
				}

				repaint();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Applies to single-frame images only (count ≤ 1). The flags loaded from the properties file
	 * choose the action for each button. If more than one flag is true, each matching action runs
	 * on the same event.
	 */
	private void applyDefaultMouseAction(MouseEvent e) {
		if (mReaderUtil == null) {
			return;
		}
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (mButtonDefaultMouseAction.isSelected() && (bLeftWindowLevel == true) && (mReaderUtil.getTotalImageCount() <= 1)) {
				bDragFlagForMagnify = false;
				mStartpointY = e.getY();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				URL imgURL = IconHandler.class.getResource("/resources/newResources/image_contrastCursor.png");
				Image image = toolkit.getImage(imgURL);
				Point hotSpot = new Point(0, 0);
				Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Contrast");
				this.setMouseCursor(cursor);
				contrastDragValue(e);
				repaint();
			}
			if (mButtonDefaultMouseAction.isSelected() && (bLeftZoom == true) && (mReaderUtil.getTotalImageCount() <= 1)) {
				bDragFlagForMagnify = false;
				// The default-action zoom works around the panel centre, not around the pointer.
				mMouseX = getWidth() / 2;
				mMouseY = getHeight() / 2;
				zoomImage(1.0, mStartpointY - e.getY(), e.isShiftDown());
				mStartpointY = e.getY();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				URL imgURL = IconHandler.class.getResource("/resources/newResources/image_zoomCursor.png");
				Image image = toolkit.getImage(imgURL);
				Point hotSpot = new Point(0, 0);
				Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Zoom");
				this.setMouseCursor(cursor);
			}
			if (mButtonDefaultMouseAction.isSelected() && (bLeftPan == true) && (mReaderUtil.getTotalImageCount() <= 1)) {
				bDragFlagForMagnify = false;
				moveImage(mStartpointY - e.getY(), e.getX() - mStartpointX);
				mStartpointY = e.getY();
				mStartpointX = e.getX();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				URL imgURL = IconHandler.class.getResource("/resources/newResources/PanToolBarCursor.png");
				Image image = toolkit.getImage(imgURL);
				Point hotSpot = new Point(0, 0);
				Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Pan");
				this.setMouseCursor(cursor);
			}
			if (mButtonDefaultMouseAction.isSelected() && (bLeftMagnify == true) && (mReaderUtil.getTotalImageCount() <= 1)) {
				// Only raises the flag. paintComponent draws the 1.5× magnifier at the drag
				// position while the flag is set.
				bDragFlagForMagnify = true;
				repaint();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				URL imgURL = IconHandler.class.getResource("/resources/newResources/image_magnifyCursor.png");
				Image image = toolkit.getImage(imgURL);
				Point hotSpot = new Point(0, 0);
				Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Zoom");
				this.setMouseCursor(cursor);
			}
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			if (mButtonDefaultMouseAction.isSelected() && (bRightWindowLevel == true) && (mReaderUtil.getTotalImageCount() <= 1)) {
				bDragFlagForMagnify = false;
				mStartpointY = e.getY();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				URL imgURL = IconHandler.class.getResource("/resources/newResources/image_contrastCursor.png");
				Image image = toolkit.getImage(imgURL);
				Point hotSpot = new Point(0, 0);
				Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Contrast");
				this.setMouseCursor(cursor);
				contrastDragValue(e);
				repaint();
			}
			if (mButtonDefaultMouseAction.isSelected() && (bRightZoom == true) && (mReaderUtil.getTotalImageCount() <= 1)) {
				bDragFlagForMagnify = false;
				mMouseX = getWidth() / 2;
				mMouseY = getHeight() / 2;
				zoomImage(1.0, mStartpointY - e.getY(), e.isShiftDown());
				mStartpointY = e.getY();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				URL imgURL = IconHandler.class.getResource("/resources/newResources/image_zoomCursor.png");
				Image image = toolkit.getImage(imgURL);
				Point hotSpot = new Point(0, 0);
				Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Zoom");
				this.setMouseCursor(cursor);
			}
			if (mButtonDefaultMouseAction.isSelected() && (bRightPan == true) && (mReaderUtil.getTotalImageCount() <= 1)) {
				bDragFlagForMagnify = false;
				moveImage(mStartpointY - e.getY(), e.getX() - mStartpointX);
				mStartpointY = e.getY();
				mStartpointX = e.getX();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				URL imgURL = IconHandler.class.getResource("/resources/newResources/PanToolBarCursor.png");
				Image image = toolkit.getImage(imgURL);
				Point hotSpot = new Point(0, 0);
				Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Pan");
				this.setMouseCursor(cursor);
			}
			if (mButtonDefaultMouseAction.isSelected() && (bRightMagnify == true) && (mReaderUtil.getTotalImageCount() <= 1)) {

				repaint();
				bDragFlagForMagnify = true;
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				URL imgURL = IconHandler.class.getResource("/resources/newResources/image_magnifyCursor.png");
				Image image = toolkit.getImage(imgURL);
				Point hotSpot = new Point(0, 0);
				Cursor cursor = toolkit.createCustomCursor(image, hotSpot, "Zoom");
				this.setMouseCursor(cursor);
			}
		}
	}

	/**
	 * Horizontal motion changes the width and vertical motion changes the level, each relative to
	 * m_nLastPt. Width stays within 1 to 32767 and level within −32767 to 32767. Example: from
	 * (100, 100) to (110, 95) the width grows by 10 and the level drops by 5.
	 */
	private void contrastDragValue(MouseEvent e) {
		if (m_nLastPtX < e.getX()) {
			mWindowWidth += java.lang.Math.abs(e.getX() - m_nLastPtX);
			if (mWindowWidth > 32767) {
				mWindowWidth = 32767;
			}
		} else if (m_nLastPtX > e.getX()) {
			mWindowWidth -= java.lang.Math.abs(e.getX() - m_nLastPtX);
			if (mWindowWidth < 1) {
				mWindowWidth = 1;
			}
		}
		if (m_nLastPtY < e.getY()) {
			mWindowLevel += java.lang.Math.abs(e.getY() - m_nLastPtY);
			if (mWindowLevel > 32767) {
				mWindowLevel = 32767;
			}
		} else if (m_nLastPtY > e.getY()) {
			mWindowLevel -= java.lang.Math.abs(e.getY() - m_nLastPtY);
			if (mWindowLevel < -32767) {
				mWindowLevel = -32767;
			}
		}

		// DoWindowLevel applies the new values to the image. level is the copy that the overlay
		// prints.
		DoWindowLevel();
		level = mWindowLevel;

		m_nLastPtX = e.getX();
		m_nLastPtY = e.getY();
		repaint();
	}

	/**
	 * Picks the popup menu for the current tool. Zoom, contrast, pan and image menus appear only
	 * while cine is disabled, and the magnify menu takes precedence.
	 */
	private void showPopup(MouseEvent e) {
		if (mCurrentButton.equals(mButtonMagnify)) {
			showMagnifyPopup(e.getComponent(), e.getX(), e.getY());
		} else if (!(mCurrentButton.equals(mButtonCine)) && !mButtonCine.isEnabled()) {
			if (mCurrentButton.equals(mButtonZoom)) {
				showZoomPopup(e.getComponent(), e.getX(), e.getY());
			} else if (mCurrentButton.equals(mButtonContrast)) {
				showContrastPopup(e.getComponent(), e.getX(), e.getY());

			} else if (mCurrentButton.equals(mButtonPan)) {
				showPanPopup(e.getComponent(), e.getX(), e.getY());
			} else if (mCurrentButton.equals(mButtonImage)) {
				showImagePopup(e.getComponent(), e.getX(), e.getY());
			}
		} else if (mButtonCine.isEnabled()) {
			showCinePopup(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Steps one frame, but only while playback is stopped and paused on a multi-frame file.
	 * mFrameNo is the next frame to show going forward. Example with 5 frames: going back from 0
	 * wraps to 5, is decremented to 4, and frame 4 is shown.
	 */
	private void startPlayCineForDrag(MouseEvent e) {
		int totalNoOfFrame = mReaderUtil.getTotalImageCount();
		int diffX = mDraggedMouseX - mStartpointX;
		if (bStop && bPause && (mReaderUtil.getTotalImageCount() > 1)) {
			if (diffX > 0) {
				if (mFrameNo >= totalNoOfFrame) {
					mFrameNo = 0;
				}
				playImageManually(mFrameNo, totalNoOfFrame);
				mFrameNo++;
			}
			if (diffX < 0) {
				if (mFrameNo <= 0) {
					mFrameNo = totalNoOfFrame;
				}
				mFrameNo--;
				playImageManually(mFrameNo, totalNoOfFrame);
			}
		}
	}

	/**
	 * Shows the popup on release-trigger platforms. The default cursor is restored on every
	 * release with a tree path, undoing the cursors set during the drag.
	 */
	public void mouseReleased(MouseEvent e) {
		if (mTreePath == null)
			return;
		if (e.isPopupTrigger()) {
			if (mCurrentButton.equals(mButtonMagnify)) {
				showMagnifyPopup(e.getComponent(), e.getX(), e.getY());
			} else if (mCurrentButton.equals(mButtonZoom)) {
				showZoomPopup(e.getComponent(), e.getX(), e.getY());
			} else if (mCurrentButton.equals(mButtonContrast)) {
				showContrastPopup(e.getComponent(), e.getX(), e.getY());
			} else if (mCurrentButton.equals(mButtonPan)) {
				showPanPopup(e.getComponent(), e.getX(), e.getY());
			} else if (!mCurrentButton.equals(mNullButton) && !mCurrentButton.equals(mButtonCine)) {
				if (mCurrentButton.equals(mButtonImage)) {
					showImagePopup(e.getComponent(), e.getX(), e.getY());
				}
			} else if (mButtonCine.isEnabled()) {
				showCinePopup(e.getComponent(), e.getX(), e.getY());
			}
		}
		setMouseCursor(CURSOR_DEFAULT);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Clears the selection of every panel known to the application and then selects this one, so
	 * only one red-framed panel remains.
	 */
	public void focusGained(FocusEvent e) {
		if (DICOMApplication.getInstance() == null)
			return;
		ImagePanel mImagePanels[] = DICOMApplication.getInstance().getImagePanels();
		if (mImagePanels != null) {
			for (int i = 0; i < mImagePanels.length; i++) {
				if (mImagePanels[i] != null) {
					mImagePanels[i].setPanelSelection(false);
					mImagePanels[i].repaint();
				}
			}
		}
		panelSelection = true;
		setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.RED));
	}

	/**
	 * panelSelection stays true after focus is lost, so this panel still handles drags until
	 * another panel gains focus.
	 */
	public void focusLost(FocusEvent e) {
		setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.GRAY));
	}

	public void setImageSize(int width, int height) {
		setPreferredSize(new Dimension(width + 10, height + 10));
	}

	/**
	 * Delete a directory is a recursive function that deletes a sub-directory
	 * and all its content.
	 * 
	 * @param dir is a file descriptor that represents the directory to be
	 *        deleted.
	 * @return status is true if the directory was successfully deleted,
	 *         otherwise false.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File file = new File(dir, children[i]);
				boolean success = false;
				if (file.isDirectory()) {
					success = deleteDir(file);
				} else {
					success = file.delete();
					if (!success) {
						// A file that fails to delete is made writable for every user and tried
						// once more. A second failure stops the whole delete with false. A failing
						// subdirectory does not stop the loop, but the final delete of the parent
						// then fails because it is not empty.
						file.setWritable(true, false);
						success = file.delete();
						if (!success) {
							return false;
						}
					}
				}
			}
		}
		return dir.delete();
	}

	/**
	 * The passed metadata is replaced by what is read from mdiskPath. A file of another SOP class
	 * is refused with an error message.
	 */
	public void extractPDF(DicomMetadata dmd) {
		FileImageInputStream tempFileObj = null;
		try {
			// Uses the first reader registered for the format name "dicom". mdiskPath is the file
			// given by setPDFdataPath, or the last one read by playImageManually.
			Iterator readers = ImageIO.getImageReadersByFormatName("dicom");
			DicomReader reader = (DicomReader) readers.next();
			reader.addIIOReadWarningListener(new WarningListener());

			try {
				tempFileObj = new FileImageInputStream(mdiskPath);
				reader.setInput(tempFileObj);
				dmd = reader.getDicomMetadata();
			} catch (Exception ae) {
				if (tempFileObj != null) {
					tempFileObj.close();
				}
				return;
			}
			if (!"1.2.840.10008.5.1.4.1.1.104.1".equals(dmd.getSOPClass())) {
				System.err.println("The SOP Class of this DICOM file is not Encapsulated PDF Storage");
				JOptionPane.showMessageDialog(null, "The SOP Class of this DICOM file is not Encapsulated PDF Storage", "Error", JOptionPane.ERROR_MESSAGE);
				tempFileObj.close();
				return;
			}

			// Each extraction uses a numbered folder under the user's home folder. An existing
			// folder of the same number is removed first, so the file is written fresh.
			String storePath = System.getProperty("user.home") + File.separator + "webi" + File.separator + count;

			File targetDir = new File(storePath);

			if (targetDir.exists()) {
				deleteDir(targetDir);
			}
			targetDir.mkdirs();

			File file = new File(targetDir.getAbsolutePath() + "/DICOM_Report.pdf");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Copies the bytes of the Encapsulated Document element into the output file.
				dmd.getDataSet().copyStream(Tag.EncapsulatedDocument, fos);
			} finally {
				fos.close();
			}

			try {

				// Failing to open the file shows an error dialog, but the file stays on disk and
				// count still grows.
				DICOMApplication.getInstance().openPDFSingleWindow(file);
			} catch (Exception ae) {
				ae.printStackTrace();
				JOptionPane.showMessageDialog(null, "Please Install Acorbat", "ACROBAT MISSSING", JOptionPane.ERROR_MESSAGE);
			}
			fos.close();
			count++;
			try {
				tempFileObj.close();
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPDFdataPath(File diskPath) {
		mdiskPath = diskPath;
	}

	/**
	 * True only when the point lies strictly inside the drawn image, with 7 pixels trimmed at the
	 * right and bottom to match the −7 used when drawing. Example: offset 20 and width 500 accept
	 * x from 21 to 512.
	 */
	private boolean checkLineBoundray(int mX, int mY) {
		int left = offsetXi;
		int right = offsetXi + rectWidthi - 7;
		int top = offsetYi;
		int bottom = top + rectHeighti - 7;
		if (mX > left) {
			if (mX < right) {
				if (mY > top) {
					if (mY < bottom) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/*
	 * Collects everything read from a stream into a string.
	 */
	static class StreamReader extends Thread {
		private InputStream is;
		private StringWriter sw;

		StreamReader(InputStream is) {
			this.is = is;
			sw = new StringWriter();
		}

		/**
		 * Reads byte by byte until the end of the stream. An IOException ends the loop silently
		 * and keeps what was read.
		 */
		public void run() {
			try {
				int c;
				while ((c = is.read()) != -1)
					sw.write(c);
			} catch (IOException e) {
			}
		}

		/**
		 * Returns the text read so far, which is all of it once run has ended.
		 */
		String getResult() {
			return sw.toString();
		}
	}

	/**
	 * Two nested one-pixel rectangles form a two-pixel frame just inside the panel edge.
	 */
	private void setPanelBorder(Graphics graph) {
		graph.setColor(Color.RED);
		graph.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		graph.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
	}

	public void setPanelSelection(boolean drap) {
		panelSelection = drap;
	}

	public void doPaint() {
		doFirstDrawing();
		repaint();
	}

	/**
	 * Paint order matters: frame, geometry, image, text overlay, measurement, then magnifier, so
	 * each layer is drawn on top of the one before it.
	 */
	@Override
	public void paintComponent(Graphics graph) {
		super.paintComponent(graph);
		if (panelSelection) {
			setPanelBorder(graph);
		}
		if (mCurrentDisplayImage != null) {
			// Has to run before drawImage, since it sets the offsets, drawn sizes and magnifier
			// centre that every later step reads.
			setCurrentImagepanelParams();
			try {
				Graphics2D g2 = (Graphics2D) graph;
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// The image is inset by 4 and 3 pixels and shrunk by 7 in each direction, matching
				// the margin used by checkLineBoundray.
				g2.drawImage(mCurrentDisplayImage, offsetXi + 4, offsetYi + 3, rectWidthi - 7, rectHeighti - 7, null);
			} catch (OutOfMemoryError ae) {
			}
			if (bNullImage == false) {
				// With the default action on, the mouse-action flags are reloaded from the
				// properties file on every paint.
				if (bDefaultButtonAction) {
					mButtonDefaultMouseAction.setSelected(bDefaultButtonAction);
					setDefaultMouseAction();
				} else {
					mButtonDefaultMouseAction.setSelected(bDefaultButtonAction);
				}
				if (bShowText == true) {
					if (bShowDicomInfos) {
						graph.setColor(new Color(0xcb3232));
						Font font = new Font("Arial", Font.BOLD, 15);
						graph.setFont(font);
						if (mStudyDesc == null) {
							mStudyDesc = "";
						}
						// A description longer than 19 characters is cut to its first 20.
						if (mStudyDesc.length() > 19) {
							graph.drawString("Description: " + mStudyDesc.substring(0, 20), 10, 20);
						} else {
							graph.drawString("Description: " + mStudyDesc, 10, 20);
						}

						if (mPatientName == null) {
							mPatientName = "";
						}
						graph.drawString("Name: " + mPatientName, 10, 40);
						if (mPatientID == null) {
							mPatientID = "";
						}
						graph.drawString("ID: " + mPatientID, 10, 60);
						if (mDOB == null) {
							mDOB = "";
						}
						graph.drawString("DOB: " + mDOB, 10, 80);

						if (mStudyDate == null) {
							mStudyDate = "";
						}
						// The right column starts 210 pixels from the right edge.
						graph.drawString("Date: " + mStudyDate, (getWidth() - 10) - 200, 20);
						if (mStudyID == null) {
							mStudyID = "";
						}
						graph.drawString("Study: " + mStudyID, (getWidth() - 10) - 200, 40);
						try {
							graph.drawString("Series: " + mDicomMetadata.getDataSet().getString(Tag.SeriesNumber), (getWidth() - 10) - 200, 60);

							graph.drawString("Image: " + mDicomMetadata.getDataSet().getInt(Tag.InstanceNumber), (getWidth() - 10) - 200, 80);
							graph.drawString("Frames: " + (mReaderUtil.getTotalImageCount()), (getWidth() - 10) - 200, 100);
							// While playing, the displayed frame counter wraps using the frame
							// count and mCineCount. When stopped, it shows mFrameNo and keeps the
							// two counters equal.
							if (bStop == false) {
								graph.drawString("Frame #: " + mImageDispCount, (getWidth() - 10) - 200, 120);
								if (mImageDispCount + 1 == mReaderUtil.getTotalImageCount()) {
									mImageDispCount = 0;
								}
								if ((mImageDispCount + 1 > mReaderUtil.getTotalImageCount())) {
									mImageDispCount = mImageDispCount - mReaderUtil.getTotalImageCount();
								}
								if ((mImageDispCount + 1 == mReaderUtil.getTotalImageCount())) {
									mImageDispCount = (mCineCount);
								}
							} else {
								graph.drawString("Frame #: " + mFrameNo, (getWidth() - 10) - 200, 120);
								mImageDispCount = mFrameNo;
							}
							// The zoom factor is shown with four decimals, for example 1.0330.
							DecimalFormat zoomFactorRound = new DecimalFormat("0.0000");
							graph.drawString("Zoom: " + zoomFactorRound.format(mZoomFactor), 10, getHeight() - 90);
							graph.drawString("Width: " + mWindowWidth, 10, getHeight() - 70);
							graph.drawString("Center: " + level, 10, getHeight() - 50);
						} catch (Exception e) {
						}
					}
					mButtonInfo.setSelected(bShowText);
					mTempInfoButton = mButtonInfo;
				} else {
					mButtonInfo.setSelected(bShowText);
				}

			}
			// Measurements are drawn after the image and text, so they appear on top.
			if (mCurrentButton.equals(mButtonLine)) {
				drawLine(graph);
			} else if (mCurrentButton.equals(mButtonAngle)) {
				drawAngle(graph);
			} else if (mCurrentButton.equals(mButtonRectangle)) {
				drawRectangle(graph);
			}
			if (!bInfoEnable) {
				graph.setColor(Color.YELLOW);
				graph.drawString(" ", 10, getHeight() - 10);
			}

			if (mCurrentButton != null) {
				if ((mCurrentButton.equals(mButtonMagnify)) && bMagnifyPressed) {
					// The magnifier is drawn only while the drag point lies within the drawn image
					// rectangle.
					if (!((mDraggedMouseX > (offsetX) + rectWidth) || (mDraggedMouseY > (offsetY) + rectHeight)) && !((mDraggedMouseX - offsetX) < 0 || (mDraggedMouseY - offsetY) < 0)) {
						graph.setColor(Color.RED);
						graph.drawRect(mDraggedMouseX - (mBOXSIZE / 2) - 1, mDraggedMouseY - (mBOXSIZE / 2) - 1, mBOXSIZE + 1, mBOXSIZE + 1);
						graph.drawImage(createMagnifyImage(mXinOriginal, mYinOriginal), mDraggedMouseX - (mBOXSIZE / 2), mDraggedMouseY - (mBOXSIZE / 2), mBOXSIZE, mBOXSIZE, this);
					}
				}
			}
			if (mButtonDefaultMouseAction.isSelected() && ((bLeftMagnify == true) || (bRightMagnify == true)) && (bDragFlagForMagnify)) {
				// A copy, so disposing it below leaves Swing's graphics for the border and children.
				Graphics viewGraphics = graph.create();
				// A drag coordinate of 0 on either axis is replaced by the panel centre, so the
				// magnifier starts in the middle.
				if ((mDraggedMouseX == 0 || mDraggedMouseY == 0)) {
					mDraggedMouseX = getWidth() / 2;
					mDraggedMouseY = getHeight() / 2;
				}
				if (!((mDraggedMouseX > (offsetX) + rectWidth) || (mDraggedMouseY > (offsetY) + rectHeight)) && !((mDraggedMouseX - offsetX) < 0 || (mDraggedMouseY - offsetY) < 0)) {
					graph.setColor(Color.RED);
					graph.drawRect(mDraggedMouseX - (mBOXSIZE / 2) - 1, mDraggedMouseY - (mBOXSIZE / 2) - 1, mBOXSIZE + 1, mBOXSIZE + 1);

					// The default-action magnifier uses a fixed factor of 1.5 and overrides any
					// value set elsewhere.
					mMagnifyVal = 1.5;
					graph.drawImage(createMagnifyImage(mXinOriginal, mYinOriginal), mDraggedMouseX - (mBOXSIZE / 2), mDraggedMouseY - (mBOXSIZE / 2), mBOXSIZE, mBOXSIZE, this);
				} else {
					if (viewGraphics != null) {
						viewGraphics.dispose();
						viewGraphics = null;

					}
				}
			}
		}
	}

	/**
	 * setDefaultMouseAction set the mouse actoin also will set the mouse action
	 * from the Default Action Properties file.
	 */

	private void setDefaultMouseAction() {
		String strDefaultActionFile = System.getProperty("user.home") + "//DefaultAction.properties";
		File file = new File(strDefaultActionFile);

		if (file.exists()) {
			try {
				Properties prop = new Properties();
				FileInputStream in = new FileInputStream(file);
				prop.load(in);
				in.close();
				// A missing key parses as false, so a partial file turns the missing actions off.
				bLeftWindowLevel = Boolean.parseBoolean(prop.getProperty("LeftWindowLevel"));
				bLeftZoom = Boolean.parseBoolean(prop.getProperty("LeftZoom"));
				bLeftPan = Boolean.parseBoolean(prop.getProperty("LeftPan"));
				bLeftMagnify = Boolean.parseBoolean(prop.getProperty("LeftMagnify"));
				bRightWindowLevel = Boolean.parseBoolean(prop.getProperty("RightWindowLevel"));
				bRightZoom = Boolean.parseBoolean(prop.getProperty("RightZoom"));
				bRightPan = Boolean.parseBoolean(prop.getProperty("RightPan"));
				bRightMagnify = Boolean.parseBoolean(prop.getProperty("RightMagnify"));

			} catch (Exception ex) {
				// A file that cannot be read is replaced by the defaults: window level on the left
				// button and pan on the right.
				bLeftWindowLevel = true;
				bLeftPan = false;
				bLeftZoom = false;
				bLeftMagnify = false;
				bRightWindowLevel = false;
				bRightPan = true;
				bRightZoom = false;
				bRightMagnify = false;
				defaultMouseActionFileNotExist();
				System.out.println(ex);
			}
		} else {
			defaultMouseActionFileNotExist();
		}
	}

	/**
	 * If properties file not found then created the properties file also
	 * writing the default values into the Default Action Properties file.
	 */

	private void defaultMouseActionFileNotExist() {
		// Left-button window level and right-button pan are the defaults written to the file.
		bLeftWindowLevel = true;
		bLeftZoom = false;
		bLeftPan = false;
		bLeftMagnify = false;
		bRightWindowLevel = false;
		bRightZoom = false;
		bRightPan = true;
		bRightMagnify = false;

		String strDefaultActionFile = System.getProperty("user.home") + "//DefaultAction.properties";
		File file = new File(strDefaultActionFile);
		try {
			String LeftWindowLevel = String.valueOf(bLeftWindowLevel);
			String LeftZoom = String.valueOf(bLeftZoom);
			String LeftPan = String.valueOf(bLeftPan);
			String LeftMagnify = String.valueOf(bLeftMagnify);
			String RightWindowLevel = String.valueOf(bRightWindowLevel);
			String RightZoom = String.valueOf(bRightZoom);
			String RightPan = String.valueOf(bRightPan);
			String RightMagnify = String.valueOf(bRightMagnify);

			// Writes key=value lines that Properties.load reads back in setDefaultMouseAction.
			FileOutputStream stream = new FileOutputStream(file);
			stream.write(("LeftWindowLevel=" + LeftWindowLevel).getBytes());
			stream.write(("\nLeftZoom=" + LeftZoom).getBytes());
			stream.write(("\nLeftPan=" + LeftPan).getBytes());
			stream.write(("\nLeftMagnify=" + LeftMagnify).getBytes());
			stream.write(("\nRightWindowLevel=" + RightWindowLevel).getBytes());
			stream.write(("\nRightZoom=" + RightZoom).getBytes());
			stream.write(("\nRightPan=" + RightPan).getBytes());
			stream.write(("\nRightMagnify=" + RightMagnify).getBytes());
			stream.flush();
			stream.close();
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Returns a crop of the displayed image around the pointer for the magnifier, or null when the
	 * crop cannot be taken. Example: mBOXSIZE 200, zoom 1.0 and magnify 1.5 give 133.3 panel
	 * pixels; with an image 512 wide drawn 256 wide that becomes 266 image pixels.
	 */
	private BufferedImage createMagnifyImage(double xInOriginal, double yInOriginal) {
		double fracWidth = (imageWidth / rectWidth);
		double fracHeight = (imageHeight / rectHeight);
		double width = (double) mBOXSIZE / ((mZoomFactor) * (mMagnifyVal));
		double height = (double) mBOXSIZE / ((mZoomFactor) * (mMagnifyVal));

		width = width * fracWidth;
		height = height * fracHeight;

		int valX = (int) (xInOriginal - width / 2D);
		int valY = (int) (yInOriginal - height / 2D);

		int tempX = (int) (width + valX);
		int tempY = (int) (height + valY);

		// Moves a crop that would run past the right or bottom edge back inside, then clamps it at
		// 0 on the left and top.
		if (mCurrentDisplayImage.getWidth() < tempX) {
			valX = valX - (tempX) + mCurrentDisplayImage.getWidth();
		}
		if (mCurrentDisplayImage.getHeight() < tempY) {
			valY = valY - (tempY) + mCurrentDisplayImage.getHeight();
		}
		if (valX < 0) {
			valX = 0;
		}
		if (valY < 0) {
			valY = 0;
		}
		try {
			mMagnifyImage = null;
			// When the crop is still larger than the image, getSubimage throws. The box size then
			// drops to 250 and null is returned.
			mMagnifyImage = mCurrentDisplayImage.getSubimage(valX, valY, (int) width, (int) height);
			return mMagnifyImage;
		} catch (Exception ae) {
			mBOXSIZE = 250;
		}
		return null;
	}

	/**
	 * 1 / xZoom is the displayed-image width divided by the drawn width. Example: 512 pixels drawn
	 * 1024 wide gives 0.5, so a pointer at 210 with offset 10 maps to x = 100.
	 */
	private double getXinOriginalImg(double mouseX, double offsetX) {
		double imgWidth = mCurrentDisplayImage.getWidth(this);
		double zoom = (imgWidth) / ((imgWidth) * xZoom());
		double xMousePos = (mouseX - offsetX) * zoom;
		return xMousePos;
	}

	private double getYinOriginalImg(int mouseY, double offsetY) {
		double imgHeight = mCurrentDisplayImage.getHeight(this);
		double zoom = (imgHeight) / ((imgHeight) * yZoom());
		double yMousePos = (mouseY - offsetY) * zoom;
		return yMousePos;
	}

	/**
	 * Also stores the scale in mXOnZoom. The scale is the drawn width per displayed-image pixel.
	 */
	private double xZoom() {

		mXOnZoom = rectWidth / mCurrentDisplayImage.getWidth();
		return mXOnZoom;
	}

	private double yZoom() {

		mYOnZoom = rectHeight / mCurrentDisplayImage.getHeight();
		return mYOnZoom;
	}

	public ImagePanel createBigArea() {
		mPanelBigArea = new ImagePanel(200, 200);
		return mPanelBigArea;
	}

	/**
	 * Fit-to-view scales the drawn size to the panel minus its 10-pixel inset, otherwise to the
	 * image size, times the zoom. Example: a 610×410 panel gives 600×400. A square image has
	 * aspect 1.0 > 0.667, so the drawn width becomes 400. A first drawing centres it with a panel
	 * offset of (600 − 400)/2 = 100, so offsetX becomes 10 + shift + zoom offset + 100.
	 */
	public void setCurrentImagepanelParams() {
		int currentPanelWidth = getWidth();
		int currentPanelHeight = getHeight();
		int panelWidth = currentPanelWidth - 10;
		int panelHeight = currentPanelHeight - 10;
		rectWidth = (mFitToView ? panelWidth : mCurrentDisplayImage.getWidth()) * mZoomFactor;
		rectHeight = (mFitToView ? panelHeight : mCurrentDisplayImage.getHeight()) * mZoomFactor;
		double panelAspect = (0D + panelHeight) / panelWidth;
		if (mFitToView) {
			if (mImageAspect > panelAspect) {
				rectWidth = rectHeight / mImageAspect;
			} else {
				rectHeight = rectWidth * mImageAspect;
			}
		}
		if (bFirstDrawing) {
			mPanelOffsetY = (panelHeight - rectHeight) / 2.0;
			mPanelOffsetX = (panelWidth - rectWidth) / 2.0;
			bFirstDrawing = false;
		}
		// Without fit-to-view there is no centring, and the image starts at the inset plus shift
		// and zoom offset.
		if (!mFitToView) {
			mPanelOffsetX = 0.0;
			mPanelOffsetY = 0.0;
		}
		offsetX = 10 + (mShiftX) + (int) (mZoomOffsetX) + (mPanelOffsetX);
		offsetY = 10 + (mShiftY) + (int) (mZoomOffsetY) + (mPanelOffsetY);

		mXinOriginal = getXinOriginalImg(mDraggedMouseX, offsetX);
		mYinOriginal = getYinOriginalImg(mDraggedMouseY, offsetY);

		// Integer copies used by drawImage and checkLineBoundray.
		rectWidthi = (int) rectWidth;
		rectHeighti = (int) rectHeight;
		offsetXi = (int) offsetX;
		offsetYi = (int) offsetY;

	}

	/**
	 * Each call raises mValue by 2 and rebuilds a 256-entry table mapping i to i + mValue, clamped
	 * to 0 to 255. With mValue 4, 253 maps to 255. playImageManually applies the table, and
	 * setImage drops it and sets mValue back to 2.
	 */
	public void brightenLUT() {

		short[] brighten = new short[256];
		mValue = mValue + 2;
		for (int i = 0; i < 256; i++) {
			short pixelValue;

			pixelValue = (short) (i + mValue);
			if (pixelValue > 255) {
				pixelValue = 255;
			} else if (pixelValue < 0) {
				pixelValue = 0;
			}
			brighten[i] = pixelValue;
		}
		sBrightLookupTable = new ShortLookupTable(0, brighten);
	}

	/**
	 * The darkening counterpart: mValue drops by 2, so with mValue −4 the value 3 maps to 0.
	 */
	public void darkenLUT() {

		short[] brighten = new short[256];
		mValue = mValue - 2;
		for (int i = 0; i < 256; i++) {
			short pixelValue;

			pixelValue = (short) (i + mValue);
			if (pixelValue > 255) {
				pixelValue = 255;
			} else if (pixelValue < 0) {
				pixelValue = 0;
			}
			brighten[i] = pixelValue;
		}
		sBrightLookupTable = new ShortLookupTable(0, brighten);
	}

	/**
	 * Each call changes the zoom by 0.033, or by 0.0363 with turbo, in the direction of the sign
	 * of direction. The offsets move by mouse × (old − new), so the point under mMouseX stays put.
	 * Example: with the pointer at 300, a zoom from 1.0 to 1.033 moves the offset by −9.9.
	 */
	private void zoomImage(double scrollsMouse, double direction, boolean turbo) {
		try {
			if (turbo) {
				scrollsMouse *= 1.1;
			}
			mOldZoomFactor = mZoomFactor;
			if (direction >= 0) {
				mZoomFactor += ((((scrollsMouse * 1.1 * 3.0)) / 100.0));
			} else {
				mZoomFactor += ((((-scrollsMouse * 1.1 * 3.0)) / 100.0));
			}

			// At the 0.01 floor, the offsets from the last unclamped step are restored.
			if (mZoomFactor < .01) {
				mZoomFactor = .01;
				mZoomOffsetX = newZoomX;
				mZoomOffsetY = newZooomY;

			} else {
				mZoomOffsetX += (mMouseX * mOldZoomFactor) - (mMouseX * mZoomFactor);
				mZoomOffsetY += (mMouseY * mOldZoomFactor) - (mMouseY * mZoomFactor);
			}
			newZoomX = mZoomOffsetX;
			newZooomY = mZoomOffsetY;
			repaint();
		} catch (Exception e) {
		}
	}

	public DicomReaderUtil getCurrentDicomReaderUtil() {
		return mReaderUtil;
	}

	/**
	 * mFitToView is set after the inner call and takes effect at the next paint.
	 */
	public void setImage(BufferedImage image, TreePath treePath, DicomReaderUtil reader, boolean fitToView) {
		setImage(image, treePath, reader);
		mFitToView = fitToView;
	}

	public void setImage(BufferedImage image, TreePath treePath, DicomReaderUtil readerUtil) {

		try {
			// The image has to be set before setImageInformation, which reads its size for
			// ratioImgX and ratioImgY.
			mCurrentDisplayImage = null;
			mContrastImage = null;
			mCurrentDisplayImage = image;
			mContrastImage = image;
			reset();
			removeSliders();
			mTreePath = treePath;
			bFirstDrawing = true;
			mReaderUtil = readerUtil;
			imageWidth = mCurrentDisplayImage.getWidth(this);
			imageHeight = mCurrentDisplayImage.getHeight(this);

			sBrightLookupTable = null;
			mValue = 2;
			if (mReaderUtil != null) {
				setImageInformation(mReaderUtil, treePath, image);
			}
			if (mPanelBigArea != null) {
				try {
					mPanelBigArea.setImage(mCurrentDisplayImage, mTreePath, mReaderUtil);
				} catch (Exception ae) {
				}
			}
			bMagnifyPressed = false;
			mCurrentButton.setSelected(false);
			mButtonInfo.setSelected(bShowText);
			// Cine is enabled only for files with more than one frame, as counted by
			// setImageInformation.
			if (mCineCount <= 1) {
				mButtonCine.setEnabled(false);
			} else {
				mButtonCine.setEnabled(true);
			}
			repaint();
		} catch (Exception e) {

		}
		// These run even when an earlier step threw, since they sit outside the try.
		drawImageAsSize(false);
		calculateImageAttribute();
	}

	public void setPDFMetadata(DicomMetadata dmd) {
		mPDFImageMetaData = dmd;
	}

	private void setImageInformation(DicomReaderUtil reader, TreePath treePath, BufferedImage image) {
		try {

			DicomMetadata dmd = reader.getTreeMetaData();
			// With PDF metadata, the overlay shows the PDF metadata and the table keeps the tree
			// metadata. Patient details always come from the tree metadata.
			if (mPDFImageMetaData != null) {
				mDicomTableMetaData = reader.getTreeMetaData();
				mDicomMetadata = mPDFImageMetaData;
			} else {
				mBackUPPDFReader = null;
				mDicomTableMetaData = dmd;
				mDicomMetadata = dmd;
			}

			try {
				// Ratio of displayed pixels to DICOM Columns and Rows. Example: 1024 shown for 512
				// columns gives 2. When the values cannot be parsed, the previous ratios remain.
				ratioImgX = (((double) mCurrentDisplayImage.getWidth()) / Integer.parseInt(mDicomMetadata.getDataSet().getString(Tag.Columns)));
				ratioImgY = (((double) mCurrentDisplayImage.getHeight()) / Integer.parseInt(mDicomMetadata.getDataSet().getString(Tag.Rows)));
			} catch (Exception e) {
			}
			// The spacing is cleared first, so a file without spacing falls back to pixel units
			// instead of keeping the previous file's values.
			pixelSizeX = 0.0;
			pixelSizeY = 0.0;
			drawOriginalPixel(mDicomMetadata);
			mCineCount = reader.getTotalImageCount();
			// The second path component, the node below the root, is what isPatientNameExist
			// compares against. A shorter path throws, and the rest of this method is skipped.
			mTreePatientName = treePath.getPathComponent(1).toString();
			bNullImage = false;
			mImageAspect = (0D + image.getHeight(this)) / (image.getWidth(this));
			setPatientInfo(dmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPatientInfo(DicomMetadata dmd) {
		DataSet ds = dmd.getDataSet();
		mPatientID = ds.getString(Tag.PatientID);
		mPatientName = ds.getString(Tag.PatientName);
		mDOB = ds.getString(Tag.PatientBirthDate);
		mStudyID = ds.getString(Tag.StudyID);
		// Missing values get defaults, so the overlay never prints "null".
		if (mStudyID == null) {
			mStudyID = " ";
		}
		mStudyDesc = ds.getString(Tag.StudyDescription);
		if (mStudyDesc == null) {
			mStudyDesc = "No Description";
		}
		mStudyDate = ds.getString(Tag.StudyDate);
		if (mStudyDate == null) {
			mStudyDate = "";
		}
		mSeriesDesc = ds.getString(Tag.SeriesDescription);
		if (mSeriesDesc == null) {
			mSeriesDesc = "No Description";
		}
	}

	public void setInfoEnable(boolean value) {
		bInfoEnable = value;
	}

	/**
	 * Opens the file again on every call and reads a single frame, with the index clamped to total
	 * − 1. It then applies the brightness table and the inversion. The BufferedImage constructor
	 * rejects TYPE_CUSTOM, so such images use 3-byte BGR for the table output.
	 */
	private void playImageManually(int Frameno, int TotalNoOfFrame) {
		FileImageInputStream tempFileObj = null;
		Iterator itratorReaders = ImageIO.getImageReadersByFormatName("dicom");
		DicomReader reader = (DicomReader) itratorReaders.next();
		reader.addIIOReadWarningListener(new WarningListener());
		try {
			mdiskPath = mReaderUtil.getDiskPath();
			tempFileObj = new FileImageInputStream(mdiskPath);
			reader.setInput(tempFileObj);

		} catch (Exception ae) {
			ae.printStackTrace();
			return;
		}
		int imgType = mCurrentDisplayImage.getType();
		if (imgType == BufferedImage.TYPE_CUSTOM) {
			imgType = BufferedImage.TYPE_3BYTE_BGR;
		}

		BufferedImage lutImage = new BufferedImage(mCurrentDisplayImage.getWidth(), mCurrentDisplayImage.getHeight(), imgType);

		int newFrameno = Frameno;
		double width = this.getWidth();
		double height = this.getHeight();
		if (newFrameno >= TotalNoOfFrame) {
			newFrameno = TotalNoOfFrame - 1;
		}
		try {
			mCurrentDisplayImage = reader.read(newFrameno);
			mContrastImage = mCurrentDisplayImage;
			// The table output replaces the displayed image, while mContrastImage keeps the
			// unfiltered frame.
			if (sBrightLookupTable != null) {
				LookupOp lop = new LookupOp(sBrightLookupTable, null);
				lop.filter(mContrastImage, lutImage);
				mCurrentDisplayImage = lutImage;
			}
			if (bInvert) {
				mCurrentDisplayImage = ImageAction.getInvertedImage(mCurrentDisplayImage);
				mContrastImage = ImageAction.getInvertedImage(mContrastImage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		imageUpdate(mCurrentDisplayImage, ImageObserver.ABORT, 0, 0, (int) width, (int) height);
		repaint();

		if (tempFileObj != null) {
			try {
				tempFileObj.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The cursor is also set on the parent dialog when there is one.
	 */
	protected void setMouseCursor(Cursor c) {
		setCursor(c);
		if (mParentDialog != null) {
			mParentDialog.setCursor(c);
		}
	}

	/**
	 * Positive y means the pointer moved up, and it shifts the image up. Example: y = 5 lowers
	 * mShiftY by 5.
	 */
	private void moveImage(int y, int x) {
		mShiftX += x;
		mShiftY -= y;
		repaint();
	}

	public void setShowDicomInfos(boolean showDicomInfo) {
		bShowDicomInfos = showDicomInfo;
	}

	/**
	 * On a match with the tree patient name, the overlay is blanked and the tools are deselected
	 * for this panel.
	 */
	public boolean isPatientNameExist(String name) {
		if (mTreePatientName != null) {
			if (mTreePatientName.equals(name)) {
				bNullImage = true;
				setShowDicomInfos(false);
				mCurrentButton.setSelected(false);
				bShowText = false;
				mButtonInfo.setSelected(bShowText);
				mTempInfoButton = null;
				return true;
			}
		}
		return false;
	}

	public void doCineStop() {
		bStop = true;
	}

	/**
	 * With firstTime true, the coordinates are screen coordinates. Otherwise they are relative to
	 * the panel's screen position. A failing Robot is ignored.
	 */
	private void setMosePosition(double xPos, double yPos, boolean firstTime) {
		Robot robot = null;
		try {
			robot = new Robot();
			if (!firstTime) {
				robot.mouseMove((int) (getLocationOnScreen().getX()) + (int) xPos, (int) (getLocationOnScreen().getY()) + (int) yPos);
			} else {
				robot.mouseMove((int) xPos, (int) yPos);
			}

		} catch (Exception e) {
		}
	}

	class ViewerKeyAdapter extends KeyAdapter {
		/**
		 * The anchor is the pointer's screen position at the key press. Multi-frame files step
		 * through frames and turn the default action off until the key is released. Other files
		 * get the contrast, pan and zoom key actions.
		 */
		public void keyPressed(KeyEvent ke) {
			mStartpointY = (int) getScreenMousePosition().getY();
			mStartpointX = (int) getScreenMousePosition().getX();

			if (mReaderUtil.getTotalImageCount() > 1) {
				bDefaultButtonAction = false;
				repaint();
				keyCheckForCineImage(ke);
				return;
			}
			defaultKeyActionForNonCineImages(ke);
		}

		/**
		 * keyReleased(KeyEvent e) Used for doing default action for key Event
		 * 
		 * @param e
		 */
		public void keyReleased(KeyEvent e) {
			bDefaultButtonAction = true;
			repaint();
		}

		/**
		 * keyCheckForCineImage(KeyEvent) Used for checking key event for cine
		 * images. For navigating the cine images.
		 * 
		 * @param keyEvent
		 */

		private void keyCheckForCineImage(KeyEvent keyEvent) {
			// Up or right shows the next frame, wrapping to 0. Down or left shows the previous
			// one. Both use mCineCount and act only while playback is stopped and paused.
			if ((keyEvent.getKeyCode() == KeyEvent.VK_UP || keyEvent.getKeyCode() == KeyEvent.VK_RIGHT) && (mButtonCine.isEnabled() || mCurrentButton == mButtonCine)) {
				int totalNoOfFrame = mCineCount;
				if (bStop && bPause && (totalNoOfFrame > 1)) {
					if (mFrameNo >= totalNoOfFrame) {
						mFrameNo = 0;
					}
					playImageManually(mFrameNo, totalNoOfFrame);
					mFrameNo++;
				}
			}
			if ((keyEvent.getKeyCode() == KeyEvent.VK_DOWN || keyEvent.getKeyCode() == KeyEvent.VK_LEFT) && (mButtonCine.isEnabled() || mCurrentButton == mButtonCine)) {
				int totalNoOfFrame = mCineCount;
				if (bStop && bPause && (totalNoOfFrame > 1)) {
					if (mFrameNo <= 0) {
						mFrameNo = totalNoOfFrame;
					}
					mFrameNo--;
					playImageManually(mFrameNo, totalNoOfFrame);
				}
			}
		}
		/**
		 * defaultKeyActionForNonCineImages(KeyEvent) Used for doing default key
		 * action for non cine images. Key action works as contrast, zoom and pan
		 * node of current images.
		 * 
		 * @param keyEvent
		 */

		private void defaultKeyActionForNonCineImages(KeyEvent keyEvent) {
			if (keyEvent.getKeyCode() == KeyEvent.VK_UP) {
				if (mButtonDefaultMouseAction.isSelected() && (bLeftWindowLevel == true) && (keyEvent.isAltDown() == false)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					// The post-decrement keeps the current position in point while y becomes one
					// less, so the pointer is moved up one pixel. Contrast works from the unmoved
					// point compared with the last stored one.
					point.setLocation(x, y--);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}
				if (mButtonDefaultMouseAction.isSelected() && (bRightWindowLevel == true) && (keyEvent.isAltDown() == true)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y--);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}

				if (mButtonDefaultMouseAction.isSelected() && (bLeftPan == true) && (keyEvent.isAltDown() == false)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y--);
					setMosePosition(x, y, true);
					// y is one above the anchor here, so moveImage receives 1 and the image moves
					// up one pixel.
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}

				if (mButtonDefaultMouseAction.isSelected() && (bRightPan == true) && (keyEvent.isAltDown() == true)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y--);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}

				if (mCurrentButton.equals(mButtonContrast)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y--);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}

				if (mCurrentButton.equals(mButtonPan)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y--);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}
			}
			if (keyEvent.getKeyCode() == KeyEvent.VK_DOWN) {
				if (mButtonDefaultMouseAction.isSelected() && (bLeftWindowLevel == true) && (keyEvent.isAltDown() == false)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					// The post-increment moves the pointer one pixel down. Pan then gets −1 and
					// moves the image down.
					point.setLocation(x, y++);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}
				if (mButtonDefaultMouseAction.isSelected() && (bRightWindowLevel == true) && (keyEvent.isAltDown() == true)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y++);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}
				if (mButtonDefaultMouseAction.isSelected() && (bLeftPan == true) && (keyEvent.isAltDown() == false)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y++);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}
				if (mButtonDefaultMouseAction.isSelected() && (bRightPan == true) && (keyEvent.isAltDown() == true)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y++);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}

				if (mCurrentButton.equals(mButtonContrast)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y++);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}

				if (mCurrentButton.equals(mButtonPan)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x, y++);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}
			}
			if (keyEvent.getKeyCode() == KeyEvent.VK_RIGHT) {
				if (mButtonDefaultMouseAction.isSelected() && (bLeftWindowLevel == true) && (keyEvent.isAltDown() == false)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					// The post-increment moves the pointer one pixel right. Pan then moves the
					// image right by one.
					point.setLocation(x++, y);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}
				if (mButtonDefaultMouseAction.isSelected() && (bRightWindowLevel == true) && (keyEvent.isAltDown() == true)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x++, y);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}
				if (mButtonDefaultMouseAction.isSelected() && (bLeftPan == true) && (keyEvent.isAltDown() == false)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x++, y);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}
				if (mButtonDefaultMouseAction.isSelected() && (bRightPan == true) && (keyEvent.isAltDown() == true)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x++, y);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}

				if (mCurrentButton.equals(mButtonContrast)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x++, y);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}

				if (mCurrentButton.equals(mButtonPan)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x++, y);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}
			}
			if (keyEvent.getKeyCode() == KeyEvent.VK_LEFT) {
				if (mButtonDefaultMouseAction.isSelected() && (bLeftWindowLevel == true) && (keyEvent.isAltDown() == false)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					// The post-decrement moves the pointer one pixel left. Pan then moves the
					// image left by one.
					point.setLocation(x--, y);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}
				if (mButtonDefaultMouseAction.isSelected() && (bRightWindowLevel == true) && (keyEvent.isAltDown() == true)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x--, y);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}

				if (mButtonDefaultMouseAction.isSelected() && (bLeftPan == true) && (keyEvent.isAltDown() == false)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x--, y);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}

				if (mButtonDefaultMouseAction.isSelected() && (bRightPan == true) && (keyEvent.isAltDown() == true)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x--, y);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}
				if (mCurrentButton.equals(mButtonContrast)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x--, y);
					setMosePosition(x, y, true);
					mouseContrastKey(point);
				}

				if (mCurrentButton.equals(mButtonPan)) {
					Point point = getScreenMousePosition();
					double x = point.getX();
					double y = point.getY();
					point.setLocation(x--, y);
					setMosePosition(x, y, true);
					moveImage(mStartpointY - (int) y, (int) x - mStartpointX);
				}
			}
			// Up and right zoom in, down and left zoom out. The zoom tool keeps the stored pointer
			// as its fixed point, while the default-action zoom uses the panel centre.
			if ((keyEvent.getKeyCode() == KeyEvent.VK_UP) || (keyEvent.getKeyCode() == KeyEvent.VK_RIGHT)) {

				if (mCurrentButton.equals(mButtonZoom)) {
					zoomImage(1.0, 1.0, false);
				} else if (mButtonDefaultMouseAction.isSelected() && (bLeftZoom == true) && (keyEvent.isAltDown() == false)) {
					mMouseX = getWidth() / 2;
					mMouseY = getHeight() / 2;
					zoomImage(1.0, 1.0, false);
				} else if (mButtonDefaultMouseAction.isSelected() && (bRightZoom == true) && (keyEvent.isAltDown() == true)) {
					mMouseX = getWidth() / 2;
					mMouseY = getHeight() / 2;
					zoomImage(1.0, 1.0, false);
				}
			}
			if ((keyEvent.getKeyCode() == KeyEvent.VK_DOWN) || (keyEvent.getKeyCode() == KeyEvent.VK_LEFT)) {

				if (mCurrentButton.equals(mButtonZoom)) {
					zoomImage(1.0, -1.0, false);
				} else if (mButtonDefaultMouseAction.isSelected() && (bLeftZoom == true) && (keyEvent.isAltDown() == false)) {
					mMouseX = getWidth() / 2;
					mMouseY = getHeight() / 2;
					zoomImage(1.0, -1.0, false);
				} else if (mButtonDefaultMouseAction.isSelected() && (bRightZoom == true) && (keyEvent.isAltDown() == true)) {
					mMouseX = getWidth() / 2;
					mMouseY = getHeight() / 2;
					zoomImage(1.0, -1.0, false);
				}
			}
		}
	}

	/**
	 * Converts the screen point to panel coordinates and then applies the same width and level
	 * rules and limits as contrastDragValue.
	 */
	private void mouseContrastKey(Point point) {
		int xDrag = (int) (point.getX() - getLocationOnScreen().getX());
		int yDrag = (int) (point.getY() - getLocationOnScreen().getY());
		if (m_nLastPtX < xDrag) {
			mWindowWidth += java.lang.Math.abs(xDrag - m_nLastPtX);
			if (mWindowWidth > 32767) {
				mWindowWidth = 32767;
			}
		} else if (m_nLastPtX > xDrag) {
			mWindowWidth -= java.lang.Math.abs(xDrag - m_nLastPtX);
			if (mWindowWidth < 1) {
				mWindowWidth = 1;
			}
		}
		if (m_nLastPtY < yDrag) {
			mWindowLevel += java.lang.Math.abs(yDrag - m_nLastPtY);
			if (mWindowLevel > 32767) {
				mWindowLevel = 32767;
			}
		} else if (m_nLastPtY > yDrag) {
			mWindowLevel -= java.lang.Math.abs(yDrag - m_nLastPtY);
			if (mWindowLevel < -32767) {
				mWindowLevel = -32767;
			}
		}
		DoWindowLevel();
		level = mWindowLevel;
		m_nLastPtX = xDrag;
		m_nLastPtY = yDrag;
		repaint();
	}

	/**
	 * If the pointer is outside the panel, getMousePosition gives null, the pointer is moved to the
	 * panel centre and read again. The retry has no guard.
	 */
	private Point getScreenMousePosition() {
		double pointX = 0.0;
		double pointY = 0.0;
		try {
			pointX = getMousePosition().getX();
			pointY = getMousePosition().getY();
		} catch (Exception ee) {
			setMosePosition(getWidth() / 2, getHeight() / 2, false);
			pointX = getMousePosition().getX();
			pointY = getMousePosition().getY();
		}
		// Adds the panel's screen location, so callers get screen coordinates for Robot.
		pointX = pointX + getLocationOnScreen().getX();
		pointY = pointY + getLocationOnScreen().getY();
		return new Point((int) pointX, (int) pointY);
	}

	/**
	 * Resets the cursor on this panel and its parent dialog when scheduled on a timer. run
	 * executes on the timer's thread.
	 */
	class CursorTask extends TimerTask {
		public void run() {
			setCursor(CURSOR_DEFAULT);
			if (mParentDialog != null) {
				mParentDialog.setCursor(CURSOR_DEFAULT);
			}
		}
	}
}
