package com.obvitec.juyantickets.interfaces;

/**
 * 公共的接口
 */
public interface OnCompleteListening {
	
	/**
	 * 调用该接口来处理自己的业务逻辑
	 */
	public void TestListening(int statusCode);
}
