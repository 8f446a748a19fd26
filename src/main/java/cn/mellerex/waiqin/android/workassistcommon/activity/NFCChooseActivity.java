/*
 * Handles an NFC tag scan: it reads the tag id as a hex string and works out from the login flags
 * whether attendance, route check-in or both are allowed. It then hands the id and chosen type to
 * NFCActivity. initNFCFlag runs first in onCreate and may set the static type. onResume forwards
 * at once when type is set; otherwise the two buttons let the user choose.
 */
package cn.mellerex.waiqin.android.workassistcommon.activity;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Nfc选择
 *
 */
@ContentView(R.layout.nfc_choose_layout)
public class NFCChooseActivity extends NoImageTitleActivity {
    private static final String PACKAGE_NAME = "cn.mellerex.appworkassist";
    @ViewInject(R.id.btn_reset)
    private Button btn_sign;
    @ViewInject(R.id.btn_sure)
    private Button btn_line;
    /**
     * 1 考勤，2线路
     */
    public static int type = 0;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    private String action_type;
    /**
     * NFC标志位，表示该类表示为scan传递而来还是用户双击进入，用户双击时从apk中获取，scan传递是跟数据库对比
     */
    private String nfcFlag;
    private String visitFlag;
    private String nfcCardId;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initNFCFlag()) {
            injectView();
            setListener();
            init();
        } else {
            ToastUtils.showMsgShort(getApplicationContext(), "未开通云卡服务");
            finish();
        }
    }

    /**
     * 从Apk中获取NFC标志
     */
    private boolean initNFCFlag() {
        boolean isAgrees = true;
        Log.e("getNfcCardFlag=", String.valueOf(LoginInfo.getNfcCardFlag(getApplicationContext())));
        nfcFlag = LoginInfo.getNfcCardFlag(getApplicationContext());
        visitFlag = LoginInfo.getCusVisitFlag(getApplicationContext());
        // A null or unknown flag is treated as "0". nfcFlag accepts "0" to "2", and visitFlag
        // accepts "0" or "1".
        if (nfcFlag == null || !(nfcFlag.equals("0") || nfcFlag.equals("1") || nfcFlag.equals("2"))) {
            nfcFlag = "0";
        }
        if (visitFlag == null || !(visitFlag.equals("0") || visitFlag.equals("1")))
            visitFlag = "0";
        // If both flags are "0" the method returns false, and onCreate closes the screen. If only
        // one is non-zero, the static type is fixed to that mode. If both are non-zero, type is
        // left unchanged, and when it is 0 the buttons decide. Because type is static, a value set
        // here stays for later instances in the same process.
        if ("0".equals(nfcFlag) && "0".equals(visitFlag))
            isAgrees = false;
        else if (!"0".equals(nfcFlag) && "0".equals(visitFlag)) {
            if (type == 2) {
                ToastUtils.showMsgShort(this, "请在平台开通“按线路签到”权限后\t\n重新登陆再试");
                finish();
            } else {
                type = 1;
                isAgrees = true;
                ToastUtils.showMsgShort(this, "考勤打卡");
            }
        } else if ("0".equals(nfcFlag) && !"0".equals(visitFlag)) {
            type = 2;
            isAgrees = true;
            ToastUtils.showMsgShort(this, "按线路签到");
        } else {
            isAgrees = true;
        }
        return isAgrees;
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this);
    }

    @Override
    public void setListener() {
        // btn_sign (bound to btn_reset) starts attendance, and btn_line (bound to btn_sure) starts
        // route check-in. Both pass the id read in onResume and close this screen.
        btn_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NFCChooseActivity.this, NFCActivity.class);
                intent.putExtra("type", 1);//考勤
                intent.putExtra("nfcCardId", nfcCardId);
                startActivity(intent);

                finish();
            }
        });
        btn_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NFCChooseActivity.this, NFCActivity.class);
                intent.putExtra("type", 2);//线路
                intent.putExtra("nfcCardId", nfcCardId);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void init() {
        // 获取初始震动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 500 ms as feedback when the screen opens.
        vibrator.vibrate(500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an NDEF_DISCOVERED launch carries a tag. For any other launch nfcCardId stays null,
        // and NFCActivity closes itself on an empty id.
        if ("android.nfc.action.NDEF_DISCOVERED".equals(getIntent().getAction())) {
            readNFCTag(getIntent());
            if (type != 0) {//选择跳转
                Intent intent = new Intent(this, NFCActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("nfcCardId", nfcCardId);
                startActivity(intent);
                finish();
            }

        }

    }

    private void readNFCTag(Intent i) {
        String action = i.getAction();
        // 若是此activity从系统采用了NDEF模式被读取NFC标签的话才走这里
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // 从intent中读取NFC标签对象
            Tag tag = i.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // 读取标签ID并转为十六进制字符串
            byte[] id = tag.getId();
            nfcCardId = byte2HexStr(id);
            Log.e("==================", nfcCardId);
        }
    }


    /**
     * Masks each byte with 0xFF so negative bytes become 0..255, then pads it to two lowercase hex
     * digits. For example, {0x0A, (byte) 0xFF} gives "0aff", and an empty array gives "".
     */
    public static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString();
    }
}
