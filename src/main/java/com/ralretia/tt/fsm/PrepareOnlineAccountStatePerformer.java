/*
 * Decides whether the online-account view must be shown before moving on to the state carried in
 * the incoming state's data. If the common preferences say the stored credentials are valid, the
 * saved login and password are checked against the user-info service. An existing account has its
 * feature rights synchronized. The view is needed when the account does not exist, or when it
 * lacks a valid email while the first-launch question is still pending. With no valid credentials,
 * the credential cache is cleared, the per-app preferences are flagged, and the view is forced.
 * When the view is shown, its waitMenu result replaces the target state.
 */
package com.ralretia.tt.fsm;

import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.tt.application.AccountStatus;
import com.ralretia.tt.application.ApplicationWorkflow;
import com.ralretia.tt.application.PrepareAccountAbstractView;
import com.ralretia.tt.application.PrepareDowUserAccountView;
import com.ralretia.tt.application.TTAppPreferences;
import com.ralretia.tt.application.ViewManager;
import com.ralretia.views.View;

import java.io.IOException;

public class PrepareOnlineAccountStatePerformer extends StatePerformer {

    public PrepareOnlineAccountStatePerformer(ViewManager viewManager) {
        super(viewManager);
    }

    @Override
    public ApplicationWorkflow.State perform(ApplicationWorkflow.State state) throws IOException, Exception {
        // The state's data must itself be a State, the destination once the account is ready.
        return prepareOnlineAccount((ApplicationWorkflow.State) state.getData());
    }
    
    protected ApplicationWorkflow.State prepareOnlineAccount(ApplicationWorkflow.State nextState) throws IOException, Exception {
        View currentView = viewManager.getCurrentView();
        currentView.showSpinningWheel();
        

        boolean showSSO = false;
        AccountStatus status = new AccountStatus();
        TTAppPreferences preferences = TTAppPreferences.getInstance();
        TTAppPreferences commonPreferences = TTAppPreferences.getCommonInstance();
        
        // This flag is read from the common preferences, while the else branch writes to the
        // per-app instance.
        boolean credentialsAreValid = commonPreferences.getCredentialsAreValid();
        if (credentialsAreValid) {
            UserInfoAPI userInfoAPI = new UserInfoAPI(getViewConfig().config.getProperty("url.usrinfo"));
            // Loads the account status for the saved login and password, indicating whether the
            // password is already hashed.
            status.init(preferences.getLogin(), preferences.getPassword(), preferences.getIsHashedPassword(), userInfoAPI);

            boolean accountExists = status.accountAlreadyExists();
            if (accountExists) {
                PrepareAccountAbstractView.synchronizeRights(this.getViewConfig(), status.getUserInfo().getFeaturesList());
            }

            // For example, an existing account with no valid email and a pending first-launch
            // question shows the view. An existing account with a valid email skips it.
            if (!accountExists || (!status.accountHasValidEmail() && preferences.askFirstLaunchQuestion())) {
                showSSO = true;
            }
        } else {
            showSSO = true;
            viewManager.getCredentialsCache().resetCredentialsCache();
            preferences.setCredentialsAreValid(false);
            preferences.setAskFirstLaunchQuestion(true);
        }
        
        if (showSSO) {
            PrepareDowUserAccountView view = new PrepareDowUserAccountView(getViewConfig(), nextState, status, viewManager);
            installView(view);
            
            // The view chooses the next state, which may differ from nextState.
            return view.waitMenu();
        }
        return nextState;
    }

}
