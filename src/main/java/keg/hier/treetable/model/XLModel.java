package keg.hier.treetable.model;

import java.util.HashMap;
import java.util.StringTokenizer;

// IDごとに結合する値の列．各行は「キー<TAB>値」
public class XLModel {

	private String title;
	private HashMap values = new HashMap();

	public XLModel(String title, String text) {
		this.title = title;
		StringTokenizer stk = new StringTokenizer(text, "\r\n");
		while (stk.hasMoreTokens()) {
			String[] line = stk.nextToken().split("\t", 2);
			if (line.length == 2)
				values.put(line[0].trim(), line[1].trim());
		}
	}

	public String getTitle() {
		return title;
	}

	public String getValue(String key) {
		return (String) values.get(key);
	}
}
