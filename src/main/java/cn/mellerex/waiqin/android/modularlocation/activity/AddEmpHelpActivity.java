/*
 * A help page, built as a Fragment, that shows a one-page ViewPager with an animated button for
 * adding employees. Android calls onCreate, onCreateView and onActivityCreated in that order. The
 * last one runs injectView, init and setListener in sequence, since each uses a view the one
 * before it found. A tap logs an analytics event and, if the login flag allows, starts the contact
 * picker with request code 2. A successful pick sends a broadcast and passes the chosen users to
 * the two IEmp targets given through setEmpLocation.
 */
package cn.mellerex.waiqin.android.modularlocation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularlocation.dto.IEmp;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 添加员工帮助页
 */
@SuppressLint("ValidFragment")
public class AddEmpHelpActivity extends Fragment implements IEmp{

    private ViewPager help_pager;
    private View mView;
    private RelativeLayout btn_addemp;
    private MyPagerAdapter mPagerAdapter;
    private Context mContext;
    private IEmp mEmpLocation;
    private IEmp mEmpTrajectory;
    /**
     * Backs MyPagerAdapter. It is filled in init before the adapter is set.
     */
    private List<View> mListViews;

    /**
     * Takes the host activity as context through a non-default constructor, which is why
     * ValidFragment is suppressed. A system recreation through the no-arg path takes
     * mContext from the host activity in onCreate.
     */
    public AddEmpHelpActivity() {
    }

    public AddEmpHelpActivity(FragmentActivity mActivity) {
    	
    	mContext = mActivity;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// On the no-arg path the context comes from the host activity, which is attached by the
		// time onCreate runs.
		if (mContext == null) {
			mContext = getActivity();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mView is kept so injectView can find help_pager in it later.
		mView = inflater.inflate(R.layout.modular_location_addemp_helpmain, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
        injectView();
        init();
        setListener();
	}
	
	@Override
	public void injectView() {

	    help_pager = (ViewPager) mView.findViewById(R.id.help_pager);
	}

	@Override
	public void init() {
		
    	mListViews = new ArrayList<View>();
        // Only one page is added, so getCount returns 1.
        View layoutHelp4 = getActivity().getLayoutInflater().inflate(R.layout.modular_location_addemp_help_page, null);
        mListViews.add(layoutHelp4);

        mPagerAdapter = new MyPagerAdapter();
        help_pager.setAdapter(mPagerAdapter);
        
        btn_addemp = (RelativeLayout) layoutHelp4.findViewById(R.id.btn_addemp);
    	ImageView iv_addemp = (ImageView) layoutHelp4.findViewById(R.id.iv_addemp);
    	// The image background must be an AnimationDrawable, or the cast throws. start() plays its
    	// frames.
    	AnimationDrawable ad = (AnimationDrawable) iv_addemp.getBackground();
    	ad.start();
	}

	@Override
	public void setListener() {
		
		btn_addemp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

            	MobclickAgent.onEvent(mContext, "emplocation_add_contact_btn", "员工位置—添加员工按钮");

				// The picker opens only when the stored login value is the string "true". Any
				// other value shows a toast instead.
				if(LoginInfo.getLoginInfo(mContext, "current_contactUser").equals("true")){
				
	            	// An empty list is passed under contactUserDtos, so the picker starts with no
	            	// one selected.
	            	List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	            	
	            	Intent intent = new Intent();
	            	intent.setAction("cn.mellerex.modularcontact");
	            	intent.putExtra("contactUserDtos", (Serializable) contactList);
	            	intent.putExtra("listType", 4);
	        		intent.putExtra("contact_authority_sign", 2);
	        		// The shared static contactMap is cleared before the picker launches.
	        		ContactConstant.contactMap.clear();
	                // Request code 2 is what onActivityResult matches on.
	                startActivityForResult(intent, 2);
				}
				else{
					ToastUtils.showMsgShort(mContext, "没有可以查看的下属，请联系管理员");
				}
			}
		});
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    	// Only request 2 with RESULT_OK is handled. A cancelled pick changes nothing.
    	if(requestCode == 2){
    		
    		if(resultCode == getActivity().RESULT_OK){
    			
    			@SuppressWarnings("unchecked")
				final List<ContactUserDto> finalContactUserList = (List<ContactUserDto>)data.getSerializableExtra("finalContactUserList");
    			// The broadcast is sent before the picked users are passed on to the targets.
    			Intent intents = new Intent("location_help.action");
    			getActivity().sendBroadcast(intents);    			
    			deleteEmp(finalContactUserList);
    		}
    	}
    }	
	
	@Override
	public void onPause() {

    	// The class name is used as the page name for pause and resume analytics.
    	UmengAnalyticsUtils.onPauseActivityAnalytics(mContext, this.getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		
    	UmengAnalyticsUtils.onResumeActivityAnalytics(mContext, this.getClass().getName());
		super.onResume();
	}
	
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, since instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            ((ViewPager) collection).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView(mListViews.get(position));
        }
    }
    
    /**
     * This must be called before a pick result arrives. deleteEmp calls both targets without
     * checking for null.
     */
    public void setEmpLocation(IEmp empLocation, IEmp empTrajectory){
    	
    	mEmpLocation = empLocation;
    	mEmpTrajectory = empTrajectory;
    }

	@Override
	public void deleteEmp(List<ContactUserDto> finalContactUserList) {

		// The same list goes to the location target first, then to the trajectory target.
		mEmpLocation.deleteEmp(finalContactUserList);
		mEmpTrajectory.deleteEmp(finalContactUserList);
	}
}
