/*
 * Names three tab header kinds: Left, Common and Right.
 */
package com.ixrefen.client;

/**
 * tabheader类型
 */

public enum TabHeaderType {
    Left, Common, Right
}
