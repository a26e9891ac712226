/*
 * Stand-in for the framework's PartnerRepository: accounts coming from partner sites. This server has no partner
 * site, so it knows none.
 */
package com.ralretia.dao;

public class PartnerRepository {
}
