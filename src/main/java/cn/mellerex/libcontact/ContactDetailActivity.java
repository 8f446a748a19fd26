/*
 * Shows one contact's details, taken from the Contact sent under "person". Buttons call or text
 * the displayed mobile number, and two more buttons close the screen. The "parentType" extra
 * decides whether closing also switches MainTabActivity to the all-contacts or the department tab.
 * isPhoneNumberValid is a standalone format check that the screen itself does not call.
 */
package cn.mellerex.libcontact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人详情界面
 */
public class ContactDetailActivity extends Activity
{

    private TextView tvName;

    private TextView tvMobile;

    private TextView tvEmail;

    private TextView tvDept;

    private ImageView ivCallMobile;

    private ImageView ivSendSms;
    
    /**
     * The department list sends 2, which makes the all-contacts button switch to rbAll. A value of
     * 1 makes the department button switch to rbDept.
     */
    private int parentType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldcontact_detail);

        Bundle param = getIntent().getExtras();
        // getExtras is used without a check, so the screen expects to be started with both extras
        // present.
        parentType = param.getInt("parentType");
        
        Contact contact = (Contact)param.getParcelable("person");

        tvName = (TextView) findViewById(R.id.tvName);
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvDept = (TextView) findViewById(R.id.tvDept);
        TextView tvPosition = (TextView) findViewById(R.id.tvPosi);
        TextView tvUserId = (TextView) findViewById(R.id.tvNo);

        ImageView ivAllContact = (ImageView) findViewById(R.id.ivAllContact);
        ImageView ivDeptContact = (ImageView) findViewById(R.id.ivDeptContact);

        tvName.setText(contact.userName);
        tvMobile.setText(contact.mobileTel);
        tvEmail.setText(contact.email);
        tvDept.setText(contact.groupName);
        tvPosition.setText(contact.position);
        tvUserId.setText(contact.userID);

        ivCallMobile = (ImageView) findViewById(R.id.ivCallMobile);
        ivSendSms = (ImageView) findViewById(R.id.ivSendSms);

        ivCallMobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Reads the number from the text view, so the call goes to whatever number is
                // displayed.
                call(tvMobile.getText().toString());
            }
        });

        ivSendSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The smsto: scheme opens a messaging app with the number filled in; it does not
                // send a message by itself.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                        .parse("smsto:" + tvMobile.getText().toString()));
                startActivity(intent);
            }
        });

        ivAllContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
            	// The tab switches only when parentType matches. Either way the screen finishes
            	// and goes back.
            	if (parentType == 2)
            	{
            		MainTabActivity.showTab(R.id.rbAll);
            	}
            	
                finish();
            }
        });

        ivDeptContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (parentType == 1) {
                    MainTabActivity.showTab(R.id.rbDept);
                }

                finish();
            }
        });
    }

    private void call(String strTel)
    {
        // ACTION_CALL places the call directly instead of opening the dialer, and it needs the
        // CALL_PHONE permission.
        Intent myIntentDial = new Intent("android.intent.action.CALL",
                Uri.parse("tel:" + strTel));
        startActivity(myIntentDial);
    }

    /**
     * 国内固话、手机校验
     * 
     * @param phoneNumber 待校验的号码
     * @return 号码格式是否有效
     */
    public static boolean isPhoneNumberValid(String phoneNumber)
    {
        boolean isValid = false;
        // Accepts 11 digits split as 3+3+5 or 3+4+4. The first three may sit in parentheses, and a
        // hyphen may follow each group. For example, "010-1234-5678" matches the second pattern
        // and "(010)123-45678" matches the first.
        String expression = "^\\(?(\\d{3})\\)?[-]?(\\d{3})[-]?(\\d{5})$";
        String expression2 = "^\\(?(\\d{3})\\)?[-]?(\\d{4})[-]?(\\d{4})$";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        Pattern pattern2 = Pattern.compile(expression2);
        Matcher matcher2 = pattern2.matcher(inputStr);
        // Both patterns are compiled on every call, and a match of either one makes the number
        // valid.
        if (matcher.matches() || matcher2.matches())
        {
            isValid = true;
        }
        return isValid;
    }

    @Override
    protected void onPause()
    {
        // Analytics pause and resume calls are paired in onPause and onResume so this screen's
        // visible time is recorded.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
