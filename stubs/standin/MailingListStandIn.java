// Stand-in for the mailing-list service, for tests and runs on 127.0.0.1: an HTTP server answering
// the one call of util/EmailUtil.syncUserinfoToMailchimp (POST /3.0/lists/{list id}/members) for the
// API key and list id it is started with, keeping each subscribed member.
package standin;

import com.dallelin.pogowifi.util.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class MailingListStandIn implements HttpHandler {
	/** The port of pogo.mailchimp.url in the build's test runs. */
	public static final int PORT = 8089;

	private final int wantedPort;
	private final String key, listId;
	private final Map<String, JsonObject> members = new LinkedHashMap<String, JsonObject>();
	private HttpServer server;

	public MailingListStandIn(int port, String key, String listId) {
		this.wantedPort = port;
		this.key = key;
		this.listId = listId;
	}

	/** The member kept for the address (email_address, status, merge_fields.FNAME), or null. */
	public synchronized JsonObject getMember(String email) {
		JsonObject m = members.get(email);
		return m == null ? null : m.deepCopy();
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		String[] user = auth == null || !auth.startsWith("Basic ") ? new String[0]
				: new String(Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8").split(":", 2);
		JsonObject reply = new JsonObject();
		int status;
		try {
			synchronized (this) {
				if (user.length != 2 || !user[1].equals(key)) {
					status = 401;
					reply.addProperty("title", "API Key Invalid");
				} else if (!x.getRequestMethod().equals("POST") || !x.getRequestURI().getPath().equals("/3.0/lists/" + listId + "/members")) {
					status = 404;
					reply.addProperty("title", "Resource Not Found");
				} else {
					JsonObject m = new Gson().fromJson(new String(CloudStandIn.readAll(x.getRequestBody()), "UTF-8"), JsonObject.class);
					String email = m.get("email_address").getAsString();
					if (members.containsKey(email)) {
						status = 400;
						reply.addProperty("title", "Member Exists");
					} else {
						members.put(email, m);
						status = 200;
						reply = m.deepCopy();
						reply.addProperty("list_id", listId);
					}
				}
			}
		} catch (RuntimeException e) {
			status = 400;
			reply.addProperty("title", "Invalid Resource");
		}
		byte[] out = reply.toString().getBytes("UTF-8");
		x.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(status, out.length);
		OutputStream os = x.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Runs until killed, for the app's key and list id (Constants). -Dlist.port (default PORT). */
	public static void main(String[] args) throws Exception {
		MailingListStandIn s = new MailingListStandIn(Integer.getInteger("list.port", PORT), Constants.MailChimpApiKey,
				Constants.MailChimpListId);
		s.start();
		System.out.println("mailing-list stand-in on http://127.0.0.1:" + s.server.getAddress().getPort());
		Thread.currentThread().join();
	}
}
