/* Stand-in for the workflow client's settings-file interface, which its settings editor shows; the client is not here. */
package com.calravio.workflow;

import java.util.Vector;

import org.w3c.dom.Document;

public interface XMLDataIntf
{
    Document getXMLDocument();

    String getConfigDescription();

    Vector getXMLValues(Document xmlDoc);

    Vector getXMLColNames();

    void saveXMLValues(Vector dsData, String saveFilePath);

    boolean isAddAllowed();

    boolean isUpdateAllowed();

    boolean isDeleteAllowed();
}
