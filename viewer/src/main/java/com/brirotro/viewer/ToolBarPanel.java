/*
 * Builds the viewer's menu strip (File, View and Help) and routes every menu choice through one
 * actionPerformed. Depending on the choice, it opens a dialog, starts a background tree loader or
 * export thread, or closes the application window. getInstance hands out one shared instance until
 * forgetObject clears it. The menus exist only after getPanel is called: the first call runs
 * buildPanel, which creates the menus and registers listeners, then stacks the static menu panel
 * above the application's toolbar; later calls stack those two parts again in the same container.
 * The tree panel's wait cursor acts as the busy signal that stops a new load or an Export All from
 * starting while a loader runs.
 */
package com.brirotro.viewer;

import com.brirotro.viewer.help.HelpMainPanel;
import com.brirotro.viewer.help.Viewer_licence;
import com.brirotro.viewer.thumbnail.ExportAllImageThread;
import com.brirotro.viewer.thumbnail.ImageConverter;
import com.brirotro.viewer.thumbnail.PacsDialog;

import fr.apteryx.imageio.dicom.DicomMetadata;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ToolBarPanel implements ActionListener {
	private final String VERSION = "  Release MediMatrix Eye 5.7.0";
	private static ToolBarPanel sToolBarPanel;
 	private JPanel mToolbarpMainPanel;
 	/**
 	 * Static and created in buildPanel. Close sets it to null, and only a new instance, whose
 	 * first getPanel runs buildPanel, creates it again.
 	 */
 	private static  JPanel sMenuPanel;
 	private JFileChooser mFileChooser = new JFileChooser();
 	private JOptionPane mMessageOptionPane;
 	private DicomMetadata mDicomMetaData;
 	private JMenuBar mMenuBar;
 	private JMenu mHelp,mView,mFile;
 	private JMenuItem mLegalDisclaimer,mContents,mAbout;
 	private JMenuItem mOpen = new JMenuItem("Open");
 	private JMenuItem mSaveImage = new JMenuItem("Save Image");
 	private JMenuItem mMetaData = new JMenuItem("Meta Data");
 	private JMenuItem mExportImage = new JMenuItem("Export Image");
 	private JMenuItem mExportAll = new JMenuItem("Export All");
 	private JMenuItem mExportSetup = new JMenuItem("DICOM Export Setup");
 	private JMenuItem mDefaultMouseAction = new JMenuItem("Default Mouse Action");
 	private JMenuItem mClose = new JMenuItem("Close");
     private DicomTable mDicomTabel;
	/**
	 * Shared by Export Image and DICOM Export Setup: setup keeps a dialog here, and Export Image
	 * stores through it and then drops it.
	 */
	private PacsDialog mPacsDlgFrame;
 	private Viewer_licence mViewerlicence;
 	private ImageConverter mImageConverter;
 	private HelpMainPanel mHelpWindow;
 	/**
 	 * Points only to the most recently started loader.
 	 */
 	public TreeLoaderThread loaderThread;
 	private ExportAllImageThread exportThread;
 	
 	public static ToolBarPanel getInstance() {
 		if (sToolBarPanel == null) {
 			sToolBarPanel = new ToolBarPanel();
 		}
 		return sToolBarPanel;
 	}

 	/**
 	 * After this, the next getInstance builds a new object, whose menus are created again on its
 	 * first getPanel call.
 	 */
 	public static void forgetObject() {
 		sToolBarPanel = null;
 	}
 	public JPanel getPanel(){
		 // Both parts are cleared and added again, so the container shows whichever toolbar panel
		 // the application returns now.
		 if(this.mToolbarpMainPanel != null) {
			 this.mToolbarpMainPanel.removeAll();
			 mToolbarpMainPanel.add(ToolBarPanel.sMenuPanel,BorderLayout.NORTH);
			 mToolbarpMainPanel.add(DICOMApplication.getInstance().getToolBarPanel(),BorderLayout.SOUTH);
			 return this.mToolbarpMainPanel;
		 }
		 else {
			 buildPanel();
			 this.mToolbarpMainPanel = new JPanel(new BorderLayout());
			 mToolbarpMainPanel.add(ToolBarPanel.sMenuPanel,BorderLayout.NORTH);
			 mToolbarpMainPanel.add(DICOMApplication.getInstance().getToolBarPanel(),BorderLayout.SOUTH);
			 return this.mToolbarpMainPanel;
		 }
	}
 	
	public void buildPanel() {
		
		this.mMenuBar = new JMenuBar();
		this.mHelp = new JMenu("Help");
		mView = new JMenu("View");
		mFile = new JMenu("File");
		this.mContents =new JMenuItem("Contents");
		this.mAbout = new JMenuItem("About");
		this.mLegalDisclaimer = new JMenuItem("Legal Disclaimer");
		this.sMenuPanel = new JPanel(new BorderLayout (500,0));
		// Without an application instance the method stops here: the menu panel exists, but it has
		// no menu bar and no listeners are attached.
		if(DICOMApplication.getInstance() == null)
			return;
		// The width follows the application window; the height is fixed at 27 pixels.
		this.sMenuPanel.setPreferredSize(new Dimension(DICOMApplication.getInstance().getWidth(),27));
		mContents.addActionListener(this);
		mMetaData.addActionListener(this);
        mSaveImage.addActionListener(this);
        mExportImage.addActionListener(this);
        mExportAll.addActionListener(this);
        mExportSetup.addActionListener(this);
        mDefaultMouseAction.addActionListener(this);
        mClose.addActionListener(this);
		mAbout.addActionListener(this);
		mLegalDisclaimer.addActionListener(this);
		mOpen.addActionListener(this);
		// Must run after the menus above are created, because it adds the items into them.
		this.resetImagePanel();
	}
	    		
	public void resetImagePanel() {

		this.mHelp.add(mContents);
		this.mHelp.add(mLegalDisclaimer);
		this.mHelp.add(mAbout);
		
		this.mView.add(mMetaData);
		
		this.mFile.add(mOpen);
		this.mFile.add(mSaveImage);
		this.mFile.add(mExportSetup);
		this.mFile.add(mExportImage);
		this.mFile.add(mExportAll);
		this.mFile.add(mDefaultMouseAction);
		this.mFile.add(mClose);
		
		this.mMenuBar.add(mFile);
		this.mMenuBar.add(this.mView);
		this.mMenuBar.add(this.mHelp);
		sMenuPanel.add(this.mMenuBar,BorderLayout.WEST);
	}
		
		private void createHelpWindow() {
			// Any earlier help window is hidden and dropped, so only the newest one is kept.
			if (mHelpWindow != null) {
				mHelpWindow.setVisible(false);
				mHelpWindow = null;
			}
			mHelpWindow = new HelpMainPanel();
			mHelpWindow.createHelp();
		}
		
	 /**
	  * Clears the close flag once a new loader is to start, so an earlier close request cannot
	  * stop it, while a refused load leaves the flag for the loader that runs.
	  */
	 public void initiateTreeLoaderThread(File[] fileImage, boolean isInitiator) {
			// The tree panel shows the wait cursor while a loader runs, so a request made then is
			// ignored and no thread starts.
			if (DICOMApplication.getTreeControlPanel().getCursor().getType() == Cursor.WAIT_CURSOR) {
				return;
			}
			DICOMApplication.isWindowclosed = false;
			// Replacing the reference does not stop a running thread. Only the cursor check above
			// prevents overlapping loads.
			loaderThread = new TreeLoaderThread(fileImage, DICOMApplication.getInstance().getActiveImagePanel(),
					DICOMApplication.getTreeControlPanel(), isInitiator);
			loaderThread.setName("TreeLoderThread");
			// As a daemon, the loader does not keep the JVM running once all non-daemon threads
			// have ended.
			loaderThread.setDaemon(true);
			loaderThread.setPriority(Thread.MIN_PRIORITY);
			loaderThread.start();
		}

	 public void actionPerformed(ActionEvent e)
     {
	     	if(e.getSource().equals(mOpen)){
				File[] fileImage = null;
			    mFileChooser.setMultiSelectionEnabled(true);
			    mFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);	
		    	int retVal = this.mFileChooser.showOpenDialog(DICOMApplication.getInstance());
		    	// On Cancel, fileImage stays null and is still passed on. The loader's run() then
		    	// throws on the array length, and its catch ends it without loading anything; by
		    	// then the close flag has already been cleared.
		    	if (retVal == JFileChooser.APPROVE_OPTION){
					fileImage = mFileChooser.getSelectedFiles();
				}
				initiateTreeLoaderThread(fileImage, false);
			 } else if(e.getSource().equals(this.mContents)){
    		  createHelpWindow();
    	  } else if(e.getSource().equals(mAbout)){
    		  // The HTML lets the dialog show line breaks and the indentation made of non-breaking
    		  // spaces.
    		  String msg = "<html>MediMatrix Eye :"
    		  +VERSION+"<html><br><br>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp All Right Reserved(c)<br>2000-2021 Acme Imaging Co.";
    		  this.mMessageOptionPane = new JOptionPane();
    		  this.mMessageOptionPane.setMessage(msg);
    		  this.mMessageOptionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
    		  // A null parent centres the dialog on the screen. JOptionPane dialogs are modal, so
    		  // setVisible blocks until the dialog is closed.
    		  JDialog dialog = this.mMessageOptionPane.createDialog(null, "MediMatrix Eye");
    		  dialog.setVisible(true);
    		  
      	  } else if(e.getSource().equals(mMetaData)) {
      		  // A null result means the active panel has no image metadata, which is reported as
      		  // no image being selected.
      		  mDicomMetaData = DICOMApplication.getInstance().getActiveImagePanel().getMDicomTableMetaData();
      		  if(mDicomMetaData == null) {
      			  JOptionPane.showMessageDialog(DICOMApplication.getInstance(), "Please Select An Image", "IMAGE WARNING ", JOptionPane.WARNING_MESSAGE);
      		  } else{
      			  // The previous table window is hidden and dropped before a new one is built for
      			  // the current metadata.
      			  if(mDicomTabel != null){
      				  mDicomTabel.setVisible(false);
      				  this.mDicomTabel.removeAll();
      				  mDicomTabel = null;
      			  }
      				this.mDicomTabel = new DicomTable();
    				this.mDicomTabel.DicomTabledata(mDicomMetaData);
      		 }
      		  
      	  } else if(e.getSource().equals(mLegalDisclaimer)) {
      		  
      		if(this.mViewerlicence != null){
      				
      				this.mViewerlicence.setVisible(false);
      				this.mViewerlicence.removeAll();
      			mViewerlicence = null;
      		}
      		mViewerlicence = new Viewer_licence();
      		this.mViewerlicence.buildPanel();
      	
      	
      	  }else if (e.getSource().equals(this.mSaveImage))
    	{
    		try
    		{
    			// Any exception while building or starting the converter is reported as no image
    			// being selected.
    			if (mImageConverter != null)
    			{
    				this.mImageConverter.removeAll();
    				this.mImageConverter.setVisible(false);
    				this.mImageConverter = null;
    			}
    			this.mImageConverter = new ImageConverter();
    			this.mImageConverter.startImageConvertion();
    			
    		}
    		catch(Exception ex)
    		{
    			System.out.println("exception ToolBar.java 306="+ex.toString());
    			JOptionPane.showMessageDialog(null,"Please Select An Image", "IMAGE NOT FOUND ERROR ", JOptionPane.ERROR_MESSAGE);
    		}
    		
    	} else if (e.getSource().equals(this.mExportImage))
    	{
    		try
    		{
    			// Both branches store the image and then discard the dialog. A dialog left by
    			// Export Setup is reused; otherwise a new one is constructed with false.
    			if (mPacsDlgFrame == null)
    			{
    				mPacsDlgFrame = new PacsDialog(false);
    				mPacsDlgFrame.storeImage();
    				mPacsDlgFrame.removeAll();
    				mPacsDlgFrame.setVisible(false);
    				mPacsDlgFrame = null;
    			}
    			else
    			{
    				mPacsDlgFrame.storeImage();
    				mPacsDlgFrame.removeAll();
    				mPacsDlgFrame.setVisible(false);
    				mPacsDlgFrame = null;
    			}
    		}
    		catch (IOException ex)
    		{
    			// An IOException from storing is shown as a connection error.
    			JOptionPane.showMessageDialog(null, "          Connection Error ", "Error", JOptionPane.ERROR_MESSAGE);
    			ex.printStackTrace();
    		}
    		
    	} else if (e.getSource().equals(this.mExportAll))
    	{
    		// Export is refused while the tree panel shows the wait cursor of a running loader.
    		if (DICOMApplication.getTreeControlPanel().getCursor().getType() == Cursor.WAIT_CURSOR)
    		{
    			return;
    		}
    		try
    		{
    			startExportAllThread();
    		}
    		catch (Exception ex)
    		{
    			JOptionPane.showMessageDialog(null, "          Connection Error ", "Error", JOptionPane.ERROR_MESSAGE);
    		}
    		
    	}  else if (e.getSource().equals(this.mClose))
    	{
	       // Exceptions on the close path are discarded, so a failure here leaves the window open
	       // with no message.
	       try
    		{
	    	  sMenuPanel.removeAll();
	    	  sMenuPanel = null;
    		  DICOMApplication.getInstance().processWindow();
    		}
    		catch (Exception e1)
    		{
    			
    		}
	     
    		
    	} else if (e.getSource().equals(this.mExportSetup))
    	{
	        	
	        // Each setup request builds a fresh dialog with true, after hiding and dropping any
	        // stored one. The dialog stays in mPacsDlgFrame for a later Export Image.
	        if (mPacsDlgFrame == null)
	    	{
	    		mPacsDlgFrame = new PacsDialog(true);
	    	}
	        else
	        {
	         mPacsDlgFrame.removeAll();
	         mPacsDlgFrame.setVisible(false);
	         mPacsDlgFrame = null;
	         mPacsDlgFrame = new PacsDialog(true);
	        }
    		
    	} else if (e.getSource().equals(this.mDefaultMouseAction))
    	{
	        // Refers by full name to the DefaultMouseAction in package ViewerController.
	        ViewerController.DefaultMouseAction.getDefaultMouseActionInstance();
    	}

     }
 	public void startExportAllThread()
 	{
 		// Each call starts a new thread and replaces the reference, while an earlier export keeps
 		// running. Unlike the loader, it is not marked daemon here.
 		exportThread = new ExportAllImageThread(DICOMApplication.getTreeControlPanel());
 		exportThread.setPriority(Thread.MIN_PRIORITY);
 		exportThread.start();
 		
 	}
   	
}
