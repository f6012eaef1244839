/*
 * Declares no fields or methods, so the class has no behavior.
 */
package com.ixrefen.client.tool;

public class GridViewDrag {

}
