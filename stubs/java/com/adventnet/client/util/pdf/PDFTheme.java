/*
 * Stand-in for the web client framework's PDF theme: the callbacks PDFUtil makes while it renders a
 * view to PDF (at the start and the end of the document, for each cell it puts in a box or a layout,
 * and for each element drawn with a style class), and the folder of its images (a class-path
 * folder, given to the report sections).
 */
package com.adventnet.client.util.pdf;

import com.adventnet.client.view.web.ViewContext;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfWriter;
import javax.servlet.ServletContext;

public interface PDFTheme {
    void startPDFDoc(ServletContext sc, ViewContext vc, Document doc, PdfWriter writer);

    void endPDFDoc(ServletContext sc, ViewContext vc, Document doc, PdfWriter writer);

    Element renderCellInBox(ServletContext sc, ViewContext vc, Document doc, PdfWriter writer, PdfPCell cell, String boxType);

    PdfPCell renderCellToAddInLayout(ServletContext sc, ViewContext vc, Document doc, PdfWriter writer, PdfPCell cell, String boxType);

    Element updateThemeAttributes(ServletContext sc, ViewContext vc, Document doc, PdfWriter writer, Element el, String styleClass);

    String getThemeDir();
}
