/*
 * A stepper widget that shows an integer amount in a text field between a decrease and an increase
 * button. Clicks pass from onClick into handleClick, which moves the amount one step, refreshes
 * the text and the button states through updateAmount, and reports the new amount with the
 * position from setPosition to the listener. Decrease never goes below 1, and increase never goes
 * past the stock limit; an increase at the limit calls onNoMoreGoods instead. setAmount and
 * setGoods_storage change the state from outside without notifying the listener.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import net.prilevel.app.R;

public class AmountView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "AmountView";
    /**
     * Compared in onClick with getClassId(); a subclass that overrides getClassId with another
     * value skips the Embrace click hook.
     */
    static long classId = 1897003272L;

    public long getClassId() {
        return classId;
    }

    private TextView etAmount;
    private View btnDecrease;
    private View btnIncrease;

    private OnAmountChangeListener mListener;

    /**
     * The list position handed back to the listener; it stays -1 until setPosition is called.
     */
    private int position = -1;
    private int amount = 1;
    /**
     * Upper bound for increase clicks; with the default of 1 and amount 1, every increase goes to
     * onNoMoreGoods until setGoods_storage raises it.
     */
    private int goods_storage = 1;

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.amount_view, this);
        etAmount = findViewById(R.id.et_amount);
        btnDecrease = findViewById(R.id.btn_decrease);
        btnIncrease = findViewById(R.id.btn_increase);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);

        etAmount.setText(String.valueOf(amount));
        // With the defaults of amount 1 and stock 1, both buttons start unselected.
        updateAmount();
    }

    @Override
    public void onClick(View v) {
        if (getClassId() != classId) {
            handleClick(v);
        } else {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            handleClick(v);
        }
    }

    private void handleClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_decrease) {
            // At 1, a decrease click changes nothing and notifies no one.
            if (amount > 1) {
                amount--;
                etAmount.setText(amount + "");
                updateAmount();
                if (mListener != null) {
                    mListener.onAmountChange(this, amount, position);
                }
            }
        } else if (id == R.id.btn_increase) {
            // Example: with storage 5 and amount 5, the click falls to the else branch and hands
            // the increase button to onNoMoreGoods.
            if (amount < goods_storage) {
                amount++;
                etAmount.setText(amount + "");
                updateAmount();
                if (mListener != null) {
                    mListener.onAmountChange(this, amount, position);
                }
            } else {
                if (mListener != null) {
                    mListener.onNoMoreGoods(btnIncrease);
                }
            }
        }
    }

    private void updateAmount() {
        // A selected button is one that can still act: decrease above 1, increase below the stock
        // limit.
        btnDecrease.setSelected(amount > 1);
        btnIncrease.setSelected(amount < goods_storage);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
        etAmount.setText(this.amount + "");
        // The field is disabled for amounts of 0 or less; the value is not clamped to 1 or to the
        // stock limit.
        etAmount.setEnabled((amount > 0));
        updateAmount();
    }

    public void setGoods_storage(int goods_storage) {
        // Only the button states refresh; an amount already above the new limit stays as it is.
        this.goods_storage = goods_storage;
        updateAmount();
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.mListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount, int position);

        void onNoMoreGoods(View view);
    }
}
