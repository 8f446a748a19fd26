/*
 * Final screen of the trial application: it greets the name passed in the "name" extra, with the
 * name and the day count coloured red. It also offers a contact link and closes when the submit
 * button is tapped.
 */
package cn.mellerex.appworkassist.trialEntrance;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.utils.ToastUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 完成申请
 */
public class CompleteTheApplicationActivity extends ImageTitleActivity {

    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    @ViewInject(R.id.btn_submit)
    private Button btn_submit;

    @ViewInject(R.id.tv_communication)
    private TextView tv_communication;

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Here injectView also sets the layout, and it must come before init, which writes into
        // tv_content.
        injectView();
        init();
        setListener();

    }

    @Override
    public void injectView() {
        setContentLayout(R.layout.modular_login_trial_complete);
        ViewUtils.inject(this, getLayoutContentView());
        setTitle(R.string.modular_login_trial_verificationcode_text);
    }

    @Override
    public void setListener() {
        tv_communication.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // If no installed app handles this URI scheme, startActivity throws and the
                    // catch shows a toast instead.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    ToastUtils.showMsgShort(CompleteTheApplicationActivity.this, "请检查您的QQ再试");
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void init() {

        // 用户名
        name = getIntent().getStringExtra("name");

        // 内容文本
        String content = "尊敬的" + name + "先生/女士,我们已收到您的申请，我们会在" + "1" + "个工作日内将体验账号和密码通过短信的方式发送到您的手机上，请留意查收。";

        // 用户名和天数标红
        String firstStr = "尊敬的";
        // These pieces must match the wording of content above; if that text changes without them,
        // the red spans land on the wrong characters.
        String secondStr = name;
        String thirdStr = "先生/女士,我们已收到您的申请，我们会在";
        String fourthStr = "1";
        int firstEnd = firstStr.length();
        int secondEnd = firstEnd + secondStr.length();
        // For example, firstStr has 3 characters and thirdStr has 20, so a 2-character name
        // colours characters 3 to 5 and the day count colours 25 to 26, with each end exclusive.
        int forthStart = (firstStr + secondStr + thirdStr).length();
        int forthEnd = forthStart + fourthStr.length();

        ColorStateList redColors = ColorStateList.valueOf(this.getResources().getColor(R.color.notice_person_number));
        SpannableStringBuilder builder;
        builder = new SpannableStringBuilder(content);

        // The null family and zero style and size leave the font as it is, so only the colour
        // changes.
        builder.setSpan(new TextAppearanceSpan(null, 0, 0, redColors, null), firstEnd, secondEnd, 0);
        builder.setSpan(new TextAppearanceSpan(null, 0, 0, redColors, null), forthStart, forthEnd, 0);

        tv_content.setText(builder);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies a fade whenever this screen closes, including through the submit button.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
