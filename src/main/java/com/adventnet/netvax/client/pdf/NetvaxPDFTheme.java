/*
 * Applies a visual theme to iText PDF reports produced from a servlet view layer. startPDFDoc runs
 * on an open Document and adds a two-column banner and a page-number footer. endPDFDoc appends a
 * bordered notice after the report body. Between those two calls, the caller passes chunks and
 * cells through updateThemeAttributes, which restyles them in place by style class, and through
 * renderCellToAddInLayout, which pads a cell inside a borderless wrapper. The fields hold fonts,
 * colours and a theme directory, and the getters return them as they are.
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

public class NetvaxPDFTheme implements PDFThemeExt {
    /**
     * Each font is built once per theme instance. The getters return these same objects, so a
     * caller that changes one changes it for every later use through this theme.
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
    private Color bgColor = new Color(0xF9F5EF);
    private Color borderColor = new Color(0xB9A987);
    private Color borderLightColor = new Color(0xECE6DB);
    private Color titleBgColor = new Color(0xE2D6BC);
    private Color black = new Color(0x000000);
    private Color labelBgColor = new Color(0xF9F5EF);

    /**
     * This field must stay above the two fonts that use it, because a field initialiser cannot
     * refer by simple name to a field declared later, and moving it lower would not compile.
     */
    private Color labelTxtColor = new Color(0x745A3C); 
    private Font labelTxtFont = FontFactory.getFont(FontFactory.TIMES, 10, Font.BOLD, labelTxtColor);
    private Font labelHeaderFont = FontFactory.getFont(FontFactory.TIMES, 18, Font.BOLD, labelTxtColor);

    /**
     * Only getThemeDir reads this value; startPDFDoc loads its logo from a literal path instead.
     */
    private String themeDir = "themes/netvax";

    public NetvaxPDFTheme() {}

    public void endPDFDoc(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter) {
        try {
            // Four line breaks leave a gap between the last report content and the notice.
            doc.add(new Chunk("\n\n\n\n"));
            String conf = "      This report contains confidential information about your network infrastructure and should be treated as such. ExampleCorp's liability on any misuse of this information shall be in accordance to the section 'Limitation of Liability' of the license agreement entered to before using ScanFi.\n\n      This report is generated from the results of the network scan performed at the mentioned time. The results of scans may vary from time to time depending on various operational factors including, but not limited to, the network traffic, systems up, ports open on systems and applications running at the time of the scan.\n\nIf you find any information in this report to be incorrect, please inform us at support@examplecorp.example.";

            // A one-column, full-width table lets the notice span the page with a rule across its
            // top.
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);
            table.getDefaultCell().setBorder(PdfPCell.TOP);
            
            PdfPCell dataCell = new PdfPCell(new Phrase(conf, font0));
            dataCell.setPadding(0);
            dataCell.setBackgroundColor(white);
            dataCell.setBorderWidth(1);
            // With border width 1 and only TOP set, the notice gets a single 1pt line above it and
            // no side or bottom lines.
            dataCell.setBorder(PdfPCell.TOP);
            dataCell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
            dataCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            table.addCell(dataCell);

            doc.add(table);
        }
        catch(Exception e) {
            // Any failure here, such as adding to a closed document, is printed and swallowed. The
            // caller carries on, and anything already added stays in the document.
            e.printStackTrace();
        }
    }

    /**
     * Returns the cell unchanged and ignores boxType and the contexts. The cast holds because
     * PdfPCell is an iText Element.
     */
    public Element renderCellInBox(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, PdfPCell cell, String boxType) {
        return (Element)cell;
    }

    public PdfPCell renderCellToAddInLayout(ServletContext sc, ViewContext vc, Document doc, PdfWriter pdfWriter, PdfPCell cell, String boxType) {

        // Nests the caller's cell in a single-column table, so the wrapper's padding surrounds the
        // cell's own border and background.
        PdfPTable tab = new PdfPTable(1);
        tab.addCell(cell);
        tab.setSpacingAfter(0);
        tab.setSpacingBefore(0);
        tab.setWidthPercentage(100);
        // Zero spacing before and after keeps the nested table from adding gaps, so only the 5pt
        // wrapper padding separates boxes in the layout.
        PdfPCell wrapCell = new PdfPCell(tab);
        wrapCell.setPadding(5);
        wrapCell.setBorderWidth(0);
        wrapCell.setBorder(PdfPCell.NO_BORDER);
        return wrapCell;
    }

    public void startPDFDoc(ServletContext sc, ViewContext viewContext, Document doc, PdfWriter pdfWriter) {
	    try {
            pdfWriter.setViewerPreferences(2048);
            // The timestamp is taken once and shown in the banner's right cell.
            Date now = new Date(System.currentTimeMillis());
            // If the resource is absent, getResource yields null and the image load fails. The
            // catch block then skips the whole banner and also the footer, since both follow this
            // call.
            Image logo = Image.getInstance(getClass().getClassLoader().getResource("themes/netvax/images/sc_logo.gif"));

            // Scales to 75% of the natural size, so a 200x60 image is drawn at 150x45.
            logo.scalePercent(75);
            Chunk chunk = new Chunk(logo, 0, 0);
  
            // Two columns with default relative widths each get half the page width: the logo on
            // the left and the date on the right.
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);

            PdfPCell dataCell = new PdfPCell(new Phrase(chunk));
            dataCell.setBackgroundColor(white);
            // Both banner cells set only a bottom border in themeColor, which forms one continuous
            // 1pt rule under the banner.
            dataCell.setBorder(PdfPCell.BOTTOM);
            dataCell.setBorderWidth(1);
            dataCell.setBorderColor(themeColor);
            dataCell.setVerticalAlignment(PdfPCell.ALIGN_TOP);
            dataCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            table.addCell(dataCell);

            Phrase phrase = new Phrase();
            // Date.toString uses the pattern "EEE MMM dd HH:mm:ss zzz yyyy" in the JVM's default
            // time zone. The leading space keeps the text off the cell edge.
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

            // A HeaderFooter built from two phrases is numbered, so iText puts the page number
            // between them, giving "Page 3." on the third page.
            HeaderFooter footer = new HeaderFooter(new Phrase("Page "),new Phrase("."));
            footer.setAlignment(Element.ALIGN_CENTER);
            doc.setFooter(footer);
	    }
	    catch(Exception e) {
		    e.printStackTrace();
	    }
    }

    /**
     * styleClass must not be null, because equals is called on it. An unknown style, or an element
     * that is neither a Chunk nor a PdfPCell, is returned untouched. The colours here are
     * literals, not the theme fields, so changing bgColor or borderColor does not alter table
     * styling.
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
				// Header cells are centred with 2pt padding, while body rows below use left
				// alignment and 3pt padding.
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
				// No colour argument is passed, so the FontFactory default colour applies, unlike
				// the tableHeader chunk font.
				headerChunk.setFont(FontFactory.getFont(FontFactory.HELVETICA, 11, Font.BOLD));
            }
			else if(el instanceof PdfPCell) {
				PdfPCell headerCell = (PdfPCell)el;
				headerCell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
				headerCell.setPadding(3);
				headerCell.setBorderWidth(0);
				headerCell.setBorder(PdfPCell.NO_BORDER);
				// Parsing "FFFFFF" in base 16 gives 16777215, that is 0xFFFFFF, the same RGB value
				// as the white field.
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
			    // Odd rows get this tint while even rows stay white, which gives alternating row
			    // banding.
			    Color col = new Color(0xF8F5EE);
			    headerCell.setBackgroundColor(col);
            }
	    }
	    else if(styleClass.equals("boxHeader")) {
            if(el instanceof Chunk) {
                Chunk ck = (Chunk)el;
			    // At 13pt, box headings are larger than the 11pt table headers and rows.
			    ck.setFont(FontFactory.getFont(FontFactory.HELVETICA, 13, Font.BOLD));
        }
        else if(el instanceof PdfPCell) {
            // Unlike the other styles, this branch leaves alignment and padding as the caller set
            // them and changes only border and background.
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
     * Returns the colour used for the banner rule in startPDFDoc. Callers must use the method name
     * exactly as spelled.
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
