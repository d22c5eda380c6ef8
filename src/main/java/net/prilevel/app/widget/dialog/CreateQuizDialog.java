/*
 * Runs a two-step bottom sheet for creating a question or a poll: the first step takes a title,
 * and the second takes up to four answer texts plus, for a question, which one is correct. Step
 * changes only toggle the visibility of views inflated once in initView, so typed text and the
 * checked option survive going back and forth. setType switches the wording and shows the check
 * marks only for a question. A valid submit posts a QuizSubmitEvent on the default EventBus and
 * dismisses the dialog.
 */
package net.prilevel.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonArray;

import app.common.ScreenUtils;

import net.prilevel.app.R;

import org.greenrobot.eventbus.EventBus;

import events.QuizSubmitEvent;

public class CreateQuizDialog extends Dialog {

    private LinearLayout answerLayout;
    private EditText inputTitle;
    private CheckedTextView optionA, optionB, optionC, optionD;
    private TextView nextTv, tvTitle, tvError, tvContent;
    private FrameLayout submitLayout;
    private View line;
    /**
     * 0 means a question and any other value a poll; the default 0 treats the dialog as a question
     * until setType is called.
     */
    private int type;
    private int index = 0;
    /**
     * Which check mark is chosen, 1 to 4 for A to D; 0 means none has been picked.
     */
    private int select = 0;

    public CreateQuizDialog(Context context) {
        this(context, R.style.MyDialogStyleBottom);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.dialog_create_quiz, null);
        submitLayout = view.findViewById(R.id.submit_layout);
        answerLayout = view.findViewById(R.id.answer_layout);
        nextTv = view.findViewById(R.id.tv_next);
        inputTitle = view.findViewById(R.id.input_title);
        line = view.findViewById(R.id.line);
        tvError = view.findViewById(R.id.tv_error);
        tvTitle = view.findViewById(R.id.tv_title);
        tvContent = view.findViewById(R.id.content);

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back returns to the title step; typed answers and the chosen option are
                // kept as they were.
                tvTitle.setText(type == 0 ? R.string.question_option :  R.string.poll_option);
                tvContent.setText(type == 0 ? R.string.question_option_des :  R.string.poll_option_des);
                inputTitle.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                nextTv.setVisibility(View.VISIBLE);
                answerLayout.setVisibility(View.GONE);
                submitLayout.setVisibility(View.GONE);
                // INVISIBLE keeps the error's space in the layout, unlike the GONE used after a
                // valid title.
                tvError.setVisibility(View.INVISIBLE);
            }
        });
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title keeps the user on the first step with the error shown. The title
                // is not trimmed here, so a title of only spaces passes this check.
                if (TextUtils.isEmpty(inputTitle.getText().toString())) {
                    tvError.setVisibility(View.VISIBLE);
                    return;
                } else {
                    tvError.setVisibility(View.GONE);
                }
                tvTitle.setText(type == 0 ? R.string.question_answer :  R.string.poll_answer);
                tvContent.setText(type == 0 ? R.string.question_answer_des :  R.string.poll_answer_des);
                inputTitle.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                nextTv.setVisibility(View.GONE);
                answerLayout.setVisibility(View.VISIBLE);
                submitLayout.setVisibility(View.VISIBLE);
            }
        });
        EditText optionAInput = view.findViewById(R.id.option_a_input);
        EditText optionBInput = view.findViewById(R.id.option_b_input);
        EditText optionCInput = view.findViewById(R.id.option_c_input);
        EditText optionDInput = view.findViewById(R.id.option_d_input);
        optionA = view.findViewById(R.id.option_a);
        optionB = view.findViewById(R.id.option_b);
        optionC = view.findViewById(R.id.option_c);
        optionD = view.findViewById(R.id.option_d);
        optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An option can be checked only when its trimmed text is non-empty, and checking
                // one clears the other three, so at most one is checked.
                if (!TextUtils.isEmpty(optionAInput.getText().toString().trim())) {
                    optionA.setChecked(true);
                    optionB.setChecked(false);
                    optionC.setChecked(false);
                    optionD.setChecked(false);
                    select = 1;
                }
            }
        });
        optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(optionBInput.getText().toString().trim())) {
                    optionA.setChecked(false);
                    optionB.setChecked(true);
                    optionC.setChecked(false);
                    optionD.setChecked(false);
                    select = 2;
                }
            }
        });
        optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(optionCInput.getText().toString().trim())) {
                    optionA.setChecked(false);
                    optionB.setChecked(false);
                    optionC.setChecked(true);
                    optionD.setChecked(false);
                    select = 3;
                }
            }
        });
        optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(optionDInput.getText().toString().trim())) {
                    optionA.setChecked(false);
                    optionB.setChecked(false);
                    optionC.setChecked(false);
                    optionD.setChecked(true);
                    select = 4;
                }
            }
        });
        view.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each answer is read and trimmed at submit time, so a checked option whose text
                // was cleared afterwards yields an empty correct answer.
                String optionA = optionAInput.getText().toString().trim();
                String optionB = optionBInput.getText().toString().trim();
                String optionC = optionCInput.getText().toString().trim();
                String optionD = optionDInput.getText().toString().trim();
                String correct = "";
                // While select is still 0, as in a poll whose check marks are hidden, correct
                // stays empty.
                switch (select) {
                    case 1:
                        correct = optionA;
                        break;
                    case 2:
                        correct = optionB;
                        break;
                    case 3:
                        correct = optionC;
                        break;
                    case 4:
                        correct = optionD;
                        break;
                }
                // Blank answers are skipped and the rest keep A-to-D order: A "Red", B empty, C
                // "Blue", D empty gives ["Red", "Blue"], which meets the two-option minimum.
                JsonArray options = new JsonArray();
                if (!TextUtils.isEmpty(optionA)) {
                    options.add(optionA);
                }
                if (!TextUtils.isEmpty(optionB)) {
                    options.add(optionB);
                }
                if (!TextUtils.isEmpty(optionC)) {
                    options.add(optionC);
                }
                if (!TextUtils.isEmpty(optionD)) {
                    options.add(optionD);
                }
                // only a question (type 0) needs a correct answer; a poll does not
                if (options.size() < 2) {
                    ToastUtils.showShort(R.string.submit_two_option);
                } else if (type == 0 && TextUtils.isEmpty(correct)) {
                    ToastUtils.showShort(R.string.submit_option);
                } else {
                    // The correct answer is sent as its text, not its position, together with the
                    // trimmed title and the option array.
                    EventBus.getDefault().post(new QuizSubmitEvent(inputTitle.getText().toString().trim(), options, correct));
                    dismiss();
                }

            }
        });

        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // Full screen width, no dimming behind the sheet, and pinned to the bottom edge.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidth(context);
            lp.dimAmount = 0;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public CreateQuizDialog setType(int type) {
        this.type = type;
        // The first-step title and description switch to the new type's wording; the method
        // returns this so it can be chained with showDialog.
        tvTitle.setText(this.type == 0 ? R.string.question_option :  R.string.poll_option);
        tvContent.setText(this.type == 0 ? R.string.question_option_des :  R.string.poll_option_des);
        // Check marks appear only for a question; in a poll they are hidden, so select stays 0
        // unless it was set while the type was 0.
        optionA.setVisibility(this.type == 0 ? View.VISIBLE : View.GONE);
        optionB.setVisibility(this.type == 0 ? View.VISIBLE : View.GONE);
        optionC.setVisibility(this.type == 0 ? View.VISIBLE : View.GONE);
        optionD.setVisibility(this.type == 0 ? View.VISIBLE : View.GONE);
        return this;
    }

    public void showDialog() {
        // Calling it while the dialog is visible does nothing.
        if (!isShowing()) this.show();
    }

    public CreateQuizDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Views are inflated here, so setType, which writes to them, works right after
        // construction.
        initView(context);
    }

}
