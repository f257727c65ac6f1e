/*
 * Stand-in for the web client framework's view controller, mapped to *.cc: for the view named by the
 * path (/Assets.cc is view Assets) it reads the view's row of ViewConfiguration, builds the
 * ViewContext, sets the request attributes VIEW_CTX and THEME_DIR and includes the view's page
 * (URL) in a container named after the view. ShowViewTag shows a child view the same way. A report
 * view (one with an ACReportView row) is drawn as HTML instead: its sections, in order, write into
 * the page. The custom-view form (CVCreationForm.jsp) gets its attributes, or stores what it posts,
 * through CustomViewForm.
 */
package com.adventnet.client.view.web;

import com.adventnet.client.themes.web.ThemesAPI;
import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.util.pdf.ReportData;
import com.adventnet.persistence.Row;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;
import org.apache.jasper.runtime.JspFactoryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import java.io.IOException;
import java.io.Writer;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewController extends HttpServlet {

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getServletPath();
        String viewName = path.substring(path.lastIndexOf('/') + 1, path.length() - ".cc".length());
        String url = getViewURL(viewName);
        if (url == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No view " + viewName);
            return;
        }
        try {
            if (url.endsWith("/cvtab/CVCreationForm.jsp") && CustomViewForm.handle(request, response)) {
                return;
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }
        response.setContentType("text/html");
        ViewContext ctx = ViewContext.getViewContext(viewName, viewName, request);
        request.setAttribute("VIEW_CTX", ctx);
        request.setAttribute("THEME_DIR", ThemesAPI.getThemeDirForRequest(request));
        // the view categories the personalization pages offer to filter the available views by: the
        // view configuration names none
        request.setAttribute("AvailableGroups", new java.util.ArrayList<String>());
        Writer out = response.getWriter();
        out.write("<div id=\"" + viewName + "_CT\">");
        out.flush();
        if (!writeReport(viewName, request, response)) {
            request.getRequestDispatcher(url).include(request, response);
        }
        response.getWriter().write("</div>");
    }

    /** Writes the report view's sections into a page writer; false for a view that is no report view. */
    private boolean writeReport(String viewName, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        DataObject conf;
        try {
            conf = PDFUtil.getReportConfiguration(viewName);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (Exception e) {
            throw new ServletException(e);
        }
        JspFactory factory = JspFactory.getDefaultFactory() != null ? JspFactory.getDefaultFactory() : new JspFactoryImpl();
        PageContext page = factory.getPageContext(this, request, response, null, true, 8192, true);
        try {
            ReportData.setAttributes(request);
            for (Row section : PDFUtil.getSections(conf)) {
                PDFUtil.invoke(section, page.getOut(), request, (String) request.getAttribute("THEME_DIR"));
            }
            page.getOut().flush();
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            factory.releasePageContext(page);
        }
        return true;
    }

    /** The page of the view, or null for a view the configuration does not name. */
    static String getViewURL(String viewName) throws ServletException {
        try {
            DataObject dobj = DataAccess.get("ViewConfiguration",
                    new Criteria(new Column("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
            return (String) dobj.getFirstValue("ViewConfiguration", "URL");
        } catch (DataAccessException e) {
            throw new ServletException(e);
        }
    }
}
