/*
 * Holds the ticket cards of one TTMap in an array and hands them out through an index-based
 * iterator. setup takes the map's long or short tickets as the base set and copies them into the
 * deck. shuffle recopies the base set before reordering it with the pluggable Shuffler, so each
 * shuffle starts from map order. write and read store the deck as card ids, and read resolves the
 * ids through the map, so setup must run first.
 */
package com.ralretia.tt.server;

import com.ralretia.game.Deck;
import com.ralretia.game.SimpleShuffle;
import com.ralretia.tt.TTTicketCard;
import com.ralretia.tt.map.TTMap;
import com.ralretia.util.Log;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public class TTTicketDeck extends Deck {

	private		String				fMapGUID;
	private		TTMap			fMap;
	private		TTTicketCard[]			fBaseCards;
	private		TTTicketCard[]			fDeck;
	private		Shuffler			fShuffler;

	public		TTTicketDeck()
	{
		reset();
		fShuffler = new SimpleShuffle();
	}

	public		TTTicketDeck(Shuffler shuffle)
	{
		reset();
		fShuffler = shuffle;
	}

	public void		store(OutputStream str)	throws IOException
	{

	}

	public synchronized void	setup(TTMap map)	throws IOException
	{
		setup(map, false);
	}

	public synchronized void	setup(TTMap map, boolean longTickets)	throws IOException
	{
			
		if (longTickets) {
			fBaseCards = map.getLongTickets();
		} else {
			fBaseCards = map.getShortTickets();
		}

		fMapGUID = map.getGUID();
		fMap = map;
		reset();
	}

	public	void		reset()
	{
		// Until setup runs the base set is null, so the constructors leave fDeck null and the deck
		// holds no cards until setup calls this again.
		if (fBaseCards != null)
		{
			fDeck = new TTTicketCard[fBaseCards.length];
			System.arraycopy(fBaseCards, 0, fDeck, 0, fBaseCards.length);
		}
	}

	public	void		setShuffle(Shuffler shuffle)
	{
		fShuffler = shuffle;
	}

	public	void		shuffle(Random rnd)
	{
		// This needs setup to have run and fDeck to match the base set's length. A
		// ShuffleException is logged and not rethrown.
		System.arraycopy(fBaseCards, 0, fDeck, 0, fBaseCards.length);
		try
		{
			this.fShuffler.shuffle(fDeck, rnd);
		}
		catch (ShuffleException se)
		{
			Log.logError("Could not shuffle: "+se.getMessage());
			Log.logDebug(se);
		}
	}

	public		void		write(DataOutput out)	throws IOException
	{
		// The format is one byte holding the card count, then one short per slot: the card id, or
		// -1 for an empty slot.
		out.writeByte(fDeck.length);
		for (int i = 0; i < fDeck.length; i++)
			if (fDeck[i] != null)
				out.writeShort(fDeck[i].getID());
			else
				out.writeShort(-1);
	}

	public		void		restore(DataInput in)	throws IOException
	{
		read(in);
	}

	public		void		read(DataInput in)	throws IOException
	{
		int size = in.readByte();
		fDeck = new TTTicketCard[size];
		for (int i = 0; i < size; i++)
		{
			int id = in.readShort();
			if (id == -1)
			{
				fDeck[i] = null;
			}
			else
				fDeck[i] = fMap.getTicketById(id);
		}
	}


	public interface	DeckIterator {

		public abstract boolean hasNext();

		public abstract TTTicketCard next();

		public abstract void remove();

		public abstract int percent();

		public abstract int context();

		public abstract int	left();

		public abstract int size();

		public abstract void	putback(List<TTTicketCard> cards);
	}

	public class		TTTicketDeckIterator implements DeckIterator
	{

		/**
		 * Index of the next card to hand out, and every card before it counts as drawn. For
		 * example, after 3 draws from a 30-card deck, percent returns 10 and left returns 27.
		 */
		private		int		fContext = 0;

		public TTTicketDeckIterator(int ctx)
		{
			fContext = ctx;
		}

		public boolean	hasNext()
		{
			return (fContext < fDeck.length);
		}

		public TTTicketCard next()
		{
			if (!hasNext())
				return null;
			return fDeck[fContext++];
		}

		public void		remove()
		{
		}

		public int		size()
		{
			return fDeck.length;
		}

		public int		left()
		{
			return fDeck.length - fContext;
		}

		public int		context()
		{
			return fContext;
		}

		public int		percent()
		{
			return (fDeck != null ? (fContext * 100) / fDeck.length : 0);
		}

		public void		putback(List<TTTicketCard> cards)
		{
			// Returned cards go to the bottom of the deck. With 10 cards, fContext 5 and 2 cards
			// returned, howmany is 3: the 5 undrawn cards move to slots 3 to 7, the returned cards
			// fill slots 8 and 9, and fContext drops to 3. Nothing happens when the list is at
			// least as long as fContext.
			int howmany = Math.max(fContext - cards.size(), 0);
			if (howmany > 0)
			{
				System.arraycopy(fDeck, fContext, fDeck, howmany, fDeck.length - fContext);
				for (int i = 0; i < cards.size(); i++)
				{
					TTTicketCard card = cards.get(i);
					fDeck[fDeck.length-cards.size() + i] = card;
				}
				fContext -= cards.size();
			}
		}
	}

	public DeckIterator	iterator()
	{
		return new TTTicketDeckIterator(0);
	}

	public DeckIterator	iterator(int context)
	{
		return new TTTicketDeckIterator(context);
	}
	
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < fDeck.length; i++) {
			buf.append('[');
			buf.append(fDeck[i].getKey1());
			buf.append(';');
			buf.append(fDeck[i].getKey2());
			buf.append(']');
			buf.append(',');
		}
		return buf.toString();
	}
}
