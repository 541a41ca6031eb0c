/*
 * Stand-in for the app's chat server, which can't be had here: TCP on this machine, one JSON
 * object a line. A client first says who it is ({"type":"login","uid":N,"uname":"..."}); each
 * "say" it sends then goes to every connection of its "to_uid", with the sender's "from_uid"
 * and "from_uname" and the server's "time" (seconds) added.
 */
package server;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer {
    /** The port that the app's chat_port names. */
    public static final int PORT = 38562;

    private final Map<Integer, List<PrintWriter>> clients = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    public void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    sockets.add(socket);
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }).start();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            JSONObject login = new JSONObject(in.readLine());
            int uid = login.getInt("uid");
            clients.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(out);
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    JSONObject say = new JSONObject(line);
                    if ("say".equals(say.optString("type"))) {
                        say.put("from_uid", uid).put("from_uname", login.optString("uname"))
                                .put("time", System.currentTimeMillis() / 1000);
                        for (PrintWriter to : clients.getOrDefault(say.getInt("to_uid"), List.of())) {
                            to.println(say);
                        }
                    }
                }
            } finally {
                clients.get(uid).remove(out);
                sockets.remove(socket);
            }
        } catch (Exception e) {
            // the client went away or spoke badly
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new ChatServer().start(port);
        System.out.println("chat server stand-in on 127.0.0.1:" + port);
    }
}
