/*
 * Stand-in for the JSystem class of this name: JSystem, the host that loads system objects,
 * is not part of this project. Holds only what the project's code calls.
 */
package jsystem.utils.exec;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ProcessBuilder.Redirect;

/***********************************************
 * Runs a <code>Command</code> as a process
 * 
 ***********************************************/
public class Execute {

	/**
	 * Run the command
	 * @param command the command to run
	 * @param block wait for the process to end and set its return code
	 * @param showOutput print the process' output
	 * @param collectStdout collect the process' standard output into the command's stdout
	 * @throws Exception when the process could not be started
	 */
	public static void execute(Command command, boolean block, boolean showOutput, boolean collectStdout) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command.cmd);
		builder.redirectError(showOutput ? Redirect.INHERIT : Redirect.DISCARD);
		if (!block) {
			builder.redirectOutput(showOutput ? Redirect.INHERIT : Redirect.DISCARD).start();
			return;
		}
		Process process = builder.start();
		Reader reader = new InputStreamReader(process.getInputStream());
		char[] buffer = new char[8192];
		for (int read; (read = reader.read(buffer)) != -1;) {
			if (showOutput) {
				System.out.print(new String(buffer, 0, read));
			}
			if (collectStdout) {
				command.stdout.append(buffer, 0, read);
			}
		}
		command.returnCode = process.waitFor();
	}
}
