package com.cynovia.ukraine.phantoms;

import android.content.Context;
import android.os.AsyncTask;

import com.cynovia.ukraine.objects.ItemsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the items of an adapter off the main thread and shows the result. Only the result of the
 * latest startTask is shown, so an earlier sort that ends late cannot bring back old items.
 */
public abstract class AbstractSortPhantom<T> {

    protected final Context mContext;
    private ItemsProvider adapter;
    private int generation;

    public AbstractSortPhantom(Context context) {
        this.mContext = context;
    }

    public void setAdapter(ItemsProvider adapter) {
        this.adapter = adapter;
    }

    /**
     * Orders the given list in place. Runs on a background thread.
     */
    protected abstract void sort(List<T> items);

    @SuppressWarnings("unchecked")
    public void startTask() {
        if (adapter == null || adapter.getItemsList() == null) {
            return;
        }
        final ItemsProvider target = adapter;
        final List<T> items = new ArrayList<T>(target.getItemsList());
        final int current = ++generation;
        new AsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Void... params) {
                sort(items);
                return items;
            }

            @Override
            protected void onPostExecute(List<T> result) {
                if (current == generation) {
                    target.setItemsList(result);
                    target.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}
