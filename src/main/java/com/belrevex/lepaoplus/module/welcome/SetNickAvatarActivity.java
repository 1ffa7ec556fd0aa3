/*
 * Collects a user's profile details (avatar, nickname, signature, sex, birthday, height, weight)
 * right after registration or when editing an existing account. The mode comes from the launching
 * Intent's flags, read once in initData. The user* fields hold the values being edited, and in
 * modify mode the *Old fields hold a snapshot of the stored user; leaving or logging out compares
 * the two sets and offers to save when they differ. Birthday, height and weight are picked on
 * wheel overlays that the onClick* handlers open and the onClickSet* handlers close, and the
 * overlays read and write the displayed text in fixed formats. A new avatar goes from the camera
 * or gallery through a crop activity to a background upload, and saving always runs checkinput on
 * the UI thread and then submitInfo inside an AsyncTask.
 */
package com.belrevex.lepaoplus.module.welcome;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.lepaoplus.R;
import com.belrevex.lepaoplus.core.MCDialog;
import com.belrevex.lepaoplus.core.MCException;
import com.belrevex.lepaoplus.core.MCLog;
import com.belrevex.lepaoplus.core.MCProgress;
import com.belrevex.lepaoplus.core.MCToast;
import com.belrevex.lepaoplus.mediator.MediatorManager;
import com.belrevex.lepaoplus.mediator.UserMediator;
import com.belrevex.lepaoplus.model.user.User;
import com.belrevex.lepaoplus.module.component.CircleImageView;
import com.belrevex.lepaoplus.module.component.wheel.WheelView;
import com.belrevex.lepaoplus.module.component.wheel.adapters.ArrayWheelAdapter;
import com.belrevex.lepaoplus.module.component.wheel.adapters.NumericWheelAdapter;
import com.belrevex.lepaoplus.module.home.HomeActivity;
import com.belrevex.lepaoplus.util.AsyncImageLoader;
import com.belrevex.lepaoplus.util.Constant;
import com.belrevex.lepaoplus.util.ImageTransferUtil;
import com.belrevex.lepaoplus.util.TimeUtil;
import com.belrevex.lepaoplus.util.VerifyUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 信息填写界面<br/>
 *
 * 包括 ：<br/>
 * - 头像<br/>
 * - 昵称<br/>
 * - 签名<br/>
 * - 性别<br/>
 * - 身高<br/>
 * - 体重<br/>
 * - 生日<br/>
 *
 * 提交必须填写昵称，其余可选<br/>
 *
 */
public class SetNickAvatarActivity extends ActionBarActivity implements AsyncImageLoader.ImageCallback {

    private static final String TAG = "SetNickAvatarActivity";

    /**
     * The mode codes are passed as the Intent's flags, not as an extra. Any value other than 1 or
     * 2 leaves the title unset and makes performBack do nothing.
     */
    public final static int FROM_REGISTER = 1;// 注册
    public final static int FROM_MODIFY = 2;// 修改

    /**
     * Alias of the activity itself, used by the anonymous dialog listeners and AsyncTasks to show
     * toasts, progress and dialogs.
     */
    private Activity context = this;

    /**
     * Set in initData before initView runs. It selects the title, whether stored values are
     * prefilled, what Back does, and where a successful save leads.
     */
    private int from;// 是注册还是修改

    // 昵称、签名、头像信息
    private EditText nicknameView;// 昵称编辑框
    private EditText signatureView;// 签名编辑框
    private CircleImageView avatarView;// 头像框
    private ImageView manView;
    private ImageView womanView;


    /**
     * Working values that submitInfo sends. Nickname and signature are not updated as the user
     * types; they are copied from the edit boxes only in performBack, the logout confirm handler
     * and checkinput.
     */
    private String userNickname = null;
    private String userAvatar = null;
    private String userSignature = null;
    /**
     * In modify mode it is replaced by the stored user's values.
     */
    private long userBirthday = DEFAULT_BIRTHDAY;
    private int userAge = DEFAULT_AGE;
    /**
     * NONE means no sex chosen, otherwise FEMALE or MALE.
     */
    private int userSex = NONE;
    private TextView birthdayView;
    /**
     * Start at the lowest picker entries (100 and 30). In register mode they keep these values
     * unless a picker is submitted, and submitInfo sends them as they are.
     */
    private int userHeight = 100;
    private int userWeight = 30;

    // 昵称、签名、头像信息:上次提交内容
    private String userNicknameOld = null;
    /**
     * Snapshot fields are filled only in initView's modify branch. performBack and onClickLogout
     * compare them with the working fields; the avatar is compared with TextUtils.equals because
     * either side may be null. The nickname and signature are compared with String.equals on the
     * edit box text, so a stored null never matches, not even an empty box.
     */
    private String userAvatarOld = null;
    private String userSignatureOld = null;
    private long userBirthdayOld = DEFAULT_BIRTHDAY;
    private int userAgeOld = DEFAULT_AGE;
    private int userSexOld = NONE;
    private TextView heightView;
    private TextView weightView;
    private int userHeightOld = 100;
    private int userWeightOld = 30;

    /**
     * Filled in initData so that index i holds the text of i+100 (height) or i+30 (weight). For
     * example, height[70] is "170" and weight[45] is "75". A wheel's item index therefore converts
     * straight to a value.
     */
    private String[] height;
    private String[] weight;
    /**
     * Single-entry lists for the unit wheels. initHeightValue and initWeightValue always set these
     * wheels to item 0.
     */
    private final String[] Kg = {"KG"};
    private final String[] Cm = {"CM"};
    private static final int NONE = -1, FEMALE = 0, MALE = 1;
    /**
     * Codes that onActivityResult uses to tell apart the gallery result, the camera result and the
     * crop result. The first two both lead on to the crop activity under
     * REQ_CODE_MODIFY_COMPLETED.
     */
    private final static int REQ_CODE_CHOOSE_PHOTO = 5;// 相册选取页面
    private final static int REQ_CODE_TAKE_PHOTO = 6;// 相机页面
    private final static int REQ_CODE_MODIFY_COMPLETED = 7;

    private RelativeLayout setBirthday;
    private RelativeLayout setWeight;
    private RelativeLayout setHeight;
    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;

    private WheelView ZWeightView;
    private WheelView KGView;
    private WheelView ZHeightView;
    private WheelView CMView;
    /**
     * Stays empty until an avatar upload returns a name. submitInfo checks it to choose between
     * updateNicknameAvatar and updateNickname.
     */
    private String imgName = "";

    private UserMediator userMediator;

    private static final int DEFAULT_AGE = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps must run in this order. userMediator is needed by initView's modify branch,
        // initData sets from and the height and weight arrays that initView and
        // initHeight/initWeight read, and the wheel adapters need the views that initView finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nick_avatar);
        userMediator = (UserMediator) MediatorManager.getInstance(context).get("UserMediator");
        initData();


        initView();
        initBirthday();
        initHeight();
        initWeight();
    }

    private void initData() {
        // from is read from getFlags(), so a launcher must put FROM_REGISTER or FROM_MODIFY into
        // the Intent flags.
        from = getIntent().getFlags();

        // The sizes match the inclusive ranges: 240-100+1 = 141 heights and 250-30+1 = 221
        // weights.
        height = new String[141];
        weight = new String[221];
        // 体重 30~250
        for(int i = 30; i <= 250; i++)
        {
            weight[i-30] = String.valueOf(i);
        }
        // 身高 100~240
        for(int i = 100; i <= 240; i++)
        {
            height[i-100] = String.valueOf(i);
        }
    }

    public void initView() {
        // All views used later, including the three hidden picker overlays and their wheels, are
        // found here once.
        ActionBar actionBar = getSupportActionBar();

        nicknameView = (EditText) findViewById(R.id.nickname);
        birthdayView = (TextView) findViewById(R.id.birthday);
        weightView = (TextView) findViewById(R.id.weight);
        heightView = (TextView) findViewById(R.id.height);
        signatureView = (EditText) findViewById(R.id.signature);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        womanView = (ImageView) findViewById(R.id.sex_woman);
        manView = (ImageView) findViewById(R.id.sex_man);
        setBirthday = (RelativeLayout) findViewById(R.id.setBirthday);
        setWeight = (RelativeLayout) findViewById(R.id.setWeight);
        setHeight = (RelativeLayout) findViewById(R.id.setHeight);
        yearView = (WheelView)findViewById(R.id.year);
        monthView = (WheelView)findViewById(R.id.month);
        dayView = (WheelView)findViewById(R.id.day);
        ZWeightView = (WheelView)findViewById(R.id.ZWeight);
        KGView = (WheelView)findViewById(R.id.KG);
        ZHeightView = (WheelView)findViewById(R.id.ZHeight);
        CMView = (WheelView)findViewById(R.id.CM);


        switch (from) {
            // 注册
            case FROM_REGISTER:
                // Register mode sets no up button and prefills nothing, so the snapshot fields
                // keep their initial defaults.
                actionBar.setTitle(R.string.title_register_email);

                break;

            // 修改
            case FROM_MODIFY:
                actionBar.setTitle(R.string.title_profile);
                actionBar.setDisplayHomeAsUpEnabled(true);

                // 填写当前信息
                User user = userMediator.getUser();
                if (user != null) {
                    userNicknameOld = user.getNickname();
                    userBirthdayOld = user.getBirthday();
                    userWeightOld = user.getWeight();
                    userHeightOld = user.getHeight();
                    userNickname = userNicknameOld;
                    userBirthday = userBirthdayOld;
                    userWeight = userWeightOld;
                    userHeight = userHeightOld;
                    userAvatarOld = user.getAvatar();
                    userAvatar = userAvatarOld;
                    userSignatureOld = user.getSignature();
                    userSignature = userSignatureOld;
                    userSex = user.getSex();
                    userSexOld = userSex;
                    if (userNicknameOld != null) {
                        nicknameView.setText(userNicknameOld);
                    }
                    // A birthday of 0 counts as unset and leaves the text alone. The "yyyy-MM-dd"
                    // format uses the default time zone, and initBirthdayValue parses it back by
                    // fixed character positions.
                    if (userBirthday != 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date dt = new Date(userBirthday);
                        String sDateTime = sdf.format(dt);
                        System.out.println(sDateTime);
                        birthdayView.setText(sDateTime);
                    }
                    // Any value other than NONE and FEMALE is shown as male.
                    if (userSex != NONE){
                        if(userSex == FEMALE) {
                            womanView.setImageResource(R.drawable.woman_blue);
                            manView.setImageResource(R.drawable.man_white);
                        }
                        else {
                            womanView.setImageResource(R.drawable.woman_white);
                            manView.setImageResource(R.drawable.man_blue);
                        }
                    }
                    // Shown as digits followed by "KG", for example "75KG". initWeightValue later
                    // reads back only the leading digits.
                    if (userWeight != 0) {
                        weightView.setText(String.valueOf(userWeight)+"KG");
                    }
                    // Shown as, for example, "170CM". initHeightValue reads the first three
                    // characters, which always works for the 100–240 range because every value in
                    // it has three digits.
                    if (userHeight != 0) {
                        heightView.setText(String.valueOf(userHeight)+"CM");
                    }
                    if (userAvatarOld != null) {
                        // The activity itself is given to the loader and implements imageLoaded.
                        // When loadDrawable returns null here, the avatar keeps its layout image
                        // unless that callback later receives a drawable.
                        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
                        Drawable imageDrawable = asyncImageLoader.loadDrawable(userAvatarOld);
                        if (imageDrawable != null) {
                            avatarView.setImageDrawable(imageDrawable);
                        }
                    }
                    if (userSignatureOld != null) {
                        signatureView.setText(userSignatureOld);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * In register mode Back and Up do nothing, because onBackPressed does not call super. Only
     * modify mode can leave through this method.
     */
    private void performBack() {
        switch (from) {
            case FROM_REGISTER:
                break;
            case FROM_MODIFY:
                // The edit boxes are read again here because the working fields are not updated as
                // the user types.
                userNickname = nicknameView.getText().toString();
                userSignature = signatureView.getText().toString();
                // Any single difference opens the save prompt; when nothing differs, the activity
                // simply finishes.
                if(userWeight != userWeightOld || userBirthday != userBirthdayOld
                        || userHeight != userHeightOld || userSex != userSexOld
                        || !TextUtils.equals(userAvatar, userAvatarOld) || !userNickname.equals(userNicknameOld)
                        || !userSignature.equals(userSignatureOld)){
                    MCDialog.Builder builder = new MCDialog.Builder(context);
                    builder.setTitle("警告");
                    builder.setMessage("您对数据进行了修改，是否保存？");
                    // "否" discards the edits and closes the screen without calling submitInfo.
                    builder.setLeftButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setRightButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // If validation fails, checkinput has already shown a toast, and the
                            // activity stays open with the edits intact.
                            if (!checkinput()) {
                                return;
                            }
                            // onPreExecute shows progress on the UI thread and doInBackground runs
                            // submitInfo off it. An MCException message is passed through
                            // publishProgress so the toast appears on the UI thread, and the
                            // result false keeps the screen open.
                            AsyncTask<Object, String, Boolean> task = new AsyncTask<Object, String, Boolean>() {
                                @Override
                                protected void onPreExecute() {
                                    MCProgress.show(R.string.common_submitting, context);
                                }

                                @Override
                                protected Boolean doInBackground(Object... params) {
                                    boolean result = false;
                                    try {
                                        submitInfo();
                                        result = true;

                                    } catch (MCException e) {
                                        e.printStackTrace();
                                        result = false;
                                        publishProgress(e.getMessage());
                                    }

                                    return result;
                                }

                                @Override
                                protected void onProgressUpdate(String... values) {
                                    MCToast.show(values[0], context);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    MCProgress.dismiss();

                                    if (result) {
                                        switch (from) {
                                            case FROM_REGISTER:
                                                break;

                                            case FROM_MODIFY:
                                                // A successful save in modify mode closes the
                                                // screen, the same as pressing "否" with no changes.
                                                finish();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }
                            };
                            task.execute();
                        }
                    });
                    builder.show();
                }
                else
                    finish();
                break;

            default:
                break;
        }
    }

    /*************************************************************************************************/

    public void onClickAvatar(View v) {
        // The dialog subclass supplies three actions: take a photo, choose from the gallery, or
        // cancel. Each one dismisses the dialog first.
        ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(context, R.style.MCDialog) {
            @Override
            public void doTakePhoto() {
                dismiss();
                // When external storage is not mounted, the dialog closes and nothing else
                // happens.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        File filePath = new File(Constant.PATH_IMAGE_DIR);
                        if (!filePath.exists()) {
                            filePath.mkdirs();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera always writes to the same avatar.png, overwriting any earlier
                        // capture. onActivityResult reopens this fixed path rather than reading
                        // data from the result Intent.
                        File avatarFile = new File(filePath, "avatar.png");
                        Uri uri = Uri.fromFile(avatarFile);
                        intent.putExtra("orientation", 0);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void doChoosePhoto() {
                dismiss();
                Intent intent = new Intent();
                /* 开启Pictures画面Type设定为image */
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                /* 取得相片后返回本画面 */
                startActivityForResult(intent, REQ_CODE_CHOOSE_PHOTO);
            }

            @Override
            protected void doCancel() {
                super.doCancel();
                super.dismiss();
            }
        };
        modifyAvatarDialog.show();
    }

    public void onClickBirthday(View v) {
        // The wheels are set from the currently shown date before the overlay appears, so they
        // open at the displayed birthday.
        initBirthdayValue();
        setBirthday.setVisibility(View.VISIBLE);
    }

    /**
     * A numeric wheel adapter that draws its items at text size 20 in a sans-serif typeface.
     * currentItem is overwritten on every getItem call, so it holds the last index drawn, not the
     * selected one.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(20);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);

            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    /**
     * The year wheel has 2013-1950+1 = 64 items, and item index = year - MIN_YEAR. For example,
     * 1990 is item 40.
     */
    private static final int MIN_YEAR = 1950;
    private static final int MAX_YEAR = 2013;
    private static final int DEF_YEAR = 1988;
    private static final int DEF_MONTH = 1;
    private static final int DEF_DAY = 1;
    private static final long DEFAULT_BIRTHDAY = 567964800000L;
    /**
     * The month wheel lists 1–12 and the day wheel lists 1–31 for every month.
     */
    private void initBirthday() {
        yearView.setViewAdapter(new DateNumericAdapter(this, MIN_YEAR, MAX_YEAR, DEF_YEAR));
        monthView.setViewAdapter(new DateNumericAdapter(this, 1, 12, DEF_MONTH));
        dayView.setViewAdapter(new DateNumericAdapter(this, 1, 31, DEF_DAY));
    }

    /**
     * Needs birthdayView to hold text in "yyyy-MM-dd" form. For example, "1990-07-15" becomes year
     * 1990, month 7 and day 15, which selects items 40, 6 and 14.
     */
    private void initBirthdayValue() {
        final String birthdayDefault = birthdayView.getText().toString();
        int mYear = Integer.valueOf(birthdayDefault.substring(0,4));
        int mMonth = Integer.valueOf(birthdayDefault.substring(5,7));
        int mDay = Integer.valueOf(birthdayDefault.substring(8,10));
        System.out.println(birthdayView.getText().toString()+" "+birthdayDefault.substring(0,4)+" mYear - MIN_YEAR="+(mYear - MIN_YEAR)+" mYear="+mYear+" mMonth="+mMonth+" mDay="+mDay);
        yearView.setCurrentItem(mYear - MIN_YEAR,false);
        monthView.setCurrentItem(mMonth - 1,false);
        dayView.setCurrentItem(mDay - 1,false);
    }

    public void onClickSetBirthday(View v){
        int id = v.getId();
        if (id == R.id.submit) {
            // Reverses the index mapping and zero-pads single digits. Items 40, 6 and 14 give
            // "1990-07-15", the same form that initBirthdayValue parses.
            int year = yearView.getCurrentItem() + MIN_YEAR;
            int month = monthView.getCurrentItem() + 1;
            int day = dayView.getCurrentItem() + 1;
            String strMonth = String.valueOf(month);
            String strDay = String.valueOf(day);
            if (month < 10) strMonth = "0" + strMonth;
            if (day < 10 ) strDay = "0" + strDay;
            System.out.println(yearView.getCurrentItem()+" "+monthView.getCurrentItem()+" "+dayView.getCurrentItem());
            final String birthdayText = String.valueOf(year)+"-"+strMonth+"-"+strDay;
            birthdayView.setText(birthdayText);
            // 28800000 ms (eight hours) is added to the parsed time before it is stored. The
            // performBack and logout checks compare this sum with userBirthdayOld, so re-picking
            // the stored date counts as unchanged only when the two longs are equal.
            userBirthday = TimeUtil.convert2long(birthdayText, "yyyy-MM-dd")+28800000;
        }
        // The overlay closes for both the submit button and any other button, but only submit
        // changes the text and userBirthday.
        setBirthday.setVisibility(View.INVISIBLE);
    }

    public void onClickHeight(View v) {
        // The height wheel is positioned from the displayed text before the overlay opens.
        initHeightValue();
        setHeight.setVisibility(View.VISIBLE);
    }

    private void initHeight() {
        ZHeightView.setViewAdapter(new ArrayWheelAdapter<String>(context,height));
        CMView.setViewAdapter(new ArrayWheelAdapter<String>(context,Cm));
    }

    public void initHeightValue(){
        // Reads the first three characters of text such as "170CM", so 170 becomes wheel item 70.
        int Int_h = Integer.valueOf(heightView.getText().toString().substring(0,3));
        ZHeightView.setCurrentItem(Int_h - 100);
        CMView.setCurrentItem(0);
    }

    public void onClickSetHeight(View v){
        int id = v.getId();
        if (id == R.id.submit_height) {
            // The text gets the "CM" suffix that initHeightValue strips by position the next time
            // the overlay opens.
            heightView.setText(height[ZHeightView.getCurrentItem()]+"CM");
        }
        userHeight = Integer.valueOf(height[ZHeightView.getCurrentItem()]);
        setHeight.setVisibility(View.INVISIBLE);
    }

    public void onClickWeight(View v) {
        initWeightValue();
        setWeight.setVisibility(View.VISIBLE);
    }

    private void initWeight() {
        ZWeightView.setViewAdapter(new ArrayWheelAdapter<String>(context,weight));
        KGView.setViewAdapter(new ArrayWheelAdapter<String>(context,Kg));
    }

    public void initWeightValue(){
        // 取开头的数字部分（体重可能为两位或三位数）
        String weightText = weightView.getText().toString().replaceFirst("^(\\d+).*$", "$1");
        // For example, "75KG" reduces to "75" and selects wheel item 45, and "120KG" reduces to
        // "120" and selects item 90.
        int Int_w = Integer.valueOf(weightText);
        ZWeightView.setCurrentItem(Int_w - 30);
        KGView.setCurrentItem(0);
    }

    public void onClickSetWeight(View v){
        int id = v.getId();
        if (id == R.id.submit_weight) {
            // The text gets the "KG" suffix, which initWeightValue's pattern drops when the
            // overlay opens again.
            weightView.setText(weight[ZWeightView.getCurrentItem()]+"KG");
        }
        userWeight = Integer.valueOf(weight[ZWeightView.getCurrentItem()]);
        setWeight.setVisibility(View.INVISIBLE);
    }

    public void onClickSetSex(View v) {
        int id = v.getId();
        // Any view other than sex_woman selects male. The two icons are swapped so exactly one of
        // them shows the blue state.
        if (id == R.id.sex_woman) {
            womanView.setImageResource(R.drawable.woman_blue);
            manView.setImageResource(R.drawable.man_white);
            userSex = FEMALE;
        } else {
            womanView.setImageResource(R.drawable.woman_white);
            manView.setImageResource(R.drawable.man_blue);
            userSex = MALE;
        }
    }

    /**
     * A first dialog confirms the logout. Then the same field comparison as performBack decides
     * whether to log out straight away or to ask about saving first.
     */
    public void onClickLogout(View view) {
        MCDialog.Builder builder = new MCDialog.Builder(this);
        builder.setTitle("退出");

        builder.setMessage("您确定要退出您当前的账号？");

        builder.setLeftButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setRightButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                userNickname = nicknameView.getText().toString();
                userSignature = signatureView.getText().toString();
                System.out.println("userNickname="+userNickname+" "+userNicknameOld
                        +" userBirthday="+userBirthday+" "+userBirthdayOld
                        +" userHeight="+userHeight+" "+userHeightOld
                        +" userWeight="+userWeight+" "+userWeightOld
                        +" userSex="+userSex+" "+userSexOld
                        +" userAvatar"+userAvatar+" "+userAvatarOld
                        +" userSignature"+userSignature+" "+userSignatureOld);
                // With no changes, the code records the analytics event, calls
                // userMediator.logout(), opens LoginActivity and finishes this activity.
                if(userWeight == userWeightOld && userBirthday == userBirthdayOld
                        && userHeight == userHeightOld && userSex == userSexOld
                        && TextUtils.equals(userAvatar, userAvatarOld) && userNickname.equals(userNicknameOld)
                        && userSignature.equals(userSignatureOld)){
                    MobclickAgent.onEvent(context, "clickTuiChuDengLu");
                    userMediator.logout();
                    startActivity(new Intent(SetNickAvatarActivity.this, LoginActivity.class));
                    SetNickAvatarActivity.this.finish();
                }
                else{
                    MCDialog.Builder builder = new MCDialog.Builder(context);
                    builder.setTitle("警告");
                    builder.setMessage("您对数据进行了修改，是否保存？");
                    builder.setLeftButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining to save still logs out, and the edits are lost.
                            MobclickAgent.onEvent(context, "clickTuiChuDengLu");
                            userMediator.logout();
                            startActivity(new Intent(SetNickAvatarActivity.this, LoginActivity.class));
                            SetNickAvatarActivity.this.finish();
                        }
                    });
                    builder.setRightButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Validation failure keeps the user logged in and on this screen.
                            if (!checkinput()) {
                                return;
                            }
                            AsyncTask<Object, String, Boolean> task = new AsyncTask<Object, String, Boolean>() {
                                @Override
                                protected void onPreExecute() {
                                    MCProgress.show(R.string.common_submitting, context);
                                }

                                @Override
                                protected Boolean doInBackground(Object... params) {
                                    boolean result = false;
                                    try {
                                        submitInfo();
                                        result = true;

                                    } catch (MCException e) {
                                        e.printStackTrace();
                                        result = false;
                                        publishProgress(e.getMessage());
                                    }

                                    return result;
                                }

                                @Override
                                protected void onProgressUpdate(String... values) {
                                    MCToast.show(values[0], context);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    MCProgress.dismiss();

                                    // Logout happens only after a successful save. When submitInfo
                                    // fails, the error toast shows and the session stays.
                                    if (result) {
                                        switch (from) {
                                            // 注册
                                            case FROM_REGISTER:
                                                break;

                                            // 修改：保存后注销
                                            case FROM_MODIFY:
                                                MobclickAgent.onEvent(context, "clickTuiChuDengLu");
                                                userMediator.logout();
                                                startActivity(new Intent(SetNickAvatarActivity.this, LoginActivity.class));
                                                SetNickAvatarActivity.this.finish();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }
                            };
                            task.execute();
                        }
                    });
                    builder.show();
                }
            }
        });
        builder.show();
    }

    /**
     * Copies the edit boxes into the working fields and checks three rules in order: nickname not
     * empty, nickname length, signature length. The first failure shows its toast and returns
     * false. Callers run it on the UI thread before starting a save task because it shows toasts.
     */
    private boolean checkinput() {
        userNickname = nicknameView.getText().toString();
        userSignature = signatureView.getText().toString();

        if (VerifyUtil.isEmptyStr(userNickname)) {
            MCToast.show(R.string.profile_tip_nick_is_null, context);
            return false;
        }

        if (!VerifyUtil.checkNick(userNickname)) {
            MCToast.show(R.string.profile_tip_nick_length_is_wrong, context);
            return false;
        }

        if (!VerifyUtil.checkSignature(userSignature)) {
            MCToast.show(R.string.profile_tip_signature_length_is_wrong, context);
            return false;
        }

        return true;
    }

    // 提交用户的输入信息
    private void submitInfo() throws MCException {

        // Runs on an AsyncTask background thread. The three updates are sequential, so an
        // MCException from a later call leaves the earlier updates already sent.
        userMediator.updateMeasureData(userSex, userBirthday, userWeight, userHeight);

        userMediator.updateSignature(userSignature);

        // imgName is non-empty only after a successful upload, so the avatar is sent only when a
        // new one was uploaded in this session.
        if (!imgName.equals("")) {// 修改昵称和头像
            userMediator.updateNicknameAvatar(userNickname, imgName);
        } else {// 仅修改昵称
            userMediator.updateNickname(userNickname);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three request codes in a chain: gallery or camera, then crop, then upload.
        // Results other than RESULT_OK are ignored.
        switch (requestCode) {
            // 相册
            case REQ_CODE_CHOOSE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        // A Uri with an authority is resolved to a file path through the
                        // MediaStore DATA column. A Uri without one, such as a file Uri, has its
                        // path used directly.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            //查询选择图片
                            Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                            if (null == cursor) {
                                //没找到选择图片
                                MCToast.show(getString(R.string.profile_photo_notfound), context);
                                return;
                            }
                            //光标移动至开头 获取图片路径
                            String path = null;
                            try {
                                int column = cursor.getColumnIndex("_data");
                                // An empty cursor or a missing "_data" column leaves path null,
                                // which leads to the not-found toast below.
                                if (cursor.moveToFirst() && column != -1) {
                                    path = cursor.getString(column);
                                }
                            } finally {
                                // The cursor is closed in finally so that it is released even if
                                // reading the column throws.
                                cursor.close();
                            }
                            if (path == null) {
                                MCToast.show(getString(R.string.profile_photo_notfound), context);
                                return;
                            }
                            MCLog.i(TAG, "path1=" + path);
                            Intent intent = new Intent(SetNickAvatarActivity.this, CropImageActivity.class);
                            intent.putExtra("path", path);
                            startActivityForResult(intent, REQ_CODE_MODIFY_COMPLETED);

                        } else {
                            MCLog.i(TAG, "path2=" + uri.getPath());
                            Intent intent = new Intent(SetNickAvatarActivity.this, CropImageActivity.class);
                            intent.putExtra("path", uri.getPath());
                            startActivityForResult(intent, REQ_CODE_MODIFY_COMPLETED);
                        }
                    }
                }
                break;

            // 照相机
            case REQ_CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // 拿相机中的图片
                    File f = new File(Constant.PATH_IMAGE_DIR, "avatar.png");
                    Intent intent = new Intent(SetNickAvatarActivity.this, CropImageActivity.class);

                    intent.putExtra("path", f.getAbsolutePath());
                    MCLog.i(TAG, "照相机path=" + f.getAbsolutePath());
                    startActivityForResult(intent, REQ_CODE_MODIFY_COMPLETED);
                }
                break;

            // 裁剪完成
            case REQ_CODE_MODIFY_COMPLETED:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The crop activity returns the cropped file's path as the "path" extra.
                        final String path = data.getStringExtra("path");// 得到 裁剪后的文件
                        MCLog.i(TAG, "截取到的图片路径是 = " + path);

                        // doInBackground returns the uploaded image's name, and a null result
                        // means the upload failed. Progress is shown with the five-argument
                        // MCProgress.show overload.
                        AsyncTask<Object, String, String> uploadTask = new AsyncTask<Object, String, String>() {
                            @Override
                            protected void onPreExecute() {
                                MCProgress.show(context, null, getString(R.string.common_submitting), true, false);
                            }

                            @Override
                            protected String doInBackground(Object... params) {
                                // The upload call is blocking, which is why it runs off the UI
                                // thread.
                                String name = ImageTransferUtil.uploadImage("https://images.example/upload/uploadFiles", path);
                                MCLog.i(TAG, "imgName = " + name);
                                return name;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                MCProgress.dismiss();
                                if (result != null) {
                                    // Only an upload that worked changes what submitInfo sends
                                    // (imgName) and what the leave and logout checks compare.
                                    imgName = result;
                                    userAvatar = result;
                                    // The preview is decoded from the local cropped file, not
                                    // downloaded back from the server.
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    avatarView.setImageBitmap(bitmap);

                                } else {
                                    MCToast.show(R.string.profile_upload_failed, context);
                                }
                            }
                        };
                        uploadTask.execute();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page tracking starts here and ends in onPause, so the two calls stay paired with each
        // other.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Home (Up) goes through the same change check as the Back key.
        if (item.getItemId() == android.R.id.home) {
            performBack();
            result = true;
        }
        // Save
        else if (item.getItemId() == R.id.action_save) {
            // For the save item, result stays false, so super.onOptionsItemSelected is still
            // called at the end after the task starts.
            if (!checkinput()) {
                return result;
            }
            AsyncTask<Object, String, Boolean> task = new AsyncTask<Object, String, Boolean>() {
                @Override
                protected void onPreExecute() {
                    MCProgress.show(R.string.common_submitting, context);
                }

                @Override
                protected Boolean doInBackground(Object... params) {
                    boolean result = false;

                    try {
                        submitInfo();
                        result = true;

                    } catch (MCException e) {
                        e.printStackTrace();
                        result = false;
                        publishProgress(e.getMessage());
                    }

                    return result;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    MCToast.show(values[0], context);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    MCProgress.dismiss();

                    if (result) {
                        switch (from) {
                            // 注册：与登录后一样，缺身体数据先去测量，否则进首页
                            case FROM_REGISTER:
                                // After registration, isShouldMeasure decides between the
                                // measurement screen and HomeActivity.
                                if (userMediator.isShouldMeasure()) {
                                    Intent intent = new Intent(context, MeasureActivity.class);
                                    // MeasureActivity gets its mode through the flags, the same
                                    // convention this activity uses.
                                    intent.setFlags(MeasureActivity.FROM_REGISTER);
                                    startActivity(intent);
                                } else {
                                    startActivity(new Intent(context, HomeActivity.class));
                                }
                                // finish() runs after either startActivity, so this screen does
                                // not remain in the back stack.
                                finish();
                                break;

                            // 修改
                            case FROM_MODIFY:
                                finish();
                                break;

                            default:
                                break;
                        }
                    }
                }
            };
            task.execute();
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the key only does what performBack decides for
        // the current mode.
        performBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        // Inflates the menu that holds action_save, which onOptionsItemSelected handles.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        // Callback from AsyncImageLoader. A null drawable leaves the current avatar image
        // unchanged.
        if (imageDrawable != null) {
            avatarView.setImageDrawable(imageDrawable);
        }
    }
}
