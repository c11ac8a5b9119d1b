/*
 * Drives Call5250FormHandler.handleForm and Iseries5250Processor.execute5250Script against screens
 * that each test describes in text, then reads the results back through Native5250.getFieldText
 * and the activity's variables. Each screens line is either "session X" or "field ROW COLUMN
 * LENGTH input|output [TEXT]". The setup remembers session B under a preferences node of its own,
 * and the teardown removes that node. Scripts come either as CallProgram XML or as tab-separated
 * lines.
 */
package com.calravio.iseries5250.workflow.iflowcustom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calravio.workflow.engineintf.SimpleActivity;
import com.calravio.workflow.engineintf.SimpleConnection;
import com.calravio.workflow.engineintf.SimpleForm;
import com.calravio.workflow.engineintf.SimpleVariable;
import com.calravio.workflow.engineintf.VariableType;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs scripts through Iseries5250Processor, Native5250 and the emulator stand-in library, whose
 * screen file each test writes.
 */
class Call5250FormHandlerTest
{
    /**
     * Names the emulator class, both as handleForm's option and for getConnection5250Connections.
     */
    private static final String NATIVE = "com.calravio.iseries5250.workflow.iflowcustom.Native5250";

    private Preferences pref = Preferences.userRoot().node("calravio-test-5250");
    private SimpleActivity activity = new SimpleActivity();
    /**
     * A separate instance, yet its getFieldText shows what the handler typed, so the tests check
     * results through it.
     */
    private Native5250 emulator = new Native5250();

    @BeforeEach
    void rememberSessionB() throws Exception
    {
        pref.put("5250ConnectionName", "B");
        // Session B has a 10-wide input field at 6,20 and output fields holding CUSTOMER at 2,30
        // and 1,234.50- at 8,20.
        screens("session A\nsession B\nfield 2 30 8 output CUSTOMER\nfield 6 20 10 input\nfield 8 20 9 output 1,234.50-\n");
    }

    @AfterEach
    void forget() throws Exception
    {
        pref.removeNode();
    }

    private static void screens(String text) throws Exception
    {
        FileOutputStream out = new FileOutputStream(System.getenv("NATIVE5250_SCREENS"));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private boolean handle(String formName, String xml) throws Exception
    {
        Call5250FormHandler handler = new Call5250FormHandler();
        boolean handled = handler.handleForm(new SimpleForm(formName, xml), NATIVE, activity, new SimpleConnection(new Properties()), pref,
            new Frame());
        assertFalse(handler.isCanceled());
        // Auto choice is expected to be on exactly when the form was handled.
        assertEquals(handled, handler.isAutoChoiceEnabled());
        return handled;
    }

    @Test
    void runsAScreenScriptInTheRememberedSession() throws Exception
    {
        activity.addVariable(new SimpleVariable("Amount", VariableType.BIGDECIMAL, "0"));
        // This form takes five Arguments per step: text, row, column, key, and Send, Check or
        // Receive. The name is accepted in upper case.
        assertTrue(handle("CLIENT.CALL52502.7", "<CallProgram autoClose=\"true\">"
            + "<Argument>CUST01</Argument><Argument>6</Argument><Argument>20</Argument><Argument>[enter]</Argument><Argument>Send</Argument>"
            + "<Argument>CUSTOMER</Argument><Argument>2</Argument><Argument>30</Argument><Argument/><Argument>Check</Argument>"
            + "<Argument variable=\"true\">Amount</Argument><Argument>8</Argument><Argument>20</Argument><Argument/><Argument>Receive</Argument>"
            + "</CallProgram>"));
        assertEquals("CUST01    ", emulator.getFieldText('B', 6, 20));
        // The output 1,234.50- becomes -1234.50: the grouping comma is dropped and the trailing
        // minus moves to the front.
        assertEquals("-1234.50", activity.getVariable("Amount").getValue());
        // A form name the handler does not take gives false, so by handle's check auto choice
        // stays off.
        assertFalse(handle("client.inabler.base.url", "<CallProgram/>"));
    }

    @Test
    void typesTheKeystrokesWithAVariablesValue() throws Exception
    {
        activity.addVariable(new SimpleVariable("Cust", VariableType.STRING, "C042"));
        // Here each Argument is a keystroke: the variable one types Cust's value C042, then AB
        // follows in the same field, giving C042AB padded to 10.
        assertTrue(handle("client.iseries.1", "<CallProgram autoClose=\"true\"><Argument variable=\"true\">Cust</Argument><Argument/>"
            + "<Argument>AB</Argument><Argument>[enter]</Argument></CallProgram>"));
        assertEquals("C042AB    ", emulator.getFieldText('B', 6, 20));
    }

    /**
     * Runs a script straight in session A; each line is row, column, text, key, direction and
     * variable, with a blank standing for none.
     */
    private void execute(String screen, String script) throws Exception
    {
        screens("session A\n" + screen);
        Iseries5250Processor processor = new Iseries5250Processor(new Frame());
        assertEquals("A", new String(processor.getConnection5250Connections(NATIVE)));
        processor.execute5250Script('A', script, activity);
    }

    @Test
    void capturesSignedAndGroupedNumbersIntoEachType() throws Exception
    {
        activity.addVariable(new SimpleVariable("Minus", VariableType.BIGDECIMAL, ""));
        activity.addVariable(new SimpleVariable("Credit", VariableType.FLOAT, ""));
        activity.addVariable(new SimpleVariable("Whole", VariableType.INTEGER, ""));
        activity.addVariable(new SimpleVariable("Big", VariableType.LONG, ""));
        // 50.25CR into FLOAT gives -50.25, with CR counting as negative; 1,234.99- into INTEGER
        // gives -1234, the fraction cut off rather than rounded; 9,876,543.5 into LONG gives
        // 9876543.
        execute("field 1 1 9 output 1,234.50-\nfield 2 1 7 output 50.25CR\nfield 3 1 9 output 1,234.99-\nfield 4 1 11 output 9,876,543.5\n",
            "1\t1\t \t \tReceive\tMinus\n2\t1\t \t \tReceive\tCredit\n3\t1\t \t \tReceive\tWhole\n4\t1\t \t \tReceive\tBig\n");
        assertEquals("-1234.50", activity.getVariable("Minus").getValue());
        assertEquals("-50.25", activity.getVariable("Credit").getValue());
        assertEquals("-1234", activity.getVariable("Whole").getValue());
        assertEquals("9876543", activity.getVariable("Big").getValue());
    }

    @Test
    void capturesNumbersGroupedWithAPointInSuchALocale() throws Exception
    {
        activity.addVariable(new SimpleVariable("Whole", VariableType.INTEGER, ""));
        activity.addVariable(new SimpleVariable("Minus", VariableType.BIGDECIMAL, ""));
        Locale locale = Locale.getDefault();
        // Under GERMANY the point groups digits and the comma marks decimals; the finally restores
        // the default locale so that later tests parse as before.
        Locale.setDefault(Locale.GERMANY);
        try
        {
            execute("field 1 1 9 output 1.234,50-\nfield 3 1 9 output 1.234,99-\n", "1\t1\t \t \tReceive\tMinus\n3\t1\t \t \tReceive\tWhole\n");
        }
        finally
        {
            Locale.setDefault(locale);
        }
        // The stored value uses a point as its decimal separator whatever the locale.
        assertEquals("-1234.50", activity.getVariable("Minus").getValue());
        assertEquals("-1234", activity.getVariable("Whole").getValue());
    }

    @Test
    void asksForTheSessionAndForgetsItWithoutRemember() throws Exception
    {
        // With no remembered session the handler shows a modal dialog, so handle runs on its own
        // thread while this one answers the dialog.
        pref.remove("5250ConnectionName");
        screens("session A\nfield 6 20 10 input\nsession B\n");
        final Exception[] failed = new Exception[1];
        Thread running = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    handle("client.iseries.1", "<CallProgram autoClose=\"true\"><Argument>AB</Argument><Argument>[enter]</Argument></CallProgram>");
                }
                catch (Exception e)
                {
                    failed[0] = e;
                }
            }
        });
        running.start();
        JDialog dialog = null;
        // Polls up to 500 times at 20 ms, about ten seconds, for a showing JDialog.
        for (int i = 0; i < 500 && dialog == null; i++)
        {
            Thread.sleep(20);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
            {
                if (windows[j] instanceof JDialog && windows[j].isShowing())
                {
                    dialog = (JDialog) windows[j];
                }
            }
        }
        // Takes the OK button by position, as the third child of the content pane's third
        // component.
        final JButton ok = (JButton) ((Container) dialog.getContentPane().getComponent(2)).getComponent(2);
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                ok.doClick();
            }
        });
        running.join(10000);
        assertEquals(null, failed[0]);
        // The input field at 6,20 belongs to session A, so AB went into the session that OK
        // accepted.
        assertEquals("AB        ", emulator.getFieldText('A', 6, 20));
        // Left empty rather than set to A, because OK was pressed without asking to remember the
        // session.
        assertEquals("", pref.get("5250ConnectionName", null));
    }

    @Test
    void padsToTheFieldAndStopsWhereNoInputIsTaken() throws Exception
    {
        String screen = "field 5 1 6 input XXXXXX\nfield 6 1 6 input YYYYYY\nfield 7 1 5 output HELLO\n";
        // Row 0 column 0 has no input field, so ZZ is typed nowhere and both fields keep their
        // text.
        execute(screen, "0\t0\tZZ\t[tab]\tSend\t \n");
        assertEquals("XXXXXX", emulator.getFieldText('A', 5, 1));
        assertEquals("YYYYYY", emulator.getFieldText('A', 6, 1));

        // AB goes into 5,1, padded to 6; the step at 7,1 meets the output field HELLO, and the
        // script stops there, so QQ never reaches 6,1.
        execute(screen, "5\t1\tAB\t[enter]\tSend\t \n7\t1\tZZ\t[enter]\tSend\t \n6\t1\tQQ\t[enter]\tSend\t \n");
        assertEquals("AB    ", emulator.getFieldText('A', 5, 1));
        assertEquals("HELLO", emulator.getFieldText('A', 7, 1));
        assertEquals("YYYYYY", emulator.getFieldText('A', 6, 1));
    }
}
