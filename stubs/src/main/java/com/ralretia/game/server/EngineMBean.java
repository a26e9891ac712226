/*
 * Stand-in for the framework's EngineMBean: the server's monitoring view (clients, tables, admin message). The
 * Spring context exports the game's bean to the platform MBean server (org.springframework.jmx MBeanExporter).
 */
package com.ralretia.game.server;

import com.ralretia.game.Client;
import com.ralretia.game.GameClient;
import com.ralretia.game.Table;
import com.ralretia.server.ClientController;
import com.ralretia.server.Server;

import java.util.ArrayList;
import java.util.List;

public class EngineMBean {

	protected final ActiveConfiguration configuration;
	protected final ClientController controller;
	protected final Server server;
	protected final RobotAvailabilityService robotAvailability;
	protected final ProfanityBlocking profanityChecker;
	protected final TableService tableService;
	protected final ClientService clientService;

	public EngineMBean(ActiveConfiguration configuration, ClientController controller, Server server,
			RobotAvailabilityService robotAvailability, ProfanityBlocking profanityChecker, TableService tableService,
			ClientService clientService) {
		this.configuration = configuration;
		this.controller = controller;
		this.server = server;
		this.robotAvailability = robotAvailability;
		this.profanityChecker = profanityChecker;
		this.tableService = tableService;
		this.clientService = clientService;
	}

	public List<String> getClients() {
		List<String> clients = new ArrayList<String>();
		for (Client c : controller.getStaticClients())
			if (c instanceof GameClient)
				clients.add(((GameClient) c).getPlayerString());
		return clients;
	}

	public List<String> getTables() {
		List<String> tables = new ArrayList<String>();
		for (Table t : tableService.getTablesList())
			tables.add(t.getIDString() + " " + t.getName() + " " + t.getPlayers());
		return tables;
	}

	public int getNbClients() {
		return controller.nbClients();
	}

	public int getNbTables() {
		return tableService.nbTables();
	}

	public void message(String msg) {
		controller.broadcastMessage(msg);
	}
}
