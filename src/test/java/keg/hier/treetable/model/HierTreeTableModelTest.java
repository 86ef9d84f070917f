/*
 * Tests the model alone: parsing KEG-style text into a tree with columns, keyword search, writing
 * the text and tab-separated CSV back out, join columns, and node edits. sample() is also used by
 * the view tests. JUnit builds a new instance per test method, so every test edits its own freshly
 * parsed model. node(...) walks child indexes from the root, so (0, 0, 0) is the first entry under
 * Carbohydrate under Metabolism.
 */
package keg.hier.treetable.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class HierTreeTableModelTest {

	public static HierTreeTableModel sample() throws Exception {
		// The path is resolved against the working directory, so the tests must run from the
		// project root.
		String text = new String(Files.readAllBytes(Paths
				.get("src/test/resources/sample.keg")), StandardCharsets.UTF_8);
		return HierTreeTableModel.createTreeTableModel("sample.keg", text);
	}

	private final HierTreeTableModel model;

	public HierTreeTableModelTest() throws Exception {
		model = sample();
	}

	// the node reached from the root by the child indexes
	private HierTreeTableNode node(int... path) {
		Object node = model.getRoot();
		for (int i : path)
			node = model.getChild(node, i);
		return (HierTreeTableNode) node;
	}

	@Test
	public void parseBuildsTreeColumnsNameAndLinks() {
		assertEquals("Sample metabolism", model.getName());
		assertEquals(3, model.getColumnCount());
		assertEquals("Gene", model.getColumnName(1));
		assertFalse(model.onlyTree());
		assertEquals(2, model.getChildCount(model.getRoot()));
		assertEquals(2, model.getChildCount(node(0, 0)));
		// C back up to A: Genetic information holds Translation
		assertEquals("Translation", model.getValueAt(node(1, 0), 0));
		assertEquals("<a href='http://localhost/entry/X00001'>X00001</a>  HK; hexokinase",
				model.getValueAt(node(0, 0, 0), 0));
		assertEquals("HK1", model.getValueAt(node(0, 0, 0), 1));
		assertEquals("", model.getValueAt(node(0), 2));
		// Three levels, A to C, appear in the sample.
		assertEquals(3, model.getDeepestLevel());

		HierTreeTableModel treeOnly = HierTreeTableModel.createTreeTableModel(
				"t", "+A\tName\nAB\nAfirst<br>line\nAsecond\n");
		assertTrue(treeOnly.onlyTree());
		assertEquals(2, treeOnly.getColumnCount());
		assertEquals(2, treeOnly.getChildCount(treeOnly.getRoot()));
		// Three A lines follow the header, yet the root gets two children and the row count is 2.
		assertEquals(2, treeOnly.getRowNum());
	}

	@Test
	public void findNeedsEveryKeywordOutsideTags() {
		Object[] found = model.find(new String[] { "hexokinase", "hk1" });
		assertEquals(1, found.length);
		assertSame(node(0, 0, 0), found[0]);
		assertEquals(3, model.find(new String[] { "ase" }).length);
		// Every keyword must occur and case is ignored; "localhost" appears only inside the href
		// tag, so it matches nothing.
		assertEquals(0, model.find(new String[] { "localhost" }).length);
	}

	@Test
	public void kegContentReadsBackAndCsv() {
		// The name comes from the content, not from the label passed in, and writing then
		// re-parsing keeps the CSV identical.
		HierTreeTableModel back = HierTreeTableModel.createTreeTableModel(
				"other", model.getKegContent());
		assertEquals("Sample metabolism", back.getName());
		assertEquals(model.toCSVString(), back.toCSVString());
		String[] csv = model.toCSVString().split("\n");
		assertEquals("+C\tName\tGene\tEC", csv[0]);
		// Counting past the header: Metabolism, Carbohydrate, X00001, X00002, Energy, X00003, so
		// index 5 is Energy.
		assertEquals("B\tEnergy", csv[5]);
		assertEquals("C\t<a href='http://localhost/entry/X00003'>X00003</a>  ATP synthase alpha\tATP5A1\t7.1.2.2", csv[6]);
	}

	@Test
	public void joinColumnAddsAndRemoves() {
		model.addJoinColumn(new XLModel("Pathway", "X00001\tglycolysis\nX00003\toxphos\n"));
		assertEquals(4, model.getColumnCount());
		assertEquals("Pathway", model.getColumnName(3));
		// Values are looked up by the entry's leading id; entries without a match show "".
		assertEquals("glycolysis", model.getValueAt(node(0, 0, 0), 3));
		assertEquals("", model.getValueAt(node(0, 0, 1), 3));
		assertFalse(model.isCellEditable(node(0, 0, 0), 3));
		assertTrue(model.isCellEditable(node(0, 0, 0), 2));
		model.removeJoinColumn(0);
		assertEquals(3, model.getColumnCount());
		// After removal, column 3 reads as "".
		assertEquals("7.1.2.2\t", model.getValueAt(node(0, 1, 0), 2) + "\t" + model.getValueAt(node(0, 1, 0), 3));

		HierTreeTableModel treeOnly = HierTreeTableModel.createTreeTableModel(
				"t", "+A\tName\nAX00001 one\n");
		treeOnly.addJoinColumn(new XLModel("Pathway", "X00001\tglycolysis"));
		// A join column turns a tree-only model into a table, and removing it turns it back,
		// leaving an empty column name.
		assertFalse(treeOnly.onlyTree());
		assertEquals("Pathway", treeOnly.getColumnName(1));
		treeOnly.removeJoinColumn(0);
		assertTrue(treeOnly.onlyTree());
		assertEquals("", treeOnly.getColumnName(1));

		HierTreeTableModel noNames = HierTreeTableModel.createTreeTableModel("t", "AX00001 one\n");
		noNames.addJoinColumn(new XLModel("Pathway", "X00001\tglycolysis"));
		Object x1 = noNames.getChild(noNames.getRoot(), 0);
		// Without a header line, the join column becomes column 1 under its own name.
		assertEquals("X00001 one|glycolysis|Pathway", noNames.getValueAt(x1, 0) + "|"
				+ noNames.getValueAt(x1, 1) + "|" + noNames.getColumnName(1));
	}

	@Test
	public void pathsLevelsAndDeepestLevel() {
		HierTreeTableNode x1 = node(0, 0, 0);
		assertSame(x1, model.getNodeWithTreePath(x1.getTreePath()));
		// X00001 sits three child steps below the root and reports level 4.
		assertEquals(4, model.getLevel(x1));
		model.removeItem(node(0));
		// Removing Metabolism leaves only Genetic information and Translation, so the deepest
		// level falls to 2.
		assertEquals(2, model.refreshDeepestLevel());
	}

	@Test
	public void nodeRulesForLeavesCopiesAndRemoval() {
		HierTreeTableNode carbohydrate = node(0, 0);
		HierTreeTableNode x1 = node(0, 0, 0);
		assertTrue(x1.isLeaf());
		// The node createNode returns is not a leaf.
		assertFalse(model.createNode("New item", x1).isLeaf());
		HierTreeTableNode copy = carbohydrate.copy();
		assertSame(node(0), copy.getParent());
		// The copy points at the original's parent, but the parent still has two children, so the
		// copy is not added under it.
		assertEquals(2, model.getChildCount(node(0)));
		assertEquals(x1.toCSVString(), ((HierTreeTableNode) copy.getChildAt(0)).toCSVString());
		carbohydrate.removeChild(x1);
		// Removing a child also clears its parent link.
		assertNull(x1.getParent());
		assertEquals(1, model.getChildCount(carbohydrate));
	}
}
