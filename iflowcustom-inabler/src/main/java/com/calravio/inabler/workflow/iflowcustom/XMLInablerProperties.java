package com.calravio.inabler.workflow.iflowcustom;

import com.calravio.workflow.XMLProcessor;
import com.calravio.workflow.engineintf.Activity;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The InAbler systems of conf/XMLInablerDef.xml, conf being the client's settings folder: one
 * Hashtable per InablerSystem element, keyed by its child elements' names (ProductID,
 * SystemName, EnvVersion, BaseURL, AppLibrary and IseriesServer).
 */
public class XMLInablerProperties extends XMLProcessor
{
    Vector inablerSystemVersionJobname = new Vector();

    public XMLInablerProperties(Activity activity)
    {
        super("conf" + File.separator + "XMLInablerDef.xml");
        if (xmlConfigDoc == null)
        {
            return;
        }
        NodeList systems = xmlConfigDoc.getElementsByTagName("InablerSystem");
        for (int i = 0; i < systems.getLength(); i++)
        {
            Hashtable system = new Hashtable();
            NodeList children = systems.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++)
            {
                Node child = children.item(j);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                {
                    system.put(child.getNodeName(), child.getTextContent().trim());
                }
            }
            inablerSystemVersionJobname.add(system);
        }
    }
}
