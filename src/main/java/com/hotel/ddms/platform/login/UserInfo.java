package com.hotel.ddms.platform.login;

/**
 * The third-party user handed to OnLoginListener.onRegister. No field of it is read.
 */
public class UserInfo {
}
