package keg.hier.treetable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/***************************************************************************
 * ヘッダを与えられたルック＆フィールのレンダラで描く。
 **************************************************************************/
public class HierTreeTableHeaderRenderer implements TableCellRenderer
{
	private TableCellRenderer renderer;

	public HierTreeTableHeaderRenderer(TableCellRenderer renderer)
	{
		this.renderer = renderer;
	}

	public Component getTableCellRendererComponent(JTable table, Object value
			, boolean isSelected, boolean hasFocus, int row, int column)
	{
		return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
