/*
 * Opens the private files the game saves to and the assets it reads. Every call goes through the
 * activity in ActivityEx.s_aeThis, so none of them can run before that activity's onCreate has set
 * it. Pad n is the file named scratchpad followed by n; for example, pad 3 is scratchpad3.
 */
package jp.calberia.free.nstu;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

import jp.calberia.free.tuar.ActivityEx;

//----------------------------------------------------------------------
// 保存とリソース
public class TUJLib {
	//------------------------------------------------------------------
	// スクラッチパッドを読む: an unwritten pad throws FileNotFoundException
	public static DataInputStream openDataInputStreamScratchPad(int n) throws IOException {
		return new DataInputStream(ActivityEx.s_aeThis.openFileInput("scratchpad" + n));
	}
	//------------------------------------------------------------------
	// スクラッチパッドに書く
	public static DataOutputStream openDataOutputStreamScratchPad(int n) throws IOException {
		// MODE_PRIVATE replaces whatever the pad held before, rather than appending to it.
		return new DataOutputStream(ActivityEx.s_aeThis.openFileOutput("scratchpad" + n, Context.MODE_PRIVATE));
	}
	//------------------------------------------------------------------
	// リソース（assets の中のファイル）を開く
	public static InputStream openResource(String name) throws IOException {
		return ActivityEx.s_aeThis.getAssets().open(name);
	}
}
