package cn.mellerex.common.library.widget.photopic;

import android.content.Intent;

/**
 * Called when PublishedLayout has loaded its pictures. The intent holds "BimpDrr" (the picture
 * paths) and "sign" (the key given to startTakeThePhoto, if any).
 */
public interface FinishBitmapLoadingListener {
	/**
	 * Always called on the main thread, after the thumbnails and the grid have been refreshed.
	 */
	void finishLoading(Intent intent);
}
