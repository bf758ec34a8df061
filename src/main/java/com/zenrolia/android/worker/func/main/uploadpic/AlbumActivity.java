/*
 * Shows the device's image albums as a list and passes the chosen album's images on to
 * ImageGridActivity. The bucket list comes from the shared AlbumHelper. When
 * Constants.PHOTOGALLERYFLAG is set, the helper's cached lists are emptied and rebuilt first, and
 * then the flag is cleared. PublishedActivity sets this flag when an upload finishes. Picking an
 * album or pressing back records an analytics event and closes this screen.
 */
package com.zenrolia.android.worker.func.main.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.ImageBucketAdapter;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.data.ImageBucket;
import com.zenrolia.android.worker.inf.util.AlbumHelper;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.List;

public class AlbumActivity extends Activity {

    // 显示手机里的所有图片的列表控件
    private ListView album_listview;
    private AlbumHelper helper;
    private List<ImageBucket> dataList;
    private ImageBucketAdapter adapter;// 自定义的适配器
    private TextView album_cancel;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static Bitmap bimap;//首张图标的缩略图
    private static final String TAG = "AlbumActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The no-title feature is requested above because window features can only be requested
        // before setContentView installs the content.
        setContentView(R.layout.activity_image_bucket);

        //友盟注册设备
        PushAgent.getInstance(this).onAppStart();

        initData();
        initView();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        // Passing true asks the helper to rebuild its buckets. The three cached lists are cleared
        // beforehand so the rebuild starts from empty. The flag is then reset so later visits
        // reuse the cache.
        if (Constants.PHOTOGALLERYFLAG) {

            helper.albumList.clear();
            helper.bucketList.clear();
            helper.thumbnailList.clear();

            dataList = helper.getImagesBucketList(true);
            Constants.PHOTOGALLERYFLAG = false;
        } else {
            dataList = helper.getImagesBucketList(false);
        }
    }

    /**
     * 初始化view视图
     */
    private void initView() {
        album_listview = (ListView) findViewById(R.id.album_listview);
        adapter = new ImageBucketAdapter(AlbumActivity.this, dataList);
        adapter.notifyDataSetChanged();
        album_listview.setAdapter(adapter);

        findViewById(R.id.album_back).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        MobclickAgent.onEvent(AlbumActivity.this,"AlbumActivity1");
                        finish();
                    }
                });

        album_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MobclickAgent.onEvent(AlbumActivity.this,"AlbumActivity3");

                Intent intent = new Intent(AlbumActivity.this, ImageGridActivity.class);

                // The chosen bucket's image list is passed as a Serializable extra under
                // EXTRA_IMAGE_LIST. The cast compiles for any List but succeeds at run time only
                // if the actual list class implements Serializable.
                intent.putExtra(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);

                LogUtil.e("TAG", "imageList=============================" + dataList.get
                        (position).imageList.get(0).imagePath);

                startActivity(intent);

                // This screen closes after launching the grid, so leaving the grid does not return
                // to the album list.
                finish();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }
}
