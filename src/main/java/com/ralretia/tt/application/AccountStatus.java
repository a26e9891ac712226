/*
 * Holds one UserInfo summary, fetched either by partner id or by login and password through
 * UserInfoAPI, and answers account questions from it. One of the init methods must run first:
 * accountAlreadyExists and accountHasValidEmail return false before init, while the other getters
 * read userInfo directly.
 */
package com.ralretia.tt.application;

import com.ralretia.application.api.UserInfoAPI;
import com.ralretia.application.api.UserInfoPB;

import java.io.IOException;
import java.util.List;

public class AccountStatus {
    private UserInfoPB.UserInfo userInfo;

    /**
     * Result codes compared against UserInfo.getResult(); only SUCCESS is checked here.
     */
    public final static int USER_DOES_NOT_EXIST = 2;
    public final static int SUCCESS = 0;

    public void init(int partner_id, String partnerUserId, UserInfoAPI userInfoAPI) throws IOException, Exception {
        userInfo = userInfoAPI.getInfoSummary(partner_id, partnerUserId);
    }

    public void init(String login, String password, boolean hashedPassword, UserInfoAPI userInfoAPI) throws IOException,
            Exception {
        userInfo = userInfoAPI.getInfo(login, password, hashedPassword);
    }

    public boolean accountAlreadyExists() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.getResult() == SUCCESS;
    }

    /**
     * The first entry whose name matches exactly decides the answer. A game missing from the list
     * also counts as empty, and so does an entry with 0 games.
     */
    public boolean isGameHistoryEmpty(String game) {
        List<UserInfoPB.onlinegame> onlinegames = userInfo.getOnlinegamesList();
        for (UserInfoPB.onlinegame onlinegame1 : onlinegames) {
            if (onlinegame1.getGame().equals(game)) {
                return onlinegame1.getNbgames() <= 0;
            }
        }
        return true;
    }

    public boolean accountHasValidEmail() {
        if (userInfo == null) {
            return false;
        }
        return userInfo.getEmailValid();
    }

    /**
     * True if the account is missing or its email is not valid. For example, an existing account
     * with an unconfirmed email gives true.
     */
    public boolean needMoreInformation() {
        return !accountAlreadyExists() || !accountHasValidEmail();
    }

    public int getUserId() {
        return userInfo.getUserId();
    }

    public UserInfoPB.UserInfo getUserInfo() {
        return userInfo;
    }
}
