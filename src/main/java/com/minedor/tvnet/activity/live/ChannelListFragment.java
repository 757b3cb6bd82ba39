/*
 * Shows the live channel list and opens the player or programme guide for a tapped channel.
 * onCreateView wires the shared ChannelCache to the shared ChannelLoader, builds a ChannelAdapter
 * over that cache and starts the first load; pull-to-refresh reloads the same adapter.
 * onLoadComplete ends both loading indicators and shows an empty message when no channels are
 * present. onError reports the failure and stops the refresh spinner. Row taps start
 * LivePlayerActivity and EPG-button taps start EpgActivity, each with the Channel taken from the
 * adapter.
 */
package com.minedor.tvnet.activity.live;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.list.adapter.LoadableRecyclerAdapter;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.live.epg.EpgActivity;
import com.minedor.tvnet.activity.master.BaseFragment;

public class ChannelListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoadableRecyclerAdapter.OnLoadCompleteListener, LoadableRecyclerAdapter.OnItemClickListener, ErrorListener, ChannelAdapter.OnEpgClickListener {

    private static final String TAG = ChannelListFragment.class.getName();

    /**
     * Both come from process-wide singletons, so every instance of this fragment shares the same
     * loader and cache.
     */
    private ChannelLoader channelLoader = ChannelLoader.getInstance();
    private ChannelCache cache = ChannelCache.getInstance();
    private ChannelAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    private ProgressBar progressBar;

    public ChannelListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.live_list_fragment, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.live_list_load_pb);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.primary);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.live_rv);
        // The cache is built without a data source, so it must receive one before the adapter
        // loads from it.
        cache.setDataSource(channelLoader);
        adapter = new ChannelAdapter(cache, this);
        adapter.setOnEpgClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Starts the initial load and passes along the progress bar that onLoadComplete later
        // hides.
        adapter.reloadWithView(progressBar);
        adapter.setOnLoadCompleteListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setLongClickable(true);
        return rootView;
    }

    @Override
    protected String getScreenName() {
        return "LiveGrid";
    }

    @Override
    public void onError(Exception ex) {
        showError(TAG, ex);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(View itemView) {
        // The adapter position is taken from the tapped row view; a row without one is ignored.
        int position = recyclerView.getChildAdapterPosition(itemView);
        if (position == RecyclerView.NO_POSITION)
            return;
        Channel channel = (Channel) adapter.getItem(position);
        startActivity(LivePlayerActivity.createIntent(getContext(), channel));
    }

    @Override
    public void onLoadComplete(RecyclerView.Adapter adapter, boolean success) {
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.INVISIBLE);
        // The success flag is not consulted; only the item count decides whether the no-content
        // message shows.
        if (adapter.getItemCount() == 0)
            rootView.findViewById(R.id.live_list_no_content_tv).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.live_list_no_content_tv).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        // Guards against a refresh arriving before onCreateView has built the adapter.
        if (adapter != null) {
            adapter.reload();
        }
    }

    @Override
    public void onEpgClick(int pos) {
        // pos comes from the view holder, which already drops taps that have no adapter position.
        startActivity(EpgActivity.newIntent(getContext(), (Channel)adapter.getItem(pos)));
    }


}
