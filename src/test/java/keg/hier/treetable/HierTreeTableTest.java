/*
 * Drives the Swing tree-table view end to end over the sample model, through button clicks,
 * synthetic mouse presses and direct calls. Each test then reads back the visible rows, the
 * selection and the model's written-out text. open gives every test a fresh view and fills the
 * four fields, which the helpers share. selected() checks that the tree's lead row and the table's
 * selected row agree. Anything that touches components goes through edt, so work the view posts
 * itself has finished before assertions read state.
 */
package keg.hier.treetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;

import org.junit.Before;
import org.junit.Test;

import keg.hier.treetable.model.HierTreeTableModel;
import keg.hier.treetable.model.HierTreeTableModelTest;
import keg.hier.treetable.model.HierTreeTableNode;
import keg.hier.treetable.model.XLModel;

public class HierTreeTableTest
{
	/**
	 * Refilled by open before each test; table and tree are read from hier only after its
	 * construction on the event thread has returned.
	 */
	private HierTreeTableModel model;
	private HierTreeTable hier;
	private JTreeTable table;
	private JTree tree;

	@Before
	public void open() throws Exception
	{
		model = HierTreeTableModelTest.sample();
		edt(() ->
		{
			hier = new HierTreeTable();
			hier.setSize(1000, 400);
			hier.setTreeTableModel(model);
		});
		table = hier.table;
		tree = table.getTree();
	}

	// runs on the event thread, then lets what it posted run too
	private void edt(Runnable action) throws Exception
	{
		// The event queue is first in, first out, so anything the action posted with invokeLater
		// is queued ahead of this empty runnable and has run once it returns; work posted by that
		// posted work may still be pending.
		SwingUtilities.invokeAndWait(action);
		SwingUtilities.invokeAndWait(() -> {});
	}

	private void click(AbstractButton button) throws Exception
	{
		// A zero hold time makes the press and release happen at once, with no pause on the event
		// thread.
		edt(() -> button.doClick(0));
	}

	private static String word(HierTreeTableNode node)
	{
		// Strips tags, trims, and keeps the text before the first space, so "<a
		// href='...'>X00001</a>  HK; hexokinase" gives "X00001" and "<b>Genetic information</b>"
		// gives "Genetic".
		return node.getValueAt(0).replaceAll("<[^>]*>", "").trim().split(" ")[0];
	}

	// the first word of each visible row
	private String rows()
	{
		ArrayList names = new ArrayList();
		for ( int row = 0 ; row < table.getRowCount() ; ++row )
		{
			names.add(word(table.row2node(row)));
		}
		// An empty table yields "", which removeSelectsTheNeighbour relies on.
		return String.join("|", names);
	}

	// the selected row's first word, checked to be the same in the tree and in the table
	private String selected()
	{
		int row = table.getSelectedRow();
		assertEquals(row, tree.getLeadSelectionRow());
		return (row < 0) ? null : word(table.row2node(row));
	}

	private HierTreeTableNode node(String keyword)
	{
		// Takes the first match and fails with an index error when nothing matches; case is
		// ignored, as "genetic" reaches the Genetic information row.
		return (HierTreeTableNode)model.find(new String[] { keyword })[0];
	}

	private void select(String keyword) throws Exception
	{
		edt(() ->
		{
			// Ancestors are expanded first so the node has a row to select.
			table.expandUntilNode(tree, node(keyword));
			table.selectNode(node(keyword));
		});
	}

	private MouseEvent press(int row, int x, int clicks)
	{
		// The press lands at x, halfway down the row's first-column cell; clicks lets tests tell
		// single from double clicks.
		Rectangle cell = table.getCellRect(row, 0, true);
		return new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK
				, x, cell.y + cell.height / 2, clicks, false, MouseEvent.BUTTON1);
	}

	private int handleX(int row)
	{
		// BasicTreeUI draws the expand handle about one right child indent left of the row's
		// bounds, so this x hits the toggle rather than the text.
		return tree.getRowBounds(row).x - ((BasicTreeUI)tree.getUI()).getRightChildIndent();
	}

	private int textX(int row)
	{
		return tree.getRowBounds(row).x + 10;
	}

	@Test
	public void viewShowsColumnsAndHandlesOpenAndClose() throws Exception
	{
		assertEquals("Metabolism|Genetic", rows());
		assertEquals("Gene", table.getColumnName(1));
		assertEquals(600, table.getColumnModel().getColumn(0).getPreferredWidth());
		assertEquals(200, table.getColumnModel().getColumn(1).getPreferredWidth());
		assertEquals(200, table.getColumnModel().getColumn(2).getPreferredWidth());

		// A press on the handle toggles the row and opens no editor; the same press again folds it
		// back.
		edt(() -> assertFalse(table.editCellAt(0, 0, press(0, handleX(0), 1))));
		assertEquals("Metabolism|Carbohydrate|Energy|Genetic", rows());
		edt(() -> table.editCellAt(0, 0, press(0, handleX(0), 1)));
		assertEquals("Metabolism|Genetic", rows());

		// A model with no + header line shows no table header, and its B line stays hidden under
		// the collapsed A row.
		edt(() -> hier.setTreeTableModel(HierTreeTableModel.createTreeTableModel("t", "Aone\nBtwo\n")));
		assertNull(table.getTableHeader());
		assertEquals("one", rows());
	}

	@Test
	public void expansionKeepsSelectionOutsideAllChildrenMode() throws Exception
	{
		select("genetic");
		edt(() -> table.expandNode(tree, node("metabolism")));
		// Genetic moves from row 1 to row 3, after Metabolism, Carbohydrate and Energy, and the
		// selection follows it.
		assertEquals(3, table.getSelectedRow());
		assertEquals("Genetic", selected());

		edt(() ->
		{
			hier.setAllChildrenMode(true);
			table.expandNode(tree, node("carbohydrate"));
		});
		// In all-children mode the expansion drops the selection; leaving the mode restores it at
		// row 5, since X00001 and X00002 under Carbohydrate are now showing too.
		assertEquals(-1, table.getSelectedRow());
		edt(() -> hier.setAllChildrenMode(false));
		assertEquals("Genetic", selected());
		assertEquals(5, table.getSelectedRow());
	}

	@Test
	public void searchSelectsNextMatchAndWraps() throws Exception
	{
		// "ASE" matches the three entries; each Find click moves to the next one, and the fourth
		// wraps back to X00001.
		edt(() -> hier.searchField.setText("ASE"));
		edt(() -> hier.searchField.postActionEvent());
		assertEquals("X00001", selected());
		click(hier.findButton);
		assertEquals("X00002", selected());
		click(hier.findButton);
		assertEquals("X00003", selected());
		click(hier.findButton);
		assertEquals("X00001", selected());

		edt(() -> hier.searchField.setText("hk1 hexokinase"));
		select("energy");
		// Both keywords match only X00001, which lies before the selected Energy row, so the
		// search wraps to reach it.
		click(hier.findButton);
		assertEquals("X00001", selected());

		// Both empty text and text with no match leave the selection and the expanded rows as they
		// were.
		for ( String nothing : new String[] { "", "zzz" } )
		{
			edt(() -> hier.searchField.setText(nothing));
			String before = rows();
			click(hier.findButton);
			assertEquals("X00001", selected());
			assertEquals(before, rows());
		}
	}

	@Test
	public void renderersHighlightLongestKeywordOutsideTags() throws Exception
	{
		// "hexokinase" wins over the shorter overlapping "HEXO", and "x0000" and "hk" are marked
		// in the text's own case but not inside the href attribute.
		edt(() -> hier.searchField.setText("x0000 HEXO hexokinase hk"));
		select("x00001");
		int row = table.getSelectedRow();
		String mark = "<span style='background-color:#ffff00'>";
		edt(() ->
		{
			JLabel tree_label = (JLabel)tree.getCellRenderer().getTreeCellRendererComponent(
					tree, node("x00001"), false, false, true, row, false);
			assertEquals("<html><a href='http://localhost/entry/X00001'>" + mark + "X0000</span>1</a>  "
					+ mark + "HK</span>; " + mark + "hexokinase</span></html>", tree_label.getText());
			JLabel string_label = (JLabel)table.prepareRenderer(table.getCellRenderer(row, 1), row, 1);
			assertEquals("<html>" + mark + "HK</span>1</html>", string_label.getText());
			// The selected row's string cell takes the table's selection background.
			assertEquals(table.getSelectionBackground(), string_label.getBackground());
		});
	}

	@Test
	public void levelChooserShowsLevelsUpToTheChosenOne() throws Exception
	{
		// One entry per level, matching the sample's deepest level of 3.
		assertEquals(3, hier.levelBox.getItemCount());
		edt(() -> hier.levelBox.setSelectedItem(2));
		assertEquals("Metabolism|Carbohydrate|Energy|Genetic|Translation", rows());
		edt(() -> hier.levelBox.setSelectedItem(1));
		assertEquals("Metabolism|Genetic", rows());
	}

	@Test
	public void expandAllAndCollapseAll() throws Exception
	{
		click(hier.expandAllButton);
		assertEquals("Metabolism|Carbohydrate|X00001|X00002|Energy|X00003|Genetic|Translation", rows());
		select("metabolism");
		click(hier.collapseAllButton);
		// With a row selected, collapsing all still leaves the level-two rows showing and keeps
		// the selection; with none selected, it folds back to the top level.
		assertEquals("Metabolism|Carbohydrate|Energy|Genetic|Translation", rows());
		assertEquals("Metabolism", selected());

		edt(() -> table.clearSelection());
		click(hier.collapseAllButton);
		assertEquals("Metabolism|Genetic", rows());
		edt(() -> table.expandNode(tree, node("metabolism")));
		// Expanding Metabolism afterwards shows only its direct children, so the earlier expanded
		// state below it is gone.
		assertEquals("Metabolism|Carbohydrate|Energy|Genetic", rows());
	}

	@Test
	public void viewModeShowsCellAsReadOnlyHtml() throws Exception
	{
		String before = model.getKegContent();
		select("x00001");
		int row = table.getSelectedRow();
		edt(() ->
		{
			// In view mode one click on the text opens a read-only editor pane holding the cell's
			// HTML.
			assertTrue(table.editCellAt(row, 0, press(row, textX(row), 1)));
			JEditorPane pane = (JEditorPane)((JPanel)table.getEditorComponent()).getComponent(0);
			assertFalse(pane.isEditable());
			assertTrue(pane.getText().contains("hexokinase"));
			assertTrue(table.getCellEditor().stopCellEditing());

			// Column 0 is 600 wide, so x 650 falls in column 1.
			assertTrue(table.editCellAt(row, 1, press(row, 650, 1)));
			assertTrue(((JEditorPane)table.getEditorComponent()).getText().contains("HK1"));
			table.getCellEditor().stopCellEditing();
		});
		// Opening and stopping the editors leaves the model's text unchanged.
		assertEquals(before, model.getKegContent());
	}

	@Test
	public void editModeButtonsFollowSelectionAndClipboard() throws Exception
	{
		assertFalse(hier.addItemButton.isEnabled());
		assertFalse(hier.copyButton.isEnabled());
		click(hier.editButton);
		// Edit mode enables adding a top-level item, but adding a child waits for a selection, and
		// paste waits for a copy.
		assertTrue(hier.addItemButton.isEnabled());
		assertFalse(hier.addChildButton.isEnabled());
		select("energy");
		assertTrue(hier.addChildButton.isEnabled());
		assertTrue(hier.removeButton.isEnabled());
		assertFalse(hier.pasteButton.isEnabled());
		click(hier.copyButton);
		assertTrue(hier.pasteButton.isEnabled());
	}

	@Test
	public void editingACellWritesTheModel() throws Exception
	{
		click(hier.editButton);
		int width = tree.getRowBounds(0).width;
		edt(() ->
		{
			// In edit mode a single click does not start editing; a double click does.
			// postActionEvent then commits the text field's value.
			assertFalse(table.editCellAt(0, 0, press(0, textX(0), 1)));
			assertTrue(table.editCellAt(0, 0, press(0, textX(0), 2)));
			JTextField field = (JTextField)((JPanel)table.getEditorComponent()).getComponent(0);
			field.setText("Energy metabolism");
			field.postActionEvent();
			// Row 1 is still Genetic information; x 900 falls in column 2, which spans 800 to
			// 1000.
			assertTrue(table.editCellAt(1, 2, press(1, 900, 2)));
			((JTextField)table.getEditorComponent()).setText("1.1");
			table.getCellEditor().stopCellEditing();
		});
		assertEquals("Energy metabolism", table.getValueAt(0, 0));
		// The renamed first row's tree bounds grow to fit the longer text.
		assertTrue(tree.getRowBounds(0).width > width);
		assertTrue(model.getKegContent().contains("\nAEnergy metabolism\t\t\n"));
		// The replace only builds the expected line "\nA<b>Genetic information</b>\t\t1.1\n": the
		// markup is kept and the third column holds the new value.
		assertTrue(model.getKegContent().contains("\nAGenetic information</b>\t\t1.1\n".replace("AG", "A<b>G")));

		HierTreeTableModel joined = HierTreeTableModelTest.sample();
		joined.addJoinColumn(new XLModel("Pathway", "Metabolism\tmap"));
		edt(() -> hier.setTreeTableModel(joined));
		assertEquals("map", table.getValueAt(0, 3));
		// Joined columns show the looked-up value but refuse editing, even on a double click.
		edt(() -> assertFalse(table.editCellAt(0, 3, press(0, 990, 2))));
	}

	@Test
	public void addItemAndChildEndSelected() throws Exception
	{
		click(hier.editButton);
		// With nothing selected, adding a child changes nothing.
		click(hier.addChildButton);
		assertEquals("Metabolism|Genetic", rows());
		click(hier.addItemButton);
		assertEquals("Metabolism|Genetic|New", rows());
		assertEquals("New", selected());
		select("translation");
		click(hier.addChildButton);
		assertEquals("Metabolism|Genetic|Translation|New|New", rows());
		// The new child sits at row 3, right under Translation; the earlier top-level item follows
		// it.
		assertEquals(3, table.getSelectedRow());
		assertEquals("New", selected());
		// Written out, the child is a C line indented four spaces under the two-space B line, new
		// items are named with a number, and the content ends with "!".
		assertTrue(model.getKegContent().matches("(?s).*\nB  Translation\t\t\nC    New item #\\d+\t\t\nANew item #\\d+\t\t\n!\n"));
	}

	@Test
	public void removeSelectsTheNeighbour() throws Exception
	{
		click(hier.editButton);
		click(hier.expandAllButton);
		select("x00002");
		click(hier.removeButton);
		// The steps show the order in which a neighbour is picked: the previous sibling, then the
		// next sibling, then the parent, as Carbohydrate gives Energy and Translation gives
		// Genetic.
		assertEquals("X00001", selected());
		click(hier.removeButton);
		assertEquals("Carbohydrate", selected());
		click(hier.removeButton);
		assertEquals("Energy", selected());
		select("translation");
		click(hier.removeButton);
		assertEquals("Genetic", selected());
		click(hier.removeButton);
		click(hier.removeButton);
		assertEquals("", rows());
		assertNull(selected());
		// Only the header line is left, now with level letter A.
		assertEquals("+A\tName\tGene\tEC\n", model.toCSVString());
	}

	@Test
	public void cutCopyAndPaste() throws Exception
	{
		click(hier.editButton);
		String before = model.getKegContent();
		select("translation");
		// A paste before any cut or copy changes nothing.
		edt(() -> table.paste());
		assertEquals(before, model.getKegContent());

		select("carbohydrate");
		click(hier.cutButton);
		assertEquals("Metabolism|Energy|Genetic|Translation", rows());
		select("translation");
		click(hier.pasteButton);
		// The cut Carbohydrate is pasted as a child of the selected Translation, so X00001's
		// grandparent is Translation.
		assertSame(node("translation"), node("x00001").getParent().getParent());
		assertEquals("Metabolism|Energy|Genetic|Translation|Carbohydrate|X00001|X00002", rows());

		select("energy");
		click(hier.copyButton);
		select("genetic");
		click(hier.pasteButton);
		// A copy leaves the original in place, so X00003 now exists twice.
		assertEquals(2, model.find(new String[] { "x00003" }).length);
		// The moved Carbohydrate is written one level deeper, as a C line, and the pasted copy of
		// Energy is appended as Genetic's last child.
		assertTrue(model.getKegContent().contains("\nA<b>Genetic information</b>\t\t\nB  Translation\t\t\nC    Carbohydrate\t\t\n"));
		assertTrue(model.getKegContent().endsWith("\nB  Energy\t\t\nC    <a href='http://localhost/entry/X00003'>X00003</a>  ATP synthase alpha\tATP5A1\t7.1.2.2\n!\n"));
	}

	@Test
	public void dragAndDropMovesUnderTheRowAndRefusesOwnSubtree() throws Exception
	{
		select("x00001");
		// The gesture wraps the table's default drag recognizer and a synthetic press as its
		// trigger.
		DragGestureListener_HierJTreeTable gesture = new DragGestureListener_HierJTreeTable();
		DragGestureEvent start = new DragGestureEvent(DragSource.getDefaultDragSource()
				.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_MOVE, gesture)
				, DnDConstants.ACTION_MOVE, new Point(0, 0), Arrays.asList(press(0, 0, 1)));
		edt(() -> gesture.dragGestureRecognized(start));
		// Outside edit mode a gesture records no dragged node.
		assertNull(table.getDraggedHierTreeTableNode());
		click(hier.editButton);
		edt(() ->
		{
			try
			{
				gesture.dragGestureRecognized(start);
			}
			catch (InvalidDnDOperationException syntheticTrigger)
			{
				// the node is recorded before the drag itself starts
			}
		});
		assertSame(node("x00001"), table.getDraggedHierTreeTableNode());

		click(hier.expandAllButton);
		DropTargetListener_JTreeTable listener = new DropTargetListener_JTreeTable(table);
		int energy = table.node2row(node("energy"));
		Rectangle cell = table.getCellRect(energy, 0, true);
		BufferedImage image = new BufferedImage(1000, 400, BufferedImage.TYPE_INT_RGB);
		edt(() ->
		{
			// Sizing the table to the image makes painting cover the whole area.
			table.setSize(1000, 400);
			listener.dragOver(new DropTargetDragEvent(table.getDropTarget().getDropTargetContext()
					, new Point(100, cell.y + 2), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE));
			table.paint(image.getGraphics());
		});
		// A drag over the Energy row marks it with a blue line along the row's bottom pixel row,
		// sampled at x 800.
		assertEquals(Color.BLUE.getRGB(), image.getRGB(800, cell.y + cell.height - 1));

		edt(() ->
		{
			table.setDraggedNode(node("metabolism"));
			// Drops onto the dragged node itself or into its own subtree are refused; Energy lies
			// under Metabolism.
			assertFalse(listener.dropOnRow(table.node2row(node("metabolism"))));
			table.setDraggedNode(node("metabolism"));
			assertFalse(listener.dropOnRow(energy));
			table.setDraggedNode(node("x00001"));
			assertTrue(listener.dropOnRow(energy));
		});
		assertSame(node("energy"), node("x00001").getParent());
		// X00001 becomes Energy's last child, written after X00003 and before the Genetic line.
		assertTrue(model.getKegContent().contains("7.1.2.2\nC    <a href='http://localhost/entry/X00001'>X00001</a>  HK; hexokinase\tHK1\t2.7.1.1\nA<b>Genetic"));
	}

	@Test
	public void resizeTableColumnsFitsLongestText() throws Exception
	{
		click(hier.expandAllButton);
		JTreeTable.resizeTableColumns(table);
		assertEquals(6 * 30 + 5, table.getColumnModel().getColumn(1).getPreferredWidth());
		assertEquals(7 * 30 + 5, table.getColumnModel().getColumn(2).getPreferredWidth());
		assertNotEquals(JTreeTable.AUTO_RESIZE_NEXT_COLUMN, table.getAutoResizeMode());
	}
}
