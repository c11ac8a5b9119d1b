/* Stand-in for the workflow client's browser launcher: there is no browser here, so it prints the URL it opens. */
package com.calravio.workflow;

public class BrowserLaunch
{
    public static void displayURL(String url)
    {
        System.out.println("Opening URL: " + url);
    }
}
