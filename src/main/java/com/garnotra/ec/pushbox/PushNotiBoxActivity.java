/*
 * The push box: this shop's stored pushes for the member, newest first. On opening it shows the
 * stored list, fetches the push history, stores the new items and lists again, then marks them read,
 * which resets the unread count the badges show (the session's app status). A tapped push with a link
 * answers the caller with RETURN_URL; a coupon link carries RETURN_TYPE "internal", which the settings
 * screen answers by opening the coupon box.
 */
package com.garnotra.ec.pushbox;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.R;
import app.api.ServerApi;
import app.data.PushBoxItem;
import app.ui.base.BaseActivity;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.pushbox.service.PushBoxService;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushNotiBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final Pattern LINK = Pattern.compile("\\S+://\\S+");

    private PushBoxService service;
    private final ArrayList<PushBoxItem> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.box_list_view);
        setupActionBar(findViewById(R.id.rlToplbarArea), getString(R.string.pushbox_title), true, false, clickHandler);
        TextView empty = findViewById(R.id.txtBoxEmpty);
        empty.setText(R.string.pushbox_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.lvBoxList);
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        service = new PushBoxService(this);
        new ListTask(null).execute();
        service.fetchNews(new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<PushBoxItem> news = (ArrayList<PushBoxItem>) result;
                // Only the items this member sees are stored: the last-seen marker is the newest of them.
                service.saveInBackground(service.filterByPolicy(news, getSession().isLoggedIn()));
                new ListTask(news).execute();
            }

            @Override
            public void onError(CommonErrorCode error) {
                // the stored list stays
            }
        }, getSession().getShopNumber());
    }

    @Override
    protected void onViewClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Matcher link = LINK.matcher(String.valueOf(items.get(position).getContents()));
        if (link.find()) {
            Intent data = new Intent();
            data.putExtra("RETURN_TYPE", link.group().contains("://coupon") ? "internal" : "external");
            data.putExtra("RETURN_URL", link.group());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // Reads the stored list on the serial executor that PushBoxService's save also runs on, so it
    // comes after the save; fetched items given to it are then marked read.
    private class ListTask extends AsyncTask<Void, Void, ArrayList<PushBoxItem>> {
        private final ArrayList<PushBoxItem> news;

        ListTask(ArrayList<PushBoxItem> news) {
            this.news = news;
        }

        @Override
        protected ArrayList<PushBoxItem> doInBackground(Void... voids) {
            // The pushes to everyone, and those for this member's group.
            return service.filterByPolicy(service.loadItems("mall_news", getSession().getShopNumber()), getSession().isLoggedIn());
        }

        @Override
        protected void onPostExecute(ArrayList<PushBoxItem> shown) {
            items.clear();
            items.addAll(shown);
            adapter.clear();
            for (PushBoxItem item : shown) {
                adapter.add(item.getContents() + "\n" + DateFormat.format("yyyy-MM-dd HH:mm", item.getRegDate()));
            }
            if (news != null) {
                getSession().setAppStatus(service.markReadAndCount(news));
            }
        }
    }
}
