/*
 * RecyclerView row that lays out case ads side by side in a LinearLayout, each with an image and a
 * caption. The constructor caches the views, image options and screen width. bindSlides then
 * inflates one item per ad, loads its image, and resizes the image to one third of the usable
 * width once the bitmap arrives. Image taps and the more button both go through LinkClickListener,
 * and any exception they raise is only logged.
 */
package com.eldara.master.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.link.LinkClickListener;
import com.loopj.http.entity.ExploreData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 案例轮播holder
 *
 */

public class CaseSlideHolder extends RecyclerView.ViewHolder{
    private LinearLayout container ;
    private Context context ;
    private DisplayImageOptions displayOptions ;
    private int screenWidth ;
    public CaseSlideHolder(View view,Context context,DisplayImageOptions displayOptions) {
        super(view);
        this.context = context ;
        initViews(view);
        this.displayOptions = displayOptions ;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width is read once here and reused for every item's size.
        screenWidth = wm.getDefaultDisplay().getWidth() ;
    }


    private void initViews(View view) {
        container = (LinearLayout)view.findViewById(R.id.ll_case);
        // The more button always opens the fixed case index link.
        view.findViewById(R.id.ll_more_case).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                   LinkClickListener linkClickListener = new LinkClickListener(context,"qcdsmaster://case/index");
                   linkClickListener.onClick(null);
               } catch (Exception e) {
                    BcbLogger.debug("",e);
               }
            }
        });


    }

    /**
     * A null argument leaves the items bound earlier in place. Otherwise the container is emptied
     * first, so rebinding a reused holder doesn't stack items.
     */
    public void bindSlides(ExploreData.ExploreSlides exploreSlides){
        if(exploreSlides!=null){
            container.removeAllViews();
            List<ExploreData.ExploreAd> ads = exploreSlides.getAds();
            for(final ExploreData.ExploreAd ad : ads){
                View item = View.inflate(context, R.layout.item_case,null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1 ;
                // Each item gets equal weight and a 20 pixel left gap.
                params.leftMargin = 20 ;
                item.setLayoutParams(params);
                final ImageView background = (ImageView)item.findViewById(R.id.iv_background);
                final TextView caseContent = (TextView)item.findViewById(R.id.tv_case_content);
                ImageLoader.getInstance().displayImage(ad.extra.source, background, displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                                                FailReason arg2) {

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {
                        // Example: a 1080 px screen gives (1080 - 120) / 3 = 320 by integer
                        // division and a caption width of 300. A 200 x 100 bitmap then gets height
                        // 320 / 200 * 100 = 160.
                        float bitwidth = arg2.getWidth();
                        float bitheight = arg2.getHeight();

                        float width = (screenWidth - 120)/3 ;
                        caseContent.setWidth(Math.round(width)-20);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.round(width),Math.round((width / bitwidth) * bitheight));
                        // arg1 is the image view passed to displayImage, so its size is replaced
                        // only once the bitmap's proportions are known.
                        arg1.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The final ad is captured so each image opens its own ad link.
                            LinkClickListener linkClickListener = new LinkClickListener(context,ad.getLink());
                            linkClickListener.onClick(null);
                        } catch (Exception e) {
                            BcbLogger.debug("",e);
                        }
                    }
                });
                caseContent.setText(ad.getName());
                container.addView(item);
            }

        }
    }
}
