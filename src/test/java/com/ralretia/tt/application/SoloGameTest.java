package com.ralretia.tt.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.tt.Hand;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTRoute;
import com.ralretia.tt.TTTrainCarCard;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.tutorial.TutorialBalloon;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.TextControl;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.views.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Games played in the application from its start: the menu's Play, the create-game screen's Play, then the game
 * screen, where the player keeps his first tickets, claims the routes his cards pay for and draws cards otherwise, to
 * the scores; back from them goes to the create-game screen, and back from it to the menu. In a solo game the bots
 * play their turns; in pass-and-play the players take turns on the one screen, where each renames himself at his
 * first turn and the screens between later turns show his new name. The application runs in its own
 * process from its working folder (main below drives it the way its screens are used). The tutorial game goes from
 * that Play through the tutorial's video to a game whose balloons, each dismissed by a click, guide the player; the
 * last one shows as he leaves the scores.
 */
public class SoloGameTest {

	@Test
	public void aSoloGameAgainstTwoBotsGoesToItsScoresAndBackToTheMenu() throws Exception {
		List<String> result = play(CreateGameView.SOLO_MODE, 3);
		assertTrue(result.contains("solo: scores of 3 players"), result.toString());
		assertTrue(result.contains("solo: back to the menu"), result.toString());
		assertTrue(result.contains("solo: after CLAIM the next player shows [road]"), result.toString());
		assertTrue(result.contains("solo: after SECONDCARD the next player shows [card]"), result.toString());
		// No "after" line lists two marks: one last-action picture shows at a time.
		assertTrue(result.stream().noneMatch(l -> l.startsWith("solo: after") && l.contains(",")), result.toString());
		// The counter reads 2 or 3.
		assertTrue(result.stream().anyMatch(l -> l.matches("solo: the next player's tickets counter reads [23]")), result.toString());
	}

	@Test
	public void aPassAndPlayGameOfTwoTakesTurnsOnOneScreenToItsScores() throws Exception {
		List<String> result = play(CreateGameView.PASSNPLAY_MODE, 2);
		assertTrue(result.contains("solo: scores of 2 players"), result.toString());
		// The TreeSet sorts the names, and holds both the first names and those renamed.
		assertTrue(result.contains("solo: turns passed to Player 1 and Player 2 and Rider 1 and Rider 2"), result.toString());
		assertTrue(result.contains("solo: back to the menu"), result.toString());
	}

	@Test
	public void theTutorialPlaysItsVideoThenGuidesTheGameWithBalloonsToItsEnd() throws Exception {
		List<String> result = play(CreateGameView.SOLO_MODE, 3, "tutorial");
		assertTrue(result.contains("solo: scores of 3 players"), result.toString());
		assertTrue(result.stream().filter(l -> l.startsWith("solo: balloon ")).count() >= 5, result.toString());
		assertTrue(result.contains("solo: end-of-game balloon"), result.toString());
		assertTrue(result.contains("solo: the ticket on top's frame is as wide as the ticket"), result.toString());
	}

	/** Runs main below in its own process with these arguments; its "solo:" lines. */
	private static List<String> play(int mode, int players, String... tutorial) throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display: run under Xvfb");
		String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File prefs = Files.createTempDirectory("tt-prefs").toFile();
		// The child runs main below with the mode and the player count, plus "tutorial" when
		// given.
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.util.prefs.userRoot=" + prefs, "-cp", classpath, SoloGameTest.class.getName(), "" + mode, "" + players));
		command.addAll(List.of(tutorial));
		Process app = new ProcessBuilder(command).directory(new File("app")).redirectErrorStream(true).start();
		List<String> result = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(app.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) {
				if (line.startsWith("solo:")) {
					System.out.println(line);
					result.add(line);
				}
			}
		} finally {
			// The output ends when the child closes it; the child then gets up to 10 minutes to
			// exit.
			assertTrue(app.waitFor(10, TimeUnit.MINUTES), "the game ends");
			app.destroyForcibly();
		}
		// The exit value is 0 only when main reached System.exit(0); an exception in main exits
		// with another value.
		assertEquals(0, app.exitValue(), "the driver's last words: " + result);
		return result;
	}

	private static View waitFor(TTApplication app, Predicate<View> wanted) throws InterruptedException {
		// 1200 × 100 ms: up to 2 minutes for the view.
		for (int i = 0; i < 1200; i++) {
			View v = app.getCurrentView();
			if (v != null && wanted.test(v))
				return v;
			Thread.sleep(100);
		}
		throw new IllegalStateException("not shown: now " + app.getCurrentView());
	}

	/** Claims the first route (not a tunnel, which asks) that the cards of his hand pay for. */
	public static boolean claim(TTGame game, TTPlayer me) {
		// Colours are tried from 1 up to LOCO, and the first hand buildHand returns is used.
		for (TTRoute route : game.getMap().getRoutes())
			if (!route.isTunnel() && game.canClaim(route))
				for (int color = 1; color <= TTTrainCarCard.LOCO; color++) {
					Hand hand = me.buildHand(route, color);
					if (hand != null) {
						game.claimRoute(route, hand);
						return true;
					}
				}
		return false;
	}

	/** The last-action pictures shown beside the next player's counters (the first opponent's), after what he did. */
	private static String lastActionMarks(TTSoloGameView view, TTGame game) {
		// The player after me; with three players and me at 2, that is index 0. His pictures are
		// the opponent.0 controls.
		TTPlayer next = (TTPlayer) game.getPlayers().get((game.getMeIndex() + 1) % game.getPlayers().size());
		List<String> shown = new ArrayList<>();
		for (String mark : List.of("card", "road", "station", "tunnel", "tunnelfailure"))
			if (view.getControlByName("opponent.0.lastaction." + mark).isVisible())
				shown.add(mark);
		return next.getLastPlayerAction() == null ? "none" : "after " + next.getLastPlayerAction().getType() + " the next player shows " + shown;
	}

	/** The text of the tutorial's balloon when a new one shows, which a click then dismisses; else the last one. */
	private static String balloon(TTSoloGameView view, String last) {
		TextControl text = (TextControl) view.getControlByName("tuto-text");
		// The same text means a balloon already clicked; returning the new text keeps the next
		// call from clicking again.
		if (text == null || text.getText().equals(last))
			return last;
		System.out.println("solo: balloon " + text.getText().replace('\n', ' '));
		view.mouseClicked(new MouseEvent(view, 0, 0, 0, 0, 1, 1, false));
		return text.getText();
	}

	/**
	 * Starts the application, plays the game (mode and players of the create-game screen) through its screens and
	 * exits 0 when it went back to the menu. In pass-and-play, each player starts his turn from the screen between
	 * two turns, and the game screen shows his game. With a third argument, the tutorial game.
	 */
	public static void main(String[] args) throws Exception {
		TTApplication app = new TTApplication();
		// A daemon, so the application's start thread never keeps the process alive; main ends
		// with System.exit.
		Thread start = new Thread(() -> app.start(new String[] { "-fs", "off" }));
		start.setDaemon(true);
		start.start();
		View menu = waitFor(app, v -> v instanceof MenuView);
		boolean tutorial = args.length > 2;
		TTAppPreferences.getInstance().setShowStartHelp(tutorial);
		TTAppPreferences.getInstance().setGameMode(Integer.parseInt(args[0]));
		TTAppPreferences.getInstance().setMaximumPlayers(Integer.parseInt(args[1]));
		menu.actionPerformed(null, "quick_play", null);
		View create = waitFor(app, v -> v instanceof CreateGameView);
		create.actionPerformed(null, "play", null);
		if (tutorial)
			create.actionPerformed(null, "yesno.yes", null); // the tutorial's video first
		TTSoloGameView view = (TTSoloGameView) waitFor(app, v -> v instanceof TTSoloGameView);
		Set<TTGame> kept = new HashSet<>();
		Set<String> passedTo = new TreeSet<>();
		TTGame game = view.getGame();
		String balloon = null;
		Set<String> marks = new TreeSet<>();
		// At least 100 ms per pass: 6000 passes last no less than 10 minutes.
		for (int i = 0; i < 6000 && !game.isScorePhase(); i++) {
			game = view.getGame();
			TTPlayer me = game.getTTMe();
			if (tutorial)
				balloon = balloon(view, balloon);
			// marks.add is true only for a mark not seen before, so the width check runs once per
			// distinct mark. The scaled frame may be up to 2 pixels narrower than the ticket
			// image.
			if (game.isMyTurn() && game.isPlayPhase() && marks.add(lastActionMarks(view, game)) && tutorial
					&& ((AppTicketsControl) view.getControlByName("tickets")).getPart(null).width * view.getScaleRatio()
							>= game.getTicketImage(1).getWidth() - 2)
				System.out.println("solo: the ticket on top's frame is as wide as the ticket");
			if (game.isMyTurn() && game.isPlayPhase())
				marks.add("the next player's tickets counter reads " + ((TextControl) view.getControlByName("opponent.0.tickets.counter")).getText());
			Control next = view.getControlByName("pnp.nextplayer");
			if (next.isVisible()) {
				String shown = ((TextControl) view.getControlByName("pnp.dialog.name")).getText();
				passedTo.add(shown);
				if (shown.startsWith("Player")) // he renames himself, as Rename and his typing do
					((TextFieldControl) view.getControlByName("pnp.dialog.typename")).setText(shown.replace("Player", "Rider"));
				synchronized (view) { // as a click does
					view.actionPerformed(next, "pnp.nextplayer", null);
				}
			} else if (!kept.contains(game) && game.isFirstTicketChoosing() && game.getPresentedTickets() != null) {
				game.sendKeptTickets(List.of(0, 1, 2));
				kept.add(game);
			} else if (game.isPlayPhase() && claim(game, me)) {
				// a route he can pay claimed
			} else if (game.isMyTurn() && game.isDrawingPhase()) {
				// the deck's card, else the first face-up card he may take
				TTTrainCarCard card = game.getRemainingCards() > 0 ? TTTrainCarCard.BACKCARD : null;
				for (TTTrainCarCard c : game.getDrawnCards())
					if (card == null && c != null && !(c.isLoco() && game.isWaitingSecondCard()))
						card = c;
				if (card != null)
					game.drawCard(me, card);
			}
			// A progress line every 300 passes, about every 30 seconds.
			if (i % 300 == 0)
				System.out.println("solo: turn of " + game.getCurrentPlayer() + ", my trains " + me.getNbTrainCar() + ", cards " + me.nbCards());
			Thread.sleep(100);
		}
		if (game.isScorePhase())
			System.out.println("solo: scores of " + game.getPlayers().size() + " players");
		for (String mark : marks)
			if (!mark.equals("none"))
				System.out.println("solo: " + mark);
		if (!passedTo.isEmpty())
			System.out.println("solo: turns passed to " + String.join(" and ", passedTo));
		Thread.sleep(3000);
		view.actionPerformed(null, "endofgame.skip", new MouseEvent(view, 0, 0, 0, 0, 1, 1, false));
		view.actionPerformed(null, "back", new MouseEvent(view, 0, 0, 0, 0, 1, 1, false));
		if (tutorial && Objects.equals(view.getString(TutorialBalloon.kEndOfGameTag.getText()), balloon(view, balloon)))
			System.out.println("solo: end-of-game balloon");
		waitFor(app, v -> v instanceof CreateGameView).actionPerformed(null, "back", null);
		waitFor(app, v -> v instanceof MenuView);
		System.out.println("solo: back to the menu");
		// The application's threads keep running; the exit ends the process with 0.
		System.exit(0);
	}
}
