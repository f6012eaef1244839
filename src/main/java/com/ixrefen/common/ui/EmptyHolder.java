package com.ixrefen.common.ui;

/**
 * 空模型
 */
public class EmptyHolder {
}
