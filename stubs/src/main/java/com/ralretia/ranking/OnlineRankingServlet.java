/*
 * Stand-in for the publisher's online ranking service (the desktop's hall of fame calls it through XMLRpcHelper,
 * server "xmlrank"): XML-RPC methods rank and ranking, answered from the game server's game_rank table (see
 * sql/schema.sql). GameServer serves it on xmlrank.port.
 *   rank(list, game, offset, count, login): a page of the game's established players (list "ranks") or provisional
 *   ones (list ""), best first: name, rankscore, rank, nbgames
 *   ranking(game, login): that player's score, rank in his list, nbgames and status (provisional under 20 games,
 *   established)
 */
package com.ralretia.ranking;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.XmlRpcServlet;
import org.springframework.jdbc.core.JdbcTemplate;

public class OnlineRankingServlet extends XmlRpcServlet {

	private static final int PROVISIONAL_GAMES = 20;

	private JdbcTemplate fTemplate;

	public void setDataSource(DataSource dataSource) {
		fTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	protected XmlRpcHandlerMapping newXmlRpcHandlerMapping() {
		return name -> this::execute;
	}

	private Object execute(XmlRpcRequest request) throws XmlRpcException {
		String method = request.getMethodName();
		if (method.equals("rank") && request.getParameterCount() >= 4)
			return rank("ranks".equals(request.getParameter(0)), (String) request.getParameter(1), ((Number) request.getParameter(2)).intValue(),
					((Number) request.getParameter(3)).intValue());
		if (method.equals("ranking") && request.getParameterCount() >= 2)
			return ranking((String) request.getParameter(0), (String) request.getParameter(1));
		throw new XmlRpcException("unknown method " + method);
	}

	private Object[] rank(boolean established, String game, int offset, int count) {
		List<Map<String, Object>> rows = fTemplate.queryForList("SELECT p.login, r.rankscore, r.nbgames FROM game_rank r"
				+ " JOIN players p ON p.id=r.playerID WHERE r.game=? AND (r.nbgames>=?)=? ORDER BY r.rankscore DESC, p.login LIMIT ?, ?",
				game, PROVISIONAL_GAMES, established, Math.max(0, offset), Math.max(0, count));
		Object[] page = new Object[rows.size()];
		for (int i = 0; i < page.length; i++) {
			Map<String, Object> record = new HashMap<String, Object>();
			record.put("name", rows.get(i).get("login"));
			record.put("rankscore", (int) Math.round(((Number) rows.get(i).get("rankscore")).doubleValue()));
			record.put("rank", offset + i + 1);
			record.put("nbgames", ((Number) rows.get(i).get("nbgames")).intValue());
			page[i] = record;
		}
		return page;
	}

	private Map<String, Object> ranking(String game, String login) {
		List<Map<String, Object>> rows = fTemplate.queryForList("SELECT r.rankscore, r.nbgames,"
				+ " (SELECT COUNT(*) FROM game_rank o JOIN players q ON q.id=o.playerID"
				+ " WHERE o.game=r.game AND o.rankscore>r.rankscore AND (o.nbgames>=?)=(r.nbgames>=?)) AS better"
				+ " FROM game_rank r JOIN players p ON p.id=r.playerID WHERE r.game=? AND p.login=?", PROVISIONAL_GAMES, PROVISIONAL_GAMES, game, login);
		Map<String, Object> result = new HashMap<String, Object>();
		if (rows.isEmpty()) {
			result.put("score", (int) ELORankingFunction.INITIAL_RANK_SCORE);
			result.put("rank", 0);
			result.put("nbgames", 0);
			result.put("status", "unknown");
			return result;
		}
		int nbgames = ((Number) rows.get(0).get("nbgames")).intValue();
		result.put("score", (int) Math.round(((Number) rows.get(0).get("rankscore")).doubleValue()));
		result.put("rank", ((Number) rows.get(0).get("better")).intValue() + 1);
		result.put("nbgames", nbgames);
		result.put("status", nbgames < PROVISIONAL_GAMES ? "provisional" : "established");
		return result;
	}
}
