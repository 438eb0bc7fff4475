/*
 * Callback asking the implementer to delete the route point at a position.
 */
package com.torvaren.app.client.listener;

public interface OnRoutePointDelete {
    void onRoutePointDelete(int position);
}
