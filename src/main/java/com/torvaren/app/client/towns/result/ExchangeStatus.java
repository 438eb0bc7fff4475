/*
 * Plain mutable holder of error and check flags plus the server's text.
 */
package com.torvaren.app.client.towns.result;

public class ExchangeStatus {
    public boolean error = false;
    public String message;
    public boolean checkStatus = false;
}
