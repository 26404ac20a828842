package jsystem.sysobj.protocolAnalyzer.tshark.analyzers;

import java.text.NumberFormat;

import jsystem.framework.analyzer.AnalyzerParameterImpl;
import jsystem.sysobj.protocolAnalyzer.tshark.Sniffer;

/***********************************************
 * Validate sniffer captured number of frames contains specified value. EXTENDS
 * jsystem.framework.analyzer.AnalyzerParameterImpl
 * [<b>nameSuffix</>] Optional sniffer object name suffix (as part of analyzer output) <br>
 * [<b>filter</>] Frame filtering based on a frame content<br>
 * [<b>expected</>] expected number of frames<br> 
 * [<b>tolerance</>] required expected actual match in range or tolerance percentage (1 = 100%)<br>
 * [<b>isRange</>] tolerance used as range<br>
 * [<b>actual</>] Actual number of frames<br>
 * 
 ***********************************************/
public class NumOfCapturedFrames extends AnalyzerParameterImpl {
	private String filter;
	private double expected;
	private double tolerance;
	private boolean isRange = false; 
	private String nameSuffix = null;
	/**
	 * Stored as int, since it is a count of frames. getActual widens it to double.
	 */
	private int actual;

	/**
	 * Constructor that validates sniffer capured number of frames correspond
	 * to every frame that was inserted to the sniffer 
	 * 
	 * @param expected expected number of frames
	 */
	public NumOfCapturedFrames(long expected) {
		// "frame" matches every frame; a range of 0 requires exactly the expected count of all
		// frames in the filtered file.
		this("frame", expected, 0, true);
	}

	/**
	 * Constructor that validates sniffer captured number of frames correspond
	 * to those containing this filter.
	 * 
	 * @param field sniffer field selection
	 * @param expected expected number of filtered frames
	 */
	public NumOfCapturedFrames(Sniffer.FieldFileter field, long expected) {
		// Tolerance 0 makes the check exact.
		this (field, expected, 0);
	}
	
	/**
	 * Constructor that validates sniffer captured number of frames correspond
	 * to those containing this filter.
	 * 
	 * @param field sniffer field selection
	 * @param expected expected number of filtered frames
	 * @param tolerance required expected actual match in range or tolerance percentage (1 = 100%)
	 */
	 
	public NumOfCapturedFrames(Sniffer.FieldFileter field, long expected, double tolerance) {
		this(field, expected, tolerance, true);
	}
	
	/**
	 * Constructor that validates sniffer captured number of frames correspond
	 * to those containing this filter.
	 * 
	 * @param field sniffer field selection
	 * @param expected expected number of filtered frames
	 * @param tolerance required expected actual match in range or tolerance percentage (1 = 100%)
	 * @param isRange tolerance used as range
	 */
	public NumOfCapturedFrames(Sniffer.FieldFileter field, long expected, double tolerance, boolean isRange) {
		this(field.filter(), expected, tolerance, isRange);
	}

	/**
	 * Constructor that validates sniffer captured number of frames correspond
	 * to those containing this filter.
	 * 
	 * @param field sniffer field selection 
	 * @param value specific value on that field
	 * @param expected expected number of filtered frames
	 */
	public NumOfCapturedFrames(Sniffer.FieldFileter field, String value, long expected) {
		this (field, value, expected, 0);
	}
	
	/**
	 * Constructor that validates sniffer captured number of frames correspond
	 * to those containing this filter.
	 * 
	 * @param field sniffer field selection 
	 * @param value specific value on that field
	 * @param expected expected number of filtered frames
	 * @param tolerance required expected actual match in range or tolerance percentage (1 = 100%)
	 */
	public NumOfCapturedFrames(Sniffer.FieldFileter field, String value, long expected, double tolerance) {
		this (field, value, expected, tolerance, true);
	}
	
	/**
	 * Constructor that validates sniffer captured number of frames correspond
	 * to those containing this filter.
	 * 
	 * @param field sniffer field selection 
	 * @param value specific value on that field
	 * @param expected expected number of filtered frames
	 * @param tolerance required expected actual match in range or tolerance percentage (1 = 100%)
	 * @param isRange tolerance used as range
	 */
	public NumOfCapturedFrames(Sniffer.FieldFileter field, String value, long expected, double tolerance, boolean isRange) {
		this(field.filter(value), expected, tolerance, isRange);
	}

	
	/**
	 * Constructor that validates sniffer captured number of frames correspond
	 * to those containing this filter.
	 * 
	 * @param filter frame filtering based on frame content
	 * @param expected expected number of filtered frames
	 * @param tolerance required expected actual match in range or tolerance percentage (1 = 100%)
	 * @param isRange tolerance used as range
	 */
	public NumOfCapturedFrames(String filter, long expected, double tolerance, boolean isRange) {
		this.filter = filter;
		this.expected = expected;
		this.tolerance = tolerance;
		this.isRange = isRange;
	}

	/**
	 * Validate sniffer captured number of frames contains specified value
	 * 
	 */
	public void analyze() {
		// Formats with the default locale, so large counts may show grouping separators such as
		// "1,000".
		NumberFormat nf = NumberFormat.getInstance();
		Sniffer sniffer = (Sniffer) testAgainst;
		
		try {
			// Counts frames in the sniffer's current filtered file that also match this filter.
			actual = sniffer.getNumOfFrames(filter);
		} catch (Exception e) {
			status = false;
			title = sniffer.getName() + ", " + filter + ", frames could not be counted: " + e.getMessage();
			message = sniffer.getName() + "\n" + filter + "\n" + e;
			return;
		}

		// status validation depend on range or tolerance percentage
		double min, max;
		// Range mode treats tolerance as an absolute count: expected 100 with tolerance 5 accepts
		// 95 to 105.
		if (isRange) {
			min = expected - tolerance; 
			max = expected + tolerance;
		}
		else {
			// Percentage mode treats tolerance as a fraction: expected 100 with tolerance 0.1
			// accepts 90 to 110. With expected 0, only 0 passes.
			min = (1 - tolerance) * expected;
			max = (1 + tolerance) * expected;
		}

		// Both bounds are inclusive.
		status = actual >= min && actual <= max;
		
		String name = sniffer.getName();
		if (nameSuffix != null) {
			name += " (" + nameSuffix + ")";
		}

		// prepare one liner title
		title = name + ", " + filter + ", expected: " + nf.format(expected) + ", actual: "
				+ nf.format(actual) + ", tolerance: " + nf.format(tolerance);

		// prepare a more extensive message
		StringBuffer buffer = new StringBuffer();
		buffer.append(name + "\n");
		buffer.append("Expected : " + nf.format(expected) + "\n");
		buffer.append("Actual   : " + nf.format(actual) + "\n");
		
		// The label shows the tolerance as stored in range mode, and multiplied by 100 as a
		// percentage otherwise: 0.1 prints "10.0%".
		if (isRange)
			buffer.append("Tolerance: " + tolerance + "\n");
		else
			buffer.append("Tolerance: " + (tolerance * 100) + "%" + "\n");

		message = buffer.toString();		
	}

	public double getActual() {
		return actual;
	}
}
