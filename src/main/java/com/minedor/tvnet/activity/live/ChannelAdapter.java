/*
 * Binds cached channels to list rows that show a title and an image, and routes two kinds of taps.
 * A tap on a whole row goes to the adapter's own onClick, which forwards the row view to the item
 * click listener inherited from LoadableRecyclerAdapter. A tap on a row's EPG button goes through
 * the view holder to the OnEpgClickListener, with the row's adapter position. Item data comes from
 * the PageCache passed to the constructor, through getItem.
 */
package com.minedor.tvnet.activity.live;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.minedor.tvnet.R;
import com.minedor.tvnet.network.UrlBuilder;

class ChannelAdapter extends LoadableRecyclerAdapter implements View.OnClickListener {

    /**
     * Read by every ChannelViewHolder at tap time, so each tap uses whatever listener is set at
     * that moment.
     */
    private ChannelAdapter.OnEpgClickListener epgClickListener;
    /**
     * Every holder this adapter creates is a ChannelViewHolder, which keeps this cast valid.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChannelViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    ChannelAdapter(PageCache pageCache, ErrorListener errorListener) {
        super(pageCache, errorListener);
    }

    public void setOnEpgClickListener(ChannelAdapter.OnEpgClickListener listener){
        this.epgClickListener=listener;
    }

    /**
     * One click listener, the adapter itself, is shared by all rows. onClick therefore receives
     * only the row view, and the listener must resolve the position itself.
     */
    public ChannelViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_row_item, parent, false);
        ChannelViewHolder holder = new ChannelViewHolder(view);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    public void bindHolder(ChannelViewHolder holder, final int position) {
        Channel channel = (Channel) getItem(position);
        holder.title.setText(channel.getTitle());
        // Clearing the drawable first stops a recycled row from showing the previous channel's
        // image while the new one loads.
        holder.image.setImageDrawable(null);
        // The channel's image path is appended directly to the image handler base URL, with no
        // separator added here.
        PausableImageLoader.getInstance().displayImage(UrlBuilder.getImageHandlerUrl() + channel.getImage(), holder.image);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Only the row view is passed on; ChannelListFragment turns it into a position with
     * getChildAdapterPosition.
     */
    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v);
        }
    }
    @Override
    public void setOnItemClickListener(LoadableRecyclerAdapter.OnItemClickListener itemClickListener) {
        super.setOnItemClickListener(itemClickListener);
    }

    /**
     * Holds the row's views and listens only for taps on the EPG button; taps on the row itself
     * are handled by the adapter.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView image;
        View epgButton;
        ChannelViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.live_row_title_tv);
            image = (ImageView) itemView.findViewById(R.id.live_row_iv);
            epgButton = itemView.findViewById(R.id.epg_iv);
            epgButton.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION if the row is being removed; such a tap is ignored.
            if (epgClickListener!=null && getAdapterPosition() != RecyclerView.NO_POSITION)
                epgClickListener.onEpgClick(getAdapterPosition());
        }
    }

    /**
     * Receives the adapter position of the row whose EPG button was tapped.
     */
    interface OnEpgClickListener{
        void onEpgClick(int pos);
    }
}
