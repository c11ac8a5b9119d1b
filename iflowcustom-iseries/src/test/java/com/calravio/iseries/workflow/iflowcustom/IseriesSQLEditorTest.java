/*
 * Drives IseriesSQLEditor as the process designer would. show stores arguments in an Action, sets
 * a plan of two UDAs and opens the modal editor on its own thread, and the tests then change
 * fields and click buttons on the event thread. The checks cover the errors OK shows for missing
 * fields, the mapping tables built from the query, the argument string written to the Action and
 * read back, and the help output. The query-parsing and XML helpers are also tested on their own.
 */
package com.calravio.iseries.workflow.iflowcustom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fujitsu.iflow.apps.devclient.AppGui;
import com.fujitsu.iflow.gui.util.AppletList;
import com.fujitsu.iflow.gui.util.MessageCatalog;
import com.fujitsu.iflow.model.workflow.Action;
import com.fujitsu.iflow.model.workflow.DataItemRef;
import com.fujitsu.iflow.model.workflow.Plan;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class IseriesSQLEditorTest
{
    private static final String QUERY = "select name, city from cust where id=? and st=?";
    /**
     * Input positions are named by the text before each "?" and output positions by the selected
     * columns. Each carries its mapped UDA and that UDA's type from the plan, so City maps as
     * BIGDECIMAL.
     */
    private static final String MAPPINGS = "<DataMappings><InputQueryParam type=\"1\">"
        + "<Position id=\"1\" name=\"id=\" type=\"STRING\" value=\"Cust\"/><Position id=\"2\" name=\"st=\" type=\"BIGDECIMAL\" value=\"City\"/>"
        + "</InputQueryParam><OutputQueryParam type=\"2\">"
        + "<Position id=\"1\" name=\"name\" type=\"STRING\" value=\"Cust\"/><Position id=\"2\" name=\"city\" type=\"BIGDECIMAL\" value=\"City\"/>"
        + "</OutputQueryParam></DataMappings>";
    /**
     * The stored form is query, mappings, data source and member in double quotes, then one
     * unquoted field, all separated by commas.
     */
    private static final String STORED = "\"" + QUERY + "\",\"" + MAPPINGS + "\",\"ISERIES_TEST\",\"MBR1\",sec";

    private IseriesSQLEditor editor = new IseriesSQLEditor();
    private Action action = new Action();
    /**
     * The thread running editor.show, which returns only once the modal editor closes; the tests
     * join it to know that OK or Cancel has finished.
     */
    private Thread showing;

    /**
     * Opens the modal editor the way the designer does, on a thread of its own.
     */
    private void show(String stored) throws Exception
    {
        action.setArgumentsUDANames(stored);
        editor.setContext(action, new Plan(new DataItemRef[] {new DataItemRef("Cust", "STRING"), new DataItemRef("City", "BIGDECIMAL")}),
            new MessageCatalog(), null);
        showing = new Thread(new Runnable()
        {
            public void run()
            {
                // show blocks while the editor is up, so it can't run on the test thread.
                editor.show();
            }
        });
        showing.start();
        // Waits up to about ten seconds for the editor's dialog se to appear.
        for (int i = 0; i < 500 && !editor.se.isShowing(); i++)
        {
            Thread.sleep(20);
        }
        assertTrue(editor.se.isShowing());
    }

    private void onEdt(Runnable runnable) throws Exception
    {
        // invokeAndWait runs the assertions on the event thread, and their failures still reach
        // the test, wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Clicks OK, closes the error dialog that it must show and returns the dialog's text.
     */
    private String okShowsError() throws Exception
    {
        // invokeLater is used because the click opens a modal error dialog, which would block
        // invokeAndWait until the dialog closed.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                editor.okButton.doClick();
            }
        });
        for (int i = 0; i < 500; i++)
        {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
            {
                // Any other showing JDialog is taken as the error dialog. The point 20,20 lies
                // inside its content, and the JOptionPane enclosing that point supplies the
                // message.
                if (windows[j].isShowing() && windows[j] != editor.se && windows[j] instanceof JDialog)
                {
                    JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class,
                        SwingUtilities.getDeepestComponentAt(windows[j], 20, 20));
                    windows[j].dispose();
                    return pane.getMessage().toString();
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no error dialog");
    }

    @Test
    void mapsTheQueryToUdasAndStoresTheArguments() throws Exception
    {
        show("");
        // The data source list holds these two names in this order.
        assertEquals(Arrays.asList(new String[] {"ISERIES_PROD", "ISERIES_TEST"}),
            Arrays.asList(new Object[] {editor.CDSComboBox.getItemAt(0), editor.CDSComboBox.getItemAt(1)}));
        // With no query, OK reports the query as missing. Once a query is entered and parsed by
        // actionPerformed, the next missing field is the name.
        assertEquals("Error 21101: Sql Query", okShowsError());
        onEdt(new Runnable()
        {
            public void run()
            {
                editor.ESQTextArea.setText(QUERY);
                editor.actionPerformed();
            }
        });
        assertEquals("Error 21101: Name", okShowsError());
        // A failed OK leaves the editor open.
        assertTrue(editor.se.isShowing());
        onEdt(new Runnable()
        {
            public void run()
            {
                // actionPerformed filled the input table with the text before each "?" and the
                // output table with the select columns, both in query order.
                assertEquals("id=", editor.DMIPTable.getValueAt(0, 0));
                assertEquals("st=", editor.DMIPTable.getValueAt(1, 0));
                assertEquals("name", editor.DMOPTable.getValueAt(0, 0));
                assertEquals("city", editor.DMOPTable.getValueAt(1, 0));
                editor.DMIPTable.setValueAt("Cust", 0, 1);
                editor.DMIPTable.setValueAt("City", 1, 1);
                editor.DMOPTable.setValueAt("Cust", 0, 1);
                editor.DMOPTable.setValueAt("City", 1, 1);
                editor.CDSComboBox.setSelectedIndex(1);
                editor.memberText.setText("MBR1");
                editor.actionTxt.setText("Read customer");
                editor.notes.setText("Reads the name and city");
                // OK on valid fields closes the editor, which ends the show thread joined below.
                editor.okButton.doClick();
            }
        });
        showing.join(10000);
        assertEquals("Read customer", action.getActionName());
        assertEquals("Reads the name and city", action.getActionDescription());
        // The stored string equals STORED because every choice made above matches it field for
        // field.
        assertEquals(STORED, action.getArgumentsUDANames());
    }

    @Test
    void loadsStoredArgumentsAndCancelKeepsThem() throws Exception
    {
        show(STORED);
        onEdt(new Runnable()
        {
            public void run()
            {
                assertEquals(QUERY, editor.ESQTextArea.getText());
                assertEquals("ISERIES_TEST", editor.CDSComboBox.getSelectedItem());
                assertEquals(2, editor.CDSComboBox.getItemCount());
                assertEquals("MBR1", editor.memberText.getText());
                assertEquals("st=", editor.DMIPTable.getValueAt(1, 0));
                assertEquals("City", editor.DMIPTable.getValueAt(1, 1));
                assertEquals("Cust", editor.DMOPTable.getValueAt(0, 1));
                // setDataMappings rebuilds the XML from the loaded tables, so a match shows the
                // stored mappings were read back whole.
                assertEquals(MAPPINGS, editor.setDataMappings(editor.DMIPTable, editor.DMOPTable));
                // Leaving the unchanged query keeps the stored mappings.
                FocusListener[] listeners = editor.ESQTextArea.getFocusListeners();
                for (int i = 0; i < listeners.length; i++)
                {
                    if (listeners[i] instanceof IseriesSQLEditor.SQLFocusListener)
                    {
                        listeners[i].focusLost(new FocusEvent(editor.ESQTextArea, FocusEvent.FOCUS_LOST));
                    }
                }
                assertEquals(MAPPINGS, editor.setDataMappings(editor.DMIPTable, editor.DMOPTable));
                editor.ESQTextArea.setText("select x from y");
                // Cancel leaves the Action's arguments as they were, so the changed query is not
                // stored.
                editor.cancelButton.doClick();
            }
        });
        showing.join(10000);
        assertEquals(STORED, action.getArgumentsUDANames());
    }

    @Test
    void helpShowsTheEditorsSectionWhenTheToolbarIsThere() throws Exception
    {
        // With a toolbar applet registered, help prints the section name, which is captured from
        // System.out.
        AppletList.putApplet("Toolbar", new AppGui());
        show("");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try
        {
            onEdt(new Runnable()
            {
                public void run()
                {
                    editor.helpButton.doClick();
                    // Cancel in the same event-thread run closes the editor so that the show
                    // thread ends.
                    editor.cancelButton.doClick();
                }
            });
        }
        finally
        {
            System.setOut(out);
        }
        showing.join(10000);
        assertEquals("Help section: SQLActionEditor.html", printed.toString().trim());
    }

    @Test
    void readsColumnsAndParametersFromTheQuery()
    {
        // Columns are the comma-separated items between select and from, trimmed, in either letter
        // case; a statement with no select list gives none.
        assertEquals(Arrays.asList(new String[] {"a", "b.c", "count(*)"}), editor.getColumns("select a , b.c,count(*) from t"));
        // Each parameter name is the text touching the "?" back to the previous blank. This gives
        // "id=" and "n>" as written, and "" for "x = ?", where a blank comes right before the "?".
        assertEquals(Arrays.asList(new String[] {"id=", "", "n>"}), editor.getParameter("where id=? and x = ? or n>?"));
        assertEquals(Arrays.asList(new String[] {"A"}), editor.getColumns("SELECT A FROM T WHERE ID=?"));
        assertEquals(Arrays.asList(new String[0]), editor.getColumns("update t set a=? where id=?"));
    }

    @Test
    void mappingsWithXmlCharactersReadBack()
    {
        editor.setContext(action, new Plan(new DataItemRef[] {new DataItemRef("Cust", "STRING")}), new MessageCatalog(), null);
        JTable inputs = new JTable(new Object[][] {{"id<", "Cust"}, {"n&\">", "Cust"}}, new Object[] {"name", "uda"});
        // The output table has no rows. The input values containing <, &, " and > come back
        // unchanged after the XML round trip.
        JTable[] tables = editor.populateTableFromActions(editor.setDataMappings(inputs, new JTable(0, 2)));
        assertEquals("id<", tables[0].getValueAt(0, 0));
        assertEquals("Cust", tables[0].getValueAt(0, 1));
        assertEquals("n&\">", tables[0].getValueAt(1, 0));
    }
}
