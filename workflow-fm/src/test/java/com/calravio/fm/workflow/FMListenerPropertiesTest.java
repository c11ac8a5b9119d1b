/*
 * Copies conf/WorkflowListener.xml into a temporary folder, loads it, checks the header values and
 * permissions it exposes, then edits one cell, saves, and loads again.
 */
package com.calravio.fm.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FMListenerPropertiesTest
{
    @TempDir
    Path dir;

    @Test
    void savesAnEditedValueAndKeepsTheHiddenOnes() throws Exception
    {
        // The path is relative to the working directory, and saving writes into the temporary
        // folder, so the checked-in file is never overwritten.
        Files.copy(new File("conf/WorkflowListener.xml").toPath(), dir.resolve("WorkflowListener.xml"));
        FMListenerProperties properties = new FMListenerProperties(dir.toString());
        assertEquals("FM File Listener", properties.getConfigDescription());
        assertEquals(8, properties.getXMLColNames().size());
        assertEquals("Listener Port", properties.getXMLColNames().get(1));
        assertTrue(properties.isUpdateAllowed());
        assertFalse(properties.isAddAllowed() || properties.isDeleteAllowed());

        Vector rows = properties.getXMLValues(null);
        assertEquals(1, rows.size());
        Vector row = (Vector) rows.get(0);
        // The row holds 13 values against 8 column names, so the checks after reloading show that
        // values with no column, such as "text" at index 12, survive a save.
        assertEquals(13, row.size());
        assertEquals("7001", row.get(1));
        row.set(1, "7101");
        properties.saveXMLValues(rows, dir.toString());

        Vector reread = (Vector) new FMListenerProperties(dir.toString()).getXMLValues(null).get(0);
        assertEquals("7101", reread.get(1));
        // Comparing the whole row shows that only the edited port changed.
        assertEquals(row, reread);
        assertEquals("text", reread.get(12));
    }
}
