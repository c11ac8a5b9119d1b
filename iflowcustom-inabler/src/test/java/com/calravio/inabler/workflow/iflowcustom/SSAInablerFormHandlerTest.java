/*
 * Tests SSAInablerFormHandler through its two entry points. The desktop handleForm takes a
 * Preferences node and a Frame and prints the URL it opens; the overload given a user and password
 * returns the URL. open adds an Item variable, saves a sign-on in the preferences node, captures
 * System.out and cuts the URL out of the printed line. The dialog tests run open on a background
 * thread, while answer finds each modal dialog by title and fills and clicks it on the event
 * thread. The preferences node is removed after every test, and the static login overrides are
 * read back after the test that changes them.
 */
package com.calravio.inabler.workflow.iflowcustom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calravio.stubs.SignonService;
import com.calravio.workflow.EncryptorImpl;
import com.calravio.workflow.engineintf.SimpleActivity;
import com.calravio.workflow.engineintf.SimpleConnection;
import com.calravio.workflow.engineintf.SimpleForm;
import com.calravio.workflow.engineintf.SimpleVariable;
import com.calravio.workflow.engineintf.VariableType;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Signs on through jt400 against the sign-on stand-in, whose users are in stubs/users.txt.
 */
class SSAInablerFormHandlerTest
{
    private static final String PATH = "#autochoice_true#/[inv_INF1]/bookmark?item={uda_Item}";
    private static final String ITEM_URL = "/INFSYS1/V10/bookmark?item=Z%5Cu00fcrich%20%26%20Co";

    /**
     * Removed after each test, so a sign-on saved by one test is never read by another.
     */
    private Preferences pref = Preferences.userRoot().node("calravio-test-inabler");
    private SimpleActivity activity = new SimpleActivity();
    private SSAInablerFormHandler handler = new SSAInablerFormHandler();
    /**
     * Collects everything printed during open. It is reset before a second open in the same test,
     * because open reads the first "Opening URL: " line it finds.
     */
    private ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeAll
    static void startSignonService() throws Exception
    {
        // Started once for the whole class; the service reads its accounts from the users file.
        new SignonService("stubs/users.txt").start();
    }

    @AfterEach
    void forget() throws Exception
    {
        pref.removeNode();
    }

    private SimpleConnection connection(String[] options)
    {
        // options holds name/value pairs one after the other, so an odd length fails with
        // ArrayIndexOutOfBoundsException at options[i + 1]; an empty array gives no options.
        Properties properties = new Properties();
        for (int i = 0; i < options.length; i += 2)
        {
            properties.setProperty(options[i], options[i + 1]);
        }
        return new SimpleConnection(properties);
    }

    /**
     * Runs the desktop handleForm as the client does and returns the URL it opened, or "".
     */
    private String open(String path, String savedUser, String savedPassword) throws Exception
    {
        activity.addVariable(new SimpleVariable("Item", VariableType.STRING, "Zürich & Co"));
        if (savedUser != null)
        {
            // Saved under INF1WfInAblerID as the user, a slash and the encrypted password, which
            // is the form in which these tests expect the handler to find a saved sign-on.
            pref.put("INF1WfInAblerID", savedUser + "/" + new EncryptorImpl().encrypt(savedPassword));
        }
        PrintStream out = System.out;
        // Auto-flush puts the bytes in the buffer, and UTF-8 matches the decoding below, before
        // the text is read. The finally block restores System.out even when the assertion fails.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            // new Frame() needs a display, so these tests can't run headless.
            assertTrue(handler.handleForm(new SimpleForm("Client.Inabler.Base.URL", path), null, activity, connection(new String[0]), pref,
                new Frame()));
        }
        finally
        {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        int start = text.indexOf("Opening URL: ");
        // 13 is the length of "Opening URL: ", and trim drops the carriage return that a Windows
        // line separator leaves. With no such line the result is "", which the cancel test
        // expects; a matching line without a trailing newline would make substring throw.
        return start == -1 ? "" : text.substring(start + 13, text.indexOf('\n', start)).trim();
    }

    @Test
    void opensTheUrlWithTheSavedSignonCheckedOnTheIseries() throws Exception
    {
        // The URL is built as the base URL, then /web/httproot and /SysCommands/Profile/Login.jsp,
        // then "?", "username=" and the user, "&passwd=" and the password, "&applID=bookmark" and
        // the resolved path. The #autochoice_true# in PATH makes isAutoChoiceEnabled true.
        assertEquals("http://localhost:8080/web/httproot/SysCommands/Profile/Login.jsp?username=alice&passwd=secret1&applID=bookmark"
            + ITEM_URL, open(PATH, "alice", "secret1"));
        assertTrue(handler.isAutoChoiceEnabled());
    }

    @Test
    void servletUrlStartsWithTheSystemsBaseUrl() throws Exception
    {
        activity.addVariable(new SimpleVariable("Item", VariableType.STRING, "a b"));
        // Form names match regardless of case. Here [inv_INF2] resolves to /INFSYS2/V11 on port
        // 8081, and this system signs on through LoginServlet with the page URL passed as
        // bookPath.
        assertEquals("http://localhost:8081/LoginServlet?username=alice&passwd=secret1&sys=prf&page=prfLogin&mlname=HTML&appl=bookmark"
            + "&bookPath=http://localhost:8081/web/httproot/libs/INFSYS2/V11/screens/x?i=a%20b",
            handler.handleForm(new SimpleForm("client.inabler.base.url.2", "/[inv_INF2]/screens/x?i={uda_Item}"), null, activity,
                connection(new String[0]), "alice", "secret1"));
        // User and password are encoded as escapeURL does: "al i" gives al%20i, and "p&ss=1%+"
        // gives p%26ss%3D1%25%2B.
        assertEquals("http://localhost:8080/web/httproot/SysCommands/Profile/Login.jsp?username=al%20i&passwd=p%26ss%3D1%25%2B&applID=bookmark"
            + "/INFSYS1/V10/bookmark", handler.handleForm(new SimpleForm("client.inabler.base.url", "/[inv_INF1]/bookmark"), null, activity,
                connection(new String[0]), "al i", "p&ss=1%+"));
        // A form name outside the InAbler base-URL names gives null instead of a URL.
        assertEquals(null, handler.handleForm(new SimpleForm("Client.fm.base.url", "/x"), null, activity, connection(new String[0]), "a", "b"));
    }

    @Test
    void substitutesSystemsUrlStubsAndServerOptions() throws Exception
    {
        activity.addVariable(new SimpleVariable("Item", VariableType.STRING, "1"));
        // With firstTime set, the handler reads the login options from this connection instead of
        // keeping the ones it read before.
        SSAInablerFormHandler.firstTime = true;
        String[] options = {"Client.inabler.login.webroot", "/root", "Client.inabler.login.jspfileName", "/in.jsp",
            "Client.inabler.login.usrfld", "u=", "Client.inabler.login.pwdfld", "&p="};
        try
        {
            // <urlStub_ is replaced by the system's base URL, the unknown bracket [x] stays as it
            // is, and #autochoice_false# is removed from the path and turns auto choice off. Both
            // hosts are port 8081, the one that goes with INF2 in the test above, although the
            // form name is the first one.
            assertEquals("http://localhost:8081/root/in.jsp?u=ann&p=pw&applID=bookmark/a/http://localhost:8081/INFSYS2/V11/[x]?i=1",
                handler.handleForm(new SimpleForm("client.inabler.base.url", "#autochoice_false#/a/<urlStub_/[inv_INF2]/[x]?i={uda_Item}"),
                    null, activity, connection(options), "ann", "pw"));
            assertFalse(handler.isAutoChoiceEnabled());
        }
        finally
        {
            // The overrides are static: read the defaults back for the other tests.
            SSAInablerFormHandler.firstTime = true;
            // Running once with the default option values and an empty sign-on stores the defaults
            // again as the static overrides.
            new SSAInablerFormHandler().handleForm(new SimpleForm("client.inabler.base.url", "/x"), null, activity,
                connection(new String[] {"Client.inabler.login.webroot", "/web/httproot", "Client.inabler.login.jspfileName",
                    "/SysCommands/Profile/Login.jsp", "Client.inabler.login.usrfld", "username=", "Client.inabler.login.pwdfld", "&passwd="}),
                "", "");
        }
    }

    /**
     * Waits for the dialog of the given title, fills its password fields in order and clicks the
     * named button.
     */
    private void answer(final String title, final String[] passwords, final String button) throws Exception
    {
        JDialog dialog = null;
        // Polls up to 500 times at 20 ms, about ten seconds, while the handler's thread opens the
        // dialog. Only a showing JDialog with exactly this title counts.
        for (int i = 0; i < 500 && dialog == null; i++)
        {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
            {
                if (windows[j] instanceof JDialog && windows[j].isShowing() && title.equals(((JDialog) windows[j]).getTitle()))
                {
                    dialog = (JDialog) windows[j];
                }
            }
            Thread.sleep(20);
        }
        assertTrue(dialog != null, title);
        final Vector fields = new Vector();
        final Vector buttons = new Vector();
        // Gathers password fields and buttons depth-first, so passwords[i] goes to the i-th
        // password field in component-tree order.
        collect(dialog, fields, buttons);
        // Later, not and wait: a click may open a modal message that the test answers next.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < passwords.length; i++)
                {
                    ((JPasswordField) fields.get(i)).setText(passwords[i]);
                }
                for (int i = 0; i < buttons.size(); i++)
                {
                    // Every button with the given text is clicked, not only the first.
                    if (button.equals(((AbstractButton) buttons.get(i)).getText()))
                    {
                        ((AbstractButton) buttons.get(i)).doClick();
                    }
                }
            }
        });
    }

    private void collect(Component component, Vector fields, Vector buttons)
    {
        if (component instanceof JPasswordField)
        {
            fields.add(component);
        }
        if (component instanceof AbstractButton)
        {
            buttons.add(component);
        }
        // A component that isn't a Container has no children, which ends the recursion.
        Component[] children = component instanceof Container ? ((Container) component).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++)
        {
            collect(children[i], fields, buttons);
        }
    }

    /**
     * Opens the form on a thread of its own, for the test to answer its dialogs.
     */
    private Thread openInBackground(final String user, final String password, final String[] url)
    {
        // open blocks while a modal dialog is up, so it runs here and leaves the test thread free
        // to answer. url[0] receives the URL, or the exception text so that a failure shows up in
        // assertEquals.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    url[0] = open("/[inv_INF1]/bookmark", user, password);
                }
                catch (Exception e)
                {
                    url[0] = e.toString();
                }
            }
        });
        thread.start();
        return thread;
    }

    @Test
    void aWrongSavedPasswordAsksAgainAndCancelOpensNothing() throws Exception
    {
        String[] url = new String[1];
        Thread thread = openInBackground("alice", "wrong", url);
        // The wrong saved password brings up Invalid Signon. A second wrong one gets a message and
        // then the same dialog again, and Cancel ends open with no URL printed.
        answer("Invalid Signon", new String[] {"still wrong"}, "OK");
        answer("Message", new String[0], "OK");
        answer("Invalid Signon", new String[0], "Cancel");
        // The join has a time limit, so an unanswered dialog fails the assertion instead of
        // hanging the run.
        thread.join(20000);
        assertEquals("", url[0]);
    }

    @Test
    void anExpiredPasswordIsChangedOnTheIseries() throws Exception
    {
        String[] url = new String[1];
        Thread thread = openInBackground("bob", "oldpass1", url);
        // The three fields are old, new and confirm, and a confirm that differs gives a message
        // and the dialog again. The URL after the change carries the user name in upper case.
        answer("Password Expired", new String[] {"oldpass1", "newpass2", "other"}, "OK");
        answer("Message", new String[0], "OK");
        answer("Password Expired", new String[] {"oldpass1", "newpass2", "newpass2"}, "OK");
        thread.join(20000);
        assertEquals("http://localhost:8080/web/httproot/SysCommands/Profile/Login.jsp?username=BOB&passwd=newpass2&applID=bookmark"
            + "/INFSYS1/V10/bookmark", url[0]);

        printed.reset();
        // The new password now signs on with no dialog, and the user name keeps the case it was
        // saved in.
        assertEquals("http://localhost:8080/web/httproot/SysCommands/Profile/Login.jsp?username=bob&passwd=newpass2&applID=bookmark"
            + "/INFSYS1/V10/bookmark", open("/[inv_INF1]/bookmark", "bob", "newpass2"));
    }
}
