package keg.hier.treetable.render;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import keg.hier.treetable.JTreeTable;

/***************************************************************************
 * ツリー部分以外の列を、検索語を強調したHTMLで描く。
 **************************************************************************/
public class StringPart_TreeTableCellRenerer extends JLabel
implements TableCellRenderer
{
	private JTreeTable table;

	public StringPart_TreeTableCellRenerer(JTreeTable table)
	{
		this.table = table;
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value
			, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setFont(table.getFont());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setText(toHTML(value, this.table.getLowerdSearchKeyword()));
		return this;
	}

	/***************************************************************************
	 * セルの文字列をHTMLにし、タグの外にある検索語を大文字小文字を区別せずに強調する。
	 * keywordsは長い順に並んでいるので、長い語が中の短い語より先に合う。
	 **************************************************************************/
	public static String toHTML(Object value, String[] keywords)
	{
		String text = (value == null) ? "" : value.toString();
		StringBuilder sb = new StringBuilder("<html>");
		int i = 0;
		while ( i < text.length() )
		{
			if ( text.charAt(i) == '<' && text.indexOf('>', i) > -1 )
			{
				int end = text.indexOf('>', i) + 1;
				sb.append(text, i, end);
				i = end;
				continue;
			}
			String hit = null;
			for ( int k = 0 ; hit == null && k < keywords.length ; ++k )
			{
				if ( text.regionMatches(true, i, keywords[k], 0, keywords[k].length()) )
				{
					hit = text.substring(i, i + keywords[k].length());
				}
			}
			if ( hit == null )
			{
				sb.append(text.charAt(i++));
			}
			else
			{
				sb.append("<span style='background-color:#ffff00'>").append(hit).append("</span>");
				i += hit.length();
			}
		}
		return sb.append("</html>").toString();
	}
}
