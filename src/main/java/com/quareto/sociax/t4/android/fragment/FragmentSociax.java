/*
 * Loads a JSON array from the app's server on a plain thread and hands the parsed rows back to the
 * main thread to fill a two-line SimpleAdapter. Subclasses supply only the path. load turns any
 * failure into null, and show then picks the failure text, the empty text or the list.
 */
package com.quareto.sociax.t4.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.widget.SimpleAdapter;

import com.Yuantuan.VCHome.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The base of the pages: a list of the rows that the app's server answers for getApiPath(), each
 * row's name over its description (and, for a task, whether it is done).
 */
public abstract class FragmentSociax extends ListFragment {

    /**
     * What this page asks the server for, relative to the server's base URL.
     */
    protected abstract String getApiPath();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String url = getString(R.string.api_url) + getApiPath();
        // Made on the main thread, so the post below runs show there.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Map<String, String>> rows = load(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(rows);
                    }
                });
            }
        }).start();
    }

    /**
     * The page's rows, or null when the server can't be reached or answers badly.
     */
    private static List<Map<String, String>> load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            InputStream in = connection.getInputStream();
            // The \\A delimiter makes next() return the whole body as one token; an empty body
            // throws and yields null.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, String> row = new HashMap<String, String>();
                // A row without "name" throws, so the whole page fails rather than showing a
                // partial list.
                row.put("name", item.getString("name"));
                String desc = item.optString("desc");
                if (item.has("done")) {
                    // Example: {"name":"A","desc":"x","done":true} gives the row A over x（已完成）;
                    // without "desc", only the done label remains.
                    desc += item.getBoolean("done") ? "（已完成）" : "（未完成）";
                }
                row.put("desc", desc);
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            return null;
        }
    }

    private void show(List<Map<String, String>> rows) {
        // The view is gone when the fragment was left before loading ended.
        if (getView() == null) {
            return;
        }
        if (rows == null) {
            setEmptyText("加载失败，请检查网络");
            // No adapter is set on failure, so the list is shown by hand to end the progress
            // indicator and show the failure text.
            setListShown(true);
            return;
        }
        // Shown when the server returns an empty array.
        setEmptyText("暂无数据");
        setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "desc"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // support-v4 r7 throws on saving a pager fragment whose saved state is empty.
        outState.putBoolean("loaded", getListAdapter() != null);
    }
}
