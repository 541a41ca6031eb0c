/*
 * Robolectric tests of the chat screen, talking to user 2. Each test also runs the chat server,
 * marks external storage as mounted and enters touch mode. The open helper records every
 * controller so the teardown can pause, stop and destroy each screen before the server stops.
 * Messages are seeded and read back through the chat message helper. Peer plays user 2 over a raw
 * socket, while a media provider and a geocoder shadow supply the answers the device would give.
 */
package com.quareto.sociax.android.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.text.style.ForegroundColorSpan;
import android.view.*;
import android.widget.*;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.AppTestBase;
import com.quareto.sociax.component.TSFaceView;
import com.quareto.sociax.db.*;
import com.quareto.sociax.modle.Message;
import com.quareto.sociax.t4.android.map.ActivityBaiduMap;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.Socket;
import java.util.*;

import server.ChatServer;

public class ChatInfoActivityTest extends AppTestBase {
    private final ChatServer chatServer = new ChatServer();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller that open builds, so a screen opened twice in one test is still torn
     * down.
     */
    private final List<ActivityController<ChatInfoActivity>> opened = new ArrayList<>();

    @Before
    public void startChatServer() throws Exception {
        chatServer.start(ChatServer.PORT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new Instrumentation().setInTouchMode(true); // a user's fingers
    }

    @After
    public void closeChats() throws Exception {
        for (ActivityController<ChatInfoActivity> chat : opened) {
            // Screens go through pause, stop and destroy in lifecycle order, and only then is the
            // chat server stopped.
            chat.pause().stop().destroy();
        }
        chatServer.stop();
    }

    /**
     * Always chats with user 2; the position extra sets where the list scrolls. Idling the main
     * looper runs the work the screen posted during setup before the screen is returned.
     */
    private ChatInfoActivity open(int position) {
        Intent intent = new Intent(app, ChatInfoActivity.class).putExtra("to_name", "小红").putExtra("to_uid", 2)
                .putExtra("position", position);
        opened.add(Robolectric.buildActivity(ChatInfoActivity.class, intent).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return opened.get(opened.size() - 1).get();
    }

    /**
     * Only the content is set, so every other message field keeps its default.
     */
    private void store(String content) {
        Message message = new Message();
        message.setContent(content);
        ChatMsgSqlhelper.getInstance(app).addMessage(message);
    }

    private List<Message> stored() {
        return ChatMsgSqlhelper.getInstance(app).getMessageListById();
    }

    /**
     * Throws on an empty store, so callers use it only after a message was stored.
     */
    private Message last() {
        return stored().get(stored().size() - 1);
    }

    private static void touch(View view, int action, float y) {
        // Down time, event time and meta state are all zero, and x is fixed at 10, so only the
        // action and y vary between gestures.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** User 2 on a second connection to the chat server. */
    private static class Peer {
        /**
         * Fields are initialised before the constructor body, so the socket is connected and both
         * streams are wrapped before login is sent.
         */
        final Socket socket = new Socket("127.0.0.1", ChatServer.PORT);
        final PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
        final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

        Peer() throws Exception {
            // The read timeout makes a missing reply fail the test instead of hanging it.
            socket.setSoTimeout(5000);
            out.println("{\"type\":\"login\",\"uid\":2,\"uname\":\"小红\"}");
            // Sending to its own uid produces a reply to wait on, so later messages cannot race
            // the login.
            say(2, "");
            in.readLine(); // its own message back: it is signed in
        }

        void say(int toUid, String content) {
            // The content goes into the JSON as it is, so it must not contain quotes or
            // backslashes.
            out.println("{\"type\":\"say\",\"to_uid\":" + toUid + ",\"content\":\"" + content + "\",\"msgtype\":\"text\"}");
        }
    }

    @Test
    public void opensTitledWithStoredMessagesAtLastOrPosition() {
        // Thirty rows are more than fit on the screen, so the scroll position can be observed.
        for (int i = 0; i < 30; i++) {
            store("消息" + i);
        }
        ChatInfoActivity chat = open(0);
        assertEquals("和“小红”的对话", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        ListView list = chat.findViewById(R.id.chat_info_list);
        assertEquals(30, list.getAdapter().getCount());
        assertEquals(29, list.getLastVisiblePosition());
        // row 3 sits 20 pixels below the top, under part of row 2
        assertEquals(2, ((ListView) open(3).findViewById(R.id.chat_info_list)).getFirstVisiblePosition());
    }

    @Test
    public void sendsNonBlankTextToTheOtherUser() throws Exception {
        Peer peer = new Peer();
        ChatInfoActivity chat = open(0);
        EditText input = chat.findViewById(R.id.text_chat_context);
        View send = chat.findViewById(R.id.btn_send_chat);
        // Whitespace-only input still shows the send button, but clicking it stores nothing.
        input.setText("  ");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertEquals(0, stored().size());

        input.setText("你好[微笑]");
        send.performClick();
        // After a real send the input is cleared and the button hides; the message is stored,
        // listed, and received by the peer from uid 1 with type text.
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, send.getVisibility());
        assertEquals("你好[微笑]", last().getContent());
        assertEquals(1, ((ListView) chat.findViewById(R.id.chat_info_list)).getAdapter().getCount());
        JSONObject received = new JSONObject(peer.in.readLine());
        assertEquals("你好[微笑]", received.getString("content"));
        assertEquals(1, received.getInt("from_uid"));
        assertEquals("text", received.getString("msgtype"));
    }

    @Test
    public void receivedMessageIsStoredRedrawnAndListedByRefresh() throws Exception {
        ChatInfoActivity chat = open(0);
        ListView list = chat.findViewById(R.id.chat_info_list);
        List<Integer> countsAtRedraw = new ArrayList<>();
        // Records the row count at every change notification, so the order of redraw and reload
        // can be checked.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                countsAtRedraw.add(list.getAdapter().getCount());
            }
        });
        // A new peer signs in as user 2 and sends to user 1, the signed-in user, so the screen's
        // connection receives the message.
        new Peer().say(1, "在吗");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小红", last().getFrom_uname());
        assertEquals(0, (int) countsAtRedraw.get(0)); // the broadcast's redraw came before the refresh
    }

    @Test
    public void faceButtonTogglesPanelAndChosenFaceIsInsertedAtCursor() {
        ChatInfoActivity chat = open(0);
        TSFaceView faces = chat.findViewById(R.id.face_view);
        chat.findViewById(R.id.changimg).performClick();
        assertEquals(View.VISIBLE, faces.getVisibility());
        EditText input = chat.findViewById(R.id.text_chat_context);
        input.setText("ab");
        input.setSelection(1);
        // Item 0's tag goes in at the cursor: "ab" with the cursor at 1 gains the 4-character tag,
        // the cursor moves to 5, and one color span covers 1 to 5.
        faces.performItemClick(null, 0, 0);
        assertEquals("a[微笑]b", input.getText().toString());
        assertEquals(5, input.getSelectionStart());
        ForegroundColorSpan[] spans = input.getText().getSpans(0, 6, ForegroundColorSpan.class);
        assertEquals(1, input.getText().getSpanStart(spans[0]));
        assertEquals(5, input.getText().getSpanEnd(spans[0]));
        chat.findViewById(R.id.changimg).performClick();
        assertEquals(View.GONE, faces.getVisibility());
    }

    /**
     * Pressing starts a recording; every file in the audio folder is then overwritten with the
     * given number of zero bytes, so the file length decides whether the clip is long enough.
     */
    private static void record(View speak, int bytes) throws Exception {
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        for (File file : new File(Environment.getExternalStorageDirectory(), "ZhishisoftAudio").listFiles()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[bytes]);
            }
        }
    }

    @Test
    public void pressToSpeakSendsVoiceUnlessShortCancelledOrNoCard() throws Exception {
        ChatInfoActivity chat = open(0);
        // Voice mode replaces the text row with the press-to-speak button.
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.normalchat).getVisibility());
        File folder = new File(Environment.getExternalStorageDirectory(), "ZhishisoftAudio");
        // A plain file occupies the folder path until the delete below, and the press and release
        // in between must leave nothing stored.
        folder.createNewFile(); // no recording can start
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        touch(speak, MotionEvent.ACTION_UP, 10);
        folder.delete();

        // 100 bytes is rejected as too short and nothing is stored; 4000 bytes is sent with type
        // war, as a file of at least 2000 bytes.
        record(speak, 100);
        touch(speak, MotionEvent.ACTION_UP, 10);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored().size());

        record(speak, 4000);
        touch(speak, MotionEvent.ACTION_UP, 10);
        assertEquals("war", last().getMsgtype());
        assertTrue(new File(last().getContent()).length() >= 2000);

        record(speak, 4000);
        // Dragging up to y -50 shows the cancel hint, and releasing there keeps the count at one,
        // so that recording is dropped.
        touch(speak, MotionEvent.ACTION_MOVE, -50);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ensurecancele).getVisibility());
        touch(speak, MotionEvent.ACTION_UP, -50);
        assertEquals(1, stored().size());

        // With storage removed, a press only shows a toast saying voice needs an sdcard.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        touch(speak, MotionEvent.ACTION_DOWN, 10);
        assertEquals("发送语音需要sdcard支持！", ShadowToast.getTextOfLatestToast());
    }

    /** The device's media provider: Android hands the camera the scanned file's content URI. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(new String[0]); }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Every call returns the same content URI under EXTRA_STREAM, whatever the method; queries
         * return an empty cursor with no columns.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }
    }

    @Test
    public void cameraResultSendsThePhoto() {
        // Registered under the "media" authority, so the screen's media calls reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ChatInfoActivity chat = open(0);
        chat.findViewById(R.id.moreselects).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_btn_container).getVisibility());
        chat.findViewById(R.id.btn_take_picture).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        opened.get(0).recreate(); // as Android may do while the camera is open
        chat = opened.get(0).get();
        // The result arrives at the recreated screen, so the photo path must survive recreation;
        // the sent file must sit in the picture folder on external storage.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("pic", last().getMsgtype());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Zhishisoftpic"),
                new File(last().getContent()).getParentFile());
    }

    @Test
    public void galleryResultSendsThePickedPicture() {
        ChatInfoActivity chat = open(0);
        chat.findViewById(R.id.moreselects).performClick();
        chat.findViewById(R.id.btn_picture).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The path of a file URI is sent unchanged.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("pic", last().getMsgtype());
        assertEquals("/sdcard/a.jpg", last().getContent());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/a/1")));
        assertEquals("/a/1", last().getContent());
    }

    /** Robolectric's geocoder answers per instance; this one answers what the test sets. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Static so the test can set it before the screen creates its geocoder; every instance
         * returns the same list.
         */
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    /**
     * Opens the map from the chat, builds that screen from the started intent, presses its send
     * button, and hands its result code and intent back to the chat; the intent is returned so it
     * can be inspected.
     */
    private Intent mapResult(ChatInfoActivity chat) {
        chat.findViewById(R.id.btn_location).performClick();
        ShadowActivity.IntentForResult map = shadowOf(chat).getNextStartedActivityForResult();
        ActivityBaiduMap screen = Robolectric.buildActivity(ActivityBaiduMap.class, map.intent).setup().get();
        screen.findViewById(R.id.btn_send_location).performClick();
        shadowOf(chat).receiveResult(map.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    @Config(shadows = TestGeocoder.class)
    public void mapScreenSendsLocationWithAddressElseToasts() {
        ChatInfoActivity chat = open(0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // A simulated GPS fix at latitude 31.23, longitude 121.47, which ends up as the sent
        // longitude.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区");
        TestGeocoder.found = Collections.singletonList(address);
        mapResult(chat);
        assertEquals("map", last().getMsgtype());
        assertEquals("上海市黄浦区", last().getContent());
        assertEquals(121.47, last().getLongitude(), 1e-9);

        // With no address, the result carries an empty address, a toast is shown, and no second
        // message is stored.
        TestGeocoder.found = Collections.emptyList();
        assertEquals("", mapResult(chat).getStringExtra("address"));
        assertEquals("无法获取到您的位置信息！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
    }

    private SQLiteDatabase db() {
        // Opens the app's database by name at schema version 12, so the chat table can be queried
        // directly.
        return new QuaretoTableSqlHelper(app, "quareto", null, 12).getWritableDatabase();
    }

    @Test
    public void addMessageStoresSiteOrZeroAndSignedInUid() {
        ChatInfoActivity chat = open(0);
        String byUser1 = "SELECT site_id FROM tb_chat_detal WHERE my_uid = 1 AND id = ?";
        // addMessage returns the new row id; with no site in preferences the row stores site 0,
        // and once site_id is 7 it stores 7, both under my_uid 1.
        assertEquals(0, DatabaseUtils.longForQuery(db(), byUser1, new String[]{"" + chat.addMessage(new Message())}));
        app.getSharedPreferences("user", 0).edit().putInt("site_id", 7).commit();
        assertEquals(7, DatabaseUtils.longForQuery(db(), byUser1, new String[]{"" + chat.addMessage(new Message())}));
    }

    @Test
    public void dragAtTopReloadsAndAtBottomAppends() {
        store("一");
        ChatInfoActivity chat = open(0);
        ListView list = chat.findViewById(R.id.chat_info_list);
        // Rows are deleted without the screen knowing, so only a reload can empty the list.
        db().delete("tb_chat_detal", null, null);
        // Dragging down from y 10 to 300 at the top reloads, dropping the count to 0; after one
        // row is stored, dragging up from 300 to 10 appends it, giving 1.
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_UP, 300);
        assertEquals(0, list.getAdapter().getCount());
        store("二");
        touch(list, MotionEvent.ACTION_DOWN, 300);
        touch(list, MotionEvent.ACTION_UP, 10);
        assertEquals(1, list.getAdapter().getCount());
    }
}
