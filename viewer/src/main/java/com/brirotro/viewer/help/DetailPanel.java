/*
 * Shows the help text for one command. The constructor puts a prompt label on a light-coloured
 * panel, and setTextInDetailPanel adds a read-only, word-wrapped text area inside a titled scroll
 * pane. The scroll pane is sized from the static TabbedPanel.mDetailPanel, so that field must be
 * set before any call, and callers empty the panel with removeAll first so only one scroll pane
 * shows.
 */
package com.brirotro.viewer.help;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DetailPanel extends JPanel{

	
	protected final int DOUBLE_OFFSET = 2 * 5;

	/*
	 * variables used to create the DetailsPanel
	 */
	private JTextArea  textArea=new JTextArea();
	private JScrollPane areaScrollPane=null;

	public DetailPanel (){
		// setTextInDetailPanel repeats this colour so the text area matches the background.
		this.setBackground(new Color(0xef,0xff,0xbf));
		this.setMinimumSize(new Dimension(100,200));
		setPreferredSize(new Dimension(610,610));
		JLabel label=new JLabel("Please Select a Tab From The Left Options ");
		add(label);
	}
	
	public void setTextInDetailPanel(String title, String detail){		
		textArea = new JTextArea(detail);	
		Font font=new Font("Serif",Font.ITALIC,16);
		textArea.setFont(font);
		textArea.setEditable( false );
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setBackground(new Color(0xef,0xff,0xbf));
		   areaScrollPane = new JScrollPane(textArea);
		   areaScrollPane.setVerticalScrollBarPolicy(
		                   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		   
		   // Sizing to the panel's current width and height makes the text fill it; both are zero
		   // until the panel has been laid out.
		   areaScrollPane.setPreferredSize(new Dimension(TabbedPanel.mDetailPanel.getWidth(), TabbedPanel.mDetailPanel.getHeight()));
		    areaScrollPane.setBorder(
		       BorderFactory.createCompoundBorder(
		     BorderFactory.createCompoundBorder(
		                               BorderFactory.createTitledBorder(title),
		                BorderFactory.createEmptyBorder(5,5,5,5)),
		            areaScrollPane.getBorder()));
	
			add(areaScrollPane,BorderLayout.EAST);	
			// updateUI reinstalls the UI delegate, which revalidates the panel so the newly added
			// scroll pane is laid out.
			updateUI();
			repaint();
		}
	}
