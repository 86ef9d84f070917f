package keg.hier.treetable.model;

import javax.swing.tree.TreeModel;

// ツリーの各ノードが表の１行となるモデル．列0がツリー部分
public interface TreeTableModel extends TreeModel {

	public int getColumnCount();

	public String getColumnName(int column);

	public Class getColumnClass(int column);

	public Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column);

	public void setValueAt(Object value, Object node, int column);
}
