import jsystem.sysobj.protocolAnalyzer.tshark.Sniffer;
import jsystem.sysobj.protocolAnalyzer.tshark.analyzers.FrameFieldValue;
import jsystem.sysobj.protocolAnalyzer.tshark.analyzers.NumOfCapturedFrames;

/***********************************************
 * Does a JSystem test's part: opens a Sniffer on a capture, prints what the filter kept,
 * and runs the analyzers on it. After the build:
 * java -cp target/classes example/SnifferExample.java <capture file> <display filter> <expected frames> <field> <expected value>
 * 
 ***********************************************/
public class SnifferExample {

	public static void main(String[] args) throws Exception {
		// The display filter is given at construction, so the frame count and field below are read
		// from the frames it kept.
		Sniffer sniffer = new Sniffer(args[0], args[1]);
		try {
			System.out.println("Frames kept by " + args[1] + ": " + sniffer.getNumOfFrames());
			// Frame numbers start at 1. The field text comes back padded, hence trim.
			System.out.println(args[3] + " in frame 1: " + sniffer.getField(1, args[3]).trim());
			sniffer.analyze(new NumOfCapturedFrames(Long.parseLong(args[2])));
			sniffer.analyze(new FrameFieldValue(1, args[3], FrameFieldValue.APPEARENCE_NA, args[4]));
		} finally {
			// Removes the filtered copy written beside the capture, even when a failing analyzer
			// throws.
			sniffer.close();
		}
	}
}
