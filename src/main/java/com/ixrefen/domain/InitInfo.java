/*
 * Startup settings: version info, feature toggles for annexes, schedules, scores, goals and
 * plugins, the number of forum display days, and the instant-messaging server address and mobile
 * port.
 */
package com.ixrefen.domain;

public class InitInfo extends AnnexBase {
	
	public static final long serialVersionUID = 1L;

	public VersionInfo Version;
	
	public boolean  ShowBBSAnnex;
	public boolean  ShowScheduleAnnex;
	public boolean  EnableScheduleType;
	
	public boolean  EnableScore;
	public boolean  EnableMonthGoal;
	public boolean  HasWorkLeavePlug;
	public int BbsShowDay;
	
	
	public boolean IsEssenceCRM;
	public boolean EnableImServer;
	public String ImSeverAddress;
	public int ImMobilePort;
	public boolean HasAddSchedule;
	public boolean HasBindHardware;
}
