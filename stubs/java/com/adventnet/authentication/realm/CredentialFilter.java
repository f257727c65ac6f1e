/*
 * Stand-in for the framework's sign-in filter: for a signed-in request it sets the user's
 * credential (AaaUser USER_ID and LOGINNAME) as the thread's (AuthUtil) while the request runs.
 */
package com.adventnet.authentication.realm;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.persistence.Row;
import java.io.IOException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class CredentialFilter implements Filter {
    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        java.security.Principal user = ((HttpServletRequest) request).getUserPrincipal();
        Row row = user == null ? null : UserRealm.user(user.getName());
        AuthUtil.setUserCredential(row == null ? null : new Credential((Long) row.get("USER_ID"), user.getName()));
        try {
            chain.doFilter(request, response);
        } finally {
            AuthUtil.setUserCredential(null);
        }
    }

    public void destroy() {
    }
}
