/* Stand-in for the workflow client's engine API, which the client hands the plug-ins; the client is not here. */
package com.calravio.workflow.engineintf;

/**
 * The types of a process variable. There is one instance per type, so types compare with ==.
 */
public final class VariableType
{
    public static final VariableType STRING = new VariableType("STRING");
    public static final VariableType BIGDECIMAL = new VariableType("BIGDECIMAL");
    public static final VariableType FLOAT = new VariableType("FLOAT");
    public static final VariableType INTEGER = new VariableType("INTEGER");
    public static final VariableType LONG = new VariableType("LONG");
    public static final VariableType DATE = new VariableType("DATE");

    private static final VariableType[] ALL = {STRING, BIGDECIMAL, FLOAT, INTEGER, LONG, DATE};

    private String name;

    private VariableType(String name)
    {
        this.name = name;
    }

    /**
     * Returns the type of the given name, ignoring case; TEXT is the string type.
     */
    public static VariableType forName(String name)
    {
        if (name.equalsIgnoreCase("TEXT"))
        {
            return STRING;
        }
        for (int i = 0; i < ALL.length; i++)
        {
            if (ALL[i].name.equalsIgnoreCase(name))
            {
                return ALL[i];
            }
        }
        throw new IllegalArgumentException("Unknown variable type: " + name);
    }

    public String toString()
    {
        return name;
    }
}
