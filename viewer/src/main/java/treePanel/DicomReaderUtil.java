/*
 * Reads one DICOM file and keeps what a tree node needs from it: the file meta elements, the image
 * count, the metadata, a BufferedImage type and a preview-sized first image. createDicomReader
 * drives everything: it picks a DicomReader, fills the fields, and sends the pixels through
 * setDicomImageType, getEquivalentJPGImage and getPreviewImage, or through getFakeImage for the
 * PDF SOP class. Errors during loading are swallowed, so after a failed call the getters return
 * null, zero or the values of an earlier file. getResetOriginalImage needs a successful load,
 * because it copies mResetOriginalImage.
 */
package treePanel;

import com.brirotro.viewer.WarningListener;

import fr.apteryx.imageio.dicom.DataSet;
import fr.apteryx.imageio.dicom.DicomMetadata;
import fr.apteryx.imageio.dicom.DicomReader;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.JOptionPane;

import selriVex.IconHandler;

public class DicomReaderUtil {

    private File diskFile;
    /**
     * Number of images the reader reports for the file; returned by getTotalImageCount.
     */
    private int mTreeCineCount;
    /**
     * A BufferedImage type constant chosen by setDicomImageType, or 0 when no supported
     * combination matched; set to 1 after a non-PDF tile is read with type still 0.
     */
    private int mImageType;
    private DicomMetadata mTreeMetaDeta;
    private BufferedImage originalImage;
    /**
     * Kept apart from originalImage, so setOriginalImage can replace the working image while a
     * reset can still go back to the first preview.
     */
    private BufferedImage mResetOriginalImage;
    DataSet dataSet;

    public File getDiskPath() {
        return diskFile;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public int getmImageType() {
        return mImageType;
    }

    public DicomMetadata getTreeMetaData() {
        return mTreeMetaDeta;
    }

    public BufferedImage getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage( BufferedImage resetToOriginal ) {
        originalImage = resetToOriginal;
    }

    public int getTotalImageCount() {
        return mTreeCineCount;
    }

    /*
     ---------------Dicom INPUT STREAM------------------
     */
    public void createDicomReader( File file ) {
        FileImageInputStream ipStream = null;
        DicomReader mReader = null;
        try {
            Iterator mReadersItrator =  null;
            mReadersItrator = ImageIO.getImageReadersByFormatName( "dicom" );
                //pick the right one
            while ( mReadersItrator.hasNext() ) {
                Object ob = mReadersItrator.next();
                try {
                    if ( ob instanceof DicomReader ) {
                        mReader = (DicomReader) ob;
                        break;
                    }
                }
                catch ( Exception e ) {
                }
            }
                        
            if ( mReader != null ) {
                ipStream = new FileImageInputStream( file );
                mReader.setInput( ipStream );

                try {
                    
                    //The dataset returned here does not include the Pixel Data
                    dataSet = mReader.getFileMetaElements();                   
                    // Passing true asks for the exact count even if the reader must search the
                    // stream for it, which can take time on large files.
                    mTreeCineCount = mReader.getNumImages( true );
                    mTreeMetaDeta = mReader.getDicomMetadata();
                    // mTreeMetaDeta must be assigned before this call, since setDicomImageType
                    // checks the SOP class on the field rather than on its argument.
                    setDicomImageType( mTreeMetaDeta );
                    diskFile = file;
                    // For the PDF SOP class there is no pixel tile to read, so the bundled sample
                    // image from getFakeImage is shown instead.
                    if ( "1.2.840.10008.5.1.4.1.1.104.1".equals( mTreeMetaDeta.getSOPClass() ) ) {
                        originalImage = getFakeImage();
                        originalImage = getPreviewImage( originalImage );
                        mResetOriginalImage = new BufferedImage( originalImage.getWidth(), originalImage.getHeight(), BufferedImage.TYPE_3BYTE_BGR );
                        Graphics2D g = mResetOriginalImage.createGraphics();
                        g.drawImage( originalImage, 0, 0, null );
                    }
                    else {
                        // readTile(0, 0, 0) reads tile (0,0) of image 0, so a multi-frame file is
                        // previewed by its first frame only.
                        originalImage = mReader.readTile( 0, 0, 0 );
                        // When setDicomImageType found no supported type, 1 is stored, the value
                        // of BufferedImage.TYPE_INT_RGB, so the type is non-zero after any
                        // successful pixel read.
                        if ( mImageType == 0 ) {
                            mImageType = 1;
                        }
                        originalImage = getEquivalentJPGImage( originalImage, mTreeMetaDeta );
                        originalImage = getPreviewImage( originalImage );
                        // Drawing into a fresh image gives mResetOriginalImage its own pixels, so
                        // later drawing on originalImage does not reach it.
                        mResetOriginalImage = new BufferedImage( originalImage.getWidth(), originalImage.getHeight(), originalImage.getType() );
                        Graphics2D g = mResetOriginalImage.createGraphics();
                        g.drawImage( originalImage, 0, 0, null );
                    }
                }
                catch ( Exception e ) {
                }
            }
        }
        catch ( Exception e ) {
        }
        finally {
            // Runs whether or not loading failed; setInput(null) detaches the reader before the
            // stream closes. The stream is opened only after a reader was found, so mReader is
            // non-null inside this check.
            if ( ipStream != null ) {
                try {
                    mReader.setInput( null );
                    ipStream.close();
                    mReader = null;
                    ipStream = null;
                }
                catch ( Exception ex ) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public BufferedImage getResetOriginalImage() {
        // Each call returns a new copy of the same size and type, so callers may draw on it
        // without touching the stored reset image.
        BufferedImage temp = new BufferedImage( mResetOriginalImage.getWidth(), mResetOriginalImage.getHeight(), mResetOriginalImage.getType() );
        Graphics2D g = temp.createGraphics();
        g.drawImage( mResetOriginalImage, 0, 0, null );
        g.dispose();
        return temp;
    }

    /**
     * Converts the image to a 3-byte BGR image, saves it as JPEG in a temp
     * folder and reads it back, so the result has a uniform image type.
     */
    /*
     --------------CONVERT IMAGE TYPE----------------
     */
    private BufferedImage getEquivalentJPGImage( BufferedImage im, DicomMetadata dmd ) {
        BufferedImage image = null;
        try {
            // The folder is java.io.tmpdir/tempvwr; mkdir just returns false when it already
            // exists, and a file there is overwritten when the same instance UID comes back.
            File td = new File( System.getProperty( "java.io.tmpdir" ), "tempvwr" );
            String f = "";
            td.mkdir();
            // A null UID passes checkFileName and becomes the text "null" in the path; a UID with
            // a slash or backslash throws, and the catch returns the image unconverted.
            String sSavePath = td.getAbsolutePath();

            // file named after the SOP Instance UID (0008,0018)
            f = sSavePath + File.separator + checkFileName( dmd.getDataSet().getString( 0x00080018 ) );
            {
                //copy onto an image of type 3-byte BGR
                BufferedImage bi_out = new BufferedImage( im.getWidth(), im.getHeight(), BufferedImage.TYPE_3BYTE_BGR );
                Graphics2D dc = bi_out.createGraphics();
                dc.drawImage( im, 0, 0, null );
                dc.dispose();
                dc = null;
                im = bi_out;
                File f_out = new File( f + ".jpg" );
                // The JPEG round trip is lossy, so pixel values of the result can differ slightly
                // from the source.
                ImageIO.write( im, "jpeg", f_out );
                image = ImageIO.read( f_out );
            }
        }
        catch ( Exception e ) {
            // Without the JPEG copy the image itself goes on, so it still shows.
            image = im;
        }
        return image;
    }
    /**
     * Rejects names holding either platform's path separator, so the file cannot land outside the
     * temp folder; null is returned as is.
     */
    private static String checkFileName( String name ) throws IOException {
        if ( name != null && ( name.indexOf( '/' ) >= 0 || name.indexOf( '\\' ) >= 0 ) ) {
            throw new IOException( "Invalid file name: " + name );
        }
        return name;
    }
    /**
     * Bounds of the preview box in pixels; with the int truncation, getPreviewImage never returns
     * an image wider or taller than these.
     */
    private final int IMAGE_WIDTH = 1000;
    private final int IMAGE_HEIGHT = 900;

    //returns the resized image to fit in the preview
    public BufferedImage getPreviewImage( BufferedImage bi_stored ) {
        //Creating new BufferedImage to match the image.
        BufferedImage image = null;
        double imWidth = bi_stored.getWidth();
        double imHeight = bi_stored.getHeight();
        double aspectRatio;
        double imgExpHt;
        double imgExpHtWd;
        double scaledImgWd = 0;
        double scaledImgHt = 0;
        // The image is fitted into IMAGE_WIDTH by IMAGE_HEIGHT, keeping its aspect ratio. For
        // example, 512x512 becomes 900x900 and 2000x1000 becomes 1000x500. A zero height or width
        // makes the BufferedImage constructor throw.
        aspectRatio = imWidth / imHeight;
        // imgExpHt is the height when the width is set to 1000, imgExpHtWd the width when the
        // height is set to 900; the branch below keeps whichever fits inside the box.
        imgExpHt = IMAGE_WIDTH / aspectRatio;
        imgExpHtWd = IMAGE_HEIGHT * aspectRatio;


        if ( imgExpHt > IMAGE_HEIGHT ) {
            scaledImgWd = imgExpHtWd;
            // This works out to IMAGE_HEIGHT again, so this branch fixes the height at 900.
            scaledImgHt = imgExpHtWd / aspectRatio;
        }
        else {
            scaledImgHt = imgExpHt;
            scaledImgWd = IMAGE_WIDTH;
        }

        // The int casts truncate: a 600x400 image has aspect 1.5, its height comes out as 666.67,
        // and the preview is 1000x666.
        image = new BufferedImage( (int) scaledImgWd, (int) scaledImgHt, BufferedImage.TYPE_3BYTE_BGR );
        Graphics2D imageGraph = (Graphics2D) image.getGraphics();
        try {
            imageGraph.drawImage( bi_stored, 0, 0, image.getWidth(), image.getHeight(), null );
            imageGraph.dispose();
        }
        catch ( OutOfMemoryError er ) {
            // Only the heap-space message triggers the dialog; either way the error is not
            // rethrown and the image, possibly not fully drawn, is still returned.
            if ( er.toString().equals( "java.lang.OutOfMemoryError: Java heap space" ) ) {
                JOptionPane.showMessageDialog( null, "Insufficient Heap space, Please open Application using Command Prompt",
                        "HEAP WARNING ", JOptionPane.WARNING_MESSAGE );
            }
        }
        return image;
    }
    /*
     ---------------RAW PDF IMAGE BUFFER-----------------
     */

    /**
     * Copies the bundled sample DICOM to a temp file and reads its first
     * image. Used as the displayed image when the sop class is of PDF.
     * @return the sample image, or null if it could not be read
     */
    public BufferedImage getFakeImage() {
        BufferedImage im = null;
        try {
            Iterator readers1 = ImageIO.getImageReadersByFormatName( "dicom" );
            DicomReader reader = (DicomReader) readers1.next();
            reader.addIIOReadWarningListener( new WarningListener() );
            InputStream is =  IconHandler.class.getResourceAsStream( "/resources/newResources/"+IconHandler.IMAGE_SAMPLE_PDF );
            // write the inputStream to a File
            String storePath = System.getProperty( "user.home" ) + File.separator + "webi";
            File td = new File( storePath );
            td.mkdir();
            File tempFile = new File( td, "tempImage" );

            FileOutputStream os = new FileOutputStream( tempFile );

            byte[] data = new byte[1024];
            int read = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ( ( read = is.read( data ) ) != -1 ) {
                os.write( data, 0, read );
            }
            os.close();


            FileImageInputStream tempFileObj = null;
            try {
                tempFileObj = new FileImageInputStream( tempFile );
                reader.setInput( tempFileObj );
                // Reads image 0 whole rather than a tile; if this fails, im stays null and the
                // caller gets null.
                im = reader.read( 0 );
            }
            catch ( Exception e ) {
            }
            try {
                tempFileObj.close();
                is.close();

            }
            catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }
        catch ( IOException e ) {
        }
        return im;
    }

    /*
     ---------------EXTRACT IMAGE TYPES-----------------
     */
    private void setDicomImageType( DicomMetadata dmd ) {
        DataSet ds = dmd.getDataSet();
        // A PDF object carries no pixel description to inspect, so mImageType keeps whatever it
        // held before.
        if ( "1.2.840.10008.5.1.4.1.1.104.1".equals( mTreeMetaDeta.getSOPClass() ) ) {
            return;
        }

        int javaType = 0;
        try {
            // tags: Photometric Interpretation (0028,0004), Samples per Pixel (0028,0002), Bits Allocated (0028,0100)
            String photoInterp = ds.getString( 0x00280004 );
            // Example: MONOCHROME2 with 1 sample and 16 bits allocated gives TYPE_USHORT_GRAY;
            // with 12 bits it matches neither branch and stays 0.
            if ( photoInterp.equalsIgnoreCase( "MONOCHROME1" ) || photoInterp.equalsIgnoreCase( "MONOCHROME2" ) ) {
                if ( ds.getInt( 0x00280002 ) == 1 ) {
                    if ( ds.getInt( 0x00280100 ) == 8 ) {
                        javaType = BufferedImage.TYPE_BYTE_GRAY;
                    }
                    else if ( ds.getInt( 0x00280100 ) == 16 ) {
                        javaType = BufferedImage.TYPE_USHORT_GRAY;
                    }
                }
            }

            // YBR variants, PALETTE COLOR and RGB map to TYPE_3BYTE_BGR only with 3 samples of 8
            // bits each; any other combination leaves 0.
            if ( photoInterp.startsWith( "YBR" ) || photoInterp.equalsIgnoreCase( "PALETTE COLOR" ) || photoInterp.equalsIgnoreCase( "RGB" ) ) {
                if ( ds.getInt( 0x00280002 ) == 3 ) {
                    if ( ds.getInt( 0x00280100 ) == 8 ) {
                        javaType = BufferedImage.TYPE_3BYTE_BGR;
                    }
                }
            }
        }
        catch ( Exception ee ) {
            mImageType = 0;
        }
        // Any exception ends the checks early, and the type found up to that point is what gets
        // stored.
        mImageType = javaType;
    }
}
