package com.callanix.talent.clock.addintimer.form;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callanix.talent.common.utils.StrUtils;
import com.callanix.talent.view.BaseActivity;
import com.callanix.talent.view.TitleBarView;
import com.zalvedor.R;

/**
 * Edits the text (or number) of one Field. The title bar's right button returns it under
 * Field.FIELD_VALUE_KEY; an empty text is not returned.
 */
public class TextFieldFormActivity extends BaseActivity {

    public static final String FORM_FIELD_NUMBER_KEY = "TextFieldFormActivity.FORM_FIELD_NUMBER_KEY";
    public static final String FORM_FIELD_OBJECT_KEY = "TextFieldFormActivity.FORM_FIELD_OBJECT_KEY";

    private TitleBarView mTitleBarView;
    private EditText mValueEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_field_form);

        mTitleBarView = (TitleBarView) findViewById(R.id.text_field_form_title_bar);
        TextView labelTextView = (TextView) findViewById(R.id.text_field_form_label);
        mValueEditText = (EditText) findViewById(R.id.text_field_form_edittext);

        Field field = getIntent().getParcelableExtra(FORM_FIELD_OBJECT_KEY);
        if (field != null) {
            mTitleBarView.setTitleName(field.label);
            labelTextView.setText(field.hint);
            String value = field.getValue();
            mValueEditText.setText(value);
            mValueEditText.setSelection(value.length());
        }
        if (getIntent().getBooleanExtra(FORM_FIELD_NUMBER_KEY, false)) {
            mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mValueEditText.getText().toString().trim();
                if (StrUtils.isEmpty(text)) {
                    showToast(getString(R.string.text_field_form_input_empty));
                    return;
                }
                Intent data = new Intent();
                data.putExtra(Field.FIELD_VALUE_KEY, text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
