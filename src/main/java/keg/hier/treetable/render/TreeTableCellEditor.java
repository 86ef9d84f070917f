package keg.hier.treetable.render;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

import keg.hier.treetable.JTreeTable;

/***************************************************************************
 * 編集モードで全列に使うエディタ。ダブルクリックでセルの文字列を編集し、
 * Enterかセルを離れた時にモデルへ書く。列0ではハンドルのクリックで開閉する。
 **************************************************************************/
public class TreeTableCellEditor extends DefaultCellEditor
{
	private JTreeTable table;

	public TreeTableCellEditor(JTreeTable table)
	{
		super(new JTextField());
		this.table = table;
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	private TreePart_TreeTableCellRenderer getTree()
	{
		return (TreePart_TreeTableCellRenderer)table.getTree();
	}

	@Override
	public boolean isCellEditable(EventObject e)
	{
		return getTree().passHandleClick(e) && super.isCellEditable(e);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value
			, boolean isSelected, int row, int column)
	{
		Component editor = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		return (column == 0) ? getTree().indentEditor(editor, row) : editor;
	}
}
