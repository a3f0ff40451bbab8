/*
 * Tests two sibling sorts, each given three children out of order, by comparing the joined child
 * labels after sorting.
 */
package treePanel;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/** The sorts that order the tree's siblings, on children that arrive out of order. */
public class TreeSortTest {

	/**
	 * Builds a parent whose children carry the given names in the given order.
	 */
	private static DefaultMutableTreeNode parent(String... names) {
		DefaultMutableTreeNode parent = new DefaultMutableTreeNode("parent");
		for (String name : names) {
			parent.add(new DefaultMutableTreeNode(name));
		}
		return parent;
	}

	/**
	 * Joins the children's toString values with a trailing '|', so the order can be compared as a
	 * single string.
	 */
	private static String names(DefaultMutableTreeNode parent) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < parent.getChildCount(); i++) {
			names.append(parent.getChildAt(i)).append('|');
		}
		return names.toString();
	}

	@Test
	public void threeSiblingsOutOfOrderEndSorted() throws Exception {
		DefaultMutableTreeNode patients = parent("C:3", "A:1", "B:2");
		new DicomTreeNode().sortTree(patients);
		assertEquals("A:1|B:2|C:3|", names(patients));

		DefaultMutableTreeNode images = parent("Image 3: ", "Image 1: ", "Image 2: ");
		// sortChildren is reached by reflection, through getDeclaredMethod and setAccessible, and
		// is called with an empty Vector.
		Method sortChildren = TreeManager.class.getDeclaredMethod("sortChildren", DefaultMutableTreeNode.class,
				Vector.class);
		sortChildren.setAccessible(true);
		sortChildren.invoke(TreeManager.getInstance(), images, new Vector<String>());
		assertEquals("Image 1: |Image 2: |Image 3: |", names(images));
	}
}
