package keg.hier.treetable;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import keg.hier.treetable.model.HierTreeTableNode;

/***************************************************************************
 * 選択行のノードのドラッグ（移動）を始める。
 **************************************************************************/
public class DragGestureListener_HierJTreeTable implements DragGestureListener
{
	public void dragGestureRecognized(DragGestureEvent dge)
	{
		JTreeTable table = (JTreeTable)dge.getComponent();
		int row = table.getSelectedRow();
		if ( row < 0 || ! table.canDrag_SelectedRow() )
		{
			return;
		}
		HierTreeTableNode node = table.row2node(row);
		table.setDraggedNode(node);
		dge.startDrag(DragSource.DefaultMoveDrop, new StringSelection(node.toCSVString()));
	}
}
