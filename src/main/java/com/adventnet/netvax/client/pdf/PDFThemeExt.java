package com.adventnet.netvax.client.pdf;

import com.adventnet.client.util.pdf.PDFTheme;
import com.lowagie.text.Font;

import java.awt.Color;

/**
 * A PDF theme of the product: the framework's callbacks, plus the fonts, colors and theme folder
 * that the report sections take from it (ReportUtil.setFontForPDF).
 */
public interface PDFThemeExt extends PDFTheme {
    Font getFont0();

    Font getFont1();

    Font getFont2();

    Font getFont3();

    Font getFont4();

    Font getWarningFont();

    Font getLabelTxtFont();

    Font getLabelHeaderFont();

    Color getthemeColor();

    Color getBgColor();

    Color getBorderColor();

    Color getBorderLightColor();

    Color getTitleBgColor();

    Color getLabelTxtColor();

    Color getLabelBgColor();

    String getThemeDir();
}
