/*
 * Adapts a paged movie cache to a recycler list of poster cells. The cache is read through
 * getMovie, which turns any failure into null, and bindMovie then leaves that cell unfilled. Each
 * cell's view carries its holder as a tag and forwards clicks and long clicks to the listeners
 * held by the base adapter. The serialMode flag is set only through the three-argument constructor
 * and labels every cell as a serial.
 */
package com.minedor.tvnet.activity.home;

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
import com.minedor.tvnet.activity.movieinfo.model.MovieInfo;
import com.minedor.tvnet.components.ScreenUtils;

import java.text.DecimalFormat;

/**
 * Recycler adapter showing movies from a paged cache, each cell as wide as a grid column.
 */
public class MovieListAdapter extends LoadableRecyclerAdapter implements View.OnClickListener, View.OnLongClickListener
{
    private boolean serialMode = false;


    /**
     * The raw cache constructor leaves serialMode false.
     */
    public MovieListAdapter(PageCache dataSource, ErrorListener errorListener)
    {
        super(dataSource, errorListener);
    }


    public MovieListAdapter(PageCache<MovieInfo> dataSource, ErrorListener errorListener, boolean serialMode)
    {
        super(dataSource, errorListener);
        this.serialMode = serialMode;
    }


    @Override
    public Object getItem(int position)
    {
        return getMovie(position);
    }


    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public void onClick(View v)
    {
        if (itemClickListener != null)
            itemClickListener.onItemClick(v);
    }


    @Override
    public boolean onLongClick(View v)
    {
        // Without a long-click listener, the event is not consumed.
        return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v);
    }


    public MovieInfo getMovie(int position)
    {
        MovieInfo movie = null;
        try
        {
            // Any exception from the cache lookup or the cast leaves movie null.
            movie = (MovieInfo) getDataSource().getItem(position);
        }
        catch (Exception ignored)
        {
        }
        return movie;
    }


    public class MovieViewHolder extends RecyclerView.ViewHolder
    {
        ImageView posterImage;
        TextView priceText;
        TextView titleText;
        TextView rateText;
        View itemView;


        MovieViewHolder(View view)
        {
            super(view);
            view.setClickable(true);
            // The holder is stored as the view's tag, so code given only the view can get the
            // holder back.
            view.setTag(this);
            itemView = view;
            posterImage = (ImageView) view.findViewById(R.id.movie_row_iv);
            titleText = (TextView) view.findViewById(R.id.movie_row_title);
            priceText = (TextView) view.findViewById(R.id.movie_row_price);
            rateText = (TextView) view.findViewById(R.id.movie_row_rate_tv);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindMovie((MovieViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is not used, and all cells share one layout.
        return createMovieViewHolder(parent, viewType);
    }


    public MovieViewHolder createMovieViewHolder(ViewGroup parent, final int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_single_item_new, parent, false);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Sets each cell to the grid column width, overriding the layout's width.
        layoutParams.width = ScreenUtils.getGridItemWidth();
        view.setLayoutParams(layoutParams);
        MovieViewHolder holder = new MovieViewHolder(view);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        return holder;
    }


    public void bindMovie(MovieViewHolder holder, final int position)
    {
        MovieInfo movie = getMovie(position);
        if (movie != null)
        {
            // The old poster is cleared first so a recycled cell doesn't show the previous movie's
            // image while the new one loads.
            holder.posterImage.setImageDrawable(null);
            // Serials, or every movie in serialMode, show the serial label in place of the
            // headline.
            if (movie.isSerial() || serialMode)
                holder.priceText.setText(R.string.serial);
            else
                holder.priceText.setText(movie.getHeadLine());
            holder.titleText.setText(movie.getTitle());
            // A rate of 0 shows a dash. Otherwise it is shown with at most one decimal, so 7.56
            // becomes 7.6 and 8.0 becomes 8, with a trailing space.
            if (movie.getRate() == 0)
                holder.rateText.setText("-");
            else
                holder.rateText.setText(new DecimalFormat("#.#").format(movie.getRate()) + " ");
            // The poster is requested at the grid column width, matching the cell width set in
            // createMovieViewHolder.
            PausableImageLoader.getInstance().displayImage(movie.getImage().getUrlWithWidth(ScreenUtils.getGridItemWidth()), holder.posterImage);
        }
    }
}
