/* Stand-in for the persistence framework's Operation: message properties the current thread's next writes carry on their topic/DataModelTopic notice. */
package com.adventnet.persistence.internal;

import java.util.HashMap;
import java.util.Map;

public class Operation {
    private static final ThreadLocal<Map<String, Object>> PROPERTIES = ThreadLocal.withInitial(HashMap::new);

    private Operation() {
    }

    public static void addMessageProperty(String name, Object value) {
        PROPERTIES.get().put(name, value);
    }

    /** The properties set on this thread (the notice's sender reads them). */
    public static Map<String, Object> getMessageProperties() {
        return new HashMap<>(PROPERTIES.get());
    }
}
