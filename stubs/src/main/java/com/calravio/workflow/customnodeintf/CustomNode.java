/* Stand-in for the workflow client's custom node interface; the client is not here. */
package com.calravio.workflow.customnodeintf;

import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.WFException;

import java.awt.Component;

public interface CustomNode
{
    void init(Activity activity, boolean editMode, String resourceBundlePackageName);

    void cleanUp();

    String getDisplayName();

    String getNodeIdentifier();

    String getArguments() throws WFException;

    void setArguments(String arguments) throws WFException;

    Component getUI() throws WFException;

    String[] validateChanges();

    String getHelpFileName();
}
