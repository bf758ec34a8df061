/*
 * Collects a cardholder name, a bank chosen from a spinner, a card number and a phone number, then
 * validates them in that order through ApiUtil checks. Each failed check posts a numbered message
 * to the handler, which turns it into a text shown in an inline error view for two seconds. The
 * spinner listener keeps the chosen bank name in type, which the bind step reads, so the view
 * setup in onCreate must run before any click.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.util.ArrayList;

/**
 * 添加我的银行卡
 */
public class AddMyBankActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AddMyBankActivity";
    private TextView make_money_my_bank_card_back;
    private TextView add_my_bank_get_verification_code;
    private TextView bind_bank_card;
    private EditText add_my_bank_name;
    private EditText add_my_bank_number;
    private EditText add_my_bank_tel;
    private TextView error_tv;
    private Spinner spinner;
    private  ArrayAdapter<String> adapter;

    private String[] bankNames;
    private ArrayList<String> strArray;
    private String type;
    /**
     * Created on the thread that constructs the activity, so messages are handled on the UI
     * thread; what values 0 to 3 pick the error text, and any other value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    toastError("姓名不正确");
                    break;
                case 1:
                    toastError("银行不正确");
                    break;
                case 2:
                    toastError("银行卡号不正确");
                    break;
                case 3:
                    toastError("手机号不正确");
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_make_money_add_my_bank);
        inintView();
    }

    //初始化View
    private void inintView() {
        error_tv = (TextView) findViewById(R.id.toast_error);
        make_money_my_bank_card_back = (TextView) findViewById(R.id.make_money_my_bank_card_back);

        make_money_my_bank_card_back.setOnClickListener(this);

        add_my_bank_get_verification_code = (TextView) findViewById(R.id.add_my_bank_get_verification_code);
        add_my_bank_get_verification_code.setOnClickListener(this);

        bind_bank_card = (TextView) findViewById(R.id.bind_bank_card);
        bind_bank_card.setOnClickListener(this);

        add_my_bank_name = (EditText) findViewById(R.id.add_my_bank_name);
        add_my_bank_number = (EditText) findViewById(R.id.add_my_bank_number);
        add_my_bank_tel = (EditText) findViewById(R.id.add_my_bank_tel);
        spinner = (Spinner) findViewById(R.id.add_my_bank_type);

        //用于填充spinner的集合
        if (strArray == null) {
            strArray = new ArrayList<>();
            strArray.add("中国工商银行");
            strArray.add("中国农业银行");
            strArray.add("中国邮政储蓄银行");
            strArray.add("中国银行");
            strArray.add("中国建设银行");
            strArray.add("交通银行");
            strArray.add("招商银行");
            strArray.add("浦发银行");
            strArray.add("平安银行");
            strArray.add("民生银行");
            strArray.add("光大银行");
            strArray.add("广发银行");

        }
        //第一项为提示文字，其后为全部银行
        bankNames = new String[strArray.size() + 1];
        bankNames[0] = "请选择银行";

        for (int i = 1; i <= strArray.size(); i++) {
            bankNames[i] = strArray.get(i - 1);
        }
        //填充spinner,第一个参数上下文对象
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNames);
        //设置下拉列表风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter加入到spinner中
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner.setVisibility(View.VISIBLE);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.make_money_my_bank_card_back:
                finish();
                break;
            case R.id.bind_bank_card:
                bindBankCard();
                break;

            default:
                break;
        }
    }
    //添加银行卡方法
    private void bindBankCard() {
        // Concatenating with an empty string turns each Editable into its current text.
        String name = "" + add_my_bank_name.getText();
        String tel="" + add_my_bank_tel.getText();
        String number = "" + add_my_bank_number.getText();
        // Checks run as name, bank, card number, phone; the first failure posts its code and the
        // later fields are not checked, and when all pass no message is posted.
        boolean nameFlag = ApiUtil.checkNameNO(name);
        if (nameFlag) {
            // Rejects the prompt entry at spinner position 0 as well as an empty bank name.
            if ("请选择银行".equals(type) || "".equals(type)) {
                handler.sendEmptyMessage(1);
            } else {
                boolean checkBankCard = ApiUtil.checkBankCard(number);
                if (checkBankCard) {
                     boolean mobilePhoneNO = ApiUtil.checkMobilePhoneNO(tel);
                    if (!mobilePhoneNO){
                        handler.sendEmptyMessage(3);
                    }
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        } else {
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Kept as one final instance so removeCallbacks in toastError can find and cancel an earlier
     * pending hide.
     */
    private final Runnable hideError = new Runnable() {
        @Override
        public void run() {
            error_tv.setVisibility(View.GONE);
        }
    };

    //显示错误信息，2秒后隐藏
    public void toastError(String message) {
        error_tv.setText(message);
        error_tv.setVisibility(View.VISIBLE);
        // Each call restarts the 2000 ms hide.
        error_tv.removeCallbacks(hideError);
        error_tv.postDelayed(hideError, 2000);
    }
    //用于监听spinner的状态改变
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes bankNames directly, so position 0 yields the prompt text that
            // bindBankCard rejects.
            type = bankNames[position];
            spinner.setSelection(position);
            LogUtil.e(TAG,"============="+type);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
