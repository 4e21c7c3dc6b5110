/*
 * Shows the gift packs returned by the MY_PACK_URL endpoint in a pull-to-refresh list. onStart
 * binds the ListView and SwipeRefreshLayout and creates a list and a GiftListAdapter that share
 * one ArrayList. loadGifts, started by the onLazyLoad hook or by a swipe, replaces that list's
 * contents in place and notifies the adapter. Every outcome of the request turns the refresh
 * spinner off.
 */
package com.dalvoza.game980xsdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvoza.game980xsdk.adapter.GiftListAdapter;
import com.dalvoza.game980xsdk.base.LazyFragment;
import com.dalvoza.game980xsdk.bean.PackGiftBean;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.Logger;
import com.dalvoza.game980xsdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyGiftFragment extends LazyFragment {

    private ListView listView;
    private GiftListAdapter adapter;
    /**
     * The same instance is handed to GiftListAdapter, so it is changed in place, not reassigned,
     * for the adapter to see new items.
     */
    private List<PackGiftBean.ItemsBean> gifts;
    private SwipeRefreshLayout refreshLayout;


    /**
     * Even an empty item list from a successful reply replaces the shown gifts, so an empty reply
     * clears the list; PackageGiftListFragment instead keeps its old items in that case.
     */
    private void loadGifts() {
        RsaRequestHelper.postSignedRequest(context, ApiUrls.MY_PACK_URL, new ResponseCallback<PackGiftBean>() {
            public void onGiftsResult(PackGiftBean packGiftBean) {
                if (packGiftBean.getRet() == ApiUrls.successCode) {
                    List<PackGiftBean.ItemsBean> giftList = packGiftBean.getData().getItems();
                    gifts.clear();
                    gifts.addAll(giftList);
                    adapter.notifyDataSetChanged();
                } else {
                    Logger.getInstance().verbose("package_gift_fail");
                }
                // Runs for success and non-success ret alike, so any server reply ends the swipe
                // spinner.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(PackGiftBean packGiftBean) {
                onGiftsResult(packGiftBean);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // With no response object, stopping the spinner is the only visible effect of a
                // failed request.
                refreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    protected void onInvisible() {
        super.onInvisible();
        Logger.getInstance().verbose("MyGiftFragment_onInvisible");
    }

    @Override
    protected void onLazyLoad() {
        loadGifts();
        Logger.getInstance().verbose("MyGiftFragment_lazyLoad");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId("game_sdk_gift_list_layout"), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.getInstance().verbose("MyGiftFragment_start");
        listView = getView().findViewById(ResourceUtil.getId("game_sdk_package_gift_lv"));
        refreshLayout = getView().findViewById(ResourceUtil.getId("game_sdk_gift_refresh"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGifts();
            }
        });
        // A new list and adapter are built on every start, so earlier items are gone until the
        // next loadGifts fills the new list.
        gifts = new ArrayList<>();
        adapter = new GiftListAdapter(getActivity(), gifts);
        listView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.getInstance().verbose("MyGiftFragment_start_getUserVisibleHint:" + getUserVisibleHint());
    }
}
