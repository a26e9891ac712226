-- The Ticket to Ride server's database (MySQL dialect; runs on MariaDB).

-- the players' accounts: login, the MD5 of the password (lower-case hex), karma (0 to 100, the share of the games
-- he started that he finished: a new player's is 100), ban, the variants (maps) owned
-- (comma-separated: us,eu,...) and the kind of account: a guest or a trial account plays a limited number of games
-- (server.max_guest_games, the game's trial limit), a member does not
CREATE TABLE IF NOT EXISTS players (
	id INT NOT NULL AUTO_INCREMENT,
	login VARCHAR(64) NOT NULL,
	password CHAR(32) NOT NULL,
	karma INT NOT NULL DEFAULT 100,
	banned TINYINT(1) NOT NULL DEFAULT 0,
	rights VARCHAR(255) NOT NULL DEFAULT '',
	account ENUM('guest','trial','member') NOT NULL DEFAULT 'trial',
	tz VARCHAR(64) NULL,
	language INT NOT NULL DEFAULT 0,
	PRIMARY KEY (id),
	UNIQUE KEY login (login)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
ALTER TABLE players ALTER karma SET DEFAULT 100;

-- games played, per player, game and variant (count_ipad: of them, on a pad)
CREATE TABLE IF NOT EXISTS game_count (
	playerID INT NOT NULL,
	game VARCHAR(32) NOT NULL,
	variant VARCHAR(32) NOT NULL,
	count INT NOT NULL DEFAULT 0,
	count_ipad INT NOT NULL DEFAULT 0,
	PRIMARY KEY (playerID, game, variant)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ratings, per player and game: the game overall ("TT") and per variant ("TT_us", "TT_2p", "TT_mp", ...)
CREATE TABLE IF NOT EXISTS game_rank (
	playerID INT NOT NULL,
	game VARCHAR(32) NOT NULL,
	rankscore DOUBLE NOT NULL DEFAULT 1500,
	karma INT NOT NULL DEFAULT 0,
	nbgames INT NOT NULL DEFAULT 0,
	PRIMARY KEY (playerID, game)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- games in play as last checkpointed (TableLogService), resumed when their players log in after a restart;
-- players: their website ids, comma-separated, in seat order
CREATE TABLE IF NOT EXISTS game_checkpoint (
	gameID BIGINT NOT NULL,
	name VARCHAR(255) NOT NULL DEFAULT '',
	password VARCHAR(255) NOT NULL DEFAULT '',
	rated TINYINT(1) NOT NULL DEFAULT 0,
	lurkable TINYINT(1) NOT NULL DEFAULT 0,
	variant VARCHAR(32) NOT NULL DEFAULT '',
	players VARCHAR(255) NOT NULL DEFAULT '',
	data BLOB NOT NULL,
	PRIMARY KEY (gameID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
