/*
 * Lets a component be handed the IProtocolHelper that it sends its requests through.
 */
package cw.cex.data;

/**
 * 设置协议助手（连接）。
 */
public interface IProtocolHelperSetter {
	void setIProtocolHelper(IProtocolHelper helper);
}
