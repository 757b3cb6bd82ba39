/*
 * Shows the comments of the movie id passed in the launching intent and lets a verified user post
 * a new one. onCreate reads the id and then builds the views. It points the process-wide
 * CommentLoader and CommentCache at that movie and clears the cache when the cache's movie id
 * differs. CommentAdapter pages through the cache and reports back through onLoadComplete and
 * onError, and scrolling to the last row asks for the next page. A post goes through the shared
 * AddCommentTask, whose result arrives in postCallback.
 */
package com.minedor.tvnet.activity.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.dalvenor.framework.components.listener.ErrorListener;
import com.dalvenor.framework.components.list.adapter.OnLoadListener;
import com.dalvenor.framework.components.data.async.ResultListener;
import com.minedor.tvnet.R;
import com.minedor.tvnet.activity.account.UserSession;
import com.minedor.tvnet.activity.comment.request.AddCommentHandler;
import com.minedor.tvnet.activity.comment.request.AddCommentTask;
import com.minedor.tvnet.activity.master.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, OnLoadListener, ErrorListener {

	/**
	 * The full class name, passed to handleError with each reported failure.
	 */
	private static final String TAG = CommentActivity.class.getName();
	private CommentAdapter adapter;

	/**
	 * Bound to the thread that creates the activity; it delays hideProgressRunnable after a post
	 * result.
	 */
	Handler handler = new Handler();
	private ListView commentList;
	private EditText commentInput;
	private CircularProgressButton postButton;
	private ProgressBar bottomProgress;

	private int movieId;

	private CommentCache commentCache = CommentCache.getInstance();
	private CommentLoader commentLoader = CommentLoader.getInstance();
	private AddCommentTask postTask = AddCommentTask.getInstance();

	/**
	 * The extra key must match the one readMovieId reads.
	 */
	public static Intent createIntent(Context context, int movieId){
		return new Intent(context, CommentActivity.class).putExtra("MOVIE_ID_TAG", movieId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews and trackEvent, which both use movieId.
		readMovieId();
		setContentView(R.layout.comment_activity);
		initViews();
		trackEvent("Comment", "view", String.valueOf(movieId));
	}

	protected void initViews() {
		bottomProgress = (ProgressBar) findViewById(R.id.comment_bottom_pb);
		postButton = (CircularProgressButton) findViewById(R.id.comment_post_bt);
		postButton.setIndeterminateProgressMode(true);
		postButton.setOnClickListener(this);
		commentInput = (EditText) findViewById(R.id.comment_et);

		commentList = (ListView) findViewById(R.id.comment_lv);
		commentList.requestFocus();
		commentList.setOnScrollListener(this);
		// Loader and cache are shared singletons, so the movie id and data source are set here
		// before the adapter's first reload.
		CommentLoader.getInstance().setMovieId(movieId);
		commentCache.setDataSource(commentLoader);
		// Without this, pages cached for another movie would be shown.
		if (commentCache.getMovieId() != movieId) {
			commentCache.clear();
		}
		adapter = new CommentAdapter(commentCache, this);
		commentList.setAdapter(adapter);
		adapter.setLoadListener(this);
		// comment_pb is the bar shown during the initial reload.
		adapter.reloadWithBar((ProgressBar) findViewById(R.id.comment_pb));
		
		// The task is shared, so its loader and listener are replaced each time the screen is
		// created, and results go to the newest screen.
		postTask.setLoader(AddCommentHandler.getInstance());
		postTask.setResultListener(postCallback);
	}
	
	/**
	 * getExtras() is null for an intent without extras; a missing key reads as 0.
	 */
	private void readMovieId(){
		movieId =  getIntent().getExtras().getInt("MOVIE_ID_TAG");
	}

	/**
	 * Detaches the load listener while the screen is hidden; onResume attaches it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (commentCache != null)
			adapter.setLoadListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared post task would otherwise keep this screen and call back into it after it
		// is gone.
		postTask.setResultListener(null);
	}

	@Override
	protected String getScreenName() {
		return "Comment";
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (commentCache != null)
			adapter.setLoadListener(this);
	}

	/**
	 * A count of 0 shows comment_empty_tv in place of the list; any other count shows the list.
	 */
	@Override
	public void onLoadComplete(Adapter adapter, boolean areAllLoaded) {
		if (adapter.getCount() == 0)
		{
			findViewById(R.id.comment_empty_tv).setVisibility(View.VISIBLE);
			commentList.setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.comment_empty_tv).setVisibility(View.GONE);
			commentList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * swipeLayout is inherited from BaseActivity; this is the pull-to-refresh path.
	 */
	@Override
	public void refresh() {
		if (adapter != null)
			adapter.reloadWithSwipe(swipeLayout);
	}

	/**
	 * Load failures from the adapter are reported and the loading indicator is hidden.
	 */
	@Override
	public void onError(Exception e) {
		handleError(TAG, e);
		hideLoading();
	}

	@Override
	public void onClick(View v) {
		// An unverified user is sent to login and nothing is posted; empty input is ignored.
		if (v.getId() == R.id.comment_post_bt) {
			if (!UserSession.getInstance().isVerified())
				requestLogin();
			else
				if (!TextUtils.isEmpty(commentInput.getText())) {
					trackEvent("Comment", "send", commentInput.getText().toString());
					// In indeterminate mode, 50 keeps the button spinning until postCallback sets
					// 100 or -1.
					postButton.setProgress(50);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("movieId", String.valueOf(movieId)));
					params.add(new BasicNameValuePair("comment", commentInput.getText().toString()));
					postTask.execute(params);
				}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		try {
			// With no rows there is nothing to scroll past.
			if (totalItemCount == 0)
				return;

			// load the next page once the last row is visible and more comments remain
			if (firstVisibleItem + visibleItemCount >= totalItemCount && (adapter.getCount() < commentLoader.getTotalCount() || commentLoader.getTotalCount() == 0)) {
				// Example: first row 50 plus 10 visible reaches 60 rows, and the loader reports
				// 120, so another page is requested. A reported total of 0, as before any page has
				// loaded, also requests one.
				adapter.loadMore(bottomProgress);
			}
		} catch (Exception e) {
			// A failure in the check still requests a page.
			adapter.loadMore(bottomProgress);
		}
	}
	
	/**
	 * Returns the button to idle. It is posted 1.5 s after a result so the success or error state
	 * stays visible first.
	 */
	private Runnable hideProgressRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (postButton != null)
				postButton.setProgress(0);
		}
	};
	/**
	 * Receives AddCommentTask results. An error shows -1 and then idle; a success clears the
	 * input, shows 100 and a toast.
	 */
	private ResultListener<Boolean> postCallback = new ResultListener<Boolean>() {

		@Override
		public void onError(Exception e) {
			postButton.setProgress(-1);
			handler.postDelayed(hideProgressRunnable, 1500);
			handleError(TAG, e);
		}

		@Override
		public void onSuccess(Boolean result) {
			commentInput.setText("");
			handler.postDelayed(hideProgressRunnable, 1500);
			postButton.setProgress(100);
			Toast.makeText(CommentActivity.this, R.string.comment_post_successful_message, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Logs a second "view movie" event; movieId was already read in onCreate.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		trackEvent("Comment", "view movie", String.valueOf(movieId));
	}
}
