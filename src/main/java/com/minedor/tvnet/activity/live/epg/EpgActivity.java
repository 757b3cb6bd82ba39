/*
 * Shows one channel's program guide for a chosen day and starts catch-up playback of programs that
 * have already begun. Choosing a date in the spinner stores it on the shared EpgFetcher. refresh
 * then asks the shared EpgLoader to fetch with the channel code, and the loader reports back
 * through onSuccess or onError, which fill the list or show the error. Tapping a row comes back
 * through onProgramClick, which builds a stream URL and opens the player.
 */
package com.minedor.tvnet.activity.live.epg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.live.Channel;
import com.minedor.tvnet.activity.master.BaseActivity;
import com.minedor.tvnet.activity.player.MoviePlayerActivity;
import com.minedor.tvnet.network.ServerConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EpgActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ResultListener<EpgResponse>, EpgAdapter.OnProgramClickListener {

    private RecyclerView programList;
    private DateSpinnerAdapter dateSpinnerAdapter;
    private Channel channel;
    private EpgLoader loader;
    private EpgAdapter adapter;

    @Override
    protected String getScreenName() {
        return "epg";
    }

    /**
     * Packs the channel as a serializable extra under the key "channel", the same key onCreate
     * reads, so the two must change together.
     */
    public static Intent newIntent(Context context, Channel channel) {
        Intent intent = new Intent(context, EpgActivity.class);
        intent.putExtra("channel", channel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg_activity);
        channel = (Channel) getIntent().getSerializableExtra("channel");
        loader = EpgLoader.getInstance();
        EpgFetcher fetcher = EpgFetcher.getInstance();
        // The loader and fetcher are shared singletons, so this activity rebinds itself as the
        // result listener each time it is created, and unbinds itself in onDestroy.
        loader.setLoader(fetcher);
        loader.setResultListener(this);
        adapter = new EpgAdapter();
        programList = (RecyclerView) findViewById(R.id.rv);
        programList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        programList.setAdapter(adapter);
        adapter.setOnProgramClickListener(this);
        // With the adapter and listener set here, the spinner's first selection (today, at
        // position 0) triggers the first load through onItemSelected.
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        dateSpinnerAdapter = new DateSpinnerAdapter();
        spinner.setAdapter(dateSpinnerAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onDestroy() {
        // The shared loader must not report to this screen once it is gone.
        loader.setResultListener(null);
        super.onDestroy();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onError(Exception e) {
        // Hides both the shared loading indicator and this screen's progress bar so a failed load
        // does not leave a spinner running. The list stays hidden, as onItemSelected left it.
        handleError(EpgActivity.class.getName(), e);
        hideLoading();
        findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess(EpgResponse result) {
        findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
        programList.setVisibility(View.VISIBLE);
        // A null response, a null list or an empty list all show the no-content view and clear the
        // previous day's items.
        if (result == null || result.getItems() == null || result.getItems().size() == 0) {
            findViewById(R.id.no_content).setVisibility(View.VISIBLE);
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.no_content).setVisibility(View.INVISIBLE);
            adapter.setItems(result.getItems());
            adapter.notifyDataSetChanged();
        }
        hideLoading();
    }

    @Override
    public void refresh() {
        List<NameValuePair> params = new ArrayList<>();
        // Only the channel code is passed here, because EpgFetcher appends the selected date
        // itself. This is why onItemSelected sets the date before calling refresh.
        params.add(new BasicNameValuePair("ChannelCode", String.valueOf(channel.getChannelCode())));
        loader.execute(params);
    }

    @Override
    public void onProgramClick(EpgItem item) {
        // Only programs whose start has passed can be played. Broadcast time is in seconds, so it
        // is scaled to milliseconds before being compared with now, and tapping a future row does
        // nothing.
        if (Calendar.getInstance().getTimeInMillis() >= item.getBroadcastTime() * 1000) {
            long start = item.getBroadcastTime() * 1000;
            long end = start + item.getDuration() * 1000;
            // Example: a program starting at 20:30:15 Tehran time gives (20 × 3600 + 30 × 60 + 15)
            // × 1000 = 73815000 ms. A start of 1000 s with a 1800 s duration gives start 1000000
            // and end 2800000.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran"));
            calendar.setTimeInMillis(item.getBroadcastTime() * 1000);
            int startHour = calendar.get(Calendar.HOUR_OF_DAY);
            int startMinute = calendar.get(Calendar.MINUTE);
            // Offset of the program start within its day, in milliseconds
            int timeOffset = startHour * 60 * 60;
            timeOffset += startMinute * 60;
            timeOffset += calendar.get(Calendar.SECOND);
            timeOffset *= 1000;
            // The stream URL carries the start and end in milliseconds, and timeOffset is passed to
            // the player alongside it.
            startActivity(MoviePlayerActivity.newIntent(this, ServerConfig.getInstance().getCatchupUrl() + "m3u8.ashx?programId=" + channel.getChannelCode() + "&estartTime=" + start + "&eendtime=" + end, true, timeOffset));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        programList.setVisibility(View.INVISIBLE);
        // The date must reach the fetcher before refresh, since fetch reads it from that shared
        // field rather than from the request parameters.
        String date = dateSpinnerAdapter.getDate(position);
        EpgFetcher.getInstance().setDate(date);
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        refresh();
    }
}
