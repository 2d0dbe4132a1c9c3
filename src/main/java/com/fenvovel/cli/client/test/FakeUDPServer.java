package com.fenvovel.cli.client.test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the log server: prints each record it receives as its list of fields, one record
 * a line, until it is stopped.
 */
public class FakeUDPServer {
	
	/**
	 * Listens on the port given as the first argument, 1980 (the default ServerPort) when none is
	 * given.
	 */
	public static void main(String[] args) throws Exception{
		int port = 1980;
		if(args.length > 0){
			port = Integer.parseInt(args[0]);
		}
		DatagramSocket socket = new DatagramSocket(port);
		// the largest UDP datagram, since a message is not limited to MAX_PACKET_LEN
		byte[] buf = new byte[65535];
		while(true){
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			System.out.println(getList(packet.getData(), 0, packet.getLength()));
		}
	}
	
	// splits the bytes into zero-terminated fields
	private static List getList(byte[] bs, int offset, int size){
		int len=0;
		int from = offset;
		ArrayList list = new ArrayList();
		for(int i=0;i < size;i++){
			if(bs[i]!=0){
				len++;
			}else{
				if(len>0){
					list.add(new String(bs, from, len) );
				}else{
					list.add("");
				}
				from = i+1;
				len=0;
			}
		}
		
		if(from < size){
			list.add(new String(bs, from, size-from));
		}else{
			list.add("");
		}
		
		return list;
	}
}
