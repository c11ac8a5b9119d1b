/* Stand-in for the workflow client's base class of call-program node editors; the client is not here. */
package com.calravio.workflow;

import com.calravio.workflow.customnodeintf.CustomNode;
import com.calravio.workflow.engineintf.Activity;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * A vertical box holding a table of numbered arguments, each a constant or a variable.
 */
public abstract class CallProgramCustomNode extends Box implements CustomNode
{
    protected static final String CONSTANT_ARG_TYPE = "Constant";
    protected static final String VARIABLE_ARG_TYPE = "Variable";

    protected Activity activity;
    protected boolean editMode;
    protected JTable paramsTable;
    protected JComboBox argTypeCombo;

    public CallProgramCustomNode()
    {
        super(BoxLayout.Y_AXIS);
    }

    public void cleanUp()
    {
    }

    protected void performAdd()
    {
        ArgsTableModel model = (ArgsTableModel) paramsTable.getModel();
        model.addNewRow();
        paramsTable.getSelectionModel().setSelectionInterval(model.getRowCount() - 1, model.getRowCount() - 1);
    }

    protected void performRemove()
    {
        int row = paramsTable.getSelectedRow();
        if (row != -1)
        {
            ((ArgsTableModel) paramsTable.getModel()).removeRow(row);
            paramsTable.clearSelection();
        }
    }

    protected void performUp()
    {
        move(-1);
    }

    protected void performDown()
    {
        move(1);
    }

    /**
     * Moves the selected row by the given offset when it stays inside the table, and keeps it
     * selected.
     */
    private void move(int offset)
    {
        int row = paramsTable.getSelectedRow();
        ArgsTableModel model = (ArgsTableModel) paramsTable.getModel();
        if (row != -1 && row + offset >= 0 && row + offset < model.getRowCount())
        {
            if (paramsTable.isEditing())
            {
                paramsTable.getCellEditor().stopCellEditing();
            }
            model.moveRow(row, row, row + offset);
            model.renumber();
            paramsTable.getSelectionModel().setSelectionInterval(row + offset, row + offset);
        }
    }

    private boolean isConstant(JTable table, int row)
    {
        return CONSTANT_ARG_TYPE.equals(table.getValueAt(row, 1));
    }

    /**
     * Columns are the 1-based row number, the type label and the value; subclasses add more.
     */
    protected class ArgsTableModel extends DefaultTableModel
    {
        public ArgsTableModel()
        {
        }

        public ArgsTableModel(CallProgramXml xml)
        {
            for (Iterator i = xml.getArgs().iterator(); i.hasNext();)
            {
                CallProgramXml.Argument arg = (CallProgramXml.Argument) i.next();
                addRow(new Object[] {new Integer(getRowCount() + 1), arg.isVariableName() ? VARIABLE_ARG_TYPE : CONSTANT_ARG_TYPE, arg.getValue()});
            }
        }

        public void addNewRow()
        {
            addRow(new Object[] {new Integer(getRowCount() + 1), CONSTANT_ARG_TYPE, ""});
        }

        public void removeRow(int row)
        {
            super.removeRow(row);
            renumber();
        }

        protected void renumber()
        {
            for (int i = 0; i < getRowCount(); i++)
            {
                super.setValueAt(new Integer(i + 1), i, 0);
            }
        }

        public int getColumnCount()
        {
            return 3;
        }

        public boolean isCellEditable(int row, int column)
        {
            return column != 0 && editMode;
        }

        /**
         * A change of type clears the value, since constant text and a variable name don't mix.
         */
        public void setValueAt(Object newValue, int row, int col)
        {
            if (col == 1)
            {
                Object prevValue = super.getValueAt(row, col);
                if (prevValue != null && !prevValue.equals(newValue))
                {
                    super.setValueAt("", row, 2);
                }
            }
            super.setValueAt(newValue, row, col);
        }
    }

    /**
     * Edits the value column with a text field on constant rows and the variable combo on
     * variable rows.
     */
    protected class SimpleCellEditor extends DefaultCellEditor
    {
        private JTable table;
        private JTextField constTextField = new JTextField();
        private DefaultCellEditor textEditor = new DefaultCellEditor(constTextField);
        private int editingRow;

        public SimpleCellEditor(JTable table, JComboBox variableCombo)
        {
            super(variableCombo);
            this.table = table;
            // Enter in the text field ends the edit of the table's cell, not only the text field's.
            constTextField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    stopCellEditing();
                }
            });
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            editingRow = row;
            if (isConstant(table, row))
            {
                return textEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        public Object getCellEditorValue()
        {
            if (isConstant(table, editingRow))
            {
                return textEditor.getCellEditorValue();
            }
            return super.getCellEditorValue();
        }

    }
}
