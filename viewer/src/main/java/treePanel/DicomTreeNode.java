/*
 * Helpers over Swing DefaultMutableTreeNode trees: they wrap a TreeNodeInfo in a new node, sort a
 * node's children by their display strings, and check whether a child with a given string exists.
 * Both the sort and the lookup go by each child's toString, which for a node holding a
 * TreeNodeInfo is that object's name string. The TreeNode methods either go through the static
 * sParent or throw UnsupportedOperationException.
 */
package treePanel;

import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class DicomTreeNode implements TreeNode{

    private int mStatus = 1;
    /**
     * Static, so shared by every instance; compStr leaves in it the start index plus the number of
     * children it scanned.
     */
    protected static int sIndex;
    private static DicomTreeNode sParent;
    
    public DefaultMutableTreeNode getNewImageNode( TreeNodeInfo node ) {
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode( node );
        return newNode;
    }
    
    public Object getChild( Object parent, int index ) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
        return node.getChildAt( index );
    }

    public int getChildCount( Object parent ) {        
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent;
        return node.getChildCount();
    }

    //sort on the basis of either study or series
    protected void sortTree( DefaultMutableTreeNode root ) {
        // Orders children by the first colon-separated token, then the second, ignoring case; each
        // child's string needs at least two tokens, or nextToken throws NoSuchElementException.
        // Example: "B:1" ahead of "A:2" compares B with A, gets a positive result, and the two
        // swap.
        int rootCount = root.getChildCount();
        for ( int i = 0; i < rootCount; i++ ) {

            TreeNode temp = root.getChildAt( i );
            String tempStr = temp.toString();          

            StringTokenizer tokenizer = new StringTokenizer( tempStr, ":" );
            String tempName = tokenizer.nextToken();
            String tempName2 = tokenizer.nextToken();   

            for ( int j = i + 1; j < rootCount; j++ ) {                

                String childAt = (root.getChildAt( j )).toString();
                StringTokenizer childTokenize = new StringTokenizer( childAt, ":" );
                
                String tempChild = childTokenize.nextToken();            
                String tempChild2 = childTokenize.nextToken();
                
                int comp = (tempName.compareToIgnoreCase( tempChild ));
                
                if ( comp == 0 ) {
                    comp=(tempName2.compareToIgnoreCase( tempChild2 ));
                }

                if ( comp > 0 ) {
                    // insert detaches a node from its current position first, so the child count
                    // stays rootCount throughout. The smaller child now at i is the one compared on.
                    root.insert( (MutableTreeNode) root.getChildAt( j ), i );
                    // Together the two inserts swap positions i and j; the nodes between them keep
                    // their places.
                    root.insert( (MutableTreeNode) temp, j );
                    temp = root.getChildAt( i );
                    tempName = tempChild;
                    tempName2 = tempChild2;
                }                
            }
        }
    }

    /**
     * Returns true when a child's string equals currStr ignoring case, and stops at the first
     * match. Example: index 5, children "a", "B", "c", currStr "b": sIndex goes to 6, then 7, the
     * match ends the loop, and true comes back with sIndex at 7.
     */
    protected Boolean compStr( DefaultMutableTreeNode root, String currStr, int index ) {
        sIndex = index;
        TreeNode node = null;
        DicomTreeNode pNode = new DicomTreeNode();
         
        int count = 0;
        try {
            // A root that is not a DefaultMutableTreeNode throws here, count stays 0, and false is
            // returned.
            count = pNode.getChildCount( root );
        }
        catch ( Exception e ) {
        }
        
        if ( count > 0 ) {
            for ( int i = 0; i < count; i++ ) {
                sIndex++;
                node = (TreeNode) pNode.getChild( root, i );
                String strNode = node.toString();                
                // After a scan with no match, mStatus holds the comparison with the last child.
                mStatus = strNode.compareToIgnoreCase( currStr );     
                if ( mStatus == 0 ) {
                    i = count;
                }
            }
        }
       
        if (count == 0) {
            return false;
        }
        if (mStatus == 0) {
            return true;
        }
        return false;
    }

    public TreeNode getChildAt( int childIndex ) {
        return sParent.getChildAt( childIndex);
    }

    public int getChildCount() {
        return sParent.getChildCount();
    }

    public TreeNode getParent() {
        return sParent;
    }

    public int getIndex( TreeNode node ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    public boolean getAllowsChildren() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    public boolean isLeaf() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    public Enumeration children() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }
}
