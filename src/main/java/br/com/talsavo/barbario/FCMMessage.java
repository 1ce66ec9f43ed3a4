/*
 * Mutable holder pairing a message's sender with its text.
 */
package br.com.talsavo.barbario;

public class FCMMessage{
    public String from;
    public String message;

    public FCMMessage(){}
}
