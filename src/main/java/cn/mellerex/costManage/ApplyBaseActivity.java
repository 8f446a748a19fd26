package cn.mellerex.costManage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.BasePhotoActivity;
import cn.mellerex.common.library.activity.FTPResultReceiver;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.ftpupload.FTPItem;
import cn.mellerex.common.library.ftpupload.FTPList;
import cn.mellerex.common.library.ftpupload.FTPParameter;
import cn.mellerex.common.library.ftpupload.FTPService;
import cn.mellerex.common.library.utils.FileUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.AttachmentControl;
import cn.mellerex.costManage.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The older apply screens (cost, bill): the approver from the contact picker, camera photos and
 * picked attachments. The request carries picNum and attachNames; its answer names each file
 * ("fileId_name" in <photoNames> and <attachNames>, in the order sent), and the files then go by
 * FTP as the old forms' photos do, each followed by its notice (FTP_URL, SETFILEUP_URL); an
 * attachment goes under its file id and extension, its own name in the notice.
 */
public abstract class ApplyBaseActivity extends BasePhotoActivity {

	/**
	 * Request code for the contact picker. It must differ from every subclass's own request code,
	 * such as the 2014 used for the date picker, because every result passes through this
	 * onActivityResult.
	 */
	private static final int APPROVER_CODE = 2013;

	protected TextView tvApprover;
	protected String approverId = "";
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	protected AttachmentControl attachments;
	private ImageAdapter imageAdapter;
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private FTPResultReceiver ftpReceiver;
	/**
	 * The upload queue that sendFiles fills with one item per photo and attachment. The whole list
	 * goes to FTPService in one intent.
	 */
	private FTPList list = new FTPList();

	/** The approver, photo and attachment views of the layout set by onCreate. */
	protected void initApply() {
		tvApprover = (TextView) findViewById(R.id.tvApprover);
		tvApprover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("cn.mellerex.modularcontact");
				intent.putExtra("listType", 1);
				intent.putExtra("contactUserDtos", (Serializable) contactList);
				startActivityForResult(intent, APPROVER_CODE);
			}
		});
		findViewById(R.id.btnaddphoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The photo is written to the temp dir as "9_" plus the current millis plus
				// ".jpg", then moved into PicFileDir. A non-empty return is a message to show the
				// user.
				String msg = doCameraAction(Constant.PicTempFileDir, "9_" + new Date().getTime() + ".jpg", Constant.PicFileDir);
				if (msg != null && !msg.equals("")) {
					ToastUtils.showMsgShort(ApplyBaseActivity.this, msg);
				}
			}
		});
		attachments = (AttachmentControl) findViewById(R.id.attachment_layout);
		// Constant.photoList is static and shared between screens. It is cleared here and in
		// onDestroy so a new form never starts with another form's photos.
		Constant.photoList.clear();
		Gallery lvphoto = (Gallery) findViewById(R.id.lvphoto);
		// The adapter is given the same shared list, so notifyPhotoCaptured only has to refresh
		// it.
		imageAdapter = new ImageAdapter(this, Constant.photoList, lvphoto, "1", "9");
		lvphoto.setAdapter(imageAdapter);
		// The Handler is made on the thread running initApply, which is the UI thread when called
		// from onCreate. Upload results are therefore delivered there.
		ftpReceiver = new FTPResultReceiver(new Handler());
		ftpReceiver.setReceiver(this);
	}

	/** picNum: the photos taken. */
	protected int picNum() {
		return Constant.photoList.size();
	}

	/** attachNames: the picked files' names, comma-joined and encoded. */
	protected String attachNames() {
		// The names keep getFileList order, e.g. "/a/x.pdf" and "/b/y.doc" give "x.pdf,y.doc"
		// before encoding. sendFiles pairs the answer's attachNames with the files by this same
		// position.
		String names = "";
		for (String path : attachments.getFileList()) {
			names += (names.equals("") ? "" : ",") + new File(path).getName();
		}
		return StringUtils.encode(names);
	}

	/** The form is saved: the files its answer names go by FTP; with none the screen is done. */
	protected void sendFiles(String result) {
		String sid = LoginInfo.getSessionId(getApplicationContext());
		// One remote folder per day of sending, named in yyyy-MM-dd form from the device clock.
		String remoteFolder = "/snapshot/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/";
		List<String> names = names(result, "photoNames");
		// The answer's names are paired with photos by position. The bound on both sizes keeps a
		// shorter answer or list from indexing past either one.
		for (int i = 0; i < names.size() && i < Constant.photoList.size(); i++) {
			// 第一个"_"之前为文件ID，之后为文件名
			String[] ns = names.get(i).split("_", 2);
			// For example, "12_abc_d" splits into "12" and "abc_d". names() keeps only entries
			// containing "_", so ns[1] always exists. The photo is moved to its new name before
			// file.length() is read.
			File file = new File(Constant.PicFileDir + ns[1] + ".jpg");
			new File(Constant.photoList.get(i)).renameTo(file);
			// FTP_URL takes the file id, "9", the encoded name and the byte length, in that order.
			String url = String.format(Constant.FTP_URL, ns[0], "9", encodeName(file), file.length());
			list.getArrList().add(new FTPItem(remoteFolder, file.getPath(), url));
		}
		names = names(result, "attachNames");
		for (int i = 0; i < names.size() && i < attachments.getFileList().size(); i++) {
			File file = new File(attachments.getFileList().get(i));
			String fileId = names.get(i).split("_", 2)[0];
			// The FTP copy is named by the file id plus the last extension. For example, id "34"
			// with "report.v2.pdf" gives "34.pdf", and a name without a dot gives just "34".
			String name = file.getName();
			// FTP上的文件名为文件ID加扩展名，原文件名由通知带上
			File plain = new File(Constant.PicFileDir + fileId + (name.contains(".") ? name.substring(name.lastIndexOf(".")) : ""));
			try {
				// The picked file is copied, not moved, so the original stays in place. If it
				// cannot be opened, the item is still queued below.
				FileUtils.copy(new FileInputStream(file), plain);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The notice carries the session id and the source file's own name and length, not
			// those of the copy.
			String url = String.format(Constant.SETFILEUP_URL, sid, fileId, encodeName(file), file.length());
			list.getArrList().add(new FTPItem(remoteFolder, plain.getPath(), url));
		}
		// With nothing queued, no service is started and the screen ends at once as a success.
		if (list.getArrList().isEmpty()) {
			uploadFinish();
			return;
		}
		Intent intent = new Intent(this, FTPService.class);
		intent.putExtra("parcel", list);
		intent.putExtra("receiver", ftpReceiver);
		intent.putExtra("ftpParameter", new FTPParameter(Constant.FTPIP, Constant.FTPUser, Constant.FTPPassword));
		startService(intent);
		showDialog();
	}

	/** The names between <tag> and </tag>, comma-separated. */
	private static List<String> names(String result, String tag) {
		List<String> names = new ArrayList<String>();
		// Both the opening and closing tags must be present, otherwise the list is empty. The +2
		// skips the "<" and ">" around the tag.
		if (result != null && result.contains("<" + tag + ">") && result.contains("</" + tag + ">")) {
			for (String name : result.substring(result.indexOf("<" + tag + ">") + tag.length() + 2, result.indexOf("</" + tag + ">")).split(",")) {
				// For example, "<photoNames>12_a, 13_b,x</photoNames>" gives ["12_a", "13_b"].
				// Entries without "_" are dropped, which shifts the positions of the entries after
				// them.
				if (name.contains("_")) {
					names.add(name.trim());
				}
			}
		}
		return names;
	}

	/** The file's name for a URL: encoded, spaces as %20. */
	private static String encodeName(File file) {
		// Every "+" in the encoded name is turned into %20.
		return StringUtils.encode(file.getName()).replaceAll("\\+", "%20");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The attachment control sees every result first, whatever its request code.
		attachments.handleActivityResult(requestCode, resultCode, data);
		if (requestCode == APPROVER_CODE && resultCode == RESULT_OK && data != null) {
			// The picked list replaces the old one and is passed back to the picker as its
			// preselection the next time it opens.
			contactList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
			approverId = "";
			tvApprover.setText("");
			if (contactList != null) {
				// If several contacts come back, the last one becomes the approver.
				for (ContactUserDto obj : contactList) {
					approverId = obj.id + "";
					tvApprover.setText(obj.userRealName);
				}
				// Picking oneself clears the approver id and text, but contactList keeps the pick.
				if (approverId.equals(LoginInfo.getUserId(getApplicationContext()))) {
					approverId = "";
					tvApprover.setText("");
					ToastUtils.showMsgShort(this, "审批人不能选择自己，请重新选择");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static photo list is emptied so the next screen using it starts empty.
		getPhotoList().clear();
		bitmapList.clear();
	}

	@Override
	public List<String> getPhotoList() {
		return Constant.photoList;
	}

	@Override
	public List<Bitmap> getThumbnailsList() {
		return bitmapList;
	}

	@Override
	public void notifyPhotoCaptured() {
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		// the form is on the server either way, so a failed upload ends the screen too
		if (resultCode == FTPService.FTPCompletFailed) {
			// Other result codes are left to the base class.
			ToastUtils.showMsgShort(this, "信息上传成功，但文件上传失败");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void uploadFinish() {
		ToastUtils.showMsgShort(this, "提交数据成功");
		setResult(RESULT_OK);
		finish();
	}
}
