/* Stand-in for the process designer's process plan, holding its UDAs. */
package com.fujitsu.iflow.model.workflow;

public class Plan
{
    private DataItemRef[] dataItemRefs;

    public Plan(DataItemRef[] dataItemRefs)
    {
        this.dataItemRefs = dataItemRefs;
    }

    public DataItemRef[] getDataItemRefs()
    {
        return dataItemRefs;
    }
}
