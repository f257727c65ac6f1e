/*
 * Renders the sections of a scan report either as HTML or as PDF: each public section method
 * receives an iText Document or a JspWriter as obj, tests which with instanceof, and then either
 * prints HTML into the writer or builds iText elements. Section inputs come from the
 * HttpServletRequest and from queries through PersistenceHandler and NVCPersistenceUtil, and most
 * sections do nothing when the NOTOGENERATE request attribute is set. Detailed sections write
 * straight into the output through a chain of add* helpers that pass a running Integer id back up.
 * Fonts and colors are instance fields that setFontForPDF replaces, so it must run before elements
 * are built.
 */
package com.adventnet.netvax.client.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netvax.PersistenceHandler;
import com.adventnet.netvax.ScanRidCount;
import com.adventnet.netvax.client.pdf.PDFThemeExt;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Anchor;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Holds no per-report data besides the theme fonts and colors below, so one instance can render
 * several sections in turn; every section method reads these fields at call time, which is why a
 * theme change through setFontForPDF affects only elements built after it.
 */
public class ReportUtil
    {
    /**
     * Default body fonts, all Times in black at the listed sizes; they stay in use unless
     * setFontForPDF swaps them for the theme's fonts, and PDF tables pick among them by role
     * (font11 for values, font11Bold and font12Bold for headings, font10 for result text).
     */
    private Font font10 = FontFactory.getFont( "Times", 10f, Font.NORMAL, Color.BLACK );
    private Font font11 = FontFactory.getFont( "Times", 11f, Font.NORMAL, Color.BLACK );
    private Font font12 = FontFactory.getFont( "Times", 12f, Font.NORMAL, Color.BLACK );
    private Font font11Bold = FontFactory.getFont( "Times", 11f, Font.BOLD, Color.BLACK );
    private Font font12Bold = FontFactory.getFont( "Times", 12f, Font.BOLD, Color.BLACK );

    /**
     * Red font used for the no-vulnerabilities notice in both getRepNoVulFound and the PDF scan
     * summary.
     */
    private Font warningFont = FontFactory.getFont( "Times", 11f, Font.NORMAL, Color.RED );

    private Color greybg = new Color( 245, 245, 245 );
    /**
     * Accent color that addVulList and addGlossary pass to addSeperator as the color of the thin
     * rule drawn under their headings.
     */
    private Color thColor = new Color( 253, 182, 0 );
    /**
     * Used both as a background and as a border color, so a cell whose border color is white shows
     * no visible frame on a white page.
     */
    private Color white = new Color( 255, 255, 255 );

    /**
     * Report palette: repbg fills label and header cells, repborder frames the outer section
     * tables, repborderl frames inner cells and fills the per-host and per-service banner rows,
     * and reptitlebg fills section title cells.
     */
    private Color repbg = new Color( 0xF9F5EF );
    private Color repborder = new Color( 0xB9A987 );
    private Color repborderl = new Color( 0xECE6DB );
    private Color reptitlebg = new Color( 0xE2D6BC );

    private Color black = new Color( 0 );
    /**
     * Background and text colors for the left-hand label column of the two-column summary tables.
     */
    private Color replabelbg = new Color( 0xF9F5EF );
    private Color replabeltxt = new Color( 0x745A3C );

    /**
     * Built from replabeltxt when the instance is created, so a later change to that color field
     * alone would not recolor these fonts; setFontForPDF replaces the fonts and the color
     * together.
     */
    private Font labelTxtFont = FontFactory.getFont( "Times", 11f, Font.BOLD, replabeltxt );
    private Font labelHeaderFont = FontFactory.getFont( "Times", 14f, Font.BOLD, replabeltxt );

    /**
     * Theme directory replaced by setFontForPDF; the section methods each take their own themeDir
     * argument, which shadows this field inside them.
     */
    private String themeDir = "themes/netvax";

    /**
     * Copies every font, color and the theme directory from the given theme object into this
     * instance in one step. Elements already built keep the fonts they were created with, so call
     * this before any section method; an exception from one getter leaves the fields assigned
     * before it changed and the rest as they were.
     */
    public void setFontForPDF( PDFThemeExt thClass ) throws Exception
        {
        this.font10 = thClass.getFont0();
        this.font11 = thClass.getFont1();
        this.font12 = thClass.getFont2();
        this.font11Bold = thClass.getFont3();
        this.font12Bold = thClass.getFont4();
        this.warningFont = thClass.getWarningFont();
        this.labelTxtFont = thClass.getLabelTxtFont();
        this.labelHeaderFont = thClass.getLabelHeaderFont();
        this.thColor = thClass.getthemeColor();
        this.repbg = thClass.getBgColor();
        this.repborder = thClass.getBorderColor();
        this.repborderl = thClass.getBorderLightColor();
        this.reptitlebg = thClass.getTitleBgColor();
        this.replabeltxt = thClass.getLabelTxtColor();
        this.replabelbg = thClass.getLabelBgColor();
        this.themeDir = thClass.getThemeDir();
        }

    /**
     * Creates a table with the given column count, width as a percentage of the available width,
     * spacing after (spA) and before (spB) in points, and a border setting for its default cell.
     * The default cell shapes only content added as a bare Phrase or table; cells passed in as a
     * ready PdfPCell keep their own borders and padding.
     */
    private PdfPTable getPdfPTable( int coloumn, int width, int spA, int spB, int border )
        {
        PdfPTable dataTable = new PdfPTable( coloumn );
        dataTable.setSpacingAfter( spA );
        dataTable.setSpacingBefore( spB );
        dataTable.setWidthPercentage( width );
        dataTable.getDefaultCell().setBorder( border );
        return dataTable;
        }

    /**
     * Same as the overload above but also sets the horizontal alignment of the whole table on the
     * page.
     */
    private PdfPTable getPdfPTable( int coloumn, int width, int spA, int spB, int halign, int border )
        {
        PdfPTable dataTable = new PdfPTable( coloumn );
        dataTable.setSpacingAfter( spA );
        dataTable.setSpacingBefore( spB );
        dataTable.setWidthPercentage( width );
        dataTable.setHorizontalAlignment( halign );
        dataTable.getDefaultCell().setBorder( border );
        return dataTable;
        }

    /**
     * Plain cell with background color, 3-point padding and middle vertical alignment; borders
     * stay at the PdfPCell defaults. A null phrase gives an empty cell, so callers may pass absent
     * content without a null check. Used for the single-host result text cells in
     * addVulnerabilityDetail.
     */
    private PdfPCell getPdfPCell( Phrase content, Color backRound )
        {
        PdfPCell dataCell = null;
        if( content != null )
            {
            dataCell = new PdfPCell( content );
            }
        else
            {
            dataCell = new PdfPCell();
            }
        dataCell.setBackgroundColor( backRound );
        dataCell.setPadding( 3 );
        dataCell.setVerticalAlignment( Element.ALIGN_MIDDLE );
        return dataCell;
        }


    /**
     * Six-argument form taking an int border width and both alignments, with no padding set here.
     * A four-argument call with an int width, such as getPdfPCell(ph, white, white, 0), widens the
     * int to float and uses the overload below instead.
     */
    private PdfPCell getPdfPCell( Phrase content, Color backRound, Color borderCol, int border, int halign, int valign )
        {
        PdfPCell dataCell = null;
        if( content != null )
            {
            dataCell = new PdfPCell( content );
            }
        else
            {
            dataCell = new PdfPCell();
            }
        dataCell.setBackgroundColor( backRound );
        dataCell.setBorder( Rectangle.BOX );
        dataCell.setBorderWidth( border );
        dataCell.setBorderColor( borderCol );
        dataCell.setVerticalAlignment( valign );
        dataCell.setHorizontalAlignment( halign );
        return dataCell;
        }


    /**
     * Workhorse cell for labels and values: a box border of the given width and color with 2-point
     * padding and middle alignment. A width of 0 with a white color gives a borderless cell;
     * getPdfPCell(new Phrase(""), white, white, 0) is the empty placeholder most section methods
     * return when they have nothing to draw.
     */
    private PdfPCell getPdfPCell( Phrase content, Color backRound, Color borderCol, float border )
        {
        PdfPCell dataCell = null;
        if( content != null )
            {
            dataCell = new PdfPCell( content );
            }
        else
            {
            dataCell = new PdfPCell();
            }
        dataCell.setBackgroundColor( backRound );
        dataCell.setBorder( Rectangle.BOX );
        dataCell.setBorderWidth( border );
        dataCell.setBorderColor( borderCol );
        dataCell.setPadding( 2 );
        dataCell.setVerticalAlignment( Element.ALIGN_MIDDLE );

        return dataCell;
        }

    /**
     * Fully parameterized text cell: box border, colors, both alignments and a caller-chosen
     * padding.
     */
    private PdfPCell getPdfPCell( Phrase content, Color backRound, Color borderCol, float border, int halign, int valign, int padding )
        {
        PdfPCell dataCell = null;
        if( content != null )
            {
            dataCell = new PdfPCell( content );
            }
        else
            {
            dataCell = new PdfPCell();
            }
        dataCell.setBackgroundColor( backRound );
        dataCell.setBorder( Rectangle.BOX );
        dataCell.setBorderWidth( border );
        dataCell.setBorderColor( borderCol );
        dataCell.setVerticalAlignment( valign );
        dataCell.setHorizontalAlignment( halign );
        dataCell.setPadding( padding );
        return dataCell;
        }

    /**
     * Wraps a nested table in a boxed cell with no background color set, 3-point padding and
     * middle alignment; selected by a three-argument call whose first argument is a table.
     */
    private PdfPCell getPdfPCell( PdfPTable content, Color borderCol, float borderwidth )
        {
        PdfPCell tempCell = null;
        if( content != null )
            {
            tempCell = new PdfPCell( content );
            }
        else
            {
            tempCell = new PdfPCell();
            }
        tempCell.setBorder( Rectangle.BOX );
        tempCell.setBorderColor( borderCol );
        tempCell.setBorderWidth( borderwidth );
        tempCell.setPadding( 3 );
        tempCell.setVerticalAlignment( Element.ALIGN_MIDDLE );
        return tempCell;
        }


    /**
     * Image cell; passing true to the PdfPCell constructor makes iText fit the image to the cell
     * width instead of drawing it at its own size.
     */
    private PdfPCell getPdfPCell( Image content, Color backRound, Color borderCol, float border )
        {
        PdfPCell dataCell = null;
        if( content != null )
            {
            dataCell = new PdfPCell( content, true );
            }
        else
            {
            dataCell = new PdfPCell();
            }
        dataCell.setBackgroundColor( backRound );
        dataCell.setBorder( Rectangle.BOX );
        dataCell.setBorderWidth( border );
        dataCell.setBorderColor( borderCol );
        dataCell.setPadding( 3 );
        dataCell.setVerticalAlignment( Element.ALIGN_MIDDLE );
        return dataCell;
        }

    /**
     * Wraps a nested table in a boxed cell with a background color. Section methods use it to put
     * their inner two-column table inside a one-column outer table, giving the framed-box look;
     * calls such as getPdfPCell(table2, white, repborder, 1) resolve here because the first
     * argument is a PdfPTable.
     */
    private PdfPCell getPdfPCell( PdfPTable content, Color backRound, Color borderCol, float border )
        {
        PdfPCell dataCell = null;
        if( content != null )
            {
            dataCell = new PdfPCell( content );
            }
        else
            {
            dataCell = new PdfPCell();
            }
        dataCell.setBackgroundColor( backRound );
        dataCell.setBorder( Rectangle.BOX );
        dataCell.setBorderWidth( border );
        dataCell.setBorderColor( borderCol );
        dataCell.setPadding( 3 );
        dataCell.setVerticalAlignment( Element.ALIGN_MIDDLE );
        return dataCell;
        }

    /**
     * Report title bar. For HTML it prints the title beside the generation time and returns the
     * writer; for PDF it returns a one-cell table holding only the title; for any other obj it
     * returns an empty placeholder cell.
     */
    public Object getRepHeader( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );
        // Generation timestamp, printed only in the HTML form using Date.toString in the server's
        // default time zone.
        Date te = new Date( System.currentTimeMillis() );

        // The title is read raw from the request; the prefix is added after the null check, so a
        // missing title still prints the label followed by nothing.
        String title = (String) request.getParameter( "REPORTTITLE" );
        if( title == null )
            {
            title = "";
            }
        title = "Title : " + title;
        if( isOutStream )
            {
            JspWriter temp = (JspWriter) obj;
            // The title is HTML-encoded before printing because it comes straight from the
            // request, while the timestamp is built here.
            temp.print( "<table width='100%' border='0' cellpadding='10' cellspacing='0'><tr><td class='tipHeader'>" + ClientUtil.encodeToHtml( title ) + "</td>"
                    + "<td class='tipHeader' valign='bottom' nowrap><span class='hlpTxt' >Generated on - " + te.toString()
                    + "&nbsp;</span></td></tr></table>" );
            return temp;
            }
        else if( isPdf )
            {
            PdfPTable tt = getPdfPTable( 1, 100, 0, 0, 0 );
            Phrase ph = new Phrase();
            ph.add( new Chunk( title, labelHeaderFont ) );
            // Zero border width with a white border color keeps the title cell frameless; the left
            // alignment set next is the only other change.
            PdfPCell t = getPdfPCell( ph, white, white, 0 );
            t.setHorizontalAlignment( Element.ALIGN_LEFT );
            tt.addCell( t );
            return tt;
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Prints or builds the no-vulnerabilities notice, but only when the NOTOGENERATE request
     * attribute equals the exact string "true"; any other value, null or not, yields the empty
     * placeholder cell. The other sections test that attribute only for null, so a value such as
     * "yes" suppresses them without showing this notice.
     */
    public Object getRepNoVulFound( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( ( noVulFound != null ) && ( noVulFound.equals( "true" ) ) )
            {
            if( isOutStream )
                {
                JspWriter temp = (JspWriter) obj;
                temp.print(
                        "<table width='100%' cellpadding='3' cellspacing='0' border='0'><tr><td width='20%'>&nbsp;</td><td align='left' class='infoMsg' nowrap>&nbsp;No Vulnerabilities Found For the Scan.</td>"
                                + "<td width='20%'>&nbsp;</td></tr></table>" );
                return temp;
                }
            else if( isPdf )
                {
                // PDF form: a one-column table with no spacing; the leading newlines and spaces in
                // the phrase pad the notice inside its framed cell.
                PdfPTable tt = getPdfPTable( 1, 100, 0, 0, 0 );
                Phrase ph = new Phrase();
                ph.add( new Chunk( "\n\n         " ) );
                // Warning icon loaded through the class loader from the images folder of the given
                // theme directory, so each theme passed in is expected to contain warning_ico.gif.
                ph.add( new Chunk( Image.getInstance( getClass().getClassLoader().getResource( themeDir + "/images/warning_ico.gif" ) ), 0f,
                        0f ) );
                ph.add( new Chunk( "No Vulnerabilities Found For the Scan. \n\n  ", warningFont ) );
                // Framed with the report background and a 2-point border so the notice stands
                // apart from the surrounding borderless cells.
                tt.addCell( getPdfPCell( ph, repbg, repborder, 2f ) );
                return tt;
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Glossary section. For a JspWriter it prints a short one-row message table and returns the
     * writer; for a Document it returns a titled one-column table whose body is a 25/75 two-column
     * table of ten term and definition pairs, each cell framed by a 0.25-point white border.
     * Unlike addGlossary, which adds an old-style Table straight to the document, this returns the
     * element for the caller to place.
     */
    public Object getRepGlossary( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        // Fixed to "true", so the condition below always passes and the output depends only on the
        // type of obj.
        String noVulFound = "true";
        if( ( noVulFound != null ) && ( noVulFound.equals( "true" ) ) )
            {
            if( isOutStream )
                {
                JspWriter temp = (JspWriter) obj;
                temp.print(
                        "<table width='100%' cellpadding='3' cellspacing='0' border='0'><tr><td width='20%'>&nbsp;</td><td align='left' class='infoMsg' nowrap>&nbsp;No Vulnerabilities Found For the Scan.</td>"
                                + "<td width='20%'>&nbsp;</td></tr><table>" );
                return temp;
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                // Default-cell padding here affects only content added without its own PdfPCell;
                // the title and the body below are both prepared cells.
                table.getDefaultCell().setPadding( 20 );
                table.addCell( getPdfPCell( new Phrase( " Glossary ", font12Bold ), reptitlebg, repborder, 1 ) );

                // Two columns, 100% wide, no spacing after and 4 points before; setWidths then
                // gives the term column a quarter of the width.
                PdfPTable table2 = getPdfPTable( 2, 100, 0, 4, 0 );
                int[] iw =
                    { 25, 75 };
                table2.setWidths( iw );
                table2.getDefaultCell().setPadding( 14 );
                table2.addCell( getPdfPCell( new Phrase( "DoS Attack :  ", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell(
                        new Phrase(
                                "A Denial of Service (DoS) attack is a remote attack against a servers TCP/IP stack or services.DoS attacks can saturate a servers bandwidth, saturate all available connections for a particular service, or even crash a server. ",
                                font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "Exploit :  ", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell(
                        new Phrase(
                                "A script or program that takes advantage of vulnerabilities in services or programs to allow an attacker to gain unauthorized or elevated system access. ",
                                font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "Host :  ", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase(
                        "A node on a network. Usually refers to a computer or device on a network which both initiates and accepts network connections.",
                        font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "IP Address :  ", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell(
                        new Phrase(
                                "The 32-bit address defined by the Internet Protocol in STD 5, RFC 791. It is usually represented in dotted decimal notation. Any device connected to the Internet that used TCP/IP is assigned an IP Address. An IP Address can be likened to a home address in that no two are alike. ",
                                font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "Netbios : ", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell(
                        new Phrase(
                                "Network Basic Input Output System. The standard interface to networks on IBM PC and compatible networks.",
                                font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "Vulnerability :", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase(
                        "A weakness or a flaw in a program or service that can allow an attacker to gain unauthorized or elevated system access.",
                        font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "Sniffer : ", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell(
                        new Phrase(
                                "frequently attackers will place a sniffer program on a compromised machine. The sole purpose of a sniffer is to collect data being transmitted on the network in clear-text including usernames and passwords.",
                                font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "Share : ", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell(
                        new Phrase(
                                "A folder, set of files, or even a hard drive partition set up on a machine to allow access to other users.Shares are frequently set up with incorrect file permissions which could allow an attacker to gain access to this data.",
                                font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "Service :", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell(
                        getPdfPCell(
                                new Phrase(
                                        "A service is a program running on a remote machine that in one way or another provides a service to users. For example, when you visit a website the remote server displays a web page via its web server service.",
                                        font11 ), white, white, 0.25f ) );
                table2.addCell( getPdfPCell( new Phrase( "Port : ", labelTxtFont ), white, white, 0.25f ) );
                table2.addCell(
                        getPdfPCell(
                                new Phrase(
                                        "A port in the network sense is the pathway that a computer uses to transmit and receive data. As an example, Web Servers typically listen for requests on port 80.",
                                        font11 ), white, white, 0.25f ) );
                // Nested inside the outer table with a 1-point repborder frame, the same boxing
                // used by the other PDF sections.
                table.addCell( getPdfPCell( table2, white, repborder, 1 ) );

                return table;
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Scan summary section. It parses the SCANID request parameter into a Long, so a missing or
     * non-numeric id throws NumberFormatException before anything is printed, then reads every
     * displayed value from the map returned by ClientUtil.getScanSummary. The HTML form prints a
     * labelled table into the writer; the PDF form returns a 35/65 label and value table inside a
     * one-column frame, followed by the no-vulnerabilities notice when NOTOGENERATE is set.
     */
    public Object getRepSummary( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String scanID = (String) request.getParameter( "SCANID" );
        // Line separator handed to getScanSummary so that multi-line values such as the scan
        // inputs come back joined with <br> for HTML or a newline for PDF; for any other obj it
        // stays empty.
        String newline = "";
        if( isOutStream )
            {
            newline = "<br>";
            }
        else if( isPdf )
            {
            newline = "\n";
            }

        String scanInputsType = "";
        String scanInputs = "";
        // These defaults are overwritten by the map lookups below, so a key absent from the map
        // leaves the variable null rather than at its default.
        String scanPolicy = "Complete Scan";

        Date startDate = null;
        String neCount = "";
        String scanName = "";
        String initiator = "";
        String gcName = "";
        Date endDate = null;
        String userName = "";

        Long scanidLong = new Long( scanID );
        // The map is keyed by upper-case names; each value is cast to the type used here, String
        // for the text fields and Date for the two times, so a value of another type makes the
        // cast fail.
        HashMap hash = ClientUtil.getScanSummary( scanidLong, newline );

        scanInputs = (String) hash.get( "SCANINPUTS" );
        scanPolicy = (String) hash.get( "SCANPOLICY" );
        userName = (String) hash.get( "USERNAME" );
        initiator = (String) hash.get( "INITIATOR" );
        startDate = (Date) hash.get( "STARTDATE" );
        endDate = (Date) hash.get( "ENDDATE" );

        // Duration text is computed only when both dates are known, otherwise a dash is shown; a
        // start at 10:00:00 and an end at 10:02:05 give "2 minutes: 5 seconds".
        String timeTaken = "-";
        if( ( startDate != null ) && ( endDate != null ) )
            {
            timeTaken = getTimeTaken( startDate, endDate );
            }
        gcName = (String) hash.get( "GCNAME" );
        userName = (String) hash.get( "USERNAME" );
        scanName = (String) hash.get( "SCANNAME" );
        scanInputsType = (String) hash.get( "SCANINPUTSTYPE" );
        neCount = (String) hash.get( "NECOUNT" );

        if( isOutStream )
            {
            JspWriter temp = (JspWriter) obj;
            temp.print(
                    "<table width='100%' border='0' align='center' cellpadding='0' cellspacing='0' class='rptTable'><tr><td class='rptTitleBg' colspan='2'><span"
                            + " class='rptTitleText'>&nbsp;&nbsp;Scan Summary</span></td></tr>" );
            temp.print( "<tr><td valign='top'><table width='100%' border='0' cellpadding='4' cellspacing='0'>"
                    + "<tr><td height='22' width='25%' nowrap class='rptLabelTxt1'>Scan Name : </td>"
                    + "<td width='75%' class='rptLabelTxt'><span class='mainHeader1'>" + scanName + "</span></td></tr>" );

            // Start, end, duration and system count are printed only for a finished scan, one with
            // an end date; an unfinished scan shows only name, credential, initiator, inputs and
            // group.
            if( endDate != null )
                {
                temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1'>Start Time : </td>"
                        + "<td class='rptLabelTxt'>" + startDate.toString() + "</td></tr>" );
                temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1'>End Time : </td>" + "<td class='rptLabelTxt'>"
                        + endDate.toString() + "</td></tr>" );
                temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1'>Time taken for Scan: </td>"
                        + "<td class='rptLabelTxt'>" + timeTaken + "</td></tr>" );
                temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1'>No of Systems Scanned:</td>"
                        + "<td class='rptLabelTxt'><strong>" + neCount + "</strong> systems</td></tr>" );
                }

            // Label wording depends on whether the scan has finished: a finished scan reports the
            // credential it used, an unfinished one the credential selected for it.
            if( endDate != null )
                {
                temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1'>Credential Used :</td>" + "<td class='rptLabelTxt'>" + gcName + "</td></tr>" );
                }
            else
                {
                temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1'>Credential Selected:</td>" + "<td class='rptLabelTxt'>" + gcName + "</td></tr>" );
                }

            temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1'>Initiator : </td>" + "<td class='rptLabelTxt'>" + initiator + "</td></tr>" );

            // The left label is the inputs-type string from the map, so its text varies with how
            // the scan targets were given.
            temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1' valign='top'>" + scanInputsType + "</td>" + "<td class='rptLabelTxt'>"
                    + scanInputs + "</td></tr>" );
            temp.print( "<tr><td height='22' nowrap class='rptLabelTxt1' valign='top'>Vulnerability Group </td>" + "<td class='rptLabelTxt'>"
                    + scanPolicy + "</td></tr>" );

            temp.print( "</table></td></tr></table>" );
            return obj;
            }
        else if( isPdf )
            {
            // Outer one-column frame; the detail rows live in table2, which is wrapped into a
            // single cell at the end.
            PdfPTable table = new PdfPTable( 1 );
            table.setWidthPercentage( 100 );
            table.getDefaultCell().setPadding( 25 );

            PdfPTable table2 = getPdfPTable( 2, 100, 0, 4, 0 );
            int[] iw =
                { 35, 65 };
            table2.setWidths( iw );

            table2.getDefaultCell().setPadding( 25 );

            // Title cell spans both columns so the label and value rows that follow start on a
            // fresh row.
            PdfPCell tempc = getPdfPCell( new Phrase( " Scan Summary ", font12Bold ), reptitlebg, repborderl, .5f );
            tempc.setColspan( 2 );
            table2.addCell( tempc );

            table2.addCell( getPdfPCell( new Phrase( "Scan Name  :  ", labelTxtFont ), replabelbg, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( scanName, font11 ), white, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( "Start Time :  ", labelTxtFont ), replabelbg, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( startDate.toString(), font11 ), white, repborderl, .5f ) );

            // End time and duration rows appear only for a finished scan; the start time row above
            // is written unconditionally in the PDF form.
            if( endDate != null )
                {
                table2.addCell( getPdfPCell( new Phrase( "End Time :  ", labelTxtFont ), replabelbg, repborderl, .5f ) );
                table2.addCell( getPdfPCell( new Phrase( endDate.toString(), font11 ), white, repborderl, .5f ) );
                table2.addCell( getPdfPCell( new Phrase( "Time taken for Scan:  ", labelTxtFont ), replabelbg, repborderl, .5f ) );
                table2.addCell( getPdfPCell( new Phrase( timeTaken, font11 ), white, repborderl, .5f ) );
                }
            table2.addCell( getPdfPCell( new Phrase( "No of Systems :", labelTxtFont ), replabelbg, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( neCount, font11 ), white, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( "Credential Used :", labelTxtFont ), replabelbg, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( gcName, font11 ), white, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( "Initiator : ", labelTxtFont ), replabelbg, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( initiator, font11 ), white, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( scanInputsType, labelTxtFont ), replabelbg, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( scanInputs, font12 ), white, repborderl, .5f ) );

            table2.addCell( getPdfPCell( new Phrase( "Vulnerability Group :", labelTxtFont ), replabelbg, repborderl, .5f ) );
            table2.addCell( getPdfPCell( new Phrase( scanPolicy, font11 ), white, repborderl, .5f ) );
            // Inner table is placed with a zero border width, so the repborder color is set but no
            // frame is drawn.
            table.addCell( getPdfPCell( table2, white, repborder, 0 ) );

            // Any non-null NOTOGENERATE value adds a blank spacer row and then a centered warning
            // row below the summary inside the same outer table.
            String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
            if( noVulFound != null )
                {
                Phrase ph = new Phrase();
                ph.add( new Chunk( "\n\n         " ) );
                PdfPCell cc = getPdfPCell( ph, white, white, 0 );
                table.addCell( cc );
                ph = new Phrase();
                ph.add( new Chunk( Image.getInstance( getClass().getClassLoader().getResource( themeDir + "/images/warning_ico.gif" ) ), 0f,
                        0f ) );
                ph.add( new Chunk( "No Vulnerabilities Found For the Scan. \n\n  ", warningFont ) );
                cc = getPdfPCell( ph, white, white, 0 );
                cc.setVerticalAlignment( Element.ALIGN_TOP );
                cc.setHorizontalAlignment( Element.ALIGN_CENTER );

                table.addCell( cc );
                }
            return table;
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Vulnerability summary section, skipped when NOTOGENERATE is set. It counts the scan's
     * vulnerabilities by risk level, turns those counts into rounded percentages, picks one most
     * vulnerable service and one most vulnerable host, and renders them as an HTML risk bar with
     * counts or as a PDF two-column table with risk icons.
     */
    public Object getRepVulSummary( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {

            // The scan id must parse as a long for the count queries; the raw string is what goes
            // to NVCPersistenceUtil below.
            String scanID = (String) request.getParameter( "SCANID" );
            Long scanIdLong = new Long( scanID );

            // risk levels: 3 = high, 2 = medium, 1 = low
            long highCount = PersistenceHandler.getVulnerabilityCount( scanIdLong, 3 );
            long mediumCount = PersistenceHandler.getVulnerabilityCount( scanIdLong, 2 );
            long lowCount = PersistenceHandler.getVulnerabilityCount( scanIdLong, 1 );
            // The total covers only the three risk levels counted above, so vulnerabilities at any
            // other level are part of neither it nor the percentages.
            long total = highCount + mediumCount + lowCount;

            long highAvg = 0;
            long mediumAvg = 0;
            long lowAvg = 0;

            // Guards the division: with no vulnerabilities all three percentages stay 0.
            if( total != 0 )
                {
                // Each share is rounded on its own, so the three need not add to 100; counts 7, 2
                // and 1 give 70, 20 and 10, while 1, 1 and 1 give 33, 33 and 33.
                highAvg = Math.round( ( ( ( double) highCount * 100 ) / ( double) total ) );
                mediumAvg = Math.round( ( ( ( double) mediumCount * 100 ) / ( double) total ) );
                lowAvg = Math.round( ( ( ( double) lowCount * 100 ) / ( double) total ) );
                }

            // Only the first key the map's iterator yields is used as the service name; an empty
            // map leaves the dash default.
            HashMap tempMap = NVCPersistenceUtil.getMostVulnerableService( scanID );
            Set st = tempMap.keySet();
            Iterator it = st.iterator();

            String mostVulHost = "-";
            int high = 0;
            int medium = 0;
            int low = 0;

            String service = "-";
            if( it.hasNext() )
                {
                service = (String) it.next();
                }

            // After reversing, the first element is the last entry of the list as returned; its
            // name and its high, medium and low counts fill the host row. An empty list keeps the
            // dash and zero defaults.
            List mostVuln = PersistenceHandler.getMostVulnerableHosts( new Long( scanID ) );

            Collections.reverse( mostVuln );
            Iterator rrit = mostVuln.iterator();
            if( rrit.hasNext() )
                {
                ScanRidCount src = (ScanRidCount) rrit.next();
                mostVulHost = src.nename;
                high = src.highCount;
                medium = src.medCount;
                low = src.lowCount;
                }

            if( isOutStream )
                {
                JspWriter temp = (JspWriter) obj;
                temp.print(
                        "<table width='100%' border='0' cellpadding='2' cellspacing='0' class='rptTable'><tr><td  colspan='2' class='rptTitleBg'><span"
                                + " class='rptTitleText'>&nbsp;Vulnerability Summary</span></td></tr>" );
                temp.print(
                        "<tr><td align='right' width='25%' class='rptLabelTxt'>&nbsp;</td><td class='rptLabelTxt' ><table width='100%' border='0' cellpadding='0' cellspacing='0' ><tr><td align='right'><b>Risk :</b></td>" );
                temp.print( "<td align='left'><table width='80%' border='0' cellpadding='0' cellspacing='0'>" );
                // Column widths are the rounded percentages themselves, so the three labelled
                // cells scale with the risk shares; a share of 0 still prints its label.
                temp.print(
                        "<tr><td width='" + highAvg + "%' align='center' nowrap style='border-left:1px solid #000000' >High " + highAvg + "%</td>" );
                temp.print(
                        "<td width='" + mediumAvg + "%' align='center' nowrap style='border-left:1px solid #000000; border-right:1px solid #000000' >Medium"
                                + mediumAvg + "%</td>" );
                temp.print( "<td width='" + lowAvg + "%' align='center' nowrap style='border-right:1px solid #000000' >Low" + lowAvg + "%</td></tr>" );

                // Second row draws the colored bar under the labels, using a spacer image from the
                // theme folder stretched to 6 pixels high in each cell.
                temp.print(
                        "<tr><td align='center' nowrap bgcolor='#CF0000' style='border-left:1px solid #000000' ><img src='" + themeDir + "/images/spacer_4x4.gif' height='6'></td>" );
                temp.print(
                        "<td  align='center' nowrap bgcolor='#FFB51E' style='border-left:1px solid #000000; border-right:1px solid #000000' ><img src='"
                                + themeDir + "/images/spacer_4x4.gif' height='6'></td>" );
                temp.print( "<td  align='center' nowrap bgcolor='#68BE51' style='border-right:1px solid #000000' ><img src='" + themeDir
                        + "/images/spacer_4x4.gif' height='6'></td></tr>" );

                temp.print( "</table></td></tr></table></td></tr>" );

                temp.print(
                        "<tr><td height='22' nowrap class='rptLabelTxt1'>Total No fo Vulnerability Found </td><td width='99%' class='rptLabelTxt'>"
                                + total + "</td></tr>" );
                // These risk icons come from a fixed absolute theme path rather than the themeDir
                // argument.
                temp.print(
                        "<tr><td height='22' nowrap class='rptlabelTxt1'>High Risk Vulnerabilities</td><td class='rptLabelTxt'><img src='/themes/netvax/images/high.gif' width='13' height='13' align='absmiddle'>&nbsp;"
                                + highCount + "</td></tr>" );
                temp.print(
                        "<tr><td height='22' nowrap class='rptlabelTxt1'>Medium Risk Vulnerabilities</td><td class='rptLabelTxt'><img src='/themes/netvax/images/medium.gif' width='13' height='13' align='absmiddle'>&nbsp;"
                                + mediumCount + "</td></tr>" );
                temp.print(
                        "<tr><td height='22' nowrap class='rptlabelTxt1'>Low Risk Vulnerabilities</td><td class='rptLabelTxt'><img src='/themes/netvax/images/low.gif' width='13' height='13' align='absmiddle'>&nbsp;"
                                + lowCount + "</td></tr>" );

                temp.print(
                        "<tr><td height='22' nowrap class='rptlabelTxt1'>Most Vulnerable Host </td><td class='rptLabelTxt'>" + mostVulHost + "&nbsp;"
                                + "<img src='/themes/netvax/images/high.gif' width='13' height='13' align='absmiddle'>" + "&nbsp;" + high
                                + " <img src='/themes/netvax/images/medium.gif' width='13' height='13' align='absmiddle'>&nbsp;" + medium
                                + "<img src='/themes/netvax/images/low.gif' width='13' height='13' align='absmiddle'>&nbsp;" + low + "</td></tr>" );

                temp.print(
                        "<tr><td height='22' nowrap class='rptLabelTxt1'>Most Vulnerable Service </td><td width='99%' class='rptLabelTxt'>" + service
                                + "</td></tr>" );

                temp.print( "</table>" );

                return obj;
                }
            else if( isPdf )
                {
                // The three risk icons are loaded once from the fixed theme path, each scaled to
                // 80%, and reused for every icon chunk below.
                Image ih = Image.getInstance( getClass().getClassLoader().getResource( "themes/netvax/images/high.gif" ) );
                ih.scalePercent( 80f );
                Image im = Image.getInstance( getClass().getClassLoader().getResource( "themes/netvax/images/medium.gif" ) );
                im.scalePercent( 80f );
                Image il = Image.getInstance( getClass().getClassLoader().getResource( "themes/netvax/images/low.gif" ) );
                il.scalePercent( 80f );

                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                table.getDefaultCell().setPadding( 25 );

                // Same 35/65 layout and title styling as the scan summary, so the two boxes line
                // up when placed one after the other.
                PdfPTable table2 = getPdfPTable( 2, 100, 0, 4, 0 );
                int[] iw =
                    { 35, 65 };
                table2.setWidths( iw );
                table2.getDefaultCell().setPadding( 25 );

                PdfPCell tempc = getPdfPCell( new Phrase( " Vulnerability Summary  ", font12Bold ), reptitlebg, repborderl, .5f );
                tempc.setVerticalAlignment( Element.ALIGN_MIDDLE );
                tempc.setColspan( 2 );
                table2.addCell( tempc );

                table2.addCell(
                        getPdfPCell( new Phrase( "Total No fo Vulnerability Found ", labelTxtFont ), replabelbg, repborderl, .5f ) );
                table2.addCell( getPdfPCell( new Phrase( " " + total, font12 ), white, repborderl, .5f ) );

                table2.addCell( getPdfPCell( new Phrase( "High Risk Vulnerabilities ", labelTxtFont ), replabelbg, repborderl, .5f ) );
                Phrase ph = new Phrase();
                ph.add( new Chunk( ih, 0, 0 ) );
                ph.add( new Chunk( " " + highCount, font12 ) );
                table2.addCell( getPdfPCell( ph, white, repborderl, .5f ) );

                table2.addCell( getPdfPCell( new Phrase( "Medium Risk Vulnerabilities ", labelTxtFont ), replabelbg, repborderl, .5f ) );
                ph = new Phrase();
                ph.add( new Chunk( im, 0, 0 ) );
                ph.add( new Chunk( " " + mediumCount, font12 ) );
                table2.addCell( getPdfPCell( ph, white, repborderl, .5f ) );

                table2.addCell( getPdfPCell( new Phrase( "Low Rlisk Vulnerabilities", labelTxtFont ), replabelbg, repborderl, .5f ) );
                ph = new Phrase();
                ph.add( new Chunk( il, 0, 0 ) );
                ph.add( new Chunk( " " + lowCount, font12 ) );
                table2.addCell( getPdfPCell( ph, white, repborderl, .5f ) );

                table2.addCell( getPdfPCell( new Phrase( "Most Vulnerable Host ", labelTxtFont ), replabelbg, repborderl, .5f ) );
                // Host row mixes text and images in one phrase: the host name followed by each
                // risk icon with that host's count for the level.
                ph = new Phrase();
                ph.add( new Chunk( mostVulHost, font12 ) );
                ph.add( new Chunk( ih, 0, 0 ) );
                ph.add( new Chunk( " " + high + " " ) );
                ph.add( new Chunk( im, 0, 0 ) );
                ph.add( new Chunk( " " + medium + " " ) );
                ph.add( new Chunk( il, 0, 0 ) );
                ph.add( new Chunk( " " + low + " " ) );
                table2.addCell( getPdfPCell( ph, white, repborderl, .5f ) );

                table2.addCell( getPdfPCell( new Phrase( "Most Vulnerable Service", labelTxtFont ), replabelbg, repborderl, .5f ) );
                table2.addCell( getPdfPCell( new Phrase( service, font11 ), white, repborderl, .5f ) );

                // Shows the three scan-wide risk percentages computed above, formatted like "70%
                // high , 20% medium , 10% low ".
                table2.addCell( getPdfPCell( new Phrase( "Average per System ", labelTxtFont ), replabelbg, repborderl, .5f ) );
                table2.addCell(
                        getPdfPCell( new Phrase( highAvg + "% high , " + mediumAvg + "% medium , " + lowAvg + "% low ", font12 ), white, repborderl,
                                .5f ) );

                table.addCell( getPdfPCell( table2, white, repborderl, 0 ) );

                return table;
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }


    /**
     * Confidentiality notice that prints the same fixed header and text in either form, with no
     * request input. The PDF form returns a one-cell table framed in repborder on the report
     * background, led by the warning icon from the given theme folder.
     */
    public Object getRepConfidential( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );
        String header = "Disclaimer : Confidential Information ";
        String desc = "     The following report contains confidential information, do not distribute, email, fax or transfer via any electronic mechanism unless it has been approved by our security policy. All copies and backups of this documents should be saved on protected storage at all times. Do not share any of the information contained within this report with anyone unless they are authorized to view the information. Violating any of the previous instructions is ground for termination.";
        if( isOutStream )
            {
            JspWriter temp = (JspWriter) obj;
            temp.print(
                    "<table width='100%' border='0' align='center' cellpadding='0' cellspacing='0' class='txtBox' style='margin:10px'><tr><td>&nbsp;</td><td width='99%'><span class='errorMsg'>&nbsp;"
                            + header + "</span></td></tr>" );
            temp.print( "<tr><td>&nbsp;</td><td class='content'>" + desc + "</td></tr></table>" );
            return obj;
            }
        else if( isPdf )
            {
            PdfPTable tt = getPdfPTable( 1, 100, 0, 0, 0 );
            Phrase ph = new Phrase();
            ph.add( new Chunk( Image.getInstance( getClass().getClassLoader().getResource( themeDir + "/images/warning_ico.gif" ) ), 0f, 0f ) );
            ph.add( new Chunk( header + "\n", font12 ) );
            // Indented body text in the smaller font, placed under the header chunk, which ends
            // with a newline so the two sit on separate lines.
            ph.add( new Chunk( "   " + desc, font10 ) );
            tt.addCell( getPdfPCell( ph, repbg, repborder, 1 ) );
            return tt;
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Side-by-side "created by" and "created for" boxes filled from the CREATEDBY and CREATEDFOR
     * request parameters. The HTML form encodes each value and turns its line breaks into <br>,
     * printing an empty box for an absent value. The PDF form returns a 49/2/49 three-column table
     * with a blank spacer column between two framed one-column boxes.
     */
    public Object getRepCreationDetails( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String createdby = (String) request.getParameter( "CREATEDBY" );
        String createdfor = (String) request.getParameter( "CREATEDFOR" );
        String viewName = (String) request.getParameter( "showview" );

        if( isOutStream )
            {
            JspWriter temp = (JspWriter) obj;
            temp.print(
                    "<table  width='100%' align='center' cellSpacing='0' cellPadding='0' border='0'><tr>" );
            temp.print(
                    "<td  width='49%'><table cellSpacing='0' cellPadding='0' width='100%' class='rptTable'><tr><td align='center' class='rptTitleBg' height='22'><span"
                            + " class='rptTitleText'>Report Created By</span></td></tr>" );
            temp.print( "<tr><td align='center' valign='middle' class='rptLabelTxt' height='60'><br>" );
            if( createdby != null )
                {
                temp.print( ClientUtil.encodeToHtml( createdby ).replaceAll( "\n", "<br>" ) );
                }
            temp.print( "</td></tr></table></td>" );
            temp.print(
                    "<TD width='2%'>&nbsp;</TD><td  width='49%' valign='top'><table cellSpacing='0' cellPadding='0' width='100%' class='rptTable'><tr><td class='rptTitleBg' align='center' height='22'><span class='rptTitleText'>Report Created For</span></td></tr>" );
            temp.print( "<tr><td align='center' valign='middle' class='rptLabelTxt' height='60'><br>" );
            if( createdfor != null )
                {
                temp.print( ClientUtil.encodeToHtml( createdfor ).replaceAll( "\n", "<br>" ) );
                }
            temp.print( "</td></tr></table></td></tr></table>" );
            return obj;
            }
        else if( isPdf )
            {
            // Only in the PDF form, and only when both parameters are absent, the values are
            // loaded from the AdditionalViewParams rows whose VIEWNAME matches the showview
            // parameter. If just one parameter is present no lookup happens and the other box
            // stays empty.
            if( ( ( createdfor == null ) && ( createdby == null ) ) )
                {
                // Column and criteria select the stored parameters for the view named in showview;
                // an absent showview puts null into the criteria.
                Column colc = new Column( "AdditionalViewParams", "VIEWNAME" );
                Criteria crit = new Criteria( colc, viewName, 0 );
                DataObject dobj1 = PersistenceHandler.persistence.get( "AdditionalViewParams", crit );
                Iterator rrit4 = dobj1.getRows( "AdditionalViewParams" );
                // Each matching row sets the value for its parameter name; rows with other names
                // are skipped, and if a name repeats, the last row read wins.
                while( rrit4.hasNext() )
                    {
                    Row repRow = (Row) rrit4.next();
                    String pn = (String) repRow.get( "PARAMNAME" );
                    if( pn.equals( "CREATEDBY" ) )
                        {
                        createdby = (String) repRow.get( "PARAMVALUE" );
                        }
                    else if( pn.equals( "CREATEDFOR" ) )
                        {
                        createdfor = (String) repRow.get( "PARAMVALUE" );
                        }
                    }
                }

            // Three columns at 49, 2 and 49 percent of the width place the two boxes side by side
            // with a narrow gap.
            PdfPTable table = getPdfPTable( 3, 100, 0, 4, 0 );
            int[] iw =
                { 49, 2, 49 };
            table.setWidths( iw );

            PdfPTable table1 = getPdfPTable( 1, 100, 0, 4, 0 );
            PdfPCell tempcc = getPdfPCell( new Phrase( "Report Created By ", font12Bold ), replabelbg, repborderl, 1 );
            tempcc.setHorizontalAlignment( Element.ALIGN_CENTER );
            table1.addCell( tempcc );
            // A present value is padded with spaces and newlines; an absent one becomes four
            // newlines so the box keeps roughly the same height.
            if( createdby != null )
                {
                tempcc = getPdfPCell( new Phrase( "\n  " + createdby + "  \n", font11 ), white, repborderl, 1 );
                }
            else
                {
                tempcc = getPdfPCell( new Phrase( "\n\n\n\n", font11 ), white, repborderl, 1 );
                }
            tempcc.setVerticalAlignment( Element.ALIGN_MIDDLE );
            tempcc.setHorizontalAlignment( Element.ALIGN_CENTER );
            table1.addCell( tempcc );
            table.addCell( getPdfPCell( table1, white, white, 1 ) );

            // Spacer cell in the narrow middle column keeps the two boxes apart.
            table.addCell( getPdfPCell( new Phrase( "  ", font11 ), white, white, 0 ) );

            PdfPTable table2 = getPdfPTable( 1, 100, 0, 4, 0 );
            tempcc = getPdfPCell( new Phrase( "Report Created For ", font12Bold ), replabelbg, repborderl, 1 );
            tempcc.setHorizontalAlignment( Element.ALIGN_CENTER );
            table2.addCell( tempcc );
            if( createdfor != null )
                {
                tempcc = getPdfPCell( new Phrase( "\n  " + createdfor + "  \n", font11 ), white, repborderl, 1 );
                }
            else
                {
                tempcc = getPdfPCell( new Phrase( "\n\n\n\n", font11 ), white, repborderl, 1 );
                }
            tempcc.setVerticalAlignment( Element.ALIGN_MIDDLE );
            tempcc.setHorizontalAlignment( Element.ALIGN_CENTER );
            table2.addCell( tempcc );
            table.addCell( getPdfPCell( table2, white, white, 1 ) );
            return table;
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Pie chart of vulnerabilities by risk level, built from the DefaultPieDataset stored in the
     * VULPIEDATA request attribute. The HTML form draws nothing and returns the writer; the PDF
     * form returns a titled chart table, or a plain paragraph saying no data was found when the
     * attribute is absent. The chart sections below follow the same shape with their own
     * attribute, chart type and size.
     */
    public Object getRepPieGraph( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                // The attribute must hold a DefaultPieDataset, or the cast throws
                // ClassCastException.
                DefaultPieDataset data = (DefaultPieDataset) request.getAttribute( "VULPIEDATA" );
                if( data != null )
                    {
                    // No chart title, since get3DPieTable adds the heading row; the three flags
                    // turn the legend off, tooltips on and URLs off.
                    JFreeChart chart = ChartFactory.createPieChart3D( null, data, false, true, false );
                    // Rendered at 270 by 140 pixels and then scaled to 80%, so the image takes
                    // about 216 by 112 points in the PDF.
                    return get3DPieTable( " % of Vulnerablility by Risk Level ", chart, 270, 140, new Color( 0xffffff ) );
                    }
                else
                    {
                    return new Paragraph( " % of Vulnerablility by Risk Level \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Bar chart of vulnerability count per risk level from the DefaultCategoryDataset in
     * VULBARDATA, drawn as a 3D vertical bar chart with a Count value axis and no category axis
     * label.
     */
    public Object getRepBarGraph( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                DefaultCategoryDataset data = (DefaultCategoryDataset) request.getAttribute( "VULBARDATA" );
                if( data != null )
                    {
                    JFreeChart chart = ChartFactory.createBarChart3D( "", null, "Count", data, PlotOrientation.VERTICAL, false, true, false );
                    return get3DBarTable( "   Vulnerablility Count Vs Risk Level ", chart, 270, 140, new Color( 0xffffff ) );
                    }
                else
                    {
                    return new Paragraph( " Vulnerablility Count Vs Risk Level  \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Same pattern for the most dangerous hosts, read from the DANGEROUSOSTDATA attribute and
     * drawn at the small 270 by 140 size.
     */
    public Object getRepDangerousHostGraph( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );

        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                DefaultCategoryDataset data = (DefaultCategoryDataset) request.getAttribute( "DANGEROUSOSTDATA" );
                if( data != null )
                    {
                    JFreeChart chart = ChartFactory.createBarChart3D( "", null, "Count", data, PlotOrientation.VERTICAL, false, true, false );
                    return get3DBarTable( " Most Dangerous Host vs Vulnerability Count", chart, 270, 140, new Color( 0xffffff ) );
                    }
                else
                    {
                    return new Paragraph( " Most Dangerous Host vs Vulnerability Count \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Operating systems pie chart from OSDETECTEDDATA; it uses the get3DPieTable overload with the
     * extra flag, which recolors the first four sections.
     */
    public Object getRepOsDetectedGraph( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                DefaultPieDataset data = (DefaultPieDataset) request.getAttribute( "OSDETECTEDDATA" );

                if( data != null )
                    {
                    JFreeChart chart = ChartFactory.createPieChart3D( "", data, false, true, false );
                    return get3DPieTable( "  Operating Systems Detected ", chart, 270, 140, new Color( 0xffffff ), true );
                    }
                else
                    {
                    return new Paragraph( "  Operating Systems Detected \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Services detected, from SERVICEDETECTEDDATA, drawn at the large 550 by 270 size through
     * get2DBarTable with a fixed bar color passed as the second color.
     */
    public Object getRepServiceDetectedGraph( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                DefaultCategoryDataset data = (DefaultCategoryDataset) request.getAttribute( "SERVICEDETECTEDDATA" );
                if( data != null )
                    {
                    JFreeChart chart = ChartFactory.createBarChart3D( null, "Services", "Count", data, PlotOrientation.VERTICAL, false, true, false );
                    return get2DBarTable( "  Services Detected ", chart, 550, 270, new Color( 0xffffff ), new Color( 0xC9C299 ) );
                    }
                else
                    {
                    return new Paragraph( "  Services Detected \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Open ports chart from PORTDETECTEDDATA, drawn like the services chart but with its own bar
     * color and a Ports axis label.
     */
    public Object getRepPortsDetectedGraph( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );

        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                DefaultCategoryDataset data = (DefaultCategoryDataset) request.getAttribute( "PORTDETECTEDDATA" );
                if( data != null )
                    {
                    JFreeChart chart = ChartFactory.createBarChart3D( "", "Ports", "Count", data, PlotOrientation.VERTICAL, false, true, false );
                    return get2DBarTable( "  Open Ports Vs Count ", chart, 550, 270, new Color( 0xffffff ), new Color( 0x806D7E ) );
                    }
                else
                    {
                    return new Paragraph( "  Open Ports Vs Count \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Top hosts chart from TOP5HOSTDATA. The count in the heading comes from the Long in the SIZE
     * attribute; string concatenation renders an absent one as "Top-null", and the no-data
     * paragraph leaves the count out.
     */
    public Object getRepTop5VulnerableHosts( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                DefaultCategoryDataset data = (DefaultCategoryDataset) request.getAttribute( "TOP5HOSTDATA" );
                Long size = (Long) request.getAttribute( "SIZE" );
                String header = "Top-" + size + " Hosts Vs. Vulnerability Count";

                if( data != null )
                    {
                    JFreeChart chart = ChartFactory.createBarChart3D( "", "Hosts", "Count", data, PlotOrientation.VERTICAL, false, true, false );
                    return get3DBarTable( header, chart, 550, 270, new Color( 0xffffff ) );
                    }
                else
                    {
                    return new Paragraph( "  Hosts Vs. Vulnerability Count \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Services against vulnerability count, from SERVICEDATA, drawn at the large size through
     * get3DBarTable.
     */
    public Object getRepServiceGraph( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                DefaultCategoryDataset data = (DefaultCategoryDataset) request.getAttribute( "SERVICEDATA" );
                if( data != null )
                    {
                    JFreeChart chart = ChartFactory.createBarChart3D( "", "Services", "Count", data, PlotOrientation.VERTICAL, false, true, false );
                    return get3DBarTable( " Services Vs Vulnerability count ", chart, 550, 270, new Color( 0xffffff ) );
                    }
                else
                    {
                    return new Paragraph( "  Services Vs Vulnerability count  \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Vulnerability count per category and risk level, from CATEGORYDATA, drawn at the large size
     * with no category axis label.
     */
    public Object getRepCategoryGraph( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {
            if( isOutStream )
                {
                return obj;
                }
            else if( isPdf )
                {
                DefaultCategoryDataset data = (DefaultCategoryDataset) request.getAttribute( "CATEGORYDATA" );
                if( data != null )
                    {
                    JFreeChart chart = ChartFactory.createBarChart3D( "", null, "Count", data, PlotOrientation.VERTICAL, false, true, false );
                    return get3DBarTable( " Category vs VulnerabilityCount by Risk Level ", chart, 550, 270, new Color( 0xffffff ) );
                    }
                else
                    {
                    return new Paragraph( "  Category vs VulnerabilityCount by Risk Level \n No data Found" );
                    }
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Table of the most prevalent vulnerabilities for the scan, capped at ten rows in both forms.
     * Rows come from the map returned by getMostPrevalantVulnerabilities, with the vulnerability
     * text as key and an Integer count as value, in the order the key set iterates; a value of
     * another type makes the cast fail.
     */
    public Object getRepPrevalantVulnerablities( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {

            String scanID = (String) request.getParameter( "SCANID" );

            // The scan id is passed on as a string; no numeric parsing happens in this method.
            HashMap tempMap = NVCPersistenceUtil.getMostPrevalantVulnerabilities( scanID );

            if( isOutStream )
                {
                JspWriter temp = (JspWriter) obj;
                temp.print( "<table width='100%' border='0' cellpadding='0' cellspacing='0' class='rptTable'>"
                        + "<tr><td class='rptTitleBg'><span class='rptTitleText'>&nbsp;&nbsp;Prevalant Vulnerabilities</span></td></tr>" );
                temp.print( "<tr><td>" );
                temp.print(
                        "<table width='100%' border='0' align='center' cellpadding='4' cellspacing='0'  >"
                                + "<tr><td class='oddRow' ><strong>Vulnerability</strong></td><td class='oddRow' ><strong>Count</strong></td></tr>" );

                // HTML form: one row per entry inside a titled table, with the key and count
                // printed as stored.
                Set st = tempMap.keySet();
                Iterator it = st.iterator();
                long count;
                long i = 1;
                while( it.hasNext() )
                    {
                    // The counter starts at 1 and is checked before each row, so rows are written
                    // while i is 1 through 10 and the loop stops once i reaches 11; a map with
                    // fewer entries simply ends earlier.
                    if( i > 10 )
                        {
                        break;
                        }
                    i++;
                    String key = (String) it.next();
                    count = ( (Integer) tempMap.get( key ) ).longValue();
                    temp.print( "<tr><td width='60%' class='rptLabelTxt'>" + key + "</td>" + "<td class='rptLabelTxt'>" + count + "</td></tr>" );
                    }
                temp.print( "</table>" );
                temp.print( "<br></td></tr></table>" );
                return obj;
                }
            else if( isPdf )
                {
                // PDF form: a title cell over a 60/40 table whose first row holds bold column
                // headings on the report background.
                PdfPTable table = new PdfPTable( 1 );
                table.getDefaultCell().setPadding( 15 );
                table.setWidthPercentage( 100 );
                table.addCell( getPdfPCell( new Phrase( " Prevalant Vulnerabilities", font12Bold ), reptitlebg, repborder, 1 ) );

                PdfPTable table2 = getPdfPTable( 2, 100, 0, 4, 0 );
                int[] iw =
                    { 60, 40 };
                table2.setWidths( iw );
                table2.getDefaultCell().setPadding( 12 );

                // Default background applies only to bare content added to table2; every cell here
                // is a prepared PdfPCell with its own color.
                table2.getDefaultCell().setBackgroundColor( repbg );
                table2.addCell( getPdfPCell( new Phrase( " Vulnerability ", font11Bold ), repbg, repborderl, 1 ) );
                table2.addCell( getPdfPCell( new Phrase( " Count ", font11Bold ), repbg, repborderl, 1 ) );

                Set st = tempMap.keySet();
                Iterator it = st.iterator();
                long count;
                long i = 1;
                while( it.hasNext() )
                    {
                    if( i > 10 )
                        {
                        break;
                        }
                    i++;
                    String key = (String) it.next();
                    count = ( (Integer) tempMap.get( key ) ).longValue();
                    table2.addCell( getPdfPCell( new Phrase( key, font11 ), white, repborderl, .5f ) );
                    table2.addCell( getPdfPCell( new Phrase( " " + count, font11 ), white, repborderl, .5f ) );
                    }
                table.addCell( getPdfPCell( table2, repbg, repborder, 1 ) );

                return table;
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Detailed report grouped by vulnerability, skipped when NOTOGENERATE is set. With a
     * TEMPLATEID parameter the data comes from getDetailReports for that template, otherwise from
     * getReportDetails for the whole scan. Both forms write a heading and then hand the DataObject
     * to addVulnerabilityDetail with results included and a null id, which writes directly into
     * the output.
     */
    public Object getRepVulBasedVulDetails( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );
        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {
            String scanID = (String) request.getParameter( "SCANID" );
            String templateID = (String) request.getParameter( "TEMPLATEID" );

            DataObject dobj = null;

            if( templateID != null )
                {
                dobj = NVCPersistenceUtil.getDetailReports( scanID, templateID, null );
                }
            else
                {
                dobj = NVCPersistenceUtil.getReportDetails( scanID, null );
                }

            JspWriter out = null;

            if( isOutStream )
                {
                out = (JspWriter) obj;
                addDetailReportHTMLHeader( out, "Detailed Report - Based on Vulnerabilities" );
                addVulnerabilityDetail( obj, themeDir, dobj, null, true, null );
                return obj;
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                // The heading table goes into the document at once rather than being returned,
                // because the vulnerability entries that follow are also added directly and must
                // come after it.
                table.addCell( getPdfPCell( new Phrase( "\nDetailed Report - Based on Vulnerabilities \n\n\n", labelHeaderFont ), white, white, 0 ) );
                ( (Document) obj ).add( table );
                addVulnerabilityDetail( obj, themeDir, dobj, null, true, null );
                // The content is already in the document, so only an empty placeholder cell is
                // returned.
                return getPdfPCell( new Phrase( "" ), white, white, 0 );
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Detailed report grouped by service, loading data the same way as the vulnerability-based
     * report and delegating to addServiceInDetail; the PDF form returns a Paragraph reading
     * "Finished" after the content has been added to the document.
     */
    public Object getRepServiceBasedVulDetails( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {

            String scanID = (String) request.getParameter( "SCANID" );
            String templateID = (String) request.getParameter( "TEMPLATEID" );

            DataObject dobj2 = null;

            if( templateID != null )
                {
                dobj2 = NVCPersistenceUtil.getDetailReports( scanID, templateID, null );
                }
            else
                {
                dobj2 = NVCPersistenceUtil.getReportDetails( scanID, null );
                }

            JspWriter out = null;

            if( isOutStream )
                {
                out = (JspWriter) obj;
                addDetailReportHTMLHeader( out, "Detailed Report - Based on Services" );
                addServiceInDetail( obj, themeDir, dobj2, templateID, scanID );
                return obj;
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                table.addCell( getPdfPCell( new Phrase( "\nDetailed Report - Based on Services \n\n\n", labelHeaderFont ), white, white, 0 ) );
                ( (Document) obj ).add( table );
                addServiceInDetail( obj, themeDir, dobj2, templateID, scanID );
                return new Paragraph( "Finished" );
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Writes one collapsible group per DefService row of dobj2: a banner with the service name,
     * then that service's vulnerabilities through addVulnerabilityDetail with results. The HTML
     * form opens a table row whose body cell is closed only after the vulnerabilities are written,
     * so the banner print and the closing print must stay paired around the delegate call.
     */
    public Object addServiceInDetail( Object obj, String themeDir, DataObject dobj2, String templateID, String scanID ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        Iterator itr2 = dobj2.getRows( "DefService" );
        // Starting id for the HTML element ids of this section; each group passes it to
        // addVulnerabilityDetail, takes back the advanced value and adds one more, which keeps ids
        // of the same prefix distinct across groups. If the first service has two vulnerabilities
        // with one result row each, the next group starts at 105.
        int id = 100;
        // Tables to slice out of dobj2 for one service when a template is in use; the list follows
        // the service through its vulnerabilities and test reports to the host address rows that
        // addVulnerabilityDetail and addVulnerabilityDetailResult read.
        List tablesList = new ArrayList();
        tablesList.add( "DefService" );
        tablesList.add( "ServiceVulnerability" );
        tablesList.add( "Vulnerability" );
        tablesList.add( "RiskFactor" );
        tablesList.add( "VulnerabilityCategory" );
        tablesList.add( "VulnerabilityReference" );
        tablesList.add( "TestCaseVulnerability" );
        tablesList.add( "TestReport" );
        tablesList.add( "Resources" );
        tablesList.add( "NEComponent" );
        tablesList.add( "NEInterface" );
        tablesList.add( "Address" );
        tablesList.add( "IPv4Address" );
        tablesList.add( "NetworkElement" );
        while( itr2.hasNext() )
            {
            Row temp = (Row) itr2.next();

            String serviceName = (String) temp.get( "SERVICENAME" );

            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                // HTML banner: an expand icon and the service name, both calling toggleSwipe2 with
                // this group's id, then a hidden row with id baseresult plus the id that will hold
                // the vulnerabilities.
                out.print( "<table width='95%' border='0' align='center' cellpadding='1' cellspacing='0'><tr>"
                        + "<td width='2' class='oddRow'> <a href='javascript:;' onClick='toggleSwipe2(" + id + ")' >"
                        + "<img border='0' src='/themes/netvax/images/exp.gif' id='basebullet" + id + "'></a> " );
                out.print( "</td><td class='oddRow'> <strong> <a href='javascript:;' onClick='toggleSwipe2(" + id + ")' >" + serviceName + "</a></strong></td></tr><tr id='baseresult"
                        + id + "' class='hide'><td colspan='2'>" );
                }
            else if( isPdf )
                {
                // PDF banner: one full-width cell filled and bordered in repborderl holding the
                // bold service name, added to the document before the vulnerabilities.
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                table.addCell( getPdfPCell( new Phrase( "  " + serviceName + "\n\n\n\n", font12Bold ), repborderl, repborderl, 0 ) );
                ( (Document) obj ).add( table );
                }
            Column col2 = new Column( "DefService", "SERVICENAME" );
            Criteria totalCriteria = new Criteria( col2, serviceName, 0 );

            DataObject dobj = null;

            // With a template, the rows for this service are taken from the already loaded dobj2
            // by following relations from the service row; without one, a new query is made for
            // the scan filtered by DefService.SERVICENAME.
            if( templateID != null )
                {
                dobj = dobj2.getDataObject( tablesList, temp );
                }
            else
                {
                dobj = NVCPersistenceUtil.getReportDetails( scanID, totalCriteria );
                }

            // Results are included, and the returned Integer becomes the running id.
            id = ( (Integer) addVulnerabilityDetail( obj, themeDir, dobj, id, true, null ) ).intValue();

            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                // Closes the cell, row and table opened by the banner print above.
                out.print( "</td><tr></table>" );
                }
            id++;
            }
        return obj;
        }

    /**
     * Detailed report grouped by host. Besides the template case it can narrow to one host, or one
     * port on one host, through the SHOWFORONEHOST, SHOWFORONEPORT, RESOURCEID and PORTID
     * parameters; the chosen criteria go to getReportDetails and the result is written through
     * addHostInDetail.
     */
    public Object getRepHostBasedVulDetails( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );

        // A Boolean built from a String is true only for "true" in any letter case, so an absent
        // or other value means false; the two flags are unboxed in the if tests below.
        Boolean showForOnePort = new Boolean( (String) request.getParameter( "SHOWFORONEPORT" ) );
        Boolean showForOneHost = new Boolean( (String) request.getParameter( "SHOWFORONEHOST" ) );

        if( noVulFound == null )
            {

            String scanID = (String) request.getParameter( "SCANID" );
            String templateID = (String) request.getParameter( "TEMPLATEID" );

            DataObject dobj2 = null;

            // A template id takes precedence, and the one-host and one-port parameters are then
            // ignored.
            if( templateID != null )
                {
                Criteria crit = null;
                dobj2 = NVCPersistenceUtil.getDetailReports( scanID, templateID, crit );
                }
            else
                {
                Criteria crit = null;
                // Port mode needs PORTID; when it is absent crit stays null and the whole scan is
                // loaded. When present, RESOURCEID must also be a valid number or the Long
                // constructor throws, and the criteria on TestReport.PORTID and
                // TestReport.RESOURCEID are joined with and.
                if( showForOnePort )
                    {
                    String portidstr = (String) request.getParameter( "PORTID" );
                    if( portidstr != null )
                        {
                        Long portid = new Long( portidstr );
                        Long resourceid = new Long( (String) request.getParameter( "RESOURCEID" ) );
                        Column col = new Column( "TestReport", "PORTID" );
                        crit = new Criteria( col, portid, 0 );
                        col = new Column( "TestReport", "RESOURCEID" );
                        Criteria crit1 = new Criteria( col, resourceid, 0 );
                        crit = crit.and( crit1 );
                        }
                    }
                else if( showForOneHost )
                    {
                    // Host mode, checked only when port mode is off, filters TestReport rows by
                    // RESOURCEID alone; an absent or non-numeric RESOURCEID throws
                    // NumberFormatException.
                    Long resourceid = new Long( (String) request.getParameter( "RESOURCEID" ) );
                    Column col = null;
                    col = new Column( "TestReport", "RESOURCEID" );
                    crit = new Criteria( col, resourceid, 0 );
                    }
                dobj2 = NVCPersistenceUtil.getReportDetails( scanID, crit );
                }

            JspWriter out = null;

            if( isOutStream )
                {
                out = (JspWriter) obj;
                addDetailReportHTMLHeader( out, "Detailed Report - Based on Hosts" );
                addHostInDetail( obj, themeDir, dobj2, templateID, scanID );
                return obj;
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                table.addCell( getPdfPCell( new Phrase( "\nDetailed Report - Based on Hosts \n\n\n", labelHeaderFont ), white, white, 0 ) );
                ( (Document) obj ).add( table );
                addHostInDetail( obj, themeDir, dobj2, templateID, scanID );
                return new Paragraph( "Finished" );
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Open ports per host, loading data like the other detailed reports and delegating to
     * addOpenPortsInDetail; the PDF form adds its heading to the document first and returns an
     * empty placeholder cell.
     */
    public Object getRepOpenPorts( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {

            String scanID = (String) request.getParameter( "SCANID" );
            String templateID = (String) request.getParameter( "TEMPLATEID" );

            DataObject dobj2 = null;

            if( templateID != null )
                {
                dobj2 = NVCPersistenceUtil.getDetailReports( scanID, templateID, null );
                }
            else
                {
                dobj2 = NVCPersistenceUtil.getReportDetails( scanID, null );
                }

            JspWriter out = null;

            if( isOutStream )
                {
                out = (JspWriter) obj;
                addDetailReportHTMLHeader( out, "Open Ports- Based on Hosts" );
                addOpenPortsInDetail( obj, themeDir, dobj2, templateID, scanID );
                return obj;
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                table.addCell( getPdfPCell( new Phrase( "\nOpenPorts - Based on Hosts \n\n\n", labelHeaderFont ), white, white, 0 ) );
                ( (Document) obj ).add( table );
                addOpenPortsInDetail( obj, themeDir, dobj2, templateID, scanID );
                return getPdfPCell( new Phrase( "" ), white, white, 0 );
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }


    /**
     * For each Resources row of dobj, writes a host banner with IP address, element name and OS
     * icon with its display type, followed by the host's open ports for this scan as one
     * comma-separated line. Each host's ports come from a separate OpenPorts query by scan id and
     * resource id, so scanID must be numeric. The HTML form wraps the port line in a collapsible
     * row keyed by an id that starts at 100 and grows by one per host.
     */
    public Object addOpenPortsInDetail( Object obj, String themeDir, DataObject dobj, String templateID, String scanID ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        int id = 100;

        Iterator itr = dobj.getRows( "Resources" );
        while( itr.hasNext() )
            {
            Row r = (Row) itr.next();

            // The DISPLAYTYPE, NETWORKELEMENTNAME and ADDRESS values are read with toString, and
            // the first related NetworkElement and IPv4Address rows are used, so each host is
            // expected to have all three.
            Long rid = (Long) r.get( "RESOURCEID" );
            String os = r.get( "DISPLAYTYPE" ).toString();
            String osLogo = ClientUtil.getOsImage( os );
            Row neRow = dobj.getFirstRow( "NetworkElement", r );
            String neName = neRow.get( "NETWORKELEMENTNAME" ).toString();
            List ipList = new ArrayList();
            ipList.add( "Resources" );
            ipList.add( "NEComponent" );
            ipList.add( "NEInterface" );
            ipList.add( "Address" );
            ipList.add( "IPv4Address" );
            // The IP address is found by slicing dobj along Resources, NEComponent, NEInterface,
            // Address and IPv4Address from this resource; when several addresses exist only the
            // first is shown.
            DataObject ipDO = dobj.getDataObject( ipList, r );
            Row ipRow = ipDO.getFirstRow( "IPv4Address" );
            String ipAddress = ipRow.get( "ADDRESS" ).toString();

            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "<table width='95%' border='0' align='center' cellpadding='0' cellspacing='0'><tr><td  width='2' class='oddRow'><a href='javascript:;' onClick='toggleSwipeOpenPorts("
                                + id + ")' ><img border='0' src='" + themeDir + "/images/exp.gif' id='openportbullet" + id + "'></a>" );
                out.print( "</td><td width='10%' class='oddRow' ><a href='javascript:;' onClick='toggleSwipeOpenPorts(" + id + ")'>"
                        + ipAddress + "</a></td><td width='25%' class='oddRow'>" + neName + "</td><td class='oddRow'>" );
                out.print( "<img src='" + themeDir + "/images/" + osLogo + "'  align='middle'>&nbsp;" + os
                        + "</td></tr><tr id='openport" + id + "' class='hide'><td>&nbsp;</td><td colspan='3'>" );
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 3 );
                table.setWidthPercentage( 100 );
                int[] iw =
                    { 22, 38, 40 };
                table.setWidths( iw );

                table.addCell( getPdfPCell( new Phrase( ipAddress, font12Bold ), repborderl, repborderl, 0 ) );
                table.addCell( getPdfPCell( new Phrase( neName, font12Bold ), repborderl, repborderl, 0 ) );
                Phrase ph = new Phrase();
                // The OS icon file name comes from ClientUtil.getOsImage and is loaded from the
                // given theme's images folder.
                ph.add( new Chunk( Image.getInstance( getClass().getClassLoader().getResource( themeDir + "/images/" + osLogo ) ), 0f, 0f ) );
                ph.add( new Chunk( "" + os, font11 ) );
                table.addCell( getPdfPCell( ph, repborderl, repborderl, 0 ) );
                ( (Document) obj ).add( table );
                }

            // OpenPorts rows are filtered by this scan and this resource, so ports recorded for
            // the same host in other scans are left out.
            Column colc = new Column( "OpenPorts", "SCANID" );
            Criteria crit1 = new Criteria( colc, new Long( scanID ), 0 );
            Column colc2 = new Column( "OpenPorts", "RESOURCEID" );
            Criteria crit2 = new Criteria( colc2, rid, 0 );
            Criteria totalCriteria = crit2.and( crit1 );

            DataObject dobj2 = PersistenceHandler.persistence.get( "OpenPorts", totalCriteria );
            Iterator tempIt = dobj2.getRows( "OpenPorts" );
            String openPorts = null;
            // Builds the ports text: the first port is written as "port/service" and each later
            // one is appended as " ,  port / service", so ports 22 and 80 give "22/ssh ,  80 /
            // http".
            while( tempIt.hasNext() )
                {
                Row opRow = (Row) tempIt.next();
                Integer port = (Integer) opRow.get( "PORT" );
                String serviceName = (String) opRow.get( "SERVICENAME" );
                if( openPorts != null )
                    {
                    openPorts = openPorts + " ,  " + port + " / " + serviceName;
                    }
                else
                    {
                    openPorts = port + "/" + serviceName;
                    }
                }

            // No OpenPorts rows leaves the string null, which is replaced by a readable message.
            if( openPorts == null )
                {
                openPorts = "No Open ports found";
                }
            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "<table width='100%' border='0' align='center' cellpadding='4' cellspacing='0'><tr><td><strong>" );
                out.print( openPorts );
                out.print( "</strong></td></tr></table>" );
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                table.addCell( getPdfPCell( new Phrase( openPorts ), white, white, 1 ) );
                ( (Document) obj ).add( table );
                }
            // HTML closes the collapsible row opened in the banner; PDF adds a blank paragraph as
            // the gap before the next host.
            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "</td><tr></table>" );
                }
            else if( isPdf )
                {
                ( (Document) obj ).add( new Paragraph( "\n\n" ) );
                }
            id++;
            }
        return obj;
        }

    /**
     * Missing patches per host, loading data like the other detailed reports and delegating to
     * addPatchesInDetail; the PDF form returns a "Finished" paragraph after the content is added.
     */
    public Object getRepMissingPatches( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {

            String scanID = (String) request.getParameter( "SCANID" );
            String templateID = (String) request.getParameter( "TEMPLATEID" );

            DataObject dobj2 = null;

            if( templateID != null )
                {
                dobj2 = NVCPersistenceUtil.getDetailReports( scanID, templateID, null );
                }
            else
                {
                dobj2 = NVCPersistenceUtil.getReportDetails( scanID, null );
                }

            JspWriter out = null;

            if( isOutStream )
                {
                out = (JspWriter) obj;
                addDetailReportHTMLHeader( out, "Missing Patches- Based on Hosts" );
                addPatchesInDetail( obj, themeDir, dobj2, templateID, scanID );
                return obj;
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                table.addCell( getPdfPCell( new Phrase( "\nMissing Patches - Based on Hosts \n\n\n", labelHeaderFont ), white, white, 0 ) );
                ( (Document) obj ).add( table );
                addPatchesInDetail( obj, themeDir, dobj2, templateID, scanID );
                return new Paragraph( "Finished" );
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }

    /**
     * Writes one host banner per Resources row of dobj, laid out like addOpenPortsInDetail, then
     * lists that host's missing patches by querying getMissingPatchDetails with the resource id
     * and handing the result to addPatch.
     */
    public Object addPatchesInDetail( Object obj, String themeDir, DataObject dobj, String templateID, String scanID ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        int id = 100;

        Iterator itr = dobj.getRows( "Resources" );
        while( itr.hasNext() )
            {
            Row r = (Row) itr.next();

            Long rid = (Long) r.get( "RESOURCEID" );
            String os = r.get( "DISPLAYTYPE" ).toString();
            String osLogo = ClientUtil.getOsImage( os );
            Row neRow = dobj.getFirstRow( "NetworkElement", r );
            String neName = neRow.get( "NETWORKELEMENTNAME" ).toString();
            List ipList = new ArrayList();
            ipList.add( "Resources" );
            ipList.add( "NEComponent" );
            ipList.add( "NEInterface" );
            ipList.add( "Address" );
            ipList.add( "IPv4Address" );
            DataObject ipDO = dobj.getDataObject( ipList, r );
            Row ipRow = ipDO.getFirstRow( "IPv4Address" );
            String ipAddress = ipRow.get( "ADDRESS" ).toString();

            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "<table width='95%' border='0' align='center' cellpadding='0' cellspacing='0'><tr><td width='2' nowrap height='24' class='oddRow'>"
                        + "<a href='javascript:;' onClick='toggleSwipePatch(" + id + ")' ><img border='0'  src='" + themeDir
                        + "/images/exp.gif' id='patchbullet" + id + "'></a>" );
                out.print( "</td><td width='15%' class='oddRow'><a href='javascript:;' onClick='toggleSwipePatch(" + id + ")'>" + ipAddress + "</a></td>"
                        + "<td width='25%' class='oddRow'>" + neName + "</td><td  align='left' class='oddRow'>" );
                out.print( "<img src='" + themeDir + "/images/" + osLogo + "'  align='left'>&nbsp;" + os + "</td></tr><tr id='patchresult" + id
                        + "' class='hide'><td>&nbsp;</td><td colspan='3'>" );
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 3 );
                table.setWidthPercentage( 100 );

                int[] iw =
                    { 22, 38, 40 };
                table.setWidths( iw );

                table.addCell( getPdfPCell( new Phrase( ipAddress, font12Bold ), repborderl, repborderl, 0 ) );
                table.addCell( getPdfPCell( new Phrase( neName, font12Bold ), repborderl, repborderl, 0 ) );
                Phrase ph = new Phrase();
                ph.add( new Chunk( Image.getInstance( getClass().getClassLoader().getResource( themeDir + "/images/" + osLogo ) ), 0f, 0f ) );
                ph.add( new Chunk( "" + os, font11 ) );
                table.addCell( getPdfPCell( ph, repborderl, repborderl, 0 ) );
                ( (Document) obj ).add( table );
                }

            DataObject dobj2 = null;

            // Patch data is queried per host by the resource id as a string, whether or not a
            // template is in use.
            dobj2 = NVCPersistenceUtil.getMissingPatchDetails( rid.toString(), null );
            // Host banners and bulletin rows both use the patchbullet and patchresult prefixes, so
            // addPatch advances the id before each bulletin and the caller adds one after it
            // returns; a host at 100 with two bulletins uses 101 and 102, and the next host starts
            // at 103.
            id = ( (Integer) addPatch( obj, themeDir, dobj2, id ) ).intValue();
            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "</td><tr></table>" );
                }
            id++;
            }
        return obj;
        }


    /**
     * Lists the missing patches held in dobj: for each Bulletin row, its severity, title, bulletin
     * link, summary and patch link. A null id starts at 100. With no Bulletin rows it writes a
     * single message and returns the id unchanged; otherwise the id is advanced by one before each
     * bulletin and the last value used is returned, so 100 with three bulletins returns 103.
     */
    public Object addPatch( Object obj, String themeDir, DataObject dobj, Integer id ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        if( id == null )
            {
            id = new Integer( 100 );
            }
        // An empty Bulletin iterator is checked first so the host shows one message instead of an
        // empty list.
        Iterator it = dobj.getRows( "Bulletin" );
        if( !it.hasNext() )
            {
            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.write( "No Missing Patches Found for this Host" );
                }
            else if( isPdf )
                {
                ( (Document) obj ).add( new Paragraph( "No Missing Patches Found for this Host" ) );
                ( (Document) obj ).add( new Paragraph( "\n\n" ) );
                }
            return id;
            }

        while( it.hasNext() )
            {
            // Advanced before the bulletin is written, so the first bulletin uses one above the id
            // passed in.
            id = new Integer( id.intValue() + 1 );

            Row bulletinRow = (Row) it.next();
            String bulletinID = bulletinRow.get( "BULLETINID" ).toString();
            String shortDesc = (String) bulletinRow.get( "TITLE" );
            String desc = (String) bulletinRow.get( "SUMMARY" );
            Integer impact = (Integer) bulletinRow.get( "IMPACTSEVERITYID" );
            // Severity text is the DESCRIPTION of the MSSeverity row whose SEVERITYID matches the
            // bulletin's IMPACTSEVERITYID.
            Column col = new Column( "MSSeverity", "SEVERITYID" );
            Criteria crit1 = new Criteria( col, impact, 0 );
            Row severityRow = dobj.getRow( "MSSeverity", crit1 );
            String severity = (String) severityRow.get( "DESCRIPTION" );

            // Patch name and download path come from the first Patch row related to the bulletin
            // and the first Location row related to that patch.
            Row patchRow = dobj.getFirstRow( "Patch", bulletinRow );
            String patchname = (String) patchRow.get( "PATCHNAME" );
            Row locationRow = dobj.getFirstRow( "Location", patchRow );
            String downLoadUrl = (String) locationRow.get( "PATH" );

            // HTML: a header row with an expand icon, severity and title, and a hidden row with
            // the bulletin link, the summary and the patch download link, all toggled by the same
            // id.
            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.write(
                        "\n<table width='100%' border='0' align='center' cellpadding='0' cellspacing='0'>\n<tr>\n<td width='2' class='rptLabelTxt' nowrap height='24'><a href='javascript:;' onClick='toggleSwipePatch(" );
                out.print( id
                        + ")' ><img border='0' src='" + themeDir + "/images/exp.gif' id='patchbullet" );
                out.print( id + "'></a></td>\n" );
                out.write( "<td width='10%' class='rptLabelTxt'>&nbsp;<strong>" );
                out.print( severity );
                out.write( " </strong></td>\n" );
                out.write( "        <td class='rptLabelTxt'><a href='javascript:;' onClick='toggleSwipePatch(" );
                out.print( id );
                out.write( ")' >" );
                out.print( shortDesc );
                out.write( "</a></td>\n" );
                out.write( "    </tr>\n" );
                out.write( "<tr id='patchresult" );
                out.print( id );
                out.write( "' class='hide' ><td class='rptLabelTxt'>&nbsp;</td>\n" );
                out.write( "<td colspan='3' class='rptLabelTxt' valign='top'>\n" );
                out.write(
                        "<table width='100%' border='0' align='center' class='rptSubTable1' cellpadding='2' cellspacing='0'>\n" );
                out.write( "<tr><td height='15'>&nbsp;</td></tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td><span class='mainHeader'>BULLETINID : </span></td></tr>\n" );
                out.write( "<tr><td><p>" );
                // The bulletin link is a fixed base address with the bulletin id and a fixed page
                // suffix appended; the PDF form below builds the same link.
                out.write( "<a  target='_blank' href='http://www.microsoft.com/technet/security/bulletin/"
                        + bulletinID + ".mspx' >" );
                out.print( bulletinID );
                out.write( "</a><br>\n" );
                out.write( "</p></td></tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td height='15'>&nbsp;</td></tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td><span class='mainHeader'>Description : </span></td></tr>\n" );
                out.write( "<tr><td><p>" );
                out.print( desc );
                out.write( "</p></td></tr>\n" );
                out.write( "\n" );
                out.write( "\n" );
                out.write( "<tr><td height='15'>&nbsp;</td></tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td><span class='mainHeader'>Patch To Apply : </span></td></tr>\n" );
                out.write( "<tr>\n" );
                out.write( "    <td>\n" );
                out.write( "\n" );
                out.write( "<a  target='_blank' "
                        + "href='" + downLoadUrl + "' >" );
                out.print( patchname );
                out.write( "</a><br>\n" );
                out.write( "\n" );
                out.write( "    </td>\n" );
                out.write( "</tr>\n" );
                out.write( "</table>\n</td></tr></table>\n" );
                }
            else if( isPdf )
                {
                // PDF: a 20/80 heading strip with severity and title, filled through bare phrases
                // so the default cell's repbg background and 3-point padding apply, wrapped in a
                // 95% wide frame.
                PdfPTable table2 = getPdfPTable( 2, 100, 0, 0, 0 );
                int[] iw =
                    { 20, 80 };
                table2.getDefaultCell().setPadding( 3 );
                table2.setWidths( iw );
                table2.getDefaultCell().setBackgroundColor( repbg );

                table2.getDefaultCell().setPadding( 3 );
                table2.addCell( new Phrase( severity, font11Bold ) );
                table2.addCell( new Phrase( shortDesc, font11Bold ) );
                PdfPTable tabletemp = new PdfPTable( 1 );
                tabletemp.setWidthPercentage( 95 );
                tabletemp.addCell( getPdfPCell( table2, repborderl, repborderl, 1 ) );
                ( (Document) obj ).add( tabletemp );

                // Body table with the bulletin anchor, summary and patch anchor; the Anchor
                // references make both entries clickable in the PDF.
                PdfPTable table4 = getPdfPTable( 1, 100, 0, 0, 0 );
                table4.getDefaultCell().setPadding( 3 );
                table4.addCell( new Phrase( "BULLETINID :", font11Bold ) );
                String refURL = "http://www.microsoft.com/technet/security/bulletin/" + bulletinID + ".mspx";
                Anchor anchorTemp4 = new Anchor( bulletinID,
                        FontFactory.getFont( FontFactory.HELVETICA, 11, Font.BOLD, new Color( 0, 0, 102 ) ) );
                anchorTemp4.setName( bulletinID );
                anchorTemp4.setReference( refURL );
                Phrase ph = new Phrase();
                ph.add( "  " );
                ph.add( anchorTemp4 );
                table4.addCell( ph );
                table4.addCell( new Phrase( "Description :", font11Bold ) );
                table4.addCell( new Phrase( "  " + desc, font11 ) );
                table4.addCell( new Phrase( "Patch To Apply : ", font11Bold ) );
                ph = new Phrase();
                anchorTemp4 = new Anchor( patchname,
                        FontFactory.getFont( FontFactory.HELVETICA, 11, Font.BOLD, new Color( 0, 0, 102 ) ) );
                anchorTemp4.setName( patchname );
                anchorTemp4.setReference( downLoadUrl );
                ph.add( "  " );
                ph.add( anchorTemp4 );
                ph.add( new Chunk( "\n" ) );
                table4.addCell( ph );
                tabletemp = new PdfPTable( 1 );
                tabletemp.setWidthPercentage( 95 );
                tabletemp.addCell( getPdfPCell( table4, white, repborderl, 1 ) );
                ( (Document) obj ).add( tabletemp );

                ( (Document) obj ).add( new Paragraph( "\n\n" ) );
                }
            }
        return id;
        }


    /**
     * Writes one collapsible group per Resources row: a banner with the host's IP address, element
     * name and OS, then every vulnerability found on that host through addVulnerabilityDetail with
     * results excluded and the resource row passed in, so each entry shows only this host's result
     * text.
     */
    public Object addHostInDetail( Object obj, String themeDir, DataObject dobj, String templateID, String scanID ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        int id = 100;

        Iterator itr = dobj.getRows( "Resources" );
        while( itr.hasNext() )
            {
            Row r = (Row) itr.next();

            Long rid = (Long) r.get( "RESOURCEID" );
            String os = r.get( "DISPLAYTYPE" ).toString();
            String osLogo = ClientUtil.getOsImage( os );
            Row neRow = dobj.getFirstRow( "NetworkElement", r );
            String neName = neRow.get( "NETWORKELEMENTNAME" ).toString();
            List ipList = new ArrayList();
            ipList.add( "Resources" );
            ipList.add( "NEComponent" );
            ipList.add( "NEInterface" );
            ipList.add( "Address" );
            ipList.add( "IPv4Address" );
            DataObject ipDO = dobj.getDataObject( ipList, r );
            Row ipRow = ipDO.getFirstRow( "IPv4Address" );
            String ipAddress = ipRow.get( "ADDRESS" ).toString();

            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "<table width='95%' border='0' align='center' cellpadding='4' cellspacing='0'><tr><td width='2' class='oddRow'>"
                        + "<a href='javascript:;' onClick='toggleSwipe2(" + id + ")' >"
                        + "<img border='0' src='" + themeDir + "/images/exp.gif' id='basebullet" + id + "'></a>" );
                out.print( "</td><td width='20%' class='oddRow'><a href='javascript:;' onClick='toggleSwipe2(" + id + ")'>" + ipAddress + "</a></td>"
                        + "<td width='45%' class='oddRow'>" + neName + "</td><td class='oddRow'>" );
                out.print( "<img src='" + themeDir + "/images/" + osLogo + "'  align='middle'>&nbsp;"
                        + os + "</td></tr><tr id='baseresult" + id
                        + "' class='hide'><td>&nbsp;</td><td colspan='3'>" );
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 3 );
                table.setWidthPercentage( 100 );
                int[] iw =
                    { 22, 38, 40 };
                table.setWidths( iw );

                table.addCell( getPdfPCell( new Phrase( ipAddress, font12Bold ), repborderl, repborderl, 0 ) );
                table.addCell( getPdfPCell( new Phrase( neName, font12Bold ), repborderl, repborderl, 0 ) );
                Phrase ph = new Phrase();
                ph.add( new Chunk( Image.getInstance( getClass().getClassLoader().getResource( themeDir + "/images/" + osLogo ) ), 0f, 0f ) );
                ph.add( new Chunk( "" + os, font11 ) );
                table.addCell( getPdfPCell( ph, repborderl, repborderl, 0 ) );
                ( (Document) obj ).add( table );
                }
            Column col2 = new Column( "TestReport", "RESOURCEID" );
            new Criteria( col2, rid, 0 );

            DataObject dobj2 = null;
            // Tables followed from the host's NetworkElement row to carve this host's slice out of
            // dobj: its test reports and scan, its addressing, and the vulnerabilities with the
            // references, risk, category and service that addVulnerabilityDetail reads.
            List tablesList = new ArrayList();
            tablesList.add( "TestReport" );
            tablesList.add( "VulnerabilityScan" );
            tablesList.add( "ScanInputs" );
            tablesList.add( "Resources" );
            tablesList.add( "NEComponent" );
            tablesList.add( "NEInterface" );
            tablesList.add( "Address" );
            tablesList.add( "IPv4Address" );
            tablesList.add( "NetworkElement" );

            tablesList.add( "TestCaseVulnerability" );
            tablesList.add( "Vulnerability" );
            tablesList.add( "VulnerabilityReference" );
            tablesList.add( "RiskFactor" );
            tablesList.add( "VulnerabilityCategory" );
            tablesList.add( "ServiceVulnerability" );
            tablesList.add( "DefService" );

            // Both branches slice the already loaded dobj from the NetworkElement row, so no new
            // query is made per host.
            if( templateID != null )
                {
                dobj2 = dobj.getDataObject( tablesList, neRow );
                }
            else
                {
                dobj2 = dobj.getDataObject( tablesList, neRow );
                }

            // With icludeResult false, addVulnerabilityDetail needs the resource row r to pick the
            // matching TestReport row, and returns an id advanced by one per vulnerability.
            id = ( (Integer) addVulnerabilityDetail( obj, themeDir, dobj2, id, false, r ) ).intValue();

            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "</td><tr></table>" );
                }
            id++;
            }
        return obj;
        }

    /**
     * Detailed report grouped by operating system. No DataObject is loaded here; addOSInDetail
     * makes its own queries, one for the OS list and one per OS.
     */
    public Object getRepOsBasedVulDetails( Object obj, HttpServletRequest request, String themeDir ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        String noVulFound = (String) request.getAttribute( "NOTOGENERATE" );
        if( noVulFound == null )
            {

            String scanID = (String) request.getParameter( "SCANID" );
            String templateID = (String) request.getParameter( "TEMPLATEID" );

            JspWriter out = null;

            if( isOutStream )
                {
                out = (JspWriter) obj;
                addDetailReportHTMLHeader( out, "Detailed Report - Based on Operating System" );
                addOSInDetail( obj, themeDir, null, templateID, scanID );
                return obj;
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 1 );
                table.setWidthPercentage( 100 );
                table.addCell( getPdfPCell( new Phrase( "\nDetailed Report - Based on Operating System \n\n\n", labelHeaderFont ), white, white, 0 ) );
                ( (Document) obj ).add( table );
                addOSInDetail( obj, themeDir, null, templateID, scanID );
                return new Paragraph( "Finished" );
                }
            }
        return getPdfPCell( new Phrase( "" ), white, white, 0 );
        }


    /**
     * Counts the scanned systems per OS display type, then for each OS writes a banner with its
     * icon, name and system count followed by that OS's vulnerabilities with results. The data
     * comes from getOsDetected and from one getDetailReports or getReportDetails call per OS
     * filtered on Resources.DISPLAYTYPE.
     */
    public Object addOSInDetail( Object obj, String themeDir, DataObject dobj, String templateID, String scanID ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        int id = 100;
        DataObject dobj2 = NVCPersistenceUtil.getOsDetected( scanID );
        HashMap tempMap = new HashMap();
        Iterator itr2 = dobj2.getRows( "Resources" );
        while( itr2.hasNext() )
            {
            Row temp = (Row) itr2.next();
            String osName = (String) temp.get( "DISPLAYTYPE" );
            // Tally by display type: rows typed A, B, A leave A mapped to 2 and B mapped to 1.
            if( tempMap.containsKey( osName ) )
                {
                Long c = (Long) tempMap.get( osName );
                long tempLong = c.longValue();
                tempLong++;
                tempMap.put( osName, new Long( tempLong ) );
                }
            else
                {
                tempMap.put( osName, new Long( 1 ) );
                }
            }

        // Groups are written in the HashMap's iteration order, which follows neither the name nor
        // the count.
        Set st = tempMap.keySet();
        Iterator itos = st.iterator();
        while( itos.hasNext() )
            {
            String os = (String) itos.next();
            String osLogo = ClientUtil.getOsImage( os );
            long count = ( (Long) tempMap.get( os ) ).longValue();

            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "<table width='95%' border='0' align='center' cellpadding='4' cellspacing='0'><tr><td width='2' class='oddRow'><a href='javascript:;' onClick='toggleSwipe2("
                                + id + ")'><img border='0' src='" + themeDir + "/images/exp.gif' id='basebullet" + id + "'></a>" );
                out.print( "</td><td class='oddRow'><img src='" + themeDir + "/images/" + osLogo
                                + "'  align='middle'><a href='javascript:;' onClick='toggleSwipe2(" + id + ")'>"
                                + os + "</a></td><td width='20%' class='oddRow'><strong>" + count + "</strong>-Systems</td></tr><tr id='baseresult" + id + "' class='hide'>" );
                out.print( "<td>&nbsp;</td><td colspan='2'>" );
                }
            else if( isPdf )
                {
                PdfPTable table = new PdfPTable( 2 );
                table.setWidthPercentage( 100 );
                Phrase ph = new Phrase();
                ph.add( new Chunk( Image.getInstance( getClass().getClassLoader().getResource( themeDir + "/images/" + osLogo ) ), 0f, 0f ) );
                ph.add( new Chunk( "" + os, font12Bold ) );
                table.addCell( getPdfPCell( ph, repborderl, repborderl, 0 ) );
                table.addCell( getPdfPCell( new Phrase( count + "-Systems", font11Bold ), repborderl, repborderl, 0 ) );
                ( (Document) obj ).add( table );
                ( (Document) obj ).add( new Chunk( "\n\n" ) );
                }

            Column col2 = new Column( "Resources", "DISPLAYTYPE" );
            Criteria totalCriteria = new Criteria( col2, os, 0 );

            DataObject dobj3 = null;

            if( templateID != null )
                {
                dobj3 = NVCPersistenceUtil.getDetailReports( scanID, templateID, totalCriteria );
                }
            else
                {
                dobj3 = NVCPersistenceUtil.getReportDetails( scanID, totalCriteria );
                }
            // The running id is threaded through each OS group as in addServiceInDetail, with one
            // extra increment after each group.
            id = ( (Integer) addVulnerabilityDetail( obj, themeDir, dobj3, id, true, null ) ).intValue();

            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.print( "</td><tr></table>" );
                }

            id++;
            }

        return obj;
        }


    /**
     * Writes one entry per Vulnerability row of dobj: a heading with risk icon and level, short
     * description and service, a details block with CVE id, category, bug id, threat, solution and
     * references, then results. With icludeResult true the results table comes from
     * addVulnerabilityDetailResult for every host; with false only the TestReport row related to
     * the given resource row r is shown. Returns the id after one increment per vulnerability plus
     * any ids the result tables used.
     */
    public Object addVulnerabilityDetail( Object obj, String themeDir, DataObject dobj, Integer id, boolean icludeResult, Row r ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );

        // A null id starts at 100; the top-level vulnerability report passes null.
        if( id == null )
            {
            id = new Integer( 100 );
            }

        Iterator it = dobj.getRows( "Vulnerability" );
        while( it.hasNext() )
            {
            Row vulRow = (Row) it.next();
            // CVEID, DESCRIPTION, SOLUTION and BID are read with toString, so each must be
            // non-null in the row; a value of "NA" marks an id with nothing to link.
            String shDesc = (String) vulRow.get( "SHORTDESC" );
            String CVEID = vulRow.get( "CVEID" ).toString();
            String description = vulRow.get( "DESCRIPTION" ).toString();
            String solution = vulRow.get( "SOLUTION" ).toString();
            String bugTrackId = vulRow.get( "BID" ).toString();

            // Risk text and the icon file name come from the first RiskFactor row related to the
            // vulnerability.
            Row riskfRow = dobj.getFirstRow( "RiskFactor", vulRow );
            String riskfactor = riskfRow.get( "RISKFACTORSTRING" ).toString();
            String imgloc = riskfRow.get( "IMAGENAME" ).toString();

            // The service is found by slicing along Vulnerability, ServiceVulnerability and
            // DefService; a vulnerability with no linked service shows "--NA--", and one with
            // several shows only the first.
            List tblist = new ArrayList();
            tblist.add( "Vulnerability" );
            tblist.add( "ServiceVulnerability" );
            tblist.add( "DefService" );
            DataObject servicedataOb = dobj.getDataObject( tblist, vulRow );
            String service = "--NA--";
            if( servicedataOb.containsTable( "DefService" ) )
                {
                Row serviceRow = servicedataOb.getFirstRow( "DefService" );
                service = serviceRow.get( "SERVICENAME" ).toString();
                }
            Row catRow = dobj.getFirstRow( "VulnerabilityCategory", vulRow );
            String type = (String) catRow.get( "CATEGORYSTRING" ).toString();

            if( type == null )
                {
                type = "--NA--";
                }

            // HTML: writes the heading row and then opens a hidden details row holding a sub-table
            // whose last cell is left open after the Result label. One of the two result paths
            // below closes it, so the heading and the result output must be written as a pair.
            if( isOutStream )
                {
                JspWriter out = (JspWriter) obj;
                out.write(
                        "\n<table width='95%' border='0' align='center' cellpadding='0' cellspacing='0'>\n<tr>\n<td width='2' class='oddRow' nowrap height='24'><a href='javascript:;' onClick='toggleSwipe(" );
                out.print( id
                        + ")' ><img border='0' src='" + themeDir + "/images/exp.gif' id='bullet" );
                out.print( id + "'></a></td>\n" );
                out.write(
                        "<td width='10%' class='rptLabelTxt'>&nbsp;<strong>" + "<img src='" );
                out.print( themeDir );
                out.write( '/' );
                out.print( imgloc );
                out.write( "'  align='middle'>&nbsp;" );
                out.print( riskfactor );
                out.write( " </strong></td>\n" );
                out.write( "        <td class='rptLabelTxt'><a href='javascript:;' onClick='toggleSwipe(" );
                out.print( id );
                out.write( ")' >" );
                out.print( shDesc );
                out.write( "</a></td>\n" );
                out.write( "        <td width='10%' class='rptLabelTxt'> " );
                out.print( service );
                out.write(
                        " </td>\n" );
                out.write( "    </tr>\n" );
                out.write( "<tr id='result" );
                out.print( id );
                out.write( "' class='hide'><td class='rptLabelTxt'>&nbsp;</td>\n" );
                out.write( "<td colspan='3' class='rptLabelTxt' valign='top'>\n" );
                out.write(
                        "<table width='100%' border='0' align='center' class='rptSubTable1' cellpadding='2' cellspacing='0'>\n" );
                out.write( "<tr>\n" );
                out.write( "<td align='left' class='oddRow'>\n" );
                out.write( "\t<table border='0' width='100%' cellpadding='2' cellspacing='0'>\n" );
                out.write( "\t<tr>\n" );

                out.write( "\t<td class='hlpTxt' width='30%' nowrap><strong>CVEID :&nbsp;</strong>\n" );
                out.write( "\t" );
                // The CVE link is written only when the id, trimmed and compared ignoring case, is
                // not NA; the bug id check below compares the raw value with NA exactly.
                if( !( CVEID.trim() ).equalsIgnoreCase( "NA" ) )
                    {
                    out.write( "\n" );
                    out.write( "\t<a target='_blank' href='http://www.cve.mitre.org/cgi-bin/cvename.cgi?name=" );
                    out.print( CVEID );
                    out.write( "'>\n" );
                    out.write( "\t" );
                    out.print( CVEID );
                    out.write( "\n" );
                    out.write( "\t</a>\n" );
                    out.write( "\t" );
                    }
                out.write( "\n" );
                out.write( "\t</td>\n" );

                out.write( "\t<td class='hlpTxt' nowrap><strong>Type :&nbsp;</strong>" );
                out.print( type );
                out.write( "</td>\n" );

                out.write( "\t</tr>\n" );
                out.write( "\n" );
                out.write( "\t<tr>\n" );
                out.write( "\t<td class='hlpTxt' colspan='2'nowrap><strong>Bugtrack ID :&nbsp;</strong>\n" );
                out.write( "\t" );
                if( !bugTrackId.equals( "NA" ) )
                    {
                    out.write( "\n" );
                    out.write( "\t<a target='_blank' href='http://securityfocus.com/bid/" );
                    out.print( bugTrackId );
                    out.write( "'>\n" );
                    out.write( "\t" );
                    out.print( bugTrackId );
                    out.write( "\n" );
                    out.write( "\t" );
                    }
                out.write( "&nbsp;\n" );
                out.write( "\t</td>\n" );
                out.write( "\t</tr>\n" );
                out.write( "     </table>\n" );
                out.write( "     </td></tr>\n" );

                out.write( "\n" );
                out.write( "<tr><td height='15'>&nbsp;</td></tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td><span class='mainHeader'>Threat : </span></td></tr>\n" );
                out.write( "<tr><td><p>" );
                out.print( description );
                out.write( "</p></td></tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td height='15'>&nbsp;</td></tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td><span class='mainHeader'>Solution : </span></td></tr>\n" );
                out.write( "<tr><td><p>" );
                out.print( solution );
                out.write( "</p></td></tr>\n" );
                out.write( "\n" );
                out.write( "\n" );
                out.write( "<tr><td height='15'>&nbsp;</td></tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td><span class='mainHeader'>Reference : </span></td></tr>\n" );
                out.write( "<tr>\n" );
                out.write( "    <td>\n" );

                // References are the VulnerabilityReference rows related to this vulnerability,
                // each written as a link showing its own URL; with none the block stays empty.
                Iterator itv = dobj.getRows( "VulnerabilityReference", vulRow );
                while( itv.hasNext() )
                    {
                    Row refRow = (Row) itv.next();
                    String refURL = refRow.get( "REFERENCEURL" ).toString();
                    out.write( "\n" );
                    out.write( "<a  target='_blank' href='" + refURL + "' >" );
                    out.print( refURL );
                    out.write( "</a><br>\n" );
                    out.write( "    " );
                    }
                out.write( "\n" );
                out.write( "    </td>\n" );
                out.write( "</tr>\n" );
                out.write( "\n" );
                out.write( "<tr><td height='15'>&nbsp;</td></tr>\n" );
                out.write( "\n" );
                // The Result label is the last thing written before control passes to the result
                // output, which fills the still open cell.
                out.write( "<tr><td><span class='mainHeader'>Result : </span></td></tr>\n" );
                out.write( "<tr>\n" );
                out.write( "<td>\n" );
                }
            else if( isPdf )
                {
                // PDF: a 13/77/10 heading strip on the title background with risk icon and level,
                // short description and service, filled through bare phrases so the default cell
                // settings apply.
                PdfPTable table2 = getPdfPTable( 3, 100, 0, 0, 0 );
                int[] iw =
                    { 13, 77, 10 };
                table2.setWidths( iw );
                table2.getDefaultCell().setPadding( 3 );
                table2.getDefaultCell().setBackgroundColor( reptitlebg );
                Phrase ph = new Phrase();
                // Risk icon path is the theme folder plus the IMAGENAME value, and the icon is
                // scaled to 80%.
                Image i = Image.getInstance( getClass().getClassLoader().getResource( themeDir + "/" + imgloc ) );
                i.scalePercent( 80 );
                ph.add( new Chunk( i, 0f, 0f ) );
                ph.add( new Chunk( " " + riskfactor, font11 ) );
                table2.addCell( ph );
                table2.addCell( new Phrase( shDesc, font11Bold ) );
                table2.addCell( new Phrase( service, font11Bold ) );
                ( (Document) obj ).add( table2 );

                PdfPTable table3 = getPdfPTable( 2, 100, 0, 0, 0 );
                int[] iw2 =
                    { 50, 50 };
                table3.setWidths( iw2 );
                table3.getDefaultCell().setPadding( 3 );
                table3.getDefaultCell().setBackgroundColor( repbg );
                // Label and link share one phrase: the CVE anchor is appended only when there is
                // an id to link, otherwise the cell holds just the label.
                ph = new Phrase( "CVEID :", font11Bold );
                if( !( CVEID.trim() ).equalsIgnoreCase( "NA" ) )
                    {
                    String url = "http://www.cve.mitre.org/cgi-bin/cvename.cgi?name=" + CVEID;
                    Anchor anchorTemp2 = new Anchor( CVEID,
                            FontFactory.getFont( FontFactory.HELVETICA, 11, Font.BOLD, new Color( 0, 0, 102 ) ) );
                    anchorTemp2.setName( CVEID );
                    anchorTemp2.setReference( url );
                    ph.add( anchorTemp2 );
                    }
                table3.addCell( ph );
                ph = new Phrase( "Type : ", font11Bold );
                ph.add( new Chunk( type, font11 ) );
                table3.addCell( ph );
                ph = new Phrase( "Bugtrack ID :", font11Bold );
                if( !bugTrackId.equals( "NA" ) )
                    {
                    String url = "http://securityfocus.com/bid/" + bugTrackId;
                    Anchor anchorTemp2 = new Anchor( bugTrackId,
                            FontFactory.getFont( FontFactory.HELVETICA, 11, Font.BOLD, new Color( 0, 0, 102 ) ) );
                    anchorTemp2.setName( bugTrackId );
                    anchorTemp2.setReference( url );
                    ph.add( anchorTemp2 );
                    }
                table3.addCell( ph );
                // Empty fourth cell completes the second row of the two-column table, since iText
                // does not draw a final row that is not fully filled.
                ph = new Phrase( "", font11Bold );
                ph.add( new Chunk( "", font11 ) );
                table3.addCell( ph );
                PdfPTable tabletemp = new PdfPTable( 1 );
                tabletemp.setWidthPercentage( 100 );
                tabletemp.addCell( getPdfPCell( table3, repborderl, white, 1 ) );
                ( (Document) obj ).add( tabletemp );

                PdfPTable table4 = getPdfPTable( 1, 100, 0, 0, 0 );
                table4.getDefaultCell().setPadding( 3 );
                table4.addCell( new Phrase( "Threat :", font11Bold ) );
                // Only the PDF copy turns <br> tags in the description into newlines; the HTML
                // form prints the description as stored.
                String pdfDesc = description.replaceAll( "<br>", "\n" );
                table4.addCell( new Phrase( "  " + pdfDesc, font11 ) );
                table4.addCell( new Phrase( "Solution :", font11Bold ) );
                table4.addCell( new Phrase( "  " + solution, font11 ) );
                table4.addCell( new Phrase( "Reference :", font11Bold ) );
                ph = new Phrase();
                // Each reference becomes an Anchor whose text, name and target are all the URL,
                // one per line inside a single phrase.
                Iterator itv = dobj.getRows( "VulnerabilityReference", vulRow );
                while( itv.hasNext() )
                    {
                    Row refRow = (Row) itv.next();
                    String refURL = refRow.get( "REFERENCEURL" ).toString();
                    Anchor anchorTemp4 = new Anchor( refURL,
                            FontFactory.getFont( FontFactory.HELVETICA, 11, Font.BOLD, new Color( 0, 0, 102 ) ) );
                    anchorTemp4.setName( refURL );
                    anchorTemp4.setReference( refURL );
                    ph.add( "  " );
                    ph.add( anchorTemp4 );
                    ph.add( new Chunk( "\n" ) );
                    }
                table4.addCell( ph );
                table4.addCell( new Phrase( "Result :", font11Bold ) );
                tabletemp = new PdfPTable( 1 );
                tabletemp.setWidthPercentage( 100 );
                tabletemp.addCell( getPdfPCell( table4, white, repborderl, 1 ) );
                ( (Document) obj ).add( tabletemp );
                }

            // The results close the entry in one of two ways; both end the HTML cell and tables
            // left open by the heading.
            if( icludeResult )
                {
                if( isOutStream )
                    {
                    JspWriter out = (JspWriter) obj;
                    id = ( (Integer) addVulnerabilityDetailResult( obj, themeDir, dobj, vulRow, id ) ).intValue();
                    out.write( "\n</td>\n</tr>\n</table>\n</td></tr></table>\n" );
                    }
                else if( isPdf )
                    {
                    id = ( (Integer) addVulnerabilityDetailResult( obj, themeDir, dobj, vulRow, id ) ).intValue();
                    ( (Document) obj ).add( new Paragraph( "\n\n" ) );
                    }
                }
            else
                {

                // Single-host path: slices Vulnerability to TestCaseVulnerability to TestReport,
                // then takes the first TestReport row also related to the resource row r. A null
                // or "NA" COMMENTS value shows "No Results Available"; any other value is
                // HTML-encoded here in both forms.
                List rtb = new ArrayList();
                rtb.add( "Vulnerability" );
                rtb.add( "TestCaseVulnerability" );
                rtb.add( "TestReport" );
                DataObject resourceDo = dobj.getDataObject( rtb, vulRow );
                Row testReportRow = resourceDo.getFirstRow( "TestReport", r );
                String comments = "No Results Available";
                String comments1 = (String) testReportRow.get( "COMMENTS" );
                if( ( comments1 != null ) && ( !comments1.equals( "NA" ) ) )
                    {
                    comments = comments1;
                    comments = ClientUtil.encodeToHtml( comments );
                    }

                if( isOutStream )
                    {
                    JspWriter out = (JspWriter) obj;
                    out.write( comments + "</td></tr></table></td></tr></table>" );
                    }
                else if( isPdf )
                    {
                    PdfPTable tabletemp = new PdfPTable( 1 );
                    tabletemp.setWidthPercentage( 94 );
                    comments = "RESULT :\n" + comments;
                    PdfPCell c = getPdfPCell( new Phrase( comments, font10 ), repbg );
                    tabletemp.addCell( c );
                    ( (Document) obj ).add( tabletemp );
                    ( (Document) obj ).add( new Paragraph( "\n\n" ) );
                    }
                }

            // Advances the id by one after each vulnerability, on top of any ids used by its
            // result rows.
            id = new Integer( id.intValue() + 1 );
            }
        return id;
        }

    /**
     * Builds the per-host results table for one vulnerability: a heading row, then for every
     * Resources row reachable from the vulnerability and every TestReport row of that resource, a
     * row with IP address, host name, port and OS followed by the result text. Each result row
     * takes the next id, starting one above the given id, and the last id used is returned; with
     * no test reports the given id comes back unchanged.
     */
    public Object addVulnerabilityDetailResult( Object obj, String themeDir, DataObject dobj, Row vulRow, Integer id ) throws Exception
        {
        boolean isPdf = obj instanceof Document;
        boolean isOutStream = ( obj instanceof JspWriter );
        JspWriter out = null;

        int id2 = id.intValue();

        // PDF table with 24/34/7/35 columns; it is created for both forms but added to the
        // document only for PDF.
        PdfPTable table3 = getPdfPTable( 4, 100, 0, 0, 0 );
        int[] iw2 =
            { 24, 34, 7, 35 };
        table3.setWidths( iw2 );
        table3.getDefaultCell().setPadding( 3 );
        table3.getDefaultCell().setBorderColor( repborderl );
        table3.getDefaultCell().setBorderWidth( .5f );

        // The HTML form opens its table here and closes it after the loop.
        if( isOutStream )
            {
            out = (JspWriter) obj;
            out.write(
                    " <table width='100%' cellpadding='2' cellspacing='0' class='primaryOptionsBg'>\n" + "<tr>\n<td class='oddRow'>&nbsp;</td>\n"
                            + "<td align='left' width='17%' class='oddRow'> <Strong> IP Address </STRONG> </td>\n" );
            out.write(
                    "<td  align='left' width='25%' class='oddRow'> <Strong> Host Name </STRONG> </td><td align='left'width='8%' class='oddRow'><Strong> Port</Strong></td>\n" + "<td  align='left'width='50%' class='oddRow'> <Strong> Operating System </STRONG> </td>\n</tr>\n" );
            }
        else if( isPdf )
            {
            table3.addCell( getPdfPCell( new Phrase( "IP Address", font11Bold ), repbg, repborderl, 1 ) );
            table3.addCell( getPdfPCell( new Phrase( "Host Name", font11Bold ), repbg, repborderl, 1 ) );
            table3.addCell( getPdfPCell( new Phrase( "Port", font11Bold ), repbg, repborderl, 1 ) );
            table3.addCell( getPdfPCell( new Phrase( "Operating Systems", font11Bold ), repbg, repborderl, 1 ) );
            }

        List rtb = new ArrayList();
        rtb.add( "Vulnerability" );
        rtb.add( "TestCaseVulnerability" );
        rtb.add( "TestReport" );
        rtb.add( "OpenPorts" );
        rtb.add( "Resources" );
        rtb.add( "NEComponent" );
        rtb.add( "NEInterface" );
        rtb.add( "Address" );
        rtb.add( "IPv4Address" );
        rtb.add( "NetworkElement" );
        // Slice from the vulnerability through its test cases and test reports to the open ports
        // and the host address rows.
        DataObject resourceDo = dobj.getDataObject( rtb, vulRow );

        Iterator itr = resourceDo.getRows( "Resources" );
        while( itr.hasNext() )
            {
            Row r = (Row) itr.next();
            // Test reports are taken per resource, so a host with several reports for this
            // vulnerability, such as one per port, gets one row for each.
            Iterator testItr = resourceDo.getRows( "TestReport", r );
            while( testItr.hasNext() )
                {
                id2++;
                Row testReportRow = (Row) testItr.next();
                // The port is looked up in the full dobj by the test report's PORTID; when no
                // OpenPorts row matches, the port column shows a dash.
                Row openPortRow = dobj.getRow( "OpenPorts", new Criteria( new Column( "OpenPorts", "PORTID" ), testReportRow.get( "PORTID" ), 0 ) );
                String openPort = "-";
                if( openPortRow != null )
                    {
                    openPort = "" + openPortRow.get( "PORT" );
                    }
                String comments = "No Results Available";
                String comments1 = (String) testReportRow.get( "COMMENTS" );
                // Result text is HTML-encoded only for the HTML form; the PDF shows it as stored,
                // prefixed with "RESULT :", in a cell spanning all four columns.
                if( ( comments1 != null ) && ( !comments1.equals( "NA" ) ) )
                    {
                    comments = comments1;
                    if( !isPdf )
                        {
                        comments = ClientUtil.encodeToHtml( comments );
                        }
                    }

                r.get( "RESOURCEID" ).toString();
                String os = r.get( "DISPLAYTYPE" ).toString();
                // Host name and first IPv4 address are resolved per test report from resourceDo,
                // the same way the banner methods resolve them.
                Row neRow = resourceDo.getFirstRow( "NetworkElement", r );
                String neName = neRow.get( "NETWORKELEMENTNAME" ).toString();
                List ipList = new ArrayList();
                ipList.add( "Resources" );
                ipList.add( "NEComponent" );
                ipList.add( "NEInterface" );
                ipList.add( "Address" );
                ipList.add( "IPv4Address" );
                DataObject ipDO = resourceDo.getDataObject( ipList, r );
                Row ipRow = ipDO.getFirstRow( "IPv4Address" );
                String ipAddress = ipRow.get( "ADDRESS" ).toString();

                if( isOutStream )
                    {
                    // Each result row and its hidden detail row share id2, so toggle(id2) opens
                    // the matching result.
                    out.write( "\n<tr>\n<td class='evenRow'>\n<a href='javascript:;' onClick='toggle("
                            + id2 + ")'" + "<img border='0' src='" + themeDir + "/images/plus.gif' id='resbullet" );
                    out.print( id2 );
                    out.write( "'></a>\n" );
                    out.write( "</td>\n" );

                    out.write( "<td class='evenRow' width='17%' align='left'><a href='javascript:;' onClick='toggle(" + id2 + ")' >" );
                    out.print( ipAddress );
                    out.write( "</a></td>\n" );
                    out.write( "<td class='evenRow' width='25%' align='left'>" );
                    out.print( neName );
                    out.write( "</td>\n" );
                    out.write( "<td class='evenRow' width='8%' align='left'>" );
                    out.print( openPort );
                    out.write( "</td>\n" );
                    out.write( "<td class='evenRow' width='50%' align='left'>" );
                    out.print( os );
                    out.write( "</td>\n" );
                    out.write( "</tr>\n" );
                    out.write( "<tr id='resresult" );
                    out.print( id2 );
                    out.write( "' class='hide'>\n" );
                    out.write( "<td align='left'>&nbsp;</td>\n" );
                    out.write( "<td colspan='3'>\n" );
                    out.write( "<b>Result:</b> <br>\n" );
                    out.write( "  " );
                    out.print( comments );
                    out.write( "\n" );
                    out.write( "</td>\n" );
                    out.write( "</tr>\n" );
                    out.write( "  " );
                    }
                else if( isPdf )
                    {
                    table3.addCell( getPdfPCell( new Phrase( ipAddress, font10 ), white, repborderl, 1 ) );
                    table3.addCell( getPdfPCell( new Phrase( neName, font10 ), white, repborderl, 1 ) );
                    table3.addCell( getPdfPCell( new Phrase( openPort, font10 ), white, repborderl, 1 ) );
                    table3.addCell( getPdfPCell( new Phrase( os, font10 ), white, repborderl, 1 ) );
                    comments = "RESULT :\n" + comments;
                    PdfPCell c = getPdfPCell( new Phrase( comments, font10 ), repbg, repborderl, 1 );
                    c.setColspan( 4 );
                    table3.addCell( c );
                    }
                }
            }
        // The PDF table is added only after the loop, so all heading and result rows land in one
        // table under the vulnerability details.
        if( isOutStream )
            {
            out.write( "\n</table>" );
            }
        else if( isPdf )
            {
            ( (Document) obj ).add( table3 );
            }
        // Returned as an Integer so callers can cast it back and keep threading the counter.
        return new Integer( id2 );
        }

    /**
     * Heading line printed above each detailed HTML report; the header text is written as given,
     * without encoding.
     */
    public void addDetailReportHTMLHeader( JspWriter out, String header ) throws Exception
        {
        out.write(
                "<table width='100%' border='0' align='center' cellpadding='4' cellspacing='0'>" );
        out.write( "<tr>" );
        out.write(
                "<td class='mainHeaderLine'><span class='rptTitleText'><br>&nbsp;" + header + "</span>" );
        out.write( "</td>" );
        out.write( "</tr>" );
        out.write( "</table>" );
        }


    /**
     * Builds a one-column old-style Table with the header in bold 11-point type on white, aligned
     * left and middle, through getTable and getCell.
     */
    public Element addDetailReportPDFHeader( JspWriter out, String header ) throws Exception
        {
        Table table2 = getTable( 1, 96, 0, 4, 0 );
        table2.addCell( getCell( header, font11Bold, white, 0, Element.ALIGN_LEFT, Element.ALIGN_MIDDLE ) );
        return table2;
        }

    /**
     * Old-style iText Table with width as a percentage, border width, cell padding and cell
     * spacing taken from the arguments.
     */
    public Table getTable( int column, int width, int borderwidth, int padding, int spacing ) throws Exception
        {
        Table table = new Table( column );
        table.setWidth( width );
        table.setBorderWidth( borderwidth );
        table.setPadding( padding );
        table.setSpacing( spacing );
        return table;
        }

    /**
     * Chart table shared by the pie sections: a titled one-column table whose second cell holds
     * the chart as an image. GraphUtil.processPieChart is applied before rendering, the chart is
     * drawn to a width by height buffered image, and the image is scaled to 80%. The color c goes
     * to Image.getInstance, which uses it in place of transparent pixels, and also fills the cell.
     */
    public PdfPTable get3DPieTable( String header, JFreeChart chart, int width, int height, Color c ) throws Exception
        {
        PdfPTable table = new PdfPTable( 1 );
        table.getDefaultCell().setPadding( 4 );
        table.setWidthPercentage( 100 );
        table.addCell( getPdfPCell( new Phrase( header, font12Bold ), reptitlebg, repborder, 1 ) );
        GraphUtil util = new GraphUtil();
        util.processPieChart( chart, null );

        // createBufferedImage works in pixels and the 80% scale then sets the size on the page, so
        // 550 by 270 becomes 440 by 216 points.
        java.awt.Image img = chart.createBufferedImage( width, height );
        Image i = Image.getInstance( img, c );
        i.scalePercent( 80 );
        Chunk chunk = new Chunk( i, 0f, 0f );
        table.addCell( getPdfPCell( new Phrase( chunk ), c, repborder, 1 ) );
        return table;
        }

    /**
     * Variant used for the OS chart, where the boolean only selects this overload. After GraphUtil
     * has processed the chart, the first four pie sections get fixed paints, so those are the last
     * colors applied to them here; sections beyond the fourth keep whatever paint they already
     * had.
     */
    public PdfPTable get3DPieTable( String header, JFreeChart chart, int width, int height, Color c, boolean os ) throws Exception
        {
        PdfPTable table = new PdfPTable( 1 );
        table.getDefaultCell().setPadding( 4 );
        table.setWidthPercentage( 100 );
        table.addCell( getPdfPCell( new Phrase( header, font12Bold ), reptitlebg, repborder, 1 ) );
        GraphUtil util = new GraphUtil();
        util.processPieChart( chart, null );

        // The cast expects a chart made by createPieChart3D.
        PiePlot3D plot = (PiePlot3D) chart.getPlot();
        plot.setSectionPaint( 0, new Color( 0xE18B6B ) );
        plot.setSectionPaint( 1, new Color( 0xC25283 ) );
        plot.setSectionPaint( 2, new Color( 0xC9C299 ) );
        plot.setSectionPaint( 3, new Color( 0x4C787E ) );

        java.awt.Image img = chart.createBufferedImage( width, height );
        Image i = Image.getInstance( img, c );
        i.scalePercent( 80 );
        Chunk chunk = new Chunk( i, 0f, 0f );
        table.addCell( getPdfPCell( new Phrase( chunk ), c, repborder, 1 ) );
        return table;
        }

    /**
     * Same layout as get3DPieTable for bar charts, processed by GraphUtil.processBarChart before
     * rendering.
     */
    public PdfPTable get3DBarTable( String header, JFreeChart chart, int width, int height, Color c ) throws Exception
        {
        PdfPTable table = new PdfPTable( 1 );
        table.getDefaultCell().setPadding( 4 );
        table.setWidthPercentage( 100 );
        table.addCell( getPdfPCell( new Phrase( header, font12Bold ), reptitlebg, repborder, 1f ) );
        GraphUtil util = new GraphUtil();
        util.processBarChart( chart, null );

        java.awt.Image img = chart.createBufferedImage( width, height );
        Image i = Image.getInstance( img, c );
        i.scalePercent( 80 );
        Chunk chunk = new Chunk( i, 0f, 0f );
        table.addCell( getPdfPCell( new Phrase( chunk ), c, repborder, 1 ) );
        return table;
        }

    /**
     * Bar chart table where c2 is handed to GraphUtil.process2dBarChart with the chart, while c
     * still serves as image and cell background.
     */
    public PdfPTable get2DBarTable( String header, JFreeChart chart, int width, int height, Color c, Color c2 ) throws Exception
        {
        PdfPTable table = new PdfPTable( 1 );
        table.getDefaultCell().setPadding( 4 );
        table.setWidthPercentage( 100 );
        table.addCell( getPdfPCell( new Phrase( header, font12Bold ), reptitlebg, repborder, 1f ) );

        GraphUtil util = new GraphUtil();
        util.process2dBarChart( chart, null, c2 );

        java.awt.Image img = chart.createBufferedImage( width, height );
        Image i = Image.getInstance( img, c );
        i.scalePercent( 80 );
        Chunk chunk = new Chunk( i, 0f, 0f );
        table.addCell( getPdfPCell( new Phrase( chunk ), c, repborder, 1 ) );
        return table;
        }

    /**
     * Old-style Cell holding the text as a single chunk in the given font; a null content yields
     * an empty cell. Border width, background and both alignments are set from the arguments.
     */
    public Cell getCell( String content, Font f, Color backRound, int border, int halign, int valign ) throws Exception
        {
        Cell cellTemp = null;
        if( content != null )
            {
            Chunk temp = new Chunk( content, f );
            cellTemp = new Cell( temp );
            }
        else
            {
            cellTemp = new Cell();
            }
        cellTemp.setBackgroundColor( backRound );
        cellTemp.setBorderWidth( border );
        cellTemp.setHorizontalAlignment( halign );
        cellTemp.setVerticalAlignment( valign );
        return cellTemp;
        }

    /**
     * Borderless old-style Cell with a background color, used by addGlossary for its term and
     * definition cells.
     */
    public Cell getCell( String content, Font f, Color backRound ) throws Exception
        {
        Chunk p = new Chunk( content, f );
        Cell cellTemp = new Cell( p );
        cellTemp.setBorderWidth( 0 );
        cellTemp.setBackgroundColor( backRound );
        return cellTemp;
        }

    /**
     * Counts the Vulnerability rows of dobj whose RISKFACTOR matches i by walking the filtered row
     * iterator; a DataObject with no matching rows gives 0.
     */
    private long getRiskCount( long i, DataObject dobj ) throws Exception
        {
        Column vulRisk = new Column( "Vulnerability", "RISKFACTOR" );
        Criteria vulRiskCrit3 = new Criteria( vulRisk, new Long( i ), 0 );
        long count = 0;
        Iterator it = dobj.getRows( "Vulnerability", vulRiskCrit3 );
        while( it.hasNext() )
            {
            Row tempRow = (Row) it.next();
            count++;
            }
        return count;
        }


    /**
     * Draws a thin horizontal rule: a one-cell borderless Table of the given width percentage
     * whose empty cell is filled with the color.
     */
    public void addSeperator( Document document, Color color, int width ) throws Exception
        {
        Table table = new Table( 1, 1 );
        table.setBorderWidth( 0 );
        table.setWidth( width );
        table.setPadding( 0 );
        table.setSpacing( 0 );
        Cell c = new Cell( "" );
        c.setBackgroundColor( color );
        c.setBorderWidth( 0 );
        table.addCell( c );
        document.add( table );
        }

    /**
     * Adds the logo image, loaded from the fixed theme path, right-aligned in a full-width cell
     * with only a bottom rule in repborder.
     */
    public void addLogo( Document document ) throws Exception
        {
        PdfPTable table = new PdfPTable( 1 );
        table.setWidthPercentage( 100 );
        table.getDefaultCell().setPadding( 10 );

        Phrase ph = new Phrase();
        ph.add( new Chunk( Image.getInstance(
                getClass().getClassLoader().getResource( "themes/netvax/images/sc_brand_logo.gif" ) ), 0f, 0f ) );
        PdfPCell dataCell = new PdfPCell( ph );
        dataCell.setBackgroundColor( white );
        dataCell.setBorder( Rectangle.BOTTOM );
        dataCell.setBorderWidth( 1 );
        dataCell.setBorderColor( repborder );

        dataCell.setVerticalAlignment( Element.ALIGN_CENTER );
        dataCell.setHorizontalAlignment( Element.ALIGN_RIGHT );
        table.addCell( dataCell );
        document.add( table );
        }

    /**
     * Adds a named Remediation Report heading and rule, then one internal link per Vulnerability
     * row of dobj, each on its own line. The link target is "#" plus the short description, so it
     * lands only on an anchor named with that exact text.
     */
    public void addVulList( Document document, DataObject dobj ) throws Exception
        {
        document.add( new Paragraph( "\n" ) );
        Anchor anchor = new Anchor( "Remediation Report",
                FontFactory.getFont( FontFactory.HELVETICA, 14, Font.BOLD, new Color( 0, 0, 0 ) ) );
        anchor.setName( "remediationreport" );
        document.add( anchor );

        addSeperator( document, thColor, 100 );

        Iterator it = dobj.getRows( "Vulnerability" );
        while( it.hasNext() )
            {
            Row tempRow = (Row) it.next();
            String shDesc = (String) tempRow.get( "SHORTDESC" );
            Anchor anchorTemp = new Anchor( shDesc, FontFactory.getFont( FontFactory.HELVETICA, 11, Font.NORMAL, new Color( 0, 0, 252 ) ) );
            anchorTemp.setReference( "#" + shDesc );
            document.add( anchorTemp );
            // The empty paragraph acts as a line break between consecutive links.
            document.add( new Paragraph( "" ) );
            }
        document.add( new Paragraph( "\n" ) );
        }

    /**
     * Adds a named Glossary heading and rule straight to the document, then a 97% wide old-style
     * table of the same ten terms used by getRepGlossary, with terms on the report background and
     * definitions on white.
     */
    public void addGlossary( Document document ) throws Exception
        {
        document.add( new Paragraph( "\n" ) );
        Anchor anchor = new Anchor( "Glossary", FontFactory.getFont( FontFactory.HELVETICA, 14, Font.BOLD, new Color( 0, 0, 0 ) ) );
        anchor.setName( "glossary" );
        document.add( anchor );

        addSeperator( document, thColor, 100 );

        Table table = new Table( 2 );
        table.setBorderWidth( 1 );
        table.setWidth( 97 );
        table.setPadding( 2 );
        table.setSpacing( 1 );
        int[] iw =
            { 20, 80 };
        table.setWidths( iw );

        table.addCell( getCell( "DoS Attack :", font11, repbg ) );
        table.addCell( getCell( "A Denial of Service (DoS) attack is a remote attack against a servers TCP/IP stack or services." +
                                "DoS attacks can saturate a servers bandwidth, saturate all available connections for a particular service, or even crash a server. ",
                font12, Color.WHITE ) );

        table.addCell( getCell( "Exploit :", font11, repbg ) );
        table.addCell( getCell( "A script or program that takes advantage of vulnerabilities in services or programs to allow an attacker to gain unauthorized or elevated system access. ",
                font12, Color.WHITE ) );

        table.addCell( getCell( "Host :", font11, repbg ) );
        table.addCell( getCell( "A node on a network. Usually refers to a computer or device on a network which both initiates and accepts network connections.",
                font12, Color.WHITE ) );

        table.addCell( getCell( "IP Address :", font11, repbg ) );
        table.addCell( getCell( "The 32-bit address defined by the Internet Protocol in STD 5, RFC 791. It is usually represented in dotted decimal notation. Any device connected to the Internet that used TCP/IP is assigned an IP Address. An IP Address can be likened to a home address in that no two are alike. ",
                font12, Color.WHITE ) );

        table.addCell( getCell( "Netbios :", font11, repbg ) );
        table.addCell( getCell( "Network Basic Input Output System. The standard interface to networks on IBM PC and compatible networks.", font12,
                Color.WHITE ) );

        table.addCell( getCell( "Vulnerability :", font11, repbg ) );
        table.addCell( getCell( "A weakness or a flaw in a program or service that can allow an attacker to gain unauthorized or elevated system access.",
                font12, Color.WHITE ) );

        table.addCell( getCell( "Sniffer :", font11, repbg ) );
        table.addCell( getCell(
                "frequently attackers will place a sniffer program on a compromised machine. The sole purpose of a sniffer is to collect data being transmitted on the network in clear-text including usernames and passwords.",
                font12, Color.WHITE ) );

        table.addCell( getCell( "Share :", font11, repbg ) );
        table.addCell( getCell( "A folder, set of files, or even a hard drive partition set up on a machine to allow access to other users." +
                "Shares are frequently set up with incorrect file permissions which could allow an attacker to gain access to this data.",
                font12, Color.WHITE ) );

        table.addCell( getCell( "Service :", font11, repbg ) );
        table.addCell( getCell(
                "A service is a program running on a remote machine that in one way or another provides a service to users. For example, when you visit a website the remote server displays a web page via its web server service.",
                font12, Color.WHITE ) );

        table.addCell( getCell( "Port :", font11, repbg ) );
        table.addCell( getCell( "A port in the network sense is the pathway that a computer uses to transmit and receive data. As an example, Web Servers typically listen for requests on port 80.",
                font12, Color.WHITE ) );

        document.add( table );
        }

    /**
     * Formats the span between two dates as whole minutes and leftover seconds, dropping
     * milliseconds; 125,500 ms gives "2 minutes: 5 seconds". An end before the start gives
     * negative parts, so -65,000 ms becomes -1 minutes and -5 seconds.
     */
    public static String getTimeTaken( Date startDate, Date endDate )
        {
        long startTime = startDate.getTime();
        long endTime = endDate.getTime();
        long diff = ( endTime - startTime );
        // Minutes are not folded into hours, so 3,700 seconds reads as 61 minutes and 40 seconds.
        int minutes = ( (int) ( diff / 1000 ) / 60 );
        int seconds = ( (int) ( diff / 1000 ) % 60 );
        String timeTaken = minutes + " minutes: " + seconds + " seconds";
        return timeTaken;
        }
    }
