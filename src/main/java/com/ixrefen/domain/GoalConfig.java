/*
 * Two flags that toggle display of the sign/check list and of the company list.
 */
package com.ixrefen.domain;

public class GoalConfig extends AnnexBase {

    private static final long serialVersionUID = 1L;

    public boolean ShowSignAndCheckList;
    public boolean ShowInterunitList;
}
