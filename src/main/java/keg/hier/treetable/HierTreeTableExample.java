package keg.hier.treetable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import keg.hier.treetable.model.HierTreeTableModel;

/***************************************************************************
 * 引数のKeGファイル（UTF-8）をウィンドウに表示する例。
 **************************************************************************/
public class HierTreeTableExample
{
	public static void main(String[] args)
	{
		String text;
		try
		{
			text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			System.err.println("Cannot read the KEG file: " + e);
			System.exit(1);
			return;
		}
		HierTreeTableModel htt_model = HierTreeTableModel.createTreeTableModel(args[0], text);
		SwingUtilities.invokeLater(() ->
		{
			JFrame frame = new JFrame(htt_model.getName());
			HierTreeTable hierTreeTable = new HierTreeTable();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(hierTreeTable);
			frame.setSize(1000, 500);
			// 列幅はパネルの幅から決まるので、表示してからモデルを渡す
			frame.setVisible(true);
			hierTreeTable.setTreeTableModel(htt_model);
		});
	}
}
