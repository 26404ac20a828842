package jsystem.sysobj.protocolAnalyzer.tshark;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jsystem.framework.system.SystemObjectImpl;
import jsystem.sysobj.protocolAnalyzer.traffic.TrafficUtil;
import jsystem.utils.FileUtils;
import jsystem.utils.exec.Command;
import jsystem.utils.exec.Execute;

/***********************************************
 * Use TShark to analyze a packet capture file EXTENDS
 * jsystem.framework.system.SystemObject
 * [<b>capFile</b>] Required field specifying file on local machine typically used for input file<br>
 * 
 * 
 ***********************************************/

public class Sniffer extends SystemObjectImpl {

	/**
	 * tshark display-filter field names. filter() gives the bare name, which matches any frame
	 * that has the field. filter(value) gives an equality test on the field.
	 */
	public enum FieldFileter {
		FIELD_DA_MAC ("eth.dst"),
		FIELD_SA_MAC ("eth.src"),

		FIELD_VLAN ("vlan"),
		FIELD_VLAN_ID ("vlan.id"),
		FIELD_VLAN_PRI ("vlan.priority"),
		FIELD_VLAN_CFI ("vlan.cfi"),
		
		FIELD_MPLS ("mpls"),
		FIELD_MPLS_LABEL ("mpls.label"),
		FIELD_MPLS_EXP ("mpls.exp"),
		FIELD_MPLS_BOTTOM ("mpls.bottom"),
		FIELD_MPLS_TTL ("mpls.ttl"),		
		
		FIELD_IP_HEADER  ("ip"),			
		FIELD_IP_VER ("ip.version"),
		FIELD_IP_HEAD_LEN ("ip.hdr_len"),
		FIELD_IP_TOTAL_LEN ("ip.len"),
		FIELD_IP_ID ("ip.id"),          
		FIELD_IP_TTL ("ip.ttl"),           
		FIELD_IP_PROTOCOL ("ip.proto"),        
		FIELD_IP_HEAD_CHKSM ("ip.checksum"),     
		FIELD_IP_HEAD_CHKSM_BAD ("ip.checksum_bad"), 
		FIELD_IP_HEAD_CHKSM_GOOD ("ip.checksum_good"),   
		FIELD_IP_DST_ADDR ("ip.dst"),        
		FIELD_IP_SRC_ADDR ("ip.src"),  
		FIELD_IP_TOS ("ip.tos"),
		FIELD_IP_TOS_COST ("ip.tos.cost"),
		FIELD_IP_TOS_DELAY ("ip.tos.delay"),
		FIELD_IP_TOS_PRECEDENCE ("ip.tos.precedence"),
		FIELD_IP_TOS_RELIABILITY ("ip.tos.reliability"),
		FIELD_IP_TOS_THROUGHPUT ("ip.tos.throughput"),
		FIELD_IP_DSCP ("ip.dsfield"),
		FIELD_IP_DSCP_CE ("ip.dsfield.ce"),
		FIELD_IP_DSCP_DSCP ("ip.dsfield.dscp"), 
		FIELD_IP_DSCP_ECT ("ip.dsfield.ect"),
		FIELD_IP_FLAGS ("ip.flags"),
		FIELD_IP_FLAGS_DF ("ip.flags.df"),
		FIELD_IP_FLAGS_MF ("ip.flags.mf"),
		FIELD_IP_FLAGS_RB ("ip.flags.rb"),
		
		FIELD_IP_V6_HEADER ("ipv6"),                  
		FIELD_IP_V6_VERION_CLASS_FLOW ("ipv6.flow"), 
		FIELD_IP_V6_PAYLOAD_LENGTH ("ipv6.plen"),   
		FIELD_IP_V6_NEXT_HEADER ("ipv6.nxt"),      
		FIELD_IP_V6_HOP_LIMIT ("ipv6.hlim"),      
		FIELD_IP_V6_DESTINATION_ADDRESS ("ipv6.dst"), 
		FIELD_IP_V6_SOURCE_ADDRESS ("ipv6.src"), 
		
		FIELD_UDP_DST_PORT ("udp.dstport"),         
		FIELD_UDP_SRC_PORT ("udp.srcport"),   
		FIELD_UDP_LEN ("udp.length"),            
		FIELD_UDP_CHKSM ("udp.checksum"),             
		FIELD_UDP_CHKSM_BAD ("udp.checksum_bad"),     
		FIELD_UDP_CHKSM_GOOD ("udp.checksum_good"),   
		
		FIELD_TCP_DST_PORT ("tcp.dstport"), 
		FIELD_TCP_SRC_PORT ("tcp.srcport"), 
		FIELD_TCP_SEQ_NUM ("tcp.seq"), 
		FIELD_TCP_ACK_NUM ("tcp.ack"), 
		FIELD_TCP_CHKSM ("tcp.checksum"),
		FIELD_TCP_CHKSM_BAD ("tcp.checksum_bad"), 
		FIELD_TCP_CHKSM_GOOD ("tcp.checksum_good"), 
		FIELD_TCP_OPTIONS ("tcp.options"), 
		
		FIELD_ARP ("arp"),
		FIELD_ARP_OPERATION ("arp.opcode"),               
		FIELD_ARP_SENDER_MAC_ADDRESS ("arp.src.hw_mac"),   
		FIELD_ARP_SENDER_IP_ADDRESS ("arp.src.proto_ipv4"),   
		FIELD_ARP_TARGET_MAC_ADDRESS ("arp.dst.hw_mac"),   
		FIELD_ARP_TARGET_IP_ADDRESS ("arp.dst.proto_ipv4"),   
		
		FIELD_ICMP ("icmp"),                        
		FIELD_ICMP_TYPE ("icmp.type"),             
		FIELD_ICMP_CODE ("icmp.code"),  
		FIELD_ICMP_CHKSM ("icmp.checksum"),      
		FIELD_ICMP_CHKSM_BAD ("icmp.checksum_bad"),      
		FIELD_ICMP_IDNT ("icmp.ident"),     
		FIELD_ICMP_SEQ_NUM ("icmp.seq"), 

		FIELD_IGMP ("igmp"),

		FIELD_PPPOE ("pppoe"),
		FIELD_PPPOES ("pppoes"),
		FIELD_PPPOED ("pppoed"),
		FIELD_PPPOE_CODE ("pppoe.code"),
		FIELD_PPPOE_PLEN ("pppoe.payload_length"),
		FIELD_PPPOE_SESSION_ID ("pppoe.session_id"),
		FIELD_PPPOE_TYPE ("pppoe.type"),
		FIELD_PPPOE_VERSION ("pppoe.version"),

		FIELD_PTP_CORRECTION ("ptp.v2.correction.ns"),
		
		FIELD_DHCP ("bootp"),
		FIELD_DHCP_TYPE ("bootp.type"),
		
		FIELD_DATA ("data"),
		FIELD_DATA_LEN ("data.len");

		private String filter;

		FieldFileter(String filter) {
			this.filter = filter;
		}

		public String filter() {
			return filter;
		}

		/**
		 * A null value leaves only the field name, a presence test. Otherwise the value is
		 * appended unquoted, e.g. FIELD_VLAN_ID.filter("5") gives "vlan.id==5".
		 */
		public String filter(String value) {
			String capFilter = filter;
			
			if (value != null) 
				capFilter += "==" + value;

			return capFilter;
		}
	}
	
	/**
	 * Path of the original capture. It is never written; every query reads the derived "filtered-"
	 * copy next to it.
	 */
	private String capFile = null;

	/**
	 * Constructing the object, with AutoInit and Frames to be tested against this object. 
	 * @param capFile capture file on local machine on which show be tested
	 */
	public Sniffer(String capFile) throws Exception {
		this(capFile, "frame");
	}

	/**
	 * Constructing the object, with AutoInit and Frames to be tested against this object. 
	 * @param capFile capture file on local machine on which show be tested
	 * @param capFilter initial filtering until reset filtering
	 */
	public Sniffer(String capFile, String capFilter) throws Exception {
		// capFile must be set before filter() is called, because filter() checks it and derives
		// the output file name from it.
		this.capFile = capFile;
		setTestAgainstObject(this);
		if (!capFile.equalsIgnoreCase("frame")){
			filter(capFilter);
		}
		init();
		setLifeTime(0);
	}

	/**
	 * Init <code> Sniffer </code> object
	 */
	@Override
	public void init() throws Exception{
		super.init();
	}

	/**
	 * Close <code> Sniffer </code> object
	 */
	@Override
	public void close(){
		// remove filtered cap (copy) file from current location, if exists 
		if (FileUtils.exists(getFilteredCapFile())) {
			FileUtils.deleteFile(getFilteredCapFile());
		}
		super.close();
	}
	

	/**
	 * Filter current capture file view so that only packet containing field's pattern will be displayed
	 * @param field field on which filter will be made
	 * @param value value of the field on which filter will be made
	 * @throws Exception
	 */
	public void filter(FieldFileter field, String value) throws Exception {
		filter(field, value, true);
	}

	/**
	 * Filter current capture file view so that only packet containing field's pattern will be displayed
	 * @param field field on which filter will be made
	 * @param value value of the field on which filter will be made
	 * @param resetFilter relative to the original imported frames or to the filtered frames
	 * @throws Exception
	 */
	public void filter(FieldFileter field, String value, boolean resetFilter) throws Exception {
		filter(field.filter(value), resetFilter);		
	}

	/**
	 * Filter current capture file view so that only packet containing "capFilter" will be displayed
	 * @param capFilter optional value on which filter will be made
	 * @throws Exception
	 */
	public void filter(String capFilter) throws Exception {
		filter(capFilter, true);
	}

	/**
	 * Generate new capture file containing only packet containing "capFilter"
	 * @param capFilter optional value on which filter will be made
	 * @param resetFilter relative to the original imported frames or to the filtered frames
	 * @return commands return code
	 * @throws Exception
	 */
	public int filter(String capFilter, boolean resetFilter) throws Exception {
		// This check runs on every call, including ones that build on the previous filter rather
		// than the original file.
		if (!FileUtils.exists(capFile)) {
			throw new Exception ("Capture File (" + capFile + ") could not be found on local machine");
		}

		// filter is set relative to the last file "filtered-" that has already been used for filter (previous filter),
		// or it is set relative to the original file that was imported to the sniffer object
		String baseFile = resetFilter ? capFile : getFilteredCapFile() + ".last"; 
		if (!resetFilter) {
			// tshark empties its output before it has read all of its input: read the last filtered frames from a moved copy
			new File(getFilteredCapFile()).renameTo(new File(baseFile));
		}

		// tshark reads baseFile, keeps only frames matching capFilter, and writes them to the
		// filtered file, replacing its previous contents.
		Command cmd = new Command();
		// set filter
		cmd.setCmd(new String[] {
							TrafficUtil.getTsharkPath(),
							"-r", baseFile,
							"-Y", capFilter, 
							"-w", getFilteredCapFile()
							});

		// tshark's exit code is returned, not thrown. The overloads that return void drop it.
		Execute.execute(cmd, true, false, false);
		if (!resetFilter) {
			// The moved copy is removed only after tshark has finished reading it.
			FileUtils.deleteFile(baseFile);
		}
		return cmd.getReturnCode();
	}

	/**
	 * Reset the filter on current capture file view so that all packet will be displayed again
	 * @throws Exception
	 */
	public void resetFilter() throws Exception {
		// "frame" matches every frame, so the filtered file becomes a full copy of the original.
		filter("frame", true);
	}
	

	/**
	 * Get number of frames (for the filtered capture file)
	 * @return number of frames
	 * @throws Exception
	 */
	public int getNumOfFrames() throws Exception {		
		// get the number of all frames after filter has been applied, total number of frames == number of frames that matches the whole capture file
		return getNumOfFrames("frame");		
	}

	/**
	 * Get number of frames exisitng in view field
	 * @param field field from which frame number field is achieved
	 * @param value field's value on which the function acts
	 * @return number of frames
	 * @throws Exception
	 */
	public int getNumOfFrames(FieldFileter field, String value) throws Exception {		
		// A null value counts frames that contain the field at all.
		return getNumOfFrames(field.filter(value));		
	}

	/**
	 * Get number of frames containing  "capFilter"
	 * @param capFilter optional value on which filter will be made
	 * @return number of frames
	 * @throws Exception
	 */
	public int getNumOfFrames(String capFilter) throws Exception {		
		// get the number of frames in the filtered capture file that match "capFilter"
		Command cmd = new Command();
		// Counting reads the filtered file, so it sees only frames left by the last filter,
		// further narrowed by capFilter.
		cmd.setCmd(new String[] {
							TrafficUtil.getTsharkPath(),
							"-r", getFilteredCapFile(), 
							"-e", "frame.number", //value of field to be displayed
							"-T", "fields",       //setting to mark this is fields field
							"-Y", capFilter			
		});

		Execute.execute(cmd, true, true, true);
		//split the result to lines, one line per matching frame
		String[] framesNum = cmd.getStdout().toString().split("\r?\n");
		// Empty output splits into a single empty string rather than an empty array, so this is
		// the zero case.
		if (framesNum[0].equals("")) {
			// no results displayed
			return 0;
		}
		return framesNum.length; 
		
	}

	/**
	 * Get frame contents wanted frame view
	 * @param index the frame number
	 * @return frames text content 
	 * @throws Exception
	 */
	public String getFrame(int index) throws Exception {
		Command cmd = new Command();
		// index is frame.number as read from the filtered file, so it counts frames of that file
		// from 1, not of the original capture. -V prints the full protocol tree.
		cmd.setCmd(new String[] {
							TrafficUtil.getTsharkPath(),
							"-r", getFilteredCapFile(), 
							"-V", 
							"-Y", "frame.number==" + index			
		});

		Execute.execute(cmd, true, true, true);		
		return cmd.getStdout().toString();
	}

	/**
	 * Get field of wanted frame index
	 * @param index frame number
	 * @param field field typed selection
	 * @return field content
	 * @throws Exception
	 */
	public String getField(int index, FieldFileter field) throws Exception {
		return getField(index, field.filter());
	}

	/**
	 * Get field of wanted frame index
	 * @param index frame number
	 * @param field optional field selection
	 * @return field content
	 * @throws Exception
	 */
	public String getField(int index, String field) throws Exception {
		Command cmd = new Command();
		// The output keeps tshark's line ending, and is empty when no frame has that number or the
		// field is absent. Callers compare it after trim().
		cmd.setCmd(new String[] {
							TrafficUtil.getTsharkPath(),
							"-r", getFilteredCapFile(), 
							"-e", field, //value of field to be displayed
							"-T", "fields", //setting to mark this is fields field
							"-Y", "frame.number==" + index			
		});

		Execute.execute(cmd, true, true, true);
		return cmd.getStdout().toString();		
	}
	
	/**
	 * Get field of wanted frame index and of a specific appearance. This will
	 * treat the field's value as special field like IP that has an address for 
	 * dest (first appearance) and something more (second appearance). For 
	 * example, bootp has 3 different IP address related field: client, server
	 * and gateway.
	 * If the method could not find the wanted appearance than it an empty 
	 * string will return.
	 * @param index frame number
	 * @param field optional field selection
	 * @param appearance the zero based number of appearance
	 * @return the wanted address
	 * @throws Exception
	 */
	public String getField(int index, String field, int appearance) throws Exception {
		Command cmd = new Command();
		// proto,colinfo takes a filter and a field. The field name serves as both, so each
		// occurrence is added to the output as "field == value".
		cmd.setCmd(new String[] {
				TrafficUtil.getTsharkPath(),
				"-r", getFilteredCapFile(), 
				"-z", "proto,colinfo," + field + "," + field,  
				"-Y", "frame.number==" + index			
		});

		Execute.execute(cmd, true, true, true);
		// build pattern for field
		String pattern = field.replaceAll("\\.", "\\\\.") + " == " + "(\\S+)";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(cmd.getStdout().toString());
		boolean found = false;
		//run over on all appearances until wanted
		for (int i = 0 ; i <= appearance ; i++) {
			found = m.find();
		}
		
		if (found)
			return m.group().split(" ")[2];
		else
			return "";
	}
	
	/**
	 * Get field of wanted frame index and of a specific appearance. This will
	 * treat the field's value as special field like IP that has an address for 
	 * dest (first appearance) and something more (second appearance). For 
	 * example, bootp has 3 different IP address related field: client, server
	 * and gateway.
	 * If the method could not find the wanted appearance than it an empty 
	 * string will return.
	 * @param index frame number
	 * @param field field selection
	 * @param appearance the zero based number of appearance
	 * @return the wanted address
	 * @throws Exception
	 */
	public String getField(int index, FieldFileter field, int appearance) throws Exception {
		return getField(index, field.filter(), appearance);
	}

	/**
	 * The derived file lives in the original's directory, named "filtered-" plus the original file
	 * name.
	 */
	public String getFilteredCapFile() {
		// file path of "source" capture file is set relative: 
		// new files will have the same name as original capture file, prefixed with "filtered-"
		// this file resides in the very same directory as original capture file
		return FileUtils.getPath(capFile) + File.separator + "filtered-" + FileUtils.getFileNameWithoutFullPath(capFile);
	}

}
