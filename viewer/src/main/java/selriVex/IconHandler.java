/*
 * Loads toolbar, panel, annotation, layout and status icons as Swing ImageIcons from one classpath
 * folder, and the String constants name the files a caller passes in. Both lookups resolve the
 * name against the same folder through Class.getResource. When nothing is found they log a warning
 * and return null, so every caller has to handle null. IMAGE_SAMPLE_PDF names a DICOM file rather
 * than an icon; DicomReaderUtil.getFakeImage reads it as a stream from the same folder.
 */
package selriVex;

import java.awt.Image;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class IconHandler {

    /**
     * Shared by both getIcon methods; a lookup that finds nothing only logs here at WARNING level
     * and never throws.
     */
    private static Logger sLogger = Logger.getLogger( "resource.icon" );
    //Toolbar icons
    public static final String IMAGE_INFO = "image_info.png";
    public static final String IMAGE_DEFAULT_MOUSE = "default-mouse.png";
    public static final String IMAGE_CONTRAST = "image_contrast.png";
    public static final String IMAGE_ZOOM = "image_zoom.png";
    public static final String IMAGE_PAN = "PanToolBarButton.png";
    public static final String IMAGE_MAGINIFY = "image_magnify.png";
    public static final String IMAGE_CINE = "image_cine.png";
    public static final String IMAGE_FIT_TO_VIEW = "image_fitView.png";
    public static final String IMAGE_ACTUAL_SIZE = "image_actual-size.png";
    //PreImages
    public static final String PRE_IMAGE_INFO = "preImage_info.png";
    public static final String PRE_IMAGE_CONTRAST = "preImage_contrast.png";
    public static final String PRE_IMAGE_ZOOM = "preImage_zoom.png";
    public static final String PRE_IMAGE_PAN = "preImage_pan.png";
    public static final String PRE_IMAGE_MAGINIFY = "preImage_magnify.png";
    public static final String PRE_IMAGE_CINE = "preImage_cine.png";
    //BasicPanel icons
    public static final String ACTION_RESET = "image_reset.png";
    public static final String ACTION_INVERT = "image_invert.png";
    public static final String ACTION_ROTATEL = "image_rotate_l.png";
    public static final String ACTION_ROTATER = "image_rotate_r.png";
    public static final String ACTION_FLIPH = "action_flip_h.png";
    public static final String ACTION_FLIPV = "action_flip_v.png";
    public static final String ACTION_VIEWPORT_MATRIX = "action_viewport_matrix.png";
    //Annotation Icons
    public static final String ACTION_LINE = "action_line.png";
    public static final String ACTION_ANGLE = "action_angle.png";
    public static final String ACTION_RECTANGLE = "action_rectangle.png";
    public static final String ACTION_ELLIPSE = "action_ellipse.png";
    //Preview
    public static final String PRE_ACTION_LINE = "preImage_line.png";
    public static final String PRE_ACTION_ANGLE = "preImage_angle.png";
    public static final String PRE_ACTION_RECTANGLE = "preImage_rectangle.png";
    public static final String PRE_ACTION_ELLIPSE = "preImage_ellipse.png";
    //Layouts
    public static final String SCREEN1 = "screen1.png";
    public static final String SCREEN2H = "screen2h.png";
    public static final String SCREEN2V = "screen2v.png";
    public static final String SCREEN4 = "screen4.png";
    public static final String SCREEN8H = "screen8h.png";
    public static final String SCREEN8V = "screen8v.png";
    public static final String SCREEN16 = "screen16.png";
    public static final String SCREEN24 = "screen24.png";
    public static final String SCREEN32 = "screen32.png";
    //Cursor
    public static final String CURSOR_ZOOM = "prteImage_zoom";
    //status toolbar
    public static final String IMAGE_FILTER = "image-filter.png";
    public static final String IMAGE_PROGRESSBAR = "animated.gif";
    //Sample pdf
    public static final String IMAGE_SAMPLE_PDF = "doubleclick-splash-with-black.dcm";
    //Scroll Image
    public static final String IMAGE_Scroll = "scroll.png";
    /**
     * The leading slash makes Class.getResource resolve from the classpath root, not from the
     * selriVex package.
     */
    private static final String sIconpath = "/resources/newResources/";

    /**
     * Returns the icon at its stored size. The name is appended to the folder path unchanged, so
     * it must include the extension, as the constants do; a name with no resource behind it yields
     * null, not an exception.
     */
    public static ImageIcon getIcon( String iconName ) {
        URL imgURL = IconHandler.class.getResource( sIconpath + iconName );
        if ( imgURL != null ) {
            return new ImageIcon( imgURL );
        }
        else {
            sLogger.warning( "Missing Icon: " + sIconpath + iconName );
            return null;
        }
    }

    /**
     * Scales to a size by size square, so a non-square source is stretched to fit. SCALE_SMOOTH
     * favors quality over speed, and the scaled image is wrapped in a new ImageIcon.
     */
    public static ImageIcon getIcon( String iconName, int size ) {
        URL imgURL = IconHandler.class.getResource( sIconpath + iconName );
        if ( imgURL != null ) {
            return new ImageIcon( new ImageIcon( imgURL ).getImage().getScaledInstance( size, size, Image.SCALE_SMOOTH ) );
        }
        else {
            // Unlike the unscaled lookup, the warning here carries only the bare name, without the
            // folder path.
            sLogger.warning( "Missing Icon: " + iconName );
            return null;
        }
    }
}
