/*
 * Stand-in for the web client framework's showView tag: shows a child view inside the current page.
 * For the view's configured page it sets VIEW_CTX (the child's context) and THEME_DIR, includes the
 * page with the view parameters (a query string such as "showall=false") in a container named after
 * the view, and gives the including page its own VIEW_CTX back.
 */
package com.adventnet.client.view.web;

import com.adventnet.client.themes.web.ThemesAPI;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ShowViewTag extends TagSupport {
    private String viewName;
    private String viewParams;

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public void setViewParams(String viewParams) {
        this.viewParams = viewParams;
    }

    public int doStartTag() {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        Object parent = request.getAttribute("VIEW_CTX");
        try {
            String url = ViewController.getViewURL(viewName);
            if (url == null) {
                throw new JspException("No view " + viewName);
            }
            request.setAttribute("VIEW_CTX", ViewContext.getViewContext(viewName, viewName, request));
            request.setAttribute("THEME_DIR", ThemesAPI.getThemeDirForRequest(request));
            JspWriter out = pageContext.getOut();
            out.write("<div id=\"" + viewName + "_CT\">");
            pageContext.include(viewParams == null ? url : url + "?" + viewParams);
            out.write("</div>");
        } catch (JspException e) {
            throw e;
        } catch (Exception e) {
            throw new JspException(e);
        } finally {
            request.setAttribute("VIEW_CTX", parent);
        }
        return EVAL_PAGE;
    }
}
