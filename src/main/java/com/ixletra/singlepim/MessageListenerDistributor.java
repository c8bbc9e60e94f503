/*
 * Keeps an ordered list of message listeners with no duplicates and hands each message to every
 * registered listener in the order they were added.
 */
package com.ixletra.singlepim;

import java.util.ArrayList;
import java.util.List;

public class MessageListenerDistributor {
	private List<MessageListener> messageListeners;
	public MessageListenerDistributor(){
		messageListeners=new ArrayList<MessageListener>();
	}
	public void addMessageeListener(MessageListener messageListener)
	{
		// contains uses equals, so an equal listener is never added twice.
		if(!messageListeners.contains(messageListener)){
			messageListeners.add(messageListener);
		}
	}
	public void removeMessageeListener(MessageListener messageListener)
	{
		if(messageListeners.contains(messageListener)){
			messageListeners.remove(messageListener);
		}
	}
	public void fireMessageListener(String msg)
	{
		for (MessageListener messageListener : messageListeners) {
			messageListener.processMessage(msg);
		}
	}
	
}
