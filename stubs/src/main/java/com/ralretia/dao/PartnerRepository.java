/*
 * Stand-in for the framework's PartnerRepository: accounts coming from partner sites. This server has no partner
 * site, so it knows none.
 */
package com.ralretia.dao;

public class PartnerRepository {

	/** @return the website id of a partner site's user, or -1 when unknown */
	public int findPartnerUser(String partner, String partnerUserID) {
		return -1;
	}
}
