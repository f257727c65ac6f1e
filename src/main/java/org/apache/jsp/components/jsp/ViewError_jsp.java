/*
 * Renders an HTML error page for a failed request and embeds a feedback or error-report form in
 * the same response. When the container supplies a throwable, the status is set to 500. A themed
 * error box is written, then the fields base and counter drive a loop over the exception's cause
 * chain that emits one collapsible row per cause with its escaped stack trace: initErrorListing
 * seeds base, and nextException advances base and counter. The inlined feedback block either mails
 * a posted report through Mailer and shows a thanks panel, or renders the form prefilled from the
 * session, Mailer, user credential and JVM properties.
 */
package org.apache.jsp.components.jsp;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.mailer.Mailer;
import com.adventnet.client.themes.web.ThemesAPI;
import com.adventnet.client.view.web.StateAPI;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class ViewError_jsp extends org.apache.jasper.runtime.HttpJspBase implements org.apache.jasper.runtime.JspSourceDependent {

/*Initialization of Error listing*/
	Throwable base;
	/**
	 * Numbers each cause row, so the ids bulletN and exceptionN line up with the hideShowError(N)
	 * argument for that row.
	 */
	int counter=0;
         /**
          * Must run before the cause loop, because the loop stops as soon as base is null. It
          * falls back to the Struts exception attribute when the container passed no throwable; if
          * both are null, no cause rows are written.
          */
         public void initErrorListing(HttpServletRequest request,HttpServletResponse resp, Throwable exception){
             base=exception;		
	if(base==null)
	{
	base = (Throwable)request.getAttribute("org.apache.struts.action.EXCEPTION");
	}
        }

        /**
         * Prints the trace of the field base, not of its argument; the loop passes base anyway.
         * The trace is HTML-escaped before each newline becomes a break tag, so the inserted break
         * tags themselves are not escaped.
         */
        public String getStackTrace(Throwable exception) {			  		
	StringWriter writer = new StringWriter();
	PrintWriter pWriter = new PrintWriter(writer,true);
	base.printStackTrace(pWriter);
	pWriter.close();
	String str = escapeHtml(writer.toString());
	str = str.replaceAll("\n","<br/>");
	return str;
        }

        /**
         * Escapes character by character into a fresh builder, so an ampersand in the input
         * becomes &amp; once and the entities this method writes are never escaped again. Example:
         * a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input yields the four-letter text
         * null.
         */
        private static String escapeHtml(String value) {
	if (value == null) {
	return String.valueOf(value);
	}
	StringBuilder sb = new StringBuilder(value.length());
	for (int i = 0; i < value.length(); i++) {
	char c = value.charAt(i);
	switch (c) {
	case '<': sb.append("&lt;"); break;
	case '>': sb.append("&gt;"); break;
	case '&': sb.append("&amp;"); break;
	case '"': sb.append("&quot;"); break;
	case '\'': sb.append("&#39;"); break;
	default: sb.append(c);
	}
	}
	return sb.toString();
        }

        public void nextException(){
	// A ServletException with a root cause follows getRootCause; every other throwable follows
	// getCause. Example: a ServletException wrapping an IOException gives two rows, and then the
	// IOException's null cause ends the loop.
	Throwable child = (base instanceof ServletException)&&((ServletException)base).getRootCause()!=null?((ServletException)base).getRootCause():base.getCause();
	// A throwable that reports itself as its own cause ends the walk here instead of repeating the
	// same row forever.
	base = base == child?null:child;
	counter++;
}




  /**
   * Names the two fragments whose markup is inlined further down; getDependants hands this list to
   * the Jasper runtime.
   */
  private static java.util.Vector _jspx_dependants;

  static {
    _jspx_dependants = new java.util.Vector(2);
    _jspx_dependants.add("/components/jsp/InstantFeedback.jsp");
    _jspx_dependants.add("/components/jsp/instantFeedbackThanks.jspf");
  }

  public java.util.List getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    // Reads the throwable that the container stored in the request's error attributes. It is null
    // when the page is requested directly, in which case the status stays as it was.
    Throwable exception = org.apache.jasper.runtime.JspRuntimeLibrary.getThrowable(request);
    if (exception != null) {
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // The arguments request no error page, a session (so session is non-null later), an
      // 8192-character buffer and autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	
	String themesDir = null;
	// Any Exception raised while rendering the page or the form is printed and answered with a
	// redirect to the context root. Other Throwables pass to the outer handler.
	try
		{
		themesDir = ThemesAPI.getThemeDirForRequest(request);

      out.write("<html><head><link href=\"");
      out.print( themesDir );
      out.write("/styles/style.css\" rel=\"stylesheet\" type=\"text/css\"/>");
      out.write("<script src='");
      out.print( request.getContextPath() );
      out.write("/framework/javascript/IncludeJS.js' type='text/javascript'></script>\n<script>includeMainScripts('");
      out.print( request.getContextPath() );
      out.write("');</script>");
      // Loads error.js into this window through the parent window's includeJS. That script
      // supplies sendErrorReport, showDiv and hideShowError, which the buttons and links below
      // use.
      out.write("<script>parent.includeJS('");
      out.print( request.getContextPath() );
      out.write("/components/javascript/error.js',window);</script>");
      out.write("</head>\n<body>");
      out.write("<br>\n<br>\n<br>\n<table width=\"60%\"  border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"errorBg\">");
      out.write("<tr><td><table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"4\">");
      out.write("<tr><td rowspan=\"2\" valign=\"top\" class=\"errorImage\">&nbsp;</td>");
      out.write(" <td nowrap class=\"errorTitle\">Error Occured ! </td></tr>");
      out.write(" <tr><td height=\"60\" valign=\"top\" class=\"errorContent\">An error when processing the request... </td>");
      out.write("</tr> <tr><td valign=\"top\">&nbsp;</td>");
      out.write(" <td align=\"right\" nowrap>");
      out.write("<input type=\"button\" name=\"Submit\" value=\"&lt; Go Back\" onClick=\"window.history.back()\">");
      out.write(" <input type=\"button\" name=\"Submit2\" value=\"Send Report...\" onClick=\"sendErrorReport('");
      out.print( themesDir );
      out.write("');\">");
      out.write("\n&nbsp;&nbsp;&nbsp;\n<input type=\"button\" name=\"Submit3\" value=\"Show Details &gt;&gt;\" onClick=\"showDiv('errorData')\">\n&nbsp;");
      // The details row starts with class hide and is revealed only by the Show Details button's
      // showDiv('errorData') call.
      out.write("</td></tr></table></td></tr>\n<tr id=\"errorData\" class=\"hide\">");
      out.write("<td class=\"errorDetails\"><table width=\"100%\"  border=\"0\" cellpadding=\"2\" cellspacing=\"0\" class=\"errorTrace\">");
      out.write("<tr><td class=\"errorTraceHdr\">Details : </td></tr> <tr>");
      out.write("<td> <div id=\"StackTrace\"><table>");
      
					// Seeds base; from here on, each pass writes the current throwable and then
					// calls nextException, so the order of rows runs from the outermost exception
					// to the deepest cause.
					initErrorListing(request,response,exception);
					while(base!=null)
					{
			
      out.write("<tr><td> caused by </td></tr>\n<tr><td> <a href=\"javascript:hideShowError('");
      out.print(counter );
      out.write("')\"> <img id=\"bullet");
      out.print(counter );
      out.write("\" width=\"8\" height=\"8\" border=\"0\" src=\"");
      out.print(request.getContextPath());
      out.write("/themes/common/images/arrow_up.png\"%></img>\n");
      // Exception messages can hold markup, so the summary text is escaped like the trace below
      // it.
      out.print( escapeHtml(base.toString()) );
      out.write("\n</a> </td></tr>\n<tr  id=\"exception");
      out.print(counter );
      out.write("\" class=\"hide\"><td> ");
      out.print(getStackTrace(base) );
      out.write(" </td></tr>\n");
	 
						nextException();
							}//end of while
					
      out.write("</table>");
      out.write("</div> </td></tr>");
      out.write("</table></td>");
      out.write("</tr></table>\n");

	// Set before the inlined form reads it, so this page always renders the Error variant,
	// whatever FeedBackType parameter the request carries.
	request.setAttribute("FeedBackType","Error");
 
      out.write("\n<div style=\"display:none\" id=\"feedBackForm\">");
      out.write("<!-- $Id: InstantFeedback.jsp,v 1.12 2005/03/24 09:27:04 jdoe Exp $ -->\n");

String themeDir = ThemesAPI.getThemeDirForRequest(request);
long userId     = AuthUtil.getUserCredential().getUserId(); 
// Precedence is the request attribute, then the request parameter, then the default value
// feedBack.
String feedBackType = (String)request.getAttribute("FeedBackType");
if(feedBackType == null)
feedBackType = request.getParameter("FeedBackType");
if(feedBackType == null)
feedBackType = "feedBack";
String thanksTitle = " Instant FeedBack";

 if("Error".equals(feedBackType)){
 	thanksTitle  = " Error Report";
	}

  out.write("\n<HTML>\n<HEAD>\n<TITLE>");
      out.print(thanksTitle);
      out.write("</TITLE>\n<META content=\"text/html; charset=iso-8859-1\" http-equiv=\"Content-Type\">");
      out.write("\n<link href=\"");
      out.print(themeDir );
      out.write("/styles/style.css\" rel=\"stylesheet\" type=\"text/css\">");
      out.write("<script src='");
      out.print( request.getContextPath() );
      out.write("/components/javascript/FormHandling.js' type='text/javascript'></script>\n</HEAD>");
      out.write("\n");

	// Send is the name of the form's submit button, so its presence means the form below was
	// posted back here.
	if(request.getParameter("Send")!=null)
		{

		// Only an address the user edited away from the prefilled default is stored in the
		// session, where the form branch reads it first on later visits. A missing FROMADDRESS
		// parameter throws a NullPointerException here, which the catch above turns into a
		// redirect.
		if(!(request.getParameter("FROMADDRESS").equals(request.getParameter("DEFAULTFROMADDRESS"))))
			session.setAttribute("FROMADDRESS",request.getParameter("FROMADDRESS"));		

	Mailer.submitFeedback(request);
      out.write("\t\t<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" class=\"productLogo\" height=\"30\">");
      out.write("</table>\n<table width=\"100%\" border=\"0\" cellpadding=\"3\" cellspacing=\"0\">");
      out.write("<tr><td width=\"15\">&nbsp;</td> <td width=\"107\" rowspan=\"6\" valign=\"bottom\" class=\"bodytext\">");
      out.write("<img src=\"themes/common/images/thanks.gif\"></td> ");
      out.write("<td width=\"98%\" rowspan=\"6\" class=\"bodytext\" id=\"linePadding\"> ");

// The thank-you wording, and later the Send Another button, differ between plain feedback and
// error reports.
if(!"Error".equals(feedBackType)){
	 
      out.write("\n<strong>Thank you</strong> very much for your valuable feedback. <br><br> We strongly Believe that your feedback can make a great difference in the quality of the product.So, Please keep sending your feedback.<br><br><strong>&nbsp;&nbsp;&nbsp;&nbsp;- MicKey Client Team<strong>\n");
 }else{ 
      out.write("\n<strong>Thank you</strong> very much for reporting the issue. \n<br><br> We will analyse the issue and get back to you at the latest.\n<br><br><strong>&nbsp;&nbsp;&nbsp;&nbsp;- MicKey Client Team<strong>  \n");

 }
 
      out.write(" </td>\n");
      out.write("<td width=\"5%\">&nbsp;</td></tr> <tr>");
      out.write("<td>&nbsp;</td> <td width=\"5%\">&nbsp;</td></tr> <tr>");
      out.write("<td>&nbsp;</td> <td class=\"bodytext\">&nbsp;</td> <td width=\"98%\" class=\"bodytext\">&nbsp;</td> <td>&nbsp;</td></tr></table> ");
      out.write("<table width=\"100%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\"><tr><td class=\"lineBg\"><img src=\"images/trans.gif\" width=\"1\" height=\"1\"></td></tr></table> ");
      out.write("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"5\"><tr><td class=\"btnPanel\"> ");

		 if(!"Error".equals(feedBackType)){
		          
      out.write("    ");
      out.write("\n<input name=\"Button\" type=\"button\" class=\"btnStyle\" value=\"Send Another\" onClick=\"window.location.href='");
      out.print(request.getContextPath());
      out.write("/Feedback.do';\"> \n");

		  }

      out.write("                     \n<input name=\"test\" type=\"button\" class=\"btnStyle\" onClick=\"window.close()\" value=\"Close\"> </td></tr></table>\n");

}
else
{
//Feedback Form elements 
 
       String fromAddress = (String)session.getAttribute("FROMADDRESS");	
       
       		// The lookup order is the session value, then Mailer's address for the current user
       		// id, then an empty string, so that escapeHtml never writes the word null into the
       		// field.
       		if(fromAddress == null)
        	fromAddress = Mailer.getFromAddress(request, userId);
        if(fromAddress == null) 
        fromAddress="";


      out.write("\n<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" class=\"productLogo\" height=\"30\">");
   	  String title ="FeedBack Form";
      if("Error".equals(feedBackType))
      	 title = "Error Report";

      out.write("<tr><td class=\"titleText\">");
      out.print(title);
      out.write("</td></tr></table> <form name=\"feedBackFrm\" action=\"");
      out.print(request.getContextPath());
      out.write("/Feedback.do\" method=\"post\"><table width=\"100%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" class=\"oddRow\">");
      out.write("<tr><td> <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" height=\"90\" class=\"oddRow\">");
      out.write("<tr><td height=\"20\" width=\"8%\">&nbsp;</td> <td width=\"25%\" height=\"22\"><strong>&nbsp;&nbsp;From&nbsp;:</strong></td>");
      out.write(" <td width=\"72%\" height=\"30\"> <input class=\"txtbox\" name=\"FROMADDRESS\" maxlength=\"100\" size=\"30\" value = \"");
      out.print( escapeHtml(fromAddress)  );
      out.write("\" validatemethod = \"isEmailId\" errormsg=\"Please enter valid message for From Address\">");
      // Carries the address as first shown, so that on submit the check in the Send branch can
      // tell whether the user changed it.
      out.write("\n<input type=\"hidden\" name=\"DEFAULTFROMADDRESS\" value = \"");
      out.print( escapeHtml(fromAddress)  );
      out.write("\"> </td></tr>");
      out.write("\n<tr><td height=\"20\" width=\"8%\">&nbsp;</td> <td width=\"25%\" height=\"22\"><strong>&nbsp;&nbsp;Subject&nbsp;:</strong></td>");
      out.write(" <td width=\"72%\" height=\"30\"> <input class=\"txtbox\" maxlength=\"100\" name=\"SUBJECT\" size=\"45\" validatemethod=\"isNotEmpty\" errormsg=\"Please enter subject\"> </td></tr>");
      out.write("\n<tr><td height=\"25\" width=\"8%\">&nbsp;</td> <td height=\"22\" width=\"25%\" valign=\"top\" nowrap>");
      out.write(" <strong>&nbsp;&nbsp;Comments :</strong></td>");
      out.write("\n<td width=\"72%\"  height=\"22\" valign=\"top\"> <textarea name=\"COMMENTS\" class=\"txtbox\" wrap=\"soft\" rows=\"7\" cols=\"40\" validatemethod=\"isNotEmpty\" errormsg=\"Please enter comments.\"></textarea> ");
      out.write("\n<input type=\"hidden\" name=\"TOADDRESS\" value=\"");
      out.print( Mailer.getToAddress(request) );
      out.write("\">");
      out.write("\n<input type=\"hidden\" name=\"USERNAME\" value=\"");
      out.print( AuthUtil.getUserCredential().getLoginName() );
      out.write("\">");
      out.write("\n<input type=\"hidden\" name=\"JavaVersion\" value='");
      out.print( System.getProperty("java.version") );
      out.write("'>");
      out.write("\n<input type=\"hidden\" name=\"Operating System\" value='");
      out.print( System.getProperty("os.name") );
      out.write("'>");
      out.write("\n<input type=\"hidden\" name=\"BrowserVersion\" value=\"\">");
      out.write("\n<input type=\"hidden\" name=\"STACKTRACE\" value=\"\">");
      out.write("\n<input type=\"hidden\" name=\"FeedBackType\" value=\"");
      // Escaped because the value may come straight from a request parameter.
      out.print( escapeHtml(feedBackType)  );
      out.write("\">");
      out.write("\n<input type=\"hidden\" name=\"CLIENTSTATE\" value=\"");
      out.print( StateAPI.getClientRequestStateAsString(request) );
      out.write("\">");
      out.write("\n<input type=\"hidden\" name=\"REQUESTEDURL\" value=\"\">");
      // The browser fills BrowserVersion from its user agent when the form is rendered; the server
      // leaves the field empty.
      out.write("\n<script>document.feedBackFrm.BrowserVersion.value = navigator.userAgent;\n");
 // An error report records this window's own URL, while a feedback popup records the URL of the
 // window that opened it, if any.
 if("Error".equals(feedBackType)){ 
            	
      out.write("\ndocument.feedBackFrm.REQUESTEDURL.value = window.location.href;\n");
 }else{ 
            	
      out.write(" \nif(window.opener != null)\n{ \ndocument.feedBackFrm.REQUESTEDURL.value = window.opener.location.href;\t\t\n}\n");
 } 
            	 
      out.write("</script> </td></tr>\n");
 // The note about attached error details appears only in the Error variant.
 if("Error".equals(feedBackType)){
      out.write("<tr><td colspan=\"2\"></td><td><b>");
      out.write("Note");
      out.write(":&nbsp;<font color=\"red\">Error Details has already been attached with the mail</font></b></td></tr> ");
  } 
      out.write("</table> </td></tr>\n");
      out.write("<tr><td bgcolor=\"#666666\"><img src=\"images/trans.gif\" width=\"1\" height=\"1\"></td></tr></table> <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"5\"><tr>");
      // validateForm checks each field's validatemethod attribute, and a false result cancels the
      // submit.
      out.write("<td class=\"btnPanel\"> <input name=\"Send\" type=\"submit\" style=\"width:80\" class=\"btnStyle\" value=\"Send\" ");
      out.write(" alt=\"Send\" onClick='return validateForm(this.form)'> ");
      out.write("\n<input name=\"Submit\" type=\"button\" style=\"width:80\" class=\"btnStyle\" onClick=\"window.close()\" value=\"Close\"> ");
      out.write("</td></tr></table></form>\n");
    }
      out.write("\n</HTML>\n");
      out.write("</div></body></html>\n");
  }catch(Exception ex){
  	ex.printStackTrace();
  	response.sendRedirect(request.getContextPath());
  };

      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException means the page chose to stop, so it is not reported. For anything else,
      // buffered output is discarded before the page context handles the error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path so the page context obtained from the factory is always released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
