/*
 * Stand-in for the JSystem class of this name: JSystem, the host that loads system objects,
 * is not part of this project. Holds only what the project's code calls.
 */
package jsystem.framework.analyzer;

/***********************************************
 * Base of an analyzer: checks the object it is tested against and tells
 * its status, a one line title and a longer message
 * 
 ***********************************************/
public abstract class AnalyzerParameterImpl {
	protected Object testAgainst;
	protected boolean status;
	protected String title;
	protected String message;

	/**
	 * Check the test against object, setting status, title and message
	 */
	public abstract void analyze();

	public void setTestAgainst(Object testAgainst) {
		this.testAgainst = testAgainst;
	}

	public boolean getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
