/*
 * Records a short clip from the device camera into a file on external storage, lets the user play
 * it back, and returns its path to the calling activity. Surface callbacks open a camera and show
 * its preview. The start button hands control to startRecording, which reopens a camera for the
 * MediaRecorder. Recording ends either on the stop button or when the recorder reports its maximum
 * duration; both paths release recorder and camera, create a fresh MediaPlayer and call
 * checkDateChange to load the file onto the same surface. A Timer posts ticks to a UI-thread
 * Handler that counts seconds, and the delete dialog resets the screen by calling surfaceCreated
 * again.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.view.DeleteVideoDialog;

import frame.listener.ThrottleClickListener;
import frame.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends BaseActivity implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener, SurfaceHolder.Callback {

	private TextView promptText;
	private TextView timeText;
	private LinearLayout timeLayout;
	private RelativeLayout playLayout;
	private Button startButton;
	private Button stopButton;
	private Button localButton;
	private Button cameraChangeButton;
	private Button confirmButton;
	private Button deleteButton;
	private Button playButton;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	private Camera camera;
	private String videoPath;
	/**
	 * Recreated for each delete request from either the top button or the delete button.
	 */
	private DeleteVideoDialog confirmDialog;

	private Timer timer;
	private TimerTask timerTask;

	int cameraCount = 0;
	public boolean cameraToggle = true;// true为后置 false为前置

	/**
	 * Holds the facing the next switch will open, so it is the opposite of the camera in use.
	 * After switching to the front camera it becomes CAMERA_FACING_BACK (0), which startRecording
	 * and the confirm handler read as front camera in use.
	 */
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	
	private int videoWidth;
	private int videoHeight;
	/**
	 * Set only when a clip has finished recording; the delete button acts only while this is true.
	 */
	private Boolean recorded = false;
	/**
	 * Seconds shown in timeText while recording; the handler clamps it at 10.
	 */
	private int elapsedSeconds = 0;
	
	/**
	 * With a clip present it asks before discarding; otherwise it closes the screen with no
	 * result.
	 */
	private Button recordButton;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_base_recordvideo);
        initViews();
    }
	
	/**
	 * Looks up the views, sets initial visibility and attaches the listeners. It sizes the
	 * playback area as a square and the surface as 3:4 of the screen width.
	 */
	private void initViews(){

		recordButton = (Button)findViewById(R.id.base_recordvideo_btn);
		recordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guard also treats an empty path as no clip.
				if (videoPath != null && !videoPath.equals("")) {
					confirmDialog = new DeleteVideoDialog(RecordVideoActivity.this, R.style.Dialog);
					confirmDialog.setOnConfirmListener(new DeleteVideoDialog.OnConfirmListener() {
						
						@Override
						public void onConfirm() {
							playButton.setOnClickListener(null);
							playLayout.setOnClickListener(null);
							promptText.setText(Strings.text(""));
							timeLayout.setVisibility(View.GONE);
							confirmButton.setVisibility(View.GONE);
							deleteButton.setVisibility(View.GONE);
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							// The surface itself still exists, so surfaceCreated is called
							// directly to reopen the camera and restart the preview on it.
							surfaceCreated(surfaceHolder);
							stopButton.setVisibility(View.GONE);
							startButton.setVisibility(View.VISIBLE);
							localButton.setVisibility(View.VISIBLE);
							cameraChangeButton.setVisibility(View.VISIBLE);
							playButton.setVisibility(View.GONE);
							videoPath = null;
							recorded = false;
						}
					});
					confirmDialog.show();
				}else{
					finish();
				}
			}
		});
		
		
		promptText = (TextView)findViewById(R.id.base_recordvideo_prompt_tx);
		promptText.setText(Strings.text(""));
		timeLayout = (LinearLayout)findViewById(R.id.base_recordvideo_time_ly);
		timeText = (TextView)findViewById(R.id.base_recordvideo_time_tx);
		deleteButton = (Button)findViewById(R.id.base_recordvideo_delete_btn);
		deleteButton.setOnClickListener(new ControlClickListener());
		confirmButton = (Button)findViewById(R.id.base_recordvideo_confirm_btn);
		confirmButton.setOnClickListener(new ControlClickListener());
		confirmButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		
		playLayout = (RelativeLayout)findViewById(R.id.play_rl);
		// Uses the screen width as the height, making the area square.
		playLayout.getLayoutParams().height = getWindowManager().getDefaultDisplay().getWidth();
		startButton = (Button)findViewById(R.id.start_button);
		
		localButton = (Button)findViewById(R.id.base_recordvideo_local_btn);
		
		startButton.setOnClickListener(new ThrottleClickListener(new ControlClickListener(), 1000));
		stopButton = (Button)findViewById(R.id.stop_button);
		stopButton.setVisibility(View.GONE);
		cameraChangeButton = (Button) findViewById(R.id.camera_change);
		playButton = (Button)findViewById(R.id.playV);

		stopButton.setOnClickListener(new ThrottleClickListener(new ControlClickListener(), 1000));
		surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
		// Integer division happens first, so the remainder is dropped. For example, width 1080
		// gives 360*4 = 1440, and width 1081 also gives 1440.
		surfaceView.getLayoutParams().height = getWindowManager().getDefaultDisplay().getWidth()/3*4;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Matches the 640x480 preview and video sizes set in configureCamera and startRecording.
		surfaceHolder.setFixedSize(640, 480);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		localButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSelf() ,ChoiceVideoActivity.class);
				// 1121 is the request code that onActivityResult matches to forward the chosen
				// video.
				startActivityForResult(intent, 1121);
			}
		});

		cameraChangeButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				cameraCount = Camera.getNumberOfCameras();

				if (cameraToggle) {
					// 当前为后置 切换前置
					cameraToggle = false;
				} else {
					cameraToggle = true;
				}
				// Scans camera ids for the first one whose facing matches the target, releasing
				// the current camera before opening it. Configuration errors are printed, but the
				// preview is still started. cameraFacing flips only when a matching camera is
				// found; on a device with no camera of that facing the loop ends and nothing
				// changes.
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int cameras = Camera.getNumberOfCameras();
				for (int i = 0; i < cameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								if (camera != null) {
								camera.stopPreview();
								camera.release();
								camera = null;
							}
							camera = Camera.open(i);
							try {
								configureCamera(camera);
								camera.setPreviewDisplay(surfaceHolder);
							} catch (IOException ex) {
								ex.printStackTrace();
							} catch (RuntimeException re) {
								re.printStackTrace();
							}
							
							if (camera != null) {
								camera.startPreview();
							}
							
							cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
							return;
						}
					} else {
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							if (camera != null) {
								camera.stopPreview();
								camera.release();
								camera = null;
							}
							camera = Camera.open(i);
							try {
								configureCamera(camera);
								camera.setPreviewDisplay(surfaceHolder);
							} catch (IOException ex) {
								ex.printStackTrace();
							} catch (RuntimeException re) {
								re.printStackTrace();
							}

							if (camera != null) {
								camera.startPreview();
							}
							cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
							return;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Requires a non-null mediaPlayer; both callers create one just before. prepare is
	 * synchronous, and seekTo(1) then shows the first frame on the surface. Any failure while
	 * loading closes the activity.
	 */
	void checkDateChange(){
			try {
				if(videoPath != null){
					playButton.setOnClickListener(new ControlClickListener());
					playLayout.setOnClickListener(new ControlClickListener());
					playButton.setVisibility(View.VISIBLE);
					mediaPlayer.reset();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(videoPath);
					mediaPlayer.setDisplay(surfaceHolder);
					mediaPlayer.prepare();
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							playButton.setVisibility(View.VISIBLE);
							// Rewinds to 1 ms so the next play starts from the beginning, with a
							// frame visible meanwhile.
							mediaPlayer.seekTo(1);
						}
					});
					mediaPlayer.seekTo(1);
			}
			}catch (Exception e){
				finish();
			}

	}
	
	/**
	 * One listener class serves every control. It compares the view id in separate if blocks, so
	 * each click runs only the block for its own button.
	 */
	private class ControlClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.start_button) {
				// Set again after start succeeds. The stop handler and handleKeyDown measure from
				// this time.
				recordStartTime = System.currentTimeMillis();
				promptText.setText(Strings.text(""));
				stopButton.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.GONE);
				localButton.setVisibility(View.GONE);
				
				elapsedSeconds = 0;
				timeLayout.setVisibility(View.VISIBLE);
				timeText.setText(elapsedSeconds + "");
				
				try {
					// startRecording configures the recorder; prepare and then start must follow
					// in that order for MediaRecorder.
					startRecording();
					mediaRecorder.prepare();
					mediaRecorder.start();
					recordStartTime = System.currentTimeMillis();
					cameraChangeButton.setVisibility(View.GONE);
					recordButton.setVisibility(View.GONE);
					surfaceHolder.addCallback(RecordVideoActivity.this);
					timerTask = new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 1;
							timerHandler.sendMessage(message);
						}
					};
					
					timer = new Timer();
					// The first tick comes after 1 s and then every 1 s. TimerTask runs off the UI
					// thread, so it only posts a message for timerHandler to update the view.
					timer.schedule(timerTask, 1000, 1000);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

			if (v.getId() == R.id.stop_button) {
				// Stop clicks within the first 1000 ms are ignored. For example, a click 800 ms
				// after start does nothing, and one at 1200 ms stops the recording.
				if (System.currentTimeMillis() - recordStartTime > 1000) {
					promptText.setText(Strings.text(""));
					recorded = true;
					stopButton.setVisibility(View.GONE);
					confirmButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.VISIBLE);
					
					if (timerTask != null) {
						timerTask.cancel();
						timerTask = null;
					}
					if (timer != null) {
						timer.cancel();
					}
					
					if (mediaRecorder != null) {
						try {
							// stop throws IllegalStateException if the recorder never started. It
							// is caught so that release and the camera teardown still run.
							mediaRecorder.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							mediaRecorder.release();
						}catch (Exception e){
							e.printStackTrace();
						}
						mediaRecorder = null;
					}
					
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
					// checkDateChange calls reset on this player, so it must exist before the
					// call.
					mediaPlayer = new MediaPlayer();
					checkDateChange();
				}
			}


			// Requires a clip recorded on this screen, not just a path.
			if (v.getId()== R.id.base_recordvideo_delete_btn && videoPath != null && recorded) {
				confirmDialog = new DeleteVideoDialog(RecordVideoActivity.this, R.style.Dialog);
				confirmDialog.setOnConfirmListener(new DeleteVideoDialog.OnConfirmListener() {
					
					@Override
					public void onConfirm() {
						playButton.setOnClickListener(null);
						playLayout.setOnClickListener(null);
						promptText.setText(Strings.text(""));
						timeLayout.setVisibility(View.GONE);
						confirmButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
						recordButton.setVisibility(View.GONE);
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						surfaceCreated(surfaceHolder);
						stopButton.setVisibility(View.GONE);
						startButton.setVisibility(View.VISIBLE);
						localButton.setVisibility(View.VISIBLE);
						cameraChangeButton.setVisibility(View.VISIBLE);
						recordButton.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.GONE);
						videoPath = null;
						recorded = false;
					}
				});
				confirmDialog.show();
			}

			if (v.getId() == R.id.base_recordvideo_confirm_btn && videoPath != null) {
				Intent intent = new Intent();
				// Value 0 here means the front camera is in use, as set by the switch handler. In
				// that case the result also carries a -90 rotation and a second extra.
				if(cameraFacing==0)
				{
					Double rotation = -90.0;
					intent.putExtra(Strings.text(""),rotation);
					intent.putExtra(Strings.text(""),Strings.text(""));
				}
				// Concatenating with "" turns a null path into the text "null", though the guard
				// above already excludes null.
				intent.putExtra(Strings.text(""), ""+videoPath);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			if (v.getId() == R.id.play_rl) {
				// Tapping the playback area toggles pause and play just as the play button does,
				// showing the button only while paused.
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					playButton.setVisibility(View.VISIBLE);
				}else{
					playButton.setVisibility(View.GONE);
					mediaPlayer.start();
				}
			}

			if (v.getId() == R.id.playV) {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					playButton.setVisibility(View.VISIBLE);
				}else{
					playButton.setVisibility(View.GONE);
					mediaPlayer.start();
				}
			}
		}
	}



	//配置摄像头
	private void configureCamera(Camera camera) throws RuntimeException {
		// The preview is rotated 90 degrees for portrait display, and setRotation tags captured
		// pictures the same way. setParameters throws RuntimeException if the camera rejects the
		// 640x480 sizes, which callers let propagate or catch.
		Camera.Parameters parameters = camera.getParameters();

			camera.setDisplayOrientation(90);
			parameters.setRotation(90);

		parameters.setPictureSize(640, 480);
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
	}


	//开始录制视频
	private void startRecording() throws RuntimeException {
		// Frees the preview camera so it can be reopened below for the recorder.
		if (camera != null) {
			camera.release();
		}
		
		mediaRecorder = new MediaRecorder();
		// The front camera gets orientation hint 270 and the default back camera gets 90, so a
		// clip recorded in portrait plays upright.
		if (cameraFacing == 0) {
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			configureCamera(camera);
			mediaRecorder.setOrientationHint(270);
			mediaRecorder.setCamera(camera);
		} else {
			camera = Camera.open();
			configureCamera(camera);
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setCamera(camera);
		}
		
		// Unlocking lets MediaRecorder take the camera; it must happen before setCamera's sources
		// are used in prepare.
		camera.unlock();
		
		// Sources must be set before the output format, and the encoders after it, or
		// MediaRecorder throws IllegalStateException.
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setVideoFrameRate(30);

		// The file name is the current time in milliseconds, so each recording gets its own file
		// in the same directory.
		videoPath = Environment.getExternalStorageDirectory() + File.separator + Strings.text("") + File.separator + System.currentTimeMillis() + Strings.text("");
		File videoFile = new File(videoPath);
		videoFile.getParentFile().mkdirs();
		// Creates an extra file beside the video if it is absent. A failure to create it is only
		// printed and recording continues.
		File noMedia = new File(videoFile.getParent(), Strings.text(""));
		if(!noMedia.exists())
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		mediaRecorder.setOutputFile(videoFile.getPath());
		mediaRecorder.setVideoSize(640, 480);
		mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
		// surfaceDestroyed sets surfaceHolder to null, so it is fetched and set up again here.
		if (surfaceHolder == null) {
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setFixedSize(640, 480);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		// 10000 ms matches the 10-second limit that timerHandler clamps to.
		mediaRecorder.setMaxDuration(10000);
		mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// 800: 已达到最大录制时长
				if (what == 800) {
					if (camera != null) {
					}
					// Performs the same teardown as the stop button, then loads the clip for
					// playback and switches the buttons to the review state.
					if(mediaRecorder!=null) {
						try {
							mediaRecorder.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						try {
							mediaRecorder.release();
						}catch (Exception e){
							e.printStackTrace();
						}
						mediaRecorder = null;
					}
					
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
					Logger.log(Strings.text(""),Strings.text(""));
					
					if (mediaRecorder != null) {
					}
					
					mediaPlayer = new MediaPlayer();
					checkDateChange();
					promptText.setText(Strings.text(""));
					confirmButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					recordButton.setVisibility(View.VISIBLE);
					recorded = true;
					stopButton.setVisibility(View.GONE);
					playButton.setVisibility(View.VISIBLE);
				}
			}
		});
	
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Stores the holder for later recording and playback, then opens the default camera and
		// starts the preview. A RuntimeException, such as the camera being unavailable, shows a
		// toast and closes the screen.
		surfaceHolder = holder;
		try {
			camera = Camera.open();
			
			configureCamera(camera);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (RuntimeException e) {
			showToast2(Strings.text(""));
			finish();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder makes startRecording fetch a new one. The recorder and camera are
		// released because the surface they draw on is gone.
		if (surfaceHolder != null) {
			surfaceHolder = null;
		}
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			try {
				mediaRecorder.release();
			}catch (Exception e){
				e.printStackTrace();
			}
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases a camera still held, for example when the screen closes during preview.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Releases the shared player and clears the field whenever this listener is invoked.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts playback only when both dimensions are nonzero. A file reporting 0 for either
		// dimension, such as audio only, leaves the surface unchanged.
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		if (videoWidth != 0 && videoHeight != 0) {
			surfaceHolder.setFixedSize(videoWidth, videoHeight);
			mediaPlayer.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick from request 1121 forwards the child's data as this screen's
		// result and closes it. A cancelled pick leaves this screen open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1121) {
				Logger.log(Strings.text(""),Strings.text(""));
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * Starts at 0, so before any recording the back-key check always passes, because the current
	 * time minus 0 exceeds 1000.
	 */
	long recordStartTime = 0L;
	/**
	 * Created during construction on the UI thread, so handleMessage can update the views safely.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			elapsedSeconds++;
			// The count stops at 10 and the timer is cancelled. The display then stays at 10, in
			// line with the recorder's 10000 ms limit.
			if (elapsedSeconds >= 10) {
				elapsedSeconds = 10;
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				if (timer != null) {
					timer.cancel();
				}
			}
			timeText.setText(elapsedSeconds + "");
		}
	};
	
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		
		// Key presses within 1000 ms of starting a recording are consumed without effect; after
		// that they go to the base handling.
		if (System.currentTimeMillis() - recordStartTime > 1000) {
			return super.handleKeyDown(keyCode, event);
		}
		
		return true;
	}
	
}
