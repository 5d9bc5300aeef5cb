// Stand-in for the tracker relay server (a server that passes commands on to trackers, not
// rebuilt here; see README). Run with `java stubs/TrackerServer.java`: it listens on
// 127.0.0.1:31200, prints each line the app sends, and sends each line typed on standard input
// to the newest connection.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TrackerServer {
    private static volatile PrintWriter newest;

    public static void main(String[] args) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 31200));
        System.out.println("listening on " + server.getLocalSocketAddress());

        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    System.out.println("app connected from " + socket.getRemoteSocketAddress());
                    newest = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                    new Thread(() -> printLines(socket)).start();
                } catch (IOException e) {
                    System.out.println("accept failed: " + e);
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();

        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null) {
            PrintWriter out = newest;
            if (out == null) {
                System.out.println("no app connected");
            } else {
                out.println(line);
                System.out.println("sent: " + line);
            }
        }
        server.close();
    }

    private static void printLines(Socket socket) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty()) {
                    System.out.println("app: " + line.trim());
                }
            }
        } catch (IOException e) {
            System.out.println("connection ended: " + e.getMessage());
            return;
        }
        System.out.println("app closed its connection");
    }
}
