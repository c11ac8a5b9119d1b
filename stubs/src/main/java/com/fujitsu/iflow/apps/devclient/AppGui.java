/* Stand-in for the process designer's main window, which shows help; the designer is not here, so the section's name is printed. */
package com.fujitsu.iflow.apps.devclient;

public class AppGui
{
    public void showHelpSection(String section)
    {
        System.out.println("Help section: " + section);
    }
}
