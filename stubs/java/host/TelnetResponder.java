/*
 * A plain stand-in for a telnet device (for tests and tries): it listens on a localhost port, asks
 * "login:" and "Password:", checks them against its users, then answers each command line from
 * its table (echoing the command, then the answer, then the prompt); "exit" ends the session. A
 * wrong password gets "Login incorrect" and the login prompt again.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TelnetResponder implements AutoCloseable {
    private final ServerSocket server;
    private final Map<String, String> users;
    private final Map<String, String> answers;
    private final String prompt;

    public TelnetResponder(int port, Map<String, String> users, Map<String, String> answers, String prompt) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.users = new ConcurrentHashMap<>(users);
        this.answers = new ConcurrentHashMap<>(answers);
        this.prompt = prompt;
        Thread t = new Thread(this::accept, "telnet responder " + getPort());
        t.setDaemon(true);
        t.start();
    }

    /** Sets the answer to a command (a device whose state changed). */
    public void answer(String command, String text) {
        answers.put(command, text);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "telnet session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            while (true) {
                write(out, "login: ");
                String user = line(in);
                write(out, "Password: ");
                String password = line(in);
                if (user != null && password != null && password.equals(users.get(user))) {
                    break;
                }
                if (user == null || password == null) {
                    return;
                }
                write(out, "\r\nLogin incorrect\r\n");
            }
            write(out, "\r\n" + prompt);
            String command;
            while ((command = line(in)) != null) {
                if (command.equals("exit")) {
                    return;
                }
                String answer = answers.get(command);
                write(out, command + "\r\n" + (answer == null ? "% Unknown command: " + command : answer.replace("\n", "\r\n")) + "\r\n" + prompt);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** A line without its end and telnet option bytes, or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == 255) {
                int verb = in.read();
                if (verb >= 251 && verb <= 254) {
                    in.read();
                }
                continue;
            }
            if (c == '\n') {
                return sb.toString();
            }
            if (c != '\r' && c != 0) {
                sb.append((char) c);
            }
        }
        return null;
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    public void close() throws IOException {
        server.close();
    }
}
