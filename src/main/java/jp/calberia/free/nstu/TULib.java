package jp.calberia.free.nstu;

//----------------------------------------------------------------------
// 汎用関数
public class TULib {
	public static int			RND_type, RND_count;			// 乱数の種と回数
	
	//------------------------------------------------------------------
	// 乱数 0..n-1: the same (RND_type, RND_count) gives the same sequence, and each call moves
	// RND_count on.
	public static int RND_get(int n) {
		int x = RND_type * 0x9E3779B9 + RND_count++ * 0x85EBCA6B;
		x ^= x >>> 16;
		x *= 0x7FEB352D;
		x ^= x >>> 15;
		x *= 0x846CA68B;
		x ^= x >>> 16;
		return (x >>> 1) % n;
	}
}
