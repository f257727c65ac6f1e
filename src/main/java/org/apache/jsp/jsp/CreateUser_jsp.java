/*
 * Renders the "Add New User" form that posts login name, password, confirmation, role and e-mail
 * address to settings.do, along with a hidden settingtype of "newuser". It handles the ViewContext
 * and PERSONALIZE parameter the same way as the other view pages. It then works out whether the
 * viewer is in demo mode, loads client-side scripts and defines two inline JavaScript helpers for
 * the password fields. After that it optionally shows a status message from a request attribute
 * and writes the form, disabling the Save button in demo mode. Errors other than SkipPageException
 * clear the buffer and go to the page context's handler, and the page context is released in
 * finally.
 */
package org.apache.jsp.jsp;

import com.adventnet.client.view.web.ViewContext;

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

import org.apache.jasper.runtime.HttpJspBase;

public final class CreateUser_jsp extends HttpJspBase
    implements
    org.apache.jasper.runtime.JspSourceDependent {

     private static java.util.Vector dependants;

    static {
        // Capacity matches the three fragments added below.
        dependants = new java.util.Vector(3);
        dependants.add("/jsp/NetvaxIncludes.jspf");
        dependants.add("/components/jsp/CommonIncludes.jspf");
        dependants.add("/jsp/message.jspf");
    }

    public java.util.List getDependants() { return dependants; }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      // A session is required, so the PERSONALIZE branches can write to it.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                    null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\n');
      out.write('\n');

ViewContext vc = (ViewContext)request.getAttribute("VIEW_CTX");
vc.getUniqueId();
String tDir = (String)request.getAttribute("THEME_DIR");
vc.getReferenceId();

// Only the exact strings "TRUE" and "FALSE" change the session attribute; other values leave it as
// it was.
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE"))
{
		session.setAttribute("PERSONALIZE","TRUE");

}
if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE"))
{
	
		session.setAttribute("PERSONALIZE","FALSE");
}


      out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
      out.write("\n\n\n\n");
 
	    // Demo mode needs both a login name other than "admin" and the system property
	    // isDemoServer equal to "true". For example, user "guest" with isDemoServer=true gives
	    // true; "admin" gives false whatever the property; if the property is unset,
	    // "true".equals(null) is false.
	    boolean isDemo = false;
		String loginUserName = request.getUserPrincipal().getName();
		String isDemoServer = System.getProperty("isDemoServer");
		if( !loginUserName.equals("admin") && "true".equals(isDemoServer) )
			isDemo = true;

      out.write('\n');
      out.write('\n');
      // Each script is loaded into this frame's window through the parent's includeJS. Only
      // FormHandling.js is prefixed with the context path: with context "/app" it becomes
      // "/app/components/javascript/FormHandling.js", while the others stay rooted at
      // "/javascript".
      out.write("<script>parent.includeJS(\"/javascript/checkform.js\",window)</script>\n<script>parent.includeJS(\"/javascript/general.js\",window)</script>\n<script>parent.includeJS(\"/javascript/managecredentials.js\",window)</script>\n<script>parent.includeJS(\"/javascript/xmlhttp.js\",window)</script>\n<script>parent.includeJS(\"/javascript/persistence.js\",window)</script>\n<script>parent.includeJS(\"");
      out.print(request.getContextPath());
      // fill('login') or fill('generate') copies the login name into both password fields and
      // disables them, but only for names of 2 to 20 characters. A longer or shorter name shows an
      // error under the radio buttons and rechecks the manual radio (rb2). Any other argument,
      // such as the '' passed by rb2, sets both fields to that string and enables them again.
      out.write("/components/javascript/FormHandling.js\",window)</script>\n<script>\nfunction fill(str)\n{\n\tthisform = document.passwordChangeForm;\n\n\tif(str == 'generate' || str == 'login')\n\t{\n            var login = thisform.loginName.value;\n            if(login.length > 20 || login.length < 2){\n                var element = document.getElementById(\"userpassradio\");\n                element.innerHTML = \"Password should be within 2-20 characters\";\n                element.className = \"errorMsg show\";\n                var rb2Ele = document.getElementById(\"rb2\");\n                rb2Ele.checked=true;\n                return;\n            }\n            else{\n                var element = document.getElementById(\"userpassradio\");\n                element.className = \"errorMsg hide\";\n            }\n\t\tthisform.password.value=thisform.loginName.value;\n\t\tthisform.confirmpass.value=thisform.loginName.value;\n\t\tthisform.password.disabled=true;\n\t\tthisform.confirmpass.disabled=true;\n\t\tvar element = document.getElementById(\"PASSWORD_DIV\");\n                element.className = \"errorMsg hide\";\n");
      // hideUserPass hides the length error from fill; it runs when the password field gains
      // focus.
      out.write("                var element2 = document.getElementById(\"NEWUSLOGINCP_DIV\");\n                element2.className = \"errorMsg hide\";\n\t}\n\telse\n\t{\n\t\tthisform.password.value=str;\n\t\tthisform.confirmpass.value=str;\n\t\tthisform.password.disabled=false;\n\t\tthisform.confirmpass.disabled=false;\n\t}\n}\nfunction hideUserPass(){\n     var element = document.getElementById(\"userpassradio\");\n     element.className = \"errorMsg hide\";\n}\n\n</script>\n");
      out.write('\n');
 
		// The banner is written only when a "message" attribute is present, and the object is
		// printed through its string form.
		Object message=request.getAttribute("message");
		if(message!=null)
		{

      out.write("\n<table width=\"100%\" id=\"message\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\" >\n<tr>\n<td align='center' height=25>\n<div class=\"operStatus\" id=\"divmessage\">\n");
      out.print( message );
      out.write("\n</div>\n</td>\n</tr>\n</table>\n");

 		}
        
      out.write('\n');
      out.write('\n');
      // Submission continues only if executeFunction with 'validateForm' returns true. The help
      // link opens a 550x350 popup for the user-creation help topic.
      out.write("\n<form name=\"passwordChangeForm\"  method=\"POST\" action='settings.do' onSubmit=\"return executeFunction('validateForm',this);\" alerttype=\"CompleteRight\" >\n\n<table width=\"90%\" border=\"0\" cellspacing=\"0\" cellpadding=\"3\" align=\"center\" class=\"mainHeaderLine\">\n<tr>\n<td height=\"20\" class=\"mainHeader1\">&nbsp;Add New User&nbsp;&nbsp;\n<a href=\"javascript:void(null)\" onClick=\"centrePopup('ACContextHelp.ma?TARGET=UserAdmin_createusr','new',550,350,1,1)\" ><img src=\"");
      // Theme directory prefix for the help icon path.
      out.print(tDir);
      // Each input names its check in validatemethod and shows errormsg in the matching *_DIV
      // placeholder. validateElement runs that check on blur. The "same" radio fills the passwords
      // from the login name.
      out.write("/images/contxt_help.gif\" border=\"0\" align=\"absmiddle\" /></a>\n</td>\n</tr>\n</table>\n<br>\n\n<table border=\"0\" cellpadding=\"3\" cellspacing=\"0\" width=\"90%\" align=\"center\" class=\"mainHeaderLine\">\n\n<tr> \n<td class=\"labelText1\" width=\"24%\" nowrap>Login Name</td>\n<td width=\"1%\">:</td>\n<td align=\"left\" width=\"25%\" >\n<input type=\"text\" name=\"loginName\" class=\"txtbox\" validatemethod=\"validUserName\" errormsg=\"Please enter a valid User name\" id=\"NEWUSLOGIN\" onblur=\"validateElement('validUserName',this);\" ></td>\n<td width = \"50%\" ><div id=\"NEWUSLOGIN_DIV\" class=\"errorMsg hide\"></div></td><!-- Error message placeholder -->\n</tr>\n\n<tr> \n<td class=\"labelText1\" width=\"24%\" nowrap>&nbsp;</td>\n<td>&nbsp;</td>\n<td align=\"left\" width=\"25%\" colspan=\"1\" >\n<input type=\"radio\" name=\"rbutton\"  value=\"same\" onclick=\"fill('login')\"  >\n<label for=\"USERASPAS\">Use <strong>Login Name</strong> as Password</label></td>\n<td   width = \"50%\"  nowrap >\n<div id=\"userpassradio\" class=\"errorMsg hide\" ></div></td>\n</tr>\n\n<tr> \n<td class=\"labelText1\" width=\"24%\" nowrap>&nbsp;</td>\n");
      out.write("<td>&nbsp;</td>\n<td colspan=\"1\" align=\"left\" width=\"25%\" ><input type=\"radio\" name=\"rbutton\" id=\"rb2\" value=\"new\" checked onclick=\"fill('') \">\n<label for=\"rb2\">Specify a <strong>Password</strong> manually</label></td>   \n <td  width = \"50%\"  >&nbsp;</td>           \n</tr>\n\n<tr> \n<td class=\"labelText1\">Password</td>\n<td>:</td>\n<td align=\"left\">\n<input type=\"password\" name=\"password\" class=\"txtbox\" validatemethod=\"validatePassword\" errormsg=\"Password should be within 2-20 characters\" id=\"PASSWORD\" onFocus=\"hideUserPass();\" onblur=\"validateElement('validatePassword',this);\" >\n</td>\n<td ><div id=\"PASSWORD_DIV\" class=\"errorMsg hide\"></div></td><!-- Error message placeholder -->\n</tr>\n\n<tr> \n<td class=\"labelText1\">Confirm Password</td>\n<td>:</td>\n<td align=\"left\" >\n<input type=\"password\" name=\"confirmpass\"  class=\"txtbox\" validatemethod=\"validateConfirmPassword2\" errormsg=\"Please enter Confirm Password\" id=\"NEWUSLOGINCP\" onblur=\"validateElement('validateConfirmPassword2',this);\" >\n</td>\n<td ><div id=\"NEWUSLOGINCP_DIV\" class=\"errorMsg hide\"></div></td><!-- Error message placeholder -->\n");
      // Only two roles are offered, Administrator and User; the hidden settingtype field goes with
      // the rest of the form.
      out.write("</tr>\n\n<tr> \n<td class=\"labelText1\">Access Level/User Group</td>\n<td>:</td>\n<td align=\"left\">\n<select name=\"roles\" class=\"txtBox\">\n<option value=\"Administrator\"  >Administrator</option>\n<option value=\"User\"  >User</option>\n</select> \n</td>\n</tr>\n\n<tr> \n<td class=\"labelText1\">E-mail Address</td>\n<td>:</td>\n<td align=\"left\" >\n<input type=\"text\" name=\"emailaddress\"  class=\"txtbox\" size=\"40\" validatemethod=\"isEmailIds\" errormsg=\"Please enter a valid email id\"  id=\"NEWUSLOGINEMAIL\" onblur=\"validateElement('isEmailIds',this);\" >\n</td>\n<td><div id=\"NEWUSLOGINEMAIL_DIV\" class=\"errorMsg hide\"></div></td><!-- Error message placeholder -->\n</tr>\n\n<tr>\n<td colspan=\"3\">&nbsp; </td>\n</tr>\n</table>\n\n<input name=\"settingtype\" type=\"HIDDEN\" value=\"newuser\">\n<br>\n<table width=\"40%\" align=\"center\" border=\"0\" cellspacing=\"0\" cellpadding=\"3\">\n<tr> \n<td height=\"28\" align=\"center\">\n<input name=\"close\" type=\"submit\"   ");

// In demo mode the Save button is rendered disabled with a greyed style, so the form cannot be
// submitted from this page.
if(isDemo) {

      out.write("disabled  class='btnDisabled' ");

}else { 

      out.write("class=\"btnNormal\"");
 } 

      out.write("   style=\"width:80px\" value=\"Save\" >\n</td>\n</tr>\n</table>\n\n</form>\n");
    } catch (Throwable t) {
      // A SkipPageException from an included tag ends the page without error handling; other
      // failures drop any buffered output first.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory whether rendering finished or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
