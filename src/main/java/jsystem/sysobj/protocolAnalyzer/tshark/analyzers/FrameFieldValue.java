package jsystem.sysobj.protocolAnalyzer.tshark.analyzers;

import jsystem.framework.analyzer.AnalyzerParameterImpl;
import jsystem.sysobj.protocolAnalyzer.tshark.Sniffer;

/***********************************************
 * Validate Frame's field (specified or random) contains specified value. EXTENDS
 * jsystem.framework.analyzer.AnalyzerParameterImpl
 * [<b>index</>] Mandatory frame number<br>
 * [<b>field</>] Mandatory frame field<br>
 * [<b>appearance</>] Mandatory field appearance number<br>
 * [<b>expected</>] Mandatory expected field value<br> 
 * [<b>nameSuffix</>] Optional sniffer object name suffix (as part of analyzer output) <br>
 * [<b>actual</>] Actual field value
 * 
 ***********************************************/
public class FrameFieldValue extends AnalyzerParameterImpl {
	/**
	 * -1 selects the plain field lookup. Any other value is passed to the appearance lookup as a
	 * zero-based occurrence.
	 */
	public static final int APPEARENCE_NA = -1;
	private int index;
	private String field; 
	private int appearance;
	private String expected;
	private String nameSuffix = null;
	private String actual;

	/**
	 * Constructor of FrameFieldValue Analyzer with packet index 1
	 * 
	 * @param field frame's field
	 * @param expected expected frame's field value
	 */
	public FrameFieldValue(Sniffer.FieldFileter field, String expected) {
		// Index 1 is the first frame of the sniffer's filtered file.
		this(1, field, expected);
	}

	/**
	 * Constructor of FrameFieldValue Analyzer
	 * 
	 * @param index packet's element index
	 * @param field frame's field
	 * @param expected expected frame's field value
	 */
	public FrameFieldValue(int index, Sniffer.FieldFileter field, String expected) {
		this(index, field.filter(), APPEARENCE_NA, expected);
	}

	/**
	 * Constructor of FrameFieldValue Analyzer with packet index 1
	 * 
	 * @param field frame's field special sections like IP
	 * @param appearance the number of appearance of the special section field
	 * @param expected expected frame's field value
	 */
	public FrameFieldValue(Sniffer.FieldFileter field, int appearance, String expected) {
		this(1, field, appearance, expected);
	}

	/**
	 * Constructor of FrameFieldValue Analyzer
	 * 
	 * @param index packet's element index
	 * @param field frame's field special sections like IP
	 * @param appearance the number of appearance of the special section field
	 * @param expected expected frame's field value
	 */
	public FrameFieldValue(int index, Sniffer.FieldFileter field, int appearance, String expected) {
		this (index, field.filter(), appearance, expected);
	}
	
	/**
	 * Constructor of FrameFieldValue Analyzer - all parameters
	 * 
	 * @param index packet's element index
	 * @param field frame's field special sections like IP
	 * @param appearance the number of appearance of the special section field
	 * @param expected expected frame's field value
	 */
	public FrameFieldValue(int index, String field, int appearance, String expected) {
		this.index = index;
		this.field = field;
		this.appearance = appearance;
		this.expected = expected; 
	}

	/**
	 * Validate Frame's field (specified or random) contains specified value
	 */
	public void analyze() {
		// testAgainst must be a Sniffer; the Sniffer constructor registers itself as that object.
		Sniffer sniffer = (Sniffer) testAgainst;
		
		String frame; 
		
		try {
			if (appearance == APPEARENCE_NA) {
				actual = sniffer.getField(index, field);
			}
			else {
				actual = sniffer.getField(index, field, this.appearance);
			}
			// The full frame text is fetched only for the detailed message. A failure here also
			// fails the analysis.
			frame = sniffer.getFrame(index);
		} catch (Exception e) {
			// Any read failure ends the analysis as failed with the reason, and no comparison is
			// made.
			status = false;
			title = sniffer.getName() + ", Frame # " + index + ", " +  field + " could not be read: " + e.getMessage();
			message = sniffer.getName() + "\n" + field + "\n" + e;
			return;
		}
		
		// trim() removes the line ending tshark appends. The comparison also ignores case, so hex
		// or MAC values match in either letter case.
		status = actual.trim().equalsIgnoreCase(expected.trim());
		
		String name = sniffer.getName();
		// The suffix only labels the output; it does not affect status.
		if (nameSuffix != null) {
			name += " (" + nameSuffix + ")";
		}

		// prepare one liner title
		title = name + ", Frame # " + index + ", " +  field + " expected: " + expected + ", actual: " + actual;
		
		// prepare a more extensive message
		StringBuffer buffer = new StringBuffer();
		buffer.append(name + "\n");
		buffer.append(field + "\n");
		buffer.append("Expected : " + expected + "\n");
		buffer.append("Actual   : " + actual + "\n");
		buffer.append(frame);

		message = buffer.toString();		
	}

	public String getActual() {
		return actual;
	}	
}
