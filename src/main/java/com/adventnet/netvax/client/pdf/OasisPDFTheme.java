/*
 * Applies a visual theme to iText PDF reports produced from a servlet view layer. startPDFDoc runs
 * on an open Document to add a banner holding a scaled logo and the generation time, and sets a
 * numbered footer. endPDFDoc appends a notice table. Between those calls, updateThemeAttributes
 * restyles chunks and cells in place according to a style-class string, and
 * renderCellToAddInLayout wraps a cell with padding for layout. The fields fix the fonts, colours
 * and theme directory that the getters return.
 */
package com.adventnet.netvax.client.pdf;

import com.adventnet.client.view.web.ViewContext;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.util.Date;

import javax.servlet.ServletContext;

public class OasisPDFTheme implements PDFThemeExt {
    /**
     * The fonts are created per instance and returned by reference, so any change a caller makes
     * to one persists for that theme object.
     */
    private Font font0 = FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL, Color.BLACK);
    private Font font1 = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, Color.BLACK);

    private Font font2 = FontFactory.getFont(FontFactory.TIMES, 11, Font.NORMAL, Color.BLACK);
    private Font font3 = FontFactory.getFont(FontFactory.TIMES, 10, Font.BOLD, Color.BLACK);
    private Font font4 = FontFactory.getFont(FontFactory.TIMES, 12, Font.BOLD, Color.BLACK);
    private Font warningFont = FontFactory.getFont(FontFactory.TIMES, 10, Font.NORMAL, Color.RED);

    private Color greyBg = new Color(245, 245, 245);
    private Color themeColor = new Color(253, 182, 0);
    private Color white = new Color(255, 255, 255);
    private Color bgColor = new Color(0xF5F5F5);
    private Color borderColor = new Color(0xCCCC99);
    private Color	borderLightColor = new Color(0xE7E7D0);
    private Color titleBgColor = new Color(0xE7E7D0);
    private Color black = new Color(0x000000);
    private Color labelBgColor = new Color(0xF5F5F5);

    /**
     * It must be declared before labelTxtFont and labelHeaderFont, because forward references by
     * simple name in field initialisers do not compile.
     */
    private Color labelTxtColor = new Color(0x000000);
    private Font labelTxtFont = FontFactory.getFont(FontFactory.TIMES, 10, Font.BOLD, labelTxtColor);
    private Font labelHeaderFont = FontFactory.getFont(FontFactory.TIMES, 18, Font.BOLD, labelTxtColor);

    /**
     * getThemeDir is the only reader. The logo in startPDFDoc comes from a literal path under
     * themes/netvax rather than from this value.
     */
    private String themeDir = "themes/iam";

    public OasisPDFTheme() {}

    public void endPDFDoc(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter) {
        try {
            // Four newlines separate the report body from the closing notice.
            doc.add(new Chunk("\n\n\n\n"));
            String conf = "      This report contains confidential information about your network infrastructure and should be treated as such. ExampleCorp's liability on any misuse of this information shall be in accordance to the section 'Limitation of Liability' of the license agreement entered to before using ScanFi.\n\n      This report is generated from the results of the network scan performed at the mentioned time. The results of scans may vary from time to time depending on various operational factors including, but not limited to, the network traffic, systems up, ports open on systems and applications running at the time of the scan.\n\nIf you find any information in this report to be incorrect, please inform us at support@examplecorp.example.";

            // One full-width column holds the notice as a single cell.
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);
            table.getDefaultCell().setBorder(PdfPCell.TOP);
            
            PdfPCell dataCell = new PdfPCell(new Phrase(conf, font0));
            dataCell.setPadding(0);
            dataCell.setBackgroundColor(white);
            dataCell.setBorderWidth(1);
            // Only the top edge is drawn, 1pt wide, so the notice reads as a block under a rule.
            dataCell.setBorder(PdfPCell.TOP);
            dataCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            dataCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            table.addCell(dataCell);

            doc.add(table);
        }
        catch(Exception e) {
            // Exceptions are printed and not rethrown. The method returns normally, and content
            // added before the failure remains.
            e.printStackTrace();
        }
    }

    /**
     * Returns the same cell unchanged, with no boxing. boxType and the contexts are not consulted.
     */
    public Element renderCellInBox(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, PdfPCell cell, String boxType) {
        return (Element)cell;
    }

    public PdfPCell renderCellToAddInLayout(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, PdfPCell cell, String boxType) {

        // Wrapping the cell in a one-column table lets the outer cell's 5pt padding sit outside
        // the original cell's borders.
        PdfPTable tab = new PdfPTable(1);
        tab.addCell(cell);
        tab.setSpacingAfter(0);
        // Zero spacing keeps the nested table tight, so the padding alone sets the gap.
        tab.setSpacingBefore(0);
        tab.setWidthPercentage(100);
        PdfPCell wrapCell = new PdfPCell(tab);
        wrapCell.setPadding(5);
        wrapCell.setBorderWidth(0);
        wrapCell.setBorder(PdfPCell.NO_BORDER);
        return wrapCell;
    }

    public void startPDFDoc(ServletContext sc, ViewContext viewContext, Document doc, PdfWriter pdfWriter) {
	    try {
            pdfWriter.setViewerPreferences(2048);
            // Captured once and printed in the banner.
            Date now = new Date(System.currentTimeMillis());
            // A missing resource makes getResource return null and the image load fail. The catch
            // then skips the banner table and the footer setup below.
            Image logo = Image.getInstance(getClass().getClassLoader().getResource("themes/netvax/images/sc_logo.gif"));

            // 75 percent scaling turns a 120x40 logo into 90x30.
            logo.scalePercent(75);
            Chunk chunk = new Chunk(logo, 0, 0);
  
            // The two columns get equal default widths, so each banner cell takes half the page.
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);

            PdfPCell dataCell = new PdfPCell(new Phrase(chunk));
            dataCell.setBackgroundColor(white);
            // A bottom-only themeColor border on both cells draws one rule beneath the banner.
            dataCell.setBorder(PdfPCell.BOTTOM);
            dataCell.setBorderWidth(1);
            dataCell.setBorderColor(themeColor);
            dataCell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
            dataCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            table.addCell(dataCell);

            Phrase phrase = new Phrase();
            // now.toString prints in "EEE MMM dd HH:mm:ss zzz yyyy" form in the default zone. It
            // uses labelTxtFont, whose colour comes from labelTxtColor.
            phrase.add(new Chunk(" Generated on - " +  now.toString(), labelTxtFont));

            PdfPCell titleCell = new PdfPCell(phrase);
            titleCell.setBackgroundColor(white);
            titleCell.setBorder(PdfPCell.BOTTOM);
            titleCell.setBorderWidth(1);
            titleCell.setBorderColor(themeColor);
            titleCell.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            titleCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            table.addCell(titleCell);

            doc.add(table);

            // iText numbers a footer built from two phrases, inserting the page count between
            // them, for example "Page 12.".
            HeaderFooter footer = new HeaderFooter(new Phrase("Page "),new Phrase("."));
            footer.setAlignment(Element.ALIGN_CENTER);
            doc.setFooter(footer);
	    }
	    catch(Exception e) {
		    e.printStackTrace();
	    }
    }

    /**
     * Calls equals on styleClass, so it must be non-null. Unrecognised styles and other element
     * types pass through unchanged. The same object is returned after mutation. The colours are
     * literals independent of this theme's fields.
     */
    public Element updateThemeAttributes(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, Element el, String styleClass) {
		
	    if(styleClass.equals("tableHeader")) {
			if(el instanceof Chunk) {
				Chunk headerChunk = (Chunk)el;
				Color col = new Color(0x675C41);
				headerChunk.setFont(FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD, col));
            }
			else if(el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell)el;
				// Centred text with 2pt padding distinguishes header cells from the left-aligned,
				// 3pt-padded rows.
				headerCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
				headerCell.setPadding(2);
				headerCell.setBorderWidth(0);
				headerCell.setBorder(PdfPCell.RIGHT | PdfPCell.LEFT | PdfPCell.TOP | PdfPCell.BOTTOM);
				Color col = new Color(0xE1D8C6);
				headerCell.setBackgroundColor(col);
			}
	    }
	    else if(styleClass.equals("evenRow")) {
			if(el instanceof Chunk) {
				Chunk headerChunk = (Chunk)el;
				// With no colour given, this font uses the FontFactory default colour.
				headerChunk.setFont(FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD));
            }
			else if(el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell)el;
				headerCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				headerCell.setPadding(3);
				headerCell.setBorderWidth(0);
				headerCell.setBorder(PdfPCell.NO_BORDER);
				// "FFFFFF" parsed as hex is 16777215, which equals 0xFFFFFF, the same RGB value as
				// white.
				Color col = new Color(Integer.parseInt("FFFFFF", 16));
				headerCell.setBackgroundColor(col);
			}
	    }
	    else if(styleClass.equals("oddRow")) {
			if(el instanceof Chunk) {
			    Chunk headerChunk = (Chunk)el;
			    headerChunk.setFont(FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD));
            }
			else if(el instanceof PdfPCell) {
			    PdfPCell headerCell = (PdfPCell)el;
			    headerCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
			    headerCell.setPadding(3);
			    headerCell.setBorderWidth(0);
			    headerCell.setBorder(PdfPCell.NO_BORDER);
			    // The odd-row tint against white even rows produces striped tables.
			    Color col = new Color(0xF8F5EE);
			    headerCell.setBackgroundColor(col);
            }
	    }
	    else if(styleClass.equals("boxHeader")) {
            if(el instanceof Chunk) {
                Chunk ck = (Chunk)el;
			    // A 13pt bold font makes box headings stand out above 11pt table text.
			    ck.setFont(FontFactory.getFont(FontFactory.HELVETICA, 13, Font.BOLD));
        }
        else if(el instanceof PdfPCell) {
            // Only the border and background change. Padding and alignment are left as the caller
            // set them.
            PdfPCell cell = (PdfPCell)el;
            cell.setBorderWidth(0);
			cell.setBorder(PdfPCell.RIGHT | PdfPCell.LEFT | PdfPCell.TOP | PdfPCell.BOTTOM);
            Color col = new Color(0xE1D8C6);
            cell.setBackgroundColor(col);
        }
	}
	return el;
}

    public Font getFont0() {
	    return font0;
    }

    public Font getFont1() {
	    return font1;
    }

    public Font getFont2() {
	    return font2;
    }

    public Font getFont3() {
	    return font3;
    }

    public Font getFont4() {
	    return font4;
    }

    public Font getWarningFont() {
	    return warningFont;
    }

    public Font getLabelTxtFont() {
	    return labelTxtFont;
    }

    public Font getLabelHeaderFont() {
	    return labelHeaderFont;
    }

    /**
     * Gives the banner rule colour. The lower-case t is part of the method name callers use.
     */
    public Color getthemeColor() {
	    return themeColor;
    }

    public Color getBgColor() {
	    return bgColor;
    }

    public Color getBorderColor() {
	    return borderColor;
    }

    public Color getBorderLightColor() {
	    return borderLightColor;
    }

    public Color getLabelTxtColor() {
	    return labelTxtColor;
    }

    public Color getLabelBgColor() {
	    return labelBgColor;
    }

    public String getThemeDir() {
	    return themeDir;
    }

    public Color getTitleBgColor() {
	    return titleBgColor;
    }

}
