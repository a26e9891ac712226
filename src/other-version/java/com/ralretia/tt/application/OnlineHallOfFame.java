/*
 * Queries a remote ranking service over XML-RPC without blocking, and caches two things: one page
 * of ranked players, and the current login's own score and status. fetchRanks and fetchScore each
 * send an asynchronous request with this object as the callback. handleResult chooses by method
 * name: a "rank" reply fills the page list, and a "ranking" reply fills the own-score record and
 * status. It then notifies the registered Callback. update sends both requests, so gotResult fires
 * once per reply, in whichever order the replies arrive. setPageSize and setRankList only affect
 * queries sent after they are called.
 */
package com.ralretia.tt.application;

import com.ralretia.util.Config;
import com.ralretia.util.Log;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.AsyncCallback;

public class OnlineHallOfFame implements AsyncCallback
{
	public static class HallOfFameException extends Exception
	{
		public HallOfFameException(Throwable cause)
		{
			super(cause);
		}
	}

	public static class OnlineScore
	{
		public String	fLogin;

		public int		fScore;
		public int		fRank;	// Global rank
		public int		fNbGames;

		public void toStringBuffer(StringBuffer buf)
		{
			buf.append(fLogin).append(" - score: ").append(fScore).append(" - rank: ").append(fRank).append(" - nbgames:").append(fNbGames);
		}

	}

	public interface Callback
	{
		public void handleError(Exception e);

		public void gotResult();
	}

	/**
	 * Default number of rows per page, used until setPageSize is called.
	 */
	private static final int	PAGESIZE			= 18;

	public static final int		UNKNOWN				= -1;		// Result scores queried and not available yet
	public static final int		ESTABLISHED			= 0;		// User is established
	public static final int		PROVISIONAL			= 1;		// User is still provisional
	public static final int		INACTIVE			= 2;		// User is inactive

	// Top ranks as queried
	private ArrayList<OnlineScore>	fScores				= new ArrayList<OnlineScore>();
	private OnlineScore				fScore				= new OnlineScore();

	/**
	 * Holds one of UNKNOWN, ESTABLISHED, PROVISIONAL or INACTIVE, taken from the last "ranking"
	 * reply; before any reply it is 0, the ESTABLISHED value.
	 */
	private int						fStatus;

	/**
	 * 0 sends "ranks" as the first query parameter; any other value sends an empty string.
	 */
	private int						fRankList			= 0;

	private int						fPageSize			= PAGESIZE;

	private Callback				fCallback;

	private Config fConfig;

	public OnlineHallOfFame(Callback c, Config config)
	{
		fCallback = c;
		fConfig = config;
	}

	public void init()
	{
	}

	public void setPageSize(int pageSize)
	{
		this.fPageSize = pageSize;
	}

	public void setRankList(int rankList)
	{
		this.fRankList = rankList;
	}


	/**
	 * Clears the cached page at once, so getPage returns an empty list until the reply arrives.
	 */
	public void fetchRanks(int onPage)
	{
		fScores.clear();

		List<Object> params = Lists.newArrayList();
		if (fRankList == 0)
			params.add("ranks");
		else
			params.add("");
		params.add("TT");
		// The row offset is the page index times the page size, for example page 2 with 18 rows
		// starts at row 36.
		params.add(Integer.valueOf(onPage * fPageSize));
		params.add(Integer.valueOf(fPageSize));
		params.add(TTAppPreferences.getInstance().getLogin());

		XMLRpcHelper.executeAsync(fConfig, "xmlrank", "rank", params, this);
	}

	public void update(int onPage)
	{
		fetchScore();

		fetchRanks(onPage);
	}

	public void fetchScore()
	{
		Vector<Object> params = new Vector<Object>();
		params.add("TT");
		params.add(TTAppPreferences.getInstance().getLogin());

		XMLRpcHelper.executeAsync(fConfig, "xmlrank", "ranking", params, this);
	}

	public ArrayList<OnlineScore> getPage()
	{
		return fScores;
	}

	public int getPageSize()
	{
		return fPageSize;
	}

	public OnlineScore getMyInfos()
	{
		return fScore;
	}

	public int getStatus()
	{
		return fStatus;
	}

	@Override
	public void handleResult(XmlRpcRequest req, Object o)
	{
		String methodName = req.getMethodName();
		Log.logDebug("handleResult: " + o);

		if (methodName.equals("ranking"))
		{
			// A "ranking" reply is a map read by the keys nbgames, score, rank and status; the
			// login is taken from preferences, not from the reply.
			Map result = (Map) o;
			System.out.println(result);
			fScore.fNbGames = (Integer) result.get("nbgames");
			fScore.fLogin = TTAppPreferences.getInstance().getLogin();
			fScore.fScore = (Integer) result.get("score");
			fScore.fRank = ((Integer) result.get("rank")).intValue();

			// Status
			String status = (String) result.get("status");
			// Resetting to UNKNOWN first means an absent or unrecognized status string gives
			// UNKNOWN rather than keeping the previous value.
			fStatus = UNKNOWN;
			if (status != null)
			{
				if (status.equals("inactive"))
					fStatus = INACTIVE;
				else if (status.equals("provisional"))
					fStatus = PROVISIONAL;
				else if (status.equals("established"))
					fStatus = ESTABLISHED;
			}
		}
		else if (methodName.equals("rank"))
		{
			// A "rank" reply is an array of maps, one per row; rows are appended in reply order to
			// the list that fetchRanks cleared, using "name" for the login and "rankscore" for the
			// score.
			Object[] result = (Object[]) o;
			for (int i = 0; i < result.length; i++)
			{
				Map rs = (Map) result[i];
				OnlineScore s = new OnlineScore();
				s.fNbGames = (Integer) rs.get("nbgames");
				s.fLogin = (String) rs.get("name");
				s.fScore = (Integer) rs.get("rankscore");
				s.fRank = ((Integer) rs.get("rank")).intValue();

				fScores.add(s);
			}
		}
		// Runs for both reply kinds and also for any other method name, which leaves all state
		// unchanged.
		if (fCallback != null)
			fCallback.gotResult();
	}

	@Override
	public void handleError(XmlRpcRequest req, Throwable e)
	{
		Log.logDebug("handleERROR");
		Log.logDebug(e);
		// Errors from either request go to the same callback, which is not told which request
		// failed.
		if (fCallback != null)
			fCallback.handleError((Exception) e);
	}

	public static void main(String[] args) throws Exception
	{
	}

}
