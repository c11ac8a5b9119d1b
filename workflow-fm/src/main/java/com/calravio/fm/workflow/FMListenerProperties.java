/*
 * Shows the listener settings stored in WorkflowListener.xml as an editable table for a generic
 * configuration editor. The superclass loads the XML, and getXMLValues reads each ListenerOption
 * element. getXMLColNames supplies localized headings, and saveXMLValues writes rows back under
 * ListenerOptions. Rows may be updated, but the add and delete flags are both false.
 */
package com.calravio.fm.workflow;

import com.calravio.workflow.XMLDataIntf;
import com.calravio.workflow.XMLProcessor;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;

public class FMListenerProperties extends XMLProcessor implements XMLDataIntf
{
    static String fs = File.separator;

    public FMListenerProperties(String xmlFile)
    {
        // The argument is treated as a directory: the platform separator and the fixed file name
        // are appended, so "conf" becomes "conf/WorkflowListener.xml" on a Unix-like system.
        super(xmlFile + fs + "WorkflowListener.xml");
    }

    @Override
    public Document getXMLDocument()
    {
        return super.xmlConfigDoc;
    }

    @Override
    public String getConfigDescription()
    {
        return Resources.get("FM_File_Listener");
    }

    @Override
    public Vector getXMLValues(Document xmlDoc)
    {
        // The xmlDoc argument is not read; the values always come from the document the superclass
        // loaded at construction.
        return super.getAllValues(getXMLDocument(), "ListenerOption");
    }

    @Override
    public Vector getXMLColNames()
    {
        Vector colNames = new Vector();
        colNames.add(Resources.get("IP_Address"));
        colNames.add(Resources.get("Listener_Port"));
        colNames.add(Resources.get("Rule_File_Port"));
        colNames.add(Resources.get("Data_Dictionary_Options"));
        colNames.add(Resources.get("Rule_File_Options"));
        colNames.add(Resources.get("Record_Sink_Options"));
        colNames.add(Resources.get("Record_Serializer_Options"));
        colNames.add(Resources.get("Incoming_Data_Encoding"));

        return colNames;
    }

    @Override
    public void saveXMLValues(Vector dsData, String saveFilePath)
    {
        // Tag order matters: the first eight tags follow the same order as the eight column
        // headings. Five more tags for the class names and the incoming data type come after them.
        Vector tagNames = new Vector();
        tagNames.add("Address");
        tagNames.add("ListenerPort");
        tagNames.add("RuleFilePort");
        tagNames.add("DataDictionaryOptions");
        tagNames.add("RuleFileOptions");
        tagNames.add("RecordSinkOptions");
        tagNames.add("RecordSerializerOptions");
        tagNames.add("IncomingDataEncoding");
        tagNames.add("DataDictionaryClass");
        tagNames.add("RuleFileClass");
        tagNames.add("RecordSinkClass");
        tagNames.add("RecordSerializerClass");
        tagNames.add("IncomingDataType");

        super.saveAllValues(dsData, tagNames, "ListenerOptions", "ListenerOption");
    }

    @Override
    public boolean isAddAllowed()
    {
        return false;
    }

    @Override
    public boolean isUpdateAllowed()
    {
        return true;
    }

    @Override
    public boolean isDeleteAllowed()
    {
        return false;
    }
}
