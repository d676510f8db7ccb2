package jp.calberia.free.tudj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//----------------------------------------------------------------------
// 通信
public class DJLibNet {
	//------------------------------------------------------------------
	// POST: params as form data; the reply, or null when it fails. Android allows no network on
	// the main thread, so the request runs on its own thread and this waits for it.
	public static byte[] httpPost(final String url, final String params) {
		final byte[][] ret = new byte[1][];
		Thread th = new Thread(new Runnable() {
			public void run() {
				ret[0] = post(url, params);
			}
		});
		th.start();
		try {
			th.join();
		} catch (InterruptedException e) {}
		return ret[0];
	}
	static byte[] post(String url, String params) {
		try {
			HttpURLConnection huc = (HttpURLConnection)new URL(url).openConnection();
			huc.setDoOutput(true);
			huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = huc.getOutputStream();
			os.write(params.getBytes("UTF-8"));
			os.close();
			if (huc.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = huc.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] ba = new byte[1024];
			for (int n; (n = is.read(ba)) > 0; )
				bos.write(ba, 0, n);
			is.close();
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
