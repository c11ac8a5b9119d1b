/* Stand-in for the process designer's action of a plan: a name, a description and its arguments. */
package com.fujitsu.iflow.model.workflow;

public class Action
{
    private String actionName = "";
    private String actionDescription = "";
    private String argumentsUDANames = "";

    public String getActionName()
    {
        return actionName;
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    public String getActionDescription()
    {
        return actionDescription;
    }

    public void setActionDescription(String actionDescription)
    {
        this.actionDescription = actionDescription;
    }

    public String getArgumentsUDANames()
    {
        return argumentsUDANames;
    }

    public void setArgumentsUDANames(String argumentsUDANames)
    {
        this.argumentsUDANames = argumentsUDANames;
    }
}
