/*
 * Stand-in for the JSystem class of this name: JSystem, the host that loads system objects,
 * is not part of this project. Holds only what the project's code calls.
 */
package jsystem.utils.exec;

/***********************************************
 * A command line to run with <code>Execute</code>, and what it returned
 * 
 ***********************************************/
public class Command {
	String[] cmd;
	int returnCode;
	StringBuffer stdout = new StringBuffer();

	public void setCmd(String[] cmd) {
		this.cmd = cmd;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public StringBuffer getStdout() {
		return stdout;
	}
}
