/*
 * Builds the Swing editor for a workflow node whose argument string has the form
 * "s=WORKUNIT&a1=VALUE&a2={uda_NAME}". setArguments parses such a string into the work-unit text
 * field and an ArgsTableModel with one row per parameter. getArguments rebuilds the string from
 * the table. The calls must run in order: init stores the activity, and getUI creates the combos,
 * the text field and the table. The argument, validation and editing methods use those components,
 * so they need getUI first. SimpleCellEditor edits the value column with a text field for constant
 * rows and the variable combo for variable rows.
 */
package com.calravio.fm.workflow;

import com.calravio.workflow.customnodeintf.CustomNode;
import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.Variable;
import com.calravio.workflow.engineintf.WFException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SSAFMCustomNode extends Box implements CustomNode
{

    /**
     * Every argument string starts with this key, and getWorkUnitIdFromUrl looks for it to find
     * the work unit.
     */
    private static final String WORK_UNIT_PARAM = "s=";
    /**
     * Each parameter is written as this text followed by its 1-based row number and "=", for
     * example "&a2=".
     */
    private static final String SSAFM_PARAM_NAME = "&a";
    /**
     * A variable parameter is written as "{uda_NAME}". SSAFMFormHandler replaces that token with
     * the variable's URL-encoded value.
     */
    static final String URL_VARIABLE_PREFIX = "{uda_";
    static final char URL_VARIABLE_SUFFIX = '}';
    /**
     * The same text serves as the node identifier and as the server option key for the base URL.
     * SSAFMFormHandler also uses it as the form-name prefix it accepts.
     */
    static final String SSAFM_FORM_NAME = "Client.fm.base.url";

    /**
     * These labels are read when the class is initialized. The type column stores these exact
     * strings, and isConstant compares against them, so a row's kind is known only by this label
     * text.
     */
    protected static final String CONSTANT_ARG_TYPE = Resources.get("LABEL_CONSTANT");
    protected static final String VARIABLE_ARG_TYPE = Resources.get("LABEL_UDA");

    /**
     * Read by getUI and ArgsTableModel.isCellEditable; when false, the text field, the buttons and
     * the table cells are read-only.
     */
    private boolean editMode;
    private Activity activity;
    /**
     * Created by getUI; null until then.
     */
    private JTextField workUnitId;
    private JTable paramsTable;
    private JComboBox variableCombo;
    private JComboBox argTypeCombo;

    public SSAFMCustomNode()
    {
        super(BoxLayout.Y_AXIS);
    }

    /**
     * Must run before getUI, because initCombos reads the activity stored here.
     */
    public void init(Activity activity, boolean editMode, String resourceBundlePackageName)
    {
        Resources.setResourceBundlePackageName(resourceBundlePackageName);
        this.activity = activity;
        this.editMode = editMode;
    }

    public void cleanUp()
    {
    }

    public String getDisplayName()
    {
        return Resources.get("NODE_NAME_FM");
    }

    public String getNodeIdentifier()
    {
        return SSAFM_FORM_NAME;
    }

    public String getArguments()
    {
        // Example: a work unit of " ab12 " with a constant row "x" and a variable row "amount"
        // gives "s=AB12&a1=X&a2={uda_amount}".
        StringBuffer sb = new StringBuffer(WORK_UNIT_PARAM);
        // The Work Unit ID is converted to upper-case
        sb.append(workUnitId.getText().trim().toUpperCase());

        // Append the SSAFM parameters
        ArgsTableModel model = (ArgsTableModel)paramsTable.getModel();
        // buildUrlFromParams appends to the same buffer and returns it.
        sb = model.buildUrlFromParams(sb);

        return sb.toString();
    }

    public void setArguments(String arguments) throws WFException
    {
        // If the string is not empty and lacks "s=", this throws before the table model is
        // replaced.
        workUnitId.setText(getWorkUnitIdFromUrl(arguments));
        // A new model replaces the old one, and setTableModel rebuilds the columns to match it.
        setTableModel(new ArgsTableModel(arguments));
    }

    /**
     * Both combos are shared by every row's editor. The variable names come from the running
     * process, or from the plan when the activity has no process.
     */
    private void initCombos() throws WFException
    {
        argTypeCombo = new JComboBox();
        argTypeCombo.addItem(CONSTANT_ARG_TYPE);
        argTypeCombo.addItem(VARIABLE_ARG_TYPE);

        com.calravio.workflow.engineintf.Process process = activity.getProcess();
        variableCombo = new JComboBox();
        Variable[] variables = null;
        if (process == null)
        {
            variables = activity.getPlan().getVariables();
        }
        else
        {
            variables = process.getVariables();
        }
        for (int i = 0; i < variables.length; i++)
        {
            variableCombo.addItem(variables[i].getName());
        }
    }

    /**
     * Builds an explicit column model over model columns 0 to 2 with fixed widths. Column 0 is the
     * centered row number, column 1 is edited with the type combo, and column 2 is edited with
     * SimpleCellEditor.
     */
    private void setTableModel(TableModel tableModel)
    {
        /*
         * The model must be set first since columns are derived from the
         * underlying TableModel
         */
        paramsTable.setModel(tableModel);
        TableColumnModel columnModel = new DefaultTableColumnModel();
        TableColumn column = new TableColumn(0, 35, new DefaultTableCellRenderer(), null);
        ((DefaultTableCellRenderer)column.getCellRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        column.setHeaderValue(Resources.get("LABEL_NUMBER"));
        columnModel.addColumn(column);

        column = new TableColumn(1, 80, null, new DefaultCellEditor(argTypeCombo));
        column.setHeaderValue(Resources.get("LABEL_ARGUMENT_TYPE"));
        columnModel.addColumn(column);

        column = new TableColumn(2, 150, null, new SimpleCellEditor(variableCombo));
        column.setHeaderValue(Resources.get("LABEL_VALUE"));
        columnModel.addColumn(column);

        paramsTable.setColumnModel(columnModel);
    }

    public Component getUI() throws WFException
    {
        // This must come first because setTableModel hands argTypeCombo and variableCombo to the
        // cell editors.
        initCombos();
        Container workUnitPane = Box.createHorizontalBox();
        workUnitId = new JTextField(7);
        // Pinning the maximum size to the preferred size keeps the box layout from stretching the
        // field.
        workUnitId.setMaximumSize(workUnitId.getPreferredSize());
        workUnitId.setEditable(editMode);
        workUnitPane.add(Box.createHorizontalGlue());
        workUnitPane.add(new JLabel(Resources.get("LABEL_WORKUNIT")));
        workUnitPane.add(Box.createHorizontalStrut(5));
        workUnitPane.add(workUnitId);
        workUnitPane.add(Box.createHorizontalGlue());

        paramsTable = new JTable();
        paramsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        paramsTable.setPreferredScrollableViewportSize(new Dimension(300, 200));
        setTableModel(new ArgsTableModel());

        AbstractButton addButton = new JButton(Resources.get("BUTTON_ADD"));
        AbstractButton removeButton = new JButton(Resources.get("BUTTON_REMOVE"));

        // A wide maximum with the button's own height lets both buttons widen to the same width in
        // the vertical box.
        Dimension maximumSize = new Dimension(1000, addButton.getMaximumSize().height);
        addButton.setMaximumSize(maximumSize);
        addButton.setEnabled(editMode);
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                performAdd();
            }
        });
        removeButton.setMaximumSize(maximumSize);
        removeButton.setEnabled(editMode);
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                performRemove();
            }
        });

        Container buttonPane = Box.createVerticalBox();
        buttonPane.add(Box.createVerticalGlue());
        buttonPane.add(Box.createVerticalStrut(5));
        buttonPane.add(addButton);
        buttonPane.add(Box.createVerticalStrut(5));
        buttonPane.add(removeButton);
        buttonPane.add(Box.createVerticalStrut(5));
        buttonPane.add(Box.createVerticalGlue());

        JComponent paramsTablePane = Box.createHorizontalBox();
        paramsTablePane.setBorder(BorderFactory.createTitledBorder(Resources.get("LABEL_PARAMETERS")));
        paramsTablePane.add(Box.createHorizontalGlue());
        paramsTablePane.add(new JScrollPane(paramsTable));
        paramsTablePane.add(Box.createHorizontalStrut(5));
        paramsTablePane.add(buttonPane);
        paramsTablePane.add(Box.createHorizontalGlue());
        // Caps the parameters panel at 400 pixels wide while keeping its natural maximum height.
        paramsTablePane.setMaximumSize(new Dimension(400, paramsTablePane.getMaximumSize().height));

        // Each getUI call builds new components, so old children are cleared to keep panels from
        // stacking up.
        this.removeAll();
        this.add(Box.createVerticalGlue());

        this.add(workUnitPane);
        this.add(Box.createVerticalGlue());

        this.add(paramsTablePane);
        this.add(Box.createVerticalGlue());

        this.validate();

        return this;
    }

    private void performAdd()
    {
        // With 2 rows, the new row is numbered 3 and selection moves to view index 2.
        ArgsTableModel model = (ArgsTableModel)paramsTable.getModel();
        model.addNewRow();
        paramsTable.getSelectionModel().setSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
    }

    private void performRemove()
    {
        // The method does nothing when no row is selected (-1).
        int row = paramsTable.getSelectedRow();
        if (row != -1)
        {
            ArgsTableModel model = (ArgsTableModel)paramsTable.getModel();
            model.removeRow(row);
            paramsTable.clearSelection();
        }
    }

    /**
     * Returns "" for null or empty input. Example: "s=ab12&a1=X" gives "AB12", because the rest of
     * the string is upper-cased and then cut at the first '&'.
     */
    private String getWorkUnitIdFromUrl(String arguments) throws WFException
    {
        String s;

        if (arguments == null || arguments.length() == 0)
        {
            return "";
        }

        int startOffset = arguments.indexOf(WORK_UNIT_PARAM);
        if (startOffset == -1)
        {
            String errorMessage = MessageFormat.format(Resources.get("ERROR_INVALID_WORKUNIT_URL"), new Object[]
                {arguments});
            throw new WFException(errorMessage);
        }

        s = arguments.substring(startOffset + WORK_UNIT_PARAM.length()).toUpperCase();
        int endOffset = s.indexOf('&');
        if (endOffset == -1)
        {
            return s;
        }

        return s.substring(0, endOffset);
    }

    /**
     * Returns null when everything is valid, otherwise a one-element array. The table is checked
     * only when the work unit is not blank, so at most one message is reported.
     */
    public String[] validateChanges()
    {
        String errorMessage = null;
        String[] errorMessages = null;

        if (workUnitId.getText().trim().length() == 0)
        {
            errorMessage = Resources.get("ERROR_EMPTY_WORKUNIT");
        }

        if (errorMessage == null)
        {
            errorMessage = ((ArgsTableModel)paramsTable.getModel()).validateChanges();
        }

        if (errorMessage != null)
        {
            errorMessages = new String[]
                {errorMessage};
        }

        return errorMessages;
    }

    private boolean isConstant(int row)
    {
        // Compares the model's type column against the constant label text.
        return paramsTable.getModel().getValueAt(row, ArgsTableModel.CONST_VARIABLE_COMBO_COL).equals(CONSTANT_ARG_TYPE);
    }

    /**
     * Returns the UI help file name contained in activityHelp
     */
    public String getHelpFileName()
    {
        return "SSAFM/SSAFMCustomNodeHelp.html";
    }

    /**
     * Each row holds [row number, type label, value]. Column 0 stays 1 to n through renumber, and
     * buildUrlFromParams turns each row position into a parameter name.
     */
    protected class ArgsTableModel extends DefaultTableModel
    {
        private static final int COL_COUNT = 3;
        private static final int CONST_VARIABLE_COMBO_COL = 1;
        private static final int CONST_VARIABLE_VALUE_COL = 2;

        public ArgsTableModel()
        {
        }

        public ArgsTableModel(String arguments)
        {
            setModelFromArguments(arguments);
        }

        /**
         * A new row gets the next number, the constant type and an empty value.
         */
        public void addNewRow()
        {
            addRow(new Object[]
                {
                    new Integer(getRowCount() + 1), CONSTANT_ARG_TYPE, ""});
        }

        public void removeRow(int row)
        {
            super.removeRow(row);
            // After removal the numbers are rewritten in row order. Removing the middle of three
            // rows leaves the numbers 1 and 2.
            renumber();
            fireTableRowsDeleted(row, row);
        }

        private void renumber()
        {
            for (int i = 0; i < getRowCount(); i++)
            {
                setValueAt(new Integer(i + 1), i, 0);
            }
        }

        public int getColumnCount()
        {
            return COL_COUNT;
        }

        public boolean isCellEditable(int row, int column)
        {
            // The number column is never editable; the type and value columns can be edited only
            // in edit mode.
            return column != 0 && editMode;
        }

        public void setValueAt(Object newValue, int row, int col)
        {
            if (col == CONST_VARIABLE_COMBO_COL)
            {
                Object prevValue = super.getValueAt(row, col);
                // Changing the type clears the value, so a constant's text is not kept as a
                // variable name or the reverse. Setting the same type again keeps the value.
                if (prevValue != null && !prevValue.equals(newValue))
                {
                    super.setValueAt("", row, CONST_VARIABLE_VALUE_COL);
                }
            }
            super.setValueAt(newValue, row, col);
        }

        /**
         * Example: "s=AB12&a1=x&a2={uda_amount}" gives the rows [1, constant, "X"] and [2,
         * variable, "amount"]. The first token is taken as the work unit, and parameter names are
         * ignored, so rows follow token order.
         */
        protected void setModelFromArguments(String arguments)
        {
            if (arguments != null && arguments.length() > 0)
            {
                Iterator i = Arrays.asList(arguments.split("&")).iterator();
                if (i.hasNext())
                {
                    // Skip the work unit
                    i.next();
                    while (i.hasNext())
                    {
                        String token = i.next().toString();
                        // A token with no '=' is used whole, because indexOf returns -1 and the
                        // substring starts at 0.
                        String argument = token.substring(token.indexOf('=') + 1);
                        String type;

                        if (argument.startsWith(URL_VARIABLE_PREFIX))
                        {
                            type = VARIABLE_ARG_TYPE;
                            // Drops the "{uda_" prefix and the final character, which is expected
                            // to be the '}' suffix.
                            argument = argument.substring(URL_VARIABLE_PREFIX.length(), argument.length() - 1);
                        }
                        else
                        {
                            type = CONSTANT_ARG_TYPE;
                            // Parameter values are converted to upper-case
                            argument = argument.toUpperCase();
                        }

                        addRow(new Object[]
                            {
                                new Integer(getRowCount() + 1), type, argument});
                    }
                }
            }
        }

        /**
         * Names are rebuilt from row positions, so the output always runs a1, a2 and so on with no
         * gaps, whatever the parsed names were.
         */
        private StringBuffer buildUrlFromParams(StringBuffer sb)
        {
            for (int i = 0; i < getRowCount(); i++)
            {
                sb.append(SSAFM_PARAM_NAME).append(i + 1).append("=");
                // If constant, append it
                if (isConstant(i))
                {
                    // Parameter values are converted to upper-case
                    sb.append(getValueAt(i, CONST_VARIABLE_VALUE_COL).toString().toUpperCase());
                }
                // Otherwise, it's a variable so append the variable text specifying a variable.
                else
                {
                    sb.append(URL_VARIABLE_PREFIX);
                    sb.append(getValueAt(i, CONST_VARIABLE_VALUE_COL));
                    sb.append(URL_VARIABLE_SUFFIX);
                }
            }
            return sb;
        }

        private String validateChanges()
        {
            String errorMessage = null;
            Collection emptyParms = new ArrayList();
            // Collects the row numbers of values that are blank after trimming. Blank rows 1 and 3
            // produce the list "1, 3" for the message.
            for (int i = 0; i < paramsTable.getRowCount(); i++)
            {
                // Reads the model, where column 2 is the value whatever the view's column order.
                String s = getValueAt(i, CONST_VARIABLE_VALUE_COL).toString();
                if (s.trim().length() == 0)
                {
                    emptyParms.add(getValueAt(i, 0));
                }
            }

            if (emptyParms.size() > 0)
            {

                Object[] args = emptyParms.toArray();
                StringBuffer list = new StringBuffer();
                for (int i = 0; i < args.length; i++)
                {
                    list.append(args[i]);
                    if (i != emptyParms.size() - 1)
                    {
                        list.append(", ");
                    }
                }
                args = new Object[]
                    {list};
                errorMessage = MessageFormat.format(Resources.get("ERROR_EMPTY_PARAMETERS"), args);
            }

            return errorMessage;
        }
    }

    /**
     * Extends the combo-based editor for variable rows and keeps a text-field editor for constant
     * rows. isConstant on the row picks between them.
     */
    private class SimpleCellEditor extends DefaultCellEditor
    {
        private JTextField constTextField = new JTextField();
        private DefaultCellEditor textEditor;

        private SimpleCellEditor(JComboBox variableCombo)
        {
            super(variableCombo);
            // Stopping the edit when the text field loses focus commits typed text without
            // pressing Enter.
            constTextField.addFocusListener(new FocusAdapter()
            {
                public void focusLost(FocusEvent e)
                {
                    tableFocusLost();
                }
            });
            textEditor = new DefaultCellEditor(constTextField);
        }

        private void tableFocusLost()
        {
            try
            {
                // With no cell being edited, the row and column are -1 and the lookup throws. The
                // catch turns that case into no action.
                paramsTable.getCellEditor(paramsTable.getEditingRow(), paramsTable.getEditingColumn()).stopCellEditing();
            }
            catch (ArrayIndexOutOfBoundsException ex)
            {
            }
        }

        /**
         * The paramsTable parameter hides the field of the same name.
         */
        public Component getTableCellEditorComponent(JTable paramsTable, Object value, boolean isSelected, int row, int column)
        {
            if (isConstant(row))
            {
                return textEditor.getTableCellEditorComponent(paramsTable, value, isSelected, row, column);
            }
            else
            {
                return super.getTableCellEditorComponent(paramsTable, value, isSelected, row, column);
            }
        }

        public Object getCellEditorValue()
        {
            // The editing row decides which editor's value is returned. With no row being
            // edited, row 0 decides.
            int row = paramsTable.getEditingRow();
            if (row < 0)
            {
                row = 0;
            }
            // This must match the choice in getTableCellEditorComponent so the value comes from
            // the editor that was actually shown.
            if (isConstant(row))
            {
                return textEditor.getCellEditorValue();
            }
            else
            {
                return super.getCellEditorValue();
            }
        }
    }
}
