/*
 * Shows the user's purchase history as a paged list that grows as the user scrolls and resets on
 * pull-to-refresh. loadOrders requests one page by number. Its callback appends the items to the
 * list behind the adapter, advances page, and sets hasMore from the page size of 20. The scroll
 * listener sets the loading flag and every callback clears it, so only one next-page request goes
 * out per reach of the list's end.
 */
package com.dalvoza.game980xsdk.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvoza.game980xsdk.adapter.ConsumeAdapter;
import com.dalvoza.game980xsdk.base.TitleActivity;
import com.dalvoza.game980xsdk.bean.ConsumeBean;
import com.dalvoza.game980xsdk.net.ApiUrls;
import com.dalvoza.game980xsdk.net.ResponseCallback;
import com.dalvoza.game980xsdk.net.RsaRequestHelper;
import com.dalvoza.game980xsdk.utils.ResourceUtil;
import com.dalvoza.game980xsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

public class ConsumeActivity extends TitleActivity {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;

    /**
     * Backing list shared with the adapter; it changes only in callbacks, each change followed by
     * notifyDataSetChanged.
     */
    private List<ConsumeBean.ConsumeItemsBean> items;
    private ConsumeAdapter adapter;

    /**
     * Guards against repeat next-page requests while one is in flight.
     */
    private boolean loading = false;
    private boolean hasMore = true;

    /**
     * Next page number to request; it grows only after a full page arrives.
     */
    private int page = 1;
    private static final int FIRST_PAGE = 1;

    private synchronized void loadOrders(final int pageIndex) {
        //加载消费记录数据
        if (pageIndex == FIRST_PAGE) {
            // Only the first page shows the blocking loader; later pages load quietly as the user
            // scrolls.
            showLoading();
        }

        // The page number travels as a query parameter; page 3, for example, adds "page=3" to the
        // order index address.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(ApiUrls.ORDER_INDEX_URL).newBuilder();
        httpBuilder.addQueryParameter("page", "" + pageIndex);

        RsaRequestHelper.enqueueRequest(this, httpBuilder.build(), new ResponseCallback<ConsumeBean>() {
            @Override
            public void onSuccess(ConsumeBean data) {
                handleResult(data);
            }

            @Override
            public void onFailure(Exception ex) {
                ex.printStackTrace();
                refreshLayout.setRefreshing(false);
                hideLoading();
                loading = false;
            }

            public void handleResult(ConsumeBean bean) {
                if (bean.getRet() == ApiUrls.successCode) {
                    // A first-page result replaces the list, so a refresh never leaves old rows
                    // ahead of new ones.
                    if (pageIndex == FIRST_PAGE) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }

                    List<ConsumeBean.ConsumeItemsBean> consumes = bean.getData().getItems();
                    // A null item list leaves page and hasMore unchanged.
                    if (consumes != null) {
                        int itemSize = consumes.size();
                        if (itemSize > 0) {
                            for (ConsumeBean.ConsumeItemsBean item : consumes) {
                                items.add(item);
                            }

                            refreshLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                            // A full page of 20 means more may follow, so the next request asks
                            // for page+1. A short page, such as 7 items, ends paging and leaves
                            // page where it is.
                            if (itemSize == 20) {
                                //有更多数据,PageSize = 20
                                page++;
                                hasMore = true;
                            } else {
                                //无更多数据
                                hasMore = false;
                            }
                        } else {
                            //空页,无更多数据
                            hasMore = false;
                        }
                    }

                }

                // Runs for every server answer, including non-success codes, so the indicators and
                // the loading flag always reset.
                refreshLayout.setRefreshing(false);
                hideLoading();
                loading = false;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId("game_sdk_consume_layout"));
        setTitleText(getString(ResourceUtil.getStringId("game_sdk_item_consume_txt")));


        listView = findViewById(ResourceUtil.getId("game_sdk_consume_lv"));
        emptyView = findViewById(ResourceUtil.getId("game_sdk_empty_view"));
        refreshLayout = findViewById(ResourceUtil.getId("game_sdk_consume_refresh"));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging before reloading; once page 1 comes back full, the next
                // scroll-triggered request asks for page 2.
                page = FIRST_PAGE;
                hasMore = true;
                loadOrders(FIRST_PAGE);
            }
        });

        items = new ArrayList<>();
        adapter = new ConsumeAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.getInstance().verbose("consumeview_firstVisibleItem:" + firstVisibleItem);
                Logger.getInstance().verbose("consumeview_visibleItemCount:" + visibleItemCount);
                Logger.getInstance().verbose("consumeview_totalItemCount:" + totalItemCount);

                // Fires when the last visible row reaches the end, for example first 15 plus 5
                // visible with 20 total. The zero checks keep an empty, not yet laid out list from
                // triggering it.
                if (visibleItemCount != 0 && totalItemCount != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    if (!loading && hasMore) {
                        loadOrders(page);
                    }
                    // Set after the check, so continued scrolling at the end queues nothing more
                    // until a callback clears it.
                    loading = true;
                }
            }
        });

        // Initial load; the empty view keeps its layout visibility until items arrive.
        loadOrders(FIRST_PAGE);
    }
}
