/*
 * RecyclerView row with two optional sections: a shop block that shows the first ad from an
 * ExploreSlides, and a ranking block listing items with icon, name and count. bindData sets each
 * section's visibility from its data. It then fills the shop block from the first ad and rebuilds
 * the ranking list, wiring taps on the logo, the point title and the ranking area to
 * LinkClickListener. Exceptions from opening a link are only logged.
 */
package com.eldara.master.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.List;

/**
 * 排行viewholder
 *
 */

public class RankingHolder extends RecyclerView.ViewHolder{
    /**
     * Context used to inflate rows and to build each LinkClickListener.
     */
    private Context context ;
    private RelativeLayout rankingLayout ;
    private RelativeLayout shopLayout ;
    private LinearLayout rankingList ;
    private ImageView pointLogo ;
    private TextView shopInfo ;
    private TextView pointTitle ;
    private DisplayImageOptions displayOptions ;

    public RankingHolder(View view, Context context,DisplayImageOptions displayOptions) {
        super(view);
        this.context = context ;
        this.displayOptions = displayOptions ;
        initViews(view);
    }

    private void initViews(View view) {
        rankingLayout = (RelativeLayout)view.findViewById(R.id.rl_ranking);
        shopLayout = (RelativeLayout)view.findViewById(R.id.rl_shop);
        rankingList = (LinearLayout)view.findViewById(R.id.ll_master_ranking);
        pointLogo = (ImageView)view.findViewById(R.id.iv_point_logo);
        shopInfo = (TextView)view.findViewById(R.id.tv_shop_info);
        pointTitle = (TextView)view.findViewById(R.id.tv_point_title);
    }

    /**
     * rankingLink and pointLink are optional; when one is empty, the matching tap handler is not
     * set.
     */
    public void bindData(final ExploreData.ExploreSlides slides, List<ExploreData.RandingItem> list,final String rankingLink,final String pointLink){
        // Sections are hidden when their data is missing and made visible again otherwise, so a
        // reused holder shows each section that has data.
        if(slides == null){
          shopLayout.setVisibility(View.GONE);
        }else{
          shopLayout.setVisibility(View.VISIBLE);
        }
        // An empty list hides the ranking section just as a null one does.
        if(list == null || list.size() == 0){
            rankingLayout.setVisibility(View.GONE);
        }else{
            rankingLayout.setVisibility(View.VISIBLE);
        }
        // With both inputs null this only repeats the hiding done above and skips all filling.
        if(slides == null && list == null){
           shopLayout.setVisibility(View.GONE);
            rankingLayout.setVisibility(View.GONE);
        }else{
            // Only the first ad is used: its image, name and link fill the logo, the caption and
            // the logo tap.
            if(slides != null && slides.ads != null && slides.ads.size() > 0){
                ImageLoader.getInstance().displayImage(slides.getAds().get(0).extra.source, pointLogo, displayOptions);
                shopInfo.setText(slides.getAds().get(0).name);
                pointLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The ad is read from slides at tap time, so the link reflects the ads
                            // list as it is then.
                            LinkClickListener linkClickListener = new LinkClickListener(context,slides.getAds().get(0).getLink());
                            linkClickListener.onClick(null);
                        } catch (Exception e) {
                            BcbLogger.debug("",e);
                        }
                    }
                });
                // The point title is wired only inside this branch, so it gets no handler when
                // there are no ads.
                if(!TextUtils.isEmpty(pointLink)){
                    pointTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                LinkClickListener linkClickListener = new LinkClickListener(context,pointLink);
                                linkClickListener.onClick(null);
                            } catch (Exception e) {
                                BcbLogger.debug("",e);
                            }
                        }
                    });
                }
            }

            if(list != null && list.size() > 0){
                // Old rows are removed before new ones are added, so rebinding doesn't duplicate
                // the list.
                rankingList.removeAllViews();
                for(ExploreData.RandingItem item : list){
                    // Inflating with a null parent drops the layout root's params, so each row
                    // gets default params when added to rankingList.
                    View rankInfo = LayoutInflater.from(context).inflate(R.layout.item_ranking_info, null,false);
                    ImageView logo = (ImageView)rankInfo.findViewById(R.id.iv_logo);
                    TextView name = (TextView)rankInfo.findViewById(R.id.tv_name);
                    TextView num = (TextView)rankInfo.findViewById(R.id.tv_num);
                    ImageLoader.getInstance().displayImage(item.getIco(), logo, displayOptions);
                    name.setText(item.getName());
                    // String.valueOf turns the count into text before display.
                    num.setText(String.valueOf(item.getCount()));
                    rankingList.addView(rankInfo);
                }
                // Tapping anywhere on the ranking area opens rankingLink.
                if(!TextUtils.isEmpty(rankingLink)){
                    rankingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                LinkClickListener linkClickListener = new LinkClickListener(context,rankingLink);
                                linkClickListener.onClick(null);
                            } catch (Exception e) {
                                BcbLogger.debug("",e);
                            }
                        }
                    });
                }
            }
        }
    }
}
