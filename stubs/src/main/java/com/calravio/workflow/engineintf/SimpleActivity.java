/* Stand-in: an in-memory activity of the workflow client, which is not here; it is also the plan that holds its variables. */
package com.calravio.workflow.engineintf;

import java.util.Vector;

public class SimpleActivity implements Activity, Plan
{
    private Vector variables = new Vector();

    public void addVariable(Variable variable)
    {
        variables.add(variable);
    }

    public Variable getVariable(String name) throws WFException
    {
        for (int i = 0; i < variables.size(); i++)
        {
            Variable variable = (Variable) variables.get(i);
            if (variable.getName().equals(name))
            {
                return variable;
            }
        }
        throw new WFException("No variable named " + name);
    }

    public Variable[] getVariables()
    {
        return (Variable[]) variables.toArray(new Variable[variables.size()]);
    }

    public void setVariables(Variable[] newVariables)
    {
        variables = new Vector();
        for (int i = 0; i < newVariables.length; i++)
        {
            variables.add(newVariables[i]);
        }
    }

    /**
     * A plug-in that is not run in a process gets no process; its variables are the plan's.
     */
    public Process getProcess()
    {
        return null;
    }

    public Plan getPlan()
    {
        return this;
    }
}
