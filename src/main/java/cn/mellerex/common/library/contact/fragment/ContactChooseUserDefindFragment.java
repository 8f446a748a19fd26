/*
 * Lets the user pick custom contact groups and return them to the calling activity as a result.
 * onActivityCreated runs injectView, init and setListener in that order, so views exist before
 * listeners or the handler touch them. init fills a shared static map in ContactConstant from the
 * preselected list, then loads all groups on a worker thread. The worker sorts them and posts a
 * Message to a UI-thread Handler, which attaches the adapter and closes the loading dialog. Each
 * item tap toggles a group's isChecked flag and adds it to or removes it from that same static
 * map.
 */
package cn.mellerex.common.library.contact.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.contact.adapter.ContactChooseUserDefindGroupListAdapter;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.widget.LoadingDialog;

import java.io.Serializable;
import java.util.List;

/**
 * 选择自定义群组
 * 
 */
@SuppressLint("ValidFragment")
public class ContactChooseUserDefindFragment extends Fragment implements IBaseMethod
{
    private Logger logger = Logger.getLogger();
    private View mView;
    private IContactBiz biz;
    private ListView listView;
    private Button finishBtn;
    private RelativeLayout ry_hint;
    private ContactChooseUserDefindGroupListAdapter userdefindGroupAdapter;
    private ImageView close_hint;
    private Context context;
    private Handler handler;
    private LoadingDialog loadingDialog;
    /**
     * Written by the worker thread and read on the UI thread by the handler and the click
     * listener; it stays null until the load returns.
     */
    private List<ContactCustomGroupDto> contactCustomGroups;
    /**
     * Only entries whose isChecked is true are copied into the shared map; unchecked entries are
     * ignored.
     */
    private List<ContactCustomGroupDto> mCheckContactCustomGroupList;

    public ContactChooseUserDefindFragment()
    {

    }

    @SuppressLint("ValidFragment")
    public ContactChooseUserDefindFragment(FragmentActivity mActivity, List<ContactCustomGroupDto> checkContactCustomGroupList)
    {
        this.context = mActivity;
        // Only this constructor sets context and the preselected list. The no-arg one leaves
        // context null until init() takes it from the hosting activity after the system
        // re-creates the fragment.
        this.mCheckContactCustomGroupList = checkContactCustomGroupList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        logger.debug("onCreateView start");
        // Inflated with a null parent, so layout params on the layout's root element are not
        // applied from the container.
        mView = inflater.inflate(R.layout.contact_chooseuserdefind, null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView()
    {
        listView = (ListView)mView.findViewById(R.id.lv_userdefind);
        finishBtn = (Button)mView.findViewById(R.id.contact_department_check_finish_btn);
        ry_hint = (RelativeLayout)mView.findViewById(R.id.ry_hint);
        close_hint = (ImageView)mView.findViewById(R.id.iv_close_hint);

    }

    @Override
    public void setListener()
    {

        close_hint.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ry_hint.setVisibility(View.GONE);

            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // All three extras come from ContactConstant getters and are cast to Serializable,
                // so the stored lists must be serializable for the Intent to carry them.
                intent.putExtra("finalContactUserList", (Serializable)ContactConstant.getContactUserList());// 一个人
                intent.putExtra("finalContactGroupList", (Serializable)ContactConstant.getContactGroupList());// 一个整个部门或群组
                intent.putExtra("finalContactCustomGroupList",(Serializable) ContactConstant.getContactCustomGroupList());//自定义群组
                // getActivity() is non-null here because clicks only arrive while the fragment is
                // attached.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes contactCustomGroups directly, which matches the rows
                // because the adapter was built from this same list; rows exist only after a
                // non-empty load.
                ContactCustomGroupDto contactUserDto = contactCustomGroups.get(position);
                System.out.println("contactUserDto.isCheck=" + contactUserDto.isChecked);
                // The flag is flipped on the shared DTO object itself, so the adapter sees the new
                // state without copying.
                contactUserDto.isChecked = !(contactUserDto.isChecked);// 点一下选中，再点变成不选中
                if(contactUserDto.isChecked)
                {// 群组添加到MAP集合
                    // The map is keyed by id, so a group with an id already present replaces the
                    // earlier entry.
                    ContactConstant.contactCustomGroupDto.put(contactUserDto.id, contactUserDto);
                }
                else
                {
                    if(ContactConstant.contactCustomGroupDto.get(contactUserDto.id) != null)
                    {// 如果存在是勾起之后点掉所以要移除
                        ContactConstant.contactCustomGroupDto.remove(contactUserDto.id);
                    }
                }

                // The same list is passed back, and notifyDataSetChanged redraws the rows so the
                // check marks follow the toggled flags.
                userdefindGroupAdapter.setList(contactCustomGroups);
                userdefindGroupAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void init()
    {
        biz = new ContactImpl();
        if(context == null)
        {
            context = getActivity();
        }
        // The dialog is built from context, which the lines above make non-null even after
        // re-creation through the no-arg constructor.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setContent("正在加载...");
        // The handler must exist before threadInitData starts the worker, which posts to it. A
        // no-arg Handler binds to the looper of the thread that creates it, here the UI thread.
        initHandler();
        // Seeding the map before the load means preselected groups are already recorded when the
        // user starts toggling.
        setCheckContactCustomGroupToMap();
        threadInitData();

    }

    public void threadInitData()
    {
        loadingDialog.show();
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                // arg1 tags the request. what is preset to 1000 and replaced by the exception
                // status if the load throws, for example what=e.getStatus() with obj holding the
                // exception.
                msg.arg1 = 10001;
                try
                {
                    msg.what = 1000;
                    contactCustomGroups = biz.getContactCustomGroupDtos(context);
                    // Sorted by the updateTime field, with the flag passed as true, before the
                    // list reaches the UI thread.
                    CommonUtils.sortList(contactCustomGroups, "updateTime", true);
                }
                catch (CommonException e)
                {
                    e.printStackTrace();
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                handler.sendMessage(msg);

            }
        });
        thread.start();
    }

    private void initHandler()
    {
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.arg1)
                {
                    case 10001:
                    {
                        if(msg.what == 1000)
                        {
                            // A null or empty result leaves the ListView without an adapter, so
                            // nothing is shown and item clicks cannot happen.
                            if(contactCustomGroups != null && contactCustomGroups.size() > 0)
                            {
                                userdefindGroupAdapter = new ContactChooseUserDefindGroupListAdapter(context, contactCustomGroups);
                                listView.setAdapter(userdefindGroupAdapter);
                            }
                        }
                    }
                    break;
                }
                // This runs for every message, success included, and the dialog is dismissed
                // afterwards either way, so it never stays open after a load.
                CommonUtils.dealCommonException(getActivity(), msg, true);
                loadingDialog.dismiss();
            }
        };
    }

    /**
     * 首次进入通讯录页面，把选择到的自定义群组放到MAP集合中为后面保存做准备
     */
    private void setCheckContactCustomGroupToMap()
    {
        // A null or empty preselection leaves the map unchanged.
        if(mCheckContactCustomGroupList != null && mCheckContactCustomGroupList.size() > 0)
        {
            for (ContactCustomGroupDto conUserDto : mCheckContactCustomGroupList)
            {
                if(conUserDto.isChecked)
                {
                    ContactConstant.contactCustomGroupDto.put(conUserDto.id, conUserDto);
                }
            }
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
