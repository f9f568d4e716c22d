/*
 * Shows a one-to-one chat between the signed-in user and another player, keeping the conversation
 * as one JSON array that serves as both the adapter's data and the text saved through the data
 * manager. onCreateView parses the user and calls loadProfile to fetch the other player. Only
 * after that response does loadMessages fill the list, so the send and delete handlers return
 * early while friend is still null. Sending posts to the server and, on success, appends and saves
 * the array. While the fragment is started, broadcasts from the same player are appended to the
 * list, and goBack clears the chat-open flag before replacing this fragment in the profile
 * container.
 */
package com.briradex.pla4.cricket.Profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.Profile.stats.PlaymateProfileFragment;
import com.briradex.pla4.cricket.SpecialUtil.AlertDialogHelper;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.FormatUtil;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.Util.ProfileImageLoader;
import com.briradex.pla4.cricket.Views.CircleImageView;
import com.briradex.pla4.cricket.network.ApiClient;
import com.briradex.pla4.cricket.data.model.ChatRecord;
import com.briradex.pla4.cricket.data.model.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment {
    EditText messageInput;
    private RecyclerView chatList;
    private RecyclerView.Adapter adapter;
    public String logTag = "Chat";
    /**
     * Conversation in display order; each entry carries message, milliseconds and who, where who
     * equal to "user" marks the signed-in user's own messages. It is replaced by a new array on
     * load and delete rather than cleared.
     */
    JSONArray messages = new JSONArray();
    /**
     * user comes from the stored session; friend stays null until loadProfile's response arrives,
     * and the handlers and the receiver check it before use.
     */
    JSONObject user, friend;
    /**
     * True when no saved conversation exists or the saved one is empty; sendMessage then adds a
     * new record instead of updating one.
     */
    boolean noMessages = false;
    private View rootView;
    LinearLayout emptyView;
    /**
     * Registered in onStart and set back to null whenever it is unregistered, so goBack followed
     * by onStop never unregisters it twice.
     */
    BroadcastReceiver chatReceiver;
    LinearLayoutManager layoutManager;
    /**
     * The "from" argument: "notifications" makes goBack open the sport centre screen, any other
     * value the player profile. It must be non-null, since goBack calls equals on it.
     */
    String fromSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat,container,false);
        chatList = (RecyclerView) rootView.findViewById(R.id.chats);
        chatList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        chatList.setLayoutManager(layoutManager);
        // With reverse layout a vertical list places adapter position 0 at the bottom and builds
        // upward.
        layoutManager.setReverseLayout(true);

        // The fragment must be created with an arguments bundle, or this call fails before the
        // view exists.
        fromSource = getArguments().getString("from");

        emptyView = (LinearLayout) rootView.findViewById(R.id.msg);
        messageInput = (EditText) rootView.findViewById(R.id.message);
        UserSession data = getDataManager().getProfile();
        try {
            // user is parsed before loadProfile because loadMessages reads user's _id once the
            // profile arrives; if parsing throws, the profile request is never made.
            user = new JSONObject(data.getUserJson());
            loadProfile(getDataManager().getProfileId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FrameLayout back = (FrameLayout) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        FrameLayout delete = (FrameLayout) rootView.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (friend == null) return;
                    // A non-zero count is treated as a saved conversation existing for this pair;
                    // with none there is nothing to delete, so only a toast is shown.
                    long count = getDataManager().countFriends(user.get("_id").toString(),friend.get("_id").toString());
                    if (count != 0) {
                        getSettings().showTwoButtonDialog(getActivity(), "Alert",
                                "Are you sure, do you want delete messages ?",
                                "YES", "NO",
                                false, new AlertDialogHelper.DualActionCallback() {
                                    @Override
                                    public void onPositive() {
                                        try {
                                            getDataManager().removeFriend(user.get("_id").toString(),friend.get("_id").toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Marking the chat empty makes the next successful send
                                        // add a new record, and an adapter over an empty array
                                        // clears the visible rows.
                                        noMessages = true;
                                        messages = new JSONArray();
                                        adapter = new ChatAdapter(getActivity(),new JSONArray());
                                        chatList.setAdapter(adapter);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                });
                    } else {
                        showToast("You do not have any messages");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        final ImageView sendIcon = (ImageView) rootView.findViewById(R.id.send_icon);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the icon changes here; the send handler checks the text length itself.
                if (s.length() != 0) {
                    sendIcon.setImageResource(R.drawable.send_active);
                } else {
                    sendIcon.setImageResource(R.drawable.send_inactive);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getDataManager().setCurrentScreen("ChatFragment");
        // Set on every view creation and cleared only in goBack.
        getDataManager().setChatOpen("yes");
        FrameLayout send = (FrameLayout) rootView.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (friend == null) return;
                    // Empty text shows a prompt and sends nothing.
                    if (messageInput.getText().length() == 0) {
                        Toast.makeText(getActivity(),"Type message",Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject message = new JSONObject();
                        message.put("message",messageInput.getText().toString());
                        message.put("user_name",user.get("name").toString());
                        message.put("user_pic",user.get("profile_pic").toString());
                        message.put("user_id",user.get("_id").toString());
                        message.put("friend_id",friend.get("_id").toString());
                        // Device time in milliseconds since the epoch; the adapter formats it for
                        // each row.
                        message.put("milliseconds",System.currentTimeMillis());
                        // Marks the message as the sender's own, so the adapter draws it in the
                        // right-hand layout.
                        message.put("who","user");
                        sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.log(Log.ERROR, logTag, "JSON caught");
                    Crashlytics.logException(e);
                }
            }
        });
        return rootView;
    }

    /**
     * Clears the chat-open flag, drops the receiver, then replaces this fragment in the profile
     * container according to fromSource.
     */
    public void goBack() {
        getDataManager().setChatOpen("no");
        // the receiver is only registered once the fragment has been resumed
        if (chatReceiver != null) {
            getActivity().unregisterReceiver(chatReceiver);
            chatReceiver = null;
        }
        if (fromSource.equals("notifications")) {
            getFragmentManager().beginTransaction().replace(R.id.profile_container, new SportCenterFragment()).commit();
        } else {
            Fragment fragment = new PlaymateProfileFragment();
            Bundle bundle = new Bundle();
            // Passes the same "from" value on to the profile fragment.
            if (getArguments()!= null && getArguments().containsKey("from"))
                bundle.putString("from", getArguments().getString("from"));
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.profile_container, fragment).commit();
        }
    }

    /**
     * Requests "profile/" for the given id. On success it stores friend, fills the header and then
     * loads the saved messages. Header errors are caught separately, so a profile missing its
     * picture, gender or name still loads messages. On a request error only a message is shown and
     * friend stays null, which keeps send and delete inert. With no connection the chat is closed
     * through goBack.
     */
    public void loadProfile(String id) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().get("profile/", id, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        friend = response.getJSONObject("data").getJSONObject("profile");
                        try {
                            CircleImageView pic = (CircleImageView) rootView.findViewById(R.id.profile_image);
                            ProfileImageLoader.loadCircleImage(getActivity(), pic, friend.get("profile_pic").toString(), friend.get("gender").toString());
                            TextView playername = (TextView) rootView.findViewById(R.id.name);
                            playername.setText(friend.getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.log(Log.ERROR, logTag, "JSON caught");
                            Crashlytics.logException(e);
                        }
                        // loadMessages needs both user and friend, so it runs only once friend is
                        // set here.
                        loadMessages();
                        hideProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                }

                @Override
                public void onError(String msg) {
                    showRecheckInternetError();
                    hideProgressDialog();
                }
            });
        } else {
            showGenericError();
            goBack();
        }
    }

    /**
     * Three cases: a saved record with messages binds the adapter to that array; a saved record
     * with an empty array, or no record, shows the empty view. Both empty cases set noMessages, so
     * the first send creates the record.
     */
    private void loadMessages() {
        try {
            long count = getDataManager().countFriends(user.get("_id").toString(), friend.get("_id").toString());
            if (count != 0) {
                noMessages = false;
                ChatRecord record = getDataManager().getFriendship(user.get("_id").toString(), friend.get("_id").toString());
                // The text read here is what sendMessage and the delete handler write through
                // addFriendship or updateFriendship.
                messages = new JSONArray(record.getMessages());
                int size = messages.length();
                if (size != 0) {
                    adapter = new ChatAdapter(getActivity(),messages);
                    chatList.setAdapter(adapter);
                    chatList.scrollToPosition(size);
                } else {
                    noMessages = true;
                    adapter = new ChatAdapter(getActivity(),new JSONArray());
                    chatList.setAdapter(adapter);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                adapter = new ChatAdapter(getActivity(),new JSONArray());
                chatList.setAdapter(adapter);
                emptyView.setVisibility(View.VISIBLE);
                noMessages = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the message and only after server success appends, saves and shows it, so a failed
     * post leaves the typed text in the box. With no connection nothing is posted.
     */
    private void sendMessage(final JSONObject message) {
        if (isConnected()) {
            showProgressDialog();
            getConnectionTracker().post("send_message", message, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Appended before saving so that the stored text includes the new message.
                    messages.put(message);
                    try {
                        Logger.logInfo("x",String.valueOf(noMessages));
                        Logger.logInfo("cv", String.valueOf(getDataManager().countFriends(user.getString("_id"), friend.getString("_id"))));
                        // The first message of a chat with no saved record creates it; the flag is
                        // then cleared so later sends update the record instead.
                        if (noMessages) {
                            getDataManager().addFriendship(user.get("_id").toString(), friend.get("_id").toString(), messages.toString());
                            noMessages = false;
                        } else {
                            getDataManager().updateFriendship(user.get("_id").toString(), friend.get("_id").toString(), messages.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Clearing the box also fires the text watcher, which turns the send icon back
                    // to inactive.
                    messageInput.setText("");
                    // A new adapter over the grown array rebinds every row, which also keeps
                    // delete's position-based removal aligned with the array.
                    adapter = new ChatAdapter(getActivity(),messages);
                    chatList.setAdapter(adapter);
                    emptyView.setVisibility(View.GONE);
                    hideProgressDialog();
                }

                @Override
                public void onError(String msg) {
                    showGenericError();
                    hideProgressDialog();
                }
            });
        } else {
            showNoInternetError();
        }
    }

    /**
     * Adapts a JSONArray to rows that each hold both an own-message layout and an other-player
     * layout, showing exactly one per message.
     */
    private class ChatAdapter extends RecyclerView.Adapter {
        public String tag = "ChatAdapter";
        private JSONArray items;
        Context context;

        public ChatAdapter(Context context, JSONArray items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.chat_layout, parent, false);

            return new MessageViewHolder(itemView);
        }

        public class MessageViewHolder extends RecyclerView.ViewHolder{
            TextView meText, mateText, meTime, mateTime;
            RelativeLayout meLayout, mateLayout;
            public MessageViewHolder(View itemView) {
                super(itemView);
                meText = (TextView) itemView.findViewById(R.id.me);
                mateText = (TextView) itemView.findViewById(R.id.mate);
                meLayout = (RelativeLayout) itemView.findViewById(R.id.me_layout);
                mateLayout = (RelativeLayout) itemView.findViewById(R.id.mate_layout);
                meTime = (TextView) itemView.findViewById(R.id.me_time);
                mateTime = (TextView) itemView.findViewById(R.id.mate_time);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMessage((MessageViewHolder) holder, position);
        }

        /**
         * Any who value other than "user" is drawn as the other player's message. A long press
         * offers to delete the entry at this bound position.
         */
        public void bindMessage(MessageViewHolder holder, final int position) {
            try {
                final JSONObject message = items.getJSONObject(position);
                if (message.getString("who").equals("user")) {
                    holder.meText.setText(message.getString("message"));
                    // Going through toString and parseLong accepts the time whether the JSON holds
                    // it as a number or a numeric string.
                    holder.meTime.setText(FormatUtil.formatDateTime(Long.parseLong(message.get("milliseconds").toString())));
                    holder.meLayout.setVisibility(View.VISIBLE);
                    holder.mateLayout.setVisibility(View.GONE);
                } else {
                    holder.mateText.setText(message.getString("message"));
                    holder.mateTime.setText(FormatUtil.formatDateTime(Long.parseLong(message.get("milliseconds").toString())));
                    holder.meLayout.setVisibility(View.GONE);
                    holder.mateLayout.setVisibility(View.VISIBLE);
                }
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        getSettings().showTwoButtonDialog(getActivity(), "Alert",
                                "Are you sure, do you want delete this message",
                                "Yes", "No",
                                false, new AlertDialogHelper.DualActionCallback() {
                                    @Override
                                    public void onPositive() {
                                        // Removes the entry from the fragment's array, points this
                                        // adapter at that array, saves the new text and redraws
                                        // all rows.
                                        messages.remove(position);
                                        items = messages;
                                        try {
                                            getDataManager().updateFriendship(user.get("_id").toString(), friend.get("_id").toString(), messages.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                });
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.log(Log.ERROR, tag, "JSON caught");
                Crashlytics.logException(e);
            }
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        /**
         * Used by the receiver after one message is appended: with the array grown to 4, insertion
         * is announced at position 3 and the list scrolls toward position 4.
         */
        public void updateItems(JSONArray items, RecyclerView.LayoutManager manager, RecyclerView recyclerView){
            this.items = items;
            notifyItemInserted(this.items.length() - 1);
            manager.smoothScrollToPosition(recyclerView, null, this.items.length());
        }
    }

    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter("com.briradex.pla4.cricket.Profile.Chat");
        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null){
                    Bundle bundle = intent.getExtras();
                    JSONObject message;
                    try {
                        // Broadcasts are ignored until the profile and first adapter exist.
                        if (friend == null || adapter == null) return;
                        message = new JSONObject(bundle.getString("data"));
                        // Only messages whose user_id equals this friend's _id are shown; messages
                        // meant for other chats are dropped.
                        if (friend.get("_id").toString().equals(message.getString("user_id"))) {
                            messages.put(message);
                            emptyView.setVisibility(View.GONE);
                            ((ChatAdapter) adapter).updateItems(messages, layoutManager, chatList);
                            Logger.logInfo("receiver",bundle.getString("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // From Android 13 a runtime receiver can be registered as not exported, which keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(chatReceiver, filter);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregistering while stopped stops appends when the chat is not visible; the null check
        // covers goBack having already done it.
        if (chatReceiver != null) {
            getActivity().unregisterReceiver(chatReceiver);
            chatReceiver = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        hideKeyboard();
        super.onDestroyView();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The decor view's token lets the keyboard be hidden whichever view held focus.
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }
}
