/*
 * Edits the argument list for a workflow node as a four-column table (row number, argument type,
 * value, function key), with an auto-close checkbox beside it. init must run first because
 * initCombos reads the stored activity. getUI then builds the combos, an empty table and the
 * button panels. Only after that can setArguments load saved XML into the table, or getArguments
 * write the table and checkbox back out. Both directions go through Call5250XML, where each table
 * row becomes two consecutive arguments: the value, either a constant or a variable name, followed
 * by a keystroke token such as "[enter]" or "[pf3]".
 */
package com.calravio.iseries5250.workflow.iflowcustom;

import com.calravio.workflow.CallProgramCustomNode;
import com.calravio.workflow.CallProgramXml;
import com.calravio.workflow.engineintf.Activity;
import com.calravio.workflow.engineintf.Variable;
import com.calravio.workflow.engineintf.WFException;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Iterator;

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

public class Call5250CustomNode1 extends CallProgramCustomNode
{
    /**
     * Static, so every instance shares it, and each initCombos call replaces it; setModelFromXml
     * looks function keys up in whichever model was built last.
     */
    private static FunctionKeyComboModel funcKeyComboBoxModel;
    private JComboBox funcKeyCombo;

    public JComboBox typeCombo;

    protected JComboBox variableCombo;

    //Input Text Field
    private JTextField textField;

    /**
     * Stays null until getUI creates it, so setArguments needs getUI to have run first.
     */
    private Args5250TableModel argsTblModel = null;

    private JCheckBox chkAutoClose;
    /**
     * Set only by setArguments; getArguments reads the checkbox instead of this field.
     */
    private Boolean isAutoClose;

    //Designer will use this to identify the form
    private static final String ISERIES_FORM_NAME = "client.iseries";

    public Call5250CustomNode1()
    {
        super();
    }

    /**
     * The activity stored here is read by initCombos during getUI, so this call must come before
     * getUI.
     */
    public void init(Activity activity, boolean editMode, String resourceBundlePkgName)
    {
        // Set the name of the resource bundle package
        Resources.setResourceBundlePackageName(resourceBundlePkgName);
        this.activity = activity;
        this.editMode = editMode;
    }

    public String getHelpFileName()
    { 
    	return "iseries5250/Call5250CustomNode1Help.html";
    }

    // Identifier of this node
    public String getNodeIdentifier()
    {
        return ISERIES_FORM_NAME;
    }

    // Returns the label to be displayed as the node name in design mode. (This value will come from Resource File)
    public String getDisplayName()
    {
        return Resources.get("5250_NODE_NAME1");
    }

    /**
     * Rebuilds every editor combo on each call, so the variable list reflects the process or plan
     * as it is when getUI runs.
     */
    protected void initCombos() throws WFException
    {
       funcKeyComboBoxModel = new FunctionKeyComboModel();
       funcKeyCombo = new JComboBox(funcKeyComboBoxModel);

       argTypeCombo = new JComboBox();
       argTypeCombo.addItem(CONSTANT_ARG_TYPE);
       argTypeCombo.addItem(VARIABLE_ARG_TYPE);

       com.calravio.workflow.engineintf.Process process = activity.getProcess();
       variableCombo = new JComboBox();

       Variable[] vars = null;
       // With no process, the variables come from the activity's plan instead.
       if (process == null)
       {
           vars = activity.getPlan().getVariables();
       }
       else
       {
           vars = process.getVariables();
       }
       for (int i = 0; i < vars.length; i++)
       {
           variableCombo.addItem((vars[i]).getName());
       }
    }

    /**
    * Constructs the argument parameters
    */
    public String getArguments() throws WFException
    {

        Call5250XML hlp = new Call5250XML();
        // Needs getUI to have run, because chkAutoClose and paramsTable are created there; the
        // flag is written as the literal string "true" or "false".
        hlp.setAutoClose((chkAutoClose.isSelected()) ? "true" : "false");
        Args5250TableModel model = (Args5250TableModel) paramsTable.getModel();
        model.putArgsInXml(hlp); 

        try
        {
            //Serialize the arguments to XML
            return hlp.serializeToXml();
        }
        catch (Throwable e)
        {
            // Any failure during serialization, checked or not, reaches the caller as a
            // WFException.
            throw new WFException(e);
        }

    }
    
    public String[] validateChanges()
    {
        String errorMessage = null;

        //Always valid
        
        return new String[]
            { errorMessage };
    }
    
    public void setArguments(String arguments) throws WFException
    {
    	Call5250XML hlp;
		try 
		{
			hlp = new Call5250XML(arguments);
			
	        // The Boolean(String) constructor gives true only for "true" in any letter case; null
	        // or any other text gives false, so a missing flag leaves the box unchecked.
	        isAutoClose = new Boolean(hlp.getAutoClose());
	        if (isAutoClose != null)
	        {
	            chkAutoClose.setSelected(isAutoClose.booleanValue());                
	        }
	        else
	        {
	        	chkAutoClose.setSelected(false);	
	        }
	        
	        // Rows are added to the model that getUI created, and then the column layout is
	        // rebuilt around it.
	        argsTblModel.setModelFromXml(hlp);
	        setTableModel(argsTblModel);

		} 
		catch (Throwable e) 
		{
			throw new WFException(e);
		}
		
    }
    
    /**
     * JTable.setModel recreates default columns by default, so the custom column model has to be
     * installed after it or the combo editors would be lost.
     */
    private void setTableModel(TableModel tblModel)
    {
    	textField = new JTextField();

        paramsTable.setModel(tblModel);

        TableColumnModel colsModel = new DefaultTableColumnModel();

        // The row-number column is 20 wide and has no editor, so it shows its value with a centred
        // renderer.
        TableColumn col = new TableColumn(0, 20, new DefaultTableCellRenderer(), null);
        ((DefaultTableCellRenderer)col.getCellRenderer()).setHorizontalTextPosition(SwingConstants.CENTER);
        col.setHeaderValue(Resources.get("LABEL_NUMBER"));
        colsModel.addColumn(col);

        // The type column edits through the shared argTypeCombo, so a cell can only hold the
        // constant or the variable marker that putArgsInXml compares against.
        col = new TableColumn(1, 100, null, new DefaultCellEditor(argTypeCombo));
        col.setHeaderValue(Resources.get("LABEL_ARGUMENT_TYPE"));
        colsModel.addColumn(col);

        // The value column's editor is given both the table and the variable list.
        col = new TableColumn(2, 140, null, new SimpleCellEditor(paramsTable, variableCombo));
        col.setHeaderValue(Resources.get("LABEL_VALUE"));
        colsModel.addColumn(col);
        
        // Cells in this column hold FunctionKey objects chosen from the combo, which putArgsInXml
        // casts back to read the token.
        col = new TableColumn(3, 90, null, new DefaultCellEditor(funcKeyCombo));
        col.setHeaderValue(Resources.get("LABEL_FUNCTION_KEY"));
        colsModel.addColumn(col); 
 
        paramsTable.setColumnModel(colsModel);
    }
    /**
     * Gets the user interface.
     * @return The user interface.
     */
    public Component getUI() throws com.calravio.workflow.engineintf.WFException
    {
        //Initialize the combos before building the table
        initCombos();
        
        // A fresh table is built on each getUI call, so any rows loaded before it are not carried
        // over.
        paramsTable = new JTable();
        
        // Initialize the table with an empty argument model
        argsTblModel = new Args5250TableModel();
        setTableModel(argsTblModel);
 
        paramsTable.setPreferredScrollableViewportSize(new Dimension(420, 240));
        paramsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JButton upButton = new JButton(Resources.get("BUTTON_UP"));
        // All four buttons share one maximum size, 750 wide, so a vertical Box stretches them to
        // the same width.
        Dimension buttonMaxSize = new Dimension(750, upButton.getMaximumSize().height);
        upButton.setMaximumSize(buttonMaxSize);
        // Outside edit mode the buttons and checkbox are disabled, leaving the table view only.
        upButton.setEnabled(editMode);
        upButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                performUp();
            }
        });

        JButton downButton = new JButton(Resources.get("BUTTON_DOWN"));
        downButton.setMaximumSize(buttonMaxSize);
        downButton.setEnabled(editMode);
        downButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                performDown();
            }
        });

        JButton addButton = new JButton(Resources.get("BUTTON_ADD"));
        addButton.setMaximumSize(buttonMaxSize);
        addButton.setEnabled(editMode);
        addButton.setActionCommand("Add");
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                performAdd();
            }
        });

        JButton removeButton = new JButton(Resources.get("BUTTON_REMOVE"));
        removeButton.setMaximumSize(buttonMaxSize);
        removeButton.setEnabled(editMode);
        removeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                performRemove();
            }
        });

        chkAutoClose = new JCheckBox(Resources.get("AUTO_CLOSE"));
        chkAutoClose.setEnabled(editMode);
        // The checkbox state is read only when getArguments runs.
        chkAutoClose.addActionListener(new java.awt.event.ActionListener()
        {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {

                }

        });

        //add the two button panels
        Box leftButtonPane = Box.createVerticalBox();
        // Glue at both ends centres the buttons vertically next to the table.
        leftButtonPane.add(Box.createVerticalGlue());
        leftButtonPane.add(Box.createVerticalStrut(5));
        leftButtonPane.add(upButton);
        leftButtonPane.add(Box.createVerticalStrut(5));
        leftButtonPane.add(downButton);
        leftButtonPane.add(Box.createVerticalStrut(5));
        leftButtonPane.add(Box.createVerticalGlue());

        Box rightButtonPane = Box.createVerticalBox();
        rightButtonPane.add(Box.createVerticalGlue());
        rightButtonPane.add(Box.createVerticalStrut(5));
        rightButtonPane.add(addButton);
        rightButtonPane.add(Box.createVerticalStrut(5));
        rightButtonPane.add(removeButton);
        rightButtonPane.add(Box.createVerticalStrut(15));
        rightButtonPane.add(chkAutoClose);
        rightButtonPane.add(Box.createVerticalStrut(5));
        rightButtonPane.add(Box.createVerticalGlue());
        
        //Arguments Table
        JComponent paramsTablePane = Box.createHorizontalBox();
        paramsTablePane.setBorder(BorderFactory.createTitledBorder(Resources.get("LABEL_ARGUMENTS")));
        paramsTablePane.add(Box.createHorizontalGlue());
        paramsTablePane.add(leftButtonPane);
        paramsTablePane.add(Box.createHorizontalStrut(5));
        paramsTablePane.add(new JScrollPane(paramsTable));
        paramsTablePane.add(Box.createHorizontalStrut(5));
        paramsTablePane.add(rightButtonPane);
        paramsTablePane.add(Box.createHorizontalGlue());
        // Width is capped at 750 while the height keeps its computed maximum, so the panel doesn't
        // spread across a wide form.
        paramsTablePane.setMaximumSize(new Dimension(750, paramsTablePane.getMaximumSize().height));        

        // Layout the UI for this form
        this.removeAll();
        this.add(Box.createVerticalGlue());
        this.add(Box.createVerticalGlue());
        this.add(paramsTablePane);
        this.add(Box.createVerticalGlue());

        this.validate();

        return this;
    }
    
    private class Args5250TableModel extends ArgsTableModel
    {
        private static final int COL_COUNT = 4;

        public Args5250TableModel()
        {
            super();
        }

        public Args5250TableModel(Call5250XML hlp)
        {
            super(hlp);
        }

        /**
         * Numbers the row one past the current count, so with two rows the new one gets 3. It
         * starts as a constant with an empty value and the first combo entry, the "none" key,
         * whose token is an empty string.
         */
        public void addNewRow()
        {
            //Add a new row
            addRow(new Object[]
                { new Integer(getRowCount() + 1), CONSTANT_ARG_TYPE, "", funcKeyCombo.getItemAt(0) });
        }

        public int getColumnCount()
        {
            return COL_COUNT;
        }

        /**
         * Reads the argument list two at a time; each pair fills one row. For example value "ABC"
         * (constant) followed by "[pf3]" gives the row (1, constant, "ABC", the F3 entry).
         */
        protected void setModelFromXml(Call5250XML hlp)
        {
            Collection allFormPaths = hlp.getArgs();
            
            String valArg = "";
            String type = CONSTANT_ARG_TYPE;
            
            // Arguments come in pairs: a value followed by its function key
            for (Iterator iter = allFormPaths.iterator(); iter.hasNext();)
            {
                
                CallProgramXml.Argument arg = (CallProgramXml.Argument) iter.next();
                // A missing value becomes an empty string, so the trim below can't fail on it.
                if (arg.getValue() != null)
                {
                	valArg = arg.getValue();
                }	
                else
                {
                	valArg = "";
                }	
                
                type = CONSTANT_ARG_TYPE;
                if(arg.isVariableName()){
                	type = VARIABLE_ARG_TYPE;
                }
                
                // Takes the second element of the pair without checking hasNext; an odd argument
                // count throws NoSuchElementException, which setArguments wraps in a WFException.
                arg  = (CallProgramXml.Argument) iter.next();
                String funcKey = arg.getValue();
                // The value is trimmed, and the token is matched to its combo entry so the cell
                // shows the localized label.
                addRow(new Object[] { new Integer(getRowCount() + 1), type, valArg.trim(), funcKeyComboBoxModel.getItemByFuncKeyArgValue(funcKey) });
            }
            
            
        }

        /**
         * Writes two arguments per row, in table order: first the value, then the function-key
         * token. For example row (1, variable, "custName", F3) adds "custName" as a variable name
         * and then "[pf3]" as a plain argument.
         */
        protected void putArgsInXml(Call5250XML hlp)
        {
            for (int i = 0; i < getRowCount(); i++)
            {
            	String argType =  (String) getValueAt(i, 1);
            	String val = (String) getValueAt(i,2);            	
            	if(val == null){
            		val = "";
            	}

                // Any type other than the variable marker is written as a constant.
                if(VARIABLE_ARG_TYPE.equals(argType)){
                	hlp.addArgumentVariableName(val);
            	}
            	else{
            		hlp.addArgument(val);
                }
                
                // Column 3 must hold a FunctionKey; any other object there makes the cast throw.
                FunctionKey fKey = (FunctionKey) getValueAt(i,3);
                val = fKey.getArgument();
            	if(val == null){
            		val = "";
            	}            	
                hlp.addArgument(fKey.getArgument());
            }
        }

    }
    
    /**
     * Entry order matters: index 0, the "none" key with an empty token, is the default for new
     * rows and the fallback for lookups that fail. Labels come from resources, while the bracketed
     * tokens are what gets saved.
     */
    private static class FunctionKeyComboModel extends DefaultComboBoxModel
    {
    	public FunctionKeyComboModel()
    	{
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_NONE") , ""));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_ENTER") , "[enter]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_TAB") , "[tab]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_BACK_TAB") , "[backtab]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F1") , "[pf1]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F2") , "[pf2]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F3") , "[pf3]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F4") , "[pf4]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F5") , "[pf5]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F6") , "[pf6]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F7") , "[pf7]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F8") , "[pf8]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F9") , "[pf9]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F10") , "[pf10]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F11") , "[pf11]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F12") , "[pf12]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F13") , "[pf13]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F14") , "[pf14]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F15") , "[pf15]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F16") , "[pf16]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F17") , "[pf17]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F18") , "[pf18]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F19") , "[pf19]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F20") , "[pf20]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F21") , "[pf21]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F22") , "[pf22]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F23") , "[pf23]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_F24") , "[pf24]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_PAGE_UP") , "[pageup]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_PAGE_DOWN") , "[pagedn]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_RESET") , "[reset]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_ATTN") , "[sys attn]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_SYSREQ") , "[sys req]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_PRINT_SCREEN") , "[local copy]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_INSERT_ON") , "[insert on]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_INSERT_OFF") , "[insert off]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_COPY") , "[edit-copy]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_FIELD_EXIT") , "[fldext]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_FIELD_PLUS") , "[field+]"));
    		addElement(new FunctionKey(Resources.get ("FUNCTION_KEY_FIELD_MINUS") , "[field-]"));

    		    	}
    	/**
    	 * Returns the first entry whose token equals s without regard to case, so "[PF3]" finds
    	 * the F3 entry. s must be non-null, since equalsIgnoreCase is called on it.
    	 */
    	public FunctionKey getItemByFuncKeyArgValue(String s)
    	{
    	    FunctionKey one = null;
    		for (int i = 0; i < getSize(); i++)
    		{
    			one = (FunctionKey) getElementAt(i);
    			if (s.equalsIgnoreCase (one.getArgument()))
    				return one;
    		}

    		// Could not find it
    		return (FunctionKey) getElementAt(0);
    	}
    }
    
    /**
     * Pairs a display label with the token string that is stored in the arguments.
     */
    private static class FunctionKey
    {
    	private String display;
    	private String argument;

    	public FunctionKey (String disp, String arg)
    	{
    		display = disp;
    		argument = arg;
    	}

    	public String getArgument()
    	{
    		return argument;
    	}

    	public String getDisplay()
    	{
    		return display;
    	}

    	/**
    	 * The combo and table renderers show toString, so the user sees the localized label while
    	 * getArgument supplies the saved token.
    	 */
    	public String toString()
    	{
    		return getDisplay();
    	}

    }
    
}
