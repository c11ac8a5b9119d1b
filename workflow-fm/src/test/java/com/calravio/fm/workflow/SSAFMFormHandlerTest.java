/*
 * Runs the FM form handler with two string UDAs and a single base URL option, and captures what it
 * prints. The tests fix how the URL is built from the base and the form's path, and check that
 * other forms are declined with nothing printed.
 */
package com.calravio.fm.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calravio.workflow.engineintf.SimpleActivity;
import com.calravio.workflow.engineintf.SimpleConnection;
import com.calravio.workflow.engineintf.SimpleForm;
import com.calravio.workflow.engineintf.SimpleVariable;
import com.calravio.workflow.engineintf.VariableType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SSAFMFormHandlerTest
{
    /**
     * Runs the form as the client does and returns what the browser was asked to open.
     */
    private String open(String baseUrl, String formName, String path, boolean handled) throws Exception
    {
        SimpleActivity activity = new SimpleActivity();
        activity.addVariable(new SimpleVariable("Total", VariableType.STRING, "1 2"));
        activity.addVariable(new SimpleVariable("City", VariableType.STRING, "Zürich&Co"));
        Properties options = new Properties();
        options.setProperty("Client.fm.base.url", baseUrl);
        // Standard output is restored in finally, so a failed assertion does not leave later tests
        // printing into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            assertEquals(handled, new SSAFMFormHandler().handleForm(new SimpleForm(formName, path), null, activity,
                new SimpleConnection(options), null, null));
        }
        finally
        {
            System.setOut(out);
        }
        return printed.toString("UTF-8").trim();
    }

    @Test
    void opensTheBaseUrlWithTheUdaValuesSubstituted() throws Exception
    {
        // A numbered form name uses the unnumbered option. The base's trailing slash gives way to
        // ?, and "1 2" is form-encoded as 1+2.
        assertEquals("Opening URL: http://localhost:8080/fm?s=WU1&a1=X&a2=1+2",
            open("http://localhost:8080/fm/", "Client.fm.base.url.1", "s=WU1&a1=X&a2={uda_Total}", true));
    }

    @Test
    void encodesValuesAndKeepsAQuestionMarkOnTheBaseUrl() throws Exception
    {
        // Names match without regard to case, a base ending in ? gets no second one, an unclosed
        // {uda_ stays as written, and Zürich&Co is encoded from its UTF-8 bytes.
        assertEquals("Opening URL: http://localhost/fm?s=WU1&a1={uda_&a2=Z%C3%BCrich%26Co",
            open("http://localhost/fm?", "CLIENT.FM.BASE.URL", "s=WU1&a1={uda_&a2={uda_City}", true));
        // A base with no slash and no ? gets a ? added.
        assertEquals("Opening URL: http://localhost/fm?s=WU1", open("http://localhost/fm", "client.fm.base.url.2", "s=WU1", true));
    }

    @Test
    void leavesOtherFormsAlone() throws Exception
    {
        assertEquals("", open("http://localhost/fm", "client.inabler.base.url", "s=WU1", false));
    }
}
