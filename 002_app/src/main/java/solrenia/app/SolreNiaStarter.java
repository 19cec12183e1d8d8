package solrenia.app;

import java.io.IOException;

public class SolreNiaStarter {
	
	/**
	 * Entries are joined with ';', the Windows path separator; the leading space separates the
	 * list from "-cp" when concatenated, and paths resolve against the working directory.
	 */
	private static String classPath = " bin;"+
			"lib/core.commands.jar;"+
			"lib/equinox.common.jar;"+
			"lib/jface.jar;"+
			"lib/mysql-connector-java-3.0.16-ga-bin.jar;"+
			"lib/swt.jar;"+
			"lib/husemorg.jar;"+
			"lib/ASCLogger.jar;"; 
	private static String vmArguments=" -Djava.library.path=lib";
	private static String classToRun = " solrenia.app.SolreNia";
	
	/**
	 * Each part starts with a space, so concatenation yields one command line split on whitespace;
	 * a path containing spaces would break it.
	 */
	private static String commandToRun = "javaw -cp" +classPath+vmArguments+classToRun;

	// Launches the application in a separate JVM with the class path and native library path set.
	public static void main(String[] args) {
		try {
			Runtime run = Runtime.getRuntime();
			// exec does not wait for the child JVM, so main returns immediately.
			run.exec(commandToRun);
		} catch (IOException e) {
			System.err.println("Starting the application failed.");
			e.printStackTrace();
		}
	}
}
