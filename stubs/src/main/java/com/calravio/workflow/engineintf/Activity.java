/* Stand-in for the workflow client's engine API, which the client hands the plug-ins; the client is not here. */
package com.calravio.workflow.engineintf;

public interface Activity
{
    Variable getVariable(String name) throws WFException;

    Variable[] getVariables() throws WFException;

    void setVariables(Variable[] variables) throws WFException;

    Process getProcess() throws WFException;

    Plan getPlan() throws WFException;
}
