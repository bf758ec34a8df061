/*
 * Lets the user choose inputs for a wage calculation, asks a server to compute the wage, and opens
 * CalculatorDoneActivity with the result. Five list pickers fill from InnerData lists through
 * Dialog_Show. Rest days and household size come from fixed-choice dialogs built in onClick, and
 * two EditTexts add numeric inputs. On the calculate button, onClick checks two required pickers,
 * then doAppointment runs a background thread that builds the request through
 * mkSearchEmployerQueryStringMap and mkQueryStringMap, posts it, and hands every outcome back to
 * the main thread through handler. The static calculator field and InnerData's listener slot are
 * shared with other code, and onDestroy clears them only while they still point at this instance.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.City_ListViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.dialog.Citys_And_Shops_Dialog;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as its own click, HTTP, category-loaded and condition-changed listener, but only onClick
 * does work; the other three callbacks have empty bodies.
 */
public class CalculatorActivity extends Activity implements View.OnClickListener,
        HttpResponseListener, InnerData.OnCategoryLoadedListener, QueryCondition.ChangedListener {

    /**
     * Set to the newest instance in onCreate and used as the Context for every dialog and adapter
     * here; being static, it outlives the instance until onDestroy clears it.
     */
    public static CalculatorActivity calculator;

    private Session session;

    private Button appointment_hour_worker_appoint, back;
    /**
     * The picker TextViews double as state: their displayed text is what onClick validates and
     * what mkSearchEmployerQueryStringMap reads back, and the exact text "请选择" (please select)
     * counts as an unset choice.
     */
    private TextView appointment_bm_gzjsq_city, appointment_bm_gzjsq_type, appointment_bm_gzjsq_fwxm,
            appointment_bm_gzjsq_jg, appointment_bm_gzjsq_xl, appointment_bm_gzjsq_xiuxiday, appointment_bm_gzjsq_jtrs,
            toast_error, title_text, yy_z, cal_rel1, cal_rel2, cal_rel3, cal_rel4, cal_rel5, cal_rel6, cal_rel7;
    private EditText edit_gzjy, edit_jtmj;
    /**
     * Last chosen rest-day and household labels such as "3天"; the dialog items write them, but the
     * request is built from the TextViews' text.
     */
    private String str_xiuxi_day, str_jtrk_number;
    private ProgressBar yy_progressBars;
    private QueryCondition queryCondition;
    private Dialog dialog;
    /**
     * These are re-bound to fresh views each time the matching dialog opens, so they refer to the
     * views of the most recent dialog only.
     */
    private TextView tv0_day, tv1_day, tv2_day, tv3_day, tv4_day, tv5_day, tv6_day, tv7_day, tv8_day, tv9_day, tv10_day;
    private TextView tv1_jtrk_number, tv2_jtrk_number, tv3_jtrk_number, tv4_jtrk_number, tv5_jtrk_number, tv6_jtrk_number, tv7_jtrk_number, tv8_jtrk_number, tv9_jtrk_number, tv10_jtrk_number;
    private Map<String, Object> my_data_info;

    /**
     * Selectors passed to Dialog_Show; each one picks which InnerData list is shown and which
     * TextView receives the choice.
     */
    private final int CITY = 1;
    private final int BMTYPE = 2;
    private final int FWXM = 3;
    private final int JG = 4;
    private final int XL = 5;

    /**
     * Numeric code of the last chosen native-place item. It is sent as "jiguan" only when that
     * picker's TextView no longer shows the unset text; otherwise 0 is sent.
     */
    int intjiguancode;

    private boolean isLoading = false;

    /**
     * Created in onCreate on the main thread, so every runnable posted to it runs there; the
     * background threads route all view updates through it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the window first appears, even though the layout has
        // two EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_calculator);
        PushAgent.getInstance(this).onAppStart();
        // calculator and handler must be set before initConditions, whose posted runnable uses
        // handler. Dialog code reads calculator.
        calculator = this;
        handler = new Handler();
        // Views must be bound before initConditions, whose posted runnable writes to the city
        // TextView.
        initui();
        initConditions();
    }

    private void initui() {
        yy_progressBars = (ProgressBar) findViewById(R.id.yy_progressBars);
        yy_z = (TextView) findViewById(R.id.yy_z);
        cal_rel1 = (TextView) findViewById(R.id.cal_rel1);
        cal_rel2 = (TextView) findViewById(R.id.cal_rel2);
        cal_rel3 = (TextView) findViewById(R.id.cal_rel3);
        cal_rel4 = (TextView) findViewById(R.id.cal_rel4);
        cal_rel5 = (TextView) findViewById(R.id.cal_rel5);
        cal_rel6 = (TextView) findViewById(R.id.cal_rel6);
        cal_rel7 = (TextView) findViewById(R.id.cal_rel7);
        toast_error = (TextView) findViewById(R.id.toast_error);
        back = (Button) findViewById(R.id.back);
        appointment_bm_gzjsq_city = (TextView) findViewById(R.id.appointment_bm_gzjsq_city);
        appointment_bm_gzjsq_type = (TextView) findViewById(R.id.appointment_bm_gzjsq_type);
        appointment_bm_gzjsq_fwxm = (TextView) findViewById(R.id.appointment_bm_gzjsq_fwxm);
        appointment_bm_gzjsq_jg = (TextView) findViewById(R.id.appointment_bm_gzjsq_jg);
        appointment_bm_gzjsq_xl = (TextView) findViewById(R.id.appointment_bm_gzjsq_xl);
        appointment_bm_gzjsq_xiuxiday = (TextView) findViewById(R.id.appointment_bm_gzjsq_xiuxiday);
        appointment_bm_gzjsq_jtrs = (TextView) findViewById(R.id.appointment_bm_gzjsq_jtrs);
        edit_gzjy = (EditText) findViewById(R.id.edit_gzjy);
        edit_jtmj = (EditText) findViewById(R.id.edit_jtmj);

        appointment_hour_worker_appoint = (Button) findViewById(R.id.appointment_hour_worker_appoint);

        cal_rel1.setOnClickListener(this);
        cal_rel2.setOnClickListener(this);
        cal_rel3.setOnClickListener(this);
        cal_rel4.setOnClickListener(this);
        cal_rel5.setOnClickListener(this);
        cal_rel6.setOnClickListener(this);
        cal_rel7.setOnClickListener(this);
        back.setOnClickListener(this);
        appointment_bm_gzjsq_city.setOnClickListener(this);
        appointment_bm_gzjsq_type.setOnClickListener(this);
        appointment_bm_gzjsq_fwxm.setOnClickListener(this);
        appointment_bm_gzjsq_jg.setOnClickListener(this);
        appointment_bm_gzjsq_xl.setOnClickListener(this);
        appointment_bm_gzjsq_xiuxiday.setOnClickListener(this);
        appointment_bm_gzjsq_jtrs.setOnClickListener(this);

        appointment_hour_worker_appoint.setOnClickListener(this);
    }

    private void initConditions() {

        // Puts this instance in InnerData's static listener slot; onDestroy clears the slot only
        // if no other instance has replaced it.
        InnerData.onCategoryLoadedListener = this;
        queryCondition = QueryCondition.makeDefaultQueryCondition();
        queryCondition.setChangedListener(this);
        // The thread does no work of its own. It only posts to handler, so setting the city text
        // and firing the category-loaded notification both happen on the main thread, some time
        // after onCreate returns.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Shows the city of the default condition, then notifies whichever
                        // listener InnerData holds, which was set to this activity above.
                        appointment_bm_gzjsq_city.setText(queryCondition.getCity().getValue());
                        InnerData.fireCategoryLoaded();
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every resume, so a session replaced while the activity was paused is picked
        // up.
        session = Baomu51Application.getInstance().getSession();
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        //友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Ignores status callbacks; doAppointment decides success or failure from the RespProtocol
     * that postJsonLoader returns.
     */
    @Override
    public void onStatus(int statusCode, String body) {

    }


    /**
     * Routes taps: back finishes the activity, cal_rel1 to cal_rel5 open list pickers, cal_rel6
     * and cal_rel7 build fixed-choice dialogs, and the calculate button validates the pickers and
     * starts the request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.cal_rel1:
                Dialog_Show(CITY);
                break;
            case R.id.cal_rel2:
                Dialog_Show(BMTYPE);
                break;
            case R.id.cal_rel3:
                Dialog_Show(FWXM);
                break;
            case R.id.cal_rel4:
                Dialog_Show(JG);
                break;
            case R.id.cal_rel5:
                Dialog_Show(XL);
                break;
            case R.id.cal_rel6:
                //休息天数
                dialog = new AlertDialog.Builder(calculator).create();
                // show() comes before setContentView so that the custom layout replaces the
                // content the AlertDialog installs when it is shown; the option views can be found
                // only after that swap.
                dialog.show();
                Window window = dialog.getWindow();
                dialog.setCanceledOnTouchOutside(true);
                window.setContentView(R.layout.dialog_xiuxi_day);

                // Each option writes its label, such as "3天", to the rest-day TextView;
                // mkSearchEmployerQueryStringMap later splits on 天 and sends 3.
                tv0_day = (TextView) dialog.findViewById(R.id.tv0_day);
                tv1_day = (TextView) dialog.findViewById(R.id.tv1_day);
                tv2_day = (TextView) dialog.findViewById(R.id.tv2_day);
                tv3_day = (TextView) dialog.findViewById(R.id.tv3_day);
                tv4_day = (TextView) dialog.findViewById(R.id.tv4_day);
                tv5_day = (TextView) dialog.findViewById(R.id.tv5_day);
                tv6_day = (TextView) dialog.findViewById(R.id.tv6_day);
                tv7_day = (TextView) dialog.findViewById(R.id.tv7_day);
                tv8_day = (TextView) dialog.findViewById(R.id.tv8_day);
                tv9_day = (TextView) dialog.findViewById(R.id.tv9_day);
                tv10_day = (TextView) dialog.findViewById(R.id.tv10_day);
                // All eleven handlers follow the same pattern, covering 0 to 10 days: store the
                // label, display it, then close the dialog through the dialog field.
                tv0_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "0天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv1_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "1天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv2_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "2天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv3_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "3天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv4_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "4天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv5_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "5天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv6_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "6天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv7_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "7天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv8_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "8天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv9_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "9天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                tv10_day.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_xiuxi_day = "10天";
                        appointment_bm_gzjsq_xiuxiday.setText(str_xiuxi_day);
                        dismissDialogMethod();
                    }
                });
                break;
            case R.id.cal_rel7:
                //家庭人口
                dialog = new AlertDialog.Builder(calculator).create();
                dialog.show();
                Window windows = dialog.getWindow();
                dialog.setCanceledOnTouchOutside(true);
                // This replaces the shared dialog field, so dismissDialogMethod now closes this
                // household dialog rather than any earlier rest-day dialog.
                windows.setContentView(R.layout.dialog_jiatingrenkou_number);

                // The ten options run from 1人 to 10人, and the request splits on 人, so "4人" is sent
                // as jiatingrenshu 4. There is no zero option, so 0 is sent only while the unset
                // text remains.
                tv1_jtrk_number = (TextView) dialog.findViewById(R.id.tv1_jtrk_number);
                tv2_jtrk_number = (TextView) dialog.findViewById(R.id.tv2_jtrk_number);
                tv3_jtrk_number = (TextView) dialog.findViewById(R.id.tv3_jtrk_number);
                tv4_jtrk_number = (TextView) dialog.findViewById(R.id.tv4_jtrk_number);
                tv5_jtrk_number = (TextView) dialog.findViewById(R.id.tv5_jtrk_number);
                tv6_jtrk_number = (TextView) dialog.findViewById(R.id.tv6_jtrk_number);
                tv7_jtrk_number = (TextView) dialog.findViewById(R.id.tv7_jtrk_number);
                tv8_jtrk_number = (TextView) dialog.findViewById(R.id.tv8_jtrk_number);
                tv9_jtrk_number = (TextView) dialog.findViewById(R.id.tv9_jtrk_number);
                tv10_jtrk_number = (TextView) dialog.findViewById(R.id.tv10_jtrk_number);
                tv1_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "1人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv2_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "2人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv3_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "3人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv4_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "4人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv5_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "5人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv6_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "6人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv7_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "7人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv8_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "8人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv9_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "9人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                tv10_jtrk_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        str_jtrk_number = "10人";
                        appointment_bm_gzjsq_jtrs.setText(str_jtrk_number);
                        dismissDialogMethod();
                    }
                });
                break;
            case R.id.appointment_hour_worker_appoint:

                // Type is checked before service item, so when both are unset only the type
                // message shows. The other pickers and both EditTexts are optional and fall back
                // to defaults in mkSearchEmployerQueryStringMap.
                if (!appointment_bm_gzjsq_type.getText().toString().equals("请选择")) {
                    if (!appointment_bm_gzjsq_fwxm.getText().toString().equals("请选择")) {
                        doAppointment();
                    } else {
                        toastError("请选择服务项目");
                    }
                } else {
                    toastError("请选择保姆类型");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Opens a list dialog for one selector; the cases differ only in the InnerData list they show
     * and the TextView they write. A value other than the five constants falls to default and
     * opens nothing.
     */
    public void Dialog_Show(int i) {

        switch (i) {
            case CITY:
                // An empty list skips the dialog entirely, so the tap has no visible effect until
                // InnerData holds items.
                if (InnerData.CITY_LIST.size() > 0 && InnerData.CITY_LIST != null) {
                    City_ListViewAdapter adapter = new City_ListViewAdapter(calculator, InnerData.CITY_LIST);
                    // The dialog is local and final so that the item listener can dismiss it;
                    // dismissDialogMethod never sees these list dialogs.
                    final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator, R.style.citys_and_shops_dialog);
                    citys_dialog.show();
                    final ListView citys_and_shops_listview = (ListView) citys_dialog.findViewById(R.id.citys_and_shops_listview);
                    citys_and_shops_listview.setAdapter(adapter);
                    citys_and_shops_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            // position indexes the same list that was handed to the adapter, so
                            // the row tapped is the item read here.
                            appointment_bm_gzjsq_city.setText(InnerData.CITY_LIST.get(position).getValue());
                            citys_dialog.dismiss();
                        }
                    });
                }
                break;
            case BMTYPE:
                if (InnerData.TYPE_LIST.size() > 0 && InnerData.TYPE_LIST != null) {
                    City_ListViewAdapter adapter = new City_ListViewAdapter(calculator, InnerData.TYPE_LIST);
                    final Dialog shops_dialog = new Citys_And_Shops_Dialog(calculator, R.style.citys_and_shops_dialog);
                    shops_dialog.show();
                    final ListView citys_and_shops_listview = (ListView) shops_dialog.findViewById(R.id.citys_and_shops_listview);
                    citys_and_shops_listview.setAdapter(adapter);
                    citys_and_shops_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            appointment_bm_gzjsq_type.setText(InnerData.TYPE_LIST.get(position).getValue());
                            shops_dialog.dismiss();
                        }
                    });
                }
                break;
            case FWXM:
                if (InnerData.CAPABILITY_LIST.size() > 0 && InnerData.CAPABILITY_LIST != null) {
                    City_ListViewAdapter adapter = new City_ListViewAdapter(calculator, InnerData.CAPABILITY_LIST);
                    final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator, R.style.citys_and_shops_dialog);
                    citys_dialog.show();
                    final ListView citys_and_shops_listview = (ListView) citys_dialog.findViewById(R.id.citys_and_shops_listview);
                    citys_and_shops_listview.setAdapter(adapter);
                    citys_and_shops_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            appointment_bm_gzjsq_fwxm.setText(InnerData.CAPABILITY_LIST.get(position).getValue());
                            citys_dialog.dismiss();
                        }
                    });
                }
                break;
            case JG:
                if (InnerData.NATIVE_PLACE_LIST.size() > 0 && InnerData.NATIVE_PLACE_LIST != null) {
                    City_ListViewAdapter adapter = new City_ListViewAdapter(calculator, InnerData.NATIVE_PLACE_LIST);
                    final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator, R.style.citys_and_shops_dialog);
                    citys_dialog.show();
                    final ListView citys_and_shops_listview = (ListView) citys_dialog.findViewById(R.id.citys_and_shops_listview);
                    citys_and_shops_listview.setAdapter(adapter);
                    citys_and_shops_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            appointment_bm_gzjsq_jg.setText(InnerData.NATIVE_PLACE_LIST.get(position).getValue());
                            String jiguancode = InnerData.NATIVE_PLACE_LIST.get(position).getCode();
                            // Only the native-place picker keeps a code as well as the label; the
                            // code must be a decimal integer string for parseInt to accept it.
                            intjiguancode = Integer.parseInt(jiguancode);
                            citys_dialog.dismiss();
                        }
                    });
                }
                break;
            case XL:
                if (InnerData.EDUCATION_LIST.size() > 0 && InnerData.EDUCATION_LIST != null) {
                    City_ListViewAdapter adapter = new City_ListViewAdapter(calculator, InnerData.EDUCATION_LIST);
                    final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator, R.style.citys_and_shops_dialog);
                    citys_dialog.show();
                    final ListView citys_and_shops_listview = (ListView) citys_dialog.findViewById(R.id.citys_and_shops_listview);
                    citys_and_shops_listview.setAdapter(adapter);
                    citys_and_shops_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            appointment_bm_gzjsq_xl.setText(InnerData.EDUCATION_LIST.get(position).getValue());
                            citys_dialog.dismiss();
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCategoryLoaded() {

    }

    /**
     * 关掉dialog
     */
    private void dismissDialogMethod() {
        // Closes only the rest-day or household dialog held in the dialog field; the list dialogs
        // from Dialog_Show are dismissed by their own item listeners.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void doAppointment() {
        // The network call runs off the main thread. Every outcome, whether success, a failure
        // status or an exception, posts back to handler to hide the progress views and restore the
        // button's text, background, color and clickability.
        Thread appointmentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = "https://app-service.example/wcfayi/appdata.svc/i_p_gongzijisuanqi";
                    // The request map is built here on the worker thread, so a parse failure in
                    // mkSearchEmployerQueryStringMap reaches the catch below just like a network
                    // error.
                    final RespProtocol respProtocol = JsonLoader.postJsonLoader(url,
                            mkSearchEmployerQueryStringMap(), CalculatorActivity.this).transform(RespTransformer.getInstance());

                    // Status 1 means success; with any other status, the server's message is shown
                    // in the error banner.
                    if (respProtocol.getStatus() != 1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                yy_progressBars.setVisibility(View.GONE);
                                yy_z.setVisibility(View.GONE);
                                appointment_hour_worker_appoint.setText("计算");
                                appointment_hour_worker_appoint.setBackgroundResource(R.drawable.all_button);
                                appointment_hour_worker_appoint.setTextColor(getResources().getColor(R.color.main_title_bar_text_color));
                                toastError(respProtocol.getMessage());
                                appointment_hour_worker_appoint.setClickable(true);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // On success the message field carries the computed wage and is
                                // passed on as the "gongzi" extra. The button is restored
                                // afterward, so it works again when the user returns.
                                String gongzi = respProtocol.getMessage();
                                Intent intent = new Intent(CalculatorActivity.this, CalculatorDoneActivity.class);
                                intent.putExtra("gongzi", gongzi);
                                startActivity(intent);

                                yy_progressBars.setVisibility(View.GONE);
                                yy_z.setVisibility(View.GONE);
                                appointment_hour_worker_appoint.setText("计算");
                                appointment_hour_worker_appoint.setBackgroundResource(R.drawable.all_button);
                                appointment_hour_worker_appoint.setTextColor(getResources().getColor(R.color.main_title_bar_text_color));
                                appointment_hour_worker_appoint.setClickable(true);

                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception while building, sending or transforming the request shows the
                    // fixed busy message rather than the exception text.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toastError("系统繁忙，请稍后重试！");
                            yy_progressBars.setVisibility(View.GONE);
                            yy_z.setVisibility(View.GONE);
                            appointment_hour_worker_appoint.setText("计算");
                            appointment_hour_worker_appoint.setBackgroundResource(R.drawable.all_button);
                            appointment_hour_worker_appoint.setTextColor(getResources().getColor(R.color.main_title_bar_text_color));
                            appointment_hour_worker_appoint.setClickable(true);
                        }
                    });
                }
            }
        });
        appointmentThread.start();
        // The posted restore runs only after this click handler returns, so these busy-state
        // changes always come first, even if the request finishes at once. Disabling clicks keeps
        // a second request from starting until a posted branch re-enables the button.
        appointment_hour_worker_appoint.setClickable(false);
        yy_progressBars.setVisibility(View.VISIBLE);
        yy_z.setVisibility(View.VISIBLE);
        appointment_hour_worker_appoint.setText("  ");
        appointment_hour_worker_appoint.setBackgroundResource(R.drawable.dcbg);
    }

    /**
     * Kept as a single instance so that toastError can cancel a pending hide: with calls at 0 ms
     * and at 1500 ms, the banner hides at 3500 ms, not at 2000 ms.
     */
    private final Runnable hideError = new Runnable() {
        @Override
        public void run() {
            toast_error.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the message in the in-layout banner and hides it after 2000 ms. Each call restarts
     * the hide.
     */
    public void toastError(String str) {
        toast_error.setText(str);
        toast_error.setVisibility(View.VISIBLE);
        toast_error.removeCallbacks(hideError);
        toast_error.postDelayed(hideError, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears each static reference only if it still points here, so a newer instance that has
        // already registered itself keeps its slot.
        if (calculator == this) {
            calculator = null;
        }
        if (InnerData.onCategoryLoadedListener == this) {
            InnerData.onCategoryLoadedListener = null;
        }
    }

    /**
     * 构造查询雇员的请求参数字符串集合
     */
    private Map<String, String> mkSearchEmployerQueryStringMap() {

        // Values are Strings or Integers; mkQueryStringMap serializes the map into the JSON data
        // field.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        if (appointment_bm_gzjsq_city.getText().toString() != null) {
            dataMap.put("chengshi", appointment_bm_gzjsq_city.getText().toString());
        } else {
            dataMap.put("chengshi", "");
        }
        // The label "不限" (no limit) is sent as an empty string; the service-item check below does
        // the same.
        if (appointment_bm_gzjsq_type.getText().toString() != null && !appointment_bm_gzjsq_type.getText().toString().equals("不限")) {
            dataMap.put("leixing", appointment_bm_gzjsq_type.getText().toString());
        } else {
            dataMap.put("leixing", "");
        }

        if (appointment_bm_gzjsq_fwxm.getText().toString() != null && !appointment_bm_gzjsq_fwxm.getText().toString().equals("不限")) {
            dataMap.put("nengli", appointment_bm_gzjsq_fwxm.getText().toString());
        } else {
            dataMap.put("nengli", "");
        }
        // Unlike the numeric fields, an unset education is sent as the literal unset text rather
        // than as 0.
        if (appointment_bm_gzjsq_xl.getText().toString().equals("请选择")) {
            dataMap.put("xueli", "请选择");
        } else {
            dataMap.put("xueli", appointment_bm_gzjsq_xl.getText().toString());
        }
        if (appointment_bm_gzjsq_jg.getText().toString().equals("请选择")) {
            // An unset native place sends 0; otherwise the code saved by the picker's item
            // listener is sent.
            dataMap.put("jiguan", 0);
        } else {
            dataMap.put("jiguan", intjiguancode);
        }
        if (appointment_bm_gzjsq_xiuxiday.getText().toString().equals("请选择")) {
            dataMap.put("xiuxitianshu", 0);
        } else {
            String strxiuxiday = appointment_bm_gzjsq_xiuxiday.getText().toString();
            if (strxiuxiday != null) {
                // Splitting "10天" on the character 天 gives ["10"], so element 0 holds the number
                // and parseInt yields 10.
                strxiuxiday = strxiuxiday.split("[天]")[0];
            } else {
                strxiuxiday = "";
            }
            dataMap.put("xiuxitianshu", Integer.parseInt(strxiuxiday));
        }
        if (appointment_bm_gzjsq_jtrs.getText().toString().equals("请选择")) {
            dataMap.put("jiatingrenshu", 0);
        } else {
            String strjiatingrenshu = appointment_bm_gzjsq_jtrs.getText().toString();
            if (strjiatingrenshu != null) {
                // The same split on 人 turns "7人" into "7", which is sent as 7.
                strjiatingrenshu = strjiatingrenshu.split("[人]")[0];
            } else {
                strjiatingrenshu = "";
            }
            dataMap.put("jiatingrenshu", Integer.parseInt(strjiatingrenshu));
        }
        // An empty field sends 0. Any other text goes through parseInt, so non-digits or a value
        // beyond int range throw NumberFormatException, which is caught in doAppointment; the area
        // field below follows the same rule.
        if (edit_gzjy.getText().toString().equals("")) {
            dataMap.put("gongzuojingyan", 0);
        } else {
            String str_gzjy = edit_gzjy.getText().toString();
            dataMap.put("gongzuojingyan", Integer.parseInt(str_gzjy));
        }
        if (edit_jtmj.getText().toString().equals("")) {
            dataMap.put("jiatingmianji", 0);
        } else {
            String str_jtmj = edit_jtmj.getText().toString();
            dataMap.put("jiatingmianji", Integer.parseInt(str_jtmj));
        }
        return mkQueryStringMap(dataMap);
    }

    /**
     * 构造请求参数字符串集合
     */
    private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
        // Wraps the data map in a request envelope with fixed version, sign, data type, token and
        // api key values. reqId is a fresh random UUID on each call, and reqTime is the current
        // time in milliseconds since the epoch.
        final ReqProtocol reqProtocol = new ReqProtocol();

        reqProtocol.setVersion("1.0");
        reqProtocol.setSign("1");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("2");

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // clientId comes from the device identifier that TelephonyManager reports.
        final String clientId = telephonyManager.getDeviceId();
        reqProtocol.setClientId(clientId);

        reqProtocol.setApiKey("1");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());

        if (dataMap != null) {
            String data = null;
            try {
                // If serialization throws, data stays null and is still passed to setData.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                // ignore
            }
            reqProtocol.setData(data);
        }

        // The envelope's own conversion produces the String map that postJsonLoader sends.
        return reqProtocol.toRequestMap();
    }

    public void showNetworkErrorToast() {
        // Posted through handler so it can be called from worker threads; handler must already
        // exist, which onCreate ensures.
        runInMainThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(CalculatorActivity.this, getString(R.string.app_net_error), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // The custom TextView replaces the toast's default view, so the message shows in
                // the app_dark_background color, centered on screen.
                TextView view = new TextView(getApplicationContext());
                view.setText(getString(R.string.app_net_error));
                view.setTextColor(getResources().getColor(R.color.app_dark_background));
                toast.setView(view);
                toast.show();
            }
        });
    }

    /**
     * Queues the runnable on the main thread; it runs later even when called from the main thread
     * itself.
     */
    public void runInMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Receives changes from the condition registered in initConditions; the body is empty, so
     * those changes have no effect here.
     */
    @Override
    public void onConditionChanged(QueryCondition condition) {

    }

    private void setCityTitle(QueryCondition.Item city) {
    }


}
