// Stand-in for the WeChat SDK's Base64 (com.tencent.mm.algorithm.Base64); hands on to android.util.Base64.
package com.tencent.mm.algorithm;

public class Base64 {

	public static byte[] decode(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
