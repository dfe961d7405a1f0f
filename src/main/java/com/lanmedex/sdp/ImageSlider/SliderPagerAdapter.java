/*
 * Feeds a ViewPager with one page per SliderItemModel. Each page is inflated from the slider
 * layout, Glide loads its image from the item's address, and its caption is set. A tap on the
 * image passes the item's link to the listener supplied at construction. Pages are added to the
 * container when created and removed when destroyed.
 */
package com.lanmedex.sdp.ImageSlider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lanmedex.sdp.R;

import java.util.List;

public class SliderPagerAdapter  extends PagerAdapter {

    private final Context context;
    private OnBannerClickListener bannerClickListener;

    public  interface OnBannerClickListener{
        void onBannerClick(String linkUrl);
    }
    private final  List<SliderItemModel> bannerList;
    public SliderPagerAdapter(Context  context, List<SliderItemModel> bannerList,OnBannerClickListener bannerClickListener){
        this.context=context;
        this.bannerList = bannerList;
         this.bannerClickListener=bannerClickListener;
    }

    @Override
    public int getCount() {
        // Both branches return the list size, so an empty list simply yields no pages.
        if(bannerList.size() == 0){
            return 0;
        }
        return bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by their own View, the object instantiateItem returns.
        return view == ((View) o);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
        // edits to the shared list show up.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached by the addView below; destroyItem later removes
        // this same view object.
        View view = layoutInflater.inflate(R.layout.slider_item_layout, null);

        ImageView myCustomView = (ImageView) view.findViewById(R.id.my_featured_image);
        TextView myCaptionTitle = (TextView) view.findViewById(R.id.my_caption_title);

        final SliderItemModel item = bannerList.get(position);
        Glide.with(context).load(item.getImageUrl()).into(myCustomView);
        myCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the item this page was built from, so the link matches the shown image.
                bannerClickListener.onBannerClick(item.getLinkUrl());
            }
        });
        myCaptionTitle.setText(bannerList.get(position).getCaptionTitle());
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
