/*
 * LoginApi calls onLogin, onError and onCancel and ignores the boolean each returns.
 */
package com.hotel.ddms.platform.login;

import java.util.HashMap;

public interface OnLoginListener {
    public boolean onLogin(String platform, final HashMap<String, Object> res);

    public boolean onRegister(UserInfo info);

    public boolean onError();

    public boolean onCancel();
}
