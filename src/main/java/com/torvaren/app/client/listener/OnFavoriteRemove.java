/*
 * Callback asking the implementer to remove the favorite at a position.
 */
package com.torvaren.app.client.listener;

public interface OnFavoriteRemove {
    void onFavoriteRemove(int position);
}
