/*
 * Shows a list of linked articles, one map per row, each with an image loaded by Picasso from
 * LIANJIEDIZHI and a title from BIAOTI. Tapping a row's frame opens NormalWebViewActivity with
 * ZIXUN_URL passed as the "url" extra. When that URL is missing, tapping shows a short toast
 * instead. Rows reuse a holder stored in the view's tag, and data is replaced by update or
 * appended by add.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.NormalWebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class SelectionFragmentListViewAdapter extends BaseAdapter implements View.OnClickListener {


    private Context context;
    private EmployerListItemViewHolder viewHolder;
    private List<Map<String, Object>> employerList;

    public SelectionFragmentListViewAdapter(Context context){
        this.context = context;

    }

    @Override
    public int getCount() {
        return employerList == null ? 0 : employerList.size();
    }

    @Override
    public Object getItem(int position) {
        return employerList == null ? null : employerList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder = null;
        if (convertView == null) {
            // With a null parent, the root layout_ attributes of the row layout are not applied by
            // a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.adpt_selection_fragment_list,null);
            viewHolder = new EmployerListItemViewHolder();
            viewHolder.t1 = (TextView)convertView.findViewById(R.id.t1);
            viewHolder.iv1 = (ImageView)convertView.findViewById(R.id.iv);
            viewHolder.fl1 = (FrameLayout)convertView.findViewById(R.id.fl1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmployerListItemViewHolder) convertView.getTag();
        }
        updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
        return convertView;

    }

    private void updateViewHolder(EmployerListItemViewHolder viewHolder, final Map<String, Object> data) {
        // A missing or empty LIANJIEDIZHI is passed to Picasso as a null path, which clears the image.
        String iv1 ="";
        if(data.get("LIANJIEDIZHI") == null){
            iv1= "";
        }else{
            iv1=data.get("LIANJIEDIZHI").toString();
        }
        // Trimming only decides emptiness; the untrimmed string is what gets loaded. Picasso's
        // into() also replaces any earlier request for this recycled image view.
        Picasso.with(context).load(iv1.trim().isEmpty() ? null : iv1).into(viewHolder.iv1);
        String biaoti ="";
        if(data.get("BIAOTI") == null){
            biaoti= "";
        }else{
            biaoti=data.get("BIAOTI").toString();
        }
        viewHolder.t1.setText(biaoti);

        // A new listener is set on every bind and captures this row's map, so a recycled frame
        // always opens the URL of the item it currently shows.
        viewHolder.fl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String url = "";
                if (data.get("ZIXUN_URL") == null) {
                    url = "";
                } else {
                    url = data.get("ZIXUN_URL").toString();
                }
                // Only an exactly empty string counts as missing; any other value, even
                // whitespace, starts the activity.
                if(!"".equals(url)){
                    Intent intent = new Intent(context,NormalWebViewActivity.class);
                    intent.putExtra("url",url);
                    context.startActivity(intent);
                }else{
                    Toast.makeText(context, "暂无详情页", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * The adapter-level click handler does nothing; row taps go through the listener set in
     * updateViewHolder.
     */
    @Override
    public void onClick(View v) {

    }

    public void update(List<Map<String, Object>> data){
        employerList = data;
        notifyDataSetChanged();
    }

    /**
     * The first call adopts the given list, and later calls append into it in place, then redraw.
     */
    public void add(List<Map<String, Object>> data){
        if (employerList == null) {
            employerList = data;
        } else {
            employerList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }


    /**
     * True for any non-null list, including an empty one.
     */
    public boolean hasData() {
        return employerList != null;
    }

}
