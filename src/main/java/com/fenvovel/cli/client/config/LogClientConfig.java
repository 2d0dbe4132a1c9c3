package com.fenvovel.cli.client.config;

import com.fenvovel.cli.client.CliConstants;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * Holds the client settings in static fields so that subclasses such as the packet client read
 * them directly. The static block below creates the one shared instance when the class loads.
 */
public class LogClientConfig implements CliConstants {
	private static boolean initialized = false;
	
	private static LogClientConfig instance = null;
	
	private static File CONFIG = null;
	
	/**
	 * Compared against the file's lastModified() by FileWatch. A value of 0 makes the next check
	 * reload.
	 */
	private static long LAST_MODIFIED_TIME = 0;// last modified time for the config file 
	
	
	protected static String MACHINE_ID; // the machine id which the client machine is running
	
	protected static String APP_ID; // the application server Id

	protected static String UDP_SERVER; // the logging server's address, we do UDP packet logging.

	protected static int UDP_PORT; // the server's listen port. Default is 1980

	protected static String CHAR_SET; // the encoding charset

	protected static boolean NEED_LOG = false; // whether the CLI log is enabled, default is false
	
	protected static InetAddress SERVER_ADDRESS = null;
	
	protected static InetAddress CLIENT_SERVER_ADDRESS = null;
	
	protected static String CLIENT_UDP_SERVER;
	
	protected static int CLIENT_UDP_PORT;
	
	//pool configuration parameters
	protected static int       maxActive;
	protected static int       maxIdle;
	protected static int       minIdle;
	protected static long      maxWait;
	protected static boolean   testOnBorrow;
	protected static boolean   testOnReturn;
	protected static boolean   testWhileIdle;
	 
	//for linux: the config file should be put in /usr/local/tnconfig/cli_client.properties
	private static String LINUX_CONFIG_PATH = "/usr/local/tnconfig";
	
	//for window: the config file should be put in c:\tnconfig\cli_client.properties
	private static String WINDOW_CONFIG_PATH = "c:/tnconfig";
	
	public static String CONFIG_FILE = "cli_client.properties";
	
	static{
		if(instance==null){
			instance = new LogClientConfig();
			// a daemon thread, so that it does not keep a program running
			Thread watch = new Thread(instance.new FileWatch());
			watch.setDaemon(true);
			watch.start();
		}
	}
	
	/**
	 * Every construction runs this, including each subclass instance. Only the first successful
	 * load sets initialized, so later instances skip reading the file. If loading throws,
	 * initialized stays false and the next instance tries again.
	 */
	public LogClientConfig(){
		if(!initialized){
			try {
				this.loadConfig(CONFIG_FILE);
				initialized = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Checks once a second and reloads when the file was never found, has vanished, or has a new
	 * timestamp. On failure it clears CONFIG and the timestamp, so the next pass retries.
	 */
	class FileWatch implements Runnable {
		@Override
		public void run() {
			while(true){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try{
					if (CONFIG==null || !CONFIG.exists() // if disappear;
						||CONFIG.lastModified() != LAST_MODIFIED_TIME) // if modified
					{
						System.out.println("reloading....configuration....");
						loadConfig(CONFIG_FILE);
					}
				}catch(Exception e){
					e.printStackTrace();
					CONFIG = null;
					LAST_MODIFIED_TIME = 0;
				}
			}
		}
	}
	
	public static LogClientConfig getClientConfig(){
		return instance;
	}
	

	public static String getParent(){
		// After upper-casing, a Windows os.name starts with WINDOW. Systems other than Windows and
		// Linux use the working directory.
		if(System.getProperty("os.name").toUpperCase().startsWith(OS_WINDOWS)){
			return WINDOW_CONFIG_PATH;
		}
		else if(System.getProperty("os.name").toUpperCase().startsWith(OS_LINUX)){
			return LINUX_CONFIG_PATH;
		}
		return System.getProperty("user.dir");
	}
	
	/**
	 * Returns the file if it sits directly in dir. Otherwise it searches each subdirectory in the
	 * order listed and returns the first file found, or null. A null from listFiles counts as no
	 * children.
	 */
	private static File loadFile(String filename, File dir){
		boolean exists = false;
		System.out.println(dir.toString());
		File f = new File(dir, filename);		
		if (f.exists()) {
			exists = true;
			return f;
		}

		File[] subdirs = dir.listFiles();
		int n = (subdirs == null) ? 0 : subdirs.length;
		for (int i = 0; i < n && (!exists); i++) {
			File subdir = subdirs[i];
			if(subdir.isDirectory()){
				File found = loadFile(filename, subdir);
				if(found != null){
					return found;
				}
			}
		}
		return null;
	}
	
	public File getConfigFile(String filename){
		return loadFile(filename, new File(getParent()));
	}
	
	/**
	 * Every key has a default. A non-numeric port or pool value throws NumberFormatException out
	 * of this method, and fields assigned before it keep their new values. Logging is on only when
	 * "Logging" equals "Enable", ignoring case and surrounding spaces. A missing file clears
	 * CONFIG but leaves earlier values in place.
	 */
	public void loadConfig(String filename) throws Exception{	
		Properties props = new Properties();
		File conf = getConfigFile(filename);
		if(conf != null && conf.exists()){		
			System.out.println("Loading configuation file:" + conf.getAbsolutePath());	
			FileInputStream is = null;
			try{
				is = new FileInputStream(conf);
				props.load(is);
				UDP_SERVER = props.getProperty(SERVER, "cli-dev");
				convertAddr(UDP_SERVER);
				String num = props.getProperty(SERVER_PORT, "1980");
				UDP_PORT = Integer.parseInt(num);
				
				CLIENT_UDP_SERVER = props.getProperty(CLIENT_SERVER, "cli-dev");
				convertClientServerAddr(CLIENT_UDP_SERVER);
				String portNum = props.getProperty(CLIENT_SERVER_PORT, "27254");
				CLIENT_UDP_PORT = Integer.parseInt(portNum);
				
				MACHINE_ID = props.getProperty(SERVER_NAME, "Machine");				
				APP_ID = props.getProperty(APP_POOL, "APP");
				CHAR_SET = props.getProperty(CHARSET, "ISO8859-1");
				
				maxActive = Integer.valueOf( props.getProperty("maxActive", "20"));
				maxIdle = Integer.valueOf( props.getProperty("maxIdle", "20"));
				minIdle = Integer.valueOf( props.getProperty("minIdle", "1"));
				maxWait = Long.valueOf( props.getProperty("maxWait", "-1"));
				testOnBorrow = Boolean.valueOf( props.getProperty("testOnBorrow", "true") );
				testOnReturn = Boolean.valueOf( props.getProperty("testOnReturn", "true") );
				testWhileIdle = Boolean.valueOf( props.getProperty("testWhileIdle", "true") );
				
				String enabled = props.getProperty(LOGGING, null);
				if(enabled != null && enabled.trim().equalsIgnoreCase("Enable")){
					NEED_LOG = true;
				}else{
					NEED_LOG = false;
				}
				
				// Set only after every value has parsed. A failed parse therefore leaves the old
				// timestamp, and the watcher sees a change and retries.
				LAST_MODIFIED_TIME = conf.lastModified();
				CONFIG = conf;
				
				System.out.println(
						"CLIENT_UDP_SERVER:" + CLIENT_UDP_SERVER +"|CLIENT_UDP_PORT:" + CLIENT_UDP_PORT +" |UDP_SERVER: " + UDP_SERVER + "|UDP_PORT:" + UDP_PORT + "|MACHINE_ID:" + MACHINE_ID + "|APP_ID:" + APP_ID + "|LOGGING:" + NEED_LOG + "|LAST_MODIFIED_TIME:"+ LAST_MODIFIED_TIME +"|maxActive:"+maxActive);
			}finally{
				if(is!= null){
					try{
						is.close();
					}catch(Exception e){}
				}
			}			
		}else {
			System.out.println(getParent()+ "/" + CONFIG_FILE + " does not exist, the CLI log is OFF!");
			CONFIG = null;
		}
	}
	/**
	 * to convert the UDP server name, if we are using host name
	 */
	public void convertAddr(String addr){
		try {
			// A null address makes the send methods return false.
			SERVER_ADDRESS = InetAddress.getByName(addr);
		} catch (UnknownHostException e) {
			SERVER_ADDRESS = null;			
			System.out.println("The logging server's address is not correct. The logging will not work!");
		}
	}
	
	/**
	 * to convert the client server name, if we are using host name
	 */
	public void convertClientServerAddr(String addr){
		try {
			CLIENT_SERVER_ADDRESS = InetAddress.getByName(addr);
		} catch (UnknownHostException e) {
			CLIENT_SERVER_ADDRESS = null;			
			System.out.println("The logging server's address is not correct. The logging will not work!");
		}
	}
}
