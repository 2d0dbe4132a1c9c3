/*
 * Holds the fields of one log record and the per-thread counters shared by every record. Each
 * thread gets a numeric id on first use, counting from 0, and its own sequence starting at 0. The
 * application id is static, so setting it on one instance changes it for all. Subclasses turn the
 * fields into bytes and send them.
 */
package com.fenvovel.cli.client;

import com.fenvovel.cli.client.config.LogClientConfig;

public abstract class LogClient extends LogClientConfig {
	public static final int MAX_MESSAGE_LEN = 3000;
	public static final String START_TIME = Long.toString(System.currentTimeMillis());
	private static long currentThreadNum = 0;
	private static ThreadLocal TID = new ThreadLocal() {
		// synchronized keeps two threads from reading the same counter value before it is
		// incremented.
		protected synchronized Object initialValue() {
			return Long.toString(currentThreadNum++);
		}
	};
	protected static ThreadLocal SEQUENCE = new ThreadLocal() {
		protected Object initialValue() {
			return new Long(0);
		}
	};

	private String state, status, type, label, data, functionName, classType;

	public static String getThreadId() {
		return (String) TID.get();
	}

	LogClient() {

	}

	private static String applicationId = APP_ID;
	protected long start;
	private String requestId;

	/**
	 * Type, class type and request id survive clearing, so the same object keeps its identity for
	 * later records.
	 */
	protected void clear() {
		state = null;
		status = null;
		label = null;
		data = null;
		functionName = null;
	}

	abstract public byte[] messageToBytes();

	abstract protected boolean log();

	public String getData() {
		return data;
	}

	public void setData(String data) {
		// Data over 3000 characters is cut to its first 3000, so a 5000-character stack trace
		// loses its last 2000.
		if (data != null && data.length() > MAX_MESSAGE_LEN) {
			data = data.substring(0, MAX_MESSAGE_LEN);
		}
		this.data = data;
	}

	public String getLabel() {
		return label;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setApplicationId(String applicationId) {
		LogClient.applicationId = applicationId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setFunctionName(String functionName) {
		setState(STATE_START);
		this.functionName = functionName;
		if (functionName == null) {
			return;
		}

		// A null name stops before this point, so no start time is taken and no start record is
		// sent.
		start = System.currentTimeMillis();

		label = type;
		data = functionName;
		log();
		// Later records are sent as middle records until complete() changes the state.
		setState(STATE_MIDDLE);
	}

	static int SUM = 0;

	public static void main(String[] args) {

		for (int i = 0; i < 100; i++) {
			new Thread(new Runnable() {

				public void run() {
					System.out.println((new StringBuffer().append(START_TIME).append(",")
							.append(getThreadId())).toString());

				}

			}).start();
		}
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getClassType() {
		return classType;
	}

}
