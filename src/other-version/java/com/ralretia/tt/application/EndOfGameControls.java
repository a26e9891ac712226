/*
 * Drives the end-of-game results screen for one game view. The players are ranked once, and a
 * chained animation is built: panels slide in, score lines animate, bonus cards go to their
 * holders, and ranking slots fade in before a final setup step runs. Actions from the view can
 * skip to the final state, open a chosen player's tickets summary, exit, or record a hall-of-fame
 * score. fAnimations is only set by startAnimations, so it must run before skip, back or exitGame
 * are used. fVisible is true while the results are shown and false while a tickets summary covers
 * them.
 */
package com.ralretia.tt.application;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.applet.Control;
import com.ralretia.applet.GameHelper;
import com.ralretia.applet.PixmapUI;
import com.ralretia.applet.TextControl;
import com.ralretia.game.Player;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.ui.animations.ParallelSequence;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.animations.targets.ConstraintTarget;
import com.ralretia.ui.animations.targets.ControlVisibleDuringAnimation;
import com.ralretia.ui.animations.targets.Fade;
import com.ralretia.ui.controls.TextFieldControl;
import com.ralretia.util.UIProperties;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.jdesktop.core.animation.timing.interpolators.AccelerationInterpolator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndOfGameControls
{
	/**
	 * Last of the four ranking background frames; centerSlots and setSlotPosition also use it as
	 * the area that rank slots are placed in and centered against.
	 */
	private static final String			ENDOFGAME_CENTER_BACKGROUND	= "endofgame.center.animation.frame.4";
	private static Logger				log							= LoggerFactory.getLogger(EndOfGameControls.class);

	/**
	 * Layout constraint format whose %d is an offset from the container's right edge; the intro
	 * animates it and showResults pins it to 0.
	 */
	public static final String			RIGHT_WISE_X				= "right, %d, _container";

	public static final String			BOTTOM_WISE_Y				= "bottom, %d, _container";

	private List<TTPlayer>				fWinners;
	/**
	 * Players in rank order as built by sort; getPlayerByRank reads it with a 1-based rank.
	 */
	private List<Player>				fRankedPlayers;
	private List<Player>				fPlayers;
	private TTGame						fGame;
	private TTSoloGameView				fView;
	/**
	 * True while the results panels are the active screen, false while a tickets summary is open;
	 * the "back" action uses it to choose between exiting and closing the summary.
	 */
	private boolean						fVisible;
	private UIProperties				fUI;
	private HashMap<Player, ScoreLineControls>	fScoreLines;
	/**
	 * Frame control names faded in one after another by rankingAnimation, in array order.
	 */
	private String[]					fRankingBackgrounds;
	private Sequence					fAnimations;
	private HallOfFame					fHallOfFame;
	/**
	 * Set on the first checkHallOfFame call so the name dialog opens at most once, even if
	 * postAnimationsSetup runs again.
	 */
	private boolean						fHallOfFameChecked;
	private static final String			SHOW_RANK					= "show.rank.";

	public static final String			LAYER						= "endofgame.layer";
	private static final String			END_OF_GAME_CONTROLS		= "endofgame";

	/**
	 * Stores only the player lists and ranking, leaving fGame and fView null, so only sort and
	 * getPlayerByRank can be used on an instance built here alone.
	 */
	public EndOfGameControls(List<Player> players, List<TTPlayer> winners, TTPlayer me)
	{
		fWinners = winners;
		fPlayers = players;
		fRankedPlayers = sort(fPlayers, fWinners, me);
		fRankingBackgrounds = new String[] { "endofgame.center.animation.frame.1", "endofgame.center.animation.frame.2",
				"endofgame.center.animation.frame.3", ENDOFGAME_CENTER_BACKGROUND };
	}

	/**
	 * Each player gets its own ScoreLineControls, keyed by the Player object. Later lookups by
	 * player, by getMe() or by winner rely on those being the same instances held in
	 * game.getPlayers().
	 */
	public EndOfGameControls(TTGame game, TTSoloGameView view, HallOfFame hallOfFame)
	{
		this(game.getPlayers(), game.getWinners(), game.getTTMe());
		fGame = game;
		fView = view;
		setProperties(fView.getProperties());
		fScoreLines = Maps.newHashMapWithExpectedSize(fPlayers.size());
		for(Player player : fPlayers)
		{
			fScoreLines.put(player, new ScoreLineControls((TTPlayer) player, fGame, fView));
		}
		fHallOfFame = hallOfFame;
		fHallOfFameChecked = false;
	}

	/**
	 * Orders a copy of players: winners come before non-winners, me comes first among the winners,
	 * and non-winners are sorted by descending score. For example, winners {A, me} and others
	 * B=40, C=55 give me, A, C, B. The input list is not reordered.
	 */
	public List<Player> sort(List<Player> players, final List<TTPlayer> winners, final TTPlayer me)
	{
		ArrayList<Player> sorted = new ArrayList<Player>(players);
		Collections.sort(sorted, new Comparator<Player>()
		{

			@Override public int compare(Player o1, Player o2)
			{
				boolean player1Wins = winners.contains(o1);
				boolean player2Wins = winners.contains(o2);
				boolean player1isMe = o1 == me;
				boolean player2isMe = o2 == me;
				if(player1Wins && player2Wins)
				{
					// Me comes first
					if(player1isMe)
					{
						return -1;
					}
					if(player2isMe)
					{
						return 1;
					}
					return 0;
				}
				else if(player1Wins)
					return -1;
				else if(player2Wins)
					return 1;
				else
					return o2.getScore() - o1.getScore();
			}

		});
		return sorted;
	}

	/**
	 * Rank is 1-based, so rank 1 is index 0 of fRankedPlayers.
	 */
	public TTPlayer getPlayerByRank(int i)
	{
		return (TTPlayer) fRankedPlayers.get(i - 1);
	}

	public void hideControls()
	{
		fView.setGroupVisible(END_OF_GAME_CONTROLS, false);
	}

	/**
	 * Marks the results as visible and builds a fresh sequence each call, replacing any earlier
	 * fAnimations reference.
	 */
	public void startAnimations()
	{
		log.debug("Entering end of game scores animations");
		fVisible = true;
		fAnimations = getAnimations();
		fAnimations.start();
	}

	/**
	 * Builds the full chain in order: intro, score lines, longuest-path bonuses, max-tickets
	 * bonuses, a sound swap, ranking, then postAnimationsSetup. The right panel gets my colour
	 * here, and rankingAnimation later switches it to the winner's colour.
	 */
	private SuccessiveSequence getAnimations()
	{
		Control topPanel = fView.getControlByName("endofgame.top.panel");
		Control skipButton = fView.getControlByName("endofgame.skip");
		Control skipPulse = fView.getControlByName("endofgame.skip.pulse");
		Control rightPanel = fView.getControlByName(String.format("endofgame.right.panel"));
		Control bottomPanel = fView.getControlByName("endofgame.bottom.panel");
		Control playerControl = fView.getControlByName("player");
		final Control playerScoreLabel = fView.getControlByName("my.score.counter");

		String color = AvatarColor.valueFor(fGame, fGame.getMe());
		setRightPanelColor(color);
		// For 800 ms the intro keeps the skip and panel controls visible and slides three panels
		// in through their edge constraints. It fades out the player control and hides my score
		// label, and at start it fades the music and plays sound 32.
		Animator introAnimation = new Animator.Builder()
			.setDuration(800, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(.2, .2))
			.addTarget(new ControlVisibleDuringAnimation(skipButton))
			.addTarget(new ControlVisibleDuringAnimation(skipPulse))
			.addTarget(new ControlVisibleDuringAnimation(topPanel))
			.addTarget(new ControlVisibleDuringAnimation(rightPanel))
			.addTarget(new ControlVisibleDuringAnimation(bottomPanel))
			.addTarget(
				new ConstraintTarget(topPanel, AttributeType.BOTTOM.getName(), "top, %d, _container", 0, topPanel.getBounds().height
						/ fView.getScaleRatio()))
			.addTarget(
				new ConstraintTarget(rightPanel, AttributeType.RIGHT.getName(), RIGHT_WISE_X, rightPanel.getBounds().width
						/ fView.getScaleRatio(), 0))
			.addTarget(
				new ConstraintTarget(bottomPanel, AttributeType.BOTTOM.getName(), BOTTOM_WISE_Y, bottomPanel.getBounds().height
						/ fView.getScaleRatio(), 0))
			.addTarget(Fade.fadeOut(playerControl))
			.addTarget(new TimingTargetAdapter(){
				public void begin(Animator source)
				{
					playerScoreLabel.setVisible(false);
				}
			})
			.addTarget(new TimingTargetAdapter(){
				public void begin(Animator source)
				{
					TTApplication.fadeCurrentMusic(120);
					fGame.playSound(32);
				}
			})
			.build();

		// Shows the scoring line group for my avatar colour before the score line animations
		// start.
		fView.setGroupVisible(String.format("scoring.line.%s", color), true);
		return SuccessiveSequence.newBuilder(introAnimation)
			.with(getScoringLinesAnimation())
			.with(getLonguestPathWinnersAnimation())//
			.with(getMaxCompletedTicketsAnimation())//
			.with(new Animator.Builder().addTarget(new TimingTargetAdapter(){
				public void end(Animator source)
				{
					fGame.stopSound(32);
					fGame.playSound(33);
				}
			}))
			.with(rankingAnimation())//
			.with(new Animator.Builder().addTarget(new TimingTargetAdapter(){
				public void end(Animator source)
				{
					postAnimationsSetup();
				}
			}))//
			.build();
	}

	/**
	 * Loads the right panel image by colour name into the panel's PixmapUI, and rankingAnimation
	 * calls it again with the winner's colour. The cast requires that panel's UI to be a PixmapUI.
	 */
	protected void setRightPanelColor(String color)
	{
		Control rightPanel = fView.getControlByName(String.format("endofgame.right.panel"));
		PixmapUI controlUI = (PixmapUI) rightPanel.getControlUI();
		controlUI.setImage(GameHelper.loadImage(String.format("img/T2R-End-Game-right-panel-%s.jpg", color)));
	}

	/**
	 * Final state after the animations end or are skipped: sounds stopped, music resumed,
	 * hall-of-fame check, skip controls hidden, hall-of-fame button and score label shown,
	 * counters reset to me.
	 */
	public void postAnimationsSetup()
	{
		fGame.stopSound(32);
		fGame.stopSound(33);
		TTApplication.playBackCurrentMusic(120);
		checkHallOfFame();
		hideSkipButton();
		showHallOfFameButton();
		restorePlayerScoreLabel();
		TTPlayer me = fGame.getTTMe();
		fView.setCounters(me);
	}

	private void hideSkipButton()
	{
		fView.getControlByName("endofgame.skip").setVisible(false);
		fView.getControlByName("endofgame.skip.pulse").setVisible(false);
	}

	protected void showHallOfFameButton()
	{
		fView.setGroupVisible("endofgame.goto.hof.button", true);
	}

	protected void restorePlayerScoreLabel()
	{
		fView.getControlByName("my.score.counter").setVisible(true);
	}

	/**
	 * Fills every score line first so they share one score range, then queues opponents in
	 * fPlayers order and my own line last. Null opponent sequences are skipped, but mine is always
	 * added.
	 */
	private SuccessiveSequence getScoringLinesAnimation()
	{
		populateScoringLines();
		SuccessiveSequence.Builder sequencer = SuccessiveSequence.newBuilder();
		for(Player player : fPlayers)
		{
			if(player == fGame.getMe())
			{
				continue;
			}
			Sequence playerScoreLine = fScoreLines.get(player).getAnimations();
			if(playerScoreLine != null)
			{
				sequencer.with(playerScoreLine);
			}
		}
		Sequence playerScoreLine = fScoreLines.get(fGame.getMe()).getAnimations();
		sequencer.with(playerScoreLine);
		return sequencer.build();
	}

	/**
	 * Each player whose hasMaxCompletedTickets is true gets a bonus animation with the max-tickets
	 * card and the value 15, shown one after another for 800 ms each.
	 */
	private SuccessiveSequence getMaxCompletedTicketsAnimation()
	{
		SuccessiveSequence.Builder sequencer = SuccessiveSequence.newBuilder();
		List<TTPlayer> bonusWinners = getMaxCompletedTicketsBonusWinners();
		for(TTPlayer p : bonusWinners)
		{
			sequencer.with(fScoreLines.get(p).getBonusAnimation(getMaxCompletedTicketsCardImage(), 15, 800, TimeUnit.MILLISECONDS));
		}
		return sequencer.build();
	}

	/**
	 * More than one player can be returned, since every player whose flag is set is added.
	 */
	private List<TTPlayer> getMaxCompletedTicketsBonusWinners()
	{
		List<TTPlayer> maxCompletedTicketsWinners = Lists.newArrayListWithExpectedSize(1);
		for(Player player : fPlayers)
		{
			TTPlayer ttplayer = (TTPlayer) player;
			if(ttplayer.hasMaxCompletedTickets())
			{
				maxCompletedTicketsWinners.add(ttplayer);
			}
		}
		return maxCompletedTicketsWinners;
	}

	/**
	 * Same pattern as the max-tickets bonus, using the longuest-path card and the value 10.
	 */
	private Sequence getLonguestPathWinnersAnimation()
	{
		SuccessiveSequence.Builder sequencer = SuccessiveSequence.newBuilder();
		List<TTPlayer> bonusWinners = getLonguestPathBonusWinners();
		for(TTPlayer p : bonusWinners)
		{
			sequencer.with(fScoreLines.get(p).getBonusAnimation(getLonguestPathCardImage(), 10, 800, TimeUnit.MILLISECONDS));
		}
		return sequencer.build();
	}

	private List<TTPlayer> getLonguestPathBonusWinners()
	{
		List<TTPlayer> longestPathWinners = Lists.newArrayListWithExpectedSize(1);
		for(Player player : fPlayers)
		{
			TTPlayer ttplayer = (TTPlayer) player;
			if(ttplayer.hasWonLonguestPath())
			{
				longestPathWinners.add(ttplayer);
			}
		}
		return longestPathWinners;
	}

	/**
	 * Plays a 4000 ms fade of the ranking frames, then in parallel shows the rank slots, switches
	 * the right panel to the winner's colour and fades in the winner's "is first" group.
	 */
	public Sequence rankingAnimation()
	{
		SuccessiveSequence.Builder fullAnimation = SuccessiveSequence.newBuilder();
		Animator animator = new Animator.Builder().setDuration(4000, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
			.addTarget(new TimingTargetAdapter(){
				// Filled in begin, since the controls are looked up only when the animation
				// starts.
				Control[] controls = new Control[fRankingBackgrounds.length];

				@Override public void timingEvent(Animator source, double fraction)
				{
					for(int i = 0; i < controls.length; ++i)
					{
						Control control = controls[i];
						// Each frame fades during its own share of the run. With 4 frames at
						// fraction 0.6, alpha is 2.4, 1.4, 0.4 and -0.6, so only frame 2 is
						// updated and frames 0 and 1 keep the alpha they were last given.
						double alpha = fraction * controls.length - i;
						if(alpha > 0 && alpha <= 1 && control != null)
						{
							control.setAlpha((float) alpha);
							control.setVisible(true);
						}
					}
				}

				// All frames start fully transparent but visible, so timingEvent only has to raise
				// their alpha.
				@Override public void begin(Animator source)
				{
					int i = 0;
					for(String background : fRankingBackgrounds)
					{
						controls[i++] = fView.getControlByName(background);
					}
					for(Control control : controls)
					{
						control.setAlpha(0f);
						control.setVisible(true);
					}
				}

			})
			.build();
		fullAnimation.with(animator);

		// Its 50 ms run only serves to call showRankSlots when it ends.
		Animator showRanksAnimation = new Animator.Builder().setDuration(50, TimeUnit.MILLISECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
			.addTarget(new TimingTargetAdapter(){
				@Override public void end(Animator source)
				{
					showRankSlots();
				}
			}).build();
		final String color = getWinnerColor();
		// A 1 ms animator used only to run setRightPanelColor at the right point in the parallel
		// step.
		Animator winnerRightPanelAnimation = new Animator.Builder().setDuration(1, TimeUnit.MILLISECONDS)
			.addTarget(new TimingTargetAdapter(){
				@Override public void begin(Animator source)
				{
					setRightPanelColor(color);
				}
			}).build();
		// Computed when the sequence is built, so the "winners" group is hidden and the fade
		// animators are built right away, before the ranking step starts playing.
		Animator ranksAnimation = animatedSetColorVisible("winners", "%2$s.is.first", 0, color);

		fullAnimation.with(ParallelSequence.newBuilder()
			.with(0, TimeUnit.MILLISECONDS, ranksAnimation)
			.with(0, TimeUnit.MILLISECONDS, showRanksAnimation)
			.with(0, TimeUnit.MILLISECONDS, winnerRightPanelAnimation)
			.build());
		return fullAnimation.build();

	}

	private String getWinnerColor()
	{
		TTPlayer winner = getWinner();
		String color = AvatarColor.valueFor(fGame, winner);
		return color;
	}

	private TTPlayer getWinner()
	{
		TTPlayer winner = fGame.aimWinner() ? fGame.getTTMe() : fWinners.get(0);
		return winner;
	}

	/**
	 * Non-animated version of rankingAnimation's end state, used by showResults: last frame fully
	 * opaque, rank slots filled, panel and winner group set to the winner's colour.
	 */
	private void showRanking()
	{
		Control background = fView.getControlByName(fRankingBackgrounds[fRankingBackgrounds.length - 1]);
		background.setVisible(true);
		background.setAlpha(1);
		showRankSlots();
		String color = getWinnerColor();
		setRightPanelColor(color);
		setColorVisible("winners", "%2$s.is.first", 0, color);
	}

	/**
	 * Both formats receive index as %1$s and color as %2$s; the first names a group to hide and
	 * the second a group to show.
	 */
	public void setColorVisible(String groupFormat, String controlFormat, int index, String color)
	{
		fView.setGroupVisible(String.format(groupFormat, index, color), false);
		fView.setGroupVisible(String.format(controlFormat, index, color), true);
	}

	/**
	 * The shared range starts at 0 and the winner's score, then widens with each player's best and
	 * worst case. For example, a score of 50 without tickets, tickets {+12, -8} and 2 stations
	 * gives a best of 50 + 12 + 8 = 70 and a worst of 50 - 8 = 42.
	 */
	private void populateScoringLines()
	{
		if(fPlayers != null)
		{
			// Find min and max scores
			Player winner = fWinners.get(0);
			int scoreRangeMin = 0;
			int scoreRangeMax = winner.getScore();
			for(Player player : fPlayers)
			{
				TTPlayer p = (TTPlayer) player;
				int score = p.getScoreWithoutTickets();
				int highestScore = score;
				int lowestScore = score;
				int[] ticketsScores = p.getTicketsScores();
				if(ticketsScores != null)
				{
					for(int ticketScore : ticketsScores)
					{
						if(ticketScore > 0)
							highestScore += ticketScore;
						else
							lowestScore += ticketScore;
					}
				}
				int stationsCount = p.getNbStations();
				highestScore += 4 * stationsCount;

				scoreRangeMax = Math.max(highestScore, scoreRangeMax);
				scoreRangeMin = Math.min(lowestScore, scoreRangeMin);
			}

			for(Player player : fPlayers)
			{
				TTPlayer p = (TTPlayer) player;
				fScoreLines.get(p).init(scoreRangeMin, scoreRangeMax);
			}
			
			// Hides the scoring line groups for player slots that the map allows but nobody
			// occupies, from fPlayers.size() up to the map's maximum minus one.
			for(int i = fPlayers.size(); i < MapSettings.valueOfCaseInsensitive(fGame.getMapName()).getMaxPlayers(); ++i)
			{
				fView.setGroupVisible(String.format("scoring.line.%1$s", i), false);
			}
		}
	}

	/**
	 * Jumps score lines to their final state without animation and sets each line's ticket counts;
	 * the remaining count is 0 and failed tickets are those not done.
	 */
	private void showScoringLines()
	{
		populateScoringLines();
		for(Player player : fPlayers)
		{
			TTPlayer p = (TTPlayer) player;
			fScoreLines.get(p).show();
		}

		for(Player player : fPlayers)
		{
			TTPlayer p = (TTPlayer) player;
			// Recomputes done tickets before getNbDoneTickets is read.
			p.computeNumberDoneTickets();
			int nbTickets = p.getNbTickets();
			int nbTicketsDone = p.getNbDoneTickets();
			int nbTicketsFailed = nbTickets - nbTicketsDone;

			fScoreLines.get(p).showLineTicketsRemaining(0); // hand is hidden
			fScoreLines.get(p).showLineTicketsDone(nbTicketsDone);
			fScoreLines.get(p).showLineTicketsFailed(nbTicketsFailed);
		}
	}

	/**
	 * Formats the given index into the control name, and the control must be a TextControl.
	 */
	public void setValue(int index, int count, String format)
	{
		TextControl control = (TextControl) fView.getControlByName(String.format(format, index));
		control.setText(String.format("%d", count));
	}

	public void setText(int index, String name, String format)
	{
		TextControl control = (TextControl) fView.getControlByName(String.format(format, index));
		control.setText(name);
	}

	/**
	 * Hides the group named by groupFormat right away, then returns a 2 s animator that shows the
	 * target group at start and fades in each of its controls. The group is read when this method
	 * runs, not when the animator starts.
	 */
	public Animator animatedSetColorVisible(String groupFormat, String controlFormat, int index, String color)
	{
		fView.setGroupVisible(String.format(groupFormat, index, color), false);
		final String groupName = String.format(controlFormat, index, color);
		Animator.Builder builder = new Animator.Builder().setDuration(2, TimeUnit.SECONDS)
			.setInterpolator(new AccelerationInterpolator(0.2, 0.2))
			.addTarget(new TimingTargetAdapter(){
				@Override public void begin(Animator source)
				{
					fView.setGroupVisible(groupName, true);
				}
			});
		List<Control> group = fView.getGroup(groupName);
		for(Control control : group)
		{
			builder.addTarget(Fade.fadeIn(control));

		}
		return builder.build();
	}

	private void setSlotPlayerName(int index, String name)
	{
		String format = "rank.%1$s.name";
		setText(index, name, format);
	}

	private void setSlotPlayerScore(int index, int score)
	{
		String format = "rank.%1$s.score";
		setValue(index, score, format);
		fView.setGroupVisible(String.format(format, index), true);
	}

	/**
	 * The avatar colour comes from the player's index, while the group names use the rank slot;
	 * all avatars of that slot are hidden before the one matching colour is shown.
	 */
	private void setSlotPlayerAvatar(int index, int rank)
	{
		String color = getPlayerColor(index);
		log.debug("Show player {} at rank {}", color, rank);
		fView.setGroupVisible(String.format("rank.%1$s.avatars", rank), false);
		fView.setGroupVisible(String.format("rank.%1$s.avatar.%2$s", rank, color), true);
	}

	/**
	 * Maps the game's colour ordinal for a player index to the AvatarColor constant's name in
	 * lower case.
	 */
	public String getPlayerColor(int index)
	{
		return AvatarColor.values()[fGame.getPlayerColorByIndex(index)].name().toLowerCase();
	}

	/**
	 * Branches are tested in order, so "back" while the animations run is handled as a skip.
	 * Actions that match no branch return without consuming the event, which leaves them for other
	 * handlers.
	 */
	public void actionPerformed(Object source, String action, InputEvent event)
	{
		if(action.startsWith(SHOW_RANK))
		{
			openTicketsSummary(action);
		}
		else if(action.equals("close.tickets.summary"))
		{
			closeTicketsSummary();
		}
		else if(action.equals("endofgame.skip") || (action.equals("back") && fAnimations.isRunning()))
		{
			// Skipping cancels the chain and then applies the end state directly: showResults lays
			// out the final screen and postAnimationsSetup does the rest.
			fAnimations.cancel();
			showResults();
			postAnimationsSetup();
		}
		else if(action.equals("back"))
		{
			if(fVisible)
			{
				exitGame();
			}
			else
			{
				closeTicketsSummary();
			}
		}
		else if(action.equals("goto.hof"))
		{
			fView.setOnExitGoToHallOfFame();
			exitGame();
		}
		else if(action.equals("dialog.highscore.ok"))
		{
			// With no hall of fame the event returns early and is not consumed.
			if(fHallOfFame == null) { return; }

			String name = finishAskNameForHallOfFame();
			fHallOfFame.addScore(fGame.getMe().getScore(), name, fGame.getMapName());
			fView.getControlByName("goto.hof.pulse").setVisible(true);
		}
		else
		{
			// Not handled here: leave the event unconsumed
			return;
		}
		fView.consume(event);
	}

	/**
	 * Stops the animations before shutting the game down; fAnimations must already exist.
	 */
	public void exitGame()
	{
		log.debug("Exiting the end of game view");
		fAnimations.stop();
		fGame.shutdown(true);
		fGame.releaseFromUserAction();
	}

	/**
	 * Only a player in the winners list whose score the hall of fame accepts is asked for a name.
	 */
	private void checkHallOfFame()
	{
		if(!fHallOfFameChecked)
		{
			fHallOfFameChecked = true;

			int score = fGame.getMe().getScore();
			if(fGame.getWinners().contains(fGame.getTTMe()))
			{
				if(fHallOfFame != null && fHallOfFame.isEligible(score))
				{
					log.debug("new hall of fame score: " + score);
					askNameForHallOfFame(score, fGame.getMe().getName());
				}
			}
		}
	}

	/**
	 * A stored login, when present, fills the field in place of the given name; nothing happens if
	 * the dialog's text field is missing.
	 */
	public void askNameForHallOfFame(int score, String name)
	{
		TextFieldControl textfield = (TextFieldControl) fView.getControlByName("dialog.highscore.name");
		if(textfield != null)
		{
			String lastUsedName = TTAppPreferences.getInstance().getLogin();
			textfield.setText(lastUsedName == null ? name : lastUsedName);
			fView.openDialog("dialog.highscore");
			fView.hasFocus(textfield);
		}
	}

	public String finishAskNameForHallOfFame()
	{
		fView.closeDialog("dialog.highscore");
		TextFieldControl control = (TextFieldControl) fView.getControlByName("dialog.highscore.name");
		String name = control.getText();
		return name;
	}

	/**
	 * The rank is parsed from the action name. The chosen player's tickets are shown and fVisible
	 * is cleared, so a later "back" closes the summary instead of exiting.
	 */
	public void openTicketsSummary(String action)
	{
		int wantedRank = getWantedRank(action);
		showTicketsHand(getPlayerByRank(wantedRank));

		fVisible = false;
		fView.setModalLayer(getEndOfGameLayer());
	}

	public void closeTicketsSummary()
	{
		fVisible = true;
		hideTicketsHand();
		showResults();
		fView.resetModalLayer();
	}

	/**
	 * Pins the panels at their final positions, hides the player control and shows the score lines
	 * and ranking without animation.
	 */
	public void showResults()
	{
		setPosition("endofgame.top.panel", AttributeType.TOP.getName(), "top, %d, _container", 0);
		setPosition("endofgame.right.panel", AttributeType.RIGHT.getName(), RIGHT_WISE_X, 0);
		Control bottomPanel = fView.getControlByName("endofgame.bottom.panel");
		bottomPanel.setVisible(true);
		fView.addConstraint("endofgame.bottom.panel", AttributeType.BOTTOM.getName(), String.format(BOTTOM_WISE_Y, 0));

		Control playerControl = fView.getControlByName("player");
		playerControl.setVisible(false);

		fView.setGroupVisible(String.format("scoring.line.%s", AvatarColor.valueFor(fGame, fGame.getMe())), true);
		showScoringLines();
		showRanking();
		fView.setCounters(fGame.getTTMe());
	}

	private void setPosition(String controlName, String constraintName, String constraintFormat, int constraintValue)
	{
		fView.addConstraint(controlName, constraintName, String.format(constraintFormat, constraintValue));
		fView.setGroupVisible(controlName, true);
	}

	private int getEndOfGameLayer()
	{
		return fUI.getInt("endofgame.layer", 1);
	}

	/**
	 * Hides the game hand and results, then builds one image list per ticket: the ticket image
	 * followed by a completed or failed overlay. Bonus cards are added as single-image lists, and
	 * the set is sized for tickets plus bonuses.
	 */
	public void showTicketsHand(TTPlayer player)
	{
		hideGameHand();
		hideEndOfGameControls();
		// populate the tickets hand
		boolean hasWonLonguestPath = player.hasWonLonguestPath();
		boolean hasMaxCompletedTickets = player.hasMaxCompletedTickets();
		int bonuses = hasWonLonguestPath?1:0;
		if(hasMaxCompletedTickets)
			++bonuses;
		Pixmap ticketCompletedImage = GameHelper.loadImage(fUI.getString("ticket.completed"));
		Pixmap ticketFailedImage = GameHelper.loadImage(fUI.getString("ticket.failed"));
		List<TTTicketCard> tickets = player.getTickets();
		// Done tickets are recomputed before getCompletedTickets is read.
		player.computeNumberDoneTickets();
		List<TTTicketCard> completedTickets = player.getCompletedTickets();
		Set<List<Pixmap>> cardImages = Sets.newHashSetWithExpectedSize(tickets.size() + bonuses);
		for(TTTicketCard ticket : tickets)
		{
			Pixmap cardImage = fGame.getTicketImage(ticket.getID());
			boolean isCompleted = completedTickets.contains(ticket);
			List<Pixmap> images = isCompleted ? ImmutableList.of(cardImage, ticketCompletedImage) : ImmutableList.of(cardImage,
					ticketFailedImage);
			cardImages.add(images);
		}
		if(hasWonLonguestPath)
		{
			cardImages.add(ImmutableList.of(getLonguestPathCardImage()));
		}
		if(hasMaxCompletedTickets)
		{
			cardImages.add(ImmutableList.of(getMaxCompletedTicketsCardImage()));
		}
		HBoxControl ticketsSummary = (HBoxControl) fView.getControlByName("tickets.summary");
		ticketsSummary.setCards(cardImages);
		fView.setGroupVisible("tickets.summary", true);
		fView.setBackgroundColor(player);
		fView.setCounters(player);
	}

	/**
	 * Restores my background colour after a tickets summary, which had set the viewed player's
	 * colour.
	 */
	private void hideTicketsHand()
	{
		fView.setGroupVisible("tickets.summary", false);
		TTPlayer me = fGame.getTTMe();
		fView.setBackgroundColor(me);
	}

	public void hideEndOfGameControls()
	{
		fView.setGroupVisible(END_OF_GAME_CONTROLS, false);
	}

	public void hideGameHand()
	{
		fView.getControlByName("tickets").setVisible(false);
		fView.getControlByName("player").setVisible(false);
		fView.setGroupVisible("opponents", false);
		fView.setGroupVisible("hand", false);
	}

	public void setProperties(UIProperties properties)
	{
		fUI = properties;
	}

	/**
	 * Reads the single character after the "show.rank." prefix. For example, "show.rank.3" has a
	 * 10-character prefix, so substring(10, 11) gives 3.
	 */
	public int getWantedRank(String action)
	{
		int prefix = SHOW_RANK.length();
		String rank = action.substring(prefix, prefix + 1);
		return Integer.parseInt(rank);
	}

	public static Pixmap getLonguestPathCardImage()
	{
		return GameHelper.loadImage("img/T2R-LongestRouteBonusCard.png");
	}

	public static Pixmap getMaxCompletedTicketsCardImage()
	{
		return GameHelper.loadImage("img/T2R-GlobeTrotterBonusCard.png");
	}

	/**
	 * Rank 1 goes to the winner name and score controls; the other ranks are filled and spaced
	 * only when a ranking exists.
	 */
	private void showRankSlots()
	{
		fView.setGroupVisible("ranks", true);
		TTPlayer winner = getWinner();
		TextControl winnerName = (TextControl) fView.getControlByName("winner.name");
		winnerName.setText(winner.getName());
		setValue(0, winner.getScore(), "winner.score");
		if(fRankedPlayers != null)
		{
			populateSlots();
			centerSlots();
		}
	}

	/**
	 * Fills slots 2 to the player count with name, score and avatar, and hides slots from count +
	 * 1 up to 6.
	 */
	public void populateSlots()
	{
		for(int slot = 2; slot < fRankedPlayers.size() + 1; ++slot)
		{
			TTPlayer p = getPlayerByRank(slot);
			setSlotPlayerName(slot, p.getName());
			setSlotPlayerScore(slot, p.getScore());

			int index = fGame.getPlayerIndex(p);
			setSlotPlayerAvatar(index, slot);
		}

		for(int i=fRankedPlayers.size()+1;i<=6;++i)
		{
			fView.setGroupVisible(String.format("rank.%1$s", i), false);
		}
	}

	/**
	 * Spreads the non-winner slots evenly across the background width. For example, a width of 800
	 * with 3 players gives 2 slots and a spacing of 800 / 3 = 266, so centers fall at 266 and 532.
	 */
	public void centerSlots()
	{
		int areaWidth = (int) (fView.getControlByName(ENDOFGAME_CENTER_BACKGROUND).getBounds().width / fView.getScaleRatio());
		int losersSlotsCount = fRankedPlayers.size() - 1;
		int available = areaWidth;
		int spacing = available / (losersSlotsCount + 1);
		for(int slot = 2; slot < fRankedPlayers.size() + 1; ++slot)
		{
			setSlotPosition(slot, spacing * (slot - 1));
		}
		fView.layout();
	}

	/**
	 * Sets the slot's horizontal center at offset i from the background's left edge and
	 * invalidates the layout; centerSlots calls layout once after all slots are placed.
	 */
	private void setSlotPosition(int slot, int i)
	{
		String slotName = String.format("rank.%1$s", slot);
		fView.addConstraint(slotName, "horizontalCenter", String.format("left, %s, %s", i, ENDOFGAME_CENTER_BACKGROUND));
		fView.invalidateLayout();
	}

}
