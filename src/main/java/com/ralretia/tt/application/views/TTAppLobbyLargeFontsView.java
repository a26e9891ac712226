/*
 * Lobby view that switches between a "tables" set of pages (join, create, observe) and a "players"
 * set (lobby, buddies, ignored) in response to two actions. Each switch hides the other set,
 * activates the tab stored in the lobby preferences and changes the layers of the two page
 * clippers. init shows the tables set and presses the join tab. The tables' tab and page controls
 * are looked up once and cached in tabsControls.
 */
package com.ralretia.tt.application.views;

import com.ralretia.client.ChatClient;
import com.ralretia.client.LobbyClient;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.application.AbstractCreateGameView;
import com.ralretia.tt.application.TTAppLobbyController;
import com.ralretia.tt.application.TTAppLobbyView;
import com.ralretia.tt.application.TTAppPreferences;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

public class TTAppLobbyLargeFontsView extends TTAppLobbyView {

	public TTAppLobbyLargeFontsView(int myid, LobbyClient client, Thread mainThread,
			TTAppLobbyController listener, ChatClient chatClient, AbstractCreateGameView.CreateGameViewConfig config) {
		super(myid, client, mainThread, listener, chatClient, config);
	}

	/**
	 * These names serve both as group names for setGroupVisible and as keys of tabsControls.
	 */
	public ImmutableSet<String> tablesPages = ImmutableSet.of("join.tab", "create.tab", "observe.tab");
	public ImmutableSet<String> playersPages = ImmutableSet.of("lobby.tab", "buddies.tab", "ignored.tab");
	
	/**
	 * holds tabs and pages
	 * key is tab name e.g. join.tab
	 * value[0] is tab control
	 * value[1] is page control
	 * 
     * ex: "join.tab" -> [0] control 'join.tab', [1] control 'join.page'
     */
    public Map<String,Control[]> tabsControls;
	
	

    @Override
    public synchronized void init() throws IOException {
    	super.init();
    	// The tables set is shown through this view's own action handling before the join tab is
    	// pressed.
    	actionPerformed(new Object(), "show_tables_pages", null);    
    	pressTab("join.tab");
    }
    
    // lazily builds the map of cached tab and page controls
    protected Map<String,Control[]> getTabsControls()   {
        
        // Built on first use and kept; only the tables names go in, so showTabs works only for
        // those.
        if (tabsControls==null) {
            tabsControls = Maps.newHashMapWithExpectedSize(6);
            for (String page: tablesPages) {
                // Drops the ".tab" suffix: "join.tab" gives "join", and then the controls
                // "join.tab" and "join.page".
                String name = page.substring(0, page.length()-4);
                Control[] controls = {getControlByName(name+".tab"), getControlByName(name+".page")};
                tabsControls.put(page, controls);
            }
        }
        return tabsControls; 
    }
    
    @Override
    public void actionPerformed(Object source, String action, InputEvent event) {
    	if (action.equals("show_tables_pages")) {
            hidePages(playersPages);
            showTabs(tablesPages);
            
            // The tab to activate is the one the preferences remember for the tables set.
            String tab = TTAppPreferences.getInstance().getLobbyActiveTablesTab();
            activateTab((ButtonControl)getControlByName(tab));
            
            moveToForefront("games.top.page.clipper");
            moveToBackburner("players.top.page.clipper");
            
        	// Consumed so the base handling does not act on this action.
        	consume(event);
    	}
    	else if (action.equals("show_players_pages")) {
           // The players set is shown through groups, not through the cached tab controls.
           showPages(playersPages);
           hidePages(tablesPages);

           String tab = TTAppPreferences.getInstance().getLobbyActivePlayersTab();
           activateTab((ButtonControl)getControlByName(tab));
         		
           moveToBackburner("games.top.page.clipper");
           moveToForefront("players.top.page.clipper");
           
        	consume(event);
    	}

        else super.actionPerformed(source, action,  event);
    }
    
    protected void moveToBackburner(String clipper) {

            Control control =  getControlByName(clipper);
            control.setVisible(true);
            // Both clippers stay visible; only the layer differs, 0 here against 2 in
            // moveToForefront.
            changeLayer(control,0);
    }
    
    protected void moveToForefront(String clipper) {

        Control control =  getControlByName(clipper);
        control.setVisible(true);
        changeLayer(control,2);

    }

    protected void showPages(ImmutableSet<String> tabs) {
        for (String tab: tabs) {
            setGroupVisible(tab, true);
        }
    }
	
    protected void hidePages(ImmutableSet<String> pages) {
        for (String page: pages) {
            setGroupVisible(page, false);    
        }
    }
    
    /**
     * For each name both the tab and its page become visible; showing the create tab also
     * refreshes the game list through refreshSelectGame.
     */
    private void showTabs(ImmutableSet<String> pages) {
        for (String page:pages) {
            Control[] tab = getTabsControls().get(page);
            for (Control control: tab) {
                control.setVisible(true);
            }
            if (page.equals("create.tab")) {
                refreshSelectGame();
            }
        }
    }

    
}
