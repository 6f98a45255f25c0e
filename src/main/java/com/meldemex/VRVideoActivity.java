/*
 * Plays a video through the Cardboard library's activity and view. onCreate sets up a fullscreen
 * landscape view, resolves the video location from the intent, and hands it to a
 * VideoSceneRenderer attached to the CardboardView. The renderer reports scene start and readiness
 * through a listener that posts to messageHandler, so overlay updates run on the thread that
 * created the handler: a message when the scene starts, a fade when it is ready. Pause, resume,
 * destroy and trigger events are all passed on to the renderer when one exists.
 */
package com.meldemex;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.meldemex.view.CardboardOverlayView;
import com.meldemex.vr.VideoSceneRenderer;

public class VRVideoActivity extends CardboardActivity {

	private String videoPath;

	private VideoSceneRenderer player;
	private RelativeLayout rootLayout;
	private CardboardOverlayView overlayView;
	private CardboardView cardboardView;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler;

	/**
	 * Uses messageHandler and cardboardView, so it is called from onCreate only after both have
	 * been set.
	 */
	private void startPlayback() {
		player = new VideoSceneRenderer(this);
		player.setVideoUrl(videoPath);
		player.setListener(new VideoSceneRenderer.RendererListener() {
			@Override
			public void onSceneStart() {
				Log.d("VR", "onStart");
				messageHandler.sendEmptyMessage(MSG_STARTING_PLAYBACK);
			}

			@Override
			public void onSceneReady() {
				Log.d("VR", "onFinish");
				messageHandler.sendEmptyMessage(MSG_FINISH_STARTING_PLAYBACK);
			}
		});
		applyRenderer(player);
	}

	private final static int MSG_STARTING_PLAYBACK = 1;
	private final static int MSG_FINISH_STARTING_PLAYBACK = 2;

	protected void applyRenderer(org.rajawali3d.vr.renderer.VRRenderer renderer) {
		cardboardView.setRenderer(renderer);
	}

	@Override
	public void onCardboardTrigger() {
		org.rajawali3d.util.RajLog.i("onCardboardTrigger");
		if (player != null) {
			player.handleTrigger();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// finish() does not end onCreate, so the setup below still runs on older systems; the
		// activity closes after onCreate completes.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Toast.makeText(this, "此功能不支持您的系统(系统过旧)", Toast.LENGTH_LONG).show();
			finish();
		}

		messageHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_STARTING_PLAYBACK:
					overlayView.showMessage("正在初始化场景");
					break;
				case MSG_FINISH_STARTING_PLAYBACK:
					overlayView.startFade();
					break;
				}
			}
		};

		rootLayout = (RelativeLayout) this.getLayoutInflater().inflate(
				R.layout.activity_vr_video, null);
		setContentView(rootLayout);
		cardboardView = (CardboardView) rootLayout
				.findViewById(R.id.cardboard_view);
		// Both branches set the same layout and hide flags; only API 19 and above add
		// SYSTEM_UI_FLAG_IMMERSIVE, which first appeared at that level.
		int fullscreenFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				: View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		cardboardView.setSystemUiVisibility(fullscreenFlag);
		setCardboardView(cardboardView);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		overlayView = (CardboardOverlayView) rootLayout
				.findViewById(R.id.cardboard_overlay);

		// Later sources win: the path extra, then the intent data, then the source extra, so a
		// source extra replaces both of the others.
		if (getIntent().hasExtra("path")) {
			videoPath = getIntent().getStringExtra("path");
		}
		if (getIntent().getData() != null) {
			Uri data = getIntent().getData();

			if (data.getScheme().equals("file")) {
				videoPath = "file://" + data.getPath();
			} else if (data.getScheme().equals("content")) {
				videoPath = DisplayUtils.getFilePathFromUri(this, data);
			} else {
				videoPath = data.toString();
			}
		}
		if (getIntent().hasExtra("source")) {
			videoPath = getIntent().getStringExtra("source");
		}
		// With no source found, playback never starts and player stays null, which the lifecycle
		// methods below check for.
		if (videoPath == null) {
			Toast.makeText(this, "没有播放的目标", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		startPlayback();

		// Screen taps are turned into trigger events, which arrive at onCardboardTrigger and are
		// passed on to the renderer.
		this.setConvertTapIntoTrigger(true);
	}

	@Override
	protected void onDestroy() {

		if (player != null) {
			// Releases the renderer's scene before the references are dropped.
			player.releaseScene();
		}
		cardboardView = null;
		player = null;
		System.gc();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pause and resume are passed to the renderer before super; both skip a null player when
		// onCreate ended early.
		if (player != null) {
			player.pauseVideo();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (player != null) {
			player.resumeVideo();
		}
		super.onResume();
	}

}
