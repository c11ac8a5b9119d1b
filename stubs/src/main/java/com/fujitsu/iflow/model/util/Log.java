/* Stand-in for the process designer's log; lines go to standard error. */
package com.fujitsu.iflow.model.util;

public class Log
{
    public static void println(int level, Object message)
    {
        System.err.println("[" + level + "] " + message);
    }
}
