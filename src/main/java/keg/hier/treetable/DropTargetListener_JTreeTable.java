package keg.hier.treetable;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import keg.hier.treetable.model.HierTreeTableNode;

/***************************************************************************
 * ドロップ先の行に線を引き、ドロップされた行のノードの子へドラッグ中のノードを移す。
 **************************************************************************/
public class DropTargetListener_JTreeTable implements DropTargetListener
{
	private JTreeTable table;

	public DropTargetListener_JTreeTable(JTreeTable table)
	{
		this.table = table;
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
		dragOver(dtde);
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
		table.setInsertLine(table.rowAtPoint(dtde.getLocation()));
		table.repaint();
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	public void dragExit(DropTargetEvent dte)
	{
		table.clearInsertLine();
		table.repaint();
	}

	public void drop(DropTargetDropEvent dtde)
	{
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		dtde.dropComplete(dropOnRow(table.rowAtPoint(dtde.getLocation())));
		dragExit(dtde);
	}

	/***************************************************************************
	 * ドラッグ中のノードを指定した行のノードの子に移す。
	 * 自分自身や自分の子孫へのドロップは断る。
	 * return true	移した
	 **************************************************************************/
	boolean dropOnRow(int row)
	{
		HierTreeTableNode dragged = table.getDraggedHierTreeTableNode();
		table.setDraggedNode(null);
		if ( dragged == null || row < 0 )
		{
			return false;
		}
		HierTreeTableNode target = table.row2node(row);
		if ( dragged.getTreePath().isDescendant(target.getTreePath()) )
		{
			return false;
		}
		table.cut(dragged);
		table.paste(dragged, target);
		return true;
	}
}
