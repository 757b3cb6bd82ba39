/*
 * Binds a day's program list to rows that show the title, the start time in Tehran time and the
 * duration, and styles each row as already aired or upcoming. EpgActivity supplies the list
 * through setItems and calls notifyDataSetChanged itself. Row taps go to the registered click
 * listener with the item at the holder's current position.
 */
package com.minedor.tvnet.activity.live.epg;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvenor.framework.util.date.DatePickerValue;
import com.minedor.tvnet.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

class EpgAdapter extends RecyclerView.Adapter {

    interface OnProgramClickListener {
        void onProgramClick(EpgItem item);
    }

    private OnProgramClickListener clickListener;
    /**
     * Null until setItems is called, and null again for an empty day; getItemCount treats null as
     * zero rows.
     */
    private List<EpgItem> items;

    class ProgramViewHolder extends RecyclerView.ViewHolder {

        TextView timeView, durationView, titleView;

        ProgramViewHolder(View itemView) {
            super(itemView);
            durationView = (TextView) itemView.findViewById(R.id.duration);
            timeView = (TextView) itemView.findViewById(R.id.time);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createProgramViewHolder is the only holder factory and there is a
        // single view type.
        bindItem((ProgramViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProgramViewHolder(parent, viewType);
    }

    public void setOnProgramClickListener(OnProgramClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<EpgItem> items) {
        this.items = items;
    }

    public ProgramViewHolder createProgramViewHolder(final ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_row, parent, false);
        final ProgramViewHolder holder = new ProgramViewHolder(itemView);
        // The position is read when the click happens rather than when the view is created,
        // because recycled holders move between positions; a row without one is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    clickListener.onProgramClick(items.get(holder.getAdapterPosition()));
                }
            }
        });
        return holder;
    }

    public void bindItem(ProgramViewHolder holder, int position) {
        EpgItem item = items.get(position);
        holder.titleView.setText(item.getProgram());

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
        long currentTime = calendar.getTimeInMillis();
        // Broadcast time is stored in seconds, so it is scaled to milliseconds. currentTime is
        // read before this, and the zone only changes the hour and minute displayed, not the
        // instant compared below.
        calendar.setTimeInMillis(item.getBroadcastTime() * 1000);
        DatePickerValue pickerValue = new DatePickerValue(calendar);
        // The hour is space-padded and the minute zero-padded, so hour 9 and minute 5 become "
        // 9:05".
        String timeText = String.format("%2d:%02d", pickerValue.getHour(), pickerValue.getMinute());
        holder.timeView.setText(timeText);

        // Integer division truncates: 45 s gives 0 minutes and takes the seconds label showing 45,
        // while 150 s gives 2 minutes and shows 2.
        int durationMinutes = item.getDuration() / 60;
        if (durationMinutes < 1) {
            holder.durationView.setText(String.format("%d ثانیه", item.getDuration()));
        } else {
            holder.durationView.setText(String.format("%d دقیقه", item.getDuration() / 60));
        }
        // A program counts as aired once its start is at or before now. Aired rows get a white
        // card and a replay icon, and upcoming rows get the divider colour and an hourglass icon.
        // The root of the row layout must be a CardView for the cast to hold.
        if (currentTime >= item.getBroadcastTime() * 1000) {
            ((CardView) holder.itemView).setCardBackgroundColor(Color.WHITE);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_replay_black_24dp, 0, 0, 0);
        } else {
            ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.divider));
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hourglass_empty_black_24dp, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
