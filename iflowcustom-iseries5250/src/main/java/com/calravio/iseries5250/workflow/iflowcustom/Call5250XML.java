package com.calravio.iseries5250.workflow.iflowcustom;

import com.calravio.workflow.CallProgramXml;

/**
 * The arguments of a 5250 node as XML, with its auto-close value ("true" or "false") kept as an
 * attribute of the root element.
 */
public class Call5250XML extends CallProgramXml
{
    private static final String AUTO_CLOSE_ATTRIBUTE = "autoClose";

    public Call5250XML()
    {
        super();
    }

    public Call5250XML(String xml) throws Exception
    {
        super(xml);
    }

    public void setAutoClose(String autoClose)
    {
        document.getDocumentElement().setAttribute(AUTO_CLOSE_ATTRIBUTE, autoClose);
    }

    public String getAutoClose()
    {
        return document.getDocumentElement().getAttribute(AUTO_CLOSE_ATTRIBUTE);
    }
}
