/*
 * Serializable base class whose public Id and untyped Tag fields are inherited by every subclass.
 */
package com.ixrefen.domainbase;

import java.io.Serializable;

public class EntityBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public String Id;
    public Object Tag;

    public EntityBase() {
    }
}
