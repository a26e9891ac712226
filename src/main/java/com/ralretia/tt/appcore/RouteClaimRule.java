package com.ralretia.tt.appcore;

/**
 * Result of checking whether a route can be claimed: a reason code and an associated value
 */
public class RouteClaimRule {
	
	/**
	 * Reason codes for the reason field; 0 means the route can be claimed.
	 */
	public static final int YES_YOU_CAN=0;
	public static final int ONLY_N_CARS_LEFT=1;
	public static final int YOU_ALREADY_CLAIMED_THIS_ROUTE=2;
	public static final int YOU_ALREADY_CLAIMED_THE_PARALLEL_ROUTE=3;
	public static final int ANOTHER_PLAYER_ALREADY_CLAIMED_THIS_ROUTE=4;
	public static final int ANOTHER_PLAYER_ALREADY_CLAIMED_THE_PARALLEL_ROUTE=5;
	public static final int WRONG_COLOR=6;
	
	public int reason;
	public int value;
	
	public RouteClaimRule(int reason, int value) {
		this.reason = reason;
		this.value = value;
	}
	
	/**
	 * Value defaults to 0 for reasons that carry no associated value.
	 */
	public RouteClaimRule(int reason) {
		this(reason,0);
	}
}
