package keg.hier.treetable;

/***************************************************************************
 * 小文字にした検索キーワードを返す。
 **************************************************************************/
public interface IgetLowerdSearchKeyword
{
	public String[] getLowerdSearchKeyword();
}
