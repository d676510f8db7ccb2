/*
 * Builds text windows. create turns a layout asset into one TUText per line, and setIntToStringZ
 * writes numbers into them. put draws each one as bare text, or as a plate when m_bImage is set.
 */
package jp.calberia.free.nstu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

//----------------------------------------------------------------------
// 文字ウィンドウ
public class TUText extends TUWnd {
	/**
	 * This starts false, so a text window is drawn as bare text until it is set.
	 */
	public boolean				m_bImage;							// 画像（プレート）として描く
	
	//------------------------------------------------------------------
	// 生成
	TUText(String text, int size, float x, float y, int color) {
		super(text, size, x, y, color);
	}
	//------------------------------------------------------------------
	// レイアウトを読む: an item a line, "text<TAB>size<TAB>x<TAB>y<TAB>colour"
	public static TUText[] create(String asset) throws IOException {
		ArrayList<TUText> al = new ArrayList<TUText>();
		BufferedReader br = new BufferedReader(new InputStreamReader(TUJLib.openResource(asset), "UTF-8"));
		for (String s; (s = br.readLine()) != null; ) {
			String[] sa = s.split("\t");
			// Every line must carry all five fields. A missing field throws
			// ArrayIndexOutOfBoundsException, and a field that is not a number throws
			// NumberFormatException.
			al.add(new TUText(sa[0], Integer.parseInt(sa[1]), Float.parseFloat(sa[2]), Float.parseFloat(sa[3]), Integer.parseInt(sa[4])));
		}
		br.close();
		return al.toArray(new TUText[al.size()]);
	}
	//------------------------------------------------------------------
	// 数値を 0 詰めで設定する
	public void setIntToStringZ(int v, int digits) {
		String s = Integer.toString(v);
		// Zeros are added on the left until the string is digits long. For example, 7 with 3
		// digits gives 007, while 1234 with 3 digits stays 1234.
		while (s.length() < digits)
			s = "0" + s;
		m_sText = s;
	}
	//------------------------------------------------------------------
	// 描画
	@Override
	void put() {
		put(m_bImage);
	}
}
