/*
 * Holds the data behind one tree entry, stored as the user object of a DefaultMutableTreeNode:
 * patient, study, series and image identifiers, the file on disk, the tree path, a color, an icon,
 * and the DicomReaderUtil that loaded the file. Every accessor is a plain get or set with no
 * checks, and objects handed in are stored as given rather than copied. The name string also
 * serves as the display text, since toString returns it.
 */
package treePanel;

import fr.apteryx.imageio.dicom.DicomMetadata;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeNodeInfo {        
    private String mPatientName;
    private String study;
    private String modality;
    private String imageName;
    private File mDiskPath;    
    private TreePath mTreePath;
    private BufferedImage mPDFImage;
    /**
     * Read by IconNodeFinalRenderer as the foreground of unfocused rows.
     */
    private Color mColor;
    private DefaultMutableTreeNode mImageNode;
    private String nameString;    
    private String imgNumber;
    private String seriesNumber;
    private String studyNumber;
    private ImageIcon mIcon;
    private String studyTime;
    /**
     * Filled in after construction by setTreeImageReader; null until then.
     */
    private DicomReaderUtil treeImageReaderUtil;
    private DicomMetadata mPDFImgMetadata;
    
    //Constructor initializes all the info regarding each tree node
    public TreeNodeInfo( Color color, String patientName, String study, String modality, String imageName, File diskPath,
            TreePath treePath, String newString, ImageIcon icon ) {
        // The constructor leaves the image, series and study numbers, the study time, both PDF
        // fields and the reader null until their setters run.
        mPatientName = patientName;
        this.study = study;
        this.modality = modality;
        this.imageName = imageName;
        mDiskPath = diskPath;
        mTreePath = treePath;
        mColor = color;
        nameString = newString;
        mIcon = icon;
    }
    
    public void setTreeImageReader( DicomReaderUtil treeImageUtil ) {
        treeImageReaderUtil = treeImageUtil;
    }
    
    public DicomReaderUtil getTreeImageReaderUtil () {
        return treeImageReaderUtil;
    }
    
     public void setPDFImgMetadata( DicomMetadata mDicomPDFReader ) {
        mPDFImgMetadata = mDicomPDFReader;
    }

    public DicomMetadata getPDFImgMetadata() {
        return mPDFImgMetadata;
    }
    
    public void setImageNumber( String imgNumber ) {
        this.imgNumber = imgNumber;
    }

    public String getImageNumber() {
        return imgNumber;
    }

    public void setStudyNumber( String studyNumber ) {
        this.studyNumber = studyNumber;
    }

    public String getStudyNumber() {
        return studyNumber;
    }

    public void setStudyTime( String studyTime ) {
        this.studyTime= studyTime;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public void setSeriesNumber( String seriesNumber ) {
        this.seriesNumber= seriesNumber;
    }

    public String getSeriesNumber() {
        return seriesNumber;
    }
    
    public void setColor( Color newColor ) {
        mColor = newColor;
    }

    public Color getColor() {
        return mColor;
    }

    public void setDiskPath( File diskPath ) {
        mDiskPath = diskPath;
    }

    public File getDiskPath() {
        return mDiskPath;
    }

    public void setTreePath( TreePath treePath ) {
        mTreePath = treePath;
    }

    public TreePath getTreePath() {
        return mTreePath;
    }

    public void setTreeIcon( ImageIcon mIcon ) {
        this.mIcon = mIcon;
    }

    public ImageIcon getTreeIcon() {
        return mIcon;
    }
    
    public void setPDFImage( BufferedImage image ) {
        mPDFImage = image;
    }

    public BufferedImage getPDFImage() {
        return mPDFImage;
    }

    public void setImageNode( DefaultMutableTreeNode imNode ) {
        mImageNode = imNode;
    }

    public DefaultMutableTreeNode getImageNode() {
        return mImageNode;
    }

    public void setImageName( String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setModality( String modality) {
        this.modality = modality;
    }

    public String getModality() {
        return modality;
    }

    public void setPatientName( String patientName ) {
        mPatientName = patientName;
    }

    public String getPatientName() {
        return mPatientName;
    }

    public void setStudy( String study) {
        this.study = study;
    }

    public String getStudy() {
        return study;
    }
    /**
     * Changing the name string changes both the text the tree shows and where sortTree places the
     * node, since both come from toString.
     */
    public void setString( String newString) {
        nameString = newString;
    }

    public String getString() {
        return nameString;
    }

    @Override
    public String toString() {
        // DefaultMutableTreeNode.toString returns this value, and DicomTreeNode's sort and lookup
        // compare it; sortTree needs at least two colon-separated tokens in it.
        return nameString;
    }
}
