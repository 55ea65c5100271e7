/*
 * Alarm mode screen built on a two-page ViewPager. The two SafeModeFragment instances are created
 * once and told apart by the "safemodeargs" argument, 0 for at home and 1 for outside. Tapping a
 * header label moves the pager. Both the taps and the page callbacks recolor the headers through
 * intoChanged, so the active page's label is white and the other is half white.
 */
package com.vallenix.smartcam.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.vallenix.smartcam.R;
import com.vallenix.smartcam.base.BaseActivity;
import com.vallenix.smartcam.base.BaseFragment;
import com.vallenix.smartcam.fragment.SafeModeFragment;

/**
 * 功能 ：报警Activity
 */
public class SafeActivity extends BaseActivity implements View.OnClickListener{
	private TextView atHomeModeTextView;
	private TextView outsideModeTextView;
	private ViewPager mViewPager;
	private BaseFragment atHomeSafeModeFragment;
	private BaseFragment outsideSafeModeFragment;

	@Override
	protected void onCreate(Bundle savedStatedBundle) {
		super.onCreate(savedStatedBundle);
		setContentView(R.layout.activity_safe);
		atHomeModeTextView = (TextView) findViewById(R.id.at_home);
		outsideModeTextView = (TextView) findViewById(R.id.outside);
		mViewPager = (ViewPager) findViewById(R.id.safe_pager);
		atHomeModeTextView.setOnClickListener(this);
		outsideModeTextView.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		atHomeSafeModeFragment = new SafeModeFragment();
		Bundle atHomeArgs = new Bundle();
		atHomeArgs.putInt("safemodeargs",0);
		atHomeSafeModeFragment.setArguments(atHomeArgs);
		outsideSafeModeFragment = new SafeModeFragment();
		Bundle outsideArgs = new Bundle();
		outsideArgs.putInt("safemodeargs",1);
		outsideSafeModeFragment.setArguments(outsideArgs);
		// getItem returns the prebuilt instances; FragmentPagerAdapter calls it only when the
		// fragment manager holds no fragment for that position.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				return  (i==0?atHomeSafeModeFragment:outsideSafeModeFragment);
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
				// During a drag, the highlight moves to the next page once more than 60% of it is
				// showing. For example, page 0 at offset 0.7 highlights page 1, while offset 0.5
				// keeps page 0.
				if(v>0.6){
					intoChanged(i+1);
				}else {
					intoChanged(i);
				}
			}

			@Override
			public void onPageSelected(int i) {
				intoChanged(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
	}

	/**
	 * Only index 0 highlights the at-home label; any other index highlights the outside label.
	 */
	private void intoChanged(int i) {
		if(i==0){
			atHomeModeTextView.setTextColor(getResources().getColor(R.color.white));
			outsideModeTextView.setTextColor(getResources().getColor(R.color.white_half));
		}else {
			atHomeModeTextView.setTextColor(getResources().getColor(R.color.white_half));
			outsideModeTextView.setTextColor(getResources().getColor(R.color.white));
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.at_home:
				// The labels are also colored directly here, so a tap updates them without waiting
				// for a page callback.
				mViewPager.setCurrentItem(0);
				intoChanged(0);
				break;
			case R.id.outside:
				mViewPager.setCurrentItem(1);
				intoChanged(1);
				break;
		}
	}
}
