/*
 * Stand-in for the web client framework's PersonalizationUtil: a view shows its customization
 * controls while the session is in personalize mode (session attribute PERSONALIZE "TRUE", which the
 * pages set from the request parameter of that name).
 */
package com.adventnet.client.components.util.web;

import com.adventnet.client.view.web.ViewContext;
import javax.servlet.http.HttpServletRequest;

public class PersonalizationUtil {
    public static boolean isCustomizable(HttpServletRequest request, ViewContext viewContext) {
        return "TRUE".equals(request.getSession(true).getAttribute("PERSONALIZE"));
    }
}
