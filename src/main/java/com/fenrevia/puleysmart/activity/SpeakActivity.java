/*
 * The voice assistant's chat screen: the conversation as a list of sentences, a mic that records
 * while it is held, a cancel zone above it (release there to drop the recording) and a hint line.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;

import java.util.HashMap;
import java.util.List;

/**
 * Screen layer over BaseSpeakActivity. The base class drives recognition through startSpeaking,
 * stopSpeaking and cancelSpeaking, and calls back into the hint, cancel-zone, long-press and
 * list-change methods here. Each of those callbacks goes through runOnUiThread, so they can be
 * called from any thread.
 */
public class SpeakActivity extends BaseSpeakActivity {

    private RecyclerView speak_list;
    private TextView speak_hint, speak_cancel_zone;
    private ImageView speak_mic;
    private ChatAdapter adapter;
    // false from release until the sentence has been handled
    private boolean canTalk = true;
    // true from press until the recognizer has handled the sentence
    private boolean resultPending;
    /**
     * True only between a press that started recording and its release; it guards MOVE and UP, so
     * a press ignored because canTalk was false ends nothing.
     */
    private boolean listening;
    /**
     * Whether the finger was over the cancel zone at the last move; the indicator changes only
     * when this flips.
     */
    private boolean inCancelZone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speak);
        speak_list = findViewById(R.id.speak_list);
        speak_hint = findViewById(R.id.speak_hint);
        speak_cancel_zone = findViewById(R.id.speak_cancel_zone);
        speak_mic = findViewById(R.id.speak_mic);
        // The adapter shares the base class's conversation list, so entries the base adds show
        // after notifyDataSetChanged.
        adapter = new ChatAdapter(getListContent());
        speak_list.setLayoutManager(new LinearLayoutManager(this));
        speak_list.setAdapter(adapter);
        speak_mic.setOnTouchListener(this::onMicTouch);
        setSpeakHint(getString(R.string.btn_speak_ready));
        initWelcome();
    }

    /**
     * Consumes DOWN, MOVE, UP and CANCEL so the mic keeps receiving the whole gesture; a press
     * while canTalk is false is consumed but ignored.
     */
    private boolean onMicTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (canTalk) {
                    listening = true;
                    resultPending = true;
                    inCancelZone = false;
                    cancelZoneOn();
                    startSpeaking();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listening) {
                    // Converts the touch point, which is relative to the mic, before hit-testing
                    // it against the cancel zone.
                    int[] p = getCorrectLocation(v, (int) event.getX(), (int) event.getY());
                    boolean in = isInImageZone(speak_cancel_zone, p[0], p[1]);
                    if (in != inCancelZone) {
                        inCancelZone = in;
                        // Indicator state 2 on entering the zone, 0 on leaving it, and 1 after
                        // release.
                        toggleChatIndicator(in ? 2 : 0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listening) {
                    listening = false;
                    // Releasing over the zone drops the recording and resets the hint; canTalk is
                    // left as it was, so another press works at once. ACTION_CANCEL follows the
                    // same path as ACTION_UP.
                    if (inCancelZone) {
                        cancelSpeaking();
                        setSpeakHint(getString(R.string.btn_speak_ready));
                    } else {
                        // If OnTouchLongListener already cleared resultPending, canTalk stays
                        // true; otherwise it becomes false. For example, press sets resultPending
                        // true; release before the callback makes canTalk false; the later
                        // OnTouchLongListener(true) sets canTalk back to true.
                        canTalk = !resultPending;
                        stopSpeaking();
                    }
                    toggleChatIndicator(1);
                }
                return true;
        }
        return false;
    }

    @Override
    void cancelZoneOn() {
        runOnUiThread(() -> {
            speak_cancel_zone.setVisibility(View.VISIBLE);
            speak_cancel_zone.setText(R.string.speak_cancel_zone_on);
            speak_cancel_zone.setBackgroundColor(Color.parseColor("#DDDDDD"));
        });
    }

    @Override
    void cancelZoneOff() {
        runOnUiThread(() -> {
            speak_cancel_zone.setVisibility(View.VISIBLE);
            speak_cancel_zone.setText(R.string.speak_cancel_zone_off);
            speak_cancel_zone.setBackgroundColor(Color.parseColor("#F25952"));
        });
    }

    @Override
    void removeCancelZone() {
        runOnUiThread(() -> speak_cancel_zone.setVisibility(View.GONE));
    }

    @Override
    public void setSpeakHint(String hint) {
        runOnUiThread(() -> speak_hint.setText(hint));
    }

    @Override
    public void OnTouchLongListener(boolean isLong) {
        runOnUiThread(() -> {
            // isLong true gives resultPending false and canTalk true; false gives the reverse,
            // blocking presses.
            resultPending = !isLong;
            canTalk = isLong;
        });
    }

    @Override
    public void notifyDataSetChanged() {
        runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
            // Scrolls only when there are items, since an empty list would give position -1.
            if (adapter.getItemCount() > 0) {
                speak_list.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops any recording before the base teardown runs.
        cancelSpeaking();
        super.onDestroy();
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, SpeakActivity.class));
    }

    /**
     * The user's sentences (sender 0) on the right, the assistant's on the left.
     */
    static class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {
        private List<HashMap<String, Object>> list;

        ChatAdapter(List<HashMap<String, Object>> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speak_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
            HashMap<String, Object> map = list.get(position);
            // equals is used on a boxed 0, so a missing or non-Integer sender counts as the
            // assistant instead of throwing.
            boolean user = Integer.valueOf(0).equals(map.get("sender"));
            // Cast to String; a non-String content would throw ClassCastException.
            holder.speak_content.setText((String) map.get("content"));
            holder.speak_content.setBackgroundColor(Color.parseColor(user ? "#FF9213" : "#FFFFFF"));
            holder.speak_content.setTextColor(Color.parseColor(user ? "#FFFFFF" : "#333333"));
            ((FrameLayout.LayoutParams) holder.speak_content.getLayoutParams()).gravity =
                    user ? Gravity.END : Gravity.START;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        static class ChatHolder extends RecyclerView.ViewHolder {
            private TextView speak_content;

            ChatHolder(@NonNull View itemView) {
                super(itemView);
                speak_content = itemView.findViewById(R.id.speak_content);
            }
        }
    }
}
