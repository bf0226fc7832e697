/*
 * Paired success and failure callbacks for init, login and logout. Only login success carries a
 * user.
 */
package com.mitetor.uluinterface;

import com.mitetor.Bean.ULUUser;

public interface ULUListener {
    void onInitSuccess();

    void onInitFail(String errorMsg);

    void onLoginSuccess(ULUUser uluUser);

    void onLoginFail(String errorMsg);

    void onLogoutSuccess();

    void onLogoutFail(String errorMsg);
}
