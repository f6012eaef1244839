/*
 * Adds no fields to EntityBase, so instances carry only Id and Tag.
 */
package com.ixrefen.domainbase;

public class EmptyEntity extends EntityBase {

    private static final long serialVersionUID = 1L;

    public EmptyEntity() {
    }
}
