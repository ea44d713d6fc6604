/*
 * Shows a shop's goods as three linked lists: a horizontal row of parent categories, a vertical
 * list of categories, and a vertical goods list with sticky headers. initData registers on RxBus,
 * builds the lists and asks ShopActivity to load data. The ShopData event (code 0) then flattens
 * each category's goods into one list and builds two index maps linking goods rows and categories.
 * Tapping a parent or category scrolls the goods list to that category's first row, and scrolling
 * the goods list moves the selection in both category lists back. Cart events (codes 1 and 86)
 * update buyCount on the shared goods objects, after which updateCategoryNum recomputes
 * per-category counts and the cart total and posts them on code 2.
 */
package com.sellavia.bake.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eowise.recyclerview.stickyheaders.OnHeaderClickListener;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.sellavia.bake.R;
import com.sellavia.bake.activity.ShopActivity;
import com.sellavia.bake.adapter.BigramHeaderAdapter;
import com.sellavia.bake.adapter.RecycleGoodsCategoryListAdapter;
import com.sellavia.bake.adapter.RecycleParentCategoryListAdapter;
import com.sellavia.bake.bean.CartBean;
import com.sellavia.bake.bean.ParentCategaryBean;
import com.sellavia.bake.bean.ProductBean;
import com.sellavia.bake.bean.ShopCartBean;
import com.sellavia.bake.cellview.ShopGoodsItem;
import com.sellavia.bake.common.LazyBaseFragment;
import com.sellavia.bake.dataresult.ShopData;
import com.sellavia.bake.dataresult.ShopData.GoodsBean;
import com.sellavia.bake.dataresult.ShopData.GoodsBean.GoodsListBean;
import com.sellavia.bake.listener.OnItemClickListener;
import com.sellavia.bake.utils.DensityUtils;
import com.sellavia.bake.utils.StringUtils;
import com.sellavia.bake.utils.ToastUtils;
import com.sellavia.bake.view.RecycleViewDivider;
import com.wzgiceman.rxbuslibrary.rxbus.RxBus;
import com.wzgiceman.rxbuslibrary.rxbus.Subscribe;
import com.wzgiceman.rxbuslibrary.rxbus.ThreadMode;

import java.util.ArrayList;

import kale.adapter.CommonRcvAdapter;
import kale.adapter.item.AdapterItem;

/**
 * Description:商店的商品列表
 */
public class Shop_Goods extends LazyBaseFragment implements OnHeaderClickListener {

    /**
     * Layout manager of the category list. It is created in setCategory, after setGoods has
     * already installed the scroll listener that uses it, so it stays null until setCategory runs.
     */
    private LinearLayoutManager goodsCategoryLayoutManager;
    private LinearLayoutManager parentCategoryLayoutManager;
    private RecyclerView goodsCategoryList; //商品二级分类的RecyclerView
    private RecycleGoodsCategoryListAdapter mCategoryAdapter = null; //分类的list的adapter
    private RecycleParentCategoryListAdapter mParentCategoryListAdapter = null; //父类的list的adapter
    private RecyclerView cateRecycleView;
    private RecyclerView goodsRecycleView; //商品的RecyclerView
    private CommonRcvAdapter mAdapter = null; //商品的adapter
    private ArrayList<GoodsListBean> mGoodBeans = null;
    private ArrayList<ParentCategaryBean> mParentCategoryBeans = null; //父类的list

    private StickyHeadersItemDecoration mHeadersItemDecoration = null;
    private BigramHeaderAdapter mHeaderAdapter = null;
    private ArrayList<GoodsBean> mCategoryBeans = null; //分类的list
    private LinearLayoutManager mLayoutManager = null;

    private SparseIntArray category2goods; //记录分类开始的商品索引 key=分类索引  value=商品索引
    private SparseIntArray goods2category; //记录商品的分类索引 key=商品索引  value=分类索引

    public static Shop_Goods newInstance(int type) {
        Shop_Goods fg = new Shop_Goods();
        Bundle b = new Bundle();
        b.putInt("orderType", type);
        fg.setArguments(b);
        return fg;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_shop_goods, container, false);
        return view;
    }

    @Override
    protected void initData() {
        // Paired with unRegister in onDestroy, so the subscriber methods below keep receiving
        // events until the fragment is destroyed.
        RxBus.getDefault().register(this);

        goodsCategoryList = (RecyclerView) getView().findViewById(R.id.goods_category_list);
        goodsRecycleView = (RecyclerView) getView().findViewById(R.id.goods_recycleView);
        cateRecycleView = (RecyclerView) getView().findViewById(R.id.category_recycleView);

        mGoodBeans = new ArrayList<>();
        mCategoryBeans = new ArrayList<>();
        mParentCategoryBeans = new ArrayList<>();

        category2goods = new SparseIntArray();
        goods2category = new SparseIntArray();

        // Both category adapters are built before the data request below, because the code 0
        // handler calls changeData on both of them.
        setGoods();
        setCategory();

        ((ShopActivity) getActivity()).addData(false);
    }

    //刷新分类
    @Subscribe(code = 0, threadMode = ThreadMode.MAIN)
    public void event(ShopData eventData) {

        // Assigns mCategoryBeans from the event and passes the same list to the category adapter
        // in one step.
        mCategoryAdapter.changeData(mCategoryBeans = eventData.goods);

        // Clearing in place keeps the same list object that was given to the goods adapter and the
        // header adapter in setGoods.
        mGoodBeans.clear();

        // For example, categories holding 2, 0 and 3 goods give category2goods {0:0, 1:2, 2:2} and
        // goods2category {0:0, 1:0, 2:2, 3:2, 4:2}, so an empty category points at the next
        // category's first row.
        int index = 0;
        for (int i = 0; i < mCategoryBeans.size(); i++)
        {
            category2goods.put(i, index);
            for (int j = 0; j < mCategoryBeans.get(i).goods_list.size(); j++) {
                GoodsListBean goodbean = mCategoryBeans.get(i).goods_list.get(j);
                // Each goods row is stamped with its category's member id and name; the code 1
                // handler matches on that id together with the goods id.
                goodbean.class_member_id = mCategoryBeans.get(i).goods_class.class_member_id;
                goodbean.class_member_name = mCategoryBeans.get(i).goods_class.class_member_name;
                mGoodBeans.add(goodbean);
                goods2category.put(index, i);

                index++;
            }
        }

        mAdapter.setData(mGoodBeans);
        mAdapter.notifyDataSetChanged();

        mParentCategoryBeans.clear();
        // Parent entries are built from runs of adjacent categories with the same parent name, and
        // each entry records the index of the first category in its run. For example, parents A,
        // A, B, A give entries at categories 0, 2 and 3, so A appears twice.
        for (int i = 0; i < eventData.goods.size(); i++)
        {
            ParentCategaryBean categaryBean = new ParentCategaryBean();
            categaryBean.parent_class_id = eventData.goods.get(i).goods_class.parent_class_id;
            categaryBean.parent_class_name = eventData.goods.get(i).goods_class.parent_class_name;
            categaryBean.categaryIndex = i;
            if (i == 0)
            {
                mParentCategoryBeans.add(categaryBean);
            }
            else
            {

                if (!eventData.goods.get(i - 1).goods_class.parent_class_name.equals(categaryBean.parent_class_name))
                {
                    mParentCategoryBeans.add(categaryBean);
                }
            }
        }
        mParentCategoryListAdapter.changeData(mParentCategoryBeans);
        mParentCategoryListAdapter.notifyDataSetChanged();

        updateCategoryNum();
    }

    //刷新分类里加入购物车
    @Subscribe(code = 1, threadMode = ThreadMode.MAIN)
    public void event(GoodsListBean goodBean) {

        // Only goods whose id and class_member_id both match get the new count. Because mGoodBeans
        // holds these same objects, the goods adapter sees the change on notify.
        for (int i = 0; i < mCategoryBeans.size(); i++) {
            for (int j = 0; j < mCategoryBeans.get(i).goods_list.size(); j++) {

                if (mCategoryBeans.get(i).goods_list.get(j).id.equals(goodBean.id)
                        && mCategoryBeans.get(i).goods_list.get(j).class_member_id.equals(goodBean.class_member_id)) {
                    mCategoryBeans.get(i).goods_list.get(j).buyCount = goodBean.buyCount;
                }
            }
        }
        updateCategoryNum();

        mAdapter.notifyDataSetChanged();
    }

    //定位搜索的商品位置
    @Subscribe(code = 21, threadMode = ThreadMode.MAIN)
    public void event(ProductBean productBean) {

        int index = getGoodIndexFromSearch(productBean.id);
        if (index != -1) {
            // Scrolls one row above the match so the preceding row sits at the top. A match at 5
            // scrolls to 4, and a match at 0 stays at 0.
            if(index > 0) {
                index = index -1;
            }
            mLayoutManager.scrollToPositionWithOffset(index, 0);
        } else {
            ToastUtils.show(ctx, "商品未找到");
        }
    }

    @Subscribe(code = 86, threadMode = ThreadMode.MAIN)
    public void event(CartBean cartBean) {

        // Cart lines are matched to goods by id only, so every row with that id, in any category,
        // takes the cart count and attribute. Rows not in the cart keep their current buyCount.
        ArrayList<CartBean.MemberInfoBean.GoodsListBean> goods_list = cartBean.member_info.goods_list;
        for (int i = 0; i < goods_list.size(); i++)
        {
            for (int j = 0; j < mGoodBeans.size(); j++)
            {
                if (mGoodBeans.get(j).id.equals(goods_list.get(i).good_id))
                {
                    for (int k = 0; k < mGoodBeans.get(j).attr.size(); k++)
                    {

                        // buyAttrP becomes the position of the attribute whose attr_id matches the
                        // cart line; if none matches, it keeps its earlier value.
                        if (mGoodBeans.get(j).attr.get(k).attr_id.equals(goods_list.get(i).attr.attr_id))
                        {

                            mGoodBeans.get(j).buyAttrP = k;
                        }
                    }
                    mGoodBeans.get(j).buyCount = StringUtils.string2integer(goods_list.get(i).num);
                }

            }
        }
        mAdapter.setData(mGoodBeans);
        mAdapter.notifyDataSetChanged();

        updateCategoryNum();
    }

    //搜索后重新定位
    private int getGoodIndexFromSearch(String goodid) {
        // Returns the first row with the given id, or -1 when none matches.
        int index = -1;
        for (int i = 0; i < mGoodBeans.size(); i++) {
            if (mGoodBeans.get(i).id.equals(goodid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Recomputes per-category totals from buyCount and the price of each goods' chosen attribute,
     * then posts a ShopCartBean on RxBus code 2. For example, 2 of an item whose selected
     * attribute costs 3.5 plus 1 item at 4 in one category set that category's num to 3 and money
     * to 11.0.
     */
    private void updateCategoryNum() {
        int saleNum = 0;
        float money = 0;
        ArrayList<GoodsListBean> buyGoods = new ArrayList<>();
        for (int i = 0; i < mCategoryBeans.size(); i++) {
            int goods_classnum = 0;
            for (int j = 0; j < mCategoryBeans.get(i).goods_list.size(); j++) {
                if (mCategoryBeans.get(i).goods_list.get(j).buyCount > 0) {
                    goods_classnum += mCategoryBeans.get(i).goods_list.get(j).buyCount;

                    int attrp = mCategoryBeans.get(i).goods_list.get(j).buyAttrP;

                    // The price string of the attribute at buyAttrP is converted with
                    // StringUtils.string2float, so buyAttrP must be a valid index into attr.
                    float price = StringUtils.string2float(mCategoryBeans.get(i).goods_list.get(j).attr.get(attrp).price);
                    money += price * mCategoryBeans.get(i).goods_list.get(j).buyCount;

                    buyGoods.add(mCategoryBeans.get(i).goods_list.get(j));
                }
            }

            // A category with nothing bought gets num set to 0, so an earlier count does not
            // linger.
            mCategoryBeans.get(i).goods_class.num = goods_classnum;
            saleNum += mCategoryBeans.get(i).goods_class.num;
        }

        mCategoryAdapter.notifyDataSetChanged();

        ShopCartBean shopCartBean = new ShopCartBean(saleNum, money, buyGoods);

        RxBus.getDefault().post(2, shopCartBean);
    }

    private void setGoods() {

        // Goods list manager; the search and category handlers use it to jump so a category's
        // first row sits at the top.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        goodsRecycleView.setLayoutManager(mLayoutManager);
        goodsRecycleView.addItemDecoration(new RecycleViewDivider(
                getActivity(), LinearLayoutManager.HORIZONTAL,
                DensityUtils.dp2px(getActivity(), 1), ContextCompat.getColor(getActivity(), R.color.color_line)));
        mAdapter = new CommonRcvAdapter<GoodsListBean>(mGoodBeans) {

            @NonNull
            @Override
            public AdapterItem createItem(Object type) {
                return new ShopGoodsItem(getActivity());
            }
        };

        mAdapter.setHasStableIds(true);
        mHeaderAdapter = new BigramHeaderAdapter(getActivity(), mGoodBeans);
        mHeadersItemDecoration = new StickyHeadersBuilder()
                .setAdapter(mAdapter)
                .setRecyclerView(goodsRecycleView)
                .setStickyHeadersAdapter(mHeaderAdapter)
                .setOnHeaderClickListener(this)
                .build();
        goodsRecycleView.addItemDecoration(mHeadersItemDecoration);
        goodsRecycleView.setAdapter(mAdapter);

        goodsRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 获取第一个可见view的位置
                int firstVisibleItemPosition = ((LinearLayoutManager) goodsRecycleView.getLayoutManager()).findFirstVisibleItemPosition();
                // SparseIntArray.get returns 0 for a missing key, so the -1 position reported for
                // an empty list maps to category 0. The size check below then skips the update
                // when there are no categories.
                int categoryIndex = goods2category.get(firstVisibleItemPosition);

                if (categoryIndex < mCategoryBeans.size()) {
                    mCategoryAdapter.setCheckPosition(categoryIndex);
                    goodsCategoryLayoutManager.scrollToPosition(categoryIndex);

                    // Looks the parent up by name, which picks the first parent entry with that
                    // name when the same name appears in more than one run.
                    int pindex = getParentIndexFromCategory(mCategoryBeans.get(categoryIndex).goods_class.parent_class_name);
                    mParentCategoryListAdapter.setCheckPosition(pindex);
                    parentCategoryLayoutManager.scrollToPosition(pindex);
                }
            }
        });

        mParentCategoryListAdapter = new RecycleParentCategoryListAdapter(ctx, mParentCategoryBeans);

        parentCategoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        cateRecycleView.setLayoutManager(parentCategoryLayoutManager);
        cateRecycleView.setAdapter(mParentCategoryListAdapter);

        mParentCategoryListAdapter.setOnItemClickListener(new OnItemClickListener<ParentCategaryBean>() {

            @Override
            public void onItemClick(int clickType, int currentP, ParentCategaryBean parentCategaryBean) {
                mParentCategoryListAdapter.setCheckPosition(currentP);
                // Selects the first category of the tapped parent's run, then scrolls the goods
                // list to that category's first row through category2goods.
                goodsCategoryLayoutManager.scrollToPosition(parentCategaryBean.categaryIndex);

                mCategoryAdapter.setCheckPosition(parentCategaryBean.categaryIndex);
                mLayoutManager.scrollToPositionWithOffset(category2goods.get(parentCategaryBean.categaryIndex), 0);
            }
        });
    }

    /**
     * Returns 0 when no parent has the name, so the first parent is selected as a fallback.
     */
    private int getParentIndexFromCategory(String parentName) {
        int index = 0;
        for (int i = 0; i < mParentCategoryBeans.size(); i++) {
            if (mParentCategoryBeans.get(i).parent_class_name.equals(parentName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void setCategory() {
        mCategoryAdapter = new RecycleGoodsCategoryListAdapter(getActivity(), mCategoryBeans);

        mCategoryAdapter.setOnItemClickListener(new RecycleGoodsCategoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Tapping a category moves the parent selection to its parent and puts the
                // category's first goods row at the top of the goods list.
                int pindex = getParentIndexFromCategory(mCategoryBeans.get(position).goods_class.parent_class_name);

                parentCategoryLayoutManager.scrollToPosition(pindex);
                mParentCategoryListAdapter.setCheckPosition(pindex);

                mCategoryAdapter.setCheckPosition(position);
                mLayoutManager.scrollToPositionWithOffset(category2goods.get(position), 0);
            }
        });

        goodsCategoryLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);

        goodsCategoryList.setLayoutManager(goodsCategoryLayoutManager);
        goodsCategoryList.setHasFixedSize(false);
        goodsCategoryList.setAdapter(mCategoryAdapter);
    }

    @Override
    public void onHeaderClick(View header, long headerId) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the RxBus registration made in initData.
        RxBus.getDefault().unRegister(this);
    }
}
