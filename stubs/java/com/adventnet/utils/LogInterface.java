/*
 * Stand-in for the in-house API's LogInterface: a log client gets error, output and debug messages.
 */
package com.adventnet.utils;

public interface LogInterface {
    void err(String message);

    void out(String message);

    void dbg(String message);
}
