/*
 * Draws and drives an on-screen playback control bar over a MediaController.MediaPlayerControl: a
 * play/pause toggle, 60-second skip buttons, a seek bar on a 0–1000 scale, elapsed and total time
 * labels, a fullscreen toggle and a settings button. buildLayout inflates the layout, either from
 * the XML constructors or from setAnchorView, and bindViews wires each child it finds to a
 * listener. showFor attaches or reveals the bar. A ControllerHandler then posts delayed what=1
 * messages that hide it and what=2 messages that refresh progress about once a second while
 * playing. Visibility changes and user actions are reported to an optional ControllerListener as
 * integer event codes.
 */
package com.minedor.tvnet.components.videoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minedor.tvnet.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class FilmnetMediaController extends FrameLayout {

    /**
     * Chosen through setPlayType, which swaps the seek bar's progress and thumb drawables for each
     * value.
     */
    public enum PlayType {NORMAL, AD}

    private MediaController.MediaPlayerControl player;
    private ViewGroup anchorView;
    private ImageButton pauseButton;
    private ImageButton fastForwardButton;
    private ImageButton rewindButton;
    private View settingButton;
    private ImageButton fullscreenButton;
    private SeekBar progressBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    /**
     * The Formatter built in bindViews appends into this builder, so formatTime empties it before
     * every use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Carries the what=1 (hide) and what=2 (progress refresh) messages handled by
     * ControllerHandler.
     */
    private Handler handler = new ControllerHandler(this);
    /**
     * True from the start to the end of a seek-bar touch; while set, updateProgress returns early
     * so the periodic refresh does not move the thumb under the user's finger.
     */
    private boolean dragging;
    private boolean shown;
    /**
     * When skipButtonsInitialized is false, bindViews sets both skip buttons VISIBLE or GONE from
     * skipButtonsVisible; when true, the layout's own visibility is kept.
     */
    private boolean skipButtonsVisible, skipButtonsInitialized;
    /**
     * Milliseconds added only to the displayed time labels, never to seek positions or the
     * progress fraction.
     */
    private int progressOffset = 0;
    private Context context;
    /**
     * Stays null until makeControllerView inflates the layout; updatePlayPauseButton and
     * onFinishInflate check it to know whether views exist.
     */
    private View rootView = null;

    /**
     * Reports the current fullscreen state for the button icon and performs the toggle; with no
     * handler set, updateButtonStates hides the fullscreen button.
     */
    public interface FullScreenHandler {
        boolean isFullScreen();

        void onFullScreenToggle();
    }

    private FullScreenHandler fullScreenHandler;

    public FilmnetMediaController(Context context) {
        this(context, true);
    }

    /**
     * Inflates nothing yet: the layout is built later by setAnchorView, and because
     * skipButtonsInitialized stays false, bindViews then applies useFastForward to the skip
     * buttons.
     */
    public FilmnetMediaController(Context context, boolean useFastForward) {
        super(context);
        this.context = context;
        skipButtonsVisible = useFastForward;
    }

    /**
     * Used for XML inflation: the layout is built at once, and the skip buttons are marked
     * initialised so their layout visibility is left alone.
     */
    public FilmnetMediaController(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        skipButtonsVisible = true;
        skipButtonsInitialized = true;

        buildLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilmnetMediaController(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        this.context = context;
        skipButtonsVisible = true;
        skipButtonsInitialized = true;

        buildLayout();
    }

    public FilmnetMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        skipButtonsVisible = true;
        skipButtonsInitialized = true;

        buildLayout();
    }

    /**
     * After XML inflation completes, rebinds the layout that the constructor built, so references
     * and listeners point at its views; it does nothing when no layout exists.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (rootView != null)
            bindViews(rootView);
    }

    /**
     * The icon refreshes return early while no layout has been built, so calling this before
     * setAnchorView leaves the icons to be set by a later showFor.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        updatePlayPauseButton();
        updateFullScreenButton();
    }

    /**
     * Rebuilds the whole layout and drops earlier bindings; showFor later adds this view to the
     * anchor, pinned to the bottom.
     */
    public void setAnchorView(ViewGroup view) {
        this.anchorView = view;
        buildLayout();
    }

    protected void buildLayout() {
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Clearing first keeps repeated builds from stacking several copies of the controls.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    @SuppressLint("InflateParams")
    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; buildLayout supplies match-parent params when adding it.
        this.rootView = inflater.inflate(R.layout.media_controller, null);
        bindViews(this.rootView);
        return this.rootView;
    }

    private void bindViews(View v) {
        // Any lookup can return null when the layout lacks that id, and that control is then
        // skipped throughout the class; the settings button is used without such a check.
        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        fullscreenButton = (ImageButton) v.findViewById(R.id.fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.requestFocus();
            fullscreenButton.setOnClickListener(fullscreenClickListener);
        }

        fastForwardButton = (ImageButton) v.findViewById(R.id.ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(fastForwardClickListener);
            if (!skipButtonsInitialized)
                fastForwardButton.setVisibility(skipButtonsVisible ? View.VISIBLE : View.GONE);
        }

        rewindButton = (ImageButton) v.findViewById(R.id.rew);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(rewindClickListener);
            if (!skipButtonsInitialized)
                rewindButton.setVisibility(skipButtonsVisible ? View.VISIBLE : View.GONE);
        }
        settingButton = v.findViewById(R.id.setting_bt);
        settingButton.setOnClickListener(settingClickListener);

        progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(seekListener);
            // All progress arithmetic in this class works in thousandths of the duration to match
            // this maximum.
            progressBar.setMax(1000);
        }

        totalTimeView = (TextView) v.findViewById(R.id.time);
        currentTimeView = (TextView) v.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public void show() {
        showFor(3000);
    }

    /**
     * Only ever disables buttons or hides the fullscreen button, never restores them; setEnabled
     * calls it after applying its flag, so the player's capabilities win over enabled=true.
     */
    private void updateButtonStates() {
        if (player != null) {
            try {
                if (pauseButton != null && !player.canPause()) {
                    pauseButton.setEnabled(false);
                }
                if (rewindButton != null && !player.canSeekBackward()) {
                    rewindButton.setEnabled(false);
                }
                if (fastForwardButton != null && !player.canSeekForward()) {
                    fastForwardButton.setEnabled(false);
                }
                if (fullscreenButton != null && fullScreenHandler == null) {
                    fullscreenButton.setVisibility(GONE);
                }
            } catch (IncompatibleClassChangeError ex) {
                // Player without the canPause/canSeek methods: the buttons stay enabled.
            }
        }
    }

    /**
     * Only the first call after a hide updates progress, attaches or reveals the view and fires
     * event 1; every call refreshes both icons, restarts the progress loop and, for a non-zero
     * timeout, replaces any pending hide. A timeout of 0 schedules no hide and leaves an earlier
     * pending hide in place.
     */
    public void showFor(int timeout) {
        if (!shown) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            updateButtonStates();

            if (anchorView != null) {
                FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM
                );
                // Removing first stops addView from throwing IllegalStateException when this view
                // already has a parent.
                anchorView.removeView(this);
                anchorView.addView(this, tlp);
            } else {
                setVisibility(VISIBLE);
            }
            shown = true;
            if (eventListener != null)
                eventListener.onEvent(this, 1, null);
        }
        updatePlayPauseButton();
        updateFullScreenButton();
        // Starts the progress loop; ControllerHandler reschedules it for as long as the bar is
        // shown and playing.
        handler.sendEmptyMessage(2);

        Message msg = handler.obtainMessage(1);
        if (timeout != 0) {
            // Dropping pending hides makes only the newest timeout count, so a touch every two
            // seconds keeps the bar up indefinitely.
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * shown is cleared and event 2 fired even when removal threw because the view was not
     * attached.
     */
    public void hide() {
        try {
            if (anchorView != null) {
                anchorView.removeView(this);
            } else
                setVisibility(INVISIBLE);

            handler.removeMessages(2);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
        shown = false;
        if (eventListener != null)
            eventListener.onEvent(this, 2, null);
    }

    /**
     * Example: 3725000 ms gives 3725 s, hours 1, minutes 62 % 60 = 2, seconds 5, so "1:02:05";
     * 95000 ms gives "01:35", because the hours field is omitted when zero.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the current position in ms, which ControllerHandler uses to time the next refresh,
     * or 0 when there is no player or a drag is in progress.
     */
    private int updateProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            // Example: position 30000 and duration 120000 give 1000 * 30000 / 120000 = 250. A zero
            // or negative duration leaves the primary progress unchanged and avoids dividing by
            // zero.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage 0–100 times 10 maps onto the same 0–1000 scale, e.g. 45% becomes
            // 450.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration + progressOffset));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position + progressOffset));
        }

        return position;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        showFor(3000);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showFor(3000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // With no player attached, every key is consumed and none reaches the superclass.
        if (player == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        // Repeats and key-up events are consumed but ignored, so holding play/pause toggles only
        // once.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                showFor(3000);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePlayPauseButton();
                showFor(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePlayPauseButton();
                showFor(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys pass through without showing the bar.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu hide the bar on the first press and are always consumed, so they never
            // reach the superclass while a player is attached.
            if (uniqueDown) {
                hide();
            }
            return true;
        }

        // Any other key shows the bar and is then dispatched normally, e.g. for focus navigation
        // between buttons.
        showFor(3000);
        return super.dispatchKeyEvent(event);
    }

    public void updatePlayPauseButton() {
        if (rootView == null || pauseButton == null || player == null) {
            return;
        }
        if (player.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_controller_pause);
        } else {
            pauseButton.setImageResource(R.drawable.ic_controller_play);
        }
    }

    /**
     * Does nothing without a FullScreenHandler; otherwise the icon follows isFullScreen.
     */
    public void updateFullScreenButton() {
        if (fullScreenHandler != null) {
            if (fullScreenHandler.isFullScreen()) {
                fullscreenButton.setImageResource(R.drawable.ic_media_fullscreen_shrink);
            } else {
                fullscreenButton.setImageResource(R.drawable.ic_action_full_screen);
            }
        }
    }

    private void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayPauseButton();
    }

    private void toggleFullScreen() {
        if (fullScreenHandler != null) {
            fullScreenHandler.onFullScreenToggle();
        }
    }

    /**
     * updateButtonStates hides the fullscreen button only when the handler is null and a player is
     * set; setting a handler here does not make the button visible again.
     */
    public void setFullScreenHandler(FullScreenHandler fullScreenHandler) {
        this.fullScreenHandler = fullScreenHandler;
        updateButtonStates();
    }

    /**
     * Applies the flag to each bound control, then lets updateButtonStates disable whatever the
     * player cannot do.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (fastForwardButton != null) {
            fastForwardButton.setEnabled(enabled);
        }
        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        updateButtonStates();
        super.setEnabled(enabled);
    }

    /**
     * Takes a View visibility constant such as View.GONE; the layout must already be built.
     */
    public void setQualityButtonVisibility(int visibility) {
        settingButton.setVisibility(visibility);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(FilmnetMediaController.class.getName());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(FilmnetMediaController.class.getName());
    }

    /**
     * Returns 0 before the seek bar has been measured or when the layout has none.
     */
    public int getSeekbarWidth() {
        return progressBar != null ? progressBar.getMeasuredWidth() : 0;
    }

    /**
     * Toggles playback and restarts the 3-second hide timer.
     */
    private View.OnClickListener pauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            showFor(3000);
        }
    };
    private OnClickListener fullscreenClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFullScreen();
            showFor(3000);
        }
    };

    /**
     * Drives seeking: moves update the time label and report event 3, and release performs the
     * seek and reports event 4.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the bar up for the whole drag; the progress loop is stopped
            // so it cannot move the thumb.
            showFor(3600000);
            dragging = true;
            handler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (player == null || !fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            long duration = player.getDuration();
            // Example: duration 120000 ms and progress 250 give 120000 * 250 / 1000 = 30000 ms.
            // The long arithmetic keeps the product from overflowing int.
            long newPosition = (duration * progress) / 1000L;
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newPosition + progressOffset));
            }

            // Event 3 carries the tentative position as a Long in ms, without progressOffset.
            if (eventListener != null)
                eventListener.onEvent(FilmnetMediaController.this, 3, newPosition);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            if (player == null) {
                return;
            }
            // The seek happens only on release, so dragging does not issue a seek for every move.
            long duration = player.getDuration();
            long newPosition = (duration * bar.getProgress()) / 1000L;
            player.seekTo((int) newPosition);
            updateProgress();
            updatePlayPauseButton();
            showFor(3000);

            // Restart the periodic progress updates.
            handler.sendEmptyMessage(2);

            // Event 4 carries the Long position passed to seekTo.
            if (eventListener != null)
                eventListener.onEvent(FilmnetMediaController.this, 4, newPosition);
        }
    };

    private View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                int pos = player.getCurrentPosition();
                // Steps 60 s back from the current position; the value goes to seekTo without
                // clamping.
                pos -= 60000; // milliseconds
                player.seekTo(pos);
                updateProgress();
                showFor(3000);
            }
        }
    };

    private OnClickListener fastForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                int pos = player.getCurrentPosition();
                // Steps 60 s forward; the player receives the raw sum.
                pos += 60000; // milliseconds
                player.seekTo(pos);
                updateProgress();
                showFor(3000);
            }
        }
    };

    private OnClickListener settingClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Event 5 is sent only while a player is attached; the click itself does nothing else.
            if (player != null && eventListener != null)
                eventListener.onEvent(FilmnetMediaController.this, 5, null);
        }
    };

    /**
     * Static, with a weak reference, so delayed messages do not keep the controller alive;
     * messages are dropped once it is collected or has no player.
     */
    private static class ControllerHandler extends Handler {
        private final WeakReference<FilmnetMediaController> controllerRef;

        ControllerHandler(FilmnetMediaController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            FilmnetMediaController mediaController = controllerRef.get();
            if (mediaController == null || mediaController.player == null)
                return;

            switch (msg.what) {
                case 1:
                    mediaController.hide();
                    break;
                case 2:
                    // Example: position 12345 ms schedules the next refresh after 1000 - 345 = 655
                    // ms, aligning updates with whole seconds of playback.
                    int pos = mediaController.updateProgress();
                    // The loop ends while dragging, hidden or paused; showFor and
                    // onStopTrackingTouch restart it.
                    if (!mediaController.dragging && mediaController.shown && mediaController.player.isPlaying()) {
                        msg = obtainMessage(2);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    private ControllerListener eventListener;

    /**
     * Event codes as sent in this class: 1 shown, 2 hidden, 3 drag moved, 4 drag released, 5
     * settings clicked; data is a Long position for 3 and 4 and null otherwise.
     */
    public interface ControllerListener {
        void onEvent(FilmnetMediaController controller, int event, Object data);
    }

    public void setEventListener(ControllerListener listener) {
        this.eventListener = listener;
    }

    /**
     * Example: an offset of 5000 with position 0 shows "00:05" as elapsed time.
     */
    public void setProgressOffset(int offset) {
        this.progressOffset = offset;
    }

    /**
     * Needs the layout to be built, because progressBar is used directly; one Drawable instance
     * serves as both the indeterminate and the progress drawable.
     */
    public void setPlayType(PlayType playType) {
        switch (playType) {
            case AD:
                Drawable adDrawable = ContextCompat.getDrawable(getContext(), R.drawable.filmnet_scrubber_progress_horizontal_yellow);
                progressBar.setIndeterminateDrawable(adDrawable);
                progressBar.setProgressDrawable(adDrawable);
                progressBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.filmnet_scrubber_control_selector_yellow));
                break;
            case NORMAL:
                Drawable normalDrawable = ContextCompat.getDrawable(getContext(), R.drawable.filmnet_scrubber_progress_horizontal_orange);
                progressBar.setIndeterminateDrawable(normalDrawable);
                progressBar.setProgressDrawable(normalDrawable);
                progressBar.setThumb(ContextCompat.getDrawable(getContext(), R.drawable.filmnet_scrubber_control_selector_orange));
                break;
            default:
                break;
        }
    }
}
