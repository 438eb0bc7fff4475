/*
 * Callback that reports which brand was chosen, by its integer id.
 */
package com.torvaren.app.client.listener;

public interface OnBrandSelected {
    void onBrandSelected(int brandId);
}
