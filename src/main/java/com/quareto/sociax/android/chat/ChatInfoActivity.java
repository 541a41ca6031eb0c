/*
 * Runs a one-to-one chat screen that sends text, voice, photo, gallery-image and map-location
 * messages and keeps the message list current. Every outgoing message goes through saveMesToDB,
 * which stores it with ChatMsgSqlhelper, sends it over ChatSocketClient, appends it to the shared
 * data list and notifies the static adapter. A Timer started in onResume posts message 4 every 3
 * seconds to sendHandler on the Worker looper. That handler waits 2 seconds and passes 4 on to
 * uiHandler on the main thread, which refreshes the list footer. New-message broadcasts from the
 * socket client also redraw the adapter. onCreate sets up the worker, socket, receiver and views,
 * and onDestroy releases them in reverse.
 */
package com.quareto.sociax.android.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.adapter.MessageDetailAdapter;
import com.quareto.sociax.api.ApiMessage;
import com.quareto.sociax.component.CustomTitle;
import com.quareto.sociax.component.LeftAndRightTitle;
import com.quareto.sociax.component.MessageDetail;
import com.quareto.sociax.component.TSFaceView;
import com.quareto.sociax.concurrent.Worker;
import com.quareto.sociax.db.ChatMsgSqlhelper;
import com.quareto.sociax.db.QuaretoTableSqlHelper;
import com.quareto.sociax.listener.OnTouchListListener;
import com.quareto.sociax.modle.Message;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.chat.ChatSocketClient;
import com.quareto.sociax.t4.android.map.ActivityBaiduMap;
import com.quareto.sociax.t4.model.ListData;
import com.quareto.sociax.t4.model.SociaxItem;
import com.quareto.sociax.unit.ImageUtil;
import com.quareto.sociax.unit.SociaxUIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ChatInfoActivity extends QuaretoAbscractActivity implements
		View.OnClickListener
{
	private final static String TAG = "ChatInfoActivity";
	/**
	 * Prefix for the temporary files that File.createTempFile creates for each voice recording.
	 */
	String strTempFile = "recaudio_";// 录音存放文件的表示
	private LinearLayout btn_press_to_speak;// 按住说话
	private Button btn_set_mode_voice;// 语音输入
	private LinearLayout mContainer;
	/**
	 * Static, so it is shared by every instance of this activity and stays reachable after one is
	 * destroyed; onCreate replaces it each time.
	 */
	public static MessageDetailAdapter adapter;
	private SQLiteOpenHelper msgSqlHelper;
	private TSFaceView tFaceView;
	private ImageView ivFace;
	/**
	 * Static for the same reason as adapter; initView assigns it from the layout before onCreate
	 * hands it the adapter.
	 */
	public static MessageDetail list;
	private Button sendButton;
	private Worker thread;
	private EditText textChatContext;
	private UiHandler uiHandler;
	private ListData<SociaxItem> data;
	private String mTitle;
	/**
	 * True only between onResume and onPause.
	 */
	private boolean isRefresh;
	private String tmpBuf;
	private LinearLayout chatUtilLayout;
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	/**
	 * Read once, when the activity object is constructed, so the current user must already be
	 * available from Quareto.getMy() at that point.
	 */
	private final String mUname = Quareto.getMy().getUserName();
	private final int mUid = Quareto.getMy().getUid();
	private String mToName = null;
	/**
	 * Stays 0 when the launching intent has no to_uid extra.
	 */
	private int mToUid = 0;

	private boolean hasImage = false;
	/**
	 * Request codes used by cameraImage and locationImage; the REQUEST_CODE_ values below are the
	 * ones that onActivityResult checks.
	 */
	private static final int CAMERA = 0;
	private static final int LOCATION = 1;
	private static final int REQUEST_CODE_CAMERA = 10001;
	private static final int REQUEST_CODE_LOCAL = 10002;
	private static final int REQUEST_CODE_SELECT_FILE = 10003;
	private static final int REQUEST_CODE_MAP = 10003;

	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	private Handler mHandler = new Handler();
	/**
	 * Static handler bound to the Worker thread's looper; RemindTask posts to it from the Timer
	 * thread.
	 */
	private static ActivityHandler sendHandler;
	private ImageView mCancelVoice;
	private ImageView mEnsurecancele;
	private LinearLayout normalchat;
	// 按住说话相关
	private MediaRecorder mMediaRecorder;
	private PowerManager.WakeLock wakeLock;
	private Timer timer;
	private MyBroadcastReceiver receiver;
	/**
	 * Recording target for the current press; set to null when recording fails or the gesture is
	 * cancelled, so ACTION_UP sends nothing.
	 */
	private File mRecAudioFile;
	/**
	 * Camera output file; kept across recreation through onSaveInstanceState and the restore in
	 * onCreate, because the camera app can run long enough for this activity to be destroyed.
	 */
	private File cameraFile;
	private Button more;
	private ChatSocketClient mChatSocketClient;
	/**
	 * Reads the peer's name and uid from the intent, then creates the worker, handlers, socket
	 * client and receiver before the views. The stored message list is then loaded into a new
	 * adapter and the list is scrolled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToName = getIntent().getStringExtra("to_name");
		mToUid = getIntent().getIntExtra("to_uid", 0);
		if (savedInstanceState != null) {
			cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
		}
		
		// Database named quareto at schema version 12; only addMessage writes through this helper.
		msgSqlHelper = new QuaretoTableSqlHelper(this, "quareto",
				null, 12);
		Quareto app = (Quareto) getApplicationContext();
		thread = new Worker(app, "Publish data");
		// sendHandler runs on the Worker's looper, not the main thread. Its constructor reads
		// thread.getApp(), so thread must be assigned before this line.
		sendHandler = new ActivityHandler(thread.getLooper(), this);
		mChatSocketClient = new ChatSocketClient(this);
		receiver = new MyBroadcastReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter(ChatSocketClient.ACTION_NEW_MESSAGE));
		mTitle = "和“"  + mToName +  "”的对话";
		initTitle();
		initView();
		initListener();
		ChatMsgSqlhelper chatMsgSqlhelper = app.getChatMsgSql();
		
		/**初始化数据*/
		data = new ListData<SociaxItem>();
		// Template message with list id 0 that is handed to the adapter.
		Message msg = new Message();
		msg.setListId(0);

		Log.d(TAG, "chatMsgSqlhelper.getMessageListById()="+chatMsgSqlhelper.getMessageListById().size());
		data.addAll(chatMsgSqlhelper.getMessageListById());
		Log.d(TAG, "data="+data.size());
		// Both branches build the adapter the same way; an empty load gets a fresh ListData
		// instead of the loaded one.
		if(data.size() > 0){
			
			adapter = new MessageDetailAdapter(this, msg,data);
		}else{
			data = new ListData<SociaxItem>();
			adapter = new MessageDetailAdapter(this, msg,data);
		}

		adapter.isHideFootToast = true;
		// The current time is passed to the list alongside the adapter.
		list.setAdapter(adapter, System.currentTimeMillis(), this);
		adapter.loadInitData();
		Bundle extras = this.getIntent().getExtras();
		int position;
		// Bundle.getInt returns 0 for a missing key, so a missing position and a position of 0
		// both select the last message. For example, with 5 stored messages and no extras,
		// position becomes 4.
		if (extras != null) {
			position = extras.getInt("position");
			Log.d(TAG, "position="+position);
			if (position == 0){
				position = data.size() - 1;
			}
		}else{
			position = data.size() - 1;
		}

		// Puts the chosen row 20 pixels below the top of the list.
		list.setSelectionFromTop(position, 20);
	}

	//将消息保存到数据库，发送消息，更新适配器
	public void saveMesToDB(String content, String Msgtype, double...location){
		// Builds an outgoing message from the current user with type say and a timestamp in whole
		// seconds. It then stores it, sends it and shows it, in that order.
		Message message = new Message();
		message.setFrom_uid(mUid);
		message.setFrom_uname(mUname);
		message.setFromFace(Quareto.getMy().getFace());
		message.setType("say");
		message.setContent(content);
		message.setMsgtype(Msgtype);
		message.setTime((int)(System.currentTimeMillis() / 1000));
		// Callers pass either no coordinates or latitude then longitude; a single value would make
		// location[1] throw ArrayIndexOutOfBoundsException.
		if (location.length > 0) {
			message.setLatitude(location[0]);
			message.setLongitude(location[1]);
		}
		// Stored before sending, so the message is kept locally whatever the socket does with it.
		ChatMsgSqlhelper.getInstance(this).addMessage(message);
		 
		mChatSocketClient.sendMes(mToName, mToUid, content, Msgtype);
		
		// Appending to data, the same list the adapter was built on, is what makes the new message
		// appear after notifyDataSetChanged.
		data.add(message);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Maps every Message field to a column of tb_chat_detal and adds the site id and the current
	 * user's uid. It returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public long addMessage(Message message) {
		ContentValues map = new ContentValues();
		map.put("list_id", message.getListId());
		map.put("room_id", message.getRoom_id());
		map.put("from_client_id", message.getFrom_client_id());
		map.put("from_uid", message.getFrom_uid());
		map.put("from_uname", message.getFrom_uname());
		map.put("min_max", message.getMin_max());
		map.put("msgtype", message.getMsgtype());
		map.put("to_client_id", message.getTo_client_id());
		map.put("to_uid", message.getTo_uid());
		map.put("to_uname", message.getTo_uname());
		map.put("type", message.getType());
		map.put("content", message.getContent());
		map.put("time", message.getTime());
		map.put("forNew", message.getForNew());
		map.put("fromFace", message.getFromFace());
		map.put("type", message.getType());
		map.put("degree", message.getDegree());
		map.put("latitude", message.getLatitude());
		map.put("longitude", message.getLongitude());
		Log.d(TAG, "Quareto.getMySite()=" + Quareto.getMySite());
		// Without a current site the row is stored under site id 0.
		if (Quareto.getMySite() != null) {
			map.put("site_id", Quareto.getMySite().getSite_id());
		}else{
			map.put("site_id", 0);
		}
		map.put("my_uid",Quareto.getMy().getUid());
		return msgSqlHelper.getWritableDatabase().insert(
				"tb_chat_detal", null, map);
		
	}

	//设置监听事件
	private void initListener() {
		/**录音时按钮的监听事件*/
		btn_press_to_speak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press-to-talk: ACTION_DOWN starts recording, dragging above the button cancels
				// it, and ACTION_UP stops it and sends the file unless it was cancelled or too
				// short. Returning true for these actions keeps the rest of the gesture coming to
				// this listener.
				boolean result = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Returning false on ACTION_DOWN means the view receives no MOVE or UP events
					// for this gesture.
					if (!isExistSdcard()) {
						Toast.makeText(ChatInfoActivity.this, "发送语音需要sdcard支持！",
								Toast.LENGTH_SHORT).show();
						return false;
					}
					try {
						v.setPressed(true);
						if (mCancelVoice.getVisibility() == View.GONE) {
							mCancelVoice.setVisibility(View.VISIBLE);
						}
						// A new recorder is created for every press and released on ACTION_UP, so
						// none is reused.
						mMediaRecorder = new MediaRecorder();
						mMediaRecorder
								.setAudioSource(MediaRecorder.AudioSource.MIC);
						mMediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						mMediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

						// Recordings go into the ZhishisoftAudio folder on external storage, which
						// is created if needed.
						try {
							// 创建录音文件
							File file = new File(
									Environment.getExternalStorageDirectory(),
									"ZhishisoftAudio");
							if (!file.exists()) {
								file.mkdirs();
							}
							// createTempFile adds a unique part between the prefix and the .amr
							// suffix, so repeated recordings do not overwrite each other.
							mRecAudioFile = File.createTempFile(strTempFile,
									".amr", file);
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						}

						mMediaRecorder.setOutputFile(mRecAudioFile
								.getAbsolutePath());
						mMediaRecorder.prepare();
						// 开始录音
						mMediaRecorder.start();

					} catch (IOException e) {
						// Clearing both fields makes ACTION_UP skip the stop and the send.
						e.printStackTrace();
						mMediaRecorder.release();
						mMediaRecorder = null;
						mRecAudioFile = null;
					}
					result = true;
					break;
				case MotionEvent.ACTION_UP:
					
					// Hides both the recording and the cancel indicators whatever the outcome.
					if (mEnsurecancele.getVisibility() == View.VISIBLE) {
						mEnsurecancele.setVisibility(View.GONE);
					}

					if (mCancelVoice.getVisibility() == View.VISIBLE) {
						mCancelVoice.setVisibility(View.GONE);
					}
					v.setPressed(false);
					
					// stop() can throw when recording never really started, so release() still
					// runs after the catch.
					if (mMediaRecorder != null) {
						try {
							mMediaRecorder.stop();
						} catch (RuntimeException e) {
							// Nothing was recorded: the empty file is too short to send.
							e.printStackTrace();
						}
						mMediaRecorder.release();
						mMediaRecorder = null;

					}
					// A null file means recording failed or the finger was dragged above the
					// button, so nothing is sent.
					if (mRecAudioFile != null) {
						Log.d(TAG, "mRecAudioFile.length()="+mRecAudioFile.length());
						// Files under 2000 bytes count as too short: a toast is shown and the
						// message is not sent.
						if (mRecAudioFile.length() < 2000) {
							Toast.makeText(getApplicationContext(), "录音时间太短",
									Toast.LENGTH_LONG).show();
							result = true;
							break;
						}
						// 发送语音文件
						saveMesToDB(mRecAudioFile.getAbsolutePath(), "war");
					}
					result = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// Y is relative to the button, so a negative value means the finger has moved
					// above its top edge.
					if(event.getY() < 0){
						
						if (mCancelVoice.getVisibility() == View.VISIBLE) {
							mCancelVoice.setVisibility(View.GONE);
						}
						
						if(mEnsurecancele.getVisibility() == View.GONE){
							mEnsurecancele.setVisibility(View.VISIBLE);
						}
						mRecAudioFile = null;
					}
					
					
					result = true;
					break;
				default:
					break;
				}
				return result;
			}

		});

		/** listview点击事件监听 */
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping any list row hides the keyboard.
				SociaxUIUtils.hideSoftKeyboard(ChatInfoActivity.this, textChatContext);
			}
		});

		textChatContext.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the EditText still handles the touch and opens the keyboard.
				mContainer.setVisibility(View.GONE);
				return false;
			}
		});

		/** 编辑框的触摸和文本变化的监听 */
		textChatContext.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// afterTextChanged also switches the buttons, including back to voice mode when
				// the text becomes empty.
				if (s.length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					btn_set_mode_voice.setVisibility(View.GONE);
				} 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// With text, the send button replaces the voice-mode button; once the text is
				// empty, the voice button comes back.
				if (s.length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					btn_set_mode_voice.setVisibility(View.GONE);
				}else {
					sendButton.setVisibility(View.GONE);
					btn_set_mode_voice.setVisibility(View.VISIBLE);
				}

			}
		});

		// Face picks are inserted through mFaceAdapter.
		tFaceView.setFaceAdapter(mFaceAdapter);

		/** 切换语音输入与文字输入 */
		btn_set_mode_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between the press-to-talk bar and the text input row and swaps the
				// button icon to match; both panels are closed first.
				SociaxUIUtils.hideSoftKeyboard(ChatInfoActivity.this, textChatContext);
				mContainer.setVisibility(View.GONE);
				tFaceView.setVisibility(View.GONE);
				if (btn_press_to_speak.getVisibility() == View.GONE) {
					btn_press_to_speak.setVisibility(View.VISIBLE);
					normalchat.setVisibility(View.GONE);
					btn_set_mode_voice.setBackgroundResource(R.drawable.key_bar);
				} else {
					btn_press_to_speak.setVisibility(View.GONE);
					normalchat.setVisibility(View.VISIBLE);
					btn_set_mode_voice
							.setBackgroundResource(R.drawable.chatting_setmode_voice_btn_normal);
				}
			}
		});

		/** 聊天编辑框的监听事件 */
		textChatContext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only acts when the face panel is open: it closes the panel, resets the icon and
				// brings the keyboard back.
				if (tFaceView.getVisibility() == View.VISIBLE) {
					tFaceView.setVisibility(View.GONE);
					ivFace.setImageResource(R.drawable.face_bar);
					SociaxUIUtils.showSoftKeyboard(ChatInfoActivity.this, textChatContext);
				}
			}
		});
		

		/** 表情图标点击效果 */
		ivFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the face panel after closing the extras panel and the keyboard.
				mContainer.setVisibility(View.GONE);
				SociaxUIUtils.hideSoftKeyboard(ChatInfoActivity.this, textChatContext);

				if (tFaceView.getVisibility() == View.GONE) {
					tFaceView.setVisibility(View.VISIBLE);
				} else if (tFaceView.getVisibility() == View.VISIBLE) {
					tFaceView.setVisibility(View.GONE);
				}

			}
		});
		
		
		// Text messages are sent from btnSendOnclickListener.
		sendButton.setOnClickListener(new btnSendOnclickListener());
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// The polling timer runs only while the activity is in the foreground.
		isRefresh = true;
		startMessageTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling here stops RemindTask from posting to sendHandler while the screen is hidden.
		isRefresh = false;
		stopMessageTimer();
	}

	private void initView() {
		// Must run before initListener, which attaches listeners to these views.
		list = (MessageDetail) findViewById(R.id.chat_info_list);
		sendButton = (Button) findViewById(R.id.btn_send_chat);
		textChatContext = (EditText) findViewById(R.id.text_chat_context);
		chatUtilLayout = (LinearLayout) findViewById(R.id.chat_info_util);
		tFaceView = (TSFaceView) findViewById(R.id.face_view);//表情
		ivFace = (ImageView) findViewById(R.id.changimg);
		more = (Button) findViewById(R.id.moreselects);
		more.setOnClickListener(this);
		btn_press_to_speak = (LinearLayout) findViewById(R.id.btn_press_to_speak);
		mContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		btn_set_mode_voice = (Button) findViewById(R.id.btn_set_mode_voice);
		normalchat = (LinearLayout) findViewById(R.id.normalchat);
		mCancelVoice = (ImageView) findViewById(R.id.cancelimage);
		mEnsurecancele = (ImageView) findViewById(R.id.ensurecancele);
	}

	@Override
	public String getTitleCenter() {
		return mTitle;
	}

	@Override
	protected CustomTitle setCustomTitle() {
		return new LeftAndRightTitle(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chat_info;
	}

	@Override
	public OnTouchListListener getListView() {
		return list;
	}

	@Override
	public int getRightRes() {
		return 0;
	}

	@Override
	public View.OnClickListener getRightListener() {
		return null;
	}

	@Override
	public void refreshHeader() {
		
		// Pull-to-refresh at the top is passed straight to the adapter.
		adapter.doRefreshHeader();
	}

	@Override
	public void refreshFooter() {
		// Resets the adapter's flag before each footer refresh; the timer path reaches this
		// through uiHandler message 4.
		if (adapter.hasRefreshFootData) {
			adapter.hasRefreshFootData = false;
		}
		adapter.doRefreshFooter();

	}

	public void refreshFooter(String last) {
		adapter.doRefreshFooter();
	}

	// 定时刷新列表
	private void startMessageTimer() {
		// A new Timer is made on every resume, because a cancelled java.util.Timer cannot schedule
		// tasks again.
		timer = new Timer();
		// 开始1秒后获取，之后每3秒定时获取1次
		timer.schedule(new RemindTask(), 1000, 3000);
	}

	// 停止定时器
	private void stopMessageTimer() {
		timer.cancel();
	}

	/**
	 * Launches the camera with a millisecond-named jpg path from ImageUtil. If the path cannot be
	 * made, the error is logged and the camera is started without an output file.
	 */
	private void cameraImage() {
		// 拍摄一张图片
		if (!ImageUtil.isHasSdcard()) {
			Toast.makeText(this, "使用相机前先插入SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		Intent myIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String picName = System.currentTimeMillis() + ".jpg";
		// ----------拍摄存放到SD卡
		Uri uri;
		try {
			String path = ImageUtil.saveFilePath(picName);
			File file = new File(path);
			uri = Uri.fromFile(file);
			setImagePath(path);
			myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file saving...");
		}
		this.startActivityForResult(myIntent, CAMERA);
	}

	/**
	 * Opens a chooser for any openable image; its result arrives with request code LOCATION.
	 */
	private void locationImage() {
		// 从本地选择一张图片
		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType("image/*");
		startActivityForResult(Intent.createChooser(getImage, "选择照片"), LOCATION);
	}

	/**
	 * Path set by cameraImage for the photo it requested.
	 */
	private String imagePath = "";

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Inserts the chosen face as [name] at the cursor, re-highlights the whole text and puts the
	 * cursor right after the inserted tag.
	 */
	private TSFaceView.FaceAdapter mFaceAdapter = new TSFaceView.FaceAdapter() {

		@Override
		public void doAction(int faceIndex, String faceName) {
			int start = textChatContext.getSelectionStart();
			int end = textChatContext.getSelectionStart();
			String faceTag = "[" + faceName + "]";
			String content = textChatContext.getText().toString();
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(content, 0, start);
			builder.append(faceTag);
			builder.append(content, end, content.length());
			SociaxUIUtils.highlightContent(ChatInfoActivity.this, builder);
			// SPANNABLE keeps the spans added by highlightContent.
			textChatContext.setText(builder, TextView.BufferType.SPANNABLE);
			textChatContext.setSelection(start + faceTag.length());
			Log.v("Tag", textChatContext.getText().toString());
		}
	};

	/**
	 * Handles the extras panel: camera, gallery, the toggle for the panel itself and the map
	 * picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_picture:// 相机
			selectPicFromCamera();
			break;
		case R.id.btn_picture:// 照片
			selectPicFromLocal();
			break;
		// Opening the panel hides the face view and the keyboard; a second tap closes it.
		case R.id.moreselects:
			tFaceView.setVisibility(View.GONE);
			if (mContainer.getVisibility() == View.GONE) {
				SociaxUIUtils.hideSoftKeyboard(this, textChatContext);
				mContainer.setVisibility(View.VISIBLE);
			} else {
				mContainer.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_location://位置选择
			// ActivityBaiduMap is expected to return latitude, longitude and address extras, which
			// onActivityResult reads.
			startActivityForResult(new Intent(this, ActivityBaiduMap.class), REQUEST_CODE_MAP);
			break;
		default:
			break;
		}

	}

	/**
	 * 从图库获取图片
	 */
	private void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image GET_CONTENT is used; from 19 on, the pick runs directly
		// against the external image store.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	
	/**
	 * 打开文件管理器
	 */
	private void selectFileFromLocal() {
		// Lets the user pick any openable file of any MIME type.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
	}

	/**
	 * 照相获取图片
	 */
	private void selectPicFromCamera() {
		// Checks only that storage is mounted read-write; the photo is written to external
		// storage.
		if (!isExistSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// cameraFile first names the Zhishisoftpic folder and is then replaced by a file inside it
		// named by the current milliseconds.
		cameraFile = new File(Environment.getExternalStorageDirectory(),
				"Zhishisoftpic");
		if (!cameraFile.exists()) {
			cameraFile.mkdirs();
		}

		cameraFile = new File(cameraFile, System.currentTimeMillis() + ".jpg");
		Log.d(TAG, "cameraFile=" + cameraFile.getAbsolutePath()
				+ ",gi" +cameraFile.exists());
		// The camera app writes the full-size photo to cameraFile; onActivityResult then reads it
		// from there.
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}

	/**
	 * True only for MEDIA_MOUNTED, so read-only storage counts as absent.
	 */
	public static boolean isExistSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			Log.d(TAG, "requestCode="+requestCode);
			// The photo is sent by its file path as a pic message.
			if (requestCode == REQUEST_CODE_CAMERA) {// 发送照片
				if(cameraFile != null && cameraFile.exists()){
					Log.d(TAG, "cameraFile.getAbsolutePath()="+cameraFile.getAbsolutePath());
				}
				sendPicture(cameraFile.getAbsolutePath());
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				// A gallery result without data or without a URI sends nothing.
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			}else if(requestCode == REQUEST_CODE_MAP){
				//地图
				double latitude = data.getDoubleExtra("latitude",0);
				// Missing coordinates default to 0.
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				
				
				// A location is sent only with a non-empty address, which becomes the message
				// content and is stored with the coordinates.
				if(locationAddress == null || locationAddress.equals(""))
					Toast.makeText(this, "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
				else
					saveMesToDB(locationAddress, "map", latitude, longitude);
			}
		}
	}

	/**
	 * Only logs; location messages are sent by saveMesToDB from onActivityResult.
	 */
	private void sendLocationMsg(double latitude, double longitude,
			String locationAddress) {
		Log.d(TAG, "sendLocationMsg");
	}

	/**
	 * 根据图库图片uri发送图片
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		String filepath = "";
		if (cursor != null) {
			// The path is read from the "_data" column. When the resolver returns no cursor, no row
			// or no such column, the URI's own path is used instead.
			int columnIndex = cursor.getColumnIndex("_data");
			filepath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex)
					: selectedImage.getPath();
			cursor.close();
		} else {
			filepath = selectedImage.getPath();
		}
		saveMesToDB(filepath, "pic");
	}

	/**
	 * 发送图片
	 * 
	 * @param filePath
	 */
	private void sendPicture(String filePath) {
		// Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
		// ROTATE_270 gives 270, and any other value or a read error leaves 0.
		int degree = 0;
		// 获取图片的旋转角度
		try {

			ExifInterface exifReader = new ExifInterface(filePath);
			int orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

		} catch (Exception e) {
		}

		Log.d(TAG, "degree=" + degree);
		saveMesToDB(filePath, "pic");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Pairs with the restore at the start of onCreate.
		super.onSaveInstanceState(outState);
		outState.putSerializable("cameraFile", cameraFile);
	}
	@Override
	protected void onDestroy() {
		// Undoes onCreate's setup: the receiver is unregistered, the socket closed and the
		// worker's looper stopped.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		mChatSocketClient.close();
		thread.quit();
	}
	/**
	 * Runs on the Worker thread, so the blocking sleep in case 4 does not stall the UI.
	 */
	private final class ActivityHandler extends Handler {

		private Context context = null;

		/**
		 * Field initializers run before the constructor body, so these read thread at construction
		 * time.
		 */
		Quareto app = thread.getApp();
		ApiMessage apiMessage = app.getMessages();

		public ActivityHandler(Looper looper, Context c) {
			super(looper);
			context = c;
			// UiHandler's no-argument constructor binds it to the calling thread's looper, which
			// is the main thread because this runs during onCreate.
			uiHandler = new UiHandler();
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				// Any exception, including an interrupted sleep, is swallowed so the worker looper
				// keeps running.
				switch (msg.what) {
				
				case 4: {// 自动加载新数据
					Log.d("Sociax", "chatinfoactivity ====》 receive get message order ...");
					// Delays each poll by 2 seconds, then asks uiHandler to refresh the footer.
					Thread.sleep(2000);
					uiHandler.sendMessage(uiHandler.obtainMessage(4));
				}
					break;
				case 13: {// 构造回复消息
					// Builds a reply from the intent's messageId and the text in msg.obj.
					Message replyMessage = new Message();
					replyMessage.setListId(getIntentData().getInt("messageId"));
					replyMessage.setContent(msg.obj.toString());
					Log.d(TAG, ""+msg.what);
				}
					break;
				default:
					break;
				}

			} catch (Exception e) {
			}
		}
	}

	// 定时任务
	class RemindTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread and only posts to the worker; no view is touched here.
			sendHandler.sendMessage(sendHandler.obtainMessage(4));
			Log.d("Sociax", "chatinfoactivity ======> loop get message ");
		}
	}

	/**
	 * Runs on the main thread and does all view work that follows handler messages.
	 */
	private final class UiHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each case refreshes the footer and redraws the list; SUCCESS also clears the input
			// box.
			case SUCCESS:
				// 清空输入框内容
				textChatContext.setText("");
				// 刷新
				refreshFooter();
				list.invalidate();
				Log.d(TAG, msg.what + " ui handle ... ");
				break;
			// Restores tmpBuf into the input box. SUCCESS clears it instead.
			case FAIL:
				// 恢复输入框内容
				textChatContext.setText(tmpBuf);
				// 刷新
				refreshFooter();
				list.invalidate();
				Log.d(TAG, msg.what + " ui handle ... ");
				break;
			// End of the polling chain started by RemindTask.
			case 4:
				refreshFooter();
				list.invalidate();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sends the input as a text message.
	 */
	private class btnSendOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sends only text with something other than whitespace, so "   " is not sent.
			if (textChatContext.getText() != null
					&& !textChatContext.getText().toString().equals("")
					&& textChatContext.getText().toString().trim().length() > 0) {

				saveMesToDB(textChatContext.getText().toString(), "text");
				// Clearing the box also fires the TextWatcher, which swaps back to the voice
				// button.
				textChatContext.setText("");
				tFaceView.setVisibility(View.GONE);
				Log.d(TAG, "send chat message ...  "
						+ textChatContext.getText().toString());
			}

		}

	}

	/**
	 * Registered in onCreate for ChatSocketClient.ACTION_NEW_MESSAGE through
	 * LocalBroadcastManager.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads nothing from the intent; it only makes the adapter redraw its current data.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
