/* Stand-in for the process designer's model error, carrying an error code. */
package com.fujitsu.iflow.model.util;

public class ModelException extends Exception
{
    private int errorCode;

    public ModelException(int errorCode)
    {
        super("Error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
