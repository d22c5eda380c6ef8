/*
 * Builds a centred confirmation dialog from a Builder whose fields are filled through chained
 * setters and read once, in the constructor, to configure the dialog_common layout. An empty
 * string hides its view, so a title, description, checkbox, cancel button or extra button appears
 * only when text is set for it. Each button dismisses the dialog before running its callback. The
 * cancel callback receives the checkbox state and the confirm callback receives the switch_rtmp
 * state. Changing Builder fields after build() or show() does not affect a dialog already created.
 */
package net.prilevel.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.text.method.MovementMethod
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.ScreenUtils
import app.util.DensityUtil
import net.prilevel.app.R
import net.prilevel.app.widget.BoldTextView
import net.prilevel.app.widget.NormalCheckText
import net.prilevel.app.widget.NormalTextView
import net.prilevel.app.widget.SemiBoldTextView

/**
 * All configuration comes from the builder, and the view is set up during construction, so the
 * dialog can be shown as soon as it exists.
 */
class CommonDialog(builder: Builder) : Dialog(builder.context, R.style.CenterDialogStyle) {

    init {
        initView(builder)
    }

    private fun initView(builder: Builder) {
        // This must run before every findViewById call below, because until the content is set
        // those lookups have no views to find.
        setContentView(R.layout.dialog_common)

        // The width changes from the layout's value to wrap content, and 18 dp of side padding
        // sets the size, so the confirm button fits its label.
        if (builder.useSmallerConfirmButton) {
            val padding = ScreenUtils.dp2px(context, 18f)
            (findViewById<View>(R.id.tv_right).layoutParams as ConstraintLayout.LayoutParams).width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            // Assigning the changed params back makes the view request a new layout; changing the
            // width field alone does not.
            findViewById<View>(R.id.tv_right).layoutParams = findViewById<View>(R.id.tv_right).layoutParams
            findViewById<View>(R.id.tv_right).setPadding(padding, 0, padding, 0)
        }

        // If both cancel flags are set, the smaller style wins, because the raw text branch only
        // runs when useSmallerCancelButton is false.
        if (builder.useSmallerCancelButton) {
            val padding = ScreenUtils.dp2px(context, 18f)
            (findViewById<View>(R.id.tv_left).layoutParams as ConstraintLayout.LayoutParams).width = ConstraintLayout.LayoutParams.WRAP_CONTENT
            findViewById<View>(R.id.tv_left).layoutParams = findViewById<View>(R.id.tv_left).layoutParams
            findViewById<View>(R.id.tv_left).setPadding(padding, 0, padding, 0)
        } else if (builder.useRawTextCancelButton) {
            // Resource 0 clears the background, so the cancel label shows as plain text aligned to
            // the start and centred vertically.
            findViewById<View>(R.id.tv_left).setBackgroundResource(0)
            (findViewById<View>(R.id.tv_left) as SemiBoldTextView).gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }

        if (builder.title.isEmpty()) {
            (findViewById<View>(R.id.tv_title) as BoldTextView).visibility = View.GONE
        } else {
            (findViewById<View>(R.id.tv_title) as BoldTextView).text = builder.title
            (findViewById<View>(R.id.tv_title) as BoldTextView).visibility = View.VISIBLE
        }
        if (builder.desc.isEmpty()) {
            (findViewById<View>(R.id.tv_desc) as NormalTextView).visibility = View.GONE
        } else {
            // A movement method is applied only when one was given, for example one that lets
            // links in a spanned desc respond to taps; otherwise the layout's default stays.
            if (builder.descMovementMethod != null) {
                (findViewById<View>(R.id.tv_desc) as NormalTextView).movementMethod = builder.descMovementMethod
            }
            (findViewById<View>(R.id.tv_desc) as NormalTextView).visibility = View.VISIBLE
            (findViewById<View>(R.id.tv_desc) as NormalTextView).setText(builder.desc)
        }

        if (builder.checkDesc.isNotEmpty()) {
            findViewById<NormalCheckText>(R.id.cb_desc).visibility = View.VISIBLE
            findViewById<NormalCheckText>(R.id.cb_desc).text = builder.checkDesc
        } else {
            findViewById<NormalCheckText>(R.id.cb_desc).visibility = View.GONE
        }
        // Each tap flips isChecked here, and the cancel callback later reads whatever state this
        // leaves.
        findViewById<NormalCheckText>(R.id.cb_desc).setOnClickListener {
            findViewById<NormalCheckText>(R.id.cb_desc).isChecked = !findViewById<NormalCheckText>(R.id.cb_desc).isChecked
        }

        findViewById<SemiBoldTextView>(R.id.tv_left).visibility = if (builder.cancelText.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<SemiBoldTextView>(R.id.tv_left).text = builder.cancelText
        // dismiss() runs before the callback, so anything the callback opens appears after this
        // dialog has closed.
        findViewById<View>(R.id.tv_left).setOnClickListener {
            dismiss()
            builder.cancelClick?.invoke(findViewById<NormalCheckText>(R.id.cb_desc).isChecked)
        }

        findViewById<SemiBoldTextView>(R.id.tv_right).text = builder.confirmText
        findViewById<View>(R.id.tv_right).setOnClickListener {
            dismiss()
            // The Boolean passed to confirm is read from the switch_rtmp switch, not from the
            // checkbox.
            builder.confirmClick?.invoke(findViewById<SwitchCompat>(R.id.switch_rtmp).isChecked)
        }
        // Zero means no override, so the layout's own confirm background stays.
        if (builder.rightBtBg != 0) findViewById<SemiBoldTextView>(R.id.tv_right).setBackgroundResource(builder.rightBtBg)

        // The extra button shows only when its text is non-empty, and its callback takes no
        // argument.
        findViewById<SemiBoldTextView>(R.id.tv_additional).visibility = if (builder.additionalButtonText.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<SemiBoldTextView>(R.id.tv_additional).text = builder.additionalButtonText
        findViewById<View>(R.id.tv_additional).setOnClickListener {
            dismiss()
            builder.additionalButtonClick?.invoke()
        }

        findViewById<SwitchCompat>(R.id.switch_rtmp).visibility = if (builder.showRtmp) View.VISIBLE else View.GONE

        val window = window
        if (null != window) {
            val params = window.attributes
            // The dialog is 48 dp narrower than the screen: on a 1080 px wide screen where 48 dp
            // is 144 px, the width is 936 px.
            params.width = ScreenUtils.getScreenWidth(context) - DensityUtil.dp2px(48)
            window.attributes = params
        }
        // One flag controls both the outside tap and the back key, so false leaves the buttons as
        // the only way to close the dialog.
        setCanceledOnTouchOutside(builder.dismissOnTouchOutside)
        setCancelable(builder.dismissOnTouchOutside)
    }

    /**
     * Each setter returns the same builder for chaining. The *Res variants resolve their string
     * through context at call time, not at build time.
     */
    class Builder(var context: Context) {
        internal var title: String = ""
        /**
         * desc is a CharSequence so that spans, such as links, reach setText unchanged.
         */
        internal var desc: CharSequence = ""
        internal var descMovementMethod: MovementMethod? = null
        internal var checkDesc: String = ""
        internal var cancelText: String = ""
        internal var confirmText: String = ""
        internal var additionalButtonText: String = ""

        /**
         * A callback left null means its button only dismisses the dialog.
         */
        internal var confirmClick: ((Boolean) -> Unit)? = null
        internal var cancelClick: ((Boolean) -> Unit)? = null
        internal var additionalButtonClick: (() -> Unit)? = null
        internal var showRtmp = false
        internal var dismissOnTouchOutside: Boolean = true

        internal var useSmallerCancelButton = false
        internal var useSmallerConfirmButton = false
        internal var useRawTextCancelButton = false
        internal var rightBtBg: Int = 0

        /**
         * build() returns the dialog without showing it, so the caller can keep it and show or
         * dismiss it later.
         */
        fun build(): CommonDialog {
            return CommonDialog(this)
        }

        fun setCancelTextRes(cancelRes: Int): Builder {
            cancelText = context.getString(cancelRes)
            return this
        }

        fun setCancelText(cancelText: String): Builder {
            this.cancelText = cancelText
            return this
        }

        fun setCheckDesc(desc: String): Builder {
            this.checkDesc = desc
            return this
        }

        fun setConfirmClick(confirmClick: (Boolean) -> Unit): Builder {
            this.confirmClick = confirmClick
            return this
        }

        fun setAdditionalButtonClick(additionalButtonClick: () -> Unit): Builder {
            this.additionalButtonClick = additionalButtonClick
            return this
        }

        fun setCancelClick(cancelClick: (Boolean) -> Unit): Builder {
            this.cancelClick = cancelClick
            return this
        }

        fun setConfirmTextRes(confirmRes: Int): Builder {
            confirmText = context.getString(confirmRes)
            return this
        }

        fun setConfirmText(confirmText: String): Builder {
            this.confirmText = confirmText
            return this
        }

        fun setAdditionalButtonTextRes(additionalButtonTextRes: Int): Builder {
            additionalButtonText = context.getString(additionalButtonTextRes)
            return this
        }

        fun setAdditionalButtonText(additionalButtonText: String): Builder {
            this.additionalButtonText = additionalButtonText
            return this
        }

        fun setDesc(desc: CharSequence): Builder {
            this.desc = desc
            return this
        }

        fun setDescMovementMethod(method: MovementMethod): Builder {
            this.descMovementMethod = method
            return this
        }

        fun setDescRes(descRes: Int): Builder {
            desc = context.getString(descRes)
            return this
        }

        fun setDismissOnTouchOutside(dismissOnTouchOutside: Boolean): Builder {
            this.dismissOnTouchOutside = dismissOnTouchOutside
            return this
        }

        fun setShowRtmp(showRtmp: Boolean): Builder {
            this.showRtmp = showRtmp
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitleRes(titleRes: Int): Builder {
            title = context.getString(titleRes)
            return this
        }

        fun setUseRawTextCancelButton(useRawTextCancelButton: Boolean): Builder {
            this.useRawTextCancelButton = useRawTextCancelButton
            return this
        }

        fun setUseSmallerCancelButton(useSmallerCancelButton: Boolean): Builder {
            this.useSmallerCancelButton = useSmallerCancelButton
            return this
        }

        /**
         * Turning on the smaller confirm button also sets useRawTextCancelButton to true. A later
         * setUseRawTextCancelButton(false) undoes this, and it has no effect while the smaller
         * cancel button is on.
         */
        fun setUseSmallerConfirmButton(useSmallerConfirmButton: Boolean): Builder {
            this.useSmallerConfirmButton = useSmallerConfirmButton
            useRawTextCancelButton = true
            return this
        }

        fun setConfirmBg(rightBtBg: Int): Builder {
            this.rightBtBg = rightBtBg
            return this
        }

        /**
         * Unlike build(), this shows the dialog but does not return it, so the caller keeps no
         * reference to it.
         */
        fun show() {
            val alertDialog = CommonDialog(this)
            alertDialog.show()
        }
    }
}
