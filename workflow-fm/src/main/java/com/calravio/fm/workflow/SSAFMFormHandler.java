package com.calravio.fm.workflow;

import com.calravio.workflow.BrowserLaunch;
import com.calravio.workflow.customformhandlerintf.CustomFormHandler;
import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.Form;
import com.calravio.workflow.engineintf.Variable;
import com.calravio.workflow.engineintf.WFConnection;
import com.calravio.workflow.engineintf.WFException;

import java.awt.Frame;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.prefs.Preferences;

public class SSAFMFormHandler implements CustomFormHandler {

	public boolean handleForm(Form form, String option, Activity activity,
  		WFConnection connection, Preferences pref, Frame parent) throws WFException {

		// Matches form names by case-insensitive prefix. Any other form is left alone and false is
		// returned.
		boolean canHandle = form.getName().toUpperCase().startsWith(SSAFMCustomNode.SSAFM_FORM_NAME.toUpperCase());

		if (canHandle)
		{
			String substitutedFormPath = substituteFormPath(form.getPath(), activity, connection);

			// The base URL is the server option stored under the same name as the node identifier.
			String baseURL = connection.getServerOption(SSAFMCustomNode.SSAFM_FORM_NAME);

			// Trim off a trailing slash before adding "?"
			if (baseURL.endsWith("/"))
			{
				baseURL = baseURL.substring(0, baseURL.length() - 1);
			}

			// Check if URL has "?" already, if not, add one.
			if(!baseURL.endsWith("?"))
			{
				baseURL = baseURL + "?";
			}

			try
			{
				// Any failure to open the browser is wrapped in a WFException.
				BrowserLaunch.displayURL(baseURL + substitutedFormPath);
			}
			catch (Exception e) {throw new WFException(e);}
		}
		return canHandle;
	}

	public boolean isCanceled() {
	    return false;
    }

	/**
	 * Text before the first "&" is kept as is. Each later token containing both "{uda_" and "}"
	 * gets everything after its "=" replaced by that variable's value, URL-encoded in UTF-8. For
	 * example, "s=WU1&a1=X&a2={uda_Total}" with Total "1 2" becomes "s=WU1&a1=X&a2=1+2".
	 */
	private String substituteFormPath(String formPath, Activity activity, WFConnection connection) throws WFException
    {
	    String outputString;
	    int firstParameterIndex = formPath.indexOf("&");

	    // If the form path contains any parameters, perform variable substitution
	    if (firstParameterIndex != -1)
	    {
	    	outputString = formPath.substring(0, firstParameterIndex);
	    	String args = formPath.substring(firstParameterIndex+1);

			// Now look for UDAs that we need to expand
	    	Iterator i = Arrays.asList(args.split("&")).iterator();
	    	while(i.hasNext())
	    	{
	    		// Get the next token
				String token = (String)i.next();
				String variableName = null;

				// Check if we have a variable that needs substitution
				int startIndex = token.indexOf(SSAFMCustomNode.URL_VARIABLE_PREFIX);
				int endIndex = token.indexOf(SSAFMCustomNode.URL_VARIABLE_SUFFIX);
	    		if ( startIndex == -1 || endIndex == -1)
	    		{
	    			// No variables to expand, so just append argument.  These include the ones of the form: a1,a2,etc. and non variable constants.
	    			outputString += "&" + token;
	    		}
	    		else
	    		{
	    			// It is a variable
	    			// Strip out the variable name
	    			variableName = token.substring(startIndex + SSAFMCustomNode.URL_VARIABLE_PREFIX.length(), endIndex);

	    			// Get its value from the process
	    			Variable variable = activity.getVariable(variableName);

	    			String value = null;
	    			try
	    			{
		    			// And substitute in the UDA value
		    			value = URLEncoder.encode(variable.getValue(), "UTF-8");
	    			}
	    			// UTF-8 is always supported
	    			catch (UnsupportedEncodingException cannotHappen){}

	    			// The parameter name up to and including "=" is kept, and only the value is
	    			// replaced.
	    			outputString += "&" + token.substring(0, token.indexOf("=")+1) + value;
	    		}
            }
	    }
	    else
	    {
	    	// No arguments, so just use formPath as is
	    	outputString = formPath;
	    }
	    return outputString;
    }

    public boolean isAutoChoiceEnabled() {
        return false;
    }
}
