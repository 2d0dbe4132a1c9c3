/*
 * Sends UDP datagrams to the addresses and ports held in LogClientConfig's static fields, which
 * its file watcher may reload between calls. The instance method uses the socket opened at
 * construction and one reused packet, while the static methods take the caller's socket. Each
 * returns false when it lacks an address or socket, true otherwise.
 */
package com.fenvovel.cli.client.io;

import com.fenvovel.cli.client.config.LogClientConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class PacketClientImpl extends LogClientConfig implements PacketClient {
	public static final int MAX_PACKET_LEN = 6000;

	
	private DatagramPacket packet = new DatagramPacket(new byte[MAX_PACKET_LEN], MAX_PACKET_LEN);
	
	/**
	 * Stays null if the socket could not be opened; sendRequest then returns false.
	 */
	private DatagramSocket socket = null;
	
	public PacketClientImpl(){
		try {
			socket = new DatagramSocket();			
		} catch (SocketException e) {
			e.printStackTrace();
			socket = null;
		}
	}
	
	public boolean sendRequest(byte[] message){
		if (SERVER_ADDRESS == null || socket==null) {
			return false;
		}
		// an empty message is not sent but still counts as handled
		if (message==null ||  message.length == 0) {
			return true;
		}
		// setData makes the packet length equal the message length; nothing here trims a message
		// longer than MAX_PACKET_LEN.
		packet.setData(message, 0, message.length);		
		try {
			packet.setAddress(SERVER_ADDRESS);
			packet.setPort(UDP_PORT);
			socket.send(packet);			
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		// Returned even when send threw, so true means only that a send was attempted.
		return true;
	}
	
	/**
	 * Same steps as the instance method, but with a fresh packet and the caller's socket, which is
	 * left open.
	 */
	public static boolean sendRequest(DatagramSocket socket, byte[] message){
		DatagramPacket packet = new DatagramPacket(new byte[MAX_PACKET_LEN], MAX_PACKET_LEN);
		if (SERVER_ADDRESS == null || socket==null) {
			return false;
		}
		if (message==null ||  message.length == 0) {
			return true;
		}
		packet.setData(message, 0, message.length);		
		try {
			packet.setAddress(SERVER_ADDRESS);
			packet.setPort(UDP_PORT);
			socket.send(packet);			
		} catch (IOException e) {			
			e.printStackTrace();
		}		
		return true;
	}
	
	/**
	 * Aims at CLIENT_SERVER_ADDRESS and CLIENT_UDP_PORT (27254 by default) instead of the logging
	 * server.
	 */
	public static boolean sendClientRequest(DatagramSocket socket, byte[] message){
		DatagramPacket fonePacket = new DatagramPacket(new byte[MAX_PACKET_LEN], MAX_PACKET_LEN);
		if (CLIENT_SERVER_ADDRESS == null || socket==null) {
			return false;
		}
		if (message==null ||  message.length == 0) {
			return true;
		}
		
		fonePacket.setData(message, 0, message.length);
		
		try {
			fonePacket.setAddress(CLIENT_SERVER_ADDRESS);
			fonePacket.setPort(CLIENT_UDP_PORT);		
			socket.send(fonePacket);
		} catch (IOException e) {			
			e.printStackTrace();
		}		
		return true;
	}
	
	/**
	 * Checks isClosed first, so a second call does nothing.
	 */
	public void close(){
		if(socket!=null && !socket.isClosed()){
			socket.close();
		}
	}
}
