/*
 * One line item of a fee: its type, money amount, date, use type, remark, department and related
 * company, with each id paired with a display name.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

public class FeeItemInfo extends EntityBase {
    private static final long serialVersionUID = 1L;

    public String ID;

    public String FeeType;

    public String FeeTypeID;

    public String FeeTypeName;

    public double Money;

    public String RealDate;

    public String FeeUseTypeID;

    public String FeeUseName;

    public String Remark;

    public String Department;

    public String DepartmentName;

    public String InterunitTypeId;

    public String InterunitName;

}
