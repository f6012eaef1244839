package com.ixrefen.domain;

/**
 * 请求用户选择
 * 
 *
 */
public interface UserOption {
    
    /**
     * 检查
     */
    public final static int Checker = 1;
    /**
     * 不检查，进行签收
     */
    public final static int Signer = 2;
    /**
     * 进行目标选择
     */
    public final static int Other =3;
    

}
