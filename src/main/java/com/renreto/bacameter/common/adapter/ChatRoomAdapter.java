/*
 * Shows chat messages in a RecyclerView, choosing a right or left row layout by checking each
 * message's sender against the current user name. The constructor reads that name from the first
 * USER row through Db_Helper, and the row overrides the name the caller passed in. So the argument
 * is only used when the USER table is empty. getItemViewType picks SELF or OTHER,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills in the text,
 * the sender and a relative time parsed from the creation timestamp.
 */
package com.renreto.bacameter.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.renreto.bacameter.R;
import com.renreto.bacameter.common.Message;
import com.renreto.bacameter.database.Db_Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Day of month as text, recomputed by every constructor call; being static, the last adapter
     * built sets it for all instances.
     */
    private static String today;
    private static String TAG = ChatRoomAdapter.class.getSimpleName();
    /**
     * View type for rows whose sender equals user_name; any value works as long as it differs from
     * OTHER.
     */
    private int SELF = 100;
    // view type for messages of other users; must differ from SELF
    private int OTHER = 200;
    private Context mContext;
    private ArrayList<Message> messageArrayList;
    private String user_name;

    public ChatRoomAdapter(Context mContext, ArrayList<Message> messageArrayList, String user_name) {
        this.mContext = mContext;
        this.messageArrayList = messageArrayList;
        this.user_name = user_name;

        // Needs a database the helper can open; it is closed again before the constructor returns.
        Db_Helper db = new Db_Helper(mContext);
        db.open();
        Cursor c = db.getSinglePm();
        // Column 0 of USER is USERNAME, so a stored user such as "budi" replaces whatever name the
        // caller gave.
        if (c.moveToFirst()) {
            this.user_name = c.getString(0);
        }
        db.close();

        today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // view type is to identify where to render the chat message
        // left or right
        if (viewType == SELF) {
            // self message
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_self, parent, false);
        } else {
            // others message
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_item_other, parent, false);
        }

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = messageArrayList.get(position);

        ((ViewHolder) holder).message.setText(message.getMessage());
        ((ViewHolder) holder).time.setReferenceTime(timestamps(message.getCreatedAt()));
        ((ViewHolder) holder).user.setText(message.getUser());
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messageArrayList.get(position);

        // Exact, case-sensitive comparison, so "Budi" and "budi" land in different layouts.
        if (message.getUser().equals(user_name)) {
            return SELF;
        }

        return OTHER;
    }

    @Override
    public int getItemCount() {
        return messageArrayList.size();
    }

    /**
     * Both row layouts must define the ids message, user and time, or binding fails on a missing
     * view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView message, user;
        RelativeTimeTextView time;

        public ViewHolder(View view) {
            super(view);
            message = (TextView) itemView.findViewById(R.id.message);
            user = (TextView) itemView.findViewById(R.id.user);
            time = (RelativeTimeTextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to epoch millis in the device time zone.
     */
    private long timestamps(String time) {
        // Parses in the device's default time zone and is lenient by default, so out-of-range
        // fields roll over (month 13 becomes January of the next year) instead of failing.
        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = d.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a parse failure date stays null; -1 is the time view's "no reference time".
        if (date == null)
            return -1;
        return date.getTime();
    }
}
