/*
 * Shows a fans list with a back button in the title, backed by a FansListAdapter built from the
 * activity. Pull-to-refresh swaps in a new adapter and load-more only closes its indicator, so the
 * screen itself fetches no rows.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.view.View;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.FansListAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.FansItemBean;
import com.vallenix.smartcam.utils.DebugUtil;
import com.vallenix.smartcam.view.DynamicListView;
import com.vallenix.smartcam.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity implements DynamicListView.DynamicListViewListener {
    private TitleView attentionTitle;

    private DynamicListView attentionLv;
    private List<FansItemBean> list;
    private FansListAdapter adapter;
    public FansActivity(){
        list=new ArrayList<>();
    }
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
        attentionTitle.setTitle(R.string.usercenter_fans);
        attentionTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansActivity.this.finish();
            }
        });

        adapter = new FansListAdapter(FansActivity.this);
        attentionLv.setAdapter(adapter);


    }

    private void initToListener() {
        // Logs the list view found in initView; initView must run first, or this call and the
        // listener calls below would use a null field.
        DebugUtil.e("attentionLv", String.valueOf(attentionLv));
        attentionLv.setDoMoreWhenBottom(true);
        attentionLv.setOnRefreshListener(this);
        attentionLv.setOnMoreListener(this);

    }


    @Override
    public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
        if (isRefresh) {
            // A refresh replaces the adapter with a new one instead of reloading the old one,
            // which drops whatever rows it was showing, and then closes the refresh indicator.
            adapter = new FansListAdapter(FansActivity.this);
            attentionLv.setAdapter(adapter);
            attentionLv.doneRefresh();
        } else {
            // Nothing is loaded on load-more; the indicator is just closed.
            attentionLv.doneMore();
        }
        return false;

    }
}
