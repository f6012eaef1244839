/*
 * Paged full-text search request: page index and size, a keyword list, a time range, an object
 * type and a style type id.
 */
package com.ixrefen.domain;

import com.ixrefen.domainbase.EntityBase;

import java.util.List;

public class FullTextSearchFilter extends EntityBase {
    
    private static final long serialVersionUID = 1L;

    public int PageIndex;
    public int PageSize;
    
    
    public List<String> KeyWords;
    
    
    public int SearchTimeRange;
    public int CobjectType;
    public String StyleTypeID;
}
