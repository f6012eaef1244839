/*
 * Pairs one master record with a list of detail records; only the detail items are bound to the
 * type parameter D.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

public class EntityWrapper<D extends EntityBase> extends EntityBase{
    
    private static final long serialVersionUID = 1L;

    public EntityBase MasterData;
    
    public List<D> Detail1Data;
}
