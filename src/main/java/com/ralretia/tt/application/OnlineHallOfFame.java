/*
 * Fetches the online leaderboard over asynchronous XML-RPC on the "xmlrank" handler: "ranking"
 * returns the local login's own score and status, and "rank" returns one page of players. Both
 * calls share this object as callback; handleResult tells them apart by method name, stores the
 * result and then calls gotResult, so update fires gotResult once per reply, in whatever order
 * replies arrive. Errors go straight to the callback's handleError. Results are read back through
 * getMyInfos, getStatus and getPage.
 */
package com.ralretia.tt.application;

import com.ralretia.util.Config;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.AsyncCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineHallOfFame implements AsyncCallback {
    private static Logger log = LoggerFactory.getLogger(OnlineHallOfFame.class);

    public interface Callback {
        public void gotResult();

        public void handleError(Exception e);
    }

    public static class OnlineScore {
        public String fLogin;
        public int fScore;
        public int fRank;
        public int fNbGames;

        public void toStringBuffer(StringBuffer buf) {
            buf.append(fLogin).append(" - score: ").append(fScore).append(" - rank: ").append(fRank).append(" - nbgames:").append(fNbGames);
        }
    }

    /**
     * Default rows per page until setPageSize changes it.
     */
    private static final int PAGESIZE = 18;

    /**
     * Values returned by getStatus, mapped from the server's status string.
     */
    public static final int UNKNOWN = -1;
    public static final int ESTABLISHED = 0;
    public static final int PROVISIONAL = 1;
    public static final int INACTIVE = 2;

    private ArrayList<OnlineScore> fScores = new ArrayList<OnlineScore>();
    private OnlineScore fScore = new OnlineScore();
    private int fStatus;
    /**
     * 0 asks the server for the "ranks" list; any other value sends an empty list name.
     */
    private int fRankList = 0;
    private int fPageSize = PAGESIZE;
    private Callback fCallback;
    private Config fConfig;

    public OnlineHallOfFame(Callback cb, Config config) {
        fCallback = cb;
        fConfig = config;
    }

    public void init() {
    }

    public void setPageSize(int pagesize) {
        fPageSize = pagesize;
    }

    public void setRankList(int ranklist) {
        fRankList = ranklist;
    }

    // XML RPC Methods

    public void fetchRanks(int page) {
        // Parameters in order: list name, game code "TT", first row offset, row count and login,
        // e.g. page 2 with 18 rows gives offset 36.
        List<Object> params = Lists.newArrayList();
        if (fRankList == 0) {
            params.add("ranks");
        } else {
            params.add("");
        }
        params.add("TT");
        params.add(page * fPageSize);
        params.add(fPageSize);
        params.add(TTAppPreferences.getInstance().getLogin());

        XMLRpcHelper.executeAsync(fConfig, "xmlrank", "rank", params, this);
    }

    public void update(int page) {
        fetchScore();
        fetchRanks(page);
    };

    public void fetchScore() {
        List<Object> params = new Vector<Object>();
        params.add("TT");
        params.add(TTAppPreferences.getInstance().getLogin());
        XMLRpcHelper.executeAsync(fConfig, "xmlrank", "ranking", params, this);
    }

    // Page Navigation
    public ArrayList<OnlineScore> getPage() {
        return fScores;
    }

    public int getPageSize() {
        return fPageSize;
    }

    // My Data
    public OnlineScore getMyInfos() {
        return fScore;
    }

    public int getStatus() {
        return fStatus;
    }

    public void handleResult(XmlRpcRequest request, Object obj) {
        String method = request.getMethodName();
        log.debug("handleResult: {}", obj);

        if (method.equals("ranking")) {
            // The reply must hold Integer values for nbgames, score and rank; the login comes from
            // preferences, not from the reply.
            Map result = (Map) obj;
            log.debug("{}", result);
            fScore.fNbGames = (Integer) result.get("nbgames");
            fScore.fLogin = TTAppPreferences.getInstance().getLogin();
            fScore.fScore = (Integer) result.get("score");
            fScore.fRank = (Integer) result.get("rank");
            String status = (String) result.get("status");
            // A missing or unrecognised status string leaves UNKNOWN.
            fStatus = UNKNOWN;
            if (status != null) {
                if (status.equals("inactive"))
                    fStatus = INACTIVE;
                else if (status.equals("provisional"))
                    fStatus = PROVISIONAL;
                else if (status.equals("established"))
                    fStatus = ESTABLISHED;
            }
        } else if (method.equals("rank")) {
            // The new page is built apart and swapped in at the end, so callers must call getPage
            // again after gotResult to see the new rows.
            ArrayList<OnlineScore> tempScores = new ArrayList<OnlineScore>();
            Object[] result = (Object[]) obj;
            for (int i = 0; i < result.length; i++) {
                Map record = (Map) result[i];
                OnlineScore s = new OnlineScore();
                s.fNbGames = (Integer) record.get("nbgames");
                s.fLogin = (String) record.get("name");
                s.fScore = (Integer) record.get("rankscore");
                s.fRank = (Integer) record.get("rank");
                tempScores.add(s);
            }
            fScores.clear();
            fScores = tempScores;
        }
        // Called after either reply, and also for a method name that matches neither branch.
        if (fCallback != null)
            fCallback.gotResult();
    }

    public void handleError(XmlRpcRequest request, Throwable exception) {
        log.debug("handleERROR", exception);
        // The Throwable is passed on cast to Exception.
        if (fCallback != null)
            fCallback.handleError((Exception) exception);
    }

    public static class HallOfFameException extends Exception {
        public HallOfFameException(Throwable t) {
            super(t);
        }
    }

    public static void main(String args[]) throws Exception {
    }
}
