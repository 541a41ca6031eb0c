/*
 * Runs the app end to end under Robolectric with native graphics. It opens the task center, then
 * the medal screen, then a chat seeded with one stored message while the chat server runs. For
 * each screen it waits until the content has loaded, prints the visible texts and writes a PNG of
 * the window.
 */
package com.quareto.sociax;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.Yuantuan.VCHome.R;
import com.quareto.sociax.android.chat.ChatInfoActivity;
import com.quareto.sociax.db.ChatMsgSqlhelper;
import com.quareto.sociax.modle.Message;
import com.quareto.sociax.t4.android.task.ActivityMedalPavilion;
import com.quareto.sociax.t4.android.task.ActivityTaskCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import server.ChatServer;

/**
 * Starts the app as its host would: the stand-in servers run, a user signs in, and each screen is
 * launched by its intent; prints what each shows and saves a PNG of it under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.Yuantuan.VCHome");
        Activity tasks = Robolectric.buildActivity(ActivityTaskCenter.class, launcher).setup().get();
        ViewPager taskPager = tasks.findViewById(R.id.vp_task);
        // All three pages must have their lists before drawing, or the PNG shows empty pages.
        waitFor(() -> names(taskPager, 0) != null && names(taskPager, 1) != null && names(taskPager, 2) != null);
        show("task_center", tasks);

        Activity medals = Robolectric.buildActivity(ActivityMedalPavilion.class).setup().get();
        ViewPager medalPager = medals.findViewById(R.id.vp_medal);
        waitFor(() -> names(medalPager, 0) != null && names(medalPager, 1) != null);
        show("medal_pavilion", medals);

        // Only the chat screen needs the chat server, so it is started here and stopped at the
        // end; the social server comes from the base class.
        ChatServer chatServer = new ChatServer();
        chatServer.start(ChatServer.PORT);
        Message hello = new Message();
        hello.setFrom_uname("小红");
        hello.setContent("你好[微笑]，晚上一起吃饭吗？");
        // The message is stored before the screen opens, so the wait below can expect exactly one
        // row.
        ChatMsgSqlhelper.getInstance(RuntimeEnvironment.getApplication()).addMessage(hello);
        Activity chat = Robolectric.buildActivity(ChatInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChatInfoActivity.class).putExtra("to_name", "小红").putExtra("to_uid", 2)).setup().get();
        waitFor(() -> ((ListView) chat.findViewById(R.id.chat_info_list)).getChildCount() == 1);
        show("chat", chat);
        chatServer.stop();
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + String.join(" | ", texts(root)));
        // Width and height come from the laid-out decor view, and drawing it into an ARGB bitmap
        // captures the whole window. The target/ directory must already exist, or the stream
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved target/" + name + ".png");
    }
}
