/*
 * Renders the form fragment for choosing discovery targets. Two radio buttons switch between a
 * single host-name field in row tab1 and an IP range in row tab2, which starts hidden and disabled
 * and is made of two sets of four octet fields. Each field names its validation function in
 * attributes that the page's scripts read. If the request attributes "invalidhostmes" or
 * "invalidaddressmes" are set, their HTML-escaped text is written under the matching field. Any
 * Throwable except SkipPageException clears the buffered output and goes to the page context, and
 * the page context is released in finally on every exit.
 */
package org.apache.jsp.jsp;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class DiscoveryInputs_jsp extends HttpJspBase
    implements JspSourceDependent {

    /**
     * Static list of included files that getDependants returns; no code in this class assigns it.
     */
    private static java.util.Vector _jspx_dependants;

    public java.util.List getDependants() {
        return _jspx_dependants;
    }

  /**
   * Replaces the five characters that matter in HTML text and quoted attributes with entity
   * references and copies every other character as is. The value must not be null because length()
   * is called first, and an empty string gives an empty string. For example, a<b & "c" becomes
   * a&lt;b &amp; &quot;c&quot;. Text that is already escaped is escaped again, so &amp; becomes
   * &amp;amp;.
   */
  private static String escapeHtml(String value) {
    // The initial capacity equals the input length, so escaped output that grows longer makes the
    // builder expand.
    StringBuilder sb = new StringBuilder(value.length());
    // Each UTF-16 char is checked on its own, so both halves of a surrogate pair fall to the
    // default case and are copied unchanged.
    for (char c : value.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // All page objects start as null so the catch and finally blocks can tell how far setup got
    // before a failure.
    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments are no error page URL, a session that is created if needed, an 8192-byte
      // output buffer and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the original writer so the catch block clears the same buffer the page has been
      // writing into.
      _jspx_out = out;


      // Radio value 1 (hosts) is checked by default, and clicking either radio calls hideOptions
      // with 1 or 2 to show the matching row. The host field checks its value with
      // isAlphaNumericDotDashComma on blur.
      out.write("\n\n\n\n\n\n<table width=\"98%\" border=\"0\" align=\"center\" cellspacing=\"0\" cellpadding=\"2\" style=\"margin-bottom:5px;\">\n<tr><td nowrap><input name=\"targetOptions\" id=\"hosts\" type=\"radio\" value=\"1\" checked onClick=\"if (this.checked) { hideOptions(1)}\" ><label for=\"hosts\">Host[s]</label></td>\n<td nowrap><input name=\"targetOptions\" id=\"iprange\" type=\"radio\" value=\"2\" onClick=\"if (this.checked) { hideOptions(2)}\" ><label for=\"iprange\">IP Range</label></td></tr>\n</table>\n\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"margin-bottom:10px;\">\n<tr id=\"tab1\">\n<td valign=\"top\">\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n<tr><td align=\"center\" nowrap><input name=\"hosts\" type=\"text\" class=\"txtbox\" size=\"29\" id=\"FRHostName\" validatemethod=\"isAlphaNumericDotDashComma\" errormsg=\"Please enter a valid host name\" onblur=\"validateElement('isAlphaNumericDotDashComma',this);\"  onFocus=\"hideBubble()\">\n<br>\n<span class=\"hlpTxt\">[Eg. :192.168.11.1, johnsmith]</span>\n");

// The message is written only when the attribute is set. String.valueOf turns any attribute object
// into text before escaping, so non-String values work too.
if(request.getAttribute("invalidhostmes")!=null)
{

      out.write("\n<br><br><span class=\"errorMsg\"> \n");
      out.print( escapeHtml(String.valueOf(request.getAttribute("invalidhostmes"))) );
      out.write("\n</span>\n");

}

      // The start-address octets are limited to three characters and rendered disabled inside the
      // hidden tab2 row. The fourth octet uses a different validator name from the first three.
      out.write("\n</td></tr>\n</table>\n</td></tr>\n<tr id=\"tab2\" class=\"hide\"><td valign=\"top\">\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n<tr> \n<td align=\"center\" nowrap valign=\"top\"><strong><input name=\"iprangef1\" type=\"text\" class=\"txtbox\" size=\"4\" maxlength=\"3\" id=\"FRIPRange1\" validatemethod=\"isNumericAndLessThan256\" errormsg=\"Please enter a valid number\"  onblur=\"validateElement('isNumericAndLessThan256',this);\" disabled onKeyPress=\"hideBubble()\">\n. \n<input name=\"iprangef2\" type=\"text\" class=\"txtbox\" size=\"4\" maxlength=\"3\" id=\"FRIPRange2\" validatemethod=\"isNumericAndLessThan256\" errormsg=\"Please enter a valid number\" onblur=\"validateElement('isNumericAndLessThan256',this);\" disabled onKeyPress=\"hideBubble()\">\n. \n<input name=\"iprangef3\" type=\"text\" class=\"txtbox\" size=\"4\" maxlength=\"3\" id=\"FRIPRange3\" validatemethod=\"isNumericAndLessThan256\" errormsg=\"Please enter a valid number\" onblur=\"validateElement('isNumericAndLessThan256',this);\" disabled onKeyPress=\"hideBubble()\">\n. \n<input name=\"iprangef4\" type=\"text\" class=\"txtbox\" size=\"4\" maxlength=\"3\" id=\"FRIPRange4\" validatemethod=\"isNumericAndLessThan255\" errormsg=\"Please enter a valid number\" onblur=\"validateElement('isNumericAndLessThan255',this);\" disabled onKeyPress=\"hideBubble()\"></strong></td></tr>\n");

      // Each end-address octet uses a validator named for the start octet it is compared with, and
      // the fourth uses a greater-than check.
      out.write("<tr><td height=\"24\" nowrap>&nbsp;-to-&nbsp;</td></tr>\n<tr><td align=\"center\" nowrap><strong><input name=\"ipranget1\" type=\"text\" class=\"txtbox\" size=\"4\" maxlength=\"3\" id=\"FRIPRange5\" validatemethod=\"isNumericAndSameAsOne\" errormsg=\"Please enter a valid number\" onblur=\"validateElement('isNumericAndSameAsOne',this);\" disabled onKeyPress=\"hideBubble()\">\n. \n<input name=\"ipranget2\" type=\"text\" class=\"txtbox\" size=\"4\" maxlength=\"3\" id=\"FRIPRange6\" validatemethod=\"isNumericAndSameAsTwo\" errormsg=\"Please enter a valid number\" onblur=\"validateElement('isNumericAndSameAsTwo',this);\" disabled  onKeyPress=\"hideBubble()\">\n. \n<input name=\"ipranget3\" type=\"text\" class=\"txtbox\" size=\"4\" maxlength=\"3\" id=\"FRIPRange7\" validatemethod=\"isNumericAndSameAsThree\" errormsg=\"Please enter a valid number\" onblur=\"validateElement('isNumericAndSameAsThree',this);\" disabled  onKeyPress=\"hideBubble()\">\n. \n<input name=\"ipranget4\" type=\"text\" class=\"txtbox\" size=\"4\" maxlength=\"3\" id=\"FRIPRange8\" validatemethod=\"isNumericAndGreaterThanFour\" errormsg=\"Please enter a valid number\" onblur=\"validateElement('isNumericAndGreaterThanFour',this);\" disabled  onKeyPress=\"hideBubble()\"></strong>\n");

      out.write("</td>\n<br>\n");


// The address error gets a warning icon in addition to the escaped message text.
if(request.getAttribute("invalidaddressmes")!=null)
{

      out.write("\n<img src=\"/themes/netvax/images/warning_ico.gif\"  align=\"absmiddle\">\n<span class=\"errorMsg\"> \n");
      out.print( escapeHtml(String.valueOf(request.getAttribute("invalidaddressmes"))) );
      out.write("\n</span>\n");

}

      // The empty FRIPRange_DIV starts with the hide class and holds messages that client-side
      // validation shows.
      out.write("\n<div id=\"FRIPRange_DIV\" class=\"errorMsg hide\">&nbsp;</div></td><!-- Error message placeholder -->\n</tr>\n</table>\n</td></tr></table>\n");
    } catch (Throwable t) {
      // SkipPageException means the page chose to stop early, so it is not cleared or reported.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Unsent buffered markup is dropped so that error output is not mixed with a half-written
        // form.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success, on a handled error and on any exception that escapes, so the page context
      // is always returned to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
