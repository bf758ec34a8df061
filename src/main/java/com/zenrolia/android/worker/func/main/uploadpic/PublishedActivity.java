/*
 * Shows the photos chosen for upload in a grid and sends them to the server in one request.
 * GridAdapter.loading decodes the paths queued in the shared Bimp.drr on a background thread, then
 * appends each bitmap to Bimp.bmp and an ImageBucket to Bimp.bmpkeys on the main thread. Tapping
 * upload disables the button and runs uploadPic, which joins every bitmap as Base64 and hands off
 * to toUploadFile. initConditions then sends the request on a worker thread and routes the outcome
 * back through handler as UPLOAD_FILE_DONE or UPLOAD_FILE_FAILURE. On success the shared Bimp
 * state is cleared and the success page opens.
 */
package com.zenrolia.android.worker.func.main.uploadpic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.UploadSuccessAcitivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.ImageBucket;
import com.zenrolia.android.worker.inf.util.Bimp;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上传列表页面，包含图片信息列表
 */

public class PublishedActivity extends Activity implements HttpResponseListener, View.OnClickListener {

    private GridView noScrollgridview;
    private GridAdapter adapter;
    private ProgressDialog progressDialog;
    private String bitmapBase64;
    private Boolean flag;
    private String type;
    private int num;
    private TextView select_upload;
    private TextView activity_selectimg_send;


    private RespProtocol mRespProtocol;
    /**
     * This handler is created while the activity is being constructed, so it runs on the main
     * thread. The worker thread in initConditions reaches the UI only through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Constants.TO_UPLOAD_FILE:
                    toUploadFile();
                    break;

                case Constants.UPLOAD_FILE_DONE:
                    progressDialog.dismiss();

                    // Bimp.bmpkeys is not cleared here because picDelete below still reads the
                    // uploaded paths from it. onDestroy clears it after intentUploadedSuccessfully
                    // finishes the activity.
                    Bimp.max = 0;
                    Bimp.drr.clear();
                    Bimp.bmp.clear();
                    Bimp.bmpmap.clear();

                    // The only assignment to flag in this class sets it to false in onClick. So an
                    // upload started from the button stores false here and skips the delete step
                    // below.
                    Constants.PHOTOGALLERYFLAG = flag; //true为新增相册

                    LogUtil.e("selectTotal", "==============" + Bimp.selectTotal);

                    Bimp.selectTotal = 0;

                    //标记为true时，删除已上传的图片
                    if (flag) {
                        picDelete(Bimp.bmpkeys);
                    }

                    intentUploadedSuccessfully();

                    break;

                // On failure only the decode queue and counters are reset. Bimp.bmp and
                // Bimp.bmpkeys keep the loaded images, so the grid still shows them and the
                // re-enabled button can retry.
                case Constants.UPLOAD_FILE_FAILURE:
                    progressDialog.dismiss();

                    String strFailure = (String) msg.obj;
                    Toast.makeText(PublishedActivity.this, strFailure, Toast.LENGTH_SHORT).show();

                    Bimp.max = 0;
                    Bimp.drr.clear();
                    LogUtil.e("selectTotal", "==============" + Bimp.selectTotal);
                    Bimp.selectTotal = 0;

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 上传图片成功后，intent跳至成功页面
     */

    protected void intentUploadedSuccessfully() {
        Intent intent = new Intent(this, UploadSuccessAcitivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 上传成功后，进行图片删除
     *
     * @param bmpkeys_del
     */

    protected void picDelete(List<ImageBucket> bmpkeys_del) {

        // Each path is removed twice. First its MediaStore row, matched on the DATA column, is
        // deleted so the media index drops it. Then the file itself is deleted from disk.
        // File.delete returns false rather than throwing if the file is already gone.
        for (int i = 0; i < bmpkeys_del.size(); i++) {

            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{bmpkeys_del.get(i).getPath()});
            LogUtil.e("Published", "==============" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            LogUtil.e("bmpkeys", "===========" + bmpkeys_del.get(i).getPath());

            File f1 = new File(bmpkeys_del.get(i).getPath());
            f1.delete();
        }

    }

    /**
     * 准备上传文件时，progressDialog出现
     */
    protected void toUploadFile() {
        // This must run on the main thread because it shows the dialog. Both callers reach it
        // there: uploadPic from a click, and the TO_UPLOAD_FILE message.
        progressDialog.setMessage("正在上传文件...");
        progressDialog.show();
        initConditions();
    }

    private void initConditions() {
        // The lock covers only creating and starting the thread. The request itself runs on that
        // thread after the block has exited.
        synchronized (this) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // This call blocks on the network using the parameters built by
                        // mkCategoryQueryStringMap. The activity is passed in as the
                        // HttpResponseListener, and its onStatus only logs.
                        mRespProtocol = JsonLoader.postJsonLoader(Constants.I_P_SHANGCHUANTUPIAN, mkCategoryQueryStringMap(), PublishedActivity.this).transform(RespTransformer.getInstance());

                        if (mRespProtocol != null) {
                            // The status check is posted to the main thread, which then queues a
                            // second message to handler. Status 1 becomes UPLOAD_FILE_DONE and any
                            // other value becomes UPLOAD_FILE_FAILURE; both carry the server's
                            // message text.
                            handler.post(new Runnable() {
                                public void run() {
                                    // 1 - 成功，其他编号 - 服务器异常
                                    if (mRespProtocol.getStatus() == 1) {
                                        Message msg = new Message();
                                        msg.what = Constants.UPLOAD_FILE_DONE;
                                        msg.obj = mRespProtocol.getMessage();
                                        handler.sendMessage(msg);

                                    } else {
                                        Message msg = new Message();
                                        msg.what = Constants.UPLOAD_FILE_FAILURE;
                                        msg.obj = mRespProtocol.getMessage();
                                        handler.sendMessage(msg);
                                    }
                                    select_upload.setEnabled(true);
                                }
                            });
                        } else {
                            select_upload.setEnabled(true);
                        }
                    } catch (IOException e) {
                        // An IOException never reaches handleMessage, so this runnable itself
                        // re-enables the button and dismisses the dialog.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                select_upload.setEnabled(true);
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "网络异常！", Toast
                                        .LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            thread.start();
        }

    }

    private Map<String, String> mkCategoryQueryStringMap() {
        // Values are held as Objects so that num goes into the JSON as a number rather than as
        // text.
        Map<String, Object> dataMap = new HashMap<String, Object>();

        // 获取用户ID
        dataMap.put("id", Baomu51Application.getInstance().getSession().getUser()
                .getId());
        LogUtil.e("id", "==============" + Baomu51Application.getInstance().getSession().getUser().getId());

        // 获取文件名称
        dataMap.put("wenjianming", type);
        LogUtil.e("type", "============" + type);

        // 获取base64转码后的字符串
        dataMap.put("tupianbase64", bitmapBase64);
        LogUtil.e("bitmapBase64", "============" + bitmapBase64);

        //获取tag
        dataMap.put("leixing", Baomu51Application.getInstance().getUpload() + "");

        //获取图片数量
        dataMap.put("shuliang", num);
        LogUtil.e("num", "===============" + num);
        return mkQueryStringMap(dataMap);
    }

    private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
        // Wraps the payload in the request envelope. The version, sign, data type, token and API
        // key are fixed. The client id is the device id, the request id is a fresh random UUID per
        // call, and the request time is the current time in milliseconds.
        ReqProtocol reqProtocol = new ReqProtocol();
        reqProtocol.setVersion("0.1");
        reqProtocol.setSign("sign");
        reqProtocol.setDataType("json");
        reqProtocol.setToken("1");

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context
                .TELEPHONY_SERVICE);
        String clientId = telephonyManager.getDeviceId();
        reqProtocol.setClientId(clientId);
        reqProtocol.setApiKey("apiKey");
        reqProtocol.setReqId(UUID.randomUUID().toString());
        reqProtocol.setReqTime(new Date().getTime());
        if (dataMap != null) {
            String data = null;
            try {
                // If serialization fails, the error is logged and the envelope is still sent with
                // null data.
                data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
            } catch (IOException e) {
                LogUtil.e("zenrolia", "query string data encode error", e);
            }
            reqProtocol.setData(data);
        }
        return reqProtocol.toRequestMap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecting);

        //友盟注册设备
        PushAgent.getInstance(this).onAppStart();
        init();
    }

    public void init() {
        //返回键
        findViewById(R.id.back).setOnClickListener(this);

        select_upload = (TextView) findViewById(R.id.select_upload);
        select_upload.setOnClickListener(this);

        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));


        progressDialog = new ProgressDialog(this);

        if (adapter == null) {
            adapter = new GridAdapter(this);
        } else {
            adapter = null;
        }
        // update starts decoding any queued paths in the background. The grid fills in as each
        // bitmap arrives and message 1 triggers notifyDataSetChanged.
        adapter.update();
        noScrollgridview.setAdapter(adapter);
    }

    public void uploadPic() {

        //获取bitmap
        //获取文件名称
        //上传

        bitmapBase64 = "";
        type = "";
        num = Bimp.bmpkeys.size();

        // Both strings are rebuilt for every upload, and entries after the first are prefixed with
        // a semicolon. For two images A and B, bitmapBase64 becomes Base64(A);Base64(B), type
        // becomes nameA;nameB and num is 2.
        for (int i = 0; i < Bimp.bmpkeys.size(); i++) {

            if (i != 0) {
                bitmapBase64 += ";" + Bimp.Bitmap2StrByBase64(Bimp.bmpkeys.get(i).getBitmap());

                LogUtil.e("TAG", "getPath========================" + Bimp.bmpkeys.get(i).getPath());

                type += ";" + Bimp.bmpkeys.get(i).getBucketName();

            } else {
                bitmapBase64 += Bimp.Bitmap2StrByBase64(Bimp.bmpkeys.get(i).getBitmap());

                type += Bimp.bmpkeys.get(i).getBucketName();

            }

        }

        toUploadFile();// 上传图片，准备文件进度框

    }

    /**
     * 作废函数
     *
     * @param s
     * @return
     */
    public String getString(String s) {
        // Returns an empty string for null input and null for any other input. The loop only reads
        // characters and builds nothing.
        String path = null;
        if (s == null) {
            path = "";
        } else {
            for (int i = s.length() - 1; i > 0; i--) {
                s.charAt(i);
            }
        }
        return path;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Grid rows come from the shared Bimp lists rather than an internal list. getCount reads
     * Bimp.bmp while getView reads Bimp.bmpkeys. The two stay the same size because loading
     * appends to both in one main-thread runnable.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ViewHolder holder;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        public int getCount() {
            return Bimp.bmp.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * 选中项设置
         */
        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * [获取图片]
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image.setImageBitmap(Bimp.bmpkeys.get(position).getBitmap());

            return convertView;

        }

        public class ViewHolder {
            public ImageView image;
        }

        Handler mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        public void loading() {
            new Thread(new Runnable() {
                @SuppressLint("NewApi")
                public void run() {
                    // i only bounds the number of passes; the item actually decoded is
                    // Bimp.drr.get(Bimp.max), and max advances by one per pass on success or
                    // IOException. With three queued paths and max already 1, passes 0 and 1
                    // decode indices 1 and 2. Pass 2 then finds max equal to 3 and does nothing,
                    // so earlier paths are never decoded twice.
                    for (int i = 0; i < Bimp.drr.size(); i++) {

                        LogUtil.e("TAG", "=====Bimp.drr==a====" + Bimp.drr.size());
                        LogUtil.e("TAG", "=====Bimp.max==a====" + Bimp.max);

                        if (Bimp.max < Bimp.drr.size()) {

                            try {
                                LogUtil.e("TAG", "=====Bimp.drr======" + Bimp.drr.size());
                                LogUtil.e("TAG", "=====Bimp.max======" + Bimp.max);

                                final String path = Bimp.drr.get(Bimp.max);
                                final Bitmap bm = Bimp.revitionImageSize(path);

                                // newStr is the part between the last slash and the last dot, so
                                // "/x/y/a.jpg" gives "a". It is only logged, while the ImageBucket
                                // receives the whole last segment "a.jpg".
                                String newStr = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));

                                final String[] paths = path.split("/");

                                LogUtil.e("paths", "============" + paths[paths.length - 1]);

                                // The additions are posted rather than done here so that Bimp.bmp
                                // and Bimp.bmpkeys change on the main thread, where getCount and
                                // getView read them. Message 1 is queued after this post on the
                                // same handler, so the refresh already sees the new item.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bimp.bmp.add(bm);
                                        Bimp.bmpkeys.add(new ImageBucket(path, bm, paths[paths.length - 1]));
                                    }
                                });

                                LogUtil.e("path", "==============" + path);
                                LogUtil.e("newStr", "==============" + newStr);

                                Bimp.max += 1;
                                Message message = new Message();
                                message.what = 1;
                                mHandler.sendMessage(message);
                            } catch (IOException e) {
                                LogUtil.e("TAG", "picture load error", e);
                                Bimp.max += 1;
                            }
                        }
                    }
                }
            }).start();
        }
    }

    private static final int TAKE_PICTURE = 0;
    private String path = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case TAKE_PICTURE:
                // A TAKE_PICTURE result is accepted only when resultCode is -1, the value of
                // Activity.RESULT_OK. It is also accepted only while fewer than two paths are
                // queued, which caps this route at two entries.
                if (Bimp.drr.size() < 2 && resultCode == -1) {
                    Bimp.drr.add(path);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        LogUtil.e("onPause", "================");
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Empties the shared display lists so the next visit starts with an empty grid. Bimp.drr
        // and Bimp.max are not reset here.
        Bimp.bmp.clear();
        Bimp.bmpkeys.clear();
        Bimp.bmpmap.clear();

        LogUtil.e("onDestroy", "================");

        super.onDestroy();

    }

    @Override
    public void onStatus(int statusCode, String body) {
        // Required by HttpResponseListener. The upload outcome is read from the returned
        // RespProtocol in initConditions, so this callback only logs.
        LogUtil.e("TAG", "=======body=========" + body);
    }


    /*
     * 按钮点击事件
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.select_upload:

                // The button is disabled before uploading so repeated taps cannot start parallel
                // requests. Every result path in initConditions, including a null response and a
                // network error, enables it again.
                select_upload.setEnabled(false);
                flag = false;
                uploadPic();
                break;

        }
    }
}
