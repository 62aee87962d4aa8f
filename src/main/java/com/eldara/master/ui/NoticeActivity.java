package com.eldara.master.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.R;
import com.eldara.master.adapter.FragmentPagerTabAdapter;
import com.eldara.master.fragment.NoticeAskFragment;
import com.eldara.master.fragment.NoticeSysFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 *
 */
public class NoticeActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Two-tab message screen. The cursor image under the tabs slides between halves of the screen
	 * as the pager changes page.
	 */
	private LinearLayout backLayout;
	private ViewPager viewPager;
	private ImageView cursorView;
	private Context context = this;
	private Animation cursorAnimation = null;

	/**
	 * Left margin that centres the cursor drawable in one half of the screen. It is set in
	 * initCursor.
	 */
	private int cursorOffset;
	private int cursorWidth;
	
	/**
	 * Page the cursor currently sits under. onPageSelected animates from this value, then
	 * overwrites it.
	 */
	private int currentPage = 0;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private TextView titleView;
	private FragmentPagerTabAdapter pagerAdapter;
	/**
	 * Set in onCreate to the most recently created instance, and cleared when that one is
	 * destroyed.
	 */
	public static NoticeActivity instance;
	
	private LinearLayout askLayout;
	private LinearLayout sysLayout;
	private TextView askText;
	private TextView askNumText;
	private TextView sysText;
	private TextView sysNumText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		instance = this;
		initViews();
		initCursor();
	}

	public void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		askLayout = (LinearLayout) findViewById(R.id.ll_ask);
		sysLayout = (LinearLayout) findViewById(R.id.ll_sys);
		viewPager = (ViewPager) findViewById(R.id.pager);
		titleView = (TextView) findViewById(R.id.tv_title);
		askText = (TextView) findViewById(R.id.tv_ask);
		askNumText = (TextView) findViewById(R.id.tv_askNum);
		sysText = (TextView) findViewById(R.id.tv_sys);
		sysNumText = (TextView) findViewById(R.id.tv_sysNum);
		
		titleView.setText(getString(R.string.notice_title));
		
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenW = metric.widthPixels;
		
		cursorView = (ImageView) findViewById(R.id.iv_cursor);
		ViewGroup.LayoutParams params = cursorView.getLayoutParams();
		// The cursor view spans one half of the screen because there are two tabs, e.g. a 1080 px
		// wide screen gives 540.
		params.width = screenW / 2;
		cursorView.setLayoutParams(params);
		
		fragments.add(new NoticeAskFragment());
		fragments.add(new NoticeSysFragment());
		
		backLayout.setOnClickListener(this);
		askLayout.setOnClickListener(this);
		sysLayout.setOnClickListener(this);
		viewPager.setOffscreenPageLimit(0);
		// The adapter is not set on viewPager here. The pager is passed to the adapter's
		// constructor instead.
		pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), viewPager, fragments);
		viewPager.setOnPageChangeListener(new CursorPageChangeListener());
	}

	 public void initCursor() {
         // The bitmap is decoded only to read its natural width. This is not the view width set in
         // initViews.
         cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.cursor).getWidth();
         DisplayMetrics displayMetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         int screenW = displayMetrics.widthPixels;
         // centre the cursor image within one half of the screen
         cursorOffset = (screenW / 2 - cursorWidth) / 2;
         
         // This looks the view up again, so it needs setContentView to have run, not initViews.
         // Example: a 1080 px screen and a 200 px cursor give (540 - 200) / 2 = 170.
         cursorView = (ImageView) findViewById(R.id.iv_cursor);
         Matrix matrix = new Matrix();
         matrix.setTranslate(cursorOffset, 0);
         cursorView.setImageMatrix(matrix);
	 }



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_ask:
			// setCurrentItem also fires onPageSelected when the page changes, which sets the same
			// colours and starts the cursor animation.
			viewPager.setCurrentItem(0);
			askText.setTextColor(getResources().getColor(R.color.special));
			sysText.setTextColor(getResources().getColor(R.color.tv3));
			break;
		case R.id.ll_sys:
			viewPager.setCurrentItem(1);
			askText.setTextColor(getResources().getColor(R.color.tv3));
			sysText.setTextColor(getResources().getColor(R.color.special));
			break;
		}
	}
	
	
	class CursorPageChangeListener implements ViewPager.OnPageChangeListener {
        
        @Override
        public void onPageSelected(int position) {
            // One tab width. With cursorWidth 200 and cursorOffset 170 this is 200 + 340 = 540,
            // half the screen apart from rounding. Offset2 is two tab widths.
            int Offset1 = cursorWidth + cursorOffset * 2;
            int Offset2 = (cursorWidth + cursorOffset * 2) * 2;
            // The start of the slide comes from the previous page and the end from the new one.
            // Both are relative to the matrix offset set in initCursor.
            switch (currentPage) {
            case 0:
                    if (position == 1) {
                            cursorAnimation = new TranslateAnimation(0, Offset1, 0, 0);
                    }
                    if (position == 2) {
                            cursorAnimation = new TranslateAnimation(0, Offset2, 0, 0);
                    }
                    break;
            
            case 1:
            	if (position == 0) {
					cursorAnimation = new TranslateAnimation(Offset1, 0, 0, 0);
			}
			if (position == 2) {
					cursorAnimation = new TranslateAnimation(Offset1, Offset2, 0, 0);
			}
			break;
			
            case 2:
            	if (position == 1) {
					cursorAnimation = new TranslateAnimation(Offset2, Offset1, 0, 0);
				}
				if (position == 0) {
					cursorAnimation = new TranslateAnimation(Offset2, 0, 0, 0);
				}
				break;
			}
            // Fill-after leaves the image drawn at the end point without moving the view. That is
            // why each new slide starts from the offset of the old page.
            cursorAnimation.setFillAfter(true);
            cursorAnimation.setDuration(300);
            cursorView.startAnimation(cursorAnimation);
            // This must come after the switch, which reads the old page.
            currentPage = position;
            
            // These colours match those set in onClick, so swiping and tapping leave the tabs in
            // the same state.
            if(position == 0){
    			askText.setTextColor(getResources().getColor(R.color.special));
    			sysText.setTextColor(getResources().getColor(R.color.tv3));
    			
    		}else if(position == 1){
    			askText.setTextColor(getResources().getColor(R.color.tv3));
    			sysText.setTextColor(getResources().getColor(R.color.special));
    		}
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0)  {}
}
	
	/**
	 * Must run on the UI thread because it touches views. A count of zero or less hides the badge.
	 * 1 to 998 is shown as is, and 999 or more gets "++" appended, e.g. 1200 becomes "1200++".
	 */
	public void updateAskBadge() {
		if(AppState.askCount > 0 ){
			if(AppState.askCount < 999){
				askNumText.setText(String.valueOf(AppState.askCount));
			}else{
				askNumText.setText(String.valueOf(AppState.askCount) + "++");
			}
			askNumText.setVisibility(View.VISIBLE);
		}else{
			askNumText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same rules as updateAskBadge, applied to AppState.sysCount.
	 */
	public void updateSysBadge() {
		if(AppState.sysCount > 0){
			if(AppState.sysCount < 999){
				sysNumText.setText(String.valueOf(AppState.sysCount));
			}else{
				sysNumText.setText(String.valueOf(AppState.sysCount) + "++");
			}
			sysNumText.setVisibility(View.VISIBLE);
		}else{
			sysNumText.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Analytics sessions need onResume and onPause to be called in pairs.
		MobclickAgent.onResume(context);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
