/*
 * Renders JTree rows on a black background: inner nodes show their text with a slider-thumb icon,
 * and leaves show only their thumbnail inside a colored frame. Icons and frame counts come from
 * two LinkedHashMaps the tree holds as the client properties "JTree.icons" and
 * "JTree.MultiFrameIcons", both keyed by the node object. getTreeCellRendererComponent stores
 * selected, leaf and the frame count in fields, and paint, which runs afterwards on the same
 * label, draws from them.
 */
package treePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.LinkedHashMap;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class IconNodeFinalRenderer extends JLabel implements TreeCellRenderer {

    private boolean selected;
    private boolean leaf;
    /**
     * Frame count for the row being rendered; anything above 1 makes paint draw the multi-frame
     * marker.
     */
    private int numImg;

    /**
     * Configures the renderer based on the passed in components.
     * The value is set from messaging the tree with
     * <code>convertValueToText</code>, which ultimately invokes
     * <code>toString</code> on <code>value</code>.
     * The foreground color is set based on the focus and the icon
     * is set based on leaf.
     */
    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object value,
            boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus ) {
        String stringValue = tree.convertValueToText( value, selected, expanded, leaf, row, hasFocus );
        TreeNodeInfo nodeInfo = null;
        try {
            // A value that is not a DefaultMutableTreeNode holding a TreeNodeInfo fails here and
            // leaves nodeInfo null; the foreground step then falls into its catch.
            nodeInfo = (TreeNodeInfo) ( (DefaultMutableTreeNode) ( value ) ).getUserObject();
        }
        catch ( Exception e ) {
            numImg = 0;
        }

        Icon icon = null;
        numImg = 0;
        LinkedHashMap icons = (LinkedHashMap) tree.getClientProperty( "JTree.icons" );
        LinkedHashMap imageIconsNum = (LinkedHashMap) tree.getClientProperty( "JTree.MultiFrameIcons" );

        if ( imageIconsNum != null ) {
            if ( value != null ) {
                try {
                    // A node missing from the map makes get return null and toString throw, which
                    // is caught and leaves the count at 0.
                    numImg = Integer.parseInt( imageIconsNum.get( value ).toString() );
                }
                catch ( Exception e ) {
                    numImg = 0;
                }
            }
        }
        if ( icons != null && value != null ) {
            icon = (Icon) icons.get( value );
            if ( !leaf ) {
                setText( stringValue );
                setIcon( MetalIconFactory.getVerticalSliderThumbIcon() );
            }
            else if ( icon != null ) {
                // Text is cleared so a leaf row shows just its thumbnail; "" is still non-null, so
                // paint takes the branch that starts its fill after the icon.
                setText( "" );
                setIcon( icon );
            }
        }

        if ( hasFocus ) {
            setForeground( Color.cyan );
        }
        else {
            try {
                // Unfocused rows take the color stored in the node's TreeNodeInfo.
                setForeground( nodeInfo.getColor() );
            }
            catch ( Exception e ) {
                numImg = 0;
            }
        }

        this.selected = selected;
        this.leaf = leaf;
        return this;
    }

    /**
     * Paints the value on a black background and draws frames around leaf icons.
     */
    @Override
    public void paint( Graphics g ) {
        Color bColor = Color.BLACK;
        Icon currentI = getIcon();
        int iconWidth = currentI != null ? currentI.getIconWidth() : 0;
        int iconHeight = currentI != null ? currentI.getIconHeight() : 0;

        int offset = 0;
        g.setColor( bColor );

        if ( currentI != null && getText() != null ) {

            // With an icon, a left-to-right layout fills black only from past the icon and gap
            // onward, leaving the icon's area unpainted; right-to-left fills the whole cell.
            offset = iconWidth + getIconTextGap();
            if ( getComponentOrientation().isLeftToRight() ) {
                g.fillRect( offset, 0, getWidth() - 1 - offset, getHeight() - 1 );
            }
            else {
                g.fillRect( 0, 0, getWidth() - 1, getHeight() - 1 );
            }
        }
        else {
            g.fillRect( 0, 0, getWidth() - 1, getHeight() - 1 );
        }
        super.paint( g );

        // Frames are drawn after super.paint so they sit on top of the icon.
        if ( leaf && numImg <= 1 ) {
            g.setColor( Color.CYAN );
            g.drawRect( 0, 0, iconWidth - 1, iconHeight - 1 );
        }
        else if ( leaf && numImg > 1 ) {
            // multi-frame: double frame with a plus sign
            g.setColor( Color.CYAN );
            g.drawRect( 0, 0, iconWidth - 1, iconHeight - 1 );
            g.drawRect( 2, 2, iconWidth - 5, iconHeight - 5 );
            g.setColor( Color.YELLOW );
            // Example with a 64-pixel icon: the plus sign's bar runs from x 52 to 59 at y 7 and
            // its upright from y 4 to 10 at x 56, in the top-right corner inside the inner frame.
            g.drawLine( iconWidth - 12, 7, iconWidth - 5, 7 );
            g.drawLine( iconWidth - 8, 4, iconWidth - 8, 10 );
        }
        // Selection adds three nested red outlines over the cyan frames, marking the selected
        // thumbnail.
        if ( selected && leaf ) {
            g.setColor( Color.RED );
            g.drawRect( 0, 0, iconWidth, iconHeight - 1 );
            g.drawRect( 1, 1, iconWidth - 2, iconHeight - 3 );
            g.drawRect( 2, 2, iconWidth - 4, iconHeight - 5 );            
        }
    }
}
