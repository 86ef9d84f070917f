package keg.hier.treetable.render;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableCellEditor;

import keg.hier.treetable.JTreeTable;

/***************************************************************************
 * 閲覧モードのセル。クリックしたセルの文字列を読み取り専用のHTMLで見せ、
 * 選択とコピーができる。リンクはデスクトップのブラウザで開く。モデルは変えない。
 **************************************************************************/
public class StringPart_TreeTableCellEditor extends AbstractCellEditor
implements TableCellEditor, HyperlinkListener
{
	private JEditorPane pane = new JEditorPane("text/html", "");

	public StringPart_TreeTableCellEditor(JTreeTable table)
	{
		pane.setEditable(false);
		pane.setFont(table.getFont());
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		pane.addHyperlinkListener(this);
	}

	@Override
	public boolean isCellEditable(EventObject e)
	{
		return e instanceof MouseEvent;
	}

	public Component getTableCellEditorComponent(JTable table, Object value
			, boolean isSelected, int row, int column)
	{
		pane.setText(StringPart_TreeTableCellRenerer.toHTML(value, new String[0]));
		return pane;
	}

	public Object getCellEditorValue()
	{
		return null;
	}

	/***************************************************************************
	 * 読み取り専用なので、終了は取消として扱い、モデルに書き戻さない。
	 **************************************************************************/
	@Override
	public boolean stopCellEditing()
	{
		cancelCellEditing();
		return true;
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED
				&& Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE) )
		{
			try
			{
				Desktop.getDesktop().browse(new URI(e.getDescription()));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
