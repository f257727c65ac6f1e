/*
 * Stand-in for the web client framework's StateAPI: the client's view states (ViewContext's state
 * in the session) as text, "<view unique id>:<name>=<value>,...;" for each view.
 */
package com.adventnet.client.view.web;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class StateAPI {
    public static String getClientRequestStateAsString(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        StringBuilder state = new StringBuilder();
        if (session != null) {
            for (String name : Collections.list(session.getAttributeNames())) {
                if (name.startsWith("VIEW_STATE_")) {
                    Map<?, ?> values = (Map<?, ?>) session.getAttribute(name);
                    synchronized (values) {
                        state.append(name.substring("VIEW_STATE_".length())).append(':');
                        String sep = "";
                        for (Map.Entry<?, ?> e : new TreeMap<Object, Object>(values).entrySet()) {
                            state.append(sep).append(e.getKey()).append('=').append(e.getValue());
                            sep = ",";
                        }
                        state.append(';');
                    }
                }
            }
        }
        return state.toString();
    }
}
