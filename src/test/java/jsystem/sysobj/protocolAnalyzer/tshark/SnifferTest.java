/*
 * Tests run Sniffer and its analyzers against a fresh copy of the bundled cap.pcap in a per-test
 * temporary folder, using the real tshark. Each test builds its own Sniffer on that copy and
 * checks frame counts under display and field filters, frame and field reads, removal of the
 * filtered copy on close, and analyzer results through Sniffer.analyze. assertFails holds the
 * shared rule for a failing analyzer: analyze must throw, and the analyzer's status must be false.
 */
package jsystem.sysobj.protocolAnalyzer.tshark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import jsystem.framework.analyzer.AnalyzerParameterImpl;
import jsystem.sysobj.protocolAnalyzer.tshark.Sniffer.FieldFileter;
import jsystem.sysobj.protocolAnalyzer.tshark.analyzers.FrameFieldValue;
import jsystem.sysobj.protocolAnalyzer.tshark.analyzers.NumOfCapturedFrames;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/***********************************************
 * Sniffer and its analyzers run with the real tshark on cap.pcap:
 * 1. UDP 10.0.0.1 -> 10.0.0.2, from aa:bb:cc:dd:ee:ff
 * 2. UDP 10.0.0.2 -> 10.0.0.1
 * 3. UDP 10.0.0.3 -> 10.0.0.4, VLAN 100 then VLAN 200
 * 4. ARP request
 * 5. ICMP echo 10.0.0.1 -> 10.0.0.2
 * 
 ***********************************************/
public class SnifferTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String capFile;

	@Before
	public void copyCapture() throws Exception {
		capFile = folder.getRoot() + File.separator + "cap.pcap";
		// The capture is copied for every test because one test appends frames to it and another
		// deletes files; the rule's folder keeps those changes from reaching other tests.
		Files.copy(getClass().getResourceAsStream("/cap.pcap"), Paths.get(capFile));
	}

	@Test
	public void opensCaptureWithAndWithoutFilter() throws Exception {
		assertEquals(5, new Sniffer(capFile).getNumOfFrames());
		// Frames 1 to 3 are UDP, so "udp" keeps 3 of the 5.
		assertEquals(3, new Sniffer(capFile, "udp").getNumOfFrames());
	}

	@Test
	public void missingCaptureThrows() {
		try {
			new Sniffer(folder.getRoot() + File.separator + "none.pcap");
			fail("no exception");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("could not be found"));
		}
	}

	@Test
	public void filtersByFieldAndTextThenResets() throws Exception {
		Sniffer sniffer = new Sniffer(capFile);
		sniffer.filter(FieldFileter.FIELD_IP_SRC_ADDR, "10.0.0.1");
		assertEquals(2, sniffer.getNumOfFrames());
		sniffer.filter("arp");
		assertEquals(1, sniffer.getNumOfFrames());
		sniffer.resetFilter();
		assertEquals(5, sniffer.getNumOfFrames());
	}

	@Test
	public void filtersRelativeToLastFilterOnLargeCapture() throws Exception {
		byte[] capture = Files.readAllBytes(Paths.get(capFile));
		try (OutputStream out = new FileOutputStream(capFile, true)) {
			for (int i = 1; i < 1000; i++) {
				// Skips the 24-byte pcap file header and appends 999 copies of the five frames,
				// giving 5000 frames: 3000 UDP, of which 1000 are the VLAN frame, so "!vlan" on
				// top of "udp" should leave 2000.
				out.write(capture, 24, capture.length - 24); // frames, without the file header
			}
		}
		Sniffer sniffer = new Sniffer(capFile, "udp");
		assertEquals(0, sniffer.filter("!vlan", false));
		assertEquals(2000, sniffer.getNumOfFrames());
		// Expects exactly two entries in the folder, the capture and one other file.
		assertEquals(2, folder.getRoot().list().length);
	}

	@Test
	public void countsFramesByFieldAndText() throws Exception {
		Sniffer sniffer = new Sniffer(capFile);
		assertEquals(2, sniffer.getNumOfFrames(FieldFileter.FIELD_IP_SRC_ADDR, "10.0.0.1"));
		assertEquals(3, sniffer.getNumOfFrames("udp"));
		assertEquals(0, sniffer.getNumOfFrames("tcp"));
	}

	@Test
	public void readsFrameAndField() throws Exception {
		Sniffer sniffer = new Sniffer(capFile);
		assertTrue(sniffer.getFrame(4).contains("Address Resolution Protocol"));
		assertEquals("10.0.0.2", sniffer.getField(2, "ip.src").trim());
		assertEquals("aa:bb:cc:dd:ee:ff", sniffer.getField(1, FieldFileter.FIELD_SA_MAC).trim());
	}

	@Test
	public void readsFieldAppearance() throws Exception {
		Sniffer sniffer = new Sniffer(capFile);
		assertEquals("10.0.0.2", sniffer.getField(1, "ip.addr", 1));
		assertEquals("aa:bb:cc:dd:ee:ff", sniffer.getField(1, FieldFileter.FIELD_SA_MAC, 0));
		// Frame 3 carries VLAN 100 then 200, so index 1 gives "200".
		assertEquals("200", sniffer.getField(3, FieldFileter.FIELD_VLAN_ID, 1));
		assertEquals("", sniffer.getField(1, "ip.addr", 2));
	}

	@Test
	public void closeRemovesFilteredCopy() throws Exception {
		Sniffer sniffer = new Sniffer(capFile);
		assertTrue(new File(sniffer.getFilteredCapFile()).exists());
		sniffer.close();
		assertFalse(new File(sniffer.getFilteredCapFile()).exists());
	}

	@Test
	public void frameFieldValuePassesAndFails() throws Exception {
		Sniffer sniffer = new Sniffer(capFile);
		sniffer.analyze(new FrameFieldValue(2, FieldFileter.FIELD_IP_SRC_ADDR, "10.0.0.2"));
		FrameFieldValue wrong = new FrameFieldValue(FieldFileter.FIELD_IP_DST_ADDR, 0, "10.0.0.9");
		assertFails(sniffer, wrong);
		assertTrue(wrong.getTitle(), wrong.getTitle().endsWith("ip.dst expected: 10.0.0.9, actual: 10.0.0.2"));
	}

	@Test
	public void numOfCapturedFramesToleranceAsRangeAndPercentage() throws Exception {
		Sniffer sniffer = new Sniffer(capFile);
		// With 3 UDP frames, expected 4 and range 1 accepts 3 to 5, while expected 5 accepts only
		// 4 to 6; as a fraction, 0.25 of 4 widens by 1 and passes, but 0.2 widens by 0.8 and
		// leaves 3 out.
		sniffer.analyze(new NumOfCapturedFrames("udp", 4, 1, true));
		assertFails(sniffer, new NumOfCapturedFrames("udp", 5, 1, true));
		sniffer.analyze(new NumOfCapturedFrames("udp", 4, 0.25, false));
		assertFails(sniffer, new NumOfCapturedFrames("udp", 4, 0.2, false));
	}

	@Test
	public void analyzersReportWhyTsharkCouldNotRun() throws Exception {
		Sniffer sniffer = new Sniffer(capFile);
		// Points tshark.path at a file that does not exist, so starting tshark fails and both
		// analyzers must name that path.
		System.setProperty("tshark.path", folder.getRoot() + File.separator + "no-tshark");
		try {
			FrameFieldValue field = new FrameFieldValue(1, "ip.src", FrameFieldValue.APPEARENCE_NA, "10.0.0.1");
			NumOfCapturedFrames frames = new NumOfCapturedFrames("udp", 3, 0, true);
			for (AnalyzerParameterImpl analyzer : new AnalyzerParameterImpl[] {field, frames}) {
				assertFails(sniffer, analyzer);
				assertTrue(analyzer.getTitle(), analyzer.getTitle().contains("no-tshark"));
				assertTrue(analyzer.getMessage(), analyzer.getMessage().contains("no-tshark"));
			}
		} finally {
			// Cleared so later tests fall back to tshark on the PATH.
			System.clearProperty("tshark.path");
		}
	}

	private static void assertFails(Sniffer sniffer, AnalyzerParameterImpl analyzer) {
		try {
			sniffer.analyze(analyzer);
			fail("passed: " + analyzer.getTitle());
		} catch (Exception e) {
			assertFalse(analyzer.getStatus());
		}
	}
}
