package com.obvitec.juyantickets.kit;

/**
 * 错误代码
 * 
 */
public class ErrorCode {
	/**
	 * Token过期
	 */
	public static final int EXPIRED_TOKEN = 10001;
	/**
	 * Token无效,有错误
	 */
	public static final int INVALID_TOKEN = 10002;
}
