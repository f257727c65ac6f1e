/*
 * Stand-in for the web client framework's HttpReqWrapper: a request made in the server, with no
 * client behind it, to render a view off-line (a report mailed as PDF): the URI, the parameters
 * (String or String[] values) and the attributes it is given; no headers, session or user.
 */
package com.adventnet.client.view.web;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HttpReqWrapper extends HttpServletRequestWrapper {
    private final String uri;
    private final Map<String, String[]> params = new HashMap<>();
    private final Map<String, Object> attrs;

    public HttpReqWrapper(String uri, Map params, Map attrs) {
        super((HttpServletRequest) Proxy.newProxyInstance(HttpReqWrapper.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null;
                }));
        this.uri = uri;
        for (Object e : params.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            Object v = entry.getValue();
            this.params.put((String) entry.getKey(), v instanceof String[] ? (String[]) v : new String[] {String.valueOf(v)});
        }
        this.attrs = new HashMap<>(attrs);
    }

    public String getRequestURI() {
        return uri;
    }

    public String getContextPath() {
        return "";
    }

    public String getParameter(String name) {
        String[] v = params.get(name);
        return v == null ? null : v[0];
    }

    public String[] getParameterValues(String name) {
        return params.get(name);
    }

    public Map getParameterMap() {
        return Collections.unmodifiableMap(params);
    }

    public Enumeration getParameterNames() {
        return Collections.enumeration(params.keySet());
    }

    public Object getAttribute(String name) {
        return attrs.get(name);
    }

    public void setAttribute(String name, Object value) {
        attrs.put(name, value);
    }

    public void removeAttribute(String name) {
        attrs.remove(name);
    }

    public Enumeration getAttributeNames() {
        return Collections.enumeration(attrs.keySet());
    }
}
