/*
 * Loads one frame of the DICOM file behind the application's active image panel and redraws it
 * into a new BufferedImage sized from the requested width and height. getImage picks a DicomReader
 * from the registered ImageIO "dicom" readers and reads the metadata and the frame. It then passes
 * them to getDicomImageType and getReducedImage. The static sImageType keeps the pixel type
 * derived from the most recent file. Each call opens the file again, and the reader and stream are
 * detached and closed before scaling starts.
 */
package com.brirotro.viewer.thumbnail;

import com.brirotro.viewer.DICOMApplication;

import fr.apteryx.imageio.dicom.DataSet;
import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;
import fr.apteryx.imageio.dicom.Plugin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadWarningListener;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.JOptionPane;

import treePanel.DicomReaderUtil;

/**
 * This class represents a single image.
 */


public class DicomImage implements IIOReadWarningListener {

    /**
     * Reader for the read in progress; getImage assigns it, and once the frame is decoded it
     * detaches it and sets it back to null.
     */
    private DicomReader mDicomReader ;
    
    private Iterator mReaders ;
    /**
     * Set from getDicomImageType before the frame count is checked, so it is updated even for a
     * file with no images; 0 means the metadata matched no mapping.
     */
    public static int sImageType ;
  

    /**
     * Rescans plugins and takes the first "dicom" reader if its class is the apteryx DicomReader,
     * otherwise the second one, then registers this object for read warnings; getImage calls it
     * only when mDicomReader is null.
     */
    private void pluginInitialize() {
        ImageIO.scanForPlugins();
        Plugin.setLicenseKey("YOUR_LICENSE_KEY");
        mDicomReader = null;
        mReaders = ImageIO.getImageReadersByFormatName("dicom");
        Object ob = mReaders.next();
        String className = ob.getClass().getName();
        try {
            if (!className.equals("fr.apteryx.imageio.dicom.DicomReader")) {
                // A failed cast here is swallowed, leaving mDicomReader null.
                mDicomReader = (DicomReader) mReaders.next();
            } else {
                mDicomReader = (DicomReader) ob;
            }
        } catch (Exception e) {
        }
        mDicomReader.addIIOReadWarningListener(this);

    }
    public BufferedImage getImage(int width, int height, int frameNum) {
        FileImageInputStream ipStream = null;
        // The file comes from the active image panel, not from the arguments, so width, height and
        // frameNum always apply to that panel's file.
        DicomReaderUtil tempDicomUtil = DICOMApplication.getInstance().getActiveImagePanel().getDicomReaderUtilObject();        
        File mDiskFile = tempDicomUtil.getDiskPath();
        try {
            ipStream = new FileImageInputStream(mDiskFile);
        } catch (Exception e) {
        }
        DicomReader mReader = null;
        try {
        	Iterator mReaders1 = ImageIO.getImageReadersByFormatName("dicom");
            while (mReaders1.hasNext()) {
                Object ob = mReaders1.next();
                try {
                    if (ob instanceof DicomReader) {
                        mReader = (DicomReader) ob;
                        break;
                    }
                } catch (Exception ae) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mReader.setInput(ipStream);
            mDicomReader = mReader;
          try {
               if (mDicomReader == null) {
                    pluginInitialize();
                  }
                DicomMetadata metaData = mDicomReader.getDicomMetadata();  
                int imageType = getDicomImageType(metaData);
                // getNumImages(true) makes the reader count the images; zero or fewer releases the
                // stream and returns null without decoding.
                if (mDicomReader.getNumImages(true) <= 0) {
                    sImageType =imageType;
                    mDicomReader.setInput(null);
                    ipStream.close();
                    return null;
                }
                sImageType =imageType;
                BufferedImage bi_stored = mDicomReader.read(frameNum);
                // When the metadata gives no type, the decoded image's own type is used for the
                // output canvas.
                if(imageType==0)
                {
                	imageType = bi_stored.getType();
                }
                
                // The stream is released before scaling, so the file is closed even if
                // getReducedImage fails.
                if(ipStream!=null){
					  try {
						  mDicomReader.setInput(null);
						  ipStream.close();
						  mDicomReader=null;
						  ipStream=null;
			    	} catch (Exception ex) {
			    		System.out.println("tree ManagerControlPanel ipStream Exception22="+ex.toString());
			    	}
				}
                
                bi_stored = getReducedImage(bi_stored, metaData, width, height, imageType);
               return bi_stored;
              
                   
            } catch (Exception ex) {
                // Any failure while reading metadata or pixels ends with a printed message and a
                // null result.
                System.out.println("Source is not available ");
                try {
                    ipStream.close();
                } catch (Exception e) {
                }
                return null;
            }
    }

    
    // Maps Photometric Interpretation (0028,0004), Samples per Pixel (0028,0002)
    // and Bits Allocated (0028,0100) to a BufferedImage type; 0 if unknown.
    public int getDicomImageType(DicomMetadata md){
    	DataSet ds = md.getDataSet();
		int javaType =0;
        String photoInterp = ds.getString(0x00280004);
        // Grey only with exactly one sample per pixel: 8 bits allocated gives TYPE_BYTE_GRAY and
        // 16 gives TYPE_USHORT_GRAY; MONOCHROME2 with 12 bits allocated stays 0.
        if ((photoInterp.equalsIgnoreCase("MONOCHROME1")|| photoInterp.equalsIgnoreCase("MONOCHROME2")) && (ds.getInt(0x00280002) == 1)) {
        	if (ds.getInt(0x00280100) == 8) {
        		javaType = BufferedImage.TYPE_BYTE_GRAY;
        	} else if (ds.getInt(0x00280100) == 16) {
        		javaType = BufferedImage.TYPE_USHORT_GRAY;
        	}
        }
        // Colour needs 3 samples and 8 bits; startsWith matches every YBR variant, and all of them
        // map to TYPE_3BYTE_BGR whatever their stored order.
        if (((photoInterp.startsWith("YBR")) || (photoInterp.equalsIgnoreCase("PALETTE COLOR")) || (photoInterp.equalsIgnoreCase("RGB")))&& (ds.getInt(0x00280002) == 3) && (ds.getInt(0x00280100) == 8)){
        	javaType = BufferedImage.TYPE_3BYTE_BGR;
        }
        return javaType;
    }
    
    /**
     * Sizes the canvas and stretches the whole frame onto it, so the aspect ratio is not kept.
     */
    private BufferedImage getReducedImage(BufferedImage bi_stored,DicomMetadata metaData,int  width, int height,int imageType){
        BufferedImage image ;
        double imWidth =bi_stored.getWidth();
		double imHeight =bi_stored.getHeight();
		double diff = imWidth-imHeight;
		double factor = imWidth/imHeight;
		// Example: a 512x256 frame gives diff 256, factor 2, so diff becomes 128*2 = 256; a square
		// frame gives 0, and a taller frame gives a negative diff.
		diff = (diff/2)* factor;
		image = null;
		// When both requested sides cover the frame, each side grows by diff; for the 512x256
		// frame and a 600x600 request the canvas is 856x856.
		if(width >=bi_stored.getWidth() && height>=bi_stored.getHeight()){
			image = new BufferedImage(width+(int)diff,height+(int)diff,imageType);
		}else{
			// Otherwise the smaller requested side sets the size and the other side is 49 pixels
			// longer; a 200x100 request gives 149x100.
			if(width>height){
				image = new BufferedImage(height+49,height,imageType);
			}else{
				image = new BufferedImage(width,width+49,imageType);
			}
		}

        Graphics2D imageGraph = (Graphics2D) image.getGraphics();
        try{
    		imageGraph.drawImage(bi_stored, 0, 0, (image.getWidth()), (image.getHeight()), null);
            imageGraph.dispose();
        }catch(OutOfMemoryError  er){
        	JOptionPane.showMessageDialog(null,"Out Of Memory Due to large size of Output Image please supply widht and height less than 1100 !","Error",JOptionPane.ERROR_MESSAGE);
    		return null;
        }catch(Exception  er){}
        
        return image;
    }
	/**
	 * Read warnings from the reader are received here and discarded.
	 */
	@Override
	public void warningOccurred(ImageReader source, String warning) {
		
	}
}
