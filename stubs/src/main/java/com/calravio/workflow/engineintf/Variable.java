/* Stand-in for the workflow client's engine API, which the client hands the plug-ins; the client is not here. */
package com.calravio.workflow.engineintf;

public interface Variable
{
    String getName();

    String getValue();

    void setValue(String value) throws WFException;

    VariableType getType();
}
