/* Stand-in for the tree manager's TreeException. */
package com.adventnet.tree;

public class TreeException extends Exception {
    public TreeException(String message) {
        super(message);
    }

    public TreeException(String message, Throwable cause) {
        super(message, cause);
    }
}
