/*
 * Stand-in for the application server's EJB 2 session-bean container: binds a home under the
 * bean's JNDI name; the home's create() makes the bean, calls setSessionContext and the matching
 * ejbCreate, and returns a proxy for the remote (or local) interface that hands each call to the bean.
 */
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.ejb.SessionBean;
import javax.naming.Context;

public class SessionBeans {

    public static void deploy(Context ctx, String jndiName, Class<?> home, Class<?> beanClass) throws Exception {
        ctx.rebind(jndiName, Proxy.newProxyInstance(home.getClassLoader(), new Class<?>[] {home}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(proxy, m, args, jndiName);
            }
            if (!m.getName().startsWith("create")) {
                throw new UnsupportedOperationException(m.getName() + " on the home of " + jndiName);
            }
            Object bean = beanClass.getDeclaredConstructor().newInstance();
            if (bean instanceof SessionBean) {
                ((SessionBean) bean).setSessionContext(null);
            }
            call(bean, beanClass.getMethod("ejbC" + m.getName().substring(1), m.getParameterTypes()), args);
            return Proxy.newProxyInstance(home.getClassLoader(), new Class<?>[] {m.getReturnType()}, (p, bm, bargs) ->
                    bm.getDeclaringClass() == Object.class ? objectMethod(p, bm, bargs, jndiName)
                            : call(bean, beanClass.getMethod(bm.getName(), bm.getParameterTypes()), bargs));
        }));
    }

    private static Object call(Object bean, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object objectMethod(Object proxy, Method m, Object[] args, String name) {
        switch (m.getName()) {
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            default: return name;
        }
    }
}
