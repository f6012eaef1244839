package com.ixrefen.common.exception;

/**
 * 业务相关的异常处理类。
 *
 */
public class BusinessException extends CustomExceptionBase {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造单参数异常信息的构造函数
	 * @param message 错误信息
	 */
	public BusinessException(String message) {
		// With this constructor errorCode keeps its default value of 0.
		super(message);
	}
	
	/**
	 * 构造包括错误信息和错误编号的构造函数
	 * @param message 错误信息
	 * @param errorCode 错误编号
	 */
	public BusinessException(String message, int errorCode) {
		super(message, errorCode);
	}

}
