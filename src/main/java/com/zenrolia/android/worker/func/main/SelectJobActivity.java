/*
 * Lists the job types from InnerData.TYPE_LIST, passes the caller's "jobIntention" extra to the
 * adapter, and closes on any touch that no view consumes.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.SelectJobAdapter;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.widget.NoScrollListview;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 用户选择意向工种列表
 */

public class SelectJobActivity extends Activity {
    private NoScrollListview userJobList;
    private SelectJobAdapter adapter;
    private List<QueryCondition.Item> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_job);
        PushAgent.getInstance(this).onAppStart();
        initView();
    }

    /**
     * 填充工种列表
     */
    private void initView() {
        userJobList = (NoScrollListview) findViewById(R.id.userJobList);
        list = new ArrayList<QueryCondition.Item>();
        // With an empty type list no adapter is set, so the list stays blank and onResume skips
        // the refresh.
        if (InnerData.TYPE_LIST.size() != 0) {
            for (int i = 0; i < InnerData.TYPE_LIST.size(); i++) {
                list.add(InnerData.TYPE_LIST.get(i));
            }
            adapter = new SelectJobAdapter(this, list, getIntent().getStringExtra("jobIntention"));
            userJobList.setAdapter(adapter);
        } else {
            return;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that the list and its rows leave unhandled reach the activity, so a tap
        // outside them dismisses the screen.
        this.finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the rows each time the screen returns to the front.
            adapter.notifyDataSetChanged();
        }
    }
}
