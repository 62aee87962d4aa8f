/*
 * Feeds a RecyclerView for a master's profile: a header at position 0, followed by rows from one
 * of three tab lists. Tab 0 holds services as Maps, tab 1 holds questions and tab 2 holds
 * comments; a loading footer can take the last position. setCurrentTab points currentItems at the
 * chosen tab's own list object, so later edits to that list show on the next redraw. setTabData
 * and addTabData change the lists without notifying, so the caller must refresh. View types are 4
 * for the header, 5 for the footer, and otherwise the tab number, which onCreateViewHolder turns
 * into a service, question or comment holder. Nothing appears until a master is set, since the
 * count is 0 before that.
 */
package com.eldara.master.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldara.master.R;
import com.eldara.master.holder.ViewHolders;
import com.loopj.http.data.Master;
import com.loopj.http.entity.CommentForList;
import com.loopj.http.entity.QuestionForList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MasterInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept from the header's creation so setHeaderVisible can reach its tab container.
     */
    private ViewHolders.MasterHolder headerHolder;
    private Master master;
    /**
     * Together with a list of at least 10 entries, decides whether the last position shows the
     * loading footer.
     */
    private boolean loadMoreEnabled = true;
    private List tab0Items = new ArrayList();
    private List<QuestionForList.ItemQuestion> questionItems = new ArrayList<>();
    private List tab2Items = new ArrayList();
    /**
     * Aliases one of the three tab lists after setCurrentTab; starts as its own empty list, so
     * only the header shows until a tab is chosen.
     */
    private List currentItems = new ArrayList();

    private int currentTab = 0;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private MasterInfoListener listener;

    public MasterInfoAdapter(ImageLoader imageLoader, DisplayImageOptions displayOptions, MasterInfoListener listener) {
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        this.listener = listener;
    }

    /**
     * Only the flag changes; the footer follows on the next refresh.
     */
    public synchronized void setLoadMoreEnabled(boolean isEnabled) {
        loadMoreEnabled = isEnabled;
    }

    public synchronized void setMaster(Master master) {
        this.master = master;
    }

    /**
     * Clears and refills the existing list rather than replacing it, so a currentItems that
     * aliases it sees the new questions. A null items argument makes addAll throw.
     */
    public synchronized void setQuestions(List<QuestionForList.ItemQuestion> items) {
        if (questionItems == null) {
            questionItems = new ArrayList<>();
        } else {
            questionItems.clear();
        }
        questionItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Acts only once the header holder has been created, switching its tab container between GONE
     * and VISIBLE.
     */
    public synchronized void setHeaderVisible(boolean isVisible) {
        if (headerHolder != null) {
            if (isVisible) {
                headerHolder.tabContainer.setVisibility(View.GONE);
            } else {
                headerHolder.tabContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Appends to the question list and refreshes the whole list.
     */
    public synchronized void addQuestions(List<QuestionForList.ItemQuestion> items) {
        if (questionItems == null) {
            questionItems = new ArrayList<>();
        }
        questionItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns 0 with no master, 1 (header only) if currentItems is null, otherwise the active
     * list's size plus one for the header.
     */
    @Override
    public int getItemCount() {
        if (master == null) {
            return 0;
        }
        if (currentItems == null) {
            return 1;
        }
        if (currentTab == 0) {
            return currentItems.size() + 1;
        } else {
            //貌似多增加了一项
            return currentItems.size() + 1;
        }
    }

    /**
     * Position 0 is always the header (4). The last position becomes the footer (5) only when the
     * active list has at least 10 entries and loading more is enabled. Every other row takes the
     * tab number as its type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 4;
        }
        if (position + 1 == getItemCount() && currentItems.size() >= 10) {
            if (loadMoreEnabled) {
                return 5;
            } else {
                return currentTab;
            }
        }
        return currentTab;
    }

    /**
     * Every layout is inflated without a parent, so full-width, wrap-content layout params are set
     * by hand. An unknown type returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (1 == viewType) {//问题viewholder
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_personal_item_ques, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolders.QuestionHolder(view, listener);
        } else if (2 == viewType) {//评论viewHolder
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.master_info_comment_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolders.CommentHolder(view, listener);
        } else if (4 == viewType) {//大师信息ViewHolder
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.master_info_header_layout, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The header holder is also kept in headerHolder for setHeaderVisible.
            headerHolder = new ViewHolders.MasterHolder(view, listener);
            holder = headerHolder;
        } else if (0 == viewType) {
            //服务item
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.master_info_item_layout, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolders.ServiceHolder(view);
        } else if (5 == viewType) {//底部加载viewHolder
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_footer, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolders.LoadingHolder(view);
        }
        return holder;
    }

    /**
     * Data rows read index position - 1 because the header occupies position 0. The casts rely on
     * each tab list holding its matching type: Map for tab 0, ItemQuestion for tab 1, ItemComment
     * for tab 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolders.ServiceHolder) {
            Map itemService = (Map) currentItems.get(position - 1);
            ((ViewHolders.ServiceHolder) holder).bind(itemService, imageLoader, displayOptions);
        } else if (holder instanceof ViewHolders.QuestionHolder) {
            QuestionForList.ItemQuestion question = (QuestionForList.ItemQuestion) currentItems.get(position - 1);
            ((ViewHolders.QuestionHolder) holder).bindQuestion(question, imageLoader, displayOptions);
            // The bound question is put in the row's tag so code holding only the view can recover
            // it.
            holder.itemView.setTag(question);
        } else if (holder instanceof ViewHolders.MasterHolder) {
            ((ViewHolders.MasterHolder) holder).bind(master, imageLoader, displayOptions);
        } else if (holder instanceof ViewHolders.CommentHolder) {
            CommentForList.ItemComment comment = (CommentForList.ItemComment) currentItems.get(position - 1);
            ((ViewHolders.CommentHolder) holder).bindComment(comment, imageLoader, displayOptions);
            holder.itemView.setTag(comment);
        } else if (holder instanceof ViewHolders.LoadingHolder) {
            ((ViewHolders.LoadingHolder) holder).showLoading();
        }
    }

    /**
     * Callbacks passed to the holders and used for retry, loading more, tab taps, question taps
     * and links.
     */
    public interface MasterInfoListener {
        void onRetry();

        void onListLoaded(List list);

        void onQuestionClick(QuestionForList.ItemQuestion question);

        void onUrlClick(String url);

        void onLoadMore();

        void onTabClick(View view);
    }

    /**
     * Replaces the contents of the list for the given tab; tab numbers other than 0 to 2 are
     * ignored. No refresh is triggered.
     */
    public void setTabData(List data, int currentTab) {
        if (currentTab == 0) {
            tab0Items.clear();
            tab0Items.addAll(data);
        }
        if (currentTab == 1) {
            questionItems.clear();
            questionItems.addAll(data);
        }
        if (currentTab == 2) {
            tab2Items.clear();
            tab2Items.addAll(data);
        }
    }

    /**
     * Appends to the given tab's list in place, with no refresh; other tab numbers are ignored.
     */
    public void addTabData(List items, int currentTab) {
        if (currentTab == 0) {
            tab0Items.addAll(items);
        }
        if (currentTab == 1) {
            questionItems.addAll(items);
        }
        if (currentTab == 2) {

            tab2Items.addAll(items);
        }
    }

    /**
     * Switches the active tab. The caller must refresh the adapter for the change to appear.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        currentItems = getTabItems(currentTab);
    }

    /**
     * Returns the live list for tabs 0 to 2. Any other number gets a fresh empty list that no
     * setter can fill.
     */
    public List getTabItems(int currentTab) {
        if (currentTab == 0) {
            return tab0Items;
        } else if (currentTab == 1) {
            return questionItems;
        } else if (currentTab == 2) {
            return tab2Items;
        }
        return new ArrayList();
    }
}
