package keg.hier.treetable;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableNode;

/***************************************************************************
 * JTreeTableを載せるパネル。検索、階層を開くレベル、全て開く・閉じる、
 * 編集モードと項目の追加・削除・カット・コピー・ペーストの操作を持つ。
 **************************************************************************/
public class HierTreeTable extends JPanel
implements TreeExpansionListener
{
	final JTreeTable		table = new JTreeTable(this);
	final JTextField		searchField = new JTextField(12);
	final JButton			findButton = new JButton("Find");
	final JComboBox			levelBox = new JComboBox();
	final JButton			expandAllButton = new JButton("Expand all");
	final JButton			collapseAllButton = new JButton("Collapse all");
	final JToggleButton		editButton = new JToggleButton("Edit");
	final JButton			addItemButton = new JButton("Add item");
	final JButton			addChildButton = new JButton("Add child");
	final JButton			removeButton = new JButton("Remove");
	final JButton			cutButton = new JButton("Cut");
	final JButton			copyButton = new JButton("Copy");
	final JButton			pasteButton = new JButton("Paste");
	private boolean			allChildrenMode = false;
	private TreePath		keptPath;

	public HierTreeTable()
	{
		super(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		searchField.addActionListener(e -> find());
		toolBar.add(searchField);
		toolBar.add(tool(findButton, e -> find()));
		toolBar.add(new JLabel(" Level "));
		levelBox.addActionListener(e -> expandToLevel());
		toolBar.add(levelBox);
		toolBar.add(tool(expandAllButton, e -> table.expandAllChildrenSub(table.getTree(), selectedOrRoot())));
		toolBar.add(tool(collapseAllButton, e -> table.collapseAllChildrenSub(table.getTree(), selectedOrRoot())));
		toolBar.add(tool(editButton, e -> table.setEditMode(editButton.isSelected())));
		toolBar.add(tool(addItemButton, e -> table.addItem()));
		toolBar.add(tool(addChildButton, e -> table.addChildItem()));
		toolBar.add(tool(removeButton, e -> table.removeItem()));
		toolBar.add(tool(cutButton, e -> table.cut()));
		toolBar.add(tool(copyButton, e -> table.copy()));
		toolBar.add(tool(pasteButton, e -> table.paste()));
		table.getSelectionModel().addListSelectionListener(e -> updateButtons());
		add(toolBar, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		updateButtons();
	}

	/***************************************************************************
	 * ボタンの操作の後にボタンの有効・無効を更新する。
	 **************************************************************************/
	private AbstractButton tool(AbstractButton button, ActionListener action)
	{
		button.addActionListener(e ->
		{
			action.actionPerformed(e);
			updateButtons();
		});
		return button;
	}

	/***************************************************************************
	 * モデルを表に渡し、閲覧モードまたは編集モードで始める。
	 **************************************************************************/
	public void setTreeTableModel(HierTreeTableModel htt_model)
	{
		table.setTreeTableModel(htt_model);
		table.setEditMode(editButton.isSelected());
		updateButtons();
	}

	public String getSearchKeyword()
	{
		return searchField.getText();
	}

	/***************************************************************************
	 * 多くのノードを開閉する間は選択を保たず、終わった時に始めの選択ノードを選ぶ。
	 **************************************************************************/
	public void setAllChildrenMode(boolean allChildrenMode)
	{
		if ( allChildrenMode )
		{
			keptPath = table.getTree().getSelectionPath();
		}
		else
		{
			keepSelection( (keptPath != null) ? keptPath : table.getTree().getSelectionPath() );
			keptPath = null;
		}
		this.allChildrenMode = allChildrenMode;
	}

	/***************************************************************************
	 * 編集モードと選択行とクリップボードに応じてボタンを有効にする。
	 * レベルの選択肢は最も深い階層まで。
	 **************************************************************************/
	public void updateButtons()
	{
		boolean edit = editButton.isSelected();
		boolean selected = table.getSelectedRow() > -1;
		addItemButton.setEnabled(edit);
		addChildButton.setEnabled(edit && selected);
		removeButton.setEnabled(edit && selected);
		cutButton.setEnabled(edit && selected);
		copyButton.setEnabled(selected);
		pasteButton.setEnabled(edit && selected && table.getClipboardNode() != null);

		HierTreeTableModel htt_model = table.getHTTModel();
		int levels = (htt_model == null) ? 0 : htt_model.getDeepestLevel();
		if ( levelBox.getItemCount() != levels )
		{
			Integer[] items = new Integer[levels];
			for ( int i = 0 ; i < levels ; ++i )
			{
				items[i] = i + 1;
			}
			levelBox.setModel(new DefaultComboBoxModel(items));
		}
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		// JPanelのコンストラクタから呼ばれる時は、まだ表が無い
		if ( table != null )
		{
			table.updateUI();
		}
	}

	public void treeExpanded(TreeExpansionEvent event)
	{
		if ( ! allChildrenMode )
		{
			keepSelection(table.getTree().getSelectionPath());
		}
	}

	public void treeCollapsed(TreeExpansionEvent event)
	{
		treeExpanded(event);
	}

	/***************************************************************************
	 * 開閉で行がずれた後も、選択ノード（隠れた時は見える親）を表とツリーで選択する。
	 * 表は開閉の通知で選択を消すので、その前に表の選択行をノードに合わせ（消す時に
	 * ツリーの選択が別の行に移らないように）、全ての通知が済んでから選び直す。
	 **************************************************************************/
	private void keepSelection(TreePath path)
	{
		selectVisible(path);
		SwingUtilities.invokeLater(() ->
		{
			selectVisible(table.getTree().getSelectionPath());
			updateButtons();
		});
	}

	private void selectVisible(TreePath path)
	{
		JTree tree = table.getTree();
		while ( path != null && tree.getRowForPath(path) < 0 )
		{
			path = path.getParentPath();
		}
		if ( path != null )
		{
			table.selectRow(tree.getRowForPath(path));
		}
	}

	private HierTreeTableNode selectedOrRoot()
	{
		int row = table.getSelectedRow();
		return (row > -1) ? table.row2node(row) : (HierTreeTableNode)table.getHTTModel().getRoot();
	}

	/***************************************************************************
	 * 選択行の次に見つかったノードまで開いて選択する。最後の次は最初に戻る。
	 **************************************************************************/
	void find()
	{
		HierTreeTableModel htt_model = table.getHTTModel();
		String[] keywords = table.getLowerdSearchKeyword();
		Object[] found = (keywords.length == 0) ? new Object[0] : htt_model.find(keywords);
		if ( found.length == 0 )
		{
			return;
		}
		// 空のキーワードは全ノードに合うので、表示順（前順）の全ノードが得られる
		List all = Arrays.asList(htt_model.find(new String[0]));
		int row = table.getSelectedRow();
		int from = (row > -1) ? all.indexOf(table.row2node(row)) : -1;
		HierTreeTableNode next = (HierTreeTableNode)found[0];
		for ( int i = found.length - 1 ; i >= 0 && all.indexOf(found[i]) > from ; --i )
		{
			next = (HierTreeTableNode)found[i];
		}
		table.expandUntilNode(table.getTree(), next);
		table.selectNode(next);
		table.scrollRectToVisible(table.getCellRect(table.node2row(next), 0, true));
	}

	/***************************************************************************
	 * 選んだレベル（Aが1）までの階層を見せ、それより下は閉じる。
	 **************************************************************************/
	private void expandToLevel()
	{
		if ( levelBox.getSelectedItem() == null )
		{
			return;
		}
		setAllChildrenMode(true);
		table.expandConstantLevel(table.getTree(), (Integer)levelBox.getSelectedItem() - 1, null, 0);
		setAllChildrenMode(false);
	}
}
