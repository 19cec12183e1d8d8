package solrenia.app;

import java.io.IOException;

/**
 * SolreNiaApplication wrapper class that launches the application in a
 * separate javaw process with the required class path.
 * 
 */
public class SolreNiaStarter {

	/**
	 * The entries are joined with ';' and no spaces, because the whole command is a single string
	 * that exec splits at whitespace. The leading space separates the list from "-cp".
	 * ';' is the Windows path separator, and the paths resolve against the working directory.
	 */
	private static String classPath = " bin"
			+ ";lib/core.commands.jar" + ";lib/equinox.common.jar"
			+ ";lib/jface.jar" + ";lib/mysql-connector-java-3.0.16-ga-bin.jar"
			+ ";lib/swt.jar" + ";lib/husemorg.jar"
			+ ";lib/ASCLogger.jar;";

	private static String vmArguments = " -Djava.library.path=lib";

	private static String classToRun = " solrenia.app.SolreNia";

	/**
	 * This expands to "javaw -cp bin;lib/...;lib/ASCLogger.jar; -Djava.library.path=lib
	 * solrenia.app.SolreNia". Every part must keep its leading space and must not contain a space of
	 * its own.
	 */
	private static String commandToRun = "javaw " + "-cp" + classPath
			+ vmArguments + classToRun;

	/**
	 * Runs the command that starts the application.
	 * 
	 * @param args
	 *            The command-line arguments.
	 */
	public static void main(String[] args) {
		try {
			// This starts the child process and returns at once, without waiting for it or reading
			// its output.
			Runtime.getRuntime().exec(commandToRun);
		} catch (IOException e) {
			// A failed start is only reported on stderr, and main then returns normally.
			System.err.println("Starting the application failed.");
			e.printStackTrace();
		}
	}

}
