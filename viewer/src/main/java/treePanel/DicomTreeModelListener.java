package treePanel;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Listener on the patient tree model. The JTree repaints itself from the model's events, and
 * TreeControlPanel expands and selects nodes itself after each reload, so nothing is left to do
 * here.
 */
public class DicomTreeModelListener implements TreeModelListener {

	public void treeNodesChanged(TreeModelEvent e) {
	}

	public void treeNodesInserted(TreeModelEvent e) {
	}

	public void treeNodesRemoved(TreeModelEvent e) {
	}

	public void treeStructureChanged(TreeModelEvent e) {
	}
}
