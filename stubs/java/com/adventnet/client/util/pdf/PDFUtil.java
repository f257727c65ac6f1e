/*
 * Stand-in for the web client framework's PDFUtil: renders a report view to PDF with iText. A
 * report view is a ViewConfiguration row with an ACReportView row (THEMECLASS: its PDF theme) and
 * ACReportSection rows (in SECTIONINDEX order, CLASSNAME and METHODNAME of each section, called as
 * method(Object document, HttpServletRequest request, String themeDir) on a new instance of the
 * class). A section adds to the document itself, or gives an element to add (a cell is put in the
 * theme's layout cell first). Before the sections run, the chart data they read from request
 * attributes is set for the request's SCANID as the product computes it (ReportData).
 */
package com.adventnet.client.util.pdf;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class PDFUtil {
    public static void generatePDF(String viewName, HttpServletRequest request, OutputStream out) throws Exception {
        DataObject conf = getReportConfiguration(viewName);
        PDFTheme theme = (PDFTheme) Class.forName((String) conf.getFirstValue("ACReportView", "THEMECLASS")).getDeclaredConstructor().newInstance();
        ReportData.setAttributes(request);
        Document doc = new Document(PageSize.A4, 36, 36, 36, 36);
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        doc.open();
        ViewContext vc = null;
        theme.startPDFDoc(null, vc, doc, writer);
        for (Row section : getSections(conf)) {
            Object result = invoke(section, doc, request, theme.getThemeDir());
            if (result instanceof PdfPCell) {
                PdfPTable table = new PdfPTable(1);
                table.setWidthPercentage(100);
                table.addCell(theme.renderCellToAddInLayout(null, vc, doc, writer, (PdfPCell) result, null));
                doc.add(table);
            } else if (result instanceof Element) {
                doc.add((Element) result);
            }
        }
        theme.endPDFDoc(null, vc, doc, writer);
        doc.close();
    }

    /** The view's configuration rows; fails for a view that is not a report view. */
    public static DataObject getReportConfiguration(String viewName) throws Exception {
        DataObject conf = DataAccess.get(Arrays.asList("ViewConfiguration", "ACReportView", "ACReportSection"),
                new Criteria(new Column("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL));
        if (!conf.containsTable("ACReportView")) {
            throw new IllegalArgumentException("No report view " + viewName);
        }
        return conf;
    }

    public static List<Row> getSections(DataObject conf) throws Exception {
        List<Row> sections = new ArrayList<>();
        for (Iterator it = conf.getRows("ACReportSection"); it.hasNext();) {
            sections.add((Row) it.next());
        }
        sections.sort(Comparator.comparing(r -> (Integer) r.get("SECTIONINDEX")));
        return sections;
    }

    /** Calls the section's method with the document or page writer; gives what it returns. */
    public static Object invoke(Row section, Object target, HttpServletRequest request, String themeDir) throws Exception {
        Class<?> c = Class.forName((String) section.get("CLASSNAME"));
        Method m = c.getMethod((String) section.get("METHODNAME"), Object.class, HttpServletRequest.class, String.class);
        try {
            return m.invoke(c.getDeclaredConstructor().newInstance(), target, request, themeDir);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
