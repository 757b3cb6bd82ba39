/*
 * Binds pages of Person items from a PageCache into fixed-width grid cells that show a name and an
 * avatar loaded by URL. Each cell's root view sends its clicks to this adapter, which hands them
 * to the single item-click listener if one is set. Images load at the grid item width, with a
 * progress bar during the load and a default avatar when there is no image name or the load fails.
 */
package com.minedor.tvnet.activity.person;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.dalvenor.framework.components.cache.PageCache;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.image.loader.PausableImageLoader;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.minedor.tvnet.R;
import com.minedor.tvnet.components.ScreenUtils;
import com.minedor.tvnet.util.ImageLoadListener;

public class PersonAdapter extends LoadableRecyclerAdapter<PersonAdapter.PersonViewHolder, Person> implements View.OnClickListener {

    private LoadableRecyclerAdapter.OnItemClickListener listener;


    public PersonAdapter(PageCache dataSource, ErrorListener errorListener) {
        super(dataSource, errorListener);
    }

    @Override
    public void setOnItemClickListener(LoadableRecyclerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Person getItem(int i) {
        Person person = null;
        try {
            // Any exception from the data source or the cast is swallowed, so this returns null
            // instead of throwing.
            person = (Person) getDataSource().getItem(i);
        } catch (Exception e) {
            // intentionaly empty
        }
        return person;
    }


    @Override
    protected void onLoadFinished() {
        // intentionally empty
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.person_row, parent, false);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getLayoutParams();
        // Every cell gets the width from ScreenUtils, the same width later used when requesting
        // the image, so the image is fetched at its display size.
        params.width = ScreenUtils.getGridItemWidth();
        holder.setLayoutParams(params);
        PersonViewHolder personViewHolder = new PersonViewHolder(holder);
        // One listener serves all cells; the receiver gets only the clicked view and must work out
        // the item from it.
        personViewHolder.rootView.setOnClickListener(this);
        return personViewHolder;
    }

    @Override
    public void onBindViewHolder(final PersonViewHolder holder, int position) {
        Person person = getItem(position);

        holder.nameView.setText(person.getName());
        if(Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the image gets the person's name as its transition name, since
            // older versions have no transition names.
            holder.imageView.setTransitionName(person.getName());
        }

        // Clears the previous image first, since a recycled holder would otherwise show another
        // person's picture while the new one loads.
        holder.imageView.setImageDrawable(null);
        if (!TextUtils.isEmpty(person.getImageName())) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // The progress bar is made visible before the load and handed to ImageLoadListener,
            // which receives the load callbacks.
            String url = person.getImageUrlForWidth(ScreenUtils.getGridItemWidth());

            PausableImageLoader.getInstance().displayImage(url,
                    holder.imageView, new ImageLoadListener(holder.progressBar) {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed load shows the default avatar in place of the missing
                            // picture.
                            holder.imageView.setImageResource(R.drawable.avatar);
                        }
                    });
        } else {
            // With no image name no request is made: the default avatar is shown at once and the
            // progress bar hidden.
            holder.imageView.setImageResource(R.drawable.avatar);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            listener.onItemClick(v);
        }
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView imageView;
        TextView nameView;
        ProgressBar progressBar;

        PersonViewHolder(View itemView) {
            super(itemView);

            // The holder is stored as the view's tag, so code that has only the view can get back
            // to its fields.
            itemView.setClickable(true);
            itemView.setTag(this);

            rootView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.person_row_iv);
            nameView = (TextView) itemView.findViewById(R.id.person_row_name_tv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.person_row_pb);
        }
    }
}
