/* The example host: a stand-in for the workflow client, which is not here. It creates each plug-in by its class name and calls it the way the client does. */
package com.calravio.host;

import com.calravio.workflow.XMLDataIntf;
import com.calravio.workflow.customformhandlerintf.CustomFormHandler;
import com.calravio.workflow.customformhandlerintf.CustomFormHandlerForServlet;
import com.calravio.workflow.customnodeintf.CustomNode;
import com.calravio.workflow.engineintf.SimpleActivity;
import com.calravio.workflow.engineintf.SimpleConnection;
import com.calravio.workflow.engineintf.SimpleForm;
import com.calravio.workflow.engineintf.SimpleVariable;
import com.calravio.workflow.engineintf.Variable;
import com.calravio.workflow.engineintf.VariableType;
import com.fujitsu.iflow.apps.devclient.AppGui;
import com.fujitsu.iflow.gui.actioneditor.ActionEditorImpl;
import com.fujitsu.iflow.gui.util.AppletList;
import com.fujitsu.iflow.gui.util.MessageCatalog;
import com.fujitsu.iflow.model.workflow.Action;
import com.fujitsu.iflow.model.workflow.DataItemRef;
import com.fujitsu.iflow.model.workflow.Plan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

/**
 * node CLASS [ARGUMENTS] | form CLASS NAME PATH [OPTION] | servlet CLASS NAME PATH USER PASSWORD |
 * config CLASS DIR | action CLASS [STORED], with --var NAME:TYPE=VALUE and --options FILE; a
 * positional @FILE stands for the file's text.
 */
public class Host
{
    private static final String USAGE = "usage: node CLASS [ARGUMENTS] | form CLASS NAME PATH [OPTION] | servlet CLASS NAME PATH USER PASSWORD"
        + " | config CLASS DIR | action CLASS [STORED]; options --var NAME:TYPE=VALUE, --options FILE";

    private static SimpleActivity activity = new SimpleActivity();
    private static Properties options = new Properties();

    public static void main(String[] args) throws Exception
    {
        Vector positional = new Vector();
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("--var") && i + 1 < args.length)
            {
                String var = args[++i];
                int colon = var.indexOf(':');
                int equals = var.indexOf('=', colon);
                if (colon == -1 || equals == -1)
                {
                    throw new IllegalArgumentException("--var takes NAME:TYPE=VALUE, not " + var);
                }
                activity.addVariable(new SimpleVariable(var.substring(0, colon),
                    VariableType.forName(var.substring(colon + 1, equals)), var.substring(equals + 1)));
            }
            else if (args[i].equals("--options") && i + 1 < args.length)
            {
                FileInputStream in = new FileInputStream(args[++i]);
                options.load(in);
                in.close();
            }
            else if (args[i].startsWith("@"))
            {
                positional.add(new String(Files.readAllBytes(Paths.get(args[i].substring(1))), "UTF-8").trim());
            }
            else
            {
                positional.add(args[i]);
            }
        }
        if (positional.size() < 2)
        {
            System.err.println(USAGE);
            System.exit(2);
        }
        String mode = (String) positional.get(0);
        Object plugin = Class.forName((String) positional.get(1)).getConstructor(mode.equals("config") ? new Class[] {String.class} : new Class[0])
            .newInstance(mode.equals("config") ? new Object[] {arg(positional, 2)} : new Object[0]);
        if (mode.equals("node"))
        {
            node((CustomNode) plugin, arg(positional, 2));
        }
        else if (mode.equals("form"))
        {
            form((CustomFormHandler) plugin, arg(positional, 2), arg(positional, 3), arg(positional, 4));
        }
        else if (mode.equals("servlet"))
        {
            System.out.println(((CustomFormHandlerForServlet) plugin).handleForm(new SimpleForm(arg(positional, 2), arg(positional, 3)), null,
                activity, new SimpleConnection(options), arg(positional, 4), arg(positional, 5)));
        }
        else if (mode.equals("config"))
        {
            config((XMLDataIntf) plugin, arg(positional, 2));
        }
        else if (mode.equals("action"))
        {
            action((ActionEditorImpl) plugin, arg(positional, 2));
        }
        else
        {
            System.err.println(USAGE);
            System.exit(2);
        }
    }

    private static String arg(Vector positional, int index)
    {
        return index < positional.size() ? (String) positional.get(index) : null;
    }

    /**
     * The node editor in a window; OK prints validateChanges()'s messages, or getArguments() when
     * there are none and closes.
     */
    private static void node(final CustomNode node, String arguments) throws Exception
    {
        node.init(activity, true, null);
        final Component ui = node.getUI();
        if (arguments != null)
        {
            node.setArguments(arguments);
        }
        final JFrame frame = new JFrame(node.getDisplayName() + " (" + node.getNodeIdentifier() + ")");
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                stopEditing(ui);
                String[] messages = node.validateChanges();
                boolean valid = true;
                for (int i = 0; messages != null && i < messages.length; i++)
                {
                    if (messages[i] != null)
                    {
                        System.out.println(messages[i]);
                        valid = false;
                    }
                }
                if (valid)
                {
                    try
                    {
                        System.out.println(node.getArguments());
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    node.cleanUp();
                    frame.dispose();
                }
            }
        });
        show(frame, ui, ok);
    }

    /**
     * Ends any cell edit, so that what was typed counts.
     */
    private static void stopEditing(Component component)
    {
        if (component instanceof JTable && ((JTable) component).isEditing())
        {
            ((JTable) component).getCellEditor().stopCellEditing();
        }
        if (component instanceof Container)
        {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                stopEditing(children[i]);
            }
        }
    }

    private static void form(CustomFormHandler handler, String name, String path, String option) throws Exception
    {
        Frame parent = new Frame("Workflow client");
        boolean handled = handler.handleForm(new SimpleForm(name, path), option, activity, new SimpleConnection(options),
            Preferences.userRoot().node("com/calravio/host"), parent);
        System.out.println("handleForm returned " + handled);
        System.out.println("isAutoChoiceEnabled " + handler.isAutoChoiceEnabled());
        System.out.println("isCanceled " + handler.isCanceled());
        printVariables();
        System.exit(0);
    }

    private static void printVariables()
    {
        Variable[] variables = activity.getVariables();
        for (int i = 0; i < variables.length; i++)
        {
            System.out.println(variables[i].getName() + "=" + variables[i].getValue());
        }
    }

    /**
     * The settings file as a table of the named columns; every row keeps its values past them.
     */
    private static void config(final XMLDataIntf data, final String dir)
    {
        final Vector rows = data.getXMLValues(data.getXMLDocument());
        final Vector colNames = data.getXMLColNames();
        final AbstractTableModel model = new AbstractTableModel()
        {
            public int getRowCount()
            {
                return rows.size();
            }

            public int getColumnCount()
            {
                return colNames.size();
            }

            public String getColumnName(int column)
            {
                return (String) colNames.get(column);
            }

            public Object getValueAt(int row, int column)
            {
                Vector values = (Vector) rows.get(row);
                return column < values.size() ? values.get(column) : "";
            }

            public boolean isCellEditable(int row, int column)
            {
                return data.isUpdateAllowed();
            }

            public void setValueAt(Object value, int row, int column)
            {
                Vector values = (Vector) rows.get(row);
                while (values.size() <= column)
                {
                    values.add("");
                }
                values.set(column, value);
            }
        };
        final JTable table = new JTable(model);
        JButton add = new JButton("Add");
        add.setEnabled(data.isAddAllowed());
        add.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                rows.add(new Vector());
                model.fireTableDataChanged();
            }
        });
        JButton delete = new JButton("Delete");
        delete.setEnabled(data.isDeleteAllowed());
        delete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (table.getSelectedRow() != -1)
                {
                    rows.remove(table.getSelectedRow());
                    model.fireTableDataChanged();
                }
            }
        });
        JButton save = new JButton("Save");
        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                stopEditing(table);
                data.saveXMLValues(rows, dir);
                System.out.println("Saved");
            }
        });
        show(new JFrame(data.getConfigDescription()), new JScrollPane(table), add, delete, save);
    }

    private static void action(ActionEditorImpl editor, String stored)
    {
        Action action = new Action();
        if (stored != null)
        {
            action.setArgumentsUDANames(stored);
        }
        Variable[] variables = activity.getVariables();
        DataItemRef[] refs = new DataItemRef[variables.length];
        for (int i = 0; i < variables.length; i++)
        {
            refs[i] = new DataItemRef(variables[i].getName(), variables[i].getType().toString());
        }
        AppletList.putApplet("Toolbar", new AppGui());
        editor.setContext(action, new Plan(refs), new MessageCatalog(), null);
        editor.show();
        System.out.println("Name: " + action.getActionName());
        System.out.println("Description: " + action.getActionDescription());
        System.out.println("Arguments: " + action.getArgumentsUDANames());
        System.exit(0);
    }

    private static void show(final JFrame frame, final Component content, final JButton... buttons)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                JPanel buttonPane = new JPanel();
                for (int i = 0; i < buttons.length; i++)
                {
                    buttonPane.add(buttons[i]);
                }
                frame.getContentPane().add(content, BorderLayout.CENTER);
                frame.getContentPane().add(buttonPane, BorderLayout.SOUTH);
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}
