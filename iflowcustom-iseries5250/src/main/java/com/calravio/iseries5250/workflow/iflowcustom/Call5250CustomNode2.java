/*
 * Provides the editing panel and XML round trip for a workflow node whose arguments describe 5250
 * screen actions, one table row per action: a value, a screen row and column, a function key and a
 * Send, Receive or Check type. init must run first so activity and editMode are set. getUI then
 * builds the combos, the table, its model and the auto-close checkbox, and getArguments,
 * setArguments and validateChanges all read these afterwards. getArguments walks the table model
 * into a Call5250XML and serializes it, while setArguments parses XML back into the same model,
 * with each row stored as five consecutive XML arguments that setModelFromXml reads back in the
 * same grouping.
 */
package com.calravio.iseries5250.workflow.iflowcustom;

import com.calravio.workflow.CallProgramCustomNode;
import com.calravio.workflow.CallProgramXml;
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
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class Call5250CustomNode2 extends CallProgramCustomNode
{
	/**
	 * Stores the context that initCombos later uses to find variables and that getUI uses to
	 * enable or disable the buttons and the checkbox. It also points Resources at the given bundle
	 * package before any label is looked up.
	 */
	public void init(Activity activity, boolean editMode, String resourceBundlePkgName) {
 		Resources.setResourceBundlePackageName(resourceBundlePkgName);
 		this.activity = activity;
 		this.editMode = editMode;
	}
	
	 public String getHelpFileName() {
        return "iseries5250/Call5250CustomNode2Help.html";
    }

	public String getNodeIdentifier() {
 		return "Client.call52502.";
	}

	public String getDisplayName() {
 		return Resources.get("5250_NODE_NAME2"); //$NON-NLS-1$
	}


	/**
	 * Cell editor for the row and column cells that commits the typed text as soon as the text
	 * field loses focus, so a value is not left pending when the user clicks elsewhere. The actual
	 * editing is done by an inner DefaultCellEditor built on the same field, and the outer one
	 * only forwards to it.
	 */
	protected class SimpleTextEditor extends DefaultCellEditor {

        private DefaultCellEditor textEditor;
        private JTable table;

        public SimpleTextEditor(JTable _table, JTextField txtCell) {
            super(txtCell);
            this.table = _table;
            // getEditingRow and getEditingColumn return -1 when no cell is being edited, so
            // stopCellEditing is only called while an edit is in progress; it makes that cell's
            // editor push its value into the model.
            FocusAdapter focusAdapter =new FocusAdapter(){
                public void focusLost(FocusEvent e){
                    int row = table.getEditingRow();
                    int column = table.getEditingColumn();
                    if (!(row==-1 || column ==-1)){
                         table.getCellEditor(row,column).stopCellEditing();
                    }
                }
            };
            txtCell.addFocusListener(focusAdapter);
            // The inner editor wraps the same text field passed to super, so both see the same
            // text; the two overrides below delegate to this inner editor.
            textEditor = new DefaultCellEditor(txtCell);
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {

            return textEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        public Object getCellEditorValue() {
            return textEditor.getCellEditorValue();
       }
    }






	/**
	 * Must run after getUI, since it reads chkAutoClose and paramsTable. The checkbox becomes the
	 * string "true" or "false", then each table row adds five arguments through putArgsInXml. Any
	 * failure while serializing, checked or unchecked, is rethrown wrapped in WFException.
	 */
	public String getArguments() throws WFException {
		Call5250XML xmlHelper = new Call5250XML();
		
		if(chkAutoClose.isSelected())
			xmlHelper.setAutoClose("true");
		else
			xmlHelper.setAutoClose("false");
		
		Args5250TableModel model = (Args5250TableModel) (paramsTable.getModel());
		model.putArgsInXml(xmlHelper);

		try {
			return xmlHelper.serializeToXml();
		} catch (Throwable e) {
			throw new WFException(e);
		}
	}

	/**
	 * Must run after getUI, since it fills argsTblModel and the checkbox created there. Rows from
	 * the XML are appended after whatever rows the model already holds, and setTableModel then
	 * rebuilds the column model around it. Any failure, including parse errors, surfaces as
	 * WFException.
	 */
	public void setArguments(String arguments) throws WFException {
		try {
			Call5250XML xmlHelper = new Call5250XML(arguments);
			

			// The Boolean(String) constructor yields true only for "true" in any letter case and
			// false for anything else, null included, so a missing auto-close value leaves the box
			// unchecked.
			isAutoClose = new Boolean(xmlHelper.getAutoClose());			
			//make autoclose checkbox selected if true
			if(isAutoClose != null)
				chkAutoClose.setSelected(isAutoClose.booleanValue());
			else
				chkAutoClose.setSelected(false);
			
			argsTblModel.setModelFromXml(xmlHelper);
			setTableModel(argsTblModel);
		} catch (Throwable e) {
			throw new WFException(e);
		}
	}

	   /**
	    * Table model with seven columns: 0 the 1-based row number, 1 the argument type, 2 the
	    * value, 3 the screen row, 4 the screen column, 5 a FunctionKey object and 6 the
	    * Send/Receive/Check string. These indexes must match the ones set up in setTableModel and
	    * read in validateChanges.
	    */
	   private class Args5250TableModel extends CallProgramCustomNode.ArgsTableModel {
        public Args5250TableModel() {
            super();
        }

        public Args5250TableModel(Call5250XML formPathXml) {
            super(formPathXml);
        }

        private static final int COL_COUNT = 7;

        public void addNewRow() {
            // A new row is numbered one past the current count and starts as a constant argument
            // with empty value, row and column. It takes the first entry of each combo: the
            // no-function-key entry, whose keyword is empty, and "Send".
            addRow(new Object[] {new Integer(getRowCount()+1), CONSTANT_ARG_TYPE, "", "", "", functionKeysCombo.getItemAt(0), typeCombo.getItemAt(0)});
        }

        public int getColumnCount()
        {
            return COL_COUNT;
        }

        public void setValueAt(Object newValue, int row, int col)
        {
           // For the row and column cells, a changed value is first written as an empty string and
           // then as the new value, so the model receives two updates for one edit. An unchanged
           // value, or a cell whose previous value is null, gets only the single write below.
           if (col == 3 || col == 4)
            {
                Object prevValue = super.getValueAt(row, col);
                if ( prevValue!=null && !prevValue.equals(newValue))
                {
                    // when row or column value is changing reset it
                    super.setValueAt("", row, col);
                }

            }
            super.setValueAt(newValue, row, col);
        }

        /**
         * Reads the flat argument list in groups of five, in the order putArgsInXml writes them:
         * value, row, column, function-key keyword, type. Only the first item of each group
         * decides constant versus variable, and the other four are taken by value alone. A list
         * whose length is not a multiple of five runs out inside a group, the iterator throws, and
         * setArguments turns that into WFException.
         */
        protected void setModelFromXml(Call5250XML formPathXml)
        {
            Collection argList = formPathXml.getArgs();
            for (Iterator ro = argList.iterator(); ro.hasNext();) {
                CallProgramXml.Argument arg = (CallProgramXml.Argument) ro.next();
                String valArg = "";
                if (arg.getValue() != null) {
                    valArg = arg.getValue();
                } else {
                    valArg = "";
                }
                String type = CONSTANT_ARG_TYPE;
                if (arg.isVariableName()) {
                    type = VARIABLE_ARG_TYPE;
                }
                arg = (CallProgramXml.Argument) ro.next();
                String rowPos = arg.getValue();
                arg = (CallProgramXml.Argument) ro.next();
                String colPos = arg.getValue();
                arg = (CallProgramXml.Argument) ro.next();
                String functionKey = arg.getValue();
                arg = (CallProgramXml.Argument) ro.next();
                String typeKey = arg.getValue();
                // Changes the selection of the shared typeCombo as a side effect; the row itself
                // stores typeKey directly.
                typeCombo.setSelectedItem(typeKey);

                // The stored keyword is mapped back to a FunctionKey through the static combo
                // model. For example, "[PF3]" finds the F3 entry because matching ignores case.
                // The value is trimmed before it is stored.
                addRow(new Object[] {new Integer(getRowCount()+1), type, valArg.trim(), rowPos,colPos,comboBoxModel.getItemByFuncKeyArgValue(functionKey), typeKey});
            }
        }
        /**
         * Writes five arguments per row, in table order. A row whose type column holds the
         * variable type is added as a variable name; any other row is added as a constant.
         */
        protected void putArgsInXml(Call5250XML helper)
         {
            for (int i = 0; i < getRowCount(); ++i)
            {
                String argType = (String) getValueAt(i, 1);
                String val = (String) getValueAt(i, 2);
                if (val == null)
                {
                    val = "";
                }
                if (VARIABLE_ARG_TYPE.equals(argType))
                {
                    helper.addArgumentVariableName(val);
                }
                else
                {
                    helper.addArgument(val);
                }
                String scriptVal = val;
                val = (String) getValueAt(i, 3);
                // A blank row cell takes its default from the value cell: a blank value gives "0",
                // anything else gives "1". For example, value "ABC" with an empty row cell writes
                // "1", while a row with both cells empty writes "0". The column cell below follows
                // the same rule.
                if (val == null || val.trim().length() == 0)
                {//set default value
                    if (scriptVal.trim().length() == 0)
                    {
                        val = "0";
                    }
                    else
                    {
                        val = "1";
                    }
                }
                helper.addArgument(val);
                val = (String) getValueAt(i, 4);
                if (val == null || val.trim().length() == 0)
                {//set default value
                    if (scriptVal.trim().length() == 0)
                    {
                        val = "0";
                    }
                    else
                    {
                        val = "1";
                    }
                }
                helper.addArgument(val);

                // Column 5 is expected to hold a FunctionKey, as placed there by addNewRow,
                // setModelFromXml and the combo editor. Its keyword, for example "[enter]", is
                // what gets written.
                FunctionKey fKey = (FunctionKey) getValueAt(i, 5);
                val = fKey.getArgument();
                if (val == null)
                {
                    val = "";
                }
                helper.addArgument(fKey.getArgument());
                // The type text goes last and completes the five-argument group.
                helper.addArgument((String) getValueAt(i, 6));
            }
        }
    }

	/**
	 * Choices for column 6; the first, "Send", is the default for new rows.
	 */
	private static class TypeKeyComboModel extends DefaultComboBoxModel {
		public TypeKeyComboModel() {
			super();
			addElement("Send");
			addElement("Receive");
			addElement("Check");

		}
	}

    /**
     * Function key choices for column 5, each pairing a localized label shown in the combo with
     * the bracketed keyword stored in the XML. The first entry has an empty keyword and serves as
     * the fallback in lookups.
     */
    private static class FunctionKeyComboModel extends DefaultComboBoxModel
    {
        public FunctionKeyComboModel()
        {
            super();
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_NONE"), "" ));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_ENTER"), "[enter]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_FIELD_EXIT"), "[fldext]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_TAB"), "[tab]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F1"), "[pf1]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F2"), "[pf2]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F3"), "[pf3]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F4"), "[pf4]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F5"), "[pf5]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F6"), "[pf6]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F7"), "[pf7]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F8"), "[pf8]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F9"), "[pf9]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F10"), "[pf10]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F11"), "[pf11]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F12"), "[pf12]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F13"), "[pf13]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F14"), "[pf14]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F15"), "[pf15]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F16"), "[pf16]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F17"), "[pf17]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F18"), "[pf18]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F19"), "[pf19]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F20"), "[pf20]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F21"), "[pf21]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F22"), "[pf22]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F23"), "[pf23]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_F24"), "[pf24]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_PAGE_UP"), "[pageup]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_PAGE_DOWN"), "[pagedn]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_RESET"), "[reset]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_ATTN"), "[sys attn]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_SYSREQ"), "[sys req]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_PRINT_SCREEN"), "[local copy]"));

            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_INSERT_ON"), "[insert on]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_INSERT_OFF"), "[insert off]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_COPY"), "[edit-copy]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_FIELD_PLUS"), "[field+]"));
            addElement(new FunctionKey(Resources.get("FUNCTION_KEY_FIELD_MINUS"), "[field-]"));

        }

        /**
         * Linear, case-insensitive search on the keyword. When nothing matches, the first entry
         * (no key) is returned instead of null, so an unknown keyword from the XML loads as no
         * function key.
         */
        public FunctionKey getItemByFuncKeyArgValue(String arg)
        {
            for (int i=0;i<this.getSize();i++)
            {
                FunctionKey one = (FunctionKey)getElementAt(i);
                if (arg.equalsIgnoreCase(one.getArgument()))
                {
                    return one;
                }
            }
            return (FunctionKey)getElementAt(0);
        }

    }

    /**
     * Pairs a display label with a keyword, neither changed after construction. toString returns
     * the label, so both the combo and the table's default renderer show it.
     */
    private static class FunctionKey
    {
        private String display;
        private String argument;
        
        public FunctionKey(String  display, String  argument) {
            this.display = display;
            this.argument = argument;
        }
        
        public String getArgument() {
            return argument;
        }
        
        public String getDisplay() {
            return display;
        }
           
        public String toString() {
        	return getDisplay();
        }
    }

	/**
	 * Editor combo for column 5, built on comboBoxModel.
	 */
	private JComboBox functionKeysCombo;
	/**
	 * Editor combo for column 6; setModelFromXml also changes its selection while loading.
	 */
	public JComboBox typeCombo;
	/**
	 * Static, so all instances share whichever model initCombos created most recently, and
	 * setModelFromXml looks up keywords through it.
	 */
	private static FunctionKeyComboModel comboBoxModel;
    /**
     * Source for the column 2 editor, filled with variable names by initCombos.
     */
    protected JComboBox variableCombo;
	private JTextField textField;

	 /**
	  * Created in getUI and reused by setArguments; it stays null until getUI has run.
	  */
	 private Args5250TableModel argsTblModel = null;

    /**
     * Builds every combo that the column editors use, so it must run before setTableModel.
     * Variable names come from the activity's process, or from its plan when the activity has no
     * process.
     */
    protected void initCombos() throws WFException {
		comboBoxModel = new FunctionKeyComboModel();
        functionKeysCombo = new JComboBox(comboBoxModel);
		typeCombo = new JComboBox(new TypeKeyComboModel());
		argTypeCombo = new JComboBox();
		argTypeCombo.addItem(CONSTANT_ARG_TYPE);
		argTypeCombo.addItem(VARIABLE_ARG_TYPE);

        com.calravio.workflow.engineintf.Process process = activity.getProcess();

        variableCombo = new JComboBox();
        Variable[] variables =null;
        if(process == null) {
            variables = activity.getPlan().getVariables();
        } else {
            variables = process.getVariables();
        }

        for (int i = 0; i<variables.length; i++) {
            variableCombo.addItem(variables[i].getName());
        }
	}

	 /**
	  * Attaches the model first, then a fresh column model with one TableColumn per model column,
	  * each with its own width, header and editor. Setting the column model after the model
	  * replaces any columns created automatically from the model. Each call also creates new text
	  * fields and editors for the row and column cells.
	  */
	 private void setTableModel(TableModel tableModel) {
        TableColumn column;

        JTextField rowText = new JTextField(20);
        JTextField colText = new JTextField(20);
        paramsTable.setModel(tableModel);
        final TableColumnModel columnModel = new DefaultTableColumnModel();

        // Column 0 has a renderer but no editor.
        column = new TableColumn(0, 20, new DefaultTableCellRenderer(), null);
        ((DefaultTableCellRenderer) column.getCellRenderer()).setHorizontalTextPosition(SwingConstants.CENTER);
        column.setHeaderValue(Resources.get("LABEL_NUMBER"));
        columnModel.addColumn(column);

        column = new TableColumn(1, 100, null, new DefaultCellEditor(argTypeCombo));
        column.setHeaderValue(Resources.get("LABEL_ARGUMENT_TYPE"));
        columnModel.addColumn(column);

        column = new TableColumn(2, 120, null, new SimpleCellEditor(paramsTable, variableCombo));
        column.setHeaderValue(Resources.get("LABEL_VALUE"));
        columnModel.addColumn(column);

        column = new TableColumn(3, 40, null, new SimpleTextEditor(paramsTable,rowText));
        column.setHeaderValue(Resources.get("LABEL_ROW"));
        columnModel.addColumn(column);

        column = new TableColumn(4, 40, null, new SimpleTextEditor(paramsTable,colText));
        column.setHeaderValue(Resources.get("LABEL_COLUMN"));
        columnModel.addColumn(column);

         column = new TableColumn(5, 90, null, new DefaultCellEditor(functionKeysCombo));
        column.setHeaderValue(Resources.get("LABEL_FUNCTION_KEY"));
        columnModel.addColumn(column);


        column = new TableColumn(6, 45, null, new DefaultCellEditor(typeCombo));
        column.setHeaderValue(Resources.get("LABEL_TYPE"));
        columnModel.addColumn(column);

        paramsTable.setColumnModel(columnModel);
    }
	

	
	
	/**
	 * Builds the whole panel into this component and returns this, first dropping any earlier
	 * children through removeAll. initCombos runs first because setTableModel hands the combos to
	 * column editors. The up, down, add and remove buttons call the inherited perform methods, and
	 * they, like the checkbox, are enabled only in edit mode.
	 */
	public Component getUI() throws WFException {
		initCombos();

		  paramsTable = new JTable();
        argsTblModel = new Args5250TableModel();
        setTableModel(argsTblModel);

        paramsTable.setPreferredScrollableViewportSize(new Dimension(420, 240));
        paramsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        AbstractButton upButton = new JButton(Resources.get("BUTTON_UP"));
        // One shared maximum size gives all four buttons the same width limit in the vertical
        // boxes: 750 wide, with the button's own natural maximum height.
        Dimension maximumSize = new Dimension(750, upButton.getMaximumSize().height);

        upButton.setMaximumSize(maximumSize);
        upButton.setEnabled(editMode);
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                performUp();
            }
        });

        AbstractButton downButton = new JButton(Resources.get("BUTTON_DOWN"));
        downButton.setMaximumSize(maximumSize);
        downButton.setEnabled(editMode);
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                performDown();
            }
        });

        AbstractButton addButton = new JButton(Resources.get("BUTTON_ADD"));
        addButton.setMaximumSize(maximumSize);
        addButton.setEnabled(editMode);
        addButton.setActionCommand("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                performAdd();

            }
        });

        AbstractButton removeButton = new JButton(Resources.get("BUTTON_REMOVE"));
        removeButton.setMaximumSize(maximumSize);
        removeButton.setEnabled(editMode);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                performRemove();

            }
        });


        chkAutoClose = new JCheckBox(Resources.get("AUTO_CLOSE"));
        chkAutoClose.setEnabled(editMode);
        chkAutoClose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
			}
        }); 


        // button panel on the left
        Container leftButtonPane = Box.createVerticalBox();
        leftButtonPane.add(Box.createVerticalGlue());
        leftButtonPane.add(Box.createVerticalStrut(5));
        leftButtonPane.add(upButton);
        leftButtonPane.add(Box.createVerticalStrut(5));
        leftButtonPane.add(downButton);
        leftButtonPane.add(Box.createVerticalStrut(5));
        leftButtonPane.add(Box.createVerticalGlue());

        // button panel on the right
        Container rightButtonPane = Box.createVerticalBox();
        rightButtonPane.add(Box.createVerticalGlue());
        rightButtonPane.add(Box.createVerticalStrut(5));
        rightButtonPane.add(addButton);
        rightButtonPane.add(Box.createVerticalStrut(5));
        rightButtonPane.add(removeButton);
        rightButtonPane.add(Box.createVerticalStrut(15));
        rightButtonPane.add(chkAutoClose);
        rightButtonPane.add(Box.createVerticalStrut(5));
        rightButtonPane.add(Box.createVerticalGlue());

        // table panel with buttons on right and left
        JComponent paramsTablePane = Box.createHorizontalBox();
        paramsTablePane.setBorder(BorderFactory.createTitledBorder(Resources.get("LABEL_ARGUMENTS")));
        paramsTablePane.add(Box.createHorizontalGlue());
        paramsTablePane.add(leftButtonPane);
        paramsTablePane.add(Box.createHorizontalStrut(5));
        paramsTablePane.add(new JScrollPane(paramsTable));
        paramsTablePane.add(Box.createHorizontalStrut(5));
        paramsTablePane.add(rightButtonPane);
        paramsTablePane.add(Box.createHorizontalGlue());

        // Caps the panel at 750 pixels wide while keeping its natural maximum height, so it does
        // not stretch across a wider container.
        paramsTablePane.setMaximumSize(new Dimension(750, paramsTablePane.getMaximumSize().height));

        removeAll();
        add(Box.createVerticalGlue());
        add(Box.createVerticalGlue());
        add(paramsTablePane);
        add(Box.createVerticalGlue());


        // Lays out the newly added children so the returned component is ready to show.
        validate();

        return this;
	}
	
	
	/**
	 * Created in getUI, read by getArguments and set by setArguments.
	 */
	private JCheckBox chkAutoClose;
	/**
	 * Holds the last auto-close value parsed by setArguments.
	 */
	private Boolean isAutoClose;
	
	
	/**
	 * Only rows with a non-blank value are checked, and their row and column cells must be
	 * non-empty and digits only. For example, "12" passes, while "1a" or " 3" fail. The first
	 * failing row stops the loop, with the row cell checked before the column cell. The result is
	 * a one-element array holding the message, or null when every row passed.
	 */
	public String[] validateChanges() {
		String errorMessage = null;
        for (int i = 0; i < paramsTable.getRowCount(); i++)
        {
            if (!paramsTable.getModel().getValueAt(i, 2).toString().trim().equalsIgnoreCase(""))
            {
                if ((paramsTable.getModel().getValueAt(i, 3).toString().length() == 0) ||
                        !isNumericData(paramsTable.getModel().getValueAt(i, 3).toString()))
                {
                    errorMessage = Resources.get("ROW_INVALID");
                    break;
                }

                if ((paramsTable.getModel().getValueAt(i, 4).toString().length() == 0) ||
                        !isNumericData(paramsTable.getModel().getValueAt(i, 4).toString()))
                {
                    errorMessage = Resources.get("COLUMN_INVALID");
                    break;
                }
            }
        }
		return new String[] { errorMessage };
	}

	/**
	 * Returns true when every character is a digit as Character.isDigit sees it, which includes
	 * non-ASCII digits. An empty string also returns true, which is why validateChanges tests the
	 * length first. A null argument throws inside the try and yields false.
	 */
	private boolean isNumericData(String textField) {
		try {
			for (int index = 0; index < textField.length(); index++) {
				if (!Character.isDigit(textField.charAt(index))) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
