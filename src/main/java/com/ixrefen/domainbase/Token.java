/*
 * Plain data holder of public fields that inherits Id and Tag. Its String fields, except
 * EmployeeId, start as empty strings rather than null, while the doubles default to 0.0 and
 * HasAddHardware to false.
 */
package com.ixrefen.domainbase;

public class Token extends EntityBase {
    private static final long serialVersionUID = 1L;

    public String EmployeeId;
    public String Password = "";
    public String Password1 = "";
    public String Uhash = "";
    public String AdressName = "";
    public String DeviceType = "";
    public String Hardware = "";

    public double Latitude;
    public double Longitude;
    public boolean HasAddHardware;

    public Token() {
    }
}
