/*
 * Stand-in for the JSystem class of this name: JSystem, the host that loads system objects,
 * is not part of this project. Holds only what the project's code calls.
 */
package jsystem.framework.system;

import jsystem.framework.analyzer.AnalyzerParameterImpl;

/***********************************************
 * Base of a system object: the object that analyzers are tested against,
 * and the host's part that runs an analyzer on it
 * 
 ***********************************************/
public class SystemObjectImpl {
	private Object testAgainstObject;

	/**
	 * Set the object that analyzers are given to test
	 * @param testAgainstObject the object to analyze
	 */
	public void setTestAgainstObject(Object testAgainstObject) {
		this.testAgainstObject = testAgainstObject;
	}

	/**
	 * Init the system object
	 */
	public void init() throws Exception {
	}

	/**
	 * Close the system object
	 */
	public void close() {
	}

	/**
	 * Set how long the host keeps the object, 0 for the whole run; here it lives until closed
	 * @param lifeTime life time
	 */
	public void setLifeTime(long lifeTime) {
	}

	/**
	 * @return the system object's name
	 */
	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * Run an analyzer on the test against object, as a JSystem test does
	 * @param analyzer the analyzer to run
	 * @throws Exception with the analyzer's message, when its status is false
	 */
	public void analyze(AnalyzerParameterImpl analyzer) throws Exception {
		analyzer.setTestAgainst(testAgainstObject);
		analyzer.analyze();
		System.out.println(analyzer.getTitle());
		if (!analyzer.getStatus()) {
			throw new Exception(analyzer.getMessage());
		}
	}
}
