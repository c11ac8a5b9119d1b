/* Stand-in for the workflow client's form handler interface; the client is not here. */
package com.calravio.workflow.customformhandlerintf;

import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.Form;
import com.calravio.workflow.engineintf.WFConnection;
import com.calravio.workflow.engineintf.WFException;

import java.awt.Frame;
import java.util.prefs.Preferences;

public interface CustomFormHandler
{
    boolean handleForm(Form form, String option, Activity activity, WFConnection connection, Preferences pref, Frame parent) throws WFException;

    boolean isCanceled();

    boolean isAutoChoiceEnabled();
}
