/*
 * Displays a hierarchical model as a table by placing a tree component in the column whose class
 * is TreeTableModel and ordinary string cells in the other columns. setTreeTableModel must run
 * before most other methods, because it creates or reuses the tree and the row adapter that the
 * model caches, saves and restores column widths, and sets up the header. Row selection is kept in
 * step in both directions: table selection changes are copied to the tree's selection, and the
 * tree column reports its selection from the tree. Editing, drag and drop, the drop insertion line
 * and a one-node clipboard are instance state, while the base row height and the new-item sequence
 * number are static and shared by every instance.
 */
package keg.hier.treetable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.treetable.model.TreeTableModel;
import keg.hier.treetable.model.TreeTableModelAdapter;
import keg.hier.treetable.render.StringPart_TreeTableCellEditor;
import keg.hier.treetable.render.StringPart_TreeTableCellRenerer;
import keg.hier.treetable.render.TreePart_TreeTableCellRenderer;
import keg.hier.treetable.render.TreeTableCellEditor;

public class JTreeTable extends JTable
implements IgetLowerdSearchKeyword
{
	/**
	 * Unit height of one text line, read from each new table's default row height before it is
	 * changed. It is static, so the last constructed instance sets it for all. Row height is this
	 * unit times the model's line count plus 2.
	 */
	private static int BASE_ROWHIGHT = 0;
	private final Color gridColor = new Color(217,217,217);

	private TreePart_TreeTableCellRenderer 		tree;
	private TableCellRenderer 					stringRenderer;
	private StringPart_TreeTableCellEditor 		stringEditor;
	private TreeTableCellEditor 				treeEditor;
	private Border 								border;
	private HierTreeTable						parent;
	private HierTreeTableModel					htt_model;
	private HierTreeTableHeaderRenderer 		renderer;
	private JTableHeader             			header;
	private DropTarget							dropTarget;
	private int									insertLineRow = -1;//ドロップ場所に線を引くための行情報
	private HierTreeTableNode					drugedHierTreeTableNode;
	/**
	 * Node held by copy or cut and inserted by paste. After cut it is the removed node itself;
	 * after copy it is a detached copy.
	 */
	private HierTreeTableNode					_clibBoardNode;

	int counter = 1;
	/**
	 * Static counter shared by all instances, giving new items labels such as "New item #3". Each
	 * add post-increments it, so the first label uses 1.
	 */
	public static int SEQNUM = 1;
	
	public JTreeTable(HierTreeTable parent)
	{
		this.parent = parent;
		
		// Must be read before the row height below changes it, so the unit is the table's default
		// height.
		BASE_ROWHIGHT = getRowHeight();
		setRowHeight(BASE_ROWHIGHT * 1 + 2);//2は罫線の幅
		
		stringRenderer = new StringPart_TreeTableCellRenerer(this);
		setDefaultRenderer(String.class, stringRenderer);
		stringEditor = new StringPart_TreeTableCellEditor(this);
		setDefaultEditor(String.class, stringEditor);
		
		setIntercellSpacing(new Dimension(0, 0));
		setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(true);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		setGridColor(gridColor);
		setShowHorizontalLines(false);
		setShowVerticalLines(true);

		//DnD設定
		setTransferHandler(null);
		setDragEnabled(true);
		// A separate gesture recognizer starts drags on this table with the MOVE action.
		DragSource dragSource = new DragSource();
		DragGestureListener dragDetector = new DragGestureListener_HierJTreeTable();
		dragSource.createDefaultDragGestureRecognizer(
			this,
			DnDConstants.ACTION_MOVE,
			dragDetector);
		// Creating the DropTarget attaches it to this table, so it is detached again right away.
		// setEditMode reattaches the stored target only in edit mode.
		dropTarget = new DropTarget(this, new DropTargetListener_JTreeTable(this));
		setDropTarget(null);
	}

	/**
	 * Lowercases the parent's current search keyword and splits it on whitespace, longest token
	 * first. A null keyword gives an empty array. For example, "Foo ab XYZ1" gives xyz1, foo, ab.
	 */
	public String[] getLowerdSearchKeyword()  //IgetLowerdSearchKeyword
	{
		if ( parent.getSearchKeyword() != null )
		{
			return parseKeyByWhiteSpace( parent.getSearchKeyword().toLowerCase() );
		}
		else
		{
			return new String[0];
		}
	}

	/***************************************************************************
	 * 親オブジェクトを返す
	 **************************************************************************/
	public HierTreeTable getHierTreeTable()
	{
		return parent;
	}

	/***************************************************************************
	 * モデルを設定し、列幅を復元または初期化する。
	 * 
	 * @param htt_model
	 **************************************************************************/
	public void setTreeTableModel(HierTreeTableModel htt_model)
	{
		// Widths are recomputed only when this call builds a new tree renderer while the table is
		// visible, or when restoring saved widths fails.
		boolean clearColumnsWidth = false;
		if ( this.htt_model != null && tree != null && parent != null )
		{
			// Unhooks the parent from the old tree, so the old model's expansions no longer reach
			// it once the new tree is installed.
			tree.removeTreeExpansionListener(parent);

			//古いTableの列幅情報をモデルに記録する
			TableColumnModel columnModel = getColumnModel();
			// Widths of the outgoing model are saved into that model, so switching back to it can
			// restore them, unless that model asks for its widths to be cleared.
			if ( ! this.htt_model.isClearColumnsWidthFlag() )
			{
				int columns[] = new int[columnModel.getColumnCount()];
				TableColumn column = null;
				for ( int i = 0 ; i < columns.length ; ++i )
				{
					column = columnModel.getColumn(i);
					columns[i] = column.getWidth();
				}
				this.htt_model.setTableColumnWidths(columns);
			}
		}

		this.htt_model	=	htt_model;
		// For example, with a base of 16 and a model row count of 2, each row is 34 pixels high.
		this.setRowHeight(BASE_ROWHIGHT * this.htt_model.getRowNum() + 2);
		setDragEnabled(true);
		
		// The tree renderer and the row adapter are cached in the model. Showing the same model
		// again therefore reuses its tree and expansion state instead of building new ones.
		if ( this.htt_model.getTreePart_TreeTableCellRenderer() == null )
		{
			this.htt_model.setTreePart_TreeTableCellRenderer( new TreePart_TreeTableCellRenderer(htt_model, this) ) ;
			clearColumnsWidth = isVisible();
		}
		this.tree = this.htt_model.getTreePart_TreeTableCellRenderer();

		if ( this.htt_model.getTreeTableModelAdapter() == null )
		{
			this.htt_model.setTreeTableModelAdapter(new TreeTableModelAdapter(this.htt_model, this.tree));
		}
		
		if ( tree != null )
		{
			tree.setBorder(border);
		}
		if ( stringRenderer != null )
		{
			((JComponent)stringRenderer).setBorder(border);
		}
		
		// With JTable's default auto-create setting, the columns are rebuilt from the new adapter
		// here. For that reason saved widths are applied only after this call.
		super.setModel( this.htt_model.getTreeTableModelAdapter() );
		
		// The tree's row height must equal the table's, or the tree rows drawn in column 0 drift
		// out of line with the table rows.
		tree.setRowHeight(getRowHeight());
		tree.addTreeExpansionListener(parent);
		
		// The tree serves as both renderer and editor for the tree column. setEditMode may later
		// replace the editor, and this call puts the tree back.
		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, tree);

		// Saved widths are applied by index. A null array, or more saved entries than there are
		// columns (getColumn throws), falls back to computed widths.
		if ( ! clearColumnsWidth  )
		{
			try
			{
				TableColumnModel	col_model = getColumnModel();
				int[] columns = this.htt_model.getTableColumnWidths();

				if ( columns != null )
				{
					TableColumn column = null;
					for ( int i = 0 ; i < columns.length ; ++i )
					{
						column = col_model.getColumn(i);
						column.setPreferredWidth( columns[i] );
						column.setWidth( columns[i] );
					}
					column = null;
				}
				else
				{
					clearColumnsWidth = true;
				}
			}
			catch(Exception e)
			{
				clearColumnsWidth = true;
			}
		}
		
		initColumnInfo( clearColumnsWidth );
	}

	/**
	 * Reapplies column header settings after each model change.
	 */
	private void initColumnInfo(boolean clearColumnsWidth)
	{
        if ( header == null )
        {
        	// The header is cached the first time, because the lines below may set the table's
        	// header to null. Reinstalling the cached one on the next call brings it back.
        	header = this.getTableHeader();
        }
        this.setTableHeader(header);
        this.getTableHeader().setColumnModel( getColumnModel() );
        
		// One wrapping header renderer, built around the look-and-feel default, is created once
		// and shared by all columns of all models.
		if ( renderer == null )
		{
			TableCellRenderer defaultRenderer = this.getTableHeader().getDefaultRenderer();
			renderer = new HierTreeTableHeaderRenderer(defaultRenderer);
		}

		Enumeration columns = this.getTableHeader().getColumnModel().getColumns();
		while(columns.hasMoreElements())
		{
		    TableColumn column = (TableColumn) columns.nextElement();
		    column.setHeaderRenderer(renderer);
		    column.setResizable(true);
		}
        
        //１つの時はヘッダが邪魔なのでnullにする。２つの時はツリー部分以外は隠す
		if ( ((HierTreeTableModel)this.tree.getModel()).onlyTree() )
		{
			//１つの時はヘッダが邪魔なのでnullにする
			TableColumnModel colmodel = getColumnModel();
			// In tree-only mode the header is removed when the first column's header text is
			// empty.
			if ( colmodel.getColumn(0).getHeaderValue().toString().equals("") ) 
			{
				this.setTableHeader(null);
			}
			// A second column in tree-only mode is pinned to 1 pixel, so it takes no visible
			// space.
			if ( colmodel.getColumnCount() == 2 )
			{
				//ツリーを表示するための仮の項目
				TableColumn c = colmodel.getColumn(1);
				c.setWidth(1);
				c.setMinWidth(1);
				c.setMaxWidth(1);
			}
		}
		else if ( clearColumnsWidth )
		{
			//カラム幅指定
			Enumeration columns2 = this.getTableHeader().getColumnModel().getColumns();
			// Records the position of the column whose trimmed identifier is "File name". If
			// several match, the last one wins.
			int index = 0;
			while(columns2.hasMoreElements())
			{
			    TableColumn column = (TableColumn) columns2.nextElement();
			    if ( column.getIdentifier().toString().trim().equals( "File name" ) )
			    {
			    	this.htt_model.setFilenameColumn(index);
			    }
			    ++index;
			}
			initColumnWidth();
		}
		// The header may have been removed above, so these settings apply only when one is
		// present.
		if ( this.getTableHeader() != null )
		{
			this.getTableHeader().setReorderingAllowed(false);
			this.getTableHeader().setResizingAllowed(true);
		}
	}

	/**
	 * Splits the parent's width 60/40 between the tree column and the rest. At least two columns
	 * are required, because with one the division by cCount-1 throws ArithmeticException.
	 */
	private void initColumnWidth()
	{
		//ツリー部の幅60%、それ以外の幅40%とする
		int maxwidth = parent.getSize().width;
		TableColumnModel	col_model = getColumnModel();
		int cCount = col_model.getColumnCount();
		
		// Example: width 1009 with 6 columns gives tree 605, others (1009-605)/5 = 80, and
		// remainder 404-400 = 4.
		int width = (int)Math.round(maxwidth * 0.6d);
		int other1ColsWidth = (maxwidth - width) / (cCount-1);
		int rem = maxwidth - width - other1ColsWidth * (cCount-1);
		
		if ( rem < 0 )
		{
			rem = 0;
		}
		col_model.getColumn(0).setPreferredWidth(width);

		// Sets the tree component's own width as well, so it matches column 0 before the table
		// lays out again.
		Rectangle bounds = tree.getBounds();
		bounds.width = width;
		tree.setBounds( bounds );
		
		for ( int i = 1 ; i < cCount ; ++i )
		{
			TableColumn column = col_model.getColumn(i);
			int w = other1ColsWidth;
			// An extra pixel goes to column i only while i < rem-1. With rem 4 from the example
			// above, columns 1 and 2 get 81 and columns 3 to 5 get 80.
			if ( i < (rem -1) )
			{
				//余りを最初の列から１ピクセルずつあてる。
				++w;
			}
			column.setPreferredWidth(w);
			column.setWidth(w);
		}
	}
	
	/***************************************************************************
	 * 	指定したカラム（ツリー部）がファイル名部分を表示しているか
	 **************************************************************************/
	public boolean isFilenameColumn(int column)
	{
		// Returns false until a model has been set.
		if ( this.htt_model == null )
		{
			return false;
		}
		return htt_model.isFilenameColumn(column);
	}
	
	/***************************************************************************
	 * 	指定したカラムが結合カラムか
	 **************************************************************************/
	public boolean isJoinColumn(int column)
	{
		// Returns false until a model has been set.
		if ( this.htt_model == null )
		{
			return false;
		}
		return htt_model.isJoinColumn(column);
	}
	
	//---------------------------------------------------------------------
	// javax.swing.JTable.isCellSelected(int row,int column)
	//---------------------------------------------------------------------
	@Override
	public boolean isCellSelected(int row,int column)
	{
		// Columns after 0 follow the table's row selection, while column 0, the tree, reports the
		// tree's own selection. This relies on the tree being column 0.
		if (column > 0)
			return isRowSelected(row);
		if ( tree != null )
		{
			return tree.isRowSelected(row);
		}
		return false;
	}
	
	//---------------------------------------------------------------------
	// javax.swing.JTable.setGridColor(Color color)
	//---------------------------------------------------------------------
	@Override
	public void setGridColor(Color color)
	{
		super.setGridColor(color);
		// Rebuilds the 1-pixel right-edge border in the grid color. The renderers receive it only
		// in setTreeTableModel, so a later color change shows after the next model switch.
		border = new MatteBorder(0, 0, 0, 1, getGridColor());
	}

	@Override
	public int getEditingRow()
	{
		// Reports no editing row while the tree column is being edited, so the table UI keeps
		// painting the tree renderer in that cell.
		return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		// Stretches to the viewport unless the viewport is narrower than the preferred width minus
		// 10. For example, viewport 500 and preferred 520 gives 500 < 510, so false and horizontal
		// scrolling.
		Container parent = getParent();
		if (parent instanceof JViewport)
		{
			if (parent.getWidth() < getPreferredSize().width - 10)
			{
				return(false);
			}
		}
		
		return(true);
	}

	/***************************************************************************
	 * 指定したノードを選択する。nullの場合は選択を解除する。
	 **************************************************************************/
	public void selectNode(HierTreeTableNode node)
	{
		if ( node == null )
		{
			getSelectionModel().clearSelection();
			return;
		}
		// The row comes from the tree's current layout, so the node's ancestors must be expanded
		// for it to have a row.
		selectRow(node2row(node));
	}
	/***************************************************************************
	 * 指定したノードの行番号を返す。
	 **************************************************************************/
	public int node2row(HierTreeTableNode node)
	{
		// JTree returns -1 when the path is not visible, for example under a collapsed ancestor.
		TreePath path = node.getTreePath();
		return tree.getRowForPath(path);
	}
	/***************************************************************************
	 * 指定した行のノードを返す。
	 **************************************************************************/
	public HierTreeTableNode row2node(int row)
	{
		// The adapter maps table rows to nodes, so the index is the same one the table selection
		// uses.
		return (HierTreeTableNode)htt_model.getTreeTableModelAdapter().nodeForRow(row);
	}
	
	/***************************************************************************
	 * 指定したノードを開く。
	 **************************************************************************/
	public void expandNode(JTree tree, HierTreeTableNode node)
	{
		// Works on the tree passed in, not the field, so any JTree holding the node's path can be
		// used.
		TreePath path = node.getTreePath();
		tree.expandPath(path);
	}
	
	/***************************************************************************
	 * 指定したノードを閉じる。ルートノードは常に開く。
	 **************************************************************************/
	public void collapseNode(JTree tree, HierTreeTableNode node)
	{
		TreePath path = node.getTreePath();
		
		// Collapsing the root is turned into an expand, so the root stays open.
		if ( tree.getModel().getRoot().equals(node) )
		{
			//トップノードは常に開く
			tree.expandPath( path );
		}
		else
		{
			tree.collapsePath( path );
		}
	}
	
	/***************************************************************************
	 * 指定したノードまで、親ノードツリーが開かれる。
	 * 
	 * tree		対象となるJTree
	 * node		基準ノード
	 **************************************************************************/
	protected void expandUntilNode(JTree tree, HierTreeTableNode node)
	{
		// Recurses upward, expanding the parent first and then each further ancestor up to the
		// root.
		HierTreeTableNode	parent = node.getParent();
		
		if (parent == null)
		{
			return;
		}

		expandNode(tree, parent);
		expandUntilNode(tree, parent);
	}

	/***************************************************************************
	 * 指定したレベルまで、ツリーが開かれる。
	 * 
	 * tree		対象となるJTree
	 * start	基準ノード（これ以降のツリーが処理される）。nullの場合は、JTreeのルートノード
	 **************************************************************************/
	protected void expandConstantLevel(final JTree tree
										, final int level
										, HierTreeTableNode start
										, int currentLevel)
	{
		// Example with level 1, starting at the root at level 0: the root's children are expanded,
		// and the recursion at level 1 collapses the grandchildren. The rows then show the
		// children open and the grandchildren closed.
		if (start == null)
			start = (HierTreeTableNode) tree.getModel().getRoot();
		
		if (start.isLeaf())
		{
			return;
		}
		
		Object[] children = start.getChildren();
		
		// Below the target depth, children are opened before descending. At or beyond it, each
		// subtree is handled first and then its root child is closed, so deeper nodes are
		// collapsed before their parents.
		if (currentLevel < level)
		{
			int i;
			for (i = 0; i < children.length; ++i)
				expandNode(tree, (HierTreeTableNode)children[i]);
			for (i = 0; i < children.length; ++i)
				expandConstantLevel(tree, level, (HierTreeTableNode)children[i]
																, currentLevel + 1);
		}
		else
		{
			int i;
			for (i = 0; i < children.length; ++i)
				expandConstantLevel(tree, level, (HierTreeTableNode)children[i]
																, currentLevel + 1);
			for (i = 0; i < children.length; ++i)
				collapseNode(tree, (HierTreeTableNode)children[i]);
		}
	}
	/***************************************************************************
	 * 指定したノードの子ノードを全部閉じる
	 **************************************************************************/
	protected ArrayList collapseAllChildrenSub(JTree tree
											, final HierTreeTableNode start)
	{
		// Returns start followed by each descendant that was expanded when visited. All-children
		// mode is off while start is opened, on during the collapse walk, and reset to off before
		// returning.
		ArrayList removeList = new ArrayList();
		
		removeList.add(start);
		parent.setAllChildrenMode(false); //親ノードを開く
		expandNode(tree, start);
		
		parent.setAllChildrenMode(true);
		collapseAllChildrenSub(tree, start, removeList);
		
		parent.setAllChildrenMode(false);
		return removeList;
	}

	/***************************************************************************
	 * 指定したノードの子ノードを全部閉じる
	 **************************************************************************/
	protected void collapseAllChildrenSub(JTree tree
											, final HierTreeTableNode start
											, ArrayList removeList)
	{
		Object[] children = start.getChildren();
		HierTreeTableNode child = null;
		for (int i = 0; i < children.length; ++i)
		{
			child = (HierTreeTableNode)children[i];
			// Every descendant is visited, including those under collapsed nodes. Expanded ones
			// are collected, and each is closed after its own children, deepest first.
			if ( tree.isExpanded(child.getTreePath()) )
			{
				removeList.add(child);
			}
			collapseAllChildrenSub( tree, child, removeList );
			// Leaves have nothing to collapse, so only inner nodes are closed.
			if ( ! child.isLeaf() )
			{
				collapseNode(tree, child);
			}
		}
	}
	
	/***************************************************************************
	 * 指定したノードの子ノードを全部開く
	 **************************************************************************/
	protected ArrayList expandAllChildrenSub(JTree tree
											, final HierTreeTableNode start)
	{
		// Returns start followed by each descendant that was collapsed when visited and then
		// opened. All-children mode stays on for the whole walk and is off on return.
		ArrayList expandList = new ArrayList();
		
		expandList.add(start);
		parent.setAllChildrenMode(true); //親ノードは開き、全ての子ノードを開く		
		expandNode(tree, start);
		expandAllChildrenSub( tree, start, expandList );
		
		parent.setAllChildrenMode(false);
		return expandList;
	}
	
	/***************************************************************************
	 * 指定したノードの子ノードを全部開く
	 **************************************************************************/
	protected void expandAllChildrenSub(JTree tree
											, final HierTreeTableNode start
											, ArrayList addList)
	{
		Object[] children = start.getChildren();
		HierTreeTableNode child = null;
		for (int i = 0; i < children.length; ++i)
		{
			child = (HierTreeTableNode)children[i];
			// Every descendant is visited, and each collapsed one is added to the list and opened.
			if ( tree.isCollapsed(child.getTreePath()) )
			{
				addList.add(child);
				expandNode(tree, child);
			}
			expandAllChildrenSub( tree, child, addList );
		}
	}

	/***************************************************************************
	 * ListSelectionListenerを上書きし、ツリー側の選択行を合わせる。
	 **************************************************************************/
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// After JTable's own handling, the lead row is copied into the tree's selection. A lead of
		// -1, as after clearing, leaves the tree selection untouched.
		super.valueChanged(e);
		if ( e.getSource() instanceof DefaultListSelectionModel )
		{
			int selRowIndex = ((DefaultListSelectionModel)e.getSource()).getLeadSelectionIndex(); 
			if ( selRowIndex > -1 )
			{
				selectTreeSideRow(selRowIndex);
			}
		}
	}

	/***************************************************************************
	 * JTalbeオブジェクトだけに行選択すると、ツリー側の行が選択されない場合がある。
	 * これは、既に選択行になっている状態から行選択すると、ツリー側の選択ノードが
	 * 変更されないためである。（対処療法的対応）
	 **************************************************************************/
	public void selectRow(int row)
	{
		//ドロップ場所線情報をクリア
		clearInsertLine();
		
		// Both selection models are set explicitly, because the table listener alone may not
		// change the tree selection.
		getSelectionModel().setSelectionInterval(row, row);
		selectTreeSideRow(row);
	}
	
	/***************************************************************************
	 * ツリー側の行を選択する。
	 **************************************************************************/
	public void selectTreeSideRow(int row)
	{
		if ( tree != null )
		{
			// Rows at or beyond the tree's row count are ignored.
			if ( row < tree.getRowCount() )
			{
				if ( tree.getRowCount() > 0 )
				{
					TreePath path = tree.getPathForRow(row);
					tree.getSelectionModel().setSelectionPath(path);
				}
			}
		}
	}

	/***************************************************************************
	 * 空白で区切ったキーワードを長い順に返す。
	 **************************************************************************/
	private String[] parseKeyByWhiteSpace(String keywords)
	{
		ArrayList list = new ArrayList();

		// StringTokenizer splits on space, tab, newline, carriage return and form feed, so runs of
		// blanks yield no extra tokens.
		StringTokenizer tokenizer = new StringTokenizer( keywords );
		while ( tokenizer.hasMoreTokens() )
		{
			String key = tokenizer.nextToken();
			if ( key.length() > 0 ) list.add(key);
		}

		return sortByLengthIsLonger( (String[])list.toArray(new String[list.size()]) );
	}
	
	/***************************************************************************
	 * 最大一致するために文字列長さ順にソートする。長いものから順。
	 * 検索時に長いものが優先するようにする。
	 **************************************************************************/
	private String[] sortByLengthIsLonger(String[] key)
	{
		// Sorts the given array in place and returns that same array. Arrays.sort on objects is
		// stable, so keys of equal length keep their input order.
		Arrays.sort(key, new LengthComparator());
		return key;
	}
	
	class LengthComparator implements Comparator
	{
	    public int compare(Object o1, Object o2)
	    {
	        int len1 = ((String)o1).length();
	        int len2 = ((String)o2).length();
	        // Descending by length. For example, "ab" against "xyz" gives 2 < 3, so the result is
	        // 1 and "xyz" sorts first.
	        return len1 > len2 ? -1 : len1 == len2 ? 0 : 1;
	    }
	}
	
	/***************************************************************************
	 * JTableの最適カラム幅からすべてのカラムを最適化する。
	 **************************************************************************/
	public static void resizeTableColumns(JTable table)
	{
		// Auto-resize is turned off so the computed preferred widths are kept rather than
		// redistributed.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		for (int col=0; col<table.getColumnCount(); col++)
		{
			// getColumn looks up by identifier, so each column's identifier must equal its model
			// name and be unique.
			TableColumn column = table.getColumn(table.getColumnName(col));
			column.setPreferredWidth(determineColumnWidth(column, table.getModel()));
		}
	}
	
	/***************************************************************************
	 *  ヘッダとセルの文字数のうち最大のものから列幅を求める。
	 **************************************************************************/
	public static int determineColumnWidth(TableColumn column, TableModel model)
	{
		// Header characters count 20 pixels and cell characters 30. Example: header "Name" gives
		// 80, a cell "report.txt" gives 300, and the result is 305. The header value must be a
		// String and every cell non-null.
		int width = ((String) column.getHeaderValue()).trim().length();
		width *= 20;
		int maxWidth = width;
		
		int col = column.getModelIndex();
		
		String value = null;
		for (int row=0,rows=model.getRowCount(); row!=rows; row++)
		{
			value = model.getValueAt(row, col).toString().trim();
			width = value.length();
			width *= 30;
			if (width > maxWidth) 
			{
				maxWidth = width;
			}
		}
		return maxWidth + 5;
	}
	
	/***************************************************************************
	 * 選択したノードがドラッグ可能かチェックする。
	 * return true	ドラッグ可能
	 **************************************************************************/
	public boolean canDrag_SelectedRow()
	{
		// Reports the drag flag, which setEditMode turns off outside edit mode and
		// setTreeTableModel turns back on.
		return getDragEnabled();
	}

	/***************************************************************************
	 * JTree構成するモデルを返す。
	 **************************************************************************/
	public HierTreeTableModel getHTTModel()
	{
		return htt_model;
	}
	
	public JTree getTree()
	{
		return tree;
	}	
	
	/***************************************************************************
	 * 編集モードを切替える。編集モードをDnDが可能になる。
	 * 
	 * editMode		true	編集モードをDnDが可能になる。
	 **************************************************************************/
	public void setEditMode(boolean editMode)
	{
		// Does nothing before a model is set.
		if ( tree == null )
		{
			return;
		}

		if ( editMode )
		{
            // One editor, created on first use, edits both the tree column and the string columns.
            // Drops are accepted only while it is active.
            if ( treeEditor == null )
            {
                treeEditor = new TreeTableCellEditor(this);
            }
            this.setDefaultEditor(TreeTableModel.class, treeEditor );
            this.setDefaultEditor(String.class, treeEditor);
			tree.setHTMLEditor(false);
			
			setDragEnabled(true);
			setDropTarget( dropTarget );
		}
		else
		{
			// Restores the tree and the string editor and detaches the drop target.
			this.setDefaultEditor(TreeTableModel.class, tree);
			this.setDefaultEditor(String.class, stringEditor);
			tree.setHTMLEditor(true);
			
			setDragEnabled(false);
			setDropTarget(null);
		}
	}
	
	/***************************************************************************
	 * 選択ノードと同じ階層に新しい項目を追加する。
	 **************************************************************************/
	public void addItem()
	{
		// The new item becomes a sibling of the selection. If nothing is selected, or the root is
		// selected, it becomes a child of the root.
		HierTreeTableNode sel_node = (HierTreeTableNode)tree.getSelectedData();
		HierTreeTableNode root = (HierTreeTableNode)getHTTModel().getRoot();
		HierTreeTableNode parent = null;		
		if ( sel_node == null || sel_node.getParent() == null )
		{
			parent = root;
		}
		else
		{
			parent = sel_node.getParent();	//親ノードを得る。
		}
		
		// For example, with SEQNUM at 3 the label is "New item #3" and SEQNUM becomes 4.
		HierTreeTableNode item = getHTTModel().createNode("New item #" + (SEQNUM++), parent);
		
		getHTTModel().addChildItem(item, parent);		//追加ノードの親ノードを設定。親ノードに対し、ノードツリーを更新)、子ノードを画面に更新
		
		selectNode( item );
		repaint();
        updateUI();
	}
	
	/***************************************************************************
	 * 選択ノードの子に新しい項目を追加する。
	 **************************************************************************/
	public void addChildItem()
	{
		// Without a selection nothing is added.
		HierTreeTableNode sel_node = (HierTreeTableNode)tree.getSelectedData();
		if (sel_node == null)
			return;
		HierTreeTableNode item = getHTTModel().createNode("New item #" + (SEQNUM++), sel_node);

		getHTTModel().addChildItem(item, sel_node);		//追加ノードの親ノードを設定。親ノードに対し、ノードツリーを更新)、子ノードを画面に更新
		
		// The parent is expanded before selecting, because the new child has a row only when its
		// parent is open.
		expandNode(tree, sel_node);
		selectNode( item );
		repaint();
	}
	
	/***************************************************************************
	 * 選択ノードを削除し、近くのノードを選択する。
	 **************************************************************************/
	public void removeItem()
	{
		// The root and an empty selection are ignored. The next node to select is chosen before
		// cutting, because child indexes shift once the node is removed.
		HierTreeTableNode sel_node = (HierTreeTableNode)tree.getSelectedData();
		if ( sel_node == null || sel_node.getParent() == null )
			return;
		HierTreeTableNode parent = sel_node.getParent();	//親ノードを得る。
		int cCount = parent.getChildren().length;
		int idx = getHTTModel().getIndexOfChild(parent, sel_node);
		HierTreeTableNode selectNode = null;
		
		// Example with children a, b, c: removing b (index 1) selects a, and removing a (index 0)
		// selects b. An only child selects its parent, or nothing when the parent is the root.
		if ( cCount == 1 )
		{
			//子が１つの時は、親を選択させる
			if ( getHTTModel().getRoot().equals(parent) )
			{
				//ルートの場合は、排除
				selectNode = null;
			}
			else
			{
				selectNode = parent;
			}
		}
		else if ( idx == 0 )
		{
			//０番目のものが削除された時
			selectNode = (HierTreeTableNode)parent.getChildAt(1);
		}
		else
		{
			selectNode = (HierTreeTableNode)parent.getChildAt(idx - 1);
		}
		cut(sel_node);
		
		if ( selectNode != null )
		{
			selectNode( selectNode );
		}
		
		repaint();
	}

	@Override
	public void paint(Graphics g)
	{
		// The insertion line is drawn after the cells, so it lies on top. It is a 2-pixel blue bar
		// along the bottom edge of the target row, across the component's width.
		super.paint(g);
		
		Rectangle rc = getBounds();
		if ( insertLineRow > -1 )
		{
			//ドロップ先の行の下に線を引く
			Rectangle cell = getCellRect(insertLineRow, 0, true);
			g.setColor(Color.BLUE);
			g.fillRect(0, cell.y + cell.height - 2, rc.width, 2);
		}
	}
	
	public void clearInsertLine()
	{
		// Neither setter repaints, so a change shows on the next paint.
		insertLineRow = -1;
	}
	public void setInsertLine(int row)
	{
		insertLineRow = row;
	}

	public void setDraggedNode(HierTreeTableNode node)
	{
		drugedHierTreeTableNode = node;
	}
	public HierTreeTableNode getDraggedHierTreeTableNode()
	{
		return drugedHierTreeTableNode;
	}
	
	public void copy()
	{
		// Replaces the clipboard with a detached copy of the selected row's node. Without a
		// selection the clipboard is unchanged.
		int row = getSelectedRow();
		if ( row > -1 )
		{
			_clibBoardNode = copy(row2node(row));
		}
	}
	
	public void cut()
	{
		// The removed node itself becomes the clipboard, so paste reinserts that same object.
		int row = getSelectedRow();
		if ( row > -1 )
		{
			HierTreeTableNode copyNode = row2node(row);
			cut(copyNode);
			_clibBoardNode = copyNode;
			updateUI();
		}
	}
	
	public void paste()
	{
		// Needs both a clipboard node and a selected row. The clipboard is not cleared, so it can
		// be pasted again.
		if ( _clibBoardNode == null ) return;
		
		int row = getSelectedRow();
		if ( row > -1 )
		{
			HierTreeTableNode opeNode = row2node(row);
			paste(_clibBoardNode, opeNode);
			//input after expanding Children Nodes that were pasted
			expandAllChildrenSub(tree, _clibBoardNode);
		}
	}
	
	/***************************************************************************
	 * ノードのコピーを実施する
	 **************************************************************************/
	public HierTreeTableNode copy(HierTreeTableNode sel_node)
	{
		if ( sel_node == null )return null;

		// The code dereferences the copy's parent, so the copy must come back attached to one.
		// Removing it there leaves the clipboard holding a node outside the tree.
		HierTreeTableNode dragged = sel_node.copy();		//別のノードにコピー
		dragged.getParent().removeChild(dragged);
		
		return dragged;
	}
	
	/***************************************************************************
	 * ノードのカットを実施する
	 **************************************************************************/
	public void cut(HierTreeTableNode sel_node)
	{
		// Null nodes and the root, which has no parent, are left in place.
		if ( sel_node == null )return ;
		if ( sel_node.getParent() == null )return;
		
		getHTTModel().removeItem(sel_node);
		clearSelection();
		getHierTreeTable().updateUI();
	}
	
	@Override
	public void clearSelection()
	{
		// The tree is null until a model is set. It is repainted so its highlight disappears along
		// with the table's.
		if ( tree != null )
		{
			tree.repaint(); //tree側選択解除
		}
		super.clearSelection();
		repaint(); //table側選択解除
	}

	/***************************************************************************
	 * ノードをペーストする。
	 **************************************************************************/
	public void paste(HierTreeTableNode dragged, HierTreeTableNode opeNode)
	{
		// The model performs the insertion, and the parent then refreshes its buttons and redraws.
		htt_model.paste(dragged, opeNode);
		
		getHierTreeTable().updateButtons();
		getHierTreeTable().updateUI();
	}

	public HierTreeTableNode getClipboardNode()
	{
		return _clibBoardNode;
	}
}
