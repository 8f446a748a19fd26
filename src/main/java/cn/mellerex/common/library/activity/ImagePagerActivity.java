/*
 * Shows a list of pictures one per page in a full-screen pager, with a "current/total" label kept
 * in step with the selected page. onCreate reads the list and start index from the intent, falling
 * back to an empty list and index 0. The adapter builds one ImageView per page on demand, loads
 * the picture through the shared image loader and removes the view when the pager drops the page.
 */
package cn.mellerex.common.library.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture browser. Extras: imageDataCards (List of ImageDataCard), imagePosition (the
 * picture shown first). Tapping a picture closes the browser.
 */
public class ImagePagerActivity extends Activity {

	/**
	 * Never null after onCreate; both the adapter and the indicator read its size.
	 */
	private List<ImageDataCard> imageDataCards;
	private ViewPager pager;
	private TextView indicator;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_pager);
		imageDataCards = (List<ImageDataCard>) getIntent().getSerializableExtra("imageDataCards");
		if (imageDataCards == null) {
			imageDataCards = new ArrayList<ImageDataCard>();
		}
		int position = getIntent().getIntExtra("imagePosition", 0);
		pager = (ViewPager) findViewById(R.id.image_pager);
		indicator = (TextView) findViewById(R.id.image_pager_indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// An out-of-range index is ignored and the pager stays on page 0; for example, 3 pictures
		// with imagePosition 5 open on the first picture.
		if (position >= 0 && position < imageDataCards.size()) {
			pager.setCurrentItem(position);
		}
		// Set by hand once, because the listener only fires on later page changes.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Position is 0-based: page index 2 of 5 pictures shows "3/5".
		indicator.setText((position + 1) + "/" + imageDataCards.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageDataCards.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageDataCard card = imageDataCards.get(position);
			// Uses the mid-size address when it is non-empty, otherwise fileName; defulat_photo is
			// the drawable passed to createImageLoader.
			String uri = StringUtils.isNotEmpty(card.imgMidSrc) ? card.imgMidSrc : card.fileName;
			ImageLoader.getInstance().displayImage(uri, imageView,
					ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// A PagerAdapter must add the page view to the container itself; destroyItem removes
			// the same view.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
