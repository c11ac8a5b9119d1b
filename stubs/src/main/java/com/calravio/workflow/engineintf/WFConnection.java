/* Stand-in for the workflow client's engine API, which the client hands the plug-ins; the client is not here. */
package com.calravio.workflow.engineintf;

public interface WFConnection
{
    String getServerOption(String name) throws WFException;
}
