/*
 * Stand-in for the in-house CLI API's CLISession: a logged-in command line on a device. open()
 * connects through the transport provider, answers the login and password prompts with the
 * options' LoginName and Password, and waits for the device's prompt; the login prompt seen again
 * means the login failed. send() writes a command and collects the
 * response until the prompt, answering intermediate prompts from the given map.
 */
package com.adventnet.cli;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Logger;

public class CLISession {
    private static boolean debug;

    private final CLIProtocolOptions options;
    private final CLITransportProvider transport;
    private boolean ignoreSpecialCharacters;
    private int keepAliveTimeout = CLIResourceManager.getInstance().getKeepAliveTimeout();
    private String interruptCmd;
    private boolean open;

    public CLISession(CLIProtocolOptions options, CLITransportProvider transport) {
        this.options = options;
        this.transport = transport;
    }

    public static void setDebug(boolean on) { debug = on; }
    public CLIProtocolOptions getCLIProtocolOptions() { return options; }
    public void setIgnoreSpecialCharacters(boolean ignore) { ignoreSpecialCharacters = ignore; }
    public void setKeepAliveTimeout(int seconds) { keepAliveTimeout = seconds; }
    public int getKeepAliveTimeout() { return keepAliveTimeout; }
    public void setInterruptCmd(String cmd) { interruptCmd = cmd; }
    public boolean isOpen() { return open; }

    /** Connects and logs in; IOException with the device's words when the login fails. */
    public synchronized void open(int timeout) throws IOException {
        String device = options.getProperty("RemoteHost", null) + ":" + options.getProperty("RemotePort", "23");
        CLIResourceManager.getInstance().acquire(device);
        try {
            transport.open(options);
            String login = options.getProperty("LoginName", null);
            String loginPrompt = options.getProperty("LoginPrompt", "login:");
            String passwordPrompt = options.getProperty("PasswordPrompt", "Password:");
            if (login != null) {
                read(new String[] {loginPrompt}, timeout);
                write(login + "\r\n");
            }
            String password = options.getProperty("Password", null);
            if (password != null) {
                read(new String[] {passwordPrompt}, timeout);
                write(password + "\r\n");
            }
            String seen = read(new String[] {prompt(), loginPrompt}, timeout);
            if (!seen.trim().endsWith(prompt().trim())) {
                throw new IOException("Login failed for " + login + " on " + device + ": " + seen.trim());
            }
            open = true;
        } catch (IOException | RuntimeException e) {
            transport.close();
            CLIResourceManager.getInstance().release(device);
            throw e;
        }
    }

    /** Sends the command and returns what the device answered up to its prompt (the prompt included). */
    public synchronized String send(String command, String prompt, Map answers, int timeout) throws IOException {
        if (!open) {
            throw new IOException("CLI session is not open");
        }
        write(command);
        String endPrompt = prompt == null ? prompt() : prompt;
        StringBuilder response = new StringBuilder();
        while (true) {
            String[] waitFor = new String[1 + (answers == null ? 0 : answers.size())];
            waitFor[0] = endPrompt;
            int i = 1;
            if (answers != null) {
                for (Object p : answers.keySet()) {
                    waitFor[i++] = (String) p;
                }
            }
            String part = read(waitFor, timeout);
            response.append(part);
            Object answer = null;
            if (answers != null) {
                for (Object p : answers.keySet()) {
                    if (part.endsWith((String) p)) {
                        answer = answers.get(p);
                    }
                }
            }
            if (answer == null) {
                return response.toString();
            }
            write((String) answer);
        }
    }

    public synchronized void close() {
        if (open && interruptCmd != null) {
            try {
                write(interruptCmd);
            } catch (IOException e) {
                // closing anyway
            }
        }
        try {
            transport.close();
        } catch (IOException e) {
            // gone
        }
        if (open) {
            CLIResourceManager.getInstance().release(options.getProperty("RemoteHost", null) + ":" + options.getProperty("RemotePort", "23"));
        }
        open = false;
    }

    private String prompt() {
        return options.getProperty("Prompt", ">");
    }

    private void write(String s) throws IOException {
        if (debug) {
            Logger.getLogger("CLIOUT").fine("CLI sent: " + s);
        }
        OutputStream out = transport.getOutputStream();
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** Reads until the text ends with one of the strings (trailing blanks aside); IOException on timeout. */
    private String read(String[] endings, int timeout) throws IOException {
        InputStream in = transport.getInputStream();
        StringBuilder sb = new StringBuilder();
        long deadline = System.currentTimeMillis() + Math.max(timeout, 1);
        while (true) {
            String text = sb.toString();
            String trimmed = text.replaceAll("[ \\t]+$", "");
            for (String e : endings) {
                if (e != null && !e.trim().isEmpty() && trimmed.endsWith(e.trim())) {
                    return clean(text);
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new SocketTimeoutException("No prompt within " + timeout + " ms; received: " + clean(text));
            }
            if (in.available() > 0) {
                int c = in.read();
                if (c < 0) {
                    throw new IOException("Connection closed by the device; received: " + clean(text));
                }
                sb.append((char) c);
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IOException("interrupted");
                }
            }
        }
    }

    private String clean(String text) {
        String t = text.replace("\r", "");
        return ignoreSpecialCharacters ? t.replaceAll("[^\\n\\t\\x20-\\x7e]", "") : t;
    }
}
