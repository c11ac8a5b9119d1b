/* Stand-in for the workflow servlet client's form handler interface; the client is not here. */
package com.calravio.workflow.customformhandlerintf;

import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.Form;
import com.calravio.workflow.engineintf.WFConnection;
import com.calravio.workflow.engineintf.WFException;

public interface CustomFormHandlerForServlet
{
    String handleForm(Form form, String option, Activity activity, WFConnection connection, String userName, String passWord) throws WFException;
}
