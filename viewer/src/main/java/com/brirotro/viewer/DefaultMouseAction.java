/*
 * Shows a fixed-size settings window where the user picks one of four actions (window level, zoom,
 * pan, magnify) for each mouse button, and saves the choice to a properties file in the user's
 * home folder when Save Action is pressed. The constructor builds and shows the window and stores
 * itself in a static field. After that, getDefaultMouseActionInstance shows the stored window
 * again instead of building another. Each radio group allows at most one choice per button.
 * actionPerformed turns every button's selected state into a true/false entry and rewrites the
 * whole file on each save.
 */
package com.brirotro.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class DefaultMouseAction extends JFrame implements ActionListener {
	private JPanel mMainPanel,mLeftPanel,mRightPanel,mSaveButtonPanel;
	private JLabel mLeftLabel,mRightLabel;
    private JRadioButton mLeftWindowLevel,mLeftZoom,mLeftPan,mLeftMagnify,mRightWindowLevel,mRightZoom,mRightPan,mRightMagnify;
    private ButtonGroup mLeftGroup,mRightGroup;
    private JButton mSaveDefaultActionButton;
    /**
     * Set only at the end of the constructor. It stays set after the window is disposed, so later
     * requests show the same frame again with its previous selections.
     */
    private static DefaultMouseAction sdefaultMousesetting = null;
	
    /**
     * Private, so other code goes through getDefaultMouseActionInstance; within this class only
     * main calls it directly.
     */
    private DefaultMouseAction()
	{
		super("Default Mouse Action Setting");
		setSize(400,300);
    	setLocation(200,200);
    	this.setResizable(false);
    	this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    	getContentPane().setLayout(new BorderLayout());
    	Border raisedetched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
        mMainPanel = new JPanel();
        mLeftPanel = new JPanel(new GridLayout(5, 1));
        mRightPanel = new JPanel(new GridLayout(5, 1));
        mSaveButtonPanel = new JPanel();
        
        mLeftPanel.setBorder(raisedetched);
        mRightPanel.setBorder(raisedetched);
        mMainPanel.add(mLeftPanel);
        mMainPanel.add(mRightPanel);
   
        mLeftLabel = new JLabel("Left Mouse        ", SwingConstants.CENTER);
        mLeftLabel.setFont(new Font("Serif", Font.BOLD, 25));
        mRightLabel = new JLabel("Right Mouse       ", SwingConstants.CENTER);         
        mRightLabel.setFont(new Font("Serif", Font.BOLD, 25));
        
        mLeftWindowLevel = new JRadioButton("Window Level");
        mLeftZoom = new JRadioButton("Zoom");
        mLeftPan = new JRadioButton("Pan");
        mLeftMagnify = new JRadioButton("Magnify");
        mRightWindowLevel = new JRadioButton("Window Level");
        mRightZoom = new JRadioButton("Zoom");
        mRightPan = new JRadioButton("Pan");
        mRightMagnify = new JRadioButton("Magnify");
        
        // No button starts selected, so until the user picks one, every key for that side is saved
        // as false.
        mLeftGroup = new ButtonGroup();
        mLeftGroup.add(mLeftWindowLevel);
        mLeftGroup.add(mLeftZoom);
        mLeftGroup.add(mLeftPan);
        mLeftGroup.add(mLeftMagnify);
        
        mRightGroup = new ButtonGroup();
        mRightGroup.add(mRightWindowLevel);
        mRightGroup.add(mRightZoom);
        mRightGroup.add(mRightPan);
        mRightGroup.add(mRightMagnify);
        
        // The label takes the first of the five grid rows, which leaves one row for each of the
        // four actions below it.
        mLeftPanel.add(mLeftLabel);
        mRightPanel.add(mRightLabel);
         
        mLeftPanel.add(mLeftWindowLevel);
        mLeftPanel.add(mLeftZoom);
        mLeftPanel.add(mLeftPan);
        mLeftPanel.add(mLeftMagnify);
        
        mRightPanel.add(mRightWindowLevel);
        mRightPanel.add(mRightZoom);
        mRightPanel.add(mRightPan);
        mRightPanel.add(mRightMagnify);
                      
        mSaveDefaultActionButton = new JButton("Save Action");
        
        mSaveDefaultActionButton.addActionListener(this);
        
        mSaveButtonPanel.add(mSaveDefaultActionButton);
        
        getContentPane().add(mMainPanel, BorderLayout.NORTH);
        getContentPane().add(mSaveButtonPanel,BorderLayout.SOUTH);
        this.addWindowListener(new WindowAdapter()
        {
        	public void windowClosing(WindowEvent ev)
        	{
        		dispose();
        	}
        	});
        // Sized to the two button groups, so the fonts in use cannot push one out of view.
        pack();
		setVisible(true);
        sdefaultMousesetting=this;
	}	

	public static DefaultMouseAction getDefaultMouseActionInstance()
	{
		// The first call builds and shows the window; later calls make the stored frame visible
		// again and return it.
		if(sdefaultMousesetting==null)
		{
			return new DefaultMouseAction();
		}
		else
		{
			sdefaultMousesetting.setVisible(true);
			return sdefaultMousesetting;
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// Each flag becomes "true" or "false". With Zoom picked on the left and Pan on the right,
		// LeftZoom and RightPan are "true" and the other six are "false".
		String LeftWindowLevel = String.valueOf(mLeftWindowLevel.isSelected());
		String LeftZoom = String.valueOf(mLeftZoom.isSelected());
		String LeftPan = String.valueOf(mLeftPan.isSelected());
		String LeftMagnify = String.valueOf(mLeftMagnify.isSelected());
		String RightWindowLevel = String.valueOf(mRightWindowLevel.isSelected());
		String RightZoom = String.valueOf(mRightZoom.isSelected());
		String RightPan = String.valueOf(mRightPan.isSelected());
		String RightMagnify = String.valueOf(mRightMagnify.isSelected());
		
		// The file name is fixed, so every save replaces the previous settings.
		String strDefaultActionFile = System.getProperty("user.home")+"//DefaultAction.properties";	
		File file=new File(strDefaultActionFile);
		// A failed create is only printed; the write below still runs and reports its own failure
		// in the error dialog.
		if(!file.exists()){
			try
			{
				file.createNewFile();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
	    }
		// Replaces the whole file each time. Lines are joined with "\n" and there is no trailing
		// newline. The stream is closed even when a write fails.
		try (FileOutputStream stream=new FileOutputStream(file))
		{
		    // getBytes uses the platform default charset; every key and value written here is
		    // plain ASCII.
		    stream.write(("LeftWindowLevel="+LeftWindowLevel).getBytes());
		    stream.write(("\nLeftZoom="+LeftZoom).getBytes());
		    stream.write(("\nLeftPan="+LeftPan).getBytes());
		    stream.write(("\nLeftMagnify="+LeftMagnify).getBytes());
		    stream.write(("\nRightWindowLevel="+RightWindowLevel).getBytes());
		    stream.write(("\nRightZoom="+RightZoom).getBytes());
		    stream.write(("\nRightPan="+RightPan).getBytes());
		    stream.write(("\nRightMagnify="+RightMagnify).getBytes());
		    stream.flush();
		    stream.close();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			JOptionPane.showMessageDialog(DefaultMouseAction.this, "Default mouse settings could not be saved","Error",JOptionPane.ERROR_MESSAGE);
			// Returning here keeps the success message from appearing after the error message.
			return;
		}
		JOptionPane.showMessageDialog(DefaultMouseAction.this, "Default mouse settings are changed","Info",JOptionPane.INFORMATION_MESSAGE);
		
	}
	
	/**
	 * Opens the window on its own and builds a new frame even if one is already stored.
	 */
	public static void main(String[] args) {
		new DefaultMouseAction();
	}
	

}
