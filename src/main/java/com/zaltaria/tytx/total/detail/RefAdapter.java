/*
 * Row views are TextViews made in code, with no layout file. Each holder keeps one click listener
 * for its whole life and looks up the reference by the row's current position only when tapped.
 */
package com.zaltaria.tytx.total.detail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltaria.tytx.data.RefObject;
import com.zaltaria.tytx.total.util.WebViewActivity;

import java.util.List;

/**
 * Reference rows of a brief: the name of each RefObject; a row with a url opens it in WebViewActivity.
 */
public class RefAdapter extends RecyclerView.Adapter<RefAdapter.RefViewHolder> {
    /**
     * This is the caller's list itself, so its size and order must not change without notifying
     * the adapter.
     */
    private List<RefObject> refs;

    public RefAdapter(List<RefObject> refs) {
        this.refs = refs;
    }

    @Override
    public int getItemCount() {
        return refs.size();
    }

    @Override
    public RefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // 8 dp is truncated rather than rounded here: density 2.625 gives 21 px of top and bottom
        // padding.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RefViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(RefViewHolder holder, int position) {
        holder.textView.setText(refs.get(position).name);
    }

    public class RefViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public RefViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so a recycled holder still maps to
                    // the row it currently shows; a null or empty url makes the tap do nothing.
                    RefObject ref = refs.get(getLayoutPosition());
                    if (!TextUtils.isEmpty(ref.url)) {
                        Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                        intent.putExtra("url", ref.url);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}
