/*
 * Stand-in for the web client framework's PDF servlet, mapped to *.pdf: /<view>.pdf sends the
 * report view rendered by PDFUtil for the request's parameters.
 */
package com.adventnet.client.util.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFServlet extends HttpServlet {
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String path = request.getServletPath();
        String viewName = path.substring(path.lastIndexOf('/') + 1, path.length() - ".pdf".length());
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try {
            PDFUtil.generatePDF(viewName, request, pdf);
        } catch (IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            return;
        } catch (Exception e) {
            throw new ServletException(e);
        }
        response.setContentType("application/pdf");
        response.setContentLength(pdf.size());
        pdf.writeTo(response.getOutputStream());
    }
}
