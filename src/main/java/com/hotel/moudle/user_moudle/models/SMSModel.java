package com.hotel.moudle.user_moudle.models;

/**
 * The reply to sending an SMS code (oauth2/sms/send). No field of it is read.
 */
public class SMSModel {
}
