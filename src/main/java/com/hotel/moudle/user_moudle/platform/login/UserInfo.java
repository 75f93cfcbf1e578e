package com.hotel.moudle.user_moudle.platform.login;

/**
 * The third-party user handed to OnLoginListener.onRegister. No field of it is read.
 */
public class UserInfo {
}
