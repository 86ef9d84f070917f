package keg.hier.treetable.model;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.tree.TreePath;

// KeGファイルの１行．タブで区切ったセルと子ノードを持つ
public class HierTreeTableNode {

	HierTreeTableNode parent;
	private String name;
	private ArrayList cells = new ArrayList();
	// セルごとの編集可否．joinColumnで埋めたセルはfalse
	private ArrayList editable = new ArrayList();
	private ArrayList children = new ArrayList();
	private int leafRule = 0;

	// ルート
	public HierTreeTableNode() {
	}

	// 親は記録するだけ．親への追加は呼び出し側がaddChiled/insertChildで行う
	public HierTreeTableNode(String name, String line, HierTreeTableNode parent) {
		this.name = name;
		this.parent = parent;
		String[] values = line.split("\t", -1);
		for (int i = 0; i < values.length; i++)
			setValueAt(i, values[i]);
	}

	public HierTreeTableNode getParent() {
		return parent;
	}

	public Object[] getChildren() {
		return children.toArray();
	}

	public Object getChildAt(int index) {
		return children.get(index);
	}

	public void addChiled(HierTreeTableNode node) {
		insertChild(node, children.size());
	}

	public void insertChild(HierTreeTableNode node, int index) {
		node.parent = this;
		children.add(index, node);
	}

	public void removeChild(HierTreeTableNode node) {
		children.remove(node);
		node.parent = null;
	}

	// ルートからこのノードまでのパス
	public TreePath getTreePath() {
		if (parent == null)
			return new TreePath(this);
		return parent.getTreePath().pathByAddingChild(this);
	}

	public String getValueAt(int column) {
		return column < cells.size() ? (String) cells.get(column) : "";
	}

	public void setValueAt(int column, Object value) {
		while (cells.size() <= column) {
			cells.add("");
			editable.add(Boolean.TRUE);
		}
		cells.set(column, value);
	}

	public int getColumn() {
		return cells.size();
	}

	public boolean isEditable(int column) {
		return column >= editable.size() || ((Boolean) editable.get(column));
	}

	// 1の時は子が無ければ葉になる．それ以外は子を持てるように葉にならない
	public void setLeafRule(int rule) {
		leafRule = rule;
	}

	public boolean isLeaf() {
		return leafRule == 1 && children.isEmpty();
	}

	// セルの表示に要る行数．<br>で改行する
	public int getRowNum() {
		int max = 1;
		for (int i = 0; i < cells.size(); i++)
			max = Math.max(max, ((String) cells.get(i)).split("(?i)<br>", -1).length);
		return max;
	}

	// 検索用の文字列．タグを除き，lowerがtrueなら小文字にする
	public String getMessageForFind(boolean lower) {
		String message = toCSVString().replaceAll("<[^>]*>", "");
		return lower ? message.toLowerCase() : message;
	}

	public String toCSVString() {
		return String.join("\t", cells);
	}

	// 部分木ごとの複製．親は同じだが，親の子にはならない
	public HierTreeTableNode copy() {
		HierTreeTableNode node = new HierTreeTableNode();
		node.name = name;
		node.parent = parent;
		node.cells.addAll(cells);
		node.editable.addAll(editable);
		node.leafRule = leafRule;
		for (int i = 0; i < children.size(); i++)
			node.addChiled(((HierTreeTableNode) children.get(i)).copy());
		return node;
	}

	// ツリー部分の先頭語をキーとしてxlmodelの値をcolumnに入れる
	public void joinColumn(XLModel xlmodel, int column) {
		String[] words = getValueAt(0).replaceAll("<[^>]*>", "")
				.trim().split("\\s+");
		String value = xlmodel.getValue(words[0]);
		setValueAt(column, value == null ? "" : value);
		editable.set(column, Boolean.FALSE);
	}

	public void removeJoinColumn(int column) {
		if (column < cells.size()) {
			cells.remove(column);
			editable.remove(column);
		}
	}
}
