/*
 * Stand-in for the in-house notification provider behind NotificationConnectionFactory: it takes
 * message selectors with a "SYNC;" prefix; this hands every call on to the broker's factory and
 * passes on the selector that follows the prefix. Like the provider, it delivers to listeners
 * without a start() call: a connection it makes is started at once.
 */
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.jms.Connection;
import javax.jms.Session;

public class SyncSelectors {

    public static Object wrap(Object target) {
        Set<Class<?>> types = new LinkedHashSet<>();
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            types.addAll(Arrays.asList(c.getInterfaces()));
        }
        return Proxy.newProxyInstance(SyncSelectors.class.getClassLoader(), types.toArray(new Class<?>[0]), (proxy, m, args) -> {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof String && ((String) args[i]).startsWith("SYNC;")) {
                        args[i] = ((String) args[i]).substring("SYNC;".length());
                    }
                }
            }
            Object result;
            try {
                result = m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof Connection) {
                ((Connection) result).start();
            }
            return result instanceof Connection || result instanceof Session ? wrap(result) : result;
        });
    }
}
