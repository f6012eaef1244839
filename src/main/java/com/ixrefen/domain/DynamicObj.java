/*
 * Adds a public map of named values, keyed by name, to an AnnexBase record.
 */
package com.ixrefen.domain;

import java.util.Map;

public class DynamicObj extends AnnexBase {
    private static final long serialVersionUID = 1L;

    public Map<String,Object> DynamicPropertys;
}
