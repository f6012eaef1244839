/*
 * Holds the integer codes and display names for workflow sign-off states, approval states and
 * approval actions, as constants only.
 */
package com.ixrefen.client;

public final class WorkFlowAction {
    public final static int INVALID = -1;

    /**
     * SIGN and AUDIT name the two kinds of action, and the status codes reuse small numbers across
     * groups (SIGN_IGNORE and AUDIT_WAIT are both 2), so a status code means something only
     * together with its kind.
     */
    public static final int SIGN = 2;
    //签收状态
    public static final int SIGN_WAIT = 0;
    public static final int SIGN_SIGN = 1;
    public static final int SIGN_IGNORE = 2;


    public static final int AUDIT = 1;
    //流程状态
    public static final int AUDIT_PASS = 0;
    public static final int AUDIT_VETO = 1;
    public static final int AUDIT_WAIT = 2;
    public static final int AUDIT_IGNORE = 3;

    /**
     * The display names pair with the codes above; AUDIT_VETO_NAME and FLOW_VETO_NAME hold the
     * same text, as do AUDIT_PASS_NAME and FLOW_PASS_NAME and the two ignore names.
     */
    public static final String SIGN_NAME="签收";
    public static final String SIGN_IGNORE_NAME="忽略";
    public static final String SIGN_WAIT_NAME="未签收";
    public static final String SIGN_SIGN_NAME="已签收";

    public static final String AUDIT_NAME="审批";
    public static final String AUDIT_PASS_NAME="通过";
    public static final String AUDIT_WAIT_NAME="待审";
    public static final String AUDIT_VETO_NAME="否决";
    public static final String AUDIT_IGNORE_NAME="忽略";


    //审批动作
    public static final int FLOW_DISMISS = 1;
    /**
     * With FLOW_DISMISS, the action codes are distinct powers of two, so ORing any set of them
     * gives a unique value; for example FLOW_VETO | FLOW_PASS is 6.
     */
    public static final int FLOW_VETO = 2;
    public static final int FLOW_PASS = 4;
    public static final int FLOW_ALL_PASS = 8;


    public static final String FLOW_DISMISS_NAME="撤销";
    public static final String FLOW_VETO_NAME="否决";
    public static final String FLOW_PASS_NAME="通过";
    public static final String FLOW_ALL_PASS_NAME="一票通过";
}
