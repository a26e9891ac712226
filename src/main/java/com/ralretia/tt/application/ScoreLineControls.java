/*
 * Drives one player's row on the end-of-game score screen, where a colored train slides along a
 * line to show the score and counters show remaining, done and failed tickets. The constructor
 * resolves the player's index and color, and these two values pick every control by name. init
 * must run next, since it sets the score range that all train positions are scaled against, and it
 * reveals and fills the row. getAnimations and getBonusAnimation then build animator sequences
 * whose score steps chain through the running fScore, which is advanced as each step is built, not
 * when it plays. show moves the train straight to the player's final score.
 */
package com.ralretia.tt.application;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.appcore.GameView;
import com.ralretia.tt.appcore.SoundManager;
import com.ralretia.tt.appcore.TTController;
import com.ralretia.tt.appcore.TTGame;
import com.ralretia.tt.application.animation.EndOfGameBonusCardAnimation;
import com.ralretia.tt.application.animation.EndOfGameTicketCardAnimation;
import com.ralretia.tt.event.DisplayEvent;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.Controller;
import com.ralretia.ui.controls.TextControl;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScoreLineControls {
	
	private static Logger log = LoggerFactory.getLogger(ScoreLineControls.class);

	public final static String SCORING_LINE_TRAINS_SCORE_MAX = "scoring.line.trains.score.max";
	public final static String SCORING_LINE_TRAINS_SCORE_MIN = "scoring.line.trains.score.min";
	
	private static final String SCORING_LINE_1$S_NAME = "scoring.line.%1$s.name";
	private static final String SCORING_LINE_1$S_SCORE = "scoring.line.%1$s.score";
	private static final String SCORING_LINE_1$S_TRAIN_2$S = "scoring.line.%1$s.train.%2$s";


	private TTPlayer fPlayer;
	private TTGame fGame;
	
	private GameView fView;
	
	private int fIndex;
	private String fColor;
	/**
	 * fMinScore and fMaxScore are the lowest and highest scores passed to init; they map to the
	 * minimum and maximum train positions.
	 */
	private int fMinScore;
	private int fMaxScore;
	
	/**
	 * Running total used as the start of the next score animation; getAnimations sets it, and each
	 * animatedScore(int, int) call advances it at build time.
	 */
	private int fScore;
	
	
	public ScoreLineControls(TTPlayer player, TTGame game, GameView view) {
		this.fGame = game;
		this.fPlayer = player;
		fView = view;
		fIndex = fGame.getPlayerIndex(fPlayer);
		fColor = getPlayerColor(fIndex);

	}
	
	public String getPlayerColor(int index) {
		// The player's color index is used as an ordinal into AvatarColor, and the lower-cased
		// constant name becomes the suffix of the train and avatar control names.
		return AvatarColor.values()[fGame.getPlayerColorByIndex(index)].name().toLowerCase();
	}
	
	public int getScore() {
		return fScore;
	}
	
	

	
	public Sequence getAnimations() {
		/*
		 * Tickets are assorted with a scoring value that can be positive or
		 * negative. We have two piles corresponding to completed (positive
		 * scoring value) or failed (any other scoring value) tickets. Each
		 * ticket gets a check mark animation followed by its score animation.
		 */
		final HashMap<TTTicketCard, Integer> ticketsScores = fPlayer.computeTicketsScores();
		Set<TTTicketCard> tickets = ticketsScores.keySet();
		// With no tickets the method returns null without touching fScore, so the stations score
		// is not animated either.
		if (tickets.size() > 0) {
			// Starts from the score without tickets, so each ticket step counts up or down from
			// there.
			fScore = fPlayer.getScoreWithoutTickets();
			int completedTicketsCount = 0;
			int failedTicketsCount = 0;
			int remainingTicketsCount = tickets.size();

			SuccessiveSequence.Builder sequencer = SuccessiveSequence.newBuilder();
			for (final TTTicketCard ticket : tickets) {
				final int ticketScore = ticketsScores.get(ticket);
				// A score of zero counts as failed: only strictly positive scores go to the
				// completed pile.
				final boolean ticketCompleted = ticketScore > 0;
				final int ticketsCount; 
				if (ticketCompleted) {
					completedTicketsCount++;
					ticketsCount =  completedTicketsCount;
				} else {
					failedTicketsCount++;
					ticketsCount =  failedTicketsCount;
				}
				
				// Decremented before the animator is built, so with 3 tickets the first check mark
				// shows 2 remaining and the last shows 0.
				remainingTicketsCount--;
				
				final long duration = 1800;
				final TimeUnit durationUnit = TimeUnit.MILLISECONDS;
				sequencer.with(animatedTicketCheckMark(ticket, ticketCompleted,
						ticketsCount, remainingTicketsCount, duration,
						durationUnit));
				// Building this step advances fScore at once, so the next step starts where this
				// one ends: from 40, a +10 ticket animates 40 to 50, and a following -5 ticket
				// animates 50 to 45.
				sequencer.with(animatedScore(ticketScore, fMaxScore));
				sequencer.withPause(300, TimeUnit.MILLISECONDS);
			}
			
			
			
			if (fGame.hasStations()) {
				final int nbStationsInHand = fPlayer.getNbStations();
				// Each station left in hand is worth 4 points, so 2 stations add 8.
				final int stationsScore = nbStationsInHand * 4;
				sequencer.with(animatedScore(stationsScore, fMaxScore));
				sequencer.withPause(300, TimeUnit.MILLISECONDS);
			}
			
			return sequencer.build();
			
		}
		return null;
	}

	private Animator animatedTicketCheckMark(final TTTicketCard ticket,
			final boolean ticketCompleted, final int ticketsCount,
			final int remainingTicketsCount, long duration,
			final TimeUnit durationUnit) {

		Animator animator = new Animator.Builder()
			.setDuration(duration, durationUnit)
			.addTarget(new TimingTargetAdapter() {

			public void end(org.jdesktop.core.animation.timing.Animator source) {
				// The done or failed counter changes only when the check mark finishes, while the
				// remaining counter drops when it begins.
				if (ticketCompleted) {  
					showLineTicketsDone(ticketsCount);
				} else {
					showLineTicketsFailed(ticketsCount);
				}
			};
			
			public void begin(org.jdesktop.core.animation.timing.Animator source) {
				log.debug("Check mark for ticket {} : {}", ticket.toString(), ticketCompleted);
				
				
				showLineTicketsRemaining(remainingTicketsCount );
																																																		
				try {
					// InterruptedException is logged and swallowed, so the sequence still goes on
					// to the score step.
					fGame.animate(new EndOfGameTicketCardAnimation(fView, ticket, fIndex, ticketCompleted, duration, durationUnit));
				} catch (InterruptedException e) {
					log.error("Exception caught", e);
				}
			}
		}).build();
		return animator;
	}


	/**
	 * This is the entry point for calling the animation of moving trains for the text based variant: "Marklin version". 
	 * The animation reflects the entire ticket score for the player, which is {@link #fScore} (which includes pending tickets) 
	 * plus the <code>scoreVariation</code> parameter. 
	 */
	public Animator animatedScore(final int scoreVariation, int bestScore) {
			// fScore is read before it is updated, so this animator runs from the old total to the
			// old total plus scoreVariation.
			Animator animatedScore = animatedScore(fScore, fScore + scoreVariation, bestScore);
			fScore += scoreVariation;
			return animatedScore;
	}
	
	protected Animator animatedScore(final int fromScore, final int toScore, int bestScore) {
		// The label is looked up by a name built from the player index, for example
		// "scoring.line.1.score" for index 1.
		final TextControl scoreLabel = (TextControl) fView.getControlByName(String.format(SCORING_LINE_1$S_SCORE, fIndex));
		final Control trains = getTrainsLine();
		int from = getTrainsPosition(fromScore, fMinScore, fMaxScore);
		int to = getTrainsPosition(toScore, fMinScore, fMaxScore);
		int duration = 500;
		final String format = trainsRightConstraintFormat(fIndex);
		Animator animator = ControlAnimations.changeConstraint(trains, duration, AttributeType.right, format, from, to);
		animator.addTarget(new TimingTargetAdapter() {
			
			public void timingEvent(org.jdesktop.core.animation.timing.Animator source,
					double fraction) {
				// Each term is truncated separately, so going from 40 to 50 at fraction 0.5 gives
				// 20 + 25 = 45.
				int score = (int) ((1 - fraction) * fromScore) + (int)(fraction * toScore);
				scoreLabel.setText(Integer.toString(score));
			}
			
			public void end(org.jdesktop.core.animation.timing.Animator source) {
				log.debug("Animating player {} : new score is {}", fColor, toScore);
				// Writes toScore directly, so the label ends on the exact target whatever fraction
				// the last timing event had.
				scoreLabel.setText(Integer.toString(toScore) );
			};
			
			public void begin(org.jdesktop.core.animation.timing.Animator source) {
				log.debug("Animating player {} : score was {}", fColor, fromScore);
				fGame.playSound(SoundManager.ENDOFGAME_CHOO);
			}
		});
		return animator;
	}

	private String trainsRightConstraintFormat(int index) {
		// The doubled percent sign leaves a literal "%1$s" placeholder, so index 2 yields "left,
		// %1$s, scoring.line.2", which a train position fills in later.
		return String.format("left, %%1$s, scoring.line.%1$s", index);
	}

	
	

	public int getTrainsMinScorePosition() {
		// The pixel positions for the lowest and highest scores come from view properties and
		// default to 0 and 100.
		return fView.getProperties().getInt(SCORING_LINE_TRAINS_SCORE_MIN, 0);
	}
	public int getTrainsMaxScorePosition() {
		return fView.getProperties().getInt(SCORING_LINE_TRAINS_SCORE_MAX, 100);
	}

	
	public int getTrainsPosition(int score, int min, int max) {
		int positionMin = getTrainsMinScorePosition();
		int positionMax = getTrainsMaxScorePosition();
		// Scales the score linearly into the position range: with min 20, max 120, positions 0 to
		// 100 and score 70, this gives 0.5 × 100 + 0 = 50. The float cast keeps integer division
		// from cutting the fraction to 0.
		return (int) (((float) (score - min) /(max - min )) * (positionMax - positionMin)) + positionMin;
	}

	

	/**
	 * Get the closer available position for the player name.
	 * Used for moving the bonus card animation.
	 */
	public Point getPlayerNamePosition(int index) {
		// Returns the top-left corner of the name control's bounds for the given index.
		return fView.getControlByName(String.format(SCORING_LINE_1$S_NAME, index)).getBounds().getLocation();
	}

	/*
	 * endOfGame text screen ("Marklin version").
	 */
	private void showLine() {
		String format = "scoring.line.%1$s";
		String group = String.format(format, fIndex);
		fView.setGroupVisible(group, true);
	}

	
	private void showLinePlayerName(String name) {
		String format = "scoring.line.%1$s.name";
		setText(fIndex, name, format);
	}

	public void showLineTicketsRemaining(final int count) {
		String format = "scoring.line.%1$s.tickets.remaining";
		setValue(fIndex, count, format);
	}
	public void showLineTicketsDone(final int count) {
		String format = "scoring.line.%1$s.tickets.done";
		setValue(fIndex, count, format);
	}
	public void showLineTicketsFailed(final int count) {
		String format = "scoring.line.%1$s.tickets.failed";
		setValue(fIndex, count, format);
	}

	private void showLinePlayerScore() {
		showLinePlayerTrains();
		initTrainsPosition();
	}
	/**
	 * Shows the train in the player color for text based variants.
	 */
	public void showLinePlayerTrains() {
		String hiddenGroupFormat = "scoring.line.%1$s.trains";
		String shownGroupFormat = SCORING_LINE_1$S_TRAIN_2$S;
		setColorVisible(hiddenGroupFormat, shownGroupFormat, fIndex, fColor);
	}

	
	private void initTrainsPosition() {
		int scoreWithoutTickets = fPlayer.getScoreWithoutTickets();
		setTrainsPosition(scoreWithoutTickets);
	}

	private void setTrainsPosition(int score) {
		// Writes the score to the row's label before moving the train, so the text and the
		// position agree.
		setValue(fIndex, score, SCORING_LINE_1$S_SCORE);
		int value = getTrainsPosition(score, fMinScore, fMaxScore);
		final String format = trainsRightConstraintFormat(fIndex);
		// For example, position 50 at index 2 gives "left, 50, scoring.line.2" as the right
		// constraint of the train control.
		String constraint = String.format(format, value);
		Control trains = getTrainsLine();
		/*
		 * TODO : When two players scores are the same, their colored train
		 * logos overlap.
		 */
		fView.addConstraint(trains.getName(), AttributeType.right, constraint);
		// The layout is invalidated so the new constraint takes effect on the next layout pass.
		fView.invalidateLayout();
	}
	private Control getTrainsLine() {
		// Built from the same pattern as SCORING_LINE_1$S_TRAIN_2$S, using the player index and
		// the lower-cased color name.
		return fView.getControlByName(String.format("scoring.line.%1$s.train.%2$s", fIndex, fColor));
	}

	private void showLinePlayerColor() {
		String hiddenGroupFormat = "scoring.line.%1$s.avatars";
		String shownGroupFormat = "scoring.line.%1$s.avatar.%2$s";
		setColorVisible(hiddenGroupFormat, shownGroupFormat, fIndex, fColor);
	}

	public void setValue(int index, final int count, String format) {
		Control control = fView.getControlByName(String.format(format, index));
		TextControl textControl = (TextControl) control;
		textControl.setText(String.format("%d", count));
		control.setVisible(true);
	}

	public void setText(int index, String name, String format) {
		Control control = fView.getControlByName(String.format(format, index));
		TextControl textControl = (TextControl) control;
		textControl.setText(name);
		control.setVisible(true);
	}

	public void setColorVisible(String groupFormat, String controlFormat, int index,
			String color) {
		// Hides the whole group for this index first and then shows only the control for the
		// player's color, so that control stays visible even if it belongs to the hidden group.
		fView.setGroupVisible(String.format(groupFormat, index, color), false);
		fView.setGroupVisible(String.format(controlFormat, index, color), true);
	}

	/*
	 * endOfGame text screen ("Marklin version").
	 */
	public void init(int lowestScore, int highestScore) {
		int nbTickets = fPlayer.getTickets().size();
		int nbTicketsDone = 0;
		int nbTicketsFailed = 0;
		// The counters start with every ticket remaining and none done or failed.
		init(lowestScore, highestScore, nbTickets, nbTicketsDone, nbTicketsFailed);
	}
	public void init(int lowestScore, int highestScore, int nbTickets,
			int nbTicketsDone, int nbTicketsFailed) {
		fMinScore = lowestScore;
		fMaxScore = highestScore;
		// showLinePlayerScore scales positions with fMinScore and fMaxScore, so both are set
		// before any control is shown.
		showLine();
		showLinePlayerName(fPlayer.getName());
		showLineTicketsRemaining(nbTickets);
		showLineTicketsDone(nbTicketsDone);
		showLineTicketsFailed(nbTicketsFailed);
		showLinePlayerScore();
		showLinePlayerColor();

	}

	/**
	 * Update the positions on the score line.
	 */
	public void show() {
		int score = fPlayer.getScore();
		// Uses the player's full score, so the train jumps straight to its final place without
		// animating.
		setTrainsPosition(score);
	}
	
	public SuccessiveSequence getBonusAnimation(
			final Pixmap cardImage, int scoreBonus, final long duration,
			final TimeUnit timeUnit) {
		// Three waypoints for the bonus card: just below the bottom panel at 48 scaled units from
		// its left edge, 36 scaled units below the panel's top, then 60 scaled units to the right
		// of the player's name.
		final Point[] positions = new Point[3];
		Rectangle bottomPanel = fView.getControlByName("endofgame.bottom.panel").getBounds();
		positions[0] = new Point(bottomPanel.x + (int)(48 * fView.getScaleRatio()), bottomPanel.y + bottomPanel.height);
		positions[1] = new Point(bottomPanel.x + (int)(48 * fView.getScaleRatio()), bottomPanel.y + (int)(36 * fView.getScaleRatio()));
		positions[2] = getPlayerNamePosition(fIndex);
		// The compound assignment narrows the scaled double back to an int.
		positions[2].x += 60 * fView.getScaleRatio();
		
		// The card animator plays first and the score step after it. The score step is built here,
		// so fScore already includes scoreBonus when this method returns.
		return SuccessiveSequence
		.newBuilder()
		.with(
				new Animator.Builder().setDuration(duration, timeUnit)
						.addTarget(new TimingTargetAdapter() {
							@Override
							public void end(Animator source) {
							    Controller controller = fGame.getController();
							    if (controller instanceof TTController) {
							        ((TTController) controller).publish(new DisplayEvent(DisplayEvent.Phase.CLEAR));
							    } else {
							        log.error("Unexpected Controller type. We should have a TTController but we got : {}", controller);
							    }
							}

							@Override
							public void begin(Animator source) {
								// begin starts the card flight and then publishes a LONGEST_ROUTE
								// display event, and end publishes CLEAR. A controller that is not
								// a TTController is only logged.
								try {
									fGame.animate(new EndOfGameBonusCardAnimation(fView,
													cardImage, positions,
													duration, timeUnit));
								} catch (InterruptedException e) {
									log.error("Exception caught", e);
								}
							    Controller controller = fGame.getController();
							    if (controller instanceof TTController) {
							        ((TTController) controller).publish(new DisplayEvent(DisplayEvent.Phase.LONGEST_ROUTE));
							    } else {
							        log.error("Unexpected Controller type. We should have a TTController but we got : {}", controller);
							    }
							}
						})).with(
				animatedScore(scoreBonus, fMaxScore)).build();


	}

}
