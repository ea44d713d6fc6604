/*
 * Shows a paged, pull-to-refresh list of the current user's orders, filtered by an order type
 * passed in through the fragment arguments. initData reads that type, registers with RxBus and
 * builds the list, then marks it refreshing; the refresh and load-more listeners set pageNum and
 * call addData, which posts the request and replaces or extends mBeans. Row buttons either confirm
 * and then post a delete, cancel or receipt request that removes the order locally on success, or
 * open payment, goods-state or review screens. Opening those screens, or a bus event with code 18,
 * sets canRefresh so that onResume reloads page one.
 */
package com.sellavia.bake.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.sellavia.bake.App;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.EvaluateShopActivity;
import com.sellavia.bake.activity.OrderGoodStateActivity;
import com.sellavia.bake.activity.pay.ChoosePaymentActivity;
import com.sellavia.bake.bean.OrderBean;
import com.sellavia.bake.cellview.OrderItem;
import com.sellavia.bake.common.LazyBaseFragment;
import com.sellavia.bake.dataresult.BaseData;
import com.sellavia.bake.dataresult.BaseDataUtil;
import com.sellavia.bake.dataresult.ToOrderData;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.net.HttpUtils;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.IntentUtil;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.RecycleViewDivider;
import com.sellavia.bake.view.SwipeRecyclerView;
import com.sellavia.bake.view.UI;
import com.lzy.okgo.callback.StringCallback;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;
import com.wzgiceman.rxbuslibrary.rxbus.Subscribe;
import com.wzgiceman.rxbuslibrary.rxbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kale.adapter.CommonRcvAdapter;
import kale.adapter.item.AdapterItem;

import okhttp3.Call;
import okhttp3.Response;

//订单模块--订单项
public class Order_Item extends LazyBaseFragment {
    /**
     * Order-type codes; the chosen value is sent unchanged as the "type" parameter of the list
     * request, and ORDER_ALL is the fallback when the argument is missing.
     */
    public static final int ORDER_ALL = 0;
    public static final int ORDER_WAITPAY = 1;
    public static final int ORDER_WAITD = 2;
    public static final int ORDER_OK = 3;

    private SwipeRecyclerView mSwipeRecyclerView = null;
    /**
     * Built once in initSwipeRV; addData hands it a new list with setData after each successful
     * load.
     */
    private CommonRcvAdapter mAdapter = null;
    /**
     * Backing list of rows; a page-1 load replaces this reference with the returned list, so code
     * that keeps the old reference would stop seeing the adapter's data.
     */
    private ArrayList<OrderBean> mBeans = null;
    /**
     * Page sent as "p"; onRefresh resets it to 1, onLoadMore increments it before the request, and
     * a failed later page decrements it again so the next load-more asks for the same page.
     */
    private int pageNum = 1;
    /**
     * Holds -1 only until initData copies the argument in.
     */
    private int mOrserType = -1;
    /**
     * Stale-list flag, set before leaving for screens that can change an order or when the bus
     * event arrives; onResume clears it and reloads once.
     */
    private boolean canRefresh = false;

    public Order_Item() {

    }

    /**
     * 获取实例
     */
    public static Order_Item newInstance(int orderType) {
        // The type travels in the arguments bundle under "orderType" so initData can read it back
        // after the fragment is recreated.
        Order_Item fragment = new Order_Item();
        Bundle bundle = new Bundle();
        bundle.putInt("orderType", orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (canRefresh) {
            // Cleared first so later resumes do not reload again, and pageNum goes back to 1 so
            // the next result replaces the list instead of being appended.
            canRefresh = false;
            pageNum = 1;
            mSwipeRecyclerView.setRefreshing(true);
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_orderitem, container, false);
    }

    @Override
    protected void initData() {
        // Paired with unRegister in onDestroy; without this registration event() is never called.
        RxBus.getDefault().register(this);
        mOrserType = getArguments().getInt("orderType", ORDER_ALL);
        initSwipeRV();
    }

    /**
     * Any string posted on code 18 only marks the list stale; its content is ignored and the
     * reload waits for the next onResume.
     */
    @Subscribe(code = 18, threadMode = ThreadMode.MAIN)
    public void event(String msg) {
        canRefresh = true;
    }

    /**
     * 初始化
     */
    private void initSwipeRV() {
        // getView() is non-null here because initData runs after the view from initView exists.
        mSwipeRecyclerView = (SwipeRecyclerView) getView().findViewById(R.id.swipeRefreshLayout);
        mSwipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRecyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(
                getActivity(), LinearLayoutManager.VERTICAL).setDividerHeight(DensityUtils.dp2px(getActivity(), 8)));
        // Shown by the SwipeRecyclerView when mBeans has no rows.
        mSwipeRecyclerView.setEmptyView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty, null));
        mSwipeRecyclerView.getRecyclerView().setHasFixedSize(true);
        mBeans = new ArrayList<>();
        mAdapter = new CommonRcvAdapter<OrderBean>(mBeans) {
            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                // Every row gets the same listener; clickType picks the action, and currentP with
                // o identify the tapped order.
                return new OrderItem(getActivity()).setOrderClickListener(new OnItemClickListener<OrderBean>() {
                    @Override
                    public void onItemClick(final int clickType, final int currentP, final OrderBean o) {
                        // 删除订单
                        if (clickType == OrderItem.ORDER_DEL) {
                            // Delete needs confirmation: the first button only dismisses, the
                            // second dismisses and then calls delOrder.
                            final NormalDialog dialog = new NormalDialog(ctx);
                            dialog.content("是否删除该订单?").style(1)
                                    .titleTextSize(18).showAnim(new BounceTopEnter())
                                    .dismissAnim(new SlideBottomExit()).show();
                            dialog.setOnBtnClickL(new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                }
                            }, new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    delOrder(currentP, o.order_id);
                                }
                            });
                        } else if (clickType == OrderItem.ORDER_CANCLE) {
                            // Same two-button confirmation as delete, with the second button
                            // calling cancleOrder.
                            final NormalDialog dialog = new NormalDialog(ctx);
                            dialog.content("是否取消该订单?").style(1)
                                    .titleTextSize(18).showAnim(new BounceTopEnter())
                                    .dismissAnim(new SlideBottomExit()).show();
                            dialog.setOnBtnClickL(new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                }
                            }, new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    cancleOrder(currentP, o.order_id);
                                }
                            });
                        } else if (clickType == OrderItem.ORDER_JIESUAN) {
                            //付款
                            canRefresh=true;
                            // Copies the order's identifiers and amounts into ToOrderData for the
                            // payment screen; order_price and pay_price are stored as strings on
                            // OrderBean and parsed with string2float, while the balance and
                            // original price are copied as they are.
                            Bundle bundle = new Bundle();
                            ToOrderData mToOrderData = new ToOrderData();
                            mToOrderData.order_id = o.order_id;
                            mToOrderData.order_number = o.order_number;
                            mToOrderData.order_price = StringUtils.string2float(o.order_price);
                            mToOrderData.pay_price = StringUtils.string2float(o.pay_price);
                            mToOrderData.use_balance = o.use_balance;
                            mToOrderData.original_price = o.original_price;
                            bundle.putSerializable("paybean", mToOrderData);
                            IntentUtil.startActivity(ctx, ChoosePaymentActivity.class, bundle);
                        } else if (clickType == OrderItem.ORDER_SHOUHUO) {
                            //收货
                            if (o.goods_list.size() == 1) {
                                // An order with exactly one good is confirmed as a whole after a
                                // yes/no dialog.
                                final NormalDialog dialog = new NormalDialog(ctx);
                                dialog.content("是否确定收货?").style(1)
                                        .titleTextSize(18).showAnim(new BounceTopEnter())
                                        .dismissAnim(new SlideBottomExit()).show();
                                dialog.setOnBtnClickL(new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                    }
                                }, new OnBtnClickL() {
                                    @Override
                                    public void onBtnClick() {
                                        dialog.dismiss();
                                        confirmOrder(currentP, o.order_id);
                                    }
                                });
                            } else {
                                // With several goods an action sheet from R.array.shouhuo is
                                // shown: position 0 confirms the whole order, any other position
                                // opens OrderGoodStateActivity for this order and marks the list
                                // stale.
                                final String[] str = getResources().getStringArray(R.array.shouhuo);
                                UI.showActionSheetDialog(ctx, str, null, new UI.OnOperItemClickListerer() {
                                    @Override
                                    public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (position == 0) {
                                            confirmOrder(currentP, o.order_id);
                                        } else {
                                            canRefresh = true;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("order_id", o.order_id);
                                            IntentUtil.startActivity(ctx, OrderGoodStateActivity.class, bundle);
                                        }
                                    }
                                });
                            }
                        } else if (clickType == OrderItem.ORDER_PINJIA) {
                            //评论
                            canRefresh = true;
                            // The review screen gets the shop's member id and company name from
                            // member_info together with the order id.
                            Bundle bundle = new Bundle();
                            bundle.putString("member_id", o.member_info.member_id);
                            bundle.putString("company_name", o.member_info.company_name);
                            bundle.putString("order_id", o.order_id);
                            IntentUtil.startActivity(ctx, EvaluateShopActivity.class, bundle);
                        }
                    }
                });
            }
        };
        mSwipeRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Both callbacks run on a Handler after a short delay, 500 ms for refresh and 100 ms for
        // load-more, and change pageNum inside the Runnable, just before addData reads it.
        mSwipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum = 1;
                        addData();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        addData();
                    }
                }, 100);
            }
        });
        // Marks the list as refreshing as soon as it has been built.
        mSwipeRecyclerView.setRefreshing(true);
    }

    /**
     * 加载数据
     */
    private void addData() {
        // When showDialogLogin returns true no request is sent and the list's loading state is
        // simply ended.
        if (App.getInstance().showDialogLogin(ctx)) {
            mSwipeRecyclerView.complete();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", App.getInstance().getUserBean().id);
            // Type and page number are sent as strings, e.g. type 1 with page 2 gives "1" and "2".
            params.put("type", "" + mOrserType);
            params.put("p", "" + pageNum);
            HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Order/orderList", params, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        // Parsing errors, like any other exception thrown in this block, go to the
                        // catch below, which shows a generic message.
                        BaseData<ArrayList<OrderBean>> baseData = BaseDataUtil.getDataList(s, OrderBean.class);
                        if (baseData.status == 1) {
                            // Page 1 replaces the rows, later pages append: 10 orders on page 1
                            // followed by 10 more on page 2 leaves 20 rows.
                            if (pageNum == 1) {
                                mAdapter.setData(mBeans = baseData.t);
                            } else {
                                mBeans.addAll(baseData.t);
                                mAdapter.setData(mBeans);
                            }
                            mAdapter.notifyDataSetChanged();
                            // loadMoreType gets the current page and the count just returned, not
                            // the total row count.
                            mSwipeRecyclerView.loadMoreType(mSwipeRecyclerView, pageNum, baseData.t.size());
                        } else {
                            ToastUtils.show(ctx, baseData.msg);
                            // On a non-1 status the page counter steps back, e.g. a load-more that
                            // raised pageNum from 2 to 3 returns it to 2 so the next attempt asks
                            // for page 3 again.
                            if (pageNum > 1) pageNum--;
                        }
                    } catch (Exception e) {
                        ToastUtils.show(ctx, getString(R.string.app_str7));
                        if (pageNum > 1) pageNum--;
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAfter(String s, Exception e) {
                    super.onAfter(s, e);
                    // onAfter runs once the request ends; a request exception also steps pageNum
                    // back, but never below 1.
                    if (e != null && pageNum > 1) pageNum--;
                    // Ends the refresh or load-more indicator whatever the outcome.
                    mSwipeRecyclerView.complete();
                }
            });
        }
    }

    /**
     * 删除订单
     */
    private void delOrder(final int position, String orderId) {
        // The order object is taken before the request so that a successful delete removes that
        // object from mBeans rather than whatever row sits at the index by then.
        final OrderBean order = mBeans.get(position);
        // Balanced by hideLoading in onAfter, so the indicator is dismissed after success, a
        // server error or an exception.
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", orderId);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Order/del", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // The response carries no payload; only status and msg are read.
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        // The tapped order is removed locally instead of reloading.
                        mBeans.remove(order);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideLoading();
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancleOrder(final int position, String orderId) {
        // Captured up front for the same reason as in delOrder: removal is by object, not by
        // index.
        final OrderBean order = mBeans.get(position);
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", orderId);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Order/cancelOrder", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        // A cancelled order is removed from this list without reloading it.
                        mBeans.remove(order);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideLoading();
            }
        });
    }

    /**
     * 确认收货
     */
    private void confirmOrder(final int position, String orderId) {
        // Same capture-then-remove pattern as delOrder and cancleOrder, with hideLoading in
        // onAfter.
        final OrderBean order = mBeans.get(position);
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getInstance().getUserBean().id);
        params.put("order_id", orderId);
        HttpUtils.requestPostForOkGo(ctx, ctx, "https://api.example/Home/Order/confirm", params, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    BaseData baseData = BaseDataUtil.getDataNull(s);
                    if (baseData.status == 1) {
                        ToastUtils.show(ctx, baseData.msg);
                        // A received order leaves this tab without reloading the list.
                        mBeans.remove(order);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(ctx, baseData.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx, getString(R.string.app_str7));
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(String s, Exception e) {
                super.onAfter(s, e);
                hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the RxBus registration made in initData.
        RxBus.getDefault().unRegister(this);
    }
}
