/*
 * Fetches a shop's push history from the server, keeps the items addressed to the current member,
 * stores the unseen ones locally and counts how many are unread. A news id saved in the session
 * through getLastSeenNewsId/setLastSeenNewsId marks the last item seen. Items that come before it
 * in a received list are new; they are inserted oldest first on a background task, and the stored
 * list is trimmed afterwards. markReadAndCount moves that marker to the first visible stored item and
 * counts the given list's items ahead of it. The repository is created lazily by whichever method
 * needs it first, so any public method may be called first.
 */
package com.garnotra.ec.pushbox.service;

import android.content.Context;
import android.os.AsyncTask;

import app.data.PushBoxItem;
import app.session.SessionManager;
import app.push.PushNotiRepository;
import app.api.ServerApi;
import app.api.ApiClient;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PushBoxService {

    private Context context;
    private SessionManager prefs;
    /**
     * Created on first use by saveNewItems, loadItems or trimStoredItems, and reused after that.
     */
    protected PushNotiRepository newsDb;

    public PushBoxService(Context context) {
        this.context = context;
        prefs = ApiClient.getSessionManager(context);
    }

    // Stores received items off the main thread, then trims the stored list.
    private class SaveNewsTask extends AsyncTask<ArrayList<PushBoxItem>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(ArrayList<PushBoxItem>... lists) {
            // Only the first list passed to execute is saved; saveInBackground always passes
            // exactly one.
            saveNewItems(lists[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the inserts finish, so trimming never overlaps the
            // save.
            trimStoredItems("mall_news", prefs.getShopNumber());
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private void saveNewItems(ArrayList<PushBoxItem> list) {
        if (newsDb == null) {
            newsDb = new PushNotiRepository(context);
        }

        // For received ids [n5, n4, n3] with n4 last seen, newItems is [n5]; if no id matches,
        // every item is kept, and if the first item matches, nothing is saved.
        ArrayList<PushBoxItem> newItems = itemsBeforeLastSeen(list);
        // The list is newest first, so reversing it inserts the oldest new item first.
        Collections.reverse(newItems);

        // The login id is attached only when logged in; otherwise stored items carry null.
        String loginId = null;
        if (prefs.isLoggedIn()) {
            loginId = prefs.getLoginId();
        }

        String shopNo = prefs.getShopNumber();
        for (PushBoxItem newItem : newItems) {
            if (newItem.getNewsId().equals(prefs.getLastSeenNewsId())) {
                break;
            }
            // Integer.parseInt throws NumberFormatException when the shop number is not a decimal
            // integer. Each copy is stamped with the time of insertion, not the time it was sent.
            PushBoxItem newestItem = new PushBoxItem(Integer.parseInt(shopNo), loginId, newItem.getCategory(), newItem.getContents(), false, AppUtils.getInstance().getCurrentTime(), newItem.getNewsId(), newItem.getTargetId());
            newsDb.insert(newestItem);
        }
    }

    // Collects the items that come before the last seen one.
    private ArrayList<PushBoxItem> itemsBeforeLastSeen(ArrayList<PushBoxItem> list) {
        // Stops at the first item whose news id equals the stored id and returns everything before
        // it, in the original order.
        ArrayList<PushBoxItem> newItems = new ArrayList<>();
        String lastSeenId = prefs.getLastSeenNewsId();
        for (PushBoxItem newsItem : list) {
            if (newsItem.getNewsId().equals(lastSeenId)) {
                break;
            }
            newItems.add(newsItem);
        }
        return newItems;
    }

    /**
     * The marker is updated first, so the count is taken against the new marker. With list ids [c,
     * b, a] and b as the new first visible stored id, the result is 1.
     */
    public int markReadAndCount(ArrayList<PushBoxItem> list) {
        prefs.setLastSeenNewsId(findFirstId("mall_news", prefs.getShopNumber()));
        return countBeforeId(list, prefs.getLastSeenNewsId());
    }

    public ArrayList<PushBoxItem> filterAllowed(ArrayList<PushBoxItem> list) {
        if (list == null) {
            return null;
        }

        ArrayList<PushBoxItem> filtered = new ArrayList<PushBoxItem>();
        for (PushBoxItem item : list) {
            String targetId = item.getTargetId();
            if (AppUtils.getInstance().isCurrentMember(targetId)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public ArrayList<PushBoxItem> loadItems(String type, String shopNo) {
        if (newsDb == null) {
            newsDb = new PushNotiRepository(context);
        }

        ArrayList<PushBoxItem> result = null;

        // Parameter order is shop number, type, login id; an empty login id is used when nobody is
        // logged in or the id is missing or empty.
        String[] params = {shopNo, type, prefs.getLoginId()};
        if (prefs.isLoggedIn() && prefs.getLoginId() != null && !prefs.getLoginId().isEmpty()) {
            result = newsDb.getPushList(params);
        } else {
            result = newsDb.getPushList(new String[]{shopNo, type, ""});
        }

        // Reversed in place, so callers and findFirstId see the stored list in the opposite order
        // to the repository's.
        Collections.reverse(result);

        return result;
    }

    public int trimStoredItems(String type, String shopNo) {
        if (newsDb == null) {
            newsDb = new PushNotiRepository(context);
        }

        // Only shop number and type are passed; the returned count comes straight from
        // trimOldPushes.
        String[] params = {shopNo, type};
        return newsDb.trimOldPushes(params);
    }

    private String findFirstId(String type, String shopNo) {
        // Walks the list loadItems returns and gives the news id of the first item isVisible
        // accepts, or null when the list is empty or has no such item.
        ArrayList<PushBoxItem> list = loadItems(type, shopNo);
        boolean isLoggedIn = prefs.isLoggedIn();
        if (list != null && list.size() > 0) {
            for (PushBoxItem item : list) {
                if (isVisible(item, isLoggedIn)) {
                    return item.getNewsId();
                }
            }
        }
        return null;
    }

    /**
     * When logged in, an item passes if it has no target or targets the current member; when
     * logged out, only untargeted items pass.
     */
    public boolean isVisible(PushBoxItem item, boolean isLoggedIn) {
        if (isLoggedIn) {
            if (item.getTargetId() == null || item.getTargetId().isEmpty() || AppUtils.getInstance().isCurrentMember(item.getTargetId())) {
                return true;
            }
        } else {
            if (item.getTargetId() == null || item.getTargetId().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean isDifferentId(PushBoxItem item, String before, boolean isLoggedIn) {
        if (isLoggedIn) {
            if (!item.getNewsId().equals(before)) {
                return true;
            }
        } else {
            if (!item.getNewsId().equals(before)) {
                return true;
            }
        }
        return false;
    }

    // Counts the visible items that come before the given id.
    private int countBeforeId(ArrayList<PushBoxItem> list, String id) {
        // Counts the policy-filtered items from the front until one has the given id. With
        // filtered ids [x, y, z] and id y, the count is 1. When the id is absent or null, every
        // filtered item is counted.
        int count = 0;
        if (list.size() > 0) {
            boolean isLoggedIn = prefs.isLoggedIn();

            ArrayList<PushBoxItem> filteredList = filterByPolicy(list, isLoggedIn);
            Iterator<PushBoxItem> iter = filteredList.iterator();
            PushBoxItem item;
            while (iter.hasNext()) {
                item = iter.next();
                if (isDifferentId(item, id, isLoggedIn)) {
                    count++;
                } else {
                    break;
                }
            }
        }
        return count;
    }

    /**
     * When logged in, untargeted items and items for the current member are kept; when logged out,
     * only untargeted ones are kept (isVisible), and order is preserved.
     */
    public ArrayList<PushBoxItem> filterByPolicy(ArrayList<PushBoxItem> list, boolean isLoggedIn) {
        ArrayList<PushBoxItem> filteredList = new ArrayList<>();
        for (PushBoxItem item : list) {
            if (isVisible(item, isLoggedIn)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    public void fetchNews(final ServerApi.ResultCallback callback, String shopNo) {
        // Results are passed to the caller's callback unchanged; nothing is stored here.
        ApiClient.getServerApi(prefs).loadPushHistory(prefs.getApiAccessAddress(), shopNo, new ServerApi.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(CommonErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    public void saveInBackground(ArrayList<PushBoxItem> list) {
        // Returns at once. The insert runs on a background thread and the trim follows on the main
        // thread.
        new SaveNewsTask().execute(list);
    }
}
