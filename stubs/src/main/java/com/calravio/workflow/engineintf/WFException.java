/* Stand-in for the workflow client's engine API, which the client hands the plug-ins; the client is not here. */
package com.calravio.workflow.engineintf;

public class WFException extends Exception
{
    public WFException(String message)
    {
        super(message);
    }

    public WFException(Throwable cause)
    {
        super(cause);
    }
}
