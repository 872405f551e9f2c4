/*
 * Screen where the signed-in user edits their profile. onCreate binds the views through
 * checkDateChange, copies the editable fields from MyApplication.currentUser into the separate
 * editedUser draft, and fills each row from currentUser. Tapping a row opens a picker dialog or
 * swaps a label for an EditText, and each dialog callback or loss of focus writes the value into
 * both the visible label and editedUser. Tapping finish, or confirming the exit prompt that
 * handleBack shows when the draft differs, sends editedUser under request code 112; onSuccess2
 * then merges the reply into currentUser via updateUser and saves it. Head photos take their own
 * path: camera or album, system crop, upload under code 222, then an immediate update of
 * currentUser and preferences.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.JsonBeanParser;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.base.helper.AppStateChecker;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.user.view.AgeDialog;
import cn.pelderix.meetoftuhao.module.user.view.EducationPickerDialog;
import cn.pelderix.meetoftuhao.module.user.view.HeadPickerDialog;
import cn.pelderix.meetoftuhao.module.user.view.HeightWeightDialog;
import cn.pelderix.meetoftuhao.module.user.view.HometownDialog;
import cn.pelderix.meetoftuhao.module.user.view.IncomeDialog;
import cn.pelderix.meetoftuhao.module.user.view.ManTemperamentDialog;
import cn.pelderix.meetoftuhao.module.user.view.MaritalStatusDialog;
import cn.pelderix.meetoftuhao.module.user.view.SexDialog;
import cn.pelderix.meetoftuhao.module.user.view.WomanTemperamentDialog;
import cn.pelderix.meetoftuhao.request.ApiRequests;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.http.model.ResponseWrapper;
import frame.util.Logger;
import frame.util.PrefsStore;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps two copies of the profile: MyApplication.currentUser holds the saved state and editedUser
 * holds the unsent draft. handleBack compares the two to decide whether to prompt before leaving,
 * and only a successful server reply moves draft values into currentUser.
 */
public class PersonalDetailsEditorActivity extends BaseActivity {
    /**
     * Public and static, so it refers to the row of whichever editor instance last ran
     * checkDateChange, not necessarily the visible one.
     */
    public static RelativeLayout hometownRow;
    private TextView hometownText;
    private TextView interestText;
    private TextView frequentPlaceText;
    /**
     * Each inline-editable row pairs one of these EditTexts with a display label. Clicking the row
     * shows the EditText, and losing focus shows the label again if the field holds text.
     */
    private EditText nicknameEdit, signatureEdit, occupationEdit, interestEdit,
            frequentPlaceEdit;
    private RelativeLayout headRow, sexRow, nicknameRow,
            birthdayRow, signatureRow, maritalRow, pointRow, heightWeightRow, occupationRow,
            interestRow, frequentPlaceRow;
    /**
     * Underline views under the inline edit fields. focusListener sets them to subject_color while
     * their field has focus and back to newbar afterwards.
     */
    private View nicknameLine, signatureLine, interestLine, frequentPlaceLine,
            occupationLine;
    /**
     * Sex, head, birthday, marital, temperament and height/weight dialogs are rebuilt on every row
     * click. The hometown, education and income dialogs further down are created once and reused.
     */
    private SexDialog sexDialog;
    private HeadPickerDialog headDialog;
    private AgeDialog birthdayDialog;
    private MaritalStatusDialog maritalDialog;
    private WomanTemperamentDialog pointDialog;
    private ManTemperamentDialog pointListDialog;
    private HeightWeightDialog heightWeightDialog;
    private HometownDialog hometownDialog;
    /**
     * Draft filled field by field in onCreate rather than pointing at currentUser, so edits on
     * this screen leave the shared user untouched until a successful 112 reply passes through
     * updateUser. The head image is not copied into it, because photos are uploaded separately.
     */
    private User editedUser = new User();
    private Boolean headChanged = false;
    /**
     * Optional destination read from the launch intent. Only the 111 success branch uses it, and
     * it falls back to HomeActivity when the extra was absent.
     */
    private Class nextActivity;
    /**
     * Last known height and weight. They stay null until both values exist, and the height/weight
     * dialog is prefilled only when neither is null.
     */
    private Double height, weight;
    /**
     * Formats the stored height and weight as text when prefilling the edit fields of the
     * height/weight dialog.
     */
    private Format numberFormat = new DecimalFormat(Strings.text(""));
    private String photoPath;
    /**
     * Source image for cropImage. openCamera sets it to the capture output file, and request 3
     * sets it to the album path.
     */
    private Uri tempUri;
    /**
     * Crop output file, created with a fresh timestamped name by every cropImage call. Request 4
     * uploads whichever file the latest crop wrote.
     */
    private File tempFile;
    /**
     * Set by updateUser when the nickname in a reply differs from the saved one. The 112 branch
     * refreshes the RongIM user cache only when it is true.
     */
    private boolean infoChanged;

    private LinearLayout rootLayout;
    private LinearLayout finishButton;
    private LinearLayout backButton;
    private SimpleDraweeView headImage;
    private TextView sexHintText;
    private TextView sexText;
    private TextView nicknameText;
    private TextView birthdayHintText;
    private TextView birthdayText;
    private TextView signatureText;
    private TextView maritalHintText;
    private TextView maritalText;
    private TextView pointHintText;
    private TextView pointText;
    private TextView heightWeightHintText;
    private TextView heightText;
    private TextView weightText;
    private TextView occupationText;
    private TextView hometownHintText;
    private RelativeLayout educationRow, incomeRow;
    private EducationPickerDialog educationDialog;
    private IncomeDialog incomeDialog;
    private TextView educationText;
    private TextView incomeText;

    /**
     * Filled from the 121 reply and handed to AgeDialog. It is still null if the birthday row is
     * opened before that reply arrives.
     */
    private String cachedValue;

    /**
     * Order matters: checkDateChange binds every view field that the rest of this method
     * dereferences, so it must run before any of the view setup below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_personaldetail_editor);
        // Sends the server-date request first, under code 121. The reply arrives asynchronously in
        // onSuccess2 and fills cachedValue.
        ApiRequests.buildServerDateRequest().send(getSelf(), 121);
        checkDateChange();
        // Null when the launching intent carried no such extra. The cast fails only if the extra
        // is something other than a Class.
        nextActivity = (Class) getIntent().getSerializableExtra(Strings.text(""));
        // Removes the listener that checkDateChange has just attached to the sex row. Tapping that
        // row then does nothing on this screen, and sex keeps the value copied from currentUser.
        sexRow.setOnClickListener(null);

        // Copies every editable field into the draft so that handleBack and the finish button work
        // from a complete profile, not only the fields touched on this screen.
        editedUser.setSex(MyApplication.currentUser.getSex());
        editedUser.setNickname(MyApplication.currentUser.getNickname());
        editedUser.setBirthday(MyApplication.currentUser.getBirthday());
        editedUser.setSignature(MyApplication.currentUser.getSignature());
        editedUser.setTemperament(MyApplication.currentUser.getTemperament());
        editedUser.setMaritalStatus(MyApplication.currentUser.getMaritalStatus());
        editedUser.setHeight(MyApplication.currentUser.getHeight());
        editedUser.setWeight(MyApplication.currentUser.getWeight());
        editedUser.setOccupation(MyApplication.currentUser.getOccupation());
        editedUser.setProvince(MyApplication.currentUser.getProvince());
        editedUser.setCity(MyApplication.currentUser.getCity());
        editedUser.setInterest(MyApplication.currentUser.getInterest());
        editedUser.setFrequentPlace(MyApplication.currentUser.getFrequentPlace());
        editedUser.setEducation(MyApplication.currentUser.getEducation());
        editedUser.setIncome(MyApplication.currentUser.getIncome());

        // 初始化
        headImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(MyApplication.currentUser.getHeadImage())));
        // A sex of 0 shows the "女" label and 1 shows the "男" label. Any other value leaves sexText
        // as the layout defines it, and the finish handler treats an empty sexText as a missing
        // sex.
        sexHintText.setVisibility(View.GONE);
        sexText.setVisibility(View.VISIBLE);
        if (MyApplication.currentUser.getSex() == 0) {
            sexText.setText(Strings.text("女"));
        } else if (MyApplication.currentUser.getSex() == 1) {
            sexText.setText(Strings.text("男"));
        }
        // The nickname always starts as a read-only label. Its EditText appears only after the
        // nickname row is tapped.
        nicknameText.setVisibility(View.VISIBLE);
        nicknameEdit.setVisibility(View.GONE);
        nicknameText.setText(MyApplication.currentUser.getNickname());
        // The optional text rows follow one pattern. When the saved value is non-null and
        // non-empty, the hint or edit box is hidden and the label is shown with the value;
        // otherwise the layout's default state remains.
        if (MyApplication.currentUser.getBirthday() != null && !"".equals(MyApplication.currentUser.getBirthday())) {
            birthdayHintText.setVisibility(View.GONE);
            birthdayText.setVisibility(View.VISIBLE);
            birthdayText.setText(MyApplication.currentUser.getBirthday());
        }
        if (MyApplication.currentUser.getSignature() != null && !"".equals(MyApplication.currentUser.getSignature())) {
            signatureEdit.setVisibility(View.GONE);
            signatureText.setVisibility(View.VISIBLE);
            signatureText.setText(MyApplication.currentUser.getSignature());
        }
        // Both height and weight must be non-null before either is displayed. The same pair seeds
        // the height and weight fields, which is what lets the dialog be prefilled later.
        if (MyApplication.currentUser.getHeight() != null && MyApplication.currentUser.getWeight() != null) {
            heightText.setVisibility(View.VISIBLE);
            heightWeightHintText.setVisibility(View.GONE);
            heightText.setText(Strings.text("") + MyApplication.currentUser.getHeight()
                    + Strings.text(""));
            weightText.setText(Strings.text("") + MyApplication.currentUser.getWeight()
                    + Strings.text(""));
            height = MyApplication.currentUser.getHeight();
            weight = MyApplication.currentUser.getWeight();
        }
        // 职业
        if (MyApplication.currentUser.getOccupation() != null && !"".equals(MyApplication.currentUser.getOccupation())) {
            occupationEdit.setVisibility(View.GONE);
            occupationText.setVisibility(View.VISIBLE);
            occupationText.setText(MyApplication.currentUser.getOccupation());
        }
        // 家乡
        if (MyApplication.currentUser.getProvince() != null && MyApplication.currentUser.getCity() != null
                && !"".equals(MyApplication.currentUser.getCity())) {
            hometownHintText.setVisibility(View.VISIBLE);
            hometownHintText.setVisibility(View.GONE);
            // A province only needs to be non-null, but the city must also be non-empty. The label
            // joins the two with the separator string between them.
            hometownText.setText(MyApplication.currentUser.getProvince() + Strings.text("")
                    + MyApplication.currentUser.getCity());
        }
        if (MyApplication.currentUser.getInterest() != null && !"".equals(MyApplication.currentUser.getInterest())) {
            interestEdit.setVisibility(View.GONE);
            interestText.setVisibility(View.VISIBLE);
            interestText.setText(MyApplication.currentUser.getInterest());
        }
        if (MyApplication.currentUser.getFrequentPlace() != null && !"".equals(MyApplication.currentUser.getFrequentPlace())) {
            frequentPlaceEdit.setVisibility(View.GONE);
            frequentPlaceText.setVisibility(View.VISIBLE);
            frequentPlaceText.setText(MyApplication.currentUser.getFrequentPlace());
        }
        // A status of null or 0 keeps the hint visible. Values 1 to 5 each map to a fixed label.
        // Any other value hides the hint and shows the label view without setting text on it.
        if (MyApplication.currentUser.getMaritalStatus() != null
                && MyApplication.currentUser.getMaritalStatus() != 0) {
            maritalHintText.setVisibility(View.GONE);
            maritalText.setVisibility(View.VISIBLE);
            switch (MyApplication.currentUser.getMaritalStatus()) {
                case 1:
                    maritalText
                            .setText(Strings.text(""));
                    break;
                case 2:
                    maritalText
                            .setText(Strings.text(""));
                    break;
                case 3:
                    maritalText
                            .setText(Strings.text(""));
                    break;
                case 4:
                    maritalText
                            .setText(Strings.text(""));
                    break;
                case 5:
                    maritalText
                            .setText(Strings.text(""));
                    break;
                default:
                    break;
            }
        }
        // Education and income are stored as indexes into User.labels and User.choices. For
        // example, an education of 2 shows User.labels[2]. These rows are visible only when
        // checkDateChange enabled them.
        educationText.setText(User.labels[MyApplication.currentUser.getEducation()]);
        incomeText.setText(User.choices[MyApplication.currentUser.getIncome()]);
        // A temperament of 0 counts as unset, just like null. A non-zero value is used as an index
        // into MyApplication.optionKeys to get its label.
        if (MyApplication.currentUser.getTemperament() != null && MyApplication.currentUser.getTemperament() != 0) {
            pointHintText.setVisibility(View.GONE);
            pointText.setVisibility(View.VISIBLE);

            pointText.setText(MyApplication.optionKeys[MyApplication.currentUser.getTemperament()]);
        }
    }

    /**
     * Drives the head-photo pipeline by request code. Codes 1 (camera capture) and 3 (album pick)
     * both feed cropImage with 4 as its result code, code 4 uploads the cropped file, and code 2
     * handles a bitmap returned in the extras. Any result other than RESULT_OK is ignored, so
     * cancelling any step simply ends the flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Camera
                    cropImage(720, 720, 4);
                    break;

                case 2:
                    // Request 2 receives the image as a Bitmap parcelable and writes it as a PNG
                    // at quality 100 into storageDir before uploading. mkdirs creates the parent
                    // folder the first time it is needed.
                    final Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap headPhoto = extras.getParcelable(Strings.text(""));
                        try {
                            File headPhotoFile = new File(MyApplication.storageDir, Strings.text(""));
                            headPhotoFile.getParentFile().mkdirs();
                            FileOutputStream out = new FileOutputStream(headPhotoFile);
                            headPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
                            photoPath = headPhotoFile.getAbsolutePath();
                            showWaitDialog(Strings.text(""));
                            // The upload reply arrives in onSuccess2 under code 222, and that is
                            // where the wait dialog shown just before is dismissed.
                            ApiRequests.uploadHeadImage(headPhotoFile,
                                    MyApplication.getCurrentVipId(), MyApplication.getUserName())
                                    .sendWithName(getSelf(), 222, Strings.text(""));

                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast2(Strings.text(""));
                        }

                    }
                    break;
                case 3:
                    // Select from gallery
                    String path = data.getStringExtra(Strings.text(""));
                    try {
                        tempUri = Uri.fromFile(new File(path));
                        cropImage(720, 720, 4);
                    } catch (Exception e) {
                        showToast2(Strings.text(""));
                    }
                    break;

                case 4:

                    // tempFile is the output of the latest cropImage call. The null check covers
                    // the case where no crop was ever started, so there is nothing to upload.
                    if (tempFile != null) {
                        photoPath = tempFile.getAbsolutePath();
                        showWaitDialog(Strings.text(""));
                        ApiRequests.uploadHeadImage(tempFile,
                                MyApplication.getCurrentVipId(), MyApplication.getUserName())
                                .sendWithName(getSelf(), 222, Strings.text(""));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches server replies by the code passed when each request was sent: 111 and 112 are
     * profile saves, 222 is the head upload and 121 is the server date. For the first three,
     * optInt returning 0 means success; optInt also yields 0 when the field is absent. Any other
     * value shows the server's message and leaves the screen open.
     */
    @Override
    public void onSuccess2(ResponseWrapper wrapper, int requestCode) {
        final JSONObject json = wrapper.getJson();
        switch (requestCode) {
            case 111:
                dismissDialog();
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    // Audit mode only changes which confirmation toast is shown; the rest of the
                    // success path is the same either way.
                    if (MyApplication.userConfig != null && MyApplication.userConfig.isAuditMode())
                        showToast2(Strings.text(""));
                    else
                        showToast2(Strings.text(""));
                    // This branch works even when no currentUser exists yet: the parsed reply
                    // becomes currentUser. Login id, account and token are then stamped on, and
                    // updateUser merges the reply's non-empty fields over the top.
                    User user = JsonBeanParser.parseUser2(json);
                    if (MyApplication.currentUser == null) {
                        MyApplication.currentUser = user;
                    }
                    MyApplication.currentUser.setUserId(MyApplication
                            .getLoginUserId());
                    MyApplication.currentUser.setUuid(MyApplication
                            .getLoginAccount());
                    MyApplication.currentUser.setToken(wrapper.getJson()
                            .optString(Strings.text("")));
                    updateUser(user);
                    // Persists the merged user, registers the RongIM listeners, then opens
                    // nextActivity or HomeActivity with the back stack cleared and closes this
                    // screen.
                    MyApplication.saveUserData();
                    MyApplication.setupRongListeners();
                    if (nextActivity != null) {
                        startActivityClearTop(nextActivity);
                    } else {
                        startActivityClearTop(HomeActivity.class);
                    }
                    finish();
                } else {
                    showToast2(wrapper
                            .getString3(Strings.text("")));
                }
                break;
            case 112:
                dismissDialog();
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    if (MyApplication.userConfig != null && MyApplication.userConfig.isAuditMode())
                        showToast2(Strings.text(""));
                    else
                        showToast2(Strings.text(""));

                    // updateUser runs before the token is set and before saving, so infoChanged
                    // reflects the reply's nickname against the old one. Only when that nickname
                    // changed is the RongIM cache refreshed with the id, nickname and head image.
                    // On failure the draft stays intact for another attempt.
                    User user = JsonBeanParser.parseUser2(json);
                    updateUser(user);
                    MyApplication.currentUser.setToken(wrapper.getJson()
                            .optString(Strings.text("")));
                    MyApplication.saveUserData();
                    if (infoChanged) {
                        RongIM.getInstance().refreshUserInfoCache(
                                new UserInfo(""
                                        + MyApplication.currentUser.getUserId().longValue(), MyApplication.currentUser
                                        .getNickname(), Uri.parse(MyApplication.currentUser
                                        .getHeadImage())));
                        AppStateChecker.refresh();
                    }
                    finish();
                } else {
                    showToast2(wrapper
                            .getString3(Strings.text("")));
                }
                break;
            // Head upload success: the new URL goes into preferences and into both the head image
            // and avatar of currentUser, along with the token from the reply. currentUser is then
            // saved. Unlike 112, this branch does not close the screen, and RongIM and
            // AppStateChecker are refreshed immediately.
            case 222: // 修改头像
                dismissDialog();
                if (wrapper.getJson().optInt(Strings.text("")) == 0) {
                    headChanged = true;
                    String imageUrl = wrapper.getJson().optString(Strings.text(""));
                    PrefsStore.put(Strings.text(""), imageUrl);
                    MyApplication.currentUser.setHeadImage(imageUrl);
                    MyApplication.currentUser.setAvatar(imageUrl);
                    String token = wrapper.getJson().optString(Strings.text(""));
                    if (token != null) {
                        MyApplication.currentUser.setToken(token);
                    }
                    MyApplication.saveUserData();
                    PrefsStore.put(Strings.text(""),
                            imageUrl);
                    if (MyApplication.userConfig != null
                            && MyApplication.userConfig.isAuditMode())
                        showToast2(Strings.text(""));
                    else
                        showToast2(Strings.text(""));

                    headImage.setImageURI(Uri.parse(CommonUtils.sanitizePrefix(imageUrl)));
                    RongIM.getInstance().refreshUserInfoCache(
                            new UserInfo(
                                    ""
                                            + MyApplication.currentUser.getUserId().longValue(), MyApplication.currentUser.getNickname(),
                                    Uri.parse(imageUrl)));
                    AppStateChecker.refresh();
                } else {
                    showToast2(wrapper
                            .getString3(Strings.text("")));
                }
                break;
            // Stores the server value that the birthday dialog receives as cachedValue. No wait
            // dialog was shown for this request, so none is dismissed.
            case 121:
                cachedValue = wrapper.getJson().optString(Strings.text(""));
                Logger.log(Strings.text(""), cachedValue);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a capture intent whose output is a timestamped file under storageDir and keeps its
     * Uri in tempUri, so request 1 can crop that file. Only ActivityNotFoundException is caught;
     * with no camera handler, the tap has no visible effect beyond the stack trace.
     */
    private void openCamera() {
        Intent it = new Intent(Strings.text(""));
        tempUri = Uri.fromFile(new File(MyApplication.storageDir,
                Strings.text("")
                        + String.valueOf(System.currentTimeMillis()) + Strings.text("")));
        it.putExtra(Strings.text(""), tempUri);
        try {
            it.putExtra(Strings.text(""), true);
            startActivityForResult(it, 1);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the in-app photo selector. Its result comes back as request 3, carrying the chosen
     * path as a string extra.
     */
    private void openAlbum() {
        Intent it = new Intent(this, PhotoSelectorActivity.class);
        it.putExtra(Strings.text(""), false);
        startActivityForResult(it, 3);
    }

    /**
     * Creates a new timestamped tempFile as the crop target, then asks an external activity to
     * crop tempUri and return under requestCode. queryIntentActivities checks first that some app
     * can handle the intent; if none can, only a toast appears and nothing is uploaded. The w and
     * h values and the output file Uri travel as extras.
     */
    private void cropImage(int w, int h, int requestCode) {
        tempFile = new File(MyApplication.storageDir,
                Strings.text("")
                        + String.valueOf(System.currentTimeMillis()) + Strings.text(""));
        Uri uritempFile = Uri.fromFile(tempFile);

        Intent intent = new Intent(Strings.text(""));
        intent.setDataAndType(tempUri, Strings.text(""));
        intent.putExtra(Strings.text(""), Strings.text(""));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();
        if (size == 0) {
            Toast.makeText(this, Strings.text(""), Toast.LENGTH_SHORT).show();
        } else {
            intent.putExtra(Strings.text(""), 1);
            intent.putExtra(Strings.text(""), 1);
            intent.putExtra(Strings.text(""), w);
            intent.putExtra(Strings.text(""), h);
            intent.putExtra(Strings.text(""), true);
            intent.putExtra(Strings.text(""), true);
            intent.putExtra(Strings.text(""), uritempFile);
            intent.putExtra(Strings.text(""), false);
            intent.putExtra(Strings.text(""), Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A single listener serves the root layout and every row. Before switching on the id, it makes
     * the root layout focusable and focuses it. That takes focus away from any open EditText, so
     * focusListener commits that field's text into editedUser before the finish button's check or
     * send.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.requestFocus();
            switch (v.getId()) {
                case R.id.personaldetail_editor_finish_ll:// 完成
                    try {
                        ((InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(
                                        frequentPlaceEdit.getWindowToken(), 0);
                    } catch (Exception ignored) {
                    }
                    // Both sex and nickname labels empty: both rows get the error background.
                    // Exactly one empty: only that row is marked. Only when both labels have text
                    // is the draft sent under code 112. For example, a set sex with an empty
                    // nickname label gives the nickname toast and marks only the nickname row.
                    if (sexText.getText().toString().equals("")
                            && nicknameText.getText().toString().equals("")) {
                        Toast.makeText(PersonalDetailsEditorActivity.this,
                                Strings.text(""),
                                Toast.LENGTH_LONG)
                                .show();

                        sexRow.setBackgroundResource(R.drawable.interface_error_bg);
                        nicknameRow.setBackgroundResource(R.drawable.interface_error_bg);
                    } else if (nicknameText.getText().toString()
                            .equals("")
                            || sexText.getText().toString()
                            .equals("")) {
                        if (sexText.getText().toString()
                                .equals("")) {
                            Toast.makeText(PersonalDetailsEditorActivity.this,
                                    Strings.text(""),
                                    Toast.LENGTH_LONG)
                                    .show();
                            sexRow.setBackgroundResource(R.drawable.interface_error_bg);
                        } else {
                            Toast.makeText(PersonalDetailsEditorActivity.this,
                                    Strings.text(""),
                                    Toast.LENGTH_LONG)
                                    .show();
                            nicknameRow.setBackgroundResource(R.drawable.interface_error_bg);
                        }

                    } else {
                        showLoading(Strings.text(""),
                                "");
                        // A temperament of 0 is sent as null, matching how onCreate treats 0 as
                        // unset. showExitDialog does the same thing before its own send.
                        if (editedUser.getTemperament() != null
                                && editedUser.getTemperament() == 0)
                            editedUser.setTemperament(null);
                        ApiRequests.updateUserInfo(MyApplication
                                        .getCurrentVipId(), MyApplication
                                        .getUserName(),
                                editedUser)
                                .send(getSelf(), 112);
                    }

                    break;
                // Choosing the camera checks permission first. If it is not yet granted, the
                // request is made, and onRequestPermissionsResult opens the camera once code 3
                // comes back granted. Choosing the album needs no permission check here.
                case R.id.personaldetail_editor_head_rl:// 头像
                    headDialog = new HeadPickerDialog(PersonalDetailsEditorActivity.this,
                            R.style.Dialog);
                    headDialog.setListener(new HeadPickerDialog.OnHeadPickListener() {
                        @Override
                        public void onSelected(String select) {
                            if (TextUtils.equals(select, Strings.text("camera"))) {
                                if (checkCameraPermission()) {
                                    openCamera();
                                }
                            } else if (TextUtils.equals(select, Strings.text("album"))) {
                                openAlbum();
                            }
                        }
                    });
                    if (!headDialog.isShowing())
                        headDialog.show();
                    break;

                // Reachable only while the row keeps a click listener, which onCreate removes.
                // Changing sex clears any chosen temperament, since the temperament row opens a
                // different dialog for each sex. The callback maps the "男" label to 1 and any
                // other value to 0.
                case R.id.personaldetail_editor_sex_rl:// 性别

                    if (!pointHintText.getText().toString().equals("")
                            || editedUser.getTemperament() != null) {
                        pointHintText.setVisibility(View.VISIBLE);
                        pointHintText.setText("");
                        pointText.setText("");
                        editedUser.setTemperament(null);
                    }
                    sexRow.setBackgroundResource(R.drawable.interface_normal_bg);
                    sexDialog = new SexDialog(PersonalDetailsEditorActivity.this,
                            R.style.Dialog);
                    sexDialog.setListener(new SexDialog.OnSexSelectedListener() {

                        @Override
                        public void onSelected(String value) {
                            sexHintText.setVisibility(View.GONE);
                            sexText.setText(value);
                            if (value
                                    .equals(Strings.text("男"))) {
                                editedUser.setSex(1);
                            } else {
                                editedUser.setSex(0);
                            }
                        }
                    });
                    if (!sexDialog.isShowing())
                        sexDialog.show();
                    break;

                // Text rows switch to edit mode by showing the EditText seeded with the label's
                // text, focusing it and raising the keyboard. The value reaches the draft only
                // when focus leaves, through focusListener.
                case R.id.personaldetail_editor_nickname_rl:// 昵称
                    nicknameEdit.setVisibility(View.VISIBLE);
                    nicknameText.setVisibility(View.GONE);
                    nicknameEdit.setText(nicknameText.getText().toString());
                    nicknameEdit.setFocusable(true);
                    nicknameEdit.setFocusableInTouchMode(true);
                    nicknameEdit.requestFocus();
                    showKeyboard(nicknameEdit);
                    break;

                case R.id.personaldetail_editor_birthday_rl:// 出生日期
                    // Passes the saved birthday, or a default string when it is empty, together
                    // with cachedValue into AgeDialog. The chosen StringBuffer is shown as-is and
                    // stored on the draft as a String.
                    String locale = MyApplication.currentUser.getBirthday() != null && !"".equals(MyApplication.currentUser.getBirthday()) ? MyApplication.currentUser.getBirthday() : Strings.text("");
                    birthdayDialog = new AgeDialog(
                            PersonalDetailsEditorActivity.this,
                            R.style.Dialog, cachedValue, locale);
                    birthdayDialog.setListener(new AgeDialog.OnAgeSelectListener() {

                        @Override
                        public void onAgeSelected(StringBuffer value) {
                            birthdayHintText.setVisibility(View.GONE);
                            birthdayText.setText(value);
                            editedUser.setBirthday(value + "");
                        }
                    });
                    if (!birthdayDialog.isShowing())
                        birthdayDialog.show();
                    break;
                case R.id.personaldetail_editor_signature_rl:// 个人介绍
                    signatureEdit.setVisibility(View.VISIBLE);
                    signatureText.setVisibility(View.GONE);
                    signatureEdit.setText(signatureText.getText().toString());

                    signatureEdit.setFocusable(true);
                    signatureEdit.setFocusableInTouchMode(true);
                    signatureEdit.requestFocus();
                    showKeyboard(signatureEdit);
                    break;

                // The index the dialog reports is stored directly as the marital status. onCreate
                // maps indexes 1 to 5 back to labels the next time the screen opens.
                case R.id.personaldetail_editor_maritalstatus_rl:// 婚恋状态
                    maritalDialog = new MaritalStatusDialog(
                            PersonalDetailsEditorActivity.this,
                            R.style.Dialog);
                    maritalDialog
                            .setListener(new MaritalStatusDialog.OnMaritalStatusSelectedListener() {

                                @Override
                                public void onSelected(String maritalName,
                                                       int maritalIndex) {
                                    maritalHintText.setVisibility(View.GONE);
                                    maritalText.setText(maritalName);
                                    editedUser.setMaritalStatus(maritalIndex);
                                }
                            });
                    if (!maritalDialog.isShowing())
                        maritalDialog.show();
                    break;

                case R.id.personaldetail_editor_piont_rl:// Temperament
                    // The dialog depends on the sex label currently shown: "女" opens
                    // WomanTemperamentDialog, "男" opens ManTemperamentDialog, and any other text,
                    // including empty, only shows a toast. Both callbacks store the selected key
                    // on the draft.
                    if (sexText.getText().toString()
                            .equals(Strings.text("女"))) {
                        pointDialog = new WomanTemperamentDialog(
                                PersonalDetailsEditorActivity.this,
                                R.style.Dialog);
                        pointDialog
                                .setListener(new WomanTemperamentDialog.OnWomanTemperamentSelectedListener() {
                                    @Override
                                    public void onSelected(String temperament, Integer key) {
                                        pointHintText.setVisibility(View.GONE);
                                        pointText.setText(temperament);
                                        editedUser.setTemperament(key);
                                    }
                                });
                        if (!pointDialog.isShowing())
                            pointDialog.show();
                    } else if (sexText.getText().toString()
                            .equals(Strings.text("男"))) {
                        pointListDialog = new ManTemperamentDialog(
                                PersonalDetailsEditorActivity.this,
                                R.style.Dialog);
                        pointListDialog
                                .setListener(new ManTemperamentDialog.OnManTemperamentSelectedListener() {
                                    @Override
                                    public void onSelected(String temperament, Integer key) {
                                        pointHintText.setVisibility(View.GONE);
                                        pointText.setText(temperament);
                                        editedUser.setTemperament(key);
                                    }
                                });
                        if (!pointListDialog.isShowing())
                            pointListDialog.show();
                    } else {
                        Toast.makeText(PersonalDetailsEditorActivity.this,
                                Strings.text(""),
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.personaldetail_editor_heightweight_rl:// 身高体重
                    heightWeightDialog = new HeightWeightDialog(
                            PersonalDetailsEditorActivity.this,
                            R.style.Dialog);
                    // The dialog is prefilled only when both values are known. Otherwise both
                    // fields open as the dialog lays them out.
                    if (height != null && weight != null) {
                        heightWeightDialog.heightEdit.setText(numberFormat.format(height));
                        heightWeightDialog.weightEdit.setText(numberFormat.format(weight));
                    }
                    heightWeightDialog
                            .setListener(new HeightWeightDialog.OnConfirmListener() {

                                @Override
                                public void onConfirm(String height, String weight) {
                                    // An empty string for either value leaves everything
                                    // unchanged. Otherwise both are parsed with Double.valueOf, so
                                    // "175" becomes 175.0 and the label shows "175.0" between the
                                    // prefix and suffix strings. Double.valueOf throws
                                    // NumberFormatException for text that is not a number.
                                    if (!"".equals(height) && !"".equals(weight)) {
                                        heightWeightHintText.setVisibility(View.GONE);
                                        // The callback's height and weight parameters shadow the
                                        // fields, which is why the fields are reached through
                                        // PersonalDetailsEditorActivity.this.
                                        PersonalDetailsEditorActivity.this.height = Double
                                                .valueOf(height);
                                        PersonalDetailsEditorActivity.this.weight = Double
                                                .valueOf(weight);

                                        heightText.setText(Strings.text("") + String
                                                .valueOf(PersonalDetailsEditorActivity.this.height) + Strings.text(""));
                                        editedUser.setHeight(Double
                                                .valueOf(height));
                                        editedUser.setMoney(Double
                                                .valueOf(height));
                                        weightText.setText(Strings.text("") + String
                                                .valueOf(PersonalDetailsEditorActivity.this.weight) + Strings.text(""));
                                        editedUser.setWeight(Double
                                                .valueOf(weight));
                                        editedUser.setCredit(Double
                                                .valueOf(weight).intValue());
                                    }
                                }
                            });
                    if (!heightWeightDialog.isShowing())
                        heightWeightDialog.show();
                    break;
                case R.id.personaldetail_editor_occupation_rl:// 职业
                    occupationEdit.setVisibility(View.VISIBLE);
                    occupationText.setVisibility(View.GONE);
                    occupationEdit.setText(occupationText.getText().toString());
                    occupationEdit.setFocusable(true);
                    occupationEdit.setFocusableInTouchMode(true);
                    occupationEdit.requestFocus();
                    showKeyboard(occupationEdit);
                    break;
                case R.id.personaldetail_editor_hometown_rl:// 家乡
                    // The dialog is created once and kept. The first tap shows it immediately.
                    // Later taps show it after 500 ms, and the isShowing check inside the runnable
                    // stops a second show when several taps queue up.
                    if (hometownDialog == null) {
                        hometownDialog = new HometownDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
                        hometownDialog
                                .setListener(new HometownDialog.OnRegionSelectedListener() {

                                    @Override
                                    public void onSelected(String province, String city) {
                                        hometownHintText.setVisibility(View.GONE);
                                        hometownText.setText(province + Strings.text("") + city);
                                        editedUser.setProvince(province);
                                        editedUser.setCity(city);
                                        // The same province and city are also written to the
                                        // draft's extra and remark fields. updateUser copies both
                                        // of those fields back when the reply has them non-empty.
                                        editedUser.setExtra(province);
                                        editedUser.setRemark(city);
                                    }
                                });
                        hometownDialog.show();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!hometownDialog.isShowing()) {
                                    hometownDialog.show();
                                }
                            }
                        }, 500);
                    }
                    break;
                case R.id.personaldetail_editor_interest_rl:// 兴趣爱好
                    interestEdit.setVisibility(View.VISIBLE);
                    interestText.setVisibility(View.GONE);
                    interestEdit.setText(interestText.getText().toString());
                    interestEdit.setFocusable(true);
                    interestEdit.setFocusableInTouchMode(true);
                    interestEdit.requestFocus();
                    showKeyboard(interestEdit);
                    break;

                case R.id.personaldetail_editor_often_rl:// 常去场所
                    frequentPlaceEdit.setVisibility(View.VISIBLE);
                    frequentPlaceText.setVisibility(View.GONE);
                    frequentPlaceEdit.setText(frequentPlaceText.getText()
                            .toString());
                    frequentPlaceEdit.setFocusable(true);
                    frequentPlaceEdit.setFocusableInTouchMode(true);
                    frequentPlaceEdit.requestFocus();
                    showKeyboard(frequentPlaceEdit);
                    break;
                case R.id.personaldetail_editor_education_rl:// 学历
                    // Uses the same create-once, delayed-reshow pattern as the hometown row. The
                    // selected index goes straight to the draft and indexes User.labels on the
                    // next load.
                    if (educationDialog == null) {
                        educationDialog = new EducationPickerDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
                        educationDialog
                                .setListener(new EducationPickerDialog.OnEducationPickListener() {
                                    @Override
                                    public void onSelected(String education, Integer value) {
                                        educationText.setText(education);
                                        editedUser.setEducation(value);
                                    }
                                });
                        educationDialog.show();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!educationDialog.isShowing()) {
                                    educationDialog.show();
                                }
                            }
                        }, 500);
                    }
                    break;
                case R.id.personaldetail_editor_income_rl:// 收入
                    // Same pattern again. The selected income index is stored on the draft, and
                    // onCreate shows it through User.choices.
                    if (incomeDialog == null) {
                        incomeDialog = new IncomeDialog(PersonalDetailsEditorActivity.this, R.style.Dialog);
                        incomeDialog.setListener(new IncomeDialog.OnIncomeSelectedListener() {
                            @Override
                            public void onSelected(String income, Integer value) {
                                incomeText.setText(income);
                                editedUser.setIncome(value);
                            }
                        });
                        incomeDialog.show();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!incomeDialog.isShowing()) {
                                    incomeDialog.show();
                                }
                            }
                        }, 500);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Commit side of the inline edit rows. Gaining focus colours the row's underline with
     * subject_color; losing focus copies the text into the label and the draft and resets the
     * underline to newbar. The EditText is hidden again only if it holds text, so an emptied field
     * stays in edit mode beside an empty label.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.personaldetail_editor_nickname_edt:
                    if (hasFocus == true) {
                        nicknameLine.setBackgroundColor(getResources().getColor(
                                R.color.subject_color));
                    } else {
                        // The nickname is trimmed and passed through removeSpecialChars before
                        // being stored. The visibility check uses the raw text, so a nickname of
                        // only spaces hides the edit box and shows an empty label, which the
                        // finish check then reports as missing.
                        String nickname = nicknameEdit
                                .getText().toString().trim();
                        nicknameText.setText(CommonUtils.removeSpecialChars(nickname));
                        editedUser.setNickname(CommonUtils.removeSpecialChars
                                (nickname));
                        if (!"".equals(nicknameEdit.getText().toString())) {
                            nicknameEdit.setVisibility(View.GONE);
                            nicknameText.setVisibility(View.VISIBLE);
                        }
                        nicknameLine.setBackgroundColor(getResources().getColor(
                                R.color.newbar));
                    }
                    break;
                case R.id.personaldetail_editor_signature_edt:
                    if (hasFocus == true) {
                        signatureLine.setBackgroundColor(getResources().getColor(
                                R.color.subject_color));
                    } else {
                        // The signature, interest and frequent-place values are stored exactly as
                        // typed, without trimming or character filtering.
                        signatureText
                                .setText(signatureEdit.getText().toString());
                        editedUser.setSignature(signatureEdit.getText().toString());
                        if (!"".equals(signatureEdit.getText().toString())) {
                            signatureEdit.setVisibility(View.GONE);
                            signatureText.setVisibility(View.VISIBLE);
                        }
                        signatureLine.setBackgroundColor(getResources().getColor(
                                R.color.newbar));
                    }
                    break;
                case R.id.personaldetail_editor_interest_edt:
                    if (hasFocus == true) {
                        interestLine.setBackgroundColor(getResources().getColor(
                                R.color.subject_color));
                    } else {
                        interestText
                                .setText(interestEdit.getText().toString());
                        editedUser.setInterest(interestEdit.getText().toString());
                        if (!"".equals(interestEdit.getText().toString())) {
                            interestEdit.setVisibility(View.GONE);
                            interestText.setVisibility(View.VISIBLE);
                        }
                        interestLine.setBackgroundColor(getResources().getColor(
                                R.color.newbar));
                    }
                    break;
                case R.id.personaldetail_editor_often_edt:
                    if (hasFocus == true) {
                        frequentPlaceLine.setBackgroundColor(getResources().getColor(
                                R.color.subject_color));
                    } else {
                        frequentPlaceText.setText(frequentPlaceEdit
                                .getText().toString());
                        editedUser.setFrequentPlace(frequentPlaceEdit
                                .getText().toString());
                        if (!"".equals(frequentPlaceEdit.getText().toString())) {
                            frequentPlaceEdit.setVisibility(View.GONE);
                            frequentPlaceText.setVisibility(View.VISIBLE);
                        }
                        frequentPlaceLine.setBackgroundColor(getResources().getColor(
                                R.color.newbar));
                    }
                    break;
                case R.id.personaldetail_editor_occupation_edt:
                    if (hasFocus == true) {
                        occupationLine.setBackgroundColor(getResources().getColor(
                                R.color.subject_color));
                    } else {
                        occupationText.setText(occupationEdit
                                .getText().toString());
                        editedUser.setOccupation(occupationEdit
                                .getText().toString());
                        // The occupation text is written to the draft's tag field as well as its
                        // occupation field.
                        editedUser.setTag(occupationEdit
                                .getText().toString());
                        if (!"".equals(occupationEdit.getText().toString())) {
                            occupationEdit.setVisibility(View.GONE);
                            occupationText.setVisibility(View.VISIBLE);
                        }
                        occupationLine.setBackgroundColor(getResources().getColor(
                                R.color.newbar));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Binds every view used by this screen and attaches the shared click and focus listeners. It
     * also shows the education and income rows only when userConfig exists and its extra-info flag
     * is 1. onCreate must call it before reading any view field.
     */
    void checkDateChange() {
        nicknameLine = findViewById(R.id.personaldetail_editor_nickname_view);
        signatureLine = findViewById(R.id.personaldetail_editor_signature_view);
        interestLine = findViewById(R.id.personaldetail_editor_interest_view);
        frequentPlaceLine = findViewById(R.id.personaldetail_editor_often_view);
        occupationLine = findViewById(R.id.personaldetail_editor_occupation_view);

        // 返回
        backButton = (LinearLayout) findViewById(R.id.personaldetails_back_ly);
        // The back button shares focusListener, but its id matches no case there, so focus changes
        // on it do nothing. Its clicks go to handleBack.
        backButton.setOnFocusChangeListener(focusListener);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        // The root layout also takes the shared click listener. A tap on empty space matches no
        // row id, yet it still moves focus and so commits any open edit field.
        rootLayout = (LinearLayout) findViewById(R.id.personaldetail_editor_ll);
        rootLayout.setOnClickListener(clickListener);
        finishButton = (LinearLayout) findViewById(R.id.personaldetail_editor_finish_ll);
        finishButton.setOnClickListener(clickListener);

        headRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_head_rl);
        headRow.setOnClickListener(clickListener);
        headImage = (SimpleDraweeView) findViewById(R.id.personaldetail_editor_head_img);

        sexRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_sex_rl);
        sexRow.setOnClickListener(clickListener);
        sexHintText = (TextView) findViewById(R.id.personaldetail_editor_sexhint_text);
        sexText = (TextView) findViewById(R.id.personaldetail_editor_sex_text);

        nicknameRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_nickname_rl);
        nicknameRow.setOnClickListener(clickListener);
        nicknameEdit = (EditText) findViewById(R.id.personaldetail_editor_nickname_edt);
        nicknameEdit.setOnFocusChangeListener(focusListener);
        nicknameText = (TextView) findViewById(R.id.personaldetail_editor_nickname_text);

        birthdayRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_birthday_rl);
        birthdayRow.setOnClickListener(clickListener);
        birthdayHintText = (TextView) findViewById(R.id.personaldetail_editor_birthdayhint_text);
        birthdayText = (TextView) findViewById(R.id.personaldetail_editor_birthday_text);

        signatureRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_signature_rl);
        signatureRow.setOnClickListener(clickListener);
        signatureEdit = (EditText) findViewById(R.id.personaldetail_editor_signature_edt);
        signatureEdit.setOnFocusChangeListener(focusListener);
        signatureText = (TextView) findViewById(R.id.personaldetail_editor_signature_text);

        maritalRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_maritalstatus_rl);
        maritalRow.setOnClickListener(clickListener);
        maritalHintText = (TextView) findViewById(R.id.personaldetail_editor_maritalstatushint_text);
        maritalText = (TextView) findViewById(R.id.personaldetail_editor_maritalstatus_text);

        pointRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_piont_rl);
        pointRow.setOnClickListener(clickListener);
        pointHintText = (TextView) findViewById(R.id.personaldetail_editor_pionthint_text);
        pointText = (TextView) findViewById(R.id.personaldetail_editor_piont_text);

        heightWeightRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_heightweight_rl);
        heightWeightRow.setOnClickListener(clickListener);
        heightWeightHintText = (TextView) findViewById(R.id.personaldetail_editor_heightweighthint_text);
        heightText = (TextView) findViewById(R.id.personaldetail_editor_height_text);
        weightText = (TextView) findViewById(R.id.personaldetail_editor_weight_text);

        occupationRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_occupation_rl);
        occupationRow.setOnClickListener(clickListener);
        occupationEdit = (EditText) findViewById(R.id.personaldetail_editor_occupation_edt);
        occupationEdit.setOnFocusChangeListener(focusListener);
        occupationText = (TextView) findViewById(R.id.personaldetail_editor_occupation_text);

        hometownRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_hometown_rl);
        hometownRow.setOnClickListener(clickListener);
        hometownHintText = (TextView) findViewById(R.id.personaldetail_editor_hometownhint_text);
        hometownText = (TextView) findViewById(R.id.personaldetail_editor_hometown_text);

        interestRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_interest_rl);
        interestRow.setOnClickListener(clickListener);
        interestEdit = (EditText) findViewById(R.id.personaldetail_editor_interest_edt);
        interestEdit.setOnFocusChangeListener(focusListener);
        interestText = (TextView) findViewById(R.id.personaldetail_editor_interest_text);

        frequentPlaceRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_often_rl);
        frequentPlaceRow.setOnClickListener(clickListener);
        frequentPlaceEdit = (EditText) findViewById(R.id.personaldetail_editor_often_edt);
        frequentPlaceEdit.setOnFocusChangeListener(focusListener);
        frequentPlaceText = (TextView) findViewById(R.id.personaldetail_editor_often_text);

        educationRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_education_rl);
        educationRow.setOnClickListener(clickListener);
        educationText = (TextView) findViewById(R.id.personaldetail_editor_education_text);
        incomeRow = (RelativeLayout) findViewById(R.id.personaldetail_editor_income_rl);
        incomeRow.setOnClickListener(clickListener);
        incomeText = (TextView) findViewById(R.id.personaldetail_editor_income_text);
        if (MyApplication.userConfig != null && MyApplication.userConfig.getExtraInfoFlag() == 1) {
            educationRow.setVisibility(View.VISIBLE);
            incomeRow.setVisibility(View.VISIBLE);
        } else {
            educationRow.setVisibility(View.GONE);
            incomeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the input method to show the keyboard for v. Callers request focus on v first, so the
     * keyboard types into the field that has just been opened.
     */
    void showKeyboard(View v) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(v, 0);
    }

    /**
     * Back routes through handleBack, which either finishes the screen or shows the exit prompt.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBack();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Hides the keyboard using the frequent-place field's window token, which belongs to the same
     * window as every other field. It then focuses the root layout so that any open EditText
     * commits through focusListener before the comparison. If getProfileDigest differs between the
     * draft and currentUser, the exit prompt appears. A non-empty draft nickname that differs from
     * the saved one also prompts. Otherwise the screen closes.
     */
    void handleBack() {
        try {
            ((InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(
                            frequentPlaceEdit.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        rootLayout.requestFocus();
        if (!editedUser.getProfileDigest().equals(MyApplication.currentUser.getProfileDigest())) {
            showExitDialog();

        } else if (editedUser.getNickname() != null && !editedUser.getNickname().equals("")) {
            if (!TextUtils.equals(editedUser.getNickname(), MyApplication.currentUser.getNickname())) {
                showExitDialog();
            } else {
                finish();
            }
        } else {
            finish();

        }
    }

    /**
     * Confirm sends the draft just as the finish button does, including the step that turns a
     * temperament of 0 into null; the 112 reply then finishes the screen. Cancel dismisses the
     * prompt and finishes without sending, so the draft is discarded.
     */
    void showExitDialog() {
        final PromptDialog dialog = new PromptDialog(
                PersonalDetailsEditorActivity.this, R.style.Dialog);
        dialog.setPromptText(Strings.text(""));
        dialog.cancelButton.setText(Strings.text(""));
        dialog.confirmButton.setText(Strings.text(""));
        dialog.setConfirmListener(new PromptDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                showLoading(Strings.text(""), "");
                if (editedUser.getTemperament() != null
                        && editedUser.getTemperament() == 0)
                    editedUser.setTemperament(null);
                ApiRequests.updateUserInfo(MyApplication.getCurrentVipId(),
                        MyApplication.getUserName(), editedUser).send(getSelf(),
                        112);
            }
        });
        dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Merges a reply into MyApplication.currentUser field by field. Most string fields are copied
     * only when non-empty, and height, weight, latitude, longitude, level, credit and auth state
     * only when non-null, so a reply that omits them keeps the saved values. Education and income
     * are copied unconditionally.
     */
    void updateUser(User user) {
        // Runs before any field is overwritten, because it compares the old nickname with the
        // reply's. For example, a saved "B" with a reply of "A" sets infoChanged. So does an empty
        // reply nickname, although the empty value is not copied over.
        if (user != null && !TextUtils.equals(MyApplication.currentUser.getNickname(), user.getNickname())) {
            infoChanged = true;
        }
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname()))
                MyApplication.currentUser.setNickname(user.getNickname());
            if (!TextUtils.isEmpty(user.getBirthday()))
                MyApplication.currentUser.setBirthday(user.getBirthday());
            if (!TextUtils.isEmpty(user.getSignature()))
                MyApplication.currentUser.setSignature(user.getSignature());
            if (!TextUtils.isEmpty("" + user.getMaritalStatus()))
                MyApplication.currentUser.setMaritalStatus(user.getMaritalStatus());
            if (!TextUtils.isEmpty(user.getTemperament() + ""))
                MyApplication.currentUser.setTemperament(user.getTemperament());
            if (user.getHeight() != null
                    && user.getHeight().doubleValue() != Double.NaN)
                MyApplication.currentUser.setHeight(user.getHeight());
            if (user.getWeight() != null
                    && user.getWeight().doubleValue() != Double.NaN)
                MyApplication.currentUser.setWeight(user.getWeight());
            if (!TextUtils.isEmpty(user.getInterest()))
                MyApplication.currentUser.setInterest(user.getInterest());
            if (!TextUtils.isEmpty(user.getFrequentPlace()))
                MyApplication.currentUser.setFrequentPlace(user.getFrequentPlace());
            if (!TextUtils.isEmpty(user.getOccupation()))
                MyApplication.currentUser.setOccupation(user.getOccupation());
            if (!TextUtils.isEmpty(user.getCity()))
                MyApplication.currentUser.setCity(user.getCity());
            if (!TextUtils.isEmpty(user.getProvince()))
                MyApplication.currentUser.setProvince(user.getProvince());
            if (!TextUtils.isEmpty(user.getRemark()))
                MyApplication.currentUser.setRemark(user.getRemark());
            if (!TextUtils.isEmpty(user.getExtra()))
                MyApplication.currentUser.setExtra(user.getExtra());
            if (user.getLatitude() != null
                    && user.getLatitude().doubleValue() != Double.NaN)
                MyApplication.currentUser.setLatitude(user.getLatitude());
            if (user.getLongitude() != null
                    && user.getLongitude().doubleValue() != Double.NaN)
                MyApplication.currentUser.setLongitude(user.getLongitude());
            if (!TextUtils.isEmpty(user.getHeadImage()))
                MyApplication.currentUser.setHeadImage(user.getHeadImage());
            if (!TextUtils.isEmpty(user.getAvatar()))
                MyApplication.currentUser.setAvatar(user.getAvatar());
            if (user.getLevel() != null)
                MyApplication.currentUser.setLevel(user.getLevel());
            if (user.getCredit() != null)
                MyApplication.currentUser.setCredit(user.getCredit());
            if (user.getAuthState() != null) {
                MyApplication.currentUser.setAuthState(user.getAuthState());
            }
            MyApplication.currentUser.setEducation(user.getEducation());
            MyApplication.currentUser.setIncome(user.getIncome());
        }
    }

    /**
     * Uses 3 as the permission request code, and onRequestPermissionsResult checks that same code
     * before opening the camera.
     */
    protected boolean checkCameraPermission() {
        return requestPermission(Strings.text(""), 3);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the system
     * request and returns false, leaving the follow-up to onRequestPermissionsResult.
     */
    public boolean requestPermission(final String permission, int requestCode) {
        boolean hasPermission = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            hasPermission = false;
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, because checkCameraPermission asks for a single
        // permission. A denial leaves the head dialog flow at an end.
        if (requestCode == 3) {
            // the result may be empty when the request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    /**
     * Returning true consumes both the down and up events of these keys before any view receives
     * them. An EditText therefore gets no newline or editor action from Enter. Every other key
     * follows normal dispatch, including Back, which reaches onKeyDown.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // 禁用掉DPAD_CENTER和ENTER功能键
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
