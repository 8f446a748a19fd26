/*
 * Shows one customer's contacts, passed in as a serialized list in the launching intent, as cards
 * with up to five dialable phone rows each. Every load sets the busy flag sign, then getData
 * copies customerContacterList into dataLists on a worker thread and posts a message whose arg1
 * names the operation (10001 initial load, 10002 load more, 10003 refresh). The inherited handler
 * copies or appends dataLists into dataListAll, which backs the adapter, and clears sign. Edits
 * and additions return through onActivityResult, which rewrites customerContacterList and reloads.
 * Once anything changed, leaving by the back key or the back image reports RESULT_OK to the
 * caller.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DebugPrintUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularcustomer.dto.ContentsDto;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 客户联系人列表界面
 */
public class CustomerContactRecordActivity extends XListViewActivity {

    /**
     * Tag passed to the debug printer when the received customer id is logged.
     */
    public static final String LOG_TAG = CustomerContactRecordActivity.class.getSimpleName();

    private Context mContext;
    // 操作布局
    private TextView titleText;
    /**
     * Add-contact button taken from the base title bar; init assigns it and setListener attaches
     * its click handler, so init must run first.
     */
    private ImageView rightImageView;
    private LinearLayout backLayout;
    //获取客户编辑权限
    private String cusEditEnable;

    /**
     * Stays empty when the intent has no extras bundle; it is forwarded unchanged to every add or
     * detail screen.
     */
    private String customerId = "";      // 客户ID
    /**
     * Source of truth for the list; onActivityResult edits it in place and each load copies it
     * again. It stays null when the intent has no extras bundle.
     */
    private List<ContentsDto> customerContacterList;    // 客户联系人集合
    // 分页变量
    private List<ContentsDto> dataLists = new ArrayList<ContentsDto>();
    /**
     * The list the adapter holds by reference, so the handler clears and refills it rather than
     * replacing it; replacing it would leave the adapter showing the old list.
     */
    private List<ContentsDto> dataListAll = new ArrayList<ContentsDto>();
    private int max = 10;
    /**
     * 1 while a getData thread is running and 0 once the handler has processed its message; pull
     * refresh and load more are refused while it is 1.
     */
    private int sign = 0;//记录加载数据的状态

    // 对象带有位置信息传递
    private int objPosition = 0;
    // 某一条数据进去查看详情的标记
    private final int RECODE_DETAIL = 1;
    // 从客户详情添加联系人（弹出添加联系人的Activity）标记
    private final int RECODE_ADD = 2;
    /**
     * Read from the "enable" extra, defaulting to true; it only matters when the edit permission
     * is not "0".
     */
    private boolean enable = true;

    // 适配器
    private AndroidAdapter adapter;

    /**
     * Created in init with a loading caption; this class never shows or dismisses it.
     */
    private LoadingDialog loadingDialog;


    @Override
    public void injectView() {

    }

    /**
     * Order matters: the permission and enable flag must be read before init decides whether to
     * show the add icon, and init must assign rightImageView before setListener attaches to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of "0" hides the add icon in init whatever the enable extra says.
        cusEditEnable = LoginInfo.getCusEditEnable(getApplicationContext());
        enable = getIntent().getBooleanExtra("enable", true);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        mContext = CustomerContactRecordActivity.this;
        Intent custIntent = getIntent();
        Bundle custBundle = custIntent.getExtras();
        // Without extras, customerId keeps its empty default and customerContacterList stays null,
        // so the later copy in getData throws and the load posts a message with what left at 0.
        if (custBundle != null) {
            customerId = custBundle.getString("customerId");
            customerContacterList = (List<ContentsDto>) custBundle.getSerializable("customerContacterList");
            DebugPrintUtils.getInstance().printOut(LOG_TAG, "customerId=" + customerId);
            // A bundle without the list becomes an empty list, so the screen loads with no rows
            // and shows the empty tip.
            if (customerContacterList == null) {
                customerContacterList = new ArrayList<ContentsDto>();
            }
        }
        // 标题栏操作控件
        setTitle(R.string.modular_customer_contact);

        // Permission "0" always hides the add icon; otherwise it is shown only when enable is
        // true, e.g. permission "1" with enable false hides it.
        if (cusEditEnable != null && cusEditEnable.equals("0")) {
            hideRightImageView();
        } else {
            if (enable) {
                showRightImageView();
            } else {
                hideRightImageView();
            }
        }
        // The background drawable is set even when the icon is hidden, so showing it later needs
        // no extra setup.
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.add_member);
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");
        initXWidget();
        backLayout = getBackLayout();
        // The handler has to exist before threadInitData, because the worker thread posts to it as
        // soon as it has copied the data.
        initHandler();

        // 初始化加载数据
        threadInitData();
    }

    @Override
    public void setListener() {
        // Both callbacks check sign, so a second request cannot start while one is in flight; a
        // refused request still stops the spinner so the list does not stay stuck in its
        // refreshing or loading state.
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (sign == 0) {
                    threadRefresh();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }

            }

            @Override
            public void onLoadMore() {
                // 上拉加载更多
                if (sign == 0) {
                    threadLoadMore();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }
            }
        });


        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开联系人添加页面
                boolean isAdd = false;
                // Opens the contact editor with FLAG 1 and no CONTENT extra; the result comes back
                // as RECODE_ADD.
                Intent addIntent = new Intent(mContext, AddContentActivity.class);
                addIntent.putExtra("FLAG", 1);
                addIntent.putExtra("customerId", customerId);
                addIntent.putExtra("ISSAVEINLOCATION", isAdd);
                startActivityForResult(addIntent, RECODE_ADD);
            }
        });

        // 左上角返回
        ImageView imageBack = getImageBack();
        // Same exit rule as onKeyDown: RESULT_OK is set only after an edit or addition; otherwise
        // the screen just finishes and the caller gets the default result.
        imageBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isModify) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    private void initHandler() {


        // Runs on the main thread and is the only place where dataListAll and the adapter change
        // after a load.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared before the switch, so the next refresh or load-more is allowed even when
                // the load failed.
                sign = 0;
                switch (msg.arg1) {
                    // Initial load: on what 1000 the rows are replaced by the fresh copy, and the
                    // adapter is created on the first successful load and only notified after
                    // that.
                    case 10001:
                        if (msg.what == 1000) {

                            // Clear-then-add keeps the same list object the adapter holds; e.g. 3
                            // old rows and 2 new ones leave exactly 2.
                            dataListAll.clear();
                            dataListAll.addAll(dataLists);
                            if (adapter == null) {
                                adapter = new AndroidAdapter(CustomerContactRecordActivity.this, dataListAll);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                        }

                        if (msg.what == 1001) {
                            dataListAll.clear();
                            if (adapter == null) {
                                adapter = new AndroidAdapter(CustomerContactRecordActivity.this, dataListAll);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        break;
                    case 10002:
                        if (msg.what == 1000) {
                            // Load-more appends instead of replacing, so the rows in dataLists are
                            // added after the rows already shown.
                            dataListAll.addAll(dataLists);
                            if (adapter == null) {
                                adapter = new AndroidAdapter(CustomerContactRecordActivity.this, dataListAll);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // Stopped on success and on failure, so the footer never stays in its
                        // loading state.
                        xlistview.stopLoadMore();
                        break;
                    case 10003:
                        if (msg.what == 1000) {
                            dataListAll.clear();
                            dataListAll.addAll(dataLists);
                            if (adapter == null) {
                                adapter = new AndroidAdapter(CustomerContactRecordActivity.this, dataListAll);
                                xlistview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // The boolean tells the list whether the refresh succeeded: true after
                            // a copy with what 1000, false for any other what, such as the 0 left
                            // by a failed copy.
                            xlistview.stopRefresh(true);
                        } else {
                            xlistview.stopRefresh(false);
                        }

                        break;
                    default:

                        break;
                }
                // Every message, whatever its operation code, also goes through the shared
                // exception helper before the empty tip is updated.
                CommonUtils.dealCommonException(CustomerContactRecordActivity.this, msg, true);
                // Run after each message so the empty-state hint follows the current dataListAll
                // size.
                showNullTip();
                super.handleMessage(msg);
            }

        };
    }

    /**
     * 配置列表控件
     */
    private void initXWidget() {
        // Pull refresh and load more are both turned off, so the list changes only through
        // threadInitData after the initial load or a returned result.
        xlistview.setPullRefreshEnable(false);
        xlistview.setPullLoadEnable(false);
        xlistview.setFooterDividersEnabled(false);

    }

    @Override
    public void threadInitData() {
        // sign is set before the thread starts so a gesture arriving during the copy is refused;
        // setHintDisplay(0) is called only for this initial load.
        sign = 1;
        setHintDisplay(0);
        getData(10001);
    }

    @Override
    public void threadRefresh() {
        sign = 1;
        getData(10003);
    }

    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }

    /**
     * 获取数据 传入操作标志
     */
    private void getData(final int msg_arg1) {
        // 线程获取数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                // arg1 carries the operation code through to the handler's switch; what stays 0
                // unless the copy succeeds.
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                try {
                    // dataLists is rewritten here on the worker thread and read by the handler
                    // only after the message has been sent.
                    dataLists.clear();
                    dataLists.addAll(customerContacterList);
                    // Set only after addAll returns, so a null source list throws first and the
                    // handler sees what 0.
                    msg.what = 1000;
                } catch (Exception e) {
                }

                // The message is sent even after an exception, so the handler always runs and sign
                // is always reset.
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * 列表适配器
     */
    class AndroidAdapter extends BaseAdapter {

        private Context context;// 运行上下文
        private List<ContentsDto> list;// 信息集合
        private LayoutInflater inflater; // 视图容器

        /**
         * @Constructor 联系人列表数据
         */
        public AndroidAdapter(Context context, List<ContentsDto> list) {

            this.context = context;
            // Keeps the caller's list by reference; the activity passes dataListAll, so its
            // notifyDataSetChanged calls show in-place changes.
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id because rows carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh = null;
            // Views are inflated only for new rows; recycled rows reuse the holder stored in the
            // tag, so every view state set below must be reset for each row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.modular_customer_contact_item, null);
                vh = new ViewHolder();
                // 联系人布局
                vh.layout_contact_list_item = (LinearLayout) convertView.findViewById(R.id.layout_contact_list_item);
                // 联系人那一行
                vh.tv_contact_title = (TextView) convertView.findViewById(R.id.tv_contact_title);
                // 联系人一行信息
                vh.rl_contact_list_item1 = (RelativeLayout) convertView.findViewById(R.id.rl_contact_list_item1);
                vh.tv_contact_username = (TextView) convertView.findViewById(R.id.tv_contact_username);
                vh.tv_contact_phone1 = (TextView) convertView.findViewById(R.id.tv_contact_phone1);
                vh.contact_phone_img1 = (ImageView) convertView.findViewById(R.id.contact_phone_img1);
                // 联系人第二行信息
                vh.rl_contact_list_item2 = (RelativeLayout) convertView.findViewById(R.id.rl_contact_list_item2);
                vh.tv_contact_phone2 = (TextView) convertView.findViewById(R.id.tv_contact_phone2);
                vh.contact_phone_img2 = (ImageView) convertView.findViewById(R.id.contact_phone_img2);
                // 联系人第三行信息
                vh.rl_contact_list_item3 = (RelativeLayout) convertView.findViewById(R.id.rl_contact_list_item3);
                vh.tv_contact_phone3 = (TextView) convertView.findViewById(R.id.tv_contact_phone3);
                vh.contact_phone_img3 = (ImageView) convertView.findViewById(R.id.contact_phone_img3);
                // 联系人第四行信息
                vh.rl_contact_list_item4 = (RelativeLayout) convertView.findViewById(R.id.rl_contact_list_item4);
                vh.tv_contact_phone4 = (TextView) convertView.findViewById(R.id.tv_contact_phone4);
                vh.contact_phone_img4 = (ImageView) convertView.findViewById(R.id.contact_phone_img4);
                // 联系人第五行状态
                vh.rl_contact_list_item5 = (RelativeLayout) convertView.findViewById(R.id.rl_contact_list_item5);
                vh.tv_contact_phone5 = (TextView) convertView.findViewById(R.id.tv_contact_phone5);
                vh.contact_phone_img5 = (ImageView) convertView.findViewById(R.id.contact_phone_img5);
                // 联系人分割线
                vh.line1 = (LinearLayout) convertView.findViewById(R.id.line1);
                vh.line2 = (LinearLayout) convertView.findViewById(R.id.line2);
                vh.line3 = (LinearLayout) convertView.findViewById(R.id.line3);
                vh.line4 = (LinearLayout) convertView.findViewById(R.id.line4);
                vh.line5 = (LinearLayout) convertView.findViewById(R.id.line5);


                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // 先隐藏拨号按钮和多余的电话行
            vh.contact_phone_img1.setVisibility(View.GONE);
            // Everything optional is hidden first because a recycled view may still show rows from
            // a contact with more numbers; e.g. a row that showed 3 numbers, reused for a 1-number
            // contact, would otherwise keep rows 2 and 3 visible.
            vh.rl_contact_list_item2.setVisibility(View.GONE);
            vh.line2.setVisibility(View.GONE);
            vh.rl_contact_list_item3.setVisibility(View.GONE);
            vh.line3.setVisibility(View.GONE);
            vh.rl_contact_list_item4.setVisibility(View.GONE);
            vh.line4.setVisibility(View.GONE);
            vh.rl_contact_list_item5.setVisibility(View.GONE);
            vh.line5.setVisibility(View.GONE);

            // 设置详细信息
            final ContentsDto itemObj = list.get(position);
            // 联系人表头
            vh.tv_contact_title.setText("联系人" + (position + 1));
            // 联系人名称
            vh.tv_contact_username.setText(itemObj.cusConnName);
            // 联系人电话
            String cusPhone = itemObj.cusConnPhone;
            // An empty or null phone string skips all parsing, leaving the dial icon hidden by the
            // reset above and showing the "no phone number" text.
            if (!TextUtils.isEmpty(cusPhone)) {
                if (cusPhone.contains(",")) {
                    // split drops trailing empty pieces, so "111,222," yields two numbers and
                    // fills rows 1 and 2.
                    String[] phoneArray = cusPhone.split(",");
                    if (phoneArray != null && phoneArray.length > 0) {
                        // Only indexes 0 to 4 have rows, so a sixth or later number is parsed but
                        // never shown.
                        for (int i = 0; i < phoneArray.length; i++) {
                            if (i == 0) {
                                vh.tv_contact_phone1.setText(phoneArray[i]);
                                vh.contact_phone_img1.setVisibility(View.VISIBLE);
                                // The number is read back from the view into a final local so each
                                // click listener dials the number shown in its own row.
                                final String telephone1 = vh.tv_contact_phone1.getText().toString();
                                vh.contact_phone_img1.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // ACTION_CALL dials directly instead of opening the
                                        // dialer, so the app needs the CALL_PHONE permission for
                                        // this to start.
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone1));
                                        mContext.startActivity(intent);
                                    }
                                });
                            } else if (i == 1) {
                                // Rows 2 to 5 are revealed only when their index exists; e.g.
                                // "111,222" shows rows 1 and 2 and keeps 3 to 5 hidden.
                                vh.rl_contact_list_item2.setVisibility(View.VISIBLE);
                                vh.tv_contact_phone2.setText(phoneArray[i]);
                                vh.line2.setVisibility(View.VISIBLE);
                                final String telephone2 = vh.tv_contact_phone2.getText().toString();
                                vh.contact_phone_img2.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone2));
                                        mContext.startActivity(intent);
                                    }
                                });
                            } else if (i == 2) {
                                vh.rl_contact_list_item3.setVisibility(View.VISIBLE);
                                vh.tv_contact_phone3.setText(phoneArray[i]);
                                vh.line3.setVisibility(View.VISIBLE);
                                final String telephone3 = vh.tv_contact_phone3.getText().toString();
                                vh.contact_phone_img3.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone3));
                                        mContext.startActivity(intent);
                                    }
                                });
                            } else if (i == 3) {
                                vh.rl_contact_list_item4.setVisibility(View.VISIBLE);
                                vh.tv_contact_phone4.setText(phoneArray[i]);
                                vh.line4.setVisibility(View.VISIBLE);
                                final String telephone4 = vh.tv_contact_phone4.getText().toString();
                                vh.contact_phone_img4.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone4));
                                        mContext.startActivity(intent);
                                    }
                                });
                            } else if (i == 4) {
                                vh.rl_contact_list_item5.setVisibility(View.VISIBLE);
                                vh.tv_contact_phone5.setText(phoneArray[i]);
                                vh.line5.setVisibility(View.VISIBLE);
                                final String telephone5 = vh.tv_contact_phone5.getText().toString();
                                vh.contact_phone_img5.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone5));
                                        mContext.startActivity(intent);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    // A string without commas is a single number, shown in row 1 with its dial
                    // icon.
                    vh.tv_contact_phone1.setText(cusPhone);
                    vh.contact_phone_img1.setVisibility(View.VISIBLE);
                    final String telephone1 = vh.tv_contact_phone1.getText().toString();
                    vh.contact_phone_img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone1));
                            mContext.startActivity(intent);
                        }
                    });
                }
            } else {
                // Placeholder text for a missing number; the dial icon stays hidden from the
                // reset.
                vh.tv_contact_phone1.setText("暂无电话号码");
            }
            // Copied to a final local so the click listener records the row that was clicked, not
            // a later value of position.
            final int pos = position;


            /**
             * 数据列表 点击项触发事件
             */
            vh.layout_contact_list_item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved so onActivityResult knows which entry to replace; adapter positions
                    // match customerContacterList indexes because each load copies it in order.
                    objPosition = pos;
                    Intent detailIntent = new Intent(mContext, AddContentActivity.class);
                    // FLAG 0 with the clicked contact in CONTENT opens the editor on an existing
                    // entry; the answer comes back as RECODE_DETAIL.
                    detailIntent.putExtra("FLAG", 0);
                    detailIntent.putExtra("customerId", customerId);
                    boolean isAdd = false;
                    detailIntent.putExtra("ISSAVEINLOCATION", isAdd);
                    detailIntent.putExtra("CONTENT", itemObj);
                    CustomerContactRecordActivity.this.startActivityForResult(detailIntent, RECODE_DETAIL);
                }
            });
            return convertView;
        }

        // 控件
        class ViewHolder {
            // 布局
            private LinearLayout layout_contact_list_item;
            // 联系人行
            private TextView tv_contact_title;
            // 联系人名称电话行
            private RelativeLayout rl_contact_list_item1;
            private TextView tv_contact_username;
            private TextView tv_contact_phone1;
            private ImageView contact_phone_img1;
            // 联系人电话第二行
            private RelativeLayout rl_contact_list_item2;
            private TextView tv_contact_phone2;
            private ImageView contact_phone_img2;
            // 联系人电话第三行
            private RelativeLayout rl_contact_list_item3;
            private TextView tv_contact_phone3;
            private ImageView contact_phone_img3;
            // 联系人电话第四行
            private RelativeLayout rl_contact_list_item4;
            private TextView tv_contact_phone4;
            private ImageView contact_phone_img4;
            // 联系人电话第五行
            private RelativeLayout rl_contact_list_item5;
            private TextView tv_contact_phone5;
            private ImageView contact_phone_img5;
            // 每行分割线
            private LinearLayout line1;
            private LinearLayout line2;
            private LinearLayout line3;
            private LinearLayout line4;
            private LinearLayout line5;


        }
    }

    // 是否有更新行为
    private boolean isModify = false;


    /**
     * 查看详情或添加联系人后数据更新
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only result code 273 with a non-null intent is acted on; any other result leaves the
        // list and isModify unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 查看联系人详情内容
            case RECODE_DETAIL:
                if (resultCode == 273 && data != null) {
                    isModify = true;
                    // isModify has already been set, so the caller gets RESULT_OK even when the
                    // returned intent has no "CONN" object.
                    ContentsDto transObj = (ContentsDto) data.getSerializableExtra("CONN");
                    // The edited entry is removed from objPosition before reinsertion. Example:
                    // [A(level 1), B, C] with C at 2 raised to level 1 becomes [A, B], A drops to
                    // 0, then C goes to the front: [C, A, B].
                    if (transObj != null) {
                        // 列表当前操作行的数据更新
                        customerContacterList.remove(objPosition);
                        // 如果当前是为一级联系人，那么应该将其他一级联系人重置
                        if (transObj.cusConnLevel == 1) {
                            // At most one contact keeps level 1: every other level-1 entry is set
                            // to 0 before the new one is put first.
                            if (customerContacterList != null && customerContacterList.size() > 0) {
                                for (int i = 0; i < customerContacterList.size(); i++) {
                                    ContentsDto dto = customerContacterList.get(i);
                                    int cusConnLevel = dto.cusConnLevel;
                                    if (cusConnLevel == 1) {
                                        dto.setCusConnLevel(0);
                                    }
                                }
                            }
                            customerContacterList.add(0, transObj);
                        } else {
                            // A non-level-1 edit goes back to its old index, e.g. editing B at 1
                            // in [A, B, C] removes B and reinserts it at 1, so the order is kept.
                            customerContacterList.add(objPosition, transObj);
                        }
                        // Reloads through the normal path so dataListAll and the adapter pick up
                        // the edited list.
                        threadInitData();
                    }
                }
                break;
            // 添加联系人内容
            case RECODE_ADD:
                // Same result-code rule as the detail case, but nothing is removed because the
                // entry is new.
                if (resultCode == 273 && data != null) {
                    isModify = true;
                    ContentsDto transObj = (ContentsDto) data.getSerializableExtra("CONN");
                    if (transObj != null) {
                        // A new level-1 contact demotes the others and goes first, e.g. adding
                        // D(1) to [A(1), B] gives [D, A(0), B].
                        if (transObj.cusConnLevel == 1) {
                            if (customerContacterList != null && customerContacterList.size() > 0) {
                                for (int i = 0; i < customerContacterList.size(); i++) {
                                    ContentsDto contentObj = customerContacterList.get(i);
                                    int cusConnLevel = contentObj.cusConnLevel;
                                    if (cusConnLevel == 1) {
                                        contentObj.setCusConnLevel(0);
                                    }
                                }
                            }
                            customerContacterList.add(0, transObj);
                        } else {
                            // A new ordinary contact is appended at the end of the list.
                            customerContacterList.add(transObj);
                        }
                        threadInitData();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果按的是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first back press acts; repeats from a held key are ignored. The screen
            // finishes either way, and RESULT_OK is sent only when something changed.
            if (isModify) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
        // The base handler still runs after finish() for the back key and handles every other key.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 展示数据为空时的提示信息
     */
    private void showNullTip() {
        // An empty dataListAll gets the "nothing to show" text and the no-contact icon; otherwise
        // setHintDisplay(2) is called.
        if (dataListAll == null || dataListAll.size() == 0) {
            getTextClickTip().setText("暂无可显示信息");
            getTextClickTip().setCompoundDrawables(null, mContext.getResources().getDrawable(R.drawable.emp_nocontact), null, null);
            setHintDisplay(1);
        } else {
            setHintDisplay(2);
        }
    }
}
