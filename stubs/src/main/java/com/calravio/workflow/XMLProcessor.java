/* Stand-in for the workflow client's XML settings-file reader and writer; the client is not here. */
package com.calravio.workflow;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLProcessor
{
    protected Document xmlConfigDoc;

    private String xmlFile;

    /**
     * Loads the file; a file that can't be read leaves xmlConfigDoc null.
     */
    public XMLProcessor(String xmlFile)
    {
        this.xmlFile = xmlFile;
        try
        {
            xmlConfigDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFile));
        }
        catch (Exception e)
        {
            System.out.println("Cannot read " + xmlFile + ": " + e.getMessage());
        }
    }

    /**
     * One Vector per rowTag element, holding the text of its child elements in document order.
     */
    public Vector getAllValues(Document doc, String rowTag)
    {
        Vector rows = new Vector();
        if (doc == null)
        {
            return rows;
        }
        NodeList rowNodes = doc.getElementsByTagName(rowTag);
        for (int i = 0; i < rowNodes.getLength(); i++)
        {
            Vector row = new Vector();
            NodeList children = rowNodes.item(i).getChildNodes();
            for (int j = 0; j < children.getLength(); j++)
            {
                if (children.item(j).getNodeType() == Node.ELEMENT_NODE)
                {
                    row.add(children.item(j).getTextContent());
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Writes the rows to the file this was loaded from, one rowTag element per row under rootTag,
     * each value in the child element that tagNames names at its position, and loads it again.
     */
    public void saveAllValues(Vector rows, Vector tagNames, String rootTag, String rowTag)
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(rootTag);
            doc.appendChild(root);
            for (int i = 0; i < rows.size(); i++)
            {
                Vector row = (Vector) rows.get(i);
                Element rowElement = doc.createElement(rowTag);
                root.appendChild(rowElement);
                for (int j = 0; j < tagNames.size() && j < row.size(); j++)
                {
                    Element value = doc.createElement((String) tagNames.get(j));
                    value.setTextContent(row.get(j) == null ? "" : row.get(j).toString());
                    rowElement.appendChild(value);
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(new File(xmlFile)));
            xmlConfigDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlFile));
        }
        catch (Exception e)
        {
            throw new RuntimeException("Cannot save " + xmlFile, e);
        }
    }
}
