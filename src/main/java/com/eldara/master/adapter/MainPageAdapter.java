/*
 * Lays out a home screen in a RecyclerView as a fixed set of four or five sections, all read from
 * one ExploreData. The sections are banner slides, a question list, an optional task section,
 * cases and a ranking. getItemCount and getItemViewType both test whether the unit task exists
 * with open == 1; if so, the task section is inserted at position 2 and cases and ranking each
 * move down one place. onCreateViewHolder maps each section type to a layout and holder, and
 * onBindViewHolder hands that holder its slice of exploreData. updateQuestion swaps in new
 * question data and redraws only position 1.
 */
package com.eldara.master.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.holder.CaseSlideHolder;
import com.eldara.master.holder.QuestionViewHolder;
import com.eldara.master.holder.RankingHolder;
import com.eldara.master.holder.SlidesViewHolder;
import com.eldara.master.holder.TaskViewHolder;
import com.eldara.master.link.LinkClickListener;
import com.eldara.master.widget.ViewPagerLayout;
import com.loopj.http.entity.ExploreData;
import com.loopj.http.entity.QuestionListBeanResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MainPageAdapter extends RecyclerView.Adapter implements SlidesViewHolder.SlideHeightListener {
    private Context context;

    private ExploreData exploreData;
    /**
     * Sort order and filter type are stored here and passed to the question holder on each bind.
     * The constructor starts filterType at 1.
     */
    private int sortOrder;
    private int filterType;
    private QuestionViewHolder.QuestionActionListener questionCallback;
    /**
     * One shared option set: memory and disk caching, corners rounded with radius 8, images
     * stretched to fill the view. It is used for banner images and also passed to the case and
     * ranking holders.
     */
    protected DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(8))
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .build();

    /**
     * Last height reported by the slides holder through onHeightChanged.
     */
    private int refreshState = 0;

    /**
     * exploreData must not be null, because getItemCount and getItemViewType dereference it
     * without a check.
     */
    public MainPageAdapter(Context context, ExploreData exploreData) {
        this.filterType = 1;
        this.exploreData = exploreData;
        this.context = context;
    }

    /**
     * Does nothing while exploreData is null. Otherwise it stores the new sort, filter and
     * callback, replaces the question data and refreshes only position 1, where the question
     * section always sits.
     */
    public void updateQuestion(QuestionListBeanResponse response, int sortOrder, int filterType,
                               QuestionViewHolder.QuestionActionListener callback) {
        if (exploreData != null) {
            this.sortOrder = sortOrder;
            this.filterType = filterType;
            this.questionCallback = callback;
            exploreData.getResult().setQuestion(response);
            notifyItemChanged(1);
        }
    }

    /**
     * Callback given to the slides holder: it loads banner images with imageOptions and opens the
     * link of the tapped ad.
     */
    private ViewPagerLayout.BannerCallback bannerListener = new ViewPagerLayout.BannerCallback() {
        @Override
        public void loadImage(String url, ImageView imageView) {
            ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
        }

        @Override
        public void onItemClick(int position, View view) {
            // The position must index into a non-null ads list. For example, with 3 ads, positions
            // 3 and above return early, as do negative positions.
            if (position < 0 || exploreData == null||exploreData.getResult().getSlides()==null ||exploreData.getResult().getSlides().getAds()==null|| exploreData.getResult().getSlides().getAds().size() <= position) {
                return;
            }
            // If reading the link throws, link stays null and is still passed on to
            // LinkClickListener.
            String link = null;
            try {
                link = exploreData.getResult().getSlides().getAds().get(position).getLink();
            } catch (Exception e) {
                BcbLogger.debug("", e);
            }
            // The handler is invoked directly with a null view, not as the result of a real click.
            new LinkClickListener(context, link).onClick(null);

        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Each type constant selects its layout and holder; any other type leaves holder null.
        if (SLIDE_VIEW == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_main_viewpager, parent, false);
            holder = new SlidesViewHolder(view, context, bannerListener, this);
        } else if (QUESTION_VIEW == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_main_question, parent, false);
            holder = new QuestionViewHolder(view, context);
        } else if (CASE_VIEW == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_main_case, parent, false);
            CaseSlideHolder cHolder = new CaseSlideHolder(view, context, imageOptions);
            holder = cHolder;
        } else if (RANKING_VIEW == viewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_ranking_pointshop, parent, false);
            RankingHolder rHolder = new RankingHolder(view, context, imageOptions);
            holder = rHolder;
        } else if (TASK_VIEW==viewType){
            view = LayoutInflater.from(context).inflate(R.layout.item_main_task, parent, false);
            TaskViewHolder tHolder = new TaskViewHolder(context, view);
            holder = tHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The section type is recomputed from the position, so binding follows the same task-open
        // rule as creation.
        if (holder != null) {
            switch (getItemViewType(position)) {
                case SLIDE_VIEW:
                    SlidesViewHolder sHolder = (SlidesViewHolder) holder;
                    sHolder.bind(exploreData.getResult().getSlides());
                    break;
                case QUESTION_VIEW:
                    QuestionViewHolder qHolder = (QuestionViewHolder) holder;
                    qHolder.bind(exploreData.getResult().getQuestion(), sortOrder, filterType, questionCallback);
                    break;
                case CASE_VIEW:
                    CaseSlideHolder cHolder = (CaseSlideHolder) holder;
                    cHolder.bindSlides(exploreData.getResult().getCases());
                    break;
                case RANKING_VIEW:
                    RankingHolder rHolder = (RankingHolder) holder;
                    rHolder.bindData(exploreData.getResult().getShop(), exploreData.getResult().getMechanic(),exploreData.getResult().getMechanic_url(),exploreData.getResult().getShop_url());
                    break;
                case TASK_VIEW:
                    TaskViewHolder tHolder = (TaskViewHolder) holder;
                    tHolder.bind(exploreData.getResult().getUnit_task());
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 5 when the unit task exists and is open (open == 1), otherwise 4. It must agree
        // with getItemViewType, which applies the same test.
        return (exploreData.getResult().getUnit_task()!=null && exploreData.getResult().getUnit_task().getOpen()==1) ? 5 : 4 ;
    }

    @Override
    public int getItemViewType(int position) {
        // With the task open, positions 0 to 4 are slides, question, task, case and ranking.
        // Without it, positions 0 to 3 are slides, question, case and ranking. Any other position
        // yields -1.
        switch (position) {
            case 0:
                return SLIDE_VIEW;
            case 1:
                return QUESTION_VIEW;
            case 2:
                return exploreData.getResult().getUnit_task()!=null && exploreData.getResult().getUnit_task().getOpen()==1 ? TASK_VIEW : CASE_VIEW;
            case 3:
                return exploreData.getResult().getUnit_task()!=null && exploreData.getResult().getUnit_task().getOpen()==1 ? CASE_VIEW : RANKING_VIEW;
            case 4:
                return RANKING_VIEW;
            default:
                return -1;
        }
    }

    /**
     * Section type ids; onCreateViewHolder and onBindViewHolder both compare against these values.
     */
    private final static int SLIDE_VIEW = 1;
    private final static int QUESTION_VIEW = 2;
    private final static int CASE_VIEW = 3;
    private final static int RANKING_VIEW = 4;
    private final static int TASK_VIEW = 5;

    /**
     * Logs the height reported by SlidesViewHolder and stores it in refreshState.
     */
    @Override
    public void onHeightChanged(int heigth) {
        BcbLogger.debug("PtrUIHandler change() " + heigth);
        this.refreshState = heigth;
    }
}
