/*
 * Keeps per-player, per-variant counts of TT games in the game_count table. refreshGameCount reads
 * the rows and folds them into the player's access rights as the TT extension. updateGameCount
 * adds one played game for the table's variant. Both calls go through the inherited simple JDBC
 * template and key rows by the player's website ID and the fixed game tag "TT".
 */
package com.ralretia.tt.dao;

import com.ralretia.dao.jdbc.JdbcPlayerRepository;
import com.ralretia.game.Player;
import com.ralretia.game.Table;
import com.ralretia.game.UserAgent;
import com.ralretia.game.UserAgentImpl;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.tt.TTAccessRights;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.server.TTTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class TTJdbcPlayerRepository extends JdbcPlayerRepository implements TTPlayerRepository {
    public TTJdbcPlayerRepository() {
	super();
    }

    /**
     * Selects variant first and count second, which is the column order GameCountRowMapper reads
     * by position.
     */
    public static final String GET_GAME_COUNT_QUERY = "SELECT variant, count FROM game_count "
	    + "WHERE playerID=? and game=?";

    /**
     * Loads the player's per-variant game counts into their access rights
     */
    public void refreshGameCount(Player player) {
	try {
	    TTPB.TTAccessRights.Builder b = TTPB.TTAccessRights.newBuilder();

	    List<GameCountDTO> r = getSimpleJdbcTemplate().query(GET_GAME_COUNT_QUERY, new GameCountRowMapper(),
		    player.getWebsiteID(), "TT");
	    for (GameCountDTO dto : r) {
		b.addGamePlayed(TTPB.TTAccessRights.GamePlayed.newBuilder().setVariant(dto.variant).setNbGames(dto.count));
	    }
	    // Rights are rebuilt only when at least one row came back, so a player with no recorded
	    // games keeps their current rights untouched.
	    if (b.getGamePlayedCount() > 0) {
		// Copies the current rights into a builder and replaces the TT extension with the list
		// just built; the cast is needed because setExtension returns the generic extendable
		// builder type.
		player.setAccessRights(((PBGame.AccessRights.Builder) PBGame.AccessRights.newBuilder(
			player.getAccessRights()).setExtension(TTPB.ttRights, b.build())).build());
	    }

	} catch (EmptyResultDataAccessException erdae) {
	    // nothing to do, the player had not played this game
	}
    }

    static class GameCountDTO {
	public final int count;
	public final String variant;

	GameCountDTO(String variant, int count) {
	    this.count = count;
	    this.variant = variant;
	}

    }

    static class GameCountRowMapper implements RowMapper<GameCountDTO> {

	public GameCountDTO mapRow(ResultSet rs, int rowNum) throws SQLException {
	    return new GameCountDTO(rs.getString(1), rs.getInt(2));
	}

    }

    /**
     * The first game for a player, game and variant inserts count 1. Once the row exists, the
     * duplicate key adds 1 to count and adds the supplied 0 or 1 to count_ipad, so two games
     * played on a pad leave count 2 and count_ipad 2.
     */
    public static final String UPDATE_GAME_COUNT_QUERY = "INSERT INTO game_count(playerID,game,variant,count,count_ipad) "
	    + "VALUES (?,?,?,1,?) " + "ON DUPLICATE KEY UPDATE count=count + 1, "
	    + "count_ipad = count_ipad + VALUES(count_ipad)";

    public void updateGameCount(Table table, Player player) {
	// Both casts assume TT objects and throw ClassCastException for any other table or player
	// type.
	TTTable t = (TTTable) table;
	TTPlayer p = (TTPlayer) player;
	// A player with no connected client is counted under the Applet user agent.
	UserAgent ua = p.getClient() != null ? p.getClient().getUserAgent() : UserAgentImpl.Applet;
	getSimpleJdbcTemplate().update(UPDATE_GAME_COUNT_QUERY, p.getWebsiteID(), "TT",
		TTAccessRights.mapToVariant(t.getVariant()), ua.isPad() ? 1 : 0);
    }

}
