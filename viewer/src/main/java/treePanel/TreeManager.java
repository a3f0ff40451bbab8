package treePanel;

import SyleVia.CacheDataMap;

import com.brirotro.viewer.DICOMApplication;
import com.brirotro.viewer.WarningListener;

import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;
import fr.apteryx.imageio.dicom.Tag;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import selriVex.IconHandler;

/**
 * Singleton that builds the patient, study, series and image levels under
 * TreeControlPanel.sRootNode. It keeps per-image caches keyed by each image node's TreePath and
 * UID lookups keyed by study, series and SOP UID.
 */
public class TreeManager {
    private static TreeManager sTreeInfoObject;
    private DefaultMutableTreeNode mPatientNode, mStudyNode, mSeriesNode, mImageNode;
    /**
     * Vector object which's used to store dicom images Disk Path's if images
     * are duplictaed, manager wont add the path's and it wont create tree Node
     *
     */
    private Vector mDiskFileStoreVector;
    /**
     * Vector object which's used to store UIDs(SOP,studyInstanceUIDand
     * seriesInstanceUID), each followed by its node name
     *
     */
    private Vector<String> mUIDsStoreVector;
    /**
     * Scratch result of getExpandedTreePath, read and cleared by storeImageDiskPath.
     */
    private TreePath mTreePath;
    private CacheDataMap mImageStoreMap, mDcmReaderStoreMap, mDiskPathStoreMap, mTreePathOfNodeMap;
    /**
     *
     * Map object which's used to store combined UIDs(studyInstanceUID,
     * seriesInstanceUID and SOP) of anonymous patients
     */
    private LinkedHashMap InstanceUIDsMap;
    // to generate Anonymous node names
    private int mNodeCount = 1;
    /**
     * Absolute classpath folder holding the bundled splash file.
     */
    private static final String sIconpath = "/resources/newResources/";
    /**
     *
     * HashMap object which's used to store Roots of Nodes which's unique ,for
     * every image index will be different
     */
    private HashMap<String, DefaultMutableTreeNode> mUIDsSortMap;
    private DicomMetadata mPDFImgMetadata;
    /**
     * initilizing objects of Vectors and HashMaps
     */
    private TreeManager() {
        mImageStoreMap = new CacheDataMap(60);
        mDcmReaderStoreMap = new CacheDataMap(60);
        mDiskPathStoreMap = new CacheDataMap(60);
        mTreePathOfNodeMap = new CacheDataMap(60);
        mDiskFileStoreVector = new Vector();
        mUIDsStoreVector = new Vector();
        mUIDsSortMap = new HashMap();
        InstanceUIDsMap = new LinkedHashMap();
    }
    /**
     * Singleton pattern getInstance() implementaion
     *
     */
    public static TreeManager getInstance() {
        if (sTreeInfoObject == null) {
            sTreeInfoObject = new TreeManager();
        }
        return sTreeInfoObject;
    }
    /**
     * Resets the singleton instance
     *
     */
    public static void forgetObject() {
        // The next getInstance builds a new manager with empty caches; the old instance's
        // collections are left untouched.
        sTreeInfoObject = null;
    }
    /**
     * to clear all values of the cache data maps, maps and vectors and reset
     * the anonymous node counter
     *
     */
    public void clearTreeManagerCacheDataMap() {
        mImageStoreMap.clear();
        mDcmReaderStoreMap.clear();
        mDiskPathStoreMap.clear();
        mTreePathOfNodeMap.clear();
        mUIDsSortMap.clear();
        InstanceUIDsMap.clear();
        mDiskFileStoreVector.clear();
        mUIDsStoreVector.clear();
        mNodeCount = 1;
    }
    /**
     * returns Disk path vector ,for every image adding the disk path into a
     * vector if images are duplicate , these images are ignore while tree crate
     */
    public Vector getDiskFileStoreVector() {
        // This returns the live vector, so changes by callers affect duplicate detection directly.
        return mDiskFileStoreVector;
    }
    /**
     * to get UIDs Map ,UIDs are used for unique Node sorting like studyUID,
     * seriesUID and SopInstanceUID, this id will be diff for every image
     */
    public HashMap getUIDsSortMap() {
        // This returns the live map, so changes by callers affect node lookups directly.
        return mUIDsSortMap;
    }
    /**
     * to set Disk path vector
     */
    public void setDiskFileStoreVector(Vector diskFileStoreVector) {
        // Replaces the reference, so earlier results from the getter no longer track this manager.
        mDiskFileStoreVector = diskFileStoreVector;
    }
    /**
     * to set UIDs Map ,UIDs are used for unique Node sorting like studyUID,
     * seriesUID and SopInstanceUID, this id will be diff for every image
     */
    public void setUIDsSortMap(HashMap UIDsSortMap) {
        mUIDsSortMap = UIDsSortMap;
    }
    /**
     * while images reading duplicate images are ignored ,uses the method to
     * check image is already exist or not
     */
    private boolean isExist(File file) {
        String str;
        for (int i = 0; i < mDiskFileStoreVector.size(); i++) {
            str = (String) mDiskFileStoreVector.get(i);
            if (str.equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }
    /**
     * while images removing ,updating data from the cache map (ImageStoreMap,
     * DICMReaderMap,DiskPath Map and UIDS sort map)
     */
    public void removeData(TreeNodeInfo nodeInfo) {
        // Removing the path lets the same file be loaded again later.
        mDiskFileStoreVector.remove(nodeInfo.getDiskPath().getAbsolutePath());
        remove(nodeInfo);
    }
    /**
     * remove the node information from the existed cache Map if images closed
     *
     */
    private void remove(TreeNodeInfo nodeInfo) {
        String studyInstanceUID = null;
        String seriesInstanceUID = null;
        DicomMetadata dmd = null;
        DicomReaderUtil mImageReader = nodeInfo.getTreeImageReaderUtil();
        dmd = mImageReader.getTreeMetaData();
        String InstanceUIDs = "";
        String sopIstanceID;
        studyInstanceUID = dmd.getDataSet().getString(0x0020000D);
        seriesInstanceUID = dmd.getDataSet().getString(0x0020000E);
        sopIstanceID = dmd.getDataSet().getString(0x00080018);
        // This matches the key built in getPatientNameDetails, so only images that were named
        // Anonymous have an entry here.
        InstanceUIDs = studyInstanceUID + seriesInstanceUID + sopIstanceID;
        if (InstanceUIDsMap.containsKey(InstanceUIDs)) {
            InstanceUIDsMap.remove(InstanceUIDs);
        }
        removeAllData(nodeInfo, dmd);
    }
    /**
     * Clearing data from Disk path map,image store map,reader store map and
     * TreePathNode store map
     *
     */
    private void removeAllData(TreeNodeInfo nodeInfo, DicomMetadata dmd) {
        String studyInstanceUID = dmd.getDataSet().getString(0x0020000D);
        String seriesInstanceUID = dmd.getDataSet().getString(0x0020000E);
        String sopIstanceID = dmd.getDataSet().getString(0x00080018);
        String Name;
        mImageNode = mUIDsSortMap.get(sopIstanceID);
        mStudyNode = mUIDsSortMap.get(studyInstanceUID);
        mSeriesNode = mUIDsSortMap.get(seriesInstanceUID);
        Name = studyInstanceUID;
        DefaultMutableTreeNode currentImagenode = mUIDsSortMap.get(sopIstanceID);
        nodeInfo = (TreeNodeInfo) currentImagenode.getUserObject();
        // The node's TreePath is the key of all four caches; a null path skips their cleanup.
        TreePath nodePath = nodeInfo.getTreePath();
        Date date = null;
        // If Date(String) cannot parse the value, date stays null and datevec is searched for
        // null.
        String StudyTime = nodeInfo.getStudyTime();
        try {
            date = new Date(StudyTime);
        } catch (Exception e) {
        }
        if (DICOMApplication.getTreeControlPanel().datevec.contains(date)) {
            DICOMApplication.getTreeControlPanel().datevec.remove(date);
            DICOMApplication.getTreeControlPanel().storeStudyDateandtimemap.remove(date);
        }
        if (nodePath != null) {
            if (mImageStoreMap != null && mDcmReaderStoreMap != null && mDiskPathStoreMap != null
                    && mTreePathOfNodeMap != null) {
                mImageStoreMap.remove(nodePath);
                mDcmReaderStoreMap.remove(nodePath);
                mDiskPathStoreMap.remove(nodePath);
                mTreePathOfNodeMap.remove(nodePath);
            }
        }
        // Vector.remove drops only the first equal entry, so each UID and node name is removed
        // once. Name here holds the study UID.
        mUIDsStoreVector.remove(Name);
        if (mStudyNode != null) {
            mUIDsStoreVector.remove(mStudyNode.toString());
        }
        mUIDsStoreVector.remove(seriesInstanceUID);
        if (mSeriesNode != null) {
            mUIDsStoreVector.remove(mSeriesNode.toString());
        }
        mUIDsStoreVector.remove(sopIstanceID);
        mUIDsStoreVector.remove(mImageNode.toString());
        mUIDsSortMap.remove(studyInstanceUID);
        mUIDsSortMap.remove(seriesInstanceUID);
        mUIDsSortMap.remove(sopIstanceID);
    }
    /**
     * to create Tree manager if images are not duplicates ,and add the UIDs
     * into a vector and UIDs Map if images are duplicate , these images are
     * ignore while tree crate
     */
    public synchronized DefaultMutableTreeNode createTreeNode(File diskFile) {
        // Matching is by exact absolute-path string, scanning every loaded path.
        if (isExist(diskFile)) // To avoid duplicate creation images
        {
            return null;
        } else {
            // The path is recorded before the file is read, so a file whose reading fails still
            // counts as present, and a second attempt returns null.
            mDiskFileStoreVector.add(diskFile.getAbsolutePath());
            try {
                DicomReaderUtil treeImageReaderUtil = new DicomReaderUtil();
                treeImageReaderUtil.createDicomReader(diskFile);
                int imageCount = treeImageReaderUtil.getTotalImageCount();
                DicomMetadata dmd = treeImageReaderUtil.getTreeMetaData();
                // A file whose image cannot be read gets no node, like a file that is not DICOM.
                if (treeImageReaderUtil.getOriginalImage() == null) {
                    return null;
                }
                String studyInstanceUID = dmd.getDataSet().getString(0x0020000D);
                String seriesInstanceUID = dmd.getDataSet().getString(0x0020000E);
                String sopIstanceID = dmd.getDataSet().getString(0x00080018);
                String patientName = getPatientNameDetails(dmd, studyInstanceUID, seriesInstanceUID, sopIstanceID);
                String studyName = getStudyNameDetails(dmd);
                String modalityName = getSeriesNameDetails(dmd);
                String imageName = getImageNameDetails(dmd, imageCount);
                Boolean childPatient;
                int nodeIndex = -1;
                DicomTreeNode dicomTreeNode = new DicomTreeNode();
                // A null name comes only from an image with no patient name whose UIDs were
                // already loaded.
                if (patientName == null) {
                    return null;
                }
                childPatient = dicomTreeNode.compStr(TreeControlPanel.sRootNode, patientName, nodeIndex);
                if (childPatient) {
                    mPatientNode = convertNode(TreeControlPanel.sRootNode.getChildAt(DicomTreeNode.sIndex));
                    // create 3 node ,and set the details into the tree node
                    DefaultMutableTreeNode dMutTreeNode = setUniqueIDChildImage(patientName, studyName, modalityName,
                            imageName, diskFile, studyInstanceUID, seriesInstanceUID, sopIstanceID);
                    if (dMutTreeNode == null) {
                        return null;
                    } else {
                        // The patient node is already under the root; add detaches and appends it,
                        // so the path lookup started from it finds the new image.
                        TreeControlPanel.sRootNode.add(mPatientNode);
                    }
                } else {
                    // if Patient is first time createing, create node info and
                    // add into the tree Image node
                    setFirstPatientInformation(studyName, modalityName, imageName, patientName, diskFile,
                            studyInstanceUID, seriesInstanceUID, sopIstanceID);
                }
                if (mPatientNode == null) {
                    return null;
                }
                // to store the disk path into the map for every Node
                TreePath treeNodePath = storeImageDiskPath(mPatientNode, diskFile);
                String imgNumber = storeImageNoInfo(dmd);
                String seriesNumber = storeSeriesNoInfo(dmd);
                String studyNumber = storeStudyNoInfo(dmd);
                String studyTime = storeStudyDateomeInfo(dmd);
                // Sorting comes after storeImageDiskPath because it reorders children, and the
                // path lookup depends on the new nodes still being last.
                dicomTreeNode.sortTree(TreeControlPanel.sRootNode);
                sortAllNodes(TreeControlPanel.sRootNode);
                addCurrentImageNodevalues(treeNodePath, imgNumber, seriesNumber, studyNumber, imageCount, studyTime,
                        treeImageReaderUtil);
            } catch (Exception e) {
                // A file that fails here made no new node, so the previous one is not returned.
                return null;
            }
        }
        // The return value is the field mImageNode, set by whichever node-building branch ran
        // last.
        return mImageNode;
    }
    /**
     * For every image node ,indrividually adding the image information into the
     * Image Node Object
     */
    private void addCurrentImageNodevalues(TreePath treeNodePath, String imgNumber, String seriesNumber,
            String studyNumber, int imageCount, String studyTime, DicomReaderUtil treeImageReader) {
        BufferedImage currentImage = addImagetoChache(treeNodePath, treeImageReader);
        ImageIcon icon = makeIcons(currentImage);
        ((TreeNodeInfo) mImageNode.getUserObject()).setPDFImage(currentImage);
        ((TreeNodeInfo) mImageNode.getUserObject()).setTreePath(treeNodePath);
        ((TreeNodeInfo) mImageNode.getUserObject()).setTreeIcon(icon);
        ((TreeNodeInfo) mImageNode.getUserObject()).setImageNumber(imgNumber);
        ((TreeNodeInfo) mImageNode.getUserObject()).setSeriesNumber(seriesNumber);
        ((TreeNodeInfo) mImageNode.getUserObject()).setStudyNumber(studyNumber);
        ((TreeNodeInfo) mImageNode.getUserObject()).setPDFImgMetadata(mPDFImgMetadata);
        ((TreeNodeInfo) mImageNode.getUserObject()).setStudyTime(studyTime);
        ((TreeNodeInfo) mImageNode.getUserObject()).setTreeImageReader(treeImageReader);
        // This uses the same TreePath key as the image, reader and disk-path caches, so all four
        // lookups share the path found in storeImageDiskPath.
        mTreePathOfNodeMap.addElement(treeNodePath, mImageNode);
    }
    /**
     * in tree if user want to see the all image nodes which is selected, in
     * that tree node info for what image the tree is selected?
     */
    public CacheDataMap getTreePathOfNodeMap() {
        return mTreePathOfNodeMap;
    }
    /**
     * if image is PDF , need to get the fake image ,first PDF icon ,then get
     * the orginal image
     *
     */
    private BufferedImage addImagetoChache(TreePath childPath, DicomReaderUtil treeImageReader) {
        BufferedImage currentImage=null;
        try {
            BufferedImage im = null;
            // This UID is the SOP class this code treats as an encapsulated PDF; such files get
            // the bundled splash image instead of their own pixels.
            if (getPDFMetadata(treeImageReader) != null
                    && "1.2.840.10008.5.1.4.1.1.104.1".equals(getPDFMetadata(treeImageReader).getSOPClass())) {
                im = getFakeImage();
            } else {
                im = treeImageReader.getOriginalImage();
            }
            if (mImageStoreMap == null) {
                mImageStoreMap = new CacheDataMap(50);
            }
            if (mDcmReaderStoreMap == null) {
                mDcmReaderStoreMap = new CacheDataMap(50);
            }
            mImageStoreMap.addElement(childPath, im);
            mDcmReaderStoreMap.addElement(childPath, treeImageReader);
            currentImage=im;
        }  catch (Exception ex) {
            System.out.println("TreeManager_addImagetoChache");
        }
        return currentImage;
    }
    /**
     * to get the image of PDF ,meta data details while reading the image node,
     * PDF SOP calus UID information
     */
    private DicomMetadata getPDFMetadata(DicomReaderUtil treeImageReader) {
        return treeImageReader.getTreeMetaData();
    }
    /**
     * if image is PDF , to the image of the PDF icon and make that as a image
     * information for the image Node
     *
     */
    public BufferedImage getFakeImage() {
        BufferedImage im = null;
        try {
            // if image is PDF, setting the fake image into the icon of the tree
            // to easily identification of PDF from ather images
            Iterator readers1 = ImageIO.getImageReadersByFormatName("dicom");
            DicomReader reader = (DicomReader) readers1.next();
            reader.addIIOReadWarningListener(new WarningListener());
            InputStream is = IconHandler.class
                    .getResourceAsStream(sIconpath + "doubleclick-splash-with-black.dcm");
            // FileImageInputStream reads from a File, so the bundled resource is copied in 1 KB
            // chunks to "tempImage" under a "webi" folder in the user's home. mkdir leaves an
            // existing folder as is.
            String storePath = System.getProperty("user.home") + File.separator + "webi";
            File td = new File(storePath);
            td.mkdir();
            File tempFile = new File(td, "tempImage");
            FileOutputStream os = new FileOutputStream(tempFile);
            byte[] data = new byte[1024];
            int read = 0;
            while ((read = is.read(data)) != -1) {
                os.write(data, 0, read);
            }
            os.close();
            is.close();
            FileImageInputStream tempFileObj = null;
            try {
                tempFileObj = new FileImageInputStream(tempFile);
                reader.setInput(tempFileObj);
                // mPDFImgMetadata is set only here, and addCurrentImageNodevalues copies it onto
                // every image node. It therefore holds the splash file's metadata from the latest
                // PDF load, or null before any.
                mPDFImgMetadata = reader.getDicomMetadata();
                im = reader.read(0);
                tempFileObj.close();
            } catch (Exception e) {
            }
            return im;
        } catch (IOException e) {
        }
        return im;
    }
    /**
     * Images and it's information stored in a map to load every time read the
     * image information operation, for every node loading time (icon and Image)
     * these are stored in Map
     */
    public CacheDataMap getImageStoreMap() {
        return mImageStoreMap;
    }
    public CacheDataMap getDicomStoreMap() {
        return mDcmReaderStoreMap;
    }
    private ImageIcon makeIcons(BufferedImage img) {
        // Scaled to exactly 50 by 50 pixels, so non-square images are stretched.
        Image scaledImage = img.getScaledInstance(50, 50, Image.SCALE_FAST);
        return new ImageIcon(scaledImage);
    }
    private String storeImageNoInfo(DicomMetadata dmd) {
        return String.valueOf(dmd.getDataSet().getInt(Tag.InstanceNumber));
    }
    private String storeStudyNoInfo(DicomMetadata dmd) {
        return dmd.getDataSet().getString(Tag.StudyID);
    }
    private String storeStudyDateomeInfo(DicomMetadata dmd) {
        String StudyDate = null;
        // (0008, 0020)
        StudyDate = dmd.getDataSet().getString(Tag.StudyDate);
        String StudyTime = null;
        // (0008, 0030)
        StudyTime = dmd.getDataSet().getString(0x00080030);
        // Joined with a space; a missing tag appears as "null", since string concatenation renders
        // null that way.
        return StudyDate + " " + StudyTime;
    }
    private String storeSeriesNoInfo(DicomMetadata dmd) {
        return String.valueOf(dmd.getDataSet().getInt(Tag.SeriesNumber));
    }
    /**
     * to get tree path for each image node, every node has id based on the
     * node, path for a particular image information viz.Nodepath to ,ImagePath
     * icon etc
     *
     */
    private void getExpandedTreePath(DefaultMutableTreeNode newNode) {
        // Loops once per node reached by getNextNode, so a large tree does not deepen the stack.
        TreePath childPath = null;
        DefaultMutableTreeNode child;
        DefaultMutableTreeNode nextNode = null;
        while (newNode != null) {
            nextNode = newNode.getNextNode();
            // enumerate over the children
            Enumeration enumChild = newNode.children();
            while (enumChild.hasMoreElements()) {
                child = (DefaultMutableTreeNode) enumChild.nextElement();
                childPath = new TreePath(child.getPath());
                mTreePath = childPath;
            }
            newNode = nextNode;
        }
    }
    /**
     * for a particular image node having ,Each and Every Image node id , based
     * on this id ,other image information is setup for a particular image node
     */
    private TreePath storeImageDiskPath(DefaultMutableTreeNode newNode, File diskPath) {
        TreePath treePath = null;
        if (TreeControlPanel.sRootNode != null) {
            // getNextNode walks in preorder past newNode's own subtree, and each visit overwrites
            // mTreePath, so the result is the path to the last child of the last node reached that
            // has children. That is the new image node only because the patient, study, series and
            // image were just appended as last children. This must therefore run before the tree
            // is sorted.
            getExpandedTreePath(newNode);
            treePath = mTreePath;
            if (mDiskPathStoreMap == null) {
                mDiskPathStoreMap = new CacheDataMap(50);
            }
            mDiskPathStoreMap.addElement(treePath, diskPath);
            mTreePath = null;
        }
        return treePath;
    }
    /**
     * to get map of disk path ,for an image node having ,Each and Every Image
     * node id , based on this id ,other image information is setup for a
     * particular image node ,to get all disk paths for image node of series
     * study patient from hear you can
     *
     *
     */
    public CacheDataMap getPathStoreMap() {
        return mDiskPathStoreMap;
    }
    private String getPatientNameDetails(DicomMetadata dmd, String studyInstanceUID, String seriesInstanceUID,
            String sopInstanceUID) {
        String patentName = null;
        // for every patient unique image information
        // (0010,0010)
        patentName = dmd.getDataSet().getString(Tag.PatientName);
        try {
            // (0010,0020)
            String patientID = dmd.getDataSet().getString(Tag.PatientID);
            if (patientID == null) {
                patientID = "No Patient ID";
            }
            if (patentName != null) {
                patentName = getPatientFullName(patentName);
            } else {
                // This is the same study+series+SOP concatenation that remove() deletes. A file
                // with no patient name whose key is already present gets null, and createTreeNode
                // then skips it.
                String InstanceUIDs = studyInstanceUID + seriesInstanceUID + sopInstanceUID;
                if (InstanceUIDsMap.containsKey(InstanceUIDs)) {
                    return null;
                } else {
                    // mNodeCount starts at 1 and the name uses mNodeCount - 1, so the first
                    // anonymous patient is "Anonymous-0" and the next "Anonymous-1".
                    // clearTreeManagerCacheDataMap restarts the numbering.
                    patentName = ("Anonymous-") + Integer.toString(mNodeCount - 1);
                    mNodeCount++;
                    InstanceUIDsMap.put(InstanceUIDs, patentName + ":" + patientID);
                }
            }
            // The node name is "<formatted name>:<patient ID>", with the ID defaulting to "No
            // Patient ID".
            patentName += ":" + patientID;
        } catch (Exception e) {
        }
        return patentName;
    }
    /**
     * Commas are dropped and the name is split on whitespace only. Four tokens are read as
     * initials, first, middle, last; three as first, middle, last; two as first and last, unless
     * the second is two characters containing a dot, which stays as middle. The output is "last,
     * first middle initials": "A B C" gives "C, A B", "A B" gives "B, A", "A B." gives "A B.", and
     * "A" gives "A, ".
     */
    private String getPatientFullName(String patientName) {
        if (patientName.contains(",")) {
            patientName = patientName.replace(",", "");
        }
        // break string into its component elements
        StringTokenizer tokenize = new StringTokenizer(patientName);
        String firstName = "";
        String middleName = "";
        String lastName = "";
        String initials = "";
        int noOfStrings = 0;
        int len;
        // Count the number of strings available in Name
        while (tokenize.hasMoreTokens()) {
            noOfStrings++;
            tokenize.nextToken();
        }
        tokenize = new StringTokenizer(patientName);
        // Set the firstName, middleName and lastName field
        // depending on no. of names string composed.
        if (noOfStrings == 4) {
            initials = tokenize.nextToken();
            firstName = tokenize.nextToken();
            middleName = tokenize.nextToken();
            lastName = tokenize.nextToken();
        } else if (noOfStrings == 3) {
            firstName = tokenize.nextToken();
            middleName = tokenize.nextToken();
            lastName = tokenize.nextToken();
        } else if (noOfStrings == 2) {
            firstName = tokenize.nextToken();
            middleName = tokenize.nextToken();
            len = middleName.length();
            if (len != 2 || !middleName.contains(".")) {
                lastName = middleName;
                middleName = "";
            }
        } else {
            // Zero tokens make nextToken throw NoSuchElementException. The caller's catch then
            // returns the raw name without the ":" ID suffix.
            lastName = tokenize.nextToken();
        }
        if (!lastName.equals("")) {
            lastName = lastName + ", ";
        }
        if (!middleName.equals("")) {
            middleName = " " + middleName;
        }
        if (!initials.equals("")) {
            initials = " " + initials;
        }
        patientName = lastName + firstName + middleName + initials;
        return patientName;
    }
    private String getStudyNameDetails(DicomMetadata dmd) {
        // Get StudyDate,Description from Meta Data object tag name 'StudyDate'
        String studyDate = dmd.getDataSet().getString(Tag.StudyDate);
        if (studyDate == null) {
            studyDate = "";
        }
        String studyName = studyDate;
        try {
            if (null == studyName) {
                // (0008, 0050)
                studyName = dmd.getDataSet().getString(0x00080050);
                if (studyName == null) {
                    studyName = "";
                }
            }
            // (0008, 1030)
            String studyDescrip = dmd.getDataSet().getString(Tag.StudyDescription);
            if (studyDescrip == null) {
                studyDescrip = "No Description";
            }
            // The study node name is "<study date> :<description>", with an empty date when absent
            // and "No Description" when the description is missing.
            studyName = studyName + " :" + studyDescrip;
        } catch (Exception e) {
        }
        return studyName;
    }
    private String getSeriesNameDetails(DicomMetadata dmd) {
        // Get seriesDescription from Meta Data object tag name
        // 'SeriesDescription'
        // (0008, 0060)
        String modalityName = dmd.getDataSet().getString(0x00080060);
        try {
            if (modalityName == null) {
                modalityName = "";
            }
            // (0008, 103E)
            String seriesDescrip = dmd.getDataSet().getString(Tag.SeriesDescription);
            if (seriesDescrip == null) {
                // (0020, 0011)
                seriesDescrip = dmd.getDataSet().getString(Tag.SeriesNumber);
                if (seriesDescrip == null) {
                    seriesDescrip = "No Description";
                }
            }
            // (0020, 0011)
            String seriesNo = dmd.getDataSet().getString(Tag.SeriesNumber);
            if (seriesNo == null) {
                seriesNo = "";
            }
            // The series node name is "modality:seriesNumber:description", e.g. "CT:3:No
            // Description". The description falls back to the series number and then to "No
            // Description".
            modalityName = modalityName + ":" + seriesNo + ":" + seriesDescrip;
        } catch (Exception e) {
        }
        return modalityName;
    }
    private String getImageNameDetails(DicomMetadata dmd, int imageCount) {
        // Get ImageNo from Meta Data object tag name 'InstanceNumber'
        // (0020, 0013)
        String imageName = dmd.getDataSet().getString(Tag.InstanceNumber);
        try {
            if (imageName == null) {
                imageName = "";
            }
            // (0018,0015)
            String bodyPart = dmd.getDataSet().getString(0x00180015);
            if (bodyPart == null) {
                bodyPart = dmd.getDataSet().getString(0x00185101);
                if (bodyPart == null) {
                    bodyPart = "";
                }
            }
            // The image node name is "Image 5: body" for one image and "Image 5,12: body" when the
            // file holds 12. setNewNodePosition parses the number between the space and the comma.
            if (imageCount > 1) {
                imageName = "Image " + imageName + "," + imageCount + ": " + bodyPart;
            } else {
                imageName = "Image " + imageName + ": " + bodyPart;
            }
        } catch (Exception e) {
        }
        return imageName;
    }
    private DefaultMutableTreeNode convertNode(TreeNode node) {
        return (DefaultMutableTreeNode) node;
    }
    /**
     * the method to checked if images are unique images we are creating other
     * wise returns null
     *
     */
    private DefaultMutableTreeNode setUniqueIDChildImage(String patientName, String study, String modality,
            String imageName, File diskFile, String studyInstanceUID, String seriesInstanceUID, String sopIstanceID) {
        // All three UID levels share mUIDsSortMap, so a UID is looked up without its level; equal
        // UIDs at two levels would overwrite each other.
        if (mUIDsSortMap.containsKey(studyInstanceUID)) {
            // if (first-series-id) is same as current image series id
            // then add the image inform into the tree with help of unique Id
            // search get the particular node
            if (mUIDsSortMap.containsKey(seriesInstanceUID)) {
                if (mUIDsSortMap.containsKey(sopIstanceID)) {
                    // The SOP instance is already in the tree, so null tells createTreeNode to
                    // skip the file.
                    return null;
                } else {
                    // add current imageNode object into the tree node
                    setNewUniqueImageInformation(patientName, study, modality, imageName, diskFile, studyInstanceUID,
                            seriesInstanceUID, sopIstanceID);
                }
            } else {
                // add current Series node object into the tree node(for new
                // series images coming, create new seriesNode
                setNewUniqueSeriesInformation(patientName, study, modality, imageName, diskFile, studyInstanceUID,
                        seriesInstanceUID, sopIstanceID);
            }
        } else {
            // if new study image is coming for existing (first-series-id)
            // patient ,
            // create new study and series, images nodes and add into the
            // existing root
            setNewUniqueStudyInformation(patientName, study, modality, imageName, diskFile, studyInstanceUID,
                    seriesInstanceUID, sopIstanceID);
        }
        return mPatientNode;
    }
    private void setNewUniqueImageInformation(String patientName, String studyName, String modalityName,
            String imageName, File diskFile, String studyInstanceUID, String seriesInstanceUID, String sopIstanceID) {
        DicomTreeNode mDicomTreeNode = new DicomTreeNode();
        TreeNodeInfo nodeInfo;
        mStudyNode = mUIDsSortMap.get(studyInstanceUID);
        mSeriesNode = mUIDsSortMap.get(seriesInstanceUID);
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, modalityName, imageName, diskFile, null,
                imageName, null);
        mImageNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // Removing and re-adding the study makes it the last child of the patient. Adding the
        // series, already a child, likewise moves it to the end of the study, which
        // getExpandedTreePath relies on.
        mPatientNode.remove(mStudyNode);
        mPatientNode.add(mStudyNode);
        mStudyNode.add(mSeriesNode);
        mSeriesNode.add(mImageNode);
        mUIDsSortMap.put(sopIstanceID, mImageNode);
        mUIDsStoreVector.add(sopIstanceID);
        mUIDsStoreVector.add(mImageNode.toString());
    }
    private void setNewUniqueSeriesInformation(String patientName, String studyName, String modalityName,
            String imageName, File diskFile, String studyInstanceUID, String seriesInstanceUID, String sopIstanceID) {
        DicomTreeNode mDicomTreeNode = new DicomTreeNode();
        TreeNodeInfo nodeInfo;
        mStudyNode = mUIDsSortMap.get(studyInstanceUID);
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, modalityName, null, null, null, modalityName,
                null);
        // to create new series node,bcoz new series is coming to existed
        // patient
        mSeriesNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // create new image information for existed series
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, modalityName, imageName, diskFile, null,
                imageName, null);
        mImageNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // Moves the existing study to the end of the patient so the new image is the last node in
        // preorder, as getExpandedTreePath expects.
        mPatientNode.remove(mStudyNode);
        mPatientNode.add(mStudyNode);
        mStudyNode.add(mSeriesNode);
        mSeriesNode.add(mImageNode);
        mUIDsSortMap.put(seriesInstanceUID, mSeriesNode);
        mUIDsSortMap.put(sopIstanceID, mImageNode);
        mUIDsStoreVector.add(seriesInstanceUID);
        mUIDsStoreVector.add(mSeriesNode.toString());
        mUIDsStoreVector.add(sopIstanceID);
        mUIDsStoreVector.add(mImageNode.toString());
    }
    private void setNewUniqueStudyInformation(String patientName, String studyName, String modalityName, String imageName,
            File diskFile, String studyInstanceUID, String seriesInstanceUID, String sopIstanceID) {
        DicomTreeNode mDicomTreeNode = new DicomTreeNode();
        TreeNodeInfo nodeInfo;
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, null, null, null, null, studyName, null);
        // to create new study node,bcoz new study is coming to existed
        // patient
        mStudyNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // to create series node
        // to create new series node,bcoz new series is coming to existed
        // patient
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, modalityName, null, null, null, modalityName,
                null);
        mSeriesNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // create new image information for existed series
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, modalityName, imageName, diskFile, null,
                imageName, null);
        mImageNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // to create image node
        mSeriesNode.add(mImageNode);
        mStudyNode.add(mSeriesNode);
        mPatientNode.add(mStudyNode);
        mUIDsSortMap.put(studyInstanceUID, mStudyNode);
        mUIDsSortMap.put(seriesInstanceUID, mSeriesNode);
        mUIDsSortMap.put(sopIstanceID, mImageNode);
        mUIDsStoreVector.add(studyInstanceUID);
        mUIDsStoreVector.add(mStudyNode.toString());
        mUIDsStoreVector.add(seriesInstanceUID);
        mUIDsStoreVector.add(mSeriesNode.toString());
        mUIDsStoreVector.add(sopIstanceID);
        mUIDsStoreVector.add(mImageNode.toString());
    }
    private void setFirstPatientInformation(String studyName, String modalityName, String imageName,
            String patientName, File diskFile, String studyInstanceUID, String seriesInstanceUID, String sopIstanceID) {
        DicomTreeNode mDicomTreeNode = new DicomTreeNode();
        TreeNodeInfo nodeInfo;
        nodeInfo = new TreeNodeInfo(Color.white, patientName, null, null, null, null, null, patientName, null);
        mPatientNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // to create study node,bcoz new study is coming to existed patient
        // because
        // here first image coming ,so create tree node and inform
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, null, null, null, null, studyName, null);
        mStudyNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // to create new series node,bcoz new series is coming to existed
        // patient
        // bcoz ,it is first Image coming
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, modalityName, null, null, null, modalityName,
                null);
        mSeriesNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // create new image information for existed series
        nodeInfo = new TreeNodeInfo(Color.white, patientName, studyName, modalityName, imageName, diskFile, null,
                imageName, null);
        mImageNode = mDicomTreeNode.getNewImageNode(nodeInfo);
        // to create image node
        mPatientNode.add(mStudyNode);
        mStudyNode.add(mSeriesNode);
        mSeriesNode.add(mImageNode);
        TreeControlPanel.sRootNode.add(mPatientNode);
        mUIDsStoreVector.add(studyInstanceUID);
        mUIDsStoreVector.add(mStudyNode.toString());
        mUIDsStoreVector.add(seriesInstanceUID);
        mUIDsStoreVector.add(mSeriesNode.toString());
        mUIDsStoreVector.add(sopIstanceID);
        mUIDsStoreVector.add(mImageNode.toString());
        mUIDsSortMap.put(studyInstanceUID, mStudyNode);
        mUIDsSortMap.put(seriesInstanceUID, mSeriesNode);
        mUIDsSortMap.put(sopIstanceID, mImageNode);
    }
    /**
     * Visits every node in preorder from newNode, sorting the children of each non-leaf child, in
     * a loop so a large tree does not deepen the stack. Any Exception ends the pass silently.
     */
    private void sortAllNodes(DefaultMutableTreeNode newNode) {
        try {
            DefaultMutableTreeNode child;
            DefaultMutableTreeNode nextNode = null;
            while (newNode != null) {
                nextNode = newNode.getNextNode();
                Enumeration enumChild = newNode.children();
                while (enumChild.hasMoreElements()) {
                    child = (DefaultMutableTreeNode) enumChild.nextElement();
                    if (!child.isLeaf()) {
                        sortChildren(child, mUIDsStoreVector);
                    }
                }
                newNode = nextNode;
            }
        } catch (Exception e) {
        }
    }
    private Date getDateFromString(String stringDate) {
        // Uses the default locale's date-time format. Empty, null and unparseable input all yield
        // new Date(0), the epoch.
        DateFormat timeDateFormat = DateFormat.getDateTimeInstance();
        Date NodeDate = null;
        try {
            if (!stringDate.equals("")) {
                NodeDate = timeDateFormat.parse(stringDate);
            } else {
                NodeDate = new Date(0);
            }
        } catch (Exception ee) {
            NodeDate = new Date(0);
        }
        return NodeDate;
    }
    private void sortChildren(DefaultMutableTreeNode root, Vector vect) {
        TreeNode prevChild, newChild;
        int compChild = 0;
        int rootCount = root.getChildCount();
        try {
            int i;
            for (i = 0; i < rootCount; i++) {
                prevChild = root.getChildAt(i);
                String prevChildName = prevChild.toString();
                for (int j = i + 1; j < rootCount; j++) {
                    newChild = root.getChildAt(j);
                    String newChildName = newChild.toString();
                    if (prevChild.isLeaf()) {
                        compChild = prevChildName.compareToIgnoreCase(newChildName);
                    } else {
                        // Non-leaf names are compared as dates. Names that do not parse all map to
                        // the epoch and compare equal, which sends them to the tie branch.
                        compChild = (getDateFromString(prevChildName).compareTo(getDateFromString(newChildName)));
                    }
                    if (compChild == 0) {
                        // Takes the entry one before the node's name, relying on mUIDsStoreVector
                        // storing each UID immediately before its node name.
                        String sop1 = (String) vect.get(((vect.indexOf(prevChildName)) - 1));
                        String sop2 = (String) vect.get(((vect.indexOf(newChildName)) - 1));
                        int sopComp = sop1.compareToIgnoreCase(sop2);
                        if (sopComp > 0) {
                            // DefaultMutableTreeNode.insert detaches the node from its parent
                            // before inserting it. Inserting child j at i and then the old child i
                            // at j swaps the two and leaves the nodes between them in place.
                            root.insert((MutableTreeNode) root.getChildAt(j), i);
                            root.insert((MutableTreeNode) prevChild, j);
                        }
                    } else {
                        if (compChild > 0) {
                            setNewChildNodePosition(root, prevChildName, newChildName, prevChild, j, i);
                        } else {
                            setNewLessValueChildNodePosition(root, prevChildName, newChildName, prevChild, j, i);
                        }
                    }
                    // After a swap the smaller child is at i, and later comparisons use it.
                    prevChild = root.getChildAt(i);
                    prevChildName = prevChild.toString();
                }
            }
        } catch (Exception e) {
        }
    }
    private void setNewChildNodePosition(DefaultMutableTreeNode root, String prevChildName, String newChildName,
            TreeNode prevChild, int j, int i) {
        // Names are split on ':' and need at least two pieces, or nextToken throws and
        // sortChildren stops for that parent. When the first pieces match ignoring case, the
        // second pieces are compared and passed on instead.
        StringTokenizer tokenizer = new StringTokenizer(prevChildName, ":");
        String tempName = tokenizer.nextToken();
        String tempName2 = tokenizer.nextToken();
        StringTokenizer childTokenize = new StringTokenizer(newChildName, ":");
        String tempChild = childTokenize.nextToken();
        String tempChild2 = childTokenize.nextToken();
        int compNewChild = tempName.compareToIgnoreCase(tempChild);
        if (compNewChild == 0) {
            compNewChild = tempName2.compareToIgnoreCase(tempChild2);
            tempName = tempName2;
            tempChild = tempChild2;
        }
        setNewNodePosition(root, tempName, tempChild, prevChild, j, i);
    }
    private void setNewLessValueChildNodePosition(DefaultMutableTreeNode root, String prevChildName, String newChildName,
            TreeNode prevChild, int j, int i) {
        StringTokenizer tokenizer = new StringTokenizer(prevChildName, ":");
        String tempName = tokenizer.nextToken();
        String tempName2 = tokenizer.nextToken();
        StringTokenizer childTokenize = new StringTokenizer(newChildName, ":");
        String tempChild = childTokenize.nextToken();
        String tempChild2 = childTokenize.nextToken();
        int compNewChild = tempName.compareToIgnoreCase(tempChild);
        if (compNewChild == 0) {
            compNewChild = tempName2.compareToIgnoreCase(tempChild2);
            tempName = tempName2;
            tempChild = tempChild2;
        } else {
            setNewNodePosition(root, tempName, tempChild, prevChild, j, i);
        }
    }
    private void setNewNodePosition(DefaultMutableTreeNode root, String prevChildName, String newChildName,
            TreeNode prevChild, int j, int i) {
        int len = prevChildName.indexOf(" ");
        boolean containsComma;
        containsComma = prevChildName.contains(",");
        int prevImgNo = 0;
        // "Image 5,12" parses 5, and "Image 5" parses 5 from after the first space to the end. A
        // name with no number there throws NumberFormatException; sortChildren's catch absorbs it,
        // ending the sort of that parent.
        if (containsComma) {
            prevImgNo = Integer.parseInt(prevChildName.substring(len + 1, prevChildName.indexOf(",")));
        } else {
            prevImgNo = Integer.parseInt(prevChildName.substring(len + 1, prevChildName.length()));
        }
        int len1 = newChildName.indexOf(" ");
        containsComma = newChildName.contains(",");
        int newImgNo = 0;
        if (containsComma) {
            newImgNo = Integer.parseInt(newChildName.substring(len1 + 1, newChildName.indexOf(",")));
        } else {
            newImgNo = Integer.parseInt(newChildName.substring(len1 + 1, newChildName.length()));
        }
        if (prevImgNo > newImgNo) {
            // Same swap as in sortChildren: insert detaches first, so the pair exchange positions
            // i and j.
            root.insert((MutableTreeNode) root.getChildAt(j), i);
            root.insert((MutableTreeNode) prevChild, j);
        }
    }
}
