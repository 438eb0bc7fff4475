package com.torvaren.app.client.listener;

/**
 * Callback taking the id of the brand whose info is wanted.
 */
public interface OnBrandInfo {
    void onBrandInfo(int brandId);
}
