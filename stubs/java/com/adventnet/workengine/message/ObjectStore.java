/* Stand-in for the work engine's ObjectStore: the named values a workflow's tasks share. */
package com.adventnet.workengine.message;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStore implements Serializable {
    private final ConcurrentHashMap<String, Object> objects = new ConcurrentHashMap<>();

    public Object getObject(String name) {
        return objects.get(name);
    }

    public void addObject(String name, Object value) {
        if (value == null) {
            objects.remove(name);
        } else {
            objects.put(name, value);
        }
    }
}
