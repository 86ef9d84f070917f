package keg.hier.treetable.model;

// キーワードを全て含むノードを探す
public interface FindAPI {

	public Object[] find(String[] keywords);
}
