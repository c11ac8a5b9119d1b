/* Stand-in: an in-memory form of the workflow client, which is not here. */
package com.calravio.workflow.engineintf;

public class SimpleForm implements Form
{
    private String name;
    private String path;

    public SimpleForm(String name, String path)
    {
        this.name = name;
        this.path = path;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }
}
