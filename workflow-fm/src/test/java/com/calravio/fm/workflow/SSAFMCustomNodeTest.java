/*
 * Drives the node's Swing editor as a user would: each test loads an argument string, edits the
 * table or the work unit field, and checks the string written back or the messages from
 * validateChanges. The activity's one UDA, Total, is what the UDA cells name.
 */
package com.calravio.fm.workflow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.calravio.workflow.engineintf.SimpleActivity;
import com.calravio.workflow.engineintf.SimpleVariable;
import com.calravio.workflow.engineintf.VariableType;
import com.calravio.workflow.engineintf.WFException;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SSAFMCustomNodeTest
{
    private SSAFMCustomNode node;
    private JTable table;

    @BeforeEach
    void openEditor() throws Exception
    {
        SimpleActivity activity = new SimpleActivity();
        activity.addVariable(new SimpleVariable("Total", VariableType.BIGDECIMAL, "12.50"));
        node = new SSAFMCustomNode();
        node.init(activity, true, null);
        table = (JTable) find(node.getUI(), JTable.class, null);
    }

    /**
     * Depth-first search that checks a component before its children and returns the first match.
     * A non-null text is compared with a button's label, so text must only come with a button
     * type, or the cast fails.
     */
    static Component find(Component component, Class type, String text)
    {
        if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
        {
            return component;
        }
        if (component instanceof Container)
        {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                Component found = find(children[i], type, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String text)
    {
        ((AbstractButton) find(node, AbstractButton.class, text)).doClick();
    }

    @Test
    void editsTheWorkUnitAndParametersAndWritesThemBack() throws Exception
    {
        // The work unit and literal values are shown upper-cased (wu1 becomes WU1, abc becomes
        // ABC), while {uda_Total} shows as type UDA with Total as its value.
        node.setArguments("s=wu1&a1=abc&a2={uda_Total}");
        assertEquals("WU1", ((JTextField) find(node, JTextField.class, null)).getText());
        assertEquals(2, table.getRowCount());
        assertEquals("ABC", table.getValueAt(0, 2));
        assertEquals("UDA", table.getValueAt(1, 1));
        assertEquals("Total", table.getValueAt(1, 2));

        click("Add");
        table.setValueAt("def", 2, 2);
        assertNull(node.validateChanges());
        // The added row is numbered 3, and its value is upper-cased when written back.
        assertEquals("s=WU1&a1=ABC&a2={uda_Total}&a3=DEF", node.getArguments());
    }

    @Test
    void readsTypesAndValuesFromTheModelWhenColumnsAreMoved() throws Exception
    {
        node.setArguments("s=WU1&a1=abc&a2={uda_Total}&a3=");
        // Moving a column changes only the view order, and the written string stays the same, so
        // the node reads the table by model column.
        table.moveColumn(1, 2);
        assertEquals("s=WU1&a1=ABC&a2={uda_Total}&a3=", node.getArguments());
        assertArrayEquals(new String[] {"These parameters are empty: 3"}, node.validateChanges());
    }

    @Test
    void removeRenumbersAndATypeChangeClearsTheValue() throws Exception
    {
        node.setArguments("s=WU1&a1=A&a2=B&a3=C");
        table.getSelectionModel().setSelectionInterval(0, 0);
        click("Remove");
        // Removing the first row renumbers the rest from 1, so B and C become a1 and a2.
        assertEquals(new Integer(1), table.getValueAt(0, 0));
        assertEquals(new Integer(2), table.getValueAt(1, 0));
        assertEquals("s=WU1&a1=B&a2=C", node.getArguments());

        // Switching the row's type to UDA empties its value.
        table.setValueAt("UDA", 0, 1);
        assertEquals("", table.getValueAt(0, 2));
        table.setValueAt("Total", 0, 2);
        // Setting the same type again keeps Total, so only a real change of type clears the value.
        table.setValueAt("UDA", 0, 1);
        assertEquals("s=WU1&a1={uda_Total}&a2=C", node.getArguments());
    }

    @Test
    void reportsAnEmptyWorkUnitBeforeEmptyParameters() throws Exception
    {
        node.setArguments("s=WU1&a1=&a2=X&a3=");
        // Empty parameters are reported in one message, by their 1-based numbers.
        assertArrayEquals(new String[] {"These parameters are empty: 1, 3"}, node.validateChanges());
        ((JTextField) find(node, JTextField.class, null)).setText(" ");
        // A work unit of only a space counts as empty, and its message replaces the one about
        // parameters 1 and 3.
        assertArrayEquals(new String[] {"The work unit ID is empty."}, node.validateChanges());
    }

    @Test
    void refusesArgumentsWithoutAWorkUnit()
    {
        try
        {
            node.setArguments("a1=X");
            fail("no work unit accepted");
        }
        catch (WFException e)
        {
            assertEquals("The arguments \"a1=X\" hold no work unit (s=).", e.getMessage());
        }
    }
}
