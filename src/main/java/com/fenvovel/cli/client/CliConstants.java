/*
 * Shared string codes that the logging client writes into its packets: keys for the log
 * properties, OS names, process-state and class-type codes, status codes, transaction types,
 * record labels, application ids and result names. CliTransaction puts the state, class type,
 * type, status and label codes into separate fields of each message, so the text of each value is
 * what the receiving side sees.
 */
package com.fenvovel.cli.client;

/**
 * Every field of an interface is implicitly public, static and final, whatever modifiers are
 * written.
 */
public interface CliConstants {
	
	////////////////////////////////////
	// constants for log property
	static final String SERVER = "Server";
	static final String APP_POOL = "AppPool";
	static final String ENV = "Environment";
	static final String LOGGING = "Logging";
	static final String SERVER_PORT = "ServerPort";
	static final String CHARSET = "Charset";
	static final String SERVER_NAME = "Machine";
	static final String CLIENT_SERVER = "ClientServer";
	static final String CLIENT_SERVER_PORT = "ClientServerPort";
	static final String URL_TRANSACTIONID = "CliTransactionId";
	
	
	
	//OS Name
	static final String OS_WINDOWS = "WINDOW";
	static final String OS_LINUX = "LINUX";
	static final String OS_SOLARIS = "SOLARIS";
	static final String OS_UNIX = "UNIX";
	//////////////////////////////////////
	
	////////////////////////////////////
	//log back end process state
	static final String STATE_START = "0";
	/**
	 * A middle-state message blanks its class type, type and function fields, since the start
	 * message already carried them.
	 */
	static final String STATE_MIDDLE = "1";
	static final String STATE_END = "2";
	/**
	 * Sent instead of STATE_END when a URL transaction completes.
	 */
	static final String STATE_TRANSACTION_COMPLETE = "3";
	
	////////////////////////////////////
	//BACKEND info
	//========= for class_type columns
	public static final String TYPE_TRANSACTION = "T";
	public static final String TYPE_EVENT = "E";
	public static final String TYPE_HEARTBEAT = "H";
	
	//========= for status columns
	public static final String STATUS_SUCC = "0";
	/**
	 * setStatus(Throwable) sets this; complete() sets STATUS_SUCC only when no status was set
	 * before.
	 */
	public static final String STATUS_FAIL = "1";
	
	//========= for type columns
	public static final String TYPE_URL = "URL";
	/**
	 * TYPE_URL is matched exactly when a request id is built, but case-insensitively in
	 * complete().
	 */
	public static final String TYPE_MODULE = "MODULE";
	public static final String TYPE_SQL = "SQL";
	

	////////////////////////////////////
	//// labels
	static final String EXP_MSG = "Exception";
	static final String LABEL_CLIENT_INTO = "CLIENTINFO";
	static final String LABEL_ERROR = "ERROR";
	static final String LABEL_EXCEPTION = "EXCEPTION";
	static final String LABEL_QUERY = "Query";
	static final String LABEL_RESULT = "Result";
	static final String LABEL_STATS = "Stats";
	static final String LABEL_EVENT = "Event";
	static final String LABEL_DEPLOY_INFO = "DEPLOYINFO";
	static final String LABEL_NAVSES = "NavSES";
	
	
	////////////////////////////////////
	//// application ids
	static final String APP_CSERVER = "C-SERVER";
	static final String APP_XNAV = "XNAV";
	static final String APP_NAVSTAR = "NAVSTAR";
	static final String APP_BACKEND = "BACKEND";
	
	////////////////////////////////////
	//// results
	static final String RESULT_LONGURL = "LONG URL";
	static final String RESULT_EXCEPTION = "EXCEPTION";
	static final String RESULT_ERROR = "ERROR";
	static final String RESULT_WARNING = "WARNING";
	static final String RESULT_NORMAL = "NORMAL";
	static final String RESULT_UNFINISHED = "UNFINISHED";

}
