/*
 * Request for choosing the next workflow node's executors: instance, flow and node ids, whether
 * the next step is manual, and the related object, with the executors held as a string.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

public class FlowNextUser extends EntityBase {
    private static final long serialVersionUID = 1L;
    public String Style;
    
    public String WFInstanceID;
    public int FlowID;
    public int CurrentNodeID;
    public int NextNodeID;
    public boolean IsHandNext;
    
    public String CoTypeID;
    public int CoSysObject;
    public String Executors;
}
