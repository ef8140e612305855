package com.eltarex.youle.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * The app's video player. The two extra setUp objects (play count, play time) show at the bottom
 * while the video is not started. A blurred cover (blurImageView) sits behind the thumb and the
 * video. Every start and replay calls the VideoPlayListener once.
 */
public class CustomVideoPlayer extends JZVideoPlayerStandard {
    public int videoWidth;
    public int videoHeight;
    /**
     * When both are set (> 0), the player takes this size in a list or page.
     */
    public int layoutWidth;
    public int layoutHeight;
    public ImageView blurImageView;
    private TextView playCountView;
    private TextView playTimeView;
    private VideoPlayListener playListener;

    public interface VideoPlayListener {
        void onPlay();
    }

    public CustomVideoPlayer(Context context) {
        super(context);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        ViewGroup root = (ViewGroup) thumbImageView.getParent();
        // Lowest layer, so the blurred cover shows around the thumb and around the video.
        blurImageView = new ImageView(context);
        blurImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(blurImageView, 0, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbImageView.setBackgroundColor(Color.TRANSPARENT);
        playCountView = createInfoText(context, RelativeLayout.ALIGN_PARENT_LEFT);
        playTimeView = createInfoText(context, RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(playCountView);
        root.addView(playTimeView);
    }

    private TextView createInfoText(Context context, int alignRule) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setShadowLayer(2, 0, 1, Color.BLACK);
        int margin = JZUtils.dip2px(context, 8);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(alignRule);
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * objects[0] is the play count and objects[1] the play time. The standard player would put
     * objects[0] in its title, so the title is cleared.
     */
    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        Object[] extras = objects == null ? new Object[0] : objects.clone();
        for (int i = 0; i < extras.length; i++) {
            if (extras[i] == null) {
                extras[i] = "";
            }
        }
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, extras);
        titleTextView.setText("");
        String playCount = extras.length > 0 ? extras[0].toString() : "";
        playCountView.setText(playCount.isEmpty() ? "" : playCount + "次播放");
        playTimeView.setText(extras.length > 1 ? extras[1].toString() : "");
        updateInfoVisibility();
    }

    /**
     * Every state change of the standard player ends here, so the info follows the state.
     */
    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        updateInfoVisibility();
    }

    private void updateInfoVisibility() {
        if (playCountView == null) {
            return;
        }
        boolean show = currentState == CURRENT_STATE_NORMAL
                && (currentScreen == SCREEN_WINDOW_NORMAL || currentScreen == SCREEN_WINDOW_LIST);
        playCountView.setVisibility(show ? View.VISIBLE : View.GONE);
        playTimeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setVideoPlayListener(VideoPlayListener listener) {
        this.playListener = listener;
    }

    /**
     * Runs for each start by the user, a replay included (not for resuming from pause).
     */
    @Override
    public void startVideo() {
        super.startVideo();
        if (playListener != null) {
            playListener.onPlay();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (layoutWidth > 0 && layoutHeight > 0
                && (currentScreen == SCREEN_WINDOW_NORMAL || currentScreen == SCREEN_WINDOW_LIST)) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Moves the playing video into a small window of width x height at the bottom right of the
     * screen, bottomMargin px above the bottom. Nothing happens unless the video is playing or
     * paused.
     */
    public void startSmallWindow(int bottomMargin, int width, int height) {
        startWindowTiny();
        ViewGroup content = (ViewGroup) JZUtils.scanForActivity(getContext()).findViewById(android.R.id.content);
        View tiny = content.findViewById(cn.jzvd.R.id.jz_tiny_id);
        if (tiny != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tiny.getLayoutParams();
            params.width = width;
            params.height = height;
            params.bottomMargin = bottomMargin;
            tiny.setLayoutParams(params);
        }
    }

    /**
     * Brings the video in the small window back into its player, going on where it was.
     */
    public void quitSmallWindow() {
        JZVideoPlayer tiny = JZVideoPlayerManager.getSecondFloor();
        JZVideoPlayer first = JZVideoPlayerManager.getFirstFloor();
        if (tiny == null || first == null || tiny.currentScreen != SCREEN_WINDOW_TINY) {
            return;
        }
        if (JZUtils.dataSourceObjectsContainsUri(first.dataSourceObjects, JZMediaManager.getCurrentDataSource())) {
            tiny.onEvent(JZUserAction.ON_QUIT_TINYSCREEN);
            first.playOnThisJzvd();
        } else {
            quitFullscreenOrTinyWindow();
        }
    }
}
