package com.brirotro.viewer.help;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * Help window: the tool tab list on the left and the detail text on the right.
 */
public class HelpMainPanel extends JFrame{

	/*
	 * variables used to create the MainPanel
	 */
	 private TabbedPanel mHelp;
	 private DetailPanel mDetailPanels;	
		
	 private final String DICOM_NAME = "MediMatrix Eye_HELP";
	
	 
	//------------------------------------------------------------------------------
	// Method Name: HelpMainPanel.createHelp
	//
	//
	// Method Description:
	//		This method the top level Object of the HELP. It creates the instance of
	//		the TabbedPanel and the DetailPanel
	//
	// Input Parameters:
	//		none
	//
	// Output Parameters:
	//		   none
	// 
	// Implementation Details:
	//		calls methods in the TabbedPanel and Detail Panel
	// 
	//------------------------------------------------------------------------------	 
	 public void createHelp() {
		 // The title is set before buildPanel, which ends by showing the frame.
		 setTitle(DICOM_NAME);
		 buildPanel();		 
	 }
	//--------------------------------------------------------------------------
	// End of HelpMainPanel.createHelp()
	//---------------------------------------------------------------------------------------------
	 	 
		
	//------------------------------------------------------------------------------
	// Method Name: HelpMainPanel.buildPanel
	//
	//
	// Method Description:
	//		This method builds the main Panel of the app.
	//		it addes the TabbedPane and DetailPane onto the content pane of the application
	// Input Parameters:
	//		none
	//
	// Output Parameters:
	//		none
	// 
	// Implementation Details:
	//		none
	// 
	//------------------------------------------------------------------------------	
	private void buildPanel() {
		getContentPane().setLayout(new BorderLayout());		
		setSize(700,500);
		// Created first because the TabbedPanel constructor takes it and keeps it for every click.
		mDetailPanels=new DetailPanel();
		mHelp = new TabbedPanel(mDetailPanels);
		mHelp.setMaximumSize(new Dimension(100, 150));
		mDetailPanels.setMinimumSize(new Dimension(750,700));
		// BorderLayout gives WEST the tab list's preferred width of 189 and gives CENTER the rest
		// of the fixed 700 by 500 frame.
		getContentPane().add(mHelp, BorderLayout.WEST);
		getContentPane().add(mDetailPanels, BorderLayout.CENTER);
		setResizable(false);
		setLocation(150,40);
		// Shown last, after every component is added and the size and position are fixed.
		setVisible(true);	
	}
	//---------------------------------------------------------------------------------------------
	// End of HelpMainPanel.buildPanel()
	//---------------------------------------------------------------------------------------------
}
