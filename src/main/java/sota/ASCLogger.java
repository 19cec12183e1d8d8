package sota;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Logging-class writing binary test log data.
 * 
 * Project, test case, description and IScheme are read from an ini-file;
 * the log is written to "<testcase>.log".
 */

public class ASCLogger {
	/**
	 * Logs all values on stdout
	 */
	private static boolean VERBOSE = false;
	
	/**
	 * Logs info on stdout
	 */
	private static boolean INFO = true; 
	
	/**
	 * Log file
	 */
	private static FileOutputStream os = null; 
	
	/**
	 * Ini file name
	 */
	private static String iniFile = "ASCLogger.ini";
	
	/**
	 * Global log data
	 * Read from ini-file
	 */
	private static String projectName = "";
	private static String testName = "";
	private static String testDesc = "";
	private static String iSchemeName = "";
	
	/**
	 * Current timestamp
	 */
	private static int timeStamp = 0; 
	
	/**
	 * Boolean data
	 */
	private static int nrBooleans = 0;
	private static int booleans = 0;
	
	/**
	 * Log file already existed when it was opened
	 */
	private static boolean fileExists;
	
	/**
	 * Filename could not be created
	 */
	private static boolean badFileName = false;
	
	private static final int PROJECT = 0;
	private static final int TESTCASE = 1;
	private static final int ISCHEME = 2;
	private static final int DESC = 3;
	
	/**
	 * Singleton parameter
	 */
	private static ASCLogger ascLogger = null;
	
	// finalize does not run for the statically held instance, so pending booleans are flushed on exit.
	static {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (nrBooleans != 0) { logBooleans(); }
			}
		});
	}
	
	/**
	 * Reads data from ini-file
	 * Initializes global data
	 * Writes initial protocol data 
	 * 
	 */
	private static void init()
	{
		ascLogger = new ASCLogger();
		int currentRead = PROJECT;
		fileExists = false;
		FileReader reader = null;
		
		try {
			if (INFO) { 
				System.out.println("\n ASCLogger initialisation");
				System.out.println("\t Reading " + iniFile + " from " + new File("").getAbsolutePath());
			}
			
			reader = new FileReader(iniFile);
			StreamTokenizer st = new StreamTokenizer(reader);
			while (st.nextToken() != StreamTokenizer.TT_EOF) {
				switch (st.ttype) {
					case StreamTokenizer.TT_WORD:
						if(st.sval.equalsIgnoreCase("project")){
							currentRead = PROJECT;
						}
						else if(st.sval.equalsIgnoreCase("testcase")){
							currentRead = TESTCASE;
						}
						else if(st.sval.equalsIgnoreCase("ischeme")){
							currentRead = ISCHEME;
						}
						else if(st.sval.equalsIgnoreCase("description")){
							currentRead = DESC;
						}
						break;
						
					// Quoted strings are assigned to the most recent keyword. A quoted string
					// before any keyword goes to the project, because currentRead starts at
					// PROJECT.
					case '\"':
						switch (currentRead) {
							case PROJECT:
								projectName = st.sval;
								break;
								
							case TESTCASE:
								testName = st.sval;
								break;
								
							case ISCHEME:
								iSchemeName = st.sval;
								break;
								
							case DESC:
								testDesc = st.sval;
								break;
							}
						break;
				}
			}
			
			// Description may be empty, but project, test case and IScheme are required. On
			// failure os stays null, so nothing is written.
			if (projectName.equals("") || testName.equals("") || iSchemeName.equals(""))
			{
				if (INFO) { System.out.println("\n\t Ini-File corrupt!"); }
				return;
			}
			else 
			{
				if (INFO) {
					System.out.println("\t\t Project:  "+ projectName);
					System.out.println("\t\t Testname: "+ testName);
					System.out.println("\t\t Description: "+ testDesc);
					System.out.println("\t\t IScheme:  "+ iSchemeName);
					System.out.println("\t Opening Testlog " + new File(testName + ".log").getAbsoluteFile());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (INFO) { System.out.println("\n\t Failed to read " + iniFile + "!"); }
			return;
		} finally {
			try {
				if (reader != null) { reader.close(); }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			if(new File(testName+".log").exists())
			{
				System.out.println("\t Testlog exists! Appending new log data...");
				fileExists = true;
			}
			// Append mode keeps earlier sessions instead of truncating the file.
			os = new FileOutputStream(testName + ".log", true);
			
		} catch(FileNotFoundException e) { 
			badFileName = true;
			System.out.println("\n\t " + new File(testName+".log").getAbsoluteFile() + " couldn't be created!");
			e.printStackTrace();
			return;
		}
		
		/**
		 * Separator value, if file already exists
		 */
		if (fileExists) { log(0); }
		
		// Each header string is written as a 4-byte length followed by the
		// platform-default-encoded bytes. The test name is not written; it only names the file.
		log(projectName.getBytes().length);
		log(projectName.getBytes());
		
		log(testDesc.getBytes().length);
		log(testDesc.getBytes());
		
		log(iSchemeName.getBytes().length);
		log(iSchemeName.getBytes());
	}
	
	
	/**
	 * Used for testing only
	 */
	private static void init(String logFile)
	{
		try {
			os = new FileOutputStream(logFile);
		} catch(FileNotFoundException e) { 
			System.out.println("ASCLogger  File " + logFile + " couldn't be created.");
		}
	}
		
	/**
	 * Increments timestamp
	 * 
	 * @return timestamp
	 */
	public static int getTimeStamp()
	{
		// Pre-increment, so the first timestamp returned is 1.
		return (++timeStamp);
	}
	
	
	/**
	 * Adds an integer data to the log
	 * 
	 * @param data
	 */
	public static void log(int data)
	{
		if (VERBOSE){ System.out.println(data); }
		 
		byte[] out = int2byte(data);
		log(out);
	}
	
	
	/**
	 * Adds an event to the log
	 * 
	 * @param event event ID
	 * @param data event data
	 */
	public static void log(int event, int data)
	{
		
		if (VERBOSE){ System.out.println("Log("+event+", "+data+")"); }
		
		// Pending booleans are written first, so a boolean record always comes before the data and
		// event words of the event it belongs to.
		if (nrBooleans != 0) { logBooleans(); }
		if (VERBOSE){ System.out.println(event + " (" + data + ")"); }
		// The data word is written before the event word, so a reader meets the flagged event word
		// last and then knows the preceding word was its data.
		byte[] out = int2byte(data);
		log(out);
		
		// bit 30 marks an event record
		event |= (1 << 30);
		out = int2byte(event);
		log(out);
	}
	
	
	/**
	 * Collect event boolean data
	 * 
	 * @param boolData
	 */
	public static void log(boolean boolData)
	{
		// A record holds at most 24 booleans, so a full set is written out first.
		if (nrBooleans == 24) { logBooleans(); }
		if (VERBOSE){ System.out.println("new Boolean " + boolData + " (" + (nrBooleans+1) + ". Boolean)"); }
		if (boolData)
			booleans |= (1 << nrBooleans);
		nrBooleans++;
	}
	
	
	/**
	 * Logs event boolean data
	 */
	public static void logBooleans()
	{
		if (VERBOSE){ System.out.println("LogBooleans " + nrBooleans + " (" + booleans + ")"); }
		// count in bits 24.., bit 31 marks a boolean record
		booleans |= (nrBooleans << 24);
		booleans |= (1 << 31);
		byte[] out = int2byte(booleans);
		log(out);
		
		// reset
		booleans = 0;
		nrBooleans = 0;
	}
	
	
	/**
	 * Writes data to log file
	 * 
	 * @param data
	 */
	private static void log(byte[] data)
	{
		if (badFileName) {
			return;
		}
		
		// The log is opened lazily on the first write. If init fails, os stays null and every
		// later write retries init, re-reading the ini-file, unless badFileName has been set.
		if (os == null) { 
			init(); 
		}
		
		if (os == null) {
			return;
		}
		
		try {
			os.write(data);
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts Integer to byte array representation
	 * 
	 * @param data
	 * @return byte array representation of data
	 */
	private static byte[] int2byte(int data)
	{
		// Little-endian: the low byte goes first. Example: 0x01020304 becomes {0x04, 0x03, 0x02,
		// 0x01}. The unsigned shift keeps negative values from sign-filling, though four bytes are
		// taken either way.
		byte[] ret = new byte[4];
		for (int i=0; i<4; i++)
		{
			ret[i] = (byte)(data & 0xFF);
			data = data >>> 8;			
		}
		
		return ret;
	}
	
	
	/**
	 * Just for testing
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Unlike init(), this truncates the file and writes no header.
		init("test.log");
		
		for(int i=0; i<args.length; i++)
		{
			//Boolean check
			if (args[i].equals("0")) { log(false); }
			else if (args[i].equals("1")) { log(true); }
			else log(1,15);		
		}
		logBooleans();
	}

	@Override	
	protected void finalize() throws Throwable {

		// Pending booleans are flushed here if the collector runs finalize on the instance, and
		// otherwise by the shutdown hook.
		if(nrBooleans != 0) {
			logBooleans();
		}
				
		super.finalize();
	}	
}
