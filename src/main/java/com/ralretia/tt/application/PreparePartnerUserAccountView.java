/*
 * Account preparation view whose account creation and found-account handling do nothing, so only
 * its welcome dialog changes behaviour. Declining in the dialog consumes the event and forces the
 * view to exit. createWelcomeDialog returns this subclass's dialog in place of the base one.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.LoginPB;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.tt.application.views.TTViewConfig;

import java.io.IOException;

public class PreparePartnerUserAccountView extends PrepareAccountAbstractView {
	
	public PreparePartnerUserAccountView(TTViewConfig config, ApplicationWorkflow.State defaultNextState, AccountStatus status, ViewManager viewManager) {
		super(config, defaultNextState, status, viewManager);
	}

	@Override
	protected void createAccount(String email, boolean newsletter) throws IOException, InterruptedException, Exception {
	}
	
	@Override
	public void foundAccount(LoginPB.Session session) throws Exception {
	}
	
	/**
	 * An inner class, so that onNo can call consume and enforceExit on the enclosing view.
	 */
	protected class WelcomeDialog extends PrepareAccountAbstractView.WelcomeDialog {

		public WelcomeDialog(PrepareAccountAbstractView view) {
			super(view);
		}
		
		@Override
		public void onNo(InputEvent event) {
			PreparePartnerUserAccountView.this.consume(event);
			PreparePartnerUserAccountView.this.enforceExit();
		}
	}
	
	@Override
	public WelcomeDialog createWelcomeDialog() {
		return new WelcomeDialog(this);
	}
}
