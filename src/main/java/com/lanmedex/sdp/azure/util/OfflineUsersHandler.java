/*
 * Builds a pick list of users stored for offline sign-in and hands the chosen entry back through
 * an OfflineUserListener. showOfflineUserDialog reads login.txt from the SD card folder into the
 * offlineUsers field, keeping only entries whose first UserMetaData object has a non-empty UserID.
 * It then either opens a list dialog or reports an empty list, and deletes login.txt in both
 * cases. The dialog's RecyclerView adapter reads offlineUsers by row position, and a row click
 * dismisses the dialog before passing that row's whole entry to the listener.
 */
package com.lanmedex.sdp.azure.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmedex.sdp.R;
import com.lanmedex.sdp.Singlton.Common;
import com.lanmedex.sdp.Singlton.SharedPreferenceHandler;
import com.lanmedex.sdp.interfaces.OfflineUserListener;
import com.lanmedex.sdp.util.FileUtil;
import com.lanmedex.sdp.util.SdCardFilePaths;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineUsersHandler {

    private Context mContext;
    private SharedPreferenceHandler mSharedPreferenceHandler;
    private OfflineUserListener offlineUserListener;
    private Dialog offlineUsersDialog;
    /**
     * Filtered entries from the latest showOfflineUserDialog call; the adapter's row count and row
     * contents both come from this array.
     */
    private JSONArray offlineUsers;

    public OfflineUsersHandler(Context context) {
        mContext = context;
        mSharedPreferenceHandler = new SharedPreferenceHandler(mContext);
    }

    public void showOfflineUserDialog(OfflineUserListener listener) {
        this.offlineUserListener = listener;

        Common.decryptUsersInfoJSON();

        // A fresh array on each call, so entries from an earlier call never carry over; usersInfos
        // stays empty when login.txt is missing, which leads straight to offlineUserListEmpty.
        offlineUsers = new JSONArray();
        JSONArray usersInfos = new JSONArray();
        JSONObject userInfo;

        if (new File(SdCardFilePaths.SD_CARD_PATH + "login.txt").exists()) {
            usersInfos = FileUtil.readJsonFile(SdCardFilePaths.SD_CARD_PATH,
                    "login.txt");
        }

        // For example, an entry with "UserMetaData":[{"UserID":"7"}] is kept, while one whose
        // UserMetaData is missing, empty or not an array, or whose first object has an empty or
        // absent UserID, is dropped. The kept value is the whole entry, not its metadata object.
        for (int i = 0; i < usersInfos.length(); i++) {
            if (getArrayFromObject(usersInfos, i, "UserMetaData").length() > 0) {
                JSONArray offLineUserMetaData = getArrayFromObject(usersInfos, i, "UserMetaData");
                userInfo = getJsonObjectFromArray(offLineUserMetaData, 0);
                if (!getValueFromObject(offLineUserMetaData, 0, "UserID").
                        isEmpty()) {
                    offlineUsers.put(getJsonObjectFromArray(usersInfos, i));
                }
            }
        }

        // Each call ends in one of two outcomes: the dialog or offlineUserListEmpty. A failure
        // while building the dialog also ends in offlineUserListEmpty.
        if (offlineUsers.length() > 0) {
            openOfflineUserListDialog();
        } else {
            this.offlineUserListener.offlineUserListEmpty();
        }

        // Runs whether or not any user was found; the dialog works from the copy already held in
        // offlineUsers.
        new File(SdCardFilePaths.SD_CARD_PATH + "login.txt").delete();
    }

    /**
     * Any error while inflating the layout or wiring the list is caught and reported as an empty
     * list, so the caller still gets a callback.
     */
    private void openOfflineUserListDialog() {
        try {
            offlineUsersDialog = new Dialog(mContext);
            offlineUsersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            offlineUsersDialog.setContentView(R.layout.offline_users_dialog);

            RecyclerView rvOfflineUsers = offlineUsersDialog.findViewById(R.id.rv_user_list);
            rvOfflineUsers.setLayoutManager(new LinearLayoutManager(mContext));

            OfflineUserListAdapter offlineUserListAdapter = new OfflineUserListAdapter();
            rvOfflineUsers.setAdapter(offlineUserListAdapter);

            offlineUsersDialog.show();
        } catch (Throwable error) {
            offlineUserListener.offlineUserListEmpty();
        }
    }

    /**
     * Returns "" when the index is out of range, the element is not an object or the key is
     * absent, so callers test isEmpty() instead of catching exceptions.
     */
    private String getValueFromObject(JSONArray jsonArray, int index, String key) {
        String value = "";
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(index);
            value = jsonObject.getString(key);
        } catch (Throwable throwable) {
            value = "";
        }
        return value;
    }

    /**
     * Falls back to an empty array so callers can call length() without a null check.
     */
    private JSONArray getArrayFromObject(JSONArray jsonArray, int index, String key) {
        JSONArray value = null;
        try {
            JSONObject jsonObj = jsonArray.getJSONObject(index);
            value = jsonObj.getJSONArray(key);
        } catch (Throwable throwable) {
            value = new JSONArray();
        }

        return value;
    }

    /**
     * Returns null when the index is out of range or the element is not an object.
     */
    private JSONObject getJsonObjectFromArray(JSONArray jsonArray, int index) {
        JSONObject currentObj = null;
        try {
            currentObj = jsonArray.getJSONObject(index);
        } catch (Throwable error) {
        }
        return currentObj;
    }

    /**
     * Binds rows straight from offlineUsers, reading UserID, FirstName, LastName and Email from
     * the top level of each stored entry, not from its UserMetaData.
     */
    public class OfflineUserListAdapter extends
            RecyclerView.Adapter<OfflineUserListAdapter.ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(final ViewGroup parent,
                                                 final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.offline_user_row, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, final int position) {
            // A row whose entry has an empty or missing top-level UserID gets no text and no click
            // listener here.
            if (!getValueFromObject(offlineUsers, position, "UserID").isEmpty()) {
                String userName = getValueFromObject(offlineUsers, position, "FirstName") + " " +
                        getValueFromObject(offlineUsers, position, "LastName");
                holder.userNameTextView.setText(userName);
                holder.emailTextView.setText(getValueFromObject(offlineUsers, position, "Email"));
                holder.offlineUserLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The dialog is closed and the field cleared before the listener runs, so
                        // the listener sees no open list dialog.
                        if (offlineUsersDialog != null && offlineUsersDialog.isShowing()) {
                            offlineUsersDialog.dismiss();
                            offlineUsersDialog = null;
                        }

                        // position is the one captured when the row was bound.
                        offlineUserListener.offlineUserItemClick(getJsonObjectFromArray(offlineUsers, position));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return offlineUsers.length();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView userNameTextView;
            TextView emailTextView;
            LinearLayout offlineUserLinearLayout;

            ItemViewHolder(final View rootView) {
                super(rootView);
                userNameTextView = rootView.findViewById(R.id.tv_user_name);
                emailTextView = rootView.findViewById(R.id.tv_email);
                offlineUserLinearLayout = rootView.findViewById(R.id.ll_offline_users);
            }
        }

    }

}
