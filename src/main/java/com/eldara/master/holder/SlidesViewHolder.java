/*
 * Shows a banner row sized to a quarter of the screen width and fills it with up to ten image URLs
 * taken from the ads' extra sources. A global layout listener, registered once when the holder is
 * created, reports the banner's visible height to a SlideHeightListener. It removes itself once
 * that height exceeds 100 pixels.
 */
package com.eldara.master.holder;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.eldara.master.R;
import com.eldara.master.widget.ViewPagerLayout;
import com.loopj.http.entity.ExploreData;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 */
public class SlidesViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private ViewPagerLayout bannerLayout;
    private ViewPagerLayout.BannerCallback clickListener;
    /**
     * Read once at construction; later rotation or resizing does not update it.
     */
    private int screenWidth;
    private SlideLayoutListener layoutListener;

    public SlidesViewHolder(View itemView, Context context,ViewPagerLayout.BannerCallback clickListener, SlideHeightListener layoutListener) {
        super(itemView);
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.clickListener = clickListener;
        initViews(itemView, layoutListener);
    }

    private void initViews(View rootView, SlideHeightListener layoutListener) {
        //获取幻灯片控件
        bannerLayout = (ViewPagerLayout) rootView.findViewById(R.id.vp_layout);
        // Kept in a field so the same instance can be passed to removeOnGlobalLayoutListener
        // later.
        this.layoutListener = new SlideLayoutListener(layoutListener);
        bannerLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public void bind(ExploreData.ExploreSlides slide) {
        // Returns before any change for null or empty data, so the banner keeps whatever
        // visibility and images it had.
        if (slide == null || slide.getAds() == null || slide.getAds().size() < 1 )
            return;
        bannerLayout.setVisibility(View.VISIBLE);
        //设置幻灯片高宽
        int height = (int) (screenWidth * 0.25f);
        ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        bannerLayout.setLayoutParams(params);

        List<ExploreData.ExploreAd> infosList = slide.getAds();
        int length = infosList.size();
        List<String> imgurl_list = new ArrayList<>();
        if (length > 0) {
            // At most the first ten ads are used. Ads with no extra or an empty source are
            // skipped, so fewer images than ads, or none, may be passed.
            List<ExploreData.ExploreAd> infos = length > 10 ? infosList.subList(0, 10) : infosList;
            for (ExploreData.ExploreAd info : infos) {
                if (info.getExtra() != null && !TextUtils.isEmpty(info.getExtra().getSource())) {
                    imgurl_list.add(info.getExtra().getSource());
                }
            }
            bannerLayout.setImages(imgurl_list, clickListener);
        }
    }

    class SlideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private SlideHeightListener layoutListener;

        public SlideLayoutListener(SlideHeightListener layoutListener) {
            this.layoutListener = layoutListener;
        }

        @Override
        public void onGlobalLayout() {
            if (layoutListener != null && bannerLayout != null) {
                //获取可视区域
                Rect rect = new Rect();
                // Only the on-screen part counts, so a banner partly scrolled out of view reports
                // a smaller height.
                bannerLayout.getGlobalVisibleRect(rect);
                //大于100销毁该观察者
                if (rect.height() > 100) {
                    // The listener is removed before the callback, so the final height above 100
                    // is still reported.
                    bannerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(SlidesViewHolder.this.layoutListener);
                }
                layoutListener.onHeightChanged(rect.height());
            }
        }
    }

    public interface SlideHeightListener {
        void onHeightChanged(int height);
    }
}
