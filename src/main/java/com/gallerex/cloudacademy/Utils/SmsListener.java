/*
 * Callback interface that hands over a message's text as a single String.
 */
package com.gallerex.cloudacademy.Utils;

public interface SmsListener{
    public void messageReceived(String messageText);
}
