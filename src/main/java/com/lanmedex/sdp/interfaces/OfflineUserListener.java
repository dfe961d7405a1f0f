/*
 * Callbacks for a click on an offline user, passed as a JSONObject, and for an empty user list.
 */
package com.lanmedex.sdp.interfaces;

import org.json.JSONObject;

public interface OfflineUserListener {
    void offlineUserItemClick(JSONObject user);
    void offlineUserListEmpty();
}
