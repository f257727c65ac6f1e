/* Stand-in for the application server's ConsoleOut: messages for the operator on the server console. */
package com.adventnet.j2ee.deployment.system;

public class ConsoleOut {
    private ConsoleOut() {
    }

    public static void println(String message) {
        System.out.println(message);
        System.out.flush();
    }
}
