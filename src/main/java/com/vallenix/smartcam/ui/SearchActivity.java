/*
 * Filters a device list handed in through the intent as the user types, showing the devices whose
 * name or id contains the typed text. startActivityThis packs the list, and getData unpacks it and
 * binds the adapter to searchResultList. On each text change the watcher clears and refills that
 * same list, then notifies the adapter.
 */
package com.vallenix.smartcam.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.adapter.SearchResultAdapter;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.bean.DeviceItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private EditText searchEdt;
    private TextView searchCancel;
    private ListView searchResult;
    private List<DeviceItem> dataList = new ArrayList<>();
    private List<DeviceItem> searchResultList = new ArrayList<>();
    private SearchResultAdapter adapter;

    /**
     * Does nothing for a null context or for a null or empty list. The cast to Serializable needs
     * a list type that implements it, such as ArrayList, otherwise it throws ClassCastException.
     */
    public static void startActivityThis(Context context, List<DeviceItem> dataList) {
        if(context == null || dataList == null || dataList.size() == 0)
            return;
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("deviceList", (Serializable) dataList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(R.color.white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // getData runs right after initView, so the adapter that the text watcher notifies is set
        // before the user can type.
        initView();
        getData();
    }

    private void initView() {
        searchEdt = (EditText) findViewById(R.id.search_edt);
        searchCancel = (TextView) findViewById(R.id.search_text_bt);
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchResult = (ListView) findViewById(R.id.search_result_listview);
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Results are rebuilt from scratch on every change, so clearing the text leaves an
                // empty list. The list is changed in place because the adapter holds this same
                // object.
                searchResultList.clear();
                if(charSequence != null && !TextUtils.isEmpty(charSequence)) {
                    getSearchData(charSequence.toString());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
    }

    /**
     * 获取传入的设备列表数据
     */
    private void getData() {
        // Replaces the empty default list. It is null if the activity was started without the
        // 'deviceList' extra, which getSearchData then treats as nothing to search.
        dataList = (List<DeviceItem>) getIntent().getSerializableExtra("deviceList");
        adapter = new SearchResultAdapter(this, searchResultList);
        searchResult.setAdapter(adapter);
    }

    /**
     * 搜索设备名称或设备ID包含搜索关键字的数据,储存到结果集合中;
     */
    private void getSearchData(String keyword) {
        if(keyword == null || TextUtils.isEmpty(keyword))
            return;
        if(dataList == null || dataList.size() == 0)
            return;
        // Matching is a case-sensitive substring test on name or id after trimming. For example, "
        // cam " becomes "cam", which matches "Front cam" but not "Cam". Text made only of spaces
        // trims to "", which every string contains, so it lists all devices.
        String trimmedKeyword = keyword.trim();
        System.out.println("search####" + "keyword" + trimmedKeyword);
        System.out.println("search####" + "dataList===size==" + dataList.size());
        for (DeviceItem e : dataList) {
            System.out.println("search####" + "e==devicename" + e.getDevice_name());
            System.out.println("search####" + "e==getEqupId" + e.getDevice_id());
            if(e.getDevice_name().contains(trimmedKeyword) || e.getDevice_id().contains(trimmedKeyword)) {
                searchResultList.add(e);
            }
        }
        System.out.println("search####" + "resultList===size==" + searchResultList.size());
    }
}
