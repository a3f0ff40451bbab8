/*
 * Holds the toolbar, popup menus and image state of a DICOM viewing panel, and turns toolbar and
 * menu actions into changes of that state. actionPerformed is the single entry point: it converts
 * custom-type images, closes any filter slider, runs one branch chosen by event source, then
 * passes the same event to popupActions for menu items. Tool modes are tracked through
 * mCurrentButton and the matching mTemp button fields, while image edits replace
 * mCurrentDisplayImage and mContrastImage together. Cine playback runs on background threads that
 * read frames with their own reader and write the shared image fields and the bStop, bPause and
 * bReplay flags that the UI thread also sets. Window levelling needs calculateImageAttribute to
 * run before DoWindowLevel.
 */
package ViewerController;

import com.brirotro.viewer.DICOMApplication;
import com.brirotro.viewer.WarningListener;

import fr.apteryx.imageio.dicom.DataSet;
import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;
import fr.apteryx.imageio.dicom.Tag;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.ImageObserver;
import java.awt.image.Kernel;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import selriVex.IconHandler;

import treePanel.DicomReaderUtil;

/**
 * Extends JPanel so repaint, getWidth and imageUpdate act on this panel, and serves as the
 * ActionListener for every button and menu item it creates.
 */
public class ToolBar extends JPanel implements ActionListener
{
    //field declarations
    protected final int SHARPEN = 1;
    protected final int SMOOTH = 0;
    protected int mShiftX;
    protected int mShiftY;
    /**
     * Restored to 2 by reset and by the window-level and invert actions.
     */
    protected int mValue = 2;
    protected int mCineCount;
    protected int mFrameNo;
    /**
     * Pause in milliseconds after each cine frame; 233 matches the 3 frames/sec menu item, and
     * reset restores it.
     */
    protected int mSleepTime = 233;
    /**
     * Counts isPlay calls since the counter was last cleared, so isPlay can tell the first call
     * from later ones.
     */
    protected int mSelectionCount;
    /**
     * Frames shown by the click and menu players; set to mCineCount when a run without replay
     * ends, and to 0 by resets and by playImage.
     */
    protected int mImageDispCount;
    protected int mDraggedMouseX;
    protected int mDraggedMouseY;
    protected int mClickCountForDrawing;
    protected int rectWidthi;
    protected int rectHeighti;
    protected int offsetXi;
    protected int offsetYi;
    /**
     * Static, so the image type recorded by the slider builders is shared by all toolbar
     * instances; getImageType reads it.
     */
    private static int imgType;
    protected final int DOUBLE_OFFSET = 10;
    /**
     * Side of the magnifier box: mBOXSIZE is BOXSIZE, or 250 when the image is narrower or shorter
     * than BOXSIZE.
     */
    protected final int BOXSIZE = 340;
    protected int mBOXSIZE = BOXSIZE;
    /**
     * Magnification chosen in the magnify popup (1.25, 1.5 or 1.75); 1.0 when magnify is off or
     * after reset.
     */
    protected double mMagnifyVal = 1.0;
    protected double rectWidth;
    protected double rectHeight;
    /**
     * Displayed pixels per DICOM column and per row, from the Columns and Rows tags; swapped when
     * the image is rotated.
     */
    protected double ratioImgX;
    protected double ratioImgY;
    protected double imageWidth;
    protected double imageHeight;
    protected double mPanelOffsetY;
    protected double mPanelOffsetX;
    protected double offsetX;
    protected double offsetY;
    /**
     * Height divided by width of the displayed image, set by doFirstDrawing.
     */
    protected double mImageAspect;
    protected double mZoomOffsetX;
    protected double mZoomOffsetY;
    protected double mZoomFactor = 1.0;
    protected float scaleFactor = 1.0f;
    /**
     * Sharpen strength: slider value divided by 100, so 0 to 10.
     */
    private float amount;
    protected boolean bFirstDrawing = true;
    protected boolean bShowRois = true;
    protected boolean bShowText = true;
    protected boolean bDefaultButtonAction = true;
    protected boolean bShowDicomInfos;
    protected boolean bStop;
    protected boolean bPause;
    protected boolean bReplay;
    protected boolean bInfoEnable;
    protected boolean bMagnifyPressed;
    protected boolean bInvert;
    protected boolean bButtonFitToView;
    protected boolean bButtonOriginalImage;
    protected boolean bdragg;
    protected boolean bmClicked;
    protected boolean mFitToView = true;
    private boolean bSharpen;
    /**
     * Static and true only while multiScreenChange runs from the viewport button, so its value is
     * shared across toolbars.
     */
    protected static boolean bButtonViewport;
    protected JPopupMenu mContrastPopup;
    protected JPopupMenu mMagnifyPopup;
    protected JPopupMenu mCinePopup;
    protected JPopupMenu mZoomPopup;
    protected JPopupMenu mImagePopup;
    protected JPopupMenu mPanPopup;
    protected JMenuItem mMagnifyOneQuaterX = new JMenuItem("Magnify 1.25X");
    protected JMenuItem mMagnifyOneHalfX = new JMenuItem("Magnify 1.50X");
    protected JMenuItem mMagnifyMAxX = new JMenuItem("Magnify 1.75X");
    protected JMenuItem mPause = new JMenuItem("Pause");
    protected JMenuItem mPlay = new JMenuItem("Play");
    protected JMenuItem mFrames1 = new JMenuItem("1 frames/sec");
    protected JMenuItem mFrames3 = new JMenuItem("3 frames/sec");
    protected JMenuItem mFrames6 = new JMenuItem("6 frames/sec");
    protected JMenuItem mFrames9 = new JMenuItem("9 frames/sec");
    protected JMenuItem mFrames12 = new JMenuItem("12 frames/sec");
    protected JMenuItem mFrames15 = new JMenuItem("15 frames/sec");
    protected JMenuItem mFrames18 = new JMenuItem("18 frames/sec");
    protected JMenuItem mFrames21 = new JMenuItem("21 frames/sec");
    protected JMenuItem mExitMenu = new JMenuItem("Exit");
    protected JMenuItem mResetMenu = new JMenuItem("Reset Image");
    protected JMenuItem mSharpen = new JMenuItem("Sharpen");
    protected JMenuItem mSmooth = new JMenuItem("Smooth");
    protected JMenuItem mGammaCorrection = new JMenuItem("GammaCorrection");
    protected JCheckBox mAutoPlay = new JCheckBox("Auto Play");
    protected JButton mButtonInvert;
    protected JButton mButtonRotateL;
    protected JButton mButtonRotateR;
    protected JButton mButtonFlipH;
    protected JButton mButtonFlipV;
    protected JButton mButtonReset;
    protected JButton mButtonFitToView;
    protected JButton mButtonOriginalImage;
    protected JToggleButton mButtonViewport;
    protected JToggleButton mButtonCine;
    protected JToggleButton mButtonContrast;
    protected JToggleButton mButtonDefaultMouseAction;
    protected JToggleButton mButtonZoom;
    protected JToggleButton mButtonPan;
    protected JToggleButton mButtonMagnify;
    protected JToggleButton mButtonImage;
    protected JToggleButton mButtonScroll;
    protected JToggleButton mButtonInfo;
    /**
     * Placeholder mode button: mCurrentButton points here when no mode is active, so setSelected
     * can be called on mCurrentButton without a null check.
     */
    protected JToggleButton mNullButton = new JToggleButton();
    protected JToggleButton mButtonRectangle;
    protected JToggleButton mButtonLine;
    protected JToggleButton mButtonAngle;
    protected JToggleButton mCurrentButton = mNullButton;
    /**
     * Each mTemp field is non-null while its mode is on; a second press of the same button sees it
     * and turns the mode off.
     */
    protected JToggleButton mTempInfoButton;
    protected JToggleButton mTempContrast;
    protected JToggleButton mTempRectangle;
    protected JToggleButton mTempAngle;
    protected JToggleButton mTempLine;
    protected JToggleButton mTempPan;
    protected JToggleButton mUnselectedButton = new JToggleButton();
    protected JToggleButton mTempZoom;
    protected JToggleButton mTempMagnify;
    protected JToggleButton mTempCine;
    protected JToggleButton mTempViewport;
    protected JToggleButton mTempImage;
    protected JToolBar mToolBar;
    private JLabel amountLabel;
    private JLabel introLabel;
    private JOptionPane mMessagePane;
    private JSlider slide;
    private JFrame sharpenSliderFrame;
    /**
     * Image drawn by the panel; most actions replace it with a new image, though ApplyLUT writes
     * its pixels in place.
     */
    protected BufferedImage mCurrentDisplayImage;
    /**
     * Companion copy transformed in step with mCurrentDisplayImage by flips, rotations, inversion,
     * smoothing and gamma; drawImageAsSize points it back at the displayed image.
     */
    protected BufferedImage mContrastImage;
    protected BufferedImage mMagnifyImage;
    private BufferedImage tempImg;

    protected TreePath mTreePath;
    protected DicomReaderUtil mReaderUtil;
    protected DicomReader mBackUPPDFReader;
    protected DicomMetadata mDicomMetadata;
    /**
     * Created when the image filter mode or a slider starts and dropped when another tool is used
     * or the filter mode is left.
     */
    private UnsharpMask unsharp;
    protected File mdiskPath;

    /**
     * Static lookup table applied to every frame the players read; reset sets it to null, in which
     * case building or running the LookupOp throws inside the player's try and the raw frame is
     * kept.
     */
    protected static LookupTable sBrightLookupTable;

    /**
     * Each flag keeps one kind of player thread looping; starting the other kind of playback
     * clears it, so the running loop quits after its current frame.
     */
    private boolean bCineClick = false;
    private boolean bMenuCinePlayClick = false;
    /**
     * Replaced by each player start; every thread closes the stream of its own reader.
     */
    private FileImageInputStream tempFileObj = null;

    /**
     * Window width and centre in grey levels, first derived by calculateImageAttribute from the
     * image's grey range.
     */
    protected int mWindowWidth;
    protected int mWindowLevel = 0;
    protected int level = 0; // Updated by W/C panel

    /**
     * Start values chosen so the first pixel scanned replaces them: 0x10000 is above any 16-bit
     * grey and 0 is the lowest grey.
     */
    protected int mMinGrey = 0x10000;
    protected int mMaxGrey = 0x0;
    protected int mXwidth;
    protected int mYheight;

    /**
     * Maps a grey value to a display value from 0 to 255; 65536 entries cover any 16-bit index,
     * and only the entries from mMinGrey to mMaxGrey are written.
     */
    protected int m_LUT[] = new int[256 * 256];
    /**
     * Source grey of each pixel in row-major order: index y * mXwidth + x.
     */
    protected int mImgSrcPixelArray[];

    protected int m_nLastPtX = 0;
    protected int m_nLastPtY = 0;

    /**
     * Drag assignments for the left and right mouse buttons, set by the default mouse action
     * button: left to window level, right to pan.
     */
    protected boolean bLeftWindowLevel = false;
    protected boolean bLeftPan = false;
    protected boolean bLeftZoom = false;
    protected boolean bLeftMagnify = false;

    protected boolean bRightWindowLevel = false;
    protected boolean bRightPan = false;
    protected boolean bRightZoom = false;
    protected boolean bRightMagnify = false;

    protected boolean bDragFlagForMagnify = false;

    protected BufferedImage resultImage;

    //accessor methods
    public void setSelectedCineButton(boolean buttonState)
    {
        // Inverse mapping: true clears the cine button and false selects it.
        if (buttonState)
        {
            mButtonCine.setSelected(false);
        } else
        {
            mButtonCine.setSelected(true);
        }
    }

    public boolean isAutoPlay()
    {
        return mAutoPlay.isSelected();
    }

    public DicomReaderUtil getDicomReaderUtilObject()
    {
        return mReaderUtil;
    }

    //Initialize ToolBar
    protected JToggleButton addJToggleButton(ImageIcon icon, String toolTip)
    {
        // Registers this panel as listener and appends the button to mToolBar, so mToolBar must
        // exist first; the order of calls sets the left-to-right order of the buttons.
        JToggleButton newButton = new JToggleButton();
        newButton.setIcon(icon);
        newButton.setToolTipText(toolTip);
        newButton.addActionListener(this);
        mToolBar.add(newButton);
        return newButton;
    }

    /**
     * Same as addJToggleButton, but for one-shot buttons that keep no selected state.
     */
    protected JButton addJButton(ImageIcon icon, String toolTip)
    {
        JButton newButton = new JButton();
        newButton.setIcon(icon);
        newButton.setToolTipText(toolTip);
        newButton.addActionListener(this);
        mToolBar.add(newButton);
        return newButton;
    }

    /**
     * Builds the toolbar once; later calls return the same instance, so buttons and listeners are
     * not added a second time.
     */
    public JToolBar createToolBar()
    {
        if (mToolBar != null)
            return mToolBar;
        mToolBar = new JToolBar(JToolBar.HORIZONTAL);
        mToolBar.setPreferredSize(new Dimension(850, 35));
        mToolBar.setFloatable(false);

        mButtonInfo = addJToggleButton(IconHandler.getIcon("image_info.png"), "Information");

        // The viewport button is made only when none exists yet.
        if (mButtonViewport == null)
        {
            mButtonViewport = addJToggleButton(IconHandler.getIcon("action_viewport_matrix.png"), "Viewport");
        }

        mToolBar.addSeparator();

        mButtonDefaultMouseAction = addJToggleButton(IconHandler.getIcon("default-mouse.png"), "Default Mouse Action");
        mButtonContrast = addJToggleButton(IconHandler.getIcon("image_contrast.png"), "Window Level");
        mButtonZoom = addJToggleButton(IconHandler.getIcon("image_zoom.png"), "Zoom Image");
        mButtonPan = addJToggleButton(IconHandler.getIcon("PanToolBarButton.png"), "Pan Image");
        mButtonMagnify = addJToggleButton(IconHandler.getIcon("image_magnify.png"), "Magnify Image");
        mButtonImage = addJToggleButton(IconHandler.getIcon("image-filter.png"), "Image Filter");
        mToolBar.addSeparator();

        mButtonReset = addJButton(IconHandler.getIcon("image_reset.png"), "Reset Image");
        mButtonFitToView = addJButton(IconHandler.getIcon("image_fitView.png"), "Fit to View");
        mButtonOriginalImage = addJButton(IconHandler.getIcon("image_actual-size.png"), "Original View");
        mButtonInvert = addJButton(IconHandler.getIcon("image_invert.png"), "Invert Image");
        mButtonCine = addJToggleButton(IconHandler.getIcon("image_cine.png"), "Cine");
        mToolBar.addSeparator();

        
        mButtonRotateL = addJButton(IconHandler.getIcon("image_rotate_l.png"), "Rotate Left");
        mButtonRotateR = addJButton(IconHandler.getIcon("image_rotate_r.png"), "Rotate Right");
        mButtonFlipH = addJButton(IconHandler.getIcon("action_flip_h.png"), "Flip Horizontal");
        mButtonFlipV = addJButton(IconHandler.getIcon("action_flip_v.png"),"Flip Vertical");
        mToolBar.addSeparator();

        mButtonLine = addJToggleButton(IconHandler.getIcon("action_line.png"), "Line ");
        mButtonAngle = addJToggleButton(IconHandler.getIcon("action_angle.png"), "Angle ");
        mButtonRectangle = addJToggleButton(IconHandler.getIcon("action_rectangle.png"), "Rectangle ");
        mToolBar.addSeparator();

        // The menu items reach actionPerformed, and through it popupActions, only because of these
        // registrations; the popups that hold them are built later by the show methods.
        mResetMenu.addActionListener(this);
        mMagnifyOneQuaterX.addActionListener(this);
        mMagnifyOneHalfX.addActionListener(this);
        mMagnifyMAxX.addActionListener(this);
        mPause.addActionListener(this);
        mPlay.addActionListener(this);
        mAutoPlay.addActionListener(this);
        mFrames1.addActionListener(this);
        mFrames3.addActionListener(this);
        mFrames6.addActionListener(this);
        mFrames9.addActionListener(this);
        mFrames12.addActionListener(this);
        mFrames15.addActionListener(this);
        mFrames18.addActionListener(this);
        mFrames21.addActionListener(this);
        mExitMenu.addActionListener(this);
        mSharpen.addActionListener(this);
        mSmooth.addActionListener(this);
        mGammaCorrection.addActionListener(this);


        return mToolBar;
    }
    
    /**
     * Restores the untouched image from the reader utility and rebuilds all derived state in
     * order: ratios and box size, aspect, view flags, sliders, then the grey array used for window
     * level. Without a reader utility the image is left null and nothing else changes but
     * mFitToView.
     */
    protected void resetImage()
    {
        mFitToView = true;
        mCurrentDisplayImage = null;
        if (mReaderUtil != null)
        {
            // The restored image is handed back through setOriginalImage before any derived state
            // is rebuilt from it.
            mCurrentDisplayImage = mReaderUtil.getResetOriginalImage();
            mReaderUtil.setOriginalImage(mCurrentDisplayImage);
            getMemoryImage();
            doFirstDrawing();
            // reset calls drawImageAsSize, which also points mContrastImage at this restored
            // image; the assignment two lines below sets it again after the sliders close.
            reset();
            removeSliders();
            mContrastImage = mCurrentDisplayImage;
            mImageDispCount = 0;
            DICOMApplication.getInstance().getActiveImagePanel().repaint();
            // Rebuilds the grey array and range from the restored pixels so window levelling
            // starts from them, not from an earlier levelled image.
            calculateImageAttribute();
            repaint();
        }
    }

    /**
     * Reads every pixel into mImgSrcPixelArray, widens mMinGrey and mMaxGrey to cover it, then
     * centres the window on that range. mCurrentDisplayImage must be set before the call.
     */
    protected void calculateImageAttribute()
    {
        BufferedImage bi = mCurrentDisplayImage;

        mXwidth = bi.getWidth();
        mYheight = bi.getHeight();

        mImgSrcPixelArray = new int[mXwidth * mYheight];

        for (int y = 0; y < mYheight; y++)
        {
            for (int x = 0; x < mXwidth; x++)
            {
                int nPixIdx = y * mXwidth + x;

                // the red channel serves as the grey value
                mImgSrcPixelArray[nPixIdx] = (new Color(bi.getRGB(x, y))).getRed();

                if (mImgSrcPixelArray[nPixIdx] < mMinGrey)
                {
                    mMinGrey = mImgSrcPixelArray[nPixIdx];
                }

                if (mImgSrcPixelArray[nPixIdx] > mMaxGrey)
                {
                    mMaxGrey = mImgSrcPixelArray[nPixIdx];
                }

            }
        }

        // Example: greys from 20 to 220 give width 200 and level 220 - 100 = 120.
        mWindowWidth = mMaxGrey - mMinGrey;
        mWindowLevel = mMaxGrey - (mMaxGrey - mMinGrey) / 2;

    }

    /**
     * The table must be rebuilt before ApplyLUT, which only reads it.
     */
    protected void DoWindowLevel()
    {
        UpdateWindowLevelLUT();
        ApplyLUT();
    }
    
    /**
     * Greys at or below nTop map to 0, greys above nBot to 255, and greys between rise linearly;
     * (mWindowWidth - 1) / 2 is integer division. Example with range 0..255, width 255 and level
     * 128: nTop = (int)(128 - 0.5 - 127) = 0 and nBot = (int)254.5 = 254, so grey 0 gives 0, grey
     * 255 gives 255, and grey 128 gives (0.5 / 254 + 0.5) * 255 = 128.
     */
    protected void UpdateWindowLevelLUT()
    {
        int nTop = (int) (mWindowLevel - 0.5 - (mWindowWidth - 1) / 2);
        int nBot = (int) (mWindowLevel - 0.5 + (mWindowWidth - 1) / 2);

        // Only the grey range of the current image is filled; other entries keep whatever they
        // held before.
        for (int i = mMinGrey; i <= mMaxGrey; i++)
        {
            if (i <= nTop)
            {
                m_LUT[i] = 0;
            } else if (i > nBot)
            {
                m_LUT[i] = 255;
            } else
            {
                m_LUT[i] = (int) (((i - (mWindowLevel - 0.5)) / (mWindowWidth - 1) + 0.5) * 255);
            }

        }
    }
    /**
     * Writes each mapped grey as an equal-channel colour straight into mCurrentDisplayImage,
     * overwriting the shown pixels. The source greys stay in mImgSrcPixelArray, so repeated calls
     * with new window settings all start from the same data.
     */
    protected void ApplyLUT()
    {
        try
        {
            for (int y = 0; y < mYheight; y++)
            {
                for (int x = 0; x < mXwidth; x++)
                {
                    int nClr = m_LUT[mImgSrcPixelArray[y * mXwidth + x]];
                    mCurrentDisplayImage.setRGB(x, y, new Color(nClr, nClr, nClr).getRGB());
                }
            }
        } catch (Exception ex)
        {
            // A failure, such as an image whose size no longer matches mXwidth and mYheight, is
            // printed, and the pixels already written stay changed.
            ex.printStackTrace();
        }
    }

    /**
     * Returns view, magnify, cine and drawing state to defaults, clears inversion and the
     * brightness table, deselects the active mode, and re-measures the image through
     * drawImageAsSize.
     */
    protected void reset()
    {
        bFirstDrawing = true;
        mZoomFactor = 1.0;
        mShiftX = 0;
        mShiftY = 0;
        mSelectionCount = 0;
        scaleFactor = 1.0f;
        mAutoPlay.setSelected(false);
        mMagnifyVal = 1.0;
        bReplay = false;
        // Both cine flags are set so that click, menu and playImage loops all leave at their next
        // frame check.
        bPause = true;
        bStop = true;
        mImageDispCount = 0;
        mZoomOffsetX = 0;
        mZoomOffsetY = 0;
        mFrameNo = 0;
        mClickCountForDrawing = 0;
        bInvert = false;
        sBrightLookupTable = null;
        mValue = 2;
        bButtonFitToView = false;
        mSleepTime = 233;
        drawImageAsSize(false);
        
        mCurrentButton.setSelected(false);
        mCurrentButton = mNullButton;
        bDefaultButtonAction = true;
        bDragFlagForMagnify = false;
    }

    /**
     * Refreshes image size, pixel-to-tag ratios and magnifier box after the image is replaced.
     * Example: a 512-pixel-wide image with a Columns tag of 256 gives ratioImgX 2.0.
     */
    private void getMemoryImage()
    {
        imageWidth = mCurrentDisplayImage.getWidth(this);
        imageHeight = mCurrentDisplayImage.getHeight(this);
        try
        {
            // A missing or non-numeric Columns or Rows tag throws into the empty catch and leaves
            // the previous ratios in place.
            ratioImgX = (double) mCurrentDisplayImage.getWidth() / (Integer.parseInt(mDicomMetadata.getDataSet().getString(Tag.Columns)));
            ratioImgY = (double) mCurrentDisplayImage.getHeight() / (Integer.parseInt(mDicomMetadata.getDataSet().getString(Tag.Rows)));
        } catch (Exception e)
        {
        }
        Rectangle rct = mCurrentDisplayImage.getRaster().getBounds();
        // Example: a 300 by 600 image is narrower than 340, so the box is 250.
        if (rct.getWidth() < BOXSIZE)
            mBOXSIZE = 250;
        else if (rct.getHeight() < BOXSIZE)
            mBOXSIZE = 250;
        else
            mBOXSIZE = BOXSIZE;
    }

    /**
     * Matches the event against each menu item in turn; events from toolbar buttons match none and
     * only cause the final repaint.
     */
    private void popupActions(ActionEvent e)
    {
        if (e.getSource().equals(mResetMenu))       // Reset menu selected
        {
            // bFirstDrawing is cleared here, and resetImage raises it again through doFirstDrawing
            // when a reader utility is present.
            bFirstDrawing = false;
            resetImage();
        } else if (e.getSource().equals(mMagnifyOneQuaterX))      // Magnify 1.25 selected
        {
            // Choosing a factor also sets bdragg, as entering the magnify tool does.
            mMagnifyVal = 1.25;
            bdragg = true;
        } else if (e.getSource().equals(mMagnifyOneHalfX))       // Magnify 1.5 selected
        {
            mMagnifyVal = 1.5;
            bdragg = true;
        } else if (e.getSource().equals(mMagnifyMAxX))       // Magnify 1.75 selected
        {
            mMagnifyVal = 1.75;
            bdragg = true;
        } else if (e.getSource().equals(mSharpen))       // Sharpen menu selected
        {
            // bSharpen decides which slider window buildSliderControls builds.
            bSharpen = true;
            buildSliderControls();
        } else if (e.getSource().equals(mSmooth))       // Blur menu selected
        {
            bSharpen = false;
            // Smoothing is applied once per click to both images, so each further click blurs the
            // result again.
            mCurrentDisplayImage = smooth(mCurrentDisplayImage);
            mContrastImage = smooth(mContrastImage);
        } else if (e.getSource().equals(mGammaCorrection)) // gamma 
        {
            bSharpen = false;
            buildSliderControls();
        } else if (e.getSource().equals(mPlay))      // Play menu selected
        {
            // Menu playback: bMenuCinePlayClick keeps this player going, while clearing bCineClick
            // makes a player started from the cine button quit after its current frame. Replay
            // follows the auto play checkbox.
            bStop = false;
            bPause = true;
            bCineClick = false;
            bMenuCinePlayClick = true;
            bReplay = mAutoPlay.isSelected();
            playCinefromMenu();

            // The toolbar mode button is shown as unpressed, though mCurrentButton still names it.
            mCurrentButton.setSelected(false);
        } else if (e.getSource().equals(mAutoPlay))      // Auto play menu selected
        {
            // Toggling auto play during playback changes bReplay, which running players read each
            // time they reach the last frame.
            bReplay = mAutoPlay.isSelected();
        } else if (e.getSource().equals(mPause))      // Pause menu selected
        {
            // Clears the isPlay counter and sets both stop flags, so all player loops end at their
            // next frame check; the mFrameNo they save lets the next start resume.
            mSelectionCount = 0;
            bPause = true;
            bStop = true;
        } else if (e.getSource().equals(mFrames1))
        {
            // Sleep per frame in milliseconds. Apart from the 1 frame/sec item, each value is 700
            // divided by the rate, rounded down: 700 / 3 = 233, 700 / 21 = 33.
            mSleepTime = 800;
        } else if (e.getSource().equals(mFrames3))
        {
            mSleepTime = 233;
        } else if (e.getSource().equals(mFrames6))
        {
            mSleepTime = 116;
        } else if (e.getSource().equals(mFrames9))
        {
            mSleepTime = 77;
        } else if (e.getSource().equals(mFrames12))
        {
            mSleepTime = 58;
        } else if (e.getSource().equals(mFrames15))
        {
            mSleepTime = 46;
        } else if (e.getSource().equals(mFrames18))
        {
            mSleepTime = 38;
        } else if (e.getSource().equals(mFrames21))
        {
            mSleepTime = 33;
        } else if (e.getSource().equals(mExitMenu))
        {
            bFirstDrawing = false;
            resetImage();
        }
        repaint();
    }

    /**
     * Hides and forgets the slider window; with no window open it does nothing, so callers need no
     * check.
     */
    protected void removeSliders()
    {
        if (sharpenSliderFrame != null)
        {
            sharpenSliderFrame.setVisible(false);
            sharpenSliderFrame.removeAll();
            sharpenSliderFrame = null;
        }
    }

    /**
     * Keeps at most one slider window: any existing one is removed first. The frame must exist
     * before the build methods run, because they add their panel to sharpenSliderFrame.
     */
    private void buildSliderControls()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int ScreenHeight = screenSize.height;
        removeSliders();

        if (bSharpen)
        {

            // Each new sharpen slider starts at zero strength, matching the slider's start
            // position.
            amount = 0;

            sharpenSliderFrame = new JFrame("SharpenSlider");
            sharpenSliderFrame.getContentPane().setLayout(new BorderLayout());
            buildSharpenControls();
            sharpenSliderFrame.setSize(260, 90);

        } else
        {
            sharpenSliderFrame = new JFrame("GammaSlider");
            sharpenSliderFrame.getContentPane().setLayout(new BorderLayout());
            buildGammaControls();
            sharpenSliderFrame.setSize(260, 90);
        }

        sharpenSliderFrame.setVisible(true);
        sharpenSliderFrame.setResizable(false);
        // Placed 90 pixels from the left and 230 pixels above the bottom of the screen; on a
        // 1080-pixel-tall screen that is y 850.
        sharpenSliderFrame.setLocation(90, ScreenHeight - 230);

    }

    /**
     * The slider value v gives gamma 10^(v / 10), so -5..5 covers about 0.32 to 3.16, with 1.0 at
     * the start value 0.
     */
    private void buildGammaControls()
    {
        String temp = "Gamma: ";
        JPanel mPanel = new JPanel();
        mPanel.setLayout(null);
        mPanel.setSize(260, 180);

        introLabel = new JLabel("Gamma: 1.0 %");

        // Minimum -5, maximum 5 and start value 0.
        slide = new JSlider(JSlider.HORIZONTAL, -5, 5, 0);
        slide.setMinorTickSpacing(2);
        slide.setPaintTicks(true);
        introLabel = new JLabel("Gamma: 0 pixels");
        introLabel.setBounds(15, 10, 130, 20);
        mPanel.add(introLabel);

        slide.setBounds(15, 40, 230, 20);
        mPanel.add(slide);

        // The images current when the slider opens are captured, so each slider move applies gamma
        // to these same images rather than stacking on the previous result.
        BufferedImage img = mCurrentDisplayImage;
        BufferedImage contrImg = mContrastImage;

        // Recorded in the shared static that getImageType reads.
        imgType = img.getType();
        try
        {
            slide.addChangeListener(new ChangeListener()
            {

                @Override
                public void stateChanged(ChangeEvent e)
                {
                    JSlider slider = (JSlider) e.getSource();
                    // Example: slider at 3 gives 10^0.3, about 2.0; slider at -2 gives about 0.63.
                    double gamma = Math.pow(10, ((double) slider.getValue()) / 10);

                    DecimalFormat oneDForm = new
                            DecimalFormat("#.#");

                    // The value is rounded to one decimal for the label, so 3.162 shows as 3.2.
                    String gVal = temp + Double.valueOf(oneDForm.format(gamma)) + " %";
                    introLabel.setText(gVal);

                    // The mask object is made on first use when the image filter button did not
                    // already make one.
                    if (unsharp == null)
                    {
                        unsharp = new UnsharpMask();

                    }

                    mCurrentDisplayImage = unsharp.applyGamma(img, gamma);
                    mContrastImage = unsharp.applyGamma(contrImg, gamma);
                    repaint();

                }
            });
        } catch (Exception e1)
        {
        }

        sharpenSliderFrame.getContentPane().add(mPanel, BorderLayout.CENTER);
    }

    /**
     * BufferedImage's constructor rejects TYPE_CUSTOM, so it is replaced by TYPE_3BYTE_BGR, and
     * the substitution is stored back into the static.
     */
    public int getImageType()
    {
        // TYPE_CUSTOM is reported as TYPE_3BYTE_BGR.
        if (imgType == BufferedImage.TYPE_CUSTOM)
        {
            imgType = BufferedImage.TYPE_3BYTE_BGR;
        }
        return imgType;
    }

    /**
     * The slider's 0..1000 maps to amount 0..10 by dividing by 100. Press and release always apply
     * the value; drags apply it only on even values, which halves the sharpening work during a
     * drag.
     */
    private void buildSharpenControls()
    {
        JPanel mPanel = new JPanel();

        mPanel.setLayout(null);

        // Captured once, so every update sharpens the image as it was when the slider opened
        // instead of sharpening an already sharpened result.
        BufferedImage img = mCurrentDisplayImage;
        BufferedImage contrImg = mContrastImage;

        imgType = img.getType();

        mPanel.setSize(260, 180);
        slide = new JSlider(JSlider.HORIZONTAL, 0, 1000, (int) (amount * 100));
        slide.setMinorTickSpacing(50);
        slide.setPaintTicks(true);
        amountLabel = new JLabel("Sharpen Amount: " + amount + " %");
        amountLabel.setBounds(15, 10, 150, 20);
        mPanel.add(amountLabel);

        slide.setBounds(15, 40, 230, 20);
        mPanel.add(slide);
        try
        {
            slide.addMouseMotionListener(new MouseMotionAdapter()
            {
                JSlider sliderMouse = null;

                @Override
                public void mouseDragged(MouseEvent e)
                {
                    sliderMouse = (JSlider) e.getSource();
                    float amountMouse = sliderMouse.getValue() / 100f;
                    // Example: dragging through 251, 252 and 253 sharpens only at 252.
                    if (sliderMouse.getValue() % 2 == 0)
                    {
                        setAmount(amountMouse, img, contrImg);
                    }
                }
            });
            slide.addMouseListener(new MouseListener()
            {

                JSlider sliderMouse = null;

                @Override
                public void mouseClicked(MouseEvent e)
                {
                }

                @Override
                public void mousePressed(MouseEvent e)
                {
                    sliderMouse = (JSlider) e.getSource();
                    float amountMouse = sliderMouse.getValue() / 100f;
                    setAmount(amountMouse, img, contrImg);
                }

                @Override
                public void mouseReleased(MouseEvent e)
                {
                    sliderMouse = (JSlider) e.getSource();
                    float amountMouse = sliderMouse.getValue() / 100f;
                    setAmount(amountMouse, img, contrImg);
                }

                @Override
                public void mouseEntered(MouseEvent e)
                {
                }

                @Override
                public void mouseExited(MouseEvent e)
                {
                }
            });
        } catch (Exception e1)
        {
        }

        sharpenSliderFrame.getContentPane().add(mPanel, BorderLayout.CENTER);
    }

    /**
     * Stores the new strength in the field and redraws; the parameter has the same name as the
     * field, hence this.amount.
     */
    private void setAmount(float amount, BufferedImage img, BufferedImage contrImg)
    {
        this.amount = amount;
        updateViewer(img, contrImg);
    }

    /**
     * The label shows amount times 10, so a slider value of 250 gives amount 2.5 and reads 25 %.
     * Only mCurrentDisplayImage is sharpened; mContrastImage keeps its earlier pixels.
     */
    private void updateViewer(BufferedImage img, BufferedImage contrImg)
    {
        amountLabel.setText("Sharpen Amount: " + (int) (amount * 10) + " %");
        if (unsharp == null)
        {
            unsharp = new UnsharpMask();

        }
        mCurrentDisplayImage = unsharp.sharpen(img, amount);

        repaint();
    }


    /**
     * Shown when an action needs an image but none is loaded; the dialog from createDialog is
     * modal, so this call blocks until the user closes it.
     */
    private void checkForImage()
    {
        String msg = "<html>Dicom Viewer : Please Select An Image<br> Example Imaging Inc.";
        mMessagePane = new JOptionPane();
        mMessagePane.setMessage(msg);
        mMessagePane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
        JDialog dialog = mMessagePane.createDialog(this, "Example Imaging Inc.");
        dialog.setVisible(true);

    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Tools run only when both an image and a reader utility exist; otherwise the pressed
        // toggle is unselected and the select-an-image prompt is shown. Inside, the branch chain
        // handles toolbar buttons, popupActions then handles menu items with the same event, and
        // one repaint follows.
        if (mCurrentDisplayImage != null && mReaderUtil != null) //is image loaded
        {
            try
            {
                // Custom-type images are redrawn into a standard type derived from the DICOM tags
                // before any tool runs, except images of the single SOP class tested below, which
                // keep their image. Viewport mode is cleared and any magnified copy dropped as
                // well.
                if (mCurrentDisplayImage != null && mCurrentDisplayImage.getType() == BufferedImage.TYPE_CUSTOM)
                {
                    bButtonViewport = false;
                    mMagnifyImage = null;
                    try
                    {
                        if (!"1.2.840.10008.5.1.4.1.1.104.1".equals(mReaderUtil.getTreeMetaData().getSOPClass()))
                            mCurrentDisplayImage = getPreviewImage(mCurrentDisplayImage, getDicomImageType(mReaderUtil.getTreeMetaData()));
                        mContrastImage = (mCurrentDisplayImage);
                    } catch (Exception ex)
                    {
                    }
                }
                // Using any tool other than the image filter button and its sharpen and gamma
                // items ends filtering: the mask is dropped and the slider window closed.
                if (unsharp != null && (!e.getSource().equals(mButtonImage)
                        && !e.getSource().equals(mSharpen) && !e.getSource().equals(mGammaCorrection)))
                {
                    unsharp = null;
                    removeSliders();
                }
                if (e.getSource().equals(mButtonInfo) && mCurrentDisplayImage != null) // Info segment
                {

                    // A non-null mTempInfoButton means info display is on. With it on, a press
                    // flips bShowText and clears the marker; with it off, a press turns on both
                    // text and DICOM details.
                    if (mTempInfoButton != null)
                    {
                        bShowText = !bShowText;

                        mButtonInfo.setSelected(
                                bShowText);
                        mTempInfoButton = null;
                        bShowDicomInfos = false;
                    } else
                    {
                        bShowText = true;
                        bShowDicomInfos = true;
                        mTempInfoButton = mButtonInfo;
                        mButtonInfo.setSelected(
                                true);
                        updateUI();

                    }
                    repaint();
                } else if (e.getSource().equals(mButtonContrast) && mCurrentDisplayImage != null)  // Window level seg
                {
                    // Each mode branch re-selects the info button while info display is on, so it
                    // keeps showing as pressed.
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    // Pressing the active mode's button again turns that mode off and returns to
                    // the placeholder; pressing it while another mode is active deselects that one
                    // first. Entering window level also stops cine playback.
                    if (mCurrentButton != null)
                    {
                        if (mTempContrast != null && mCurrentButton == mButtonContrast)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mTempContrast = null;
                        } else
                        {
                            mValue = 2;
                            bStop = true;
                            bPause = true;
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mButtonContrast;
                            mTempContrast = mButtonContrast;
                            mCurrentButton.setSelected(
                                    true);
                        }
                    }
                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonZoom) && mCurrentDisplayImage != null) // Zoom Seg
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    if (mCurrentButton != null)
                    {
                        if (mTempZoom != null && mCurrentButton == mButtonZoom)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mTempZoom = null;
                        } else
                        {
                            // Zoom and pan, like window level, stop any running cine player when
                            // entered.
                            bStop = true;
                            bPause = true;
                            mCurrentButton.setSelected(
                                    false);
                            mTempZoom = mButtonZoom;
                            mCurrentButton = mButtonZoom;
                            mCurrentButton.setSelected(
                                    true);
                        }
                    }

                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonPan) && mCurrentDisplayImage != null) //pan seg
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    if (mCurrentButton != null)
                    {
                        if (mTempPan != null && mCurrentButton == mButtonPan)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mTempPan = null;
                        } else
                        {
                            bStop = true;
                            bPause = true;
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mButtonPan;
                            mTempPan = mButtonPan;
                            mCurrentButton.setSelected(
                                    true);
                        }
                    }

                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonMagnify) && mCurrentDisplayImage != null) //Magnify seg
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    if (mCurrentButton != null)
                    {
                        // Leaving magnify restores factor 1.0; entering it also starts at 1.0 and
                        // centres the magnifier on the panel.
                        if (mTempMagnify != null && mCurrentButton == mButtonMagnify)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mMagnifyVal = 1.0;
                            bMagnifyPressed = false;
                            mTempMagnify = null;
                        } else
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mButtonMagnify;
                            mTempMagnify = mButtonMagnify;
                            mMagnifyVal = 1.0;
                            bMagnifyPressed = true;
                            mCurrentButton.setSelected(
                                    true);
                            bdragg = true;
                            // Starts the magnifier at the panel centre, for example 400,300 on an
                            // 800 by 600 panel.
                            mDraggedMouseX = getWidth() / 2;
                            mDraggedMouseY = getHeight() / 2;
                            Rectangle rct = mCurrentDisplayImage.getRaster().getBounds();
                            if (rct.getWidth() < BOXSIZE)
                                mBOXSIZE = 250;
                            else if (rct.getHeight() < BOXSIZE)
                                mBOXSIZE = 250;
                            else
                                mBOXSIZE = BOXSIZE;
                        }
                    }

                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonCine) && mCurrentDisplayImage != null) // Cine
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    if (mCurrentButton != null)
                    {
                        // Turning cine off sets the stop flags, so the player thread records its
                        // frame in mFrameNo and exits; the next start resumes from there.
                        if (mTempCine != null && mCurrentButton == mButtonCine)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mTempCine = null;
                            bStop = true;
                            bPause = true;
                            
                        } else
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mButtonCine;
                            mTempCine = mButtonCine;
                            mCurrentButton.setSelected(
                                    true);
                            bStop = false;
                            bPause = true;
                            // Click playback: bCineClick keeps this player looping, while clearing
                            // bMenuCinePlayClick makes a menu-started player quit after its
                            // current frame.
                            bCineClick = true;
                            bMenuCinePlayClick = false;
                            bReplay = mAutoPlay.isSelected();
                            playCineOnClick();
                        }
                    }

                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonViewport))
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    // The static flag is true only for the duration of multiScreenChange.
                    bButtonViewport = true;
                    multiScreenChange();
                    bButtonViewport = false;
                } else if (e.getSource().equals(mButtonLine) && mCurrentDisplayImage != null)           // LINE
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    if (mCurrentButton != null)
                    {
                        if (mTempLine != null && mCurrentButton == mButtonLine)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mTempLine = null;
                            // Each drawing tool restarts mClickCountForDrawing at 0 both when
                            // entered and when left.
                            mClickCountForDrawing = 0;
                            bmClicked = false;
                        } else
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mButtonLine;
                            mTempLine = mButtonLine;
                            mCurrentButton.setSelected(
                                    true);
                            mClickCountForDrawing = 0;
                            // Only the line tool sets bmClicked; leaving it clears the flag again.
                            bmClicked = true;
                        }
                    }

                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonAngle) && mCurrentDisplayImage != null)          // Angle
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    if (mCurrentButton != null)
                    {
                        if (mTempAngle != null && mCurrentButton == mButtonAngle)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mTempAngle = null;
                            mClickCountForDrawing = 0;
                        } else
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mButtonAngle;
                            mTempAngle = mButtonAngle;
                            mCurrentButton.setSelected(
                                    true);
                            mClickCountForDrawing = 0;
                        }
                    }
                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonRectangle) && mCurrentDisplayImage != null) // Rectangle
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    if (mCurrentButton != null)
                    {
                        if (mTempRectangle != null && mCurrentButton == mButtonRectangle)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mTempRectangle = null;
                            mClickCountForDrawing = 0;
                        } else
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mButtonRectangle;
                            mTempRectangle = mButtonRectangle;
                            mClickCountForDrawing = 0;
                            mCurrentButton.setSelected(
                                    true);
                        }
                    }

                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonImage) && mCurrentDisplayImage != null) // Sharpen Smooth Gamma Correction (Image)
                {
                    if (mTempInfoButton != null)
                        mButtonInfo.setSelected(
                                true);

                    if (mCurrentButton != null)
                    {
                        if (mTempImage != null && mCurrentButton == mButtonImage)
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mNullButton;
                            mTempImage = null;
                            removeSliders();
                            unsharp = null;
                        } else
                        {
                            mCurrentButton.setSelected(
                                    false);
                            mCurrentButton = mButtonImage;
                            mTempImage = mButtonImage;
                            mCurrentButton.setSelected(
                                    true);
                            // A fresh mask replaces any earlier one each time the filter mode is
                            // entered.
                            if (unsharp != null)
                            {
                                unsharp = null;
                            }

                            unsharp = new UnsharpMask();
                        }
                    }


                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonReset) && mCurrentDisplayImage != null) // Reset Seg
                {
                    resetImage();
                } else if (e.getSource().equals(mButtonOriginalImage) && mCurrentDisplayImage != null)
                {
                    // Switches off fit-to-view and re-measures size, ratios and box through
                    // drawImageAsSize.
                    bButtonOriginalImage = true;
                    mFitToView = false;
                    drawImageAsSize(true);
                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonFitToView))
                {
                    // Fit to view re-measures and recomputes the aspect, then runs reset, which
                    // also puts bButtonFitToView back to false and clears the active mode.
                    bButtonFitToView = true;
                    mFitToView = true;
                    drawImageAsSize(false);
                    doFirstDrawing();
                    reset();
                    bDefaultButtonAction = false;
                } else if ((e.getSource().equals(mButtonInvert)) && (mCurrentDisplayImage != null))       // Invert Seg
                {
                    // bInvert records the state so the cine players also invert each frame they
                    // read from the file.
                    bInvert = !bInvert;
                    mValue = 2;
                    mCurrentDisplayImage = ImageAction.getInvertedImage(mCurrentDisplayImage);
                    mContrastImage = ImageAction.getInvertedImage(mContrastImage);
                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonRotateL) && mCurrentDisplayImage != null)       // Rotate left seg
                {
                    mClickCountForDrawing = 0;
                    mCurrentDisplayImage = ImageAction.getLeftRotateImage(mCurrentDisplayImage);
                    mContrastImage = ImageAction.getLeftRotateImage(mContrastImage);
                    if (mDicomMetadata.getDataSet().getString(Tag.Columns).equals(null))
                    {
                    } else
                    {
                        // Example: a 512 by 256 image from 256 columns and 256 rows has ratios 2
                        // and 1; after a turn it is 256 by 512, and the swapped ratios 1 and 2
                        // still match.
                        try
                        {
                            // The turn swaps the X and Y ratios: the scale stays, the axes trade.
                            double ratio = ratioImgX;
                            ratioImgX = ratioImgY;
                            ratioImgY = ratio;
                        } catch (Exception e1)
                        {
                        }
                    }
                    // A turn swaps width and height, so the aspect must be recomputed.
                    doFirstDrawing();
                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonRotateR) && mCurrentDisplayImage != null)   // rotate right seg
                {
                    mClickCountForDrawing = 0;
                    mCurrentDisplayImage = ImageAction.getRightRotateImage(mCurrentDisplayImage);
                    mContrastImage = ImageAction.getRightRotateImage(mContrastImage);
                    if (mDicomMetadata.getDataSet().getString(Tag.Columns).equals(null))
                    {
                    } else
                    {
                        try
                        {
                            // Same swap as for the left turn, for the same reason.
                            double ratio = ratioImgX;
                            ratioImgX = ratioImgY;
                            ratioImgY = ratio;
                        } catch (Exception e1)
                        {
                        }
                    }
                    doFirstDrawing();
                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonFlipH) && mCurrentDisplayImage != null)       // flip horizontal seg
                {
                    // Flips keep the image size, so ratios and aspect stay as they are.
                    mClickCountForDrawing = 0;
                    mCurrentDisplayImage = ImageAction.getHFlipImage(mCurrentDisplayImage);
                    mContrastImage = ImageAction.getHFlipImage(mContrastImage);
                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonFlipV) && mCurrentDisplayImage != null)      // flip vertical seg
                {
                    mClickCountForDrawing = 0;
                    mCurrentDisplayImage = ImageAction.getVFlipImage(mCurrentDisplayImage);
                    mContrastImage = ImageAction.getVFlipImage(mContrastImage);
                    bDefaultButtonAction = false;
                } else if (e.getSource().equals(mButtonDefaultMouseAction) && mCurrentDisplayImage != null)
                {
                    // On a press while bDefaultButtonAction is set, the drags are mapped
                    // explicitly: left to window level, right to pan. reset then clears the active
                    // mode and view state and sets bDefaultButtonAction back to true.
                    if (bDefaultButtonAction)
                    {
                        bDefaultButtonAction = false;
                        bLeftWindowLevel = true;
                        bLeftPan = false;
                        bLeftZoom = false;
                        bLeftMagnify = false;

                        bRightWindowLevel = false;
                        bRightPan = true;
                        bRightZoom = false;
                        bRightMagnify = false;
                    } else
                    {
                        bDefaultButtonAction = true;
                    }
                    reset();
                }
                // Every event also reaches popupActions; toolbar button events match no menu item
                // there.
                if (mCurrentDisplayImage != null)
                {
                    popupActions(e);        // Initiating popup action for each
                }
            } 

            catch (Exception ae)
            {
                // A failure in any branch is printed; the prompt appears only if the failure left
                // no image.
                ae.printStackTrace();
                if (mCurrentDisplayImage == null)
                    checkForImage();
            }

            repaint();
        } //end of main if
        else
        {
            // Only toggle buttons are unselected, since the press has already selected them.
            if (e.getSource() instanceof JToggleButton)
            {
                JToggleButton b = (JToggleButton) e.getSource();
                b.setSelected(false);
            }
            checkForImage();
        }
    }

    public void doSelect(boolean value)
    {
        mButtonViewport.setSelected(value);
    }

    /**
     * Keeps the info marker in step: turning text on records mButtonInfo in mTempInfoButton, so
     * the next info press toggles text off.
     */
    public void showText(boolean value)
    {
        mButtonInfo.setSelected(value);
        if (value)
            mTempInfoButton = mButtonInfo;
        bShowText = value;
    }

    public void setVieportButtonState(boolean isViewportSelect)
    {
        mButtonViewport.setSelected(isViewportSelect);
    }

    /**
     * Hands the current image, tree path and reader utility to the application and asks it to
     * rebuild its panels: two when the viewport button is selected, one otherwise, carrying over
     * fit-to-view and text display.
     */
    private void multiScreenChange()
    {

        DICOMApplication mMain = DICOMApplication.getInstance();
        mMain.setCurrntImage(mCurrentDisplayImage, mTreePath, mReaderUtil);
        mMain.createImagePanels(mButtonViewport.isSelected() ? 2 : 1, mButtonViewport.isSelected(), mFitToView, bShowText);
    }

    /**
     * Makes the displayed image the new base copy, refreshes size, tag ratios and magnifier box
     * size, then repaints.
     */
    protected void drawImageAsSize(boolean value)
    {
        try
        {
            mContrastImage = mCurrentDisplayImage;
            imageWidth = mCurrentDisplayImage.getWidth(this);
            imageHeight = mCurrentDisplayImage.getHeight(this);
            if (mDicomMetadata.getDataSet().getString(Tag.Columns).equals(null))
            {
            } else
            {
                try
                {
                    // A tag that cannot be parsed keeps the old ratios; any other failure skips
                    // the box size as well, but the repaint still runs.
                    ratioImgX = (double) mCurrentDisplayImage.getWidth() / (Integer.parseInt(mDicomMetadata.getDataSet().getString(Tag.Columns)));
                    ratioImgY = (double) mCurrentDisplayImage.getHeight() / (Integer.parseInt(mDicomMetadata.getDataSet().getString(Tag.Rows)));
                } catch (Exception e1)
                {
                }
            }
            Rectangle rct = mCurrentDisplayImage.getRaster().getBounds();
            if (rct.getWidth() < BOXSIZE)
                mBOXSIZE = 250;
            else if (rct.getHeight() < BOXSIZE)
                mBOXSIZE = 250;
            else
                mBOXSIZE = BOXSIZE;
        } catch (Exception ex)
        {
        }
        repaint();
    }

    /**
     * The popup is built on first use. mResetMenu is one component shared by all popups, and a
     * Swing component has only one parent, so adding it to another popup takes it out of this one;
     * it is put back at index 3, after auto play, pause and play.
     */
    protected void showCinePopup(Component c, int x, int y)
    {
        if (mCinePopup == null)
        {
            mCinePopup = new JPopupMenu();
            mCinePopup.add(mAutoPlay);
            mCinePopup.add(mPause);
            mCinePopup.add(mPlay);
            mCinePopup.add(mResetMenu);
            mCinePopup.add(mFrames1);
            mCinePopup.add(mFrames3);
            mCinePopup.add(mFrames6);
            mCinePopup.add(mFrames9);
            mCinePopup.add(mFrames12);
            mCinePopup.add(mFrames15);
            mCinePopup.add(mFrames18);
            mCinePopup.add(mFrames21);
            mCinePopup.add(mExitMenu);
        }
        // the reset item is shared between popups and may have been moved to another one
        if (!mCinePopup.isAncestorOf(mResetMenu))
        {
            mCinePopup.add(mResetMenu, 3);
        }
        mCinePopup.show(c, x, y);
        repaint();
    }

    /**
     * Built on first use; the shared reset item is reinserted at the top when another popup has
     * taken it.
     */
    protected void showMagnifyPopup(Component c, int x, int y)
    {
        if (mMagnifyPopup == null)
        {
            mMagnifyPopup = new JPopupMenu();
            mMagnifyPopup.add(mResetMenu);
            mMagnifyPopup.add(mMagnifyOneQuaterX);
            mMagnifyPopup.add(mMagnifyOneHalfX);
            mMagnifyPopup.add(mMagnifyMAxX);
        }
        if (!mMagnifyPopup.isAncestorOf(mResetMenu))
        {
            mMagnifyPopup.add(mResetMenu, 0);
        }
        mMagnifyPopup.show(c, x, y);
        repaint();
    }

    /**
     * Offers sharpen, gamma correction and smooth, each handled in popupActions, with the shared
     * reset item on top.
     */
    protected void showImagePopup(Component c, int x, int y)
    {
        if (mImagePopup == null)
        {
            mImagePopup = new JPopupMenu();
            mImagePopup.add(mResetMenu);
            mImagePopup.add(mSharpen);
            mImagePopup.add(mGammaCorrection);
            mImagePopup.add(mSmooth);
        }
        if (!mImagePopup.isAncestorOf(mResetMenu))
        {
            mImagePopup.add(mResetMenu, 0);
        }
        mImagePopup.show(c, x, y);
        repaint();
    }

    /**
     * Holds only the shared reset item.
     */
    protected void showZoomPopup(Component c, int x, int y)
    {
        if (mZoomPopup == null)
        {
            mZoomPopup = new JPopupMenu();
            mZoomPopup.add(mResetMenu);
        }
        if (!mZoomPopup.isAncestorOf(mResetMenu))
        {
            mZoomPopup.add(mResetMenu, 0);
        }
        mZoomPopup.show(c, x, y);
        repaint();
    }

    /**
     * Holds only the shared reset item.
     */
    protected void showContrastPopup(Component c, int x, int y)
    {
        if (mContrastPopup == null)
        {
            mContrastPopup = new JPopupMenu();
            mContrastPopup.add(mResetMenu);
        }
        if (!mContrastPopup.isAncestorOf(mResetMenu))
        {
            mContrastPopup.add(mResetMenu, 0);
        }
        mContrastPopup.show(c, x, y);
        repaint();
    }

    /**
     * Holds only the shared reset item.
     */
    protected void showPanPopup(Component c, int x, int y)
    {
        if (mPanPopup == null)
        {
            mPanPopup = new JPopupMenu();
            mPanPopup.add(mResetMenu);
        }
        if (!mPanPopup.isAncestorOf(mResetMenu))
        {
            mPanPopup.add(mResetMenu, 0);
        }
        mPanPopup.show(c, x, y);
        repaint();
    }

    /**
     * Starts a background player for cine started from the toolbar. It takes the first DICOM
     * reader ImageIO offers, and next() throws if none is registered; if opening the file fails it
     * returns without playing. The loop resumes at mFrameNo, ends when bStop is set or bCineClick
     * is cleared, and closes its own stream when done.
     */
    protected void playCineOnClick()
    {
        Iterator readers = ImageIO.getImageReadersByFormatName("dicom");

        final DicomReader reader = (DicomReader) readers.next();
        reader.addIIOReadWarningListener(new WarningListener());
        try
        {
            mdiskPath = mReaderUtil.getDiskPath();
            tempFileObj = new FileImageInputStream(mdiskPath);
            reader.setInput(tempFileObj);
        } catch (Exception ae)
        {
           return;
        }
        // Panel size is read on the calling thread before the player starts.
        final double width = getWidth();
        final double height = getHeight();

        // Total frame count from the reader utility, used as the loop bound.
        mCineCount = mReaderUtil.getTotalImageCount();
        tempImg = null;
        Thread player = new Thread()
        {

            @Override
            public void run()
            {

                try
                {
                    int i;
                    // Starting at mFrameNo resumes where a stop left off; the stop check runs
                    // before each read, so the saved index is the first frame not yet shown.
                    for (i = mFrameNo; i < mCineCount; i++)
                    {
                        if (bStop)
                        {
                            mFrameNo = i;
                            break;
                        }

                        try
                        {
                            mCurrentDisplayImage = reader.read(i);
                            mContrastImage = mCurrentDisplayImage;
                            // BufferedImage rejects TYPE_CUSTOM, so custom frames get a 3-byte BGR
                            // target instead; this local shadows the static imgType.
                            int imgType = mCurrentDisplayImage.getType();
                            if (imgType == BufferedImage.TYPE_CUSTOM)
                            {
                                imgType = BufferedImage.TYPE_3BYTE_BGR;
                            }
                            tempImg = new BufferedImage(mCurrentDisplayImage.getWidth(), mCurrentDisplayImage.getHeight(), imgType);
                            try
                            {
                                // Brightness table applied to each frame; if it is null or the
                                // filter fails, the exception is swallowed and the unfiltered
                                // frame stays displayed.
                                LookupOp lop = new LookupOp(sBrightLookupTable, null);
                                lop.filter(mContrastImage, tempImg);
                                mCurrentDisplayImage = tempImg;
                            } catch (Exception e)
                            {
                            }
                            // Each frame comes fresh from the file, so inversion must be reapplied
                            // to every one while bInvert is set.
                            if (bInvert)
                            {
                                mCurrentDisplayImage = ImageAction.getInvertedImage(mCurrentDisplayImage);
                                mContrastImage = ImageAction.getInvertedImage(mContrastImage);
                            }

                            imageUpdate(mCurrentDisplayImage, ImageObserver.ABORT, 0, 0, (int) width, (int) height);

                            sleep(mSleepTime);
                            // With replay on, i is set to -1 here and the loop increment then makes
                            // the next frame read index 0.
                            if (bReplay && i == mCineCount - 1)
                            {
                                i = -1;
                            }
                            // A run without replay ends at the last frame with mFrameNo back at 0,
                            // so the next start plays from the first frame.
                            if (i == mCineCount - 1)
                            {
                                if (!bReplay)
                                {
                                    mFrameNo = 0;
                                    bStop = true;
                                    mImageDispCount = mCineCount;
                                    break;
                                } else if (mFrameNo > 0)
                                {
                                    i = 0;
                                }
                            }
                        } catch (Exception e)
                        {
                        }
                        // Counted and repainted even when reading the frame failed.
                        mImageDispCount++;
                        repaint();
                        if (bCineClick == false)
                        {
                            break;
                        }
                    }

                    // Set back to true once the loop ends, whatever made it end.
                    bCineClick = true;
                    repaint();

                    // Only a run that stopped at the last frame without replay releases the cine
                    // button and its flags.
                    if (i == mCineCount - 1 && !bReplay)
                    {
                        closeCineButton();
                    }
                } finally
                {
                }
                try
                {
                    // The stream this thread's own reader read, not the shared field, which a
                    // later player may have replaced.
                    ((FileImageInputStream) reader.getInput()).close();
                } catch (Exception e)
                {
                }
            }
        };
        player.start();
    }

    /**
     * Same player as playCineOnClick, for playback started from the Play menu item; its loop is
     * held by bMenuCinePlayClick instead of bCineClick, so starting one kind of playback ends the
     * other after its current frame.
     */
    private void playCinefromMenu()
    {
        Iterator readers = ImageIO.getImageReadersByFormatName("dicom");

        final DicomReader reader = (DicomReader) readers.next();
        reader.addIIOReadWarningListener(new WarningListener());
        try
        {
            mdiskPath = mReaderUtil.getDiskPath();
            tempFileObj = new FileImageInputStream(mdiskPath);
            reader.setInput(tempFileObj);
        } catch (Exception ae)
        {
           return;
        }
        final double width = getWidth();
        final double height = getHeight();

        mCineCount = mReaderUtil.getTotalImageCount();


        tempImg = null;
        Thread player = new Thread()
        {

            @Override
            public void run()
            {

                try
                {
                    int i;
                    for (i = mFrameNo; i < mCineCount; i++)
                    {
                        if (bStop)
                        {
                            mFrameNo = i;
                            break;
                        }


                        try
                        {
                            mCurrentDisplayImage = reader.read(i);
                            mContrastImage = mCurrentDisplayImage;
                            int imgType = mCurrentDisplayImage.getType();
                            if (imgType == BufferedImage.TYPE_CUSTOM)
                            {
                                imgType = BufferedImage.TYPE_3BYTE_BGR;
                            }
                            tempImg = new BufferedImage(mCurrentDisplayImage.getWidth(), mCurrentDisplayImage.getHeight(), imgType);
                            try
                            {
                                LookupOp lop = new LookupOp(sBrightLookupTable, null);
                                lop.filter(mContrastImage, tempImg);
                                mCurrentDisplayImage = tempImg;
                            } catch (Exception e)
                            {
                            }
                            if (bInvert)
                            {
                                mCurrentDisplayImage = ImageAction.getInvertedImage(mCurrentDisplayImage);
                                mContrastImage = ImageAction.getInvertedImage(mContrastImage);
                            }
                            imageUpdate(mCurrentDisplayImage, ImageObserver.ABORT, 0, 0, (int) width, (int) height);

                            sleep(mSleepTime);
                            if (bReplay && i == mCineCount - 1)
                            {
                                i = -1;
                            }
                            if (i == mCineCount - 1)
                            {
                                if (!bReplay)
                                {
                                    mFrameNo = 0;
                                    bStop = true;
                                    mImageDispCount = mCineCount;
                                    break;
                                } else if (mFrameNo > 0)
                                {
                                    i = 0;
                                }
                            }
                        } catch (Exception e)
                        {
                        }
                        mImageDispCount++;
                        repaint();
                        // Cleared when the cine toolbar button starts its own player.
                        if (bMenuCinePlayClick == false)
                        {
                            break;
                        }
                    }

                    bMenuCinePlayClick = true;
                    repaint();

                    if (i == mCineCount - 1 && !bReplay)
                    {
                        closeCineButton();
                    }
                } finally
                {
                }
                try
                {
                    ((FileImageInputStream) reader.getInput()).close();
                } catch (Exception e)
                {
                }
            }
        };
        player.start();
    }

    /**
     * Ends cine mode from a player thread: deselects the active button, returns to the placeholder
     * and sets both stop flags.
     */
    private void closeCineButton()
    {
        mCurrentButton.setSelected(
                false);
        mCurrentButton = mNullButton;
        mTempCine = null;
        bStop = true;
        bPause = true;
    }

    /**
     * Returns a blurred copy; the input image is not changed.
     */
    private BufferedImage smooth(BufferedImage im)
    {
        return filter(SMOOTH, im);
    }
    /**
     * Weights sum to 1.02, so a flat region of value 100 comes out at about 102.
     */
    private final float BLUR3x3[] =
    {
        0.10f, 0.10f, 0.10f,
        0.10f, 0.22f, 0.10f,
        0.10f, 0.10f, 0.10f
    };
    /**
     * These weights also sum to 1.42 - 0.40 = 1.02.
     */
    private final float SHARPEN3x3[] =
    {
        0.00f, -0.10f, 0.00f,
        -0.10f, 1.42f, -0.10f,
        0.00f, -0.10f, 0.00f
    };
    /**
     * Centre weight near 1 with tiny neighbours, summing to about 1.012: a very light blur, used
     * for 16-bit grey images.
     */
    private final float BLUR16[] =
    {
        0.00003f, 0.003f, 0.00003f,
        0.003f, 1.000003f, 0.003f,
        0.00003f, 0.003f, 0.00003f
    };

    /**
     * Convolves biSrc into destIm, then draws destIm through an identity nearest-neighbour
     * transform onto a third image of the same type, which is returned. The source type must be
     * one the BufferedImage constructor accepts.
     */
    private BufferedImage filter(int type, BufferedImage biSrc)
    {
        // method for smooth and sharpen
        BufferedImage image = new BufferedImage(biSrc.getWidth(), biSrc.getHeight(), biSrc.getType());

        Graphics2D g2 = (Graphics2D) image.getGraphics();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        float data[][] =
        {
            BLUR3x3, SHARPEN3x3
        };
        /*
         * Get the image width and height
         **/
        int width = biSrc.getWidth();
        int height = biSrc.getHeight();
        int imageType = biSrc.getType();
        AffineTransform at = new AffineTransform();
        Kernel kernel = null;
        BufferedImageOp biop = null;
        // Create a blank image for destination
        BufferedImage destIm = new BufferedImage(width, height, biSrc.getType());
        switch (type)
        {
            case SMOOTH:

                if (imageType == BufferedImage.TYPE_USHORT_GRAY)
                {
                    kernel = new Kernel(3, 3, BLUR16);

                } else
                {
                    // data[0] is BLUR3x3.
                    kernel = new Kernel(3, 3, data[0]);
                }

                // EDGE_NO_OP copies the one-pixel border unchanged, since the 3x3 kernel cannot be
                // centred there.
                ConvolveOp cop = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
                cop.filter(biSrc, destIm);
                // Identity transform: the drawing step copies pixels without moving or scaling
                // them.
                biop = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

                break;
        }
        g2.drawImage(destIm, biop, 0, 0);
        return image;
    }

    /**
     * Returns false on the first call after mSelectionCount is cleared and true on each later one:
     * count 0 gives false and becomes 1, count 1 gives true and becomes 2. reset, the Pause item
     * and the end of playImage clear the count.
     */
    protected boolean isPlay()
    {
        if (mSelectionCount == 0)
        {
            mSelectionCount++;
            return false;
        } else
        {
            mSelectionCount++;
            return true;
        }

    }
    /**
     * Thread of the most recent playImage call; replaced on each call.
     */
    public Thread playImage = null;

    /**
     * Another background player, held by bPause rather than bStop; it resets mImageDispCount at
     * start and clears mSelectionCount when it ends. If the application reports the window closed,
     * it clears that flag, closes its stream and quits before reading any frame.
     */
    protected void playImage()
    {
        double width = getWidth();
        double height = getHeight();
        Iterator readers = ImageIO.getImageReadersByFormatName("dicom");
        final DicomReader reader = (DicomReader) readers.next();
        reader.addIIOReadWarningListener(new WarningListener());

        tempFileObj = null;
        try
        {
            mdiskPath = mReaderUtil.getDiskPath();
            tempFileObj = new FileImageInputStream(mdiskPath);
            reader.setInput(tempFileObj);
        } catch (Exception ae)
        {
            return;
        }
        mCineCount = mReaderUtil.getTotalImageCount();
        tempImg = null;
        playImage = new Thread()
        {

            @Override
            public void run()
            {
                if (DICOMApplication.isWindowclosed)
                {
                    DICOMApplication.isWindowclosed = false;
                    try
                    {
                        ((FileImageInputStream) reader.getInput()).close();
                    } catch (Exception e)
                    {
                    }
                    Thread.currentThread().stop();
                    return;
                }
                try
                {
                    mImageDispCount = 0;
                    int i;
                    for (i = mFrameNo; i < mCineCount; i++)
                    {
                        if (bPause)
                        {
                            mFrameNo = i;
                            break;
                        }
                        try
                        {
                            mCurrentDisplayImage = reader.read(i);
                            mContrastImage = mCurrentDisplayImage;
                            int imgType = mCurrentDisplayImage.getType();
                            if (imgType == BufferedImage.TYPE_CUSTOM)
                            {
                                imgType = BufferedImage.TYPE_3BYTE_BGR;
                            }
                            tempImg = new BufferedImage(mCurrentDisplayImage.getWidth(), mCurrentDisplayImage.getHeight(), imgType);
                            try
                            {
                                LookupOp lop = new LookupOp(sBrightLookupTable, null);
                                lop.filter(mContrastImage, tempImg);
                                mCurrentDisplayImage = tempImg;
                            } catch (Exception e)
                            {
                            }
                            if (bInvert)
                            {
                                mCurrentDisplayImage = ImageAction.getInvertedImage(mCurrentDisplayImage);
                                mContrastImage = ImageAction.getInvertedImage(mContrastImage);
                            }
                            imageUpdate(mCurrentDisplayImage, ImageObserver.ABORT, 0, 0, (int) width, (int) height);
                            sleep(mSleepTime);
                            if (bReplay && i == mCineCount - 1)
                            {
                                i = -1;
                            }
                            if (i == mCineCount - 1)
                            {
                                if (!bReplay)
                                {
                                    // Without replay the run ends paused with mFrameNo at 0, so
                                    // the next start plays from the beginning.
                                    bPause = true;
                                    mFrameNo = 0;
                                    break;
                                } else if (mFrameNo > 0)
                                {
                                    i = 0;
                                }
                            }
                        } catch (Exception e)
                        {
                        }
                        repaint();
                    }
                    // Clearing the counter makes the next isPlay call return false again.
                    mSelectionCount = 0;

                } finally
                {
                }
                try
                {
                    ((FileImageInputStream) reader.getInput()).close();
                } catch (Exception e)
                {
                }
            }
        };
        playImage.start();
    }

    /**
     * Redraws bi_stored at the same size into a new image of imagetype using bicubic
     * interpolation, converting its pixel layout. An OutOfMemoryError while drawing is caught and
     * the new image is returned as drawn so far; an imagetype of 0 makes the BufferedImage
     * constructor throw before any drawing.
     */
    protected BufferedImage getPreviewImage(BufferedImage bi_stored, int imagetype)
    {
        double width = (double) bi_stored.getWidth();
        double height = (double) bi_stored.getHeight();
        double diff = width - height;
        double factor = width / height;
        diff = ((diff / 2) * factor);
        BufferedImage image = new BufferedImage(bi_stored.getWidth(), bi_stored.getHeight(), imagetype);

        Graphics2D imageGraph = (Graphics2D) image.getGraphics();
        imageGraph.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        imageGraph.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try
        {

            imageGraph.drawImage(bi_stored, 0, 0, image.getWidth(), image.getHeight(), null);
            imageGraph.dispose();
        } catch (OutOfMemoryError e)
        {

        }
        return image;
    }

    /**
     * Maps Photometric Interpretation, Samples per Pixel and Bits Allocated to a BufferedImage
     * type. Monochrome with one sample gives byte grey at 8 bits and unsigned-short grey at 16;
     * three-sample 8-bit YBR, palette or RGB gives 3-byte BGR. Anything else returns 0, which
     * equals TYPE_CUSTOM.
     */
    protected int getDicomImageType(DicomMetadata md)
    {
        DataSet ds = md.getDataSet();

        String photoInterp;
        int javaType = 0;

        // 0x00280004 = Photometric Interpretation
        photoInterp = ds.getString(0x00280004);
        // monochromes with 8 or 16 bits
        // 0x00280002 = Samples per Pixel, 0x00280100 = Bits Allocated
        if ((photoInterp.equalsIgnoreCase("MONOCHROME1")
                || photoInterp.equalsIgnoreCase("MONOCHROME2"))
                && ds.getInt(0x00280002) == 1)
        {
            if (ds.getInt(0x00280100) == 8)
            {
                javaType = BufferedImage.TYPE_BYTE_GRAY;
            } else if (ds.getInt(0x00280100) == 16)
            {
                javaType = BufferedImage.TYPE_USHORT_GRAY;
            }
        }
        // color with 8 bits
        if ((photoInterp.startsWith("YBR")
                || photoInterp.equalsIgnoreCase("PALETTE COLOR")
                || photoInterp.equalsIgnoreCase("RGB"))
                && ds.getInt(0x00280002) == 3
                && ds.getInt(0x00280100) == 8)
        {
            javaType = BufferedImage.TYPE_3BYTE_BGR;
        }

        return javaType;
    }

    /**
     * Example: 512 wide and 256 high gives aspect 0.5; adding 0.0 forces floating-point division.
     * With no image it returns before changing any state.
     */
    public void doFirstDrawing()
    {
        if (mCurrentDisplayImage == null)
            return;

        mImageAspect = (0.0 + mCurrentDisplayImage.getHeight(this)) / mCurrentDisplayImage.getWidth(this);
        bFirstDrawing = true;
    }
}
