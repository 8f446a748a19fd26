package cn.mellerex.common.library.uitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.BaseActivity;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.common.library.widget.photopic.FinishBitmapLoadingListener;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The library's base screens and widgets, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LibraryUiTest {

	public static class ListScreen extends XListViewActivity {
		/**
		 * Refresh and load-more call counts, checked after the gestures.
		 */
		int refreshed;
		int loaded;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Calls the setup hooks in order: views, then data and title, then listeners, so
			// xlistview has its adapter before the listener is attached.
			injectView();
			init();
			setListener();
		}

		@Override
		public void init() {
			setTitle("列表");
			xlistview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					Arrays.asList("a", "b", "c")));
		}

		@Override
		public void injectView() {
		}

		@Override
		public void setListener() {
			xlistview.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					refreshed++;
					// Ends the refresh at once, since nothing is loaded, so one pull counts
					// exactly one refresh.
					xlistview.stopRefresh(true);
				}

				@Override
				public void onLoadMore() {
					loaded++;
					// Likewise ends load-more at once after counting it.
					xlistview.stopLoadMore();
				}
			});
		}

		@Override
		public void threadInitData() {
		}

		@Override
		public void threadRefresh() {
		}

		@Override
		public void threadLoadMore() {
		}
	}

	public static class FormScreen extends ImageTitleActivity {
		PublishedLayout pubLayout;
		/**
		 * The photo paths delivered in the BimpDrr extra once bitmap loading finishes, compared
		 * against PhotoBimp.drr.
		 */
		List<String> finished;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			setContentView(frame);
			pubLayout = new PublishedLayout(this);
			frame.addView(pubLayout);
			init();
		}

		@Override
		public void init() {
			pubLayout.setSign(1);
			// Limits the layout to two photos.
			pubLayout.setMAX_PHOTO(2);
			pubLayout.setFinishListener(new FinishBitmapLoadingListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void finishLoading(Intent intent) {
					finished = (List<String>) intent.getSerializableExtra("BimpDrr");
				}
			});
		}

		@Override
		public void injectView() {
		}

		@Override
		public void setListener() {
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the layout's two photo request codes are forwarded; any other result stays with
			// the superclass.
			if (requestCode == pubLayout.TAKE_PICTURE || requestCode == pubLayout.TAKE_PHOTO) {
				pubLayout.handleActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * URLs freeze the server's address when first loaded, once per JVM, from what the app's own
	 * Application set: these screens run on it, pointed at the stand-in, like every later test's.
	 */
	@BeforeClass
	public static void standInAddressFirst() throws IOException {
		// Only starts the shared server; nothing else in this class calls it.
		StandInServer.shared();
	}

	/**
	 * Builds a touch at x=100; callers reuse one down time, so the down, moves and up form a
	 * single gesture.
	 */
	private static MotionEvent event(long down, int action, float y) {
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
	}

	@Test
	public void listScreenHasFrameAndPullsToRefreshAndLoadsMore() {
		ActivityController<ListScreen> controller = Robolectric.buildActivity(ListScreen.class).setup();
		ListScreen screen = controller.get();
		View deleteImageView = screen.findViewById(R.id.common_search_delete_imageview);
		assertNotNull(deleteImageView);
		assertEquals("列表", screen.getTitleTextView().getText().toString());
		assertTrue(BaseActivity.activityList.contains(screen));
		XListView list = (XListView) screen.findViewById(R.id.xlistview);
		// header row at position 0, three items, footer
		assertEquals(5, list.getCount());

		// The pull starts at y=10 and moves in 40 px steps to 600, fifteen moves, far enough to
		// pass the refresh threshold.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 10));
		for (int y = 40; y <= 600; y += 40) {
			list.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, y));
		}
		list.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 600));
		assertEquals(1, screen.refreshed);

		// The footer is the last position, 5 - 1 = 4; clicking it triggers load-more.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		assertEquals(1, screen.loaded);

		// search bar: typing shows the clear button and "搜索"
		screen.showSearchTitleView();
		screen.getSearchEditText().setText("abc");
		assertEquals(View.VISIBLE, deleteImageView.getVisibility());
		assertEquals("搜索", screen.getSearchTextView().getText().toString());
		deleteImageView.performClick();
		assertEquals("", screen.getSearchEditText().getText().toString());

		controller.destroy();
		// Destroying the screen removes it from BaseActivity's static activity list, which setup
		// had added it to.
		assertFalse(BaseActivity.activityList.contains(screen));
	}

	@Test
	public void editingScreenAsksBeforeLeaving() {
		ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
		// With the dialog flag on, the back tap asks first instead of finishing; the negative
		// button then lets the screen finish.
		screen.setDialog(true);
		screen.getBackLayout().performClick();
		assertFalse(screen.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.negativeButton).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void publishedLayoutTakesAPhotoWithTheCamera() throws Exception {
		// Registers the media-scan provider under the MediaStore authority, so the photo flow's
		// media-store calls reach it.
		Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
		// drr is static and outlives tests, so it is cleared before counting photos.
		PhotoBimp.drr.clear();
		FormScreen screen = Robolectric.buildActivity(FormScreen.class).setup().get();
		screen.pubLayout.startTakeThePhoto(0);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(chooser);
		// Item 0 of the chooser is the camera path; answerCamera then returns the camera's result
		// to the screen.
		shadowOf(chooser).clickOnItem(0);
		AppTest.answerCamera(screen);
		assertEquals(1, PhotoBimp.drr.size());
		assertTrue(new File(PhotoBimp.drr.get(0)).exists());
		assertEquals(PhotoBimp.drr, screen.finished);
		assertEquals(View.VISIBLE, screen.pubLayout.getVisibility());

		// delDate empties the shared photo list again.
		screen.pubLayout.delDate();
		assertEquals(0, PhotoBimp.drr.size());
	}
}
