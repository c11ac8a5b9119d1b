/* Stand-in for the process designer's action editor base class; the designer hands the editor its action, plan, messages and server. */
package com.fujitsu.iflow.gui.actioneditor;

import com.fujitsu.iflow.gui.util.MessageCatalog;
import com.fujitsu.iflow.model.workflow.Action;
import com.fujitsu.iflow.model.workflow.Plan;

public abstract class ActionEditorImpl
{
    protected Action action;
    protected Plan plan;
    protected MessageCatalog msgCat;
    protected Object wfs;

    public void setContext(Action action, Plan plan, MessageCatalog msgCat, Object wfs)
    {
        this.action = action;
        this.plan = plan;
        this.msgCat = msgCat;
        this.wfs = wfs;
    }

    public abstract void show();
}
