package com.torvaren.app.client.model;

/**
 * One balance of a corporate account: the card or account code and its value.
 */
public class CorpCardBalance {

    private String account;
    private String value;

    public CorpCardBalance(String account, String value) {
        this.account = account;
        this.value = value;
    }

    public String getAccount() {
        return account;
    }

    public String getValue() {
        return value;
    }
}
