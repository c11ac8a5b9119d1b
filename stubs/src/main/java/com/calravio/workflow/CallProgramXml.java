/* Stand-in for the workflow client's call-program arguments, kept as XML; the client is not here. */
package com.calravio.workflow;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Arguments as &lt;CallProgram&gt;&lt;Argument variable="false"&gt;value&lt;/Argument&gt;...&lt;/CallProgram&gt;.
 */
public class CallProgramXml
{
    private static final String ARGUMENT_TAG = "Argument";
    private static final String VARIABLE_ATTRIBUTE = "variable";

    protected Document document;

    public CallProgramXml()
    {
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
        document.appendChild(document.createElement("CallProgram"));
    }

    public CallProgramXml(String xml) throws Exception
    {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * The arguments in order.
     */
    public Vector getArgs()
    {
        Vector args = new Vector();
        NodeList nodes = document.getDocumentElement().getElementsByTagName(ARGUMENT_TAG);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Element element = (Element) nodes.item(i);
            args.add(new Argument(element.getTextContent(), "true".equals(element.getAttribute(VARIABLE_ATTRIBUTE))));
        }
        return args;
    }

    public void addArgument(String value)
    {
        add(value, false);
    }

    public void addArgumentVariableName(String name)
    {
        add(name, true);
    }

    private void add(String value, boolean isVariableName)
    {
        Element element = document.createElement(ARGUMENT_TAG);
        element.setAttribute(VARIABLE_ATTRIBUTE, String.valueOf(isVariableName));
        element.setTextContent(value);
        document.getDocumentElement().appendChild(element);
    }

    public String serializeToXml() throws Exception
    {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    public static class Argument
    {
        private String value;
        private boolean variableName;

        public Argument(String value, boolean variableName)
        {
            this.value = value;
            this.variableName = variableName;
        }

        public String getValue()
        {
            return value;
        }

        public boolean isVariableName()
        {
            return variableName;
        }
    }
}
