/*
 * Handles the forms of both 5250 node types. The form name's prefix picks the node type, the path
 * is parsed as Call5250XML, and its arguments become one script string. Iseries5250Processor then
 * supplies the emulator sessions for the option and asks the user when there are none or none is
 * remembered. It runs the script in the chosen session. canceled and autoClose hold the outcome of
 * the last handled form, for reading after handleForm returns true.
 */
package com.calravio.iseries5250.workflow.iflowcustom;

import com.calravio.workflow.CallProgramXml;
import com.calravio.workflow.customformhandlerintf.CustomFormHandler;
import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.Form;
import com.calravio.workflow.engineintf.WFConnection;
import com.calravio.workflow.engineintf.WFException;

import java.awt.Frame;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Runs the script of a 5250 node's form in an emulator session through Iseries5250Processor. The
 * form path holds the node's arguments (Call5250XML), and option names the _5250 class.
 */
public class Call5250FormHandler implements CustomFormHandler
{
    /**
     * Reset at the start of every matching form, and set when the user gives up in the
     * no-connections dialog or the pick dialog.
     */
    private boolean canceled = false;
    /**
     * Kept from the last parsed form; a form whose name doesn't match leaves it unchanged.
     */
    private boolean autoClose = false;

    public boolean handleForm(Form form, String option, Activity activity, WFConnection connection, Preferences pref, Frame parent)
        throws WFException
    {
        // Both sides are lower-cased, so the prefix test ignores case.
        String formName = form.getName().toLowerCase();
        boolean keystrokes = formName.startsWith(new Call5250CustomNode1().getNodeIdentifier().toLowerCase());
        boolean screenScript = formName.startsWith(new Call5250CustomNode2().getNodeIdentifier().toLowerCase());
        if (!keystrokes && !screenScript)
        {
            // Returns false for a form of neither type, and nothing is parsed or run.
            return false;
        }
        canceled = false;
        try
        {
            Call5250XML xml = new Call5250XML(form.getPath());
            // A missing attribute reads as "", which counts as false; "TRUE" counts as true.
            autoClose = "true".equalsIgnoreCase(xml.getAutoClose());
            // When a name matches both prefixes, the keystroke form is used.
            String script = keystrokes ? getKeystrokeScript(xml, activity) : getScreenScript(xml);

            Iseries5250Processor processor = new Iseries5250Processor(parent);
            char[] connections = processor.getConnection5250Connections(option);
            // Repeats until the emulator has a session. A true answer from the dialog ends the
            // form as canceled, returning true with nothing run.
            while (connections == null || connections.length == 0)
            {
                if (processor.displayNoConnectionsDialog())
                {
                    canceled = true;
                    return true;
                }
                connections = processor.getConnection5250Connections(option);
            }

            // A remembered session is taken while the emulator still has it.
            String remembered = pref.get(Iseries5250Processor.CONNECTION_NAME_PREFERENCE, "");
            char session = 0;
            // The remembered session is used only if it is one character long and among the
            // current sessions; otherwise the user picks, with pref passed on.
            if (remembered.length() == 1 && new String(connections).indexOf(remembered.charAt(0)) != -1)
            {
                session = remembered.charAt(0);
            }
            else
            {
                session = processor.displayPickConnectionDialog(pref, connections);
            }
            // A char of 0 means no session was picked.
            if (session == 0)
            {
                canceled = true;
                return true;
            }
            processor.execute5250Script(session, script, activity);
        }
        catch (WFException e)
        {
            // A WFException is rethrown as it is, so it isn't wrapped twice; any other exception
            // is wrapped in WFException.
            throw e;
        }
        catch (Exception e)
        {
            throw new WFException(e);
        }
        return true;
    }

    /**
     * Call5250CustomNode1's pairs in order, each value (the variable's value for a variable)
     * followed by its function key, as one string.
     */
    private String getKeystrokeScript(Call5250XML xml, Activity activity) throws WFException
    {
        StringBuffer script = new StringBuffer();
        Vector args = xml.getArgs();
        // Arguments come in value/key pairs, and a trailing odd argument is skipped. For example,
        // the six arguments A, [enter], B, [tab], C, [PF3] give "A[enter]B[tab]C[PF3]".
        for (int i = 0; i + 1 < args.size(); i += 2)
        {
            CallProgramXml.Argument value = (CallProgramXml.Argument) args.get(i);
            if (value.isVariableName())
            {
                script.append(activity.getVariable(value.getValue()).getValue());
            }
            else
            {
                script.append(value.getValue());
            }
            script.append(((CallProgramXml.Argument) args.get(i + 1)).getValue());
        }
        return script.toString();
    }

    /**
     * One line per Call5250CustomNode2 row: row, column, value, function key, type and variable
     * name, tab-separated as execute5250Script reads them. An empty field goes as one blank, so
     * that the tabs don't collapse.
     */
    private String getScreenScript(Call5250XML xml)
    {
        StringBuffer script = new StringBuffer();
        Vector args = xml.getArgs();
        // Arguments come in groups of five, and a shorter tail is skipped. For a constant value v
        // with fields r, c, k and t at positions i+1 to i+4, the line is r, c, v, k, t and a
        // blank, tab-separated.
        for (int i = 0; i + 4 < args.size(); i += 5)
        {
            CallProgramXml.Argument value = (CallProgramXml.Argument) args.get(i);
            script.append(field(args, i + 1)).append('\t');
            script.append(field(args, i + 2)).append('\t');
            script.append(field(args, i)).append('\t');
            script.append(field(args, i + 3)).append('\t');
            script.append(field(args, i + 4)).append('\t');
            // The sixth field repeats the value only when the value names a variable.
            script.append(value.isVariableName() ? field(args, i) : " ").append('\n');
        }
        return script.toString();
    }

    private String field(Vector args, int index)
    {
        String value = ((CallProgramXml.Argument) args.get(index)).getValue();
        // null and "" both become a single blank.
        return value == null || value.length() == 0 ? " " : value;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public boolean isAutoChoiceEnabled()
    {
        return autoClose;
    }
}
