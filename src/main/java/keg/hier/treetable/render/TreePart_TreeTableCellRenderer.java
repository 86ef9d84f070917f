package keg.hier.treetable.render;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import keg.hier.treetable.JTreeTable;
import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;

/***************************************************************************
 * 列0にツリーを描くJTree。描く行の部分だけを見せ、ツリーの行を表の行に合わせる。
 * 閲覧モードでは列0のエディタでもあり、ハンドルのクリックで開閉し、
 * setHTMLEditor(true)の間は文字列のクリックでHTML表示を出す。
 **************************************************************************/
public class TreePart_TreeTableCellRenderer extends JTree
implements TableCellRenderer, TableCellEditor
{
	private JTreeTable table;
	private int visibleRow;
	private boolean htmlEditor = false;
	private StringPart_TreeTableCellEditor htmlPane;

	public TreePart_TreeTableCellRenderer(HierTreeTableModel model, JTreeTable table)
	{
		super(model);
		this.table = table;
		htmlPane = new StringPart_TreeTableCellEditor(table);
		setRootVisible(false);
		setShowsRootHandles(true);
		setCellRenderer(new DefaultTreeCellRenderer()
		{
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel
					, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				// 選択行の背景はツリー自身が表の選択色で塗る
				setBackgroundSelectionColor(null);
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);
				setText(StringPart_TreeTableCellRenerer.toHTML(((HierTreeTableNode)value).getValueAt(0)
						, TreePart_TreeTableCellRenderer.this.table.getLowerdSearchKeyword()));
				setForeground(sel ? TreePart_TreeTableCellRenderer.this.table.getSelectionForeground()
						: TreePart_TreeTableCellRenderer.this.table.getForeground());
				return this;
			}
		});
	}

	/***************************************************************************
	 * 表の高さ全体を持ち、paintで描く行までずらす。
	 **************************************************************************/
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, 0, w, table.getHeight());
	}

	@Override
	public void paint(Graphics g)
	{
		g.translate(0, -visibleRow * getRowHeight());
		super.paint(g);
	}

	public Component getTableCellRendererComponent(JTable table, Object value
			, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		visibleRow = row;
		return this;
	}

	/***************************************************************************
	 * 選択ノードを返す。無ければnull。
	 **************************************************************************/
	public Object getSelectedData()
	{
		TreePath path = getSelectionPath();
		return (path == null) ? null : path.getLastPathComponent();
	}

	public void setHTMLEditor(boolean htmlEditor)
	{
		this.htmlEditor = htmlEditor;
	}

	/***************************************************************************
	 * 列0で行の文字列より左のマウス操作はツリーに渡し、ハンドルならツリーが開閉する。
	 * return true	マウス以外、列0以外、または文字列の上
	 **************************************************************************/
	public boolean passHandleClick(EventObject e)
	{
		if ( ! (e instanceof MouseEvent) )
		{
			return true;
		}
		MouseEvent me = (MouseEvent)e;
		int row = table.rowAtPoint(me.getPoint());
		if ( table.columnAtPoint(me.getPoint()) != 0 || row < 0 )
		{
			return true;
		}
		int x = me.getX() - table.getCellRect(row, 0, true).x;
		if ( x >= getRowBounds(row).x )
		{
			return true;
		}
		dispatchEvent(new MouseEvent(this, me.getID(), me.getWhen(), me.getModifiersEx()
				, x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
		return false;
	}

	/***************************************************************************
	 * 列0のエディタ部品を、行のハンドルの右に置く。
	 **************************************************************************/
	public Component indentEditor(Component editor, int row)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createEmptyBorder(0, getRowBounds(row).x, 0, 0));
		panel.add(editor);
		return panel;
	}

	//---------------------------------------------------------------------
	// TableCellEditor：閲覧モードの列0
	//---------------------------------------------------------------------
	public boolean isCellEditable(EventObject e)
	{
		return passHandleClick(e) && htmlEditor && htmlPane.isCellEditable(e);
	}

	public Component getTableCellEditorComponent(JTable table, Object value
			, boolean isSelected, int row, int column)
	{
		return indentEditor(htmlPane.getTableCellEditorComponent(table, value, isSelected, row, column), row);
	}

	public Object getCellEditorValue()
	{
		return htmlPane.getCellEditorValue();
	}

	public boolean shouldSelectCell(EventObject e)
	{
		return true;
	}

	public boolean stopCellEditing()
	{
		return htmlPane.stopCellEditing();
	}

	public void cancelCellEditing()
	{
		htmlPane.cancelCellEditing();
	}

	public void addCellEditorListener(CellEditorListener l)
	{
		htmlPane.addCellEditorListener(l);
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		htmlPane.removeCellEditorListener(l);
	}
}
