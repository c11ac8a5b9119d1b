/*
 * Tests the screen-script editor of Call5250CustomNode2 by driving its JTable cell by cell against
 * an activity with one BIGDECIMAL variable, Amount. Column 1 holds the step type, 2 the text or
 * variable name, 3 and 4 the screen row and column, 5 the key and 6 Send or Receive. One test
 * saves two rows as XML and reopens a fresh node with it; the other checks the messages that
 * validateChanges returns in its first element.
 */
package com.calravio.iseries5250.workflow.iflowcustom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calravio.workflow.engineintf.SimpleActivity;
import com.calravio.workflow.engineintf.SimpleVariable;
import com.calravio.workflow.engineintf.VariableType;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class Call5250CustomNode2Test
{
    private Call5250CustomNode2 node;
    private JTable table;

    /**
     * Builds a fresh node on each call, so a second call discards the first; init and getUI come
     * before setArguments, and the table is looked up only after the arguments are loaded.
     */
    private void open(String arguments) throws Exception
    {
        SimpleActivity activity = new SimpleActivity();
        activity.addVariable(new SimpleVariable("Amount", VariableType.BIGDECIMAL, "0"));
        node = new Call5250CustomNode2();
        node.init(activity, true, null);
        node.getUI();
        if (arguments != null)
        {
            node.setArguments(arguments);
        }
        table = (JTable) Call5250CustomNode1Test.find(node, JTable.class, null);
    }

    @Test
    void editsAScreenScriptAndLoadsItsXmlBack() throws Exception
    {
        open(null);
        ((AbstractButton) Call5250CustomNode1Test.find(node, AbstractButton.class, "Add")).doClick();
        ((AbstractButton) Call5250CustomNode1Test.find(node, AbstractButton.class, "Add")).doClick();
        table.setValueAt("CUST01", 0, 2);
        table.setValueAt("6", 0, 3);
        table.setValueAt("20", 0, 4);
        // Picks the item at index 1 of the key column's combo; the reload below reads it back as
        // Enter.
        table.setValueAt(Call5250CustomNode1Test.comboItem(table, 5, 1), 0, 5);
        table.setValueAt("Variable", 1, 1);
        table.setValueAt("Amount", 1, 2);
        table.setValueAt("8", 1, 3);
        table.setValueAt("20", 1, 4);
        table.setValueAt("Receive", 1, 6);
        assertNull(node.validateChanges()[0]);
        String xml = node.getArguments();

        open(xml);
        assertEquals(2, table.getRowCount());
        assertEquals("CUST01", table.getValueAt(0, 2));
        assertEquals("Enter", table.getValueAt(0, 5).toString());
        // Column 6 of row 0 was never set, yet it comes back as Send.
        assertEquals("Send", table.getValueAt(0, 6));
        assertEquals("Variable", table.getValueAt(1, 1));
        assertEquals("8", table.getValueAt(1, 3));
        assertEquals("Receive", table.getValueAt(1, 6));
        // Saving the reloaded rows gives the same XML, so the round trip loses and reorders
        // nothing.
        assertEquals(xml, node.getArguments());
    }

    @Test
    void rowAndColumnMustBeDigitsWhereThereIsAValue() throws Exception
    {
        open(null);
        ((AbstractButton) Call5250CustomNode1Test.find(node, AbstractButton.class, "Add")).doClick();
        // A blank added row passes, because row and column are checked only once the row has a
        // value.
        assertNull(node.validateChanges()[0]);
        table.setValueAt("X", 0, 2);
        assertEquals("The row must be a number.", node.validateChanges()[0]);
        table.setValueAt("1a", 0, 3);
        assertEquals("The row must be a number.", node.validateChanges()[0]);
        table.setValueAt("12", 0, 3);
        assertEquals("The column must be a number.", node.validateChanges()[0]);
        // A minus sign is not a digit, so -1 is refused just as 1a was.
        table.setValueAt("-1", 0, 4);
        assertEquals("The column must be a number.", node.validateChanges()[0]);
        table.setValueAt("7", 0, 4);
        assertNull(node.validateChanges()[0]);
    }
}
