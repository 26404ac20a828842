package jsystem.sysobj.protocolAnalyzer.traffic;

/***********************************************
 * Utilities shared by the traffic and protocol analyzer system objects
 * [<b>tshark.path</b>] Optional system property naming the tshark executable<br>
 * 
 ***********************************************/
public class TrafficUtil {

	/**
	 * Get the tshark executable to run
	 * @return the path given by system property "tshark.path", else "tshark" from the PATH
	 */
	public static String getTsharkPath() {
		// The property is read on every call, so setting it at run time changes the next tshark
		// run.
		return System.getProperty("tshark.path", "tshark");
	}
}
