package com.ixletra.singlepim;

public interface MessageListener {
	/**
	 * 处理消息
	 * @param message
	 */
	public void processMessage(String message);
}
