/*
 * Shows a menu screen whose buttons each log an analytics event with its own id, then either close
 * the screen or open another activity. inintView must run after setContentView, because it
 * attaches this activity as click listener to views from that layout; onClick then dispatches on
 * the clicked view's id.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 赚钱
 */
public class MakeMoneyAcitivity extends Activity implements View.OnClickListener{
    private static final String TAG = "MakeMoneyAcitivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, because window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_make_money);
//	    umengPush 自定义推送初始化
        PushAgent.getInstance(this).onAppStart();
        inintView();
    }

    private void inintView() {
        findViewById(R.id.make_money_btn).setOnClickListener(this);
        findViewById(R.id.make_money_back).setOnClickListener(this);
        findViewById(R.id.make_money_pay).setOnClickListener(this);
        findViewById(R.id.make_money_finance).setOnClickListener(this);
        findViewById(R.id.make_money_report).setOnClickListener(this);
        findViewById(R.id.make_money_my_bank_card).setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // Event ids MakeMoneyAcitivity1 to 5 belong to the parking card, back, pay, finance and
        // report buttons; any other id falls to default and does nothing.
        switch (v.getId()){
            case R.id.make_money_back:
                MobclickAgent.onEvent(MakeMoneyAcitivity.this, "MakeMoneyAcitivity2");
                finish();
                break;
            case R.id.make_money_btn:
                MobclickAgent.onEvent(MakeMoneyAcitivity.this, "MakeMoneyAcitivity1");
                intentParkingCard();
                break;
            case R.id.make_money_pay:
                MobclickAgent.onEvent(MakeMoneyAcitivity.this, "MakeMoneyAcitivity3");
                intentEmployersPayQRCode();
                break;
            case R.id.make_money_finance:
                MobclickAgent.onEvent(MakeMoneyAcitivity.this, "MakeMoneyAcitivity4");
                intentFinance();
                break;
            case R.id.make_money_report:
                MobclickAgent.onEvent(MakeMoneyAcitivity.this, "MakeMoneyAcitivity5");
                intentReport();
                break;

            default:
                break;
        }
    }
    private void intentReport() {
        // Stored report data is cleared before ReportActivity starts.
        Baomu51Application.getInstance().deleteReport();
        Intent intent = new Intent(this, ReportActivity.class);
        startActivity(intent);
    }
    private void intentFinance() {
        Intent intent = new Intent(this, AuntFinanceActivity.class);
        startActivity(intent);
    }
    private void intentEmployersPayQRCode() {
//		通用支付码
        Intent intent = new Intent(this, EmployersPayQRCodeActivity.class);
        startActivity(intent);
    }

    //		智惠停车卡
    private void intentParkingCard() {
        Intent intent = new Intent(this, ParkingCardAcitivity.class);
        startActivity(intent);
        // After the parking card screen starts, this activity is added to the application's list
        // of activities.
        Baomu51Application.getInstance().addActivity(this);
    }
}
