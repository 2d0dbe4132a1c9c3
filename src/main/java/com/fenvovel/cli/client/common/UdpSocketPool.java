/*
 * Adds no behavior to GenericObjectPool; it only passes the factory and configuration to the
 * parent constructor.
 */
package com.fenvovel.cli.client.common;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

public class UdpSocketPool extends GenericObjectPool {

	public UdpSocketPool(PoolableObjectFactory factory, Config config) {
		super(factory, config);

	}

}
