/*
 * Hands out one shared factory whose every call builds a new PacketClientImpl, each opening its
 * own UDP socket.
 */
package com.fenvovel.cli.client.io;

public class PacketClientFactory {	
	private static PacketClientFactory instance = new PacketClientFactory();
	public static PacketClientFactory getFactory(){
		return instance;
	}
	private PacketClientFactory(){}
	
	/**
	 * get a new UDP packet client
	 */
	public PacketClient getPacketClient(){
		return new PacketClientImpl();
	}
}
