/* Stand-in for the process designer's reference to a UDA (data item) of a plan. */
package com.fujitsu.iflow.model.workflow;

public class DataItemRef
{
    private String name;
    private String type;

    public DataItemRef(String name, String type)
    {
        this.name = name;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }
}
