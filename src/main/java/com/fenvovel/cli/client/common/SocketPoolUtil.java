/*
 * Keeps one static pool of UDP sockets, built when the class loads, with limits copied from the
 * LogClientConfig settings. Callers borrow a socket with getSocket and hand it back with
 * closeSocket, which returns it to the pool rather than closing it.
 */
package com.fenvovel.cli.client.common;

import com.fenvovel.cli.client.config.LogClientConfig;

import java.net.DatagramSocket;

import org.apache.commons.pool.impl.GenericObjectPool;

public class SocketPoolUtil extends LogClientConfig {
	private static UdpSocketPool pool = null;
	private static UdpSocketFactory factory = new UdpSocketFactory();
	private static GenericObjectPool.Config config = new GenericObjectPool.Config();

	static {
		if (pool == null) {
			loadConfig(config);
			pool = new UdpSocketPool(factory, config);
		}
	}

	public static UdpSocketPool getPool() {
		return pool;
	}

	public static void closeSocket(DatagramSocket socket) {
		try {
			pool.returnObject(socket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static DatagramSocket getSocket() {
		try {
			// On a pool failure or a non-socket object, null is returned rather than an exception.
			Object obj = pool.borrowObject();
			if (obj == null) {
				return null;
			}

			if (obj instanceof DatagramSocket) {
				return (DatagramSocket) obj;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public static void showCurrentStatus() {
		System.out.println("activeNum:" + pool.getNumActive());
		System.out.println("numIdle:" + pool.getNumIdle());

	}

	private static void loadConfig(GenericObjectPool.Config config) {
		// Only these seven settings are changed; every other setting keeps the pool default.
		config.maxActive = maxActive;
		config.maxIdle = maxIdle;
		config.minIdle = minIdle;
		config.maxWait = maxWait;
		config.testOnBorrow = testOnBorrow;
		config.testOnReturn = testOnReturn;
		config.testWhileIdle = testWhileIdle;
	}
}
