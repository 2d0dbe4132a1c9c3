/*
 * Creates, checks and closes the DatagramSockets held by the pool; activate and passivate do
 * nothing, so each socket is reused as it was returned.
 */
package com.fenvovel.cli.client.common;

import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.commons.pool.BasePoolableObjectFactory;

public class UdpSocketFactory extends BasePoolableObjectFactory {
	public void activateObject(Object obj) throws Exception {

	}

	public void destroyObject(Object obj) throws Exception {
		if (obj != null) {
			if (obj instanceof DatagramSocket) {
				DatagramSocket socket = (DatagramSocket) obj;
				socket.close();
			}
		}
	}

	public Object makeObject() throws Exception {
		DatagramSocket socket = null;
		try {
			// Binds to an ephemeral port on the wildcard address; on SocketException null is
			// returned, and validateObject treats null as invalid.
			socket = new DatagramSocket();
		} catch (SocketException e) {
			socket = null;
		}
		return socket;
	}

	public void passivateObject(Object obj) throws Exception {

	}

	public boolean validateObject(Object obj) {
		if (obj == null) {
			return false;
		}
		return true;
	}

}
