/*
 * Drives one player's row on the end-of-game scoring screen. It fills the row's labels, places a
 * train marker along the row in proportion to the score, and builds the animations that move that
 * marker. init must run first, because it sets the score range that every position uses. The score
 * steps built by getAnimations and getBonusAnimation share the running total fScore. Each step
 * advances fScore when it is built, not when it plays, so the steps must be built in the order
 * they will run.
 */
package com.ralretia.tt.application;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.applet.Control;
import com.ralretia.applet.TextControl;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.tt.TTPlayer;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.applet.AbstractGameView;
import com.ralretia.tt.applet.TTController;
import com.ralretia.tt.applet.TTGame;
import com.ralretia.tt.application.animation.EndOfGameBonusCardAnimation;
import com.ralretia.tt.application.animation.EndOfGameTicketCardAnimation;
import com.ralretia.tt.event.DisplayEvent;
import com.ralretia.ui.animations.ControlAnimations;
import com.ralretia.ui.animations.Sequence;
import com.ralretia.ui.animations.SuccessiveSequence;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.TimingTargetAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller class for the score lines 
 */
public class ScoreLineControls
{
	private static final String SCORING_LINE_1$S_NAME = "scoring.line.%1$s.name";

	private static final String SCORING_LINE_1$S_SCORE = "scoring.line.%1$s.score";

	private static Logger log = LoggerFactory.getLogger(ScoreLineControls.class);

	public static final String SCORING_LINE_TRAINS_SCORE_MAX = "scoring.line.trains.score.max";	

	public static final String SCORING_LINE_TRAINS_SCORE_MIN = "scoring.line.trains.score.min";

	/**
	 * Takes the row index and then the colour name, naming the train control of that colour in
	 * that row.
	 */
	private static final String SCORING_LINE_1$S_TRAIN_2$S = "scoring.line.%1$s.train.%2$s";

	private TTPlayer fPlayer;
	private TTGame fGame;
	private AbstractGameView fView;
	private int fIndex;
	private String fColor;
	private int fMinScore;
	private int fMaxScore;
	/**
	 * Running score for the row; getAnimations resets it and each two-argument animatedScore call
	 * advances it.
	 */
	private int fScore;

	public ScoreLineControls(TTPlayer player, TTGame game, AbstractGameView view)
	{
		fGame = game;
		fPlayer = player;
		fView = view;
		// fIndex selects which scoring.line.N controls belong to this player.
		fIndex = fGame.getPlayerIndex(fPlayer);
		fColor = getPlayerColor(fIndex);

	}

	public String getPlayerColor(int index)
	{
		// Reads the player's colour as an AvatarColor ordinal and lowercases its name to match the
		// control names.
		return AvatarColor.values()[fGame.getPlayerColorByIndex(index)].name().toLowerCase();
	}

	public int getScore()
	{
		return fScore;
	}
	
	
	public Sequence getAnimations()
	{
		HashMap<TTTicketCard, Integer> ticketsScores = fPlayer.computeTicketsScores();
		Set<TTTicketCard> tickets = ticketsScores.keySet();
		// A player with no scored tickets gets no animation and null is returned, so callers must
		// check for null.
		if(tickets.size() > 0){			
			/* Start animation with the score without accomplished objectives */
			fScore = fPlayer.getScoreWithoutTickets();
			int completedTicketsCount = 0;
			int failedTicketsCount = 0;
			int remainingTicketsCount = tickets.size();

			SuccessiveSequence.Builder sequencer = SuccessiveSequence.newBuilder();
			for (TTTicketCard ticket : tickets)
			{
				// A positive score marks a completed ticket; zero or less counts as failed. The
				// done and failed counters are kept apart, so the third ticket may be shown as the
				// second failure.
				int ticketScore = ticketsScores.get(ticket);
				boolean ticketCompleted = ticketScore > 0;

				int ticketNumber;				
				if(ticketCompleted){
					completedTicketsCount++;
					ticketNumber = completedTicketsCount;
				}
				else{
					failedTicketsCount++;
					ticketNumber = failedTicketsCount;
				}
				// Decremented before use, so with three tickets the first check mark shows 2
				// remaining and the last shows 0.
				remainingTicketsCount--;

				/* Animate the tickets objectives completion one by one */

				sequencer.with(animatedTicketCheckMark(ticket, ticketCompleted, ticketNumber, remainingTicketsCount, 1800, TimeUnit.MILLISECONDS));

				/* Animate the ticket score computation after objective failed or completed */
				sequencer.with(animatedScore(ticketScore, fMaxScore));
				// Each ticket adds a check mark, a score step and a 300 ms pause, and they all run
				// one after another.
				sequencer.withPause(300, TimeUnit.MILLISECONDS);		
			}

			if(fGame.hasStations()){
				/* Compute the player end of game bonus for unused stations */
				int nbStationsInHand = fPlayer.getNbStations();
				// Each station left in hand is worth 4 points, so 3 stations add 12.
				int stationsScore = nbStationsInHand * 4;
				sequencer.with(animatedScore(stationsScore, fMaxScore));
				sequencer.withPause(300, TimeUnit.MILLISECONDS);
			}

			return sequencer.build();
		}
		else{			
			return null;
		}
	}

	/**
	 * On begin, the remaining count is shown and the card animation runs through fGame.animate. On
	 * end, the done or failed counter is set to this ticket's number. An interrupted card
	 * animation is only logged.
	 */
	private Animator animatedTicketCheckMark(final TTTicketCard ticket, final boolean ticketCompleted, final int ticketsCount, final int remainingTicketsCount, final long duration, final TimeUnit durationUnit)
	{
		Animator animator = new Animator.Builder()
		.setDuration(duration, durationUnit)
		.addTarget(new TimingTargetAdapter()
		{
			@Override
			public void end(Animator source)
			{
				if(ticketCompleted){
					showLineTicketsDone(ticketsCount);
				}
				else{
					showLineTicketsFailed(ticketsCount);
				}
			}

			@Override
			public void begin(Animator source)
			{
				log.debug("Check mark for ticket {} : {}", ticket.toString(), ticketCompleted);
				showLineTicketsRemaining(remainingTicketsCount);

				try
				{
					fGame.animate(new EndOfGameTicketCardAnimation(fView, ticket, fIndex, ticketCompleted, duration, durationUnit));
				}
				catch(InterruptedException e)
				{
					log.error("Exception caught", e);
				}

			}


		})
		.build();
		return animator;		
	}

	public Animator animatedScore(int scoreVariation, int bestScore)
	{
		// Builds the step from the current total and then advances fScore. With fScore at 50 and a
		// variation of 12, the step animates 50 to 62 and the total becomes 62.
		Animator animatedScore = animatedScore(fScore, fScore + scoreVariation, bestScore);
		fScore += scoreVariation;
		return animatedScore;		
	}

	protected Animator animatedScore(final int fromScore, final int toScore, final int bestScore)
	{
		// The label and the train control are fetched once, when the animator is built, not on
		// each frame.
		final TextControl scoreLabel = (TextControl) fView.getControlByName(String.format(SCORING_LINE_1$S_SCORE, fIndex));
		final Control trains = getTrainsLine();

		int from = getTrainsPosition(fromScore, fMinScore, fMaxScore);
		int to = getTrainsPosition(toScore, fMinScore, fMaxScore);
		int duration = 500;

		String format = trainsRightConstraintFormat(fIndex);
		// Animates the right constraint of the train control from the old position to the new one
		// over 500 ms.
		Animator animator = ControlAnimations.changeConstraint(trains, duration , AttributeType.RIGHT.getName(), format, from, to);
		animator.addTarget(new TimingTargetAdapter() {
			@Override
			public void timingEvent(Animator source, double fraction)
			{
				// Blends the two scores by the fraction, and each term is truncated on its own.
				// Going from 50 to 62, fraction 0.5 shows 25 + 31 = 56.
				int score = (int)((1-fraction) * fromScore) + (int)(fraction * toScore);
				scoreLabel.setText(Integer.toString(score));
			}

			@Override
			public void end(Animator source)
			{
				log.debug("Animating player {} : new score is {}", new Object[]{fColor, toScore});
				// The final text is set on end, so the label shows the exact score whatever
				// fraction the last frame reached.
				scoreLabel.setText(Integer.toString(toScore));
			}

			@Override
			public void begin(Animator source)
			{
				log.debug("Animating player {} : score was {}", new Object[]{fColor, fromScore});
				fGame.playSound(34);
			}
		});
		return animator;
	}

	private String trainsRightConstraintFormat(int index)
	{
		// The doubled percent comes out of this format as %1$s. For index 2 this gives "left,
		// %1$s, scoring.line.2", leaving a slot to be filled with the position later.
		return String.format("left, %%1$s, scoring.line.%1$s", index);
	}

	public int getTrainsMinScorePosition()
	{
		// Screen position for the lowest score, 0 if the property is absent; the position for the
		// highest score defaults to 100.
		return fView.getProperties().getInt(SCORING_LINE_TRAINS_SCORE_MIN, 0);
	}
	public int getTrainsMaxScorePosition()
	{
		return fView.getProperties().getInt(SCORING_LINE_TRAINS_SCORE_MAX, 100);
	}
	public int getTrainsPosition(int score, int min, int max)
	{
		int positionMin = getTrainsMinScorePosition();
		int positionMax = getTrainsMaxScorePosition();
		// Maps the score range linearly onto the position range. With scores 0 to 200, positions 0
		// to 100 and a score of 50, the result is 25. If max equals min, the float division gives
		// NaN or an infinity, which the int cast turns into 0 or an int limit.
		return (int)((float)(score-min) / (max - min) * (positionMax-positionMin)) + positionMin;
	}

	public Point getPlayerNamePosition(int index)
	{
		return fView.getControlByName(String.format(SCORING_LINE_1$S_NAME, index)).getBounds().getLocation();
	}

	private void showLine()
	{
		String format = "scoring.line.%1$s";
		String group = String.format(format, fIndex);
		fView.setGroupVisible(group, true);
	}

	private void showLinePlayerName(final String name)
	{
		String format = SCORING_LINE_1$S_NAME;
		setText(fIndex, name, format);
	}

	public void showLineTicketsRemaining(int count)
	{
		String format = "scoring.line.%1$s.tickets.remaining";
		setValue(fIndex, count, format);
	}
	public void showLineTicketsDone(int count)
	{
		String format = "scoring.line.%1$s.tickets.done";
		setValue(fIndex, count, format);
	}
	public void showLineTicketsFailed(int count)
	{
		String format = "scoring.line.%1$s.tickets.failed";
		setValue(fIndex, count, format);
	}

	private void showLinePlayerScore()
	{
		// Shows the player's coloured trains, then places them at the score without tickets, which
		// is where the ticket animations start.
		showLinePlayerTrains();
		initTrainsPosition();	
	}

	public void showLinePlayerTrains()
	{
		String hiddenGroupFormat = "scoring.line.%1$s.trains";
		String shownGroupFormat = SCORING_LINE_1$S_TRAIN_2$S;
		setColorVisible(hiddenGroupFormat, shownGroupFormat, fIndex, fColor);	
	}

	private void initTrainsPosition()
	{
		int scoreWithoutTickets = fPlayer.getScoreWithoutTickets();
		setTrainsPosition(scoreWithoutTickets);
	}

	private void setTrainsPosition(int score)
	{
		// Updates the score label as well as the marker.
		setValue(fIndex, score, SCORING_LINE_1$S_SCORE);

		/* Change the train line position */
		int value = getTrainsPosition(score, fMinScore, fMaxScore);
		String format = trainsRightConstraintFormat(fIndex);
		String constraint = String.format(format, value);	
		Control trains = getTrainsLine();
		// The new right constraint takes effect only once the layout is invalidated.
		fView.addConstraint(trains.getName(), AttributeType.RIGHT.getName(), constraint);
		fView.invalidateLayout();
	}	
	private Control getTrainsLine()
	{
		return fView.getControlByName(String.format(SCORING_LINE_1$S_TRAIN_2$S, fIndex, fColor));
	}

	private void showLinePlayerColor()
	{	
		String hiddenGroupFormat = "scoring.line.%1$s.avatars";
		String shownGroupFormat = "scoring.line.%1$s.avatar.%2$s";
		setColorVisible(hiddenGroupFormat, shownGroupFormat, fIndex, fColor);
	}

	//////////////////////////
	// 
	// Update data
	//
	//////////////////////////

	public void setValue(int index, int count, String format)
	{
		// Puts the row index into the control name, writes the count and makes the control
		// visible. The control must be a TextControl or the cast fails.
		Control control = fView.getControlByName(String.format(format, index));
		TextControl textControl = (TextControl) control;
		textControl.setText(String.format("%d", count));
		control.setVisible(true);
	}
	public void setText(int index, String name, String format)
	{
		Control control = fView.getControlByName(String.format(format, index));
		TextControl textControl = (TextControl) control;
		textControl.setText(name);
		control.setVisible(true);
	}
	public  void setColorVisible(String hiddenGroupFormat, String shownGroupFormat, int index, String color)
	{
		// Both names receive the index and the colour; a format that uses only %1$s ignores the
		// colour.
		fView.setGroupVisible(String.format(hiddenGroupFormat,  index, color), false);
		fView.setGroupVisible(String.format(shownGroupFormat,  index, color), true);
	}


	//////////////////////////
	//
	// Initialization 
	//
	//////////////////////////

	public void init(int lowestScore, int highestScore)
	{		
		// Starts with every ticket remaining and none done or failed.
		int nbTickets = fPlayer.getTickets().size();
		int nbTicketsDone = 0;
		int nbTicketsFailed = 0;
		init(lowestScore, highestScore, nbTickets, nbTicketsDone, nbTicketsFailed);
	}

	public void init(int lowestScore, int highestScore, int nbTickets, int nbTicketsDone, int nbTicketsFailed)
	{		
		fMinScore = lowestScore;
		fMaxScore = highestScore;

		showLine();
		showLinePlayerName(fPlayer.getName());
		showLineTicketsRemaining(nbTickets);
		showLineTicketsDone(nbTicketsDone);
		showLineTicketsFailed(nbTicketsFailed);
		showLinePlayerScore();
		showLinePlayerColor();
	}

	public void show()
	{
		// Moves the marker and label straight to the final score, with no animation.
		int score = fPlayer.getScore();
		setTrainsPosition(score);	
	}

	public SuccessiveSequence getBonusAnimation(final Pixmap cardImage, int scoreBonus, final long duration, final TimeUnit durationUnit)
	{		
		// Waypoints for the bonus card: the bottom edge of the panel, a point 36 scaled pixels
		// below its top, and a point 60 scaled pixels right of the player's name.
		final Point[] positions = new Point[3];		
		Rectangle bottomPanel = fView.getControlByName("endofgame.bottom.panel").getBounds();

		positions[0] = new Point(bottomPanel.x + (int)(48 * fView.getScaleRatio()), bottomPanel.y + bottomPanel.height);
		positions[1] = new Point(bottomPanel.x + (int)(48 * fView.getScaleRatio()), bottomPanel.y + (int)(36 * fView.getScaleRatio()));		
		positions[2] = getPlayerNamePosition(fIndex);
		positions[2].x += 60 * fView.getScaleRatio();

		// On begin, the card animation runs and a LONGEST_ROUTE display event is published; on
		// end, a CLEAR event is published.
		Animator animator = new Animator.Builder()
		.setDuration(duration, durationUnit)
		.addTarget(new TimingTargetAdapter()
		{
			@Override
			public void end(Animator source)
			{

				((TTController)fGame.getController()).publish(new DisplayEvent(DisplayEvent.Phase.CLEAR));

			}

			@Override
			public void begin(Animator source)
			{
				try
				{
					fGame.animate(new EndOfGameBonusCardAnimation(fView, cardImage, positions, duration, durationUnit));
				}
				catch(InterruptedException e)
				{
					log.error("Exception caught", e);
				}

				((TTController)fGame.getController()).publish(new DisplayEvent(DisplayEvent.Phase.LONGEST_ROUTE));

			}
		})
		.build();

		// The card animation plays before the bonus score step; the step has already added the
		// bonus to fScore when it was built.
		return SuccessiveSequence.newBuilder()
				.with(animator)
				.with(animatedScore(scoreBonus, fMaxScore))
				.build();

	}

}
