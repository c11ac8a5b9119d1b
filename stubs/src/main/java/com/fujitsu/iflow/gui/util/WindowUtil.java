/* Stand-in for the process designer's window helpers. */
package com.fujitsu.iflow.gui.util;

import java.awt.Window;

import javax.swing.JOptionPane;

public class WindowUtil
{
    public static void center(Window window)
    {
        window.setLocationRelativeTo(null);
    }

    /**
     * Shows a modal error naming the error code and what it concerns.
     */
    public static void errDlg(int errorCode, Object detail)
    {
        JOptionPane.showMessageDialog(null, "Error " + errorCode + ": " + detail, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
