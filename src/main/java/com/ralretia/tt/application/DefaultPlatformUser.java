/*
 * Supplies the platform user id as the stored login when saved credentials are valid, and an empty
 * string otherwise; the id is never reported as an email, needs no resolution, and no candidate
 * list (null) is offered.
 */
package com.ralretia.tt.application;

import java.util.List;

public class DefaultPlatformUser implements PlatformUserInterface {

    @Override
    public String getPlatformUserId() {
        TTAppPreferences pref = TTAppPreferences.getInstance();
        if (pref.getCredentialsAreValid()) {
            return pref.getLogin();
        } else {
            return "";
        }
    }

    @Override
    public boolean platformUserIdIsAnEmail() {
        return false;
    }

    @Override
    public boolean needToResolvePlatformUserId() {
        return false;
    }

    @Override
    public List<String> potentialPlatformUserId() {
        return null;
    }

    @Override
    public void setResolvedPlatformUserId(String selectedUserId) {
    }
}
