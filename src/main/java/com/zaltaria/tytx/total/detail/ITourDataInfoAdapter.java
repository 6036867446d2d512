/*
 * Feeds a RecyclerView with up to three fixed menu rows for a tour place object: an info row when
 * the object reports guides, a pictures row when it has images, and a navigation row always. The
 * constructor builds the row list, sets the RecyclerView's height and attaches itself as its
 * adapter, so constructing it is enough to show the rows. A click on a row is routed by the row's
 * kind to the matching OnInfoClick callback.
 */
package com.zaltaria.tytx.total.detail;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.CountryObject;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;

import java.util.ArrayList;
import java.util.List;

public class ITourDataInfoAdapter extends RecyclerView.Adapter<ITourDataInfoAdapter.ITourDataInfoViewHolder> {

    /**
     * The row kind, not a position: 0 is info, 1 is pictures, 2 is navigation. With no guides but
     * some images, items holds [1, 2], so position 0 is the pictures row.
     */
    public class Item{
        public int id;
    }

    private int tourType;
    private ITourData iTourData;
    private List<Item> items;
    private RecyclerView recyclerView;
    private int itemHeight;
    private OnInfoClick oninfoClick;

    @SuppressLint("NewApi")
    public ITourDataInfoAdapter(ITourData object, RecyclerView recyclerView, OnInfoClick oninfoClick) {
        this.oninfoClick = oninfoClick;
        items = new ArrayList<>();
        iTourData = object;
        this.recyclerView = recyclerView;
        tourType = iTourData.getTourType();
        // The info row is added only when getGuideNum is positive.
        if (iTourData.getGuideNum() > 0) {
            Item item0 = new Item();
            item0.id = 0;
            items.add(item0);
        }

        List<String> is = null;
        // tourType picks the concrete class to read images from: 0 city, 1 country, 2 scene, 3
        // spot. The object must be that class or the cast throws ClassCastException. Any other
        // type leaves is null, so no pictures row is added.
        if(tourType == 0){
            CityObject cityObject = (CityObject)object;
            is = cityObject.getImages();
        }else if(tourType == 1){
            CountryObject countryObject = (CountryObject)object;
            is = countryObject.getImages();
        }else if(tourType == 2){
            SceneObject sceneObject = (SceneObject)object;
            is = sceneObject.getImages();
        }else if(tourType == 3){
            SpotPlace spotPlace = (SpotPlace) object;
            is = spotPlace.getSpotImageList();
        }
        if (is != null&&is.size()>0) {
            Item item1 = new Item();
            item1.id = 1;
            items.add(item1);
        }

        // The navigation row is added unconditionally, so items always holds at least one row.
        Item item3 = new Item();
        item3.id = 2;
        items.add(item3);

        //整理后的item高度
        itemHeight = dp2Px(48);

        // The height is set to a single row of 48 dp in pixels, whatever the row count.
        if (recyclerView != null) {
            if (items.size() > 0)
                recyclerView.getLayoutParams().height = itemHeight;
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(this);
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 48 becomes 96.5, which
     * truncates to 96; at density 1.5 it becomes 72.5, which truncates to 72. recyclerView must be
     * non-null, because its resources supply the density.
     */
    public int dp2Px(float value){

        final float scale = recyclerView.getResources().getDisplayMetrics().density;
        //the density used here is the number of pixels in a display

        return (int)(value*scale +0.5f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(ITourDataInfoViewHolder holder, int position) {
        // The icon and label come from the row's kind, so a kind looks the same at any position.
        Item item = items.get(position);
        if (item != null) {
            if (item.id == 0) {
                holder.img.setImageResource(R.drawable.ic_con_info);
                holder.text.setText(holder.text.getContext().getString(R.string.city_info));
            } else if (item.id == 1) {
                holder.img.setImageResource(R.drawable.ic_con_photo);
                holder.text.setText(holder.text.getContext().getString(R.string.city_pic));
            } else if (item.id == 2) {
                holder.img.setImageResource(R.drawable.bt_contents_nav2);
                holder.text.setText(holder.text.getContext().getString(R.string.zenmequ));
            }
        }
    }

    @Override
    public ITourDataInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_info_adapter, parent, false);
        return new ITourDataInfoViewHolder(v);
    }

    public class ITourDataInfoViewHolder extends RecyclerView.ViewHolder{

        public ImageView img;

        public TextView text;

        public LinearLayout ll_press;

        public ITourDataInfoViewHolder(View itemView) {
            super(itemView);
            ll_press = (LinearLayout) itemView.findViewById(R.id.ll_press);
            text = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.img);
            // getLayoutPosition indexes items, which is filled only in the constructor, so the
            // position maps to the row's kind; navi receives the clicked view.
            ll_press.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Item item = items.get(getLayoutPosition());
                    if (item.id == 0) {//信息
                        oninfoClick.info();
                    } else if (item.id == 1) {//图片
                        oninfoClick.image();
                    } else if (item.id == 2) {//地点指引
                        oninfoClick.navi(v);
                    }
                }
            });
        }
    }

    public interface OnInfoClick{
        void info();
        void image();
        void navi(View v);
    }
}
