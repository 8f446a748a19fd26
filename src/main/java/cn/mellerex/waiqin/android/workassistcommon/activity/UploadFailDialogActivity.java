/*
 * Shows a two-button dialog saying that sending a record failed, and lets the user jump to that
 * module's record list. It is started with the extras resourcesName and title. init, or
 * onNewIntent for a reused instance, turns them into the message. The positive button maps
 * resourcesName to one of seven list activities. Both buttons close the dialog, and the static
 * BaseActivity.activityList is read so a list that is already open is not stacked again.
 */
package cn.mellerex.waiqin.android.workassistcommon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.BaseActivity;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.dailyworkreport.activity.NewDailyWorkReportActivity;
import cn.mellerex.waiqin.android.modularleave.activity.LeaveRecordActivity;
import cn.mellerex.waiqin.android.modularnotice.activity.AlreadyNoticeActivity;
import cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordActivity;
import cn.mellerex.waiqin.android.modulartask.activity.TaskRecordActivity;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelRecordActivity;
import cn.mellerex.waiqin.android.modularvideo.activity.VideoRecordActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 反馈提醒
 * 
 */
@ContentView(R.layout.dialog_normal_layout)
public class UploadFailDialogActivity extends NoImageTitleActivity {

	@ViewInject(R.id.message)
	private TextView tv_message;

	@ViewInject(R.id.negativeButton)
	private Button negativeButton;

	@ViewInject(R.id.positiveButton)
	private Button positiveButton;

	/**
	 * Label of the module whose upload failed, read from the resourcesName extra. The positive
	 * button compares it with seven fixed labels, so it must be exactly the string the sender put
	 * in.
	 */
	private String resourcesName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.injectView();
		this.init();
		this.setListener();
	}

	public void injectView() {
		ViewUtils.inject(this);
	}

	@Override
	public void setListener() {

		// Each branch pairs one label with one list activity. A label outside the seven, or a null
		// one, opens nothing, and in every case the dialog then closes.
		positiveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if ("拍照反馈".equals(resourcesName)) {
					// activityList.size() - 2 is the activity just below this dialog. When that
					// activity is already the target list, the dialog only closes, so no second
					// copy is stacked. With fewer than two entries nothing lies below, so the
					// list is opened.
					if (BaseActivity.activityList.size() < 2 || !PhotoRecordActivity.class.getName().equals(
							BaseActivity.activityList.get(BaseActivity.activityList.size() - 2).getClass().getName())) {
						Intent intent = new Intent(UploadFailDialogActivity.this, PhotoRecordActivity.class);
						startActivity(intent);
					}
				} else if ("视频反馈".equals(resourcesName)) {
					if (BaseActivity.activityList.size() < 2 || !VideoRecordActivity.class.getName().equals(
							BaseActivity.activityList.get(BaseActivity.activityList.size() - 2).getClass().getName())) {
						Intent intent = new Intent(UploadFailDialogActivity.this, VideoRecordActivity.class);
						startActivity(intent);
					}
				} else if ("新建请假".equals(resourcesName)) {
					if (BaseActivity.activityList.size() < 2 || !LeaveRecordActivity.class.getName().equals(
							BaseActivity.activityList.get(BaseActivity.activityList.size() - 2).getClass().getName())) {
						Intent intent = new Intent(UploadFailDialogActivity.this, LeaveRecordActivity.class);
						startActivity(intent);
					}
				} else if ("新建出差".equals(resourcesName)) {
					if (BaseActivity.activityList.size() < 2 || !TravelRecordActivity.class.getName().equals(
							BaseActivity.activityList.get(BaseActivity.activityList.size() - 2).getClass().getName())) {
						Intent intent = new Intent(UploadFailDialogActivity.this, TravelRecordActivity.class);
						startActivity(intent);
					}
				} else if ("工作汇报".equals(resourcesName)) {
					if (BaseActivity.activityList.size() < 2 || !NewDailyWorkReportActivity.class.getName().equals(
							BaseActivity.activityList.get(BaseActivity.activityList.size() - 2).getClass().getName())) {
						Intent intent = new Intent(UploadFailDialogActivity.this, NewDailyWorkReportActivity.class);
						startActivity(intent);
					}
				} else if ("通知公告".equals(resourcesName)) {
					if (BaseActivity.activityList.size() < 2 || !AlreadyNoticeActivity.class.getName().equals(
							BaseActivity.activityList.get(BaseActivity.activityList.size() - 2).getClass().getName())) {
						Intent intent = new Intent(UploadFailDialogActivity.this, AlreadyNoticeActivity.class);
						startActivity(intent);
					}
				} else if ("新建任务".equals(resourcesName)) {
					if (BaseActivity.activityList.size() < 2 || !TaskRecordActivity.class.getName().equals(
							BaseActivity.activityList.get(BaseActivity.activityList.size() - 2).getClass().getName())) {
						Intent intent = new Intent(UploadFailDialogActivity.this, TaskRecordActivity.class);
						startActivity(intent);
					}
				}
				// Runs after whichever branch was taken, so the dialog never stays above the list
				// it has just opened.
				UploadFailDialogActivity.this.finish();
			}
		});

		// Ignoring only closes the dialog; nothing about the failed record is changed here.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UploadFailDialogActivity.this.finish();
			}
		});

	}

	/**
	 * Builds the message by appending title to the label, or a fixed not-sent suffix when title is
	 * null or empty. For example, resourcesName 拍照反馈 with no title gives 拍照反馈发送不成功. A missing
	 * resourcesName puts the text null in front, because of Java string concatenation.
	 */
	public void init() {
		resourcesName = getIntent().getStringExtra("resourcesName");
		String title = getIntent().getStringExtra("title");
		if (StringUtils.isNotEmpty(title)) {
			tv_message.setText(resourcesName + title);
		} else {
			tv_message.setText(resourcesName + "发送不成功");
		}
		// The button captions are set here in code, and onNewIntent does not set them again.
		negativeButton.setText("暂时忽略");
		positiveButton.setText("点击查看");
	}

	/**
	 * Handles a later failure delivered to this reused instance. It replaces resourcesName and the
	 * message the same way init does, so the positive button then follows the newest module.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resourcesName = intent.getStringExtra("resourcesName");
		String title = intent.getStringExtra("title");
		if (StringUtils.isNotEmpty(title)) {
			tv_message.setText(resourcesName + title);
		} else {
			tv_message.setText(resourcesName + "发送不成功");
		}
	}
}
