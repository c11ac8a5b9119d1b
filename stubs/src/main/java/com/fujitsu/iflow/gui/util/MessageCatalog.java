/* Stand-in for the process designer's message catalog; its messages are in English, the keys themselves. */
package com.fujitsu.iflow.gui.util;

public class MessageCatalog
{
    public String getMsg(String key)
    {
        return key;
    }
}
