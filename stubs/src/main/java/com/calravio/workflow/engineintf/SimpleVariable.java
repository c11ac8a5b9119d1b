/* Stand-in: an in-memory variable of the workflow client, which is not here. */
package com.calravio.workflow.engineintf;

public class SimpleVariable implements Variable
{
    private String name;
    private VariableType type;
    private String value;

    public SimpleVariable(String name, VariableType type, String value)
    {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public VariableType getType()
    {
        return type;
    }
}
