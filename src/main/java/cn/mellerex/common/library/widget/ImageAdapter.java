/*
 * Turns each ImageDataCard into a centre-cropped ImageView loaded through Universal-Image-Loader
 * with a default placeholder, preferring the thumbnail name over the full file name; a cell's
 * click passes the whole list and the tapped position to ImagePagerActivity.
 */
package cn.mellerex.common.library.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.ImagePagerActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * Thumbnail grid of a record's pictures; tapping one opens the full-screen browser at it.
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageDataCard> list;
	/**
	 * Cell size defaults to wrap content until setWidHig sets pixels; it is applied only when a
	 * cell is first created, so set it before the grid is shown.
	 */
	private int width = AbsListView.LayoutParams.WRAP_CONTENT;
	private int height = AbsListView.LayoutParams.WRAP_CONTENT;

	public ImageAdapter(Context context, List<ImageDataCard> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * 设置缩略图的宽高（像素）
	 */
	public void setWidHig(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no cell is requested.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		} else {
			// A recycled cell is reused as it is; the click listener below is replaced each time,
			// so it points at the current position.
			imageView = (ImageView) convertView;
		}
		ImageDataCard card = list.get(position);
		// isNotEmpty also treats a whitespace-only thumbnail name as missing and falls back to
		// fileName.
		String uri = StringUtils.isNotEmpty(card.thumbnailFileName) ? card.thumbnailFileName : card.fileName;
		ImageLoader.getInstance().displayImage(uri, imageView,
				ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("imageDataCards", (Serializable) list);
				intent.putExtra("imagePosition", position);
				mContext.startActivity(intent);
			}
		});
		return imageView;
	}
}
