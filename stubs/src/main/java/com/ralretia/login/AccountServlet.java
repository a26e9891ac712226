/*
 * Stand-in for the publisher's account web services (the desktop's url.login, url.usrinfo and url.signup), answered
 * from the game server's players table. GameServer serves it beside the online ranking, under /account/:
 *   login (login, password): result 0, user_id, login_name, password_hash, features (the maps owned); 1 if wrong
 *   usrinfo (login, password or password_hash): result 0, user_id, email_valid (not a guest), features,
 *     onlinegames [{game, nbgames}]; 2 when there is no such account
 *   signup (email, login, password): a trial account with the us map (login: the e-mail's name; password: made up
 *     when not given); result 0, login_name, password_hash; 5 when the login is taken
 */
package com.ralretia.login;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class AccountServlet extends HttpServlet {

	private JdbcTemplate fTemplate;

	public void setDataSource(DataSource dataSource) {
		fTemplate = new JdbcTemplate(dataSource);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getRequestURI(), login = request.getParameter("login");
		String hash = request.getParameter("password_hash"), password = request.getParameter("password");
		String answer;
		if (path.endsWith("/signup")) {
			String email = request.getParameter("email");
			if (login == null)
				login = email == null ? "" : email.replaceAll("@.*", "");
			if (password == null)
				password = UUID.randomUUID().toString().substring(0, 8);
			if (login.isEmpty() || fTemplate.queryForObject("SELECT COUNT(*) FROM players WHERE login=?", Integer.class, login) > 0)
				answer = "{\"result\": 5}";
			else {
				fTemplate.update("INSERT INTO players (login, password, rights, account) VALUES (?, MD5(?), 'us', 'trial')", login, password);
				answer = "{\"result\": 0, \"login_name\": \"" + login + "\", \"password_hash\": \""
						+ fTemplate.queryForObject("SELECT password FROM players WHERE login=?", String.class, login) + "\"}";
			}
		} else {
			List<Map<String, Object>> rows = fTemplate.queryForList("SELECT id, login, password, rights, account, "
					+ "(SELECT COALESCE(SUM(count), 0) FROM game_count c WHERE c.playerID=p.id AND c.game='TT') AS games FROM players p "
					+ "WHERE login=? AND password=" + (hash != null ? "LOWER(?)" : "MD5(?)"), login, hash != null ? hash : String.valueOf(password));
			if (rows.isEmpty())
				answer = path.endsWith("/usrinfo") ? "{\"result\": 2}" : "{\"result\": 1}";
			else {
				Map<String, Object> p = rows.get(0);
				String features = "[\"" + String.join("\", \"", p.get("rights").toString().split(",")) + "\"]";
				answer = "{\"result\": 0, \"user_id\": " + p.get("id") + ", \"login_name\": \"" + p.get("login") + "\", \"password_hash\": \""
						+ p.get("password") + "\", \"features\": " + features + ", \"email_valid\": " + !"guest".equals(p.get("account"))
						+ ", \"onlinegames\": [{\"game\": \"TT\", \"nbgames\": " + p.get("games") + "}]}";
			}
		}
		response.setContentType("application/json");
		byte[] body = answer.getBytes("UTF-8");
		response.setContentLength(body.length);
		response.getOutputStream().write(body);
		response.getOutputStream().close();
	}
}
