/*
 * Builds the left-hand list of toolbar commands for the help window and shows a command's
 * explanation in a DetailPanel when its tab is pressed. The constructor wraps an inner panel in a
 * scroll pane, creates one shared mouse listener and then calls addIcons. For each of the 26
 * indexes, addIcons calls createTabbPanel, which loads an icon and adds a tab to the single
 * mTabbedPane. A press reaches mousePressedHandler, which reads the tooltip of the tab under the
 * mouse, matches it against the command names and passes the matching title and help string to the
 * DetailPanel held in the static mDetailPanel. The three string arrays are parallel: index i gives
 * one command's icon file, tab title and tooltip.
 */
package com.brirotro.viewer.help;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import selriVex.IconHandler;

public class TabbedPanel extends JPanel {

	/*
	 * variables to create the tabs and add icons
	 */
	private JPanel mPanel;
	/**
	 * Scroll pane around mPanel, so the command list can scroll when it is taller than the space
	 * it is given.
	 */
	private JScrollPane mJsp;
	/**
	 * Scratch values for createTabbPanel, overwritten on every call; mIcon is what the next tab is
	 * given.
	 */
	private ImageIcon mIcon = null;
	private URL mInputURL = null;
	/**
	 * The only tabbed pane that receives tabs: createTabbPanel adds every tab here and returns
	 * this object, so every slot of mTabbPaneArray ends up referring to it.
	 */
	private JTabbedPane mTabbedPane = new JTabbedPane();
	/**
	 * Static so that DetailPanel.setTextInDetailPanel can read its size; it is null until a
	 * TabbedPanel is constructed, and the most recently constructed one decides which panel it is.
	 */
	protected static DetailPanel mDetailPanel;
	/**
	 * Sized 26 to match the three parallel arrays; addIcons writes slot i for every icon id, so a
	 * longer mIconId would throw ArrayIndexOutOfBoundsException here.
	 */
	private JTabbedPane[] mTabbPaneArray = new JTabbedPane[26];
	/**
	 * Entry i belongs to the same command as entry i of mIconName and mIconDetails, so the three
	 * arrays must keep the same order and at least this length.
	 */
	private String[] mIconId =
			{"action_rectangle.png", "action_angle.png", "action_line.png",
			 					"action_flip_v.png", "action_flip_h.png","image_rotate_r.png",
								"image_rotate_l.png", "image_invert.png","image_actual-size.png",
								"image_fitView.png","image_reset.png", "image_cine.png",
								"image-filter.png","image_magnify.png","PanToolBarButton.png",
								"image_zoom.png","image_contrast.png","default-mouse.png",
								"action_viewport_matrix.png","image_info.png","","","","",
								"",""};
	
	
	/**
	 * Tab titles; mousePressedHandler also passes one of these as the titled border of the help
	 * text, so the padding and the asterisk show there too.
	 */
	private String[] mIconName = {"  RECTANGLE       *", "  ANGLE                 *", "  LINE                     *", "  FLIP VERT         *", "  FLIP HORZ         *",
					"  ROTATER           *", "  ROTATEL            *", "  INVERT                *", "  ORIGINAL VIEW *", "  FIT TO VIEW     *",
					"  RESET                 *","  CINE                     *", "  IMAGE FILTER   *", "  MAGNIFY            *", "  PAN                     *",
					"  ZOOM                  *", "  Window Level      *","  DEFAULT MOUSE *","  SPLIT SCREEN  *", "  INFO                    *",
					"  DICOM TREE VIEW      *","  SCROLLING IMAGE      *", "  EXPORT ALL           *", "  EXPORT IMAGE         *","  DICOM EXPORT SETUP   *",
					"  SAVE IMAGES                  *"};
	
	
	
	/**
	 * Each entry becomes its tab's tooltip, and mousePressedHandler compares the tooltip against
	 * these exact strings, so renaming one here needs the matching branch changed as well.
	 */
	private String[] mIconDetails = {"Rectangle", "Angle", "Line", "Flip Vertical", "Flip Horizontal",
			"Rotate Right", "Rotate Left", "Invert Image", "Original View", "Fit to View",
			"Reset Image","Cine", "Image Filter", "Magnify Image", "Pan Image",
			"Zoom Image", "Window Level", "Default Mouse","Split Screen", "Demographic Information",
			"DICOM Tree View","Scrolling Images", "Export All", "Export Image","DICOM Export Setup",
			"Save Images"};

	/**
	 * Holds the tooltip read for the latest press; it is only used inside mousePressedHandler.
	 */
	private String mToolTipName=null;

	/**
	 * One listener instance, so every tab press goes through mousePressedHandler.
	 */
	private MouseListener mMouseListner = null; 
 
	/**
	 * Prefix for icon lookups; because it starts with "/", Class.getResource resolves it from the
	 * classpath root rather than relative to a package.
	 */
	private final String sIconpath="/resources/newResources/";
	
	/**
	 * Shown for the "Scrolling Images" tooltip; leading spaces indent each paragraph and each
	 * "\n\n" starts a new one in the wrapped text area.
	 */
	private static final String scrollDetail = 
	"      To Scroll Images roll the mouse wheel on the current active Image Panel. " +
	"The patient Id, DOB, Series, Image number, and other information of the current selected " +
	"Image are shown on the left and right upper corner of the Image Panel. This information is shown in red color. "+
	"If a mult-frame image is in view then the frame count is also displayed.\n\n " +
	"      Double clicking the Image Panel will expand the screen and hide the tree. Double clicking the Image Panel will bring the screen back to original state.\n\n " +
	"      When the screen is expanded and tree is hidden, a user can scroll through " +
	"all images WITH IN ONE STUDY by moving the mouse roller while hovering over Image Panel\n\n"+
	"      To scroll through images WITH IN A STUDY when the screen is at the original " +
	"state, hover over the Image Tree, or Panel, and " +
	"move the mouse roller.";
	
	/**
	 * Shown for "DICOM Tree View" under the title mIconName[20].
	 */
	private static final String DICOMTreeViewDetail ="      The DICOM tree view to the left of  the image viewing  area is used to select the image that you want to view. The tree starts at the  patient name level  followed  by  the DICOM  study level, followed by the  series  level under the study. Under  each  series their is a series of images at the image level in the form of icons.\n\n" +
	"      Once  the tree  is expanded  you  can  bring  an  image into  the viewer  by  double clicking  on  an  image icon in the tree with your mouse.\n\n" +
	"      Images in Tree panel can be scrolled by scrolling the mouse wheel roller on this panel.\n\n" +
	"      The Tree  can  be  hidden  by  double  clicking  on the Image Pane. The Tree can  be brought back into view by again double clicking on the previously clicked panel.\n\n"+
	"      Icons in the tree with a \"+\" sign and surrounded by the lines at  the right and bottom are multiframe Cine images.";
	
	/**
	 * Shown for "Save Images" under the title mIconName[25].
	 */
	private static final String saveDetail="       Found under the file menu. Used to save the selected Image from the  tree to your local computer.\n\n" +
	"       Choose location of where to save. Click browse to find a folder location to the save image. Give the image a file name.  The image height and width will default to how image was created by  the modality. Select the setting to convert the image and click save.";

	/**
	 * Shown for "Export Image" under the title mIconName[23].
	 */
	private static final String exportDetail = "       Found under file menu. Used to load a selected image from the  tree to PACS server.";
	
	private static final String infoDetail = "      Used to retrieve information about a patient and their study details.";
	
	/**
	 * Shown for "Window Level" under the title mIconName[16].
	 */
	private static final String windowLevelDetail = "      Used to Increase or Decrease the Window Width/Level of the displayed image. " +
	"To change the Width/Level, select the Width/Level icon from the tool bar and drag  the mouse  upward and downward to make changes on " +
	"current image in the Image Panel. The relative information about Window Width/level are shown on lower left corner of the Image Panel.";
	
	private static final String zoomDetail = "      Used to change the perspective of the image by enlarging or reducing the size of the displayed image. To " +
	"apply Zoom  on the selected image click the Zoom icon from the tool bar and drag mouse upward  to increase or downward to decrease the zoom.";
	
	private static final String panDetail = "       Used to move the image on the screen. To activate select the Pan icon from the toolbar and click the image and drag the mouse.";
	
	private static final String magnifyDetail = "       Used to enlarge an area of the image. To magnify the image click the Magnify icon on the tool bar and it will create  a viewport over  the image." +
	"  Dragging  the mouse on screen will move the view port. Right click over the image to get magnify option menu.";
	
	private static final String ImageFilterDetail = "       Used to SMOOTH, SHARPEN or GAMMA (adjust RBG levels) for an image. To apply, select Image Filter icon from the tool bar and right click on the image." +
	" A menu will display giving options to sharpen, smooth or gamma the image. Choose from menu and popup window will display allowing for image adjustments.";
	
	private static final String resetDetail = "       Used to reset the image back to its original state.";
	
	private static final String fitToViewDetail = "       Used to fit the selected image into the viewport.";
	
	private static final String originalViewDetail = "       Used to view the image in its original size at image capture." ;
	
	private static final String invertDetail = "       Used to invert the color of displayed image from black to white and white to black.";
	
	private static final String rotateLDetail = "       Used to rotate the displayed image to the left in 90 degree increments.";
	
	private static final String rotatertDetail = "       Used to rotate the displayed image to the right in 90 degree increments.";
	
	private static final String flipHorzDetail = "       Used to horizontally flip the image from frontward to backward.";
	
	private static final String flipVertDetail = "       Used to vertically flip the image from right-side up or upside down.";
	
	private static final String lineDetail = "       Used to draw a line on an image to calculate the length of that line in millimeters. " +
	"To create a line, click the mouse once to make a starting point, move the mouse to where the line should end " +
	"and click the mouse once more (do not click, hold and drag).\n\n *note: unit of measurement may display in pixels based on how the " +
	"image was originally captured";
	
	private static final String angleDetail = "       Used to draw an angle on an image and calculate the value of that angle. " +
	"To create an angle, click the mouse once to make a starting point, move the mouse to where the second point should be and click mouse a " +
	"second time, finally move mouse to create the angle and click the mouse a third time (do not click, hold and drag).";
	
	private static final String rectangleDetail = "       Used to draw a rectangle on an image and calculate the area of that rectangle in millimeters squared." +
	" To create a rectangle click the mouse to create a starting point, move the mouse to where the " +
	"rectangle should end and click the mouse a second time (do not click, hold and drag). *note: unit of measurement may display in pixels based on " +
	"how the image  was originally captured";
	
	/**
	 * Shown for "Cine" under the title mIconName[11]; the newlines split it into three paragraphs.
	 */
	public static final String cineDetail = "       Used to play multi-frames of  an image. This button has a  popup  menu " +
	"containing various options. The user can select auto-play to play the multi-framed image or " +
	"pause to stop the auto-play. User can also control the speed of the play action.\n\n      " +
	"User can play the image without selecting the CINE icon by dragging the mouse or using keyboard on the image.\n\n " +
	"     To apply Cine with Keyboard click the image when cine Image is selected." +
	" Then pressing Right arrow key to make the image change to next frame and Left arrow key to make the image change to previous frame.";
	
	private static final String splitScreenDetail="       Used to view images side by side, each screen has all the features of the single screen. To use, select first image from tree view.\n" +
	" To load a second image click the mouse in  the blank portion on the screen, then select the second  image from  the tree. \n\n" +
	"To go to full screen double click on the image panel portion you want as full screen. To go back to the split screen double click on the Image Panel again.";
	
	private static final String defaultMouseActionDetail = "      Used to apply default mouse setting. When the viewer is started this button is selected by default." +
	"Whenever this button is selected the default mouse setting are in effect. The button is unselected when any other button is selected. The default button is always selected when the reset button is pressed.\n\n" +
	"The mouse defaults can be configured from \"Default Mouse Action\" sub menu under \"File\" menu.";
	
	/**
	 * Shown for "Export All" under the title mIconName[22].
	 */
	private static final String sExport_All = "       Found under file menu. Used to load ALL images from tree to PACS server.";
	
	/**
	 * Shown for "DICOM Export Setup" under the title mIconName[24].
	 */
	private static final String sDICOM_Export_SetupDetail = "       Found under the file menu. Used to set all parameters of the PACS you wish to export images to. Must be completed before you are able to  Export any images to PACS server.";
	
	
	//------------------------------------------------------------------------------
	// Method Name: TabbedPanel.TabbedPanel
	//
	//
	// Method Description:
	//		This constructor populates the layout with all of the mouse commands.
	//
	// Input Parameters:
	//		mDetailPanel2 - DetailPanel JPanel on the right
	// Output Parameters:
	//		   none
	//
	//
	// Implementation Details:
	//
	// Error Codes:
	// none
	//------------------------------------------------------------------------------
	public TabbedPanel(DetailPanel mDetailPanel2) {

		// Inner panel that holds the tabbed pane; it is the view of mJsp, so it is what scrolls.
		mPanel = new JPanel();
		this.setLayout(new BorderLayout());
		mPanel.setBackground(Color.WHITE);
		// Must be stored before any tab can be pressed, because mousePressedHandler and
		// DetailPanel both read this static field.
		mDetailPanel = mDetailPanel2;
		mJsp=new JScrollPane(mPanel);
		// Scrolls 10 pixels per step in each direction.
		mJsp.getVerticalScrollBar().setUnitIncrement(10);
		mJsp.getHorizontalScrollBar().setUnitIncrement(10);
		mJsp.setAutoscrolls(true);
		this.add(mJsp, BorderLayout.CENTER);
		this.setMinimumSize(new Dimension(100, 200));
		// In the help frame the panel sits in the WEST region of a BorderLayout, which uses this
		// preferred width of 189 and stretches the height, so the 10 has no visible effect there.
		setPreferredSize(new Dimension(189,10));
		
		
		// Must be built before addIcons runs, because addIcons and createTabbPanel register this
		// field; created later, they would pass null, which addMouseListener ignores, and presses
		// would show nothing.
		mMouseListner = new MouseAdapter(){
			// mouse pressed used
			public void mousePressed(MouseEvent e) {
			  // Every press on a tab pane, whether over a tab or not, lands in
			  // mousePressedHandler.
			  mousePressedHandler(e);
			}
		};
		// Called last, once mPanel, mJsp and mMouseListner are ready.
		addIcons();
		
	}
	//---------------------------------------------------------------------------------------------
	// End TabbedPanel Constructor	
	//---------------------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------
	// Method Name: TabbedPanel.mousePressedHandler
	//
	//
	// Method Description:
	//		This method determines the mouses command and displays the appropriate
	//		detail associated with the command.
	//
	// Input Parameters:
	//		public void mousePressed - MouseEvent e
	// Output Parameters:
	//		   none
	//
	//
	// Implementation Details:
	//
	// Error Codes:
	// none
	//------------------------------------------------------------------------------
	private void mousePressedHandler(MouseEvent e){
		
		  // JTabbedPane.getToolTipText(MouseEvent) returns the tooltip of the tab at the press
		  // point, which is the mIconDetails text given to addTab, or otherwise the pane's own
		  // tooltip, which is never set here and so yields null.
		  mToolTipName=mTabbedPane.getToolTipText(e);
		  // Runs before the null check, so a press away from any tab leaves the panel empty and
		  // the first press removes the prompt label; it also keeps setTextInDetailPanel from
		  // stacking scroll panes.
		  mDetailPanel.removeAll();
		  // no tab under the mouse
		  if (mToolTipName == null){
			  return;
		  }
		  // Each branch pairs a tooltip with the mIconName entry at the same index as that text in
		  // mIconDetails. For example, a press on the "Zoom Image" tab, index 15, shows zoomDetail
		  // under the title mIconName[15].
		  if ( mToolTipName.equals("Save Images")){
			  mDetailPanel.setTextInDetailPanel(mIconName[25], saveDetail);
		  }
		  else if (mToolTipName.equals("DICOM Export Setup")){
				  mDetailPanel.setTextInDetailPanel(mIconName[24], sDICOM_Export_SetupDetail);
		  }
		  else if ( mToolTipName.equals("Export Image")){
			  mDetailPanel.setTextInDetailPanel(mIconName[23], exportDetail);
		  }

		  else if ( mToolTipName.equals("Export All")){
			  
			  mDetailPanel.setTextInDetailPanel(mIconName[22], sExport_All);
		  }
		  
		  else if ( mToolTipName.equals("Scrolling Images")){
			  mDetailPanel.setTextInDetailPanel(mIconName[21], scrollDetail);
		  }
		  
		  else if ( mToolTipName.equals("DICOM Tree View")){
			  mDetailPanel.setTextInDetailPanel(mIconName[20], DICOMTreeViewDetail);
		  }
		  
		  else if ( mToolTipName.equals("Demographic Information")){
			  mDetailPanel.setTextInDetailPanel(mIconName[19], infoDetail);
		  }

		  else if ( mToolTipName.equals("Split Screen")){
			  mDetailPanel.setTextInDetailPanel(mIconName[18], splitScreenDetail);
		  }
			else if ( mToolTipName.equals("Window Level")){
				// Window Level (16) and Default Mouse (17) break the descending order of the
				// branches; the order doesn't matter because every tooltip string is distinct.
				mDetailPanel.setTextInDetailPanel(mIconName[16], windowLevelDetail);
			}
			
		  else if ( mToolTipName.equals("Zoom Image")){
			  mDetailPanel.setTextInDetailPanel(mIconName[15], zoomDetail);
		  }

		  else if ( mToolTipName.equals("Pan Image")){
			  mDetailPanel.setTextInDetailPanel(mIconName[14], panDetail);		  
		  }
		  
		  else if ( mToolTipName.equals("Magnify Image")){
			  mDetailPanel.setTextInDetailPanel(mIconName[13], magnifyDetail);
		  }
		  else if ( mToolTipName.equals("Image Filter")){
			  mDetailPanel.setTextInDetailPanel(mIconName[12], ImageFilterDetail);
		  }
		  
		  else if (mToolTipName.equals("Cine")){
			  mDetailPanel.setTextInDetailPanel(mIconName[11], cineDetail);
			  }
		  else if ( mToolTipName.equals("Reset Image")){
			  mDetailPanel.setTextInDetailPanel(mIconName[10], resetDetail);
		  }
		  else if ( mToolTipName.equals("Fit to View")){
			  mDetailPanel.setTextInDetailPanel(mIconName[9], fitToViewDetail);
		  }
		  else if (mToolTipName.equals("Original View")){
			  mDetailPanel.setTextInDetailPanel(mIconName[8], originalViewDetail);
		  }
		  else if ( mToolTipName.equals("Invert Image")){
			  mDetailPanel.setTextInDetailPanel(mIconName[7], invertDetail);
		  }
		  else if ( mToolTipName.equals("Rotate Left")){
			  mDetailPanel.setTextInDetailPanel(mIconName[6], rotateLDetail);
		  }
		  else if (mToolTipName.equals("Rotate Right")){		  
			  mDetailPanel.setTextInDetailPanel(mIconName[5], rotatertDetail);
			  }

		  else if (mToolTipName.equals("Flip Horizontal")){
			  mDetailPanel.setTextInDetailPanel(mIconName[4], flipHorzDetail);
		  }
		  else if ( mToolTipName.equals("Flip Vertical")){
			  mDetailPanel.setTextInDetailPanel(mIconName[3], flipVertDetail);
		  }
		  else if ( mToolTipName.equals("Line")){
			  mDetailPanel.setTextInDetailPanel(mIconName[2], lineDetail);
		  }
		  else if (mToolTipName.equals("Angle")){		  
			  mDetailPanel.setTextInDetailPanel(mIconName[1], angleDetail);
			  }
		  else if (mToolTipName.equals("Rectangle")){	  
			  mDetailPanel.setTextInDetailPanel(mIconName[0], rectangleDetail);
			  }	
		  else if (mToolTipName.equals("Default Mouse")){
			  // Every entry of mIconDetails has a branch, so any tab press fills the panel; a
			  // tooltip matching none would leave it empty after removeAll.
			  mDetailPanel.setTextInDetailPanel(mIconName[17], defaultMouseActionDetail);
		  }

	}
	//---------------------------------------------------------------------------------------------
	// End TabbedPanel.moousePressedHandler()
	//---------------------------------------------------------------------------------------------
	
	
	//------------------------------------------------------------------------------
	// Method Name: TabbedPanel.addIcons
	//
	//
	// Method Description:
	//		This method takes the icon from the ICON Handler and displays the image and 
	//		text associated with the command.
	//
	// Input Parameters:
	//		none
	// Output Parameters:
	//		   none
	//
	//
	// Implementation Details:
	//
	// Error Codes:
	// none
	//------------------------------------------------------------------------------
	private void addIcons(){
		
		// The bound is mIconId.length, and mIconName, mIconDetails and mTabbPaneArray are indexed
		// with the same i, so they must be at least as long.
		for (int i=0; i<mIconId.length; i++){
			JTabbedPane  tbpane=new JTabbedPane();
			// createTabbPanel returns the shared mTabbedPane, so the pane created on the line
			// above is replaced and each slot receives that same object.
			tbpane=createTabbPanel(mIconId[i],mIconName[i], mIconDetails[i]);
			tbpane.setName(mIconName[i]==null?"":mIconName[i]);
			mTabbPaneArray[i]=tbpane;

			// Even indexes set the background to orange; because every slot is the same pane, the
			// setting from index 24, the last even index, is the one that stays.
			if((i%2) == 0){
				mTabbPaneArray[i].setBackground(Color.ORANGE);
			}				
			// Overwrites the name set two lines above, so the pane's name ends up being the
			// tooltip text of the last index, "Save Images".
			mTabbPaneArray[i].setName(mIconDetails[i]);
			mTabbPaneArray[i].addMouseListener(mMouseListner);
			// Adding a component that is already in mPanel moves it rather than copying it, so
			// mPanel holds the one tabbed pane.
			mPanel.add(mTabbPaneArray[i], BorderLayout.WEST);	
    }
		
	}
 
	//------------------------------------------------------------------------------
	// Method Name: TabbedPanel.createTabbPanel
	//
	//
	// Method Description:
	//		This method takes the icon from the ICON Handler and displays the image and 
	//		text associated with the command.
	//
	// Input Parameters:
	//		String iconId1,String iconName, String iconDetails
	// Output Parameters:
	//		   the tabbed pane the tab was added to
	//
	//
	// Implementation Details:
	//
	// Error Codes:
	// none
	//------------------------------------------------------------------------------
	public JTabbedPane createTabbPanel(String iconId1,String iconName, String iconDetails)
  {
    // Any exception from the lookup or from building the icon is printed and the tab is added
    // without an icon; a missing resource gives a null URL, and new ImageIcon(null) throws
    // NullPointerException.
    try{
		// Resolved through IconHandler's class, so the images must be reachable from that class's
		// loader under sIconpath.
		mInputURL = IconHandler.class
          .getResource(sIconpath + iconId1);
			mIcon = new ImageIcon(mInputURL);

 	}catch(Exception e)
    {
      e.printStackTrace();
      // Reset so a failed lookup does not reuse the icon left over from the previous call.
      mIcon = null;
    }


	//add icon name and picture
		mTabbedPane.addTab(iconName, mIcon, null, iconDetails);
	//adds listener
		mTabbedPane.addMouseListener(mMouseListner);
		
	
		// The tab was added with the title, the icon, no content component and the mIconDetails
		// text as tooltip, which mousePressedHandler reads back; every call returns this same
		// pane.
		return mTabbedPane;
    }
	//---------------------------------------------------------------------------------------------
	// End TabbedPanel.createTabbPanel()
	//---------------------------------------------------------------------------------------------	
}
