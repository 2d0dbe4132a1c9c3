/*
 * Contract for sending a byte array and closing the client.
 */
package com.fenvovel.cli.client.io;

public interface PacketClient {
	public boolean sendRequest(byte[] b);
	public void close();
}
