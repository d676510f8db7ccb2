package jp.calberia.free.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the rank server (rank.example), which can't be had here: its one page that the game
 * calls, rank7_send.php, on loopback. It keeps the scores it is sent (form field sc) per ap and
 * answers the rank of the score sent among them and the id of the new entry, separated by a tab.
 * A post without a score gets 400. The game reaches it through a proxy setting:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Alone: java -cp target/test-classes jp.calberia.free.stubs.RankServer [port]
 */
public class RankServer {
	final Map<String, List<Integer>> m_scores = new HashMap<String, List<Integer>>();
	final HttpServer m_server;

	public RankServer(int port) throws IOException {
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		m_server.createContext("/rank7_send.php", this::send);
		m_server.start();
	}

	public int port() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
	}

	void send(HttpExchange he) throws IOException {
		InputStream is = he.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		is.transferTo(bos);
		Map<String, String> form = new HashMap<String, String>();
		for (String kv : bos.toString("UTF-8").split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		String reply;
		int status = 200;
		try {
			int score = Integer.parseInt(form.get("sc"));
			synchronized (m_scores) {
				List<Integer> scores = m_scores.computeIfAbsent(String.valueOf(form.get("ap")), k -> new ArrayList<Integer>());
				scores.add(score);
				int rank = 1;
				for (int s : scores)
					if (s > score)
						rank++;
				reply = rank + "\t" + scores.size();
			}
		} catch (NumberFormatException e) {
			status = 400;
			reply = "no score";
		}
		byte[] ba = reply.getBytes("UTF-8");
		he.sendResponseHeaders(status, ba.length);
		OutputStream os = he.getResponseBody();
		os.write(ba);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		RankServer rs = new RankServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("rank server stand-in on 127.0.0.1:" + rs.port());
	}
}
