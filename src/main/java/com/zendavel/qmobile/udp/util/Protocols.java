package com.zendavel.qmobile.udp.util;

/**
 * All constants for Finder protocol
 */
public class Protocols 
{

    /////////////////////////////////////////////////////////////////////////
    //
    //  Error list
    //
    /////////////////////////////////////////////////////////////////////////
    /**
     * Finder client port
     */
    public static final int DEVICE_BCCLIENT_PORT = 8097;
    /**
     * PAD IGNORE SEQ NUM
     */
    public static final int PAD_IGNORE_SEQ_NUM = 1061;
    /**
     * Failure error - cgi error
     */
    public static final int ERROR_FAILURE = -1;
    /**
     * Failure error - authentication
     */
    public static final int ERROR_AUTHENTICATION = -2;
    /**
     * Failure error - unsupported command
     */
    public static final int ERROR_UNSUPPORTED = -3;
    /**
     * Failure error - bad parameters
     */
    public static final int ERROR_BAD_PARAMETERS = -4;
    /**
     * Success state
     */
    public static final int SUCCESS = 0;


    /////////////////////////////////////////////////////////////////////////
    //
    //  Maximum sizes
    //
    /////////////////////////////////////////////////////////////////////////
    public static final int MAX_USER_NAME_LENGTH = 32;
    /**
     * These limits match the lengths named in the TAG_ADMIN_NAME, TAG_PASSWORD and PPPOE tag notes
     * below.
     */
    public static final int MAX_ADMIN_NAME_LENGTH = 32;
    /**
     * Password and PPPOE password fields are half the size of the user and admin name fields.
     */
    public static final int MAX_PASSWORD_LENGTH = 16;


    /////////////////////////////////////////////////////////////////////////
    //
    //  Default value
    //
    /////////////////////////////////////////////////////////////////////////
    public static final int DEFAULT_HTTP_PORT = 80;
    /**
     * Port defaults only. The port tags below carry their values in 2 bytes.
     */
    public static final int DEFAULT_RTSP_PORT = 554;

    /**
     * Gateway interface ids are grouped by tens: ethernet 0 to 7, bonds 10 to 13, wireless 20.
     * Values 8, 9 and 14 to 19 are unused here.
     */
    public static final int DEFAULT_GATEWAY_ETH00 = 0;
    public static final int DEFAULT_GATEWAY_ETH01 = 1;
    public static final int DEFAULT_GATEWAY_ETH02 = 2;
    public static final int DEFAULT_GATEWAY_ETH03 = 3;
    public static final int DEFAULT_GATEWAY_ETH04 = 4;
    public static final int DEFAULT_GATEWAY_ETH05 = 5;
    public static final int DEFAULT_GATEWAY_ETH06 = 6;
    public static final int DEFAULT_GATEWAY_ETH07 = 7;
    /**
     * Bond ids start at 10 rather than following ethernet 07, so adding an ethernet id up to 9
     * does not collide.
     */
    public static final int DEFAULT_GATEWAY_BOND00 =10;
    public static final int DEFAULT_GATEWAY_BOND01 =11;
    public static final int DEFAULT_GATEWAY_BOND02 =12;
    public static final int DEFAULT_GATEWAY_BOND03 =13;
    /**
     * Wireless starts a new ten, so it stays apart from both ethernet and bond ids.
     */
    public static final int DEFAULT_GATEWAY_WLAN00 =20;

    /////////////////////////////////////////////////////////////////////////
    //
    //  TAGs
    //
    /////////////////////////////////////////////////////////////////////////
    /**
     * Null tag
     */
    public static final int TAG_NULL				    = 0;
    /**
     * Server name tag -> R/O, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_SERVER_NAME	    = 1;
    /**
     * Firmware version tag -> R/O, MAX_VERSION_LENGTH
     */
    public static final int TAG_VERSION				= 2;
    /**
     * Date tag -> R/W, 6[year<<8+month]+1[day]+1[week]
     */
    public static final int TAG_DATE				    = 3;
    /**
     * Time tag -> R/W, 2[second]+2[minute]+2[hour]+1[AM/PM]
     */
    public static final int TAG_TIME				    = 4;
    /**
     * IP address on ethernet interface 00 tag -> R/W, 6[IP]+6[MAC]
     */
    public static final int TAG_ETH00_IP_ADDRESS	    = 5;
    /**
     * Gateway on ethernet interface 00 tag -> R/W,  6[IP]+6[MAC]
     */
    public static final int TAG_ETH00_GATEWAY		    = 6;
    /**
     * Subnet mask on ethernet interface 00 tag -> R/W, 6[mask]
     */
    public static final int TAG_ETH00_SUBNET_MASK	    = 7;
    /**
     * DHCP function on ethernet interface 00 tag -> R/W, 1[DHCP on]
     */
    public static final int TAG_ETH00_DHCP			    = 8;
    /**
     * Workgroup tag -> R/W, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_WORKGROUP			    = 9;
    /**
     * Password tag -> R/W, MAX_PASSWORD_LENGTH
     */
    public static final int TAG_PASSWORD			    = 10;
    /**
     * Administrator name tag -> R/W, MAX_ADMIN_NAME_LENGTH
     */
    public static final int TAG_ADMIN_NAME			    = 11;
    /**
     * MAC address on ethernet interface 00 tag -> R/O, 6[MAC]
     */
    public static final int TAG_ETH00_MAC_ADDRESS	    = 12;
    /**
     * Disk number tag -> R/O, 2[number]
     */
    public static final int TAG_DISK_NUMBER			= 13;
    /**
     * Reboot tag
     */
    public static final int TAG_REBOOT			= 16;
    /**
     * New protocol tag -> R/O, 1
     */
    public static final int TAG_NEW_PROTOCOL		= 17;
    /**
     * PPPOE user name tag -> R/W, MAX_USER_NAME_LENGTH
     */
    public static final int TAG_PPPOE_USER		        = 18;
    /**
     * PPPOE password tag -> R/W, MAX_PASSWORD_LENGTH
     */
    public static final int TAG_PPPOE_PASSWORD          = 19;
    /**
     * PPTP ip tag -> R/W, 6[address IP]
     */
    public static final int TAG_PPTP_IP		        = 20;
    /**
     * PPTP user name tag -> R/W, MAX_USER_NAME_LENGTH
     */
    public static final int TAG_PPTP_USER		        = 21;
    /**
     * PPTP password tag -> R/W, MAX_USER_NAME_LENGTH
     */
    public static final int TAG_PPTP_PASSWORD           = 22;
    /**
     * IP address on ethernet interface 01 tag -> R/W, 6[IP]+6[MAC]
     */
    public static final int TAG_ETH01_IP_ADDRESS	    = 23;
    /**
     * Gateway on ethernet interface 01 tag -> R/W,  6[IP]+6[MAC]
     */
    public static final int TAG_ETH01_GATEWAY		    = 24;
    /**
     * Subnet mask on ethernet interface 01 tag -> R/W, 6[mask]
     */
    public static final int TAG_ETH01_SUBNET_MASK	    = 25;
    /**
     * DHCP function on ethernet interface 01 tag -> R/W, 1[DHCP on]
     */
    public static final int TAG_ETH01_DHCP			    = 26;
    /**
     * MAC address on ethernet interface 01 tag -> R/O, 6[MAC]
     */
    public static final int TAG_ETH01_MAC_ADDRESS	    = 27;
    /**
     * DHCP server tag ->R/O, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_ETH01_DHCP_SERVER		= 28;
    /**
     * DHCP start tag -> R/O, 6[IP IP+]
     */
    public static final int TAG_ETH01_DHCP_START	    = 29;
    /**
     * DHCP end tag ->R/O, 6[IP IP+]
     */
    public static final int TAR_ETH01_DHCP_END		    = 30;
    /**
     * DVR model name tag -> RO, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_DVR_MODEL_NAME		    = 31;
    /**
     * Is admin configured tag -> R/O, 1
     */
    public static final int TAG_IS_CONFIGURED	= 32;
    /**
     * Time zone tag -> R/W, 1
     */
    public static final int TAG_TIME_ZONE				= 33;
    /**
     * Initialize disk type tag -> R/O, 1
     */
    public static final int TAG_INIT_DISK_TYPE		    = 34;
    /**
     * Code page tag -> R/W, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_CODE_PAGE				= 35;
    /**
     * Disk volume status tag -> R/W, 1
     */
    public static final int TAG_DISK_VOLUME_STATUS     = 37;

    /**
     * HDD1 model name tag -> RO, MAX_HDD_MODEL_NAME_LENGTH
     */
    public static final int TAG_HDD1_MODEL_NAME	    = 38;
    /**
     * HDD1 capacity information tag -> R/O, MAX_HDD_CAPACITY_INFO_LENGTH
     */
    public static final int TAG_HDD1_CAPACITY_INFO	= 39;
    /**
     * DVR or NAS model name tag -> RO, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_MODEL_NAME			    = 40;
    /**
     * NAS internal model name tag -> RO, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_NAS_INTERNAL_MODEL_NAME   = 41;
    /**
     * Use NTP server tag
     */
    public static final int TAG_USE_NTP_SERVER		    = 42;
    /**
     * DNS1 tag -> R/O, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_DNS1			        = 43;
    /**
     * DNS2 tag -> R/O, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_DNS2				    = 44;
    /**
     * Build number tag -> R/O, 4
     */
    public static final int TAG_BUILD_NUMBER 	= 45;
    /**
     * HDD2 model name tag -> RO, MAX_HDD_MODEL_NAME_LENGTH
     */
    public static final int TAG_HDD2_MODEL_NAME	    = 46;
    /**
     * HDD2 capacity information tag -> R/O, MAX_HDD_CAPACITY_INFO_LENGTH
     **/
    public static final int TAG_HDD2_CAPACITY_INFO  = 47;
    /**
     * NTP server tag -> R/W, MAX_MACHINE_NAME_LENGTH
     */
    public static final int TAG_NTP_SERVER		        = 49;
    /**
     * Shutdown tag -> W, 1
     */
    public static final int TAG_SHUTDOWN			    = 50;
    /**
     *Old administrator name tag -> R/W, MAX_ADMIN_NAME_LENGTH
     */
    public static final int TAG_OLD_ADMIN_NAME	        = 51;
    /**
     * Old password tag -> W, MAX_PASSWORD_LENGTH
     */
    public static final int TAG_OLD_PASSWORD		        = 52;
    /**
     * Port number tag -> R/W, 2
     */
    public static final int TAG_PORT_NUMBER        = 53;
    /**
     * RTSP user name tag -> R/W, MAX_USER_NAME_LENGTH
     */
    public static final int TAG_USER_NAME		        = 54;
    /**
     * RTSP password tag -> R/W, MAX_PASSWORD_LENGTH
     */
    public static final int TAG_USER_PASSWORD	        = 55;
    /**
     * Is SMB admin tag -> R/O, 1
     */
    public static final int TAG_IS_ADMINISTRATOR	    = 56;
    /**
     * Share name tag -> R/W, MAX_PATH_LENGTH
     */
    public static final int TAG_SHARE_NAME			    = 57;
    /**
     * HDD3 model name tag -> RO, MAX_HDD_MODEL_NAME_LENGTH
     */
    public static final int TAG_HDD3_MODEL_NAME	    = 58;
    /**
     * HDD3 capacity information tag -> R/O, MAX_HDD_CAPACITY_INFO_LENGTH
     **/
    public static final int TAG_HDD3_CAPACITY_INFO	    = 59;
    /**
     * HDD4 model name tag -> RO, MAX_HDD_MODEL_NAME_LENGTH
     */
    public static final int TAG_HDD4_MODEL_NAME	    = 60;
    /**
     * HDD4 capacity information tag -> R/O, MAX_HDD_CAPACITY_INFO_LENGTH
     **/
    public static final int TAG_HDD4_CAPACITY_INFO	    = 61;
    /**
     * HDD5 model name tag -> RO, MAX_HDD_MODEL_NAME_LENGTH
     */
    public static final int TAG_HDD5_MODEL_NAME	    = 62;
    /**
     * HDD5 capacity information tag -> R/O, MAX_HDD_CAPACITY_INFO_LENGTH
     **/
    public static final int TAG_HDD5_CAPACITY_INFO	    = 63;
    /**
     * HDD6 model name tag -> RO, MAX_HDD_MODEL_NAME_LENGTH
     */
    public static final int TAG_HDD6_MODEL_NAME	    = 64;
    /**
     * HDD6 capacity information tag -> R/O, MAX_HDD_CAPACITY_INFO_LENGTH
     **/
    public static final int TAG_HDD6_CAPACITY_INFO	    = 65;
    /**
     * HDD7 model name tag -> RO, MAX_HDD_MODEL_NAME_LENGTH
     */
    public static final int TAG_HDD7_MODEL_NAME	    = 66;
    /**
     * HDD7 capacity information tag -> R/O, MAX_HDD_CAPACITY_INFO_LENGTH
     **/
    public static final int TAG_HDD7_CAPACITY_INFO	= 67;
    /**
     * HDD8 model name tag -> RO, MAX_HDD_MODEL_NAME_LENGTH
     */
    public static final int TAG_HDD8_MODEL_NAME	    = 68;
    /**
     * HDD8 capacity information tag -> R/O, MAX_HDD_CAPACITY_INFO_LENGTH
     **/
    public static final int TAG_HDD8_CAPACITY_INFO	    = 69;
    /**
     * Number of Ethernet interface
     */
    public static final int TAG_NETWORK_INTERFACE_NUMBER = 70;
    /**
     * Status of set network configure
     */
    public static final int TAG_NETWORK_CONFIG_MODE = 71;
    /**
     * FTP port number tag R/W -> 2
     */
    public static final int TAG_FTPPORT_NUMBER	        = 72;
    /**
     * The tag of Nas display model name
     */
    public static final int TAG_NAS_DISPLAY_MODEL_NAME = 73;
    /**
     * The tag of network bonding
     */
    public static final int TAG_NETWORK_BONDING_TYPE = 74;
    /**
     * Network default gateway
     */		
    public static final int TAG_NETWORK_DEFAULT_GATEWAY		= 75;
    /**
     * Serial number tag - RO -> 8
     */
    public static final int TAG_SERIAL_NUMBER 	        = 76;
    /**
     * WLAN interface number tag - RO -> 1
     */
    public static final int TAG_WLAN_INTERFACE_NUMBER  = 77;

    /**
     * Plain NIC modes use 0 to 2. Bonding modes start at 10, so a single value tells the two
     * families apart.
     */
    public static final int NIC_MODE_STANDALONE = 0;		// Stand alone mode
    public static final int NIC_MODE_LOAD_BALANCE		= 1;	// Load balance mode
    public static final int NIC_MODE_FAIL_OVER			= 2;	// Fail over mode
	/**
	 * Bonding modes run from 10 to 16 without gaps. Adding a mode means taking 17 or renumbering.
	 */
	public static final int NIC_MODE_BONDING_ROUNDROBIN		= 10;	// Bonding mode --- Round-Robin
	public static final int NIC_MODE_BONDING_ACTIVEBACKUP	= 11;	// Bonding mode --- Active Backup
	public static final int NIC_MODE_BONDING_XOR				= 12;	// Bonding mode --- XOR
	public static final int NIC_MODE_BONDING_BROADCAST	    = 13;	// Bonding mode --- Broad cast
	public static final int NIC_MODE_BONDING_8023AD			= 14;	// Bonding mode --- 802.3ad
	public static final int NIC_MODE_BONDING_TLB				= 15;	// Bonding mode --- TLB
	public static final int NIC_MODE_BONDING_ALB				= 16;	// Bonding mode --- ALB    

    /**
     * Values 0 to 2 tell these device kinds apart. They overlap other constant groups here, so
     * compare them only with each other.
     */
    public static final int LINUX_NAS		            	    = 0;
	public static final int WIN_NAS				                = 1;
    public static final int NAS_TS_101		    			    = 2;

    /**
     * Despite the names these are booleans, not strings.
     */
    public static final boolean STRING_TRUE= true;
    public static final boolean STRING_FALSE= false;

    /**
     * The packet limit is 12 bytes larger than the tag data limit: 23412 minus 23400.
     */
    public final static int MAX_PACKET_SIZE                     = 23412;        
    /**
     * Maximum for tag data in one packet. It must stay below MAX_PACKET_SIZE.
     */
    public static final int MAX_TAG_DATA_SIZE                   = 23400; 
    
    /**
     * Bonding interface groupings use 20 to 23, separate from the bonding mode numbers 10 to 16.
     */
    public static final int NIC_MODE_BONDING_TYPE_ETH12 = 20;
	public static final int NIC_MODE_BONDING_TYPE_ETH34 = 21;
	/**
	 * 22 combines the two pairs 20 and 21, while 23 bonds all four ports as one group.
	 */
	public static final int NIC_MODE_BONDING_TYPE_ETH12_ETH34 = 22;
	public static final int NIC_MODE_BONDING_TYPE_ETH1234 = 23;
}
