/*
 * Hall-of-fame screen with a solo tab and an online tab, where the boolean mode is true for solo.
 * The solo list is built once in init from the local HallOfFame. The online list is filled
 * asynchronously: updateOnlineHoF shows a loading text and asks OnlineHallOfFame for the current
 * page, which answers through the Callback methods gotResult or handleError. Tab, paging and
 * rank-list actions arrive in actionPerformed, which updates fPage or the rank list and refetches.
 * Entry points that touch shared state are synchronized on the view.
 */
package com.ralretia.tt.application;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.SortedList;

import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.ListSelectionEvent;
import com.ralretia.gamelib.event.ListSelectionListener;
import com.ralretia.tt.application.views.OutOfGameView;
import com.ralretia.tt.application.views.TTViewConfig;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.EventListControl;
import com.ralretia.ui.controls.EventListModel;
import com.ralretia.ui.controls.EventSelectionModel;
import com.ralretia.ui.controls.ListSelectionModel;
import com.ralretia.ui.controls.StateButtonControl;
import com.ralretia.ui.controls.StaticTextControl;
import com.ralretia.ui.controls.TableComparatorChooser;
import com.ralretia.ui.renderers.DefaultCellRenderer;
import com.ralretia.util.Config;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HallOfFameView extends OutOfGameView implements OnlineHallOfFame.Callback {
    private static Logger log = LoggerFactory.getLogger(HallOfFameView.class);
    
    /**
     * The mode is a boolean, so ONLINE is simply false.
     */
    public static final boolean SOLO = true;
    public static final boolean ONLINE = !SOLO;
         
    private OnlineHallOfFame fOnlineHoF;
    private HallOfFame fSoloHoF;
    private ButtonControl fPrevButton;
    private StatusTextControl fStatusText;
    private StateButtonControl fSoloTab;
    private StateButtonControl fOnlineTab;
    private StateButtonControl fSoloTabButton;
    private StateButtonControl fOnlineTabButton;
    private StateButtonControl fProvisionalTab;
    private StateButtonControl fEstablishedTab;
    private EventListControl fOnlineHofList;
    private EventListControl fSoloHofList;
    private boolean fMode;

    /**
     * Zero-based page of the online list; the prev button is shown only when this is above 0.
     */
    private int fPage = 0;

    private Config fConfig;
    
    /**
     * Only stores the configuration; controls are looked up later in init.
     */
    public HallOfFameView(boolean mode, TTViewConfig viewConfig) {
        super(viewConfig);
        fSoloHoF = viewConfig.hallOfFame;
        fConfig = viewConfig.config;
        fMode = mode;
    }

    @Override
    public void init() throws IOException {
        log.debug("HallOfFameView init");
        super.init();
        StatsTracker.sendView("Hall of Fame");
        fStatusText = (StatusTextControl) getControlByName("status");
        fPrevButton = (ButtonControl) (Object) getControlByName("prev");
        fSoloTab = (StateButtonControl) getControlByName("solotab");
        fOnlineTab = (StateButtonControl) getControlByName("onlinetab");
        fSoloTabButton = (StateButtonControl) getControlByName("solotab.button");
        fOnlineTabButton = (StateButtonControl) getControlByName("onlinetab.button");
        // activateTab uses the tab buttons and fPrevButton directly, so the layout must define
        // them before this call.
        activateTab(fMode);
        
        // The established list is the default, selected and raised to layer 1 above the
        // provisional tab.
        fProvisionalTab = (StateButtonControl) getControlByName("provisionaltab");
        fEstablishedTab = (StateButtonControl) getControlByName("establishedtab");
        fEstablishedTab.setState(true);
        fProvisionalTab.setState(false);
        changeLayer( fEstablishedTab, 1 );
        changeLayer( fProvisionalTab, 0 );
        
        // Passing this view as the callback routes fetch results to gotResult and handleError; it
        // must exist before any updateOnlineHoF call.
        fOnlineHoF = new OnlineHallOfFame(this, fConfig); 

        if (fMode && fPrevButton != null) {
            fPrevButton.setVisible(false);
        }

        // Build online list
        fOnlineHofList = (EventListControl) getControlByName("onlinelist");
        if (fOnlineHofList != null) {
            // Column 1 shows text and columns 0, 2 and 3 show numbers; the page size equals the
            // visible rows, so one page fills the list.
            fOnlineHofList.setModelColumnRenderer( 0,new EventListControl.NumberCellRenderer(fOnlineHofList) );
            fOnlineHofList.setModelColumnRenderer( 1,new DefaultCellRenderer(fOnlineHofList) );
            fOnlineHofList.setModelColumnRenderer( 2,new EventListControl.NumberCellRenderer(fOnlineHofList) );
            fOnlineHofList.setModelColumnRenderer( 3,new EventListControl.NumberCellRenderer(fOnlineHofList) );
            log.debug("Number of line: " + fOnlineHofList.getNrOfVisibleLines());
            fOnlineHoF.setPageSize(fOnlineHofList.getNrOfVisibleLines());
            // The first fetch starts here even in solo mode, so the online tab already has data
            // when opened.
            updateOnlineHoF();
        }

        // Build solo list
        fSoloHofList = (EventListControl) getControlByName("sololist");
        if (fSoloHofList != null) {
            fSoloHofList.setModelColumnRenderer( 0,new DefaultCellRenderer(fSoloHofList) );
            fSoloHofList.setModelColumnRenderer( 1,new DefaultCellRenderer(fSoloHofList) );
            fSoloHofList.setModelColumnRenderer( 2,new EventListControl.NumberCellRenderer(fSoloHofList) );
            
            buildSoloList(fSoloHofList);
            // With a null comparator the sorted list keeps the table's order, so the stored table
            // index is also the row to highlight.
            if (fSoloHoF.getLastestEntryIndex() != null)
                fSoloHofList.select( fSoloHoF.getLastestEntryIndex() );
        }
    }
    
    private void activateTab(boolean mode) {
        fMode = mode;
        // Toggles the "solo" and "online" control groups; prev appears only on the online tab past
        // the first page.
        setGroupVisible("solo", isShowingSoloRecords());
        setGroupVisible("online", isShowingOnlineRecords());
        fSoloTab.setState(isShowingSoloRecords());
        fSoloTabButton.setState(isShowingSoloRecords());
        fOnlineTab.setState(isShowingOnlineRecords());
        fOnlineTabButton.setState(isShowingOnlineRecords());
        fPrevButton.setVisible(isShowingOnlineRecords() && fPage > 0);
    }

    public boolean isShowingSoloRecords() {
        return fMode == SOLO;
    }

    public boolean isShowingOnlineRecords() {
        return fMode == ONLINE;
    }

    private void buildSoloList(EventListControl ctl) {
        BasicEventList<HallOfFame.Score> scores = new BasicEventList<HallOfFame.Score>();
        scores.addAll(fSoloHoF.getScores());

        SortedList<HallOfFame.Score> sortedList = new SortedList<HallOfFame.Score>(scores, null);
        HofSoloTableFormat format = new HofSoloTableFormat(fStrings);
        ListSelectionModel data = new EventSelectionModel(sortedList);
        data.setSelectionMode(0);
        ctl.setModel(new EventListModel(sortedList, format), data);
        // Lets a header click re-sort the list by one column at a time.
        TableComparatorChooser.install(ctl, sortedList, TableComparatorChooser.SINGLE_COLUMN, format);
    }

    @Override
    public synchronized void actionPerformed(Object e, String action,
            InputEvent event) {
        log.debug("got acp: {}", action);
        if (action != null) {
            if (action.equals("solotab")) {
                boolean mode = SOLO;
                activateTab(mode );
                // Stores the chosen tab in preferences.
                TTAppPreferences.getInstance().setHoFMode( fMode);
            } else if (action.equals("onlinetab")) {
                boolean mode = ONLINE;
                activateTab(mode );
                TTAppPreferences.getInstance().setHoFMode( fMode);
                // Switching to online refetches the current page rather than reusing old results.
                updateOnlineHoF();
            } else if (action.equals("establishedtab")) {
                if (isShowingOnlineRecords()) {
                    // A rank-list change restarts at the first page and hides prev; rank list 0 is
                    // paired with the established tab and 1 with the provisional tab.
                    fPage = 0;
                    fPrevButton.setVisible(false);
                    fEstablishedTab.setState(true);
                    fProvisionalTab.setState(false);
                    changeLayer( fEstablishedTab, 1 );
                    changeLayer( fProvisionalTab, 0 );
    	            fOnlineHoF.setRankList(0);
                    updateOnlineHoF();
                }
            } else if (action.equals("provisionaltab")) {
                if (isShowingOnlineRecords()) {
                    fPage = 0;
                    fPrevButton.setVisible(false);
                    fEstablishedTab.setState(false);
                    fProvisionalTab.setState(true);
                    changeLayer( fEstablishedTab, 0 );
                    changeLayer( fProvisionalTab, 1 );
    	            fOnlineHoF.setRankList(1);
                    updateOnlineHoF();
                }
            } else if (action.equals("next")) {
                if (isShowingOnlineRecords()) {
                    // Paging applies only on the online tab; there is no upper limit here, and
                    // each step triggers a new fetch.
                    fPage++;
                    if (fPage > 0) {
                        fPrevButton.setVisible(true);
                    }
                    updateOnlineHoF();
                }
            } else if (action.equals("prev")) {
                if (isShowingOnlineRecords()) {
                    fPage--;
                    if (fPage == 0) {
                        fPrevButton.setVisible(false);
                    }
                    updateOnlineHoF();
                }
            } else {
                super.actionPerformed(e, action, event);
            }
        }
    }
    
    private void updateOnlineHoF() {
        // The player-info group stays hidden until gotResult shows it again.
        fStatusText.setText(fStrings.getString("loading"));
        setGroupVisible("online.myinfo", false);
        fOnlineHoF.update(fPage);
    }

    public synchronized void gotResult() {
        fStatusText.setText(null);
        OnlineHallOfFame.OnlineScore myinfo = fOnlineHoF.getMyInfos();
        log.debug("showing: " + myinfo.fLogin + "," + myinfo.fScore + "," + myinfo.fRank );
        setGroupVisible("online.myinfo", isShowingOnlineRecords());
        StaticTextControl status = (StaticTextControl) getControlByName("online.info.status");
        int playerStatus = fOnlineHoF.getStatus();
        // Status 2 marks an inactive player, shown as established with more than 20 games and
        // provisional otherwise, for example 21 games gives the established text plus the inactive
        // marker.
        boolean inactivePlayer = playerStatus == 2;
        getControlByName("online.info.status.inactive").setVisible(inactivePlayer && isShowingOnlineRecords());
        if (inactivePlayer) {
            playerStatus = (myinfo.fNbGames > 20) ? 0 : 1;
        }
        if (playerStatus == 0) {
            status.setText(fStrings.getString("established.text"));
        } else if (playerStatus == 1) {
            status.setText(fStrings.getString("provisional.text"));
        }
        StaticTextControl login = (StaticTextControl) getControlByName("tlogin");
        login.setText(myinfo.fLogin);
        // A score of 0 or below leaves the score field's previous text in place.
        if (myinfo.fScore > 0) {
            StaticTextControl score = (StaticTextControl) getControlByName("online.info.score");
            score.setText(Integer.toString(myinfo.fScore));
        }
        StaticTextControl rank = (StaticTextControl) getControlByName("online.info.rank");
        // The rank shows "N/A" for inactive players or a rank of 0 or below.
        rank.setText( (fOnlineHoF.getStatus() != 2 && myinfo.fRank > 0) ? Integer.toString(myinfo.fRank) : "N/A");
        StaticTextControl tnbgames = (StaticTextControl) getControlByName("online.info.nbgames");
        tnbgames.setText(Integer.toString(myinfo.fNbGames));
        
        // A failure while building the list is logged, leaving the player info already filled in.
        try {
            buildOnlineList(fOnlineHofList);
        } catch (Exception e) {
            log.error("Exception caught", e);
        }
    }

    /**
     * Builds a fresh model from the latest page on each result; a missing list control is skipped.
     */
    private void buildOnlineList(EventListControl ctl) {
    	if (ctl == null) {
    	    return;
    	}
        BasicEventList<OnlineHallOfFame.OnlineScore> scores = new BasicEventList<OnlineHallOfFame.OnlineScore>();
        scores.addAll(fOnlineHoF.getPage());

        SortedList<OnlineHallOfFame.OnlineScore> sortedList = new SortedList<OnlineHallOfFame.OnlineScore>(scores, null);
        HofOnlineTableFormat format = new HofOnlineTableFormat(fStrings);
        ListSelectionModel selmodel = new EventSelectionModel(sortedList);
        selmodel.setSelectionMode(0);
        selmodel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
            }
        });
        ctl.setModel(new EventListModel(sortedList, format), selmodel);
        TableComparatorChooser.install(ctl, sortedList, TableComparatorChooser.SINGLE_COLUMN, format);
    }

    @Override
    public synchronized void handleError(Exception e) {
        // Appends the exception message to the localized error text; the player-info group stays
        // hidden.
        fStatusText.setErrorText(fStrings.getString("error") + e.getMessage());
    }

}
