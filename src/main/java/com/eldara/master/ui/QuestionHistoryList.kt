/*
 * Shows five tab labels above a ViewPager with five PhaseQuestionListFragment pages, each given
 * its own phase code. Tab index i pairs the label tv_history(i+1) with page i. A label click
 * highlights that label and jumps the pager to the page. Scrolling the pager calls selectTab, so
 * the highlight follows the page being viewed.
 */
package com.eldara.master.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.eldara.master.R
import com.eldara.master.adapter.FragmentPagerTabAdapter
import com.eldara.master.fragment.PhaseQuestionListFragment
import java.util.HashMap

/**
 * Handles the back button and the five tab labels through one click listener; it needs the five
 * labels, the back icon, the title and vp_content to be in activity_question_history.
 */
class QuestionHistoryList : BaseActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_history)
        initViews()
        // Runs after setContentView because every view it touches is looked up in that layout.
        initPager()
    }

    private fun initViews() {
        (findCachedView(R.id.tv_history1) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_history2) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_history3) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_history4) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_history5) as TextView).setOnClickListener(this)
        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.tv_title) as TextView).text = "答题量";
    }

    private fun initPager() {
        val fragments = ArrayList<Fragment>()
        // Pages are added in the order below: page 0 gets phase "5", page 1 gets "1", page 2 gets
        // "6", page 3 gets "3" and page 4 gets "7". Reordering the add calls changes which label
        // each phase sits under.
        val vip = PhaseQuestionListFragment()
        vip.setPhase("5")
        val paid = PhaseQuestionListFragment()
        paid.setPhase("1")
        val taking_exam = PhaseQuestionListFragment()
        taking_exam.setPhase("6")
        val exam_er = PhaseQuestionListFragment()
        exam_er.setPhase("3")
        val version = PhaseQuestionListFragment()
        version.setPhase("7")
        fragments.add(vip)
        fragments.add(paid)
        fragments.add(taking_exam)
        fragments.add(exam_er)
        fragments.add(version)
        (findCachedView(R.id.tv_history1) as TextView).isSelected = true

        // The adapter gets the fragment manager, the pager and the five pages in order.
        pagerAdapter = FragmentPagerTabAdapter(supportFragmentManager,findCachedView(R.id.vp_content) as ViewPager, fragments)
        (findCachedView(R.id.vp_content) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            // position is the index of the leftmost visible page, so during a drag the highlight
            // switches as soon as that page changes, not when the swipe settles.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                selectTab(position)
            }

            // Left empty; tab syncing relies on onPageScrolled instead.
            override fun onPageSelected(position: Int) {

            }
        })
    }


    private var pagerAdapter: FragmentPagerTabAdapter? = null


    /**
     * Exactly one label is selected for each index 0 to 4, and the other four are cleared; an
     * index outside that range changes nothing.
     */
    private fun selectTab(index: Int) {
        when (index) {
            0 -> {
                (findCachedView(R.id.tv_history1) as TextView).isSelected = true
                (findCachedView(R.id.tv_history2) as TextView).isSelected = false
                (findCachedView(R.id.tv_history3) as TextView).isSelected = false
                (findCachedView(R.id.tv_history4) as TextView).isSelected = false
                (findCachedView(R.id.tv_history5) as TextView).isSelected = false
            }
            1 -> {
                (findCachedView(R.id.tv_history1) as TextView).isSelected = false
                (findCachedView(R.id.tv_history2) as TextView).isSelected = true
                (findCachedView(R.id.tv_history3) as TextView).isSelected = false
                (findCachedView(R.id.tv_history4) as TextView).isSelected = false
                (findCachedView(R.id.tv_history5) as TextView).isSelected = false
            }
            2 -> {
                (findCachedView(R.id.tv_history1) as TextView).isSelected = false
                (findCachedView(R.id.tv_history2) as TextView).isSelected = false
                (findCachedView(R.id.tv_history3) as TextView).isSelected = true
                (findCachedView(R.id.tv_history4) as TextView).isSelected = false
                (findCachedView(R.id.tv_history5) as TextView).isSelected = false
            }
            3 -> {
                (findCachedView(R.id.tv_history1) as TextView).isSelected = false
                (findCachedView(R.id.tv_history2) as TextView).isSelected = false
                (findCachedView(R.id.tv_history3) as TextView).isSelected = false
                (findCachedView(R.id.tv_history4) as TextView).isSelected = true
                (findCachedView(R.id.tv_history5) as TextView).isSelected = false
            }
            4 -> {
                (findCachedView(R.id.tv_history1) as TextView).isSelected = false
                (findCachedView(R.id.tv_history2) as TextView).isSelected = false
                (findCachedView(R.id.tv_history3) as TextView).isSelected = false
                (findCachedView(R.id.tv_history4) as TextView).isSelected = false
                (findCachedView(R.id.tv_history5) as TextView).isSelected = true
            }

        }

    }


    /**
     * Each label calls selectTab directly, so the highlight updates even without a scroll event.
     * Passing false to setCurrentItem jumps to the page without animating through the pages in
     * between.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_history1 -> {
                selectTab(0)
                (findCachedView(R.id.vp_content) as ViewPager).setCurrentItem(0, false)
            }
            R.id.tv_history2 -> {
                selectTab(1)
                (findCachedView(R.id.vp_content) as ViewPager).setCurrentItem(1, false)
            }
            // Tab index 2 and page 2 belong to the third label.
            R.id.tv_history3 -> {

                selectTab(2)
                (findCachedView(R.id.vp_content) as ViewPager).setCurrentItem(2, false)
            }
            R.id.tv_history4 -> {
                selectTab(3)
                (findCachedView(R.id.vp_content) as ViewPager).setCurrentItem(3, false)
            }
            R.id.tv_history5 -> {
                selectTab(4)
                (findCachedView(R.id.vp_content) as ViewPager).setCurrentItem(4, false)
            }
            // Back closes the screen with no result.
            R.id.iv_back -> finish()

        }

    }

    /** view cache */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Keeps each view it finds in viewCache, which is created on the first call. Later calls for
     * the same id skip findViewById.
     */
    fun findCachedView(id: Int): View? {
        val tempViewCache: HashMap<Int, View> = viewCache ?: kotlin.run {
            viewCache = HashMap()
            viewCache
        }!!
        return tempViewCache[id] ?: kotlin.run {
            findViewById<View>(id).also { tempViewCache[id] = it }
        }
    }


}
