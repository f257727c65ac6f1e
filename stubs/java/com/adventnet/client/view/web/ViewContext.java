/*
 * Stand-in for the web client framework's ViewContext: one shown view (its name, unique id and the
 * id of the view it was shown for) and its view state, which lives in the session under the view's
 * unique id so that a page sees the values it kept at its last request. Its model holds the view's
 * configuration; a table view (one with an ACTableViewConfig row) gets its TableViewModel, the rows
 * of the request's page, a grid or table layout its GridModel or TableLayoutModel, when the context
 * is made.
 */
package com.adventnet.client.view.web;

import com.adventnet.client.components.layout.grid.web.GridModel;
import com.adventnet.client.components.layout.table.web.TableLayoutModel;
import com.adventnet.client.components.table.web.TableViewModel;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ViewContext {
    private final String viewName;
    private final String uniqueId;
    private final String referenceId;
    private final Map<String, Object> state;
    private WebViewModel model;
    private Object viewModel;
    private ViewContext parent;

    private ViewContext(String viewName, String uniqueId, String referenceId, Map<String, Object> state) {
        this.viewName = viewName;
        this.uniqueId = uniqueId;
        this.referenceId = referenceId;
        this.state = state;
    }

    /** The context of the view under the unique id, with the state kept in the request's session. */
    @SuppressWarnings("unchecked")
    public static ViewContext getViewContext(String viewName, String uniqueId, HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        String key = "VIEW_STATE_" + uniqueId;
        Map<String, Object> state;
        synchronized (session) {
            state = (Map<String, Object>) session.getAttribute(key);
            if (state == null) {
                state = new HashMap<>();
                session.setAttribute(key, state);
            }
        }
        ViewContext parent = (ViewContext) request.getAttribute("VIEW_CTX");
        ViewContext ctx = new ViewContext(viewName, uniqueId, parent == null ? uniqueId : parent.getUniqueId(), state);
        ctx.parent = parent;
        try {
            ctx.model = new WebViewModel(viewName);
            if (ctx.model.getViewConfiguration().containsTable("ACTableViewConfig")) {
                ctx.viewModel = new TableViewModel(ctx, request);
            } else if (ctx.model.getViewConfiguration().containsTable("ACGridLayoutConfig")) {
                ctx.viewModel = new GridModel(ctx.model.getViewConfiguration());
            } else if (ctx.model.getViewConfiguration().containsTable("ACTableLayoutChildConfig")) {
                ctx.viewModel = new TableLayoutModel(ctx.model.getViewConfiguration(), request);
            }
        } catch (Exception e) {
            throw new IllegalStateException("View " + viewName + ": " + e, e);
        }
        return ctx;
    }

    public WebViewModel getModel() {
        return model;
    }

    public Object getViewModel() {
        return viewModel;
    }

    /** The context of the view this one is shown in, or null. */
    public ViewContext getParentContext() {
        return parent;
    }

    /** The view's title (ViewConfiguration TITLE). */
    public String getTitle() {
        try {
            return (String) model.getViewConfiguration().getFirstValue("ViewConfiguration", "TITLE");
        } catch (com.adventnet.persistence.DataAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getViewName() {
        return viewName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public Object getStateParameter(String name) {
        synchronized (state) {
            return state.get(name);
        }
    }

    public void setStateParameter(String name, Object value) {
        synchronized (state) {
            state.put(name, value);
        }
    }
}
