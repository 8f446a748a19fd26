/*
 * Edits the filter for the photo record list: one or more followers, a theme type and a start/end
 * date range. The filter arrives as a VisitRecordFilterDto in the "visitRecord" extra and is
 * returned under the same key with RESULT_OK. initData copies a DTO into member strings and
 * labels; each label click opens a picker with startActivityForResult, and onActivityResult
 * updates the matching member and label. setData builds a new DTO from the members. Followers are
 * kept as comma-joined id and name strings, and are turned back into a checked contact list that
 * is handed to the contact picker.
 */
package cn.mellerex.waiqin.android.modularphoto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.cloudins.wedjat.UmsAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 筛选
 */
public class PhotoRecordFilterActivity extends ImageTitleActivity implements View.OnClickListener{
	@ViewInject(R.id.tv_content_follow)
	private TextView tv_content_follow;      //跟随人
	@ViewInject(R.id.tv_type_title)
    private TextView tv_type_title;          //类别标题 
	@ViewInject(R.id.tv_type_content)
	private TextView tv_type_content;        //类别（主题）
	@ViewInject(R.id.btn_reset)
	private Button btn_reset;
	@ViewInject(R.id.btn_sure) 
	private Button btn_sure;
	@ViewInject(R.id.tv_createdate_content)
	private TextView tv_createdate_content;
	@ViewInject(R.id.tv_enddate_content)
	private TextView tv_enddate_content;
	@ViewInject(R.id.scrollview_in_filter)
	private ScrollView scrollview;
	private String createDate;
	private String endDate;
	private String hasBranch;
	
	/**
	 * Contacts handed to the contact picker as already selected; rebuilt from followId and
	 * followName by initFollowList and replaced by the picker's result.
	 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();//选中跟随人列表
	/**
	 * Comma-joined ids matched by position with followName, for example "12,34" with "A,B".
	 */
	private String followId; //跟随人ID
	private String followName;//跟随人名字
	private String typeId;     //类别（主题）Id
	private String typeName;    //类别（主题）名字
	
	private Context mContext;
	
	/**
	 * Request codes let onActivityResult tell which picker answered.
	 */
	private final int CHANGE_FOLLOW = 0X1001;//改变选择了的跟随人
	private final int CHANGE_TYPE = 0X1003;//改变了类别（主题）
	private final int CHANGE_CREATEDATE = 0X1004;
	private final int CHANGE_ENDDATE = 0X1005;
	/**
	 * The theme picker reports success with this result code instead of RESULT_OK.
	 */
	private final int FLAG_THEME_ACTIVITY_SKIP = 10000;//主题选择
	
	private VisitRecordFilterDto visitRecordFilterDto;
	private String titleString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentLayout(R.layout.modular_photo_record_filter);
		injectView();
		init();
		setListener();
	}
	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}
	@Override
	public void init() {
		setTitle("筛选");
		hasBranch = LoginInfo.getCurrentContactUser(getApplicationContext());
		visitRecordFilterDto = (VisitRecordFilterDto)getIntent().getSerializableExtra("visitRecord");
		// A missing extra becomes an empty DTO, so initData can always read from it.
		if(visitRecordFilterDto==null){
			visitRecordFilterDto = new VisitRecordFilterDto();
		}
		initData(visitRecordFilterDto);
	}
	@Override
	public void setListener() {
		tv_content_follow.setOnClickListener(this);
		tv_type_content.setOnClickListener(this);
		tv_createdate_content.setOnClickListener(this);
		tv_enddate_content.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.btn_reset:
				reset();
				break;
			case R.id.btn_sure: {
				//完成后回传值到上一层布局
				Intent intent = new Intent();
				// The returned DTO is built fresh from the member fields, so it holds only loaded
				// values or values confirmed in a picker.
				intent.putExtra("visitRecord", setData());
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			}
			case R.id.tv_content_follow://跟随人
				Intent followIntent = new Intent();
				followIntent.setAction("cn.mellerex.modularcontact");
				followIntent.putExtra("contactUserDtos", (Serializable) contactList);
				followIntent.putExtra("listType", 4);
				followIntent.putExtra("contact_authority_sign", 2);
				ContactConstant.contactMap.clear();
				Log.e("tv_content_follow", "contactList.size = " + contactList.size());
				startActivityForResult(followIntent, CHANGE_FOLLOW);
				break;
			case R.id.tv_type_content://类别（主题）
				Intent typeintent = new Intent(mContext, ThemeLayoutActivity.class);
				// Passes on the "photo_theme" extra this activity itself received.
				typeintent.putExtra("photo_theme", getIntent().getSerializableExtra("photo_theme"));
				startActivityForResult(typeintent, CHANGE_TYPE);
				break;
			case R.id.tv_createdate_content:
				Intent createIntent = new Intent(mContext,CalendarActivity.class);
				//如果已经选了结束日期，就把结束日期传到日历界面
				if (StringUtils.isNotEmpty( tv_enddate_content.getText().toString())) {
					createIntent.putExtra("ENDDATE", tv_enddate_content.getText().toString());
				}
				startActivityForResult(createIntent, CHANGE_CREATEDATE);
				break;
			case R.id.tv_enddate_content:
				// An end date can be picked only after a start date, which is passed to the
				// calendar as "CREATEDATE".
				if (StringUtils.isNotEmpty(tv_createdate_content.getText().toString())) {
					Intent intent = new Intent(mContext,CalendarActivity.class);
					intent.putExtra("CREATEDATE", tv_createdate_content.getText().toString());
					startActivityForResult(intent, CHANGE_ENDDATE);;
				}else {
					ToastUtils.showMsgShort(mContext, "请先选择开始时间");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 重置
	 */
	private void reset() {
		// Clears every condition in the form only; the caller sees the change only after the user
		// taps the confirm button.
		visitRecordFilterDto = new VisitRecordFilterDto();
		initData(visitRecordFilterDto);
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData(VisitRecordFilterDto recordFilterDto) {
		//重置完后，会初始化一个新的DTO，所以在此再为成员变量赋值，以保证记下照片管理界面筛选条件
		followId = recordFilterDto.getFollowId(); 
		followName = recordFilterDto.getFollowName();
		typeId = recordFilterDto.getTypeId();
		typeName = recordFilterDto.getTypeName();
		createDate = recordFilterDto.getCreateDate();
		endDate = recordFilterDto.getEndDate();
		
		tv_content_follow.setText(followName);
		tv_type_content.setText(typeName);
		tv_createdate_content.setText(createDate);
		tv_enddate_content.setText(endDate);
		// The title prefix is re-read from the intent on each call, so a reset keeps the custom
		// "…主题：" label.
		titleString=getIntent().getStringExtra("titleString");
		if(StringUtils.isNotEmpty(titleString)){
			tv_type_title.setText(titleString+"主题：");
		}
		initFollowList(followId, followName);
	}
	
	
	/**
	 * 处理选中跟随人列表
	 * 
	 * @param followId
	 * @param followName
	 */
	private void initFollowList(String followId, String followName) {
		contactList.clear();
		if (!StringUtils.isEmpty(followId)) {
			// ids and names are paired by index: "12,34" and "A,B" give checked contacts (12, A)
			// and (34, B).
			String[] fids = followId.split(",");
			String[] fnames = followName.split(",");
			for (int i = 0; i < fids.length; i++) {
				ContactUserDto contactUserDto = new ContactUserDto();
				contactUserDto.id = Integer.parseInt(fids[i]);
				contactUserDto.userRealName = fnames[i];
				contactUserDto.isCheck = true;
				contactList.add(contactUserDto);
			}
		}
	}
	
	/**
	 * 最后处理用户输入的过滤信息并且保持
	 */
	private VisitRecordFilterDto setData() {
		VisitRecordFilterDto vrfDto=new VisitRecordFilterDto();
		//添加跟进人ID
		vrfDto.setFollowId(followId);
		vrfDto.setFollowName(followName);
		//添加主题类别ID
		vrfDto.setTypeId(typeId);
		vrfDto.setTypeName(typeName);
		//时间区间
		vrfDto.setCreateDate(createDate);
		vrfDto.setEndDate(endDate);
		return vrfDto;
	}
	 
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case CHANGE_FOLLOW:
				if (data != null && resultCode == RESULT_OK) {
					List<ContactUserDto> finalContactUserList = (List) data.getSerializableExtra("finalContactUserList");
					// A null or empty selection falls through to the else branch, which clears the
					// followers; a cancelled picker or missing data leaves them unchanged.
					if (finalContactUserList != null && finalContactUserList.size() != 0) {
						contactList.clear();
						// contactList now refers to the list object returned by the picker.
						contactList = finalContactUserList;
						followName = "";
						followId = "";
						// Builds the joined strings with a trailing comma: contacts (12, A) and
						// (34, B) give "A,B," and "12,34,", which the next lines trim to "A,B" and
						// "12,34".
						for (int i = 0; i < finalContactUserList.size(); i++) {
							ContactUserDto conUserDto = finalContactUserList.get(i);
							//拿到了所有选中的列表成员
							System.out.println("姓名：" + conUserDto.userRealName);
							followName += (conUserDto.userRealName + ",");
							followId += (conUserDto.id + ",");
						}
						// Removes the final character, the trailing comma, but only when the last
						// comma sits past index 0.
						if (followName != null && followName.lastIndexOf(",") > 0) {
							followName = followName.substring(0, followName.length() - 1);
						}
						if (followId != null && followId.lastIndexOf(",") > 0) {
							followId = followId.substring(0, followId.length() - 1);
						}
						if (followName != null && !followName.equals("")) {
							tv_content_follow.setText(followName);
						}
						break;
					} else {
						// An empty selection clears the followers and their label.
						contactList.clear();
						followName = "";
						followId = "";
						tv_content_follow.setText("");
					}
				} break;
			case CHANGE_TYPE:
				if (data != null && resultCode == FLAG_THEME_ACTIVITY_SKIP) {
					String parentTitle = data.getStringExtra("parentTitle");
					// A missing id is stored as "0".
					typeId = "" + data.getLongExtra("themeTitleId", 0);
					String themeTitle = data.getStringExtra("themeTitle");
					// With a parent title the name becomes "parent/theme", for example
					// "Store/Shelf"; otherwise only the theme title is shown.
					if(parentTitle!=null && !parentTitle.equals("") ){
						typeName = parentTitle+"/"+themeTitle;
					}else{
						typeName = themeTitle;
					}
					tv_type_content.setText(typeName);
					break;
				}
				break;
			
			case CHANGE_CREATEDATE:
				//只处理确定返回的结果
				if (data != null && resultCode==RESULT_OK) {
					// Both calendar requests return the chosen day in the "DATE" extra.
					createDate = data.getStringExtra("DATE");
					tv_createdate_content.setText(createDate);
				}
				
				break;
			case CHANGE_ENDDATE:
				//只处理确定返回的结果
				if (data != null && resultCode==RESULT_OK) {
					endDate = data.getStringExtra("DATE");
					tv_enddate_content.setText(endDate);
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this,this.getClass().getName());
		super.onPause();
		UmsAgent.onPause(this);
		
	}
	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this,this.getClass().getName());
		super.onResume();
		UmsAgent.onResume(this);
		
	}
}
