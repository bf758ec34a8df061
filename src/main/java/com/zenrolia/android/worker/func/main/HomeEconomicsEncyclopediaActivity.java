/*
 * Shows a bank-card screen built from the add-card layout and routes its clicks by view id: the
 * back control finishes the activity, the add control opens AddMyBankActivity, and the delete
 * control calls delMyBankCard.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrolia.android.worker.R;

public class HomeEconomicsEncyclopediaActivity extends Activity implements View.OnClickListener {
    private ImageView make_money_add_my_bank;
    private LinearLayout make_money_add_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_make_money_add_my_bank);
    inintView();
    }
    private void inintView() {
        // Listeners are attached straight to the views found by id without keeping references;
        // make_money_add_ll is the only view stored.
        findViewById(R.id.make_money_my_bank_card_back).setOnClickListener(this);
        findViewById(R.id.make_money_my_bank_card_del).setOnClickListener(this);
        findViewById(R.id.make_money_add_my_bank).setOnClickListener(this);
        make_money_add_ll = (LinearLayout) findViewById(R.id.make_money_add_ll);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.make_money_my_bank_card_back:
                finish();
                break;
            case R.id.make_money_my_bank_card_del:
                delMyBankCard();
                break;
            case R.id.make_money_add_my_bank:
                intentAddMyBankCard();
                break;

            default:
                break;
        }
    }
    /**
     * 跳转到添加银行卡页面
     */
    private void intentAddMyBankCard() {
        // An explicit intent with this activity as the context starts AddMyBankActivity on top, so
        // finishing that screen returns here.
        Intent intent=new Intent(HomeEconomicsEncyclopediaActivity.this,AddMyBankActivity.class);
        startActivity(intent);
    }

    private void delMyBankCard() {


    }
}
