/*
 * A LinearLayout that inflates a waiting panel into itself and switches it between three states: a
 * spinner with the default waiting text, a message with a refresh text view, or fully hidden. Each
 * state method sets the visibility of every child view and of the container itself. Because of
 * this, the result does not depend on which state came before. Every constructor calls findView.
 * In the layout editor findView returns early and leaves the fields null, so the state methods
 * would throw there.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lc.R;

public class WaitingLayout extends LinearLayout {

    private ProgressBar mWaitingProgress;
    private TextView mWaitingText;
    private LinearLayout mWaitingLayout;
    private TextView mRefreshText;

    public WaitingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        findView();
    }

    public WaitingLayout(Context context) {
        super(context);
        findView();
    }

    @SuppressLint("NewApi")
    public WaitingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        findView();
    }

    public void findView() {
        if (isInEditMode()) {
            return;
        }
        // Passing this as the root attaches the inflated children to this layout. The returned
        // view is therefore this layout, and the lookups search the new children.
        View rootView = inflate(getContext(), R.layout.waiting_layout, this);
        mWaitingProgress = (ProgressBar) rootView.findViewById(R.id.waiting_progress);
        mWaitingText = (TextView) rootView.findViewById(R.id.waiting_text);
        mRefreshText = (TextView) rootView.findViewById(R.id.resfresh_text);
        mWaitingLayout = (LinearLayout) rootView.findViewById(R.id.waiting_layout);
    }

    public void show() {
        mWaitingProgress.setVisibility(View.VISIBLE);
        mWaitingText.setVisibility(View.VISIBLE);
        mWaitingLayout.setVisibility(View.VISIBLE);
        // The refresh view belongs only to the message states, so it is hidden while waiting.
        mRefreshText.setVisibility(View.GONE);
        // Resets the text to the default waiting string, replacing any message set earlier by
        // showMessage.
        mWaitingText.setText(R.string.waiting_text);
        setVisibility(View.VISIBLE);
    }

    public void dissmis() {
        mWaitingProgress.setVisibility(View.GONE);
        mWaitingText.setVisibility(View.GONE);
        mWaitingLayout.setVisibility(View.GONE);
        mRefreshText.setVisibility(View.GONE);
        // Hiding the container alone would be enough visually. The children are also hidden so
        // that a later show or showMessage starts from a known state.
        setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        mWaitingProgress.setVisibility(View.GONE);
        mWaitingText.setVisibility(View.VISIBLE);
        mWaitingLayout.setVisibility(View.VISIBLE);
        mRefreshText.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        mWaitingText.setText(message);
    }

    public void showMessage(String message, int id) {
        mWaitingProgress.setVisibility(View.GONE);
        mWaitingText.setVisibility(View.VISIBLE);
        mWaitingLayout.setVisibility(View.VISIBLE);
        mRefreshText.setVisibility(View.VISIBLE);
        // id is a resource applied as the refresh view's background. No other method resets it, so
        // it stays in effect for later states.
        mRefreshText.setBackgroundResource(id);
        setVisibility(View.VISIBLE);
        mWaitingText.setText(message);
    }

    public void showMessage(int messageId) {
        mWaitingProgress.setVisibility(View.GONE);
        mWaitingText.setVisibility(View.VISIBLE);
        mWaitingLayout.setVisibility(View.VISIBLE);
        mRefreshText.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // messageId is a string resource id, resolved through setText(int).
        mWaitingText.setText(messageId);
    }

    /**
     * Callers can change the refresh view directly. The state methods only change its visibility
     * and, in one overload, its background.
     */
    public TextView getRefreshTxt() {
        return mRefreshText;
    }
}
