/*
 * Shows loaded DICOM images in a Swing JTree with a hidden root, and routes tree actions to the
 * image panels. Depth-one nodes are patients, and paths of five components end at image leaves.
 * Mouse presses go to mousePressedHandler: a double click expands subtrees, blanks panels or loads
 * a leaf through getTreeImage, and a right click on a patient opens a Close popup handled by
 * actionPerformed. Wheel events step through images of the selected leaf's study via
 * setScrollOnStudy. setTreeNode and setTreeRoot register icons, reload the model, then select and
 * show the first leaf, while setPanels lays out two studies of one patient side by side. The tree,
 * root and panel instance are static, so the static getters return the most recently constructed
 * panel.
 */
package treePanel;

import ViewerController.ImageAction;
import ViewerController.ImagePanel;

import com.brirotro.viewer.DICOMApplication;

import fr.apteryx.imageio.dicom.DicomMetadata;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TreeControlPanel.java
 * 
 * This Class is Designed to Display and mantain the Patient Tree Hierarchy
 */
public class TreeControlPanel extends JPanel implements ActionListener,
		MouseWheelListener {

	
	/**
	 * Tree panel object hold the reference to store tree informations
	 */
	private static TreeControlPanel sTreePanelObject = null;
	
	/**
	 * Patient name holds the name of patient to close the corresponding content and tree
	 */
	private String mColsePatient;
	
	/**
	 * Preview image panel class object instance to update the image selection when tree node is selected
	 */
	private ImagePanel mImagePanel;
	
	/**
	 * Scroll pane wrapping mMainTreePanel, placed at CENTER of this panel, with unit increments of
	 * 10 pixels on both bars.
	 */
	private JScrollPane mJsp;
	
	/**
	 * Popup menu offering the close option for a selected patient node
	 */
	private JPopupMenu mTreePopup;
	
	
	/**
	 * mainTreePanel representation and setting to JTREE component
	 */
	private JPanel mMainTreePanel;
	
	/**
	 * TreePathslist holds the tree opened path information from the selected patient
	 */
	private Vector mTreePathsVector = new Vector();
	
	/**
	 * Sibling of the node being expanded; expansion stops when it is reached
	 */
	private DefaultMutableTreeNode mSiblingNode;
	
	
	/**
	 * treeModel holds the tree hierarchial information
	 */
	private DefaultTreeModel mTreeModel;
	
	/**
	 * Tree this is a inbuilt class value to use the DEFAULT Tree Model
	 */
	private static JTree sTree;
	
	
	/**
	 * Renderer created by addOurCellRenderer; each call installs a fresh instance on sTree.
	 */
	private IconNodeFinalRenderer mCellRenderer;
	
	/**
	 * closeSelectedNode is used to Hold the choosen menu item in the popup menu option Specially we Used One Option
	 */
	private JMenuItem mCloseSelectedNode=new JMenuItem("Close");
	
	/**
	 * Absolute path of the file last shown by getTreeImage or setTreeRoot; getFilePath returns it.
	 */
	private String mStateFilePath;
	
	/**
	 * Selection path captured on every mouse press; getTreeImage and the Close action both act on
	 * this value, so they follow whatever was selected at the last press.
	 */
	public TreePath mNodeSelectPath;
	
	 /**
     * Stores icons for tree nodes
     */
    private LinkedHashMap mNodesIconStoreMap = new LinkedHashMap();
    
    /**
     * Maps a node to its frame count, filled by addIconsToTreeNode only for counts above one and
     * published as the tree's "JTree.MultiFrameIcons" client property.
     */
    private LinkedHashMap mMultiFrameIconsStoreMap = new LinkedHashMap();
	
	/**
	 * Study nodes keyed by their study date and time
	 */
	public LinkedHashMap storeStudyDateandtimemap = new LinkedHashMap();
	/**
	 * Distinct study dates in the order setDates first meets them; setPanels reads only the first
	 * two entries.
	 */
	public Vector datevec = new Vector();
	
	/**
	 * Hidden root whose children are patient nodes; static, so it is shared by every instance and
	 * nulled by resetTreeControlPanel.
	 */
	public static DefaultMutableTreeNode sRootNode = null;

    /**
     * User object of the root node, built with a white color and a single-space label; returned by
     * getTreeNodeInfo.
     */
    private TreeNodeInfo mNodeInfo = null;
    
    /**
     * mArrayCount holds the length that is selected path count 
     */
    private int mArrayCount;
    
    /**
     * sortPathAarrayList from select path list array
     */
    private ArrayList mSortPathArray;

    /**
     * Series nodes collected while sorting the tree paths
     */
    private ArrayList msortSeriesArray;

    /**
     * Insertion index for msortSeriesArray, raised once for each new series parent that
     * getExpandedTreePath adds.
     */
    private int mSeriesArrayCount = 0;

    /**
     * Builds the scroll pane, model, tree and listeners, and only at the end stores itself as the
     * static instance, so getTreeControlPanel returns null until a constructor has finished.
     */
    public TreeControlPanel(ImagePanel imagePanel) {
		mMainTreePanel = new JPanel();
		setLayout(new BorderLayout());
		mImagePanel = imagePanel;
		mCloseSelectedNode.addActionListener(this);
		mJsp = new JScrollPane(mMainTreePanel);
		mJsp.getVerticalScrollBar().setUnitIncrement(10);
		mJsp.getHorizontalScrollBar().setUnitIncrement(10);
		mJsp.setAutoscrolls(true);
		mJsp.setBackground(Color.BLACK);
		add(mJsp, BorderLayout.CENTER);
		setPreferredSize(new Dimension(200, 10));
		mNodeInfo = new TreeNodeInfo(Color.white, null, null, null, null, null,
				null, " ", null);
		sRootNode = new DefaultMutableTreeNode(mNodeInfo);
		mTreeModel = new DefaultTreeModel(sRootNode);
		mTreeModel.addTreeModelListener(new DicomTreeModelListener());
		sTree = new JTree(mTreeModel);
		// With the root hidden, patients are the top visible level, but paths still begin at the
		// root, so a patient path has two components and a study path three.
		sTree.setRootVisible(false);
		MouseListener ml = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				mousePressedHandler(e);
			}
		};
		sTree.addMouseListener(ml);
		sTree.setVisible(true);
		mMainTreePanel.add(sTree, BorderLayout.SOUTH);
		// Because this inner panel has a wheel listener, wheel events over the tree are delivered
		// here instead of to the enclosing scroll pane, so the wheel changes the image rather than
		// scrolling the view.
		mMainTreePanel.addMouseWheelListener(this);
		sTree.setBackground(Color.BLACK);
		mMainTreePanel.setBackground(Color.BLACK);
		addOurCellRenderer();
		sTreePanelObject = this;
	}
    
    /**
	 * The Static method returns TreecontrolPanel Object 
	 * @return This methods return the treecontrol panel object
	 */
	public static TreeControlPanel getTreeControlPanel() {
		// Returns null until a panel has been constructed.
		return sTreePanelObject;
	}

	/**
	 * getTreeNodeInfo Method
	 * 
	 * @return TreeNodeInfo
	 */
	public TreeNodeInfo getTreeNodeInfo() {
		return mNodeInfo;
	}

	/**
	 * getTreeObject Method returns the Treeobject
	 * 
	 * @return JTree
	 */
	public static JTree getsTreeObject() {
		return sTree;
	}

	/**
	 * resetTreeControlPanel Method the global tree and root node becomes null
	 */
	public void resetTreeControlPanel() {
		// Afterwards the static getters return null and setTreeRoot returns at once, while
		// instance fields such as mTreeModel still reference the old root.
		sTree = null;
		sRootNode = null;
	}

	/**
	 * addOurCellRenderer installs a new cell renderer on the tree
	 */
	public void addOurCellRenderer() {
		mCellRenderer = new IconNodeFinalRenderer();
		sTree.setCellRenderer(mCellRenderer);
	}

	/**
	 * addChildPath Method collects the paths of all leaves below the given node
	 * 
	 * @param rootNode
	 */
	private void addChildPath(DefaultMutableTreeNode rootNode) {
		// Depth-first recursion that appends each leaf path; it does not clear mTreePathsVector,
		// so callers assign a new Vector first.
		Enumeration children = rootNode.children();
		while (children.hasMoreElements()) {
			// get the treenode from the rootNode
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) children
					.nextElement();
			// if the node is leaf add the path to the PathList
			if (node.isLeaf()) {
				// add the Selected Path to the TreePathList
				TreePath path = new TreePath(node.getPath());

				// TreePath equality compares its components, so a leaf reached twice is stored
				// once.
				if (!mTreePathsVector.contains(path)) {
					mTreePathsVector.addElement(path);
				}
			} else {
				// get the child from the non leaf node recursively
				addChildPath(node);
			}

		}
	}

	/**
	 * mousePressedHandler when mouse pressed on the tree then close the corresponding image and text
	 * 
	 * @param e
	 */
	private void mousePressedHandler(MouseEvent e) {
        // Any exception, including one from a null selection when nothing is selected, is
        // swallowed and the press is ignored.
        try {
            mNodeSelectPath = sTree.getSelectionPath();
            // Double-click steps run in order: blank a collapsed study's patient panels, then
            // expand or blank by depth, then load the image if the path ends at a leaf.
            if (e.getClickCount() == 2) {
                int compCount = sRootNode.getChildCount();
                // Example: path [root, patientA, study1] with study1 collapsed has count 3, so
                // panels holding patientA are blanked.
                if (mNodeSelectPath.getPathCount() == 3
                        && !sTree.isExpanded(mNodeSelectPath)) {
                    // The study's own patient, so no earlier patient's panels are blanked.
                    mColsePatient = mNodeSelectPath.getPathComponent(1).toString();
                    setNullImage();
                }
                // Only when at least one patient is loaded.
                if (compCount > 0) {
                    // For an expanded node, mSiblingNode becomes its next sibling so getExpandTree
                    // expands every descendant and stops before the sibling's subtree; with no
                    // next sibling the walk runs to the end of the tree.
                    if (sTree.isExpanded(mNodeSelectPath)) {
                        sTree.expandPath(mNodeSelectPath);
                        DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) mNodeSelectPath
                                .getLastPathComponent();
                        mSiblingNode = newNode.getNextSibling();
                        getExpandTree(newNode);
                    } else if (mNodeSelectPath.getPathCount() == 2) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) mNodeSelectPath
                                .getPathComponent(1);
                        mColsePatient = node.toString();
                        setNullImage();
                    } else if (mNodeSelectPath.getPathCount() == 3) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) mNodeSelectPath
                                .getPathComponent(1);
                        mColsePatient = node.toString();
                        setNullImage();
                    }
                }
                // Five components means root, patient, study, series parent and image leaf;
                // getTreeImage then shows that leaf in mImagePanel.
                if (mNodeSelectPath.getPathCount() == 5) {
					getTreeImage();
				}

            }
            
            // Read outside the double-click branch, so a single right-button press also reaches
            // the popup check.
            int pathCount = mNodeSelectPath.getPathCount();
            // check whether path count =2 means it display only patient count
            if (SwingUtilities.isRightMouseButton(e) && pathCount == 2 && mNodeSelectPath != null) {
                // The popup is shown only for patient nodes, at the press position in the tree's
                // coordinates.
                showTreePopup(e.getComponent(), e.getX(), e.getY());
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Callers must set mColsePatient first. Every panel in DICOMApplication.mImagePanels that
     * reports holding that patient stops cine playback, loses its child components, gets a blank
     * image with no path or reader and has its PDF metadata cleared.
     */
    public void setNullImage() {
		DICOMApplication main = DICOMApplication.getInstance();
		int length = main.mImagePanels.length;
		for (int j = 0; j < length; j++) {
			boolean val = main.mImagePanels[j]
					.isPatientNameExist(mColsePatient);

			if (val) {
				main.mImagePanels[j].doCineStop();
				main.mImagePanels[j].removeAll();
				// A new TYPE_INT_RGB image is all zeros, so each matching panel shows a 10x10
				// black image.
				BufferedImage im = new BufferedImage(10, 10,
						BufferedImage.TYPE_INT_RGB);				
				main.mImagePanels[j].setImage(im, null,null);
				main.mImagePanels[j].setPDFMetadata(null);
			}

		}

	}

	/**
	 * ShowTreePopup Method shows the close popup menu at the given position
	 * 
	 * @param c
	 * @param x
	 * @param y
	 */
	private void showTreePopup(Component c, int x, int y) {
		// Built lazily on first use and reused, so the single Close item keeps its action
		// listener.
		if (mTreePopup == null) {
			mTreePopup = new JPopupMenu();
			mTreePopup.add(mCloseSelectedNode);
		}
		mTreePopup.show(c, x, y);
	}

	/**
	 * getExpandTree method
	 * 
	 * @param newNode
	 */
	private void getExpandTree(DefaultMutableTreeNode newNode) {
		DefaultMutableTreeNode nextNode = null;
		TreePath childPath = null;
		// The walk follows preorder through getNextNode and ends at mSiblingNode. With a null
		// sibling it runs to the end of the tree. It loops, so a large tree does not deepen the
		// stack.
		while (newNode != null) {
			nextNode = newNode.getNextNode();
			Enumeration enumChild = newNode.children();
			while (enumChild.hasMoreElements()) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChild
						.nextElement();
				childPath = new TreePath(child.getPath());
				// JTree.expandPath has no effect on a leaf path, so only child nodes that have
				// children open.
				sTree.expandPath(childPath);
			}
			// Example: patients P1 and P2; expanding P1 with mSiblingNode P2 visits P1, its
			// studies, series and leaves, and stops once getNextNode returns P2.
			newNode = nextNode != mSiblingNode ? nextNode : null;
		}
	}

	/**
	 * Method getFilePath
	 * 
	 * @return statefilePath
	 */
	public String getFilePath() {
		return mStateFilePath;
	}

	/**
	 * getTreeImage Method
	 */
	private void getTreeImage() {
        // Resolves the node for mNodeSelectPath through TreeManager and records its file path. It
        // then shows PDF content, or an image taken from cache or freshly loaded. Any exception
        // ends the method silently.
        DicomMetadata dmd = null;
        File file = null;
        try {
            BufferedImage buffImage = null;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) TreeManager.getInstance()
                    .getTreePathOfNodeMap().get(mNodeSelectPath);
            TreeNodeInfo nodeinfo = (TreeNodeInfo) node.getUserObject();   
            // Takes the node's own disk path, falling back to TreeManager's path store keyed by
            // the same TreePath.
            String filePth = nodeinfo.getDiskPath() == null ? null : nodeinfo.getDiskPath().getAbsolutePath();
            if(filePth==null)
            {
            	filePth = ((File) TreeManager.getInstance().getPathStoreMap()
                        .get(mNodeSelectPath)).getAbsolutePath();
            }
            file = new File(filePth);            
            mStateFilePath = filePth;           
            DicomReaderUtil reader;            
            // If the reader or its metadata cannot be obtained, the method returns before touching
            // the panel.
            try {
            	reader=nodeinfo.getTreeImageReaderUtil();
                dmd = reader.getTreeMetaData();
            } catch (Exception ae) {
            	return;
            }                                    
            // For the SOP class the code handles as PDF data, the panel gets PDF metadata, disk
            // path and image, and the return skips the ordinary branch; a failure falls through to
            // that branch with PDF metadata cleared.
            if ("1.2.840.10008.5.1.4.1.1.104.1".equals(dmd.getSOPClass())) {
                try 
                {                	
                	mImagePanel.setPDFMetadata(nodeinfo.getPDFImgMetadata());
                	mImagePanel.setPDFdataPath(nodeinfo.getDiskPath());
                	DicomReaderUtil mImageReader = nodeinfo.getTreeImageReaderUtil();
                	buffImage = mImageReader.getOriginalImage();
            		mImagePanel.setImage(buffImage, mNodeSelectPath,mImageReader);
                    return;
                } catch (Exception e) 
                {	
                }

            }
            mImagePanel.setPDFMetadata(null);                                    
        	DicomReaderUtil mImageReader = nodeinfo.getTreeImageReaderUtil();
	        // On a cache hit the image comes from the node's reader, not from the stored
	        // BufferedImage.
	        if (TreeManager.getInstance().getImageStoreMap()
                    .isExist(mNodeSelectPath)) 
	        {       	
                buffImage = mImageReader.getOriginalImage();
	        }
            else
            {
            	// On a miss the file is loaded anew, and both the image and the reader are stored
            	// under mNodeSelectPath, so the next selection of this path takes the cache
            	// branch.
            	String filePath = ((File) TreeManager.getInstance().getPathStoreMap()
            			.get(mNodeSelectPath)).getAbsolutePath();
                ImageAction image = new ImageAction();
                mImageReader = image.loadImage(filePath);                
                buffImage = mImageReader.getOriginalImage();
                TreeManager.getInstance().getImageStoreMap()
                        .addElement(mNodeSelectPath, buffImage);
                TreeManager.getInstance().getDicomStoreMap()
                .addElement(mNodeSelectPath, mImageReader);	                
            }
            
            mImagePanel.setImage(buffImage, mNodeSelectPath,mImageReader);             
        } catch (Exception e) {
        }
	}

	/**
	 * getExpandedTreePath Method
	 * 
	 * @param newNode
	 */
	private void getExpandedTreePath(DefaultMutableTreeNode newNode) {
		// Preorder walk from newNode via getNextNode to the end of the whole tree, one recursive
		// call per node. Each leaf is met once, as a child of its parent. Example: series A with
		// leaves a1, a2 and series B with b1 add paths a1, a2, b1 and series A, B, giving
		// mArrayCount 3 and mSeriesArrayCount 2.
		DefaultMutableTreeNode nextNode = null;
		TreePath childPath = null;
		nextNode = newNode.getNextNode();
		Enumeration enumChild = newNode.children();
		while (enumChild.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChild
					.nextElement();

			childPath = new TreePath(child.getPath());
			if (child.isLeaf()) {
				// if the sortPathArray list is null create
				// The sorted Array Path
				if (mSortPathArray == null) {
					// 60 is only the initial capacity; the list grows as needed.
					mSortPathArray = new ArrayList(60);
				}
				// if the SerieArray list is null create
				// if series get more than one then go to the different
				// series every time
				if (msortSeriesArray == null) {
					msortSeriesArray = new ArrayList(60);
				}

				// set the child node in the arraylist
				mSortPathArray.add(mArrayCount, childPath);

				// resetArrayList leaves msortSeriesArray in place, so this check stops series
				// collected on an earlier pass from being added again.
				if (!msortSeriesArray.contains(child.getParent())) {
					msortSeriesArray.add(mSeriesArrayCount, child.getParent());
					mSeriesArrayCount++;
				}
				mArrayCount++;
				
			}
		}

		if (nextNode != null) {
			getExpandedTreePath(nextNode);
		}
	}

	
	
	/**
	 * resetArrayList Method
	 */
	public void resetArrayList() {
		// A null list makes the next getTotalArrayVal rebuild it from the current tree.
		mSortPathArray = null;
	}

	/**
	 * Starts at the first patient, but getExpandedTreePath follows getNextNode to the end of the
	 * tree, so leaves of later patients are collected too. With no patients getChildAt throws, the
	 * exception is swallowed and mSortPathArray stays null.
	 */
	public void sortTreePathAsTreeData() {
		// sort the treePaths form the root node
		try {
			mArrayCount = 0;
			// get the first Patient
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) sRootNode
					.getChildAt(0);
			// collect the leaf paths starting from it
			getExpandedTreePath(node);

		} catch (Exception e) {

		}
	}

	/**
	 * getPanelsTree Method
	 * 
	 * @return sTree
	 */
	public JTree getTreePanelsTree() {
		return sTree;
	}
	
	 /**
	  * Synchronized on this panel, the same lock setTreeRoot uses. Each call republishes the whole
	  * icon map as the tree's "JTree.icons" property; example: a node with 12 frames is also
	  * recorded as 12 in the multi-frame map, while a one-frame node is not.
	  */
	 public synchronized void addIconsToTreeNode(DefaultMutableTreeNode subRoot, int imgnumber) {
	      JTree tree = DICOMApplication.getTreeControlPanel().getTreePanelsTree();
	      tree.putClientProperty("JTree.icons", mNodesIconStoreMap);
	      
	      if (imgnumber > 1) {
	        mMultiFrameIconsStoreMap.put(subRoot, imgnumber);
	        tree.putClientProperty("JTree.MultiFrameIcons", mMultiFrameIconsStoreMap);	        
	      }	     
	    }
	
	/**
	 * Stores the node's icon, records its frame count and then reloads the tree through
	 * setTreeRoot, so each added node returns the selection and display to the first leaf. Returns
	 * early when DICOMApplication has no tree panel yet.
	 */
	public void setTreeNode(DefaultMutableTreeNode subRoot) 
	{
	    if (DICOMApplication.getTreeControlPanel() == null) {
	      //Return if TreeControlPane Object doesn't Exist
	      return;
	    }
	    TreeNodeInfo nodeinfo = (TreeNodeInfo) subRoot.getUserObject();
	    ImageIcon icon = nodeinfo.getTreeIcon();
        mNodesIconStoreMap.put(subRoot, icon);
        DicomReaderUtil mImageReaderUtil = nodeinfo.getTreeImageReaderUtil();
        int imgnumber = mImageReaderUtil.getTotalImageCount();        
        addIconsToTreeNode(subRoot, imgnumber);
		setTreeRoot(nodeinfo);
	}
	
	/**
	 * Recursive preorder walk from newNode to the end of the tree via getNextNode, recording the
	 * date of every leaf; any exception ends the walk silently.
	 */
	public void sortDates(DefaultMutableTreeNode newNode) {
		try {

			DefaultMutableTreeNode nextNode = null;
			nextNode = newNode.getNextNode();

			Enumeration enumChild = newNode.children();
			while (enumChild.hasMoreElements()) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChild
						.nextElement();
				if (child.isLeaf()) {
					setDates(child);
				}
			}

			if (nextNode != null) {
				sortDates(nextNode);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * The Date is built from getStudyTime as milliseconds. The first node seen for a date keeps
	 * its map entry. Both collections are cleared only in actionPerformed and closePreviousTree
	 * once no patients remain.
	 */
	private void setDates(DefaultMutableTreeNode child) {
        TreeNodeInfo nodeinfo = (TreeNodeInfo) child.getUserObject();
		
		// Key the node by its study date and time
		Date date = new Date(nodeinfo.getStudyTime());
		if (!storeStudyDateandtimemap.containsKey(date)) {
			storeStudyDateandtimemap.put(date, nodeinfo);
		}
		if (!datevec.contains(date)) {
			datevec.add(date);
		}
	}

	/**
	 * Collects leaf dates, then, with at least two distinct dates, shows the two studies in two
	 * panels when they belong to the same patient but have different study UIDs; with a single
	 * date nothing changes.
	 */
	public void setPanels() {
		sortDates(sRootNode);
		if (datevec.size() > 1) {
			Date newdate = (Date) datevec.get(0);
			Date olddate = null;
			Date tempdate = null;
			// Leaves newdate as the earlier and olddate as the later of the first two dates.
			// Example: entries 2000 ms then 1000 ms; at i=1 the compare is positive, so newdate
			// becomes 1000 and olddate 2000. Later dates are ignored.
			for (int i = 0; i < 2; i++) {
				olddate = (Date) datevec.get(i);
				int comp = newdate.compareTo(olddate);
				if (comp > 0) {
					tempdate = olddate;
					olddate = newdate;
					newdate = tempdate;
				}
			}
            TreeNodeInfo nodeinfo = (TreeNodeInfo) storeStudyDateandtimemap
					.get(newdate);
			DicomReaderUtil mImageReader = nodeinfo.getTreeImageReaderUtil();
            DicomMetadata dmd = mImageReader.getTreeMetaData();
			// 0x0020000D is the Study Instance UID tag
			String studyInstanceUID = dmd.getDataSet().getString(
					0x0020000D);
			String newPatientName = nodeinfo.getPatientName();

			TreeNodeInfo nodeinfo1 = (TreeNodeInfo) storeStudyDateandtimemap
					.get(olddate);
			DicomReaderUtil mImageReader1 = nodeinfo1.getTreeImageReaderUtil();
            DicomMetadata dmd1 = mImageReader1.getTreeMetaData();
			String oldstudyInstanceUID = dmd1.getDataSet().getString(
					0x0020000D);
			String oldPatientName = nodeinfo1.getPatientName();
			// same patient with two different studies: show them side by side
			if (newPatientName.equals(oldPatientName)
					&& !studyInstanceUID.equals(oldstudyInstanceUID)) {
				// create second ImagePanel for Image Hanging
				createSplitpanel(2);
				// Enables the viewport button on whichever panel DICOMApplication reports active
				// after the split.
				DICOMApplication.getInstance().getActiveImagePanel()
						.setVieportButtonState(true);
				// Panel 0 shows the earlier study. For the SOP class handled as PDF data it also
				// gets PDF metadata and path, and a failure there is swallowed, leaving panel 0 as
				// it was.
				if ("1.2.840.10008.5.1.4.1.1.104.1".equals(dmd.getSOPClass())) 
				{
					try 
					{	                	
						DICOMApplication.getInstance().mImagePanels[0]
								.setPDFMetadata(nodeinfo.getPDFImgMetadata());
						DICOMApplication.getInstance().mImagePanels[0]
								.setPDFdataPath(nodeinfo.getDiskPath());
						DICOMApplication.getInstance().mImagePanels[0]
								.setImage(mImageReader.getOriginalImage(),nodeinfo.getTreePath(),mImageReader);
	                    
					} catch (Exception e) {

					}
				}else
				{
					DICOMApplication.getInstance().mImagePanels[0]
							.setImage(mImageReader.getOriginalImage(),nodeinfo.getTreePath(),mImageReader);
				}

				// Selects the earlier study's leaf in the tree, then marks panel 0 with a red
				// border and gives it focus.
				setHighlightPath(nodeinfo.getTreePath());
				DICOMApplication.getInstance().mImagePanels[0].setBorder(
						BorderFactory.createMatteBorder(2, 2, 2, 2, Color.RED));
				DICOMApplication.getInstance().mImagePanels[0]
						.requestFocusInWindow();
				// Panel 1 shows the later study, with the same PDF handling as panel 0.
				if ("1.2.840.10008.5.1.4.1.1.104.1".equals(dmd1.getSOPClass())) {
					try {
						DICOMApplication.getInstance().mImagePanels[1]
								.setPDFMetadata(nodeinfo1.getPDFImgMetadata());
						DICOMApplication.getInstance().mImagePanels[1]
								.setPDFdataPath(nodeinfo1.getDiskPath());
						DICOMApplication.getInstance().mImagePanels[1]
								.setImage(mImageReader1.getOriginalImage(),nodeinfo1.getTreePath(),mImageReader1);
					} catch (Exception e) {

					}
				}else
				{
					DICOMApplication.getInstance().mImagePanels[1]
							.setImage(mImageReader1.getOriginalImage(),nodeinfo1.getTreePath(),mImageReader1);
				}                	                	

			}

		}
	}

	/**
	 * Passes the panel count and true to DICOMApplication.createImagePanelForImageHanging; 1 is
	 * used when returning to a single panel, 2 for the two-study layout.
	 */
	private void createSplitpanel(int panelnos) {
		DICOMApplication.getInstance().createImagePanelForImageHanging(
				panelnos, true);
	}

	/**
	 * Reloads the tree, selects and expands the first leaf and shows its image
	 */
	public synchronized void setTreeRoot(TreeNodeInfo nodeinfo) {
        if (sRootNode == null) {
            return;
        }
        // reload() collapses the view, so the expansion below has to come after it. The sorted
        // path list is dropped so getTotalArrayVal rebuilds it for the new tree.
        mTreeModel.reload();
        resetArrayList();
        try {
            // With an empty tree the root is its own first leaf, so the path selected here is the
            // root's.
            TreePath childPath = new TreePath(sRootNode.getFirstLeaf()
                    .getPath());
            sTree.setSelectionPath(childPath);
            DefaultMutableTreeNode firstLeafNode = sRootNode
            				.getFirstLeaf();
            // The parameter is replaced by the first leaf's info, so what a caller passes does not
            // change what is shown.
            nodeinfo = (TreeNodeInfo) firstLeafNode.getUserObject();
            if (nodeinfo != null && nodeinfo.getDiskPath()!=null) {
                String filePath = nodeinfo.getDiskPath().getAbsolutePath();
                if (filePath == null) {
                    return;
                }
                mStateFilePath = filePath;
                
                // Only the first patient's subtree is expanded, since its next sibling bounds the
                // walk in getExpandTree.
                DefaultMutableTreeNode firstPatientNode = (DefaultMutableTreeNode) sRootNode
							.getFirstChild();
				mSiblingNode = firstPatientNode.getNextSibling();

				getExpandTree(firstPatientNode);
                BufferedImage im = null;
                mImagePanel.setPDFMetadata(null);
                DicomReaderUtil mImageReaderUtil = nodeinfo
						.getTreeImageReaderUtil();
				DicomMetadata dmd = mImageReaderUtil.getTreeMetaData();
                // PDF data is shown through getPDFImage and the method returns; any failure falls
                // through to the ordinary image branch.
                if (dmd!=null && "1.2.840.10008.5.1.4.1.1.104.1".equals(dmd.getSOPClass())) {
                    try {
                    	mImagePanel.setPDFMetadata(nodeinfo
								.getPDFImgMetadata());
                    	mImagePanel.setPDFdataPath(nodeinfo.getDiskPath());
                        im = nodeinfo.getPDFImage();
                        mImagePanel.setImage(im, childPath,
                        		mImageReaderUtil);
                        return;
                    } catch (Exception e) {
                    }
                }                
                // A cache hit uses the reader's original image; a miss reloads the file, but
                // unlike getTreeImage it stores nothing in TreeManager's maps.
                if (TreeManager.getInstance().getImageStoreMap().isExist(childPath)) 
                {
                	im = mImageReaderUtil.getOriginalImage();
                }else{
                	mImagePanel.setPDFMetadata(null);                	
                	ImageAction image = new ImageAction();
                	mImageReaderUtil = image.loadImage(filePath);                
                	im = mImageReaderUtil.getOriginalImage();
                }
                // The panel is updated only when an image was obtained.
                if (im!=null) 
                {
                    mImagePanel.setImage(im, childPath, mImageReaderUtil);
                }
            }
        } catch (Exception e) {
        }
    }

	/**
	 * setPreviewPanel Method
	 * 
	 * @param panel
	 */
	public void setImagePanel(ImagePanel panel) {
		mImagePanel = panel;
	}

	public ImagePanel getImagePanel() {
		return mImagePanel;
	}

	public DefaultMutableTreeNode getRootNode() {
		return sRootNode;
	}
	
	

	/**
	 * Closes the selected patient or study node and clears its images
	 */
	public void actionPerformed(ActionEvent e) {
		// Acts on mNodeSelectPath from the last press, which the popup guarantees is a patient
		// when chosen through it; the empty-tree cleanup after this block runs for any action
		// event.
		if (e.getSource().equals(mCloseSelectedNode)) {
			int pathCount = mNodeSelectPath.getPathCount();

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) mNodeSelectPath
					.getLastPathComponent();
			// Only the first leaf's entry is removed from the image store here; every leaf, this
			// one included, also goes through TreeManager.removeData below.
			TreePath childPath = new TreePath(node.getFirstLeaf().getPath());
			if (TreeManager.getInstance().getImageStoreMap().isExist(
					childPath)) {
				TreeManager.getInstance().getImageStoreMap().remove(
						childPath);
			}
			// Closing a patient: collect all its leaf paths, remove each leaf's data from
			// TreeManager, then detach the patient from the root.
			if (pathCount == 2) 
			{
				mTreePathsVector = new Vector();

				addChildPath(node);
                TreeNodeInfo treeNodeNullCheck = null;
				for (int i = 0; i < mTreePathsVector.size(); i++) 
				{					
					if (TreeManager.getInstance().getTreePathOfNodeMap().get(
							mTreePathsVector.elementAt(i)) != null) {
                        treeNodeNullCheck = (TreeNodeInfo) ((DefaultMutableTreeNode) TreeManager.getInstance()
								.getTreePathOfNodeMap().get(
										mTreePathsVector.elementAt(i)))
								.getUserObject();
					}
					if (treeNodeNullCheck != null) {
						TreeManager.getInstance().removeData(treeNodeNullCheck);
					}
				}
				// remove the node
				sRootNode.remove(node);
				// mColsePatient gets the patient label so setNullImage at the end blanks that
				// patient's panels.
				mColsePatient = node.toString();
			}
			
			else if (pathCount == 3) 
			{
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node
						.getParent();

				// Example: a patient with studies S1 and S2 loses only S1 when S1 is closed, but a
				// patient whose only study is S1 is removed entirely.
				if (parent.getChildCount() <= 1) {
					mTreePathsVector = new Vector();
					addChildPath(parent);
					for (int i = 0; i < mTreePathsVector.size(); i++) {
                        TreeNodeInfo treeNodeNullCheck = (TreeNodeInfo) ((DefaultMutableTreeNode) TreeManager.getInstance()
								.getTreePathOfNodeMap().get(
										mTreePathsVector.elementAt(i)))
								.getUserObject();
						if (treeNodeNullCheck != null) {
							TreeManager.getInstance().removeData(treeNodeNullCheck);
						}
					}
					sRootNode.remove(parent);

				} else 
				{
					mTreePathsVector = new Vector();
					addChildPath(node);
					for (int i = 0; i < mTreePathsVector.size(); i++) 
					{
						TreeNodeInfo treeNodeNullCheck = (TreeNodeInfo) ((DefaultMutableTreeNode) TreeManager.getInstance()
								.getTreePathOfNodeMap().get(
										mTreePathsVector.elementAt(i)))
								.getUserObject();
						if (treeNodeNullCheck != null) {
							TreeManager.getInstance().removeData(treeNodeNullCheck);
						}
					}
					parent.remove(node);

				}
				// The parent patient's label is what setNullImage matches against panels.
				mColsePatient = parent.toString();
			}

			resetArrayList();
			node.removeAllChildren();
			// Nodes were removed directly rather than through the model, so the model must reload
			// before the JTree sees the change.
			mTreeModel.reload();
			setNullImage();
			this.updateUI();

		}
		
		// When no patients remain, the layout returns to one panel, the viewport button is
		// disabled, and the date and icon maps are cleared.
		int num = sRootNode.getChildCount();
		if(num==0)
		{
			createSplitpanel(1);
			DICOMApplication.getInstance().getActiveImagePanel()
					.setVieportButtonState(false);
			mImagePanel.setPDFMetadata(null);
			if (storeStudyDateandtimemap.size() > 0) {
				storeStudyDateandtimemap.clear();
			}
			if (datevec.size() > 0) {
				datevec.clear();
			}
			if (mNodesIconStoreMap.size() > 0) {
				mNodesIconStoreMap.clear();
			}
			if (mMultiFrameIconsStoreMap.size() > 0) {
				mMultiFrameIconsStoreMap.clear();
			}
		}
	}

	/**
	 * Returns the layout to a single panel first. An already empty tree only has its maps cleared.
	 * Otherwise every panel is blanked, all patients are removed and the model reloads; then the
	 * maps and TreeManager's cache are cleared and TreeManager.forgetObject is called, with any
	 * exception in that block swallowed.
	 */
	public void closePreviousTree()
	{
		mImagePanel.setPDFMetadata(null);
		createSplitpanel(1);
		DICOMApplication.getInstance().getActiveImagePanel().setVieportButtonState(false);		
		int num = sRootNode.getChildCount();
		
			if	(num == 0) 
			{
				if (storeStudyDateandtimemap.size() > 0) 
				{
					storeStudyDateandtimemap.clear();
				}
				if (datevec.size() > 0) {
					datevec.clear();
				}
				if (mNodesIconStoreMap.size() > 0) {
					mNodesIconStoreMap.clear();
				}
				if (mMultiFrameIconsStoreMap.size() > 0) {
					mMultiFrameIconsStoreMap.clear();
				}
			}else
			{
				
				setNullPreviousImage();
				try
				{
					sRootNode.removeAllChildren();
					mTreeModel.reload();

					if (storeStudyDateandtimemap.size() > 0) 
					{
						storeStudyDateandtimemap.clear();
					}
					if (datevec.size() > 0) {
						datevec.clear();
					}
					if (mNodesIconStoreMap.size() > 0) {
						mNodesIconStoreMap.clear();
					}
					if (mMultiFrameIconsStoreMap.size() > 0) {
						mMultiFrameIconsStoreMap.clear();
					}
					TreeManager.getInstance().clearTreeManagerCacheDataMap();
					TreeManager.forgetObject();
				
				}catch(Exception e)
				{
					
				}
				
			}
		
	}
	
	/**
	 * Unlike setNullImage, blanks every panel whatever patient it shows, and leaves PDF metadata
	 * untouched.
	 */
	public void setNullPreviousImage() {
		DICOMApplication main = DICOMApplication.getInstance();	
			int length= main.mImagePanels.length;
			for (int j = 0; j < length; j++) {
				
					main.mImagePanels[j].doCineStop();
					main.mImagePanels[j].removeAll();
					BufferedImage im = new BufferedImage(10, 10,
							BufferedImage.TYPE_INT_RGB);					
					main.mImagePanels[j].setImage(im, null,null);

			}

	}


	/**
	 * Selects, expands and scrolls to the path; a null path returns, and exceptions are swallowed.
	 */
	public void setHighlightPath(TreePath treePath) 
	{	        
		try{
        if (treePath == null) {
            return;
        }        
        sTree.setSelectionPath(treePath);
        //Code to expand the tree nodes to where the image gets loaded.
        sTree.expandPath(treePath);        
		sTree.scrollPathToVisible(treePath);
	}catch(Exception e)
	{
	}

   }


	/**
	 * Leaf paths collected by the last Close action.
	 */
	public Vector getTreePath() {
		return mTreePathsVector;
	}

	/**
	 * Builds the sorted leaf list lazily and returns its size, or 0 when building failed because
	 * no patient exists; setTreeRoot and actionPerformed null the list so the next call rebuilds
	 * it.
	 */
	public int getTotalArrayVal() {
		int val = 0;
		if (mSortPathArray == null) {
			sortTreePathAsTreeData();
		}
		val = mSortPathArray == null ? 0 : mSortPathArray.size();
		return val;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		// Wheel events are ignored while this panel shows the wait cursor.
		if(getCursor().getType()==Cursor.WAIT_CURSOR)
		{
			return;
		}
		setScrollOnStudy(e.getWheelRotation());
		
	}

	
	/**
	 * Acts only when the selected path is known to TreeManager and has five components, that is,
	 * an image leaf. Positive rotation moves to the next image and negative to the previous one
	 * within the leaf's study.
	 */
	public void setScrollOnStudy(int scrollValue){
		if(getCursor().getType()==Cursor.WAIT_CURSOR)
		{
			return;
		}
		TreePath treePath=sTree.getSelectionPath();
		
		if (TreeManager.getInstance() != null
                && TreeManager.getInstance().getTreePathOfNodeMap() != null) {
        if (TreeManager.getInstance().getTreePathOfNodeMap().get(treePath) != null) {
                
            	if(treePath.getPathCount()!=5){
            		return;
            	}
                
                // The leaf's grandparent is the study, so stepping can cross series within one
                // study but never into another study.
                DefaultMutableTreeNode parentStudy = (DefaultMutableTreeNode)((TreeNode) TreeManager.getInstance()
						.getTreePathOfNodeMap().get(
								treePath)).getParent().getParent();
				       			
				TreeNodeInfo nodeinfo=null;
	            if(scrollValue>0)
	            {   
	            	nodeinfo=seriesNodes(parentStudy,(DefaultMutableTreeNode)TreeManager.getInstance().getTreePathOfNodeMap().get(treePath));
	            }
                if(scrollValue<0)
                {                	
                	nodeinfo=seriesPreviousNodes(parentStudy,(DefaultMutableTreeNode)TreeManager.getInstance().getTreePathOfNodeMap().get(treePath));
                }
                
                DicomReaderUtil mImageReaderUtil = nodeinfo.getTreeImageReaderUtil();
                BufferedImage buffImage = mImageReaderUtil.getOriginalImage();
				// For the SOP class handled as PDF data, metadata is taken from the reader itself
				// rather than from getPDFImgMetadata.
				if ("1.2.840.10008.5.1.4.1.1.104.1".equals(mImageReaderUtil.getTreeMetaData().getSOPClass())) 
				{                    			    					    				                    					
					mImagePanel.setPDFMetadata(null);
					mImagePanel.setPDFMetadata(mImageReaderUtil.getTreeMetaData());								
					mImagePanel.setPDFdataPath(nodeinfo.getDiskPath());
                }
				else
				{
					mImagePanel.setPDFMetadata(null);
				}
				
				mImagePanel.setImage(buffImage,nodeinfo.getTreePath(),mImageReaderUtil);								
				// Moving the selection to the new leaf lets the next wheel step continue from it.
				setHighlightPath(nodeinfo.getTreePath());
        }
		}
	
}

	/**
	 * Searches every series of the study for sNode and returns the following leaf: the next one in
	 * its series, else the first leaf of the next series, else the study's first leaf. Example:
	 * series A [a1, a2], B [b1]: a1 gives a2, a2 gives b1, b1 gives a1. Returns null if sNode is
	 * not found.
	 */
	public TreeNodeInfo seriesNodes(DefaultMutableTreeNode parentStudy, DefaultMutableTreeNode sNode) {
        DefaultMutableTreeNode node = null;
        TreeNodeInfo nodeinfo = null;
        TreeNode firstChild = null;
        DefaultMutableTreeNode cNode = null;

            for (Enumeration<DefaultMutableTreeNode> enumeration = parentStudy.children(); enumeration
                    .hasMoreElements();) {
                node = enumeration.nextElement();
                try {
                    for (int iter = 0; iter < node.getChildCount(); iter++) {
                        firstChild = node.getChildAt(iter);
                        if (firstChild.equals(sNode)) {

                            if (iter == node.getChildCount() - 1) {

                                if (!enumeration.hasMoreElements()) {

                                    nodeinfo = (TreeNodeInfo) parentStudy
                                            .getFirstLeaf().getUserObject();

                                    break;
                                }
                                node = enumeration.nextElement();
                                nodeinfo = (TreeNodeInfo) node
                                        .getFirstLeaf().getUserObject();
                                break;
                            }
                            cNode = (DefaultMutableTreeNode) node.getChildAt(iter + 1);
                            nodeinfo = (TreeNodeInfo) cNode.getUserObject();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        return nodeinfo;
    }
	
	/**
	 * Returns the leaf before sNode in the study. Inside a series it is the previous sibling; at a
	 * series' first leaf it is getPreviousNode's last leaf, which is the previous series' last
	 * leaf, or the study's last leaf at the first series. Example: A [a1, a2], B [b1]: b1 gives
	 * a2, a1 gives b1.
	 */
	private TreeNodeInfo seriesPreviousNodes(DefaultMutableTreeNode parentStudy,DefaultMutableTreeNode sNode) {
        DefaultMutableTreeNode node = null;
        TreeNodeInfo nodeinfo = null;
        DefaultMutableTreeNode firstChild = null;
            for (Enumeration<DefaultMutableTreeNode> enumeration = parentStudy.children(); enumeration
                    .hasMoreElements();) {
                node = enumeration.nextElement();
                try {
                    for (int iter = 0; iter < node.getChildCount(); iter++) {
                        firstChild = (DefaultMutableTreeNode) node.getChildAt(iter);
                        if (firstChild.equals(sNode)) {

                            if (node.getChildCount() > 1 && iter != 0) {
                                nodeinfo = (TreeNodeInfo) ((DefaultMutableTreeNode) node.getChildAt(iter- 1)).getUserObject();
                                break;
                            }
                            else if (iter == 0 && node.getPreviousNode() == null) {
                                nodeinfo = (TreeNodeInfo) parentStudy.getLastLeaf().getUserObject();
                                break;
                            }
                            else if (iter == 0 && node.getPreviousNode() != null) {
                                nodeinfo = (TreeNodeInfo) node.getPreviousNode().getLastLeaf().getUserObject();

                            }
                            // Ends the scan of this series once sNode has been found, whichever
                            // branch ran.
                            break;                                                        
                       }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        return nodeinfo;
    }

	
}
