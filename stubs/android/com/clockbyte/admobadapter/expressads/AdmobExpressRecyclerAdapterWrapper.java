package com.clockbyte.admobadapter.expressads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the AdMob express ads RecyclerView wrapper, which can't be had here: it fetches no
 * ad, so it shows the wrapped adapter's items unchanged, and follows its changes. Its calculator still places ad slots from
 * the first ad index and the posts between ads, for as many ads as were fetched.
 */
public class AdmobExpressRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final AdapterCalculator calculator = new AdapterCalculator();

    public AdmobExpressRecyclerAdapterWrapper(Context context, List<ExpressAdPreset> presets, String[] testDevicesIds) {
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return adapter;
    }

    public void setLimitOfAds(int limit) {
        calculator.limit = limit;
    }

    public void setNoOfDataBetweenAds(int count) {
        calculator.between = count;
    }

    public void setFirstAdIndex(int index) {
        calculator.first = index;
    }

    public int getFetchedAdsCount() {
        return 0;
    }

    public AdapterCalculator getAdapterCalculator() {
        return calculator;
    }

    public void release() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, calculator.getOriginalContentPosition(position, getFetchedAdsCount(), adapter.getItemCount()));
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + getFetchedAdsCount();
    }

    public static class AdapterCalculator {
        int first;
        int between;
        int limit;

        /** The ad slot's number at this position, or -1 where content goes. */
        private int slot(int position) {
            int fromFirst = position - first;
            return fromFirst >= 0 && fromFirst % (between + 1) == 0 ? fromFirst / (between + 1) : -1;
        }

        public boolean canShowAdAtPosition(int position, int fetchedAdsCount) {
            int slot = slot(position);
            return slot >= 0 && slot < Math.min(fetchedAdsCount, limit);
        }

        public int getOriginalContentPosition(int position, int fetchedAdsCount, int sourceItemCount) {
            int adsBefore = position < first ? 0 : (position - first) / (between + 1) + 1;
            return Math.min(position - Math.min(adsBefore, Math.min(fetchedAdsCount, limit)), sourceItemCount - 1);
        }
    }
}
