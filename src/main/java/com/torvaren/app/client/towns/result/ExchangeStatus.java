/*
 * Plain mutable holder of failure and ready flags plus error text.
 */
package com.torvaren.app.client.towns.result;

public class ExchangeStatus {
    public boolean failed = false;
    public String errorMessage;
    public boolean ready = false;
}
