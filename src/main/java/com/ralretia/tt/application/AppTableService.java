/*
 * Table service that keeps no tables: every method either does nothing or returns 0 or null,
 * whatever its arguments. Lookups such as getTable, createTable or resurrect therefore always
 * return null and counts are 0. The list-filling variants leave the given list untouched and
 * report 0 entries.
 */
package com.ralretia.tt.application;

import com.ralretia.game.GameClient;
import com.ralretia.game.Table;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.server.TableService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppTableService extends TableService {
	
	private static final Logger log = LoggerFactory.getLogger(AppTableService.class);

	public void init() {
	}

	public long generateTableID(Table table) {
		return 0;
	}

	public void reserveTable(Table table) {

	}

	public Table fetchScheduledTable(long tableid,String name)  {
		// Callers get null for scheduled, resurrected and new tables alike, so they must handle a
		// missing table.
		return null;
	}

	public Table resurrect(long l_table_id, String name, boolean ignore_type)  {
		return null;
	}

	public void shutdownTables() {

	}

	public long fetchResumeNowTable(int player_id) {
		return 0;
	}

	public void markTableAsResumed(long tableid, int player) {

	}

	public void markTableAsDisconnected(long tableid) {

	}

	public Table resurrectTable(long tableid, String password,
			int player_id) {
		return null;
	}

	public void removeTable(Table table) {

	}

	public void removeTable(int table_id) {

	}

	public void removeFullTable(Table table) {

	}

	public void shutdown() {

	}

	public int getFullTablesNb() {
		return 0;
	}

	public void addFullTable(Table table) {

	}

	public Table getTable(int table_id) {
		return null;
	}
	
	public Table getScheduledTable(long l_table_id, String player_name) {
		return null;
	}

	public Table createTable(String table_name, String tpassword,
			boolean unrated,boolean lurkable,int nbbots, int minkarma, PBGame.GameData gd)   {
		return null;
	}

	public List<Table> getTablesList() {
		// Returns null, not an empty list, so code iterating the result has to check for null
		// first.
		return null;
	}

	/**
	 * The supplied list is never filled, and the returned count is always 0.
	 */
	public int getTablesList(List<Table> datas) {
		return 0;
	}
	
	public int getOpenTablesList(List<Table> datas) {
		return 0;
	}
	
	public int getClosedTablesList(List<Table> datas) {
		return 0;
	}

	public List<Table> getTablesList(int max) {
		return null;
	}

	public int getTablesList(int max, List<Table> datas) {
		return 0;
	}

	public int nbTables() {
		return 0;
	}

	public int nbFullTables() {
		return 0;
	}

	public void scanTable(long now) {

	}

	public void flushLocalDB() {

	}

	public Table getTableFromGameData(PBGame.GameData tableData, GameClient joiner) {
		return null;
	}

	public void addTable(Table table) {
		
	}

	public void clearTables() {
		
	}

}
