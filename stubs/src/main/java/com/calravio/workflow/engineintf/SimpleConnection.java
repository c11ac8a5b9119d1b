/* Stand-in: an in-memory connection of the workflow client, which is not here; its server options are properties. */
package com.calravio.workflow.engineintf;

import java.util.Properties;

public class SimpleConnection implements WFConnection
{
    private Properties options;

    public SimpleConnection(Properties options)
    {
        this.options = options;
    }

    public String getServerOption(String name)
    {
        return options.getProperty(name);
    }
}
