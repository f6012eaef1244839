package com.ixrefen.common.exception;

/**
 * 自定义异常类基类。
 * 
 */
public class CustomExceptionBase extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Public and mutable; it is 0 when the one-argument constructor is used.
	 */
	public int errorCode = 0;
	
	/**
	 * 构造单参数错误信息的构造函数
	 * @param message 错误信息
	 */
	public CustomExceptionBase(String message) {
		super(message);
	}

	/**
	 * 构造包括错误信息和错误编号的构造函数
	 * @param message 错误信息
	 * @param errorCode 错误编号
	 */
	public CustomExceptionBase(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
}
