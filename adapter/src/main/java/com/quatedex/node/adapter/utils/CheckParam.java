/*
 * Holds regular-expression source strings for input checks. Static getters hand them to callers,
 * which compile them into Patterns and require the whole string to match. main tries two of the
 * expressions on sample values.
 */
package com.quatedex.node.adapter.utils;

import java.util.regex.Pattern;

public class CheckParam {
	/**
	 * Matches any run of ASCII letters, digits, commas and underscores, including the empty
	 * string. The ",-," part is a range from comma to comma.
	 */
	private static String DateObjectCodeForMatchExp = "[A-Za-z0-9,-,_]{0,}";
	/**
	 * S, then two digits, then one digit, comma or hyphen, then eight digits: always twelve
	 * characters.
	 */
	private static String ReceiverIDForMatchExp = "S[0-9]{2}[0-9,-]{1}[0-9]{8}";
	private static String SenderIdForMatchExp = "C[0-9,-]{3}[0-9]{8}";
	private static String VersionForMatchExp = "[0-9]{2}";
	private static String IpForMatchExp = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";
	private static String PortForMatchExp = "[0-9]{0,5}";
	private static String TimeOutForMatchExp = "[0-9]{0,}";
	private static String CardIdForMatchExp = "[0-9 A-Z a-z]+";
	private static String DeptForMatchExp = "[0-9]+";
	/**
	 * Unlike the other expressions, this one is public and has no getter.
	 */
	public static String DsbUrlMatchExp = "[a-zA-Z]+://[^\\s]*";
	public static String getDateObjectCodeForMatchExp(){
		return DateObjectCodeForMatchExp;
	}
	public static String getReceiverIDForMatchExp(){
		return ReceiverIDForMatchExp;
	}
	public static String getVersionForMatchExp(){
		return VersionForMatchExp;
	}
	public static String getIpForMatchExp(){
		return IpForMatchExp;
	}
	public static String getPortForMatchExp(){
		return PortForMatchExp;
	}
	public static String getTimeOutForMatchExp(){
		return TimeOutForMatchExp;
	}
	public static String getCardIdForMatchExp(){
		return CardIdForMatchExp;
	}
	public static String getDeptForMatchExp(){
		return DeptForMatchExp;
	}
	public static String getSenderIdForMatchExp(){
		return SenderIdForMatchExp;
	}
	
	public static void main(String[] args){
		String proxySenderID = "S10-12345678";
		String proxySenderID1 = "S10012345678";
		
		// Both sample IDs match, because each is S, then 10, then - or 0, then 12345678, so both
		// lines print.
		Pattern p = Pattern.compile(ReceiverIDForMatchExp);
		if(p.matcher(proxySenderID).matches()){
			System.out.println("proxySenderID=true");
		}
		if(p.matcher(proxySenderID1).matches()){
			System.out.println("proxySenderID1=true");
		}
		
		Pattern p1 = Pattern.compile(DateObjectCodeForMatchExp);
		if(p1.matcher("AH_2134234").matches()){
			System.out.println("AH_2134234");
		}else{
			System.out.println("AH_2134234 error");
		}
		
	}
}
