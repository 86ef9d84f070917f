/*
 * Builds a tree-table model from line-oriented text in which a leading capital letter gives a
 * row's depth, '+' lines give column names, '&' lines give link settings and a '#DEFINITION' line
 * gives the name. createModel reads the lines once, tracking the previous level letter and the
 * current parent to hang nodes under a hidden anchor root, and it turns a leading word that
 * matches the accrule pattern into a link tag. The model then answers TreeModel and TreeTableModel
 * queries, runs keyword searches by recursive descent, and writes the tree back out in the same
 * format (getKegContent) or as tab-separated rows (toCSVString). Join columns taken from an
 * XLModel are added to or removed from every node, while cNames, tableFlag and baseColumnSize
 * together decide the column layout. addChildItem selects the node it inserts, so a renderer must
 * already be set through setTreePart_TreeTableCellRenderer.
 */
package keg.hier.treetable.model;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.TreePath;

import keg.hier.treetable.render.TreePart_TreeTableCellRenderer;

public class HierTreeTableModel extends
		AbstractTreeTableModel implements
		TreeTableModel, FindAPI {

	private String keyword;
	private String prevKeyword;

	/**
	 * True once there are two or more column names; onlyTree returns the opposite.
	 */
	private boolean tableFlag = false;
	/**
	 * Deepest level letter seen while parsing, with 'A' counted as 1; the editing methods
	 * recompute it.
	 */
	private int maxLevel = 0;
	private String name;
	// リンク処理用のフィールド群
	private String path_Preffix = "";
	private String path_Suffix = "";
	/**
	 * Length bounds for the accrule; only the maximum is read when matching a line head.
	 */
	private int accrule_min_length = -1;
	private int accrule_max_length = -1;
	private String accrule_rule = "";
	/**
	 * Stays null unless the path prefix, both lengths and the rule are all set, so link tagging is
	 * off by default.
	 */
	private Pattern lineHeadPattern;
	private int filenameColumn = -1;

	private int joinColumn = -1;
	/**
	 * The largest of the column-name count and any node's column count; removeJoinColumn adds it
	 * to turn a join-column number into an absolute index.
	 */
	private int baseColumnSize = 1;

	private int baseRowNum;
	/**
	 * Header names, padded so that there are always at least two once a '+' line has been read.
	 */
	private ArrayList cNames = new ArrayList();
	/**
	 * Scratch maximum used only by toCSVString.
	 */
	private int deepestLevel = 0;
	private TreePart_TreeTableCellRenderer tree;
	private TreeTableModelAdapter ttm_adapter;
	private int[] tc_widths;
	private boolean clearColumnsWidthFlag;

	public HierTreeTableModel(Object obj) {
		super(obj);
	}

	// HierTreeTableModelクラスのコンストラクタ
	public HierTreeTableModel(String name, String text) throws OutOfMemoryError {
		// The placeholder root is replaced by the anchor node that createModel builds.
		super(new HierTreeTableNode());
		setRoot(createModel(name, text));
	}

	public static HierTreeTableModel createTreeTableModel(String name, String text)
			throws OutOfMemoryError {
		return new HierTreeTableModel(name, text);
	}
	// ルートの設定
	private void setRoot(HierTreeTableNode root) {
		this.root = root;
	}
	// HierTreeTableNode型のrootノードにKeGファイルの階層構造を反映させる
	private HierTreeTableNode createModel(String name, String body)
			throws OutOfMemoryError {
		this.name = name;
		// The anchor is the invisible root; each 'A' line becomes one of its children.
		HierTreeTableNode ancor = new HierTreeTableNode();
		StringTokenizer stk = new StringTokenizer(body, "\n");
		HierTreeTableNode parent = ancor;
		HierTreeTableNode node = null;
		String str = null;
		char c0, ch, prevch = 0;
		int level = 0;
		while (stk.hasMoreElements()) {
			str = stk.nextToken().trim();
			// Lines of two characters or fewer after trimming are skipped, so "A x" becomes a node
			// but "Ax" is dropped.
			if (str.length() > 2) {
				ch = str.charAt(0);
				if (ch == '+') { // コンテント内のカラム要素の表現
					// Only the text after the first tab becomes column names; the level letter
					// after '+' is ignored.
					if (str.indexOf("\t") > -1)
						setColumnInfo(str.substring(str.indexOf("\t") + 1));
				} else if (ch == '&' && str.length() > 1) { // コメント内のKegcon要素の表現
					String element = str.substring(1).trim();
					String pref = null;
					// The assignment is never null; it only sets pref so its length can be used in
					// the next line.
					if ((pref = "path\t") != null && element.startsWith(pref)) {
						String[] nstr = split(element.substring(pref.length())
								.trim(), "\t");
						path_Preffix = nstr.length > 0 ? nstr[0] : "";
						path_Suffix = nstr.length > 1 ? nstr[1] : "";
					} else if ((pref = "accrule\t") != null
							&& element.startsWith(pref)) {
						String[] nstr = split(element.substring(pref.length())
								.trim(), "\t");
						// Integer.parseInt throws NumberFormatException if the field is not a
						// number.
						accrule_min_length = nstr.length > 0 ? Integer
								.parseInt(nstr[0]) : -1;
						accrule_max_length = nstr.length > 1 ? Integer
								.parseInt(nstr[1]) : -1;
						accrule_rule = nstr.length > 2 ? nstr[2] : "";
					}
					// The pattern is rebuilt after any '&' line once all four settings are
					// present, so the order of the path and accrule lines does not matter.
					if (path_Preffix.length() > 0 && accrule_max_length > 0
							&& accrule_min_length > 0 & accrule_rule.length() > 0)
						lineHeadPattern = conv_AccruleToPattern(accrule_rule);
				} else if (ch == '#' && str.length() > 1) { // KegImportant要素の表現
					String element = str.substring(1).trim();
					String pref = "DEFINITION";
					if (pref != null && element.startsWith(pref))
						this.name = element.substring(pref.length()).trim();
				} else if (ch >= 'A' && ch <= 'Z') {
					c0 = ch;
					str = str.substring(1).trim();
					// The same letter as the previous line makes a sibling under the current
					// parent.
					if (c0 == prevch) { // 同じ階層にノードを加えます
						node = createNode(str, parent);
						parent.addChiled(node);
					} else if (c0 > prevch) { // 一段階下の階層のノードを加えます
						if (node != null)
							parent = node;
						level = ch - 'A' + 1;
						maxLevel = level > maxLevel ? level : maxLevel;
						node = createNode(str, parent);
						parent.addChiled(node);
					} else if (c0 < prevch) { // c0の文字レベルに応じて異なる階層に加えます
						// A lower letter climbs one parent per letter of difference, so going from
						// D back to B climbs twice before adding the node.
						try {
							for (int i = 0; i < prevch - c0; i++) {
								if (parent.equals(ancor)) { // セクション途中でA-Zがincrementせずに跳ねた時
									break;
								} else {
									parent = parent.getParent();
								}
							}
							node = createNode(str, parent);
							parent.addChiled(node);
						} catch (NullPointerException e) {
							e.printStackTrace();
							System.err.println(str);
						}
					}
					// Column and row sizes grow to the widest node seen, so later lines can only
					// raise them.
					baseColumnSize = Math.max(baseColumnSize, node.getColumn());
					baseRowNum = Math.max(baseRowNum, node.getRowNum());
					node.setLeafRule(1);
					// The next line's letter is compared with this one to decide between sibling,
					// child and climbing.
					prevch = c0;
				}
			}
		}
		return ancor;
	}

	private Pattern conv_AccruleToPattern(String rule) {
		// Each placeholder becomes a character class, so "$$##" turns into "[A-Z][A-Z][0-9][0-9]";
		// '#' is replaced first, and the classes put in later contain none of the remaining
		// placeholders. Other characters pass through as regex syntax.
		return Pattern.compile(rule.replaceAll("#", "[0-9]")
				.replaceAll("\\$", "[A-Z]").replaceAll("%", "[a-z]")
				.replaceAll("\\?", "[A-Z0-9]").replaceAll("!", "[a-z0-9]")
				.replaceAll("@", "[a-z0-9_]"));
	}

	private static String[] split(String str, String dem) {
		// StringTokenizer drops empty tokens, so "a\t\tb" splits into two fields rather than
		// three.
		StringTokenizer stk = new StringTokenizer(str, dem);
		ArrayList list = new ArrayList();
		while (stk.hasMoreTokens())
			list.add(stk.nextToken());
		return (String[]) list.toArray(new String[list.size()]);
	}

	// create HierTreeTableNode object
	public HierTreeTableNode createNode(String line, HierTreeTableNode parent) {
		if (lineHeadPattern != null && line != null) {
			line = transLineHead(line);
		}
		// A null line becomes "New item" followed by one tab for each extra column: with three
		// columns that is "New item\t\t".
		if (line == null) {
			line = "New item";
			for (int i = 1; i < getColumnCount(); i++) {
				line += "\t";
			}
		}
		return new HierTreeTableNode(name, line, parent);
	}
	// 先頭語がaccruleに合えばリンクタグに置き換える
	private String transLineHead(String line) {
		String item = null;
		String[] str_arr = split(line, " ");
		if (str_arr.length > 0) {
			item = str_arr[0];
			String target = item;
			// When the first word is longer than the maximum, the target is the first maxLength
			// characters of the line: with max 4, "AB12x rest" gives "AB12".
			if (target.length() > accrule_max_length)
				target = line.substring(0, accrule_max_length);
			Matcher matcher = lineHeadPattern.matcher(target);
			// matches() needs the whole target to fit the pattern, not just a prefix.
			if (matcher.matches()) {
				String substr = path_Preffix + target + path_Suffix;
				String url_tag = "<a href='" + substr + "'>" + target + "</a>";
				// replaceFirst reads target as a regular expression and swaps its first occurrence
				// for the link tag.
				line = line.replaceFirst(target, url_tag);
			}
		}
		return line;

	}

	private void setColumnInfo(String str) {
		cNames.clear();
		StringTokenizer stk = new StringTokenizer(str, "\t");
		while (stk.hasMoreTokens()) {
			cNames.add(stk.nextToken());
		}
		// Two or more names turn on table mode; a single name gets an empty second name, so the
		// column count is still 2.
		if (cNames.size() > 1) {
			tableFlag = true;
		}
		baseColumnSize = Math.max(baseColumnSize, cNames.size());
		if (cNames.size() == 1) {
			cNames.add(1, "");
		}

	}
	// Findインターフェースの実装メソッド
	public Object[] find(String[] Keywords) {
		ArrayList list = findIntoChildren(getRoot(), Keywords);
		return list.toArray(new Object[list.size()]);
	}
	/**
	 * A node matches only if its find text contains every keyword, and nodes are visited in
	 * preorder; an empty keyword array matches every node, including the anchor.
	 */
	protected ArrayList findIntoChildren(Object root, String[] strings) {
		ArrayList lst = new ArrayList();
		HierTreeTableNode node = (HierTreeTableNode) root;
		String message = node.getMessageForFind(true);
		boolean flag = true;
		for (int i = 0; flag == true && i < strings.length; i++) {

			if (message.indexOf(strings[i]) == -1) {
				flag = false;
			}
		}
		if (flag == true)
			lst.add(node);

		Object[] children = node.getChildren();
		for (int i = 0; i < children.length; i++) {
			lst.addAll(findIntoChildren(children[i], strings));
		}
		return lst;
	}
	// 基本のカラムの数を返す．
	// JTableではない
	private int getBaseColumnSize() {
		return baseColumnSize;
	}

	// 以下のメソッドはTreeModel / TreeTableModelの実装
	public int getChildCount(Object parent) {
		Object[] children = getChildren(parent);

		return (children == null) ? 0 : children.length;
	}

	public Object getChild(Object parent, int index) {
		Object result = null;

		// An index outside the range gives null instead of throwing.
		if (index >= 0 && index < getChildCount(parent))
			result = getChildren(parent)[index];

		return result;
	}

	protected Object[] getChildren(Object object) {
		return ((HierTreeTableNode) object).getChildren();
	}

	@Override
	public boolean isLeaf(Object object) {
		return ((HierTreeTableNode) object).isLeaf();
	}

	public int getColumnCount() {
		// The column count is never below 2, so column 1 exists even in tree-only mode.
		return cNames.size() < 2 ? 2 : cNames.size();
	}

	public String getColumnName(int column) {
		if (column < cNames.size()) {
			return (String) cNames.get(column);
		}
		return "";
	}

	@Override
	public Class getColumnClass(int column) {
		if (column == 0)
			return TreeTableModel.class;
		return String.class;
	}

	public Object getValueAt(Object object, int column) {
		return ((HierTreeTableNode) object).getValueAt(column);
	}

	@Override
	public void setValueAt(Object value, Object object, int column) {
		HierTreeTableNode node = (HierTreeTableNode) object;
		if (column < getColumnCount())
			node.setValueAt(column, value);
	}

	@Override
	public boolean isCellEditable(Object object, int column) {
		// Column 0 is always editable; every other column is left to the node.
		if (getColumnClass(column) == TreeTableModel.class)
			return true;
		if (object instanceof HierTreeTableNode) {
			HierTreeTableNode node = (HierTreeTableNode) object;
			return node.isEditable(column);
		}
		return false;
	}

	public boolean isFilenameColumn(int column) {
		return getFilenameColumn() == column;
	}

	public void setFilenameColumn(int column) {
		this.filenameColumn = column;
	}

	public int getFilenameColumn() {
		return filenameColumn;
	}

	public boolean onlyTree() {
		return tableFlag == false;
	}
	// 観覧木の深さを返す
	public int getDeepestLevel() {
		return maxLevel;
	}

	private void setDeepestLevel(int deepestLevel) {
		if (maxLevel != deepestLevel) {
			maxLevel = deepestLevel;
		}
	}
	// rootを含む観覧文書の深さを返す．
	public int refreshDeepestLevel() {
		// The path count includes the root, hence the minus one: a root that has only top-level
		// children gives depth 1.
		setDeepestLevel(refreshDeepestLevel(getRoot()) - 1);
		return getDeepestLevel();
	}

	private int refreshDeepestLevel(Object obj) {
		int max = ((HierTreeTableNode) obj).getTreePath().getPathCount();
		int level;
		int leng = getChildCount(obj);
		for (int i = 0; i < leng; i++) {
			level = refreshDeepestLevel(getChild(obj, i));
			max = level > max ? level : max;
		}
		return max;
	}

	public String getName() {
		return name;
	}

	public String getKegContent() {
		// The output is the definition line, the header, a "!" line, the body rows, and a closing
		// "!" line.
		return (getCommentHeader() + getKegHeaderLine() + "!" + "\n"
				+ getKegContentBody() + "!" + "\n");
	}
	// KeGファイル出力メソッド
	private String getCommentHeader() {
		StringBuilder sb = new StringBuilder();
		if (name != null && name.length() > 0)
			sb.append("#DEFINITION " + name + "\n");
		return sb.toString();
	}
	// KeGコンテント：カラム定義行生成メソッド．出力のみ
	private String getKegHeaderLine() {
		StringBuilder sb = new StringBuilder();
		sb.append('+');
		// The header letter is 'A' - 1 + depth, so a depth of 3 writes "+C".
		sb.append((char) ('A' - 1 + getDeepestLevel()));
		int column = getColumnCount();
		for (int i = 0; i < column; i++) {
			sb.append('\t');
			sb.append(getColumnName(i));
		}
		sb.append('\n');
		return sb.toString();
	}

	private String getKegContentBody() {
		return getKegContentBody(getRoot());
	}

	private String getKegContentBody(Object target) {
		StringBuilder sb = new StringBuilder();
		int leng = getChildCount(target);
		Object child;
		for (int i = 0; i < leng; i++) {
			child = getChild(target, i);
			sb.append(createKegLine(child));
			sb.append(getKegContentBody(child));
		}
		return sb.toString();
	}
	// ノードからKeGライン生成
	private String createKegLine(Object target) {
		StringBuilder sb = new StringBuilder();
		// A top-level node has a path count of 2, so it gets level 0, letter 'A' and no indent;
		// its children get 'B' and two spaces.
		int level = getLevel(target) - 2;

		sb.append(((char) (level + 'A')));

		for (int i = 0; i < level; i++) {
			sb.append("  ");
		}
		sb.append(((String) getValueAt(target, 0)).trim());
		int column = getColumnCount();
		for (int i = 1; i < column; i++) {
			sb.append('\t');
			sb.append(((String) getValueAt(target, i)).trim());
		}
		sb.append('\n');
		return sb.toString();
	}
	// CSVフォーマット化メソッド

	public String toCSVString() {
		String str = "";
		// It is reset here because each recursive call only raises it.
		deepestLevel = 0;
		HierTreeTableNode ancor = (HierTreeTableNode) getRoot();
		Object[] objs = ancor.getChildren();
		for (int i = 0; i < objs.length; i++) {
			str += toCSVStringAboutChildren(objs[i], 0);
		}

		String column_str = "+"
				+ String.valueOf((char) ('A' + deepestLevel));
		for (int i = 0; i < getColumnCount(); i++) {
			column_str += "\t" + getColumnName(i);
		}
		String tmp = column_str + "\n";
		tmp += str;
		return tmp;
	}

	protected String toCSVStringAboutChildren(Object object, int level) {
		HierTreeTableNode node = (HierTreeTableNode) object;
		deepestLevel = deepestLevel < level ? level : deepestLevel;

		String small_str = String.valueOf((char) ('A' + level));
		String tmp = small_str + "\t" + node.toCSVString();
		tmp += "\n";
		Object[] objs = node.getChildren();

		for (int i = 0; i < objs.length; i++) {
			tmp += toCSVStringAboutChildren(objs[i], level + 1);
		}
		return tmp;
	}

	public TreePart_TreeTableCellRenderer getTreePart_TreeTableCellRenderer() {
		return tree;
	}

	public void setTreePart_TreeTableCellRenderer(
			TreePart_TreeTableCellRenderer tree) {
		this.tree = tree;
	}

	public TreeTableModelAdapter getTreeTableModelAdapter() {
		return ttm_adapter;
	}

	public void setTreeTableModelAdapter(TreeTableModelAdapter ttmadapter) {
		this.ttm_adapter = ttmadapter;
	}

	public void setTableColumnWidths(int[] tc_widths) {
		// New widths clear the flag that clear_TableColumnsWidthData sets whenever a join column
		// is added or removed.
		this.tc_widths = tc_widths;
		clearColumnsWidthFlag = false;
	}

	public boolean isClearColumnsWidthFlag() {
		return clearColumnsWidthFlag;
	}

	public int[] getTableColumnWidths() {
		return tc_widths;
	}

	public void setJoinColumn(int columnIndex) {
		joinColumn = columnIndex;
	}

	public int getJoinColumn() {
		return joinColumn;
	}

	public boolean isJoinColumn(int column) {
		return this.joinColumn == column;
	}

	public String getKeyword() {
		return this.keyword;
	}

	public void setKeyword(String key) {
		this.keyword = key;
	}

	public String getPrevKeyword() {
		return prevKeyword;
	}

	public void setPrevKeyword(String prevKeyword) {
		this.prevKeyword = prevKeyword;
	}

	// ファイル名の列の有無
	public boolean hasFilenameColumn() {
		return getFilenameColumn() != -1;
	}

	private void clear_TableColumnsWidthData() {
		this.clearColumnsWidthFlag = true;
		tc_widths = null;
	}
	// xlmodelを付加する。
	public void addJoinColumn(XLModel xlmodel) {
		clear_TableColumnsWidthData();
		// A file without a "+" line has no names: it is padded as a single name would be.
		if (cNames.isEmpty()) {
			cNames.add("");
			cNames.add("");
		}
		// In tree-only mode the empty padding name is dropped, so the join title becomes column 1:
		// ["Item", ""] becomes ["Item", title].
		if (onlyTree() && cNames.size() == 2) {
			cNames.remove(1);
			tableFlag = true;
		}
		cNames.add(xlmodel.getTitle());
		// Every node gets the join column at the new last index.
		addJoinColumn(getRoot(), xlmodel, cNames.size() - 1);
	}

	protected void addJoinColumn(Object object, XLModel xlmodel, int column) {
		HierTreeTableNode node = (HierTreeTableNode) object;
		node.joinColumn(xlmodel, column);
		Object[] objs = node.getChildren();
		for (int i = 0; i < objs.length; i++) {
			addJoinColumn(objs[i], xlmodel, column);
		}
		return;
	}
	// column＜0の時は，削除しない．
	public void removeJoinColumn(int column) {
		if (column < 0) {
			return;
		}
		clear_TableColumnsWidthData();
		// The column is counted after the base columns: with baseColumnSize 2, join column 0 is
		// absolute index 2.
		int abst = column + getBaseColumnSize();
		// Nodes are updated before the names, and a name is removed only when the index is within
		// range.
		removeJoinColumn(getRoot(), abst);
		if (abst < cNames.size()) {
			cNames.remove(abst);
			// If fewer than two names are left, the padding name comes back and the model reverts
			// to tree-only.
			if (cNames.size() < 2) {
				cNames.add(1, "");
				tableFlag = false;
			} else {
				tableFlag = true;
			}
		}
	}

	protected void removeJoinColumn(Object object, int column) {
		HierTreeTableNode node = (HierTreeTableNode) object;
		node.removeJoinColumn(column);
		Object[] objs = node.getChildren();
		for (int i = 0; i < objs.length; i++) {
			removeJoinColumn(objs[i], column);
		}
		return;
	}

	public int getRowNum() {
		return baseRowNum;
	}
	// 親にnodeを加える
	protected HierTreeTableNode addChildItem(HierTreeTableNode node,
			HierTreeTableNode parent, int index) {
		if (parent == null)
			return null;
		parent.insertChild(node, index);
		// Listeners get the parent's path, the index and the node, so views can show the
		// insertion.
		fireTreeNodesInserted(this, parent.getTreePath().getPath(),
				new int[] { index }, new Object[] { node });
		int level = getLevel(node) - 1;
		if (level > getDeepestLevel())
			setDeepestLevel(level);
		// This uses the renderer, which must be set beforehand.
		selectWithNode(node);
		return node;
	}

	public HierTreeTableNode addChildItem(HierTreeTableNode node,
			HierTreeTableNode parent) {
		// The node is appended after the parent's existing children.
		return addChildItem(node, parent, parent.getChildren().length);
	}

	// JTreeTable上でnodeを選択する
	public void selectWithNode(HierTreeTableNode node) {
		TreePath path = node.getTreePath();
		getTreePart_TreeTableCellRenderer().setSelectionPath(path);
	}

	public void removeItem(HierTreeTableNode obj) {
		if (obj == null)
			return;

		HierTreeTableNode target = null;
		Object[] objs = obj.getParent().getChildren();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i].equals(obj)) {
				if (i > 0) {
					target = (HierTreeTableNode) objs[i - 1];
				} else if (i == 0) {
					target = obj.getParent();
				}
			}
		}
		// After detaching, the depth is recomputed from the whole tree, because the removed branch
		// may have been the deepest.
		obj.parent.removeChild(obj);
		refreshDeepestLevel();
	}

	// level:rootが1,root直下が2とする
	public int getLevel(Object object) {
		// The root counts as level 1, its children as 2, and so on.
		return ((HierTreeTableNode) object).getTreePath().getPathCount();
	}

	public HierTreeTableNode getNodeWithTreePath(TreePath path) {
		return (HierTreeTableNode) path.getLastPathComponent();
	}
	// 張り付けメソッド
	public void paste(HierTreeTableNode node, HierTreeTableNode target) {
		// Only a detached node (no parent) is pasted; anything else is left alone.
		if (node.getParent() != null)
			return;

		// Unlike addChildItem, no insertion event is fired and nothing is selected.
		target.addChiled(node);
		refreshDeepestLevel();
		return;
	}

}
