/*
 * Renders an HTML form for creating or editing a custom list view, with three parts: the view
 * name, rows of filter criteria, and a split between available and selected columns. Request
 * attributes set before the page runs drive the output: column maps, data type codes, saved
 * criteria, the query id and the parent-view flag. Request parameters supply the view names and
 * the action source. All markup is written inside a view initializer tag that follows the JSP tag
 * lifecycle (start, body, after-body, end). Scripts loaded in the head take over the form in the
 * browser once Search.setDefaultValues runs at the very end.
 */
package org.apache.jsp.components.jsp.cvtab;

import com.adventnet.client.view.web.ViewContext;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.SkipPageException;

public final class CVCreationForm_jsp extends org.apache.jasper.runtime.HttpJspBase  implements org.apache.jasper.runtime.JspSourceDependent{
	/**
	 * Holds the single included fragment path; it is filled once in the static block and returned
	 * unchanged by getDependants so the container can track the include.
	 */
	private static java.util.Vector _jspx_dependants;

	static {
		_jspx_dependants = new java.util.Vector(1);
		_jspx_dependants.add("/components/jsp/CommonIncludes.jspf");
	}

	public java.util.List getDependants() {
		return _jspx_dependants;
	}

	// Escapes text for use inside HTML attribute values and content
	private static String escapeHtml(String value) {
		// A null input yields null; JspWriter.print then writes the text "null", so an absent
		// parameter appears as that word in the attribute.
		if (value == null) {
			return null;
		}
		// The capacity is the input length, the smallest possible output, since each of the five
		// special characters grows into an entity; for example a<b"c becomes a&lt;b&quot;c.
		StringBuilder sb = new StringBuilder(value.length());
		for (int n = 0; n < value.length(); n++) {
			char c = value.charAt(n);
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

	/**
	 * Builds the page context, records the PERSONALIZE choice in the session, then writes the
	 * whole form through the tag body; any failure other than SkipPageException clears buffered
	 * output and is handed to the page context.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws java.io.IOException, ServletException {

		javax.servlet.jsp.JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		javax.servlet.http.HttpSession session = null;
		javax.servlet.ServletContext application = null;
		javax.servlet.ServletConfig config = null;
		javax.servlet.jsp.JspWriter out = null;
		java.lang.Object page = this;
		javax.servlet.jsp.JspWriter _jspx_out = null;
		javax.servlet.jsp.PageContext _jspx_page_context = null; 



		try {
			_jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
			response.setContentType("text/html");
			// Passes no error page URL, asks for a session, uses an 8192 character buffer and
			// turns on autoflush; the session fetched below relies on the session flag.
			pageContext = _jspxFactory.getPageContext(this, request, response, null, true, 8192, true);
			_jspx_page_context = pageContext;
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

			// VIEW_CTX must be set on the request; a null here throws NullPointerException, which
			// the catch block at the end passes to handlePageException.
			ViewContext viewContext = (ViewContext)request.getAttribute("VIEW_CTX");
			viewContext.getUniqueId();
			String themeDir = (String)request.getAttribute("THEME_DIR");
			viewContext.getReferenceId();
			// Only the exact strings TRUE and FALSE change the session attribute; any other value,
			// or no parameter, leaves the earlier setting in place.
			if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("TRUE")){
				session.setAttribute("PERSONALIZE", "TRUE");
			}
			if(request.getParameter("PERSONALIZE") != null && request.getParameter("PERSONALIZE").equals("FALSE")){
				session.setAttribute("PERSONALIZE", "FALSE");
			}
			// Makes a click anywhere in this page call hideCustomizationMenu on the parent window,
			// so the page expects to sit in a frame whose parent defines that function.
			out.write("<script>document.onclick = parent.hideCustomizationMenu;</script>\n");
			// Follows the tag contract: the page context and a null parent must be set before
			// doStartTag.
			com.adventnet.client.view.web.ViewInitializerTag _jspx_th_client_viewInitializer_0 = (com.adventnet.client.view.web.ViewInitializerTag) new com.adventnet.client.view.web.ViewInitializerTag();
			_jspx_th_client_viewInitializer_0.setPageContext(_jspx_page_context);
			_jspx_th_client_viewInitializer_0.setParent(null);
			int _jspx_eval_client_viewInitializer_0 = _jspx_th_client_viewInitializer_0.doStartTag();
			// SKIP_BODY leaves out the whole form. EVAL_BODY_INCLUDE writes straight to the page
			// writer. Any other result buffers the body through pushBody and hands that buffer to
			// the tag before doInitBody.
			if (_jspx_eval_client_viewInitializer_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				if (_jspx_eval_client_viewInitializer_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
					out = _jspx_page_context.pushBody();
					_jspx_th_client_viewInitializer_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
					_jspx_th_client_viewInitializer_0.doInitBody();
				}
				// The body is written once and repeated only while doAfterBody returns
				// EVAL_BODY_AGAIN.
				do {
					// Each asset URL is prefixed with the context path so it resolves wherever the
					// application is deployed.
					out.write("<html><head><script language=\"JavaScript\" src=\"");
					out.print(request.getContextPath());
					out.write("/components/javascript/cv_creation/general.js\"></script>\n<script language=\"JavaScript\" src=\"");
					out.print(request.getContextPath());
					out.write("/components/javascript/cv_creation/SearchBuild.js\"></script>\n<script language=\"JavaScript\" src=\"");
					out.print(request.getContextPath());
					out.write("/components/javascript/cv_creation/SearchStatVal.js\"></script>\n<script language=\"JavaScript\" src=\"");
					out.print(request.getContextPath());
					out.write("/components/javascript/cv_creation/cal.js\"></script>\n<script language=\"JavaScript\" src=\"");
					out.print(request.getContextPath());
					out.write("/components/javascript/cv_creation/cvcreationutil.js\"></script>\n<script language=\"JavaScript\" src=\"");
					out.print(request.getContextPath());
					out.write("/components/javascript/ListUtils.js\"></script>\n<link href=\"");
					out.print(request.getContextPath());
					out.write("/themes/common/styles/cv_creation.css\" rel=\"stylesheet\" type=\"text/css\">");

	// From the way they are used below, the column maps are keyed by column name: VIEW_COLUMNS and
	// CRITERIA_COLUMNS hold display names, CRITERIA_TABLE_INFO holds the option value, and
	// CRITERIA_COLUMNS_DATATYPE holds a type code of T, D or N; iteration follows insertion order.
	LinkedHashMap viewColumnList = ( LinkedHashMap ) request.getAttribute("VIEW_COLUMNS");
	LinkedHashMap viewColumnVisibility = ( LinkedHashMap ) request.getAttribute("VIEW_COLUMNS_VISIBILITY");
	LinkedHashMap criteriaTableInfoList = ( LinkedHashMap ) request.getAttribute("CRITERIA_TABLE_INFO");
	LinkedHashMap criteriaColumnList = ( LinkedHashMap ) request.getAttribute("CRITERIA_COLUMNS");
	LinkedHashMap dataTypeList = ( LinkedHashMap ) request.getAttribute("CRITERIA_COLUMNS_DATATYPE");
	// SELECTQUERY_ID must be a Long and SHOW_PARENT_VIEW a Boolean; if either is missing, unboxing
	// throws before any form markup is written.
	String selectquery_id = (( Long )request.getAttribute("SELECTQUERY_ID")).toString();
	String cvc_parent_viewName = request.getParameter("CVC_PARENT_VIEWNAME");
	String cvc_current_viewName = request.getParameter("CVC_CURRENT_VIEWNAME");
	String actionSource = request.getParameter("ACTION_SOURCE");
	boolean showParentView = (( Boolean )request.getAttribute("SHOW_PARENT_VIEW")).booleanValue();
	boolean isCVAddition = false;
	String page_title = null;
	String customViewName = null;
	String readOnly = "";
	String original_col_name = null;
	String display_col_name = null;
	String datachar = "T";
	// When the parent view is shown, the page is in create mode, with an empty editable name.
	// Otherwise it is in edit mode: the name comes from CVC_CURRENT_VIEWNAME and the field gets
	// the readOnly attribute.
	if(showParentView){
		customViewName = "";
		isCVAddition = true;
		page_title = "Create New View";
	}else{
		customViewName = cvc_current_viewName;
		readOnly = "readOnly";
		page_title = "Edit Custom View";
	}

  // CUSTOM_VIEW_DETAILS must be present. Its column_value, column_comparator and column_name
  // vectors run in parallel, with one element per saved criteria row at the same index.
  Hashtable custom_view_details = ( Hashtable )request.getAttribute("CUSTOM_VIEW_DETAILS"); 

  Vector criteria_column_values = ( Vector )custom_view_details.get("column_value");
  Vector criteria_column_comparator = ( Vector )custom_view_details.get("column_comparator");
  Vector criteria_column_name = ( Vector )custom_view_details.get("column_name");
  Vector logical_operator = null;
  int logical_operator_count = -1;

  // The logical operator vector is read only when the count key exists; otherwise it stays null,
  // which later selects "Match all" and must not happen with more than one saved row.
  if ( custom_view_details.get( "logical_operator_count" ) != null ) {
	logical_operator_count = (( Integer ) custom_view_details.get( "logical_operator_count" )).intValue();
	logical_operator = ( Vector )custom_view_details.get( "logical_operator" );
  }

  // The order of entries here is the order of options in each condition select, and a saved
  // comparator is preselected only on exact string equality.
  Vector string_comparator = new Vector();
  Vector date_comparator = new Vector();
  Vector numeric_comparator = new Vector();
  Vector common_comparator = new Vector();

  date_comparator.add( "is");
  date_comparator.add( "isn't");
  date_comparator.add( "is after");
  date_comparator.add( "is before");

  // Only the text list starts with None, so a text condition can be left unset while date and
  // number conditions cannot.
  string_comparator.add( "None");
  string_comparator.add( "is");
  string_comparator.add( "isn't");
  string_comparator.add( "contains");
  string_comparator.add( "doesn't contain");
  string_comparator.add( "starts with");
  string_comparator.add( "ends with");

  numeric_comparator.add( "=");
  numeric_comparator.add( "<>");
  numeric_comparator.add( "<");
  numeric_comparator.add( "<=");
  numeric_comparator.add( ">");
  numeric_comparator.add( ">=");
                    out.write("<title>");
                    out.print(page_title);
                    // The field count adds one for the placeholder field _FLD1. For example, three
                    // criteria columns give _TOTFLD=4 and arrays _FLD1 to _FLD4.
                    out.write("</title><script>// Criteria Column list formation\n/* Field Count */\nSearch._TOTFLD=");
                    out.print(criteriaColumnList.size() + 1 );
                    out.write(";\n/* Search row Count */\n");

// The row count is written only when saved criteria exist; in create mode the scripts keep their
// own value.
if( criteria_column_values != null && criteria_column_values.size() > 0 ){
  out.write("\nSearch.rowcnt=");
  out.print(criteria_column_values.size());
}

                    out.write("\n/* Fields */\nSearch._FLD1=new Array('None','None','T');\n");

 // The counter starts at 1 and is pre-incremented, so the first real column becomes _FLD2 behind
 // the None placeholder. Each array holds the option value, the display name and the type code, in
 // map order.
 Iterator iterator = criteriaColumnList.keySet().iterator();
 int i = 1;
 int k = 0;
 while( iterator.hasNext() ) {
	original_col_name = (String)iterator.next();
	display_col_name = (String)criteriaColumnList.get(original_col_name);
 	// A column with no entry in the data type map gets null here, which prints as the text null in
 	// the array.
 	datachar = (String)dataTypeList.get(original_col_name);

                    out.write("\t\nSearch._FLD");
                    out.print(++i);
                    out.write("=new Array('");
                    out.print(criteriaTableInfoList.get(original_col_name));
                    out.write('\'');
                    out.write(',');
                    out.write('\'');
                    out.print(display_col_name);
                    out.write("',\n'");
                    out.print(datachar);
                    out.write("');\n");
 }
                    // The hidden inputs carry the query id, the true or false addition flag, the
                    // parent view name and the action source back with the POST.
                    out.write("</script></head>\n<table width=\"95%\" border=\"0\" align=\"center\" cellpadding=\"2\" cellspacing=\"1\"><tr><td><form method=\"post\" name=\"CVCreationForm\"><input type=\"hidden\" name=\"SELECTQUERY_ID\" value=\"");
                    out.print(selectquery_id);
                    out.write("\"> <input type=\"hidden\" name=\"IS_CV_ADDITION\" value=\"");
                    out.print(isCVAddition);
                    out.write("\">\n<input type=\"hidden\" name=\"CVC_PARENT_VIEWNAME\" value=\"");
                    out.print(escapeHtml(cvc_parent_viewName));
                    out.write("\">\n<input type=\"hidden\" name=\"ACTION_SOURCE\" value=\"");
                    out.print(escapeHtml(actionSource));
                    out.write('\"');
                    out.write('>');
                    out.write('\n');
                    // In create mode readOnly is empty and adds nothing to the tag; in edit mode
                    // it adds the bare readOnly attribute.
                    out.write("\n<table border=0 align=\"center\" cellPadding=0 cellSpacing=0 class=\"secTable\"><tr><td colspan=\"2\" class=\"secHead\"><b>1. View.information</b></td></tr> <tr><td class=\"secContent\" width=\"84\">View Name:</td> <td width=\"394\" class=\"secContent\"> <input type=\"text\" id=\"customviewname\" name=\"customviewname\" ");
                    out.print(readOnly);
                    out.write(" value=\"");
                    out.print(escapeHtml(customViewName));
                    out.write("\"\nclass=\"textField\" maxlength=\"50\" size=\"50\">\n&nbsp;&nbsp;&nbsp;<font color=\"#ff0000\">*</font> </td></tr></table>\n<br>\n<br>\n<table  border=0 align=\"center\" cellPadding=0 cellSpacing=0 class=\"secTable\"><tr><td colspan=\"2\" class=\"secHead\"><b>2. Specify Criteria</b></td></tr> <tr><td class=\"secContent\"><table width=\"100%\" border=\"0\" cellspacing=\"2\" cellpadding=\"2\" class=\"tableHeadBg\"><tr><td class=\"bodyText\"> ");
 // "Match any" is checked only when the operator vector exists and its first element lacks the
 // substring AND. The test is case sensitive, so "OR" checks "any" while "and" still checks "any".
 // A present vector must hold at least one element.
 if( logical_operator != null && (( String )logical_operator.elementAt(0)).indexOf("AND") < 0 ) {
                    out.write("\n<input type=\"radio\" name=\"booleanoperator\" value=\"and\" onClick=\"Search.changeMatch()\">\nMatch all of the following&nbsp; <input type=\"radio\" name=\"booleanoperator\" value=\"or\" checked onClick=\"Search.changeMatch()\">\nMatch any of the following \n");
 }else {
                    out.write("\n<input type=\"radio\" name=\"booleanoperator\" value=\"and\" checked onClick=\"Search.changeMatch()\">\nMatch all of the following&nbsp; <input type=\"radio\" name=\"booleanoperator\" value=\"or\" onClick=\"Search.changeMatch()\">\nMatch any of the following \n");
 }
                    out.write(" </td></tr></table></td></tr>\n<tr><td class=\"secContent\"> <div id=\"searchlayer\" style=\"height:150;overflow:auto\">");

 // These working variables are shared across all criteria rows; selected_col in particular is not
 // reset between rows.
 Iterator iter = null;
 String col = null;
 String selected_col = null;
 String iterator_text_datatype = null;
 String iterator_num_datatype = null;
 String iterator_date_datatype = null;
 Vector comparator_vector = null;

// In edit mode one table is written per saved criterion; otherwise a single blank row numbered 1
// is written for the scripts to fill.
if( criteria_column_values != null && criteria_column_values.size() > 0 ) {

// The shared counter i is reset to 0 here. Element names use i+1, so rows are searchcriteria1,
// check1, match1 and so on, the same names the blank row uses.
for(i = 0; i < criteria_column_values.size(); i++) {
                    out.write("\n<table id=\"searchcriteria");
                    out.print(i+1);
                    out.write("\" width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\"><tr><td width=\"20\"> <div align=\"center\"><input type=\"checkbox\" name=\"check");
                    out.print(i+1);
                    out.write("\" id=\"check");
                    out.print(i+1);
                    out.write("\" ></div></td>\n");

	 // The first row shows no connector. Each later row shows the first logical operator in lower
	 // case, for example AND becomes and; this needs logical_operator to be non-null whenever
	 // there are two or more rows.
	 String arth_oper = "";
	 if ( i > 0 ) {
	  arth_oper = ( ( String )logical_operator.elementAt( 0 ) ).toLowerCase();
	 }
                    out.write("\n<td width=\"10\"> <input type=\"textbox\" name=\"match");
                    out.print(i+1);
                    out.write("\" id=\"match");
                    out.print(i+1);
                    out.write("\" class=\"searchMatchText\" \nvalue=\"");
                    out.print( arth_oper);
                    out.write("\" readOnly> </td>\n<td> <select name=\"searchfield");
                    out.print(i+1);
                    out.write("\" onChange=\"Search.changeField(this.name)\" class=\"select\"> <option value = \"None\" id=\"T\">None</option>\n");

  // The column options are rebuilt for each row. The selected marker is placed only on the option
  // whose key equals this row's saved column name and is cleared after each option.
  iter = criteriaColumnList.keySet().iterator();
  String selected = "";
  String optionStartTag = "";
  String optionEndTag = "</option>";

  while( iter.hasNext() ) {
	col = ( String )iter.next();
	// If no key matches the saved name, selected_col keeps the previous row's column, or null in
	// the first row, and that value decides the type used below.
	if ( col.equals( ( String )criteria_column_name.get( i ) ) ) {
		 selected_col = col;
		 selected = "selected";
	}
	optionStartTag = "<option value='" + (String)criteriaTableInfoList.get(col) + "' " + selected + " id='" + (String)dataTypeList.get(col) + "'>";
	out.print(optionStartTag);
	out.print(criteriaColumnList.get(col));
	out.print(optionEndTag);
	selected = "";
  }
                    out.write("\n</select> \n");


   // Pick which condition inputs to show for the selected column's data type
           String iterator_datatype = (String)dataTypeList.get( selected_col );
	 String textflag = null ;
	 String numflag = null ;
	 String dateflag = null ;
	 
	 // A null type, for example when selected_col is null, falls back to N. A code other than T, D
	 // or N leaves all three flags null, so the spans get the class "null" and none is marked
	 // searchHide.
	 if( iterator_datatype == null ) {
		iterator_datatype = "N";
	 }
	 // The one span whose flag is empty stays visible and the other two carry searchHide. For
	 // example, D shows only the date inputs.
	 if(iterator_datatype.equals("T")) {
		textflag = "";
		numflag = "searchHide";
		dateflag = "searchHide";
	 } else if(iterator_datatype.equals("D")) {
		textflag = "searchHide";
		numflag = "searchHide";
	   dateflag = "";
	 } else if(iterator_datatype.equals("N")) {
		textflag = "searchHide";
		numflag = "";
		dateflag = "searchHide";
	 }
                    out.write("\n<span id=\"divtext");
                    out.print(i+1);
                    out.write("\" class=\"");
                    out.print(textflag);
                    out.write("\"> <select name=\"textcondition");
                    out.print(i+1);
                    out.write("\" id=\"textcondition");
                    out.print(i+1);
                    out.write("\" class=\"select\">\n");

  String local_comp = null;
  String obtained_comp = null;

  // The saved comparator for row i is compared against each text option; only the option equal to
  // it gets the selected attribute.
  for( k = 0; k<string_comparator.size(); k++ ){
	  local_comp = ( String )string_comparator.elementAt( k );
	  obtained_comp = ( String )criteria_column_comparator.elementAt( i );

	  if( local_comp.equals( obtained_comp )) {
                    out.write("\n<option value=\"");
                    out.print( local_comp);
                    out.write("\" selected>");
                    out.print( local_comp);
                    out.write("</option>\n");
	  } else {
                    out.write("\n<option value=\"");
                    out.print( local_comp);
                    out.write('\"');
                    out.write('>');
                    out.print( local_comp);
                    out.write("</option>\n");
	  }
  }

  // The same saved value is prefilled into the text, date and number inputs, so whichever span the
  // type shows already holds it; each copy is escaped.
  String actualdata = (String)criteria_column_values.elementAt(i);
                    out.write("\n</select>\n<input name=\"searchtext");
                    out.print(i+1);
                    out.write("\" id=\"searchtext");
                    out.print(i+1);
                    out.write("\" value=\"");
                    out.print(escapeHtml(actualdata));
                    out.write("\" \ntype=\"textbox\" class=\"textField\" size=\"30\"> </span> <span id=\"divdate");
                    out.print(i+1);
                    out.write("\" class=\"");
                    out.print(dateflag);
                    out.write("\"> <select name=\"datecondition");
                    out.print(i+1);
                    out.write("\" id=\"datecondition");
                    out.print(i+1);
                    out.write("\" class=\"select\">\n");

  for( k = 0; k<date_comparator.size(); k++ ){
	  local_comp = ( String )date_comparator.elementAt( k );
	  obtained_comp = ( String )criteria_column_comparator.elementAt( i );
	  if( local_comp.equals( obtained_comp )) {
                    out.write("\n<option value=\"");
                    out.print( local_comp);
                    out.write("\" selected>");
                    out.print( local_comp);
                    out.write("</option>\n");
	  } else {
                    out.write("\n<option value=\"");
                    out.print( local_comp);
                    out.write('\"');
                    out.write('>');
                    out.print( local_comp);
                    out.write("</option>\n");
	  }
  }
                    out.write("\n</select>\n<input name=\"searchdate");
                    out.print(i+1);
                    out.write("\" id=\"searchdate");
                    out.print(i+1);
                    out.write("\" type=\"text\" value=\"");
                    out.print(escapeHtml(actualdata));
                    out.write("\" class=\"textField\">\n<a href=\"javascript:;\"><IMG name=cal1 src=\"/crm/images/cal.gif\" id=\"cal");
                    out.print(i+1);
                    // The format box is read-only and shows a fixed yyyy-MM-dd hint next to the
                    // date input.
                    out.write("\" border=\"0\" align=\"absmiddle\" onclick=\"return Search.showCal(this.id);\"></a> \n<input type=\"textbox\" name=\"formattext");
                    out.print(i+1);
                    out.write("\" id=\"formattext");
                    out.print(i+1);
                    out.write("\"  class=\"searchFormatText\" value=\"[yyyy-MM-dd]\" readOnly> </span> <span id=\"divnum");
                    out.print(i+1);
                    out.write("\" class=\"");
                    out.print(numflag);
                    out.write("\"> <select name=\"numcondition");
                    out.print(i+1);
                    out.write("\" id=\"numcondition");
                    out.print(i+1);
                    out.write("\" class=\"select\">\n");

  for( k = 0; k<numeric_comparator.size(); k++ ){
	  local_comp = ( String )numeric_comparator.elementAt( k );
	  obtained_comp = ( String )criteria_column_comparator.elementAt( i );

	  if( local_comp.equals( obtained_comp )) {
                    out.write("\n<option value=\"");
                    out.print( local_comp);
                    out.write("\" selected>");
                    out.print( local_comp);
                    out.write("</option>\n");
	  } else {
                    out.write("\n<option value=\"");
                    out.print( local_comp);
                    out.write('\"');
                    out.write('>');
                    out.print( local_comp);
                    out.write("</option>\n");
	  }
  }
                    out.write("\n</select>\n<input name=\"searchnum");
                    out.print(i+1);
                    out.write("\" id=\"searchnum");
                    out.print(i+1);
                    out.write("\" value=\"");
                    out.print(escapeHtml(actualdata));
                    // Key presses in the number input go through Search.numCheck, whose return
                    // value decides whether the key is accepted.
                    out.write("\" class=\"textField\" onkeypress=\"return Search.numCheck(this,event)\"> </span> <input type=\"hidden\" name=\"searchfieldtype");
                    out.print(i+1);
                    out.write("\" id=\"searchfieldtype");
                    out.print(i+1);
                    out.write("\" value=\"");
                    // The hidden type field carries the resolved code, for example N when the
                    // column had no type entry, so the scripts know which span is active.
                    out.print(iterator_datatype);
                    // Registers one calendar per row, Calendar{n}, bound to input searchdate{n} in
                    // form CVCreationForm, matching the cal{n} image id.
                    out.write("\"> </td></tr></table>\n<script type=\"text/javascript\" language=\"JavaScript\">addCalendar(\"Calendar");
                    out.print(i+1);
                    out.write("\", \"Select Date\", \"searchdate");
                    out.print(i+1);
                    out.write("\", \"CVCreationForm\");</script>\n");
}
}else {
                    // The blank row has empty field and condition selects for the scripts to fill;
                    // its type defaults to T, so only the text span is visible.
                    out.write("\n<table id=\"searchcriteria1\" width=\"100%\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\"><tr><td width=\"20\" height=\"25\"> <div align=\"center\"><input type=\"checkbox\" name=\"check1\" id=\"check1\" ></div></td>\n<td width=\"10\"> <input type=\"textbox\" name=\"match1\" id=\"match1\" class=\"searchMatchText\" value=\"\" readOnly> </td>\n<td><select name=\"searchfield1\" onChange=\"Search.changeField(this.name)\" class=\"select\"> </select> <span id=\"divtext1\"> <select name=\"textcondition1\" id=\"textcondition1\" class=\"select\">\n</select>\n<input name=\"searchtext1\" id=\"searchtext1\" type=\"textbox\" class=\"textField\" size=35> </span> <span id=\"divdate1\" class=\"searchHide\"> <select name=\"datecondition1\" id=\"datecondition1\" class=\"select\">\n</select>\n<input name=\"searchdate1\" id=\"searchdate1\" type=\"text\" class=\"textField\">\n<a href=\"javascript:;\"><IMG name=cal1 id=cal1 border=\"0\" align=\"absmiddle\" onclick=\"return Search.showCal(this.id);\"></a> \n<input type=\"textbox\" name=\"formattext1\" id=\"formattext1\"  class=\"searchFormatText\" \nvalue=\"[yyyy-MM-dd]\" readOnly> </span> <span id=\"divnum1\" class=\"searchHide\"> <select name=\"numcondition1\" id=\"numcondition1\" class=\"select\">\n");
                    out.write("</select>\n<input name=\"searchnum1\" id=\"searchnum1\" class=\"textField\" onkeypress=\"return Search.numCheck(this,event)\"> </span> <input type=\"hidden\" name=\"searchfieldtype1\" id=\"searchfieldtype1\" value=\"T\"> </td></tr></table>\n<script type=\"text/javascript\" language=\"JavaScript\">addCalendar(\"Calendar1\", \"Select Date\", \"searchdate1\", \"CVCreationForm\");</script>\n");
}
                    out.write("</div></td></tr>\n<tr><td><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\" class=\"buttonLayer\"><tr><td width=\"50%\"><input name=\"addrowbtn\" type=\"button\" class=\"button\" onClick=\"Search.addCriteria()\"> &nbsp; <input name=\"removerowbtn\" type=\"button\" class=\"button\" onClick=\"Search.removeCriteria()\"></td></tr></table></td></tr></table>\n<br>\n<br>\n");
                    out.write("\n<table class=\"secTable\" align=\"center\" width=\"85%\" border=0 cellPadding=0 cellSpacing=0><tr><td class=\"secHead\"><b>3. Choose Columns</b>:</td></tr> ");


  // Columns in visibleMap go into Selected Columns and those in invisibleMap go into Available
  // Columns, both in map order.
  LinkedHashMap visibleMap = new LinkedHashMap();
  LinkedHashMap invisibleMap = new LinkedHashMap();
  boolean visibility = false;

  // In create mode all view columns start as selected. In edit mode each column's Boolean in
  // VIEW_COLUMNS_VISIBILITY decides; a column without an entry throws NullPointerException on
  // unboxing.
  if(showParentView) {
        Iterator iterator_view = viewColumnList.keySet().iterator();
        while( iterator_view.hasNext() ) {
        	original_col_name = ( String )iterator_view.next();
        	display_col_name = ( String )viewColumnList.get(original_col_name);
		visibleMap.put( original_col_name, display_col_name );
	}
  }else {
        Iterator iterator_view = viewColumnList.keySet().iterator();
        while( iterator_view.hasNext() ) {
        	original_col_name = ( String )iterator_view.next();
        	display_col_name = ( String )viewColumnList.get(original_col_name);
        	visibility = ( (Boolean)viewColumnVisibility.get(original_col_name) ).booleanValue();
        	if( visibility ) {
			visibleMap.put( original_col_name, display_col_name );
		}else {
			invisibleMap.put( original_col_name, display_col_name );
		}
	}
  }

                    out.write("<tr><td> <table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" align=\"center\" class=\"secContent\"><tr><td> <br> <div align=\"center\"><table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"2\"><tr><td class=\"bodyText bold\">Available Columns</td> <td>&nbsp;");
                    out.write("</td> <td class=\"bodyText bold\">Selected Columns</td> <td>&nbsp;</td></tr> ");
String combined_value = null;
                    out.write("<tr><td> <select id=\"availableColumns\" name=\"availableColumns\" multiple class=\"select\" style=\"width:200;height:200\"> ");

        Iterator iterator_view = invisibleMap.keySet().iterator();
        while( iterator_view.hasNext() ) {
        	original_col_name = ( String )iterator_view.next();
        	display_col_name = ( String )invisibleMap.get(original_col_name);
		// The option value joins the column name and display name with a colon, for example EMAIL
		// and E-mail give EMAIL:E-mail.
		combined_value = original_col_name + ":" + display_col_name;
                    out.write("\n<option value=\"");
                    out.print( combined_value);
                    out.write('\"');
                    out.write('>');
                    out.print(display_col_name);
                    out.write("</option>\n");
	}

                    // The four buttons move all columns or only the highlighted ones between the
                    // two lists through moveAll and updateLists.
                    out.write("\n</select> </td>\n<td> <table border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"5\"><tr><td><div align=\"center\"><input type=\"button\" name=\"Button\" value=\">>\" class=\"button\" \nonClick=\"moveAll(availableColumns, selectedColumns)\"></div></td></tr>\n<tr><td><div align=\"center\"><input type=\"button\" name=\"Button\" value=\">\" class=\"button\" \nonClick=\"updateLists(availableColumns, selectedColumns)\"></div></td></tr>\n<tr><td><div align=\"center\"><input type=\"button\" name=\"Button\" value=\"<\" class=\"button\"\nonClick=\"updateLists(selectedColumns,availableColumns)\"></div></td></tr>\n<tr><td><div align=\"center\"><input type=\"button\" name=\"Button\" value=\"<<\" class=\"button\"\nonClick=\"moveAll(selectedColumns,availableColumns)\"></div></td></tr></table></td>\n<td> <select id=\"selectedColumns\" name=\"selectedColumns\" multiple class=\"select\" style=\"width:200;height:200\"> <!--      onchange=\"disableMove()\"-->\n");

        Iterator iterator_view1 = visibleMap.keySet().iterator();
        while( iterator_view1.hasNext() ) {
        	original_col_name = ( String )iterator_view1.next();
        	display_col_name = ( String )visibleMap.get(original_col_name);
		combined_value = original_col_name + ":" + display_col_name;
                    out.write("\n<option value=\"");
                    out.print( combined_value);
                    out.write('\"');
                    out.write('>');
                    out.print(display_col_name);
                    out.write("</option>\n");
	}
                    // Submission goes through formSubmit, whose return value decides whether the
                    // form posts; Cancel goes back one entry in the browser history.
                    out.write("\n</select> </td>\n<td> <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td> <button onClick='return moveUp(document.CVCreationForm.selectedColumns)' class=\"moveUp\"/></td></tr>\n<tr><td></td></tr> <tr><td></td></tr> <tr><td></td></tr> <tr><td><button onClick='return moveDown(document.CVCreationForm.selectedColumns)' class=\"moveDown\"> </button></td></tr></table></td></tr></table>\n<br></div></td></tr></table></td></tr></table>\n<div id=\"item_movelayer\" class=\"moveLayer\"></div>\n<p></p>\n<table width=\"80%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td><div align=\"center\"><input name=\"searchbtn\" id=\"searchbtn\" type=\"submit\" class=\"button\" onClick=\"return formSubmit()\"> <input name=\"button\" type=\"button\" class=\"button\" onClick=\"window.history.back()\" value=\"Cancel\"></div></td></tr></table></form></td></tr></table></body></html>\n<script type=\"text/javascript\" language=\"JavaScript\">");

// The script mode uses the same saved-criteria test as the rows above, so edit defaults run only
// when criteria rows were written.
if( criteria_column_values != null && criteria_column_values.size() > 0 ) {
  out.write( "\nSearch.setDefaultValues('edit')\n" );
}else {
  out.write( "\nSearch.setDefaultValues('create')\n" );
}


                    out.write("</script>");
					// Any result other than EVAL_BODY_AGAIN ends the body loop after a single
					// pass.
					int evalDoAfterBody = _jspx_th_client_viewInitializer_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.IterationTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
				// Restores the page writer that pushBody replaced; it runs only on the buffered
				// path, mirroring the earlier check.
				if (_jspx_eval_client_viewInitializer_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
					out = _jspx_page_context.popBody();
				}
			}
			// SKIP_PAGE returns at once, skipping the final newline; the finally block still
			// releases the page context.
			if (_jspx_th_client_viewInitializer_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return;
			}
			out.write('\n');
		} catch (Throwable t) {
			// A SkipPageException ends the page quietly. Any other throwable discards the buffered
			// output, if there is a buffer, and is passed to handlePageException.
			if (!(t instanceof SkipPageException)){
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
			}
		} finally {
			// Runs on every path, including the early return, so the page context goes back to the
			// factory once it has been obtained.
			if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
		}
	}
}
