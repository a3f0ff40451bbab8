/*
 * Loads the chosen files and folders into the tree panel on a background thread. Each top-level
 * item is either turned into a tree node or, if it is a folder, walked recursively, and every node
 * is handed to the tree panel on the Swing event thread. The shared close flag on DICOMApplication
 * and the private exitThread field stop the walk between entries. Cursor changes and the final
 * setPanels call are also queued on the event thread, which runs them in the order they are
 * posted.
 */
package com.brirotro.viewer;

import ViewerController.ImagePanel;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import treePanel.TreeControlPanel;
import treePanel.TreeManager;

public class TreeLoaderThread extends Thread {
	private File[] fileImage;
	private TreeControlPanel dicomTreePanel;
	private ImagePanel imagePanel;
	private boolean isFromInitiator; 
	/**
	 * Set only by the loader itself once a stop is seen, so both the recursion in getFolderitem
	 * and the outer loop end.
	 */
	private boolean exitThread;
	
	public TreeLoaderThread(File[] pathStorage, ImagePanel imgPanel, TreeControlPanel dcmTreePanel, boolean isInitiator) {
		this.fileImage = pathStorage;
	    this.imagePanel = imgPanel;
		this.dicomTreePanel = dcmTreePanel;
		this.isFromInitiator = isInitiator;
		
	}
	public void run() {
		try {
				// fileImage.length is read on each pass, so resetFileImage ends the loop after the
				// current item. A null array throws here, and the catch ends the thread without
				// any message.
				for (int i = 0; i < fileImage.length; i++) {
					// Seeing the close flag also resets it, so one close request stops one loader;
					// exitThread then stops the loops of the enclosing folders too.
					if (exitThread || DICOMApplication.isWindowclosed || DICOMApplication.getInstance() == null) {
						exitThread = true;
						DICOMApplication.isWindowclosed = false;
						break;
					}
		        	updateWaitCursor();
		        	String path = fileImage[i].getAbsolutePath();
					getFileValue(path);
				}
				// A stopped load skips setPanels, the final close-flag reset and the cursor reset.
				if (exitThread) {
					return;
				}
				if (isFromInitiator) {
					updatePanels();
				}
				DICOMApplication.isWindowclosed = false;
			
				
				updateDefaultCursor();
				
		}catch(Exception e) {
			
		}
	}
	/**
	 * Swapping in an empty array makes run() leave its loop at the next check. For example, with
	 * three items and a reset during the first, the second and third are never read.
	 */
	void resetFileImage() {
		fileImage = new File[0];
	}
	
	private void getFileValue(String path) {
		File newFile = new File(path);
		// Marks the item read-only on disk before it is read, for folders as well as files.
		newFile.setReadOnly();
		newFile.setReadable(true);
        // Exceptions are swallowed for each top-level item, so a failure inside one folder ends
        // that folder's walk but not the remaining items.
        try {
            if (newFile.isDirectory()) {
            	getFolderitem(newFile);
            	DICOMApplication.isWindowclosed = false;
            } else {
            	newFile.setReadOnly(); 
            	newFile.setReadable(true);
            	DefaultMutableTreeNode node = TreeManager.getInstance().createTreeNode(newFile);
            	if (node != null) {
            		updateTreeUI(node);
            	}	
            }
        } catch (Exception e) {
        	
        }
	}
	/**
	 * Walks folders recursively. list() returns null for an unreadable folder, which is then
	 * skipped like an empty one, so the rest of the item still loads.
	 */
	private void getFolderitem(File fileDirectory) throws IOException, InterruptedException {
		String[] fileList = fileDirectory.list();
		int listLength = fileList == null ? 0 : fileList.length;
		if (listLength == 0) {
			return;
		} else {
			for(int i=0;i<listLength;i++) {
				if (exitThread || DICOMApplication.isWindowclosed || DICOMApplication.getInstance() == null) {
					exitThread = true;
					DICOMApplication.isWindowclosed = false;
					break;
				}
				updateWaitCursor();
				String name = fileList[i];
				File fileDir = new File(fileDirectory, name);
				if (!fileDir.isDirectory()) {
					File filePath = new File(fileDirectory, name);
					filePath.setReadOnly(); 
					DefaultMutableTreeNode node = TreeManager.getInstance().createTreeNode(filePath);
					if (node != null) {
						updateTreeUI(node);
					}
				} else {
					getFolderitem(fileDir);
				}
				// Restored after each entry, then set to wait again at the start of the next one.
				updateDefaultCursor();
			}	
		}
		
		DICOMApplication.isWindowclosed = false;
	}
	
	// Shows the wait cursor while loading is in progress.
	private void updateWaitCursor() {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				dicomTreePanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			});
			
	}
	// Restores the default cursor.
	private void updateDefaultCursor() {
		SwingUtilities.invokeLater(new Runnable(){
			public void run()
			{
				imagePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				dicomTreePanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			});
	}
	
	private void updatePanels() {
		SwingUtilities.invokeLater(new Runnable() {
			 public void run() {
				 dicomTreePanel.setPanels();
			 }
		 });
	}
	
	/**
	 * Nodes are posted in the order they are found, and invokeLater runs them in that order.
	 */
	private void updateTreeUI(DefaultMutableTreeNode currentNode) {
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				
					if (dicomTreePanel == null) {
						return;
					}
					dicomTreePanel.setTreeNode(currentNode);
		}
		 });
	}
			
}
