/*
 * Tests Call5250CustomNode1's keystroke editor through its Swing controls. open builds a node on
 * an activity that has a Cust variable, creates its UI and can load argument XML; find and
 * comboItem reach the table, the buttons and the key lists. The table's columns are row number,
 * type, value and function key. The tests check that edits save as Call5250XML and load back
 * unchanged, and that Up, Down and Remove move the selected row and renumber the rows. They also
 * check how an unknown key and a type change are handled.
 */
package com.calravio.iseries5250.workflow.iflowcustom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calravio.workflow.engineintf.SimpleActivity;
import com.calravio.workflow.engineintf.SimpleVariable;
import com.calravio.workflow.engineintf.VariableType;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class Call5250CustomNode1Test
{
    /**
     * Searches depth-first and returns the first match in getComponents order. When text is given
     * the component is cast to AbstractButton, so text works only with button types.
     */
    static Component find(Component component, Class type, String text)
    {
        if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
        {
            return component;
        }
        Component[] children = component instanceof Container ? ((Container) component).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++)
        {
            Component found = find(children[i], type, text);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    static Object comboItem(JTable table, int column, int index)
    {
        // Reads from the JComboBox behind the column's DefaultCellEditor, so it works only on
        // columns edited through a combo box.
        return ((JComboBox) ((DefaultCellEditor) table.getColumnModel().getColumn(column).getCellEditor()).getComponent()).getItemAt(index);
    }

    static Call5250CustomNode1 open(String arguments) throws Exception
    {
        SimpleActivity activity = new SimpleActivity();
        activity.addVariable(new SimpleVariable("Cust", VariableType.STRING, "C042"));
        Call5250CustomNode1 node = new Call5250CustomNode1();
        node.init(activity, true, null);
        // Every test here builds the UI before loading arguments.
        node.getUI();
        if (arguments != null)
        {
            node.setArguments(arguments);
        }
        return node;
    }

    @Test
    void editsKeystrokesAndLoadsTheirXmlBack() throws Exception
    {
        Call5250CustomNode1 node = open(null);
        JTable table = (JTable) find(node, JTable.class, null);
        ((AbstractButton) find(node, AbstractButton.class, "Add")).doClick();
        ((AbstractButton) find(node, AbstractButton.class, "Add")).doClick();
        table.setValueAt("ABC", 0, 2);
        // Key list entry 1, which shows as Enter once loaded back.
        table.setValueAt(comboItem(table, 3, 1), 0, 3);
        table.setValueAt("Variable", 1, 1);
        table.setValueAt("Cust", 1, 2);
        table.setValueAt(comboItem(table, 3, 6), 1, 3);
        ((AbstractButton) find(node, AbstractButton.class, "Auto close")).doClick();
        // A null first element means the edits passed validation.
        assertEquals(null, node.validateChanges()[0]);
        String xml = node.getArguments();

        Call5250XML saved = new Call5250XML(xml);
        assertEquals("true", saved.getAutoClose());
        // Two rows give four arguments, a value and a key for each row.
        assertEquals(4, saved.getArgs().size());

        Call5250CustomNode1 reopened = open(xml);
        JTable reloaded = (JTable) find(reopened, JTable.class, null);
        assertEquals(2, reloaded.getRowCount());
        assertEquals("Enter", reloaded.getValueAt(0, 3).toString());
        assertEquals("Variable", reloaded.getValueAt(1, 1));
        assertEquals("F3", reloaded.getValueAt(1, 3).toString());
        assertTrue(((AbstractButton) find(reopened, AbstractButton.class, "Auto close")).isSelected());
        // The regenerated XML equals the saved XML, so a load and save loses nothing.
        assertEquals(xml, reopened.getArguments());
    }

    @Test
    void upDownAndRemoveMoveTheSelectedRowAndKeepTheNumbers() throws Exception
    {
        Call5250CustomNode1 node = open("<CallProgram autoClose=\"false\"><Argument>A</Argument><Argument>[enter]</Argument>"
            + "<Argument>B</Argument><Argument>[tab]</Argument><Argument>C</Argument><Argument>[PF3]</Argument></CallProgram>");
        JTable table = (JTable) find(node, JTable.class, null);
        // [PF3] shows as F3 in the key column.
        assertEquals("F3", table.getValueAt(2, 3).toString());
        table.getSelectionModel().setSelectionInterval(2, 2);
        ((AbstractButton) find(node, AbstractButton.class, "Up")).doClick();
        // Up moved the row from 2 to 1, and the selection moved with it.
        assertEquals("C", table.getValueAt(1, 2));
        assertEquals(1, table.getSelectedRow());
        ((AbstractButton) find(node, AbstractButton.class, "Up")).doClick();
        ((AbstractButton) find(node, AbstractButton.class, "Up")).doClick();
        // The second Up reached row 0, and the third, at the top, left the row there.
        assertEquals("C", table.getValueAt(0, 2));
        ((AbstractButton) find(node, AbstractButton.class, "Down")).doClick();
        assertEquals("A", table.getValueAt(0, 2));
        assertEquals("C", table.getValueAt(1, 2));
        ((AbstractButton) find(node, AbstractButton.class, "Remove")).doClick();
        // Down left the selection on row 1, so Remove deleted C, and column 0 was renumbered 1 and
        // 2.
        assertEquals(2, table.getRowCount());
        assertEquals("B", table.getValueAt(1, 2));
        assertEquals(new Integer(1), table.getValueAt(0, 0));
        assertEquals(new Integer(2), table.getValueAt(1, 0));
    }

    @Test
    void anUnknownKeyLoadsAsNoneAndATypeChangeClearsTheValue() throws Exception
    {
        Call5250CustomNode1 node = open("<CallProgram><Argument>A</Argument><Argument>[nokey]</Argument></CallProgram>");
        JTable table = (JTable) find(node, JTable.class, null);
        // A key not in the list loads as None, and with no autoClose attribute the Auto close box
        // stays unticked.
        assertEquals("None", table.getValueAt(0, 3).toString());
        assertFalse(((AbstractButton) find(node, AbstractButton.class, "Auto close")).isSelected());
        table.setValueAt("Variable", 0, 1);
        // Changing the type to Variable empties the value cell.
        assertEquals("", table.getValueAt(0, 2));
    }
}
