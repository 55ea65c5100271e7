/*
 * Shows a pull-to-refresh list under a title whose back button closes the screen. initView builds
 * the title and attaches an AttentionListAdapter. initToListener then registers this activity for
 * both pull-down refresh and load-more at the bottom. A refresh replaces the adapter with a new
 * instance, and load-more only ends the loading state.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.AttentionListAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.FansItemBean;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注和粉丝
 */
public class AttentionActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {

    /** 标题布局 */
    private TitleView attentionTitle;
    private DynamicListView attentionLv;
    private AttentionListAdapter attAdapter;
    private List<FansItemBean> list = new ArrayList<>();

    /**
     * Title resource ids indexed by screen mode; only index 0 is used in this class.
     */
    private final int[] TITLE_CENTER_TEXT = { R.string.usercenter_attention, // 关注
            R.string.usercenter_fans // 粉丝
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        initView();
        initToListener();

    }

    private void initView() {
        attentionTitle = (TitleView) findViewById(R.id.attention_title);
        attentionLv = (DynamicListView) findViewById(R.id.attention_lv);

        // 标题的操作
        attentionTitle.setTitle(TITLE_CENTER_TEXT[0]);
        attentionTitle.setLeftButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AttentionActivity.this.finish();
            }
        });
        attAdapter = new AttentionListAdapter(this);
        attentionLv.setAdapter(attAdapter);
    }

    /**
     * 设置刷新和更多监听
     */
    private void initToListener() {
        DebugUtil.e("attentionLv", String.valueOf(attentionLv));
        // Enables the load-more callback when the list is scrolled to the bottom; without it only
        // refresh would reach onRefreshOrMore.
        attentionLv.setDoMoreWhenBottom(true);
        // 下拉刷新
        attentionLv.setOnRefreshListener(this);
        // 上拉加载
        attentionLv.setOnMoreListener(this);
    }

    /**
     * Both branches must call doneRefresh or doneMore, or the list stays in its loading state. On
     * refresh a new adapter replaces the old one and whatever it held.
     */
    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh) {
            attAdapter = new AttentionListAdapter(this);
            attentionLv.setAdapter(attAdapter);
            attentionLv.doneRefresh();
        } else {
            attentionLv.doneMore();
        }
        return false;
    }

}
