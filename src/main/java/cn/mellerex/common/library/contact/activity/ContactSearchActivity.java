/*
 * A contact search screen that filters a contact list loaded in the background and shows recent
 * picks as tappable name tags. onCreate finds the views, then init loads the contacts on a worker
 * thread, reads the saved history as JSON and lays out the tags, and only then are listeners
 * attached. The worker thread hands its result to a Handler, which rebuilds the list adapter;
 * typing filters that adapter, and a tap on a tag copies its name into the field. What a tapped
 * result does depends on the listType extra: open details, return a single contact, or toggle it
 * in the shared ContactConstant.contactMap.
 */
package cn.mellerex.common.library.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.adapter.ContactSearchUserListAdapter;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.widget.XListView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSearchActivity extends NoImageTitleActivity
{
    private ContactSearchUserListAdapter contactUserListAdapter;
    private EditText searchEditText;
    private ImageView deleteImageView;
    private TextView tv_search;
    private TextView tv_nocontact;
    private LinearLayout ly_history;
    private LinearLayout ly_history_list;
    private List<ContactUserDto> historyList = new ArrayList<ContactUserDto>();
    private XListView xListView;
    private LinearLayout backLayout;

    private IContactBiz biz;
    /**
     * Written by the loader thread and later replaced by the adapter's getClickList result in
     * filterListByStr; item clicks index into whatever list it holds at that moment.
     */
    private List<ContactUserDto> contactUserDtos;
    private List<ContactUserDto> checkContactUserList;// 从上一个界面传过来的打了钩的联系人人员列表
    HashMap<Integer, ContactUserDto> checkMap;
    private Context context;
    /**
     * Values matched against msg.arg1 in the handler, not msg.what, which carries the load status
     * instead.
     */
    private final int SEARCH_CONTACT_USER = 1010;
    private final int SEARCH_AUTO_COMPLETE_DATA = 1011;
    private int mListType;// 0：查看联系人详情，1：单选并返回结果，2、3：多选

    private int HISTORY_FONT_SIZE = 14;// 单个字符宽度（dip）
    private int HISTORY_PADDING_PX = 15;// 标签之间的间距（px）

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_search_list);
        // Views must be found before init and setListener run, since both use the fields filled
        // here.
        injectView();
        init();
        setListener();
    }

    @Override
    public void init()
    {
        super.setTitle("查询");
        context = this;
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(false);
        biz = new ContactImpl();
        // Must come before setCheckContactUsersToContactMap, which reads the list this method
        // fills.
        initIntent();
        // 将上一个界面传过来的联系人选择结果全部放入全局变量contactMap中
        setCheckContactUsersToContactMap();

        // 弹出软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(searchEditText.getWindowToken(), 0);
        // Returns at once; the contacts reach the screen later through the handler, so the list
        // may still be empty when the user starts typing.
        threadLoadContactUserData();
        // 读取搜索历史
        String menuJson = LoginInfo.getContactSearchHistory(context);
        // With no saved history the list stays the empty ArrayList from its field, and
        // customizeView then adds one empty row.
        if (StringUtils.isNotEmpty(menuJson))
        {
            Type type = new TypeToken<List<ContactUserDto>>()
            {}.getType();
            historyList = JsonUtils.getListFromJson(menuJson, type);
        }
        customizeView();
    }

    private void initIntent()
    {
        Intent intent = getIntent();
        // Without the extra the screen falls back to type 0, opening contact details.
        mListType = intent.getIntExtra("listType", 0);
        // May be null; setCheckContactUsersToContactMap checks for that.
        checkContactUserList = (List<ContactUserDto>) intent.getSerializableExtra("checkContactUserList");
    }

    @Override
    public void injectView()
    {
        deleteImageView = (ImageView) findViewById(R.id.contact_search_delete_imageview);
        searchEditText = (EditText) findViewById(R.id.contact_search_auto_textview);
        tv_search = (TextView) findViewById(R.id.tv_search);
        xListView = (XListView) findViewById(R.id.contact_search_xlistview);
        backLayout = (LinearLayout) findViewById(R.id.common_back_linearlayout);
        tv_nocontact = (TextView) findViewById(R.id.tv_nocontact);
        ly_history = (LinearLayout) findViewById(R.id.ly_history);
        ly_history_list = (LinearLayout) findViewById(R.id.ly_history_list);
    }

    @Override
    public void setListener()
    {
        deleteImageView.setOnClickListener(new View.OnClickListener()
        {// 编辑框中内容删除事件
                @Override
                public void onClick(View v)
                {
                    searchEditText.setText("");
                }
            });

        // Every edit hides the history and the no-contact text first, so each branch below only
        // has to show what applies.
        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable str)
            {
                ly_history.setVisibility(View.GONE);
                tv_nocontact.setVisibility(View.GONE);
                String text = str.toString();
                // The label of tv_search doubles as state: "搜索" while there is text and "取消" when
                // empty, and its click handler branches on that label.
                if (StringUtils.isNotEmpty(text))
                {
                    filterListByStr(str.toString());
                    tv_search.setText("搜索");
                }
                else
                {
                    // An empty field does not pass "" to the filter but this fixed string, and the
                    // history panel is shown again.
                    filterListByStr("*@$%&^*(~*");

                    tv_search.setText("取消");
                    ly_history.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Both branches hide the keyboard; only the "取消" branch leaves the screen.
                if (tv_search.getText().toString().equals("搜索"))
                {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyWord = searchEditText.getText().toString();
                    filterListByStr(keyWord);
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    finish();
                }
            }
        });

        // 选中某个通讯录用户
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click position is one ahead of the index in contactUserDtos, so position 1
                // maps to the first entry.
                ContactUserDto contactUserDto = contactUserDtos.get(position - 1);

                if (mListType == 0)
                {
                    Intent intent = new Intent(context, ContactDetailActivity.class);
                    intent.putExtra("contactUserDto", contactUserDto);
                    startActivity(intent);

                }
                else if (mListType == 1)
                {

                    // For single choice the contact always ends up checked, never unchecked.
                    if (!contactUserDto.isCheck)
                    {// 未选中变为选中
                        contactUserDto.isCheck = contactUserDto.isCheck ? false : true;
                    }

                    // Clearing first keeps only this one contact in the shared map, so a
                    // single-choice result never carries an earlier pick.
                    ContactConstant.contactMap.clear();
                    ContactConstant.contactMap.put(contactUserDto.id, contactUserDto);
                    contactUserListAdapter.notifyDataSetChanged();

                    // Moves the pick to the front of the history; contains and remove rely on
                    // ContactUserDto.equals to find an earlier entry.
                    if (historyList.contains(contactUserDto))
                        historyList.remove(contactUserDto);
                    historyList.add(0, contactUserDto);
                    // Caps the history at 30: with 30 saved entries plus this one, the 31st, the
                    // oldest, is dropped.
                    if (historyList.size() > 30)
                        historyList.remove(historyList.size() - 1);
                    String menuListJson = JsonUtils.getJsonFromList(historyList, ContactUserDto.class, new TypeToken<List<ContactUserDto>>()
                    {}.getType());
                    // Saved as JSON under "contactSearchHistory" so the next init can rebuild the
                    // tags from it.
                    LoginInfo.setValue(context, "contactSearchHistory", menuListJson);

                    Intent intent = new Intent();
                    intent.putExtra("CONTACTUSERDTO", contactUserDto);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else if (mListType == 2 || mListType == 3)
                {

                    // 将点击的联系人的check属性取反
                    contactUserDto.isCheck = contactUserDto.isCheck ? false : true;

                    // 联系人选择状态改变为选中 ，将点击的联系人放入缓存
                    if (contactUserDto.isCheck)
                    {
                        // The map is keyed by id, so picking the same contact twice keeps one
                        // entry.
                        ContactConstant.contactMap.put(contactUserDto.id, contactUserDto);
                    }
                    else
                    { // 将该联系人在缓存中删除

                        if (ContactConstant.contactMap.get(contactUserDto.id) != null)
                        {
                            ContactConstant.contactMap.remove(contactUserDto.id);
                        }
                    }
                    contactUserListAdapter.notifyDataSetChanged();

                    // Sends this action so any registered receiver can redraw its own check marks
                    // after the change.
                    Intent intent = new Intent("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast");
                    context.sendBroadcast(intent);

                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ContactSearchActivity.this, ContactActivity.class);
                // The intent built above is not started; the screen just finishes and hides the
                // keyboard.
                finish();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        });

    }

    public void filterListByStr(String str)
    {
        // The adapter is built lazily from the list held now; the handler resets it to null to
        // force a rebuild once the load arrives.
        if (contactUserListAdapter == null)
        {
            contactUserListAdapter = new ContactSearchUserListAdapter(context, contactUserDtos, mListType, handler);
            xListView.setAdapter(contactUserListAdapter);
        }

        if (contactUserListAdapter != null)
        {
            // Items clicked later are looked up in this list, which keeps clicks aligned with what
            // the adapter holds.
            contactUserDtos = contactUserListAdapter.getClickList();
            Log.d("Search", "the search key = " + str);
            // Filter.filter runs asynchronously, so the visible rows can update after this method
            // returns.
            contactUserListAdapter.getFilter().filter(str);
            contactUserListAdapter.notifyDataSetChanged();
        }
    }

    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            // arg1 picks the case; msg.what is a status code set by the sender.
            switch (msg.arg1)
            {
            case SEARCH_CONTACT_USER:
            {
                // 1000 is what the loader thread sets before calling the biz layer; on
                // CommonException what holds the exception's status, so a failed load changes
                // nothing here.
                if (msg.what == 1000)
                {
                    // An adapter built while the load was running holds the unloaded list, so it
                    // is rebuilt with the loaded contacts and the current text is filtered again.
                    if (contactUserListAdapter != null && msg.obj != null)
                    {
                        contactUserDtos = (List<ContactUserDto>) msg.obj;
                        contactUserListAdapter = null;
                        String text = searchEditText.getText().toString();
                        filterListByStr(StringUtils.isNotEmpty(text) ? text : "*@$%&^*(~*");
                    }
                }
            }
                break;
            // The no-contact hint is shown only while the field has text, so it does not cover the
            // history panel of an empty search.
            case SEARCH_AUTO_COMPLETE_DATA:
                if (StringUtils.isNotEmpty(searchEditText.getText().toString()))
                {
                    tv_nocontact.setVisibility(View.VISIBLE);
                    ly_history.setVisibility(View.GONE);
                }
                break;
            // Finishes with RESULT_OK and an empty intent; callers must read the picks from
            // ContactConstant.contactMap rather than from extras.
            case 2003:// 联系人-----选中联系人返回
            {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
                break;

            }

        };
    };

    /**
     * 加载联系人用户数据
     */
    public void threadLoadContactUserData()
    {
        new Thread(new Runnable()
            {
                public void run()
                {
                    // arg1 stays SEARCH_CONTACT_USER whether the load succeeds or throws, so the
                    // handler always lands in the same case.
                    Message msg = new Message();
                    msg.arg1 = SEARCH_CONTACT_USER;

                    try
                    {
                        msg.what = 1000;
                        // Sign 1 loads everyone and sign 2 only the current user's group; any
                        // other value leaves contactUserDtos as it was and sends that.
                        if (ContactConstant.CONTACT_AUTHORITY_SIGN == 1)
                        {// 加载全部同事
                            contactUserDtos = biz.getContactUserDtos(context, "0", "");
                        }
                        else if (ContactConstant.CONTACT_AUTHORITY_SIGN == 2)
                        {// 只加载当前用户所在组的同事
                            ContactUserDto currentContactUserDto = biz.findContactUser(LoginInfo.getUserId(context), context);
                            contactUserDtos = biz.findContactUserByGroupId(context, currentContactUserDto.orgGroupId);
                        }
                        // On the success path obj is the loaded list, which the handler casts back
                        // to List<ContactUserDto>.
                        msg.obj = contactUserDtos;
                    }
                    catch (CommonException e)
                    {
                        msg.what = e.getStatus();
                        msg.obj = e;
                    }

                    handler.sendMessage(msg);
                }
            }).start();
    }

    /**
     * 将上一个界面传过来的联系人选择结果全部放入全局变量contactMap中
     */
    private void setCheckContactUsersToContactMap()
    {
        // Only entries with isCheck set are copied; unchecked ones from the caller are ignored.
        if (checkContactUserList != null && checkContactUserList.size() > 0)
        {
            for (ContactUserDto conUserDto : checkContactUserList)
            {
                if (conUserDto.isCheck)
                    ContactConstant.contactMap.put(conUserDto.id, conUserDto);
            }
        }
    }

    /**
     * 按屏幕宽度将搜索历史排成多行标签
     */
    protected void customizeView()
    {

        // Clears earlier rows so that calling this again does not add the tags twice.
        ly_history_list.removeAllViews();
        boolean IsLast = false;
        int i = 0;
        // 获取屏幕信息
        WindowManager manager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int displayWidth = outMetrics.widthPixels;
        // The usable row width is the screen width less 12 dip.
        displayWidth -= ActivityUtils.dip2px(this, 12);

        // Each pass builds one row; i is declared outside the loop so the next row starts where
        // the last one stopped.
        while (!IsLast)
        {
            final LinearLayout rowLinear = new LinearLayout(context);
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rowLinear.setLayoutParams(Params);
            rowLinear.setOrientation(LinearLayout.HORIZONTAL);
            rowLinear.setPadding(10, 10, 10, 10);
            int currentWidth = 0;
            final List<TextView> tv_list = new ArrayList<TextView>();

            final int[] tv_weight = new int[20];
            for (; i < historyList.size(); i++)
            {

                TextView textCell = new TextView(context);
                LinearLayout.LayoutParams Params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textCell.setLayoutParams(Params1);
                textCell.setBackgroundResource(R.drawable.tuoyuanxing);
                textCell.setSingleLine(true);
                textCell.setTextSize(16);
                textCell.setTextColor(getResources().getColor(R.color.duanhei));
                textCell.setPadding(20, 20, 20, 20);
                textCell.setRight(20);
                ContactUserDto sDto = historyList.get(i);
                final String text = sDto.userRealName;
                // Empty names get no tag but still advance i.
                if (!text.equals(""))
                {
                    final String textnext;
                    // The next name's width is checked before it is added, so a row breaks before
                    // a tag that would not fit.
                    if ((i + 1) < historyList.size())
                        textnext = historyList.get(i + 1).userRealName;
                    else
                        textnext = "";
                    textCell.setText(text);
                    textCell.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            searchEditText.setText(text);
                            int Len = searchEditText.getEditableText().toString().length();
                            searchEditText.setSelection(Len);
                        }
                    });

                    int padding = ActivityUtils.dip2px(this, 12);
                    // 单个字符的宽度
                    int unit = ActivityUtils.dip2px(this, HISTORY_FONT_SIZE);
                    // Width is estimated as characters times one unit: if unit came out as 42 px,
                    // a three-character name gives 126, and the row grows by the 12-dip padding,
                    // 15 px and 126.
                    int fontSize = (unit) * text.length();
                    int fontSizeNext = (unit) * textnext.length();
                    currentWidth = currentWidth + padding + HISTORY_PADDING_PX + fontSize;
                    tv_list.add(textCell);
                    tv_weight[tv_list.size() - 1] = fontSize;
                    // With 700 px usable, a row at 650 px followed by a two-character name at 42
                    // px per character (84) gives 734 > 700, so the row ends here.
                    if (currentWidth + fontSizeNext > displayWidth)
                    {
                        // Breaking skips the for loop's increment, so i is moved past the tag just
                        // placed; otherwise the next row would repeat it.
                        i++;
                        break;
                    }
                }
            }

            for (int j = 0; j < tv_list.size(); j++)
            {
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

                // The last tag in a row gets no right margin, so the 15 px spacing only falls
                // between tags.
                if (j == tv_list.size() - 1)
                {
                    layoutparams.setMargins(0, 0, 0, 0);
                }
                else
                {
                    layoutparams.setMargins(0, 0, HISTORY_PADDING_PX, 0);
                }

                rowLinear.addView(tv_list.get(j), layoutparams);
            }

            ly_history_list.addView(rowLinear);

            // Stops once every history entry has been placed; with an empty history this holds
            // after the first pass.
            if (i == historyList.size())
            {
                IsLast = true;
            }
        }
    }

    @Override
    protected void onPause()
    {
        // Umeng analytics are told of each pause and resume under the activity's class name.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }

}
