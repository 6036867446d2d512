package com.zaltaria.tytx.total;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.network.ConnectServerObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SingleVersionListActivity extends MyActivity {
    private RecyclerView recyclerView;
    private MyGridAdapter myGridAdapter;
    private List<ListObject> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_version_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list = new ArrayList<>();
        myGridAdapter = new MyGridAdapter();
        recyclerView.setAdapter(myGridAdapter);
        initData();
    }

    /**
     * Each asset line is "name,packageName"; both fields are trimmed, so "Maps ,
     * com.example.maps\r" yields name "Maps" and package "com.example.maps". Any failure stops
     * parsing, and rows added before it stay in list.
     */
    private void initData() {
        try {
            InputStream inputStream = getAssets().open("apps.csv");
            String str = ConnectServerObject.readInputStream(inputStream);
            String[] strs = str.split("\n");
            for (int i = 0; i < strs.length; i++) {
                String[] s = strs[i].split(",");
                ListObject listObject = new ListObject();
                listObject.name = s[0].trim();
                listObject.packageName = s[1].trim();
                list.add(listObject);
            }
            myGridAdapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toDownload(String packageName) {
        Intent viewIntent = new Intent("android.intent.action.VIEW",
                Uri.parse("market://details?id=" + packageName));

        try {
            startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class MyGridAdapter extends RecyclerView.Adapter<MyGridAdapter.MyGridViewHolder> {
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyGridViewHolder holder, int position) {
            holder.textView.setText(list.get(position).name);
        }

        @Override
        public MyGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            // Every cell is a fixed 48 dp tall and centres its single text view.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(48));
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setGravity(Gravity.CENTER);
            TextView textView = new TextView(parent.getContext());
            ViewGroup.LayoutParams r = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setTextColor(getResources().getColor(R.color.color_orange));
            textView.setTextSize(16);
            textView.setLayoutParams(r);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.getPaint().setAntiAlias(true);
            // The fixed id lets MyGridViewHolder find this text view; it must stay the same as the
            // id used in its findViewById.
            textView.setId(0x112233);
            linearLayout.addView(textView);
            return new MyGridViewHolder(linearLayout);
        }

        public class MyGridViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public MyGridViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(0x112233);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so a recycled holder opens the
                        // package of the row it currently shows.
                        String packageName = list.get(getLayoutPosition()).packageName;
                        toDownload(packageName);
                    }
                });
            }
        }
    }

    private class ListObject {
        public String name;
        public String packageName;

    }
}
