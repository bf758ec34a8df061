/*
 * Binds a list of string-keyed maps to rows of the adpt_training_class layout: three texts, a dial
 * button and an image fetched through DownImage. The list is held by reference. update() and
 * clear() replace it and refresh the view. add() appends, or adopts the list if none is held, but
 * does not refresh, so callers follow it with update(). getView() reuses a recycled row's holder,
 * then updateViewHolder() rebinds every view, including the click listener and a fresh image
 * request.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.data.DownImage;

import java.util.List;
import java.util.Map;

public class TrainingClassListViewAdapter extends BaseAdapter {
    private static final String TAG = TrainingClassListViewAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, Object>> employerList;
    private EmployerListItemViewHolder viewHolder;

    public TrainingClassListViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows until update() supplies
        // data.
        return employerList == null ? 0 : employerList.size();
    }

    @Override
    public Object getItem(int position) {
        return employerList == null ? null : employerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row map's hashCode, so two rows with equal maps share an id; a null or
        // empty list gives 0.
        return employerList != null && !employerList.isEmpty() ? employerList.get(position).hashCode() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        // Child views are looked up only when a row is first inflated; the holder stored as the
        // view's tag spares findViewById on later binds of a recycled row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_training_class, parent, false);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.t1 = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.t2 = (TextView) convertView.findViewById(R.id.tel_tv);
            viewHolder.t3 = (TextView) convertView.findViewById(R.id.address_tv);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.city_iv);
            viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.tel_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }

        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position), position);

        return convertView;
    }

    private void updateViewHolder(final EmployerListItemViewHolder viewHolder, Map<String, Object> data, final int position) {
        // Missing keys become empty strings; a present value that is not a String fails the cast
        // with ClassCastException.
        String t1 = (String) (data.get("MINGCHENG") == null ? "" : data.get("MINGCHENG"));
        final String t2 = (String) (data.get("LIANXIDIANHUA") == null ? "" : data.get("LIANXIDIANHUA"));
        String t3 = (String) (data.get("WEIZHI") == null ? "" : data.get("WEIZHI"));
        viewHolder.t1.setText(t1);
        // Both lines get a fixed label prefix, so an empty value still shows the label.
        viewHolder.t2.setText("联系电话:"+t2);
        viewHolder.t3.setText("培训地点:" + t3);
        // A new listener replaces the old one on every bind, so a recycled row dials the number of
        // the row it now shows, captured in the final t2.
        viewHolder.iv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ACTION_DIAL opens the dialer with the number filled in but places no call; an
                // empty value yields the bare "tel:" URI.
                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + t2));
                context.startActivity(phoneIntent);
            }
        });

        // String concatenation turns a missing URL into the text "null", unlike the "" defaults
        // above. The image is set only if the view still shows the row whose URL was requested.
        final String url = "" + employerList.get(position).get("CHENGSHITUPIANURL");
        // The tag is set before loadImage() so the callback compares against it; a later bind of
        // the same recycled view overwrites it with that row's URL.
        viewHolder.iv1.setTag(url);
        DownImage downImage = new DownImage(url);
        downImage.loadImage(new DownImage.ImageCallBack() {
            @Override
            public void getDrawable(Drawable drawable) {
                if (url.equals(viewHolder.iv1.getTag())) {
                    viewHolder.iv1.setImageDrawable(drawable);
                }
            }
        });

    }

    public void update(List<Map<String, Object>> data) {
        employerList = data;
        update();
    }

    /**
     * The given list is adopted and then emptied, so the adapter and the caller share one empty
     * list and the view shows no rows.
     */
    public void clear(List<Map<String, Object>> data) {
        employerList = data;
        data.clear();
        update();
    }

    /**
     * Once a list is held, new rows are appended into that same object, which also changes the
     * list the caller passed earlier.
     */
    public void add(List<Map<String, Object>> data) {
        if (employerList == null) {
            employerList = data;
        } else {
            employerList.addAll(data);
        }
    }

    public void update() {
        notifyDataSetChanged();
    }

}
