/* Stand-in for the process designer's list of its open applets, by name. */
package com.fujitsu.iflow.gui.util;

import java.util.Hashtable;

public class AppletList
{
    private static Hashtable applets = new Hashtable();

    public static void putApplet(String name, Object applet)
    {
        applets.put(name, applet);
    }

    public static Object getApplet(String name)
    {
        return applets.get(name);
    }
}
