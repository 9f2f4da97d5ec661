/*
 * A tappable form row that shows a label and a value, opens a picker screen chosen by its type,
 * and stores what that screen sends back. getView inflates and caches the row. A tap runs onClick,
 * which sets mShowing and starts the picker with request code 89757. The hosting activity must
 * forward its results to onActivityResult, which acts only while mShowing is set and then clears
 * it. Only value, label and hint go into a Parcel, so a Field rebuilt by CREATOR has a null type
 * and null options.
 */
package com.callanix.talent.clock.addintimer.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.add.SetClockContentListActivity;
import com.callanix.talent.view.add.action.SetClockActionAppActivity;
import com.callanix.talent.view.add.action.SetClockActionTaActivity;
import com.zalvedor.R;

import java.util.ArrayList;
import java.util.List;

public class Field implements Parcelable {

    public static final String FIELD_VALUE_KEY = "Field.FIELD_VALUE_KEY";

    /**
     * Starts empty rather than null, because getValue calls equals on it and needs a non-null
     * value.
     */
    public String value = "";
    public String label = "";
    public String hint = "";
    public Types type;
    /**
     * Read only for the OPTION type, where it is passed to the list picker as the choices.
     */
    public ArrayList<String> options;

    /**
     * Set by onClick and cleared by onActivityResult. When several fields share one activity and
     * receive the same forwarded results, only the field that was tapped applies the result.
     */
    private boolean mShowing;
    /**
     * The three view fields stay null until getView runs, so setRightArrowVisable and setClickable
     * must be called after it.
     */
    private LinearLayout mFieldView;
    private TextView mTextView;
    private ImageView mRightArrowImageView;

    public enum Types {
        Contacts,
        TextField,
        APP,
        OPTION,
        NumberTextField
    }

    public Field() {
    }

    public Field(Types type, String value, String label, String hint) {
        this.type = type;
        this.value = value;
        this.label = label;
        this.hint = hint;
    }

    /**
     * A value equal to the hint counts as unset; for example, value "Enter name" with hint "Enter
     * name" returns "".
     */
    public String getValue() {
        return (value.equals(hint)) ? "" : value;
    }

    /**
     * Because it uses getValue, a field whose value still equals its hint is reported as not
     * filled.
     */
    public boolean isValidated() {
        return !StrUtils.isEmpty(getValue());
    }

    /**
     * The row is inflated once and then reused, so later calls ignore their context and the click
     * listener keeps the first activity.
     */
    public View getView(final Activity context) {
        if (mFieldView == null) {
            mFieldView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.addintimer_field_item, null);
            mFieldView.findViewById(R.id.field_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Field.this.onClick(context);
                }
            });

            mTextView = (TextView) mFieldView.findViewById(R.id.field_value);
            mRightArrowImageView = (ImageView) mFieldView.findViewById(R.id.field_right_arrow);
            // An empty value shows the hint in place of the value.
            mTextView.setText(StrUtils.isEmpty(value) ? hint : value);

            if (type == Types.APP) {
                // For APP fields, value holds an encoded app list, and the row shows the display
                // string Clock builds from that list.
                String selectedApp = value;
                if (!StrUtils.isEmpty(value)) {
                    List<String> appList = Clock.getClockActionAppsList(selectedApp);
                    selectedApp = Clock.getClockActionAppDisplayString(appList);
                    mTextView.setText(selectedApp);
                }
            }

            TextView labelView = (TextView) mFieldView.findViewById(R.id.field_label_title);
            labelView.setText(label);
        }

        return mFieldView;
    }

    /**
     * Each type reads a different extra key. value is overwritten even when the extra is missing
     * or empty, but the text keeps its old content unless the new display string is non-empty.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShowing && requestCode == 89757) {
            String fieldDispString = "";
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (type == Types.Contacts) {
                    fieldDispString = data.getStringExtra("SetClockActionTaActivity.contacts");
                    value = fieldDispString;
                } else if (type == Types.TextField || type == Types.NumberTextField) {
                    fieldDispString = data.getStringExtra(FIELD_VALUE_KEY);
                    value = fieldDispString;
                } else if (type == Types.APP) {
                    fieldDispString = data.getStringExtra("SetClockActionActivity.RESPONSE_VALUE_SET_CLOCK_ACTION_KEY");
                    value = fieldDispString;
                    List<String> appList = Clock.getClockActionAppsList(fieldDispString);
                    // For APP, value keeps the raw encoded list while only the text shows the
                    // readable app names.
                    fieldDispString = Clock.getClockActionAppDisplayString(appList);
                } else if (type == Types.OPTION) {
                    fieldDispString = data.getStringExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY");
                    value = fieldDispString;
                }

                if (!StrUtils.isEmpty(fieldDispString)) {
                    mTextView.setText(fieldDispString);
                }
            }

            // Cleared on every result code, including cancel, so later results are ignored until
            // the next tap.
            mShowing = false;
        }
    }

    public void onClick(Activity activity) {
        Log.e("Field", "OnClick");
        // Set before the intent is built, so it stays set even when no activity is started for an
        // unsupported or null type.
        mShowing = true;
        Intent intent = null;
        if (type == Types.Contacts) {
            intent = new Intent(activity, SetClockActionTaActivity.class);
            intent.putExtra("SetClockActionTaActivity.SET_CLOCK_ACTION_DEFAULT_KEY", "");
            intent.putExtra("SetClockActionTaActivity.SET_CLOCK_ACTION_TITLE_NAME", activity.getString(R.string.clock_add_action_activity_select_contact));
        } else if (type == Types.TextField || type == Types.NumberTextField) {
            intent = new Intent(activity, TextFieldFormActivity.class);
            if (type == Types.NumberTextField) {
                intent.putExtra("TextFieldFormActivity.FORM_FIELD_NUMBER_KEY", true);
            }

            // The field itself is the payload, so the text screen receives only its value, label
            // and hint.
            intent.putExtra("TextFieldFormActivity.FORM_FIELD_OBJECT_KEY", this);
        } else if (type == Types.APP) {
            intent = new Intent(activity, SetClockActionAppActivity.class);
            intent.putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", "");
        } else if (type == Types.OPTION) {
            intent = new Intent(activity, SetClockContentListActivity.class);
            // The options become the choices, the current value the preselected entry, and the
            // label the title.
            intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY", options);
            intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_SELECTED_KEY", value);
            intent.putExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_BIG_TITLE_KEY", label);
        } else {
            Log.e("Field", "Unsupported Type");
        }

        if (intent != null) {
            // This request code must match the one checked in onActivityResult, or the result is
            // never applied.
            activity.startActivityForResult(intent, 89757);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order value, label, hint must match the read order in createFromParcel.
        dest.writeString(this.value);
        dest.writeString(this.label);
        dest.writeString(this.hint);
    }

    public static final Creator<Field> CREATOR = new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel source) {
            Field field = new Field();
            field.value = source.readString();
            field.label = source.readString();
            field.hint = source.readString();
            return field;
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setRightArrowVisable(int visable) {
        mRightArrowImageView.setVisibility(visable);
    }

    public void setClickable(boolean clickable) {
        mFieldView.setClickable(clickable);
    }
}
