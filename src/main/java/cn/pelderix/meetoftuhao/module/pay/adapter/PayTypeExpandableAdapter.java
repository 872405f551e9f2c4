/*
 * Drives an animated expandable list of payment methods, with each PayTypeGroup as a header row
 * and its items as child rows. Headers show a title, an icon and optional tips, and headers whose
 * type maps to the arrow view type animate an arrow on expand and collapse. Child rows are either
 * a bank-card form or a recharge-card form. Pressing a form's commit button validates the fields
 * and posts to the supplied Handler: message 114 with a BankCard, 115 with a RechangeCard, or 444
 * with an error string when a check fails.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.BankCard;
import cn.pelderix.meetoftuhao.bean.RechangeCard;
import cn.pelderix.meetoftuhao.module.pay.model.PayTypeGroup;
import cn.pelderix.meetoftuhao.module.pay.view.AnimatedExpandableListView;

import java.util.List;

import static cn.pelderix.meetoftuhao.Strings.text;

public class PayTypeExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * View type ids for children (bank card, recharge card, other) and for headers.
     * getGroupTypeCount and getRealChildTypeCount both return GROUP_TYPE_HIDDEN, which is 2, so
     * only the ids 0 and 1 are valid view types.
     */
    private final int TYPE_BANK_CARD = 0;
    private final int TYPE_RECHARGE_CARD = 1;
    private final int TYPE_OTHER = 2;
    private final int GROUP_TYPE_PLAIN = 0;
    private final int GROUP_TYPE_ARROW = 1;
    private final int GROUP_TYPE_HIDDEN = 2;

    private Context context;
    private List<PayTypeGroup> groups;
    /**
     * Receives every form result and every validation error message, so it must be set before any
     * commit button is pressed.
     */
    private Handler handler;
    /**
     * Flag held for callers through getArrowShown and setArrowShown. It starts false.
     */
    private boolean arrowShown = false;

    public PayTypeExpandableAdapter(Context context, List<PayTypeGroup> groups, Handler handler) {
        this.context = context;
        this.groups = groups;
        this.handler = handler;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // The child count is read from the group's items list, so every group needs a non-null
        // items list.
        return groups.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Example: a group with type 2 gets view type 1 (GROUP_TYPE_ARROW) and so plays the arrow
        // animation, while type 1 gets 0. A raw type of 0 passes through unchanged as 0.
        int result = groups.get(groupPosition).type;
        // types 1 and 2 map to the view types 0 and 1, other values pass through
        switch (result) {
            case 1:
                result = GROUP_TYPE_PLAIN;
                break;
            case 2:
                result = GROUP_TYPE_ARROW;
                break;
        }
        return result;
    }

    @Override
    public int getRealChildType(int groupPosition, int childPosition) {
        // Example: an item of type 2 yields TYPE_RECHARGE_CARD (1) and gets the recharge form. An
        // item of type 0 passes through as 0 and is therefore drawn as a bank-card form.
        int result = groups.get(groupPosition).items.get(childPosition).type;
        // types 1 and 2 map to the view types 0 and 1, other values pass through
        switch (result) {
            case 1:
                result = TYPE_BANK_CARD;
                break;
            case 2:
                result = TYPE_RECHARGE_CARD;
                break;
        }
        return result;
    }

    @Override
    public int getGroupTypeCount() {
        // The list view keeps a separate recycle pool for each header type, and every value
        // returned by getGroupType must stay below this count of 2.
        return GROUP_TYPE_HIDDEN;
    }

    @Override
    public int getRealChildTypeCount() {
        return GROUP_TYPE_HIDDEN;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the data changes, so they are not reported as
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHeaderHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_header, null);

            holder = new GroupHeaderHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.header_pay_type_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.header_pay_type_tx);
            holder.tipsText = (TextView) convertView.findViewById(R.id.header_pay_type_tips_tv);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.header_pay_type_arrow_img);

            convertView.setTag(holder);
        } else {
            holder = (GroupHeaderHolder) convertView.getTag();
        }

        PayTypeGroup group = (PayTypeGroup) getGroup(groupPosition);
        holder.titleText.setText(group.title);
        holder.iconView.setBackgroundResource(group.iconRes);
        // The tips view is set to GONE when there is no tip text, so a recycled header never shows
        // the previous group's tip.
        if (!TextUtils.isEmpty(group.tips)) {
            holder.tipsText.setVisibility(View.VISIBLE);
            holder.tipsText.setText(group.tips);
        } else {
            holder.tipsText.setVisibility(View.GONE);
        }
        int groupType = getGroupType(groupPosition);
        if (groupType == GROUP_TYPE_ARROW) {
            // The arrow's tag records whether the show animation has already run. Expanding sets
            // the tag and plays arrow_show, and collapsing clears it and plays arrow_hide.
            // Repeated binds in the same state therefore do not replay the animation.
            if (isExpanded && holder.arrowIcon.getTag() == null) {
                holder.arrowIcon.setTag(new Object());
                startArrowAnimation(holder.arrowIcon, R.anim.arrow_show);
            } else if (!isExpanded && holder.arrowIcon.getTag() != null) {
                holder.arrowIcon.setTag(null);
                startArrowAnimation(holder.arrowIcon, R.anim.arrow_hide);
            }
        }
        return convertView;
    }

    class GroupHeaderHolder {
        ImageView iconView;
        TextView titleText;
        TextView tipsText;
        ImageView arrowIcon;
    }

    private void startArrowAnimation(ImageView iconView, int resId) {
        Animation animation = AnimationUtils.loadAnimation(context, resId);
        // Fill-after keeps the icon in the animation's final frame, so the arrow stays shown or
        // hidden once the animation ends.
        animation.setFillAfter(true);
        iconView.startAnimation(animation);
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int itemType = getRealChildType(groupPosition, childPosition);
        BankCardHolder bankCardHolder = null;
        RechargeCardHolder rechargeCardHolder = null;
        // Only the two form types have layouts here. For any other child type no view is inflated.
        if (convertView == null) {
            // need to create a convertView
            switch (itemType) {
                case TYPE_BANK_CARD:
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_content_bank_card, null);
                    bankCardHolder = new BankCardHolder();
                    bankCardHolder.commitButton = (Button) convertView.findViewById(R.id.content_bank_card_data_commit_btn);
                    bankCardHolder.numEdit = (EditText) convertView.findViewById(R.id.content_bank_card_num_et);
                    bankCardHolder.mobileEdit = (EditText) convertView.findViewById(R.id.content_bank_card_mobile_et);
                    bankCardHolder.idEdit = (EditText) convertView.findViewById(R.id.content_bank_card_id_et);
                    bankCardHolder.nameEdit = (EditText) convertView.findViewById(R.id.content_bank_card_name_et);
                    convertView.setTag(bankCardHolder);
                    break;
                case TYPE_RECHARGE_CARD:
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_content_rechange_card, null);
                    rechargeCardHolder = new RechargeCardHolder();
                    rechargeCardHolder.commitButton = (Button) convertView.findViewById(R.id.content_rechange_card_data_commit_btn);
                    rechargeCardHolder.numEdit = (EditText) convertView.findViewById(R.id.content_rechange_card_num_et);
                    rechargeCardHolder.passwordEdit = (EditText) convertView.findViewById(R.id.content_rechange_card_password_et);
                    convertView.setTag(rechargeCardHolder);
                    break;
            }
        } else {
            // just need to get all tags
            switch (itemType) {
                case TYPE_BANK_CARD:
                    // The list view recycles by view type, so a convertView offered for this type
                    // already carries the matching holder in its tag.
                    bankCardHolder = (BankCardHolder) convertView.getTag();
                    break;
                case TYPE_RECHARGE_CARD:
                    rechargeCardHolder = (RechargeCardHolder) convertView.getTag();
                    break;
            }
        }
        switch (itemType) {
            case TYPE_BANK_CARD:
                // The final copy lets the anonymous listener capture the holder. The listener is
                // replaced on every bind, so it always reads the fields of the row currently
                // shown.
                final BankCardHolder bankholder = bankCardHolder;
                bankCardHolder.commitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String num = bankholder.numEdit.getText().toString();
                        String id = bankholder.idEdit.getText().toString();
                        String name = bankholder.nameEdit.getText().toString();
                        String mobile = bankholder.mobileEdit.getText().toString();
                        // Only input that passes the checks builds a BankCard and sends message
                        // 114. On failure, checkBankCardInput has already posted message 444.
                        if (checkBankCardInput(num, id, name, mobile)) {
                            BankCard card = new BankCard(num, id, name, mobile);
                            handler.obtainMessage(114, card).sendToTarget();
                        }
                    }
                });
                break;
            case TYPE_RECHARGE_CARD:
                final RechargeCardHolder rechangeHolder = rechargeCardHolder;
                rechargeCardHolder.commitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String num = rechangeHolder.numEdit.getText().toString();
                        String password = rechangeHolder.passwordEdit.getText().toString();
                        // Only input that passes the checks builds a RechangeCard and sends
                        // message 115. On failure, message 444 has already been posted.
                        if (checkRechargeInput(num, password)) {
                            RechangeCard card = new RechangeCard(num, password);
                            handler.obtainMessage(115, card).sendToTarget();
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Checks run in order and stop at the first failure: number empty, number not matching 15 to
     * 19 digits, password empty, password not matching 18 or 19 digits. Example: num "12345" fails
     * the second check, so the length message is posted as message 444 and the method returns
     * false without looking at the password.
     */
    protected boolean checkRechargeInput(String num, String password) {
        boolean flag = true;
        String errorMessage = null;
        if (TextUtils.isEmpty(num)) {
            errorMessage = text("Enter the card number");
        } else if (!num.matches(text("\\d{15,19}"))) {
            errorMessage = text("The card number has 15 to 19 digits");
        } else if (TextUtils.isEmpty(password)) {
            errorMessage = text("Enter the card password");
        } else if (!password.matches(text("\\d{18,19}"))) {
            errorMessage = text("The card password has 18 or 19 digits");
        }
        // A failure is reported twice: by the 444 message carrying the text and by the false
        // return value.
        if (!TextUtils.isEmpty(errorMessage)) {
            handler.obtainMessage(444, errorMessage).sendToTarget();
            flag = false;
        }
        return flag;
    }

    /**
     * Uses the same first-failure scheme as checkRechargeInput, checking in this order: card
     * number (16 to 19 digits), mobile (1, then a digit from 3 to 9, then nine digits), ID (17
     * digits, then a digit or X/x) and name, which is only checked for being empty. Example: a
     * valid card and mobile with ID "12345" posts the ID message and returns false.
     */
    protected boolean checkBankCardInput(String num, String id, String name, String mobile) {
        boolean flag = true;
        String errorMessage = null;
        if (TextUtils.isEmpty(num)) {
            errorMessage = text("Enter the card number");
        } else if (!num.matches(text("\\d{16,19}"))) {
            errorMessage = text("The card number has 16 to 19 digits");
        } else if (TextUtils.isEmpty(mobile)) {
            errorMessage = text("Enter the mobile number");
        } else if (!mobile.matches(text("1[3-9]\\d{9}"))) {
            errorMessage = text("The mobile number has 11 digits");
        } else if (TextUtils.isEmpty(id)) {
            errorMessage = text("Enter the ID number");
        } else if (!id.matches(text("\\d{17}[\\dXx]"))) {
            errorMessage = text("The ID number has 18 characters");
        } else if (TextUtils.isEmpty(name)) {
            errorMessage = text("Enter the card holder's name");
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            handler.obtainMessage(444, errorMessage).sendToTarget();
            flag = false;
        }
        return flag;
    }

    public boolean getArrowShown() {
        return arrowShown;
    }

    public void setArrowShown(boolean arrowShown) {
        this.arrowShown = arrowShown;
    }

    /**
     * 银行卡
     */
    class BankCardHolder {
        Button commitButton;
        EditText numEdit;
        EditText mobileEdit;
        EditText idEdit;
        EditText nameEdit;
    }

    /**
     * 充值卡
     */
    class RechargeCardHolder {
        Button commitButton;
        EditText numEdit;
        EditText passwordEdit;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Children are form rows whose buttons and edit fields take the input themselves, so the
        // rows are not selectable.
        return false;
    }
}
